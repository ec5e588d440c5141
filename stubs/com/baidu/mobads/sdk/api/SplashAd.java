// Stand-in for the Baidu Mobads SDK's splash ad: loads a placeholder at once and shows an "Ad" box
// in the container for three seconds, then removes it and reports it dismissed; tapping the box is
// a click whose landing page closes at once.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class SplashAd {
    private final SplashInteractionListener listener;
    private volatile boolean loaded;

    public SplashAd(Context context, String placeId, RequestParameters parameters, SplashInteractionListener listener) {
        this.listener = listener;
    }

    public void load() {
        Placeholder.post(() -> {
            loaded = true;
            listener.onADLoaded();
            listener.onAdCacheSuccess();
        }, 0);
    }

    public boolean isReady() {
        return loaded;
    }

    public String getECPMLevel() {
        return Placeholder.ECPM;
    }

    public void destroy() {
        loaded = false;
    }

    public void show(final ViewGroup container) {
        final View box = Placeholder.box(container.getContext());
        box.setOnClickListener(v -> {
            listener.onAdClick();
            listener.onLpClosed();
        });
        container.addView(box, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listener.onAdPresent();
        Placeholder.post(() -> {
            container.removeView(box);
            listener.onAdDismissed();
        }, 3000);
    }
}
