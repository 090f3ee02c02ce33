/*
 * Keeps the playback sound toggle in step with a stored default flag. The portrait and landscape
 * icons share that flag, and each change is sent to the device through playAudioClose.
 */
package com.velleno.p6slite.playback.controller;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.CmdManager;

public class PlaybackVoice extends BasePlaybackController {

    private ImageView ivVoice, ivLandVoice;

    public PlaybackVoice(View mRootView, CmdManager mCmdManager, Handler mCmdHandler, String mDid, int mChannel) {
        super(mRootView, mCmdManager, mCmdHandler, mDid, mChannel);
    }

    @Override
    protected void initView() {
        super.initView();
        ivVoice = findViewById(R.id.img_sound);
        ivLandVoice = findViewById(R.id.img_land_sound);
    }

    @Override
    protected void initData() {
        super.initData();
        // Applies the stored flag to the device when the controller starts, so the audio state
        // matches the setting before any tap.
        setVoice(isDefaultBackVoice());

        // Each icon inverts the stored flag and marks both icons, so the portrait and landscape
        // icons always agree.
        ivVoice.setOnClickListener(v -> {
            boolean isDefaultBackVoice = !isDefaultBackVoice();
            ivVoice.setSelected(isDefaultBackVoice);
            ivLandVoice.setSelected(isDefaultBackVoice);
            setVoice(isDefaultBackVoice);
        });

        ivLandVoice.setOnClickListener(v -> {
            boolean isDefaultBackVoice = !isDefaultBackVoice();
            ivVoice.setSelected(isDefaultBackVoice);
            ivLandVoice.setSelected(isDefaultBackVoice);
            setVoice(isDefaultBackVoice);
        });
    }

    @Override
    public void updateUi() {
        super.updateUi();
        ivVoice.setSelected(isDefaultBackVoice());
        ivLandVoice.setSelected(isDefaultBackVoice());
    }

    /**
     * Stores the flag, then passes its inverse as the last playAudioClose argument with channel
     * string "0": true is sent as false, and false is sent as true.
     */
    public void setVoice(boolean isDefaultBackVoice) {
        setDefaultBackVoice(isDefaultBackVoice);
        DevicesManage.getInstance().playAudioClose(mDid, "0", !isDefaultBackVoice);
    }
}
