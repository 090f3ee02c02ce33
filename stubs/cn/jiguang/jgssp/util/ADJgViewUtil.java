// Stand-in for the JiGuang JGSSP ad SDK (not served): puts an ad view into its container.
package cn.jiguang.jgssp.util;

import android.view.View;
import android.view.ViewGroup;

public final class ADJgViewUtil {
    private ADJgViewUtil() {
    }

    public static void addAdViewToAdContainer(ViewGroup container, View adView) {
        addAdViewToAdContainer(container, adView, null);
    }

    public static void addAdViewToAdContainer(ViewGroup container, View adView, ViewGroup.LayoutParams params) {
        if (container == null || adView == null) {
            return;
        }
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        if (params != null) {
            container.addView(adView, params);
        } else {
            container.addView(adView);
        }
    }
}
