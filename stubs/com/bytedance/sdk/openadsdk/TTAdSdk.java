// Stand-in for the Pangle/CSJ ad SDK's entry point: init and start always succeed; no ad service is reached.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.mediation.IMediationPreloadRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.MediationPreloadRequestInfo;

import java.util.ArrayList;
import java.util.List;

public final class TTAdSdk {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final TTAdManager AD_MANAGER = new TTAdManager();
    private static final MediationManager MEDIATION_MANAGER = new MediationManager();
    private static boolean initSuccess;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    /** The mediation's preloads: the stand-in loads on demand, and keeps each asked slot as "codeId user". */
    public static final class MediationManager {
        public final List<String> preloaded = new ArrayList<>();

        public void preload(Activity activity, List<IMediationPreloadRequestInfo> infos, int parallelNum, int requestIntervalS) {
            for (IMediationPreloadRequestInfo info : infos) {
                AdSlot slot = ((MediationPreloadRequestInfo) info).adSlot;
                preloaded.add(slot.codeId + " " + slot.userId);
            }
        }
    }

    /**
     * Does nothing here; the config is ignored.
     */
    public static void init(Context context, TTAdConfig config) {
    }

    /**
     * success is called synchronously and fail never, and init need not be called first.
     */
    public static void start(Callback callback) {
        initSuccess = true;
        callback.success();
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    public static MediationManager getMediationManager() {
        return MEDIATION_MANAGER;
    }
}
