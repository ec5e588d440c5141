/*
 * Shows the trial task's dialog with the coin and coupon of the server's answer, and runs the task
 * from its button: a start request returns a ticket, a package-added receiver is registered, and
 * an ad is shown. When the ad closes, the receiver is removed. If an installed package was
 * recorded, the measured use time is then sent with the ticket to get a result. The task's state
 * lives in static fields of MainActivity (ticket, start time, installed package) and in the
 * activity's receiver and step-dialog fields, which the close button and the final reward both
 * reset. The fail and error paths, like the close button, clear HelpConfig.hasdialog and call
 * activity.resume().
 */
package com.cocos.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;

import com.evsanix.jyxzs.R;
import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.dialog.DeiFenUtils;

import java.util.Random;

class ShiwanThreeCallBack extends AsyncCallBack {
    final MainActivity activity;

    ShiwanThreeCallBack(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> map) {
        // The layout is set on the window only after show(), since AlertDialog installs its own
        // content when first shown and would replace a layout set earlier.
        final AlertDialog dialog = new AlertDialog.Builder(activity.mActivity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_shiwan);
        // The dialog is not cancelable, so it leaves only through the close button, which resets
        // the task state, or through a finished result.
        dialog.setCancelable(false);
        activity.setText(window, R.id.jine, "+" + map.get("coin"));
        activity.setText(window, R.id.tixianquan, "+" + map.get("coupon"));
        activity.setText(window, com.kwad.sdk.R.id.content, "点击下方按钮观看完整广告视频，再下载视频内推荐的APP并注册体验60秒以上，最后回到本页领取奖励。");
        activity.setText(window, R.id.tip, "<font color='#FC0C0C'>注：</font>若无APP下载请重新开始任务");
        window.findViewById(R.id.tip).setVisibility(View.VISIBLE);
        window.findViewById(R.id.start_shiwan).setVisibility(View.VISIBLE);
        window.findViewById(R.id.btn).setOnClickListener(view -> {
            // Task 31 skips the permission check; any other id without the permission opens the
            // permission prompt instead of starting.
            if (activity.shiwanid != 31 && !activity.hasPermission()) {
                activity.openquanxian();
            } else {
                AsyncConnection asyncConnection = new AsyncConnection(activity.mActivity, new AsyncCallBack() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> map) {
                        MainActivity.shiwanTicket = activity.tostring(map.get("ticket"));
                        // The receiver is registered only while this field is null, so repeated
                        // taps reuse one registration rather than adding a second.
                        if (activity.shiWanThreeCallReceiver == null) {
                            activity.shiWanThreeCallReceiver = activity.new ShiWanThreeInstallBroadcastReceiver();

                            IntentFilter filter = new IntentFilter();
                            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                            filter.addDataScheme("package");

                            activity.mActivity.registerReceiver(activity.shiWanThreeCallReceiver, filter);
                        }
                        // Task 31 asks for ad slot 30 and any other task for slot 29; the rest of
                        // the flow runs in the ad's onClose.
                        AdLoad.getInstance().loadTopOnAd(activity.mActivity, activity.shiwanid == 31 ? 30 : 29, "", new AdLoad.LoadAdCallBack() {
                            @Override
                            public void onClose() {
                                // Unregistering and nulling the field here keeps the close button
                                // from unregistering the same receiver again, which Android
                                // refuses with an exception.
                                if (activity.shiWanThreeCallReceiver != null) {
                                    activity.mActivity.unregisterReceiver(activity.shiWanThreeCallReceiver);
                                    activity.shiWanThreeCallReceiver = null;
                                }
                                // An empty installed-package field means no install was recorded
                                // while the ad ran, so nothing is sent.
                                if (HelperUtils.strEmpty(MainActivity.shiWanThreeInsertpackage)) {
                                    HelperUtils.showToast(activity.mActivity, "请按要求完成任务");
                                } else {
                                    // For task 31 the span ends now; for other tasks it ends at
                                    // what getUseTime reports for the installed package.
                                    // startUseTime is subtracted in both cases, e.g. 125000 minus
                                    // 60000 gives 65000.
                                    long utime = (activity.shiwanid == 31 ? System.currentTimeMillis() : activity.getUseTime(MainActivity.shiWanThreeInsertpackage)) - MainActivity.startUseTime;
                                    MainActivity.countUserTime = utime;
                                    AsyncConnection resultConnection = new AsyncConnection(activity.mActivity, new AsyncCallBack() {
                                        @Override
                                        public void onSuccess(ArrayMap<String, Object> map) {
                                            dialog.dismiss();
                                            // An answer with time shows the step dialog with that
                                            // number and keeps the ticket and package for another
                                            // try. Without it the task is done, so its state is
                                            // cleared before the reward popup.
                                            if (map.containsKey("time")) {
                                                activity.showshiwanstep(activity.parseint(map.get("time")));
                                            } else {
                                                if (activity.shiwanstepdialog != null) {
                                                    activity.shiwanstepdialog.dismiss();
                                                    activity.shiwanstepdialog = null;
                                                }
                                                MainActivity.startUseTime = 0;
                                                MainActivity.shiwanTicket = "";
                                                MainActivity.shiWanThreeInsertpackage = "";
                                                DeiFenUtils.getInstance().show(activity.mActivity, 0, activity.parseint(map.get("coin")), 0.0F, Float.parseFloat(activity.tostring(map.get("redbag"))), "", "完成任务", new DeiFenUtils.DeiFenCall() {
                                                    @Override
                                                    public void onClose() {
                                                        activity.resume();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                    // The t value is the use time, followed by a two-digit draw
                                    // from 00 to 98, then the user's uuid, with no separator:
                                    // 65000 and a draw of 7 give 6500007 followed by the uuid.
                                    resultConnection.execute("https://api-host.example/api/v3/videodown3/index?id=" + activity.shiwanid + "&ticket=" + MainActivity.shiwanTicket + "&t=" + utime + String.format("%02d", new Random().nextInt(99)) + HelpConfig.usermap.get("uuid"), null);
                                }
                            }
                        });
                    }
                }, "GET");
                asyncConnection.execute("https://api-host.example/api/v3/videodown3/start?id=" + activity.shiwanid, null);
            }
        });
        // Closing resets the same shared state as a finished task. It also frees
        // HelpConfig.hasdialog, so other popups may show again.
        window.findViewById(R.id.close).setOnClickListener(view -> {
            dialog.dismiss();
            if (activity.shiWanThreeCallReceiver != null) {
                activity.mActivity.unregisterReceiver(activity.shiWanThreeCallReceiver);
                activity.shiWanThreeCallReceiver = null;
            }
            MainActivity.startUseTime = 0;
            MainActivity.shiwanTicket = "";
            MainActivity.shiWanThreeInsertpackage = "";
            HelpConfig.hasdialog = false;
            activity.resume();
        });
    }

    /**
     * super.onFail removes the loading dialog and toasts the server's message; then the popup flag
     * is freed and the activity resumes, as on close.
     */
    @Override
    public void onFail(ArrayMap<String, Object> map, Context context) {
        super.onFail(map, context);
        HelpConfig.hasdialog = false;
        activity.resume();
    }

    /**
     * The default onError does nothing, so here only the flag is freed and the activity resumes.
     */
    @Override
    public void onError() {
        HelpConfig.hasdialog = false;
        activity.resume();
    }
}
