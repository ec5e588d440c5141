// Stand-in for the Pangle/CSJ mediation's base of a custom network's init adapter: loads wait for callInitSuccess.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom;

import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MediationCustomInitLoader {
    private boolean ready;
    private final List<Runnable> waiting = new ArrayList<>();

    public abstract void initializeADN(Context context, MediationCustomInitConfig config, Map<String, Object> extra);

    public abstract String getBiddingToken(Context context, Map<String, Object> extra);

    public abstract String getSdkInfo(Context context, Map<String, Object> extra);

    public abstract String getNetworkSdkVersion();

    /**
     * Here this only marks the network ready and runs the loads queued by whenReady, on the main
     * thread.
     */
    public final void callInitSuccess() {
        AdnMediation.MAIN.post(() -> {
            ready = true;
            for (Runnable load : waiting) {
                load.run();
            }
            waiting.clear();
        });
    }

    void whenReady(Runnable load) {
        AdnMediation.MAIN.post(() -> {
            if (ready) {
                load.run();
            } else {
                waiting.add(load);
            }
        });
    }
}
