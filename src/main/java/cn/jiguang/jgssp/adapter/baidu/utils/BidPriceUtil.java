/*
 * Reports bidding outcomes to an IBidding: sendWin chooses the price to report from a price list,
 * and sendLoss maps a numeric loss reason to a code string. Both methods do nothing when the
 * IBidding is null.
 */
package cn.jiguang.jgssp.adapter.baidu.utils;

import cn.jiguang.jgssp.adapter.baidu.bid.IBidding;

import java.math.BigDecimal;
import java.util.ArrayList;

public class BidPriceUtil {

    /**
     * 广告竞胜后通知广告平台，有第二价时按第二价（乘以100）上报，否则按自身ecpm上报
     */
    public static void sendWin(IBidding iBidding, ArrayList<Double> lists) {
        if (lists != null) {
            if (lists.size() > 1) {
                if (iBidding != null) {
                    // With two or more prices, the second entry (index 1) is scaled by 100 and
                    // truncated by intValue; e.g. 12.345 becomes 1234.5 and is reported as 1234.
                    BigDecimal bigDecimal = BigDecimal.valueOf((double) lists.get(1));
                    BigDecimal b2 = new BigDecimal(100);
                    bigDecimal = bigDecimal.multiply(b2);
                    if (bigDecimal != null) {
                        iBidding.reportAdWin(bigDecimal.intValue());
                    } else {
                        iBidding.reportAdWin(iBidding.getECPM());
                    }
                }
            } else if (lists.size() == 1) {
                if (iBidding != null) {
                    iBidding.reportAdWin(iBidding.getECPM());
                }
            }
        } else {
            if (iBidding != null) {
                iBidding.reportAdWin(iBidding.getECPM());
            }
        }
    }


    /**
     * 广告竞价出价失败
     */
    public static void sendLoss(IBidding iBidding, int lossReason, ArrayList<Double> lists) {
        if (iBidding != null) {
            // Reasons 2 and 3 send the same code; any other reason value reports nothing.
            if (lossReason == 1) {
                iBidding.reportAdExposureFailed("203");
            } else if (lossReason == 2) {
                iBidding.reportAdExposureFailed("900");
            } else if (lossReason == 3) {
                iBidding.reportAdExposureFailed("900");
            }
        }
    }

}
