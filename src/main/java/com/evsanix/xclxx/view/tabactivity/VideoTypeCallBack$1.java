package com.evsanix.xclxx.view.tabactivity;

import android.util.ArrayMap;

import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.view.dialog.DeiFenUtils;

class VideoTypeCallBack$1 extends AdLoad.LoadAdCallBack {
   final VideoTypeCallBack parent;

   VideoTypeCallBack$1(VideoTypeCallBack callBack) {
      this.parent = callBack;
   }

   @Override
   public void onClose(ArrayMap<String, Object> map) {
      // User data and tasks are refreshed before the reward dialog; redbag must parse as a float.
      this.parent.activity.updateuser();
      this.parent.activity.gettask();
      DeiFenUtils.getInstance().show(this.parent.activity.mActivity, 0, this.parent.activity.parseint(map.get("reward")), 0.0F, Float.parseFloat(this.parent.activity.tostring(map.get("redbag"))), "", "", new VideoTypeCallBack$1$1(this));
   }
}
