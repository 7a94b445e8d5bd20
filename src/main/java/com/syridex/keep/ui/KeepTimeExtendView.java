/*
 * Shows two renewal options and a close button, and reports each click to an ExtendListener. The
 * constructor stores the cost list and the listener. initViews then inflates the layout, fills the
 * two diamond labels and day counts from the list, and wires the three click handlers. The day
 * counts sent to the listener are fixed when the view is built.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syridex.keep.R;
import com.syridex.keep.bean.Plan;

import java.util.ArrayList;

/**
 * 续期界面
 */
public class KeepTimeExtendView extends RelativeLayout
{
    /**
     * Day counts passed to the listener. They stay 3 and 7 unless the cost list supplies others.
     */
    private int                            threeDays;
    private int                            sevenDays;
    private ImageView                      closeButton;
    private ExtendListener                 listener;
    private View                           threeDayButton;
    private View                           sevenDayButton;
    private TextView                       threeDayDiamonds;
    private TextView                       sevenDayDiamonds;
    /**
     * Costs for the two options. It may be null, and then the defaults and the layout's labels are
     * used.
     */
    private ArrayList<Plan.TimeExtendCost> timeExtendCosts;

    public interface ExtendListener
    {
        void onCloseClicked();

        void onThreeDaysSelected(int days);

        void onSevenDaysSelected(int days);
    }


    public KeepTimeExtendView(Context context, ArrayList<Plan.TimeExtendCost> extendCosts, ExtendListener listener)
    {
        super(context);
        threeDays = 3;
        sevenDays = 7;
        this.timeExtendCosts = extendCosts;
        this.listener = listener;

        initViews(context);
    }

    private void initViews(Context context)
    {
        inflate(context, R.layout.ui_get_more_keep_time, this);
        closeButton = (ImageView) findViewById(R.id.btn_close);
        sevenDayDiamonds = (TextView) findViewById(R.id.tv_7);
        threeDayDiamonds = (TextView) findViewById(R.id.tv_3);
        // The list is used only when it holds at least two entries: entry 0 feeds the first
        // button, entry 1 feeds the second, and any further entries are ignored. With a null,
        // empty or one-entry list, the labels keep the layout's text and the days stay 3 and 7.
        if (timeExtendCosts != null)
        {
            if (timeExtendCosts.size() > 1)
            {
                threeDayDiamonds.setText(String.valueOf(timeExtendCosts.get(0).diamonds));
                threeDays = timeExtendCosts.get(0).days;
                sevenDayDiamonds.setText(String.valueOf(timeExtendCosts.get(1).diamonds));
                sevenDays = timeExtendCosts.get(1).days;
            }
        }
        threeDayButton = findViewById(R.id.rl_btn_3_day);
        sevenDayButton = findViewById(R.id.rl_btn_7_day);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (listener != null)
                    listener.onCloseClicked();
            }
        });

        threeDayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Sends the stored count, which comes from entry 0 and need not be 3. For example,
                // an entry with days 5 makes this report 5.
                if (listener != null)
                    listener.onThreeDaysSelected(threeDays);
            }
        });

        sevenDayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Sends the count from entry 1, or 7 when the list was not used.
                if (listener != null)
                    listener.onSevenDaysSelected(sevenDays);
            }
        });
    }
}
