// Stand-in for the JUnion ad SDK (not served): an error code and message.
package com.junion.ad.error;

public class JUnionError {
    private final int code;
    private final String error;

    public JUnionError(int code, String error) {
        this.code = code;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
