/*
 * Receives the WeChat SDK's callbacks after a share or an authorization and turns a successful
 * authorization into a server request. onLoad hands the launching intent to the SDK, which then
 * calls onReq or onResp. A response that is not an authorization only shows a toast when
 * HelpConfig.state marks a share. An authorization must succeed and return the state stored in
 * HelpConfig.state before its code is posted, and the bind flag taken from that state picks both
 * the endpoint and what the success callback does.
 */
package com.evsanix.xclxx.wxapi;

import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;

import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.data.UserData;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.BaseActivity;
import com.evsanix.xclxx.view.WxLoginActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.net.URLEncoder;

/**
 * Where WeChat delivers its answers. HelpConfig.state tells the flow: "jyxzs_share" a share,
 * "jyxzs_bind_…" binding WeChat to the account, any other authorization a WeChat login.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // If the SDK does not take the intent, neither callback runs, so the screen is closed here
        // rather than left open and empty.
        if (!HelperUtils.getWXapi(this).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp)) {
            if ("jyxzs_share".equals(HelpConfig.state)) {
                showToast(resp.errCode == BaseResp.ErrCode.ERR_OK ? "分享成功" : "分享失败");
            }
            finish();
            return;
        }
        SendAuth.Resp auth = (SendAuth.Resp) resp;
        // The returned state must equal the one stored when the authorization began; a mismatch is
        // treated the same as a failed authorization.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || !HelpConfig.state.equals(auth.state)) {
            showToast("微信授权失败");
            finish();
            return;
        }
        // The lambda-style callback captures bind, so it has to stay effectively final; it selects
        // the bind endpoint and the bind-success branch.
        boolean bind = auth.state.startsWith("jyxzs_bind_");
        new AsyncConnection(mContext, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> values) {
                if (bind) {
                    HelperUtils.showSuccessToast(mContext, "绑定成功");
                    new UserData(mContext, null).update();
                    finish();
                } else {
                    // This branch does not call finish itself, unlike the bind branch, onFail and
                    // onError.
                    WxLoginActivity.loginok(mActivity, tostring(values.get("access_token")));
                }
            }

            @Override
            public void onFail(ArrayMap<String, Object> error, Context context) {
                super.onFail(error, context);
                finish();
            }

            @Override
            public void onError() {
                finish();
            }
        }).execute("https://api.app.example/api/v2/" + (bind ? "member/bind/wechat" : "auth/wechat"),
                "code=" + URLEncoder.encode(auth.code));
    }
}
