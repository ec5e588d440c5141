// Stand-in for the JiGuang one-key login SDK (carrier phone-number login): prefetch succeeds
// (7000); loginAuth opens the auth page, which is not drawn: the app's custom views sit in it and
// pass their taps to their callbacks, and the privacy box starts as the config sets it. A tap on
// the page's login button (clickLoginButton, the user's tap) answers 6000 with a fresh token once
// the box is checked; closing the page answers 6002. A token stands for the phone number of the
// device's SIM (setDevicePhone, 13700137000 unless set); phoneOf answers it as the carrier's server
// does for the app's backend, once per token.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class JVerificationInterface {
    private static JVerifyUIConfig uiConfig;
    private static RelativeLayout page;
    private static VerifyListener verifyListener;
    private static AuthPageEventListener pageListener;
    private static boolean privacyChecked;
    private static String devicePhone = "13700137000";
    private static final Map<String, String> tokens = new HashMap<>();

    public static void setDevicePhone(String phone) {
        devicePhone = phone;
    }

    /** The phone number a login token was given for; null for an unknown or spent token. */
    public static synchronized String phoneOf(String token) {
        return tokens.remove(token);
    }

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
        page = new RelativeLayout(context);
        verifyListener = listener;
        pageListener = eventListener;
        for (int i = 0; i < uiConfig.customViews.size(); i++) {
            View view = uiConfig.customViews.get(i);
            boolean finish = uiConfig.finishFlags.get(i);
            JVerifyUIClickCallback callback = uiConfig.callbacks.get(i);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            page.addView(view);
            view.setOnClickListener(v -> {
                if (finish) {
                    dismissLoginAuthActivity();
                }
                callback.onClicked(context, v);
            });
        }
        setPrivacy(Boolean.TRUE.equals(uiConfig.values.get("privacyState")));
    }

    /** The open auth page with the app's custom views, null when none is open. */
    public static RelativeLayout getAuthPage() {
        return page;
    }

    /** The user taps the page's login button: nothing happens while the privacy box is unchecked. */
    public static void clickLoginButton() {
        if (page != null && privacyChecked) {
            VerifyListener listener = verifyListener;
            page = null;
            String token = UUID.randomUUID().toString();
            synchronized (JVerificationInterface.class) {
                tokens.put(token, devicePhone);
            }
            listener.onResult(6000, token, "CM", null);
        }
    }

    /** A config that sets only the privacy box changes the open page's box; any other is the next page's look. */
    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        if (page != null && config.values.size() == 1 && config.values.containsKey("privacyState")) {
            setPrivacy(Boolean.TRUE.equals(config.values.get("privacyState")));
        } else {
            uiConfig = config;
        }
    }

    public static void dismissLoginAuthActivity() {
        if (page != null) {
            VerifyListener listener = verifyListener;
            page = null;
            listener.onResult(6002, "auth page closed", null, null);
        }
    }

    private static void setPrivacy(boolean checked) {
        privacyChecked = checked;
        pageListener.onEvent(checked ? 6 : 7, checked ? "privacy checked" : "privacy unchecked");
    }
}
