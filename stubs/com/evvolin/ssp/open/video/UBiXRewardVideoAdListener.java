// Stand-in for the UBiX SSP ad SDK (not served): rewarded-video callbacks.
package com.evvolin.ssp.open.video;

import com.evvolin.ssp.open.AdError;

public interface UBiXRewardVideoAdListener {
    void onAdLoadSucceed();

    void onError(AdError error);

    void onVideoCached();

    void onAdExposed();

    void onVideoSkipped();

    void onVideoPlayStarted();

    void onVideoPlayCompleted();

    void onVideoRewarded();

    void onAdClosed();

    void onVideoClicked();
}
