// Stand-in for the Pangle/CSJ mediation's base of a custom interstitial adapter; it backs a full-screen video ad.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.AdnLoader;

public abstract class MediationCustomInterstitialLoader extends AdnLoader {
    public abstract void showAd(Activity activity);

    public abstract MediationConstant.AdIsReadyStatus isReadyCondition();

    public void callLoadSuccess() {
        report("load");
    }

    /**
     * No bidding auction happens here: the price is only kept as the ecpm that getShowEcpm
     * reports.
     */
    public void callLoadSuccess(double price) {
        this.price = price;
        report("load");
    }

    public void callInterstitialShow() {
        report("show");
    }

    public void callInterstitialAdClick() {
        report("click");
    }

    public void callInterstitialClosed() {
        report("close");
    }
}
