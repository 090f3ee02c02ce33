// Stand-in for the JiGuang JGSSP ad SDK (not served): a delivered template-rendered native ad.
package cn.jiguang.jgssp.ad.data;

import android.view.View;
import android.view.ViewGroup;

public interface ADJgNativeExpressAdInfo extends ADJgNativeAdInfo {
    View getNativeExpressAdView(ViewGroup parent);

    void render(ViewGroup parent);
}
