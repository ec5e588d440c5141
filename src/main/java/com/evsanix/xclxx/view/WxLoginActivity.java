/*
 * The login screen, offering one-key login, WeChat login or the phone-code screen. One-key login
 * calls loginok with the token already in HelpConfig.access_token. WeChat login stores a random
 * state in HelpConfig.state and sends an auth request. The phone option opens PhoneLoginActivity.
 * loginok is the shared finish: it saves the token, marks the session logged in, loads the user
 * and closes the given activity, and onResume closes this screen whenever a login has already
 * happened.
 */
package com.evsanix.xclxx.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.data.UserData;
import com.evsanix.xclxx.db.DBHelper;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.dialog.DialogCall;
import com.evsanix.xclxx.view.dialog.OneKeyLogin;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.SecureRandom;

/**
 * The login screen: one-key login, WeChat login (answered in wxapi.WXEntryActivity) or the phone
 * code screen. It closes once logged in.
 */
public class WxLoginActivity extends BaseActivity {

    private OneKeyLogin oneKeyLogin;

    /** Keeps the access token of a login, loads the user, then closes the activity. */
    public static void loginok(Activity activity, String token) {
        // The token goes into the static field and the database before update() is called.
        HelpConfig.access_token = token;
        DBHelper.getInstance(activity).add("access_token", token);
        // Set before the profile answer arrives, so this screen's onResume closes it even if the
        // profile load fails.
        HelpConfig.islogin = true;
        // The activity is finished on success, on refusal (after the default toast) and on error
        // alike, so it never stays open waiting.
        new UserData(activity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                activity.finish();
            }

            @Override
            public void onFail(ArrayMap<String, Object> result, Context context) {
                super.onFail(result, context);
                activity.finish();
            }

            @Override
            public void onError() {
                activity.finish();
            }
        }).update();
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_wx_login);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // Only the no-argument onConfirm is overridden; the token is expected to be in
        // HelpConfig.access_token by then.
        oneKeyLogin = new OneKeyLogin(this, new DialogCall() {
            @Override
            public void onConfirm() {
                loginok(mActivity, HelpConfig.access_token);
            }
        });
        oneKeyLogin.load();
        setOnClickListener(new int[]{R.id.back, R.id.onekey, R.id.wxlogin, R.id.phonelogin});
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.onekey:
                oneKeyLogin.login();
                break;
            case R.id.wxlogin:
                // Stops here, after a toast, when WeChat is missing.
                if (!HelperUtils.isInstallWxOrQQ(mContext, false, "登录失败，请先安装微信")) {
                    return;
                }
                // nextInt(899999999) + 100000000 ranges from 100000000 to 999999998, always nine
                // digits; it is kept in HelpConfig.state so the answer can be matched against it.
                HelpConfig.state = "jyxzs_login_" + (new SecureRandom().nextInt(899999999) + 100000000);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = HelpConfig.state;
                HelperUtils.getWXapi(mContext).sendReq(req);
                break;
            case R.id.phonelogin:
                startActivity(PhoneLoginActivity.class);
                break;
        }
    }

    /** Back from a login made on another screen (WeChat, phone): this one closes too. */
    @Override
    protected void onResume() {
        super.onResume();
        // Covers returning from the phone screen or from WeChat after a login made there.
        if (HelpConfig.islogin) {
            finish();
        }
    }
}
