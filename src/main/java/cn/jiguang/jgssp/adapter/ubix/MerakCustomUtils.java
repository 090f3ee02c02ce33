/*
 * Turns price lists from the bidding result into UBiX win and loss reports. Each price is
 * multiplied by 100 and truncated to an integer, and any exception falls back to 0.
 */
package cn.jiguang.jgssp.adapter.ubix;

import com.evvolin.ssp.open.UBiXAdLossInfo;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 功能描述 处理ecpm.<br>
 */

public class MerakCustomUtils {

    /**
     * 获取竞胜上报价格
     */
    public static long getWinPrice(ArrayList<Double> prices) {
        // Null, or an empty list (whose get(0) throws and is caught), returns 0.
        long result = 0;
        if (prices != null) {
            try {
                //第一条数据表示rtb下发的竞败参数。 第二条数据表示自己竞胜的价格
                if (prices.size() > 1) {
                    // With two or more entries the second one is this ad's winning price, e.g.
                    // 12.345 becomes 1234.5 and then 1234 after intValue truncation.
                    BigDecimal decimal = BigDecimal.valueOf(prices.get(1)).multiply(new BigDecimal(100));
                    if (decimal != null) {
                        result = decimal.intValue();
                    }
                    return result;
                } else {
                    // A single entry is used as the win price itself.
                    BigDecimal decimal = BigDecimal.valueOf(prices.get(0)).multiply(new BigDecimal(100));
                    return decimal.intValue();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 竞败上报
     *
     * @return UBiXAdLossInfo
     */
    public static UBiXAdLossInfo getLossInfo(int resultType, ArrayList<Double> prices) {
        UBiXAdLossInfo lossInfo = new UBiXAdLossInfo();
        try {
            long winPrice = 0;
            // The winning price is 0 when the list is null or empty.
            if (prices != null && prices.size() > 0) {
                //第1条数据表示rtb下发的竞败参数
                winPrice = BigDecimal.valueOf(prices.get(0)).multiply(new BigDecimal(100)).intValue();
            }
            lossInfo.winPrice = winPrice;
            // Result type 1 maps to reason "104", 2 to "101", and every other value to "106".
            switch (resultType) {
                case 1:
                    lossInfo.lossReason = "104";
                    break;
                case 2:
                    lossInfo.lossReason = "101";
                    break;
                default:
                    lossInfo.lossReason = "106";
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return lossInfo;
    }

    /**
     * Defaults used by the splash loader when the SDK reports a failure with a null AdError.
     */
    public static final String defaultErrorMessage = "未知错误，Error为空";
    public static final int defaultErrorCode = 99999;
}
