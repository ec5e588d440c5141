/*
 * Shows a home screen where a WebView loads news channels fetched from the server, with a
 * horizontal tab strip and an expandable grid of the same channels, four per row, plus a daily
 * lucky-bag reward button. onLoad wires the buttons and the WebView client, then geturl fills cate
 * from the server reply. selcate indexes the chosen channel, and both views and the WebView client
 * read it. onResume refreshes the profile and, when logged in, asks getfudai for the bag state,
 * whose click handlers lead to showfudaitime or to showfudai and then sendfudai. The shared
 * HelpConfig.hasdialog flag keeps a second of these dialogs from opening while one is up.
 */
package com.evsanix.xclxx.view.tabactivity;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.DownloadTask;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.BaseActivity;
import com.evsanix.xclxx.view.WxLoginActivity;
import com.evsanix.xclxx.view.activity.NewsActivity;
import com.evsanix.xclxx.view.dialog.DeiFenUtils;

import java.util.List;
import java.util.regex.Pattern;

public class TabHomeActivity extends BaseActivity {

    /**
     * Channel list from the server reply; each entry is read for "title", "url" and "pattern". It
     * stays null until geturl succeeds, so the WebView client and the click handlers that index it
     * rely on that request having come back.
     */
    private List<ArrayMap<String, Object>> cate;
    private WebView webview;
    /**
     * Index into cate of the channel shown. It is also the tag of that channel's views in both the
     * strip and the grid, which is how the click handlers find the previous selection to reset it.
     */
    private int selcate = 0;
    private boolean gowx = false;

    @Override
    protected void onLoadContentView() {
        // Sizes the top spacer to the status bar height so the content starts below the bar.
        setContentView(R.layout.fragment_home);
        setStatusBarFullTransparent(false);
        TextView topheight = findViewById(R.id.topheight);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) topheight.getLayoutParams();
        lp1.height = getStatusBarHeight();
        topheight.setLayoutParams(lp1);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // Repeats the spacer sizing from onLoadContentView, this time with full transparency
        // switched on.
        setStatusBarFullTransparent(true);
        TextView topheight = findViewById(R.id.topheight);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) topheight.getLayoutParams();
        lp1.height = getStatusBarHeight();
        topheight.setLayoutParams(lp1);


        findViewById(R.id.close).setOnClickListener((v) -> {
            finish();
        });


        // Acts only when not logged in, opening WxLoginActivity; for a logged-in user a tap does
        // nothing here.
        findViewById(R.id.go_tixian).setOnClickListener((v) -> {
            if (!HelpConfig.islogin) {
                startActivity(WxLoginActivity.class);
            }
        });

        // Toggles the full channel panel and swaps the icon to match; the icon test reads the
        // visibility just after it was changed. Tapping the panel background below does the same,
        // so a tap outside the grid items closes it.
        findViewById(R.id.all).setOnClickListener((v) -> {
            findViewById(R.id.showallcates).setVisibility(findViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            ((ImageView) findViewById(R.id.all)).setImageResource(findViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? R.drawable.home_cates_all_close : R.drawable.home_cates_all);
        });

        findViewById(R.id.showallcates).setOnClickListener((v) -> {
            findViewById(R.id.showallcates).setVisibility(findViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            ((ImageView) findViewById(R.id.all)).setImageResource(findViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? R.drawable.home_cates_all_close : R.drawable.home_cates_all);
        });

        webview = findViewById(R.id.webview);
        webview.setVisibility(View.VISIBLE);
        initWebView(webview);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String u) {
                if (u.startsWith("http") || u.startsWith("https") || u.startsWith("ftp")) {
                    // The light-theme suffix is added to web links before any check, so the channel
                    // pattern and the ref passed to NewsActivity both see it; other schemes go as-is.
                    u = u + (u.contains("?") ? "&" : "?") + "preferscolortheme=light";
                    // A web link matching the current channel's "pattern" regex stays in this
                    // WebView. Below Android O it is loaded again through loadUrl and consumed; on
                    // O and later it falls through to the default handling at the end.
                    if (Pattern.compile(tostring(cate.get(selcate).get("pattern"))).matcher(u).find()) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            String finalU = u;
                            mActivity.runOnUiThread(() -> {
                                webview.loadUrl(finalU);
                            });
                            return true;
                        }
                    }
                    // Same pattern test again: a match does nothing here, so the URL reaches
                    // super, while a miss takes the link out of the WebView.
                    if (Pattern.compile(tostring(cate.get(selcate).get("pattern"))).matcher(u).find()) {

                    } else {
                        // links outside the current channel open in the news page
                        if (HelpConfig.islogin) {
                            Intent m = new Intent(mActivity, NewsActivity.class);
                            m.putExtra("ref", u);
                            startActivity(m);
                        } else {
                            startActivity(WxLoginActivity.class);
                        }
                        return true;
                    }
                } else {
                    // Other schemes go to an app that can view the URI, if PackageManager finds
                    // one. Every path of this branch returns true, so the WebView does not load
                    // such a URI itself, even when no app matches or parsing throws.
                    try {
                        Uri uri = Uri.parse(u);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        List<ResolveInfo> packages = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (packages.size() > 0) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            return true;
                        } else {
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, u);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any SSL error cancels the load instead of proceeding.
                sslErrorHandler.cancel();
            }
        });

        webview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // Downloads go to DownloadTask with the current time in milliseconds as its second
            // argument.
            new DownloadTask(mActivity, String.valueOf(System.currentTimeMillis()), url, null, false);
        });
        // Starts the channel request; everything that reads cate waits on its reply.
        geturl();

    }


    /**
     * Requests the channel list and rebuilds both the tab strip (cates) and the grid panel
     * (allcates) from it, styling the selcate entry as selected and loading its URL. Both
     * containers are cleared first so a repeated call does not duplicate entries.
     */
    private void geturl() {
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> m) {
                // The list is read from "result" if the reply has that key, else from "list".
                cate = (List<ArrayMap<String, Object>>) m.get(m.containsKey("result") ? "result" : "list");
                // The light-theme parameter is joined with "&" onto the stored channel URL.
                webview.loadUrl(tostring(cate.get(selcate).get("url")) + "&preferscolortheme=light");
                LinearLayout cates = findViewById(R.id.cates);
                cates.removeAllViews();
                LinearLayout linearLayout = findViewById(R.id.allcates);
                linearLayout.removeAllViews();
                int row = 0;
                // Grid cell width is the screen width minus 60dp, split across four cells. For a
                // 1080px screen at 3x density, (1080 - 180) / 4 = 225px per cell; the 6dp side
                // margins take 48dp of each row.
                int width = (mActivity.getWindowManager().getDefaultDisplay().getWidth() - HelperUtils.dipToPx(mActivity, 60)) / 4;
                for (int index = 0; index < cate.size(); index++) {
                    View view = View.inflate(mActivity, R.layout.item_news_cate, null);
                    TextView name = view.findViewById(R.id.name);
                    name.setText(tostring(cate.get(index).get("title")));
                    name.setTextSize(index == selcate ? 20f : 16f);
                    name.setTextColor(Color.parseColor(index == selcate ? "#323232" : "#848484"));
                    view.findViewById(R.id.tag).setVisibility(index == selcate ? View.VISIBLE : View.INVISIBLE);
                    // The index tag ties this tab to its grid item and is what selcate is compared
                    // against.
                    view.setTag(index);
                    // Resets the previously selected tab and grid item, found by their tag equal
                    // to the old selcate, then marks this one and loads its URL. The reset has to
                    // come before selcate changes, or the old views could no longer be found.
                    view.setOnClickListener((v) -> {
                        cates.findViewWithTag(selcate).findViewById(R.id.tag).setVisibility(View.INVISIBLE);
                        ((TextView) cates.findViewWithTag(selcate).findViewById(R.id.name)).setTextSize(16);
                        ((TextView) cates.findViewWithTag(selcate).findViewById(R.id.name)).setTextColor(Color.parseColor("#848484"));

                        linearLayout.findViewWithTag(selcate).setBackgroundResource(R.drawable.home_open_cates_item);
                        ((TextView) linearLayout.findViewWithTag(selcate)).setTextColor(Color.parseColor("#313538"));

                        selcate = parseint(v.getTag());

                        v.findViewById(R.id.tag).setVisibility(View.VISIBLE);
                        ((TextView) v.findViewById(R.id.name)).setTextSize(20);
                        ((TextView) v.findViewById(R.id.name)).setTextColor(Color.parseColor("#323232"));

                        linearLayout.findViewWithTag(selcate).setBackgroundResource(R.drawable.home_open_cates_item_sel);
                        ((TextView) linearLayout.findViewWithTag(selcate)).setTextColor(Color.parseColor("#ffffff"));

                        webview.loadUrl(tostring(cate.get(selcate).get("url")) + "&preferscolortheme=light");
                    });
                    cates.addView(view);

                    // the expanded channel panel holds four items per row
                    LinearLayout layout;
                    // Every fourth channel starts a new row; row counts the rows made so far. For
                    // example, index 5 goes into "layout1", which was made at index 4.
                    if (index % 4 == 0) {
                        layout = new LinearLayout(mActivity);
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        layout.setTag("layout" + (row));
                        linearLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        row = row + 1;
                    } else {
                        layout = linearLayout.findViewWithTag("layout" + (row - 1));
                    }

                    TextView ti = new TextView(mActivity);
                    ti.setText(tostring(cate.get(index).get("title")));
                    ti.setTextSize(14);
                    ti.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    ti.setTextColor(Color.parseColor(index == selcate ? "#ffffff" : "#313538"));
                    ti.setBackgroundResource(index == selcate ? R.drawable.home_open_cates_item_sel : R.drawable.home_open_cates_item);
                    ti.setGravity(Gravity.CENTER);
                    ti.setTag(index);
                    // Tapping a grid item scrolls the strip so its tab is in view, then clicks
                    // that tab to reuse its selection logic and closes the panel.
                    ti.setOnClickListener((v) -> {
                        View cateview = cates.findViewWithTag(v.getTag());
                        HorizontalScrollView scrollView = findViewById(R.id.classtype);
                        // If the tab's right edge is past the visible right edge, scroll right by
                        // the overshoot plus one tab width. With strip width 1000, scrollX 0 and a
                        // tab from 1100 to 1250, that scrolls by 1250 - 1000 + 150 = 400.
                        if (scrollView.getWidth() + scrollView.getScrollX() < cateview.getRight()) {
                            scrollView.smoothScrollBy(cateview.getRight() - (scrollView.getWidth() + scrollView.getScrollX()) + cateview.getWidth(), 0);
                        }
                        // If the tab starts left of the visible area, scroll left by the gap plus
                        // one tab width, which gives a negative dx.
                        if (scrollView.getScrollX() > cateview.getLeft()) {
                            scrollView.smoothScrollBy(cateview.getLeft() - scrollView.getScrollX() - cateview.getWidth(), 0);
                        }
                        cates.findViewWithTag(v.getTag()).performClick();
                        findViewById(R.id.showallcates).setVisibility(View.GONE);
                        ((ImageView) findViewById(R.id.all)).setImageResource(R.drawable.home_cates_all);

                    });
                    // Each cell is the computed width by 43dp, with 6dp on every side.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, HelperUtils.dipToPx(mActivity, 43));
                    param.leftMargin = HelperUtils.dipToPx(mActivity, 6);
                    param.rightMargin = HelperUtils.dipToPx(mActivity, 6);
                    param.topMargin = HelperUtils.dipToPx(mActivity, 6);
                    param.bottomMargin = HelperUtils.dipToPx(mActivity, 6);
                    layout.addView(ti, param);
                }

            }
        }, "GET").execute("https://app-backend.example/api/v2/news/channels/android?catid=0", null);
    }

    /**
     * Asks the server for the lucky-bag state and rebinds the bag button. Status 0 means it was
     * already claimed today, a positive interval means a wait remains, and otherwise the bag can
     * be opened. Each call replaces the earlier click listener.
     */
    private void getfudai() {
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> m) {
                if (parseint(m.get("status")) == 0) {
                    //明天在来
                    setText(R.id.fudai_state, "明天再领");
                    findViewById(R.id.fudai).setOnClickListener((v) -> {
                        HelperUtils.showToast(mActivity, "明天再领");
                    });
                } else {
                    if (parseint(m.get("interval")) > 0) {
                        // interval is taken as seconds and multiplied by 1000 for stringForTime,
                        // so 90 becomes 90000.
                        setText(R.id.fudai_state, "看资讯 " + HelperUtils.stringForTime(parseint(m.get("interval")) * 1000));
                        findViewById(R.id.fudai).setOnClickListener((v) -> {
                            // The listener reads the interval from this reply's map, so a tap
                            // shows the time captured at the last refresh, not a live countdown.
                            showfudaitime(HelperUtils.stringForTime(parseint(m.get("interval")) * 1000));
                        });
                    } else {
                        //可以领
                        findViewById(R.id.fudai).setOnClickListener((v) -> {
                            showfudai();
                        });
                        setText(R.id.fudai_state, "点击开启福袋");
                    }
                }
            }
        }, "GET").execute("https://app-backend.example/api/v2/reward/pocket", null);
    }

    /**
     * Shows a non-cancellable dialog with the remaining wait and a rotating glow; both buttons
     * only dismiss it and release hasdialog.
     */
    private void showfudaitime(String interval) {
        try {
            // Skips when the activity is closing or another dialog already holds
            // HelpConfig.hasdialog; otherwise it takes that flag until the dialog is dismissed.
            if (mActivity.isFinishing())
                return;
            if (HelpConfig.hasdialog)
                return;
            HelpConfig.hasdialog = true;
            AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            Window window = dialog.getWindow();
            // The custom layout is set on the window after show, replacing the content the dialog
            // puts in place when it is shown.
            dialog.show();
            window.setContentView(R.layout.dialog_fudai_tip);
            dialog.setCancelable(false);
            setText(window, R.id.time, interval);
            window.findViewById(R.id.ok).setOnClickListener((v) -> {
                dialog.dismiss();
                HelpConfig.hasdialog = false;
            });
            window.findViewById(R.id.channel).setOnClickListener((v) -> {
                dialog.dismiss();
                HelpConfig.hasdialog = false;
            });
            Animation rotate = AnimationUtils.loadAnimation(mActivity, R.anim.rotate);//绑定rotate.xml动画文件
            LinearInterpolator lin = new LinearInterpolator(); //实例化LinearInterpolator类，用于控制动画的旋转速度
            rotate.setInterpolator(lin);//有setInterpolator()方法控制动画的变化速度，显示出来的就是匀速的
            window.findViewById(R.id.guanghuan).startAnimation(rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the bag-opening dialog with a Lottie animation; when the animation ends, the claim is
     * sent and the dialog is closed.
     */
    private void showfudai() {
        try {
            if (mActivity.isFinishing())
                return;
            if (HelpConfig.hasdialog)
                return;
            // hasdialog stays set while the claim is sent. onFail and onError in sendfudai, the
            // reward dialog's close and a cancelled opening clear it.
            HelpConfig.hasdialog = true;
            AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_fudai);
            dialog.setCancelable(false);
            LottieAnimationView lottieAnimationView = window.findViewById(R.id.lottie);
            lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    sendfudai();
                    dialog.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    HelpConfig.hasdialog = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the claim to the same pocket endpoint that getfudai reads, using the constructor
     * without a method argument, where getfudai passes "GET".
     */
    private void sendfudai() {
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> m) {
                // On success shows the reward dialog with the coin count and coupon amount from
                // the reply; a coupon value that is not numeric makes Float.parseFloat throw here.
                DeiFenUtils.getInstance().show(mActivity, 0, parseint(m.get("coin")), 0f, Float.parseFloat(tostring(m.get("coupon"))), "", "开启福袋", new DeiFenUtils.DeiFenCall() {
                    @Override
                    public void onClose() {
                        // Closing the reward dialog calls onResume to refresh the point balance
                        // and rebind the bag button for its new state.
                        onResume();
                    }
                });
            }

            @Override
            public void onFail(ArrayMap<String, Object> jsonObject, Context context) {
                super.onFail(jsonObject, context);
                // A failed claim releases the dialog flag so the bag can be tried again.
                HelpConfig.hasdialog = false;
            }

            @Override
            public void onError() {
                HelpConfig.hasdialog = false;
            }
        }).execute("https://app-backend.example/api/v2/reward/pocket", null);
    }


    /**
     * Fills the header from the profile map. Null means logged out: a dash is shown and bag taps
     * go to login. Otherwise the "point" value is shown.
     */
    @Override
    protected void setProFile(ArrayMap<String, Object> m) {
        try {
            if (m == null) {
                //未登录
                setText(R.id.jinbi, "-");
                setText(R.id.fudai_state, "看资讯 开福袋");
                findViewById(R.id.fudai).setOnClickListener((v) -> {
                    startActivity(WxLoginActivity.class);
                });
            } else {
                setText(R.id.jinbi, m.get("point"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every return to this screen. It refreshes the profile from HelpConfig.usermap, and
     * only when logged in also reloads the bag state and calls updateuser.
     */
    @Override
    public void onResume() {
        super.onResume();
        setProFile(HelpConfig.usermap);
        if (HelpConfig.islogin) {
            getfudai();
            updateuser();
        }
    }
}
