// Stand-in for the Pangle/CSJ mediation's base of a custom rewarded video adapter.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.AdnLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;

public abstract class MediationCustomRewardVideoLoader extends AdnLoader {
    public abstract void showAd(Activity activity);

    public abstract MediationConstant.AdIsReadyStatus isReadyCondition();

    public void callLoadSuccess() {
        report("load");
    }

    public void callLoadSuccess(double price) {
        this.price = price;
        report("load");
    }

    public void callAdVideoCache() {
        report("cache");
    }

    public void callRewardVideoAdShow() {
        report("show");
    }

    public void callRewardVideoAdClick() {
        report("click");
    }

    public void callRewardVideoComplete() {
        report("complete");
    }

    /**
     * Only the item's rewardVerify flag is passed on; its amount and reward name go nowhere in
     * this stub.
     */
    public void callRewardVideoRewardVerify(MediationRewardItem item) {
        report("reward", 0, item.rewardVerify());
    }

    public void callRewardVideoSkippedVideo() {
        report("skip");
    }

    public void callRewardVideoAdClosed() {
        report("close");
    }
}
