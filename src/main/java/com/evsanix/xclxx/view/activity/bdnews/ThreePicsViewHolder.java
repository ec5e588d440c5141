/*
 * Row holder for items with three pictures: fills image1 to image3 from the first three URLs of
 * images(data, 3). The adapter picks this row only when an item has at least three large pictures,
 * so the large list is the one taken.
 */
package com.evsanix.xclxx.view.activity.bdnews;

import android.view.View;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.evsanix.xclxx.R;

import java.util.List;

/** A row with three pictures (bd_news_item_threepics). */
public class ThreePicsViewHolder extends AbstractViewHolder {

    public ThreePicsViewHolder(View view) {
        super(view);
    }

    @Override
    protected void showImages(IBasicCPUData data) {
        List<String> urls = images(data, 3);
        load(R.id.image1, urls.get(0));
        load(R.id.image2, urls.get(1));
        load(R.id.image3, urls.get(2));
    }
}
