/*
 * Extracts the signal details of a native crash from its raw error text. It finds the first line
 * that CrashSignalParser accepts and copies that line's parsed values into the fields. parse never
 * throws: any failure is logged as a warning and an object with default values is returned.
 */
package com.alipay.mobile.common.nativecrash;

import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.util.crash.CrashSignalParser;
import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(BundleName = "android-phone-mobilesdk-logging", ExportJarName = "unknown", Level = "lib", Product = ":android-phone-mobilesdk-logging")
public class NativeCrashInfo {
    private int signal = -1;
    private String signalDesc = null;
    private int code = -1;
    private String codeDesc = null;
    private String faultAddr = null;
    public static NativeCrashInfo parse(String rawError) {
        NativeCrashInfo crashInfo = new NativeCrashInfo();
        try {
            crashInfo.parseSignalBlock(rawError);
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().warn("NativeCrashInfo", e);
        }
        return crashInfo;
    }

    private void parseSignalBlock(String rawError) {
        // Null or empty text leaves every field at its default of -1 or null.
        if (TextUtils.isEmpty(rawError)) {
            return;
        }

        String signalLine = null;
        // Only the first qualifying line is used; later signal lines in the same text are ignored.
        String[] lines = rawError.split("\n");
        for (String line : lines) {
            if (CrashSignalParser.isSignalLine(line)) {
                signalLine = line;
                break;
            }
        }

        if (!TextUtils.isEmpty(signalLine)) {
            CrashSignalParser.Result parsed = CrashSignalParser.parse(signalLine);
            this.signal = parsed.signal;
            this.signalDesc = parsed.signalDesc;
            this.code = parsed.code;
            this.codeDesc = parsed.codeDesc;
            this.faultAddr = parsed.faultAddr;
        }
    }

    public int getCrashSignal() {
        return signal;
    }
}
