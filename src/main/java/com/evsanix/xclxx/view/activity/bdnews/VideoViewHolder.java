/*
 * Row holder for video items: loads the item's thumbnail URL into R.id.image, while
 * AbstractViewHolder sets the title.
 */
package com.evsanix.xclxx.view.activity.bdnews;

import android.view.View;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.evsanix.xclxx.R;

/** A video row (bd_news_item_video2): its cover picture. */
public class VideoViewHolder extends AbstractViewHolder {

    public VideoViewHolder(View view) {
        super(view);
    }

    @Override
    protected void showImages(IBasicCPUData data) {
        load(R.id.image, data.getThumbUrl());
    }
}
