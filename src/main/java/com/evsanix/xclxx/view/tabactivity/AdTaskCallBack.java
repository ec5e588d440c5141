package com.evsanix.xclxx.view.tabactivity;

import android.app.AlertDialog;

import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;

class AdTaskCallBack extends AdLoad.LoadAdCallBack {
   final TabTaskAcitivity activity;
   final AlertDialog dialog;
   final int id;
   /**
    * Guards onClose so the completion request is sent at most once per callback, even if close
    * fires again.
    */
   private boolean isclose = false;

   AdTaskCallBack(TabTaskAcitivity taskActivity, AlertDialog alertDialog, int taskId) {
      this.activity = taskActivity;
      this.dialog = alertDialog;
      this.id = taskId;
   }

   @Override
   public void onClose() {
      // Only handle the first close of the ad
      if (!this.isclose) {
         this.isclose = true;
         // An empty ticket means the ad did not finish as required, so nothing is sent.
         if (!this.activity.strempty(HelpConfig.diannoncestr)) {
            (new AsyncConnection(this.activity.mActivity, new AdTaskCallBack$1(this))).execute("https://api.taskreward.example/api/v2/videodown/index", "id=" + this.id + "&ticket=" + HelpConfig.diannoncestr);
            // Cleared as soon as the request starts, so the same ticket is never sent twice.
            HelpConfig.diannoncestr = "";
         } else {
            HelperUtils.showToast(this.activity.mActivity, "请按要求完成任务");
         }

      }
   }
}
