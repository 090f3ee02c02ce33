// Stand-in for the Pangle (CSJ) ad SDK (not served): state of a loaded mediated ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationBaseManager {
    boolean isReady();

    void destroy();
}
