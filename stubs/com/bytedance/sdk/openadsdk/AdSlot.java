// Stand-in for the Pangle/CSJ ad SDK's ad request: the code id picks a configured custom adapter or a placeholder ad.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String codeId;
    String userId = "";
    int adCount = 1;
    private int imgAcceptedWidth;
    private int imgAcceptedHeight;

    public int getImgAcceptedWidth() {
        return imgAcceptedWidth;
    }

    public int getImgAcceptedHeight() {
        return imgAcceptedHeight;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imgAcceptedWidth = width;
            slot.imgAcceptedHeight = height;
            return this;
        }

        /**
         * The express size is dropped here, as are the orientation, render control and media extra
         * below, while the SDK's AdSlot keeps them.
         */
        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            return this;
        }

        public Builder supportRenderControl() {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
