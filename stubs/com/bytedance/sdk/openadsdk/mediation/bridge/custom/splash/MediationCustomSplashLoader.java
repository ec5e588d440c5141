// Stand-in for the Pangle/CSJ mediation's base of a custom splash adapter.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.AdnLoader;

public abstract class MediationCustomSplashLoader extends AdnLoader {
    public abstract void showAd(ViewGroup container);

    public abstract MediationConstant.AdIsReadyStatus isReadyCondition();

    public void callLoadSuccess() {
        report("load");
    }

    /**
     * The price only becomes the ecpm getShowEcpm reports; this stub compares no bids.
     */
    public void callLoadSuccess(double price) {
        this.price = price;
        report("load");
    }

    public void callSplashAdShow() {
        report("show");
    }

    public void callSplashAdClicked() {
        report("click");
    }

    public void callSplashAdDismiss() {
        report("close");
    }
}
