// Stand-in for the Haorui ad SDK (not served): a banner loader; loads report no fill.
package cn.haorui.sdk.core.ad.banner;

import android.app.Activity;

import cn.haorui.sdk.core.ad.AdLoadListener;
import cn.haorui.sdk.core.ad.HRAdLoader;

public class BannerAdLoader extends HRAdLoader {
    public BannerAdLoader(Activity activity, String posId, AdLoadListener listener) {
        super(activity, posId, listener);
    }
}
