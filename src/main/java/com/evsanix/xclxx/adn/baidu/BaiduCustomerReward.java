/*
 * Wraps a Baidu express interstitial ad so the mediation layer can use it as a custom
 * rewarded-video loader. load works on a pool thread. It builds the ad and wires its listener so
 * Baidu events become the parent's load, show, click, close, cache, complete and reward callbacks.
 * It can also tag the request with a stored one-shot source record and report that record over
 * HTTP, and then it starts the load. showAd and isReadyCondition read the same volatile field from
 * other threads, so they only act once load has assigned it, and onDestroy releases it.
 */
package com.evsanix.xclxx.adn.baidu;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;
import com.evsanix.xclxx.adn.ThreadUtils;
import com.evsanix.xclxx.db.DBHelper;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class BaiduCustomerReward extends MediationCustomRewardVideoLoader {
    // 插屏广告对象（插页、暂停、视频）
    // expressInterstitialAd的volatile修饰，为了多个线程访问同一个变量时，读取的是最新的值，否则可能会读取到缓存的值，导致读取到的值不一致。
    private volatile ExpressInterstitialAd expressInterstitialAd;

    @Override
    public void load(final Context context, AdSlot adSlot, final MediationCustomServiceConfig serviceConfig) {
        // Everything runs on a pool thread, so load returns at once and the field is assigned
        // later. The outcome reaches the parent only through the listener callbacks.
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {

                //baidu 激励视频 和 插屏广告是用的 ExpressInterstitialAd
                // 初始化Ad对象
                expressInterstitialAd = new ExpressInterstitialAd(context, serviceConfig.getADNNetworkSlotId());
                // 添加广告加载状态监听器
                expressInterstitialAd.setLoadListener(new ExpressInterstitialListener() {
                    // 广告加载完成
                    @Override
                    public void onADLoaded() {
                        // With client bidding the parent needs a price, so the eCPM string from
                        // Baidu is parsed and passed along. Otherwise success is reported without
                        // a price.
                        if (isClientBidding()) {
                            //父类方法，返回价格
                            try {
                                // getECPMLevel gives a string. A value such as "1500" yields
                                // 1500.0, while a null or non-numeric value throws and turns the
                                // load into failure code 40000.
                                double price = Double.parseDouble(expressInterstitialAd.getECPMLevel());
                                // Negative prices are clamped, so a reported "-1" becomes a price
                                // of 0.
                                if (price < 0) {
                                    price = 0;
                                }
                                //父类中方法
                                callLoadSuccess(price);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callLoadFail(40000, e.getMessage());
                            }
                        } else {
                            //父类方法
                            callLoadSuccess();
                        }

                    }

                    // 广告加载失败
                    @Override
                    public void onAdFailed(int code, String message) {
                        //加载失败
                        callLoadFail(code, message);
                    }

                    // 无广告返回
                    @Override
                    public void onNoAd(int code, String message) {
                        // No fill is reported as an ordinary load failure, keeping Baidu's own
                        // code and message.
                        callLoadFail(code, message);
                    }

                    // 广告曝光成功时回调
                    @Override
                    public void onADExposed() {
                        //广告展示
                        callRewardVideoAdShow();
                    }

                    // 广告曝光失败时回调
                    @Override
                    public void onADExposureFailed() {
                    }

                    // 广告被点击
                    @Override
                    public void onAdClick() {
                        //广告被点击
                        callRewardVideoAdClick();
                    }

                    // 广告被关闭
                    @Override
                    public void onAdClose() {
                        // Closing the ad reports the close, and no reward is given on this path.
                        callRewardVideoAdClosed();
                    }

                    // 视频缓存失败
                    @Override
                    public void onAdCacheFailed() {
                    }
                    //广告视频下载成功回调
                    @Override
                    public void onVideoDownloadSuccess() {

                    }
                    //广告视频下载失败
                    @Override
                    public void onVideoDownloadFailed() {

                    }
                    // 视频缓存完成
                    @Override
                    public void onAdCacheSuccess() {
                        callAdVideoCache();
                    }
                    // 落地页关闭时视为播放完成，并发放奖励
                    @Override
                    public void onLpClosed() {
                        // 播放完成回调
                        callRewardVideoComplete();
                        // 奖励回调
                        callRewardVideoRewardVerify(new MediationRewardItem() {
                            // The reward item is constant: it always verifies true, has amount 0,
                            // and returns null for its name and custom data. The parent therefore
                            // only learns that the reward was earned.
                            @Override
                            public boolean rewardVerify() {
                                return true;
                            }

                            @Override
                            public float getAmount() {
                                return 0;
                            }

                            @Override
                            public String getRewardName() {
                                return null;
                            }

                            @Override
                            public Map<String, Object> getCustomData() {
                                return null;
                            }
                        });
                    }
                });
                //上报参数 class=10000&a=类型&b=次数
                //a 为类型 1 pangle 2 baidu 3 gdt 4 ks 5 其他
                //配置格式：来源|次数|时间戳，24小时内有效，读取后即删除
                try
                {
                    // The record is deleted before it is parsed. A record that is expired,
                    // malformed or throws during parsing is still used up and never tried again.
                    String record = DBHelper.getInstance(context).getConfig("BaiduCustomerRewardVideo");
                    if (!HelperUtils.strEmpty(record))
                    {
                        DBHelper.getInstance(context).delete("BaiduCustomerRewardVideo");
                        String[] fields = record.split("\\|");
                        // Only a record with exactly three fields and an age of at most 86400000
                        // ms (24 h) is used. For example, a timestamp 1000 ms old passes, and so
                        // does a future timestamp, because the difference is negative. A
                        // non-numeric timestamp throws and skips the rest of the block.
                        if(fields.length == 3 && System.currentTimeMillis() - Long.parseLong(String.valueOf(fields[2])) <= 86400000L)
                        {
                            // Exact "pangle" maps to 1 and "ks" to 4. "baidu" or any listed entry
                            // maps to 2, "gdt" or its listed entries map to 3, and anything else
                            // stays 5. Both the list and the field are wrapped in commas, so only
                            // whole entries match: "3181" matches but "318" does not.
                            int sourceType = 5;
                            if(fields[0].equals("pangle")) {
                                sourceType = 1;
                            }else if(fields[0].equals("baidu") ||
                                    (!HelperUtils.strEmpty("3181,3182,3183,3184,3185,3186,3187,3188,3189") && ("," + "3181,3182,3183,3184,3185,3186,3187,3188,3189" + ",").contains("," + fields[0] + ",")) ||
                                    (!HelperUtils.strEmpty("BD_jilishiping,BD_chaping,BD_kaiping,BD_chaping1,BD_chaping2,BD_chaping3,BD_kaiping1,BD_kaiping2,BD_kaiping3") && ("," + "BD_jilishiping,BD_chaping,BD_kaiping,BD_chaping1,BD_chaping2,BD_chaping3,BD_kaiping1,BD_kaiping2,BD_kaiping3" + ",").contains("," + fields[0] + ",")))
                            {
                                sourceType = 2;
                            }else if(fields[0].equals("gdt") ||
                                    (!HelperUtils.strEmpty("3190") && ("," + "3190" + ",").contains("," + fields[0] + ",")) ||
                                    (!HelperUtils.strEmpty("YLH_jilishiping") && ("," + "YLH_jilishiping" + ",").contains("," + fields[0] + ",")))
                            {
                                sourceType = 3;
                            }else if(fields[0].equals("ks"))
                            {
                                sourceType = 4;
                            }

                            // The count is parsed as a double and truncated, so "3.7" becomes 3.
                            // The same source and count values go into the Baidu request's custom
                            // parameters A and B and into the report body.
                            RequestParameters requestParameters = new RequestParameters.Builder()
                                    .addCustExt("A", ""+sourceType)
                                    .addCustExt("B", ""+Double.valueOf(fields[1]).intValue())
                                    .build();
                            expressInterstitialAd.setRequestParameters(requestParameters);
                            // The report's result is not checked here and does not affect the ad
                            // load.
                            AsyncConnection connection = new AsyncConnection(context, null);
                            connection.execute("https://ads.example/api/v2/ads/action/other",
                                    "class=10000&a="+sourceType+"&b="+Double.valueOf(fields[1]).intValue());
                        }
                    }
                    // The flag is written whenever the block finishes without an exception, even
                    // if no record existed. Any parse error jumps to the catch and leaves the flag
                    // unwritten.
                    DBHelper.getInstance(context).add("BaiduCustomerRewardVideoBindding", "1");
                }catch (Exception e)
                {
                    // Failures in the record step are only logged, so the ad load below always
                    // runs.
                    e.printStackTrace();
                }
                // 加载插屏广告物料
                expressInterstitialAd.load();
            }
        });
    }

    @Override
    public void showAd(final Activity activity) {
        // The ad is shown from the UI thread. If load has not assigned the field yet, nothing is
        // shown and no callback fires.
        ThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                //百度插屏
                if (expressInterstitialAd != null) {
                    expressInterstitialAd.show(activity);
                }
            }
        });
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Readiness is checked on a pool thread and awaited for at most 500 ms. A timeout, an
        // interruption or a failure in the task is caught, and the method reports not ready.
        Future<MediationConstant.AdIsReadyStatus> future = ThreadUtils.runOnThreadPool(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (expressInterstitialAd != null && expressInterstitialAd.isReady()) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        });
        try {
            MediationConstant.AdIsReadyStatus status = future.get(500, TimeUnit.MILLISECONDS);
            if (status != null) {
                return status;
            }
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    @Override
    public void onPause() {
        // Pause and resume only log; the Baidu ad is not told about them.
        Log.d("TMe custom","onPause");
    }

    @Override
    public void onResume() {
        Log.d("TMe custom","onResume");
    }

    @Override
    public void onDestroy() {
        Log.d("TMe custom","onDestroy");
        if (expressInterstitialAd != null) {
            // The ad is destroyed but the field keeps its reference.
            expressInterstitialAd.destroy();
        }
    }

    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> biddingParams) {
        // Bid results go straight to the parent, and nothing is passed on to Baidu.
        super.receiveBidResult(win, winnerPrice, loseReason, biddingParams);
    }

    /**
     * 是否是客户端竞价类型
     *
     * @return true 客户端竞价，false 非客户端竞价
     */

    public boolean isClientBidding() {
        // A bidding type of 1 means client bidding. Any other value makes onADLoaded report
        // success without a price.
        return getBiddingType() == 1;
    }
}
