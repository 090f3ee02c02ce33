// Stand-in for the JiGuang JGSSP ad SDK (not served): dp to px with the screen density.
package cn.jiguang.jgssp.util;

import cn.jiguang.jgssp.ADJgSdk;

public final class ADJgDisplayUtil {
    private ADJgDisplayUtil() {
    }

    public static int dp2px(int dp) {
        return Math.round(dp * ADJgSdk.getInstance().getInitiallyDensity());
    }
}
