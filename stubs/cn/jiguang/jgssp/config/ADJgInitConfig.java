// Stand-in for the JiGuang JGSSP ad SDK (not served): init options (app id, channel, privacy switches).
package cn.jiguang.jgssp.config;

public class ADJgInitConfig {
    private final Builder b;

    private ADJgInitConfig(Builder b) {
        this.b = b;
    }

    public CustomDeviceInfoController getCustomDeviceInfoController() {
        return b.deviceInfoController;
    }

    public boolean isAgreePrivacyStrategy() {
        return b.agreePrivacyStrategy;
    }

    public boolean isCanUseLocation() {
        return b.canUseLocation;
    }

    public boolean isCanUsePhoneState() {
        return b.canUsePhoneState;
    }

    public boolean isCanUseWifiState() {
        return b.canUseWifiState;
    }

    public boolean isCanReadInstallList() {
        return b.canReadInstallList;
    }

    public boolean isCanUseReadWriteExternal() {
        return b.canUseReadWriteExternal;
    }

    public boolean isCanUseOaid() {
        return true;
    }

    public boolean isCanUseSensor() {
        return true;
    }

    public static class Builder {
        private String appId;
        private String channelId;
        private boolean debug;
        private CustomDeviceInfoController deviceInfoController;
        private boolean agreePrivacyStrategy = true;
        private boolean canUseLocation = true;
        private boolean canUsePhoneState = true;
        private boolean canUseWifiState = true;
        private boolean canReadInstallList = true;
        private boolean canUseReadWriteExternal = true;
        private boolean filterThirdQuestion;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder channelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setCustomDeviceInfoController(CustomDeviceInfoController controller) {
            this.deviceInfoController = controller;
            return this;
        }

        public Builder agreePrivacyStrategy(boolean agree) {
            this.agreePrivacyStrategy = agree;
            return this;
        }

        public Builder isCanUseLocation(boolean can) {
            this.canUseLocation = can;
            return this;
        }

        public Builder isCanUsePhoneState(boolean can) {
            this.canUsePhoneState = can;
            return this;
        }

        public Builder isCanUseWifiState(boolean can) {
            this.canUseWifiState = can;
            return this;
        }

        public Builder isCanReadInstallList(boolean can) {
            this.canReadInstallList = can;
            return this;
        }

        public Builder isCanUseReadWriteExternal(boolean can) {
            this.canUseReadWriteExternal = can;
            return this;
        }

        public Builder filterThirdQuestion(boolean filter) {
            this.filterThirdQuestion = filter;
            return this;
        }

        public ADJgInitConfig build() {
            return new ADJgInitConfig(this);
        }
    }
}
