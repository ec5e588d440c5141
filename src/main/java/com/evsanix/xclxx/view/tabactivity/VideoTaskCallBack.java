/*
 * Passes a successful reply to dianvideo with the activity's taskid as it stands when the reply
 * arrives, not when the request was sent.
 */
package com.evsanix.xclxx.view.tabactivity;

import android.util.ArrayMap;

import com.evsanix.xclxx.net.AsyncCallBack;

class VideoTaskCallBack extends AsyncCallBack {
   final TabTaskAcitivity activity;

   VideoTaskCallBack(TabTaskAcitivity taskActivity) {
      this.activity = taskActivity;
   }

   @Override
   public void onSuccess(ArrayMap<String, Object> map) {
      this.activity.dianvideo(this.activity.taskid, map);
   }
}
