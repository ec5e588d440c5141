package com.evsanix.xclxx.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.data.UserData;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.dialog.DialogCall;

/**
 * Base of every screen: onCreate calls onLoadContentView, then onLoad; plus the small helpers the
 * screens share.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    public Activity mActivity;
    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        onLoadContentView();
        onLoad(savedInstanceState);
    }

    /** Sets the content view; screens that set it in onLoad leave this as it is. */
    protected void onLoadContentView() {
    }

    protected void onLoad(Bundle savedInstanceState) {
    }

    /** Called with the user's profile, or null while logged out. */
    protected void setProFile(ArrayMap<String, Object> map) {
    }

    /** Reloads the user's profile and hands it to setProFile. */
    public void updateuser() {
        if (!HelpConfig.islogin) {
            setProFile(null);
            return;
        }
        new UserData(this, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                setProFile(result);
            }
        }).update();
    }

    @Override
    public void onClick(View view) {
    }

    public void setOnClickListener(int[] ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /** Content under a transparent status bar, with dark icons when dark is true. */
    public void setStatusBarFullTransparent(boolean dark) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | (dark ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0));
    }

    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /** The value, which may hold HTML, shown in the TextView of that id. */
    public void setText(int id, Object value) {
        setText((TextView) findViewById(id), value);
    }

    public void setText(View parent, int id, Object value) {
        setText((TextView) parent.findViewById(id), value);
    }

    public void setText(Window window, int id, Object value) {
        setText((TextView) window.findViewById(id), value);
    }

    public void setText(Activity activity, int id, Object value) {
        setText((TextView) activity.findViewById(id), value);
    }

    private void setText(TextView view, Object value) {
        view.setText(Html.fromHtml(tostring(value)));
    }

    /** "" for null, else String.valueOf. */
    public String tostring(Object o) {
        return HelperUtils.tostring(o);
    }

    /** The whole part of a number or numeric text; 0 when there is none. */
    public int parseint(Object o) {
        return HelperUtils.parseint(o);
    }

    public boolean strempty(Object o) {
        return o == null || o.toString().length() == 0;
    }

    public int diptopx(int dp) {
        return HelperUtils.dipToPx(this, dp);
    }

    public void showToast(String text) {
        HelperUtils.showToast(this, text);
    }

    /**
     * A message dialog (HTML). single: one button, which closes it and calls onConfirm(); otherwise
     * the button and the cancel view hand the dialog to onConfirm(dialog) / onCancel(dialog), which
     * close it.
     */
    public void showTipsDialog(String title, String html, String button, boolean single, DialogCall call) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_tips);
        setText(window, R.id.title, title);
        setText(window, R.id.message, html);
        setText(window, R.id.ok, button);
        window.findViewById(R.id.ok).setOnClickListener(v -> {
            if (single) dialog.dismiss();
            if (call == null) return;
            call.onConfirm();
            call.onConfirm(dialog);
        });
        View cancel = window.findViewById(R.id.channel);
        cancel.setVisibility(single ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> {
            if (call == null) {
                dialog.dismiss();
                return;
            }
            call.onCancel();
            call.onCancel(dialog);
        });
    }

    public void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
}
