// Stand-in for the Baidu Mobads SDK's content list manager: answers each loadAd with a page of
// placeholder items; an item's handleClick opens its landing page (AppActivity).
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

public class NativeCPUManager {
    private final CPUAdListener listener;
    private int pageSize = 10;

    public NativeCPUManager(Context context, String appsid, CPUAdListener listener) {
        this.listener = listener;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setRequestParameter(CPUAdRequest request) {
    }

    public void setRequestTimeoutMillis(int millis) {
    }

    public void loadAd(final int page, final int channelId, boolean showAd) {
        final int size = pageSize;
        Placeholder.post(() -> listener.onAdLoaded(Placeholder.page(channelId, page, size, listener)), 0);
    }

    public interface CPUAdListener {
        void onAdLoaded(List<IBasicCPUData> items);

        void onDisLikeAdClick(int index, String title);

        void onAdError(String message, int code);

        void onLpCustomEventCallBack(HashMap<String, Object> extraInfo, DataPostBackListener postBack);

        void onExitLp();

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();
    }

    public interface DataPostBackListener {
    }
}
