/*
 * update sends one GET. On success it stores the result globally and sets the switches before
 * forwarding it. Failures and errors are passed through unchanged. A null callback is allowed and
 * simply skipped.
 */
package com.evsanix.xclxx.data;

import android.content.Context;
import android.util.ArrayMap;

import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;

/**
 * Fetches the logged-in user's profile into HelpConfig.usermap, with its content-SDK switches, and
 * hands it to the callback.
 */
public class UserData {

    private final Context context;
    private final AsyncCallBack callBack;

    public UserData(Context context, AsyncCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public void update() {
        new AsyncConnection(context, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                // Stored before the callback runs, so the callback already sees the new usermap.
                HelpConfig.usermap = result;
                // The server's per-user switches of the content-SDK screens.
                HelpConfig.isbdsdk = "1".equals(result.get("isbdsdk"));
                // Only the exact string "1" turns a switch on; a missing key, another string or a
                // non-string value gives false.
                HelpConfig.issdkrender = "1".equals(result.get("issdkrender"));
                HelpConfig.iszzsdkrender = "1".equals(result.get("iszzsdkrender"));
                HelpConfig.isremovevideo = "1".equals(result.get("isremovevideo"));
                if (callBack != null) callBack.onSuccess(result);
            }

            @Override
            public void onFail(ArrayMap<String, Object> result, Context ctx) {
                if (callBack != null) callBack.onFail(result, ctx);
            }

            @Override
            public void onError() {
                if (callBack != null) callBack.onError();
            }
        }, "GET").execute("https://api.example/api/v2/member/info", null);
    }
}
