/*
 * Result callback for a share link request: success and error codes, three data error codes, and
 * onResult with the token and action.
 */
package com.velleno.p6slite.http.interfaces;

public interface ShareLinkCallback {

    String CODE_SUCCESS = "0";
    String CODE_ERROR = "1";

    //数据错误状态码
    String DATA_ERROR_PARAMS_ERROR = "1";
    String DATA_ERROR_NO_HOST = "2";
    String DATA_ERROR_NOT_SUPPORT = "3";

    void onResult(String cloudToken, String action);
}
