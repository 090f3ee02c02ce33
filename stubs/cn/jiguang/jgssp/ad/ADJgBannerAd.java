// Stand-in for the JiGuang JGSSP ad SDK (not served): a banner request bound to its container.
package cn.jiguang.jgssp.ad;

import android.app.Activity;
import android.view.ViewGroup;

public class ADJgBannerAd extends ADJgBaseAd {
    private final ViewGroup container;

    public ADJgBannerAd(Activity activity, ViewGroup container) {
        super(activity);
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }
}
