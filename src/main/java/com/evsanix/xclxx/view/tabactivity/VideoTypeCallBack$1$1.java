package com.evsanix.xclxx.view.tabactivity;

import com.evsanix.xclxx.view.dialog.DeiFenUtils;

class VideoTypeCallBack$1$1 extends DeiFenUtils.DeiFenCall {
   final VideoTypeCallBack$1 parent;

   VideoTypeCallBack$1$1(VideoTypeCallBack$1 callBack) {
      this.parent = callBack;
   }

   @Override
   public void onClose() {
      // Runs the activity's onResume when the reward dialog closes.
      this.parent.parent.activity.onResume();
   }
}
