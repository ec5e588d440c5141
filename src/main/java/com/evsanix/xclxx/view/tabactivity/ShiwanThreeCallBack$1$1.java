package com.evsanix.xclxx.view.tabactivity;

import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;

import java.util.Random;

class ShiwanThreeCallBack$1$1 extends AdLoad.LoadAdCallBack {
   final ShiwanThreeCallBack$1 parent;

   ShiwanThreeCallBack$1$1(ShiwanThreeCallBack$1 callBack) {
      this.parent = callBack;
   }

   @Override
   public void onClose() {
      // The install listener is removed first; nulling it lets the start step register a new one.
      if (this.parent.parent.activity.shiWanThreeCallReceiver != null) {
         this.parent.parent.activity.mActivity.unregisterReceiver(this.parent.parent.activity.shiWanThreeCallReceiver);
         this.parent.parent.activity.shiWanThreeCallReceiver = null;
      }

      // An empty package means no install was seen during the trial.
      if (this.parent.parent.activity.strempty(TabTaskAcitivity.shiWanThreeInsertpackage)) {
         HelperUtils.showToast(this.parent.parent.activity.mActivity, "请按要求完成任务");
      } else {
         // Elapsed time since the trial started, by wall clock for task 31, otherwise by app usage
         long useTime;
         if (this.parent.parent.activity.shiwanid == 31) {
            useTime = System.currentTimeMillis();
         } else {
            useTime = this.parent.parent.activity.getUseTime(TabTaskAcitivity.shiWanThreeInsertpackage);
         }

         // For example, a start of 1000 and a reading of 61000 give a useTime of 60000.
         useTime -= TabTaskAcitivity.startUseTime;
         // The t parameter is useTime followed by two random digits (00 to 98) and the user's
         // uuid.
         TabTaskAcitivity.countUserTime = useTime;
         (new AsyncConnection(this.parent.parent.activity.mActivity, new ShiwanThreeCallBack$1$1$1(this))).execute("https://api.taskreward.example/api/v3/videodown3/index?id=" + this.parent.parent.activity.shiwanid + "&ticket=" + TabTaskAcitivity.shiwanTicket + "&t=" + useTime + String.format("%02d", new Random().nextInt(99)) + HelpConfig.usermap.get("uuid"), null);
      }

   }
}
