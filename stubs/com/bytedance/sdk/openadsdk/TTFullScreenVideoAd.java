// Stand-in for the Pangle/CSJ ad SDK's full-screen video ad: a custom adapter's ad, or a placeholder that replays show, complete, close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.AdnMediation;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader;

public class TTFullScreenVideoAd {
    private final TTAdNative.FullScreenVideoAdListener loadListener;
    private final MediationCustomInterstitialLoader adapter;
    private final AdnMediation.Manager manager;
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    TTFullScreenVideoAd(Context context, AdSlot slot, TTAdNative.FullScreenVideoAdListener loadListener) {
        this.loadListener = loadListener;
        adapter = AdnMediation.load(context, slot, slot.codeId, MediationCustomInterstitialLoader.class, this::on);
        manager = AdnMediation.manager(adapter, slot.codeId);
        if (adapter == null) {
            // The load callback and both cached callbacks arrive together on a later main-loop
            // turn, without any network request.
            replay("load");
        }
    }

    private void replay(String... events) {
        TTAdSdk.MAIN.post(() -> {
            for (String event : events) {
                on(event, 0, null);
            }
        });
    }

    private void on(String event, int code, Object arg) {
        switch (event) {
            case "load":
                loadListener.onFullScreenVideoAdLoad(this);
                loadListener.onFullScreenVideoCached();
                loadListener.onFullScreenVideoCached(this);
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
            case "close":
                listener.onAdClose();
                break;
        }
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        if (adapter == null) {
            // With no adapter, nothing is shown and the activity is ignored; show, complete and
            // close are replayed on a later main-loop turn, so onSkippedVideo never runs.
            replay("show", "complete", "close");
        } else if (adapter.isReadyCondition() == MediationConstant.AdIsReadyStatus.AD_IS_READY) {
            adapter.showAd(activity);
        } else {
            TTAdSdk.MAIN.post(() -> on("fail", -1, "ad is not ready"));
        }
    }

    public AdnMediation.Manager getMediationManager() {
        return manager;
    }
}
