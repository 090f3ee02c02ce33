/*
 * Controls live audio playback for the device: one open flag drives both the portrait and
 * landscape sound buttons and starts or stops audio decoding through DevicesManage. initData sets
 * the starting state from access rights and the saved default, then wires both buttons to the same
 * click logic.
 */
package com.velleno.p6slite.live.controller;

import android.view.View;
import android.widget.ImageView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.AccessUtils;

public class LiveAudio extends BaseLiveController {

    protected View ivAudio;
    protected ImageView ivAudioLand;
    private boolean isOpen;

    public LiveAudio(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        ivAudio = findViewById(R.id.btn_live_audio);
        ivAudioLand = findViewById(R.id.land_iv_sound);
    }

    @Override
    public void initData() {
        // Access is checked once here and captured by both listeners, so a later change in rights
        // goes unseen until initData runs again.
        boolean hasAudioAccess=AccessUtils.hasAudioAccess(mContext, mDeviceInfo);
        isOpen=isDefaultOpenAudio(hasAudioAccess);
        openAudio(isOpen);
        ivAudio.setOnClickListener(v -> {
            clickSound(hasAudioAccess);
        });
        ivAudioLand.setOnClickListener(v -> {
            clickSound(hasAudioAccess);
        });
    }

    private boolean isDefaultOpenAudio(boolean hasAudioAccess) {
        if (!hasAudioAccess) {
            return false;
        }
        return getSpBoolean("default_live_voice");
    }

    protected void clickSound(boolean hasAudioPermission) {
        if (!hasAudioPermission) {
            showToast(R.string.permission_no_access);
            return;
        }
        if (!isPlay()) {
            return;
        }
        // While not talking, a click simply toggles audio; while talking, a click has an effect
        // only in full-duplex mode.
        if (!isSpeak()) {
            openAudio();
            return;
        }
        if (isFullDuplex()) {
            openAudio();
            // Read after the toggle, so turning audio on passes false and turning it off passes
            // true.
            boolean speaking = !isOpen;
            DevicesManage.getInstance().remoteSpeakNotPlay(speaking);
        }
    }

    public void openAudio() {
        isOpen = !isOpen;
        openAudio(isOpen);
        if (isOpen) {
            showToast(R.string.opensound);
        } else {
            showToast(R.string.closesound);
        }
    }

    public void openAudio(boolean isOpen) {
        this.isOpen = isOpen;
        ivAudio.setSelected(isOpen);
        ivAudioLand.setSelected(this.isOpen);
        if (isOpen) {
            DevicesManage.getInstance().openAudioDecode(mDid);
        } else {
            DevicesManage.getInstance().closeAudioDecode(mDid);
        }
    }

    public void release() {
        if (isOpen) {
            openAudio(false);
        }
    }

    @Override
    public boolean isAudioOpen() {
        return isOpen;
    }


    /**
     * Changes only the flag; the buttons and the decoder are left as they are.
     */
    public void setAudioStateOpen(boolean open) {
        isOpen = open;
    }
}
