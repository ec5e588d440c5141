/*
 * Loads one feed ad into a caller-supplied LinearLayout, but only while HelpConfig.islogin is set.
 * getTopOnAd waits for the container to be laid out, turns its pixel width into dp, then asks the
 * ad server for an ad unit id and tid. loadad then requests a single ad from the openadsdk SDK at
 * that width. When the ad arrives it replaces any earlier ad and view, wires dislike and
 * show/click reporting, and renders. The fields codeid, tid, adwidth, ad and adview carry state
 * from one asynchronous callback to the next.
 */
package com.evsanix.xclxx.ad;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.db.DBHelper;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;

import java.util.List;

public class ExpressAdLoad {

    private Context mContext;
    private TTFeedAd ad;
    private LinearLayout adview;
    /**
     * Filled in by getTopOnAd before loadad runs; with height 0 in the slot the SDK is left to
     * pick the height.
     */
    private int adwidth = 0;//广告宽 dp

    String codeid = "";
    /**
     * Sent as tid in the show and click reports; stays "0" until a server reply supplies one,
     * including on the fallback path in onFail.
     */
    String tid = "0";

    public ExpressAdLoad(Context mContext) {
        this.mContext = mContext;
    }

    public void getTopOnAd(LinearLayout adview) {
        if (HelpConfig.islogin) {
            if (adview == null) {
                return;
            }
            this.adview = adview;
            // Posting to the view defers the work until after layout, so getWidth() returns the
            // measured width rather than 0.
            this.adview.post(() -> {
                float expandWidth = this.adview.getWidth();
                float density = mContext.getResources().getDisplayMetrics().density;
                if (density <= 0) {
                    density = 1;
                }
                // Rounds px to the nearest dp: a 1080 px container at density 3.0 gives 360 + 0.5,
                // which truncates to 360; 1081 px gives 360.83, which also truncates to 360.
                adwidth = (int) ((expandWidth / density) + 0.5F);
                AsyncConnection connection = new AsyncConnection(mContext, new AsyncCallBack() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> map) {
                        // A reply without a non-empty aid loads nothing; the container is left as
                        // it is.
                        if (map.containsKey("aid") && !HelperUtils.strEmpty(String.valueOf(map.get("aid")))) {
                            tid = String.valueOf(map.get("tid"));
                            codeid = String.valueOf(map.get("aid"));
                            loadad();
                        }
                    }

                    @Override
                    public void onFail(ArrayMap<String, Object> map, Context mContext) {
                        // A reply with no code becomes -1, which falls to the default branch and
                        // loads the fixed fallback unit id.
                        int code = map.containsKey("code") ? Integer.parseInt(String.valueOf(map.get("code"))) : -1;
                        switch (code) {
                            case 40303://参数错误
                                break;
                            case 40304://登录无效或无权限
                                // Only the invalid-login case is passed on to the base
                                // AsyncCallBack handling; the parameter-error case is dropped
                                // silently.
                                super.onFail(map, mContext);
                                break;
                            default:
                                codeid = "YOUR_FEED_CODE_ID";
                                loadad();
                                break;
                        }
                    }
                }, "GET");
                connection.execute("https://ads.example/api/v2/ads/action/load?minor=2&class=10002&channel=" + HelpConfig.jhtype + "&type=22", null);
            });
        }
    }

    final void loadad() {
        // Asks for exactly one ad with render control, sized to the container's dp width from
        // getTopOnAd.
        AdSlot slot = new AdSlot.Builder().setCodeId(codeid).
                setImageAcceptedSize(640, 320).setAdCount(1).
                supportRenderControl()
                .setExpressViewAcceptedSize(adwidth, 0)
                .build();
        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(mContext);
        ttAdNative.loadFeedAd(slot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // Load errors are only logged; the container keeps whatever it already shows.
                Log.d("AsyncConnection", codeid + "广告失败code:" + code + ";message:" + message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                try {
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    // Destroys the previously held ad before the field is overwritten, so only the
                    // newest ad stays alive.
                    unCall();
                    ad = list.get(0);
                    // Only express-mode ads get a view, listeners and render; any other ad is kept
                    // in the field but never shown.
                    if (ad.getMediationManager().isExpress()) {
                        View v = ad.getAdView();
                        if (v != null) {
                            // Clearing first keeps at most one ad view in the container.
                            adview.removeAllViews();
                            adview.addView(v);
                        }
                        //网盟提供的dislike
                        //第二个参数传入自定义的关闭广告回调
                        ad.setDislikeCallback((Activity) mContext, new TTAdDislike.DislikeInteractionCallback() {
                            @Override
                            public void onShow() {
                            }

                            @Override
                            public void onSelected(int position, String value, boolean enforce) {
                                // Picking a dislike reason only removes the view; the ad object
                                // stays held until the next load or unCall.
                                adview.removeAllViews();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        ad.setExpressRenderListener(new MediationExpressRenderListener() {
                            @Override
                            public void onAdClick() {
                                // Click report carries the eCPM and SDK name of the network that
                                // actually served the shown ad, plus the server tid.
                                new AsyncConnection(mContext, null, "GET")
                                        .execute("https://ads.example/api/v2/ads/action/clicked?class=10002&channel=" + HelpConfig.jhtype + "&type=22&ecpm=" + ad.getMediationManager().getShowEcpm().getEcpm() + "&tid=" + tid + "&platformname=" + ad.getMediationManager().getShowEcpm().getSdkName(), null);
                            }

                            @Override
                            public void onAdShow() {
                                new AsyncConnection(mContext, null, "GET")
                                        .execute("https://ads.example/api/v2/ads/action/showed?class=10002&channel=" + HelpConfig.jhtype + "&type=22&ecpm=" + ad.getMediationManager().getShowEcpm().getEcpm() + "&tid=" + tid + "&platformname=" + ad.getMediationManager().getShowEcpm().getSdkName(), null);
                                try {
                                    // A non-empty binding entry is consumed once: it is deleted
                                    // and replaced by a record of the form
                                    // sdkName|eCPM|epochMillis.
                                    if (!HelperUtils.strEmpty(DBHelper.getInstance(mContext).getConfig("BaiduCustomerNativeBindding"))) {
                                        DBHelper.getInstance(mContext).delete("BaiduCustomerNativeBindding");
                                        DBHelper.getInstance(mContext).add("BaiduCustomerNative", ad.getMediationManager().getShowEcpm().getSdkName() + "|" + ad.getMediationManager().getShowEcpm().getEcpm() + "|" + System.currentTimeMillis());
                                    }
                                } catch (Exception e) {
                                    // DB errors are swallowed so the show callback itself never
                                    // fails.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onRenderFail(View view, String message, int code) {

                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height, boolean isExpress) {

                            }
                        });
                        // Rendering is what later fires the show, click and render callbacks set
                        // above.
                        ad.render();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Also called by loadad before it takes a new ad; it destroys the held ad but leaves the field
     * pointing at it.
     */
    public void unCall() {
        if (ad != null) {
            ad.destroy();
        }
    }
}
