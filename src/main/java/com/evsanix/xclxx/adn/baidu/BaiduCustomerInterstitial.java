/*
 * Loads and shows a Baidu express interstitial for the mediation layer and turns Baidu listener
 * events into the loader's load, show, click and close callbacks. load builds the ad on a pool
 * thread and may tag the request with a stored record of an earlier result (source, price, time),
 * which it reads only once. It reports that record through AsyncConnection and then starts the
 * Baidu load. showAd, isReadyCondition and onDestroy all work on the same volatile ad field.
 * Bidding loads report a parsed eCPM, and the other loads report plain success.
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
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.evsanix.xclxx.adn.ThreadUtils;
import com.evsanix.xclxx.db.DBHelper;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class BaiduCustomerInterstitial extends MediationCustomInterstitialLoader {
    private static final String TAG = "BaiduCustomerInterstitial";
    private boolean isLoadSuccess;

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Destruction runs on the pool, the same kind of thread that creates the ad in load.
        // Nulling the field afterward makes showAd skip and makes isReadyCondition answer not
        // ready.
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                if (expressInterstitialAd != null) {
                    expressInterstitialAd.destroy();
                    expressInterstitialAd=null;
                }
            }
        });
    }

    @Override
    public void load(final Context context,final AdSlot adSlot,final MediationCustomServiceConfig serviceConfig) {
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // The ad is created and its listener attached first, so the listener is in place
                // when load() is finally called at the end of this task.
                expressInterstitialAd=new ExpressInterstitialAd(context, serviceConfig.getADNNetworkSlotId());
                expressInterstitialAd.setLoadListener(new ExpressInterstitialListener() {
                    @Override
                    public void onNoAd(int code, String message) {
                        callLoadFail(code, message);
                    }

                    @Override
                    public void onADLoaded() {
                        isLoadSuccess=true;
                        if (isBidding()) {
                            try {
                                // getECPMLevel gives a string, and negative values are clamped to
                                // zero. For example, "-1" becomes 0.0 and is passed to
                                // callLoadSuccess. A non-numeric string throws, and the load is
                                // reported as failure code 40000 with the exception message.
                                double price = Double.parseDouble(expressInterstitialAd.getECPMLevel());
                                if (price < 0) {
                                    price = 0;
                                }
                                Log.e(TAG, "ecpm:" + price);
                                callLoadSuccess(price);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callLoadFail(40000, e.getMessage());
                            }
                        } else {
                            // The non-bidding path reports success without a price.
                            callLoadSuccess();
                        }
                    }

                    @Override
                    public void onAdFailed(int code, String message) {
                        callLoadFail(code, message);
                    }

                    @Override
                    public void onAdClick() {
                        callInterstitialAdClick();
                    }

                    @Override
                    public void onAdCacheSuccess() {

                    }

                    @Override
                    public void onLpClosed() {

                    }

                    @Override
                    public void onADExposed() {
                        callInterstitialShow();
                    }

                    @Override
                    public void onADExposureFailed() {

                    }

                    @Override
                    public void onAdClose() {
                        callInterstitialClosed();
                    }

                    @Override
                    public void onVideoDownloadSuccess() {

                    }

                    @Override
                    public void onVideoDownloadFailed() {

                    }

                    @Override
                    public void onAdCacheFailed() {

                    }
                });
                // The whole record step sits in one try block. A database, split or number-parsing
                // failure is only printed, and the ad still loads below.
                try {
                    // 记录格式: 来源|价格|时间戳，超过一天不再使用
                    String record = DBHelper.getInstance(context).getConfig("BaiduCustomerInterstitial");
                    if (!HelperUtils.strEmpty(record)) {
                        // The record is deleted before it is checked, so each stored record is
                        // used at most once, even if it turns out stale or malformed.
                        DBHelper.getInstance(context).delete("BaiduCustomerInterstitial");
                        // The pipe is escaped because split takes a regex. For example,
                        // "ks|12.9|<millis>" gives three fields.
                        String[] fields = record.split("\\|");
                        long now = System.currentTimeMillis();
                        // The record counts only with exactly three fields and a timestamp no more
                        // than 86,400,000 ms (24 hours) before now. A record stored an hour ago
                        // (difference 3,600,000) passes. A future timestamp gives a negative
                        // difference and also passes.
                        if (fields.length == 3 && now - Long.parseLong(String.valueOf(fields[2])) <= 86400000) {
                            int intAdType;
                            // The source maps to a type code: pangle 1, baidu or its listed IDs 2,
                            // gdt or its listed IDs 3, ks 4, anything else 5. Each list test
                            // wraps both sides in commas so only a whole entry matches, e.g. "3183"
                            // matches ",3181,3182,3183,...," and "318" does not.
                            if (fields[0].equals("pangle")) {
                                intAdType = 1;
                            } else if (fields[0].equals("baidu") || (!HelperUtils.strEmpty("3181,3182,3183,3184,3185,3186,3187,3188,3189") && ("," + "3181,3182,3183,3184,3185,3186,3187,3188,3189" + ",").contains("," + fields[0] + ",")) || (!HelperUtils.strEmpty("BD_jilishiping,BD_chaping,BD_kaiping,BD_chaping1,BD_chaping2,BD_chaping3,BD_kaiping1,BD_kaiping2,BD_kaiping3") && ("," + "BD_jilishiping,BD_chaping,BD_kaiping,BD_chaping1,BD_chaping2,BD_chaping3,BD_kaiping1,BD_kaiping2,BD_kaiping3" + ",").contains("," + fields[0] + ","))) {
                                intAdType = 2;
                            } else if (fields[0].equals("gdt") || (!HelperUtils.strEmpty("3190") && ("," + "3190" + ",").contains("," + fields[0] + ",")) || (!HelperUtils.strEmpty("YLH_jilishiping") && ("," + "YLH_jilishiping" + ",").contains("," + fields[0] + ","))) {
                                intAdType = 3;
                            } else if (fields[0].equals("ks")) {
                                intAdType = 4;
                            } else {
                                intAdType = 5;
                            }
                            // The price field is parsed as a double and truncated toward zero. For
                            // example, "12.9" becomes 12 and "-0.5" becomes 0. The type code goes
                            // into extra "A" and the truncated price into extra "B".
                            RequestParameters parameters = new RequestParameters.Builder()
                                    .addCustExt("A", "" + intAdType)
                                    .addCustExt("B", "" + (new Double(fields[1])).intValue())
                                    .build();
                            expressInterstitialAd.setRequestParameters(parameters);
                            // The same two values are sent with class=10001. The native loader
                            // uses 10002, so the two reports can be told apart.
                            new AsyncConnection(context, null).execute("https://ads-report.example/api/v2/ads/action/other", "class=10001&a=" + intAdType + "&b=" + (new Double(fields[1])).intValue());
                        }
                    }
                    // This flag is written on every load that gets through the record step,
                    // whether or not a record existed. An exception earlier in the try block skips
                    // it.
                    DBHelper.getInstance(context).add("BaiduCustomerInterstitialBindding", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Loading starts whatever happened in the record step. The results arrive through
                // the listener attached above.
                expressInterstitialAd.load();
            }
        });
    }

    /**
     * The field is volatile because pool threads write it in load and onDestroy, while the UI
     * thread reads it in showAd and a pool thread reads it in isReadyCondition.
     */
    private volatile ExpressInterstitialAd expressInterstitialAd;

    @Override
    public void showAd(final Activity activity) {
        // show runs on the UI thread. If load never ran or onDestroy already cleared the field,
        // nothing happens.
        ThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                if (expressInterstitialAd != null ) {
                    expressInterstitialAd.show(activity);
                }
            }
        });

    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // The readiness check runs on the pool, and the calling thread blocks for it below.
        Future<MediationConstant.AdIsReadyStatus> future = ThreadUtils.runOnThreadPool(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if(expressInterstitialAd != null && expressInterstitialAd.isReady( ) ){
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        });
        MediationConstant.AdIsReadyStatus status;
        try {
            // A timeout after 500 ms, an interruption or a failure inside the check lands in the
            // catch block and gives not ready, and so does a null result.
            status = future.get(500, TimeUnit.MILLISECONDS);
            if(status!=null){
                return status;
            }
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    public boolean isBidding() {
        // Only bidding type 1 takes the eCPM path in onADLoaded. Every other value reports plain
        // success.
        return getBiddingType() == 1;
    }
}
