/*
 * Turns string events from the Cocos script, delivered through JsbBridge, into Android actions on
 * the owning MainActivity. These actions open screens, vibrate the device, restore or save game
 * progress, and claim task rewards. Most branches check HelpConfig.islogin first and open
 * WxLoginActivity for a logged-out user. Work that reads or changes activity state is posted with
 * runOnUiThread, while plain screen launches are called directly. The branches share the
 * activity's tasklist, userLevelBean and shakeLongCount, and the "game_progress" preference, which
 * saveUserData writes and init reads back.
 */
package com.cocos.game;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.evsanix.xclxx.ad.UIUtils;
import com.evsanix.xclxx.bean.UserLevelBean;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.db.DBHelper;
import com.evsanix.xclxx.utils.GsonUtils;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.utils.SharedPreUtils;
import com.evsanix.xclxx.view.WebActivity;
import com.evsanix.xclxx.view.WxLoginActivity;
import com.evsanix.xclxx.view.activity.DetailActivity;
import com.evsanix.xclxx.view.activity.TiXianNewActivity;
import com.evsanix.xclxx.view.activity.ZhuanPanActivity;
import com.evsanix.xclxx.view.dialog.QianDaoDialog;
import com.evsanix.xclxx.view.tabactivity.TabMineActivity;
import com.evsanix.xclxx.view.tabactivity.TabTaskAcitivity;
import com.cocos.lib.JsbBridge;

/**
 * Handles every action the Cocos script sends through JsbBridge. The event names the action; its
 * data is used only by touchTempLock and saveUserData. Actions not listed here are ignored.
 */
class ScriptEventCallback implements JsbBridge.ICallback {
    /**
     * The activity that every branch reads and changes. The callback keeps no state of its own, so
     * all flags, counters and task data live on this object.
     */
    final MainActivity activity;

    ScriptEventCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * 前端主动发给java
     */
    @Override
    public void onScript(String event, String data) {
        Log.d("AsyncConnection", "arg0:" + event);
        // A null event throws NullPointerException at this first equals.
        if (event.equals("init")) {
            // Init marks the game as started and hides both progress views. It then restores
            // progress: a logged-in user with stored "game_progress" has it parsed into
            // userLevelBean and passed to loadJsonStr. An empty store or a logged-out user loads
            // "" instead.
            activity.runOnUiThread(() -> {
                activity.isInited = true;
                activity.showProgressLingqu(false);
                activity.showProgressRedbag(false);

                activity.isShowGuide = false;
                if (HelpConfig.islogin) {
                    activity.stopGuide();
                    String preLoadJsonString = SharedPreUtils.getInstance().getString("game_progress");
                    if (TextUtils.isEmpty(preLoadJsonString)) {
                        Log.d("AsyncConnection", "清缓存了，有等级但是存储游戏进度是空:" + preLoadJsonString);
                        //普通登陆场景
                        activity.setLoginState(true);
                        activity.loadJsonStr("");
                    } else {
                        //普通登陆场景
                        activity.userLevelBean = GsonUtils.fromJson(preLoadJsonString, UserLevelBean.class);
                        Log.d("AsyncConnection", "当前存储游戏数据:" + preLoadJsonString);
                        activity.loadJsonStr(preLoadJsonString);
                    }
                } else {
                    Log.d("AsyncConnection", "没登录，出现引导动画:");
                    activity.setLoginState(false);
                    activity.loadJsonStr("");
                }
                // Layout setup runs after the progress load in both login cases, in the same
                // UI-thread runnable.
                activity.setCenterNode(0, UIUtils.dp2px(activity, -15.0F));
                activity.setTempLockSlotMode(1);
            });
            // This second runnable is queued behind the first, so initok becomes true only after
            // progress has been loaded. The loaddata check lets resume() run only while loaddata
            // is still false, so a repeated init does not call resume() again while the flag stays
            // true.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.initok = true;
                    if (!activity.loaddata) {
                        activity.loaddata = true;
                        activity.resume();
                    }
                }
            });
        } else if (event.equals("login")) {
            //没登陆，先登陆了，再玩游戏
            if (!HelpConfig.islogin) {
                // A logged-out user is sent to log in first. A logged-in user has "haspalyguide"
                // set to "1" in the database and the guide is stopped, so this event ends the
                // guide only after login.
                activity.startActivity(WxLoginActivity.class);
            } else {
                DBHelper.getInstance(activity.mContext).add("haspalyguide", "1");
                activity.stopGuide();
            }
        } else if (event.equals("sign")) {
            // The sign, rebag and phone events open their screen only for a logged-in user and
            // otherwise open WxLoginActivity. The myself event below opens TabMineActivity with no
            // login check.
            activity.startActivity(HelpConfig.islogin ? QianDaoDialog.class : WxLoginActivity.class);
        } else if (event.equals("rebag")) {
            activity.startActivity(HelpConfig.islogin ? TabTaskAcitivity.class : WxLoginActivity.class);
        } else if (event.equals("phone")) {
            activity.startActivity(HelpConfig.islogin ? ZhuanPanActivity.class : WxLoginActivity.class);
        } else if (event.equals("myself")) {
            activity.startActivity(TabMineActivity.class);
        } else if (event.equals("bigReward")) {
            if (HelpConfig.islogin) {
                // The activity's current taskid is passed as the "taskid" extra, so the task
                // screen receives whatever value the activity holds at the moment of the tap.
                Intent intent = new Intent(activity.mActivity, TabTaskAcitivity.class);
                intent.putExtra("taskid", activity.taskid);
                activity.startActivity(intent);
            } else {
                activity.startActivity(WxLoginActivity.class);
            }
        } else if (event.equals("passphone")) {
            if (HelpConfig.islogin) {
                Intent intent = new Intent(activity.mActivity, DetailActivity.class);
                intent.putExtra("act", "suipian");
                activity.startActivity(intent);
            } else {
                activity.startActivity(WxLoginActivity.class);
            }
        } else if (event.equals("tomorrow")) {
            // Tomorrow works on the first task. State "1" claims it through sendgamerw with the
            // parsed id, and state "2" shows a come-back-tomorrow toast. Any other state shows how
            // many more pass rewards are needed, as num minus getCurLvProg. For example, num "8"
            // with progress 5 shows 3. A null or empty tasklist does nothing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (HelpConfig.islogin) {
                        if (activity.tasklist != null && activity.tasklist.size() > 0) {
                            if ("1".equals(activity.tasklist.get(0).get("state"))) {
                                activity.sendgamerw(activity.parseint(activity.tasklist.get(0).get("id")));
                            } else if ("2".equals(activity.tasklist.get(0).get("state"))) {
                                HelperUtils.showToast(activity.mContext, "明天再领");
                            } else {
                                //如果当前关卡数低于了实际显示任务的话，那么就直接提示显示多少多少关
                                if (activity.userLevelBean == null) {
                                    return;
                                }
                                HelperUtils.showToast(activity.mContext, "还需领" + (activity.parseint(activity.tasklist.get(0).get("num")) - activity.userLevelBean.getCurLvProg()) + "个过关红包");
                            }
                        }
                    } else {
                        activity.startActivity(WxLoginActivity.class);
                    }
                }
            });
        } else if (event.equals("progressRdbag")) {
            // ProgressRdbag works on the second task and needs tasklist to hold at least two
            // entries. It requires a progress of at least 5 before any claim, so a progress of 4
            // only shows the unlock toast and returns. From progress 5 up, state "1" claims, state
            // "2" shows the tomorrow toast, and other states show nothing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (HelpConfig.islogin) {
                        if (activity.tasklist != null && activity.tasklist.size() > 1) {
                            //10才能领第五个红包
                            if (activity.userLevelBean == null) {
                                return;
                            }
                            int curProg = activity.userLevelBean.getCurLvProg();
                            if (curProg < 5) {
                                HelperUtils.showToast(activity.mContext, "需要解锁数字10才可以领取");
                                return;
                            }
                            if ("1".equals(activity.tasklist.get(1).get("state"))) {
                                activity.sendgamerw(activity.parseint(activity.tasklist.get(1).get("id")));
                            } else if ("2".equals(activity.tasklist.get(1).get("state"))) {
                                HelperUtils.showToast(activity.mContext, "明天再领");
                            } else {
                                if (activity.userLevelBean == null) {
                                    return;
                                }
                            }
                        }
                    } else {
                        activity.startActivity(WxLoginActivity.class);
                    }
                }
            });
        } else if (event.equals("topReward")) {
            // TopReward follows the same rules as tomorrow but uses the third task, so it needs at
            // least three entries in tasklist. A null userLevelBean skips the remaining-count
            // toast.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (HelpConfig.islogin) {
                        if (activity.tasklist != null && activity.tasklist.size() > 2) {
                            if ("1".equals(activity.tasklist.get(2).get("state"))) {
                                activity.sendgamerw(activity.parseint(activity.tasklist.get(2).get("id")));
                            } else if ("2".equals(activity.tasklist.get(2).get("state"))) {
                                HelperUtils.showToast(activity.mContext, "明天再领");
                            } else {
                                if (activity.userLevelBean == null) {
                                    return;
                                }
                                HelperUtils.showToast(activity.mContext, "还需领" + (activity.parseint(activity.tasklist.get(2).get("num")) - activity.userLevelBean.getCurLvProg()) + "个过关红包");
                            }
                        }
                    } else {
                        activity.startActivity(WxLoginActivity.class);
                    }
                }
            });
        } else if (event.equals("openUser")) {
            // OpenUser and openPrivacy both open WebActivity. The page title is passed as "title"
            // and the address as "ref".
            Intent intent = new Intent(activity.mContext, WebActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("ref", "https://agreement-host.example/xieyi/user_agreement.html");
            activity.startActivity(intent);
        } else if (event.equals("openPrivacy")) {
            Intent intent = new Intent(activity.mContext, WebActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("ref", "https://agreement-host.example/xieyi/privacy.html");
            activity.startActivity(intent);
        } else if (event.equals("shakeShort")) {
            // Vibration runs only on API level 23 and above. On older devices the event still
            // performs the login check below. The short shake lasts 50 ms and the long shake lasts
            // 500 ms.
            if (Build.VERSION.SDK_INT >= 23) {
                //获取 vibrator 对象
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                //让手机震动50毫秒
                vibrator.vibrate(50);
            }

            // A short shake has no reward logic and only prompts a logged-out user to log in.
            if (!HelpConfig.islogin) {
                activity.startWxLoginActivity();
            }
        } else if (event.equals("shakeLong")) {
            if (Build.VERSION.SDK_INT >= 23) {
                //获取 vibrator 对象
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                //让手机震动500毫秒
                vibrator.vibrate(500);
            }
            // Each long shake from a logged-in user adds one to shakeLongCount. The third one
            // resets the count to 0 and, if taskcount is below maxLevel, schedules showgamehb. For
            // example, a count of 2 becomes 3, is reset to 0, and the reward appears one second
            // later. The Handler built with no argument binds to the current thread's looper,
            // which is the UI thread because this code runs inside runOnUiThread.
            activity.runOnUiThread(() -> {
                if (HelpConfig.islogin) {
                    activity.shakeLongCount++;
                    Log.d("AsyncConnection", "shakeLong 成功消除一次 shakeLongCount:" + activity.shakeLongCount);
                    if (activity.shakeLongCount == 3) {
                        Log.d("AsyncConnection", "shakeLong 成功消除满三次，领取红包");
                        activity.shakeLongCount = 0;
                        if (activity.taskcount < activity.maxLevel) {
                            //1s之后领取红包
                            new Handler().postDelayed(() -> activity.showgamehb(), 1000);
                        }
                    }
                } else {
                    activity.startWxLoginActivity();
                }
            });
        } else if (event.equals("sortCardsState")) {
            // The action runs only when unLockCard reports true. Null or false does nothing.
            // touchTempLock passes data through unchanged.
            activity.runOnUiThread(() -> activity.homeViewModel.unLockCard(activity, aBoolean -> {
                if (aBoolean != null && aBoolean) {
                    activity.sortCardsState();
                }
            }));
        } else if (event.equals("touchTempLock")) {
            // Uses the same unlock gate as sortCardsState but passes the script's data to
            // touchTempLock.
            activity.runOnUiThread(() -> activity.homeViewModel.unLockCard(activity, aBoolean -> {
                if (aBoolean != null && aBoolean) {
                    activity.touchTempLock(data);
                }
            }));
        } else if (event.equals("flashVideo")) {
            // flashVideo is ignored
        } else if (event.equals("saveUserData")) {
            // The raw JSON is stored as "game_progress" so the next init can restore it. It is
            // also parsed into userLevelBean so the reward branches read the latest progress.
            activity.runOnUiThread(() -> {
                //保存游戏数据
                SharedPreUtils.getInstance().putString("game_progress", data);

                activity.userLevelBean = GsonUtils.fromJson(data, UserLevelBean.class);
            });
            // This log runs on the calling thread as soon as the runnable is posted, so it can
            // appear before the data is actually saved.
            Log.d("AsyncConnection", "saveUserData arg1:" + data);
        } else if (event.equals("tixian")) {//金币
            // Tixian and tixian_1 both open TiXianNewActivity and differ only in the "act" extra,
            // "jinbi" or "hongbao", which the screen receives as its mode.
            Intent intent = new Intent(activity.mContext, TiXianNewActivity.class);
            intent.putExtra("act", "jinbi");
            activity.startActivity(intent);
        } else if (event.equals("tixian_1")) {//红包
            Intent intent = new Intent(activity.mContext, TiXianNewActivity.class);
            intent.putExtra("act", "hongbao");
            activity.startActivity(intent);
        }
    }
}
