/*
 * Keeps the playback audio on or off from the base class's default-voice flag and mirrors it on
 * two buttons, one portrait and one landscape. Tapping either button flips the flag, marks both
 * buttons selected to match and tells DevicesManage to open or close audio.
 */
package com.velleno.p6slite.playback.four.controller;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.CmdManager;

public class FourPlaybackVoice extends BaseFourPlaybackController {
    private ImageView ivVoice;
    private ImageView ivLandVoice;

    public FourPlaybackVoice(View rootView, CmdManager mCmdManager, Handler mCmdHandler, String did, int channel) {
        super(rootView, mCmdManager, mCmdHandler, did, channel);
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
        // Applies the stored flag to the device audio at startup; button selection is set later in
        // updateUi.
        setVoice(isDefaultBackVoice());
        ivVoice.setOnClickListener((view) -> {
            boolean b = !isDefaultBackVoice();
            ivVoice.setSelected(b);
            ivLandVoice.setSelected(b);
            setVoice(b);
        });

        ivLandVoice.setOnClickListener((view) -> {
            boolean b = !isDefaultBackVoice();
            ivVoice.setSelected(b);
            ivLandVoice.setSelected(b);
            setVoice(b);
        });

    }

    @Override
    public void updateUi() {
        super.updateUi();
        ivVoice.setSelected(isDefaultBackVoice());
        ivLandVoice.setSelected(isDefaultBackVoice());
    }

    public void setVoice(boolean open) {
        setDefaultBackVoice(open);
        // The flag passed here means close, so it is the inverse of open.
        DevicesManage.getInstance().playAudioClose(mDid,"0", !open);
    }
}
