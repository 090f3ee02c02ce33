// Stand-in for the Haorui ad SDK (not served): a reward loader; loads report no fill.
package cn.haorui.sdk.core.ad.reward;

import android.app.Activity;

import cn.haorui.sdk.core.ad.AdLoadListener;
import cn.haorui.sdk.core.ad.HRAdLoader;

public class RewardVideoLoader extends HRAdLoader {
    public RewardVideoLoader(Activity activity, String posId, AdLoadListener listener) {
        super(activity, posId, listener);
    }
}
