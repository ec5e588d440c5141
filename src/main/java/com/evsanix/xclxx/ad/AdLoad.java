/*
 * Two backend round trips wrap each rewarded ad. loadTopOnAd asks the backend which ad to use for
 * the slot. play then loads that ad through TTAdManagerHolder and shows it. Its listener reports
 * shows, clicks and verified rewards back with one shared query string. The verified flag, written
 * only by onRewardArrived, decides at close whether the reward is reported or the caller gets
 * onOhter. Every path that ends without a reported reward calls onOhter.
 */
package com.evsanix.xclxx.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.db.DBHelper;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.custom.CustomApplication;

/**
 * Rewarded ads by slot: the backend names the ad for the slot, the ad plays, and a verified reward
 * is reported with the caller's ticket; the backend's answer goes to onClose(map).
 */
public class AdLoad {

    /**
     * Created on first use; getInstance is synchronized so two threads can't each create one.
     */
    private static AdLoad instance;

    public static synchronized AdLoad getInstance() {
        if (instance == null) {
            instance = new AdLoad();
        }
        return instance;
    }

    public void loadTopOnAd(Context context, int adPos, String ticket, LoadAdCallBack loadAdCallBack) {
        // A null callback becomes a no-op base instance, so later steps never need a null check.
        LoadAdCallBack callBack = loadAdCallBack == null ? new LoadAdCallBack() : loadAdCallBack;
        new AsyncConnection(context, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                // String.valueOf turns an absent value into the text "null", so it is containsKey
                // that catches a missing aid; strEmpty handles one that is present but empty.
                String aid = String.valueOf(map.get("aid"));
                if (!map.containsKey("aid") || HelperUtils.strEmpty(aid)) {
                    callBack.onOhter();
                    return;
                }
                // An absent tid is likewise passed on as the text "null" and ends up in every
                // report for this ad.
                play(context, adPos, aid, String.valueOf(map.get("tid")), ticket, callBack);
            }

            @Override
            public void onFail(ArrayMap<String, Object> map, Context ctx) {
                super.onFail(map, ctx);
                callBack.onOhter();
            }

            @Override
            public void onError() {
                callBack.onOhter();
            }
        }, "GET").execute("https://ads.example/api/v2/ads/action/load?minor=2&class=10000&channel=" + HelpConfig.jhtype + "&type=" + adPos, null);
    }

    private void play(Context context, int adPos, String aid, String tid, String ticket, LoadAdCallBack callBack) {
        // The ad is shown on the given context when it is an Activity, otherwise on the activity
        // CustomApplication reports.
        Activity activity = context instanceof Activity ? (Activity) context : CustomApplication.getActivity();
        // The caller's ticket goes in as media extra, so it travels with the ad request.
        AdSlot slot = new AdSlot.Builder().setCodeId(aid).setOrientation(1).setMediaExtra(ticket).build();
        TTAdManagerHolder.get().createAdNative(context).loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                callBack.onOhter();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // A one-element array lets the anonymous listener change the flag; it stays false
                // until onRewardArrived reports a valid reward.
                boolean[] verified = new boolean[1];
                // Shared by the show, click and reward reports; for example jhtype 2, slot 29 and
                // tid "7" give "?class=10000&channel=2&type=29&tid=7".
                String report = "?class=10000&channel=" + HelpConfig.jhtype + "&type=" + adPos + "&tid=" + tid;
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        // Sent with no callback, so its result is ignored; eCPM and network name
                        // come from the mediation manager's show data.
                        new AsyncConnection(context, null, "GET").execute("https://ads.example/api/v2/ads/action/showed" + report
                                + "&ecpm=" + ad.getMediationManager().getShowEcpm().getEcpm() + "&platformname=" + ad.getMediationManager().getShowEcpm().getSdkName(), null);
                        // A non-empty binding entry is used up once: it is deleted and a
                        // "network|ecpm|millis" record is stored under the other key.
                        if (!HelperUtils.strEmpty(DBHelper.getInstance(context).getConfig("BaiduCustomerRewardVideoBindding"))) {
                            DBHelper.getInstance(context).delete("BaiduCustomerRewardVideoBindding");
                            DBHelper.getInstance(context).add("BaiduCustomerRewardVideo", ad.getMediationManager().getShowEcpm().getSdkName() + "|" + ad.getMediationManager().getShowEcpm().getEcpm() + "|" + System.currentTimeMillis());
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // The click report goes out before the caller's onClick.
                        new AsyncConnection(context, null, "GET").execute("https://ads.example/api/v2/ads/action/clicked" + report, null);
                        callBack.onClick();
                    }

                    @Override
                    public void onAdClose() {
                        // Closing without a valid reward sends no reward report and ends in
                        // onOhter.
                        if (!verified[0]) {
                            callBack.onOhter();
                            return;
                        }
                        // The ticket is passed as the body parameter of the reward report.
                        new AsyncConnection(context, new AsyncCallBack() {
                            @Override
                            public void onSuccess(ArrayMap<String, Object> map) {
                                // The nonce is stored before the callbacks run, so they can
                                // already read it from HelpConfig.
                                HelpConfig.diannoncestr = String.valueOf(map.get("nonce"));
                                // Both onClose overloads run, the map one first.
                                callBack.onClose(map);
                                callBack.onClose();
                            }

                            @Override
                            public void onFail(ArrayMap<String, Object> map, Context ctx) {
                                super.onFail(map, ctx);
                                callBack.onOhter();
                            }

                            @Override
                            public void onError() {
                                callBack.onOhter();
                            }
                        }, "GET").execute("https://ads.example/api/v2/ads/action/reward" + report, "ticket=" + ticket);
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                        callBack.onOhter();
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        // The last report wins, so a later invalid reward clears an earlier valid
                        // one.
                        verified[0] = isRewardValid;
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                // The listener is attached before showing, so no event of this ad is missed.
                ad.showRewardVideoAd(activity);
            }

            @Override
            public void onRewardVideoCached() {
            }

            // Caching is not awaited; the ad is shown straight from onRewardVideoAdLoad.
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
            }
        });
    }

    /** What a rewarded ad reports; each caller overrides what it needs. */
    public static class LoadAdCallBack {
        /** The reward was verified: the backend's answer to the reward report. */
        public void onClose(ArrayMap<String, Object> map) {
        }

        /** The reward was verified and reported. */
        public void onClose() {
        }

        /** No ad, an error, or an ad closed without its reward. */
        public void onOhter() {
        }

        /**
         * Runs after the click report has been sent.
         */
        public void onClick() {
        }
    }
}
