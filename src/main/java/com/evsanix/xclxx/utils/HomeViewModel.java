/*
 * Builds and drives the overlay UI of a MainActivity home screen: a top bar with gold and
 * red-packet balances, a bottom navigation bar, floating reward views, and a three-tier task
 * widget with a circular progress ring. addTopView binds the labels that setGold and setRedpacket
 * write to. The onLoad callback in addThreeTaskView binds the widgets that loadTask fills. So each
 * setter depends on its matching add step having run first. loadTask keeps the task list,
 * thresholds and states in fields that the widget's click handler reads later. Network and ad
 * outcomes reach callers through HttpCallBack.
 */
package com.evsanix.xclxx.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.ad.UIUtils;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.floatview.DevelopToolThreeTaskView;
import com.evsanix.xclxx.utils.floatview.DevelopToolView;
import com.evsanix.xclxx.utils.floatview.FloatClickListener;
import com.evsanix.xclxx.view.WxLoginActivity;
import com.evsanix.xclxx.view.custom.CircularProgressView;
import com.evsanix.xclxx.view.activity.TiXianNewActivity;
import com.evsanix.xclxx.view.activity.ZhuanPanActivity;
import com.evsanix.xclxx.view.dialog.QianDaoDialog;
import com.evsanix.xclxx.view.tabactivity.TabMineActivity;
import com.evsanix.xclxx.view.tabactivity.TabTaskAcitivity;
import com.cocos.game.MainActivity;

import java.util.List;

public class HomeViewModel {
    private TextView tv_gold, tv_hb;
    private ImageView iv_tag, iv_tips;
    private CircularProgressView pro_cpv;
    private TextView tv_totallevel, tv_tips;
    private LinearLayout line_level;
    /**
     * Task entries from the last loadTask call; the click handler reads "state" and "id" from its
     * first three entries.
     */
    private List<ArrayMap<String, Object>> tasklist;
    /**
     * Values parsed in loadTask: the current count, the three thresholds from "num" and the three
     * states from "state"; state 1 means that task can be claimed, and state 2 makes the tip read
     * 明天再领.
     */
    int currentLevel, level1, level2, level3, state1, state2, state3;
    /**
     * The pulse set started by showGoldAnimation, kept in a field so a later call can cancel it.
     */
    AnimatorSet animationSet;

    /**
     * Sends a GET request and gives the consumer the raw response body on success, or an empty
     * string after onError or onFail; the null checks let a caller pass no consumer.
     */
    public void getProgressData(Context context, HttpCallBack<String> consumer) {
        AsyncConnection async = new AsyncConnection(context, new AsyncCallBack() {
            @Override
            public void getJsonResultSuccess(String json) {
                if (consumer != null)
                    consumer.accept(json);
                else {
                    if (consumer == null) return;
                    consumer.accept("");
                }
            }

            @Override
            public void onError() {
                super.onError();
                if (consumer == null) return;
                consumer.accept("");
            }

            @Override
            public void onFail(ArrayMap<String, Object> result, Context context) {
                super.onFail(result, context);
                if (consumer == null) return;
                consumer.accept("");
            }
        }, "GET");
        async.execute("https://game-api.example/api/v2/compress/index", null);
    }

    /**
     * Passes 35 to loadTopOnAd and reports true once the ad closes; onOhter is empty, so the
     * consumer hears nothing on that path.
     */
    public void unLockCard(Context context, HttpCallBack<Boolean> consumer) {
        AdLoad.getInstance().loadTopOnAd(context, 35, "", new AdLoad.LoadAdCallBack() {

            @Override
            public void onOhter() {

            }

            @Override
            public void onClose() {
                if (consumer != null)
                    consumer.accept(true);
            }
        });
    }

    /**
     * Same flow as unLockCard but with 36; the consumer only ever receives true, from onClose.
     */
    public void resortCard(Context context, HttpCallBack<Boolean> consumer) {
        AdLoad.getInstance().loadTopOnAd(context, 36, "", new AdLoad.LoadAdCallBack() {

            @Override
            public void onOhter() {

            }

            @Override
            public void onClose() {
                if (consumer != null)
                    consumer.accept(true);

            }
        });
    }

    /**
     * Replaces any earlier bottom bar: the view with id bottomViewId is removed before a fresh 80
     * dp bar is inflated, so repeated calls leave a single bar.
     */
    public void addBottomView(MainActivity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup rootView = (ViewGroup) decorView.getRootView();
        View bottomView = rootView.findViewById(R.id.bottomViewId);
        if (bottomView != null)
            rootView.removeView(bottomView);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UIUtils.dp2px(activity, 80));
        lp.gravity = Gravity.BOTTOM;
        bottomView = activity.getLayoutInflater().inflate(R.layout.layout_home_bottom, null);
        ImageView iv_zhuanzhuan = bottomView.findViewById(R.id.iv_zhuanzhuan);
        ImageView iv_cj = bottomView.findViewById(R.id.iv_cj);
        ImageView iv_mine = bottomView.findViewById(R.id.iv_mine);
        bottomView.setLayoutParams(lp);
        // Giving the bar this id is what lets the next call find and remove it.
        bottomView.setId(R.id.bottomViewId);
        rootView.addView(bottomView);
        // Each button checks HelpConfig.islogin when clicked: it opens its own screen if the user
        // is logged in and the login screen otherwise.
        iv_zhuanzhuan.setOnClickListener(v -> activity.startActivity(HelpConfig.islogin ? TabTaskAcitivity.class : WxLoginActivity.class));
        iv_cj.setOnClickListener(v -> activity.startActivity(HelpConfig.islogin ? ZhuanPanActivity.class : WxLoginActivity.class));
        iv_mine.setOnClickListener(v -> activity.startActivity(HelpConfig.islogin ? TabMineActivity.class : WxLoginActivity.class));

    }

    /**
     * Uses the same remove-then-add steps as addBottomView, with topViewId and a wrap-content
     * height, and rebinds tv_gold and tv_hb to the new bar.
     */
    public void addTopView(MainActivity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup rootView = (ViewGroup) decorView.getRootView();
        View topView = rootView.findViewById(R.id.topViewId);
        if (topView != null)
            rootView.removeView(topView);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        topView = activity.getLayoutInflater().inflate(R.layout.layout_home_top, null);
        tv_gold = topView.findViewById(R.id.tv_gold);
        tv_hb = topView.findViewById(R.id.tv_hb);
        LinearLayout line_gold = topView.findViewById(R.id.line_gold);
        LinearLayout line_redpacket = topView.findViewById(R.id.line_redpacket);
        ImageView iv_sign = topView.findViewById(R.id.iv_sign);

        topView.setLayoutParams(lp);
        topView.setId(R.id.topViewId);
        rootView.addView(topView);
        // Both balance rows open TiXianNewActivity and differ only in the "act" extra: "jinbi" for
        // gold and "hongbao" for red packets.
        line_gold.setOnClickListener(v -> {
            Intent intent = new Intent(activity, TiXianNewActivity.class);
            intent.putExtra("act", "jinbi");
            activity.startActivity(intent);
        });
        line_redpacket.setOnClickListener(v -> {
            Intent intent = new Intent(activity, TiXianNewActivity.class);
            intent.putExtra("act", "hongbao");
            activity.startActivity(intent);
        });
        iv_sign.setOnClickListener(v -> {
            activity.startActivity(HelpConfig.islogin ? QianDaoDialog.class : WxLoginActivity.class);
        });
    }

    /**
     * Writes to the label bound by the latest addTopView; before any addTopView call tv_gold is
     * null and this throws, and the same holds for setRedpacket and tv_hb.
     */
    public void setGold(String gold) {
        tv_gold.setText(gold);
    }

    public void setRedpacket(String redpacket) {
        tv_hb.setText(redpacket);
    }

    public void removeRewardView(MainActivity activity) {
        DevelopToolView.getInstance().detach(activity);
    }

    /**
     * Registers the reward float for taskid and then attaches it to the activity; removeRewardView
     * detaches it again.
     */
    public void addRewardView(MainActivity activity, int taskid) {
        DevelopToolView.getInstance().add(activity, taskid);
        DevelopToolView.getInstance().attach(activity);
    }

    public void addThreeTaskView(MainActivity activity) {
        DevelopToolThreeTaskView.getInstance().add(activity, new FloatClickListener() {
            @Override
            public void onClick() {
                // Logged-out users are sent to login before any task data is read.
                if (!HelpConfig.islogin) {
                    activity.startActivity(WxLoginActivity.class);
                    return;
                }
                // Past this check the handler indexes entries 0 to 2, so it needs three tasks.
                if (tasklist == null || tasklist.size() < 3) return;
                // Claims the first task whose state is the string "1" by passing its parsed id to
                // sendgamerw; a later task is tried only when the earlier ones are not claimable.
                if ("1".equals(tasklist.get(0).get("state"))) {
                    activity.sendgamerw(parseint(tasklist.get(0).get("id")));
                } else if ("1".equals(tasklist.get(1).get("state"))) {
                    activity.sendgamerw(parseint(tasklist.get(1).get("id")));
                } else if ("1".equals(tasklist.get(2).get("state"))) {
                    activity.sendgamerw(parseint(tasklist.get(2).get("id")));
                } else {
                    // Nothing is claimable, so the tip names the first threshold not yet reached.
                    // For example, currentLevel 3 and level1 5 give 还需领2个福利红包,可得奖励, or 明天再领 when
                    // that tier's state is 2. The tip hides after 3000 ms.
                    if (currentLevel < level1) {
                        tv_tips.setVisibility(View.VISIBLE);
                        tv_tips.setText(state1 != 2 ? ("还需领" + (level1 - currentLevel) + "个福利红包,可得奖励") : "明天再领");
                        // new Handler() binds to the calling thread's looper, which is the UI
                        // thread inside a click handler.
                        new Handler().postDelayed(() -> {
                            tv_tips.setVisibility(View.GONE);
                        }, 3000);
                    } else if (currentLevel < level2) {
                        tv_tips.setVisibility(View.VISIBLE);
                        tv_tips.setText(state2 != 2 ? ("还需领" + (level2 - currentLevel) + "个福利红包,可得奖励") : "明天再领");
                        new Handler().postDelayed(() -> {
                            tv_tips.setVisibility(View.GONE);
                        }, 3000);
                    } else if (currentLevel < level3) {
                        tv_tips.setVisibility(View.VISIBLE);
                        tv_tips.setText(state3 != 2 ? ("还需领" + (level3 - currentLevel) + "个福利红包,可得奖励") : "明天再领");
                        new Handler().postDelayed(() -> {
                            tv_tips.setVisibility(View.GONE);
                        }, 3000);
                    } else
                        activity.startActivity(HelpConfig.islogin ? TabTaskAcitivity.class : WxLoginActivity.class);

                }
            }

            @Override
            public void onLoad(View floatView) {
                // Binds the float's widgets to the fields that loadTask later writes to, then sets
                // the ring colours and a 4 dp stroke.
                pro_cpv = floatView.findViewById(R.id.pro_cpv);
                iv_tips = floatView.findViewById(R.id.iv_tips);
                tv_totallevel = floatView.findViewById(R.id.tv_totallevel);
                tv_tips = floatView.findViewById(R.id.tv_tips);
                line_level = floatView.findViewById(R.id.line_level);
                iv_tag = floatView.findViewById(R.id.iv_tag);
                pro_cpv.setBackColor(R.color.activity_background);
                pro_cpv.setProgColor(R.color.start, R.color.end);
                pro_cpv.setProgWidth(UIUtils.dp2px(activity, 4));
            }
        });
        DevelopToolThreeTaskView.getInstance().attach(activity);

    }


    /**
     * Returns without building the view unless the task list holds at least three tasks, each with
     * "num", "state" and "id".
     */
    public void loadTask(MainActivity activity, ArrayMap<String, Object> result) {
        // This cast is unchecked; a "task" value that is not a List fails here with
        // ClassCastException.
        tasklist = (List<ArrayMap<String, Object>>) result.get("task");
        if (tasklist == null || tasklist.size() < 3) return;
        addThreeTaskView(activity);
        // Values go through parseint, so a missing or non-numeric count, threshold or state reads
        // as 0.
        currentLevel = parseint(result.get("count"));
        parseint(result.get("status"));
        level1 = parseint(tasklist.get(0).get("num"));
        level2 = parseint(tasklist.get(1).get("num"));
        level3 = parseint(tasklist.get(2).get("num"));
        state1 = parseint(tasklist.get(0).get("state"));
        state2 = parseint(tasklist.get(1).get("state"));
        state3 = parseint(tasklist.get(2).get("state"));
        // The progress target scales with the tier: count × 20 below level1, × 10 below level2 and
        // × 5 beyond. For example, count 3 gives 60, count 7 gives 70 and count 12 gives 60. The
        // label shows the count in red over that tier's threshold, such as 3/5.
        if (currentLevel < level1) {
            pro_cpv.setProgress(pro_cpv.getProgress());
            pro_cpv.setProgress2(currentLevel * 20, 400, new CircularProgressView.ProFinish());
            tv_totallevel.setText(Html.fromHtml("<font color='#F44336'>" + currentLevel + "</font>/" + level1));
        } else if (currentLevel < level2) {
            // A ring left at 100 by the previous tier is first reset to 60 (55 in the last tier)
            // before the new target goes to setProgress2.
            if (pro_cpv.getProgress() == 100) {
                pro_cpv.setProgress(60);
            }
            pro_cpv.setProgress(pro_cpv.getProgress());
            pro_cpv.setProgress2(currentLevel * 10, 400, new CircularProgressView.ProFinish());
            tv_totallevel.setText(Html.fromHtml("<font color='#F44336'>" + currentLevel + "</font>/" + level2));
        } else {
            if (pro_cpv.getProgress() == 100) {
                pro_cpv.setProgress(55);
            }
            pro_cpv.setProgress(pro_cpv.getProgress());
            pro_cpv.setProgress2(currentLevel * 5, 400, new CircularProgressView.ProFinish());
            tv_totallevel.setText(Html.fromHtml("<font color='#F44336'>" + currentLevel + "</font>/" + level3));
        }

        // The hint icon shows only while at least one task has state 1.
        iv_tips.setVisibility(state1 != 1 && state2 != 1 && state3 != 1 ? View.GONE : View.VISIBLE);
        // The tag shows the first claimable task's image and pulses; when no task is claimable,
        // every branch shows the red-packet image and stops the pulse.
        if (state1 == 1) {
            iv_tag.setImageResource(R.drawable.show_suipian);
            showGoldAnimation(iv_tag);
        } else if (state2 == 1) {
            iv_tag.setImageResource(R.drawable.show_hongbao);
            showGoldAnimation(iv_tag);
        } else if (state3 == 1) {
            iv_tag.setImageResource(R.drawable.show_jinbi);
            showGoldAnimation(iv_tag);
        } else {
            if (currentLevel <= level1) {
                iv_tag.setImageResource(R.drawable.show_hongbao);
                cancelGoldAnimation();
            } else if (currentLevel <= level2) {
                iv_tag.setImageResource(R.drawable.show_hongbao);
                cancelGoldAnimation();
            } else {
                iv_tag.setImageResource(R.drawable.show_hongbao);
                cancelGoldAnimation();
            }
        }

        // When nothing is claimable and the count is 20 or more, the label text is replaced by
        // 明日再领.
        if ((state1 == 1 || state2 == 1 || state3 == 1) == false && currentLevel >= 20) {
            tv_totallevel.setText("明日再领");
        }

    }

    /**
     * Scales 1 → 1.10 → 1 every 700 ms, repeating until cancelled. Each call cancels the set of
     * the call before, so cancelGoldAnimation stops the only one.
     */
    private void showGoldAnimation(View view) {
        cancelGoldAnimation();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.10f, 1f).setDuration(700);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.10f, 1f).setDuration(700);
        // The repeat is set on each animator because AnimatorSet has no repeat count of its own.
        animatorX.setRepeatCount(ValueAnimator.INFINITE);
        animatorY.setRepeatCount(ValueAnimator.INFINITE);
        animationSet = new AnimatorSet();
        animationSet.play(animatorX).with(animatorY);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.start();
    }

    /**
     * Does nothing before the first showGoldAnimation call, or once the set has already stopped.
     */
    private void cancelGoldAnimation() {
        if (animationSet != null && animationSet.isRunning()) {
            animationSet.cancel();
        }
    }

    /**
     * Parses through tostring, so null becomes "null" and returns 0, as do "", "3.5" and any other
     * non-integer text.
     */
    protected int parseint(Object intstr) {
        try {
            return Integer.parseInt(tostring(intstr));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * String.valueOf maps null to "null"; the catch only matters if the object's own toString
     * throws.
     */
    protected String tostring(Object intstr) {
        try {
            return String.valueOf(intstr);
        } catch (Exception e) {
            return "";
        }
    }
}
