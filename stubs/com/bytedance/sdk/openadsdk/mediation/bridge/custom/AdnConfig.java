// Stand-in for the Pangle/CSJ mediation's platform config: the custom networks and which code id loads through which adapter.
// NETWORKS rows: network name, init adapter class, app id. SLOTS rows: code id, network name, adapter class, network slot id,
// bidding type (1 = client bidding: the adapter reports its price). Code ids not listed here get placeholder ads.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom;

final class AdnConfig {
    static final String[][] NETWORKS = {
            {"baidu", "com.evsanix.xclxx.adn.baidu.BaiduCustomerConfig", "baidu_app"},
    };
    static final String[][] SLOTS = {
            {"baidu_reward_video", "baidu", "com.evsanix.xclxx.adn.baidu.BaiduCustomerRewardVideo", "baidu_reward_video_slot", "1"},
            {"baidu_reward", "baidu", "com.evsanix.xclxx.adn.baidu.BaiduCustomerReward", "baidu_reward_slot", "0"},
            {"baidu_reward_splash", "baidu", "com.evsanix.xclxx.adn.baidu.BaiduCustomerRewardSplash", "baidu_reward_splash_slot", "0"},
            {"baidu_interstitial", "baidu", "com.evsanix.xclxx.adn.baidu.BaiduCustomerInterstitial", "baidu_interstitial_slot", "1"},
            {"baidu_native", "baidu", "com.evsanix.xclxx.adn.baidu.BaiduCustomerNative", "baidu_native_slot", "1"},
            {"baidu_splash", "baidu", "com.evsanix.xclxx.adn.baidu.BaiduCustomerSplash", "baidu_splash_slot", "0"},
    };

    static String[] row(String[][] table, String key) {
        for (String[] row : table) {
            if (row[0].equals(key)) {
                return row;
            }
        }
        return null;
    }
}
