/*
 * Immutable value holding the request, fill and show times of one ad; toString prints all three
 * for logs.
 */
package com.github.ixlevia.monitor;

/**
 * 广告请求、填充、展示的时间点（毫秒，System.currentTimeMillis），0 表示未知。
 */
public class AdTimingInput {
    public final long requestTimeMs;
    public final long fillTimeMs;
    public final long showTimeMs;

    public AdTimingInput(long requestTimeMs, long fillTimeMs, long showTimeMs) {
        this.requestTimeMs = requestTimeMs;
        this.fillTimeMs = fillTimeMs;
        this.showTimeMs = showTimeMs;
    }

    @Override
    public String toString() {
        return "AdTimingInput{request=" + requestTimeMs + ", fill=" + fillTimeMs + ", show=" + showTimeMs + "}";
    }
}
