/*
 * Loads Baidu native express ads for the mediation layer. On a pool thread, load creates a
 * BaiduNativeManager for the slot and builds request parameters from the accepted image size. It
 * may also add a stored once-only record of an earlier result, which it reports through
 * AsyncConnection. Each returned ExpressResponse is wrapped in a BaiduNativeExpressAd, priced when
 * client bidding is on, and the whole list goes to callLoadSuccess. Both onNativeFail and onNoAd
 * map to callLoadFail.
 */
package com.evsanix.xclxx.adn.baidu;

import android.content.Context;
import android.util.Log;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.evsanix.xclxx.adn.ThreadUtils;
import com.evsanix.xclxx.db.DBHelper;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaiduCustomerNative extends MediationCustomNativeLoader {

    private static final String TAG = "TTMediationSDK_" + BaiduCustomerNative.class.getSimpleName();

    @Override
    public void load(final Context context, final AdSlot adSlot, final MediationCustomServiceConfig serviceConfig) {
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, " Thread = " + Thread.currentThread().getName() + "   加载到自定义的native了 serviceConfig = " + serviceConfig);

                // 此AdSlotID是BaiduNativeManager的构造函数必填参数
                BaiduNativeManager mBaiduNativeManager = new BaiduNativeManager(context, serviceConfig.getADNNetworkSlotId());

                //客户端传入信息流的宽高,用于对应创意
                int targetWidth = 0;
                int targetHeight = 0;
                // Non-positive accepted sizes leave the target at zero. That keeps the size off
                // the request below.
                if (adSlot.getImgAcceptedWidth() > 0) {
                    targetWidth = adSlot.getImgAcceptedWidth();
                }
                if (adSlot.getImgAcceptedHeight() > 0) {
                    targetHeight = adSlot.getImgAcceptedHeight();
                }

                RequestParameters.Builder builder = new RequestParameters.Builder();
                // The size is set only when both sides are positive. For example, width 640 with
                // height 0 sends no size at all.
                if ((targetWidth > 0) && (targetHeight > 0)) {
                    builder.setWidth(targetWidth);
                    builder.setHeight(targetHeight);
                }
                // Same record handling as the interstitial loader: the record is read, deleted
                // before it is checked, valid only for 24 hours, and any failure is printed. Here
                // the extras go onto the shared builder instead of a separately built parameter
                // object.
                try {
                    // 记录格式: 来源|价格|时间戳，超过一天不再使用
                    String record = DBHelper.getInstance(context).getConfig("BaiduCustomerNative");
                    if (!HelperUtils.strEmpty(record)) {
                        DBHelper.getInstance(context).delete("BaiduCustomerNative");
                        String[] fields = record.split("\\|");
                        long now = System.currentTimeMillis();
                        // A record written 90,000,000 ms ago exceeds the 86,400,000 ms window. It
                        // is still deleted above, but it adds no extras and sends no report.
                        if (fields.length == 3 && now - Long.parseLong(String.valueOf(fields[2])) <= 86400000) {
                            int intAdType;
                            // Type codes: pangle 1, baidu or its listed IDs 2, gdt or its listed
                            // IDs 3, ks 4, otherwise 5. The commas around both sides anchor each
                            // list match to a whole entry.
                            if (fields[0].equals("pangle")) {
                                intAdType = 1;
                            } else if (fields[0].equals("baidu") || (!HelperUtils.strEmpty("3181,3182,3183,3184,3185,3186,3187,3188,3189") && ("," + "3181,3182,3183,3184,3185,3186,3187,3188,3189" + ",").contains("," + fields[0] + ",")) || (!HelperUtils.strEmpty("BD_jilishiping,BD_chaping,BD_kaiping,BD_chaping1,BD_chaping2,BD_chaping3,BD_kaiping1,BD_kaiping2,BD_kaiping3") && ("," + "BD_jilishiping,BD_chaping,BD_kaiping,BD_chaping1,BD_chaping2,BD_chaping3,BD_kaiping1,BD_kaiping2,BD_kaiping3" + ",").contains("," + fields[0] + ","))) {
                                intAdType = 2;
                            } else if (fields[0].equals("gdt") || (!HelperUtils.strEmpty("3190") && ("," + "3190" + ",").contains("," + fields[0] + ",")) || (!HelperUtils.strEmpty("YLH_jilishiping") && ("," + "YLH_jilishiping" + ",").contains("," + fields[0] + ","))) {
                                intAdType = 3;
                            } else if (fields[0].equals("ks")) {
                                intAdType = 4;
                            } else {
                                intAdType = 5;
                            }
                            builder.addCustExt("A", "" + intAdType);
                            // The price is truncated toward zero, so "7.8" is sent as 7. This
                            // happens before build() at the load call, so the extras reach the
                            // request.
                            builder.addCustExt("B", "" + (new Double(fields[1])).intValue());
                            // class=10002 marks the report as coming from the native loader.
                            new AsyncConnection(context, null).execute("https://ads-report.example/api/v2/ads/action/other", "class=10002&a=" + intAdType + "&b=" + (new Double(fields[1])).intValue());
                        }
                    }
                    DBHelper.getInstance(context).add("BaiduCustomerNativeBindding", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The builder is built here, so it carries the size and any extras added above. If
                // the record step threw partway through, extras added before the exception remain.
                mBaiduNativeManager.loadExpressAd(builder.build(), new BaiduNativeManager.ExpressAdListener() {
                    @Override
                    public void onNativeLoad(List<ExpressResponse> expressResponseList) {
                        Log.i(TAG, "onNativeLoad");
                        //需获取当前竞得的ECPM
                        List mediationNativeAds = new ArrayList<>();
                        // An empty response list still reaches callLoadSuccess, with an empty
                        // list.
                        for (ExpressResponse ad : expressResponseList) {
                            BaiduNativeExpressAd baiduNativeAd = new BaiduNativeExpressAd(context, adSlot, ad);
                            //需判断是否为客户端竞价
                            if (isClientBidding()) {
                                try {
                                    double price = Double.parseDouble(ad.getECPMLevel());
                                    if (price < 0) {
                                        price = 0;
                                    }
                                    Log.e(TAG, "ecpm:" + price);
                                    baiduNativeAd.setBiddingPrice(price);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mediationNativeAds.add(baiduNativeAd);
                        }
                        callLoadSuccess(mediationNativeAds);
                    }

                    @Override
                    public void onNativeFail(int i, String s) {
                        Log.i(TAG, "onNativeFail i = " + i + " s = " + s);
                        callLoadFail(i, s);
                    }

                    @Override
                    public void onNoAd(int i, String s) {
                        Log.i(TAG, "onNoAd i = " + i + " s = " + s);
                        callLoadFail(i, s);
                    }

                    @Override
                    public void onVideoDownloadSuccess() {
                        Log.i(TAG, "onVideoDownloadSuccess");
                    }

                    @Override
                    public void onVideoDownloadFailed() {
                        Log.i(TAG, "onVideoDownloadFailed");
                    }

                    @Override
                    public void onLpClosed() {
                        Log.i(TAG, "onLpClosed");
                    }
                });
            }
        });
    }

    public boolean isClientBidding() {
        // Only bidding type 1 counts as client bidding and gets a price on each ad.
        return getBiddingType() == 1;
    }

    @Override
    public void receiveBidResult(boolean win, double winPrice, int loseReason, Map<String, Object> map) {
        // The bid result is only passed on to the superclass. This class keeps no state from it.
        super.receiveBidResult(win, winPrice, loseReason, map);
    }
}
