/*
 * Extends the dual-view audio controller with a way to enable or disable the portrait and
 * landscape audio buttons together.
 */
package com.velleno.p6slite.live.four.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.dual.controller.DualLiveAudio;

public class FourLiveAudio extends DualLiveAudio {
    public FourLiveAudio(View rootView) {
        super(rootView);
    }

    public void setClickable(boolean isClickable) {
        // Enabling restores the dual-view sound icons, while disabling swaps in the four-view
        // closed-sound icons for both orientations.
        if (isClickable) {
            ivAudio.setEnabled(true);
            iv_sound.setImageResource(R.mipmap.dual_live_sound_close);
            ivAudioLand.setEnabled(true);
            iv_sound_land.setImageResource(R.drawable.dual_live_audio_selector_land);
        } else {
            ivAudio.setEnabled(false);
            iv_sound.setImageResource(R.mipmap.four_live_sound_close);
            ivAudioLand.setEnabled(false);
            iv_sound_land.setImageResource(R.mipmap.four_live_sound_close_land_change);
        }
    }
}
