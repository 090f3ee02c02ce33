/*
 * Builds a cloud message URL by picking a v1 or v2 path and prefixing ObsServerApi.messageUrl,
 * while getInstance hands back the MsgHttp client used for those calls.
 */
package com.velleno.p6slite.http;

import android.text.TextUtils;

import com.velleno.p6slite.utils.ObsServerApi;

/**
 * 云消息接口的 v1 / v2 选择：服务器配置开启新版消息（messageAiStatus = 1）时使用 v2 接口，否则使用 v1；
 * 只提供了一个版本的接口时使用该版本。
 */
public class MsgHttpSelector {

    public static String getUrl(String v1Path, String v2Path) {
        String path;
        if (TextUtils.isEmpty(v1Path)) {
            path = v2Path;
        } else if (TextUtils.isEmpty(v2Path)) {
            path = v1Path;
        } else {
            // When both paths are given, messageAi equal to 1 picks v2 and any other value picks
            // v1.
            path = ObsServerApi.messageAi == 1 ? v2Path : v1Path;
        }
        return ObsServerApi.messageUrl + path;
    }

    public static EasyHttp getInstance() {
        return MsgHttp.getInstance();
    }
}
