/*
 * Connects the Cocos game screen to Android through JsbBridge in both directions. onCreate hands
 * this activity to the SDKWrapper singleton and registers a callback that picks an action by
 * comparing the event name with fixed strings. The public setter, play and stop methods send named
 * messages back to the script, with booleans encoded as "1" or "0" and integers as decimal text.
 * On the "init" event the activity uses those methods to push a starting state. The lifecycle
 * overrides pass each Android callback to SDKWrapper, except that onDestroy does so only when this
 * activity is the root of its task.
 */
package com.cocos.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.JsbBridge;
import com.cocos.service.SDKWrapper;

public class AppActivity2 extends CocosActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SDKWrapper.shared().init(this);

        // Handles events sent from the script side
        JsbBridge.setCallback(new JsbBridge.ICallback() {
            @Override
            public void onScript(String event, String data) {
                // Every incoming event name is logged under the tag "Tag" before matching, so an
                // unmatched name still leaves a log line and then does nothing.
                Log.d("Tag", event);
                // Names are compared with event.equals, so a null event name throws
                // NullPointerException here. Matching is case-sensitive, and only the first
                // matching branch runs.
                if (event.equals("init")) {
                    // The starting state goes out in this order: the two coin counts as text
                    // ("1200000" and "102212"), the tomorrow reward shown but disabled, the top
                    // and big rewards shown, login state "0", and last native_LoadJsonStr with an
                    // empty payload.
                    setCashCoinNum(1200000);
                    setCashCoin_1Num(102212);

                    setTomorrowRewardShow(true);
                    setTomorrowRewardEnable(false);

                    setTopRewardShow(true);

                    setBigRewardShow(true);

                    setLoginState(false);
                    loadJsonStr("");
                } else if (event.equals("openUser")) {
                    // ACTION_VIEW with an https Uri lets the system choose an app to open the
                    // page. If no installed app can handle it, startActivity throws
                    // ActivityNotFoundException.
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://agreement.example/xieyi/user_agreement.html"));
                    startActivity(intent);
                }
                else if (event.equals("openPrivacy")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://agreement.example/xieyi/privacy.html"));
                    startActivity(intent);
                }
                else if (event.equals("shakeShort")) {
                    // Vibration runs only on API level 23 or later, and older devices ignore this
                    // event. The argument is a duration in milliseconds: 300 here and 500 for
                    // shakeLong.
                    if (Build.VERSION.SDK_INT >= 23) {
                        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(300);
                    }
                } else if (event.equals("shakeLong")) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(500);
                    }
                } else if (event.equals("sortCardsState")) {
                    // Sort and touch requests are not handled in Java. They go straight back to
                    // the script under native_-prefixed names, and touchTempLock passes the event
                    // data on unchanged.
                    sortCardsState();
                } else if (event.equals("touchTempLock")) {
                    touchTempLock(data);
                } else if (event.equals("flashVideo")) {
                } else if (event.equals("saveUserData")) {
                    // In this branch the user data payload is only written to the log.
                    Log.d("Tag", "saveUserData:" + data);
                } else if (event.equals("tixian")) {
                } else if (event.equals("tixian_1")) {
                } else if (event.equals("sign")) {
                } else if (event.equals("tomorrow")) {
                } else if (event.equals("procRedbag")) {
                } else if (event.equals("topReward")) {
                } else if (event.equals("rebag")) {
                } else if (event.equals("phone")) {
                } else if (event.equals("myself")) {
                } else if (event.equals("bigReward")) {
                } else if (event.equals("login")) {
                } 
            }
        });
    }

    /**
     * Every boolean setter in this class sends true as "1" and false as "0", so the script side
     * receives text, not a boolean.
     */
    public void setLoginState(boolean visible) {
        JsbBridge.sendToScript("setLoginState", visible ? "1" : "0");
    }

    /**
     * Integer.toString gives plain decimal text, with a leading minus for negative values; for
     * example, 1200000 becomes "1200000".
     */
    public void setCashCoinNum(int coin) {
        JsbBridge.sendToScript("setCashCoinNum", Integer.toString(coin));
    }

    public void setCashCoin_1Num(int coin) {
        JsbBridge.sendToScript("setCashCoin_1Num", Integer.toString(coin));
    }

    public void setTomorrowRewardShow(boolean visible) {
        JsbBridge.sendToScript("setTomorrowRewardShow", visible ? "1" : "0");
    }

    public void setTomorrowRewardEnable(boolean enable) {
        JsbBridge.sendToScript("setTomorrowRewardEnable", enable ? "1" : "0");
    }

    public void setTomorrowRewardLingquShow(boolean visible) {
        JsbBridge.sendToScript("setTomorrowRewardLingquShow", visible ? "1" : "0");
    }

    /**
     * The play and stop methods send an empty payload, so the script receives only the message
     * name.
     */
    public void playTomorrowClick() {
        JsbBridge.sendToScript("playTomorrowClick", "");
    }

    public void stopTomorrowClick() {
        JsbBridge.sendToScript("stopTomorrowClick", "");
    }

    public void setProcRedbagShow(boolean visible) {
        JsbBridge.sendToScript("setProcRedbagShow", visible ? "1" : "0");
    }

    public void setProcRedbagEnable(boolean enable) {
        JsbBridge.sendToScript("setProcRedbagEnable", enable ? "1" : "0");
    }

    public void setProcRedbagLingquShow(boolean visible) {
        JsbBridge.sendToScript("setProcRedbagLingquShow", visible ? "1" : "0");
    }

    public void setProcRedbagTagShow(boolean visible) {
        JsbBridge.sendToScript("setProcRedbagTagShow", visible ? "1" : "0");
    }

    public void playProcRedbagClick() {
        JsbBridge.sendToScript("playProcRedbagClick", "");
    }

    public void stopProcRedbagClick() {
        JsbBridge.sendToScript("stopProcRedbagClick", "");
    }

    public void setTopRewardShow(boolean visible) {
        JsbBridge.sendToScript("setTopRewardShow", visible ? "1" : "0");
    }

    public void setTopRewardEnable(boolean enable) {
        JsbBridge.sendToScript("setTopRewardEnable", enable ? "1" : "0");
    }

    public void setTopRewardLingquShow(boolean visible) {
        JsbBridge.sendToScript("setTopRewardLingquShow", visible ? "1" : "0");
    }

    public void setTopRewardTagShow(boolean visible) {
        JsbBridge.sendToScript("setTopRewardTagShow", visible ? "1" : "0");
    }

    public void playTopRewardClick() {
        JsbBridge.sendToScript("playTopRewardClick", "");
    }

    public void stopTopRewardClick() {
        JsbBridge.sendToScript("stopTopRewardClick", "");
    }

    public void setBigRewardShow(boolean visible) {
        JsbBridge.sendToScript("setBigRewardShow", visible ? "1" : "0");
    }

    /**
     * The string is forwarded as-is under native_LoadJsonStr, and this side does no parsing of it.
     */
    public void loadJsonStr(String str) {
        JsbBridge.sendToScript("native_LoadJsonStr", str);
    }

    public void touchTempLock(String str) {
        JsbBridge.sendToScript("native_TouchTempLock", str);
    }

    public void sortCardsState() {
        JsbBridge.sendToScript("native_SortCardsState", "");
    }

    /**
     * Here and in onPause, onActivityResult, onNewIntent, onRestart and onStop, the base class
     * runs first and SDKWrapper is called afterwards.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If this activity is not the root of its task, the method returns after super.onDestroy
        // and SDKWrapper.onDestroy is not called.
        if (!isTaskRoot())
        {
            return;
        }
        SDKWrapper.shared().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
    }

    /**
     * SDKWrapper hears the back press before super.onBackPressed, whose default behaviour finishes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();
    }

    /**
     * From here to the end of the class the order is reversed: SDKWrapper is called first and the
     * base class after it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.shared().onStart();
        super.onStart();
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }
}
