/*
 * Tests login and account flows end to end: real screens are driven through Robolectric while
 * requests go to the local Backend. The checks cover the shared login state in HelpConfig and the
 * token stored under access_token in DBHelper. loggedOut resets that state before every test, and
 * wechatBack restores the static WeChat install and account flags afterwards, so nothing leaks
 * between tests. login creates a backend user and marks the app logged in without writing the
 * database. Many steps finish asynchronously, so their results are awaited with waitFor instead of
 * being asserted at once.
 */
package com.evsanix.xclxx.view.account;

import static com.evsanix.xclxx.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.db.DBHelper;
import com.evsanix.xclxx.view.PhoneLoginActivity;
import com.evsanix.xclxx.view.WebActivity;
import com.evsanix.xclxx.view.WxLoginActivity;
import com.evsanix.xclxx.view.activity.DetailActivity;
import com.evsanix.xclxx.view.activity.InfoActivity;
import com.evsanix.xclxx.view.activity.SettingActivity;
import com.evsanix.xclxx.view.activity.SettingPhoneActivity;
import com.evsanix.xclxx.view.activity.TiXianNewActivity;
import com.evsanix.xclxx.view.custom.CustomApplication;
import com.evsanix.xclxx.view.dialog.ShareDialog;
import com.evsanix.xclxx.view.dialog.TipsDialog;
import com.evsanix.xclxx.view.tabactivity.TabMineActivity;
import com.evsanix.xclxx.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Application context, reused for DBHelper and the clipboard service.
     */
    private Context app;

    @Before
    public void loggedOut() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // A token left in the database would let a later call to CustomApplication.onCreate bring
        // a login back.
        DBHelper.getInstance(app).delete("access_token");
        HelpConfig.islogin = false;
        HelpConfig.access_token = "";
        HelpConfig.usermap = null;
        HelpConfig.agreement = false;
    }

    @After
    public void wechatBack() {
        // These flags are static; tests that change them are undone here, so the next test sees an
        // installed app and the default account.
        WXAPIFactory.setWXAppInstalled(true);
        WXAPIFactory.setWXAccount("wxid_device");
    }

    private Backend.User login() {
        Backend.User user = Backend.newUser();
        HelpConfig.access_token = user.token;
        HelpConfig.islogin = true;
        return user;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Delivers what the WeChat stand-in sent back to the app's WXEntryActivity. */
    private static WXEntryActivity wechatAnswers(Activity from) {
        // The next started intent is expected to be the reply itself, already addressed to
        // WXEntryActivity, so building that activity with it is what hands the result to the app.
        Intent answer = shadowOf(from).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
    }

    /** Earns coins, logs out in the settings and logs in again by that button: the same account is back. */
    private void loginAgainFindsTheSameAccount(int button) {
        // Looks the account up by the current token, so the caller must already be logged in.
        Backend.User user = Backend.user(HelpConfig.access_token);
        // The coins are added on the backend only, so the point value seen after the second login
        // proves the profile was fetched again for the same account.
        Backend.add(user, "point", 500);
        // Logging out goes through the real settings button, which clears the login before the
        // second attempt.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.logout).performClick();
        WxLoginActivity screen = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        screen.findViewById(button).performClick();
        // One-key login completes through the verification page's login button; WeChat login
        // completes when WXEntryActivity receives the reply.
        if (button == R.id.onekey) {
            JVerificationInterface.clickLoginButton();
        } else {
            wechatAnswers(screen);
        }
        waitFor(() -> HelpConfig.usermap != null);
        // The same token shows the backend matched the login to the existing account instead of
        // creating a new one.
        assertEquals(user.token, HelpConfig.access_token);
        assertEquals(String.valueOf(Backend.num(user, "point")), HelpConfig.usermap.get("point"));
    }

    @Test
    public void oneKeyLoginAsksForTheAgreementThenLogsIn() {
        WxLoginActivity screen = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        screen.findViewById(R.id.onekey).performClick();
        // Before the agreement is accepted, the login button does not log in.
        JVerificationInterface.clickLoginButton();
        assertFalse(HelpConfig.islogin);

        RelativeLayout page = JVerificationInterface.getAuthPage();
        // The last child of the auth page is a cover over it; tapping the cover opens the
        // agreement dialog.
        View cover = page.getChildAt(page.getChildCount() - 1);
        cover.performClick();
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting sets HelpConfig.agreement and hides the cover, after which the login button
        // works.
        agreement.findViewById(R.id.ok).performClick();
        assertTrue(HelpConfig.agreement);
        assertEquals(View.GONE, cover.getVisibility());

        JVerificationInterface.clickLoginButton();
        waitFor(screen::isFinishing);
        assertTrue(HelpConfig.islogin);
        // A successful login saves the token to the database and fills usermap with the profile of
        // the user that owns that token.
        assertEquals(HelpConfig.access_token, DBHelper.getInstance(app).getConfig("access_token"));
        assertEquals(Backend.user(HelpConfig.access_token).profile.get("uuid").toString(), HelpConfig.usermap.get("uuid"));
        loginAgainFindsTheSameAccount(R.id.onekey);
    }

    @Test
    public void phoneLoginRefusesAWrongCodeThenTakesTheTextedOne() {
        PhoneLoginActivity screen = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.phone)).setText("13800138000");
        // Asking for a code makes the backend record it; the wait lets the asynchronous request
        // arrive before the code is read.
        screen.findViewById(R.id.getcode).performClick();
        waitFor(() -> AccountRoutes.lastCode("13800138000") != null);

        ((EditText) screen.findViewById(R.id.code)).setText("000000");
        screen.findViewById(R.id.ok).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(HelpConfig.islogin);
        assertEquals("", DBHelper.getInstance(app).getConfig("access_token"));
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.code)).setText(AccountRoutes.lastCode("13800138000"));
        screen.findViewById(R.id.ok).performClick();
        waitFor(screen::isFinishing);
        assertTrue(HelpConfig.islogin);
        assertEquals("1", HelpConfig.usermap.get("has_phone"));
    }

    @Test
    public void wechatLoginTakesOnlyTheAnswerToItsOwnRequest() {
        WxLoginActivity screen = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        screen.findViewById(R.id.wxlogin).performClick();
        Intent answer = shadowOf(screen).getNextStartedActivity();
        // The state value the app generated for this request, carried back in the reply.
        String state = answer.getStringExtra("wx_state");

        // A different HelpConfig.state makes the reply look like the answer to another request, so
        // WXEntryActivity rejects it with a toast and the user stays logged out.
        HelpConfig.state = "jyxzs_login_1";
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast());
        assertFalse(HelpConfig.islogin);

        // Restoring the matching state makes the same reply accepted.
        HelpConfig.state = state;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        waitFor(entry::isFinishing);
        assertTrue(HelpConfig.islogin);
        assertEquals("1", HelpConfig.usermap.get("has_wechat"));
        loginAgainFindsTheSameAccount(R.id.wxlogin);
    }

    @Test
    public void loginSurvivesARestart() {
        // With the agreement already accepted, one press of the login button logs in straight
        // away.
        HelpConfig.agreement = true;
        WxLoginActivity screen = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        screen.findViewById(R.id.onekey).performClick();
        JVerificationInterface.clickLoginButton();
        waitFor(screen::isFinishing);
        String token = HelpConfig.access_token;

        // Clearing the in-memory login before calling onCreate again means the flag and the token
        // can only come back from the database.
        HelpConfig.islogin = false;
        HelpConfig.access_token = "";
        HelpConfig.usermap = null;
        ((CustomApplication) app).onCreate();
        assertTrue(HelpConfig.islogin);
        assertEquals(token, HelpConfig.access_token);
        TabMineActivity mine = Robolectric.buildActivity(TabMineActivity.class).setup().get();
        // The mine tab then loads the profile with the restored token and shows the backend
        // nickname.
        waitFor(() -> text(mine, R.id.username).equals(Backend.user(token).profile.get("nickname")));
    }

    @Test
    public void mineTabMenuTargetsFollowTheLogin() {
        TabMineActivity out = Robolectric.buildActivity(TabMineActivity.class).setup().get();
        // Logged out, the tab shows the placeholder name and each of the three account entries
        // leads to WxLoginActivity, while settings opens directly.
        assertEquals("未登录", text(out, R.id.username));
        for (int id : new int[]{R.id.user_info, R.id.dangqianyue, R.id.jinbijilu}) {
            out.findViewById(id).performClick();
            assertEquals(WxLoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        }
        out.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        Backend.User user = login();
        // The points are added on the backend, so they must appear on the tab once its profile
        // request returns.
        Backend.add(user, "point", 1200);
        TabMineActivity in = Robolectric.buildActivity(TabMineActivity.class).setup().get();
        waitFor(() -> text(in, R.id.money).equals("1200"));
        // The ad container gains a child only asynchronously, hence the wait.
        waitFor(() -> ((ViewGroup) in.findViewById(R.id.ad)).getChildCount() > 0);
        in.findViewById(R.id.user_info).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());
        in.findViewById(R.id.mytixianquan).performClick();
        Intent tixian = shadowOf(in).getNextStartedActivity();
        assertEquals(TiXianNewActivity.class.getName(), tixian.getComponent().getClassName());
        // The tixian and detail screens are told what to show through the act extra.
        assertEquals("hongbao", tixian.getStringExtra("act"));
        in.findViewById(R.id.mysuipian).performClick();
        Intent detail = shadowOf(in).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("suipian", detail.getStringExtra("act"));
        in.findViewById(R.id.zaixiankefu).performClick();
        Intent chat = shadowOf(in).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), chat.getComponent().getClassName());
        // The chat link carries the user's nickname encoded with Uri.encode, so the check matches
        // the encoded form.
        assertTrue(chat.getStringExtra("ref").contains("nickName=" + Uri.encode((String) user.profile.get("nickname"))));
    }

    @Test
    public void infoBindsWechatAndPhone() {
        Backend.User user = login();
        // Ties the device's WeChat account to this user's uuid, so binding it to this user
        // succeeds.
        WXAPIFactory.setWXAccount("wxid_" + user.profile.get("uuid"));
        ActivityController<InfoActivity> controller = Robolectric.buildActivity(InfoActivity.class).setup();
        InfoActivity info = controller.get();
        info.findViewById(R.id.bindwx).performClick();
        WXEntryActivity entry = wechatAnswers(info);
        waitFor(entry::isFinishing);
        assertEquals(1, Backend.num(user, "has_wechat"));
        // Pausing and resuming makes the screen load the profile again; the WeChat row then shows
        // the bound text and hides its arrow.
        controller.pause().resume();
        waitFor(() -> text(info, R.id.bindwx_text).equals("已绑定"));
        assertEquals(View.GONE, info.findViewById(R.id.wx_right_arrow).getVisibility());

        info.findViewById(R.id.bindphone).performClick();
        assertEquals(SettingPhoneActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        // Built directly rather than from the started intent; phone binding uses the same get-code
        // then ok flow as phone login.
        SettingPhoneActivity phone = Robolectric.buildActivity(SettingPhoneActivity.class).setup().get();
        ((EditText) phone.findViewById(R.id.phone)).setText("13900139000");
        phone.findViewById(R.id.getcode).performClick();
        waitFor(() -> AccountRoutes.lastCode("13900139000") != null);
        ((EditText) phone.findViewById(R.id.code)).setText(AccountRoutes.lastCode("13900139000"));
        phone.findViewById(R.id.ok).performClick();
        waitFor(phone::isFinishing);
        assertEquals(1, Backend.num(user, "has_phone"));
        // Binding a phone keeps the current token.
        assertEquals(user.token, HelpConfig.access_token);

        // The device's WeChat account still belongs to the first user, so a second user's bind is
        // refused: the backend keeps has_wechat at 0 and the app shows a toast.
        Backend.User other = login();
        InfoActivity otherInfo = Robolectric.buildActivity(InfoActivity.class).setup().get();
        otherInfo.findViewById(R.id.bindwx).performClick();
        waitFor(wechatAnswers(otherInfo)::isFinishing);
        assertEquals("该微信已绑定其他账号", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Backend.num(other, "has_wechat"));
    }

    @Test
    public void shareNeedsWechatAndCopiesTheLink() {
        Backend.User user = login();
        // Without WeChat installed, copying the link still works, but sharing to WeChat shows a
        // toast and starts no activity.
        WXAPIFactory.setWXAppInstalled(false);
        ShareDialog share = Robolectric.buildActivity(ShareDialog.class).setup().get();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The click is retried until the copied text holds the user's uuid as referrer, since the
        // link may not be ready when the dialog opens.
        waitFor(() -> {
            share.findViewById(R.id.lianjie).performClick();
            return clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("referrer=" + user.profile.get("uuid"));
        });
        share.findViewById(R.id.wechat).performClick();
        assertEquals("分享失败，请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        WXAPIFactory.setWXAppInstalled(true);
        // pyq is likewise retried until the share starts an activity; its reply is then delivered
        // to WXEntryActivity.
        waitFor(() -> {
            share.findViewById(R.id.pyq).performClick();
            return shadowOf(share).peekNextStartedActivity() != null;
        });
        wechatAnswers(share);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsLogoutForgetsTheToken() {
        SettingActivity out = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Logged out, the logout button is hidden and the privacy entry opens a page whose ref
        // ends in privacy.html.
        assertEquals(View.GONE, out.findViewById(R.id.logout).getVisibility());
        out.findViewById(R.id.yinsi).performClick();
        assertTrue(shadowOf(out).getNextStartedActivity().getStringExtra("ref").endsWith("privacy.html"));

        Backend.User user = login();
        // The token is stored as a real login would store it, so logout must remove it from the
        // database; otherwise the following onCreate would log the user back in.
        DBHelper.getInstance(app).add("access_token", user.token);
        SettingActivity in = Robolectric.buildActivity(SettingActivity.class).setup().get();
        in.findViewById(R.id.logout).performClick();
        assertFalse(HelpConfig.islogin);
        ((CustomApplication) app).onCreate();
        assertFalse(HelpConfig.islogin);
    }

    @Test
    public void tipsDialogClosesOnlyByItsButtons() {
        Intent intent = new Intent(app, TipsDialog.class).putExtra("message", "m");
        TipsDialog tips = Robolectric.buildActivity(TipsDialog.class, intent).setup().get();
        // Back does not finish the TipsDialog; only its buttons, here channel, close it.
        tips.onBackPressed();
        assertFalse(tips.isFinishing());
        tips.findViewById(R.id.channel).performClick();
        assertTrue(tips.isFinishing());
    }
}
