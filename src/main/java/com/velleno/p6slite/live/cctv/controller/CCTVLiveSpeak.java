/*
 * Push-to-talk UI for CCTV. While speak is held, an 80dp overlay is centered on the monitor view,
 * its animation is started and the speaker icons show muted. On release the landscape overlay is
 * hidden and the speaker icons return to open. Portrait and landscape each get their own overlay,
 * chosen by isLand, which callers keep current through setLand. switchToFullDuplex swaps the speak
 * buttons between mic and call icons.
 */
package com.velleno.p6slite.live.cctv.controller;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveSpeak;
import com.velleno.p6slite.utils.ScreenUtils;

/**
 * CCTV Speak function view ui.
 */
public class CCTVLiveSpeak extends LiveSpeak {

    private ImageView ivSpeak;
    private ImageView mAnimImageLand;
    protected AnimationDrawable mAnimationLand;
    private ViewGroup monitorView;

    /**
     * Defaults to false, so the portrait overlay is used until setLand(true) is called.
     */
    private boolean isLand;

    public void setLand(boolean land) {
        isLand = land;
    }

    public CCTVLiveSpeak(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        monitorView = findViewById(R.id.live_monitor_view);
        ivSpeak = findViewById(R.id.btn_live_speak);
        ivSpeak.setImageResource(R.mipmap.preview_mic);
        ivSpeakLand.setImageResource(R.mipmap.preview_land_speak);
        if (tvSpeak != null) {
            tvSpeak.setText(R.string.press_to_speak);
        }
    }

    @Override
    protected void startAnim(View view) {
        stopAutoHide();
        setSpeak(true);
        if (isLand) {
            // Each overlay is created and added to monitorView only once. Later presses just make
            // it visible again, so overlays never stack up.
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
                monitorView.addView(mAnimImage);
            } else {
                mAnimImage.setVisibility(View.VISIBLE);
            }
            mAnimation = (AnimationDrawable) mAnimImage.getDrawable();
            mAnimation.start();
        }
        // Only swaps the speaker icons to muted (see closeAudio).
        closeAudio();
    }

    @Override
    protected ImageView getAnimImage() {
        ImageView mAnimImage = new ImageView(mContext);
        // CENTER_IN_PARENT takes effect only if monitorView is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(mContext, 80),
                ScreenUtils.dip2px(mContext, 80));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mAnimImage.setLayoutParams(layoutParams);
        mAnimImage.setImageResource(R.drawable.m_fg_speak);
        // 50% transparent black backdrop behind the speak icon.
        mAnimImage.setBackgroundColor(Color.parseColor("#80000000"));
        mAnimImage.setPadding(ScreenUtils.dip2px(mContext, 10),
                ScreenUtils.dip2px(mContext, 10),
                ScreenUtils.dip2px(mContext, 10),
                ScreenUtils.dip2px(mContext, 10));
        return mAnimImage;
    }

    @Override
    protected void stopSpeak(View view) {
        startAutoHide();
        // The mic selector icon is restored before the base class finishes stopping speech.
        ivSpeak.setImageResource(R.drawable.cctv_live_mic_selector);
        super.stopSpeak(view);
        // The landscape animation and overlay belong to this class, so they are stopped and hidden
        // here.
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
        // Only icons change, and only while audio is on. When audio is off, nothing is touched.
        if (!isAudioOpen()) {
            return;
        }
        if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null) {
            ((ImageView) ivAudio.findViewById(R.id.iv_sound)).setImageResource(R.mipmap.preview_sound_close);
        }
        if (ivAudioLand != null) {
            ivAudioLand.setImageResource(R.mipmap.preview_land_sound_close);
        }
    }

    @Override
    protected void openAudio() {
        if (!isAudioOpen()) {
            return;
        }
        // Mirrors closeAudio: restores the open icons only while audio is on.
        if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null) {
            ((ImageView) ivAudio.findViewById(R.id.iv_sound)).setImageResource(R.mipmap.preview_sound_open);
        }
        if (ivAudioLand != null) {
            ivAudioLand.setImageResource(R.mipmap.preview_land_sound_open);
        }
    }

    @Override
    public void switchToFullDuplex(boolean is) {
        super.switchToFullDuplex(is);
        // Full duplex shows call icons, and half duplex shows the mic and speak icons.
        if (is) {
            ivSpeak.setImageResource(R.mipmap.preview_call);
            ivSpeakLand.setImageResource(R.mipmap.preview_land_full_speak);
        } else {
            ivSpeak.setImageResource(R.mipmap.preview_mic);
            ivSpeakLand.setImageResource(R.mipmap.preview_land_speak);
        }
    }
}
