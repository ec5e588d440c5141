package com.evsanix.xclxx.view;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsanix.xclxx.R;

/**
 * A web page in the app. Extras: title, ref (the URL), nogoback "1" (back closes the screen rather
 * than going back in the page), nopadding "1" (the page starts under the status bar).
 */
public class WebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_web);
        setStatusBarFullTransparent(true);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        if (!"1".equals(getIntent().getStringExtra("nopadding"))) {
            findViewById(R.id.topheight).getLayoutParams().height = getStatusBarHeight();
        }
        setText(R.id.title, getIntent().getStringExtra("title"));
        findViewById(R.id.back).setOnClickListener(v -> finish());
        webView = findViewById(R.id.webview);
        initWebView(webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(tostring(getIntent().getStringExtra("ref")));
    }

    @Override
    public void onBackPressed() {
        if (!"1".equals(getIntent().getStringExtra("nogoback")) && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
