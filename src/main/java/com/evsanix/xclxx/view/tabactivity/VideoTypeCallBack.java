package com.evsanix.xclxx.view.tabactivity;

import android.util.ArrayMap;

import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.net.AsyncCallBack;

class VideoTypeCallBack extends AsyncCallBack {
   final TabTaskAcitivity activity;

   VideoTypeCallBack(TabTaskAcitivity taskActivity) {
      this.activity = taskActivity;
   }

   @Override
   public void onSuccess(ArrayMap<String, Object> map) {
      // The response ticket is passed to the ad load; the reward is shown when the ad closes.
      AdLoad.getInstance().loadTopOnAd(this.activity.mActivity, 9, this.activity.tostring(map.get("ticket")), new VideoTypeCallBack$1(this));
   }
}
