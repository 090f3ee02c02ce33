/*
 * Holds immutable settings for the upload endpoint, credentials, device identifiers, logging,
 * retries and timeouts, created only through Builder. The Builder normalizes input: null strings
 * become empty, the URL is trimmed and numbers are clamped to minimums, so these string getters
 * never return null. DEFAULT uses every Builder default and therefore leaves upload unconfigured.
 * The SDK version name cannot be set; it is read from ATSDK each time a config is built.
 */
package com.github.ixlevia.monitor;

import com.brilano.sdk.core.api.ATSDK;

public final class MaterialMonitorConfig {

    /**
     * Built during class initialization, so ATSDK.getSDKVersionName runs as soon as this class is
     * first loaded.
     */
    public static final MaterialMonitorConfig DEFAULT = new Builder().build();

    private final String baseUploadUrl;
    private final String appId;
    private final String appKey;
    private final String oaid;
    private final String androidId;
    private final String gaid;
    private final String imei;
    private final String mac;
    private final String sdkVersionName;
    private final boolean debugPerfLogging;
    private final int maxUploadAttempts;
    private final long[] retryDelayMs;
    private final int connectTimeoutMs;
    private final int readTimeoutMs;

    private MaterialMonitorConfig(Builder builder) {
        this.baseUploadUrl = builder.baseUploadUrl;
        this.appId = builder.appId;
        this.appKey = builder.appKey;
        this.oaid = builder.oaid;
        this.androidId = builder.androidId;
        this.gaid = builder.gaid;
        this.imei = builder.imei;
        this.mac = builder.mac;
        this.sdkVersionName = ATSDK.getSDKVersionName();
        this.debugPerfLogging = builder.debugPerfLogging;
        this.maxUploadAttempts = builder.maxUploadAttempts;
        // Copied so the config does not share its array with the builder.
        this.retryDelayMs = builder.retryDelayMs.clone();
        this.connectTimeoutMs = builder.connectTimeoutMs;
        this.readTimeoutMs = builder.readTimeoutMs;
    }

    /**
     * Upload needs all three of URL, app id and app key to be non-empty; with Builder defaults all
     * are empty, so DEFAULT returns false.
     */
    public boolean isUploadConfigured() {
        return baseUploadUrl != null && !baseUploadUrl.isEmpty()
                && appId != null && !appId.isEmpty()
                && appKey != null && !appKey.isEmpty();
    }

    public String getBaseUploadUrl() { return baseUploadUrl; }
    public String getAppId() { return appId; }
    public String getAppKey() { return appKey; }
    public String getOaid() { return oaid; }
    public String getAndroidId() { return androidId; }
    public String getGaid() { return gaid; }
    public String getImei() { return imei; }
    public String getMac() { return mac; }
    public String getSdkVersionName() { return sdkVersionName; }
    public boolean isDebugPerfLogging() { return debugPerfLogging; }

    public int getMaxUploadAttempts() { return maxUploadAttempts; }

    /**
     * Clamps the index into the array: with delays {5000, 15000}, index 0 or any negative index
     * gives 5000, and index 1 or higher gives 15000. The 5000 fallback covers only a null or empty
     * array, which the builder never produces.
     */
    public long getRetryDelayMs(int retryIndex) {
        if (retryDelayMs == null || retryDelayMs.length == 0) return 5000L;
        int idx = Math.max(0, Math.min(retryIndex, retryDelayMs.length - 1));
        return retryDelayMs[idx];
    }

    public int getConnectTimeoutMs() { return connectTimeoutMs; }
    public int getReadTimeoutMs() { return readTimeoutMs; }

    public static final class Builder {
        private String baseUploadUrl = "";
        private String appId = "";
        private String appKey = "";
        private String oaid = "";
        private String androidId = "";
        private String gaid = "";
        private String imei = "";
        private String mac = "";
        private boolean debugPerfLogging = false;
        /**
         * Defaults: three attempts, retry delays of 5 s then 15 s, a 15 s connect timeout and a 30
         * s read timeout.
         */
        private int maxUploadAttempts = 3;
        private long[] retryDelayMs = new long[]{5000L, 15000L};
        private int connectTimeoutMs = 15000;
        private int readTimeoutMs = 30000;

        public Builder baseUploadUrl(String baseUploadUrl) {
            // Only the URL is trimmed, so a whitespace-only URL becomes empty and fails
            // isUploadConfigured.
            this.baseUploadUrl = baseUploadUrl == null ? "" : baseUploadUrl.trim();
            return this;
        }

        public Builder appId(String appId) {
            // Null becomes empty, but whitespace is kept, so a blank id still counts as
            // configured.
            this.appId = appId == null ? "" : appId;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey == null ? "" : appKey;
            return this;
        }

        public Builder oaid(String oaid) {
            this.oaid = oaid == null ? "" : oaid;
            return this;
        }

        public Builder androidId(String androidId) {
            this.androidId = androidId == null ? "" : androidId;
            return this;
        }

        public Builder gaid(String gaid) {
            this.gaid = gaid == null ? "" : gaid;
            return this;
        }

        public Builder imei(String imei) {
            this.imei = imei == null ? "" : imei;
            return this;
        }

        public Builder mac(String mac) {
            this.mac = mac == null ? "" : mac;
            return this;
        }

        public Builder debugPerfLogging(boolean enable) {
            this.debugPerfLogging = enable;
            return this;
        }

        public Builder maxUploadAttempts(int maxUploadAttempts) {
            // Values below 1 are raised to 1; for example 0 or -5 gives one attempt.
            this.maxUploadAttempts = Math.max(1, maxUploadAttempts);
            return this;
        }

        public Builder retryDelayMs(long firstRetryDelayMs, long secondRetryDelayMs) {
            // Negative delays become 0; for example (-100, 20000) stores {0, 20000}.
            this.retryDelayMs = new long[]{
                    Math.max(0L, firstRetryDelayMs),
                    Math.max(0L, secondRetryDelayMs)
            };
            return this;
        }

        public Builder connectTimeoutMs(int connectTimeoutMs) {
            // Timeouts are floored at 3000 ms, so 1000 becomes 3000.
            this.connectTimeoutMs = Math.max(3000, connectTimeoutMs);
            return this;
        }

        public Builder readTimeoutMs(int readTimeoutMs) {
            this.readTimeoutMs = Math.max(3000, readTimeoutMs);
            return this;
        }

        public MaterialMonitorConfig build() {
            // Each build copies the builder's current values and reads the SDK version again, so
            // one builder can produce several configs.
            return new MaterialMonitorConfig(this);
        }
    }
}
