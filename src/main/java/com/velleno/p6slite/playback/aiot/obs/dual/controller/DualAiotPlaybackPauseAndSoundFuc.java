/*
 * Routes sound and pause toggles to the multi-channel device calls during OBS playback and to the
 * per-device calls otherwise. Both toggles do nothing while nothing is playing. The portrait and
 * landscape icons are updated together.
 */
package com.velleno.p6slite.playback.aiot.obs.dual.controller;

import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackPauseAndSoundFuc;

/**
 * Description : 一机双摄OBS回放 暂停和声音功能类
 */
public class DualAiotPlaybackPauseAndSoundFuc extends AiotPlaybackPauseAndSoundFuc {

    public DualAiotPlaybackPauseAndSoundFuc(View root) {
        super(root);
    }

    @Override
    protected void setSound(boolean isSelected) {
        if (!isPlaying()) {
            return;
        }
        // The chosen sound state is stored as the default before the icons and device are updated.
        setDefaultBackVoice(isSelected);
        ivSound.setSelected(isSelected);
        ivLandSound.setSelected(isSelected);
        if (isSelected) {
            showToast(R.string.opensound);
        } else {
            showToast(R.string.closesound);
        }
        if (isObs()) {
            DevicesManage.getInstance().multiAudioPlayEnable(isSelected);
        } else {
            // The channel is fixed at "0" and the flag is inverted because this call takes a close
            // flag.
            DevicesManage.getInstance().playAudioClose(mDid, "0", !isSelected);
        }
    }

    @Override
    protected void pause(boolean isPaused) {
        if (!isPlaying()) {
            return;
        }
        setPlaybackPaused(isPaused);
        // Pause icons are selected when playback is not paused, the inverse of isPaused.
        ivPause.setSelected(!isPaused);
        ivLandPause.setSelected(!isPaused);
        if (isObs()) {
            obsPause(isPaused);
        } else {
            sdcardPause(isPaused);
        }
    }

    @Override
    protected void obsPause(boolean flag) {
        if (mDeviceInfo != null) {
            // mDeviceInfo only guards the call; the pause itself applies to the multi-channel
            // playback, not to one device id.
            DevicesManage.getInstance().multiPlaybackPause(flag);
        }
    }

}
