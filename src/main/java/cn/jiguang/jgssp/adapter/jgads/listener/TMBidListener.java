/*
 * Wraps an IBidding object and its integer ECPM as a bid response: getCPM reports the price
 * divided by 100, and the returned notice forwards win and loss results to the same IBidding.
 */
package cn.jiguang.jgssp.adapter.jgads.listener;

import cn.jiguang.jgssp.bid.ADSuyiBidNotice;
import cn.jiguang.jgssp.bid.ADSuyiBidResponsed;
import cn.jiguang.jgssp.util.ADJgLogUtil;

import com.junion.ad.base.IBidding;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TMBidListener implements ADSuyiBidResponsed {
    private IBidding bidding;
    private int ECPM;

    public TMBidListener(IBidding iBidding, int ecpm) {
        this.bidding = iBidding;
        this.ECPM = ecpm;
    }

    @Override
    public ADSuyiBidNotice getNotice() {
        return new ADSuyiBidNotice() {
            @Override
            public void sendWinNotice(ArrayList<Double> arrayList) {
                if (bidding != null) {
                    // Sends the stored ECPM unscaled and ignores the list.
                    bidding.sendWinNotice(ECPM);
                }
            }

            @Override
            public void sendLossNotice(int lossCode, ArrayList<Double> arrayList) {
                int differ = 0;
                if (arrayList != null && arrayList.size() > 0) {
                    // Only the first entry is used, multiplied by 100 and truncated by intValue,
                    // so 1.234 becomes 123; a null or empty list sends 0.
                    differ = BigDecimal.valueOf(arrayList.get(0)).multiply(new BigDecimal(100)).intValue();
                }
                if (bidding != null) {
                    // Loss code 1 passes through as 1; every other code is sent as 0.
                    if (lossCode == 1) {
                        bidding.sendLossNotice(differ, 1);
                    } else {
                        bidding.sendLossNotice(differ, 0);
                    }
                }
            }
        };
    }

    @Override
    public double getCPM() {
        // Without a bidding object, or with an ECPM of zero or less, this logs and returns 0;
        // otherwise 250 becomes 2.5.
        if (bidding != null && ECPM > 0) {
            return BigDecimal.valueOf(ECPM).divide(BigDecimal.valueOf(100)).doubleValue();
        }
        ADJgLogUtil.d("天目渠道当前无竞价权限 price = 0 ");
        return 0;

    }

    @Override
    public String getPlatform() {
        return "jgads";
    }

    @Override
    public String getToken() {
        return "";
    }
}
