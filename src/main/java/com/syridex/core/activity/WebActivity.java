package com.syridex.core.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syridex.core.R;
import com.syridex.core.util.IntentUtils;

/**
 * Shows the page of extra "url" (the web video player). Closing it with a task_id opens the task
 * result, like the other players on completion.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.core_activity_web);
        ((TextView) findView(R.id.tv_title)).setText(getIntent().getStringExtra("extra_name"));
        findView(R.id.iv_back).setOnClickListener(this);
        webView = findView(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        boolean first = !isFinishing();
        super.finish();
        int taskId = getIntent().getIntExtra("task_id", 0);
        if (first && taskId != 0) {
            startActivity(IntentUtils.getTaskIntent(getApplicationContext(), taskId));
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
