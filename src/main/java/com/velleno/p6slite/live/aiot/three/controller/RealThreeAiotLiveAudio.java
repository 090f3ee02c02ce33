/*
 * Keeps the portrait sound button's selected state and the landscape sound icon in step with
 * whether audio is open.
 */
package com.velleno.p6slite.live.aiot.three.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.AiotLiveAudio;

public class RealThreeAiotLiveAudio extends AiotLiveAudio {

    public RealThreeAiotLiveAudio(View rootView) {
        super(rootView);
    }

    @Override
    public void changeAudioImage(boolean open) {
        iv_sound.setSelected(open);
        // The landscape icon swaps between separate open and closed images instead of using a
        // selected state.
        if (open)
            ivAudioLand.setImageResource(R.mipmap.preview_land_sound_open);
        else
            ivAudioLand.setImageResource(R.mipmap.preview_land_sound_close);
    }
}
