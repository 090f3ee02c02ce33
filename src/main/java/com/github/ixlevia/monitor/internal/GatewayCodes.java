/*
 * Constants for the gateway's business codes, with two mappings on top of them. One mapping tells
 * which codes are not worth retrying. The other gives the callback error code for a failed gateway
 * code.
 */
package com.github.ixlevia.monitor.internal;

/**
 * 上报网关业务码（响应 JSON 的 code）及其到回调错误码的映射。
 */
final class GatewayCodes {

    static final int OK = 0;
    /** 网关繁忙/限流，可重试 */
    static final int BUSY = 4001;
    /** 签名校验失败 */
    static final int SIGN_INVALID = 4003;
    /** appId 不存在或已停用 */
    static final int APP_INVALID = 4004;
    /** 参数不合法（meta 格式、图片格式等） */
    static final int BAD_REQUEST = 4005;
    /** 重复的 task_id */
    static final int DUPLICATE_TASK = 4009;
    /** 当日上传配额已用完 */
    static final int QUOTA_EXCEEDED = 4029;
    /** 本地构造 meta 或签名失败，可重试 */
    static final int LOCAL_BUILD_ERROR = 5001;

    /** 回调错误码：配额用完 */
    static final int ERROR_QUOTA_EXCEEDED = 6010;
    /** 回调错误码：网关拒绝，不再重试 */
    static final int ERROR_REJECTED = 6011;

    private GatewayCodes() {
    }

    static boolean isQuotaExceeded(int gatewayCode) {
        return gatewayCode == QUOTA_EXCEEDED;
    }

    /** 重试也不会成功的网关码 */
    static boolean isNonRetriableTerminal(int gatewayCode) {
        // QUOTA_EXCEEDED, BUSY and LOCAL_BUILD_ERROR are all outside this set.
        return gatewayCode == SIGN_INVALID
                || gatewayCode == APP_INVALID
                || gatewayCode == BAD_REQUEST
                || gatewayCode == DUPLICATE_TASK;
    }

    static int toErrorCode(int gatewayCode) {
        // Quota exhaustion maps to ERROR_QUOTA_EXCEEDED and every other code maps to
        // ERROR_REJECTED, BUSY included; for example DUPLICATE_TASK gives ERROR_REJECTED.
        return isQuotaExceeded(gatewayCode) ? ERROR_QUOTA_EXCEEDED : ERROR_REJECTED;
    }
}
