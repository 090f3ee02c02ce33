/*
 * Manages live audio playback for a device. It checks whether the user has audio access and reads
 * the saved default, then starts or stops audio decoding through DevicesManage. It keeps the
 * portrait and landscape buttons and their icons in step. isOpen is the one flag shared by the
 * toggle, the icon update and release.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.view.View;
import android.widget.ImageView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.AccessUtils;

public class AiotLiveAudio extends BaseAiotLiveController {

    protected ImageView iv_sound;
    protected ImageView ivAudioLand;
    private boolean isOpen;
    protected View ivAudio;

    public AiotLiveAudio(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        ivAudio = findViewById(R.id.btn_live_audio);
        iv_sound = (ImageView) findViewById(R.id.iv_sound);
        ivAudioLand = (ImageView) findViewById(R.id.land_iv_sound);
    }

    @Override
    public void initData() {
        // Access is read once here and captured by both listeners, so a later change in access is
        // not picked up.
        boolean hasAccess = AccessUtils.hasAudioAccess(mContext, mDeviceInfo);
        isOpen = isDefaultOpenAudio(hasAccess);
        openAudio(isOpen);
        ivAudio.setOnClickListener(view -> clickSound(hasAccess));
        ivAudioLand.setOnClickListener(view -> clickSound(hasAccess));

    }

    /**
     * Without access, audio always starts off, whatever the saved preference says.
     */
    private boolean isDefaultOpenAudio(boolean hasAccess) {
        if (!hasAccess) {
            return false;
        }
        return getSpBoolean("default_live_voice");
    }

    protected void clickSound(boolean hasAccess) {
        if (!hasAccess) {
            showToast(R.string.permission_no_access);
        } else if (isPlay()) {
            if (!isSpeak()){
                openAudio();
            }else {
                if (isFullDuplex()) {
                    openAudio();
                    boolean open = !isOpen;
                    // After the toggle, the talk path is told the opposite of the new sound state;
                    // for example, turning sound on passes false.
                    DevicesManage.getInstance().remoteSpeakNotPlay(open);
                }
            }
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

    public void changeAudioImage(boolean isOpen) {
        if (this.isOpen) {
            ivAudioLand.setImageResource(R.mipmap.preview_land_sound_open);
            iv_sound.setImageResource(R.mipmap.preview_sound_open);
        } else {
            iv_sound.setImageResource(R.mipmap.preview_sound_close);
            ivAudioLand.setImageResource(R.mipmap.preview_land_sound_close);
        }
    }

    public void openAudio(boolean open) {
        isOpen = open;
        ivAudio.setSelected(isOpen);
        ivAudioLand.setSelected(isOpen);

        if (isOpen) {
            DevicesManage.getInstance().openAudioDecode(mDid);
        } else {
            DevicesManage.getInstance().closeAudioDecode(mDid);
        }
        changeAudioImage(isOpen);
    }

    /**
     * Closes decoding on teardown only if it is open.
     */
    public void release() {
        if (isOpen) {
            openAudio(false);
        }
    }

    @Override
    public boolean isAudioOpen() {
        return isOpen;
    }

    @Override
    public void setAudioStateOpen(boolean isOpen) {
        // Changes only the flag; decoding and icons are left untouched.
        this.isOpen = isOpen;
    }
}
