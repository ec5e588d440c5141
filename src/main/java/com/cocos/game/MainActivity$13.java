package com.cocos.game;

import android.app.AlertDialog;

import com.evsanix.xclxx.ad.AdLoad;

/**
 * Whether the ad closes or ends through onOhter, sendhby runs with the same dialog.
 */
class MainActivity$13 extends AdLoad.LoadAdCallBack {
    final MainActivity activity;
    final AlertDialog dialog;

    MainActivity$13(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onOhter() {
        activity.sendhby(dialog);
    }

    @Override
    public void onClose() {
        activity.sendhby(dialog);
    }
}
