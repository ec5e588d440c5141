// Stand-in for the voice-ad SDK's show callbacks, each doing nothing unless overridden.
package com.xlx.speech.voicereadsdk.entrance;

import com.xlx.speech.voicereadsdk.bean.AdReward;

public class SimpleVoiceAdListener {
    public void onAdClose() {}

    public void onAdError(int errorCode) {}

    public void onRewardVerify(String rewardVerifyUrl, float ecpm, int retCode, boolean rewardVerifyResult) {}

    public AdReward getRewardInfo(float ecpm, AdReward defReward, int retCode, boolean rewardVerifyResult) {
        return defReward;
    }
}
