package com.evsanix.xclxx.view.tabactivity;

import android.util.ArrayMap;

import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.view.dialog.DeiFenUtils;

class ShiwanThreeCallBack$1$1$1 extends AsyncCallBack {
   final ShiwanThreeCallBack$1$1 parent;

   ShiwanThreeCallBack$1$1$1(ShiwanThreeCallBack$1$1 callBack) {
      this.parent = callBack;
   }

   @Override
   public void onSuccess(ArrayMap<String, Object> map) {
      // The start dialog is dismissed whatever the outcome.
      this.parent.parent.dialog.dismiss();
      // A "time" entry means the trial is not long enough yet
      if (map.containsKey("time")) {
         // The trial state is kept here, so the user can continue and retry.
         this.parent.parent.parent.activity.showshiwanstep(this.parent.parent.parent.activity.parseint(map.get("time")));
      } else {
         if (this.parent.parent.parent.activity.shiwanstepdialog != null) {
            this.parent.parent.parent.activity.shiwanstepdialog.dismiss();
            this.parent.parent.parent.activity.shiwanstepdialog = null;
         }

         // On completion the static trial state is reset, so the next trial starts from zero.
         TabTaskAcitivity.startUseTime = 0L;
         TabTaskAcitivity.shiwanTicket = "";
         TabTaskAcitivity.shiWanThreeInsertpackage = "";
         // redbag must parse as a float, or parseFloat throws before the dialog shows.
         DeiFenUtils.getInstance().show(this.parent.parent.parent.activity.mActivity, 0, this.parent.parent.parent.activity.parseint(map.get("coin")), 0.0F, Float.parseFloat(this.parent.parent.parent.activity.tostring(map.get("redbag"))), "", "完成任务", new ShiwanThreeCallBack$1$1$1$1(this));
      }

   }
}
