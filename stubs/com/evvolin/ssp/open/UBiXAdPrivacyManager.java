// Stand-in for the UBiX SSP ad SDK (not served): the privacy switches and host-read ids handed to the SDK.
package com.evvolin.ssp.open;

public class UBiXAdPrivacyManager {
    private UBiXAdPrivacyManager() {
    }

    public static class Builder {
        private boolean canUsePhoneState = true;
        private boolean canUseLocation = true;
        private boolean canGetAppList = true;
        private boolean canUseOaid = true;
        private boolean canUseWifiState = true;
        private boolean canUseWriteExternal = true;
        private String androidId;
        private String imei;
        private String oaid;
        private double longitude;
        private double latitude;

        public Builder setCanUsePhoneState(boolean can) {
            canUsePhoneState = can;
            return this;
        }

        public Builder setCanUseLocation(boolean can) {
            canUseLocation = can;
            return this;
        }

        public Builder setCanGetAppList(boolean can) {
            canGetAppList = can;
            return this;
        }

        public Builder setCanUseOaid(boolean can) {
            canUseOaid = can;
            return this;
        }

        public Builder setCanUseWifiState(boolean can) {
            canUseWifiState = can;
            return this;
        }

        public Builder setCanUseWriteExternal(boolean can) {
            canUseWriteExternal = can;
            return this;
        }

        public Builder setAndroidId(String id) {
            androidId = id;
            return this;
        }

        public Builder setDevImei(String id) {
            imei = id;
            return this;
        }

        public Builder setDevOaid(String id) {
            oaid = id;
            return this;
        }

        public Builder setLocation(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
            return this;
        }

        public UBiXAdPrivacyManager build() {
            return new UBiXAdPrivacyManager();
        }
    }
}
