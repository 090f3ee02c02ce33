/*
 * Callback that passes one boolean charge status to its implementer.
 */
package com.welteren.gcd10000.core.P2PInterface;

public interface ChargeStatusListener {
    void onChargeStatus(boolean status);
}
