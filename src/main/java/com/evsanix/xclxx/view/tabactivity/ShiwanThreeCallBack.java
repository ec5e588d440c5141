package com.evsanix.xclxx.view.tabactivity;

import android.app.AlertDialog;
import android.util.ArrayMap;
import android.view.Window;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;

class ShiwanThreeCallBack extends AsyncCallBack {
   final TabTaskAcitivity activity;

   ShiwanThreeCallBack(TabTaskAcitivity taskActivity) {
      this.activity = taskActivity;
   }

   @Override
   public void onSuccess(ArrayMap<String, Object> map) {
      AlertDialog dialog = (new AlertDialog.Builder(this.activity.mActivity)).create();
      Window window = dialog.getWindow();
      // show() comes before setContentView, since showing installs the dialog's own content, which
      // would replace a layout set earlier.
      dialog.show();
      window.setContentView(R.layout.dialog_shiwan);
      dialog.setCancelable(false);
      this.activity.setText(window, R.id.jine, "+" + map.get("coin"));
      this.activity.setText(window, R.id.tixianquan, "+" + map.get("redbag"));
      this.activity.setText(window, R.id.content, "点击下方按钮观看完整广告视频，再下载视频内推荐的APP并注册体验60秒以上，最后回到本页领取奖励。");
      this.activity.setText(window, R.id.tip, "<font color='#FC0C0C'>注：</font>若无APP下载请重新开始任务");
      // 0 is View.VISIBLE.
      window.findViewById(R.id.tip).setVisibility(0);
      window.findViewById(R.id.start_shiwan).setVisibility(0);
      window.findViewById(R.id.btn).setOnClickListener((view) -> {
         // Task 31 skips the permission check; other tasks call openquanxian until hasPermission
         // is true.
         if (this.activity.shiwanid != 31 && !this.activity.hasPermission()) {
            this.activity.openquanxian();
         } else {
            (new AsyncConnection(this.activity.mActivity, new ShiwanThreeCallBack$1(this, dialog), "GET")).execute("https://api.taskreward.example/api/v3/videodown3/start?id=" + this.activity.shiwanid, null);
         }

      });
      // Closing abandons the trial: the receiver is removed and the static state reset, as on
      // completion.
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
}
