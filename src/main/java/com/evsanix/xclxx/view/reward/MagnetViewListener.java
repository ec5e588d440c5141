package com.evsanix.xclxx.view.reward;

import com.evsanix.xclxx.fview.FloatingMagnetView;

/**
 * Callbacks from a FloatingMagnetView when its icon is tapped or removed.
 */
public interface MagnetViewListener {
    /**
     * 点击图标
     *
     * @param magnetView 磁吸图标
     */
    void onClick(FloatingMagnetView magnetView);

    /**
     * 移除图标
     *
     * @param magnetView 磁吸图标
     */
    void onRemove(FloatingMagnetView magnetView);
}
