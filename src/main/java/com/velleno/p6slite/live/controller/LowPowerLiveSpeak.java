/*
 * Changes the talk and listen icons that the base LiveSpeak shows: a pressed mic image while
 * talking, and an animated speaker image while sound is open.
 */
package com.velleno.p6slite.live.controller;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;

/**
 * 对讲功能
 */
public class LowPowerLiveSpeak extends LiveSpeak {

    public LowPowerLiveSpeak(View view) {
        super(view);
    }

    @Override
    protected void startAnim(View button) {
        super.startAnim(button);
        ivSpeak.setImageResource(R.mipmap.dual_live_mic_press);
    }

    @Override
    protected void stopSpeak(View button) {
        // Puts the selector image back after the base has stopped talking.
        super.stopSpeak(button);
        ivSpeak.setImageResource(R.drawable.dual_live_mic_selector);
    }

    @Override
    protected void closeAudio() {
        // Replaces the base method without calling super. The icons change only while
        // isAudioOpen() is true, and each view is null-checked before use.
        if (isAudioOpen()) {
            if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null) {
                ((ImageView) ivAudio.findViewById(R.id.iv_sound)).setImageResource(R.mipmap.dual_live_sound_close);
            }
            if (ivAudioLand != null) {
                ivAudioLand.setImageResource(R.drawable.dual_live_audio_selector_land);
            }
        }

    }

    @Override
    protected void openAudio() {
        // Also replaces the base method. The casts require both sound resources to be
        // AnimationDrawable, otherwise a ClassCastException is thrown before start().
        if (isAudioOpen()) {
            if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null) {
                ImageView ivAudio1 = ivAudio.findViewById(R.id.iv_sound);
                ivAudio1.setImageResource(R.drawable.anim_dual_live_sound);
                AnimationDrawable animationDrawable =
                        (AnimationDrawable) ivAudio1.getDrawable();
                animationDrawable.start();
            }

            if (ivAudioLand != null) {
                ivAudioLand.setImageResource(R.drawable.anim_dual_live_sound_land);
                AnimationDrawable animationDrawable =
                        (AnimationDrawable) ivAudioLand.getDrawable();
                animationDrawable.start();
            }
        }
    }
}
