package com.cocos.game;

import android.app.AlertDialog;
import android.util.ArrayMap;

import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.net.AsyncCallBack;

class MainActivity$14 extends AsyncCallBack {
    final MainActivity activity;
    final AlertDialog dialog;

    MainActivity$14(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> map) {
        // Both flags are cleared before gethby runs, and the dialog passed in is dismissed last.
        HelpConfig.hasshowhby = false;
        HelpConfig.hasdialog = false;
        activity.gethby();
        dialog.dismiss();
    }
}
