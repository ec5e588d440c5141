// Stand-in for the Pangle/CSJ mediation's custom adapter driver: creates the adapter that AdnConfig names for a code id by
// class name, initialises its network once, loads it, and gives the ads' mediation info (sdk name and ecpm).
package com.bytedance.sdk.openadsdk.mediation.bridge.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;

import java.util.HashMap;
import java.util.Map;

public final class AdnMediation {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, MediationCustomInitLoader> NETWORKS = new HashMap<>();

    public static final class Manager {
        private final AdnAdapter adapter;
        private final String sdkName;

        Manager(AdnAdapter adapter, String sdkName) {
            this.adapter = adapter;
            this.sdkName = sdkName;
        }

        public boolean isExpress() {
            return adapter == null || adapter.express;
        }

        /**
         * The ecpm is the adapter's stored price as a Java double string (0.0 with no adapter),
         * and the name is its config network or a fixed pangle, not the real mediation's winning
         * bid.
         */
        public Ecpm getShowEcpm() {
            return new Ecpm(String.valueOf(adapter == null ? 0 : adapter.price), sdkName);
        }
    }

    public static final class Ecpm {
        private final String ecpm;
        private final String sdkName;

        Ecpm(String ecpm, String sdkName) {
            this.ecpm = ecpm;
            this.sdkName = sdkName;
        }

        public String getEcpm() {
            return ecpm;
        }

        public String getSdkName() {
            return sdkName;
        }
    }

    /**
     * One fixed AdnConfig row picks the adapter, rather than the platform's remote config;
     * unlisted code ids give null.
     */
    public static <T extends AdnLoader> T load(final Context context, final AdSlot slot, String codeId, Class<T> base, AdnAdapter.Receiver receiver) {
        final String[] row = AdnConfig.row(AdnConfig.SLOTS, codeId);
        if (row == null) {
            return null;
        }
        final T adapter = base.cast(create(row[2]));
        adapter.receiver = receiver;
        adapter.biddingType = Integer.parseInt(row[4]);
        network(context, row[1]).whenReady(() -> adapter.load(context, slot, () -> row[3]));
        return adapter;
    }

    public static void bind(AdnAdapter adapter, AdnAdapter.Receiver receiver) {
        adapter.receiver = receiver;
    }

    public static Manager manager(AdnAdapter adapter, String codeId) {
        return new Manager(adapter, adapter == null ? "pangle" : AdnConfig.row(AdnConfig.SLOTS, codeId)[1]);
    }

    private static synchronized MediationCustomInitLoader network(Context context, String name) {
        MediationCustomInitLoader init = NETWORKS.get(name);
        if (init == null) {
            final String[] row = AdnConfig.row(AdnConfig.NETWORKS, name);
            init = (MediationCustomInitLoader) create(row[1]);
            NETWORKS.put(name, init);
            init.initializeADN(context.getApplicationContext(), () -> row[2], new HashMap<>());
        }
        return init;
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("AdnConfig names a missing adapter: " + className, e);
        }
    }
}
