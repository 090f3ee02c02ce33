// Stand-in for the TopOn (AnyThink) mediation SDK (not served): bid outcome notices sent to a bidder.
package com.anythink.core.api;

import java.util.Map;

public interface ATBiddingNotice {
    void notifyBidWin(double ownPrice, double secondPrice, Map<String, Object> extras);

    void notifyBidLoss(String winnerNetwork, double winnerPrice, Map<String, Object> extras);

    void notifyBidDisplay(boolean win, double price);

    ATAdConst.CURRENCY getNoticePriceCurrency();
}
