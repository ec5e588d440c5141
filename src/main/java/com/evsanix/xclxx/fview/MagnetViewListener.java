package com.evsanix.xclxx.fview;

/**
 * What a FloatingMagnetView reports: a tap, its removal and, after a drag, where it came to rest.
 */
public interface MagnetViewListener extends com.evsanix.xclxx.utils.floatview.MagnetViewListener {
    void onMoved(int x, int y);
}
