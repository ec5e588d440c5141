// The stand-in's own base of the custom adapter classes: their call* reports reach, on the main thread, the ad that wraps them.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom;

public abstract class AdnAdapter {
    public interface Receiver {
        void on(String event, int code, Object arg);
    }

    Receiver receiver;
    protected boolean express;
    protected double price;

    protected final void report(String event) {
        report(event, 0, null);
    }

    protected final void report(final String event, final int code, final Object arg) {
        AdnMediation.MAIN.post(() -> {
            if (receiver != null) {
                receiver.on(event, code, arg);
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
