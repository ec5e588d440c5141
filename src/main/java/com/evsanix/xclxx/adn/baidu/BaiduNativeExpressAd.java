/*
 * Wraps one already-loaded Baidu express response as a mediation native ad that renders itself.
 * The constructor marks the ad as express and forwards Baidu click and exposure events to the
 * mediation click and show callbacks. render, getExpressView and the readiness check all act on
 * that same stored response. Rendering is posted to the UI thread, and getExpressView hands back
 * the response's own ad view.
 */
package com.evsanix.xclxx.adn.baidu;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.baidu.mobads.sdk.api.ExpressResponse;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.evsanix.xclxx.adn.ThreadUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class BaiduNativeExpressAd extends MediationCustomNativeAd {

    private static final String TAG = "BaiduNativeExpressAd";
    private ExpressResponse mExpressResponse;
    private Context mContext;

    public BaiduNativeExpressAd(Context context, AdSlot adSlot, final ExpressResponse nativeResponse) {
        setExpressAd(true);
        this.mContext = context;
        this.mExpressResponse = nativeResponse;
        // Only click and exposure are forwarded; render success, render failure and union clicks
        // are not reported to mediation.
        mExpressResponse.setInteractionListener(new ExpressResponse.ExpressInteractionListener() {
            @Override
            public void onAdClick() {
                callAdClick();
            }

            @Override
            public void onAdExposed() {
                callAdShow();
            }

            @Override
            public void onAdRenderSuccess(View expressAdView, float width, float height) {

            }

            @Override
            public void onAdRenderFail(View expressAdView, String message, int code) {
            }

            @Override
            public void onAdUnionClick() {

            }
        });
    }

    @Override
    public void render() {
        // Rendering is posted to the UI thread, and a null response is skipped.
        ThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                if (mExpressResponse != null) {
                    mExpressResponse.render();
                }
            }
        });
    }

    @Override
    public boolean hasDislike() {
        return true;
    }

    @Override
    public View getExpressView() {
        return mExpressResponse.getExpressAdView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Availability is checked on a pool thread with a wait of at most 500 ms; a timeout or
        // error reports not-ready.
        Future<MediationConstant.AdIsReadyStatus> future = ThreadUtils.runOnThreadPool(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                return mExpressResponse != null && mExpressResponse.isAdAvailable() ? MediationConstant.AdIsReadyStatus.AD_IS_READY : MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        });
        try {
            MediationConstant.AdIsReadyStatus status = future.get(500, TimeUnit.MILLISECONDS);
            return status != null ? status : MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        } catch (Exception e) {
            e.printStackTrace();
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }
}
