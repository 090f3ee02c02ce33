/*
 * Drives the full-duplex talk button of the linear and grid live views. startAnim and stopAnim
 * swap the portrait and landscape talk images between a static call icon and a frame animation.
 * Each first tells the registered OnSpeakFullDuplexListener whether talking started or stopped,
 * then changes the views. updateSpeak resets both images to the idle icons, and openAudio marks
 * all three sound icons as open.
 */
package com.velleno.p6slite.live.aiot.controller.LinearAndGrid;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.AiotLiveSpeakFullDuplex;

/**
 * 线性和田字模式全双工喊话
 */
public class LinearAndGridAiotLiveSpeakFullDuplex extends AiotLiveSpeakFullDuplex {

    /**
     * Optional receiver of talk start and stop, set through setListener; while it is null the
     * animations still run and nobody is told.
     */
    private OnSpeakFullDuplexListener mOnSpeakFullDuplexListener;

    public LinearAndGridAiotLiveSpeakFullDuplex(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    public void setListener(OnSpeakFullDuplexListener listener) {
        mOnSpeakFullDuplexListener = listener;
    }

    @Override
    protected void setSpeakSel() {
        super.setSpeakSel();
    }

    @Override
    public void updateSpeak() {
        setSpeakSel();
        // These are the same idle images stopAnim sets, so the button looks the same after a
        // refresh as after a stop.
        ivSpeak.setImageResource(R.mipmap.preview_call);
        ivSpeakLand.setImageResource(R.mipmap.dianh_moren);
    }

    @Override
    protected void openAudio() {
            // The three sound icons are looked up from the root on each call rather than kept in
            // fields, and they are set without checking the audio state.
            ImageView ivSound = (ImageView) findViewById(R.id.iv_sound);
            ImageView ivLinearSound = (ImageView) findViewById(R.id.iv_linear_sound);
            ImageView ivLandSound = (ImageView) findViewById(R.id.land_iv_sound);
            ivSound.setImageResource(R.mipmap.preview_sound_open);
            ivLinearSound.setSelected(true);
            ivLandSound.setImageResource(R.mipmap.preview_land_sound_open);
    }


    @Override
    protected void startAnim() {
        if (mOnSpeakFullDuplexListener != null){
            mOnSpeakFullDuplexListener.onSpeakFullDuplex(true);
        }

        ivSpeak.setImageResource(R.drawable.anim_cctv_live_speak_full_duplex);
        // The cast holds only because the drawable set just above is an animation list; the
        // reference is kept so stopAnim can stop it later.
        mAnimation = (AnimationDrawable) ivSpeak.getDrawable();
        mAnimation.start();

        ivSpeakLand.setImageResource(R.drawable.anim_aiot_live_speak_full_duplex);
        mAnimationLand = (AnimationDrawable) ivSpeakLand.getDrawable();
        mAnimationLand.start();
    }

    @Override
    protected void stopAnim() {
        if (mOnSpeakFullDuplexListener != null){
            mOnSpeakFullDuplexListener.onSpeakFullDuplex(false);
        }
        ivSpeak.setImageResource(R.mipmap.preview_call);
        // The image was already replaced above, so this stops the old animation object and rewinds
        // it to its first frame for the next start.
        if (mAnimation != null && mAnimation.isRunning()) {
            mAnimation.stop();
            mAnimation.selectDrawable(0);
        }

        ivSpeakLand.setImageResource(R.mipmap.dianh_moren);
        if (mAnimationLand != null && mAnimationLand.isRunning()) {
            mAnimationLand.stop();
            mAnimationLand.selectDrawable(0);
        }
    }


    public interface OnSpeakFullDuplexListener{
        void onSpeakFullDuplex(boolean isSel);
    }
}
