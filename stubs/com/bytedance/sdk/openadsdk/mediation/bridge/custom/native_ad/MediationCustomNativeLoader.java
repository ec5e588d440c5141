// Stand-in for the Pangle/CSJ mediation's base of a custom native adapter; its ads back feed ads.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.AdnLoader;

import java.util.List;

public abstract class MediationCustomNativeLoader extends AdnLoader {
    public void callLoadSuccess(List<MediationCustomNativeAd> ads) {
        report("load", 0, ads);
    }
}
