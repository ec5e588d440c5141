/*
 * Plugs the Baidu ad SDK into the mediation framework's custom network initialization hook.
 * initializeADN builds a Baidu config from the app ID that mediation supplies, runs it on a pool
 * thread and then reports success. The other overrides hand fixed strings back to the mediation
 * layer.
 */
package com.evsanix.xclxx.adn.baidu;

import android.content.Context;
import android.util.Log;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.evsanix.xclxx.adn.ThreadUtils;

import java.util.Map;

public class BaiduCustomerConfig extends MediationCustomInitLoader {
    @Override
    public void initializeADN(final Context context, final MediationCustomInitConfig mediationCustomInitConfig, Map<String, Object> extra) {
        // 初始化百度SDK
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // The callback comes only after init() returns on the pool thread. If the builder
                // or init throws, callInitSuccess is never reached and the failure stays on that
                // thread.
                new BDAdConfig.Builder().
                        setAppsid(mediationCustomInitConfig.getAppId()). //设置百度联盟AppSID
                        build(context).init();

                // SDK初始化完成后,回调初始化操作成功
                callInitSuccess();
            }
        });

    }

    @Override
    public String getBiddingToken(Context context, Map<String, Object> extra) {
        Log.i("KsCustomInit", "getBiddingToken extra = " + extra);
        return "bidding token";
    }

    @Override
    public String getSdkInfo(Context context, Map<String, Object> extra) {
        Log.i("KsCustomInit", "getSdkInfo extra = " + extra);
        return "sdk info";
    }

    @Override
    public String getNetworkSdkVersion() {
        // This string is reported to mediation exactly as written. No value is read from the Baidu
        // SDK.
        return "9.28";
    }
}
