/*
 * Opens the address passed in the "ref" extra in a WebView, with a back button that closes the
 * screen.
 */
package com.evsanix.xclxx.view.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.view.BaseActivity;

/** The web page of a link opened from the news list (extra ref). */
public class NewsActivity extends BaseActivity {

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_news);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        WebView webview = findViewById(R.id.webview);
        initWebView(webview);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getIntent().getStringExtra("ref"));
    }
}
