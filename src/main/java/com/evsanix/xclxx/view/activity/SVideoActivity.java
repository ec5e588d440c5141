package com.evsanix.xclxx.view.activity;

/** The web page of a link opened from the video list (extra ref). */
public class SVideoActivity extends NewsActivity {
}
