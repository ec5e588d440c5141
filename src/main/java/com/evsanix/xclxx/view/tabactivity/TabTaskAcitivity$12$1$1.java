package com.evsanix.xclxx.view.tabactivity;

import com.evsanix.xclxx.view.dialog.DeiFenUtils;

class TabTaskAcitivity$12$1$1 extends DeiFenUtils.DeiFenCall {
   final TabTaskAcitivity$12$1 parent;

   TabTaskAcitivity$12$1$1(TabTaskAcitivity$12$1 callBack) {
      this.parent = callBack;
   }

   @Override
   public void onClose() {
      // Calls the activity's onResume directly once the reward dialog closes.
      this.parent.parent.activity.onResume();
   }
}
