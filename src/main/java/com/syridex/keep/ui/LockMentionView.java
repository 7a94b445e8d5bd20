/*
 * Lock notice with no timer that reuses the ui_step_mention layout of the countdown view. The
 * caller sets its text, and unlock and close clicks arrive through LockMentionListener.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syridex.keep.R;

/**
 * 锁住的提示
 */
public class LockMentionView extends RelativeLayout
{
    private TextView mentionText;
    private LockMentionListener listener;

    public interface LockMentionListener
    {
        void onUnlock();

        void onClose();
    }


    public LockMentionView(Context context, LockMentionListener listener)
    {
        super(context);

        this.listener = listener;
        initViews(context);
    }

    /**
     * Both click handlers check for a null listener, so a view built with null ignores taps.
     */
    private void initViews(Context context)
    {
        inflate(context, R.layout.ui_step_mention, this);
        mentionText = (TextView) findViewById(R.id.tv_lock_mention);
        findViewById(R.id.rl_btn).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onUnlock();
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onClose();
            }
        });
    }

    /**
     * Nothing in this class sets the text, so it stays as in the layout until this is called.
     */
    public void setText(String text)
    {
        mentionText.setText(text);
    }
}
