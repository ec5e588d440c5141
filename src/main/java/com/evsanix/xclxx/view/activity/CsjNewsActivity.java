/*
 * Hosts the SDK news tabs and times each article detail page the user opens, reporting long-enough
 * reads to the server. onLoad starts a request for the task counters, then shows the news fragment
 * at once if the SDK is ready, or after its init callback reports success. The detail enter and
 * exit callbacks share opentime and lastopentime, which lets one detail page opened inside another
 * be timed. Each counters reply, first or after a report, rewrites seconds and both progress
 * labels.
 */
package com.evsanix.xclxx.view.activity;

import android.os.Bundle;
import android.util.ArrayMap;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPPageState;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.IDPNativeData;
import com.bytedance.sdk.dp.IDPNewsListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.view.BaseActivity;

import java.util.List;
import java.util.Map;

/**
 * Hosts the SDK news tabs in news_frame, shows the reading-task tip and progress, and reports each
 * article read for at least the given seconds.
 */
public class CsjNewsActivity extends BaseActivity {

    /**
     * Set only by initNewsWidget, which must run before getFragment() is called on it.
     */
    private IDPWidget mIDPWidget;
    /**
     * When true, detail exits are neither timed nor reported.
     */
    private boolean isfinsh = false;
    /**
     * Stays -1 until the first counters reply; the threshold is then -1000 ms, which any elapsed
     * time meets.
     */
    private int seconds = -1;
    /**
     * Enter time in ms of the detail page being timed; 0 when none is open.
     */
    private long opentime = 0;
    /**
     * Saved enter time of the outer page while an inner one is open; 0 otherwise.
     */
    private long lastopentime = 0;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_csj_new_list);
        setStatusBarFullTransparent(false);
        final TextView topheight = findViewById(R.id.topheight);

        // The cast requires topheight's parent to be a RelativeLayout; the spacer takes the status
        // bar's height.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topheight.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        topheight.setLayoutParams(layoutParams);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        isfinsh = getIntent().getBooleanExtra("isfinsh", false);
        // Runs whether or not the SDK is ready yet.
        getbottomtip();
        if (DPSdk.isInitSuccess()) {
            initNewsWidget();
            // commitAllowingStateLoss lets the transaction go through even after the activity's
            // state has been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.news_frame, mIDPWidget.getFragment()).commitAllowingStateLoss();
        } else {
            DPSdkConfig config = new DPSdkConfig.Builder()
                    .debug(false)
                    .needInitAppLog(false)
                    .initListener(isSuccess -> {
                        // On a failed init nothing is added, and news_frame stays empty.
                        if (isSuccess) {
                            initNewsWidget();
                            getSupportFragmentManager().beginTransaction().replace(R.id.news_frame, mIDPWidget.getFragment()).commitAllowingStateLoss();
                        }
                    })
                    .build();
            DPSdk.init(this, "", config);
        }

    }

    /**
     * Requests with isfirstopen=1 and fid=-1, so it only reads the counters and reports no
     * article.
     */
    private void getbottomtip() {
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                seconds = parseint(map.get("interval"));
                setText(R.id.pro_tip_text, "(小提示：每篇文章至少阅读" + seconds + "秒)");
                setText(R.id.pro_rw_text, "看" + map.get("max") + "篇可完成任务，已看" + map.get("count") + "篇，加油！");
            }
        }, "GET").execute("https://api.example/api/v2/news/sdk/zhuan/count?isfirstopen=1&fid=-1", null);
    }

    /**
     * Only the detail enter and exit callbacks hold logic; the other callbacks do nothing.
     */
    private void initNewsWidget() {
        final DPWidgetNewsParams paramsNews = DPWidgetNewsParams.obtain().listener(new IDPNewsListener() {

            //用户进入信息流详情页回调
            @Override
            public void onDPNewsDetailEnter(Map<String, Object> map) {
                // Example with seconds=10: enters at 1000 and 4000 leave lastopentime=1000. The inner
                // exit at 12000 measures 8000 from 4000 and puts 1000 back in opentime, so the
                // outer exit is measured from 1000.
                if (opentime > 0) {
                    lastopentime = opentime;
                }
                opentime = System.currentTimeMillis();
            }

            //用户离开信息流详情页
            @Override
            public void onDPNewsDetailExit(Map<String, Object> map) {

                // Returns before timing, so opentime keeps its enter value.
                if (isfinsh) {return;}
                final long currentTimeMillis = System.currentTimeMillis();

                boolean isok = false;
                // A non-zero lastopentime means this exit closes an inner page; the outer page's
                // enter time is restored so its own exit is measured from it.
                if (lastopentime > 0) {
                    // seconds * 1000L converts them to milliseconds in long arithmetic.
                    if ((currentTimeMillis - opentime) >= (seconds * 1000L)) {
                        isok = true;
                    }
                    opentime = lastopentime;
                    lastopentime = 0;
                } else {
                    if ((currentTimeMillis - opentime) >= (seconds * 1000L)) {
                        isok = true;
                    }
                    opentime = 0;
                }

                // Reads shorter than the given seconds are not sent.
                if (!isok) {return;}

                // Reports the article's group_id. The reply refreshes seconds and the counters, so the
                // next check uses the new interval.
                new AsyncConnection(mActivity, new AsyncCallBack() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> result) {
                        seconds = parseint(result.get("interval"));
                        setText(R.id.pro_tip_text, "(小提示：每篇文章至少阅读" + seconds + "秒)");
                        setText(R.id.pro_rw_text, "看" + result.get("max") + "篇可完成任务，已看" + result.get("count") + "篇，加油！");
                    }
                }, "GET").execute("https://api.example/api/v2/news/sdk/zhuan/count?isfirstopen=0&fid=" + map.get("group_id"), null);

            }

            @Override
            public void onDPNewsLike(Map<String, Object> map, IDPNativeData iDPNativeData) {

            }

            @Override
            public void onDPNewsFavor(Map<String, Object> map, IDPNativeData iDPNativeData) {

            }


            @Override
            public void onDPNewsOtherE(Map<String, Object> map) {
                super.onDPNewsOtherE(map);
            }

            @Override
            public void onDPRequestSuccess(List<Map<String, Object>> list) {
            }

            //请求失败回调
            @Override
            public void onDPRequestFail(int code, String msg, Map<String, Object> map) {
            }

            @Override
            public boolean onDPNewsClickShare(Map<String, Object> map) {
                return false;
            }

            @Override
            public void onDPNewsItemClick(Map<String, Object> map) {
            }

            @Override
            public void onDPVideoOver(Map<String, Object> map) {
            }

            @Override
            public void onDPVideoPlay(Map<String, Object> map) {
            }

            @Override
            public void onDPVideoPause(Map<String, Object> map) {
            }

            @Override
            public void onDPVideoContinue(Map<String, Object> map) {
            }

            @Override
            public void onDPRequestStart(Map<String, Object> extraInfo) {
            }

            @Override
            public void onDPPageStateChanged(DPPageState dpPageState) {
            }

            @Override
            public void onDPRefreshFinish() {

            }
        });
        // The listener is bound into the params before the tabs widget is created.
        mIDPWidget = DPSdk.factory().createNewsTabs(paramsNews);
    }
}
