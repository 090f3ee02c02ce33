/*
 * Gives the parent's full-duplex talk control its own icons. startAnim swaps the portrait and
 * landscape talk icons for animated drawables and keeps them in mAnimation and mAnimationLand, so
 * stopAnim can stop them and restore static icons. openAudio starts the sound animation on the
 * same sound icons that EightLiveAudio uses.
 */
package com.velleno.p6slite.live.eight.realAndFaker;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.dual.controller.DualLiveSpeakFullDuplex;

public class EightLiveNewSpeakFullDuplex extends DualLiveSpeakFullDuplex {

    public EightLiveNewSpeakFullDuplex(View rootView) {
        super(rootView);
    }

    @Override
    protected void startAnim() {
        // portrait
        ivSpeak.setImageResource(R.drawable.anim_dual_live_call);
        mAnimation = (AnimationDrawable) ivSpeak.getDrawable();
        mAnimation.start();
        // landscape
        ivSpeakLand.setImageResource(R.drawable.anim_dual_live_speak_full_duplex);
        mAnimationLand = (AnimationDrawable) ivSpeakLand.getDrawable();
        mAnimationLand.start();
    }

    @Override
    protected void stopAnim() {
        // portrait
        ivSpeak.setImageResource(R.mipmap.dual_live_call);
        // The static image is set first; the old animation is then stopped and rewound to frame 0
        // if it is still running. The null check covers stopAnim running before startAnim.
        if (mAnimation != null && mAnimation.isRunning()) {
            mAnimation.stop();
            mAnimation.selectDrawable(0);
        }
        // landscape
        ivSpeakLand.setImageResource(R.drawable.ic_dual_live_speak_land_unsel);
        if (mAnimationLand != null && mAnimationLand.isRunning()) {
            mAnimationLand.stop();
            mAnimationLand.selectDrawable(0);
        }
    }


    @Override
    protected void openAudio() {
        // The sound views are looked up on each call rather than kept in fields.
        ImageView iv_sound = (ImageView) findViewById(R.id.iv_sound);
        ImageView iv_sound_land = (ImageView) findViewById(R.id.land_iv_sound);
        // portrait
        iv_sound.setImageResource(R.drawable.anim_dual_live_sound);
        AnimationDrawable drawable = (AnimationDrawable) iv_sound.getDrawable();
        drawable.start();

        // landscape
        iv_sound_land.setImageResource(R.drawable.anim_dual_live_sound_land);
        AnimationDrawable drawableLand = (AnimationDrawable) iv_sound_land.getDrawable();
        drawableLand.start();
    }
}
