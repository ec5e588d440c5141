// Stand-in for the Pangle/CSJ mediation's constants.
package com.bytedance.sdk.openadsdk.mediation;

public final class MediationConstant {
    public enum AdIsReadyStatus {
        AD_IS_READY, AD_IS_NOT_READY, AD_IS_EXPIRED
    }
}
