/*
 * Shows a countdown, in whole seconds, until a task opens, with unlock and close buttons that
 * report to a listener. The constructor inflates the mention layout and splits the duration into
 * hours, minutes and seconds. It then starts a java.util.Timer whose task runs once a second on
 * the Timer thread. Each tick decrements those three fields and posts a Runnable, so the text is
 * rebuilt on the UI thread. The timer stops itself at zero, and it is also cancelled when the view
 * is detached or when cancelTimer is called.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syridex.keep.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 任务开始前的提示
 */
public class CountdownMentionView extends RelativeLayout
{
    private TextView          mentionText;
    private Timer             timer;
    private int               hours;
    private int               minutes;
    private int               seconds;
    /**
     * Receives the button clicks. It may be null, and then clicks do nothing.
     */
    private CountdownListener listener;

    public interface CountdownListener
    {
        void onUnlock();

        void onClose();
    }

    public CountdownMentionView(Context context, CountdownListener listener, long duration)
    {
        super(context);

        this.listener = listener;
        startCountdown(context, duration);
    }

    /**
     * Builds the child views and starts the countdown. The duration is in whole seconds.
     */
    private void startCountdown(Context context, long duration)
    {
        // Stops any earlier timer so that it does not keep ticking the same fields.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

        // Inflates into this view, so the layout must provide tv_lock_mention, rl_btn and
        // btn_close for the lookups below.
        inflate(context, R.layout.ui_step_mention, this);
        mentionText = (TextView) findViewById(R.id.tv_lock_mention);
        findViewById(R.id.rl_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onUnlock();
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onClose();
            }
        });

        // Example: a duration of 3725 gives hours 1, t 125, minutes 2 and seconds 5. The first
        // tick runs at once and decrements before it displays, so it shows 01, 02 and 04.
        hours = (int) (duration / 3600);
        long t = duration % 3600;

        minutes = (int) (t / 60);
        seconds = (int) (t % 60);

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run()
            {
                // Borrows like a clock: 1:00:00 becomes 0:59:59, and 0:01:00 becomes 0:00:59.
                if (seconds == 0)
                {
                    if (minutes == 0)
                    {
                        // 倒计时结束
                        if (hours == 0)
                        {
                            // All three fields are zero, so the timer stops without posting text.
                            // The last text shown is the all-zero one, or the layout's own text
                            // when the duration was 0.
                            timer.cancel();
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

                // The fields change on the Timer thread but are read here on the UI thread through
                // View.post.
                post(new Runnable() {
                    @Override
                    public void run()
                    {
                        StringBuilder sb = new StringBuilder("距离该任务的开启还有");
                        sb.append(padTwoDigits(hours)).append("小时")
                        .append(padTwoDigits(minutes)).append("分钟")
                        .append(padTwoDigits(seconds)).append("秒");

                        sb.append(",一会儿再来吧！");

                        setText(sb.toString());
                    }
                });
            }
        }, 0, 1000);
    }


    /**
     * Gives 0 to 9 a leading zero, so 5 becomes 05. Values of 100 and above keep all their digits.
     */
    private String padTwoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public void setText(String text)
    {
        mentionText.setText(text);
    }

    /**
     * Stops the countdown when the view leaves the window, so the timer does not outlive the view.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        cancelTimer();
    }

    /**
     * Does nothing once the field is null, so repeated calls are harmless.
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
