// Stand-in for the TopOn (AnyThink) mediation SDK (not served): a native ad's prepare info.
package com.anythink.core.api;

public interface ATNativeAdInfo {
    class AdPrepareInfo {
    }
}
