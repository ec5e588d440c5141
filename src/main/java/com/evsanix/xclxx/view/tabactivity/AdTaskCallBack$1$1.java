package com.evsanix.xclxx.view.tabactivity;

import com.evsanix.xclxx.view.dialog.DeiFenUtils;

class AdTaskCallBack$1$1 extends DeiFenUtils.DeiFenCall {
   final AdTaskCallBack$1 parent;

   AdTaskCallBack$1$1(AdTaskCallBack$1 callBack) {
      this.parent = callBack;
   }

   @Override
   public void onClose() {
      // Calls the activity's onResume directly once the reward dialog closes.
      this.parent.parent.activity.onResume();
   }
}
