package com.evsanix.xclxx.view.tabactivity;

import android.util.ArrayMap;

import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.view.dialog.DeiFenUtils;

class AdTaskCallBack$1 extends AsyncCallBack {
   final AdTaskCallBack parent;

   AdTaskCallBack$1(AdTaskCallBack callBack) {
      this.parent = callBack;
   }

   @Override
   public void onSuccess(ArrayMap<String, Object> map) {
      // The dialog passed in may be null, so it is only dismissed when present.
      if (this.parent.dialog != null) {
         this.parent.dialog.dismiss();
      }

      this.parent.activity.gettask();
      // The task list is reloaded before the reward dialog shows the response's coin value.
      DeiFenUtils.getInstance().show(this.parent.activity.mActivity, 0, this.parent.activity.parseint(map.get("coin")), 0.0F, 0.0F, "", "完成任务", new AdTaskCallBack$1$1(this));
   }
}
