// Stand-in for the Pangle/CSJ mediation's preload request; the stand-in loads on demand, so it keeps nothing.
package com.bytedance.sdk.openadsdk.mediation;

import com.bytedance.sdk.openadsdk.AdSlot;

import java.util.List;

public class MediationPreloadRequestInfo implements IMediationPreloadRequestInfo {
    public MediationPreloadRequestInfo(int adType, AdSlot adSlot, List<String> codeIds) {
    }
}
