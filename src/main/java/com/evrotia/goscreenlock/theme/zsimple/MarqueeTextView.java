/*
 * Draws one line of text, optionally after a bitmap icon and over a shadow one pixel lower, on top
 * of whatever the ImageView itself draws. setText measures the text with the current paint and
 * caches the height and width that onDraw and onMeasure use, adding the icon's width only if an
 * icon is already set, so setIcon and setTextSize must come before setText. When scrolling is
 * true, each frame draws the text through a moving gradient and invalidates itself to keep
 * animating. recycleIcon frees the icon and drops the paint, after which onDraw draws nothing.
 */
package com.evrotia.goscreenlock.theme.zsimple;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class MarqueeTextView extends ImageView {
	/**
	 * Four dark-grey stops then one white stop, spaced evenly because no positions are passed, so
	 * the brightening happens in the last quarter of each gradient span.
	 */
	private static final int[] gradientColors = new int[]{
		Color.DKGRAY, Color.DKGRAY, Color.DKGRAY, Color.DKGRAY, Color.WHITE
	};
	private boolean scrolling;
	private int scrollOffset;
	private String text;
	private int textSize;
	private Paint paint;
	private int textColor;
	private int shadowColor;
	private int alpha;
	private boolean shadowEnabled;
	private int textHeight;
	private int textWidth;
	private Bitmap icon;
	private int iconWidth;
	private int iconHeight;
	private int iconPadding;

	public MarqueeTextView(Context context) {
		super(context);
		text = null;
		textSize = 15;
		paint = null;
		textColor = Color.WHITE;
		shadowColor = 0x4c000000;
		alpha = 255;
		shadowEnabled = true;
		textHeight = 0;
		textWidth = 0;
		icon = null;
		iconWidth = 0;
		iconHeight = 0;
		iconPadding = 5;
		scrolling = false;
		scrollOffset = 0;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextAlign(Paint.Align.LEFT);
	}

	protected final void onDraw(Canvas canvas) {
		int offsetY;
		super.onDraw(canvas);
		if (text == null || paint == null)
			return;
		int offsetX;
		if (icon != null && !icon.isRecycled()) {
			// The icon is lowered to centre it against textHeight plus the 10 pixels of extra
			// height that onMeasure adds; for example textHeight 20 and iconHeight 16 give (20 -
			// 16 + 10) / 2 = 7.
			offsetY = (textHeight <= iconHeight)?0:(textHeight - iconHeight + 10) / 2;
			canvas.drawBitmap(icon, 0.0F, offsetY, paint);
			offsetX = iconWidth + iconPadding;
		}
		else {
			offsetX = 0;
		}
		if (shadowEnabled && alpha > 0) {
			paint.setColor(shadowColor);
			canvas.drawText(text, offsetX, 1 + textHeight, paint);
		}
		paint.setColor(textColor);
		if (scrolling && alpha > 0) {
			Shader shader = new LinearGradient(scrollOffset,
					0.0F, scrollOffset + textWidth, 0.0F,
					gradientColors, null, Shader.TileMode.MIRROR);
			paint.setShader(shader);
			canvas.drawText(text, offsetX, textHeight, paint);
			paint.setShader(null);
			// The gradient start moves 5 pixels per frame and wraps; with textWidth 100 the drawn
			// offsets run -100, -95, ..., 100, then restart at -100, which is 41 frames per sweep.
			scrollOffset = scrollOffset + 5;
			if (scrollOffset > textWidth)
				scrollOffset = -textWidth;
			invalidate();
		}
		else {
			canvas.drawText(text, offsetX, textHeight, paint);
		}
	}

	public final void setText(String text) {
		this.text = text;
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		textHeight = (int) Math.ceil(fm.descent - fm.top);
		if (this.text != null) {
			textWidth = (int) paint.measureText(this.text);
			scrollOffset = -textWidth;
		}
		if (icon != null) {
			iconWidth = icon.getWidth();
			iconHeight = icon.getHeight();
			textWidth = textWidth + iconWidth + iconPadding;
		}
	}

	public final void setTextSize(int size) {
		textSize = size;
		paint.setTextSize(textSize);
	}

	public final void resetColor() {
		textColor = Color.WHITE;
	}

	public final void setAlpha(int alpha) {
		if (this.alpha != alpha) {
			this.alpha = alpha;
			// Negative values clamp to 0, which also suppresses the shadow and the scrolling
			// gradient in onDraw; shadowColor keeps its own alpha.
			if (this.alpha <= 0)
				this.alpha = 0;
			textColor = Color.argb(this.alpha,
					Color.red(textColor),
					Color.green(textColor),
					Color.blue(textColor));
			invalidate();
		}
	}

	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measure specs are ignored: the size is the cached text width and the text height
		// plus 10, both zero until setText runs.
		setMeasuredDimension(textWidth, 10 + textHeight);
	}

	public final void setIcon(Drawable drawable) {
		if (drawable != null && drawable instanceof BitmapDrawable)
			icon = ((BitmapDrawable) drawable).getBitmap();
	}

	public final void recycleIcon() {
		if (icon != null && !icon.isRecycled()) {
			icon.recycle();
			icon = null;
		}
		paint = null;
	}
}
