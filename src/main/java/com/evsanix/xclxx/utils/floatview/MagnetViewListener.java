/*
 * Callbacks a FloatingMagnetView reports; both floats here use only onClick.
 */
package com.evsanix.xclxx.utils.floatview;

import com.evsanix.xclxx.fview.FloatingMagnetView;

public interface MagnetViewListener {
    void onRemove(FloatingMagnetView magnetView);

    void onClick(FloatingMagnetView magnetView);
}
