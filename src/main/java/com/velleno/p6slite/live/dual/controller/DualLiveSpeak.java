/*
 * Push-to-talk controller for the dual live screen. While the speak button is held, startAnim
 * swaps the mic icon and marks speaking. It also shows an 80 dp animated overlay centered in the
 * landscape or portrait monitor container, chosen by setLand, and switches the sound icons to
 * their closed look. stopSpeak undoes each of these and restarts the controls' auto-hide. Overlays
 * are created on first use and then reused by toggling their visibility.
 */
package com.velleno.p6slite.live.dual.controller;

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

public class DualLiveSpeak extends LiveSpeak {

    /**
     * Landscape overlay; the portrait overlay is the inherited mAnimImage.
     */
    private ImageView mAnimImageLand;
    //动画
    protected AnimationDrawable mAnimationLand;
    //语音播报动画的父布局
    private ViewGroup monitorView;
    private ViewGroup monitorViewDown;

    private TextView tvSpeak;
    private ImageView ivSpeak;

    /**
     * Read at each startAnim, so setLand must be called before a press for the overlay to land in
     * the right container.
     */
    private boolean isLand;

    public void setLand(boolean land) {
        isLand = land;
    }

    public DualLiveSpeak(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        monitorView = findViewById(R.id.live_monitor_view);
        monitorViewDown = findViewById(R.id.live_monitor_view_down);
        tvSpeak = findViewById(R.id.dual_live_speak_btn);
        ivSpeak = findViewById(R.id.btn_live_speak);
        tvSpeak.setText(R.string.press_to_speak);
    }

    @Override
    protected void startAnim(View view) {
        // Auto-hide is paused while speaking so the controls stay on screen; stopSpeak restarts
        // it.
        stopAutoHide();
        ivSpeak.setImageResource(R.mipmap.dual_live_mic_press);
        setSpeak(true);
        if (isLand) {
            if (mAnimImageLand == null) {
                mAnimImageLand = getAnimImage();
                monitorView.addView(mAnimImageLand);
            } else {
                mAnimImageLand.setVisibility(View.VISIBLE);
            }
            mAnimationLand = (AnimationDrawable) mAnimImageLand.getDrawable();
            mAnimationLand.start();
        } else {
            if (mAnimImage == null) {
                mAnimImage = getAnimImage();
                monitorViewDown.addView(mAnimImage);
            } else {
                mAnimImage.setVisibility(View.VISIBLE);
            }
            mAnimation = (AnimationDrawable) mAnimImage.getDrawable();
            mAnimation.start();
        }
        // Only updates the sound icons, and only when audio is open.
        closeAudio();
    }

    @Override
    protected ImageView getAnimImage() {
        ImageView imageView = new ImageView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(mContext, 80), ScreenUtils.dip2px(mContext, 80));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.m_fg_speak);
        // #80000000 is black at about half alpha, which dims the video behind the mic animation.
        imageView.setBackgroundColor(Color.parseColor("#80000000"));
        imageView.setPadding(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 10));
        return imageView;
    }

    @Override
    protected void stopSpeak(View view) {
        startAutoHide();
        ivSpeak.setImageResource(R.drawable.dual_live_mic_selector);
        // After the inherited stop logic, the landscape overlay, which only this class creates, is
        // stopped and hidden here.
        super.stopSpeak(view);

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
        // Icons change only when audio is open, so a muted stream keeps its muted icons while
        // speaking.
        if (isAudioOpen()) {
            if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null) {
                ((ImageView) ivAudio.findViewById(R.id.iv_sound)).setImageResource(R.mipmap.dual_live_sound_close);
            }

            if (ivAudioLand != null) {
                ivAudioLand.setImageResource(R.drawable.ic_dual_live_audio_close_land);
            }
        }
    }

    @Override
    protected void openAudio() {
        // Restarts the animated sound icons for both orientations, each freshly set and started.
        if (isAudioOpen()) {
            if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null) {
                ImageView ivSound = ivAudio.findViewById(R.id.iv_sound);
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
