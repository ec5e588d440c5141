/*
 * Wraps start-up and preloading for the openadsdk SDK with aggregation turned on. init runs SDK
 * setup at most once per process, guarded by sInit, and get returns the SDK's ad manager for the
 * loaders. preAllAdLoad warms two ad units for the logged-in user. It runs once per login and
 * skips a user whose uuid matches the last preload. The uuid comes from HelpConfig.usermap or, if
 * that is null, from a UserData fetch.
 */
package com.evsanix.xclxx.ad;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.IMediationPreloadRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.MediationPreloadRequestInfo;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.data.UserData;
import com.evsanix.xclxx.net.AsyncCallBack;

import java.util.ArrayList;
import java.util.List;

public class TTAdManagerHolder {

    private static String lastuuid = "";
    private static boolean sInit;
    private static final String TAG = "TTAdManagerHolder";
    private static boolean haspre = false;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        doInit(context);
    }

    //接入网盟广告sdk的初始化操作
    private static void doInit(Context context) {
        // sInit is set right after start is called, not in success, so a failed start is never
        // retried in this process.
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context));
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    Log.i(TAG, "success: " + TTAdSdk.isInitSuccess());
                }

                @Override
                public void fail(int code, String msg) {
                    Log.i(TAG, "fail:  code = " + code + " msg = " + msg);
                }
            });
            sInit = true;
        }
    }

    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .appName(context.getString(R.string.app_name))
                .debug(false)
                .useMediation(true)//开启聚合
                .build();
    }

    public static void preAllAdLoad(Activity context) {
        try {
            // Logging out clears haspre, so the next logged-in call may preload again.
            if (!HelpConfig.islogin) {
                haspre = false;
                return;
            }
            if (haspre) {
                return;
            }
            // The flag is set before the uuid check, so even a skipped same-user case counts as
            // the one run for this login.
            haspre = true;//确认只执行一次
            if (HelpConfig.usermap != null) {
                //同一用户不重复预加载
                if (lastuuid.equals(String.valueOf(HelpConfig.usermap.get("uuid")))) {
                    return;
                }
                lastuuid = String.valueOf(HelpConfig.usermap.get("uuid"));
                preload(context, lastuuid);
            } else {
                UserData userData = new UserData(context, new AsyncCallBack() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> map) {
                        //同一用户不重复预加载
                        if (lastuuid.equals(String.valueOf(map.get("uuid")))) {
                            return;
                        }
                        lastuuid = String.valueOf(map.get("uuid"));
                        preload(context, lastuuid);
                    }
                });
                // update fetches user data, and onSuccess then applies the same uuid check before
                // preloading.
                userData.update();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds two preload requests, each for a single unit id, in portrait orientation; only the
     * first one carries the user id. The numeric arguments are passed to the SDK as they are.
     */
    private static void preload(Activity context, String uuid) {
        try {
            List<IMediationPreloadRequestInfo> infos = new ArrayList<>();
            List<String> rewardCodeIds = new ArrayList<>();
            rewardCodeIds.add("YOUR_REWARD_CODE_ID");
            MediationPreloadRequestInfo rewardInfo = new MediationPreloadRequestInfo(7, new AdSlot.Builder().
                    setCodeId("YOUR_REWARD_CODE_ID")
                    .setOrientation(1)
                    .setUserID(uuid)
                    .build(), rewardCodeIds);
            infos.add(rewardInfo);

            List<String> fullScreenCodeIds = new ArrayList<>();
            fullScreenCodeIds.add("YOUR_FULLSCREEN_CODE_ID");
            MediationPreloadRequestInfo fullScreenInfo = new MediationPreloadRequestInfo(8, new AdSlot.Builder().
                    setCodeId("YOUR_FULLSCREEN_CODE_ID")
                    .setOrientation(1)
                    .build(), fullScreenCodeIds);
            infos.add(fullScreenInfo);

            TTAdSdk.getMediationManager().preload(context, infos, 2, 2);
        } catch (Exception e) {
            // Any failure while building or submitting the requests is only printed, so callers
            // never see an exception.
            e.printStackTrace();
        }
    }
}
