/*
 * Full-duplex talk button UI for CCTV. initData sets the idle call icons. While talking, both the
 * portrait and landscape buttons play the same animated drawable. On stop, both buttons return to
 * their static icons and each animation is rewound to its first frame.
 */
package com.velleno.p6slite.live.cctv.controller;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveSpeakFullDuplex;

/**
 * CCTV Speak full duplex function view ui.
 */
public class CCTVLiveSpeakFullDuplex extends LiveSpeakFullDuplex {

    public CCTVLiveSpeakFullDuplex(View rootView) {
        super(rootView);
    }

    @Override
    public void initData() {
        super.initData();
        ivSpeak.setImageResource(R.mipmap.preview_call);
        ivSpeakLand.setImageResource(R.mipmap.preview_land_full_speak);
        if (tvSpeak != null) {
            tvSpeak.setText(R.string.click_to_speak);
        }
    }

    @Override
    protected void startAnim() {
        // The resource is set first and then read back as an AnimationDrawable, so the resource
        // must be an animation list for the cast to succeed.
        ivSpeak.setImageResource(R.drawable.anim_cctv_live_speak_full_duplex);
        mAnimation = (AnimationDrawable) ivSpeak.getDrawable();
        mAnimation.start();
        ivSpeakLand.setImageResource(R.drawable.anim_cctv_live_speak_full_duplex);
        mAnimationLand = (AnimationDrawable) ivSpeakLand.getDrawable();
        mAnimationLand.start();
        if (tvSpeak != null) {
            tvSpeak.setTextColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
        }
    }

    @Override
    protected void stopAnim() {
        // The static icon is set before the old animation is stopped. The rewind below therefore
        // affects the animation object, not what the button shows.
        ivSpeak.setImageResource(R.mipmap.preview_call);
        if (mAnimation != null && mAnimation.isRunning()) {
            mAnimation.stop();
            mAnimation.selectDrawable(0);
        }
        ivSpeakLand.setImageResource(R.mipmap.preview_land_full_speak);
        if (mAnimationLand != null && mAnimationLand.isRunning()) {
            mAnimationLand.stop();
            mAnimationLand.selectDrawable(0);
        }
        if (tvSpeak != null) {
            tvSpeak.setTextColor(mContext.getResources().getColor(R.color.text_color_ptz));
        }
    }

    @Override
    protected void openAudio() {
        // Both sound icons are looked up on each call and set to open, without checking the
        // current audio state.
        ImageView ivSound = findViewById(R.id.iv_sound);
        ImageView ivLandSound = findViewById(R.id.land_iv_sound);
        ivSound.setImageResource(R.mipmap.preview_sound_open);
        ivLandSound.setImageResource(R.mipmap.preview_land_sound_open);
    }
}
