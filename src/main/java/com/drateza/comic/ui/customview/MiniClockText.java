/*
 * Text view that shows the current time as HH:mm and refreshes it from window attach until detach.
 * On attach, tickRunnable runs at once and then reposts itself on the view's handler, timed to
 * each whole second of uptime. Detach removes the pending post. The attached flag keeps a repeated
 * attach from starting a second loop and a repeated detach from removing twice.
 */
package com.drateza.comic.ui.customview;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

public class MiniClockText extends TextView {
    /**
     * DateFormat treats HH as 24-hour, so the text runs from 00:00 to 23:59.
     */
    public static final CharSequence FORMAT = "HH:mm";
    private Calendar calendar;
    private boolean attached = false;

    public MiniClockText(Context context) {
        this(context, null);
    }

    public MiniClockText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiniClockText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ensureCalendar();
    }

    private void ensureCalendar() {
        if (calendar == null)
            calendar = Calendar.getInstance();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (attached) return;
        attached = true;

        tickRunnable.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!attached) return;
        getHandler().removeCallbacks(tickRunnable);
        attached = false;
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // One Calendar is reused for every tick and only has its time reset.
            calendar.setTimeInMillis(System.currentTimeMillis());
            setText(DateFormat.format(FORMAT, calendar));

            // schedule the next tick at the start of the next second
            long now = SystemClock.uptimeMillis();
            // Example: now = 12345 gives 12345 % 1000 = 345, so next = 12345 + 655 = 13000. When
            // now is already a whole multiple, next is a full second later rather than now.
            long next = now + (1000 - now % 1000);
            // postAtTime uses the uptime clock, which matches the SystemClock.uptimeMillis base
            // used above.
            getHandler().postAtTime(tickRunnable, next);
        }
    };
}
