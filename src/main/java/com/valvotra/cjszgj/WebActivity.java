/*
 * Shows a page in a WebView, using the "url" and "title" extras of the starting intent as the page
 * address and the top bar title; the back image finishes the activity.
 */
package com.valvotra.cjszgj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valvotra.cjszgj.utils.AppUtil;

/**
 * 新闻详情页
 */
public class WebActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        if (AppUtil.translucentStatus(this)) {
            findViewById(R.id.layout_top).getLayoutParams().height = AppUtil.getStatusHeight(this) + AppUtil.dip2px(this, 50);
        }
        findViewById(R.id.image_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
