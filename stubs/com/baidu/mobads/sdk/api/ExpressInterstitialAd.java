// Stand-in for the Baidu Mobads SDK's interstitial ad: loads a placeholder at once and shows it as
// an "Ad" box in a dialog, exposed when shown and closed when the dialog closes; tapping the box is
// a click whose landing page closes at once.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;

public class ExpressInterstitialAd {
    private static volatile String ecpmLevel = Placeholder.ECPM;
    private ExpressInterstitialListener listener;
    private volatile boolean loaded;

    public ExpressInterstitialAd(Context context, String placeId) {
    }

    public void setLoadListener(ExpressInterstitialListener listener) {
        this.listener = listener;
    }

    public void setRequestParameters(RequestParameters parameters) {
    }

    public void load() {
        final ExpressInterstitialListener l = listener;
        Placeholder.post(() -> {
            loaded = true;
            if (l != null) {
                l.onADLoaded();
                l.onAdCacheSuccess();
            }
        }, 0);
    }

    public boolean isReady() {
        return loaded;
    }

    public String getECPMLevel() {
        return ecpmLevel;
    }

    /** Sets the eCPM level that these ads give (the stand-in's own; "100" unless set). */
    public static void setECPMLevel(String level) {
        ecpmLevel = level;
    }

    public void show(Activity activity) {
        final ExpressInterstitialListener l = listener;
        if (l != null) {
            Placeholder.showDialog(activity, l::onADExposed, () -> {
                l.onAdClick();
                l.onLpClosed();
            }, l::onAdClose);
        }
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
