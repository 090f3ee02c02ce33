// Stand-in for the TopOn-style ad SDK under com.brilano (not served): a load error.
package com.brilano.sdk.core.api;

public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getFullErrorInfo() {
        return "code[" + code + "] desc[" + desc + "]";
    }

    @Override
    public String toString() {
        return getFullErrorInfo();
    }

    /** What every load gets from the stand-in. */
    public static AdError noFill() {
        return new AdError("4001", "no ad filled (ad service not available)");
    }
}
