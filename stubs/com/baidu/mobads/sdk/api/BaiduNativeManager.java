// Stand-in for the Baidu Mobads SDK's native ad manager: answers each express request with one
// placeholder ExpressResponse.
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class BaiduNativeManager {
    private final Context context;

    /**
     * The placeId is ignored here, while the real manager requests ads for that placement.
     */
    public BaiduNativeManager(Context context, String placeId) {
        this.context = context;
    }

    public void loadExpressAd(final RequestParameters parameters, final ExpressAdListener listener) {
        // No request ever fails here: onNativeFail and onNoAd are never called.
        Placeholder.post(() -> listener.onNativeLoad(Collections.singletonList(new ExpressResponse(context, parameters))), 0);
    }

    public interface ExpressAdListener {
        void onNativeLoad(List<ExpressResponse> ads);

        void onNativeFail(int code, String message);

        void onNoAd(int code, String message);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }
}
