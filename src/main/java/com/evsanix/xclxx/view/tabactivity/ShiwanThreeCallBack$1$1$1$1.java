package com.evsanix.xclxx.view.tabactivity;

import com.evsanix.xclxx.view.dialog.DeiFenUtils;

class ShiwanThreeCallBack$1$1$1$1 extends DeiFenUtils.DeiFenCall {
   final ShiwanThreeCallBack$1$1$1 parent;

   ShiwanThreeCallBack$1$1$1$1(ShiwanThreeCallBack$1$1$1 callBack) {
      this.parent = callBack;
   }

   @Override
   public void onClose() {
      // Runs the activity's onResume when the reward dialog closes.
      this.parent.parent.parent.parent.activity.onResume();
   }
}
