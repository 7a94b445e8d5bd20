/*
 * Hosts a full-screen snowflake animation with a close button. The animation is started from
 * onWindowFocusChanged once the window has focus changes, not from onCreate.
 */
package com.syridex.core.activity;

import android.os.Bundle;
import android.view.View;

import com.syridex.core.R;
import com.syridex.core.view.SnowflakeView;

public class GameActivity extends BaseActivity implements View.OnClickListener {

    private SnowflakeView snowflakeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateContent(R.layout.activity_game);

        initViews();

    }

    private void initViews() {
        snowflakeView = (SnowflakeView) findView(R.id.snowflakeview);
        findView(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        snowflakeView.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_close == id) {
            this.finish();
        }
    }
}
