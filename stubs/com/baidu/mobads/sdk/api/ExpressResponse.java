// Stand-in for the Baidu Mobads SDK's express native ad: renders an "Ad" box and reports the
// exposure when the box is attached to a window, a click when it is tapped.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;

public class ExpressResponse {
    private final Context context;
    private final RequestParameters parameters;
    private ExpressInteractionListener listener;
    private View view;
    private boolean exposed;

    ExpressResponse(Context context, RequestParameters parameters) {
        this.context = context;
        this.parameters = parameters;
    }

    /**
     * A fixed level is given for every ad, where the real SDK gives the level that the served ad
     * won.
     */
    public String getECPMLevel() {
        return Placeholder.ECPM;
    }

    public void setInteractionListener(ExpressInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Rendering happens at once and always succeeds here; onAdRenderFail is never called.
     */
    public void render() {
        View v = getExpressAdView();
        if (listener != null) {
            listener.onAdRenderSuccess(v, parameters.width, parameters.height);
        }
    }

    public View getExpressAdView() {
        if (view == null) {
            view = Placeholder.box(context);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClick();
                }
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!exposed && listener != null) {
                        exposed = true;
                        listener.onAdExposed();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return view;
    }

    /**
     * Always true in this stub, whereas the real SDK reports whether the loaded ad is still valid.
     */
    public boolean isAdAvailable() {
        return true;
    }

    public interface ExpressInteractionListener {
        void onAdClick();

        void onAdExposed();

        void onAdRenderSuccess(View view, float width, float height);

        void onAdRenderFail(View view, String message, int code);

        void onAdUnionClick();
    }
}
