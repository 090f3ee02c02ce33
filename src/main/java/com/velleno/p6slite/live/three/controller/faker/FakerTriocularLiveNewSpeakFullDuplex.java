/*
 * Full-duplex talk helper for the three-view screen. startAnim and stopAnim swap the portrait and
 * landscape speak icons between animated and still images, and keep the "tag_speak" item on the
 * second function bar selected while talking. openAudio starts the sound animation on three icons
 * at once, including the third view's.
 */
package com.velleno.p6slite.live.three.controller.faker;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.dual.controller.DualLiveSpeakFullDuplex;

public class FakerTriocularLiveNewSpeakFullDuplex extends DualLiveSpeakFullDuplex {

    protected LiveFunc mThreeLiveFunc;

    public FakerTriocularLiveNewSpeakFullDuplex(View rootView, LiveFunc threeLiveFunc) {
        super(rootView);
        mThreeLiveFunc = threeLiveFunc;
    }

    @Override
    protected void startAnim() {
        ivSpeak.setImageResource(R.drawable.anim_dual_live_call);
        // The cast holds only while the resource set just above is an animation drawable, since
        // getDrawable returns what was set.
        mAnimation = (AnimationDrawable) ivSpeak.getDrawable();
        mAnimation.start();

        ivSpeakLand.setImageResource(R.drawable.anim_dual_live_speak_full_duplex);
        mAnimationLand = (AnimationDrawable) ivSpeakLand.getDrawable();
        mAnimationLand.start();
        if (mThreeLiveFunc != null) {
            mThreeLiveFunc.setItemSel("tag_speak", true);
        }

    }

    @Override
    protected void stopAnim() {
        // The still image replaces the animated one even if the animation was never started, so
        // the icon is reset in every case.
        ivSpeak.setImageResource(R.mipmap.dual_live_call);
        if (mAnimation != null && mAnimation.isRunning()) {
            mAnimation.stop();
            // Stopping leaves the current frame shown, so selecting frame 0 rewinds the animation
            // for its next start.
            mAnimation.selectDrawable(0);
        }
        ivSpeakLand.setImageResource(R.drawable.ic_dual_live_speak_land_unsel);
        if (mAnimationLand != null && mAnimationLand.isRunning()) {
            mAnimationLand.stop();
            mAnimationLand.selectDrawable(0);
        }
        if (mThreeLiveFunc != null) {
            mThreeLiveFunc.setItemSel("tag_speak", false);
        }
    }


    @Override
    protected void openAudio() {
        ImageView iv = (ImageView) findViewById(R.id.iv_sound);
        // The third view's sound icon is animated together with the portrait one, so both show
        // audio as on.
        ImageView ivThree = (ImageView) findViewById(R.id.iv_three_sound);
        ImageView ivLand = (ImageView) findViewById(R.id.land_iv_sound);

        iv.setImageResource(R.drawable.anim_dual_live_sound);
        ivThree.setImageResource(R.drawable.anim_dual_live_sound);

        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        AnimationDrawable animationDrawableThree = (AnimationDrawable) ivThree.getDrawable();
        animationDrawable.start();
        animationDrawableThree.start();

        ivLand.setImageResource(R.drawable.anim_dual_live_sound_land);
        AnimationDrawable animationLand = (AnimationDrawable) ivLand.getDrawable();
        animationLand.start();
    }

}
