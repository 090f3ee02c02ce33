/*
 * Integer status codes and message strings for adding and rebinding a device, kept as plain
 * constants with nothing that links a code to its message. Failures are negative and the few
 * successes are positive, so the sign alone tells the two apart. A code and its message match only
 * by the shared name suffix. All int values here are distinct, so each code stands for one
 * outcome.
 */
package com.velleno.p6slite.helper.connect;

public class ConnectConst {

    /**
     * General failures use -1 to -15. They are not declared in numeric order, because -6 to -15
     * come after -5 to -1.
     */
    public final static int STATUS_ADD_HOST_FAILED = -5;
    public final static int STATUS_HAS_HOST = -4;
    public final static int STATUS_TOO_MANY_CLIENT = -3;
    public final static int STATUS_AUTH_FAILED = -2;
    public final static int STATUS_OFFLINE = -1;
    public final static int STATUS_AUTH_V2_FAILED = -6;
    public final static int STATUS_UNBIND_FAILED = -7;
    public final static int STATUS_BIND_FAILED = -8;
    public final static int STATUS_SAVE_BIND_CONFIG_FAILED = -9;
    public final static int STATUS_DEVICE_EXIST = -10;
    public final static int STATUS_ADD_DEVICE_FAILED = -11;
    public final static int STATUS_RESET_FAILED = -12;
    public final static int STATUS_ADD_TO_HOST_FAILED = -13;
    public final static int STATUS_QUERY_HOST_FAILED = -14;
    public final static int STATUS_GET_SCODE_FAILED = -15;

    /**
     * Each HTTP pairing result has a positive success and a negative failure of the same size:
     * 16/-16 for getting the sCode, 18/-18 for reset and 19/-19 for sending the sCode. -17 and -20
     * mark a command the device does not support.
     */
    public final static int STATUS_HTTP_GET_SCODE_SUCCESS = 16;
    public final static int STATUS_HTTP_GET_SCODE_FAILED = -16;
    public final static int STATUS_HTTP_GET_SCODE_NOT_SUPPORT = -17;

    public final static int STATUS_HTTP_RESET_SUCCESS = 18;
    public final static int STATUS_HTTP_RESET_FAILED = -18;

    public final static int STATUS_HTTP_PUT_SCODE_SUCCESS = 19;
    public final static int STATUS_HTTP_PUT_SCODE_FAILED = -19;
    public final static int STATUS_HTTP_PUT_SCODE_NOT_SUPPORT = -20;

    /**
     * HTTP network errors use -104 to -110, just above the timeout block at -100 to -103, so the
     * two ranges never overlap.
     */
    public final static int STATUS_HTTP_ERROR_QUERY_HOST = -104;
    public final static int STATUS_HTTP_ERROR_ADD_DEVICE = -105;
    public final static int STATUS_HTTP_ERROR_ADD_HOST = -106;
    public final static int STATUS_HTTP_ERROR_UNBIND = -107;
    public final static int STATUS_HTTP_ERROR_BIND = -108;
    public final static int STATUS_HTTP_ERROR_RESET = -109;
    public final static int STATUS_HTTP_ERROR_ADD_TO_HOST = -110;

    public final static int STATUS_TIME_OUT_GET_SCODE = -100;
    public final static int STATUS_TIME_OUT_AUTH = -101;
    public final static int STATUS_TIME_OUT_AUTH_V2 = -102;
    public final static int STATUS_TIME_OUT_SAVE_BIND_CONFIG = -103;



    /**
     * Chinese message texts for the failure codes. STATUS_HAS_HOST and the three positive HTTP
     * success codes have no message in this class.
     */
    public final static String MSG_TOO_MANY_CLIENT = "连接数过多";
    public final static String MSG_OFFLINE = "设备离线";
    public final static String MSG_AUTH_FAILED = "鉴权失败";
    public final static String MSG_AUTH_V2_FAILED = "V2鉴权失败";
    public final static String MSG_ADD_HOST_FAILED = "添加主人失败";
    public final static String MSG_UNBIND_FAILED = "复位解绑设备解绑失败";
    public final static String MSG_BIND_FAILED = "复位解绑设备绑定失败";
    public final static String MSG_SAVE_BIND_CONFIG_FAILED = "复位解绑设备上传sCode失败";
    public final static String MSG_GET_SCODE_FAILED = "复位解绑设备获取SCode失败";
    public final static String MSG_DEVICE_EXIST = "设备已存在";
    public final static String MSG_ADD_DEVICE_FAILED = "添加设备到设备列表失败";
    public final static String MSG_RESET_FAILED = "解绑并绑定失败";
    /**
     * Matches STATUS_ADD_TO_HOST_FAILED by name, but without the _FAILED suffix.
     */
    public final static String MSG_ADD_TO_HOST = "添加设备到服务器并成为主人失败";
    public final static String MSG_QUERY_HOST_FAILED = "查询主人失败";

    public final static String MSG_HTTP_GET_SCODE_NOT_SUPPORT = "HTTP配网获取SCode命令不支持";
    public final static String MSG_HTTP_GET_SCODE_FAILED = "HTTP配网获取SCode失败";
    public final static String MSG_HTTP_PUT_SCODE_FAILED = "HTTP配网下发SCode失败";
    public final static String MSG_HTTP_PUT_SCODE_NOT_SUPPORT = "HTTP配网下发SCode命令不支持";
    public final static String MSG_HTTP_RESET_FAILED = "HTTP配网解绑并绑定失败";

    public final static String MSG_HTTP_ERROR_QUERY_HOST = "查询主人出现网络错误";
    public final static String MSG_HTTP_ERROR_ADD_DEVICE = "添加设备到服务器出现网络错误";
    public final static String MSG_HTTP_ERROR_ADD_HOST = "添加成为主人出现网络错误";
    public final static String MSG_HTTP_ERROR_UNBIND = "设备解绑出现网络错误";
    public final static String MSG_HTTP_ERROR_BIND = "设备绑定出现网络错误";
    public final static String MSG_HTTP_ERROR_RESET = "设备解绑并绑定出现网络错误";
    public final static String MSG_HTTP_ERROR_ADD_TO_HOST = "添加设备到服务器并成为主人出现网络错误";

    public final static String MSG_TIME_OUT_GET_SCODE = "复位解绑设备获取sCode失败";
    public final static String MSG_TIME_OUT_AUTH = "V1鉴权超时";
    public final static String MSG_TIME_OUT_AUTH_V2 = "V2鉴权超时";
    public final static String MSG_TIME_OUT_SAVE_BIND_CONFIG = "下发SCode超时";
}
