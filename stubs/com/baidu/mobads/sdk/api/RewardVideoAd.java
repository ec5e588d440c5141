// Stand-in for the Baidu Mobads SDK's reward video: loads a placeholder at once and shows it as an
// "Ad" box in a dialog; tapping the box is a click; closing it completes the play and grants the
// reward.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class RewardVideoAd {
    private final Context context;
    private final RewardVideoAdListener listener;
    private volatile boolean loaded;

    public RewardVideoAd(Context context, String placeId, RewardVideoAdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setRequestParameters(RequestParameters parameters) {
    }

    public void load() {
        Placeholder.post(() -> {
            loaded = true;
            listener.onAdLoaded();
            listener.onVideoDownloadSuccess();
        }, 0);
    }

    public boolean isReady() {
        return loaded;
    }

    public String getECPMLevel() {
        return Placeholder.ECPM;
    }

    public void show() {
        Placeholder.showDialog(context, listener::onAdShow, listener::onAdClick, () -> {
            listener.playCompletion();
            listener.onRewardVerify(true);
            listener.onAdClose(0f);
        });
    }

    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String message);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdLoaded();

        void onAdSkip(float playScale);

        void onRewardVerify(boolean verify);
    }
}
