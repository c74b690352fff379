/*
 * Shows the date, the weekday and the next system alarm as horizontally centred children of a
 * FrameLayout. Construction registers a receiver for zsimple.dateReceiver, the action ClockView
 * broadcasts, then adds the date views and the alarm view; release must be called once to
 * unregister it. Alarm visibility changes go through Runnables posted on the handler, which read
 * the package-private fields alarmView and visible directly. refreshDate and refreshAlarm update
 * the texts, and setVisible shows or hides all three children.
 */
package com.evrotia.goscreenlock.theme.zsimple.view;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.zsimple.MarqueeTextView;
import com.evrotia.goscreenlock.theme.zsimple.RootView;
import com.evrotia.goscreenlock.theme.zsimple.ThemeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UpLineView extends FrameLayout {

    MarqueeTextView alarmView = null;
    private Handler handler = new UpLineHandler(this);
    private String nextAlarm = null;
    /**
     * Read by ShowAlarmTask and AlarmRefreshTask, and checked by addDateViews, which adds nothing
     * while it is false.
     */
    boolean visible = true;
    private Context context = null;
    TextView dateView = null;
    TextView weekView = null;
    private ReadyUnlockReceiver receiver = null;
    /**
     * Read only in addDateViews; when true the date and weekday sit lower, and changing it later
     * does not move views already added.
     */
    boolean isLarge = false;

    public UpLineView(Context context) {
        super(context);
        init(context);
    }

    public UpLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter("zsimple.dateReceiver");
        receiver = new ReadyUnlockReceiver(this);
        this.context.registerReceiver(receiver, filter);
        addDateViews(context);
        addAlarmView();
    }

    final void addDateViews(Context context) {
        if (!visible) {
            return;
        }
        int dateTopMargin = 0;
        int weekTopMargin = 0;
        // At height 800 the small layout puts the date at 421 and the weekday at 444, the large
        // one at 533 and 555.
        if (!isLarge) {
            dateTopMargin = (int) (ThemeUtils.screenHeight / 1.9);
            weekTopMargin = (int) (ThemeUtils.screenHeight / 1.8);
        } else {
            dateTopMargin = (int) (ThemeUtils.screenHeight / 1.5);
            weekTopMargin = (int) (ThemeUtils.screenHeight / 1.44);
        }
        dateView = new TextView(this.context);
        LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        lp.topMargin = dateTopMargin;
        dateView.setLayoutParams(lp);
        // A null or "default" dateFormat means yyyy-MM-dd.
        String format = RootView.dateFormat == null || RootView.dateFormat.equals("default") ? "yyyy-MM-dd" : RootView.dateFormat;
        String date = ThemeUtils.formatDate(format, context);
        dateView.setText(date);
        dateView.setTextSize(ThemeUtils.dpToPx(8));
        dateView.setTextColor(Color.WHITE);
        addView(dateView);
        weekView = new TextView(this.context);
        lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        lp.topMargin = weekTopMargin;
        weekView.setLayoutParams(lp);
        Date d = new Date();
        String[] weekNamesCN = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        String[] weekNamesEN = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, giving indexes 0 to 6 into the
        // name arrays; the clamp only guards values below 1.
        int weekDayInt = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        weekDayInt = weekDayInt >= 0 ? weekDayInt : 0;
        String weekName = null;
        // Only the exact zh_CN and zh_TW locales get the Chinese names.
        if (ThemeUtils.isChineseLocale(this.context)) {
            weekName = weekNamesCN[weekDayInt];
        } else {
            weekName = weekNamesEN[weekDayInt];
        }
        weekView.setText(weekName);
        weekView.setTextSize(ThemeUtils.dpToPx(8));
        weekView.setTextColor(Color.WHITE);
        addView(weekView);
    }

    public final void refreshDate() {
        if (dateView != null) {
            String format = RootView.dateFormat == null || RootView.dateFormat.equals("default") ? "yyyy-MM-dd" : RootView.dateFormat;
            String date = ThemeUtils.formatDate(format, context);
            dateView.setText(date);
        }
    }

    final void addAlarmView() {
        if (context != null) {
            alarmView = new MarqueeTextView(this.context);
            alarmView.setTextSize(ThemeUtils.dpToPx(8));
            alarmView.resetColor();
            // The icon is set before the text because MarqueeTextView.setText adds the icon width
            // to its measured width only when the icon is already present.
            alarmView.setIcon(ThemeUtils.loadDrawable(context, "alarm"));
            LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            lp.topMargin = ThemeUtils.screenHeight / 25;
            alarmView.setLayoutParams(lp);
            // Without an alarm the text stays null, so the view draws nothing, and updateAlarm has
            // already posted HideAlarmTask.
            if (updateAlarm()) {
                alarmView.setText(nextAlarm);
            }
            addView(alarmView);
        }
    }

    private boolean updateAlarm() {
        if (context != null) {
            // The setting is read again on every call; if context is null the previous nextAlarm
            // is kept.
            nextAlarm = Settings.System.getString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
        }
        if (handler != null) {
            // Text of two characters or fewer counts as no alarm; an all-digit value is read as
            // milliseconds since the epoch and reformatted as short weekday and time, such as "Mon
            // 07:30" in an English locale.
            if (nextAlarm != null && !nextAlarm.equals("") && nextAlarm.length() > 2) {
                if (ThemeUtils.isNumeric(nextAlarm)) {
                    Date date = new Date(Long.parseLong(nextAlarm));
                    nextAlarm = new SimpleDateFormat("EE HH:mm").format(date);
                }
                // The show or hide runs later on the handler's thread, after addAlarmView has
                // assigned and added the new view.
                handler.post(new ShowAlarmTask(this));
                return true;
            } else {
                handler.post(new HideAlarmTask(this));
            }
        }
        return false;
    }

    public final void refreshAlarm() {
        // The view is rebuilt only when an alarm exists, since otherwise updateAlarm has already
        // queued HideAlarmTask; the rebuilt view calls updateAlarm again through addAlarmView.
        if (updateAlarm() && alarmView != null && context != null) {
            if (handler != null) {
                handler.post(new AlarmRefreshTask(this));
            }
        }
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            if (dateView != null) {
                // Hiding uses INVISIBLE, which keeps the layout space.
                dateView.setVisibility(View.VISIBLE);
            }
            // The alarm view stays hidden while no alarm is set.
            if (alarmView != null && nextAlarm != null && nextAlarm.length() > 2) {
                alarmView.setVisibility(View.VISIBLE);
            }
            if (weekView != null) {
                weekView.setVisibility(View.VISIBLE);
            }
        } else {
            if (dateView != null) {
                dateView.setVisibility(View.INVISIBLE);
            }
            if (alarmView != null) {
                alarmView.setVisibility(View.INVISIBLE);
            }
            if (weekView != null) {
                weekView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final void release() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so a second release call fails here.
        context.unregisterReceiver(receiver);
        if (dateView != null) {
            dateView = null;
        }
        if (weekView != null) {
            weekView = null;
        }
        if (alarmView != null) {
            // Recycling the icon bitmap and clearing the view's paint leaves this alarm view
            // unable to draw.
            alarmView.recycleIcon();
            alarmView = null;
        }
        nextAlarm = null;
        // The fields are cleared before the children are removed, so later refreshDate and
        // setVisible calls find null references and do nothing.
        removeAllViews();
    }
}
