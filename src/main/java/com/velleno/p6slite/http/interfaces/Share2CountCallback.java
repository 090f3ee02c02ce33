/*
 * Result callback for a share count request: a success and error code pair, eight data error
 * codes, and onResult with a cloud token and trace serial.
 */
package com.velleno.p6slite.http.interfaces;

public interface Share2CountCallback {

    /**
     * These top-level codes overlap in value with the data error codes: CODE_ERROR and
     * DATA_ERROR_PARAMS_ERROR are both 1, so compare each code only within its own set.
     */
    String CODE_SUCCESS = "0";
    String CODE_ERROR = "1";

    //数据错误状态码
    String DATA_ERROR_PARAMS_ERROR = "1";

    String DATA_ERROR_NO_GUEST = "2";
    String DATA_ERROR_NO_HOST = "3";
    String DATA_ERROR_NOT_MASTER = "4";
    String DATA_ERROR_SELF_LIMIT = "5";

    String DATA_ERROR_COUNT_LIMIT = "6";
    String DATA_ERROR_REPEAT = "7";
    String DATA_ERROR_NO = "8";

    void onResult(String cloudToken, String traceSn);
}
