// Stand-in for the Baidu Mobads SDK's content item: one news or video entry of a channel page.
package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.List;

public interface IBasicCPUData {
    String getType();

    String getTitle();

    String getAuthor();

    List<String> getImageUrls();

    List<String> getSmallImageUrls();

    String getThumbUrl();

    String getVUrl();

    void handleClick(View view);

    void onImpression(View view);
}
