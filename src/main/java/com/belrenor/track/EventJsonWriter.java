/*
 * Serializes load metrics into compact JSON strings. toJson flattens resource events, positive
 * stage costs and VAST wrapper events into one array, in that order, capped at 50 entries, and
 * counts the overflow in a closing "trunc" entry. buildSummary writes a single object of durations
 * and leaves out any that are unknown or not positive. Both builders write through
 * appendStageEvent and appendJsonString into a StringBuilder they own, and they return null
 * instead of throwing.
 */
package com.belrenor.track;

import com.belrenor.e4.LoadTimings;
import com.belrenor.k2.ResourceEvent;
import com.belrenor.k2.ShowMetrics;
import com.belrenor.k2.VastWrapperEvent;

import java.util.ArrayList;

/** 轻量 JSON 写入工具：过滤空字段并保证结构可解析。 */
public abstract class EventJsonWriter {

    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /** 将 ShowMetrics 转为 JSON data 字段（平铺事件序列）。输入为 null 或无数据时返回 null。 */
    public static String toJson(ShowMetrics sm) {
        if (sm == null) return null;
        try {
            StringBuilder sb = new StringBuilder(256);
            sb.append('[');
            int n = 0;
            int dropped = 0;

            // The ArrayList constructor copies the list, so the loop walks this snapshot and not
            // sm.resourceEvents itself.
            ArrayList<ResourceEvent> resources = new ArrayList<>(sm.resourceEvents);
            for (ResourceEvent event : resources) {
                if (event == null) continue;
                // Null events are skipped and not counted. Once 50 entries are written, any later
                // event only raises dropped.
                if (n >= 50) {
                    dropped++;
                    continue;
                }
                // n counts the entries written so far, so a comma goes before every entry except
                // the first.
                if (n > 0) sb.append(',');
                sb.append("{\"t\":");
                String type = event.type;
                // A null type is written as "unknown", because appendJsonString cannot take null.
                appendJsonString(sb, type == null ? "unknown" : type);
                sb.append(",\"c\":").append(event.cost);
                // "c" is always written, even when it is zero. "q" and "s" are left out unless
                // they are positive.
                if (event.queueTime > 0) sb.append(",\"q\":").append(event.queueTime);
                if (event.size > 0) sb.append(",\"s\":").append(event.size);
                sb.append('}');
                n++;
            }

            // Stage costs are written only when positive, always in the order unzip, wbv,
            // vastParse, and each is subject to the same 50-entry cap.
            long unzipCost = sm.unzipCost;
            if (unzipCost > 0) {
                if (n >= 50) {
                    dropped++;
                } else {
                    n = appendStageEvent(sb, n, "unzip", unzipCost, 0);
                }
            }
            long webViewCost = sm.webViewCost;
            if (webViewCost > 0) {
                if (n >= 50) {
                    dropped++;
                } else {
                    n = appendStageEvent(sb, n, "wbv", webViewCost, 0);
                }
            }
            long vastParseCost = sm.vastParseCost;
            if (vastParseCost > 0) {
                if (n >= 50) {
                    dropped++;
                } else {
                    n = appendStageEvent(sb, n, "vastParse", vastParseCost, 0);
                }
            }

            ArrayList<VastWrapperEvent> wrappers = new ArrayList<>(sm.wrapperEvents);
            for (VastWrapperEvent event : wrappers) {
                if (event == null) continue;
                if (n >= 50) {
                    dropped++;
                    continue;
                }
                // A wrapper cost is written even when it is zero or negative. Its hit count goes
                // out as "h" only when positive.
                n = appendStageEvent(sb, n, "vastWrapper", event.cost, event.hits);
            }

            // 超出上限的事件以一条 "trunc" 记录其数量
            if (dropped > 0) {
                // The trunc entry bypasses the cap, so the array can hold 51 entries. For example,
                // 55 resource events plus a positive unzip cost give 50 entries, dropped = 6, and
                // then {"t":"trunc","c":6}.
                n = appendStageEvent(sb, n, "trunc", dropped, 0);
            }

            // An empty array returns null, not "[]". When anything was dropped, n is already above
            // zero here.
            if (n == 0) return null;
            sb.append(']');
            return sb.toString();
        } catch (Throwable ignore) {
            return null;
        }
    }

    /** 构建 show summary JSON。 */
    public static String buildSummary(LoadTimings timings, ShowMetrics sm,
                                      boolean success, int rawMode,
                                      boolean firstByMediaId, String errCode, String errVal) {
        try {
            // A null timings gives -1 here, and a negative value keeps the field out of the
            // output.
            long total = timings != null ? LoadTimings.elapsed(timings.startTime, timings.endTime) : -1;
            // init is measured only when both timestamps are positive, and it is clamped at 0. It
            // is written only when above 0.
            long init = (timings != null && timings.readyTime > 0 && timings.startTime > 0)
                    ? Math.max(0, timings.readyTime - timings.startTime) : 0;
            long strategy = timings != null ? LoadTimings.elapsed(timings.strategyStartTime, timings.strategyEndTime) : -1;
            long bidding = timings != null ? LoadTimings.elapsed(timings.bidStartTime, timings.bidEndTime) : -1;
            // token covers the span from the bid start to the token time, and request covers the
            // span from the token time to the bid end. Together they split the bid span.
            long token = timings != null ? LoadTimings.elapsed(timings.bidStartTime, timings.tokenTime) : -1;
            long request = timings != null ? LoadTimings.elapsed(timings.tokenTime, timings.bidEndTime) : -1;
            // od is set only when both timestamps are positive and in order. For example, start
            // 1000 and downloadEnd 1300 give od = 300, and a later materialReady of 1450 gives mat
            // = 150. Otherwise the value is -1.
            long od = (sm != null && sm.startTime > 0 && sm.downloadEndTime > 0 && sm.downloadEndTime >= sm.startTime)
                    ? (sm.downloadEndTime - sm.startTime) : -1;
            long mat = (sm != null && sm.downloadEndTime > 0 && sm.materialReadyTime > 0 && sm.materialReadyTime >= sm.downloadEndTime)
                    ? (sm.materialReadyTime - sm.downloadEndTime) : -1;
            // gap comes from timings.gapMillis using od and mat, which may be -1. It is 0 without
            // timings and is written only when positive.
            long gap = timings != null ? timings.gapMillis(od, mat) : 0;
            long vast = (sm != null && sm.vastCost > 0) ? sm.vastCost : -1;

            StringBuilder sb = new StringBuilder(192);
            // "r" and "mode" are always present. Every later field is conditional, so the object
            // is never empty.
            sb.append("{\"r\":").append(success ? 1 : 0);
            sb.append(",\"mode\":").append(rawMode);
            if (total >= 0) sb.append(",\"total\":").append(total);
            if (init > 0) sb.append(",\"init\":").append(init);
            if (strategy >= 0) sb.append(",\"strategy\":").append(strategy);
            if (bidding >= 0) sb.append(",\"bid\":").append(bidding);
            if (token >= 0) sb.append(",\"tk\":").append(token);
            if (request >= 0) sb.append(",\"req\":").append(request);
            if (od >= 0) sb.append(",\"od\":").append(od);
            if (mat >= 0) sb.append(",\"mat\":").append(mat);
            if (gap > 0) sb.append(",\"gap\":").append(gap);
            if (vast > 0) sb.append(",\"vast\":").append(vast);
            if (firstByMediaId) sb.append(",\"first\":1");
            // Error fields are written only on failure, each one only when non-null, and both are
            // escaped as JSON strings.
            if (!success) {
                if (errCode != null) { sb.append(",\"ec\":"); appendJsonString(sb, errCode); }
                if (errVal != null) { sb.append(",\"em\":"); appendJsonString(sb, errVal); }
            }
            sb.append('}');
            return sb.toString();
        } catch (Throwable ignore) {
            return null;
        }
    }

    /** 追加一条阶段事件（如 unzip / vastWrapper），返回当前事件总数 n。
     * @param hits >0 时写入 "h" 字段 */
    public static int appendStageEvent(StringBuilder sb, int n, String type, long cost, int hits) {
        // The method returns n + 1, so callers must store the result for the comma and count logic
        // to stay correct.
        if (n > 0) sb.append(',');
        sb.append("{\"t\":");
        appendJsonString(sb, type);
        sb.append(",\"c\":").append(cost);
        if (hits > 0) sb.append(",\"h\":").append(hits);
        sb.append('}');
        return n + 1;
    }

    /**
     * value must be non-null, because value.length() throws otherwise. Quote, backslash and the
     * named control characters get their short escapes.
     */
    public static void appendJsonString(StringBuilder sb, String value) {
        sb.append('"');
        int length = value.length();
        for (int i = 0; i < length; i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                default:
                    if (ch < 0x20) {
                        sb.append("\\u00")
                                .append(HEX_DIGITS[(ch >> 4) & 0xF])
                                .append(HEX_DIGITS[ch & 0xF]);
                    } else {
                        sb.append(ch);
                    }
                    break;
            }
        }
        sb.append('"');
    }
}
