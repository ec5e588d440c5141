package com.evsanix.xclxx.view.activity;

/**
 * The "刷抖音赚钱" task (14): browsing the video page counts its steps.
 */
public class WebDouYinActivity extends VideoActivity {

    @Override
    protected int taskid() {
        return 14;
    }
}
