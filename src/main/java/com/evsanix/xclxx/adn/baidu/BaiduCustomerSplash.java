/*
 * Adapts the Baidu splash ad to the mediation splash loader. load runs on a pool thread: it first
 * consumes the one-shot stored source, price and timestamp record into custom request parameters
 * and an AsyncConnection request, then builds the SplashAd with those parameters and starts the
 * request, mapping Baidu callbacks to mediation ones. The parameters must be complete before
 * construction because they go into the SplashAd constructor. showAd and the readiness check
 * depend on load having assigned splashAd, and onDestroy releases it.
 */
package com.evsanix.xclxx.adn.baidu;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.evsanix.xclxx.adn.ThreadUtils;
import com.evsanix.xclxx.db.DBHelper;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class BaiduCustomerSplash extends MediationCustomSplashLoader {

    private static final String TAG = "TTMediationSDK_" + BaiduCustomerSplash.class.getSimpleName();

    private boolean isLoadSuccess;
    /**
     * Assigned on the pool thread near the end of load, used on the UI thread by showAd and
     * cleared by onDestroy.
     */
    private SplashAd splashAd;

    @Override
    public void load(final Context context, AdSlot adSlot, final MediationCustomServiceConfig serviceConfig) {
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // Created outside the try so the ad can still be built, with whatever parameters
                // were added, if reading the record fails.
                RequestParameters.Builder builder = new RequestParameters.Builder();
                try {
                    String config = DBHelper.getInstance(context).getConfig("BaiduCustomerSplash");
                    if (!HelperUtils.strEmpty(config)) {
                        // Deleting right after reading makes each record usable at most once.
                        DBHelper.getInstance(context).delete("BaiduCustomerSplash");

                        // config format: source|price|timestamp, only used within one day
                        String[] temp = config.split("\\|");
                        if (temp.length == 3) {
                            // Records older than 86,400,000 ms (24 hours) add no parameters. A
                            // non-numeric timestamp or price throws into the catch; a bad price
                            // throws only after A has been added, so A alone is set.
                            if (System.currentTimeMillis() - Long.parseLong(String.valueOf(temp[2])) <= 86400000) {
                                // Same mapping as the reward adapter: pangle 1, baidu or listed
                                // Baidu ids 2, gdt or listed ids 3, ks 4, anything else 5; the
                                // comma wrapping stops partial matches.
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
                                builder.addCustExt("A", "" + sourceType);
                                builder.addCustExt("B", "" + Double.valueOf(temp[1]).intValue());
                                // Sent under class 10003 with the same truncated price, so "8.7"
                                // becomes 8.
                                new AsyncConnection(context, null).execute("https://ads-api.example/api/v2/ads/action/other", "class=10003&a=" + sourceType + "&b=" + Double.valueOf(temp[1]).intValue());

                            }
                        }
                    }
                    // Written whenever the steps above do not throw, whether or not a record
                    // existed.
                    DBHelper.getInstance(context).add("BaiduCustomerSplashBindding", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                splashAd = new SplashAd(context, serviceConfig.getADNNetworkSlotId(),
                        builder.build(), new SplashInteractionListener() {
                    @Override
                    public void onAdPresent() {
                        callSplashAdShow();
                    }

                    @Override
                    public void onAdDismissed() {
                        callSplashAdDismiss();
                    }

                    @Override
                    public void onAdClick() {
                        callSplashAdClicked();
                    }

                    @Override
                    public void onLpClosed() {

                    }

                    @Override
                    public void onADLoaded() {
                        isLoadSuccess = true;
                        // In bidding mode the Baidu eCPM level is parsed and clamped at zero
                        // before success is reported with it.
                        if (isBidding()) {
                            // A non-numeric eCPM is reported as a load failure.
                            try {
                                double ecpm = Double.parseDouble(splashAd.getECPMLevel());

                                if (ecpm < 0) ecpm = 0;
                                Log.e(TAG, "ecpm:" + ecpm);
                                callLoadSuccess(ecpm);
                            } catch (Exception e) {
                                callLoadFail(40000, e.getMessage());
                            }
                        } else {
                            callLoadSuccess();
                        }
                    }

                    @Override
                    public void onAdFailed(String error) {
                        // Failures use the fixed code 40000 and pass Baidu's message through.
                        isLoadSuccess = false;
                        callLoadFail(40000, error);
                    }

                    @Override
                    public void onAdCacheSuccess() {
                    }

                    @Override
                    public void onAdCacheFailed() {
                    }
                });
                splashAd.load();
            }
        });
    }

    @Override
    public void showAd(final ViewGroup container) {
        ThreadUtils.runOnUIThreadByThreadPool(new Runnable() {

            @Override
            public void run() {
                if (splashAd != null && container != null) {
                    // Existing children are removed so the splash is the only content in the
                    // container; nothing happens if either the ad or the container is null.
                    container.removeAllViews();
                    splashAd.show(container);
                }
            }
        });
    }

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
        // The null check covers a destroy before load has assigned the ad; clearing the field
        // afterwards makes later showAd and readiness checks treat the ad as absent.
        if (splashAd != null) {
            splashAd.destroy();
        }
        splashAd = null;

    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Runs on a pool thread and waits at most 500 ms; a timeout or error yields not-ready.
        Future<MediationConstant.AdIsReadyStatus> future = ThreadUtils.runOnThreadPool(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                return splashAd != null && splashAd.isReady() ? MediationConstant.AdIsReadyStatus.AD_IS_READY : MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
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

    public boolean isBidding() {
        return getBiddingType() == 1;
    }
}
