// Stand-in for the TopOn (AnyThink) mediation SDK (not served): where a custom adapter reports its load.
package com.anythink.core.api;

public interface ATCustomLoadListener {
    void onAdCacheLoaded(BaseAd... ads);

    void onAdLoadError(String code, String message);
}
