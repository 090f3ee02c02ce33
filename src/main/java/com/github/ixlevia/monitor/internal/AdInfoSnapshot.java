/*
 * Flattens an ATAdInfo into immutable, null-free fields that can be saved as JSON and read back.
 * fromAtAdInfo fills it from the ad object, taking the creative ID from AdInfoResolver, while
 * toJsonString and fromJson use the same key names so a snapshot survives a round trip. Missing or
 * unreadable input never throws and becomes empty strings and zeros.
 */
package com.github.ixlevia.monitor.internal;

import com.brilano.sdk.core.api.ATAdInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link ATAdInfo} 的扁平快照。
 *
 * <p>包含身份三元组(placement_id / ad_source_id / ad_network_firm_id)、
 * 广告类型、eCPM、以及 requestId/creativeId。
 */
public final class AdInfoSnapshot {

    public final String placementId;
    public final String adSourceId;
    public final int adNetworkFirmId;
    public final int adType;
    public final double ecpm;
    public final String requestId;
    public final String creativeId;

    /**
     * Package-private, so outside code builds snapshots only through the factories; null strings
     * become "" here, so readers never need null checks.
     */
    AdInfoSnapshot(String placementId, String adSourceId, int adNetworkFirmId,
                   int adType, double ecpm, String requestId, String creativeId) {
        this.placementId = placementId == null ? "" : placementId;
        this.adSourceId = adSourceId == null ? "" : adSourceId;
        this.adNetworkFirmId = adNetworkFirmId;
        this.adType = adType;
        this.ecpm = ecpm;
        this.requestId = requestId == null ? "" : requestId;
        this.creativeId = creativeId == null ? "" : creativeId;
    }

    /** 序列化为 JSON；失败时返回 "{}"。 */
    public String toJsonString() {
        try {
            JSONObject o = new JSONObject();
            o.put("placement_id", placementId);
            o.put("ad_source_id", adSourceId);
            o.put("ad_network_firm_id", adNetworkFirmId);
            o.put("ad_type", adType);
            o.put("ecpm", ecpm);
            o.put("request_id", requestId);
            o.put("creative_id", creativeId);
            return o.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /**
     * Missing keys fall back to the opt defaults one by one, so a partial JSON keeps the fields it
     * has; null, empty or malformed text gives the all-default snapshot instead of an exception.
     */
    public static AdInfoSnapshot fromJson(String json) {
        if (json == null || json.length() == 0) {
            return new AdInfoSnapshot("", "", 0, 0, 0d, "", "");
        }
        try {
            JSONObject o = new JSONObject(json);
            return new AdInfoSnapshot(
                    o.optString("placement_id", ""),
                    o.optString("ad_source_id", ""),
                    o.optInt("ad_network_firm_id", 0),
                    o.optInt("ad_type", 0),
                    o.optDouble("ecpm", 0d),
                    o.optString("request_id", ""),
                    o.optString("creative_id", ""));
        } catch (JSONException e) {
            return new AdInfoSnapshot("", "", 0, 0, 0d, "", "");
        }
    }

    public static AdInfoSnapshot fromAtAdInfo(ATAdInfo info) {
        if (info == null) {
            return new AdInfoSnapshot("", "", 0, 0, 0d, "", "");
        }
        String placementId = nz(info.getPlacementId());
        String adSourceId = nz(info.getAdsourceId());
        int networkFirmId = info.getNetworkFirmId();
        int adType = info.getAdSourceAdType();
        double ecpm = info.getEcpm();
        // eCPM 为 0 时回退到 publisher revenue
        if (ecpm == 0d) {
            // The boxed revenue may be null, in which case ecpm stays 0; for example ecpm 0 with
            // revenue 0.5 stores 0.5, while a nonzero ecpm is kept as is.
            Double publisher = info.getPublisherRevenue();
            if (publisher != null) {
                ecpm = publisher;
            }
        }
        String requestId = nz(info.getRequestId());
        // Read from the ext info map rather than a getter, so it is "" when neither key is
        // present.
        String creativeId = AdInfoResolver.resolveCreativeId(info);
        return new AdInfoSnapshot(placementId, adSourceId, networkFirmId, adType, ecpm, requestId, creativeId);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
