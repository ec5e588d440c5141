package com.evsanix.xclxx.view.tabactivity;

import android.util.ArrayMap;

import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.net.AsyncCallBack;

class TabTaskAcitivity$6 extends AsyncCallBack {
   final TabTaskAcitivity activity;

   TabTaskAcitivity$6(TabTaskAcitivity taskActivity) {
      this.activity = taskActivity;
   }

   @Override
   public void onSuccess(ArrayMap<String, Object> map) {
      // The response ticket is passed to the ad load; the reward is shown when the ad closes.
      AdLoad.getInstance().loadTopOnAd(this.activity.mActivity, 9, this.activity.tostring(map.get("ticket")), new TabTaskAcitivity$6$1(this));
   }
}
