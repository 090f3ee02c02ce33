/*
 * Switches the sound icons in the portrait and landscape layouts between an animated playing state
 * and a static muted state whenever audio is opened or closed. This happens after the parent
 * LiveAudio has handled the audio itself.
 */
package com.velleno.p6slite.live.dual.controller;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveAudio;

public class DualLiveAudio extends LiveAudio {

    protected ImageView iv_sound;
    protected ImageView iv_sound_land;

    public DualLiveAudio(View root) {
        super(root);

        iv_sound = (ImageView) root.findViewById(R.id.iv_sound);
        iv_sound_land = (ImageView) root.findViewById(R.id.land_iv_sound);
    }

    @Override
    public void openAudio(boolean bOpen) {
        super.openAudio(bOpen);
        // The drawables are set first and read back afterwards, because the AnimationDrawable
        // casts and the start calls act on whatever the views hold at that moment.
        if (bOpen) {
            iv_sound_land.setImageResource(R.drawable.anim_dual_live_sound_land);
            iv_sound.setImageResource(R.drawable.anim_dual_live_sound);
            AnimationDrawable drawable = (AnimationDrawable) iv_sound.getDrawable();
            AnimationDrawable drawableLand = (AnimationDrawable) iv_sound_land.getDrawable();
            drawable.start();
            drawableLand.start();
        } else {
            iv_sound.setImageResource(R.mipmap.dual_live_sound_close);
            iv_sound_land.setImageResource(R.drawable.dual_live_audio_selector_land);
        }
    }
}
