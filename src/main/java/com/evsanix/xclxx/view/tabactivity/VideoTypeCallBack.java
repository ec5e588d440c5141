/*
 * Chains a server reply into a reward ad and a payout popup. The reply's ticket goes to AdLoad for
 * ad slot 9. When that ad closes with its result map, the activity refreshes the user and the task
 * list, shows the "reward" coins and the "redbag" amount, and resumes once the popup is dismissed.
 */
package com.evsanix.xclxx.view.tabactivity;

import android.util.ArrayMap;

import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.view.dialog.DeiFenUtils;

class VideoTypeCallBack extends AsyncCallBack {
   final TabTaskAcitivity activity;

   VideoTypeCallBack(TabTaskAcitivity taskActivity) {
      this.activity = taskActivity;
   }

   @Override
   public void onSuccess(ArrayMap<String, Object> map) {
      AdLoad.getInstance().loadTopOnAd(this.activity.mActivity, 9, this.activity.tostring(map.get("ticket")), new AdCallBack(this));
   }

   static class AdCallBack extends AdLoad.LoadAdCallBack {
      final VideoTypeCallBack parent;

      AdCallBack(VideoTypeCallBack callBack) {
         this.parent = callBack;
      }

      @Override
      public void onClose(ArrayMap<String, Object> map) {
         this.parent.activity.updateuser();
         this.parent.activity.gettask();
         // Float.parseFloat throws if the redbag text is not numeric. At that point, updateuser
         // and gettask have already been called.
         DeiFenUtils.getInstance().show(this.parent.activity.mActivity, 0, this.parent.activity.parseint(map.get("reward")), 0.0F, Float.parseFloat(this.parent.activity.tostring(map.get("redbag"))), "", "", new ResumeCall(this));
      }
   }

   static class ResumeCall extends DeiFenUtils.DeiFenCall {
      final AdCallBack parent;

      ResumeCall(AdCallBack callBack) {
         this.parent = callBack;
      }

      @Override
      public void onClose() {
         // Resumes the activity after the reward popup closes.
         this.parent.parent.activity.onResume();
      }
   }
}
