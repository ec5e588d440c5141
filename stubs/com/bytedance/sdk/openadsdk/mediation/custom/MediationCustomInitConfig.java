// Stand-in for the Pangle/CSJ mediation's init config handed to a custom network's init adapter.
package com.bytedance.sdk.openadsdk.mediation.custom;

public interface MediationCustomInitConfig {
    String getAppId();
}
