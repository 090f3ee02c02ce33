// Stand-in for the TopOn-style ad SDK under com.brilano (not served): told when the consent dialog is gone.
package com.brilano.sdk.core.api;

public interface ATGDPRConsentDismissListener {
    class ConsentDismissInfo {
    }

    void onDismiss(ConsentDismissInfo info);
}
