/*
 * Drives a one-tap phone-number login through the JVerification SDK and reports the outcome
 * through DialogCall. load() runs the SDK pre-login and records its result in HelpConfig.prestate,
 * which login() checks later before it opens the SDK's auth page. login() first rebuilds the
 * page's look in customUIStyle(); on a successful auth result it posts the returned code to the
 * server and stores the access token it gets back. While the agreement box is unchecked, an
 * overlay image covers the SDK login button. Tapping the overlay opens loginnocheck(), which can
 * set HelpConfig.agreement and tick the SDK's box.
 */
package com.evsanix.xclxx.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PrivacyBean;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.db.DBHelper;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.PhoneLoginActivity;
import com.evsanix.xclxx.view.WebActivity;
import com.evsanix.xclxx.view.custom.CustomApplication;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class OneKeyLogin {
    Context mContext;
    /**
     * Stops login() from starting a second run while one is in progress. Every branch and callback
     * that ends a run sets it back to false.
     */
    boolean checklogin = false;
    DialogCall dialogCall;
    /**
     * Overlay for the SDK login button. customUIStyle() recreates it on each login() call, and the
     * auth-page events show or hide it. It is null until login() has run once.
     */
    private ImageView login_btn_nocheck;
    public OneKeyLogin(Context context,DialogCall call){
        mContext = context;
        dialogCall = call;
    }

    public  void load(){
        // Passes 3000 as the SDK timeout. A result code of 7000 stores 1 in prestate and any other
        // code stores 2. login() will not open the auth page while prestate is 2.
        JVerificationInterface.preLogin(mContext, 3000, (code, content, operatorReturn) -> {
            HelpConfig.prestate = code==7000?1:2;
        });
    }

    public  void login(){
        // A second call while a login is still running returns without opening another auth page.
        if(checklogin){
            return;
        }
        checklogin = true;
        // The UI config is applied before loginAuth so that the auth page opens with the custom
        // views.
        customUIStyle();
        // Opens the auth page only when pre-login did not record 2 and the SDK reports both that
        // init succeeded and that verification is available. Otherwise the caller gets onCancel
        // straight away.
        if(HelpConfig.prestate!=2&&JVerificationInterface.isInitSuccess()
                &&JVerificationInterface.checkVerifyEnable(mContext)){
            JVerificationInterface.loginAuth(mContext, true, (code, content, operator, operatorReturn) -> {
                // Only result code 6000 leads to the token request. In that case, content is the
                // value sent as the code parameter.
                if(code==6000) {
                    // A stored referral code is sent with this request. onSuccess then deletes it
                    // from the DB, so later logins don't send it again.
                    String invit = DBHelper.getInstance(mContext).getConfig("invit");
                    // The request body is code= with the URL-encoded content, then &referrer= with
                    // the encoded invit only when invit is not empty, then & and getparam's
                    // output. For content "a b" and no invit, the body is code=a+b& followed by
                    // the common params.
                    new AsyncConnection(mContext, new AsyncCallBack() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> values) {
                            // The token is kept both in HelpConfig for in-app use and in the DB
                            // under access_token.
                            HelpConfig.access_token = String.valueOf(values.get("access_token"));
                            DBHelper.getInstance(mContext).add("access_token", HelpConfig.access_token);
                            DBHelper.getInstance(mContext).delete("invit");
                            HelpConfig.islogin = true;
                            HelperUtils.showSuccessToast(mContext, "登录成功");
                            checklogin = false;
                            if(dialogCall!=null){
                                dialogCall.onConfirm();
                            }
                        }

                        @Override
                        public void onFail(ArrayMap<String, Object> error, Context context) {
                            super.onFail(error, context);
                            checklogin = false;
                        }
                    }).execute("https://api.app.example/api/v2/auth/jiguang",
                            "code="+ URLEncoder.encode(content)+(HelperUtils.strEmpty(invit)?"":"&referrer="+URLEncoder.encode(invit))+"&"+HelperUtils.getparam(mContext));
                    checklogin = false;
                }else{
                    checklogin = false;
                    // Result code 6002 ends the run without calling onCancel. Every other non-6000
                    // code notifies the caller.
                    if(code!=6002&&dialogCall!=null) {
                        dialogCall.onCancel();
                    }
                }
            }, new AuthPageEventListener() {
                @Override
                public void onEvent(int cmd, String msg) {
                    // Event 7 re-adds the overlay as the parent's last child, so RelativeLayout
                    // draws it above the SDK's own login button at the same 315 offset, and then
                    // shows it. The cast requires the SDK to host custom views in a
                    // RelativeLayout.
                    if(cmd == 7&&login_btn_nocheck!=null){
                        RelativeLayout relativeLayout = (RelativeLayout)login_btn_nocheck.getParent();
                        relativeLayout.removeView(login_btn_nocheck);
                        relativeLayout.addView(login_btn_nocheck);
                        login_btn_nocheck.setVisibility(View.VISIBLE);
                    }
                    // Event 6 hides the overlay, which exposes the real login button underneath.
                    if(cmd == 6&&login_btn_nocheck!=null){
                        login_btn_nocheck.setVisibility(View.GONE);
                    }
                }

            });
        }else{
            checklogin = false;
            if(dialogCall!=null) {
                dialogCall.onCancel();
            }
        }
    }

    /**
     * Builds the custom views and the full JVerifyUIConfig for the auth page. Custom view sizes
     * are converted from dp with diptopx, while builder values are passed to the SDK as plain
     * numbers.
     */
    private void customUIStyle() {
        // ------头部布局定义-------
        ImageView back = new ImageView(mContext);
        back.setImageResource(R.drawable.back);
        back.setPadding(diptopx(10),diptopx(10),diptopx(10),diptopx(10));
        RelativeLayout.LayoutParams backparam = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The fixed 44dp square overrides the WRAP_CONTENT given to the constructor. This view
        // becomes the privacy page's return button further down.
        backparam.width = diptopx(44);
        backparam.height = diptopx(44);
        back.setLayoutParams(backparam);

        // ------手机号布局定义-------
        ImageView numberflag = new ImageView(mContext);
        numberflag.setImageResource(R.drawable.onekey_number_tag);
        RelativeLayout.LayoutParams numberbg = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        numberbg.width = diptopx(134);
        numberbg.height = diptopx(21);
        numberbg.topMargin = diptopx(170);
        numberbg.addRule(RelativeLayout.CENTER_HORIZONTAL);
        numberflag.setLayoutParams(numberbg);


        // ------一键登录按钮布局定义-------
        login_btn_nocheck = new ImageView(mContext);
        login_btn_nocheck.setImageResource(R.drawable.onekey_login_btn_nocheck_bg);
        RelativeLayout.LayoutParams login_btn_nocheck_param = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        login_btn_nocheck_param.width = diptopx(330);
        login_btn_nocheck_param.height = diptopx(42);
        // Same vertical offset as setLogBtnOffsetY(315) and nearly the same width as the SDK
        // button (326), so the overlay sits over it.
        login_btn_nocheck_param.topMargin = diptopx(315);
        login_btn_nocheck_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        login_btn_nocheck.setLayoutParams(login_btn_nocheck_param);
        // Visible only while the agreement has not been accepted. Until then, a tap in the login
        // area lands on the overlay instead of the real button.
        login_btn_nocheck.setVisibility(HelpConfig.agreement?View.GONE:View.VISIBLE);


        //------其他方式按钮------------------------
        ImageView login_oher = new ImageView(mContext);
        login_oher.setImageResource(R.drawable.onekey_other_btn);
        RelativeLayout.LayoutParams login_oher_param = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        login_oher_param.width = diptopx(201);
        login_oher_param.height = diptopx(20);
        login_oher_param.topMargin = diptopx(380);
        login_oher_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        login_oher.setLayoutParams(login_oher_param);


        //------其他方式按钮------------------------
        ImageView login_oher_ic_logo = new ImageView(mContext);
        login_oher_ic_logo.setImageResource(R.drawable.onekey_login_oher_logo);
        RelativeLayout.LayoutParams login_oher_ic_logo_param = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        login_oher_ic_logo_param.width = diptopx(153);
        login_oher_ic_logo_param.height = diptopx(130);
        login_oher_ic_logo_param.topMargin = diptopx(420);
        login_oher_ic_logo_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        login_oher_ic_logo.setLayoutParams(login_oher_ic_logo_param);




        //------协议栏相关设置------------------------

        List<PrivacyBean> privacyBeanList = new ArrayList<>();
        // These two entries are the links shown in the SDK privacy bar. loginnocheck() builds its
        // own clickable copies of the same links for its dialog.
        privacyBeanList.add(new PrivacyBean("《用户协议》", "https://www.app.example/xieyi/user_agreement.html", ""));
        privacyBeanList.add(new PrivacyBean("《隐私政策》", "https://www.app.example/xieyi/privacy.html", ""));

        // setPrivacyState seeds the SDK checkbox from HelpConfig.agreement, so an earlier
        // acceptance stays ticked on later logins.
        JVerifyUIConfig config = new JVerifyUIConfig.Builder()
                .setLogoImgPath("ic_launcher_r")
                .setLogoWidth(74)
                .setLogoHeight(74)
                .setStatusBarTransparent(true)
                .setStatusBarDarkMode(true)
                .setNavColor(Color.parseColor("#FFF0F5FF"))
                .setNavText("")
                .setNavReturnImgPath("back")
                .setAuthBGImgPath("onekey_bg")

                .setNavReturnBtnWidth(24)
                .setNavReturnBtnHeight(24)
                .setNavReturnBtnOffsetX(10)
                .setNavReturnBtnOffsetY(10)

                .setLogBtnText("")
                .setLogBtnImgPath("login_go")
                .setLogBtnWidth(326)
                .setLogBtnHeight(42)
                .setLogBtnOffsetY(315)

                .setAppPrivacyColor(Color.parseColor("#848484"),Color.parseColor("#848484"))
                .setPrivacyUnderlineText(false)
                .setUncheckedImgPath("onekey_login_check_no")
                .setCheckedImgPath("onekey_login_check_ok")
                .setPrivacyState(HelpConfig.agreement)
                .setPrivacyTextSize(12)
                .setPrivacyCheckboxSize(16)
                .setPrivacyTopOffsetY(580)
                .setPrivacyOffsetX(15)
                .setPrivacyNameAndUrlBeanList(privacyBeanList)
                .setPrivacyNavColor(Color.parseColor("#ffffff"))
                .setPrivacyNavTitleTextColor(Color.parseColor("#333333"))
                .setPrivacyNavTitleTextSize(18)
                .setPrivacyNavReturnBtn(back)
                .setPrivacyStatusBarColorWithNav(true)
                .setPrivacyStatusBarDarkMode(true)
                .setPrivacyNavTitleTextBold(true)
                .setNumberColor(Color.parseColor("#323232"))
                .setNumberSize(32)
                .setNumberTextBold(false)
                .setNumFieldOffsetY(201)

                .setSloganTextColor(Color.parseColor("#848484"))
                .setSloganTextSize(12)
                .setSloganOffsetY(252)


                .addCustomView(numberflag, false, (context, view) -> {

                })
                .addCustomView(login_btn_nocheck, false, (context, view) -> {
                    // Tapping the overlay opens the agreement prompt instead of starting the
                    // login.
                    loginnocheck();
                })
                .addCustomView(login_oher, true, (context, view) -> {
                    mContext.startActivity(new Intent(mContext, PhoneLoginActivity.class));
                })
                .addCustomView(login_oher_ic_logo, true, (context, view) -> {
                    // Tapping the bottom logo closes the SDK auth page.
                    JVerificationInterface.dismissLoginAuthActivity();
                })

                .build();
        // The SDK keeps this config for the next loginAuth call, which is why login() builds it
        // first.
        JVerificationInterface.setCustomUIWithConfig(config);
    }

    protected int diptopx(int dpValue){
        return HelperUtils.dipToPx(mContext,dpValue);
    }

    /**
     * Shows the agreement prompt when the user taps the login area before accepting. Accepting
     * sets HelpConfig.agreement and pushes the privacy state back to the SDK so the auth page's
     * checkbox can become ticked.
     */
    private void loginnocheck() {
        try {
            final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
            Window window = dialog.getWindow();
            // show() comes before setContentView because AlertDialog installs its own layout when
            // first shown, which would replace content set earlier.
            dialog.show();
            window.setContentView(R.layout.dialog_xieyi_tip);
            window.findViewById(R.id.ok).setOnClickListener(v -> {
                HelperUtils.showToast(mContext, CustomApplication.getActivity().getLocalClassName() + "--");
                // Kept in HelpConfig so that the next customUIStyle() also starts with the box
                // ticked and the overlay hidden.
                HelpConfig.agreement = true;
                JVerifyUIConfig config = new JVerifyUIConfig.Builder()
                        .setPrivacyState(HelpConfig.agreement)
                        .build();
                JVerificationInterface.setCustomUIWithConfig(config);
                dialog.dismiss();
            });
            window.findViewById(R.id.channel).setOnClickListener(v -> {
                dialog.dismiss();
            });

            TextView msg = window.findViewById(R.id.msg);
            // A transparent highlight stops the TextView from tinting a link's background when it
            // is tapped.
            msg.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
            String agreement = "已阅读并同意《用户协议》以及《隐私政策》，我们将严格保护你的个人信息安全。";
            SpannableString spannableString = new SpannableString(agreement);//创建SpannableString对象
            // Ranges come from indexOf. "《" first appears at 6 and "户协议》" at 8, so the first span
            // is [6, 12) over 《用户协议》. "《隐私政策》" starts at 14, so the second span is [14, 20).
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4660F5")), agreement.indexOf("《"), agreement.indexOf("户协议》") + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4660F5")), agreement.indexOf("《隐私政策》"), agreement.indexOf("《隐私政策》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Each link gets a ClickableSpan over the same range as its colour span.
            // updateDrawState keeps the blue and drops the default link underline.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent it = new Intent(mContext, WebActivity.class);
                    it.putExtra("title","用户协议");
                    it.putExtra("ref","https://www.app.example/xieyi/user_agreement.html");
                    mContext.startActivity(it);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#4660F5"));
                    ds.setUnderlineText(false); //去掉下划线
                }
            }, agreement.indexOf("《"), agreement.indexOf("户协议》") + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent it = new Intent(mContext, WebActivity.class);
                    it.putExtra("title","隐私政策");
                    it.putExtra("ref","https://www.app.example/xieyi/privacy.html");
                    mContext.startActivity(it);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#4660F5"));
                    ds.setUnderlineText(false); //去掉下划线
                }
            }, agreement.indexOf("《隐私政策》"), agreement.indexOf("《隐私政策》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msg.setText(spannableString);
            // Without LinkMovementMethod, the ClickableSpans would not receive taps.
            msg.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
