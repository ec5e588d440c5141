// Stand-in for the Pangle/CSJ ad SDK's rewarded video ad: a custom adapter's ad, or a placeholder that replays show, complete, a valid reward, close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.AdnMediation;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;

public class TTRewardVideoAd {
    private final TTAdNative.RewardVideoAdListener loadListener;
    private final MediationCustomRewardVideoLoader adapter;
    private final AdnMediation.Manager manager;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    TTRewardVideoAd(Context context, AdSlot slot, TTAdNative.RewardVideoAdListener loadListener) {
        this.loadListener = loadListener;
        adapter = AdnMediation.load(context, slot, slot.codeId, MediationCustomRewardVideoLoader.class, this::on);
        manager = AdnMediation.manager(adapter, slot.codeId);
        if (adapter == null) {
            // Load and cache arrive on one later main-loop turn, with no request made.
            replay("load", "cache");
        }
    }

    private void replay(String... events) {
        TTAdSdk.MAIN.post(() -> {
            for (String event : events) {
                on(event, 0, true);
            }
        });
    }

    private void on(String event, int code, Object arg) {
        switch (event) {
            case "load":
                loadListener.onRewardVideoAdLoad(this);
                break;
            case "cache":
                loadListener.onRewardVideoCached();
                loadListener.onRewardVideoCached(this);
                break;
            case "fail":
                loadListener.onError(code, (String) arg);
                break;
            case "show":
                listener.onAdShow();
                break;
            case "click":
                listener.onAdVideoBarClick();
                break;
            case "complete":
                listener.onVideoComplete();
                break;
            case "reward":
                listener.onRewardArrived((Boolean) arg, 0, new Bundle());
                break;
            case "skip":
                listener.onSkippedVideo();
                break;
            case "close":
                listener.onAdClose();
                break;
            case "error":
                listener.onVideoError();
                break;
        }
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (adapter == null) {
            // With no adapter, nothing is shown and the activity is ignored; the replay always
            // grants a valid reward of type 0 with an empty Bundle, and never skips.
            replay("show", "complete", "reward", "close");
        } else if (adapter.isReadyCondition() == MediationConstant.AdIsReadyStatus.AD_IS_READY) {
            adapter.showAd(activity);
        } else {
            replay("error");
        }
    }

    public AdnMediation.Manager getMediationManager() {
        return manager;
    }
}
