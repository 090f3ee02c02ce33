/*
 * Result codes for the add-device flow: 0 is success, and each failing step has its own code from
 * 1001 to 1013. Steps that can fail both on the device and over HTTP get one code for each.
 */
package com.velleno.p6slite.utils;

public class AppError {
    public static final int ADD_DEVICE_SUCCESS = 0;
    public static final int ERROR_GET_DID_FAILED = 1001;
    public static final int ERROR_CONNECT_FAILED = 1002;
    public static final int ERROR_AUTH_FAILED = 1003;
    public static final int ERROR_ADD_DEVICE_FAILED = 1004;
    public static final int ERROR_ADD_DEVICE_HTTP_FAILED = 1005;
    public static final int ERROR_GET_SCODE_FAILED = 1006;
    public static final int ERROR_UNBIND_FAILED = 1007;
    public static final int ERROR_UNBIND_HTTP_FAILED = 1008;
    public static final int ERROR_BIND_FAILED = 1009;
    public static final int ERROR_BIND_HTTP_FAILED = 1010;
    public static final int ERROR_PUT_SCODE_FAILED = 1011;
    public static final int ERROR_AUTH_V2_FAILED = 1012;
    public static final int ERROR_AP_CONNECT_HTTP_FAILED = 1013;
}
