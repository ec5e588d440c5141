// Stand-in for the Baidu Mobads SDK's content channel list: two placeholder channels.
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class CpuChannelListManager {
    private final CpuChannelListListener listener;

    public CpuChannelListManager(Context context, CpuChannelListListener listener) {
        this.listener = listener;
    }

    /**
     * The appsid and userId are ignored; the real SDK loads the app's own channels.
     */
    public void loadChannelList(String appsid, String userId) {
        Placeholder.post(() -> listener.onChannelListLoaded(Arrays.asList(
                new CpuChannelResponse(1001, "Video"), new CpuChannelResponse(1002, "News"))), 0);
    }

    public interface CpuChannelListListener {
        void onChannelListLoaded(List<CpuChannelResponse> channels);

        void onChannelListError(String message, int code);
    }
}
