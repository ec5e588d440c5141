package com.evsanix.xclxx.net;

import android.content.Context;
import android.util.ArrayMap;

import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.utils.JsonUtil;

/**
 * Result of an AsyncConnection request, delivered on the main thread. Callers override only what
 * they need.
 */
public class AsyncCallBack {

    /** The server's answer, parsed. */
    public void onSuccess(ArrayMap<String, Object> result) {
    }

    /** The raw answer of a success; by default parsed and handed to onSuccess. */
    public void getJsonResultSuccess(String json) {
        ArrayMap<String, Object> map;
        try {
            map = JsonUtil.strJson2Map(json);
        } catch (Exception e) {
            onError();
            return;
        }
        onSuccess(map);
    }

    /** The server refused: the map holds code, message and, for some codes, details. */
    public void onFail(ArrayMap<String, Object> result, Context context) {
        HelperUtils.removeLoadDialog();
        Object message = result.get("message");
        if (context != null && message != null) {
            HelperUtils.showToast(context, String.valueOf(message));
        }
    }

    /** No answer, or one that is not JSON. */
    public void onError() {
    }
}
