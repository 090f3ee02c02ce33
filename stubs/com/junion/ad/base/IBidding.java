// Stand-in for the JUnion ad SDK (not served): bid price notices of a loaded ad.
package com.junion.ad.base;

public interface IBidding {
    void sendWinNotice(int price);

    void sendLossNotice(int price, int reason);
}
