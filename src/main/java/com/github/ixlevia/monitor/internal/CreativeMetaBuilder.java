/*
 * Static helper that assembles the meta object of one report and returns it as JSON text. The ad
 * snapshot and the device info are nested as objects beside the flat times and image URL.
 */
package com.github.ixlevia.monitor.internal;

import android.app.Application;

import com.github.ixlevia.monitor.MaterialMonitorConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构造上报的 meta JSON：展示 id、广告信息、设备信息、请求/填充/展示时间和素材地址。
 */
final class CreativeMetaBuilder {

    private CreativeMetaBuilder() {
    }

    static String buildMetaString(Application application,
                                  MaterialMonitorConfig config,
                                  AdInfoSnapshot snap,
                                  String adShowId,
                                  long requestTimeMs,
                                  long fillTimeMs,
                                  long showTimeMs,
                                  String imageUrl) throws JSONException {
        JSONObject meta = new JSONObject();
        // Null ids and URLs become empty strings so that every key is present in the output.
        meta.put("ad_show_id", adShowId != null ? adShowId : "");
        // The snapshot's JSON text is parsed back into an object so that ad_info nests as an
        // object, not a quoted string; a malformed snapshot throws JSONException to the caller.
        meta.put("ad_info", new JSONObject(snap != null ? snap.toJsonString() : "{}"));
        meta.put("device_info", DeviceInfoBuilder.build(application, config));
        meta.put("request_time_ms", requestTimeMs);
        meta.put("fill_time_ms", fillTimeMs);
        meta.put("show_time_ms", showTimeMs);
        meta.put("image_url", imageUrl != null ? imageUrl : "");
        // Time of building, not of capture, so two builds for the same frame differ in this field.
        meta.put("timestamp", System.currentTimeMillis());
        return meta.toString();
    }
}
