/*
 * Handles the play/pause and sound toggles, keeping the portrait and landscape buttons in step,
 * and routes them to the cloud or SD-card playback calls on DevicesManage depending on isObs(). A
 * selected pause button means playing, so a click passes the current selected value as the pause
 * request and thereby toggles it. Sound state lives in the base-class flag read by
 * isDefaultBackVoice. setSound writes that flag, updates both icons and switches audio in the
 * active player.
 */
package com.velleno.p6slite.playback.controller;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.view.EasyMonitorView;

public class PlaybackPauseAndSoundFuc extends BasePlaybackController {

    protected View ivPause;
    protected View ivSound;
    protected ImageView ivLandPause;
    protected ImageView ivLandSound;
    private EasyMonitorView monitorView;

    public PlaybackPauseAndSoundFuc(View mRootView, CmdManager mCmdManager, Handler mCmdHandler, String mDid) {
        super(mRootView, mCmdManager, mCmdHandler, mDid);
    }

    @Override
    protected void initView() {
        super.initView();
        ivPause = findViewById(R.id.img_play);
        ivLandPause = findViewById(R.id.img_land_play);
        ivSound = findViewById(R.id.img_sound);
        ivLandSound = findViewById(R.id.img_land_sound);
        monitorView = findViewById(R.id.playback_monitor);
    }

    @Override
    protected void initData() {
        super.initData();

        // Both sound icons start from the stored flag.
        boolean isSound = isDefaultBackVoice();
        ivSound.setSelected(isSound);
        ivLandSound.setSelected(isSound);

        ivPause.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(R.string.record_ing);
                return;
            }
            // Selected means playing, so a click on a playing button pauses and a click on a
            // paused one resumes.
            boolean isPause = ivPause.isSelected();
            pause(isPause);

        });

        ivLandPause.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(R.string.record_ing);
                return;
            }
            boolean isPause = ivLandPause.isSelected();
            pause(isPause);
        });

        ivSound.setOnClickListener(v -> {
            // Toggles from the stored flag rather than from the icon, so both sound buttons always
            // agree.
            boolean sound = !isDefaultBackVoice();
            setSound(sound);
        });

        ivLandSound.setOnClickListener(v -> {
            boolean sound = !isDefaultBackVoice();
            setSound(sound);
        });
    }

    protected void setSound(boolean isSound) {
        setDefaultBackVoice(isSound);
        ivSound.setSelected(isSound);
        ivLandSound.setSelected(isSound);
        if (isSound) {
            showToast(R.string.opensound);
        } else {
            showToast(R.string.closesound);
        }

        if (isObs()) {
            DevicesManage.getInstance().obsIsAudioPlayEnable(isSound);
        } else {
            // SD-card audio takes a close flag, hence the inversion: turning sound on sends false.
            DevicesManage.getInstance().playAudioClose(mDid, monitorView.getMonitor().getMchannel() + "", !isSound);
        }
    }

    public void setPauseImageView(boolean isPlay) {
        // Posted to the pause view so it runs on the UI thread; isPlay true selects both buttons
        // and clears the paused flag.
        ivPause.post(new Runnable() {
            @Override
            public void run() {
                ivPause.setSelected(isPlay);
                ivLandPause.setSelected(isPlay);
                setPlaybackPaused(!isPlay);
            }
        });
    }

    public boolean isPaused() {
        // Read from the portrait button, which every state change updates together with the
        // landscape one.
        return !ivPause.isSelected();
    }

    public void restorePause(boolean isPause) {
        // Only re-applies a pause; false leaves playback as it is.
        if (isPause) {
            pause(true);
        }
    }

    protected void pause(boolean isPause) {
        // The paused flag and both icons are set before the player call.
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
        // With sound on, audio is closed while paused and reopened on resume; with sound off,
        // audio is left alone.
        if (isDefaultBackVoice()) {
            DevicesManage.getInstance().playAudioClose(mDid, monitorView.getMonitor().getMchannel() + "", isPause);
        }
    }

}
