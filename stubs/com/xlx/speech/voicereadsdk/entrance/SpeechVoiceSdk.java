// Stand-in for the voice-ad (read-aloud red packet) SDK: loading always fills; showing opens a
// plain dialog that counts as a completed ad: it asks for the reward, verifies it with a fresh tag
// id, and reports the close when the dialog is dismissed.
package com.xlx.speech.voicereadsdk.entrance;

import android.app.Activity;
import android.app.AlertDialog;

import com.xlx.speech.voicereadsdk.bean.AdReward;
import com.xlx.speech.voicereadsdk.bean.AdSlot;

import java.util.UUID;

public class SpeechVoiceSdk {
    private static final SpeechVoiceSdk MANAGER = new SpeechVoiceSdk();
    private static final float ECPM = 15f;

    public static SpeechVoiceSdk getAdManger() {
        return MANAGER;
    }

    public void loadVoiceAd(Activity activity, AdSlot adSlot, VoiceAdLoadListener listener) {
        listener.onAdLoadSuccess(ECPM, 1, 0);
    }

    public void showVoiceAd(Activity activity, SimpleVoiceAdListener listener) {
        AdReward reward = listener.getRewardInfo(ECPM, new AdReward(), 1, true);
        new AlertDialog.Builder(activity)
                .setTitle("Voice ad")
                .setMessage(reward.getRewardName() + " +" + reward.getRewardCount())
                .setPositiveButton("Close", null)
                .setOnDismissListener(d -> listener.onAdClose())
                .show();
        listener.onRewardVerify(UUID.randomUUID().toString(), ECPM, 1, true);
    }
}
