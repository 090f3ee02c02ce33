// Stand-in for the Aliyun NUI speech SDK (not served): the speech engine is not available, so initialize fails and nothing is recognised.
package com.alibaba.idst.nui;

public class NativeNui {
    /** Returned when the native engine and its cloud service are not available. */
    public static final int ERROR_ENGINE_UNAVAILABLE = 240999;
    private static final NativeNui INSTANCE = new NativeNui();

    public static NativeNui GetInstance() {
        return INSTANCE;
    }

    public int initialize(INativeNuiCallback callback, String params, Constants.LogLevel level, boolean saveLog) {
        return ERROR_ENGINE_UNAVAILABLE;
    }

    public int setParams(String params) {
        return ERROR_ENGINE_UNAVAILABLE;
    }

    public int startDialog(Constants.VadMode mode, String dialogParams) {
        return ERROR_ENGINE_UNAVAILABLE;
    }

    public int stopDialog() {
        return 0;
    }

    public int release() {
        return 0;
    }
}
