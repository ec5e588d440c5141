/*
 * Turns the close of a rewarded ad into a reward claim for one task. When the ad closes, onClose
 * sends the task id and the nonce held in HelpConfig.diannoncestr to the server. RewardCallBack
 * then dismisses the task dialog, reloads the task list and shows the coins earned. ResumeCall
 * calls the activity's onResume once that popup closes.
 */
package com.evsanix.xclxx.view.tabactivity;

import android.app.AlertDialog;
import android.util.ArrayMap;

import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.dialog.DeiFenUtils;

class AdTaskCallBack extends AdLoad.LoadAdCallBack {
   final TabTaskAcitivity activity;
   final AlertDialog dialog;
   final int id;
   /**
    * Stops a second onClose from sending the claim again. It is set before any other work.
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
         // An empty nonce means the ad gave no completion, so a toast asks the user to finish the
         // task as required and no request is sent.
         if (!this.activity.strempty(HelpConfig.diannoncestr)) {
            new AsyncConnection(this.activity.mActivity, new RewardCallBack(this)).execute("https://api.taskreward.example/api/v2/videodown/index", "id=" + this.id + "&ticket=" + HelpConfig.diannoncestr);
            // Cleared as soon as the request starts, so a later ad close cannot send the same
            // nonce again.
            HelpConfig.diannoncestr = "";
         } else {
            HelperUtils.showToast(this.activity.mActivity, "请按要求完成任务");
         }

      }
   }

   static class RewardCallBack extends AsyncCallBack {
      final AdTaskCallBack parent;

      RewardCallBack(AdTaskCallBack callBack) {
         this.parent = callBack;
      }

      @Override
      public void onSuccess(ArrayMap<String, Object> map) {
         if (this.parent.dialog != null) {
            this.parent.dialog.dismiss();
         }

         this.parent.activity.gettask();
         // The coin count comes from the reply's "coin" entry through parseint.
         DeiFenUtils.getInstance().show(this.parent.activity.mActivity, 0, this.parent.activity.parseint(map.get("coin")), 0.0F, 0.0F, "", "完成任务", new ResumeCall(this));
      }
   }

   static class ResumeCall extends DeiFenUtils.DeiFenCall {
      final RewardCallBack parent;

      ResumeCall(RewardCallBack callBack) {
         this.parent = callBack;
      }

      @Override
      public void onClose() {
         this.parent.parent.activity.onResume();
      }
   }
}
