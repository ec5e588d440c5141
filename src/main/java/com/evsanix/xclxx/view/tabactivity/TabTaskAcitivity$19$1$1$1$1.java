package com.evsanix.xclxx.view.tabactivity;

import com.evsanix.xclxx.view.dialog.DeiFenUtils;

class TabTaskAcitivity$19$1$1$1$1 extends DeiFenUtils.DeiFenCall {
   final TabTaskAcitivity$19$1$1$1 parent;

   TabTaskAcitivity$19$1$1$1$1(TabTaskAcitivity$19$1$1$1 callBack) {
      this.parent = callBack;
   }

   @Override
   public void onClose() {
      // Runs the activity's onResume when the reward dialog closes.
      this.parent.parent.parent.parent.activity.onResume();
   }
}
