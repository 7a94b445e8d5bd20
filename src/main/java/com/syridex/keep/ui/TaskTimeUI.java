/*
 * Counts down a step's remaining time as HH:MM:SS and announces its end with a StepEvent.
 * setExpiredTime turns an absolute expiry in epoch seconds into hours, minutes and seconds. A
 * java.util.Timer then ticks once a second on its own thread, decrements those fields and posts
 * the new text to the UI thread. When all three reach zero, or when the expiry is already past, a
 * StepEvent carrying the current stepId is posted through RxUtils. Detaching the view or calling
 * cancelTimer stops the count.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.syridex.bus.RxUtils;
import com.syridex.core.ui.HimiTextView;
import com.syridex.keep.event.step.StepEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 该任务的剩余时间
 */
public class TaskTimeUI extends HimiTextView
{
    private Timer     timer;
    private int       hours;
    private int       minutes;
    private int       seconds;
    private int       lastSeconds;
    /**
     * Carried by every StepEvent. It stays 0 until setStepId is called.
     */
    private int       stepId;


    private TimerTask tickTask = new TimerTask() {
        @Override
        public void run()
        {

        }
    };


    public TaskTimeUI(Context context)
    {
        super(context);
        initialize(context);
    }

    public TaskTimeUI(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public TaskTimeUI(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context)
    {

    }

    /**
     * 刷新该任务还剩多少时间
     * @param expiredTime 到期时间，秒
     */
    public void setExpiredTime(long expiredTime)
    {
        // Cancels any earlier timer first, so only the newest call keeps a live count.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

        // System time is in milliseconds, so it is divided to match expiredTime, which is in
        // seconds.
        long currentTime = System.currentTimeMillis()/1000;
        long remainTime = expiredTime - currentTime;
        // A past expiry posts the event at once on the caller's thread, starts no timer and leaves
        // the text unchanged. An expiry equal to now instead starts the timer, and its first tick
        // posts the event.
        if (remainTime < 0)
        {
            RxUtils.post(new StepEvent(stepId));

        }
        else
        {
            // Example: 3725 seconds left gives 1, 2 and 5. The first tick fires at once and shows
            // 01:02:04.
            hours = (int) (remainTime / 3600);
            long t = remainTime % 3600;

            minutes = (int) (t / 60);
            seconds = (int) (t % 60);

            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run()
                {
                    // Borrows like a clock, so 1:00:00 becomes 00:59:59 on the next tick.
                    if (seconds == 0)
                    {
                        if (minutes == 0)
                        {
                            // 任务到期
                            if (hours == 0)
                            {
                                RxUtils.post(new StepEvent(stepId));
                                // This runs on the Timer thread. The event is posted from there,
                                // not from the UI thread. Only this task is cancelled: the field
                                // may meanwhile be null or hold a newer timer.
                                cancel();
                                return;
                            }

                            hours--;
                            minutes = 59;
                            seconds = 59;
                        }
                        else
                        {
                            minutes--;
                            seconds = 59;
                        }
                    }
                    else
                        seconds--;

                    // The fields are written on the Timer thread and read here on the UI thread.
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            StringBuilder sb = new StringBuilder();

                            sb.append(padTwoDigits(hours)).append(":");
                            sb.append(padTwoDigits(minutes)).append(":");
                            sb.append(padTwoDigits(seconds));

                            setText(sb.toString());
                        }
                    });
                }
            }, 0, 1000);
        }
    }


    /**
     * Gives 0 to 9 a leading zero, so 5 hours prints as 05.
     */
    private String padTwoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }


    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Stops the count when the view leaves the window, so a removed view stops ticking.
        cancelTimer();
    }

    /**
     * The timer reads this field when it fires. A change made after setExpiredTime therefore still
     * changes the id in the final event.
     */
    public void setStepId(int stepId)
    {
        this.stepId = stepId;
    }

    /**
     * Does nothing when no timer is held, so repeated calls are harmless.
     */
    public void cancelTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }
}
