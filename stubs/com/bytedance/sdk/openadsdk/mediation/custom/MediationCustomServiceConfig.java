// Stand-in for the Pangle/CSJ mediation's per-load config handed to a custom adapter.
package com.bytedance.sdk.openadsdk.mediation.custom;

public interface MediationCustomServiceConfig {
    String getADNNetworkSlotId();
}
