/*
 * Draws an analog clock on a background bitmap with hour and minute hands rotated from the current
 * time, plus an unlock overlay, a charging image and a message badge with counts when their state
 * calls for them. Positions come from ThemeUtils.screenWidth and screenHeight and the bitmap
 * sizes. Touch handling reacts only to ACTION_DOWN: a touch on the clock arms the view and
 * broadcasts zsimple.dateReceiver with isReadyUnlock true, and a later touch launches sms or
 * phone, broadcasts an unlock, or disarms. The constructor starts a thread running InvalidateTask,
 * which stopAnimation interrupts.
 */
package com.evrotia.goscreenlock.theme.zsimple.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.evrotia.goscreenlock.theme.zsimple.AppLauncher;
import com.evrotia.goscreenlock.theme.zsimple.R;
import com.evrotia.goscreenlock.theme.zsimple.RootView;
import com.evrotia.goscreenlock.theme.zsimple.ThemeUtils;

import java.util.Date;

public final class ClockView extends View {
	private Context context;
	private DrawFilter drawFilter;
	private Matrix matrix;
	private boolean showCharging;
	private String chargingImageName;
	private int leftCount;
	private int rightCount;
	private Bitmap unlockBitmap;
	private Bitmap newsBitmap;
	private Bitmap timeBgBitmap;
	private Bitmap hourBitmap;
	private Bitmap minuteBitmap;
	private Intent unlockIntent;
	/**
	 * Set by a touch on the clock face and cleared by a touch outside the unlock band; it gates
	 * the unlock overlay and the counts.
	 */
	private boolean pressed;
	private Thread animThread;

	public ClockView(Context context) {
		super(context);
		this.context = null;
		drawFilter = null;
		matrix = null;
		showCharging = false;
		chargingImageName = null;
		leftCount = 0;
		rightCount = 0;
		unlockBitmap = null;
		newsBitmap = null;
		timeBgBitmap = null;
		hourBitmap = null;
		minuteBitmap = null;
		unlockIntent = null;
		pressed = false;
		animThread = null;
		this.context = context;
		// Anti-aliasing and bitmap filtering smooth the rotated hand bitmaps.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		matrix = new Matrix();
		unlockIntent = new Intent("zsimple.dateReceiver");
		// Both counts start at 0, so the message badge stays hidden until a setter gives a
		// positive count.
		setRightCount(0);
		setLeftCount(0);
		unlockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.unlock_bg2);
		newsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.news);
		timeBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.time_bg);
		hourBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hour);
		minuteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minute);

		animThread = new Thread(new InvalidateTask(this));
		animThread.start();
		chargingImageName = "charging_10";
	}

	protected final void onDraw(Canvas canvas) {
		canvas.setDrawFilter(drawFilter);
		Date currentDate = new Date();
		matrix.reset();
		// At height 800 the background's top sits at 800 / 2.78, about 287.8, centred
		// horizontally; the hands are drawn from this same origin.
		float translateX = (ThemeUtils.screenWidth - timeBgBitmap.getWidth()) / 2;
		float translateY = (float)(ThemeUtils.screenHeight / 2.78);
		matrix.postTranslate(translateX, translateY);
		canvas.save();
		canvas.concat(matrix);
		canvas.drawBitmap(timeBgBitmap, 0.0F, 0.0F, null);
		canvas.restore();
		int minute = currentDate.getMinutes();
		matrix.reset();
		matrix.postTranslate((ThemeUtils.screenWidth -
				timeBgBitmap.getWidth()) / 2, (float) (ThemeUtils.screenHeight / 2.78));
		// Hands rotate about the horizontal screen centre at the background's vertical middle;
		// minute m gives 6m - 180 degrees, so minute 15 gives -90.
		matrix.postRotate(minute * 6 - 180,
				ThemeUtils.screenWidth / 2,
				(float)(ThemeUtils.screenHeight / 2.78 + timeBgBitmap.getHeight() / 2));
		canvas.save();
		canvas.concat(matrix);
		canvas.drawBitmap(minuteBitmap, 0.0F, 0.0F, null);
		canvas.restore();
		int hour = currentDate.getHours();
		matrix.reset();
		matrix.postTranslate((ThemeUtils.screenWidth -
				timeBgBitmap.getWidth()) / 2, (float)(ThemeUtils.screenHeight / 2.78));
		// Only whole hours count, 30 degrees each, so the hand does not move within an hour; 15:00
		// gives 270 degrees, the same direction as 3:00 at -90.
		matrix.postRotate(hour * 30 - 180,
				ThemeUtils.screenWidth / 2,
				(float)(ThemeUtils.screenHeight / 2.78 + timeBgBitmap.getHeight() / 2));
		canvas.save();
		canvas.concat(matrix);
		canvas.drawBitmap(hourBitmap, 0.0F, 0.0F, null);
		canvas.restore();
		if (pressed) {
			matrix.reset();
			float unlock_translateX = (ThemeUtils.screenWidth -
					unlockBitmap.getWidth()) / 2;
			float unlock_translateY = (float)(ThemeUtils.screenHeight / 1.88);
			matrix.postTranslate(unlock_translateX, unlock_translateY);
			canvas.save();
			canvas.concat(matrix);
			canvas.drawBitmap(unlockBitmap, 0.0F, 0.0F, null);
			canvas.restore();
		}

		if (showCharging) {
			matrix.reset();
			float image_translateX = (ThemeUtils.screenWidth -
					timeBgBitmap.getWidth()) / 2;
			float image_translateY = (float)(ThemeUtils.screenHeight / 2.78);
			matrix.postTranslate(image_translateX, image_translateY);
			canvas.save();
			canvas.concat(matrix);
			// The charging bitmap is decoded again on every frame while showCharging is true.
			Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(),
					ThemeUtils.getDrawableResId(context, chargingImageName));
			canvas.drawBitmap(imageBitmap, 0.0F, 0.0F, null);
			canvas.restore();
		}
		// The badge shows when either count is positive, but the numbers are drawn only while
		// pressed.
		if (rightCount + leftCount > 0) {
			matrix.reset();
			float news_translateX = (ThemeUtils.screenWidth -
					newsBitmap.getWidth()) / 2;
			float news_translateY = (float)(ThemeUtils.screenHeight / 2.1);
			matrix.postTranslate(news_translateX, news_translateY);
			canvas.save();
			canvas.concat(matrix);
			canvas.drawBitmap(newsBitmap, 0.0F, 0.0F, null);
			canvas.restore();

			if (pressed) {
				Paint p = new Paint();
				p.setTextSize(ThemeUtils.dpToPx(10));
				p.setColor(-1248688);
				String countStr;
				float countX;
				if (leftCount > 0) {
					countStr = String.valueOf(leftCount);
					// At 480 by 800 the left count starts near x 69 and the right one near x
					// 401.7, both with baseline y 800 / 1.5, about 533.3; counts of 10 or more
					// start screenWidth / 80 pixels further left, 6 at width 480 by integer
					// division.
					countX = (float)(ThemeUtils.screenWidth / 6.96);
					float leftX = leftCount < 10 ? countX :
							countX - ThemeUtils.screenWidth / 80;
					matrix.reset();
					matrix.postTranslate(leftX, (float)(ThemeUtils.screenHeight / 1.5));
					canvas.save();
					canvas.concat(matrix);
					canvas.drawText(countStr, 0.0F, 0.0F, p);
					canvas.restore();
				}
				if (rightCount > 0) {
					countStr = String.valueOf(rightCount);
					countX = (float)(ThemeUtils.screenWidth / 1.195);
					float rightX = rightCount < 10 ? countX : countX - ThemeUtils.screenWidth / 80;
					matrix.reset();
					matrix.postTranslate(rightX, (float)(ThemeUtils.screenHeight / 1.5));
					canvas.save();
					canvas.concat(matrix);
					canvas.drawText(countStr, 0.0F, 0.0F, p);
					canvas.restore();
				}
			}
		}
		super.onDraw(canvas);
	}

	public final boolean onTouchEvent(MotionEvent event) {
		int yOffset;
		// getRawX and getRawY are screen coordinates, so every hit region is moved down 35 dp
		// unless RootView.isFullScreen is set.
		if (!RootView.isFullScreen)
			yOffset = ThemeUtils.dpToPx(35);
		else
			yOffset = 0;
		switch (event.getAction()) {
			default:
				break;

			case MotionEvent.ACTION_DOWN: {
				float rawX = event.getRawX();
				float rawY = event.getRawY();
				Log.i("TEST", "当前: " + rawY);
				// A touch inside the background's rectangle arms the view and broadcasts
				// isReadyUnlock true on zsimple.dateReceiver, the action UpLineView registers its
				// receiver for.
				if (rawX > (ThemeUtils.screenWidth - timeBgBitmap.getWidth()) / 2 && rawX < (ThemeUtils.screenWidth + timeBgBitmap.getWidth()) / 2 && rawY > ThemeUtils.screenHeight / 2.78 + yOffset && rawY < ThemeUtils.screenHeight / 2.78 + timeBgBitmap.getHeight() + yOffset) {
					pressed = true;
					unlockIntent.putExtra("isReadyUnlock", true);
					context.sendBroadcast(unlockIntent);
				}
				// Only a touch outside the clock while already armed gets here; the touch that
				// arms the view never does, because it lies inside the clock.
				if (pressed && (!(rawX > (ThemeUtils.screenWidth - timeBgBitmap.getWidth()) / 2) || !(rawX < (ThemeUtils.screenWidth + timeBgBitmap.getWidth()) / 2) || !(rawY > ThemeUtils.screenHeight / 2.78 + yOffset) || !(rawY < ThemeUtils.screenHeight / 2.78 + timeBgBitmap.getHeight() + yOffset))) {
					// The band starts at screenHeight / 1.8, about 444.4 at height 800, and is as
					// tall as the unlock bitmap; each target below must also lie in it.
					if (rawY > (ThemeUtils.screenHeight / 1.8 + yOffset) && rawY < ThemeUtils.screenHeight / 1.8 + unlockBitmap.getHeight() + yOffset) {
						// At 480 by 800 the sms target spans x 51 to 101 and y 459.8 to 519.5
						// before yOffset.
						if (rawX > ThemeUtils.screenWidth / 9.41 && rawX < ThemeUtils.screenWidth / 4.75 && rawY > ThemeUtils.screenHeight / 1.74 + yOffset && rawY < ThemeUtils.screenHeight / 1.54 + yOffset) {
							if (RootView.vibrateEnabled) ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 50}, -1);
							AppLauncher.launch(context, "sms");
						}
						// At 480 by 800 the phone target spans x 369.2 to 461.5 and y 439.6 to
						// 509.6 before yOffset.
						if (rawX > ThemeUtils.screenWidth / 1.3 && rawX < ThemeUtils.screenWidth / 1.04 && rawY > ThemeUtils.screenHeight / 1.82 + yOffset && rawY < ThemeUtils.screenHeight / 1.57 + yOffset) {
							if (RootView.vibrateEnabled) ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 50}, -1);
							AppLauncher.launch(context, "phone");
						}
						// The middle target, x 208.7 to 292.7 and y 457.1 to 512.8 at 480 by 800,
						// asks for an unlock by broadcast, naming this package as the theme.
						if (rawX > ThemeUtils.screenWidth / 2.3 && rawX < ThemeUtils.screenWidth / 1.64 && rawY > ThemeUtils.screenHeight / 1.75 + yOffset && rawY < yOffset + ThemeUtils.screenHeight / 1.56) {
							if (RootView.vibrateEnabled) ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 50}, -1);
							Intent extrasClick = new Intent("com.evrotia.goscreenlock.unlock");
							extrasClick.putExtra("theme", context.getPackageName());
							context.sendBroadcast(extrasClick);
						}
						// A touch in the band that misses all three targets keeps the view armed.
						break;
					} else {
						// A touch outside both the clock and the band disarms and broadcasts
						// isReadyUnlock false.
						pressed = false;
						unlockIntent.putExtra("isReadyUnlock", false);
						context.sendBroadcast(unlockIntent);
					}
				}
			}
		}
		// Every event is consumed, including moves and ups that are otherwise ignored.
		return true;
	}

	public final void stopAnimation() {
		animThread.interrupt();
	}

	public final void showChargingIcon() {
		showCharging = true;
		invalidate();
	}

	public final void hideChargingIcon() {
		showCharging = false;
		invalidate();
	}

	public final void setChargingLevel(int level) {
		// Integer division floors to a multiple of ten: level 57 gives charging_50 and 100 gives
		// charging_100; no redraw is requested here.
		chargingImageName = "charging_" + level / 10 * 10;
	}

	public final void setRightCount(int count) {
		rightCount = count;
		invalidate();
	}

	public final void setLeftCount(int count) {
		leftCount = count;
		invalidate();
	}
}
