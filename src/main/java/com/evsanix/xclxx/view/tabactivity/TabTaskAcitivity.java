/*
 * Shows the task list screen. It fetches the tasks from the server, builds one row for each
 * visible task, and wires each row to the screen or server flow that performs it. onResume first
 * draws the cached list in HelpConfig.task, then refreshes the user and the list. gettask stores
 * each response and settask redraws it, and countdown rows call gettask again when they reach
 * zero. Reward flows are chained through callbacks and lifecycle: install-and-try for task 27
 * (receiver, ad callbacks, goinserapp checked in onResume), the timed trial for tasks 30 and 31
 * (static timing fields, onPause, closeshiwanapp), voice ads, and calendar reminders with their
 * permission round trip.
 */
package com.evsanix.xclxx.view.tabactivity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.db.DBHelper;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.CalendarUtils;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.BaseActivity;
import com.evsanix.xclxx.view.WxLoginActivity;
import com.evsanix.xclxx.view.activity.CsjNewsActivity;
import com.evsanix.xclxx.view.activity.DetailActivity;
import com.evsanix.xclxx.view.activity.SettingPhoneActivity;
import com.evsanix.xclxx.view.activity.TiXianNewActivity;
import com.evsanix.xclxx.view.activity.VideoActivity;
import com.evsanix.xclxx.view.activity.WaiMaiActivity;
import com.evsanix.xclxx.view.activity.WebDouYinActivity;
import com.evsanix.xclxx.view.activity.ZhuanPanActivity;
import com.evsanix.xclxx.view.activity.bdnews.BdNewsCustomListActivity;
import com.evsanix.xclxx.view.activity.bdnews.BdNewsListActivity;
import com.evsanix.xclxx.view.custom.CustomApplication;
import com.evsanix.xclxx.view.dialog.DeiFenUtils;
import com.evsanix.xclxx.view.dialog.QianDaoDialog;
import com.evsanix.xclxx.view.dialog.ShareDialog;
import com.fendasz.moku.planet.entity.MokuOptions;
import com.fendasz.moku.planet.helper.MokuHelper;
import com.xlx.speech.voicereadsdk.bean.AdReward;
import com.xlx.speech.voicereadsdk.bean.AdSlot;
import com.xlx.speech.voicereadsdk.entrance.SimpleVoiceAdListener;
import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk;
import com.xlx.speech.voicereadsdk.entrance.VoiceAdLoadListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TabTaskAcitivity extends BaseActivity {

    /**
     * Id of the task to start at once. onLoad reads it from the launch intent, and the result
     * intent of request code 69 overwrites it; -1 means there is no task to start.
     */
    int taskid;
    /**
     * Countdown timers of rows in the waiting state. settask cancels and clears them before it
     * rebuilds, so timers of old rows stop ticking and cannot trigger another gettask; onDestroy
     * cancels them too.
     */
    private final List<CountDownTimer> timers = new ArrayList<>();

    public TabTaskAcitivity() {
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.fragment_task);
        setStatusBarFullTransparent(false);
        // The spacer's height is set to the status bar height, so content starts below the bar
        // while the bar is transparent. The cast assumes the spacer's parent is a RelativeLayout.
        TextView topheight = findViewById(R.id.topheight);
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) topheight.getLayoutParams(); //取控件textView当前的布局参数
        linearParams.height = getStatusBarHeight();
        topheight.setLayoutParams(linearParams);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {

        findViewById(R.id.close).setOnClickListener(view -> {
            finish();
        });
        // Both balance buttons open the withdrawal screen, and act tells it which balance to show.
        // If that screen is already the last activity, this screen only finishes and goes back to
        // it, so no second copy is stacked. Request code 69 lets the screen return a taskid, which
        // onActivityResult then starts.
        findViewById(R.id.go_tixian).setOnClickListener(v -> {
            if (((CustomApplication) getApplicationContext()).isLastActivity(TiXianNewActivity.class)) {
                finish();
                return;
            }
            Intent intent = new Intent(mContext, TiXianNewActivity.class);
            intent.putExtra("act", "jinbi");
            // Request code 69 is shared with the sign-in dialog. onActivityResult handles every
            // return with this code the same way.
            startActivityForResult(intent, 69);

        });
        findViewById(R.id.go_tixian_hongbao).setOnClickListener(v -> {
            if (((CustomApplication) getApplicationContext()).isLastActivity(TiXianNewActivity.class)) {
                finish();
                return;
            }
            Intent intent = new Intent(mContext, TiXianNewActivity.class);
            intent.putExtra("act", "hongbao");
            startActivityForResult(intent, 69);
        });
        // Logged-in users get the detail list with act suipian; guests are sent to the login
        // screen.
        findViewById(R.id.cg_title_layout).setOnClickListener(v -> {
            if (HelpConfig.islogin) {
                Intent intent = new Intent(mActivity, DetailActivity.class);
                intent.putExtra("act", "suipian");
                startActivity(intent);
            } else {
                startActivity(WxLoginActivity.class);
            }
        });

        // A taskid in the launch intent starts that task directly. 27 opens the install-and-try
        // offer, 30 and 31 start the timed trial, and any other id of 0 or more fetches video task
        // details for VideoTaskCallBack. The default of -1 skips all of this.
        taskid = this.getIntent().getIntExtra("taskid", -1);
        if (taskid > -1) {
            if (taskid == 27) {
                showshiwan();
            } else if (taskid == 30) {
                showshiwanthree(30);
            } else if (taskid == 31) {
                showshiwanthree(31);
            } else {
                // The id is added to the query string, so the server picks the task by this value
                // alone.
                new AsyncConnection(mActivity, new VideoTaskCallBack(TabTaskAcitivity.this), "GET").execute("https://api.example/api/v2/videodown/index?id=" + taskid, null);
            }
        }

    }

    /**
     * Fetches the task list, caches it in the shared HelpConfig.task and redraws from it.
     * Logged-in users send POST and guests send GET to the same path. It runs from onResume, after
     * a reward is claimed, and when a row's countdown ends.
     */
    final void gettask() {
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                HelpConfig.task = map;
                settask(HelpConfig.task);
            }
        }, HelpConfig.islogin ? "POST" : "GET").execute("https://api.example/api/v3/zhuan2/index", null);
    }

    /**
     * Rebuilds the list from the items array. Each item carries st (state), id (task kind), title,
     * desc, redbag, jinbi, high, rate, text and time. Items with st 3 are skipped and id 10 is
     * drawn as the sign-in row. Every other row gets reward tags, optional progress, and a button
     * whose look and click target depend on st. Any exception, such as a missing items list, is
     * printed, and the rows added so far stay on screen.
     */
    private void settask(ArrayMap<String, Object> map) {
        try {
            ArrayList<ArrayMap<String, Object>> tasks = (ArrayList) map.get("items");
            LinearLayout content = findViewById(R.id.content);
            // Old rows and their timers are dropped first, because this runs on every onResume and
            // every refresh.
            content.removeAllViews();
            timers.forEach(CountDownTimer::cancel);
            timers.clear();
            for (int i = 0; i < tasks.size(); i++) {
                ArrayMap<String, Object> item = tasks.get(i);
                int st = parseint(item.get("st"));
                int id = parseint(item.get("id"));
                if (st == 3) { //状态为3时不显示
                    continue;
                }
                View v = View.inflate(mActivity, R.layout.item_task, null);
                // Index 1 gets rounded top corners. The last index gets rounded bottom corners and
                // a hidden divider. Other rows keep the layout's background. Skipped st 3 items
                // still count in these indexes.
                if (i == 1) {
                    v.findViewById(R.id.task).setBackgroundResource(R.drawable.radius_white_top_10);
                } else if (i == tasks.size() - 1) {
                    v.findViewById(R.id.line).setVisibility(View.INVISIBLE);
                    v.findViewById(R.id.task).setBackgroundResource(R.drawable.radius_white_bottom_10);
                }
                // The sign-in row opens the sign-in dialog for result 69 when the user is logged
                // in. Its icon shows the not-done image only while st is 0.
                if (id == 10) {
                    setText(v, R.id.qiandao_title, item.get("title"));
                    setText(v, R.id.qiandao_desc, item.get("desc"));
                    v.setOnClickListener((view) -> {
                        if (HelpConfig.islogin) {
                            // Started for a result, so a taskid returned by the dialog starts the
                            // next task in onActivityResult.
                            startActivityForResult(new Intent(mContext, QianDaoDialog.class), 69);
                        } else {
                            startActivity(WxLoginActivity.class);
                        }
                    });
                    ((ImageView) v.findViewById(R.id.qiandao_btn)).setImageResource(st == 0 ? R.drawable.task_qiandao : R.drawable.task_qiandao_finish);
                    v.findViewById(R.id.qiandao).setVisibility(View.VISIBLE);
                } else {
                    setText(v, R.id.title, item.get("title"));
                    setText(v, R.id.desc, item.get("desc"));
                    // redbag may be a number or text. A number such as 5 is shown as +5, and its
                    // tag appears only when it is above 0. A value that fails parseInt is shown as
                    // it is, and its tag appears when it is not empty.
                    try {
                        int tixianquan = Integer.parseInt(tostring(item.get("redbag")));
                        setText(v, R.id.tixianquan_text, "+" + tixianquan);
                        v.findViewById(R.id.tixianquan).setVisibility(tixianquan > 0 ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        setText(v, R.id.tixianquan_text, item.get("redbag"));
                        v.findViewById(R.id.tixianquan).setVisibility(!strempty(item.get("redbag")) ? View.VISIBLE : View.GONE);
                    }
                    // The two high tags show only when the item has a high key equal to 1.
                    // Otherwise they are INVISIBLE and still take up their space in the row.
                    v.findViewById(R.id.zg_jinbi).setVisibility(item.containsKey("high") && parseint(item.get("high")) == 1 ? View.VISIBLE : View.INVISIBLE);
                    v.findViewById(R.id.zg_quan).setVisibility(item.containsKey("high") && parseint(item.get("high")) == 1 ? View.VISIBLE : View.INVISIBLE);
                    // jinbi is handled like redbag: numeric values get a plus sign and hide at 0,
                    // and other values are shown raw.
                    try {
                        int jinbi = Integer.parseInt(tostring(item.get("jinbi")));
                        setText(v, R.id.jinbi_text, "+" + jinbi);
                        v.findViewById(R.id.jinbi).setVisibility(jinbi > 0 ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        setText(v, R.id.jinbi_text, item.get("jinbi"));
                        v.findViewById(R.id.jinbi).setVisibility(!strempty(item.get("jinbi")) ? View.VISIBLE : View.GONE);
                    }
                    // rate holds the done and total amounts joined by a dollar sign. For example,
                    // 3$10 shows 3/10 and fills the bar to 3 of 10. For id 23, both parts are
                    // formatted with HelperUtils.forTime instead. Without a dollar sign the
                    // progress block stays hidden.
                    if (!strempty(item.get("rate")) && tostring(item.get("rate")).contains("$")) {
                        String[] jindu = tostring(item.get("rate")).split("\\$");
                        setText(v, R.id.jindu_text, id == 23 ? HelperUtils.forTime(parseint(jindu[0])) + "/" + HelperUtils.forTime(parseint(jindu[1])) : jindu[0] + "/" + jindu[1]);
                        ProgressBar jindu_pro = v.findViewById(R.id.jindu_pro);
                        jindu_pro.setMax(parseint(jindu[1]));
                        jindu_pro.setProgress(parseint(jindu[0]));
                        v.findViewById(R.id.jindu).setVisibility(View.VISIBLE);
                    }
                    // st 0 means not done. The row gets a blue button with the item's text, and
                    // setcheck picks what a click opens.
                    if (st == 0) {
                        setText(v, R.id.btn, tostring(item.get("text")));
                        v.findViewById(R.id.btn).setBackgroundResource(R.drawable.task_btn_lan);
                        v.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.btn_lingqu).setVisibility(View.GONE);
                        setcheck(id, v);
                    } else if (st == 1) {
                        int time = parseint(item.get("time"));
                        if (time > 0) {
                            timers.add(new CountDownTimer(time * 1000L, 1000) {
                                @Override
                                public void onTick(long l) {
                                    // One second is added to the remaining milliseconds before
                                    // formatting. With 4,300 ms left, the text is formatted from
                                    // 5,300 ms.
                                    setText(v, R.id.btn, HelperUtils.stringForTime((int) (l + 1000)));
                                }

                                @Override
                                public void onFinish() {
                                    // The finished countdown refreshes the whole list, and that
                                    // settask call cancels this timer's siblings and rebuilds
                                    // them.
                                    gettask();
                                }
                            }.start());
                            v.findViewById(R.id.btn).setBackgroundResource(R.drawable.task_btn_hui);
                            v.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.btn_lingqu).setVisibility(View.GONE);
                        } else {
                            v.setOnClickListener((view) -> {
                                // The id is captured per row, so each claim posts the id of the
                                // row that was tapped.
                                lingqu(id);
                            });
                            setText(v, R.id.btn, "去领取");
                            v.findViewById(R.id.btn_lingqu).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.btn).setVisibility(View.GONE);
                        }
                    } else {
                        // Any other st gets a grey button, but setcheckgo still lets some kinds be
                        // opened again.
                        setcheckgo(id, v);
                        setText(v, R.id.btn, tostring(item.get("text")));
                        v.findViewById(R.id.btn).setBackgroundResource(R.drawable.task_btn_hui);
                        v.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.btn_lingqu).setVisibility(View.GONE);
                    }
                    // Only the task block is shown here; the sign-in branch shows its own block.
                    // Each row therefore shows exactly one of the two.
                    v.findViewById(R.id.task).setVisibility(View.VISIBLE);
                }
                content.addView(v);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Claims the reward for task id by posting it to zhuan2/done. On success it refreshes the user
     * and the task list, then shows the reward dialog built from double, coin, redbag and ticket.
     * Closing that dialog runs onResume to redraw. Float.parseFloat throws inside the callback if
     * redbag is missing or not numeric.
     */
    private void lingqu(int id) {
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                updateuser();
                gettask();
                // The third value is fixed at 0f, and only redbag is passed as the fourth float.
                DeiFenUtils.getInstance().show(mActivity,
                        parseint(map.get("double")),
                        parseint(map.get("coin")),
                        0f,
                        Float.parseFloat(tostring(map.get("redbag"))),
                        tostring(map.get("ticket")),
                        "完成任务",
                        new DeiFenUtils.DeiFenCall() {
                            @Override
                            public void onClose() {
                                onResume();
                            }
                        });
            }
        }).execute("https://api.example/api/v3/zhuan2/done", "id=" + id);
    }

    /**
     * Sets the click action of a row with st 0. Guests get a login redirect on every row, whatever
     * the id. Some ids open a screen, some fetch data first and pass it to a callback class, and
     * 32 to 34 close this screen. Ids with no case get no click listener here.
     */
    private void setcheck(int id, View v) {
        if (!HelpConfig.islogin) {
            v.setOnClickListener((view) -> {
                startActivity(WxLoginActivity.class);
            });
            return;
        }
        switch (id) {
            case 1:
                v.setOnClickListener((view) -> {
                    startActivity(new Intent(mActivity, ShareDialog.class));
                });
                break;
            case 2:
                v.setOnClickListener((view) -> {
                    startActivity(new Intent(mActivity, SettingPhoneActivity.class));
                });
                break;
            case 3:
                v.setOnClickListener((view) -> {
                    showcalendar();
                });
                break;
            case 4:
                v.setOnClickListener((view) -> {
                    startActivity(new Intent(mActivity, ZhuanPanActivity.class));
                });
                break;
            case 5:
                v.setOnClickListener((view) -> {
                });
                break;
            case 6:
            case 11:
            case 13:
                v.setOnClickListener((view) -> {
                    // Ids 6, 11 and 13 fetch the video task details and pass the id on to
                    // ClickTaskCallBack. dianvideo maps 11 and 13 to their own ad slots.
                    new AsyncConnection(mActivity, new ClickTaskCallBack(TabTaskAcitivity.this, id), "GET").execute("https://api.example/api/v2/videodown/index?id=" + id, null);
                });
                break;
            case 7:
                //刷小视频
                v.setOnClickListener((view) -> {
                    // HelpConfig.isbdsdk chooses between the SDK-based and the plain version of
                    // the screen; case 8 makes the same choice.
                    startActivity(HelpConfig.isbdsdk ? TabSVideoSdkAcitivity.class : TabSVideoActivity.class);
                });
                break;
            case 8:
                //阅读赚红包
                v.setOnClickListener((view) -> {
                    startActivity(HelpConfig.isbdsdk ? TabHomeSdkActivity.class : TabHomeActivity.class);
                });
                break;
            case 9:
                v.setOnClickListener((view) -> {
                    // Requests the video task of type 1 and passes the reply to VideoTypeCallBack.
                    new AsyncConnection(mActivity, new VideoTypeCallBack(TabTaskAcitivity.this)).execute("https://api.example/api/v3/zhuan2/video", "type=" + 1);
                });
                break;
            case 14:
                //刷抖音赚钱
                v.setOnClickListener((view) -> {
                    startActivity(WebDouYinActivity.class);
                });

                break;
            case 15:
                //语音红包
                v.setOnClickListener((view) -> {
                    showyuyin();
                });

                break;
            case 16:
                //阿里巴巴
                v.setOnClickListener((view) -> {
                    // The reply goes to AliCallBack here, while setcheckgo uses AliGoCallBack for
                    // the same request.
                    new AsyncConnection(mActivity, new AliCallBack(TabTaskAcitivity.this), "GET").execute("https://api.example/api/v2/zhuan/aliaaa", null);
                });

                break;
            case 17:
                v.setOnClickListener((view) -> {
                    startActivity(WaiMaiActivity.class);
                });

                break;
            case 18:
                //美团
                v.setOnClickListener((view) -> {
                    // As with case 16, the st 0 row uses MtCallBack, and the finished row in
                    // setcheckgo uses MtGoCallBack.
                    new AsyncConnection(mActivity, new MtCallBack(TabTaskAcitivity.this), "GET").execute("https://api.example/api/v2/zhuan/mt", null);
                });
                break;
            case 21:
                //看点列表
                v.setOnClickListener((view) -> {
                    Intent intent = new Intent(mActivity, DetailActivity.class);
                    intent.putExtra("act", "kankan");
                    startActivity(intent);
                });

                break;
            case 22:
                v.setOnClickListener((view) -> {
                    Intent intent = new Intent(mActivity, VideoActivity.class);
                    // isfinsh is false here. setcheckgo passes true for the same screen when the
                    // task is already done.
                    intent.putExtra("isfinsh", false);
                    startActivity(intent);
                });
                break;
            case 24:
                //百度新闻
                v.setOnClickListener((view) -> {
                    // HelpConfig.iszzsdkrender chooses the custom-rendered news list over the
                    // standard one.
                    Intent intent = new Intent(mActivity, HelpConfig.iszzsdkrender ? BdNewsCustomListActivity.class : BdNewsListActivity.class);
                    intent.putExtra("isfinsh", false);
                    startActivity(intent);
                });
                break;
            case 25:
                //截图任务
                v.setOnClickListener((view) -> {
                    openmg();
                });
                break;
            case 26:
                //穿山甲信息流
                v.setOnClickListener((view) -> {
                    startActivity(CsjNewsActivity.class);
                });
                break;
            case 27:
                v.setOnClickListener((view) -> {
                    showshiwan();
                });
                break;
            case 30:
                v.setOnClickListener((view) -> {
                    showshiwanthree(30);
                });
                break;
            case 31:
                v.setOnClickListener((view) -> {
                    showshiwanthree(31);
                });
                break;
            case 32:
            case 33:
            case 34:
                // Ids 32 to 34 only close this screen, which returns to the screen below.
                v.setOnClickListener((view) -> {
                    finish();
                });
                break;
        }
    }

    /**
     * Sets the click action for rows whose st is neither 0 nor 1, so finished tasks of these kinds
     * can be opened again. Unlike setcheck, it does not check login. It uses the Go callbacks for
     * 16 and 18 and passes isfinsh true. Ids with no case leave the row without a listener.
     */
    private void setcheckgo(int id, View v) {
        switch (id) {
            case 1:
                v.setOnClickListener((view) -> {
                    startActivity(new Intent(mActivity, ShareDialog.class));
                });
                break;
            case 4:
                v.setOnClickListener((view) -> {
                    startActivity(new Intent(mActivity, ZhuanPanActivity.class));
                });
                break;
            case 7:
                //刷小视频
                v.setOnClickListener((view) -> {
                    startActivity(HelpConfig.isbdsdk ? TabSVideoSdkAcitivity.class : TabSVideoActivity.class);
                });
                break;
            case 8:
                //阅读赚红包
                v.setOnClickListener((view) -> {
                    startActivity(HelpConfig.isbdsdk ? TabHomeSdkActivity.class : TabHomeActivity.class);
                });
                break;
            case 14:
                //刷抖音赚钱
                v.setOnClickListener((view) -> {
                    startActivity(WebDouYinActivity.class);
                });

                break;
            case 16:
                //阿里巴巴
                v.setOnClickListener((view) -> {
                    // Same request as the st 0 row, but AliGoCallBack receives the reply.
                    new AsyncConnection(mActivity, new AliGoCallBack(TabTaskAcitivity.this), "GET").execute("https://api.example/api/v2/zhuan/aliaaa", null);
                });

                break;
            case 18:
                //美团
                v.setOnClickListener((view) -> {
                    new AsyncConnection(mActivity, new MtGoCallBack(TabTaskAcitivity.this), "GET").execute("https://api.example/api/v2/zhuan/mt", null);
                });
                break;
            case 21:
                //看点列表
                v.setOnClickListener((view) -> {
                    Intent intent = new Intent(mActivity, DetailActivity.class);
                    intent.putExtra("act", "kankan");
                    startActivity(intent);
                });

                break;
            case 22:
                v.setOnClickListener((view) -> {
                    Intent intent = new Intent(mActivity, VideoActivity.class);
                    intent.putExtra("isfinsh", true);
                    startActivity(intent);
                });
                break;
            case 24:
                //百度新闻
                v.setOnClickListener((view) -> {
                    Intent intent = new Intent(mActivity, HelpConfig.iszzsdkrender ? BdNewsCustomListActivity.class : BdNewsListActivity.class);
                    intent.putExtra("isfinsh", true);
                    startActivity(intent);
                });
                break;
            case 25:
                //截图任务
                v.setOnClickListener((view) -> {
                    openmg();
                });
                break;
            case 26:
                //穿山甲信息流
                v.setOnClickListener((view) -> {
                    startActivity(CsjNewsActivity.class);
                });
                break;
        }
    }

    /**
     * Starts the screenshot task SDK with the user's uuid and display options. The device is
     * identified by oaid when HelpConfig.sdkoaid is not empty, and by imei otherwise. Any
     * exception from building the options or starting the SDK is printed, and nothing is shown.
     */
    private void openmg() {
        try {
            MokuOptions options = new MokuOptions();
            //用户唯一标识(必填)
            options.putString("userId", tostring(HelpConfig.usermap.get("uuid")));
            //开发者管理平台的AppId
            options.putString("appId", "");
            //开发者管理平台的AppSecret
            options.putString("appSecret", "");
            //设备的oaid，为空时使用imei
            if (!strempty(HelpConfig.sdkoaid)) {
                options.putString("oaid", HelpConfig.sdkoaid);
            } else {
                options.putString("imei", HelpConfig.imei);
            }
            //设置切图方向
            options.putInteger("cutInType", 0);
            //设置标题推荐词内容（选填）
            options.putString("titleText", "截图任务");
            //标题颜色（选填）
            options.putString("titleColor", "#1B4CCD");
            //状态栏颜色
            options.putString("statusBarColor", "#1B4CCD");
            //标题栏推荐词字体色（选填）
            options.putString("titleTextColor", "#ffffff");
            //标题栏背景色（选填）
            options.putString("titleBackColor", "#ffffff");
            //启动Moku SDK，跳转到相应活动。
            MokuHelper.startSdk(mActivity, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the voice ad reward in three steps: a GET to voice/index whose response supplies the
     * ticket, loading a voice ad for the user's uuid, then showing it. Each reward verification
     * from the SDK is reported to voice/index, and the coins earned are shown in one dialog when
     * the ad closes. Load and show errors give a toast.
     */
    private void showyuyin() {
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                SpeechVoiceSdk.getAdManger().loadVoiceAd(mActivity, new AdSlot.Builder()
                        .resourceId("")
                        .setUserId(tostring(HelpConfig.usermap.get("uuid"))).build(), new VoiceAdLoadListener() {
                    @Override
                    public void onAdLoadSuccess(float ecpm, int fillType, int code) {
                        SpeechVoiceSdk.getAdManger().showVoiceAd(mActivity, new SimpleVoiceAdListener() {
                            // State for one showing of the ad. Coins and coupons add up across
                            // verifications, and the two flags let the dialog appear at most once,
                            // and only after a report has succeeded.
                            private int coin = 0;
                            private int coupon = 0;
                            private String message = "";
                            private boolean hassuccess = false;
                            private boolean isclose = false;

                            @Override
                            public void onAdClose() {
                                super.onAdClose();
                                // If the ad closes before any report succeeds, no dialog is shown.
                                // The isclose guard stops a second close callback from showing it
                                // again.
                                if (hassuccess && !isclose) {
                                    isclose = true;
                                    DeiFenUtils.getInstance().show(mActivity,
                                            0,
                                            coin,
                                            0f,
                                            0f,
                                            "",
                                            "语音红包",
                                            new DeiFenUtils.DeiFenCall() {
                                                @Override
                                                public void onClose() {
                                                    onResume();
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onAdError(int errorCode) {
                                super.onAdError(errorCode);
                                // The toast is posted with runOnUiThread, so it runs on the main
                                // thread whichever thread the SDK calls back on.
                                mActivity.runOnUiThread(() -> {
                                    HelperUtils.showToast(mActivity, "广告请求频繁，请稍后重试");
                                });
                            }

                            @Override
                            public void onRewardVerify(String rewardVerifyUrl, float ecpm, int retCode, boolean rewardVerifyResult) {
                                super.onRewardVerify(rewardVerifyUrl, ecpm, retCode, rewardVerifyResult);
                                // The report sends the ticket from the outer voice/index response.
                                // The inner onSuccess parameter shadows map only inside that
                                // callback. The request is signed with HelperUtils.md5 of the
                                // verify url followed by ecpm.
                                new AsyncConnection(mActivity, new AsyncCallBack() {

                                    @Override
                                    public void onSuccess(ArrayMap<String, Object> map) {
                                        // Coins add up, so two verifications of 100 and 40 show
                                        // 140 when the ad closes.
                                        coin += parseint(map.get("coin"));
                                        coupon += parseint(map.get("coupon"));
                                        message = tostring(map.get("message"));
                                        hassuccess = true;
                                    }
                                }).execute("https://api.example/api/v2/voice/index", "stepnum=" + retCode + "&tagid=" + rewardVerifyUrl + "&icpm=" + ecpm + "&ticket=" + map.get("ticket") + "&sign=" + HelperUtils.md5(rewardVerifyUrl + ecpm));
                            }

                            @Override
                            public AdReward getRewardInfo(float ecpm, AdReward defReward, int retCode, boolean rewardVerifyResult) {
                                // Sets the reward label and count that the SDK shows, from ecpm.
                                // jine is ecpm divided by 1000, and coin is jine times 5000,
                                // rounded. With ecpm 20, jine is 0.02 and coin is 100. Above ecpm
                                // 10, the label also names round(jine times 400), which is 8 here.
                                float jine = ecpm / 1000f;
                                // This local coin shadows the field, so the running total from
                                // onRewardVerify is unchanged.
                                int coin = Math.round(jine * 10000 * 0.5f);
                                if (ecpm > 10) {
                                    defReward.setRewardName("金币+" + Math.round(jine * 800 * 0.5f) + "提现券");
                                } else {
                                    defReward.setRewardName("金币");
                                }
                                defReward.setRewardCount(coin);
                                return defReward;
                            }
                        });
                    }

                    @Override
                    public void onAdLoadError(int errorCode, String errorMessage) {
                        mActivity.runOnUiThread(() -> {
                            HelperUtils.showToast(mActivity, "广告请求频繁，请稍后重试");
                        });
                    }
                });
            }
        }, "GET").execute("https://api.example/api/v2/voice/index", null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 returns from the app settings page that showcalendar opens. If read and
        // write calendar access are now both granted, events are synced and the server is told.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && checkcalendar()) {
            addcalendar();
            new AsyncConnection(mActivity, null).execute("https://api.example/api/v2/calendar/index", null);
        }
        // Request code 69 returns from the withdrawal and sign-in screens. A taskid in the result
        // starts that task the same way onLoad does, except that other ids go straight to
        // dianvideo. No data, or no taskid, gives -1, and nothing runs.
        if (requestCode == 69) {
            taskid = data != null ? data.getIntExtra("taskid", -1) : -1;
            if (taskid > -1) {
                if (taskid == 27) {
                    showshiwan();
                } else if (taskid == 30) {
                    showshiwanthree(30);
                } else if (taskid == 31) {
                    showshiwanthree(31);
                } else {
                    new AsyncConnection(mActivity, new AsyncCallBack() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> map) {
                            dianvideo(taskid, map);
                        }
                    }, "GET").execute("https://api.example/api/v2/videodown/index?id=" + taskid, null);
                }
            }
        }
    }

    /**
     * Shows the video-trial dialog for task id with the coin and coupon from map. The button loads
     * an ad into slot 16 for id 11, slot 20 for id 13 and slot 11 for any other id. AdTaskCallBack
     * receives the dialog and the id. It returns early when the activity is finishing, so no
     * dialog is attached to a closing window. Exceptions are printed.
     */
    final void dianvideo(int id, ArrayMap<String, Object> map) {
        try {
            if (mActivity.isFinishing()) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            Window window = dialog.getWindow();
            // The custom layout is set after show(). Content set on the window before show would
            // be replaced when the dialog installs its own layout.
            dialog.show();
            window.setContentView(R.layout.dialog_shiwan);
            dialog.setCancelable(false);
            setText(window, R.id.jine, "+" + map.get("coin"));
            setText(window, R.id.tixianquan, "+" + map.get("coupon"));
            setText(window, R.id.step_title, "任务要求");
            setText(window, R.id.content, "点击下面按钮观看完整视频，并下载视频里面的APP试玩" + "60秒，如果视频里不是APP则点进去体验60秒。");
            window.findViewById(R.id.start_shiwan).setVisibility(View.VISIBLE);
            window.findViewById(R.id.btn).setOnClickListener((view) -> {
                // The ad is loaded on each tap, so repeated taps can start more than one load.
                AdLoad.getInstance().loadTopOnAd(mActivity, id == 11 ? 16 : id == 13 ? 20 : 11, "", new AdTaskCallBack(TabTaskAcitivity.this, dialog, id));
            });
            window.findViewById(R.id.close).setOnClickListener((view) -> {
                dialog.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers to add reminder events to the calendar. The open button starts the permission route;
     * close and channel only dismiss. Returns when the activity is finishing.
     */
    private void showcalendar() {
        try {
            if (mActivity.isFinishing()) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_calendar);
            dialog.setCancelable(false);
            window.findViewById(R.id.open).setOnClickListener((view) -> {
                // Only API levels above 23 continue; lower ones get a toast and the dialog stays
                // open. The calendarpre config marks a permanent refusal. While it is empty, the
                // system prompt is shown with request code 1. Otherwise the app settings page
                // opens with request code 0, so onActivityResult can check again.
                if (Build.VERSION.SDK_INT > 23) {
                    if (strempty(DBHelper.getInstance(mActivity).getConfig("calendarpre"))) {
                        //申请日历权限
                        requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 1);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
                        // Code 0 makes onActivityResult re-check calendar access when the user
                        // comes back from settings.
                        startActivityForResult(intent, 0);
                    }
                    dialog.dismiss();
                } else {
                    HelperUtils.showToast(mActivity, "您当前安卓版本较低，无法添加");
                }
            });
            window.findViewById(R.id.close).setOnClickListener((view) -> {
                dialog.dismiss();
            });
            window.findViewById(R.id.channel).setOnClickListener((view) -> {
                dialog.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Syncs reminder events from the server into the device calendar. It does nothing unless the
     * user is logged in, has both calendar permissions and is on an API level above 23. Each item
     * in data is deleted, added, or left alone, matched by its title.
     */
    private void addcalendar() {
        if (!HelpConfig.islogin) {
            return;
        }
        if (checkcalendar() && Build.VERSION.SDK_INT > 23) {
            new AsyncConnection(mActivity, new AsyncCallBack() {
                @Override
                public void onSuccess(ArrayMap<String, Object> map) {
                    List<ArrayMap<String, Object>> items = (List) map.get("data");
                    for (int i = 0; i < items.size(); i++) {
                        // An is_del of 1 removes every event with this title instead of adding
                        // one.
                        if (parseint(items.get(i).get("is_del")) == 1) {
                            CalendarUtils.deleteCalendarEvent(mActivity, tostring(items.get(i).get("title")));
                        } else {
                            // getlasttime returns 0 when no event with this title exists, and then
                            // the event is added. Otherwise, it is added again only when the new
                            // reminder time comes after the last one. Server times are in seconds,
                            // hence the factor of 1000.
                            long time = CalendarUtils.getlasttime(mActivity, tostring(items.get(i).get("title")));
                            if (time == 0) {
                                CalendarUtils.addCalendarEvent(mActivity, tostring(items.get(i).get("title")), tostring(items.get(i).get("description")), Long.parseLong(tostring(items.get(i).get("remindertime"))) * 1000L, Long.parseLong(tostring(items.get(i).get("enddate"))) * 1000L, parseint(items.get(i).get("previousdate")), parseint(items.get(i).get("is_repeat")));
                            } else {
                                long atTime = Long.parseLong(tostring(items.get(i).get("remindertime"))) * 1000L;
                                // For repeating events, the last time is moved on by 13 days
                                // (1,123,200,000 ms). A new reminder 10 days after the last one is
                                // therefore not added, but one 14 days after is.
                                if (parseint(items.get(i).get("is_repeat")) == 1) {
                                    //重复事件顺延13天
                                    time += 86400 * 13 * 1000L;
                                }
                                if (atTime > time) {
                                    CalendarUtils.addCalendarEvent(mActivity, tostring(items.get(i).get("title")), tostring(items.get(i).get("description")), Long.parseLong(tostring(items.get(i).get("remindertime"))) * 1000L, Long.parseLong(tostring(items.get(i).get("enddate"))) * 1000L, parseint(items.get(i).get("previousdate")), parseint(items.get(i).get("is_repeat")));
                                }
                            }
                        }
                    }
                }
            }, "GET").execute("https://api.example/api/v2/calendar/index", null);
        }
    }

    /**
     * True only when both read and write calendar access are granted; one alone is not enough.
     */
    private boolean checkcalendar() {
        return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (!checkcalendar()) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    DBHelper.getInstance(mActivity).add("calendarpre", "1");
                }
            } else {
                addcalendar();
                new AsyncConnection(mActivity, null).execute("https://api.example/api/v2/calendar/index", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setProFile(ArrayMap<String, Object> user) {
        if (user != null) {
            setText(R.id.go_tixian, user.get("point"));
            setText(R.id.go_tixian_hongbao, user.get("cash_balance"));
        } else {
            setText(R.id.go_tixian, "-");
            setText(R.id.go_tixian_hongbao, "-");
        }
    }

    ////////////////////////////////////////////////////////////////// 下载赚钱

    private String videoticket = "";
    /**
     * Set once the ad click of task 27 has returned a ticket, which videoticket holds; onClose
     * reports completion only when this is true. videoticket also makes sure the click is reported
     * only once per attempt.
     */
    private boolean hascheck = false;
    private String insertpackage = "";

    /**
     * 接收安装包信息的广播
     */
    private InstallBroadcastReceiver callReceiver;

    @Override
    public void onResume() {
        super.onResume();
        setProFile(HelpConfig.usermap);
        if (HelpConfig.task != null) {
            settask(HelpConfig.task);
        }
        updateuser();
        gettask();
        if (goinserapp) {
            goinserapp = false;
            closeApp();
        }
        closeshiwanapp();
    }

    /**
     * 安装包接收广播
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Package broadcasts carry a data string such as package:com.x, so the package name is
            // the part after the colon.
            String packageName = intent.getDataString().split(":")[1];
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // Records the first installed package after the ad click so that later dialogs can
                // name it and launch it. It then reports the download for task 27 and unregisters
                // itself. Clearing callReceiver lets shiwan register a new one later.
                insertpackage = packageName;
                new AsyncConnection(mActivity, null, "GET").execute("https://api.example/api/v2/videodown2/down?id=" + 27, null);
                if (null != callReceiver) {//接收到广播后取消接收
                    mActivity.unregisterReceiver(callReceiver);
                    callReceiver = null;
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////// 试玩APP赚钱
    private boolean goinserapp = false;
    /**
     * Ticket returned by videodown2/start when startApp launched the trial app. closeApp sends it
     * to videodown2/end, and does nothing while it is empty.
     */
    private String goinserappticket = "";

    /**
     * Fetches the reward amounts for task 27 and shows its offer dialog. The button starts the
     * ad-based flow in shiwan, and channel and close only dismiss.
     */
    private void showshiwan() {
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
                Window window = dialog.getWindow();
                dialog.show();
                window.setContentView(R.layout.dialog_video_shiwan);
                dialog.setCancelable(false);
                setText(window, R.id.jine, "+" + map.get("coin"));
                setText(window, R.id.tixianquan, "+" + map.get("coupon"));
                window.findViewById(R.id.btn).setOnClickListener((view) -> {
                    shiwan(dialog);
                });
                window.findViewById(R.id.channel).setOnClickListener((view) -> {
                    dialog.dismiss();
                });
                window.findViewById(R.id.close).setOnClickListener((view) -> {
                    dialog.dismiss();
                });
            }
        }, "GET").execute("https://api.example/api/v2/videodown2/index?id=" + 27, null);
    }

    /**
     * Runs one attempt of task 27 around an ad in slot 25. The ticket, flag and package are
     * cleared first, so a click from an earlier attempt cannot count. The first ad click fetches a
     * ticket and starts listening for installs. Closing the ad after that reports completion with
     * the ticket, and the reply either grants the reward or leads to launching the installed app.
     */
    private void shiwan(AlertDialog dialog) {
        hascheck = false;
        videoticket = "";
        insertpackage = "";
        AdLoad.getInstance().loadTopOnAd(mActivity, 25, "", new AdLoad.LoadAdCallBack() {
            @Override
            public void onClick() {
                // Only the first click of an attempt is reported, because videoticket stays set
                // until onClose.
                if (strempty(videoticket)) {
                    new AsyncConnection(mActivity, new AsyncCallBack() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> map) {
                            videoticket = tostring(map.get("ticket"));
                            hascheck = true;
                            // At most one receiver is registered; later clicks in the same attempt
                            // reuse it.
                            if (null == callReceiver) {
                                //接收安装广播
                                callReceiver = new InstallBroadcastReceiver();
                                IntentFilter filter = new IntentFilter();
                                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                                filter.addDataScheme("package");
                                mActivity.registerReceiver(callReceiver, filter);
                            }
                        }
                    }, "GET").execute("https://api.example/api/v2/videodown2/click?id=" + 27, null);
                }
            }

            @Override
            public void onClose() {
                // Closing the ad without a reported click only shows a toast, and the offer dialog
                // stays open.
                if (hascheck) {
                    hascheck = false;
                    if (null != callReceiver) {//注销安装广播
                        // The receiver is removed here as well, in case no install arrived before
                        // the ad closed.
                        mActivity.unregisterReceiver(callReceiver);
                        callReceiver = null;
                    }
                    new AsyncConnection(mActivity, new AsyncCallBack() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> map) {
                            dialog.dismiss();
                            // Without budget_coin the task is finished and the coin reward is
                            // shown. With it, part of the reward still depends on trying the
                            // installed app, which showshiwantwo offers.
                            if (!map.containsKey("budget_coin")) {
                                insertpackage = "";
                                DeiFenUtils.getInstance().show(mActivity,
                                        0,
                                        parseint(map.get("coin")),
                                        0f,
                                        0f,
                                        "",
                                        "完成任务",
                                        new DeiFenUtils.DeiFenCall() {
                                            @Override
                                            public void onClose() {
                                                onResume();
                                            }
                                        });
                            } else {
                                showshiwantwo(parseint(map.get("coin")), parseint(map.get("coupon")),
                                        parseint(map.get("budget_coin")), parseint(map.get("budget_coupon")), parseint(map.get("time")));
                            }
                        }
                    }).execute("https://api.example/api/v2/videodown2/index", "id=" + 27 + "&ticket=" + videoticket);
                    // The ticket is cleared right after the request is built; the body string
                    // already holds its value.
                    videoticket = "";
                } else {
                    HelperUtils.showToast(mActivity, "请按要求完成任务");
                }
            }
        });
        // Calls videodown2/index once more when the attempt starts. There is no callback, so the
        // reply is ignored.
        new AsyncConnection(mActivity, null, "GET").execute("https://api.example/api/v2/videodown2/index?id=" + 27, null);
    }

    /**
     * Shows the reward already earned (coin, coupon) and the pending one (jlcoin, jlcoupon), with
     * the seconds played so far, and names the installed app by its label. The button launches the
     * app through startApp. Closing moves to the pending-reward dialog instead of dropping the
     * offer.
     */
    private void showshiwantwo(int coin, int coupon, int jlcoin, int jlcoupon, int time) {
        if (mActivity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_video_shiwan_two);
        dialog.setCancelable(false);
        setText(window, R.id.jinbi, "+" + coin);
        setText(window, R.id.tixianquan, "+" + coupon);
        setText(window, R.id.jinbi_tag, "金币:" + jlcoin);
        setText(window, R.id.tixianquan_tag, "提现券:" + jlcoupon);
        setText(window, R.id.time, "已试玩" + time + "秒");
        setText(window, R.id.desc, "<b>领取说明：</b>点击下方按钮打开“<b><font color='#1B4CCD'>" + getAppNameByPackageName(insertpackage) + "</font></b>”<b>试玩60秒</b>以上，即可获得该奖励。");
        window.findViewById(R.id.btn).setOnClickListener((view) -> {
            startApp(dialog);
        });
        window.findViewById(R.id.close).setOnClickListener((view) -> {
            dialog.dismiss();
            showshiwantwodailing(jlcoin, jlcoupon, time);
        });
    }

    /**
     * Same layout, cut down to the pending reward: the earned-value row and its icon are hidden
     * and the title changes. Closing this one clears insertpackage, so later dialogs fall back to
     * the default name.
     */
    private void showshiwantwodailing(int jlcoin, int jlcoupon, int time) {
        if (mActivity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_video_shiwan_two);
        dialog.setCancelable(false);
        window.findViewById(R.id.jl_value).setVisibility(View.GONE);
        window.findViewById(R.id.line_tag_img).setVisibility(View.GONE);
        setText(window, R.id.title, "待领奖励");
        setText(window, R.id.jinbi_tag, "金币:" + jlcoin);
        setText(window, R.id.tixianquan_tag, "提现券:" + jlcoupon);
        setText(window, R.id.time, "已试玩" + time + "秒");
        setText(window, R.id.desc, "<b>领取说明：</b>点击下方按钮打开“<b><font color='#1B4CCD'>" + getAppNameByPackageName(insertpackage) + "</font></b>”<b>试玩60秒</b>以上，即可获得该奖励。");
        window.findViewById(R.id.btn).setOnClickListener((view) -> {
            startApp(dialog);
        });
        window.findViewById(R.id.close).setOnClickListener((view) -> {
            dialog.dismiss();
            insertpackage = "";
        });
    }

    /**
     * Launches the installed app and sets goinserapp, so the next onResume calls closeApp. The
     * start ticket from videodown2/start is stored for that call, and the dialog closes once it
     * arrives. Any exception from starting the app reaches the catch before goinserapp is set, and
     * a toast is shown.
     */
    private void startApp(AlertDialog dialog) {
        try {
            startActivity(mActivity.getPackageManager().getLaunchIntentForPackage(insertpackage));
            goinserapp = true;
            new AsyncConnection(mActivity, new AsyncCallBack() {
                @Override
                public void onSuccess(ArrayMap<String, Object> map) {
                    goinserappticket = tostring(map.get("ticket"));
                    dialog.dismiss();
                }
            }, "GET").execute("https://api.example/api/v2/videodown2/start?id=" + 27, null);
        } catch (Exception e) {
            HelperUtils.showToast(mActivity, "找不到该APP，请勿卸载");
        }
    }

    /**
     * Reports the end of an app launch for task 27 with the start ticket. Without budget_coin the
     * reward is granted and shown; otherwise the pending reward is shown with the time the server
     * counted. Returns at once when no start ticket has been received.
     */
    private void closeApp() {
        if (strempty(goinserappticket)) {
            return;
        }
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                if (!map.containsKey("budget_coin")) {
                    insertpackage = "";
                    DeiFenUtils.getInstance().show(mActivity,
                            0,
                            parseint(map.get("coin")),
                            0f,
                            0f,
                            "",
                            "完成任务",
                            new DeiFenUtils.DeiFenCall() {
                                @Override
                                public void onClose() {
                                    onResume();
                                }
                            });
                } else {
                    showshiwantwodailing(parseint(map.get("budget_coin")), parseint(map.get("budget_coupon")), parseint(map.get("time")));
                }
            }
        }).execute("https://api.example/api/v2/videodown2/end", "id=" + 27 + "&ticket=" + goinserappticket);
    }

    /**
     * Returns the app's label, or the default text when the package is not found, as with an empty
     * insertpackage.
     */
    public String getAppNameByPackageName(String packageName) {
        PackageManager pm = mActivity.getPackageManager();
        String name = "刚才下载的APP";
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            name = pm.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return name;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////// 软件试用赚钱

    int shiwanid = 0;
    /**
     * Static, like the timing fields and the package below, so these values outlive this activity
     * instance within the process. The cancel paths and a granted reward clear them.
     */
    static String shiwanTicket = "";
    /**
     * For id 31, the wall-clock time at which the trial app was last opened. For id 30, the
     * package's foreground time from usage stats at install, used as a baseline.
     */
    static long startUseTime = 0;
    /**
     * For id 31, the running total of wall-clock time spent away from this screen, summed over
     * every return.
     */
    static long countUserTime = 0;
    static String shiWanThreeInsertpackage = "";
    /**
     * Set when the user leaves for the trial app. closeshiwanapp reports only when it is set, and
     * clears it first.
     */
    private static boolean hasgoshiwanapp = false;
    /**
     * The single step dialog of the timed trial. It is non-null while shown, so showshiwanstep
     * only updates its text and onPause knows a trial is running.
     */
    AlertDialog shiwanstepdialog;

    /**
     * Records which timed trial (30 or 31) is active and fetches its details for
     * ShiwanThreeCallBack. The receiver, showshiwanstep and closeshiwanapp all branch on shiwanid.
     */
    private void showshiwanthree(int id) {
        shiwanid = id;
        new AsyncConnection(mActivity, new ShiwanThreeCallBack(TabTaskAcitivity.this), "GET").execute("https://api.example/api/v3/videodown3/index?id=" + shiwanid, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != shiwanstepdialog) {
            if (shiwanid == 30) {
                hasgoshiwanapp = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timers.forEach(CountDownTimer::cancel);
        if (null != callReceiver) {//注销广播
            mActivity.unregisterReceiver(callReceiver);
            callReceiver = null;
        }
        if (null != shiWanThreeCallReceiver) {//注销广播
            mActivity.unregisterReceiver(shiWanThreeCallReceiver);
            shiWanThreeCallReceiver = null;
        }
    }

    ShiWanThreeInstallBroadcastReceiver shiWanThreeCallReceiver;

    /**
     * 安装包接收广播
     */
    class ShiWanThreeInstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The package name is the part after the colon in the package:... data string.
            String packageName = intent.getDataString().split(":")[1];
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                shiWanThreeInsertpackage = packageName;
                // For id 31 the clock starts at install. For id 30, the package's foreground time
                // so far becomes the baseline that closeshiwanapp subtracts. The receiver then
                // unregisters itself.
                startUseTime = shiwanid == 31 ? System.currentTimeMillis() : getUseTime(shiWanThreeInsertpackage);
                if (null != shiWanThreeCallReceiver) {//接收到广播后取消接收
                    mActivity.unregisterReceiver(shiWanThreeCallReceiver);
                    shiWanThreeCallReceiver = null;
                }
            }
        }
    }

    /**
     * Shows or updates the remaining-step dialog of the timed trial. time is the number of seconds
     * the server has already credited, and the text asks for 60 minus that, so 25 gives 35. The
     * app label falls back to the default text when the package is unknown. Id 30 asks the user to
     * open the app and register; id 31 points to the button.
     */
    final void showshiwanstep(int time) {
        String step;
        String name = "刚才下载的APP";
        try {
            PackageManager pm = mActivity.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(shiWanThreeInsertpackage, PackageManager.GET_META_DATA);
            name = pm.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (shiwanid == 30) {
            step = "1、打开<b>“" + name + "”</b>并注册<br/>2、完成注册后体验<font color='#f32626'>" + (60 - time) + "秒</font>";
        } else {
            step = "1、点击下方按钮打开<b>“" + name + "”</b><br/>2、完成注册后体验<font color='#f32626'>" + (60 - time) + "秒</font>";
        }
        // An existing dialog only gets the new step text; its buttons and title are kept.
        if (null != shiwanstepdialog) {
            setText(shiwanstepdialog.getWindow(), R.id.step, step);
            return;
        }
        if (mActivity.isFinishing()) {
            return;
        }
        shiwanstepdialog = new AlertDialog.Builder(mActivity).create();
        Window window = shiwanstepdialog.getWindow();
        shiwanstepdialog.show();
        window.setContentView(R.layout.dialog_shiwan);
        shiwanstepdialog.setCancelable(false);
        setText(window, R.id.title, "还差一步◎即可领奖");
        setText(window, R.id.btn, "前往注册并体验");
        setText(window, R.id.channel, "放弃奖励");
        setText(window, R.id.step, step);
        window.findViewById(R.id.shiwan_step).setVisibility(View.VISIBLE);
        // The button marks the trip for closeshiwanapp and, for id 31, restarts the wall clock. Id
        // 30 takes its timing from usage stats instead.
        window.findViewById(R.id.btn).setOnClickListener((view) -> {
            hasgoshiwanapp = true;
            if (shiwanid == 31) {
                startUseTime = System.currentTimeMillis();
            }
            // Any failure to launch here is not caught, unlike in startApp.
            startActivity(mActivity.getPackageManager().getLaunchIntentForPackage(shiWanThreeInsertpackage));
        });
        window.findViewById(R.id.channel).setOnClickListener((view) -> {
            // Giving up or closing drops the dialog reference, so the next step call builds a new
            // dialog, and clears the static trial state.
            shiwanstepdialog.dismiss();
            shiwanstepdialog = null;
            startUseTime = 0;
            shiwanTicket = "";
            shiWanThreeInsertpackage = "";
        });
        window.findViewById(R.id.channel).setVisibility(View.VISIBLE);
        window.findViewById(R.id.close).setOnClickListener((view) -> {
            shiwanstepdialog.dismiss();
            shiwanstepdialog = null;
            startUseTime = 0;
            shiwanTicket = "";
            shiWanThreeInsertpackage = "";
        });
    }


    /**
     * Checks usage access for this app through AppOpsManager. On API level 19 and below, the check
     * is skipped and mode stays 0, which equals MODE_ALLOWED, so the result is true.
     */
    final boolean hasPermission() {
        AppOpsManager appOps = (AppOpsManager) mActivity.getSystemService(Context.APP_OPS_SERVICE);
        int mode = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                    mActivity.getPackageName());
        }
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Explains how to grant usage access and opens the system usage access list. The result is not
     * checked here.
     */
    final void openquanxian() {
        if (mActivity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_shiwan);
        dialog.setCancelable(false);
        setText(window, R.id.title, "开启系统权限");
        setText(window, R.id.btn, "立即开启");
        setText(window, R.id.open_quanxian, "1、在列表中找到<b>“" + getString(R.string.app_name) + "”</b><br/>2、开启<b>允许查看使用情况</b>访问权限<br/>3、返回本APP完成任务");
        window.findViewById(R.id.open_quanxian).setVisibility(View.VISIBLE);
        window.findViewById(R.id.btn).setOnClickListener((view) -> {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            dialog.dismiss();
        });
        window.findViewById(R.id.channel).setOnClickListener((view) -> {
            dialog.dismiss();
        });
        window.findViewById(R.id.channel).setVisibility(View.VISIBLE);
        window.findViewById(R.id.close).setOnClickListener((view) -> {
            dialog.dismiss();
        });
    }

    /**
     * Returns the total foreground milliseconds of packageName, aggregated over the last month, or
     * 0 when the package has no entry.
     */
    final long getUseTime(String packageName) {
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) mActivity.getSystemService(Context.USAGE_STATS_SERVICE);
        Calendar beginCal = Calendar.getInstance();
        final long endTime = beginCal.getTimeInMillis();
        // The query window runs from one calendar month ago to now.
        beginCal.add(Calendar.MONTH, -1);
        long beginTime = beginCal.getTimeInMillis();
        final Map<String, UsageStats> stats = mUsageStatsManager.queryAndAggregateUsageStats(beginTime, endTime);
        long usetime = 0;
        for (String key : stats.keySet()) {
            if (key.equals(packageName)) {
                UsageStats usageStats = stats.get(key);
                if (null != usageStats) {
                    usetime = usageStats.getTotalTimeInForeground();
                }
            }
        }
        return (usetime);
    }

    /**
     * Runs from onResume after a trip to the trial app and reports the time spent. Id 31 adds the
     * wall-clock time since startUseTime to countUserTime and sends the total. Id 30 sends the
     * package's foreground time now, minus the baseline taken at install. A reply with time means
     * more play is needed, and the step dialog is updated. Otherwise the dialog and static state
     * are cleared and the reward is shown.
     */
    private void closeshiwanapp() {
        if (!hasgoshiwanapp) {
            return;
        }
        hasgoshiwanapp = false;
        long endTime = 0;
        if (shiwanid == 31) {
            //累计计时
            endTime = System.currentTimeMillis() - startUseTime;
            countUserTime += endTime;
            endTime = countUserTime;
        } else {
            //按系统统计的前台使用时长计算
            endTime = getUseTime(shiWanThreeInsertpackage);
            // A foreground time of 90,000 against a baseline of 30,000 sends 60,000 ms.
            endTime -= startUseTime;
        }
        // The t parameter is endTime followed by a two-digit random number from 00 to 98 and the
        // user's uuid, all as one string. endTime 65000 with random 7 gives 6500007 followed by
        // the uuid.
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                // A time key means the server wants more play, so the step dialog shows the
                // seconds still missing.
                if (map.containsKey("time")) {
                    showshiwanstep(parseint(map.get("time")));
                } else {
                    if (null != shiwanstepdialog) {
                        shiwanstepdialog.dismiss();
                        shiwanstepdialog = null;
                    }
                    startUseTime = 0;
                    shiwanTicket = "";
                    shiWanThreeInsertpackage = "";
                    DeiFenUtils.getInstance().show(mActivity,
                            0,
                            parseint(map.get("coin")),
                            0f,
                            Float.parseFloat(tostring(map.get("redbag"))),
                            "",
                            "完成任务",
                            new DeiFenUtils.DeiFenCall() {
                                @Override
                                public void onClose() {
                                    onResume();
                                }
                            });
                }
            }
        }).execute("https://api.example/api/v3/videodown3/index?id=" + shiwanid + "&ticket=" + shiwanTicket + "&t=" + endTime + String.format("%02d", new Random().nextInt(99)) + HelpConfig.usermap.get("uuid"), null);
    }
}
