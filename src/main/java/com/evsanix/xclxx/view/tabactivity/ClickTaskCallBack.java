/*
 * Hands a successful reply to the activity's dianvideo, together with the task id fixed when this
 * callback was created, so the reply is handled for that task.
 */
package com.evsanix.xclxx.view.tabactivity;

import android.util.ArrayMap;

import com.evsanix.xclxx.net.AsyncCallBack;

class ClickTaskCallBack extends AsyncCallBack {
   final TabTaskAcitivity activity;
   final int id;

   ClickTaskCallBack(TabTaskAcitivity taskActivity, int taskId) {
      this.activity = taskActivity;
      this.id = taskId;
   }

   @Override
   public void onSuccess(ArrayMap<String, Object> map) {
      this.activity.dianvideo(this.id, map);
   }
}
