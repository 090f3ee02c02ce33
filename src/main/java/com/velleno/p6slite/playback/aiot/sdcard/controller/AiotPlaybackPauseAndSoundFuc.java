/*
 * Handles pause and sound for playback, keeping the portrait and landscape buttons in step and
 * sending each change either to the cloud player or to the SD card stream, depending on isObs. A
 * selected pause button means playing, so isPaused reads it inverted, and pause and setSound do
 * nothing unless playback is running. The background methods pause and mute the stream without
 * changing the stored sound preference, which callers can later pass back to resumeFromBackground.
 */
package com.velleno.p6slite.playback.aiot.sdcard.controller;

import android.view.View;
import android.widget.ImageView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.UIUtils;

public class AiotPlaybackPauseAndSoundFuc extends BaseAiotPlaybackController {

    protected ImageView ivLandPause;
    protected ImageView ivLandSound;
    protected View ivPause;
    protected View ivSound;

    public AiotPlaybackPauseAndSoundFuc(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        super.initView();
        ivPause = findViewById(R.id.img_play);
        ivLandPause = (ImageView) findViewById(R.id.img_land_play);
        ivSound = findViewById(R.id.img_sound);
        ivLandSound = (ImageView) findViewById(R.id.img_land_sound);
    }

    @Override
    protected void initData() {
        super.initData();
        boolean defaultBackVoice = isDefaultBackVoice();
        ivSound.setSelected(defaultBackVoice);
        ivLandSound.setSelected(defaultBackVoice);

        ivPause.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(R.string.record_ing);
            } else {
                // Selected means playing, so a click while playing passes true and pauses, and a
                // click while paused passes false and resumes.
                pause(this.ivPause.isSelected());
            }
        });
        ivLandPause.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(R.string.record_ing);
            } else {
                pause(this.ivLandPause.isSelected());
            }
        });
        ivSound.setOnClickListener(v -> {
            // Toggles from the stored preference rather than from the button state, so both
            // buttons behave the same.
            setSound(!isDefaultBackVoice());
        });
        ivLandSound.setOnClickListener(v -> {
            setSound(!isDefaultBackVoice());
        });
    }

    protected void setSound(boolean isSound) {
        if (!isPlaying()) {
            return;
        }
        setDefaultBackVoice(isSound);
        ivSound.setSelected(isSound);
        ivLandSound.setSelected(isSound);
        if (isSound) {
            showToast(R.string.opensound);
        } else {
            showToast(R.string.closesound);
        }
        // For SD card playback the third argument means close, hence the inverted flag: turning
        // sound on passes false.
        if (isObs()) {
            DevicesManage.getInstance().obsIsAudioPlayEnable(isSound);
            return;
        }
        DevicesManage.getInstance().playAudioClose(mDid, "0", !isSound);
    }

    /**
     * Posted to the pause view so callers on other threads can use it; it also makes the monitor
     * view visible.
     */
    public void setPauseImageView(final boolean isPlay) {
        this.ivPause.post(new Runnable() {
            @Override
            public void run() {
                AiotPlaybackPauseAndSoundFuc.this.ivPause.setSelected(isPlay);
                AiotPlaybackPauseAndSoundFuc.this.ivLandPause.setSelected(isPlay);
                AiotPlaybackPauseAndSoundFuc.this.setPlaybackPaused(!isPlay);
                UIUtils.setVisibility(monitorView, true);
            }
        });
    }

    /**
     * 进入后台时暂停回放，并关闭已开启的声音。
     */
    public void pauseForBackground() {
        if (!this.isPaused()) {
            this.pause(true);
        }
        //声音开启时关闭声音
        if (isDefaultBackVoice()) {
            if (isObs()) {
                DevicesManage.getInstance().obsIsAudioPlayEnable(false);
            } else {
                DevicesManage.getInstance().playAudioClose(mDid, "0", true);
            }
        }
    }

    public void resumeFromBackground(boolean isPause, boolean isOpenVoice) {
        if (!isPause) {
            this.pause(false);
        }
        if (isOpenVoice) {
            if (isObs()) {
                DevicesManage.getInstance().obsIsAudioPlayEnable(true);
            } else {
                DevicesManage.getInstance().playAudioClose(mDid, "0", false);
            }
        }
    }

    //是否暂停播放了
    public boolean isPaused() {
        // Reads only the portrait button, which pause keeps in sync with the landscape one.
        return !this.ivPause.isSelected();
    }

    //需要时恢复暂停状态
    public void restorePause(boolean isPause) {
        if (isPause) {
            this.pause(true);
        }
    }

    protected void pause(boolean isPause) {
        if (!isPlaying()) {
            return;
        }
        setPlaybackPaused(isPause);
        ivPause.setSelected(!isPause);
        ivLandPause.setSelected(!isPause);
        if (isObs()) {
            obsPause(isPause);
        } else {
            sdcardPause(isPause);
        }
    }

    protected void obsPause(boolean isPause) {
        if (mDeviceInfo != null) {
            DevicesManage.getInstance().obsPlaybackPause(mDeviceInfo.deviceId, "1", isPause);
        }
    }

    protected void sdcardPause(boolean isPause) {
        DevicesManage.getInstance().playbackPauseControl(mDid, isPause);
        // While sound is preferred, SD card audio is closed on pause and reopened on resume;
        // obsPause has no such step.
        if (isDefaultBackVoice()) {
            //暂停关闭声音
            DevicesManage.getInstance().playAudioClose(mDid, "0", isPause);
        }
    }
}
