// Stand-in for the Pangle/CSJ mediation's preload request: the slot it asks to load ahead.
package com.bytedance.sdk.openadsdk.mediation;

import com.bytedance.sdk.openadsdk.AdSlot;

import java.util.List;

public class MediationPreloadRequestInfo implements IMediationPreloadRequestInfo {
    public final AdSlot adSlot;

    public MediationPreloadRequestInfo(int adType, AdSlot adSlot, List<String> codeIds) {
        this.adSlot = adSlot;
    }
}
