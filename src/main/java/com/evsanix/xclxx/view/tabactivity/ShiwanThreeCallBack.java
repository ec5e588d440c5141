/*
 * Runs an app-trial task as a chain of a dialog, server requests and ad callbacks. onSuccess shows
 * a dialog with the offered coin and redbag amounts, and its button asks the server to start the
 * trial. The server returns a ticket, after which an install receiver is registered and an ad is
 * loaded. When the ad closes, the receiver is removed and, if an installed package was recorded,
 * the elapsed trial time is reported. The reply either asks for more time or pays out. The static
 * ticket, start time and package in TabTaskAcitivity link these steps and are cleared when the
 * task ends or is abandoned.
 */
package com.evsanix.xclxx.view.tabactivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.dialog.DeiFenUtils;

import java.util.Random;

class ShiwanThreeCallBack extends AsyncCallBack {
   final TabTaskAcitivity activity;

   ShiwanThreeCallBack(TabTaskAcitivity taskActivity) {
      this.activity = taskActivity;
   }

   @Override
   public void onSuccess(ArrayMap<String, Object> map) {
      AlertDialog dialog = new AlertDialog.Builder(this.activity.mActivity).create();
      Window window = dialog.getWindow();
      dialog.show();
      // The content is set after show(), so that the layout AlertDialog installs when it is first
      // shown does not replace this one.
      window.setContentView(R.layout.dialog_shiwan);
      dialog.setCancelable(false);
      this.activity.setText(window, R.id.jine, "+" + map.get("coin"));
      this.activity.setText(window, R.id.tixianquan, "+" + map.get("redbag"));
      this.activity.setText(window, R.id.content, "点击下方按钮观看完整广告视频，再下载视频内推荐的APP并注册体验60秒以上，最后回到本页领取奖励。");
      this.activity.setText(window, R.id.tip, "<font color='#FC0C0C'>注：</font>若无APP下载请重新开始任务");
      window.findViewById(R.id.tip).setVisibility(View.VISIBLE);
      window.findViewById(R.id.start_shiwan).setVisibility(View.VISIBLE);
      window.findViewById(R.id.btn).setOnClickListener((view) -> {
         // Every trial except id 31 needs the permission checked by hasPermission, since those
         // trials are timed through getUseTime. Without it, the user is sent to openquanxian and
         // no trial starts.
         if (this.activity.shiwanid != 31 && !this.activity.hasPermission()) {
            this.activity.openquanxian();
         } else {
            new AsyncConnection(this.activity.mActivity, new StartCallBack(this, dialog), "GET").execute("https://api.taskreward.example/api/v3/videodown3/start?id=" + this.activity.shiwanid, null);
         }

      });
      // Closing abandons the trial. It removes the install receiver if one is registered and
      // resets the three static trial fields, so a later trial does not reuse them.
      window.findViewById(R.id.close).setOnClickListener((view) -> {
         dialog.dismiss();
         if (this.activity.shiWanThreeCallReceiver != null) {
            this.activity.mActivity.unregisterReceiver(this.activity.shiWanThreeCallReceiver);
            this.activity.shiWanThreeCallReceiver = null;
         }

         TabTaskAcitivity.startUseTime = 0L;
         TabTaskAcitivity.shiwanTicket = "";
         TabTaskAcitivity.shiWanThreeInsertpackage = "";
      });
   }

   static class StartCallBack extends AsyncCallBack {
      final AlertDialog dialog;
      final ShiwanThreeCallBack parent;

      StartCallBack(ShiwanThreeCallBack callBack, AlertDialog alertDialog) {
         this.parent = callBack;
         this.dialog = alertDialog;
      }

      @Override
      public void onSuccess(ArrayMap<String, Object> map) {
         // Kept statically because the result request sent after the ad must carry the same
         // ticket.
         TabTaskAcitivity.shiwanTicket = this.parent.activity.tostring(map.get("ticket"));
         // Listen for the app installed during the trial
         if (this.parent.activity.shiWanThreeCallReceiver == null) {
            this.parent.activity.shiWanThreeCallReceiver = this.parent.activity.new ShiWanThreeInstallBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            this.parent.activity.mActivity.registerReceiver(this.parent.activity.shiWanThreeCallReceiver, filter);
         }

         // Task 31 loads ad slot 30 and every other id loads slot 29. No ticket is passed to the
         // ad.
         AdLoad.getInstance().loadTopOnAd(this.parent.activity.mActivity, this.parent.activity.shiwanid == 31 ? 30 : 29, "", new AdCallBack(this));
      }
   }

   static class AdCallBack extends AdLoad.LoadAdCallBack {
      final StartCallBack parent;

      AdCallBack(StartCallBack callBack) {
         this.parent = callBack;
      }

      @Override
      public void onClose() {
         // The receiver is removed first, whatever happens next, so it never outlives the ad.
         if (this.parent.parent.activity.shiWanThreeCallReceiver != null) {
            this.parent.parent.activity.mActivity.unregisterReceiver(this.parent.parent.activity.shiWanThreeCallReceiver);
            this.parent.parent.activity.shiWanThreeCallReceiver = null;
         }

         // An empty recorded package means no install was seen, so the user is told to complete
         // the task and nothing is reported.
         if (this.parent.parent.activity.strempty(TabTaskAcitivity.shiWanThreeInsertpackage)) {
            HelperUtils.showToast(this.parent.parent.activity.mActivity, "请按要求完成任务");
         } else {
            // Elapsed time since the trial started, by wall clock for task 31, otherwise by app usage
            long useTime;
            if (this.parent.parent.activity.shiwanid == 31) {
               useTime = System.currentTimeMillis();
            } else {
               useTime = this.parent.parent.activity.getUseTime(TabTaskAcitivity.shiWanThreeInsertpackage);
            }

            // Elapsed time is the reading minus startUseTime. For example, a reading of 575000
            // with a start of 500000 reports 75000.
            useTime -= TabTaskAcitivity.startUseTime;
            TabTaskAcitivity.countUserTime = useTime;
            // The t value joins the elapsed time, a random number from 0 to 98 padded to two
            // digits, and the user's uuid. With 75000 and 7, it starts "7500007", followed by the
            // uuid.
            new AsyncConnection(this.parent.parent.activity.mActivity, new ResultCallBack(this)).execute("https://api.taskreward.example/api/v3/videodown3/index?id=" + this.parent.parent.activity.shiwanid + "&ticket=" + TabTaskAcitivity.shiwanTicket + "&t=" + useTime + String.format("%02d", new Random().nextInt(99)) + HelpConfig.usermap.get("uuid"), null);
         }

      }
   }

   static class ResultCallBack extends AsyncCallBack {
      final AdCallBack parent;

      ResultCallBack(AdCallBack callBack) {
         this.parent = callBack;
      }

      @Override
      public void onSuccess(ArrayMap<String, Object> map) {
         // The trial dialog is dismissed whichever reply comes back.
         this.parent.parent.dialog.dismiss();
         // A "time" entry means the trial is not long enough yet
         if (map.containsKey("time")) {
            // The static ticket and package are left in place, so the step dialog shown with the
            // server's remaining time can continue the same trial.
            this.parent.parent.parent.activity.showshiwanstep(this.parent.parent.parent.activity.parseint(map.get("time")));
         } else {
            if (this.parent.parent.parent.activity.shiwanstepdialog != null) {
               this.parent.parent.parent.activity.shiwanstepdialog.dismiss();
               this.parent.parent.parent.activity.shiwanstepdialog = null;
            }

            // On payout, the step dialog is closed and all static trial state is reset before the
            // reward popup appears.
            TabTaskAcitivity.startUseTime = 0L;
            TabTaskAcitivity.shiwanTicket = "";
            TabTaskAcitivity.shiWanThreeInsertpackage = "";
            // Float.parseFloat throws if the redbag text is not a number. By then, the trial state
            // has already been cleared.
            DeiFenUtils.getInstance().show(this.parent.parent.parent.activity.mActivity, 0, this.parent.parent.parent.activity.parseint(map.get("coin")), 0.0F, Float.parseFloat(this.parent.parent.parent.activity.tostring(map.get("redbag"))), "", "完成任务", new ResumeCall(this));
         }

      }
   }

   static class ResumeCall extends DeiFenUtils.DeiFenCall {
      final ResultCallBack parent;

      ResumeCall(ResultCallBack callBack) {
         this.parent = callBack;
      }

      @Override
      public void onClose() {
         // Refreshes the activity once the reward popup is dismissed.
         this.parent.parent.parent.parent.activity.onResume();
      }
   }
}
