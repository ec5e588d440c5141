// Stand-in for the Baidu Mobads SDK's landing page activity: a scrolling placeholder article with
// a link to the next one. Showing an article reports "jump", scrolling "scroll", and finishing
// the exit, to the content view or list that opened it.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

public class AppActivity extends Activity {
    private static CpuAdView.CpuAdViewInternalStatusListener web;
    private static NativeCPUManager.CPUAdListener list;
    private int channel;
    private ScrollView scroll;
    private TextView article;
    private TextView next;
    private boolean exited;

    static void open(Context context, int channel, int n, CpuAdView.CpuAdViewInternalStatusListener web,
                     NativeCPUManager.CPUAdListener list) {
        AppActivity.web = web;
        AppActivity.list = list;
        Intent intent = new Intent(context, AppActivity.class).putExtra("channel", channel).putExtra("n", n);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = getIntent().getIntExtra("channel", 0);
        scroll = new ScrollView(this) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                report("scroll");
            }
        };
        scroll.setBackgroundColor(Color.WHITE);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(32, 32, 32, 32);
        article = new TextView(this);
        article.setTextColor(Color.DKGRAY);
        article.setTextSize(18);
        next = new TextView(this);
        next.setTextColor(Color.BLUE);
        next.setTextSize(18);
        next.setPadding(0, 32, 0, 32);
        page.addView(article);
        page.addView(next);
        scroll.addView(page);
        setContentView(scroll);
        show(getIntent().getIntExtra("n", 0));
    }

    private void show(final int n) {
        // The article text is built locally from the channel and index alone; the real SDK's
        // landing page loads the item's own web content instead.
        StringBuilder text = new StringBuilder(new Placeholder.Item(channel, n, null).toString()).append("\n");
        for (int i = 0; i < 30; i++) {
            text.append("\nPlaceholder paragraph ").append(i + 1).append(" of the article.");
        }
        article.setText(text);
        next.setText("Next: " + new Placeholder.Item(channel, n + 1, null).getTitle());
        next.setOnClickListener(v -> show(n + 1));
        scroll.scrollTo(0, 0);
        report("jump");
    }

    private void report(String act) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("act", act);
        if (web != null) {
            web.onLpContentStatus(info);
        }
        if (list != null) {
            list.onLpCustomEventCallBack(info, null);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        if (!exited) {
            exited = true;
            if (web != null) {
                web.onExitLp();
            }
            if (list != null) {
                list.onExitLp();
            }
        }
    }
}
