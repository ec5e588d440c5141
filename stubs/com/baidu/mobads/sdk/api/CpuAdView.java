// Stand-in for the Baidu Mobads SDK's content view: a list of placeholder articles of a channel;
// a tap opens the article in the landing page (AppActivity), which reports its events here.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Map;

public class CpuAdView extends ListView {
    private final int channel;
    private final CpuAdViewInternalStatusListener listener;
    private final ArrayAdapter<IBasicCPUData> adapter;

    /**
     * The appsid and request param are ignored, unlike the real view, which uses them to fetch the
     * channel's content.
     */
    public CpuAdView(final Context context, String appsid, int channel, CPUWebAdRequestParam param,
                     final CpuAdViewInternalStatusListener listener) {
        super(context);
        this.channel = channel;
        this.listener = listener;
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> {
            listener.onContentClick();
            AppActivity.open(context, this.channel, position, listener, null);
        });
    }

    /**
     * Each call loads the same first page of 20 placeholder items and never reports loadDataError.
     */
    public void requestData() {
        Placeholder.post(() -> {
            adapter.clear();
            adapter.addAll(Placeholder.page(channel, 1, 20, null));
            listener.onContentImpression("channel " + channel);
        }, 0);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightSpec), MeasureSpec.EXACTLY));
    }

    public interface CpuAdViewInternalStatusListener {
        void onLpContentStatus(Map<String, Object> extraInfo);

        void onAdClick();

        void onAdImpression(String info);

        void onContentClick();

        void onContentImpression(String info);

        void onExitLp();

        void loadDataError(String message);
    }
}
