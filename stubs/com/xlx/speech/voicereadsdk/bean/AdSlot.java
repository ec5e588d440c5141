// Stand-in for the voice-ad SDK's ad request (ad slot and user).
package com.xlx.speech.voicereadsdk.bean;

public class AdSlot {
    final String resourceId;
    final String userId;

    AdSlot(String resourceId, String userId) {
        this.resourceId = resourceId;
        this.userId = userId;
    }

    public static class Builder {
        private String resourceId;
        private String userId;

        public Builder resourceId(String resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(resourceId, userId);
        }
    }
}
