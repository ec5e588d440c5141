/*
 * Loads and shows one interstitial for a given ad type through a shared singleton. getTopOnAd asks
 * the ad server for a unit id and tid. The reply's channel selects either an openadsdk full-screen
 * video (loadAd) or a Baidu express interstitial (chaping). Context, type and callback are stored
 * on the single instance, so a newer call replaces those of an older one still in flight. Results
 * reach the caller through LoadAdCallBack, and show and click events are reported back to the
 * server. The Baidu path polls readiness with a Timer that unCall can stop.
 */
package com.evsanix.xclxx.ad;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.db.DBHelper;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;

import java.util.Timer;
import java.util.TimerTask;

public class InterstitialAdLoad {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile InterstitialAdLoad interstitialAdLoad;
    private Context mContext;
    private String codeid = "";
    private int adtype = 0;

    public static InterstitialAdLoad getInstance() {
        if (interstitialAdLoad == null) {
            synchronized (InterstitialAdLoad.class) {
                if (interstitialAdLoad == null) {
                    interstitialAdLoad = new InterstitialAdLoad();
                }
            }
        }
        return interstitialAdLoad;
    }

    /**
     * Replaced on every getTopOnAd call and may be null; each use checks for null first.
     */
    private LoadAdCallBack loadAdCallBack;

    private String tid = "0";

    public void getTopOnAd(Context mContext, int adtype, LoadAdCallBack loadAdCallBack) {
        this.mContext = mContext;
        this.adtype = adtype;
        this.loadAdCallBack = loadAdCallBack;
        AsyncConnection connection = new AsyncConnection(mContext, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                // A reply without a usable aid fails straight to the caller, unlike a transport
                // failure, which falls back to a fixed unit id.
                if (!map.containsKey("aid") || HelperUtils.strEmpty(String.valueOf(map.get("aid")))) {
                    if (loadAdCallBack != null) {
                        loadAdCallBack.onFail();
                    }
                    return;
                }
                tid = String.valueOf(map.get("tid"));
                codeid = String.valueOf(map.get("aid"));
                // A missing channel, or any value other than 3, takes the full-screen video path.
                if (map.containsKey("channel") && Integer.parseInt(String.valueOf(map.get("channel"))) == 3) {//百度插屏
                    chaping();
                } else {
                    loadAd();
                }
            }

            @Override
            public void onFail(ArrayMap<String, Object> map, Context mContext) {
                // No code maps to -1 and so to the fallback unit id. A parameter error (40303)
                // ends without notifying the callback, so the caller gets neither onFail nor
                // onClose.
                int code = map.containsKey("code") ? Integer.parseInt(String.valueOf(map.get("code"))) : -1;
                switch (code) {
                    case 40303://参数错误
                        break;
                    case 40304://登录无效或无权限
                        super.onFail(map, mContext);
                        if (loadAdCallBack != null) {
                            loadAdCallBack.onFail();
                        }
                        break;
                    default:
                        codeid = "YOUR_FULLSCREEN_CODE_ID";
                        loadAd();
                        break;
                }
            }
        }, "GET");
        // The request always sends channel=0, while the show and click reports send
        // HelpConfig.jhtype.
        connection.execute("https://ads.example/api/v2/ads/action/load?minor=2&class=10001&channel=0&type=" + adtype, null);
    }


    private void loadAd() {
        HelpConfig.hasOnClose = false;
        AdSlot slot = new AdSlot.Builder().setCodeId(codeid).setOrientation(1).build();
        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(mContext);
        // Every SDK load error reaches the caller as a plain onFail, without the code or message.
        ttAdNative.loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if (loadAdCallBack != null) {
                    loadAdCallBack.onFail();
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // The listener is attached before showFullScreenVideoAd so the first show event is
                // not missed.
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    //视频广告展示
                    @Override
                    public void onAdShow() {
                        new AsyncConnection(mContext, null, "GET")
                                .execute("https://ads.example/api/v2/ads/action/showed?class=10001&channel=" + HelpConfig.jhtype + "&type=" + adtype + "&ecpm=" + ad.getMediationManager().getShowEcpm().getEcpm() + "&tid=" + tid + "&platformname=" + ad.getMediationManager().getShowEcpm().getSdkName(), null);
                        try {
                            // A non-empty binding entry is swapped once for a record of the form
                            // sdkName|eCPM|epochMillis.
                            if (!HelperUtils.strEmpty(DBHelper.getInstance(mContext).getConfig("BaiduCustomerInterstitialBindding"))) {
                                DBHelper.getInstance(mContext).delete("BaiduCustomerInterstitialBindding");
                                DBHelper.getInstance(mContext).add("BaiduCustomerInterstitial", ad.getMediationManager().getShowEcpm().getSdkName() + "|" + ad.getMediationManager().getShowEcpm().getEcpm() + "|" + System.currentTimeMillis());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //广告点击
                    @Override
                    public void onAdVideoBarClick() {
                        new AsyncConnection(mContext, null, "GET")
                                .execute("https://ads.example/api/v2/ads/action/clicked?class=10001&channel=" + HelpConfig.jhtype + "&type=" + adtype + "&ecpm=" + ad.getMediationManager().getShowEcpm().getEcpm() + "&tid=" + tid + "&platformname=" + ad.getMediationManager().getShowEcpm().getSdkName(), null);
                    }

                    //广告播放完成
                    @Override
                    public void onVideoComplete() {
                    }

                    //广告跳过
                    @Override
                    public void onSkippedVideo() {
                    }

                    //广告关闭
                    @Override
                    public void onAdClose() {
                        if (loadAdCallBack != null) {
                            // Only closing the ad reaches the caller; completing or skipping the
                            // video does nothing.
                            loadAdCallBack.onClose();
                        }
                    }
                });
                // The ad is shown as soon as it loads, without waiting for the cache callbacks
                // below; the cast requires mContext to be an Activity.
                ad.showFullScreenVideoAd((Activity) mContext);
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd fullScreenVideoAd) {
            }
        });
    }

    /**
     * All methods are empty, so a caller overrides only the outcomes it needs. onShow is fired
     * only on the Baidu path.
     */
    public static class LoadAdCallBack {
        public void onShow() {
        }

        public void onFail() {
        }

        public void onClose() {
        }
    }

    /**
     * Shared by chaping's polling task and unCall; both cancel it and set it to null.
     */
    private Timer timer;

    /**
     * Stops only the Baidu readiness polling; an ad that has already loaded or is showing is not
     * affected.
     */
    public void unCall() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private ExpressInterstitialAd expressInterstitialAd;
    private long curtime = 0;//累计毫秒数

    private void chaping() {
        // Resetting the counter and cancelling any leftover timer gives each new load its own full
        // polling window.
        curtime = 0;//累计毫秒数
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        expressInterstitialAd = new ExpressInterstitialAd(mContext, codeid);
        expressInterstitialAd.setLoadListener(new ExpressInterstitialListener() {

            @Override
            public void onADLoaded() {// 每500ms检查一次是否可展示，最多3秒
                // The first check runs at once, then every 500 ms. Each not-ready check adds 500,
                // so after six misses curtime is 3000. The seventh check, about 3 s in, cancels
                // the timer without showing.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (curtime >= 3000) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            return;
                        }
                        // The ad is shown at most once, because the timer is cancelled right after
                        // show.
                        if (expressInterstitialAd != null && expressInterstitialAd.isReady()) {
                            expressInterstitialAd.show((Activity) mContext);
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        } else {
                            curtime += 500;
                        }
                    }
                }, 0, 500);
            }

            @Override
            public void onNoAd(int code, String message) {
                if (loadAdCallBack != null) {
                    loadAdCallBack.onFail();
                }
            }

            @Override
            public void onADExposureFailed() {
                if (loadAdCallBack != null) {
                    loadAdCallBack.onFail();
                }
            }

            @Override
            public void onADExposed() {
                if (loadAdCallBack != null) {
                    loadAdCallBack.onShow();
                }
                // An absent eCPM level is sent as an empty value; platformname is always empty on
                // this path.
                String ecpm = expressInterstitialAd.getECPMLevel() != null ? expressInterstitialAd.getECPMLevel() : "";
                new AsyncConnection(mContext, null, "GET")
                        .execute("https://ads.example/api/v2/ads/action/showed?class=10001&channel=" + HelpConfig.jhtype + "&type=" + adtype + "&ecpm=" + ecpm + "&tid=" + tid + "&platformname=", null);
            }

            @Override
            public void onAdClick() {
                String ecpm = expressInterstitialAd.getECPMLevel() != null ? expressInterstitialAd.getECPMLevel() : "";
                new AsyncConnection(mContext, null, "GET")
                        .execute("https://ads.example/api/v2/ads/action/clicked?class=10001&channel=" + HelpConfig.jhtype + "&type=" + adtype + "&ecpm=" + ecpm + "&tid=" + tid + "&platformname=", null);
            }

            @Override
            public void onLpClosed() {
            }

            @Override
            public void onAdClose() {
                if (loadAdCallBack != null) {
                    loadAdCallBack.onClose();
                }
            }

            @Override
            public void onAdFailed(int errorCode, String message) {// 在请求失败时候调用
                if (loadAdCallBack != null) {
                    loadAdCallBack.onFail();
                }
            }

            @Override
            public void onAdCacheSuccess() {
            }

            @Override
            public void onAdCacheFailed() {
            }

            @Override
            public void onVideoDownloadSuccess() {

            }

            @Override
            public void onVideoDownloadFailed() {

            }

        });
        // load is called only after the listener is set, so no load event can arrive unhandled.
        expressInterstitialAd.load();
    }

}
