package com.evsanix.xclxx.view.activity;

/**
 * The food-delivery task (17): browsing its page counts its steps.
 */
public class WaiMaiActivity extends VideoActivity {

    @Override
    protected int taskid() {
        return 17;
    }
}
