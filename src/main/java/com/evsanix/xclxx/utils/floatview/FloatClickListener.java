/*
 * Caller hooks for the reward float: onLoad receives the inflated layout, onClick fires on each
 * tap.
 */
package com.evsanix.xclxx.utils.floatview;

import android.view.View;

public interface FloatClickListener {


    void onClick();
    void onLoad(View view);
}
