// Stand-in for the JiGuang JGSSP ad SDK (not served): request options (size, native extras, mute).
package cn.jiguang.jgssp.ad.entity;

import java.util.Map;

public class ADJgExtraParams {
    private final ADJgAdSize adSize;
    private final Map<String, Object> nativeExtraMap;
    private final boolean nativeAdPlayWithMute;

    private ADJgExtraParams(Builder builder) {
        this.adSize = builder.adSize;
        this.nativeExtraMap = builder.nativeExtraMap;
        this.nativeAdPlayWithMute = builder.nativeAdPlayWithMute;
    }

    public ADJgAdSize getAdSize() {
        return adSize;
    }

    public static class Builder {
        private ADJgAdSize adSize;
        private Map<String, Object> nativeExtraMap;
        private boolean nativeAdPlayWithMute;

        public Builder adSize(ADJgAdSize adSize) {
            this.adSize = adSize;
            return this;
        }

        public Builder nativeExtraMap(Map<String, Object> nativeExtraMap) {
            this.nativeExtraMap = nativeExtraMap;
            return this;
        }

        public Builder nativeAdPlayWithMute(boolean mute) {
            this.nativeAdPlayWithMute = mute;
            return this;
        }

        public ADJgExtraParams build() {
            return new ADJgExtraParams(this);
        }
    }
}
