/*
 * Shows a Baidu splash ad as a custom rewarded video inside a full-screen dialog that cannot be
 * cancelled. load runs on a pool thread. It consumes the same one-shot source record as the
 * interstitial loader, puts the derived values into the splash request's custom parameters and
 * reports them. It then creates and loads a SplashAd whose listener maps Baidu events onto the
 * parent's callbacks. showAd runs on the UI thread: it builds the dialog, starts a three-second
 * countdown that gates the close control, and attaches the splash to the dialog's content view.
 * onDestroy tears down both the ad and the dialog.
 */
package com.evsanix.xclxx.adn.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.ad.UIUtils;
import com.evsanix.xclxx.adn.ThreadUtils;
import com.evsanix.xclxx.db.DBHelper;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

//以百度开屏广告充当激励视频，展示在全屏对话框中
public class BaiduCustomerRewardSplash extends MediationCustomRewardVideoLoader {
    // 开屏广告对象
    private SplashAd splashAd;
    // 承载开屏广告的全屏对话框
    private AlertDialog dialog;

    @Override
    public void load(final Context context, AdSlot adSlot, final MediationCustomServiceConfig serviceConfig) {
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // The builder is created before the try block. The splash request is therefore
                // still built, only without custom parameters, when the record is missing, expired
                // or fails to parse.
                RequestParameters.Builder builder = new RequestParameters.Builder();
                //配置格式：来源|次数|时间戳，24小时内有效，读取后即删除
                try
                {
                    // The record is deleted before it is parsed, so an expired or malformed record
                    // is used up as well.
                    String record = DBHelper.getInstance(context).getConfig("BaiduCustomerRewardVideo");
                    if (!HelperUtils.strEmpty(record))
                    {
                        DBHelper.getInstance(context).delete("BaiduCustomerRewardVideo");
                        String[] fields = record.split("\\|");
                        // The record needs exactly three fields and an age of at most 86400000 ms
                        // (24 h). A non-numeric timestamp throws, so no parameters are added and
                        // the flag below is not written.
                        if(fields.length == 3 && System.currentTimeMillis() - Long.parseLong(String.valueOf(fields[2])) <= 86400000L)
                        {
                            // Whole comma-bounded entries decide the type. "pangle" maps to 1,
                            // "ks" to 4, "baidu" and its listed entries to 2, and "gdt" and its
                            // listed entries to 3. Anything else stays 5, so "3181" gives 2 but
                            // "318" gives 5.
                            int sourceType = 5;
                            if(fields[0].equals("pangle")) {
                                sourceType = 1;
                            }else if(fields[0].equals("baidu") ||
                                    (!HelperUtils.strEmpty("3181,3182,3183,3184,3185,3186,3187,3188,3189") && ("," + "3181,3182,3183,3184,3185,3186,3187,3188,3189" + ",").contains("," + fields[0] + ",")) ||
                                    (!HelperUtils.strEmpty("BD_jilishiping,BD_chaping,BD_kaiping,BD_chaping1,BD_chaping2,BD_chaping3,BD_kaiping1,BD_kaiping2,BD_kaiping3") && ("," + "BD_jilishiping,BD_chaping,BD_kaiping,BD_chaping1,BD_chaping2,BD_chaping3,BD_kaiping1,BD_kaiping2,BD_kaiping3" + ",").contains("," + fields[0] + ",")))
                            {
                                sourceType = 2;
                            }else if(fields[0].equals("gdt") ||
                                    (!HelperUtils.strEmpty("3190") && ("," + "3190" + ",").contains("," + fields[0] + ",")) ||
                                    (!HelperUtils.strEmpty("YLH_jilishiping") && ("," + "YLH_jilishiping" + ",").contains("," + fields[0] + ",")))
                            {
                                sourceType = 3;
                            }else if(fields[0].equals("ks"))
                            {
                                sourceType = 4;
                            }

                            // A is added before the count is parsed. A count like "abc" therefore
                            // throws after A is set, leaving a request that carries A without B,
                            // no report sent and no flag written. A count of "2.9" is truncated to
                            // 2.
                            builder.addCustExt("A", ""+sourceType);
                            builder.addCustExt("B", ""+Double.valueOf(fields[1]).intValue());
                            AsyncConnection connection = new AsyncConnection(context, null);
                            connection.execute("https://ads.example/api/v2/ads/action/other",
                                    "class=10000&a="+sourceType+"&b="+Double.valueOf(fields[1]).intValue());
                        }
                    }
                    // The flag is written whenever the record step finishes without an exception,
                    // even when no record was stored.
                    DBHelper.getInstance(context).add("BaiduCustomerRewardVideoBindding", "1");
                }catch (Exception e)
                {
                    // Failures are only logged, so the splash is still created and loaded with
                    // whatever the builder holds.
                    e.printStackTrace();
                }
                // The splash is created after the record step so that builder.build() includes any
                // custom parameters added above.
                splashAd = new SplashAd(context, serviceConfig.getADNNetworkSlotId(), builder.build(), new SplashInteractionListener() {
                            // 开屏请求加载成功
                            @Override
                            public void onADLoaded() {
                                // Same pricing as the interstitial loader: the eCPM string is
                                // parsed, a negative value is clamped to 0, and a parse error
                                // becomes failure 40000.
                                if (isClientBidding()) {
                                    //父类方法，返回价格
                                    try {
                                        double price = Double.parseDouble(splashAd.getECPMLevel());
                                        if (price < 0) {
                                            price = 0;
                                        }
                                        //父类中方法
                                        callLoadSuccess(price);
                                    }catch (Exception e) {
                                    e.printStackTrace();
                                    callLoadFail(40000, e.getMessage());
                                    }
                                } else {
                                    //父类方法
                                    callLoadSuccess();
                                }
                            }

                            // 开屏广告请求失败
                            @Override
                            public void onAdFailed(String message) {
                                // Baidu supplies only a message here, so the failure uses the
                                // fixed code 40000, the same code as a price parse error.
                                callLoadFail(40000, message);
                            }

                            // 视频开屏缓存失败回调
                            @Override
                            public void onAdCacheFailed() {

                            }

                            // 视频开屏缓存成功回调
                            @Override
                            public void onAdCacheSuccess() {
                                callAdVideoCache();
                            }

                            // 开屏曝光回调
                            @Override
                            public void onAdPresent() {
                                // Exposure is reported as the reward video being shown.
                                callRewardVideoAdShow();
                            }

                            // 开屏点击回调
                            @Override
                            public void onAdClick() {
                                callRewardVideoAdClick();
                            }

                            // 开屏消失回调
                            @Override
                            public void onAdDismissed() {

                            }

                            // 落地页关闭时视为播放完成，并发放奖励
                            @Override
                            public void onLpClosed() {
                                // Completion and then the reward are reported only from
                                // onLpClosed. A dismissal through onAdDismissed reports neither.
                                callRewardVideoComplete();
                                // The reward item always verifies true, with amount 0 and null
                                // name and custom data.
                                callRewardVideoRewardVerify(new MediationRewardItem() {
                                    @Override
                                    public boolean rewardVerify() {
                                        return true;
                                    }

                                    @Override
                                    public float getAmount() {
                                        return 0;
                                    }

                                    @Override
                                    public String getRewardName() {
                                        return null;
                                    }

                                    @Override
                                    public Map<String, Object> getCustomData() {
                                        return null;
                                    }
                                });
                            }
                        });
                // Loading starts only after the listener is attached, so onADLoaded cannot be
                // missed.
                splashAd.load();
            }
        });
    }

    @Override
    public void showAd(final Activity activity) {
        ThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                //百度开屏
                if(activity.isFinishing())
                {
                    return;
                }
                // Any earlier dialog is dismissed first, so only one is open and the field always
                // refers to the current one.
                if(dialog != null)
                {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = new AlertDialog.Builder(activity,R.style.DimFullDialog).create();
                Window window = dialog.getWindow();
                // The dialog is shown before its content is replaced, because AlertDialog installs
                // its own content when first shown. The findViewById calls below then find the
                // custom layout's views.
                dialog.show();
                window.setContentView(R.layout.dialog_video_splash);
                // Back presses and outside touches cannot close the dialog. The only way out is
                // the close listener installed when the countdown ends.
                dialog.setCancelable(false);
                RelativeLayout relativeLayout = window.findViewById(R.id.root);
                ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
                // The root takes the full screen height. Its width is the screen width in dp
                // converted back to pixels.
                layoutParams.height = UIUtils.getScreenHeight(activity);
                int widthDp = UIUtils.getScreenWidthDp(activity); //这个是屏幕的宽度。单位是dp
                layoutParams.width = UIUtils.dp2px(activity, widthDp);
                relativeLayout.setLayoutParams(layoutParams);
                // 倒计时结束后才允许关闭
                CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        ((TextView)window.findViewById(R.id.timer)).setText(((millisUntilFinished+1000)/1000)+"s");
                    }

                    @Override
                    public void onFinish() {
                        // The close listener is attached only when the countdown finishes, so
                        // earlier taps do nothing. A tap then reports the close and dismisses the
                        // dialog.
                        window.findViewById(R.id.close_ad).setOnClickListener(v -> {
                            callRewardVideoAdClosed();
                            if(dialog != null)
                            {
                                dialog.dismiss();
                                dialog = null;
                            }
                        });
                        window.findViewById(R.id.timer).setVisibility(View.GONE);
                        window.findViewById(R.id.close).setVisibility(View.VISIBLE);
                    }
                };
                countDownTimer.start();
                // The content view is cleared before the splash is attached. If splashAd is null,
                // the dialog still opens with its countdown and close control but no ad.
                RelativeLayout content = window.findViewById(R.id.content);
                if (splashAd != null) {
                    content.removeAllViews();
                    splashAd.show(content);
                }

            }
        });
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Readiness is awaited for at most 500 ms on a pool thread. Any timeout or failure is
        // reported as not ready.
        Future<MediationConstant.AdIsReadyStatus> future = ThreadUtils.runOnThreadPool(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (splashAd != null && splashAd.isReady()) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        });
        try {
            MediationConstant.AdIsReadyStatus status = future.get(500, TimeUnit.MILLISECONDS);
            if (status != null) {
                return status;
            }
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    @Override
    public void onPause() {
        // Pause and resume only delegate to the parent; the splash is not paused.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The splash is destroyed and nulled, so later showAd and isReadyCondition calls see null.
        // An open dialog is dismissed without reporting a close.
        super.onDestroy();
        if (splashAd != null) {
            splashAd.destroy();
        }
        splashAd = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> biddingParams) {
        // Bid results go straight to the parent unchanged.
        super.receiveBidResult(win, winnerPrice, loseReason, biddingParams);
    }

    /**
     * 是否是客户端竞价类型
     *
     * @return true 客户端竞价，false 非客户端竞价
     */
    public boolean isClientBidding() {
        // A bidding type of 1 selects the priced success path in onADLoaded; any other value
        // reports success without a price.
        return getBiddingType() == 1;
    }
}
