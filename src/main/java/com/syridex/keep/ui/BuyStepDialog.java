/*
 * Inflates the step-mention layout into itself and puts the diamond price into the message. Taps
 * on the confirm area and the close button go to the listener. The dialog never removes itself, so
 * whoever shows it has to do that in onClose or onConfirm. The listener is called without a null
 * check and must not be null.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syridex.keep.R;

/**
 * Offers to buy more time for an expired or locked step for the given diamonds.
 */
public class BuyStepDialog extends RelativeLayout {

    public interface BuyStepListener {
        void onClose();

        void onConfirm();
    }

    public BuyStepDialog(Context context, int totalDiamonds, final BuyStepListener listener) {
        super(context);
        inflate(context, R.layout.ui_step_mention, this);
        ((TextView) findViewById(R.id.tv_lock_mention))
                .setText(context.getString(R.string.keep_buy_step_mention, totalDiamonds));
        findViewById(R.id.rl_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
            }
        });
    }
}
