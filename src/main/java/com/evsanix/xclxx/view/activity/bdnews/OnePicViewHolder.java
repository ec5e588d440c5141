/*
 * Row holder for items with one picture: loads the first URL from images(data, 1) into R.id.image,
 * taking the large pictures when there is at least one and the small ones otherwise.
 */
package com.evsanix.xclxx.view.activity.bdnews;

import android.view.View;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.evsanix.xclxx.R;

/** A row with one picture (bd_news_item_onepic). */
public class OnePicViewHolder extends AbstractViewHolder {

    public OnePicViewHolder(View view) {
        super(view);
    }

    @Override
    protected void showImages(IBasicCPUData data) {
        load(R.id.image, images(data, 1).get(0));
    }
}
