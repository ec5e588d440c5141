// Stand-in for the Pangle/CSJ ad SDK's feed ad: a custom adapter's express ad, or a placeholder box with the word "Ad";
// a long press on the ad picks the dislike.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.AdnMediation;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;

public class TTFeedAd {
    private final Context context;
    private final MediationCustomNativeAd nativeAd;
    private final AdnMediation.Manager manager;
    private MediationExpressRenderListener listener;
    private View placeholder;

    TTFeedAd(Context context, AdSlot slot, MediationCustomNativeAd nativeAd) {
        this.context = context;
        this.nativeAd = nativeAd;
        manager = AdnMediation.manager(nativeAd, slot.codeId);
        if (nativeAd != null) {
            AdnMediation.bind(nativeAd, (event, code, arg) -> {
                if (event.equals("show")) {
                    listener.onAdShow();
                } else {
                    listener.onAdClick();
                }
            });
        }
    }

    public AdnMediation.Manager getMediationManager() {
        return manager;
    }

    public View getAdView() {
        if (nativeAd != null) {
            return nativeAd.getExpressView();
        }
        if (placeholder == null) {
            TextView box = new TextView(context);
            box.setText("Ad");
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.BLACK);
            box.setBackgroundColor(0xFFFFC107);
            box.setMinHeight((int) (100 * context.getResources().getDisplayMetrics().density));
            placeholder = box;
        }
        return placeholder;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        // The activity is ignored and no dialog opens: a long press reports the dialog shown and a
        // fixed reason at position 0 chosen, and onCancel never runs.
        getAdView().setOnLongClickListener(v -> {
            callback.onShow();
            callback.onSelected(0, "不感兴趣", false);
            return true;
        });
    }

    public void setExpressRenderListener(MediationExpressRenderListener listener) {
        this.listener = listener;
    }

    public void render() {
        if (nativeAd == null) {
            TTAdSdk.MAIN.post(() -> {
                View view = getAdView();
                // The placeholder always succeeds, on a later main-loop turn, with the view's
                // current size, which is 0 by 0 if it is not yet laid out.
                listener.onRenderSuccess(view, view.getWidth(), view.getHeight(), true);
                listener.onAdShow();
            });
        } else if (nativeAd.isReadyCondition() == MediationConstant.AdIsReadyStatus.AD_IS_READY) {
            nativeAd.render();
            TTAdSdk.MAIN.post(() -> {
                View view = getAdView();
                listener.onRenderSuccess(view, view.getWidth(), view.getHeight(), true);
            });
        } else {
            TTAdSdk.MAIN.post(() -> listener.onRenderFail(getAdView(), "ad is not ready", -1));
        }
    }

    public void destroy() {
        if (nativeAd != null) {
            nativeAd.onDestroy();
        }
    }
}
