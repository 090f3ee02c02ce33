/*
 * Records a failed start for later readers. The error flag is written last, so a reader that sees
 * hasError true also finds the code and message.
 */
package cn.jiguang.jgssp.adapter.toutiao.util;

/**
 * 头条SDK初始化失败的记录，失败后所有加载直接返回该错误
 */
public class InitStatus {

    public static int errorCode;
    public static String errorMessage;

    private static volatile boolean error;

    public static boolean hasError() {
        return error;
    }

    public static void setError(int code, String message) {
        errorCode = code;
        errorMessage = message;
        error = true;
    }
}
