// Stand-in for the Haorui ad SDK (not served): a interstitial loader; loads report no fill.
package cn.haorui.sdk.core.ad.interstitial;

import android.app.Activity;

import cn.haorui.sdk.core.ad.AdLoadListener;
import cn.haorui.sdk.core.ad.HRAdLoader;

public class InterstitialAdLoader extends HRAdLoader {
    public InterstitialAdLoader(Activity activity, String posId, AdLoadListener listener) {
        super(activity, posId, listener);
    }
}
