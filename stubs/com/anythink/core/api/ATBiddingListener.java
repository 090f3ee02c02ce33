// Stand-in for the TopOn (AnyThink) mediation SDK (not served): where a custom adapter reports its bid.
package com.anythink.core.api;

public interface ATBiddingListener {
    void onC2SBiddingResultWithCache(ATBiddingResult result, BaseAd ad);
}
