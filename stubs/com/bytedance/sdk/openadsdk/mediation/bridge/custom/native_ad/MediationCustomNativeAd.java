// Stand-in for the Pangle/CSJ mediation's base of one ad from a custom native adapter.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.AdnAdapter;

public abstract class MediationCustomNativeAd extends AdnAdapter {
    public abstract void render();

    public abstract boolean hasDislike();

    public abstract View getExpressView();

    public abstract MediationConstant.AdIsReadyStatus isReadyCondition();

    public void setExpressAd(boolean express) {
        this.express = express;
    }

    public void setBiddingPrice(double price) {
        this.price = price;
    }

    /**
     * Only show and click reach the wrapping ad; render and dislike results are not reported.
     */
    public void callAdShow() {
        report("show");
    }

    public void callAdClick() {
        report("click");
    }
}
