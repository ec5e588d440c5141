/*
 * Loads a browsing task's page and progress from the server for taskid(), shows them, and while
 * the task is unfinished schedules read() every interval seconds. read() reports one step, and its
 * reply goes through show() again, which schedules the next step. Subclasses change only taskid().
 * onPause removes the pending call and onResume posts it again, so time away from the screen is
 * not counted.
 */
package com.evsanix.xclxx.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.view.BaseActivity;

/**
 * A browsing task's web page (here the video page, task 22): the page and its progress come from
 * the server, and every interval seconds on the page counts one step, unless the task is finished
 * (extra isfinsh).
 */
public class VideoActivity extends BaseActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks finds and cancels exactly what postDelayed posted.
     */
    private final Runnable read = this::read;
    private boolean counting;
    private int interval;

    /**
     * Task id sent with both the page request and each step; subclasses override it.
     */
    protected int taskid() {
        return 22;
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_web_task);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        WebView webview = findViewById(R.id.webview);
        initWebView(webview);
        webview.setWebViewClient(new WebViewClient());
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                show(map);
                webview.loadUrl(tostring(map.get("url")));
            }
        }, "GET").execute("https://api.example/api/v2/zhuan/web?id=" + taskid(), null);
    }

    private void show(ArrayMap<String, Object> map) {
        setText(R.id.title, map.get("title"));
        setText(R.id.tip, "每浏览" + map.get("interval") + "秒完成1次，已完成" + map.get("count") + "/" + map.get("max"));
        interval = parseint(map.get("interval"));
        // Counting goes on only when the isfinsh extra is absent or false and count is below max;
        // for example count 4 of max 5 keeps counting, and the reply carrying count 5 stops it.
        counting = !getIntent().getBooleanExtra("isfinsh", false) && parseint(map.get("count")) < parseint(map.get("max"));
        // Drops any read already posted before posting again, so at most one is pending.
        handler.removeCallbacks(read);
        if (counting) {
            // Seconds to milliseconds as a long; an interval of 30 posts read() after 30000 ms.
            handler.postDelayed(read, interval * 1000L);
        }
    }

    private void read() {
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                show(map);
            }
        }).execute("https://api.example/api/v2/zhuan/web", "id=" + taskid() + "&read=1");
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume starts a full interval again, so a partial wait cut off by onPause is not
        // carried over.
        if (counting) {
            handler.postDelayed(read, interval * 1000L);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(read);
    }
}
