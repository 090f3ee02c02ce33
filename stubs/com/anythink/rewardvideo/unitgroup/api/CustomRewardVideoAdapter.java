// Stand-in for the TopOn (AnyThink) mediation SDK (not served): base of a custom rewarded-video adapter.
package com.anythink.rewardvideo.unitgroup.api;

import android.app.Activity;

import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomRewardVideoAdapter extends ATBaseAdAdapter {
    protected CustomRewardedVideoEventListener mImpressionListener;

    public abstract boolean isAdReady();

    public abstract void show(Activity activity);
}
