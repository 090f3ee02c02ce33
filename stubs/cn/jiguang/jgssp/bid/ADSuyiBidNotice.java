// Stand-in for the JiGuang JGSSP ad SDK (not served): win/loss notices sent back to a bidder.
package cn.jiguang.jgssp.bid;

import java.util.ArrayList;

public interface ADSuyiBidNotice {
    void sendWinNotice(ArrayList<Double> prices);

    void sendLossNotice(int lossCode, ArrayList<Double> prices);
}
