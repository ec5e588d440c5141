// Stand-in for the Pangle/CSJ ad SDK's ad loader: a configured code id loads through its custom adapter, any other gets placeholder ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.AdnAdapter;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.AdnMediation;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeLoader;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    @SuppressWarnings("unchecked")
    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        AdnAdapter.Receiver receiver = (event, code, arg) -> {
            if (event.equals("fail")) {
                listener.onError(code, (String) arg);
                return;
            }
            List<TTFeedAd> ads = new ArrayList<>();
            for (MediationCustomNativeAd ad : (List<MediationCustomNativeAd>) arg) {
                ads.add(new TTFeedAd(context, slot, ad));
            }
            listener.onFeedAdLoad(ads);
        };
        // When AdnMediation.load returns null, the request never fails: exactly adCount null
        // entries are delivered on a later main-loop turn, each becoming a placeholder TTFeedAd,
        // where the SDK would request ads and may report an error.
        if (AdnMediation.load(context, slot, slot.codeId, MediationCustomNativeLoader.class, receiver) == null) {
            List<MediationCustomNativeAd> placeholders = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) {
                placeholders.add(null);
            }
            TTAdSdk.MAIN.post(() -> receiver.on("load", 0, placeholders));
        }
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        new TTFullScreenVideoAd(context, slot, listener);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        new TTRewardVideoAd(context, slot, listener);
    }
}
