/*
 * Callback with three outcomes for a phone-code flow: verify, fail or succeed.
 */
package com.welteren.gcd10000.core.P2PInterface;

public interface PhoneCodeCallback {
    void onVerify(String account, String code);

    void onFail(int errorCode, String errorMsg);

    void onSuccess();
}
