// Stand-in for the JiGuang JGSSP ad SDK (not served): released-state checks for ads and ad infos.
package cn.jiguang.jgssp.util;

import cn.jiguang.jgssp.ad.ADJgBaseAd;
import cn.jiguang.jgssp.ad.data.ADJgAdInfo;

public final class ADJgAdUtil {
    private ADJgAdUtil() {
    }

    public static boolean isReleased(ADJgBaseAd ad) {
        return ad == null || ad.isReleased() || ad.getActivity() == null || ad.getActivity().isFinishing();
    }

    public static boolean adInfoIsRelease(ADJgAdInfo adInfo) {
        return adInfo == null || adInfo.isReleased();
    }
}
