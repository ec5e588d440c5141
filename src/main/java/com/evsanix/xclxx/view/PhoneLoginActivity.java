/*
 * Logs in with a phone number and the code texted to it. The get-code button posts the number to
 * the SMS endpoint, and the ok button posts the number and code through submit. The answer's
 * access_token goes to WxLoginActivity.loginok, which stores it, loads the user and closes this
 * screen. Failures take AsyncCallBack's default path, which toasts the server's message.
 */
package com.evsanix.xclxx.view;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;

import java.net.URLEncoder;

/**
 * Login with a phone number and the code texted to it.
 */
public class PhoneLoginActivity extends BaseActivity {

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_phone_login);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        setOnClickListener(new int[]{R.id.back, R.id.getcode, R.id.ok});
    }

    @Override
    public void onClick(View view) {
        // The number is read on every click, back included.
        String phone = ((EditText) findViewById(R.id.phone)).getText().toString().trim();
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.getcode:
                // A POST with no loading dialog, carrying the URL-encoded number as its form body.
                new AsyncConnection(mContext, new AsyncCallBack() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> values) {
                        HelperUtils.showToast(mContext, "验证码已发送");
                    }
                }).execute("https://api.app.example/api/v2/auth/sms", "phone=" + URLEncoder.encode(phone));
                break;
            case R.id.ok:
                // Both fields are trimmed, URL-encoded and joined as "phone=...&code=...".
                submit("phone=" + URLEncoder.encode(phone) + "&code="
                        + URLEncoder.encode(((EditText) findViewById(R.id.code)).getText().toString().trim()));
                break;
        }
    }

    /** Sends the number and the code: a login here, a binding in SettingPhoneActivity. */
    protected void submit(String params) {
        new AsyncConnection(mContext, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> values) {
                // A missing access_token becomes "", which loginok still stores.
                WxLoginActivity.loginok(mActivity, tostring(values.get("access_token")));
            }
        }).execute("https://api.app.example/api/v2/auth/phone", params);
    }
}
