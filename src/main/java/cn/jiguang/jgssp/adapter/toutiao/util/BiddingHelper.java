/*
 * Turns a ranked list of yuan prices into the win or loss call on a splash ad; both paths use
 * toCent for the conversion.
 */
package cn.jiguang.jgssp.adapter.toutiao.util;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 头条开屏客户端竞价结果上报。价格列表为元，上报为分。
 */
public class BiddingHelper {

    /**
     * 竞胜：有第二价时按第二价上报，否则按第一价，且不低于底价
     */
    public static void notifyWin(CSJSplashAd ad, ArrayList<Double> ecpmList, int bidFloor) {
        if (ad == null) {
            return;
        }
        double price = 0;
        if (ecpmList != null && ecpmList.size() > 1) {
            // Example: the list [5.0, 3.2] with floor 300 gives 320 cents from the second entry,
            // and max(320, 300) reports 320.
            price = toCent(ecpmList.get(1));
        } else if (ecpmList != null && ecpmList.size() == 1) {
            price = toCent(ecpmList.get(0));
        }
        ad.win(Math.max(price, bidFloor));
    }

    /**
     * 竞败：上报胜出方价格（列表第一条）和竞败原因
     */
    public static void notifyLoss(CSJSplashAd ad, int lossReason, ArrayList<Double> ecpmList) {
        if (ad == null) {
            return;
        }
        double winPrice = ecpmList != null && ecpmList.size() > 0 ? toCent(ecpmList.get(0)) : 0;
        ad.loss(winPrice, String.valueOf(lossReason), null);
    }

    private static double toCent(Double yuan) {
        if (yuan == null) {
            return 0;
        }
        // BigDecimal.valueOf keeps the decimal value, so 0.29 gives 29 where plain double math
        // gives 28; intValue then drops any fraction of a cent.
        return BigDecimal.valueOf(yuan).multiply(new BigDecimal(100)).intValue();
    }
}
