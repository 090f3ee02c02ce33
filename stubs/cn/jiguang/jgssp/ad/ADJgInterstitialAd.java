// Stand-in for the JiGuang JGSSP ad SDK (not served): an interstitial request.
package cn.jiguang.jgssp.ad;

import android.app.Activity;

public class ADJgInterstitialAd extends ADJgBaseAd {
    public ADJgInterstitialAd(Activity activity) {
        super(activity);
    }
}
