// Stand-in for the UBiX SSP ad SDK (not served): a rewarded-video request; loads report no fill.
package com.evvolin.ssp.open.video;

import android.app.Activity;
import android.content.Context;

import com.evvolin.ssp.open.UBiXBaseManager;

public class UBiXRewardVideoManager extends UBiXBaseManager {
    private UBiXRewardVideoAdListener listener;

    public void loadRewardVideoAd(Context context, String posId, UBiXRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final UBiXRewardVideoAdListener l = listener;
        postNoFill(l == null ? null : l::onError);
    }

    public void showRewardVideo(Activity activity) {
    }
}
