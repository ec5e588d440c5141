// Stand-in for the Pangle/CSJ mediation's preload request type.
package com.bytedance.sdk.openadsdk.mediation;

public interface IMediationPreloadRequestInfo {
}
