package com.github.ixlevia.monitor.internal;

import com.github.ixlevia.monitor.MaterialStyle;
import com.brilano.sdk.core.api.ATAdInfo;

import java.util.Map;

/**
 * 广告样式解析工具：将 {@link ATAdInfo} 的广告格式映射为本 SDK 的 {@link MaterialStyle}。
 *
 * <p>身份三元组（placementId / adsourceId / adNetworkFirmId）与 requestId 由
 * {@link AdInfoSnapshot#fromAtAdInfo(ATAdInfo)} 直接读取，无需独立辅助方法。
 */
public final class AdInfoResolver {

    private AdInfoResolver() {}

    /**
     * 将 {@link ATAdInfo#getFormat()} 映射为本 SDK 的 {@link MaterialStyle}。
     *
     * <p>映射表 {@code adFormat -> MaterialStyle}：
     * <ul>
     *   <li>"Banner"        -> BANNER</li>
     *   <li>"Interstitial"  -> INTERSTITIAL</li>
     *   <li>"RewardedVideo" -> REWARDED_VIDEO</li>
     *   <li>"Native"        -> NATIVE</li>
     *   <li>"Splash"        -> SPLASH</li>
     * </ul>
     * 未枚举或为空时兜底 SPLASH，并输出 warn 日志。
     */
    public static MaterialStyle resolveStyle(ATAdInfo info) {
        // A null info or a null format becomes an empty string, which matches no branch below and
        // so ends at the SPLASH fallback with a warning.
        String f = readAdFormat(info);
        // Matching ignores case, so "banner" or "BANNER" also map to BANNER.
        if ("Banner".equalsIgnoreCase(f)) {
            return MaterialStyle.BANNER;
        }
        if ("Interstitial".equalsIgnoreCase(f)) {
            return MaterialStyle.INTERSTITIAL;
        }
        if ("RewardedVideo".equalsIgnoreCase(f)) {
            return MaterialStyle.REWARDED_VIDEO;
        }
        if ("Native".equalsIgnoreCase(f)) {
            return MaterialStyle.NATIVE;
        }
        if ("Splash".equalsIgnoreCase(f)) {
            return MaterialStyle.SPLASH;
        }
        LogUtil.w("[ad]", "Unknown ad format: " + f + ", fallback to SPLASH.");
        return MaterialStyle.SPLASH;
    }

    private static String readAdFormat(ATAdInfo info) {
        if (info == null) {
            return "";
        }
        String f = info.getFormat();
        return f == null ? "" : String.valueOf(f);
    }

    /**
     * 从 {@link ATAdInfo#getExtInfoMap()} 中提取广告创意 ID：
     * 兼容上游两种键：{@code creative_id} 优先，回退 {@code offer_id}。
     */
    static String resolveCreativeId(ATAdInfo info) {
        return extractCreativeId(readExtInfoMap(info));
    }

    /**
     * 从 extInfoMap 中提取 {@code creative_id}/{@code offer_id}。包内可见。
     */
    static String extractCreativeId(Map<String, Object> extInfoMap) {
        // Never returns null: an absent or empty map gives an empty string.
        if (extInfoMap == null || extInfoMap.isEmpty()) {
            return "";
        }
        // A non-null creative_id value wins even when it is an empty string; offer_id is read only
        // when creative_id is absent or null. Non-string values are stringified, e.g. 123 becomes
        // "123".
        Object o = extInfoMap.get("creative_id");
        if (o == null) {
            o = extInfoMap.get("offer_id");
        }
        return o == null ? "" : String.valueOf(o);
    }

    private static Map<String, Object> readExtInfoMap(ATAdInfo info) {
        if (info == null) {
            return null;
        }
        return info.getExtInfoMap();
    }
}
