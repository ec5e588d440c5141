/*
 * Opens the "url" from a successful reply through an ACTION_VIEW intent in a new task. If that
 * throws, for example because no app handles the link, a toast asks the user to install the app
 * named in it.
 */
package com.evsanix.xclxx.view.tabactivity;

import android.content.Intent;
import android.net.Uri;
import android.util.ArrayMap;

import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.utils.HelperUtils;

class MtCallBack extends AsyncCallBack {
   final TabTaskAcitivity activity;

   MtCallBack(TabTaskAcitivity taskActivity) {
      this.activity = taskActivity;
   }

   @Override
   public void onSuccess(ArrayMap<String, Object> map) {
      try {
         Uri uri = Uri.parse(this.activity.tostring(map.get("url")));
         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         this.activity.startActivity(intent);
      } catch (Exception e) {
         HelperUtils.showToast(this.activity.mActivity, "请先安装美团App");
      }

   }
}
