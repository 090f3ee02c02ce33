/*
 * Adds the linear strip's audio button and sound icon to the base audio control. A tap on the
 * button goes through clickSound, and openAudio and changeAudioImage keep the icon's selected
 * state in step with the audio state.
 */
package com.velleno.p6slite.live.aiot.controller.LinearAndGrid;

import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.AiotLiveAudio;
import com.velleno.p6slite.utils.AccessUtils;

public class LinearAndGridAiotLiveAudio extends AiotLiveAudio {
    protected View ivLinearAudio;
    protected ImageView ivLinearSound;

    public LinearAndGridAiotLiveAudio(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        // The base views are bound first, then the strip's own button and icon.
        super.initView();
        ivLinearAudio = findViewById(R.id.btn_live_linear_audio);
        ivLinearSound = (ImageView) findViewById(R.id.iv_linear_sound);
    }

    @Override
    public void initData() {
        super.initData();
        // Audio access is checked once here, and the click lambda keeps that value, so a later
        // permission change is not seen until initData runs again.
        boolean hasAudioAccess = AccessUtils.hasAudioAccess(mContext, mDeviceInfo);
        ivLinearAudio.setOnClickListener(v -> clickSound(hasAudioAccess));
    }

    @Override
    public void openAudio(boolean open) {
        super.openAudio(open);
        ivLinearSound.setSelected(open);
    }

    @Override
    public void changeAudioImage(boolean open) {
        super.changeAudioImage(open);
        ivLinearSound.setSelected(open);
    }
}
