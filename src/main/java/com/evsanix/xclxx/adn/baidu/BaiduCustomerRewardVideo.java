/*
 * Adapts the Baidu reward video ad to the mediation reward loader. load builds the RewardVideoAd
 * on a pool thread and forwards each Baidu listener event to the matching mediation callback.
 * Before starting the request it consumes a one-shot stored record of source, price and timestamp,
 * turns a fresh record into custom request parameters and an AsyncConnection request, and writes a
 * binding flag. The ad object is the only state shared by the load thread, the readiness check and
 * showAd, and those two do nothing useful until load has assigned it.
 */
package com.evsanix.xclxx.adn.baidu;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.RewardVideoAd;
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

public class BaiduCustomerRewardVideo extends MediationCustomRewardVideoLoader {

    /**
     * Written on a pool thread in load and read from the readiness check and from the UI thread in
     * showAd; volatile so those threads see the assignment.
     */
    private volatile RewardVideoAd rewardVideoAd;

    @Override
    public void load(final Context context, AdSlot adSlot, final MediationCustomServiceConfig serviceConfig) {
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // The ad is created first so the record block below can attach request parameters
                // to it before load() is called at the end of this runnable.
                rewardVideoAd = new RewardVideoAd(context, serviceConfig.getADNNetworkSlotId(), new RewardVideoAd.RewardVideoAdListener() {
                    @Override
                    public void onAdShow() {
                        callRewardVideoAdShow();
                    }

                    @Override
                    public void onAdClick() {
                        callRewardVideoAdClick();
                    }

                    @Override
                    public void onAdClose(float ctr) {
                        callRewardVideoAdClosed();
                    }

                    @Override
                    public void onAdFailed(String message) {
                        // Every Baidu failure is reported with the fixed code 40000 and Baidu's
                        // message unchanged.
                        callLoadFail(40000, message);
                    }

                    @Override
                    public void onVideoDownloadSuccess() {
                        callAdVideoCache();
                    }

                    // A failed video download is not forwarded to mediation.
                    @Override
                    public void onVideoDownloadFailed() {
                    }

                    @Override
                    public void playCompletion() {
                        callRewardVideoComplete();
                    }

                    @Override
                    public void onAdLoaded() {

                        // In client bidding the parsed price must go with the success call; in any
                        // other bidding type a plain success is enough.
                        if (isClientBidding()) {
                            double ecpm = 0;
                            try {
                                // If the eCPM level is not numeric, the load is reported as failed.
                                ecpm = Double.parseDouble(rewardVideoAd.getECPMLevel());
                                // Negative levels are clamped, so "-5" is reported as 0 while
                                // "120" is reported as 120.0.
                                if (ecpm < 0) ecpm = 0;
                                callLoadSuccess(ecpm);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callLoadFail(40000, e.getMessage());
                            }
                        } else {
                            callLoadSuccess();
                        }
                    }

                    @Override
                    public void onAdSkip(float ctr) {
                        callRewardVideoSkippedVideo();
                    }

                    @Override
                    public void onRewardVerify(final boolean verify) {
                        // The reward item carries only Baidu's verify flag; name, amount and
                        // custom data are null or zero because the listener supplies nothing else.
                        callRewardVideoRewardVerify(new MediationRewardItem() {
                            @Override
                            public String getRewardName() {
                                return null;
                            }

                            @Override
                            public float getAmount() {
                                return 0;
                            }

                            @Override
                            public boolean rewardVerify() {
                                return verify;
                            }

                            @Override
                            public Map<String, Object> getCustomData() {
                                return null;
                            }
                        });

                    }

                });

                // The whole block is wrapped so that a bad timestamp, a non-numeric price or a
                // database error is only logged and the ad still loads below.
                try {
                    String config = DBHelper.getInstance(context).getConfig("BaiduCustomerRewardVideo");
                    if (!HelperUtils.strEmpty(config)) {
                        // The record is deleted as soon as it is read, so it is used at most once
                        // even if it turns out stale or malformed.
                        DBHelper.getInstance(context).delete("BaiduCustomerRewardVideo");
                        // config format: source|price|timestamp, only used within one day
                        String[] temp = config.split("\\|");
                        if (temp.length == 3) {
                            // 86,400,000 ms is 24 hours; an older record is dropped without
                            // setting parameters, and a non-numeric timestamp throws into the
                            // catch.
                            if (System.currentTimeMillis() - Long.parseLong(String.valueOf(temp[2])) <= 86400000) {
                                // Source codes: "pangle" gives 1, "baidu" or any entry of the
                                // first two comma lists gives 2, "gdt" or an entry of the next two
                                // lists gives 3, "ks" gives 4, anything else 5. Both sides are
                                // wrapped in commas so "318" does not match "3181".
                                int sourceType = 3;
                                if (temp[0].equals("pangle")) {
                                    sourceType = 1;
                                } else if (temp[0].equals("baidu") || (!HelperUtils.strEmpty("3181,3182,3183,3184,3185,3186,3187,3188,3189") && ("," + "3181,3182,3183,3184,3185,3186,3187,3188,3189" + ",").contains("," + temp[0] + ",")) || (!HelperUtils.strEmpty("BD_jilishiping,BD_chaping,BD_kaiping,BD_chaping1,BD_chaping2,BD_chaping3,BD_kaiping1,BD_kaiping2,BD_kaiping3") && ("," + "BD_jilishiping,BD_chaping,BD_kaiping,BD_chaping1,BD_chaping2,BD_chaping3,BD_kaiping1,BD_kaiping2,BD_kaiping3" + ",").contains("," + temp[0] + ","))) {
                                    sourceType = 2;
                                } else if (temp[0].equals("gdt") || (!HelperUtils.strEmpty("3190") && ("," + "3190" + ",").contains("," + temp[0] + ",")) || (!HelperUtils.strEmpty("YLH_jilishiping") && ("," + "YLH_jilishiping" + ",").contains("," + temp[0] + ","))) {
                                    sourceType = 3;
                                } else if (temp[0].equals("ks")) {
                                    sourceType = 4;
                                } else {
                                    sourceType = 5;
                                }
                                // The price is truncated toward zero, so "12.9" becomes 12, and is
                                // sent as extension B with the source code as A; the same pair
                                // goes out under class 10000.
                                RequestParameters requestParameters = new RequestParameters.Builder().addCustExt("A", "" + sourceType).addCustExt("B", "" + Double.valueOf(temp[1]).intValue()).build();
                                rewardVideoAd.setRequestParameters(requestParameters);
                                new AsyncConnection(context, null).execute("https://ads-api.example/api/v2/ads/action/other", "class=10000&a=" + sourceType + "&b=" + Double.valueOf(temp[1]).intValue());
                            }
                        }
                    }

                    // Written whenever the steps above do not throw, whether or not a record
                    // existed.
                    DBHelper.getInstance(context).add("BaiduCustomerRewardVideoBindding", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when the record step failed, so a request is made on every load.
                rewardVideoAd.load();
            }
        });
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // The check runs on a pool thread and the caller waits at most 500 ms; a timeout,
        // interruption or thrown error returns not-ready instead of blocking.
        Future<MediationConstant.AdIsReadyStatus> future = ThreadUtils.runOnThreadPool(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                // A missing or unready ad is reported as expired here, whereas the splash and
                // native adapters report not-ready.
                return rewardVideoAd != null && rewardVideoAd.isReady() ? MediationConstant.AdIsReadyStatus.AD_IS_READY : MediationConstant.AdIsReadyStatus.AD_IS_EXPIRED;
            }
        });
        try {
            MediationConstant.AdIsReadyStatus status = future.get(500, TimeUnit.MILLISECONDS);
            return status != null ? status : MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        } catch (Exception e) {
            e.printStackTrace();
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    @Override
    public void onPause() {
        Log.d("TMe custom", "onPause");
    }

    @Override
    public void onResume() {
        Log.d("TMe custom", "onResume");
    }

    @Override
    public void onDestroy() {
        Log.d("TMe custom", "onDestroy");
    }

    @Override
    public void receiveBidResult(boolean win, double winPrice, int loseReason, Map<String, Object> adm) {
        super.receiveBidResult(win, winPrice, loseReason, adm);
    }

    @Override
    public void showAd(Activity activity) {
        // Show is posted to the UI thread; if load has not yet assigned the ad, the call does
        // nothing.
        ThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                if (null != rewardVideoAd) {
                    rewardVideoAd.show();
                }
            }
        });
    }

    /**
     * Bidding type 1 selects the priced success path in onAdLoaded; every other value takes the
     * plain one.
     */
    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }
}
