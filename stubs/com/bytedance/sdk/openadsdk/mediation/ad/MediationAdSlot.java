// Stand-in for the Pangle (CSJ) ad SDK (not served): mediation options of a request.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot {
    private final boolean splashShakeButton;

    private MediationAdSlot(Builder b) {
        this.splashShakeButton = b.splashShakeButton;
    }

    public static class Builder {
        private boolean splashShakeButton = true;

        public Builder setSplashShakeButton(boolean show) {
            this.splashShakeButton = show;
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot(this);
        }
    }
}
