package com.cocos.game;

import android.app.AlertDialog;

import com.evsanix.xclxx.ad.AdLoad;

/**
 * Whether the ad closes or ends through onOhter, sendgamehb runs with the same dialog.
 */
class MainActivity$3 extends AdLoad.LoadAdCallBack {
    final MainActivity activity;
    final AlertDialog dialog;

    @Override
    public void onClose() {
        activity.sendgamehb(dialog);
    }

    @Override
    public void onOhter() {
        activity.sendgamehb(dialog);
    }

    MainActivity$3(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
