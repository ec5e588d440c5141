/*
 * Runs a withdrawal screen that shows coin, red-packet and sign-in amount options as grids, lets
 * the user pick one and submits it, then tracks the payout. onResume shows the cached profile and
 * calls getdata, which fetches the union endpoint, refills jinbilist and hongbaolist, rebuilds
 * their grids and re-clicks the remembered selection so its highlight and task panel come back.
 * The withdraw buttons read has_wechat from HelpConfig.usermap: if it is not 1 they offer a WeChat
 * authorization request, otherwise they pass the selected item's jine to tixian. A successful
 * tixian opens showtixian, whose state-1 case starts a Timer that polls the payout state. The
 * selection indices, the *_first_sel flags, isauto_sel_count and firstload are shared between the
 * click handlers and getdata.
 */
package com.evsanix.xclxx.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.BaseActivity;
import com.evsanix.xclxx.view.custom.CustomApplication;
import com.evsanix.xclxx.view.dialog.DeiFenUtils;
import com.evsanix.xclxx.view.dialog.DialogCall;
import com.evsanix.xclxx.view.dialog.QianDaoDialog;
import com.evsanix.xclxx.view.tabactivity.TabTaskAcitivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TiXianNewActivity extends BaseActivity {
    /**
     * Polls the payout state while a state-1 dialog is open; it is null when no poll runs and is
     * cancelled by the dialog's close button, after the second poll reply, and in onDestroy.
     */
    Timer txtimer;
    /**
     * Set just before a WeChat authorization request is sent; the next onResume clears it and
     * removes the loading dialog shown with that request.
     */
    boolean hasgowx = false;
    /**
     * Replaced in onLoad by the intent's "act" extra; "jinbi" puts the red-packet grid in the
     * lower container and preselects the coin grid, while any other value uses the top container
     * and preselects the red-packet grid.
     */
    private String act = "jinbi";
    /**
     * Index into hongbaolist of the selected option, or -1 for none; because item views are tagged
     * with their integer index, it also finds the selected view through findViewWithTag.
     */
    private int hongbao_sel = -1;
    private List<ArrayMap<String, Object>> hongbaolist = new ArrayList<>();
    /**
     * Index into jinbilist of the selected coin option, or -1; used as a view tag in the same way
     * as hongbao_sel.
     */
    private int jinbi_sel = -1;
    private List<ArrayMap<String, Object>> jinbilist = new ArrayList<>();
    /**
     * Index of the selected sign-in option, or -1; items whose num is above 0 can never become
     * selected.
     */
    private int qiandao_sel = -1;
    /**
     * Index of the first sign-in item that has not been withdrawn; it is assigned only while it is
     * -1, so it keeps the first such index across grid rebuilds.
     */
    private int firsttag = -1;
    private List<ArrayMap<String, Object>> qiandaolist = new ArrayList<>();
    /**
     * Counts selection clicks across all grids; once it reaches 3, tapping the item that is
     * already selected clears the selection instead of re-selecting it.
     */
    private int isauto_sel_count = 0;
    /**
     * When true, the next getdata selects index 0 of that grid; onLoad sets one of these from act,
     * and tixian sets it again after a withdrawal from that grid.
     */
    private boolean hongbao_first_sel = false;
    private boolean jinbi_first_sel = false;
    private boolean qiandao_first_sel = false;
    /**
     * Consecutive sign-in days from the last getdata reply, passed to sethongbaoview as cont.
     */
    private int sign_in_days = 0;
    /**
     * True until the first getdata reply, which uses it to start isauto_sel_count at 2 rather than
     * 0.
     */
    private boolean firstload = true;
    /**
     * Number of poll replies received by the current timer; reset to 0 whenever a new poll starts.
     */
    int txcount = 0;

    /**
     * Sets the layout and resizes the topheight spacer to the height returned by
     * getStatusBarHeight, so it takes up the status bar strip.
     */
    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_tixian_new);
        setStatusBarFullTransparent(false);
        TextView top = findViewById(R.id.topheight);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) top.getLayoutParams();
        rl.height = getStatusBarHeight();
        top.setLayoutParams(rl);
    }

    /**
     * Wires every click listener and reads act before any data is loaded; the data itself arrives
     * through onResume.
     */
    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // RESULT_CANCELED is set only when isLastActivity reports TabTaskAcitivity; the activity
        // finishes either way, just as onBackPressed does.
        findViewById(R.id.back).setOnClickListener(v -> {
            if (((CustomApplication) getApplicationContext()).isLastActivity(TabTaskAcitivity.class)) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
            }
            finish();
        });

        // The launching intent must carry an "act" extra, because equals is called on the value
        // directly.
        act = getIntent().getStringExtra("act");
        if (act.equals("jinbi")) {
            jinbi_first_sel = true;
        } else {
            hongbao_first_sel = true;
        }

        findViewById(R.id.tixian_jilu).setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, DetailActivity.class);
            intent.putExtra("act", "tixian");
            startActivity(intent);
        });

        // This handler and the two below differ only in the grid they read and the pos they send:
        // 2 for red packets, 1 for coins.
        findViewById(R.id.tx_hongbao_btn).setOnClickListener(v -> {
            // Any has_wechat value that parses to something other than 1 is treated as unbound, so
            // the user is asked to bind first and no withdrawal is sent.
            if (parseint(HelpConfig.usermap.get("has_wechat")) != 1) {
                showTipsDialog("提示", "直接提现到您的微信钱包，请先绑定提现微信号", "去绑定", false, new DialogCall() {
                    @Override
                    public void onCancel(AlertDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(AlertDialog dialog) {
                        // If the install check fails, the request is not sent and the prompt stays
                        // open; the check is given its own failure message to show.
                        if (!HelperUtils.isInstallWxOrQQ(mContext, false, "绑定失败，请先安装微信")) {
                            return;
                        }
                        // Set before the loading dialog appears so that onResume, which runs on
                        // return from WeChat, can remove it.
                        hasgowx = true;
                        HelperUtils.loadDialog(mContext);
                        // nextInt(899999999) returns 0 to 899999998, so the suffix is always a
                        // 9-digit number from 100000000 to 999999998; for example, 0 gives
                        // "jyxzs_bind_100000000". The same value is stored globally and copied
                        // into the request.
                        HelpConfig.state = "jyxzs_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";//应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
                        req.state = HelpConfig.state;
                        HelperUtils.getWXapi(mContext).sendReq(req);
                        dialog.dismiss();
                    }
                });
            } else {
                // If no amount is selected, only a toast appears; otherwise the selected item's
                // jine is sent as a string.
                if (hongbao_sel == -1) {
                    showToast("请先选择提现金额");
                } else {
                    tixian(2, tostring(hongbaolist.get(hongbao_sel).get("jine")));
                }
            }
        });
        // This button belongs to the red-packet section shown at the top when act is not "jinbi";
        // its logic is the same as the lower button's.
        findViewById(R.id.tx_hongbao_btn_top).setOnClickListener(v -> {
            if (parseint(HelpConfig.usermap.get("has_wechat")) != 1) {
                showTipsDialog("提示", "直接提现到您的微信钱包，请先绑定提现微信号", "去绑定", false, new DialogCall() {
                    @Override
                    public void onCancel(AlertDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(AlertDialog dialog) {
                        if (!HelperUtils.isInstallWxOrQQ(mContext, false, "绑定失败，请先安装微信")) {
                            return;
                        }
                        hasgowx = true;
                        HelperUtils.loadDialog(mContext);
                        HelpConfig.state = "jyxzs_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";//应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
                        req.state = HelpConfig.state;
                        HelperUtils.getWXapi(mContext).sendReq(req);
                        dialog.dismiss();
                    }
                });
            } else {
                if (hongbao_sel == -1) {
                    showToast("请先选择提现金额");
                } else {
                    tixian(2, tostring(hongbaolist.get(hongbao_sel).get("jine")));
                }
            }
        });
        // The coin withdrawal button sends pos 1 with the jine of the selected coin option.
        findViewById(R.id.tx_jinbi_btn).setOnClickListener(v -> {
            if (parseint(HelpConfig.usermap.get("has_wechat")) != 1) {
                showTipsDialog("提示", "直接提现到您的微信钱包，请先绑定提现微信号", "去绑定", false, new DialogCall() {
                    @Override
                    public void onCancel(AlertDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(AlertDialog dialog) {
                        if (!HelperUtils.isInstallWxOrQQ(mContext, false, "绑定失败，请先安装微信")) {
                            return;
                        }
                        hasgowx = true;
                        HelperUtils.loadDialog(mContext);
                        HelpConfig.state = "jyxzs_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";//应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
                        req.state = HelpConfig.state;
                        HelperUtils.getWXapi(mContext).sendReq(req);
                        dialog.dismiss();
                    }
                });
            } else {
                if (jinbi_sel == -1) {
                    showToast("请先选择提现金额");
                } else {
                    tixian(1, tostring(jinbilist.get(jinbi_sel).get("jine")));
                }
            }
        });

        // Sends the authorization request straight away, with no prompt; once getdata sees
        // has_wechat equal to 1, it replaces this listener with one that does nothing.
        findViewById(R.id.bindwx).setOnClickListener(v -> {
            if (!HelperUtils.isInstallWxOrQQ(mContext, false, "绑定失败，请先安装微信")) {
                return;
            }
            hasgowx = true;
            HelperUtils.loadDialog(mContext);
            HelpConfig.state = "jyxzs_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";//应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
            req.state = HelpConfig.state;
            HelperUtils.getWXapi(mContext).sendReq(req);
        });
    }

    /**
     * Rebuilds the red-packet grid from hongbaolist, three items per row, with a hidden task panel
     * after each row. cont is the consecutive sign-in day count, signstus is 0 when the sign-in
     * button should read "去签到", gc is the count used for "eliminate" conditions, and cash_balance
     * is the current red-packet balance.
     */
    private void sethongbaoview(final int cont, final int signstus, final int gc, final float cash_balance) {
        LinearLayout hongbao_container;
        // The section is placed below the coin grid when act is "jinbi" and at the top otherwise;
        // getdata looks up the same section when it re-clicks the selection.
        if (act.equals("jinbi")) {
            hongbao_container = findViewById(R.id.tx_hongbao_list);
            findViewById(R.id.tx_hongbao).setVisibility(View.VISIBLE);
        } else {
            hongbao_container = findViewById(R.id.tx_hongbao_list_top);
            findViewById(R.id.tx_hongbao_top).setVisibility(View.VISIBLE);
        }
        // Clearing first makes each getdata reply replace the grid rather than add to it, and it
        // drops the views that held the old highlight.
        hongbao_container.removeAllViews();
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // Each item gets a third of the screen width after diptopx(74) is taken off; for example,
        // a 1080px screen where diptopx(74) is 222 gives (1080-222)/3 = 286px.
        int item_width = (width - diptopx(74)) / 3;
        for (int i = 0; i < hongbaolist.size(); i++) {
            View view = View.inflate(mContext, R.layout.item_tixian_new, null);
            // The Integer tag lets findViewWithTag(hongbao_sel) find this view, and lets
            // parseint(getTag()) turn it back into an index.
            view.setTag(i);
            RelativeLayout layout_jine = view.findViewById(R.id.layout_jine);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) layout_jine.getLayoutParams();
            rl.width = item_width;
            layout_jine.setLayoutParams(rl);
            ArrayMap<String, Object> map = hongbaolist.get(i);
            setText(view, R.id.money, map.get("jine") + "元");
            // Badge values of 0 or less leave the badge hidden. 3 shows the remaining count from
            // num, 4 shows tip, 5 shows an image with no text, and any other positive value uses
            // the xinren image when it is 1 and the miao image otherwise.
            int badge = parseint(map.get("badge"));
            if (badge > 0) {
                if (badge == 3) {
                    setText(view, R.id.badge_txt, "今日剩" + map.get("num") + "次");
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(R.drawable.tixian_new_shengyu);
                } else if (badge == 4) {
                    setText(view, R.id.badge_txt, map.get("tip"));
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(R.drawable.tixian_new_zuigao);
                } else if (badge == 5) {
                    setText(view, R.id.badge_txt, "");
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(R.drawable.tixian_new_fuli);
                } else {
                    setText(view, R.id.badge_txt, "");
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(
                            badge == 1 ? R.drawable.tixian_new_xinren : R.drawable.tixian_new_miao);
                }
                view.findViewById(R.id.badge).setVisibility(View.VISIBLE);
            }
            setText(view, R.id.tip, map.get("tip"));
            // The zg_tag marker appears only when tip is exactly "最高".
            view.findViewById(R.id.zg_tag).setVisibility(tostring(map.get("tip")).equals("最高") ? View.VISIBLE : View.GONE);
            LinearLayout layout = null;
            // Each index divisible by 3 starts a new row tagged layout_h_<row> and adds that row's
            // hidden panel, tagged layout_task_<row>, right after it, so the panel sits under its
            // row. Other indices join their row by tag; for example, i=4 gives row 4/3 = 1,
            // created at i=3.
            if (i % 3 == 0) {
                layout = new LinearLayout(mContext);
                layout.setTag("layout_h_" + i / 3);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                hongbao_container.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                View view_inc = View.inflate(mContext, R.layout.item_tixian_new_task, null);
                view_inc.setVisibility(View.GONE);
                view_inc.setTag("layout_task_" + i / 3);
                hongbao_container.addView(view_inc);
            } else {
                layout = hongbao_container.findViewWithTag("layout_h_" + i / 3);
            }
            if (layout != null) {
                layout.addView(view);
            }

            final ArrayMap<String, Object> finalMap = map;
            // The click first clears the old selection's panel, marker and border, then either
            // deselects or selects this item and fills in its row's panel.
            view.setOnClickListener(view1 -> {
                if (hongbao_sel > -1) {
                    hongbao_container.findViewWithTag("layout_task_" + hongbao_sel / 3).setVisibility(View.GONE);
                    hongbao_container.findViewWithTag(hongbao_sel).findViewById(R.id.item_sel).setVisibility(View.GONE);
                    hongbao_container.findViewWithTag(hongbao_sel).findViewById(R.id.layout_jine).setBackgroundResource(R.drawable.tixian_item_border);
                }
                // Tapping the selected item clears the selection only once isauto_sel_count has
                // reached 3. Below that, the item is selected again, which lets getdata's
                // automatic clicks restore a selection without toggling it off.
                if (hongbao_sel == parseint(view1.getTag())
                        && isauto_sel_count >= 3) {
                    hongbao_sel = -1;
                    return;
                }
                isauto_sel_count++;
                hongbao_sel = parseint(view1.getTag());
                view1.findViewById(R.id.item_sel).setVisibility(View.VISIBLE);
                view1.findViewById(R.id.layout_jine).setBackgroundResource(R.drawable.tixian_item_sel_border);
                // Items with no cond_type get a highlight but no task panel.
                if (!strempty(finalMap.get("cond_type"))) {
                    View inc = hongbao_container.findViewWithTag("layout_task_" + parseint(view1.getTag()) / 3);
                    // measure(0, 0) measures with unspecified specs, which gives a measured width;
                    // the arrow is then placed at the item's left edge plus half that width, minus
                    // diptopx(17). For example, left 286 and width 286 give 429 - diptopx(17).
                    view1.measure(0, 0);
                    ImageView jiantou = inc.findViewById(R.id.tixian_jiantou);
                    LinearLayout.LayoutParams lrl = (LinearLayout.LayoutParams) jiantou.getLayoutParams();
                    lrl.leftMargin = view1.getLeft() + view1.getMeasuredWidth() / 2 - diptopx(17);
                    jiantou.setLayoutParams(lrl);
                    ProgressBar jindu = inc.findViewById(R.id.jindu);
                    // The progress bar works in hundredths so that fractional yuan can be shown;
                    // for example, jine "0.5" gives max 50, and a cash_balance of 0.25 gives
                    // progress 25. Both jine and cash_balance must parse as floats.
                    if ("jinbi".equals(finalMap.get("cond_type"))) {
                        jindu.setMax((int) (Float.parseFloat(tostring(finalMap.get("jine"))) * 100));
                        jindu.setProgress((int) (cash_balance * 100));
                        setText(inc, R.id.jindu_text, cash_balance + "/" + finalMap.get("jine"));
                        setText(inc, R.id.showdesc, "需<font color='#FC0C0C'>" + finalMap.get("jine") + "</font>元红包，当前有<font color='#FC0C0C'>" + cash_balance + "</font>元红包");
                        inc.findViewById(R.id.btn).setVisibility(View.GONE);
                    } else if ("eliminate".equals(finalMap.get("cond_type"))) {
                        jindu.setMax(parseint(finalMap.get("cond")));
                        jindu.setProgress(gc);
                        setText(inc, R.id.jindu_text, gc + "/" + finalMap.get("cond"));
                        setText(inc, R.id.showdesc, "需过<font color='#FC0C0C'>" + finalMap.get("cond") + "</font>关游戏并领取过关红包，还差<font color='#FC0C0C'>" + Math.max(parseint(finalMap.get("cond")) - gc, 0) + "</font>关");
                        inc.findViewById(R.id.btn).setVisibility(View.GONE);
                    } else {
                        jindu.setMax(parseint(finalMap.get("cond")));
                        jindu.setProgress(cont);
                        setText(inc, R.id.jindu_text, cont + "/" + finalMap.get("cond"));
                        setText(inc, R.id.showdesc, "需连续签到<font color='#FC0C0C'>" + finalMap.get("cond") + "天</font>，当前已连续签到<font color='#FC0C0C'>" + cont + "天</font>");
                        setText(inc, R.id.btn, signstus == 0 ? "去签到" : "今日已签");
                        inc.findViewById(R.id.btn).setBackgroundResource(signstus == 0 ? R.drawable.tixian_task_btn : R.drawable.tixian_task_btn_hui);
                        // The button acts only when signstus is 0. If isLastActivity reports
                        // QianDaoDialog, this activity finishes instead of starting another copy
                        // of that screen.
                        inc.findViewById(R.id.btn).setOnClickListener(v -> {
                            if (signstus == 0) {
                                if (((CustomApplication) getApplicationContext()).isLastActivity(QianDaoDialog.class)) {
                                    finish();
                                } else {
                                    startActivity(QianDaoDialog.class);
                                }
                            }
                        });
                        inc.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                    }
                    inc.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Rebuilds the coin grid from jinbilist with the same layout, tags and badges as the
     * red-packet grid, but without tip text or zg_tag. Only a cond_type of "jinbi" fills the task
     * panel, comparing point with cond as whole coins; other cond types get a highlight only.
     */
    private void setjinbiview(final int point) {
        LinearLayout tx_jinbi_list = findViewById(R.id.tx_jinbi_list);
        tx_jinbi_list.removeAllViews();
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int item_width = (width - diptopx(74)) / 3;
        for (int i = 0; i < jinbilist.size(); i++) {
            View view = View.inflate(mContext, R.layout.item_tixian_new, null);
            view.setTag(i);
            RelativeLayout layout_jine = view.findViewById(R.id.layout_jine);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) layout_jine.getLayoutParams();
            rl.width = item_width;
            layout_jine.setLayoutParams(rl);
            ArrayMap<String, Object> map = jinbilist.get(i);
            setText(view, R.id.money, map.get("jine") + "元");
            int badge = parseint(map.get("badge"));
            if (badge > 0) {
                if (badge == 3) {
                    setText(view, R.id.badge_txt, "今日剩" + map.get("num") + "次");
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(R.drawable.tixian_new_shengyu);
                } else if (badge == 4) {
                    setText(view, R.id.badge_txt, map.get("tip"));
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(R.drawable.tixian_new_zuigao);
                } else if (badge == 5) {
                    setText(view, R.id.badge_txt, "");
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(R.drawable.tixian_new_fuli);
                } else {
                    setText(view, R.id.badge_txt, "");
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(
                            badge == 1 ? R.drawable.tixian_new_xinren : R.drawable.tixian_new_miao);
                }
                view.findViewById(R.id.badge).setVisibility(View.VISIBLE);
            }
            LinearLayout layout = null;
            if (i % 3 == 0) {
                layout = new LinearLayout(mContext);
                layout.setTag("layout_h_" + i / 3);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                tx_jinbi_list.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                View view_inc = View.inflate(mContext, R.layout.item_tixian_new_task, null);
                view_inc.setVisibility(View.GONE);
                view_inc.setTag("layout_task_" + i / 3);
                tx_jinbi_list.addView(view_inc);
            } else {
                layout = tx_jinbi_list.findViewWithTag("layout_h_" + i / 3);
            }
            if (layout != null) {
                layout.addView(view);
            }

            final ArrayMap<String, Object> finalMap = map;
            view.setOnClickListener(view1 -> {
                // The old selection is cleared in the same way as in the red-packet grid, and the
                // same isauto_sel_count rule decides whether a repeat tap deselects.
                if (jinbi_sel > -1) {
                    tx_jinbi_list.findViewWithTag("layout_task_" + jinbi_sel / 3).setVisibility(View.GONE);
                    tx_jinbi_list.findViewWithTag(jinbi_sel).findViewById(R.id.item_sel).setVisibility(View.GONE);
                    tx_jinbi_list.findViewWithTag(jinbi_sel).findViewById(R.id.layout_jine).setBackgroundResource(R.drawable.tixian_item_border);
                }
                if (jinbi_sel == parseint(view1.getTag())
                        && isauto_sel_count >= 3) {
                    jinbi_sel = -1;
                    return;
                }
                isauto_sel_count++;
                jinbi_sel = parseint(view1.getTag());
                view1.findViewById(R.id.item_sel).setVisibility(View.VISIBLE);
                view1.findViewById(R.id.layout_jine).setBackgroundResource(R.drawable.tixian_item_sel_border);
                // For example, cond 5000 with point 3200 shows "3200/5000" and a bar at 3200 of
                // 5000.
                if (!strempty(finalMap.get("cond_type"))) {
                    if ("jinbi".equals(finalMap.get("cond_type"))) {
                        View inc = tx_jinbi_list.findViewWithTag("layout_task_" + parseint(view1.getTag()) / 3);
                        view1.measure(0, 0);
                        ImageView jiantou = inc.findViewById(R.id.tixian_jiantou);
                        LinearLayout.LayoutParams lrl = (LinearLayout.LayoutParams) jiantou.getLayoutParams();
                        lrl.leftMargin = view1.getLeft() + view1.getMeasuredWidth() / 2 - diptopx(17);
                        jiantou.setLayoutParams(lrl);
                        ProgressBar jindu = inc.findViewById(R.id.jindu);
                        jindu.setMax(parseint(finalMap.get("cond")));
                        jindu.setProgress(point);
                        setText(inc, R.id.jindu_text, point + "/" + finalMap.get("cond"));
                        setText(inc, R.id.showdesc, "需<font color='#FC0C0C'>" + finalMap.get("cond") + "</font>金币，当前有<font color='#FC0C0C'>" + point + "</font>金币");
                        inc.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Builds the sign-in grid from qiandaolist. Items already withdrawn are greyed out and cannot
     * be tapped, and open items are green with a sign-in progress panel when their cond_type is
     * "sign".
     */
    private void setqiandaoview(final int cont, final int signstus) {
        LinearLayout tx_qiandao_list = findViewById(R.id.tx_qiandao_list);
        tx_qiandao_list.removeAllViews();
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int item_width = (width - diptopx(74)) / 3;
        for (int i = 0; i < qiandaolist.size(); i++) {
            View view = View.inflate(mContext, R.layout.item_tixian_new, null);
            view.setTag(i);
            RelativeLayout layout_jine = view.findViewById(R.id.layout_jine);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) layout_jine.getLayoutParams();

            // A last item that does not fill the third slot of its row is made two items wide plus
            // diptopx(10); for example, with 5 items, index 4 has 4 % 3 = 1 and is stretched.
            if (i == qiandaolist.size() - 1 && i % 3 != 2) {
                rl.width = item_width * 2 + diptopx(10);
            } else {
                rl.width = item_width;
            }

            layout_jine.setLayoutParams(rl);
            ArrayMap<String, Object> map = qiandaolist.get(i);

            // A num above 0 marks the item as already withdrawn, with that amount shown; num must
            // parse as a float.
            if (Float.parseFloat(tostring(map.get("num"))) > 0) {
                setText(view, R.id.desc, "已提现");
                view.findViewById(R.id.desc).setVisibility(View.VISIBLE);
                setText(view, R.id.money, map.get("num") + "元");
                view.findViewById(R.id.layout_jine).setBackgroundResource(R.drawable.tixian_item_hui);
            } else {
                if (firsttag == -1) {
                    firsttag = i;
                }
                // Open items show "随机", except the last one, which always shows "1000元".
                setText(view, R.id.money, i == qiandaolist.size() - 1 ? "1000元" : "随机");
                view.findViewById(R.id.tag).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layout_jine).setBackgroundResource(R.drawable.tixian_item_lv);
            }

            int badge = parseint(map.get("badge"));
            if (badge > 0) {
                if (badge == 3) {
                    setText(view, R.id.badge_txt, "今日剩" + map.get("num") + "次");
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(R.drawable.tixian_new_shengyu);
                } else if (badge == 4) {
                    setText(view, R.id.badge_txt, map.get("tip"));
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(R.drawable.tixian_new_zuigao);
                } else if (badge == 5) {
                    setText(view, R.id.badge_txt, "");
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(R.drawable.tixian_new_fuli);
                } else {
                    setText(view, R.id.badge_txt, "");
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(
                            badge == 1 ? R.drawable.tixian_new_xinren : R.drawable.tixian_new_miao);
                }
                view.findViewById(R.id.badge).setVisibility(View.VISIBLE);
            }
            LinearLayout layout = null;
            if (i % 3 == 0) {
                layout = new LinearLayout(mContext);
                layout.setTag("layout_h_" + i / 3);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                tx_qiandao_list.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                View view_inc = View.inflate(mContext, R.layout.item_tixian_new_task, null);
                view_inc.setVisibility(View.GONE);
                view_inc.setTag("layout_task_" + i / 3);
                tx_qiandao_list.addView(view_inc);
            } else {
                layout = tx_qiandao_list.findViewWithTag("layout_h_" + i / 3);
            }
            if (layout != null) {
                layout.addView(view);
            }

            final ArrayMap<String, Object> finalMap = map;
            view.setOnClickListener(view1 -> {
                // Withdrawn items ignore taps, so qiandao_sel never points at one of them.
                if (Float.parseFloat(tostring(finalMap.get("num"))) > 0) {
                    return;
                }
                // The old selection goes back to the green background rather than the plain border
                // used by the other grids, because every selectable item here is an open one.
                if (qiandao_sel > -1) {
                    tx_qiandao_list.findViewWithTag("layout_task_" + qiandao_sel / 3).setVisibility(View.GONE);
                    tx_qiandao_list.findViewWithTag(qiandao_sel).findViewById(R.id.layout_jine).setBackgroundResource(R.drawable.tixian_item_lv);
                }
                if (qiandao_sel == parseint(view1.getTag())
                        && isauto_sel_count >= 3) {
                    qiandao_sel = -1;
                    return;
                }
                isauto_sel_count++;
                qiandao_sel = parseint(view1.getTag());
                view1.findViewById(R.id.layout_jine).setBackgroundResource(R.drawable.tixian_item_sel_border_lv);
                if (!strempty(finalMap.get("cond_type"))) {
                    if ("sign".equals(finalMap.get("cond_type"))) {
                        View inc = tx_qiandao_list.findViewWithTag("layout_task_" + parseint(view1.getTag()) / 3);
                        view1.measure(0, 0);
                        ImageView jiantou = inc.findViewById(R.id.tixian_jiantou);
                        LinearLayout.LayoutParams lrl = (LinearLayout.LayoutParams) jiantou.getLayoutParams();
                        lrl.leftMargin = view1.getLeft() + view1.getMeasuredWidth() / 2 - diptopx(17);
                        jiantou.setLayoutParams(lrl);
                        ProgressBar jindu = inc.findViewById(R.id.jindu);
                        jindu.setMax(parseint(finalMap.get("cond")));
                        jindu.setProgress(cont);
                        setText(inc, R.id.jindu_text, cont + "/" + finalMap.get("cond"));
                        setText(inc, R.id.showdesc, "需连续签到<font color='#FC0C0C'>" + finalMap.get("cond") + "天</font>，当前已连续签到<font color='#FC0C0C'>" + cont + "天</font>");
                        setText(inc, R.id.btn, signstus == 0 ? "去签到" : "今日已签");
                        inc.findViewById(R.id.btn).setBackgroundResource(signstus == 0 ? R.drawable.tixian_task_btn : R.drawable.tixian_task_btn_hui);
                        inc.findViewById(R.id.btn).setOnClickListener(v -> {
                            if (signstus == 0) {
                                if (((CustomApplication) getApplicationContext()).isLastActivity(QianDaoDialog.class)) {
                                    finish();
                                } else {
                                    startActivity(QianDaoDialog.class);
                                }
                            }
                        });
                        inc.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                        inc.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Shows a non-cancelable tip dialog whose ok view carries the title text; it returns early if
     * the activity is finishing, and exceptions raised while showing it are caught and printed.
     */
    private void showqiandaotip(String title, String message, boolean showdesc) {
        try {
            if (isFinishing()) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(mContext).create();
            final Window window = dialog.getWindow();
            // The custom layout is installed after show(), because AlertDialog sets up its own
            // content when it is first shown and would otherwise replace it.
            dialog.show();
            window.setContentView(R.layout.dialog_hongbao_qiandao);
            dialog.setCancelable(false);

            setText(window, R.id.ok, title);
            setText(window, R.id.message, message);
            if (showdesc) {
                window.findViewById(R.id.message_tag).setVisibility(View.VISIBLE);
            }
            // Both the ok and channel views only dismiss the dialog.
            window.findViewById(R.id.ok).setOnClickListener(view -> dialog.dismiss());
            window.findViewById(R.id.channel).setOnClickListener(view -> dialog.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the withdrawal options, balances and the bound account, then rebuilds the coin and
     * red-packet grids and restores their selections; it runs on every onResume and after each
     * successful withdrawal or ad.
     */
    final void getdata() {
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> item) {
                if (parseint(item.get("has_wechat")) == 1) {
                    // Once the account is bound, the bind entry is replaced with a no-op listener,
                    // the bind prompt is hidden, and the nickname and avatar are shown.
                    findViewById(R.id.bindwx).setOnClickListener(view -> {
                    });
                    findViewById(R.id.go_wx).setVisibility(View.GONE);
                    setText(R.id.wx_username, item.get("nickname"));
                    RequestOptions options = new RequestOptions();
                    options.transform(new CircleCrop());
                    // The avatar is loaded, cropped to a circle, only when its URL is not empty;
                    // otherwise the layout's default image stays.
                    if (!strempty(tostring(item.get("avatar")))) {
                        Glide.with(mContext).load(tostring(item.get("avatar"))).apply(options).into((ImageView) findViewById(R.id.avatar));
                    }
                    findViewById(R.id.userinfo).setVisibility(View.VISIBLE);
                }

                setText(R.id.caref_tip, item.get("caref_tip"));
                // The caution panel is hidden when caref_tip is empty.
                findViewById(R.id.tixian_tip_view).setVisibility(strempty(item.get("caref_tip")) ? View.GONE : View.VISIBLE);
                sign_in_days = parseint(item.get("sign_in_days"));

                jinbilist.clear();
                // items_1 holds the coin options and items_2 the red-packet options; both must be
                // lists of maps, because the casts are unchecked.
                jinbilist.addAll((List<ArrayMap<String, Object>>) item.get("items_1"));
                setjinbiview(parseint(item.get("point")));

                hongbaolist.clear();
                hongbaolist.addAll((List<ArrayMap<String, Object>>) item.get("items_2"));
                sethongbaoview(sign_in_days, parseint(item.get("sign_in_status")), parseint(item.get("eliminate_c")), Float.parseFloat(tostring(item.get("cash_balance"))));

                // A pending first-select flag becomes index 0, so a fresh entry or a withdrawal
                // just made selects that grid's first option.
                if (hongbao_first_sel) {
                    hongbao_first_sel = false;
                    hongbao_sel = 0;
                }
                if (jinbi_first_sel) {
                    jinbi_first_sel = false;
                    jinbi_sel = 0;
                }

                // Starting at 2 on the first load lets the single automatic click there bring the
                // count to 3, so the user's next tap on that item deselects it. Later loads start
                // at 0, so their automatic clicks (at most two) never deselect.
                isauto_sel_count = firstload ? 2 : 0;
                firstload = false;

                // The grids were just rebuilt, so clicking the view tagged with the remembered
                // index puts the highlight and task panel back on the new views.
                if (hongbao_sel > -1) {
                    findViewById(act.equals("jinbi") ? R.id.tx_hongbao : R.id.tx_hongbao_top).findViewWithTag(hongbao_sel).performClick();
                }

                if (jinbi_sel > -1) {
                    findViewById(R.id.tx_jinbi).findViewWithTag(jinbi_sel).performClick();
                }
            }
        }, "GET").execute("https://api.example/api/v3/cash/union", null);
    }

    /**
     * Sends a withdrawal request with pos (1 for coins, 2 for red packets) and the amount string
     * behind a loading dialog; for example, pos 1 and "0.3" send "pos=1&amount=0.3&" followed by
     * getparam's parameters.
     */
    private void tixian(final int pos, final String amount) {
        HelperUtils.loadDialog(mContext);
        new AsyncConnection(mContext, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> item) {
                // Clearing the index and raising the first-select flag make the reload that
                // follows select that grid's first option.
                if (pos == 1) {
                    jinbi_first_sel = true;
                    jinbi_sel = -1;
                }
                if (pos == 2) {
                    hongbao_first_sel = true;
                    hongbao_sel = -1;
                }
                // The result dialog, the profile refresh and the grid reload all start before the
                // loading dialog is removed.
                showtixian(pos, tostring(item.get("amount")), parseint(item.get("status")));
                updateuser();
                getdata();
                HelperUtils.removeLoadDialog();
            }

            @Override
            public void onFail(ArrayMap<String, Object> item, Context mContext) {
                try {
                    // A reply with no code gets -1 and falls through to the default failure
                    // handling.
                    int code = item.containsKey("code") ? parseint(item.get("code")) : -1;
                    // Each recognised code shows its own dialog, using details.title when present
                    // and "温馨提示" otherwise; all other codes are passed to super.onFail.
                    if (code == 40354) {
                        int count = 0;
                        String title = "温馨提示";
                        if (item.containsKey("details")) {
                            ArrayMap<String, Object> details = (ArrayMap<String, Object>) item.get("details");
                            // A missing or zero count makes showyuebz show the plain balance
                            // dialog instead of the ad offer.
                            count = details.containsKey("count") ? parseint(details.get("count")) : 0;
                            title = details.containsKey("title") ? tostring(details.get("title")) : "温馨提示";
                        }
                        showyuebz(title, tostring(item.get("message")), count == 0);
                    } else if (code == 40305) {
                        String title = "温馨提示";
                        if (item.containsKey("details")) {
                            ArrayMap<String, Object> details = (ArrayMap<String, Object>) item.get("details");
                            title = details.containsKey("title") ? tostring(details.get("title")) : "温馨提示";
                        }
                        showTipsDialog(title, tostring(item.get("message")), "去签到", true, new DialogCall() {
                            @Override
                            public void onConfirm() {
                                if (((CustomApplication) getApplicationContext()).isLastActivity(QianDaoDialog.class)) {
                                    finish();
                                } else {
                                    startActivity(QianDaoDialog.class);
                                }
                            }
                        });
                    } else if (code == 40360) {
                        // For this code, a dialog appears only when details contains vdown_id;
                        // without it, nothing is shown apart from the loading dialog being
                        // removed.
                        if (item.containsKey("details")) {
                            ArrayMap<String, Object> details = (ArrayMap<String, Object>) item.get("details");
                            String title = details.containsKey("title") ? tostring(details.get("title")) : "温馨提示";
                            if (details.containsKey("vdown_id")) {
                                int taskid = parseint(details.get("vdown_id"));
                                showTipsDialog(title, tostring(item.get("message")), "去完成", true, new DialogCall() {
                                    @Override
                                    public void onConfirm() {
                                        // If isLastActivity reports TabTaskAcitivity, the task id
                                        // goes back to it through RESULT_OK; otherwise a new
                                        // TabTaskAcitivity is started with the id. The activity
                                        // finishes in both cases.
                                        if (((CustomApplication) getApplicationContext()).isLastActivity(TabTaskAcitivity.class)) {
                                            Intent intent = new Intent();
                                            intent.putExtra("taskid", taskid);
                                            setResult(Activity.RESULT_OK, intent);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(mActivity, TabTaskAcitivity.class);
                                            intent.putExtra("taskid", taskid);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                });
                            }
                        }
                    } else if (code == 40361) {
                        String title = "温馨提示";
                        if (item.containsKey("details")) {
                            ArrayMap<String, Object> details = (ArrayMap<String, Object>) item.get("details");
                            title = details.containsKey("title") ? tostring(details.get("title")) : "温馨提示";
                        }
                        showTipsDialog(title, tostring(item.get("message")), "去完成", true, new DialogCall() {
                            @Override
                            public void onConfirm() {
                                ((CustomApplication) getApplicationContext()).finishAllActivity();
                            }
                        });
                    } else if (code == 40306) {
                        String title = "温馨提示";
                        if (item.containsKey("details")) {
                            ArrayMap<String, Object> details = (ArrayMap<String, Object>) item.get("details");
                            title = details.containsKey("title") ? tostring(details.get("title")) : "温馨提示";
                        }
                        showTipsDialog(title, tostring(item.get("message")), "好的", true, null);
                    } else {
                        super.onFail(item, mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HelperUtils.removeLoadDialog();
            }

            @Override
            public void onError() {
                HelperUtils.removeLoadDialog();
            }
        }).execute("https://api.example/api/v3/cash/union", "pos=" + pos + "&amount=" + amount + "&" + HelperUtils.getparam(mContext));
    }

    /**
     * Shows a non-cancelable balance dialog with the given title and message; nocount chooses the
     * ok image and decides whether ok just closes the dialog or offers an ad.
     */
    private void showyuebz(final String title, String message, final boolean nocount) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        final Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_tips_tx_ye);
        dialog.setCancelable(false);
        setText(window, R.id.title, title);
        setText(window, R.id.message, message);
        ((ImageView) window.findViewById(R.id.ok)).setImageResource(nocount ? R.drawable.tixian_yebuzu : R.drawable.dialog_tips_ye_btn);
        window.findViewById(R.id.ok).setOnClickListener(view -> {
            // nocount is true when details had no count or a count of 0. The OK button then only
            // dismisses. Otherwise it fetches a ticket and plays an ad before refreshing.
            if (nocount) {
                dialog.dismiss();
            } else {
                // The speed/index reply must contain a ticket, which is passed to loadTopOnAd with
                // slot 34. When the ad closes, the profile and grids are refreshed and a reward
                // dialog is built from reward and redbag; closing that dialog calls onResume
                // directly to reload again.
                new AsyncConnection(mActivity, new AsyncCallBack() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> item) {
                        dialog.dismiss();
                        AdLoad.getInstance().loadTopOnAd(mActivity, 34, tostring(item.get("ticket")), new AdLoad.LoadAdCallBack() {
                            @Override
                            public void onClose(ArrayMap<String, Object> reward) {
                                updateuser();
                                getdata();
                                DeiFenUtils.getInstance().show(mActivity, 0, parseint(reward.get("reward")), 0, Float.parseFloat(tostring(reward.get("redbag"))), "", "", new DeiFenUtils.DeiFenCall() {
                                    @Override
                                    public void onClose() {
                                        onResume();
                                    }
                                });
                            }
                        });
                    }
                }, "GET").execute("https://api.example/api/v3/speed/index", null);
            }
        });
        // The channel view closes the dialog without loading an ad.
        window.findViewById(R.id.channel).setOnClickListener(view -> {
            dialog.dismiss();
        });
    }

    /**
     * Shows the non-cancelable withdrawal result dialog. state 3 shows the finished image and
     * hides the time, state 1 shows an animated image, a 10-second estimate and starts polling,
     * and any other state shows the review image with a 1-3 working day estimate.
     */
    final void showtixian(final int pos, final String amount, final int state) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        final Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_xianjin);
        dialog.setCancelable(false);

        setText(window, R.id.money, amount);
        setText(window, R.id.title, pos == 3 ? "恭喜获得签到红包" : "提现申请成功");
        // An empty amount hides the money view and shows the ico view instead.
        window.findViewById(R.id.ico).setVisibility(strempty(amount) ? View.VISIBLE : View.GONE);
        window.findViewById(R.id.show_money).setVisibility(strempty(amount) ? View.GONE : View.VISIBLE);
        if (state == 3) {
            Glide.with(mActivity).load(R.drawable.dialog_xianjin_finish).into((ImageView) window.findViewById(R.id.step));
        } else if (state == 1) {
            Glide.with(mActivity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.dialog_xianjin_step_gif).into((ImageView) window.findViewById(R.id.step));
        } else {
            Glide.with(mActivity).load(R.drawable.dialog_xianjin_step_sh).into((ImageView) window.findViewById(R.id.step));
        }
        setText(window, R.id.time, state == 1 ? "预计需10秒" : "预计需1-3个工作日");
        TextView timetv = window.findViewById(R.id.time);
        LinearLayout.LayoutParams lrl = (LinearLayout.LayoutParams) timetv.getLayoutParams();
        // The time label is shifted to sit under the current step: 137dp for state 1 and 125dp
        // otherwise.
        lrl.leftMargin = diptopx(state == 1 ? 137 : 125);
        timetv.setLayoutParams(lrl);
        window.findViewById(R.id.time).setVisibility(state == 3 ? View.GONE : View.VISIBLE);
        setText(window, R.id.tip, state == 1 ? "预计10秒内到账，请留意您的微信钱包" : state == 2 ? "我们将在1-3个工作日内审核并打款，请留意您的微信钱包" : "已打款到您的微信钱包，请查看微信零钱明细");

        // Closing the dialog calls onResume directly to reload, then stops any poll so no later
        // reply can open a replacement dialog.
        window.findViewById(R.id.channel).setOnClickListener(view1 -> {
            dialog.dismiss();
            onResume();
            if (txtimer != null) {
                txtimer.cancel();
                txtimer = null;
            }
        });

        // A poll's state-1 reply swaps the dialog without starting another poll.
        if (state == 1 && txtimer == null) {
            // The count starts at 0 for each new poll, so the replace-and-stop logic below counts
            // only this timer's replies.
            txcount = 0;
            if (txtimer != null) {
                txtimer.cancel();
                txtimer = null;
            }

            // poll the withdrawal state every 6 seconds
            txtimer = new Timer();
            // The first poll runs 6 seconds after the dialog opens. Timer tasks run on a
            // background thread, so views and the request are handled on the UI thread.
            txtimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        new AsyncConnection(mContext, new AsyncCallBack() {
                            @Override
                            public void onSuccess(ArrayMap<String, Object> reply) {
                                // A poll whose state is 3, or any poll from the second one on,
                                // replaces this dialog with one built from the new state.
                                if (parseint(reply.get("state")) == 3 || txcount >= 1) {
                                    // The replacement is built while txtimer is still set, so the
                                    // nested call does not start a second poll.
                                    showtixian(pos, amount, parseint(reply.get("state")));
                                    dialog.dismiss();
                                }
                                // Trace: if the first reply is state 1, nothing changes and
                                // txcount becomes 1; the second reply always replaces the dialog,
                                // txcount becomes 2 and the timer stops. Polling therefore ends
                                // after two replies, about 12 seconds.
                                txcount++;
                                if (txcount >= 2) {
                                    if (txtimer != null) {
                                        txtimer.cancel();
                                        txtimer = null;
                                    }
                                }
                            }
                        }, "GET").execute("https://api.example/api/v2/cash/exchange/state", null);
                    });
                }
            }, 6000, 6000);
        }
    }

    /**
     * Fills the balance header from a profile map; the sign-in amount is always the fixed "1000元",
     * whatever the map holds, and a null map leaves the header unchanged.
     */
    @Override
    protected void setProFile(ArrayMap<String, Object> item) {
        if (item != null) {
            setText(R.id.hongbao, item.get("cash_balance") + "元");
            setText(R.id.hongbao_top, item.get("cash_balance") + "元");
            setText(R.id.jinbi, item.get("point"));
            setText(R.id.jinbi_to_money, "≈" + item.get("balance") + "元");

            setText(R.id.qiandao_money, "1000元");
        }
    }

    /**
     * Also called directly after dialogs close. It removes any loading dialog left by a WeChat
     * request, shows the cached profile, then refreshes the profile and the grids.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hasgowx) {
            hasgowx = false;
            HelperUtils.removeLoadDialog();
        }
        if (HelpConfig.usermap != null) {
            setProFile(HelpConfig.usermap);
        }
        updateuser();
        getdata();
    }

    /**
     * Cancels the payout poll so its task does not keep running once the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (txtimer != null) {
            txtimer.cancel();
            txtimer = null;
        }
    }

    /**
     * Finishes with RESULT_CANCELED for TabTaskAcitivity, the same as the back view, instead of
     * the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (((CustomApplication) getApplicationContext()).isLastActivity(TabTaskAcitivity.class)) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }
}
