// Stand-in for the WeChat OpenSDK's API factory and the WeChat app itself: sendReq answers as
// WeChat would, by starting <package>.wxapi.WXEntryActivity with the answer in the Intent, which
// handleIntent reads back. Whether WeChat counts as installed is set with setWXAppInstalled. An
// authorization code stands for the WeChat account signed in on the device (setWXAccount,
// "wxid_device" unless set); accountOf answers it as WeChat's server does for the app's backend,
// once per code.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WXAPIFactory {
    private static boolean installed = true;
    private static String account = "wxid_device";
    private static final Map<String, String> codes = new HashMap<>();

    public static void setWXAppInstalled(boolean value) {
        installed = value;
    }

    public static void setWXAccount(String value) {
        account = value;
    }

    /** The WeChat account an authorization code was given for; null for an unknown or spent code. */
    public static synchronized String accountOf(String code) {
        return codes.remove(code);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!installed) {
                    return false;
                }
                Class<?> entry;
                try {
                    entry = Class.forName(context.getPackageName() + ".wxapi.WXEntryActivity");
                } catch (ClassNotFoundException e) {
                    return false;
                }
                Intent answer = new Intent(context, entry).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("wx_type", req.getType())
                        .putExtra("wx_errCode", BaseResp.ErrCode.ERR_OK);
                if (req instanceof SendAuth.Req) {
                    String code = UUID.randomUUID().toString().replace("-", "");
                    synchronized (WXAPIFactory.class) {
                        codes.put(code, account);
                    }
                    answer.putExtra("wx_code", code)
                            .putExtra("wx_state", ((SendAuth.Req) req).state);
                }
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("wx_type")) {
                    return false;
                }
                BaseResp resp;
                if (intent.getIntExtra("wx_type", 0) == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("wx_code");
                    auth.state = intent.getStringExtra("wx_state");
                    resp = auth;
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                resp.errCode = intent.getIntExtra("wx_errCode", BaseResp.ErrCode.ERR_OK);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
