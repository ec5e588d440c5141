package com.evsanix.xclxx.config;

import android.util.ArrayMap;

/**
 * App-wide session state and switches.
 */
public class HelpConfig {
    public static boolean islogin;
    public static String access_token = "";
    /** The user's profile from the server, null while logged out or not yet loaded. */
    public static ArrayMap<String, Object> usermap;
    /** The cached task list of the task centre. */
    public static ArrayMap<String, Object> task;
    /** A dialog is up: screens open no other popup meanwhile. */
    public static boolean hasdialog;
    public static boolean hasshowhby;
    public static boolean hasOnClose;
    /** The state of the last WeChat request, matched against its answer. */
    public static String state = "";
    /** One-key login pre-check: 0 not run, 1 ok, 2 failed. */
    public static int prestate;
    /** The privacy agreement is accepted. */
    public static boolean agreement;
    /** Rule page of the lucky draw. */
    public static String duobao = "";
    /** The word on the reward popup's double button. */
    public static String fanbeitext = "看视频翻倍";
    /** Ticket of the last verified rewarded ad. */
    public static String diannoncestr = "";
    /** Ad mediation channel sent with ad reports. */
    public static int jhtype;
    /** News and video come from the content SDK screens. */
    public static boolean isbdsdk;
    /** The SDK news list draws its own rows instead of the web page. */
    public static boolean issdkrender;
    public static boolean iszzsdkrender;
    public static boolean isremovevideo;
    public static int newsfontsize = 16;
    public static String sdkoaid = "";
    public static String imei = "";
}
