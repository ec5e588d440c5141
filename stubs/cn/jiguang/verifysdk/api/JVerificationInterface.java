// Stand-in for the JiGuang one-key login SDK (carrier phone-number login): prefetch succeeds
// (7000) and login answers 6000 with a fresh token; no auth page is drawn.
package cn.jiguang.verifysdk.api;

import android.content.Context;

import java.util.UUID;

public class JVerificationInterface {
    private static JVerifyUIConfig uiConfig;

    public static boolean isInitSuccess() {
        return true;
    }

    public static boolean checkVerifyEnable(Context context) {
        return true;
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        listener.onResult(7000, "prefetch ok", null);
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener,
                                 AuthPageEventListener eventListener) {
        listener.onResult(6000, UUID.randomUUID().toString(), "CM", null);
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    public static void dismissLoginAuthActivity() {}
}
