// Stand-in for the JiGuang JGSSP ad SDK (not served): a rewarded-video request.
package cn.jiguang.jgssp.ad;

import android.app.Activity;

public class ADJgRewardVodAd extends ADJgBaseAd {
    public ADJgRewardVodAd(Activity activity) {
        super(activity);
    }
}
