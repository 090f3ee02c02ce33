// Stand-in for the JUnion ad SDK (not served): a loaded interstitial (none is ever loaded here).
package com.junion.ad.bean;

import com.junion.ad.base.IBidding;

public interface InterstitialAdInfo extends IBidding {
    int getBidPrice();
}
