/*
 * Supplies dual-live drawables for the full-duplex speak controller's animation hooks. startAnim
 * loads and runs frame animations on both the portrait and the landscape speak icons. stopAnim
 * restores their static icons and rewinds the held animations. openAudio starts the sound
 * animations. Each cast requires the loaded drawable to be an AnimationDrawable.
 */
package com.velleno.p6slite.live.dual.controller;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;

public class DualLiveNewSpeakFullDuplex extends DualLiveSpeakFullDuplex {
    public DualLiveNewSpeakFullDuplex(View rootView) {
        super(rootView);
    }

    protected void startAnim() {
        ivSpeak.setImageResource(R.drawable.anim_dual_live_call);
        mAnimation = (AnimationDrawable) ivSpeak.getDrawable();
        mAnimation.start();
        ivSpeakLand.setImageResource(R.drawable.anim_dual_live_speak_full_duplex);
        mAnimationLand = (AnimationDrawable) ivSpeakLand.getDrawable();
        mAnimationLand.start();
    }

    protected void stopAnim() {
        // The static icon replaces the animation first; the held AnimationDrawable is then stopped
        // and set back to frame 0 if it was running.
        ivSpeak.setImageResource(R.mipmap.dual_live_call);
        //停止当前执行的动画
        if (mAnimation != null && mAnimation.isRunning()) {
            mAnimation.stop();
            //设置第一帧
            mAnimation.selectDrawable(0);
        }
        ivSpeakLand.setImageResource(R.drawable.ic_dual_live_speak_land_unsel);
        if (mAnimationLand != null && mAnimationLand.isRunning()) {
            mAnimationLand.stop();
            mAnimationLand.selectDrawable(0);
        }
    }

    @Override
    protected void openAudio() {
        // Both sound views are looked up on every call and must be present in the layout.
        ImageView ivSound = findViewById(R.id.iv_sound);
        ImageView ivSoundHorizontal = findViewById(R.id.land_iv_sound);
        ivSound.setImageResource(R.drawable.anim_dual_live_sound);
        AnimationDrawable ivSoundAnim = (AnimationDrawable) ivSound.getDrawable();
        ivSoundAnim.start();
        ivSoundHorizontal.setImageResource(R.drawable.anim_dual_live_sound_land);
        AnimationDrawable ivSoundHorizontalAnim = (AnimationDrawable) ivSoundHorizontal.getDrawable();
        ivSoundHorizontalAnim.start();
    }
}
