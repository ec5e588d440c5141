/*
 * Reading task for Baidu news. onLoad sends a first-open report, then fetches the channel list and
 * shows the first channel through showContent(), which subclasses may override. Landing-page
 * callbacks drive the timing: read() starts a timer when an article opens, and exit() reports one
 * read when the article stayed open for at least seconds. Each report's reply sets seconds and the
 * progress texts, so the threshold comes from the server.
 */
package com.evsanix.xclxx.view.activity.bdnews;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.sdk.api.CPUWebAdRequestParam;
import com.baidu.mobads.sdk.api.CpuAdView;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.view.BaseActivity;

import java.util.List;
import java.util.Map;

/**
 * The Baidu news reading task (task 24): the first news channel in the content view, and every
 * article read for at least the task's seconds reported as one read, unless the task is already
 * finished (extra isfinsh).
 */
public class BdNewsListActivity extends BaseActivity {

    /**
     * When true, reads are not reported; the first-open report is still sent.
     */
    private boolean isfinsh;
    /**
     * Minimum reading time in seconds, -1 until the first reply; with -1 the threshold is -1000
     * ms, so any closed article counts.
     */
    private int seconds = -1;
    /**
     * Time the current article opened, 0 when none is open.
     */
    private long opentime;
    protected int channel;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_bd_news_list);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        isfinsh = getIntent().getBooleanExtra("isfinsh", false);
        // Sent once when the screen opens with fid -1; its reply fills seconds and the tip texts.
        report("isfirstopen=1&fid=-1");
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                // Only the first channel in the list is used; channel is protected so the subclass
                // can pass it to its own manager.
                channel = parseint(((List<ArrayMap<String, Object>>) map.get("list")).get(0).get("channel"));
                showContent();
            }
        }, "GET").execute("https://api.example/api/v2/news/channels/android?catid=2", null);
    }

    protected void showContent() {
        CpuAdView cpuAdView = new CpuAdView(mActivity, "", channel, new CPUWebAdRequestParam.Builder().build(),
                new CpuAdView.CpuAdViewInternalStatusListener() {
                    @Override
                    public void onLpContentStatus(Map<String, Object> extraInfo) {
                        if ("jump".equals(extraInfo.get("act"))) {
                            read();
                        }
                    }

                    @Override
                    public void onAdClick() {
                    }

                    @Override
                    public void onAdImpression(String info) {
                    }

                    @Override
                    public void onContentClick() {
                    }

                    @Override
                    public void onContentImpression(String info) {
                    }

                    @Override
                    public void onExitLp() {
                        exit();
                    }

                    @Override
                    public void loadDataError(String message) {
                    }
                });
        cpuAdView.requestData();
        ((RelativeLayout) findViewById(R.id.baidu_content_template)).addView(cpuAdView,
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** An article is shown: the one before it, if any, was read until now. */
    protected void read() {
        // exit() first, so going straight from one article to the next still counts the first one.
        exit();
        opentime = System.currentTimeMillis();
    }

    /** The open article is left: reported when it was read long enough. */
    protected void exit() {
        // With seconds 30, an article left 31 s after opening gives 31000 >= 30000 and reports a
        // read for this channel; one left after 20 s sends nothing.
        if (!isfinsh && opentime > 0 && System.currentTimeMillis() - opentime >= seconds * 1000L) {
            report("isfirstopen=0&fid=" + channel);
        }
        // Cleared so a second exit() without a new read() cannot report again.
        opentime = 0;
    }

    private void report(String query) {
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                // Every reply, the first-open one included, replaces the threshold.
                seconds = parseint(map.get("interval"));
                setText(R.id.pro_tip_text, "(小提示：每篇文章至少阅读" + seconds + "秒)");
                setText(R.id.pro_rw_text, "看" + map.get("max") + "篇可完成任务，已看" + map.get("count") + "篇，加油！");
            }
        }, "GET").execute("https://api.example/api/v2/news/sdk/zhuan/count?" + query, null);
    }
}
