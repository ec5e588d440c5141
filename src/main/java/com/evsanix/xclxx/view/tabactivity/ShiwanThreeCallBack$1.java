package com.evsanix.xclxx.view.tabactivity;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.util.ArrayMap;

import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.net.AsyncCallBack;

class ShiwanThreeCallBack$1 extends AsyncCallBack {
   final AlertDialog dialog;
   final ShiwanThreeCallBack parent;

   ShiwanThreeCallBack$1(ShiwanThreeCallBack callBack, AlertDialog alertDialog) {
      this.parent = callBack;
      this.dialog = alertDialog;
   }

   @Override
   public void onSuccess(ArrayMap<String, Object> map) {
      // Kept statically, since the completion request is built in a later callback.
      TabTaskAcitivity.shiwanTicket = this.parent.activity.tostring(map.get("ticket"));
      // Listen for the app installed during the trial
      if (this.parent.activity.shiWanThreeCallReceiver == null) {
         this.parent.activity.shiWanThreeCallReceiver = this.parent.activity.new ShiWanThreeInstallBroadcastReceiver();
         IntentFilter filter = new IntentFilter();
         filter.addAction("android.intent.action.PACKAGE_ADDED");
         filter.addDataScheme("package");
         // Registered only when none exists, so repeated taps never register twice; the close
         // paths unregister it and set it to null.
         this.parent.activity.mActivity.registerReceiver(this.parent.activity.shiWanThreeCallReceiver, filter);
      }

      // Passes 30 for task 31 and 29 otherwise; the close callback completes the trial.
      AdLoad.getInstance().loadTopOnAd(this.parent.activity.mActivity, this.parent.activity.shiwanid == 31 ? 30 : 29, "", new ShiwanThreeCallBack$1$1(this));
   }
}
