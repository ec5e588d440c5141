// Stand-in for the voice-ad SDK's load callback.
package com.xlx.speech.voicereadsdk.entrance;

public interface VoiceAdLoadListener {
    void onAdLoadSuccess(float ecpm, int fillType, int code);

    void onAdLoadError(int errorCode, String errorMessage);
}
