/*
 * Hosts the Cocos game and lays a reward economy over it. onCreate wires the script bridge and the
 * top and bottom overlays, and the script's init message triggers the first resume, which fetches
 * the user's totals, stored progress and the task list. The task reply decides what follows: an
 * app-trial task fetched through ShiwanThreeCallBack, or the hby red packet. Each claimed reward
 * shows a DeiFenUtils result whose close calls resume again. Red packet dialogs share the static
 * HelpConfig.hasdialog flag, and the app trial keeps static package, ticket and timing state
 * across the install receiver, the step dialog and onResume, where closeshiwanapp reports
 * progress.
 */
package com.cocos.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.JsbBridge;
import com.cocos.service.SDKWrapper;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.ad.TTAdManagerHolder;
import com.evsanix.xclxx.bean.UserLevelBean;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.data.UserData;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.GsonUtils;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.utils.HomeViewModel;
import com.evsanix.xclxx.utils.SharedPreUtils;
import com.evsanix.xclxx.utils.floatview.DevelopToolThreeTaskView;
import com.evsanix.xclxx.utils.floatview.DevelopToolView;
import com.evsanix.xclxx.view.WxLoginActivity;
import com.evsanix.xclxx.view.dialog.DeiFenUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The launcher: hosts the game, answers its script through ScriptEventCallback, and lays over it the
 * user's totals, the game's tasks and red packets, the "hby" red packet and the app-trial task.
 */
public class MainActivity extends CocosActivity {
    public Activity mActivity;
    public Context mContext;
    /**
     * The script's init sets isInited and isShowGuide. initok lets onResume call resume, and
     * loaddata limits the init-driven resume to one call.
     */
    boolean isInited, isShowGuide = true, initok, loaddata;
    /**
     * Parsed game progress. It stays null until stored or fetched progress is parsed, and the
     * script's progress toasts are skipped while it is null.
     */
    UserLevelBean userLevelBean;
    /**
     * Task entries from the latest task reply. The script's tomorrow, progressRdbag and topReward
     * actions read entries 0, 1 and 2 by position.
     */
    List<ArrayMap<String, Object>> tasklist;
    /**
     * taskid, taskcount and maxLevel come from the same task reply. shakeLongCount counts
     * logged-in shakeLong messages; every third one may show the level red packet.
     */
    int taskid, shakeLongCount, taskcount, maxLevel;
    HomeViewModel homeViewModel = new HomeViewModel();

    /**
     * Trial id from the task reply, sent back with each trial request. The values 30 and 31 select
     * different timing and wording paths below.
     */
    int shiwanid;
    /**
     * Being static, these outlive a single instance within the process. startUseTime is a
     * wall-clock start when shiwanid is 31, otherwise a usage-stats baseline. countUserTime adds
     * up wall-clock trips for id 31.
     */
    static String shiwanTicket = "";
    static long startUseTime = 0;
    static long countUserTime = 0;
    static String shiWanThreeInsertpackage = "";
    /**
     * Set when the user heads to the trial app, either through the step button or, for id 30, by
     * onPause while the step dialog exists. closeshiwanapp consumes it once.
     */
    private static boolean hasgoshiwanapp = false;
    /**
     * A non-null value means the step dialog is showing, and showshiwanstep then only updates its
     * text.
     */
    AlertDialog shiwanstepdialog;
    /**
     * Set to null once unregistered, so the install handler and onDestroy each unregister only a
     * live receiver.
     */
    ShiWanThreeInstallBroadcastReceiver shiWanThreeCallReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        SDKWrapper.shared().init(this);
        // The bridge callback is set here, but onCreate loads nothing itself. The first resume
        // waits for the script's init.
        JsbBridge.setCallback(new ScriptEventCallback(this));
        homeViewModel.addTopView(this);
        homeViewModel.addBottomView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();
        // This runs on every resume but returns at once unless a trip to the trial app is pending.
        // resume waits for initok so that no task data loads before the script has reported init.
        closeshiwanapp();
        if (initok) {
            resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
        // For id 30, any pause while the step dialog exists counts as a trip to the trial app. For
        // other ids, only the dialog button sets the flag.
        if (null != shiwanstepdialog && shiwanid == 30) {
            hasgoshiwanapp = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != shiWanThreeCallReceiver) {
            unregisterReceiver(shiWanThreeCallReceiver);
            shiWanThreeCallReceiver = null;
        }
        // Both floating views are removed here. SDKWrapper is torn down only when this activity is
        // the task root.
        DevelopToolView.getInstance().remove();
        DevelopToolThreeTaskView.getInstance().remove();
        if (isTaskRoot()) {
            SDKWrapper.shared().onDestroy();
        }
    }

    /**
     * Loads the user's totals and the game's tasks; then offers the app trial when the server names
     * one, else the hby red packet. Logged out, the floating task button goes and the ad preload is
     * cleared for the next login.
     */
    public void resume() {
        if (!HelpConfig.islogin) {
            homeViewModel.removeRewardView(this);
            TTAdManagerHolder.preAllAdLoad(this);
            return;
        }
        // The totals request and the task request are both started from here. The ad preload is
        // refreshed only once the totals arrive.
        new UserData(this, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> user) {
                homeViewModel.setGold(tostring(user.get("point")));
                homeViewModel.setRedpacket(tostring(user.get("cash_balance")));
                TTAdManagerHolder.preAllAdLoad(mActivity);
            }
        }).update();
        // Server progress is fetched only when nothing is stored locally. After that, the script's
        // saveUserData keeps the stored copy current and this branch is skipped.
        if (TextUtils.isEmpty(SharedPreUtils.getInstance().getString("game_progress"))) {
            homeViewModel.getProgressData(this, json -> {
                if (!TextUtils.isEmpty(json)) {
                    SharedPreUtils.getInstance().putString("game_progress", json);
                    userLevelBean = GsonUtils.fromJson(json, UserLevelBean.class);
                    loadJsonStr(json);
                }
            });
        }
        new AsyncConnection(this, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                // These fields feed the script's reward actions, so those actions always act on
                // the most recent reply.
                tasklist = (List<ArrayMap<String, Object>>) result.get("task");
                taskcount = parseint(result.get("count"));
                maxLevel = parseint(result.get("max"));
                taskid = parseint(result.get("taskid"));
                homeViewModel.loadTask(MainActivity.this, result);
                homeViewModel.addRewardView(MainActivity.this, taskid);
                // A positive shiwan value starts the trial only when no red packet dialog is up,
                // and hasdialog is then held true so no later resume offers it again. For example,
                // shiwan 30 fetches trial 30 and gethby is not called.
                if (parseint(result.get("shiwan")) > 0 && !HelpConfig.hasdialog) {
                    shiwanid = parseint(result.get("shiwan"));
                    HelpConfig.hasdialog = true;
                    new AsyncConnection(mActivity, new ShiwanThreeCallBack(MainActivity.this), "GET").execute("https://api-host.example/api/v3/videodown3/index?id=" + shiwanid, null);
                } else {
                    gethby();
                }
            }
        }, "GET").execute("https://game-api.example/api/v2/game/task", null);
    }

    /** Claims the reward of the game task id. */
    public void sendgamerw(int id) {
        new AsyncConnection(this, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                // tostring turns a missing key into empty text, and Float.parseFloat throws on
                // that, so fragment and redbag must be present in the reply. Closing the result
                // calls resume, which refreshes totals and tasks.
                DeiFenUtils.getInstance().show(mActivity, 0, parseint(map.get("coin")), Float.parseFloat(tostring(map.get("fragment"))),
                        Float.parseFloat(tostring(map.get("redbag"))), "", "领取成功", new DeiFenUtils.DeiFenCall() {
                            @Override
                            public void onClose() {
                                resume();
                            }
                        });
            }
        }).execute("https://game-api.example/api/v2/game/reward", "id=" + id);
    }

    /** The level red packet: opening it plays an ad, then sendgamehb claims it. */
    public void showgamehb() {
        // showhongbao sets hasdialog. On this path it is cleared by the dialog's close view or by
        // a failed claim.
        if (HelpConfig.hasdialog || isFinishing()) {
            return;
        }
        AlertDialog dialog = showhongbao(R.drawable.dialog_hongbao_zx);
        // Ad slot 37 plays first. GameHbAdCallBack then claims the packet using this same dialog.
        dialog.findViewById(R.id.open).setOnClickListener(v -> AdLoad.getInstance().loadTopOnAd(mActivity, 37, "", new GameHbAdCallBack(this, dialog)));
    }

    public void sendgamehb(AlertDialog dialog) {
        new AsyncConnection(this, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                dialog.dismiss();
                // Only the redbag amount is shown, and it must parse as a float.
                DeiFenUtils.getInstance().show(mActivity, 0, 0, 0f, Float.parseFloat(tostring(map.get("redbag"))), "", "过关红包", new DeiFenUtils.DeiFenCall() {
                    @Override
                    public void onClose() {
                        resume();
                    }
                });
            }

            @Override
            public void onFail(ArrayMap<String, Object> map, Context context) {
                super.onFail(map, context);
                dialog.dismiss();
                // On failure the dialog is dismissed and hasdialog is freed, so another red packet
                // can open later.
                HelpConfig.hasdialog = false;
            }
        }).execute("https://game-api.example/api/v2/game/redbag", null);
    }

    /**
     * Whether the ad closes or ends through onOhter, sendgamehb runs with the same dialog.
     */
    static class GameHbAdCallBack extends AdLoad.LoadAdCallBack {
        /**
         * The callback class is static, so the activity and the dialog are carried in fields.
         */
        final MainActivity activity;
        final AlertDialog dialog;

        @Override
        public void onClose() {
            activity.sendgamehb(dialog);
        }

        @Override
        public void onOhter() {
            activity.sendgamehb(dialog);
        }

        GameHbAdCallBack(MainActivity activity, AlertDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }
    }

    /** Asks whether an hby red packet is ready, and shows it once until it is claimed. */
    public void gethby() {
        new AsyncConnection(this, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                // For example, status 1 with hasshowhby already true returns without opening a
                // dialog. hasshowhby stays true until HbyReceiveCallBack clears it.
                if (parseint(map.get("status")) != 1 || HelpConfig.hasdialog || HelpConfig.hasshowhby || isFinishing()) {
                    return;
                }
                HelpConfig.hasshowhby = true;
                AlertDialog dialog = showhongbao(R.drawable.dialog_hongbao_sp);
                // Ad slot 38 plays before the claim.
                dialog.findViewById(R.id.open).setOnClickListener(v -> AdLoad.getInstance().loadTopOnAd(mActivity, 38, "", new HbyAdCallBack(MainActivity.this, dialog)));
            }
        }, "GET").execute("https://game-api.example/api/v2/game/hby", null);
    }

    public void sendhby(AlertDialog dialog) {
        // A successful claim goes to HbyReceiveCallBack, which polls gethby again.
        new AsyncConnection(this, new HbyReceiveCallBack(this, dialog)).execute("https://game-api.example/api/v2/game/hby/receive", null);
    }

    /**
     * Whether the ad closes or ends through onOhter, sendhby runs with the same dialog.
     */
    static class HbyAdCallBack extends AdLoad.LoadAdCallBack {
        final MainActivity activity;
        final AlertDialog dialog;

        HbyAdCallBack(MainActivity activity, AlertDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onOhter() {
            activity.sendhby(dialog);
        }

        @Override
        public void onClose() {
            activity.sendhby(dialog);
        }
    }

    static class HbyReceiveCallBack extends AsyncCallBack {
        final MainActivity activity;
        final AlertDialog dialog;

        HbyReceiveCallBack(MainActivity activity, AlertDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onSuccess(ArrayMap<String, Object> map) {
            // Both flags are cleared before gethby runs, and the dialog passed in is dismissed last.
            HelpConfig.hasshowhby = false;
            // With both flags cleared, the gethby poll can show a further hby packet right after
            // this one is claimed.
            HelpConfig.hasdialog = false;
            activity.gethby();
            dialog.dismiss();
        }
    }

    /**
     * hasdialog is set before the dialog is built, so callers that check it see a dialog as open
     * at once.
     */
    private AlertDialog showhongbao(int background) {
        HelpConfig.hasdialog = true;
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        Window window = dialog.getWindow();
        dialog.show();
        // This follows show because AlertDialog installs its own layout when it is shown, which
        // would replace content set earlier.
        window.setContentView(R.layout.dialog_hongbao);
        dialog.setCancelable(false);
        ((ImageView) window.findViewById(R.id.hb_bg)).setImageResource(background);
        // The close view dismisses without claiming and frees hasdialog. Callers attach the open
        // view's listener.
        window.findViewById(R.id.channel).setOnClickListener(v -> {
            dialog.dismiss();
            HelpConfig.hasdialog = false;
        });
        return dialog;
    }

    public void startWxLoginActivity() {
        startActivity(WxLoginActivity.class);
    }

    public void setLoginState(boolean visible) {
        // Flags reach the script as the text 1 or 0.
        JsbBridge.sendToScript("setLoginState", visible ? "1" : "0");
    }

    public void stopGuide() {
        JsbBridge.sendToScript("stopGuide", "");
    }

    public void showProgressLingqu(boolean visible) {
        JsbBridge.sendToScript("showProgressLingqu", visible ? "1" : "0");
    }

    public void showProgressRedbag(boolean visible) {
        JsbBridge.sendToScript("showProgressRedbag", visible ? "1" : "0");
    }

    public void setCenterNode(int x, int y) {
        // Both coordinates travel as one string; for example, 0 and 40 are sent as 0,40.
        JsbBridge.sendToScript("setCenterNode", "" + x + "," + y);
    }

    public void loadJsonStr(String str) {
        JsbBridge.sendToScript("native_LoadJsonStr", str);
    }

    public void setTempLockSlotMode(int mode) {
        JsbBridge.sendToScript("native_SetTempLockSlotMode", "" + mode);
    }

    public void touchTempLock(String str) {
        JsbBridge.sendToScript("native_TouchTempLock", str);
    }

    public void sortCardsState() {
        JsbBridge.sendToScript("native_SortCardsState", "");
    }

    /**
     * Used by the script handler for screens that need no extras.
     */
    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /** The value, which may hold HTML, shown in the TextView of that id. */
    public void setText(Window window, int id, Object value) {
        ((TextView) window.findViewById(id)).setText(Html.fromHtml(tostring(value)));
    }

    /** "" for null, else String.valueOf. */
    public String tostring(Object o) {
        return HelperUtils.tostring(o);
    }

    /** The whole part of a number or numeric text; 0 when there is none. */
    public int parseint(Object o) {
        return HelperUtils.parseint(o);
    }

    /** Records the package installed during the trial and when its use starts. */
    class ShiWanThreeInstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getDataString has the form package:name, so the part after the first colon is the
            // package name. A data string without a colon throws here.
            String packageName = intent.getDataString().split(":")[1];
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                shiWanThreeInsertpackage = packageName;
                // For id 31, timing starts now. Other ids take the package's current foreground
                // total as the baseline that closeshiwanapp subtracts; a fresh install with no
                // stats gives 0.
                startUseTime = shiwanid == 31 ? System.currentTimeMillis() : getUseTime(shiWanThreeInsertpackage);
                // The receiver unregisters itself, so only the first install is recorded.
                if (null != shiWanThreeCallReceiver) {
                    mActivity.unregisterReceiver(shiWanThreeCallReceiver);
                    shiWanThreeCallReceiver = null;
                }
            }
        }
    }

    /**
     * time comes from the reply's time field, and the text asks for 60 minus it. For example, time
     * 20 asks for 40 more seconds.
     */
    final void showshiwanstep(int time) {
        String step;
        String name = "刚才下载的APP";
        try {
            PackageManager pm = mActivity.getPackageManager();
            // If the package is not found, the generic label set above stays in place.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(shiWanThreeInsertpackage, PackageManager.GET_META_DATA);
            name = pm.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (shiwanid == 30) {
            step = "1、打开<b>“" + name + "”</b>并注册<br/>2、完成注册后体验<font color='#f32626'>" + (60 - time) + "秒</font>";
        } else {
            step = "1、点击下方按钮打开<b>“" + name + "”</b><br/>2、完成注册后体验<font color='#f32626'>" + (60 - time) + "秒</font>";
        }
        // An open dialog only gets the new step text; its buttons keep the listeners they already
        // have.
        if (null != shiwanstepdialog) {
            setText(shiwanstepdialog.getWindow(), R.id.step, step);
            return;
        }
        if (mActivity.isFinishing()) {
            return;
        }
        shiwanstepdialog = new AlertDialog.Builder(mActivity).create();
        Window window = shiwanstepdialog.getWindow();
        shiwanstepdialog.show();
        window.setContentView(R.layout.dialog_shiwan);
        shiwanstepdialog.setCancelable(false);
        setText(window, R.id.title, "还差一步◎即可领奖");
        setText(window, R.id.btn, "前往注册并体验");
        setText(window, R.id.channel, "放弃奖励");
        setText(window, R.id.step, step);
        window.findViewById(R.id.shiwan_step).setVisibility(View.VISIBLE);
        // For id 31, the wall-clock start is reset on each trip, and closeshiwanapp adds the
        // elapsed time to countUserTime.
        window.findViewById(R.id.btn).setOnClickListener((view) -> {
            hasgoshiwanapp = true;
            if (shiwanid == 31) {
                startUseTime = System.currentTimeMillis();
            }
            startActivity(mActivity.getPackageManager().getLaunchIntentForPackage(shiWanThreeInsertpackage));
        });
        // Giving up clears the trial's package, ticket and start time, so later installs and
        // reports start fresh. The close view does the same.
        window.findViewById(R.id.channel).setOnClickListener((view) -> {
            shiwanstepdialog.dismiss();
            shiwanstepdialog = null;
            startUseTime = 0;
            shiwanTicket = "";
            shiWanThreeInsertpackage = "";
        });
        window.findViewById(R.id.channel).setVisibility(View.VISIBLE);
        window.findViewById(R.id.close).setOnClickListener((view) -> {
            shiwanstepdialog.dismiss();
            shiwanstepdialog = null;
            startUseTime = 0;
            shiwanTicket = "";
            shiWanThreeInsertpackage = "";
        });
    }

    /**
     * Reports whether usage access is granted. At or below KITKAT the mode stays 0, which equals
     * MODE_ALLOWED, so such devices count as allowed.
     */
    final boolean hasPermission() {
        AppOpsManager appOps = (AppOpsManager) mActivity.getSystemService(Context.APP_OPS_SERVICE);
        int mode = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                    mActivity.getPackageName());
        }
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Explains how to grant usage access and opens that settings list. Without the grant,
     * getUseTime finds no entry and returns 0.
     */
    final void openquanxian() {
        if (mActivity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_shiwan);
        dialog.setCancelable(false);
        setText(window, R.id.title, "开启系统权限");
        setText(window, R.id.btn, "立即开启");
        setText(window, R.id.open_quanxian, "1、在列表中找到<b>“" + getString(R.string.app_name) + "”</b><br/>2、开启<b>允许查看使用情况</b>访问权限<br/>3、返回本APP完成任务");
        window.findViewById(R.id.open_quanxian).setVisibility(View.VISIBLE);
        window.findViewById(R.id.btn).setOnClickListener((view) -> {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            dialog.dismiss();
        });
        window.findViewById(R.id.channel).setOnClickListener((view) -> {
            dialog.dismiss();
        });
        window.findViewById(R.id.channel).setVisibility(View.VISIBLE);
        window.findViewById(R.id.close).setOnClickListener((view) -> {
            dialog.dismiss();
        });
    }

    /**
     * Returns the foreground total reported for the package over the past month, or 0 when the
     * package has no entry.
     */
    final long getUseTime(String packageName) {
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) mActivity.getSystemService(Context.USAGE_STATS_SERVICE);
        Calendar beginCal = Calendar.getInstance();
        final long endTime = beginCal.getTimeInMillis();
        beginCal.add(Calendar.MONTH, -1);
        long beginTime = beginCal.getTimeInMillis();
        final Map<String, UsageStats> stats = mUsageStatsManager.queryAndAggregateUsageStats(beginTime, endTime);
        long usetime = 0;
        for (String key : stats.keySet()) {
            if (key.equals(packageName)) {
                UsageStats usageStats = stats.get(key);
                if (null != usageStats) {
                    usetime = usageStats.getTotalTimeInForeground();
                }
            }
        }
        return (usetime);
    }

    /** Back from the trial app: reports the time used, then shows the next step or the reward. */
    private void closeshiwanapp() {
        // The flag is cleared first, so a second onResume cannot report the same trip twice.
        if (!hasgoshiwanapp) {
            return;
        }
        hasgoshiwanapp = false;
        long endTime = 0;
        // Id 31 reports the running sum of wall-clock trips; trips of 20 s and 30 s report 50000
        // ms after the second one. Other ids report the foreground time gained since the baseline;
        // for example, 90000 minus a 30000 baseline gives 60000.
        if (shiwanid == 31) {
            endTime = System.currentTimeMillis() - startUseTime;
            countUserTime += endTime;
            endTime = countUserTime;
        } else {
            endTime = getUseTime(shiWanThreeInsertpackage);
            endTime -= startUseTime;
        }
        // A time key means the task is not finished, so the step dialog is shown or updated; any
        // other successful reply pays out and clears the trial state. The t value joins endTime,
        // two random digits from 00 to 98 and the uuid. For example, 60000 with 7 gives 6000007
        // followed by the uuid.
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                if (map.containsKey("time")) {
                    showshiwanstep(parseint(map.get("time")));
                } else {
                    if (null != shiwanstepdialog) {
                        shiwanstepdialog.dismiss();
                        shiwanstepdialog = null;
                    }
                    startUseTime = 0;
                    shiwanTicket = "";
                    shiWanThreeInsertpackage = "";
                    DeiFenUtils.getInstance().show(mActivity, 0, parseint(map.get("coin")), 0f, Float.parseFloat(tostring(map.get("redbag"))), "", "完成任务",
                            new DeiFenUtils.DeiFenCall() {
                                @Override
                                public void onClose() {
                                    resume();
                                }
                            });
                }
            }
        }).execute("https://api-host.example/api/v3/videodown3/index?id=" + shiwanid + "&ticket=" + shiwanTicket + "&t=" + endTime + String.format("%02d", new Random().nextInt(99)) + HelpConfig.usermap.get("uuid"), null);
    }
}
