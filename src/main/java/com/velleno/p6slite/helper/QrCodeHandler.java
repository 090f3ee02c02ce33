/*
 * Classifies scanned QR text into one of several formats and hands the extracted fields to a
 * callback. decode trims the text, tests a lower-cased copy against the patterns in a fixed order
 * and dispatches to the first match. Each handler then parses the original, case-preserved text
 * and calls the matching OnQrCodeCallback method. Empty or unrecognised text calls onFailed, and a
 * null callback turns every outcome into a no-op.
 */
package com.velleno.p6slite.helper;

import android.text.TextUtils;

import com.velleno.p6slite.utils.RegexUtil;

public class QrCodeHandler {
    /**
     * Device id of three hyphen-joined parts (word, digits, word), for example "abc-123-def".
     */
    public static String REGEX_DID = "(\\w+)-(\\d+)-(\\w+)";
    public static String REGEX_V1 = REGEX_DID + "(,)?(.*)";
    public static String REGEX_V2 = "p6scloud:(//)?app/flow/" + REGEX_DID + "/(\\w+)";
    /**
     * The scheme prefix is optional, so a bare "abc-123-def/model/1" also fits, and a final
     * "/word" segment may follow the number.
     */
    public static String REGEX_V3 = "(p6scloud:(//)?[vV]3/)?" + REGEX_DID + "/(.*)/(\\d+)(/(\\w+))?";
    public static String REGEX_V4 = "p6scloud://superpw/.*";
    public static String REGEX_V5 = "http(.*)qrcode\\?account=(.*)";
    public static String REGEX_V6 = "p6scloud://easyvms/loginv1/(.*)";
    public static String REGEX_V7 = "(.*)action=login(.*)";

    public static void decode(String qrCodeContent, OnQrCodeCallback qrCodeCallback) {
        // Null or empty input reports onFailed before any trimming or matching.
        if (TextUtils.isEmpty(qrCodeContent)) {
            if (qrCodeCallback != null)
                qrCodeCallback.onFailed();
            return;
        }

        qrCodeContent = qrCodeContent.trim();

        // Matching uses a lower-cased copy while the handlers get the trimmed original, so
        // extracted values keep their case. The first pattern that matches wins, so reordering
        // these branches changes which handler receives text that fits several patterns.
        if (RegexUtil.matches(REGEX_V1, qrCodeContent.toLowerCase())) {
            handleV1(qrCodeContent, qrCodeCallback);
        } else if (RegexUtil.matches(REGEX_V2, qrCodeContent.toLowerCase())) {
            handleV2(qrCodeContent, qrCodeCallback);
        } else if (RegexUtil.matches(REGEX_V3, qrCodeContent.toLowerCase())) {
            handleV3(qrCodeContent, qrCodeCallback);
        } else if (RegexUtil.matches(REGEX_V4, qrCodeContent.toLowerCase())) {
            handleV4(qrCodeContent, qrCodeCallback);
        } else if (RegexUtil.matches(REGEX_V5, qrCodeContent.toLowerCase())) {
            handleV5(qrCodeContent, qrCodeCallback);
        } else if (RegexUtil.matches(REGEX_V6, qrCodeContent.toLowerCase())) {
            // Format six is passed on whole, without parsing.
            if (qrCodeCallback != null)
                qrCodeCallback.onV6(qrCodeContent);
        } else if (RegexUtil.matches(REGEX_V7, qrCodeContent.toLowerCase())) {
            handleV7(qrCodeContent, qrCodeCallback);
        } else {
            if (qrCodeCallback != null)
                qrCodeCallback.onFailed();
        }
    }

    private static void handleV1(String qrCodeContent, OnQrCodeCallback qrCodeCallback) {
        String did = RegexUtil.getValue(REGEX_DID, qrCodeContent);
        if (!TextUtils.isEmpty(did)) {
            if (did.contains(",")) {
                did = did.substring(0, did.indexOf(","));
            }
        }
        if (qrCodeCallback != null)
            qrCodeCallback.onV1(did);
    }

    private static void handleV2(String qrCodeContent, OnQrCodeCallback qrCodeCallback) {
        String did = RegexUtil.getValue(REGEX_DID, qrCodeContent);
        String iccid = qrCodeContent.substring(qrCodeContent.lastIndexOf("/") + 1);
        if (qrCodeCallback != null)
            qrCodeCallback.onV2(qrCodeContent, did, iccid);
    }

    private static void handleV3(String qrCodeContent, OnQrCodeCallback qrCodeCallback) {
        String did = RegexUtil.getValue(REGEX_DID, qrCodeContent);
        String device = qrCodeContent.substring(qrCodeContent.indexOf(did) + did.length() + 1);
        String[] params = device.split("/");
        String deviceModel = "";
        int networkSale = -1;
        String iccid = "";
        // With fewer than two segments the defaults stay: empty model, networkSale -1, empty
        // ICCID.
        if (params.length >= 2) {
            deviceModel = params[0];
            networkSale = Integer.parseInt(params[1]);
            if (params.length >= 3) {
                iccid = params[2];
                if ("A9".equals(deviceModel))
                    iccid += ",A9";
            }
        }
        if (qrCodeCallback != null)
            qrCodeCallback.onV3(qrCodeContent, did, deviceModel, networkSale, iccid);
    }

    private static void handleV4(String qrCodeContent, OnQrCodeCallback qrCodeCallback) {
        String sec = qrCodeContent.substring("p6scloud://superpw/".length());
        if (qrCodeCallback != null)
            qrCodeCallback.onV4(qrCodeContent, sec);
    }

    private static void handleV5(String qrCodeContent, OnQrCodeCallback qrCodeCallback) {
        // Each lazy pattern takes the text between "key=" and the next '&', so a field is found
        // only when another parameter follows it. share, read last, takes everything after
        // "share=". "InviteCode=" is matched case-sensitively against the original text.
        String account = RegexUtil.getValue("(?<=(account=)).*?(?=&)", qrCodeContent);
        String inviteCode = RegexUtil.getValue("(?<=(InviteCode=)).*?(?=&)", qrCodeContent);
        String did = RegexUtil.getValue("(?<=(did=)).*?(?=&)", qrCodeContent);
        String appName = RegexUtil.getValue("(?<=(appName=)).*?(?=&)", qrCodeContent);
        String appKind = RegexUtil.getValue("(?<=(appKind=)).*?(?=&)", qrCodeContent);
        String propFrom = RegexUtil.getValue("(?<=(share=)).*", qrCodeContent);
        if (qrCodeCallback != null)
            qrCodeCallback.onV5(qrCodeContent, account, inviteCode, did, appName, appKind, propFrom);
    }

    private static void handleV7(String qrCodeContent, OnQrCodeCallback qrCodeCallback) {
        // "x?action=login&did=abc-1-d&time=123" yields action "login", did "abc-1-d" and time
        // "123".
        String action = RegexUtil.getValue("(?<=(action=)).*?(?=&)", qrCodeContent);
        String did = RegexUtil.getValue("(?<=(did=)).*?(?=&)", qrCodeContent);
        String time = RegexUtil.getValue("(?<=(time=)).*", qrCodeContent);
        if (qrCodeCallback != null)
            qrCodeCallback.onV7(qrCodeContent, action, did, time);
    }

    private static void handleV8(String qrCodeContent, OnQrCodeCallback qrCodeCallback) {
        // Passes the second '/'-separated segment: "a/b/c" gives "b".
        String[] param = qrCodeContent.split("/");
        if (qrCodeCallback != null)
            qrCodeCallback.onV8(qrCodeContent, param[1]);
    }

    /**
     * Every method is an empty default, so a caller overrides only the formats it handles.
     */
    public static class OnQrCodeCallback {
        public void onFailed() {}

        public void onV1(String did) {}

        public void onV2(String qrcContent, String did, String iccid) {}

        public void onV3(String qrcContent, String did, String deviceModel, int networkSale, String iccid) {}

        public void onV4(String qrcContent, String sec) {}

        public void onV5(String qrcContent, String account, String inviteCode, String did, String appName, String appKind, String share) {}

        public void onV6(String qrcContent) {}

        public void onV7(String qrcContent, String action, String did, String time) {}

        public void onV8(String qrcContent, String syy) {}
    }

}
