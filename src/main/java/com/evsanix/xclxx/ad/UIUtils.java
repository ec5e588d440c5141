/*
 * Screen metrics read from the context's display; dp conversion is delegated to HelperUtils.
 */
package com.evsanix.xclxx.ad;

import android.content.Context;

import com.evsanix.xclxx.utils.HelperUtils;

public class UIUtils {

    public static int dp2px(Context context, float dp) {
        return HelperUtils.dipToPx(context, dp);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Pixel width divided by density, truncated; for example 1080 px at density 3.0 gives 360.
     */
    public static int getScreenWidthDp(Context context) {
        return (int) (context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density);
    }
}
