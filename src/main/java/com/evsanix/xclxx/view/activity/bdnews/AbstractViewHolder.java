package com.evsanix.xclxx.view.activity.bdnews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.bumptech.glide.Glide;
import com.evsanix.xclxx.R;

import java.util.List;

/**
 * One row of a self-rendered Baidu content list: shows an item's title and pictures; a tap opens
 * the item and then calls the row's ClickCall.
 */
public abstract class AbstractViewHolder {

    protected final View view;
    private final TextView title;
    private IBasicCPUData data;
    private ClickCall clickCall;

    public AbstractViewHolder(View view) {
        this.view = view;
        title = view.findViewById(R.id.title);
        view.setOnClickListener(v -> {
            data.handleClick(v);
            if (clickCall != null) {
                clickCall.click();
            }
        });
    }

    public void initWidgetWithData(IBasicCPUData data, int position) {
        this.data = data;
        title.setText(data.getTitle());
        showImages(data);
        data.onImpression(view);
    }

    protected abstract void showImages(IBasicCPUData data);

    /** The item's large pictures when it has at least n, else its small ones. */
    protected List<String> images(IBasicCPUData data, int n) {
        List<String> list = data.getImageUrls();
        return list != null && list.size() >= n ? list : data.getSmallImageUrls();
    }

    protected void load(int id, String url) {
        Glide.with(view.getContext()).load(url).into((ImageView) view.findViewById(id));
    }

    /** The row's background colour and the title's text size in sp. */
    public void setAttribute(int color, int fontSize) {
        view.setBackgroundColor(color);
        title.setTextSize(fontSize);
    }

    public void setClickCall(ClickCall clickCall) {
        this.clickCall = clickCall;
    }

    public interface ClickCall {
        void click();
    }
}
