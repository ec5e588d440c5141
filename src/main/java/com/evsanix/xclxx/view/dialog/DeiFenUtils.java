/*
 * Shows one reward dialog at a time. show() closes any earlier dialog and fills in the gained
 * amounts and a matching banner image. It then asks UserData for progress figures and starts a
 * three-second countdown before the close button appears. The shared window field always points at
 * the latest dialog's window, so the asynchronous callbacks compare it with the window captured in
 * show() and do nothing once it is replaced. HelpConfig.hasdialog is raised on show and cleared on
 * each path that closes without reopening, and those close paths also run the caller's DeiFenCall.
 */
package com.evsanix.xclxx.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.ad.ExpressAdLoad;
import com.evsanix.xclxx.ad.InterstitialAdLoad;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.data.UserData;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.activity.DetailActivity;
import com.evsanix.xclxx.view.activity.TiXianNewActivity;

import java.math.BigDecimal;

public class DeiFenUtils {

    /**
     * Created lazily by getInstance, so all callers share this one instance and its dialog.
     */
    private static DeiFenUtils deiFenUtils;
    /**
     * Window of the most recently shown dialog; findViewById and setText both read it, so they
     * always act on the latest dialog.
     */
    private Window window;
    AlertDialog dialog;

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static DeiFenUtils getInstance() {
        if (deiFenUtils == null) {
            synchronized (DeiFenUtils.class) {
                if (deiFenUtils == null) {
                    deiFenUtils = new DeiFenUtils();
                }
            }
        }
        return deiFenUtils;
    }

    /**
     * The generic return lets callers assign to any View subtype without a cast; it requires show
     * to have set window first.
     */
    final <T extends View> T findViewById(int resId) {
        return window.findViewById(resId);
    }

    /**
     * The value goes through String.valueOf and is parsed as HTML, so markup in it is rendered;
     * the view must be a TextView or the cast throws.
     */
    protected void setText(int resId, Object value) {
        ((TextView) window.findViewById(resId)).setText(Html.fromHtml(String.valueOf(value)));
    }


    /**
     * Drops trailing zeros, e.g. 1.5f gives "1.5" and 2.0f gives "2"; toPlainString keeps 10 as
     * "10" instead of "1E+1". A non-numeric value throws NumberFormatException.
     */
    protected String delzero(Object value) {
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }


    /**
     * Shows the reward dialog.
     *
     * @param context    context the dialog is shown in
     * @param fanbei     greater than 0 to show the double-reward button
     * @param jinbi      coins gained
     * @param suipian    phone fragments gained
     * @param tixianquan cash gained
     * @param adPos      ad position used for the double-reward ad
     * @param tip        optional tip text
     * @param deiFenCall called when the dialog is closed, may be null
     */
    public void show(Context context, int fanbei, int jinbi, float suipian, float tixianquan, String adPos, String tip,DeiFenCall deiFenCall) {

        // The flag is raised before any setup, so the catch block below can clear it if that setup
        // fails.
        HelpConfig.hasdialog = true;
        // Only one dialog is kept, so an earlier one is closed before the field is replaced.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new AlertDialog.Builder(context).create();
        window = dialog.getWindow();
        // The timer and user-data callbacks below skip their work once a later show() has replaced
        // this window.
        final Window shown = window;
        // Showing first lets the AlertDialog build its own layout, which setContentView then
        // replaces with the custom layout.
        dialog.show();
        try {
            window.setContentView(R.layout.dialog_deifen);
            // Back and outside touches cannot close it; only the close button, the progress image
            // or the double-reward flow do.
            dialog.setCancelable(false);

            // Counts how many of the three reward kinds are positive; the count and the kinds pick
            // the banner image below.
            int num = 0;

            new ExpressAdLoad(context).getTopOnAd(window.findViewById(R.id.ad));

            // On ad close the dialog is replaced by a new show() with fanbei 0, so the button does
            // not appear again. The map's reward becomes coins and redbag becomes cash, both
            // parsed as integers, and fragments are 0.
            if (fanbei > 0) {
                findViewById(R.id.fanbei).setOnClickListener(v -> {
                    AdLoad.getInstance().loadTopOnAd(context, 1, adPos, new AdLoad.LoadAdCallBack() {
                        @Override
                        public void onClose(ArrayMap<String, Object> map) {
                            dialog.dismiss();
                            show(context, 0, Integer.parseInt(String.valueOf(map.get("reward"))), 0, Integer.parseInt(String.valueOf(map.get("redbag"))), "", "",deiFenCall);
                        }
                    });
                });
                setText(R.id.fanbei_text, HelpConfig.fanbeitext);
                findViewById(R.id.fanbei).setVisibility(View.VISIBLE);
            }

            if (jinbi > 0) {
                num += 1;
                setText(R.id.jinbi, "+" + jinbi);
                findViewById(R.id.show_jinbi).setVisibility(View.VISIBLE);
            }
            if (tixianquan > 0) {
                num += 1;
                setText(R.id.tixianquan, "+" + delzero(tixianquan) + "元");
                findViewById(R.id.show_tixianquan).setVisibility(View.VISIBLE);
            }
            if (suipian > 0) {
                num += 1;
                setText(R.id.suipian, "+" + delzero(suipian));
                findViewById(R.id.show_suipian).setVisibility(View.VISIBLE);
            }

            ImageView imageView = findViewById(R.id.tag_img);

            // For a count of 1 to 3, exactly one of these checks matches, e.g. jinbi 10, suipian 0
            // and tixianquan 0.5 give num 2 and deifen_5. With num 0 the layout's own image stays.
            if (num == 1 && jinbi > 0) {
                imageView.setImageResource(R.drawable.deifen_1);
            }

            if (num == 1 && suipian > 0) {
                imageView.setImageResource(R.drawable.deifen_2);
            }
            if (num == 1 && tixianquan > 0) {
                imageView.setImageResource(R.drawable.deifen_3);
            }

            if (num == 2 && jinbi > 0 && suipian > 0) {
                imageView.setImageResource(R.drawable.deifen_4);
            }

            if (num == 2 && jinbi > 0 && tixianquan > 0) {
                imageView.setImageResource(R.drawable.deifen_5);
            }

            if (num == 2 && suipian > 0 && tixianquan > 0) {
                imageView.setImageResource(R.drawable.deifen_6);
            }

            if (num == 3) {
                imageView.setImageResource(R.drawable.deifen_7);
            }

            // Without a tip, the layout's default text stays.
            if (!HelperUtils.strEmpty(tip))
                setText(R.id.tip, tip);

            // Progress is filled once user data arrives: fragment progress when fragments were
            // gained, otherwise coin progress toward withdrawal.
            new UserData(context, new AsyncCallBack() {
                @Override
                public void onSuccess(ArrayMap<String, Object> map) {
                    // A later show() has replaced this dialog, so its views must not be touched.
                    if (window != shown) return;

                    ProgressBar jindu = findViewById(R.id.jindu);

                    if (suipian > 0) {
                        jindu.setProgressDrawable(context.getDrawable(R.drawable.deifen_show_jindu_huang));
                        // Fragment counts may be fractional, so max and progress are scaled by
                        // 10000 for the integer ProgressBar, e.g. 0.25 of 2 becomes 2500 of 20000,
                        // with any further digits truncated.
                        jindu.setMax((int) (Double.parseDouble(String.valueOf(map.get("fragment_quota"))) * 10000));
                        jindu.setProgress((int) (Double.parseDouble(String.valueOf(map.get("fragment"))) * 10000));
                        setText(R.id.jindu_text, map.get("fragment") + "/" + map.get("fragment_quota"));

                        findViewById(R.id.deifen_jindu).setVisibility(View.VISIBLE);

                        ((ImageView) findViewById(R.id.jindu_img)).setImageResource(R.drawable.deifen_show_phone);

                        // Opens the detail screen, then closes like the close button, clearing the
                        // flag and calling DeiFenCall.
                        findViewById(R.id.jindu_img).setOnClickListener(v -> {
                            Intent intent = new Intent(context, DetailActivity.class);
                            intent.putExtra("act", "suipian");
                            context.startActivity(intent);
                            dialog.dismiss();
                            HelpConfig.hasdialog = false;
                            if (deiFenCall != null) {
                                deiFenCall.onClose();
                            }
                        });

                        setText(R.id.suipian_tip, "集齐" + map.get("fragment_quota") + "枚手机碎片，免费兑换手机");
                        findViewById(R.id.suipian_tip).setVisibility(View.VISIBLE);
                    } else {
                        jindu.setProgressDrawable(context.getDrawable(R.drawable.deifen_show_jindu_huang));
                        jindu.setMax(Integer.parseInt(String.valueOf(map.get("exchange_need"))));
                        jindu.setProgress(Integer.parseInt(String.valueOf(map.get("point"))));
                        setText(R.id.jindu_text, map.get("point") + "/" + map.get("exchange_need"));

                        findViewById(R.id.deifen_jindu).setVisibility(View.VISIBLE);

                        // Only an exact match with this label picks the first image; any other
                        // value picks the second.
                        String desc = String.valueOf(map.get("exchange_need_desc"));

                        ((ImageView) findViewById(R.id.jindu_img)).setImageResource(desc.equals("1元") ? R.drawable.deifen_show_xianjin : R.drawable.deifen_show_xianjin_5);

                        // Opens the withdrawal screen and closes the same way as the fragment
                        // branch.
                        findViewById(R.id.jindu_img).setOnClickListener(v -> {
                            Intent intent = new Intent(context, TiXianNewActivity.class);
                            intent.putExtra("act", "jinbi");
                            context.startActivity(intent);
                            dialog.dismiss();
                            HelpConfig.hasdialog = false;
                            if (deiFenCall != null) {
                                deiFenCall.onClose();
                            }
                        });

                        // Remaining coins are clamped at zero, e.g. need 10000 with 12000 points
                        // shows 0, not -2000.
                        setText(R.id.suipian_tip, "还差" + Math.max((Integer.parseInt(String.valueOf(map.get("exchange_need"))) - Integer.parseInt(String.valueOf(map.get("point")))), 0) + "金币即可提现" + map.get("exchange_need_desc"));
                        findViewById(R.id.suipian_tip).setVisibility(View.VISIBLE);
                    }
                }
            }).update();

            // Three seconds in one-second ticks; the close button only becomes usable in onFinish.
            new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (window != shown) return;
                    // Ticks arrive slightly under whole seconds, so adding 1000 before integer
                    // division makes 2990 show 3s rather than 2s.
                    setText(R.id.channel, (millisUntilFinished + 1000) / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    // Turns the countdown label into the close button.
                    if (window != shown) return;
                    TextView text_close = findViewById(R.id.channel);
                    text_close.setText("");
                    text_close.setBackgroundResource(R.drawable.dialog_close);
                    text_close.setOnClickListener(v -> {
                        // Its callbacks are empty, so dismissal and DeiFenCall run right away
                        // without waiting for the ad.
                        InterstitialAdLoad.getInstance().getTopOnAd(context, 18, new InterstitialAdLoad.LoadAdCallBack() {
                            @Override
                            public void onClose() {
                            }

                            @Override
                            public void onFail() {
                            }
                        });

                        dialog.dismiss();
                        HelpConfig.hasdialog = false;
                        if (deiFenCall != null) {
                            deiFenCall.onClose();
                        }
                    });
                }
            }.start();

            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate);
            operatingAnim.setInterpolator(new LinearInterpolator());
            // The linear interpolator keeps the halo rotating at constant speed.
            window.findViewById(R.id.guanghuan).startAnimation(operatingAnim);
        } catch (Exception e) {
            // Any setup failure clears the flag and closes the dialog; DeiFenCall is not called
            // here.
            HelpConfig.hasdialog = false;
            dialog.dismiss();
        }
    }

    /**
     * Abstract class, so callers pass an anonymous subclass implementing onClose.
     */
    public static abstract class DeiFenCall {
        public abstract void onClose();
    }
}
