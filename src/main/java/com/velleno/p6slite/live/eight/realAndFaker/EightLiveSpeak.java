/*
 * Push-to-talk controller for the multi-channel live view. startAnim (on press) stops auto-hide,
 * switches the mic icon, marks speaking and shows an 80 dp animated overlay in the monitor
 * container. It then switches the sound icons to their closed images. stopSpeak restarts
 * auto-hide, restores the mic icon, runs the base stopSpeak, hides the landscape overlay and
 * restarts the sound icon animations. Portrait and landscape each keep their own overlay, chosen
 * by the flag set through setLand. Each overlay is created once and later only shown or hidden.
 */
package com.velleno.p6slite.live.eight.realAndFaker;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveSpeak;
import com.velleno.p6slite.utils.ScreenUtils;

/**
 * 八合一实时监控界面 语音 控制器
 */
public class EightLiveSpeak extends LiveSpeak {

    private TextView tvSpeak;
    private ImageView ivSpeak;
    private ViewGroup monitorViewContent;
    private ImageView mAnimImageLand;
    protected AnimationDrawable mAnimationLand;
    /**
     * Chooses which overlay startAnim uses. It must be set through setLand before a press to match
     * the current orientation.
     */
    private boolean isLand;

    public void setLand(boolean land) {
        isLand = land;
    }

    public EightLiveSpeak(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        monitorViewContent = findViewById(R.id.layout_live_monitor);
        tvSpeak = findViewById(R.id.dual_live_speak_btn);
        ivSpeak = findViewById(R.id.btn_live_speak);
        tvSpeak.setText(R.string.press_to_speak);
    }

    @Override
    protected void startAnim(View v) {
        stopAutoHide();
        ivSpeak.setImageResource(R.mipmap.dual_live_mic_press);
        setSpeak(true);
        if (isLand) {
            // The first landscape press creates the overlay and adds it to the monitor container.
            // Later presses only make it visible again, so it is never added twice.
            if (mAnimImageLand == null) {
                mAnimImageLand = getAnimImage();
                monitorViewContent.addView(mAnimImageLand);
            } else {
                mAnimImageLand.setVisibility(View.VISIBLE);
            }
            // The drawable is read again from the view on each press before it is started.
            mAnimationLand = (AnimationDrawable) mAnimImageLand.getDrawable();
            mAnimationLand.start();
        } else {
            if (mAnimImage == null) {
                mAnimImage = getAnimImage();
                monitorViewContent.addView(mAnimImage);
            } else {
                mAnimImage.setVisibility(View.VISIBLE);
            }
            mAnimation = (AnimationDrawable) mAnimImage.getDrawable();
            mAnimation.start();
        }
        // The sound icons switch to closed after the speak animation starts.
        closeAudio();
    }

    @Override
    protected ImageView getAnimImage() {
        ImageView imageView = new ImageView(mContext);
        // An 80×80 dp square centred in the monitor container, with 10 dp padding and a
        // half-transparent black background behind the speak drawable.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(mContext, 80), ScreenUtils.dip2px(mContext, 80));
        rp.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(rp);
        imageView.setImageResource(R.drawable.m_fg_speak);
        imageView.setBackgroundColor(Color.parseColor("#80000000"));
        int dip2px = ScreenUtils.dip2px(mContext, 10);
        imageView.setPadding(dip2px, dip2px, dip2px, dip2px);
        return imageView;
    }

    @Override
    protected void stopSpeak(View v) {
        startAutoHide();
        ivSpeak.setImageResource(R.drawable.dual_live_mic_selector);
        super.stopSpeak(v);
        // The landscape animation is stopped and its overlay hidden here, after the base stopSpeak
        // has run.
        if (mAnimationLand != null && mAnimationLand.isRunning()) {
            mAnimationLand.stop();
        }
        if (mAnimImageLand != null) {
            mAnimImageLand.setVisibility(View.GONE);
        }
        openAudio();
    }

    @Override
    protected void closeAudio() {
        // Only icons change here, and only while audio is marked open. Each of the three sound
        // icons is skipped if it is absent from the layout.
        if (isAudioOpen()) {
            if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null) {
                ImageView ivSound = ivAudio.findViewById(R.id.iv_sound);
                ivSound.setImageResource(R.mipmap.dual_live_sound_close);
            }
            if (findViewById(R.id.iv_three_sound) != null) {
                ImageView ivSound = findViewById(R.id.iv_three_sound);
                ivSound.setImageResource(R.drawable.ic_dual_live_audio_close_land);
            }
            if (ivAudioLand != null) {
                ivAudioLand.setImageResource(R.drawable.ic_dual_live_audio_close_land);
            }
        }
    }

    @Override
    protected void openAudio() {
        // Restarts the sound animations only when audio is marked open, so a muted stream keeps
        // its closed icons after speaking.
        if (isAudioOpen()) {
            if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null) {
                ImageView ivSound = ivAudio.findViewById(R.id.iv_sound);
                ivSound.setImageResource(R.drawable.anim_dual_live_sound);
                ((AnimationDrawable) ivSound.getDrawable()).start();
            }
            if (findViewById(R.id.iv_three_sound) != null) {
                ImageView ivSound = findViewById(R.id.iv_three_sound);
                ivSound.setImageResource(R.drawable.anim_dual_live_sound);
                ((AnimationDrawable) ivSound.getDrawable()).start();
            }
            if (ivAudioLand != null) {
                ivAudioLand.setImageResource(R.drawable.anim_dual_live_sound_land);
                ((AnimationDrawable) ivAudioLand.getDrawable()).start();
            }
        }
    }
}
