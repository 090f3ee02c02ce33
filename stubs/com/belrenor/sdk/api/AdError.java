// Stand-in for the belrenor ad SDK internals (not served): an error code and message.
package com.belrenor.sdk.api;

public class AdError {
    private final String code;
    private final String message;

    public AdError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
