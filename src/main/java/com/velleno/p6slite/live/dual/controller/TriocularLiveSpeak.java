/*
 * Extends the live push-to-talk controller for the triocular layout. A press starts an animated
 * speak overlay, centered on the upper monitor content area in landscape or the lower one in
 * portrait, and switches the sound buttons to their closed images. A release restores the mic
 * icon, stops and hides the landscape overlay, and restarts the animated sound icons. Auto-hide of
 * the controls is held off from startAnim until stopSpeak. setLand must be called before a press,
 * because startAnim reads the flag at that moment.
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

public class TriocularLiveSpeak extends LiveSpeak {

    private ViewGroup monitorView;
    private ViewGroup monitorViewContent;
    private ViewGroup monitorViewDown;
    private ViewGroup monitorViewDownContent;

    private ImageView ivSpeak;
    private TextView tvSpeak;


    /**
     * Read only when a press starts: true puts the overlay on the upper content area, false on the
     * lower one.
     */
    private boolean isLand;
    public void setLand(boolean land) {
        isLand = land;
    }

    /**
     * Landscape counterparts of the inherited mAnimation and mAnimImage, kept apart so stopSpeak
     * can stop and hide them here.
     */
    protected AnimationDrawable mAnimationLand;
    private ImageView mAnimImageLand;

    public TriocularLiveSpeak(View root) {
        super(root);
    }

    @Override
    protected void initView(){
        super.initView();
        monitorView=(ViewGroup) findViewById(R.id.live_monitor_view);
        monitorViewContent=(ViewGroup) findViewById(R.id.live_monitor_view_up_layout_father);
        monitorViewDown=(ViewGroup) findViewById(R.id.live_monitor_view_down);
        monitorViewDownContent=(ViewGroup) findViewById(R.id.live_monitor_view_down_layout_father);
        tvSpeak=(TextView) findViewById(R.id.dual_live_speak_btn);
        tvSpeak.setText(R.string.press_to_speak);
        ivSpeak=(ImageView) findViewById(R.id.btn_live_speak);
    }

    @Override
    protected void startAnim(View v) {
        // Keeps the controls on screen while the button is held; stopSpeak turns auto-hide back
        // on.
        stopAutoHide();
        ivSpeak.setImageResource(R.mipmap.dual_live_mic_press);
        setSpeak(true);
        if (isLand){
            // The overlay is built and added only on the first landscape press. Later presses just
            // make it visible again, so repeated presses never stack overlays in the container.
            if (mAnimImageLand == null) {
                mAnimImageLand = getAnimImage();
                monitorViewContent.addView(mAnimImageLand);
            } else {
                mAnimImageLand.setVisibility(View.VISIBLE);
            }
            // The cast holds only while getAnimImage sets an AnimationDrawable; any other drawable
            // type throws ClassCastException here.
            mAnimationLand = (AnimationDrawable)mAnimImageLand.getDrawable();
            mAnimationLand.start();
        }else {
            if (mAnimImage == null) {
                mAnimImage = getAnimImage();
                monitorViewDownContent.addView(mAnimImage);
            } else {
                mAnimImage.setVisibility(View.VISIBLE);
            }
            mAnimation = (AnimationDrawable)mAnimImage.getDrawable();
            mAnimation.start();
        }
        closeAudio();
    }

    @Override
    protected ImageView getAnimImage() {
        ImageView imageView = new ImageView(mContext);
        // The overlay is an 80 dp square centered in its RelativeLayout parent, with 10 dp padding
        // on every side over a translucent black background.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(mContext,80),ScreenUtils.dip2px(mContext,80));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(lp);
        imageView.setImageResource(R.drawable.m_fg_speak);
        imageView.setBackgroundColor(Color.parseColor("#80000000"));
        imageView.setPadding(ScreenUtils.dip2px(mContext,10),ScreenUtils.dip2px(mContext,10),ScreenUtils.dip2px(mContext,10),ScreenUtils.dip2px(mContext,10));
        return imageView;
    }

    @Override
    protected void stopSpeak(View view){
        startAutoHide();
        ivSpeak.setImageResource(R.drawable.dual_live_mic_selector);
        // The inherited stop runs between the icon reset and the landscape cleanup below; this
        // class handles only the landscape overlay itself.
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
    protected void closeAudio(){
        // Acts only while isAudioOpen() is true. It swaps images on the portrait and landscape
        // sound buttons, each null-checked, and does not change the audio state.
        if (isAudioOpen()) {
            // 竖屏音频按钮
            if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null) {
                ((ImageView) this.ivAudio.findViewById(R.id.iv_sound)).setImageResource(R.mipmap.dual_live_sound_close);
            }
            // 横屏音频按钮
            if (ivAudioLand != null) {
                ivAudioLand.setImageResource(R.drawable.ic_dual_live_audio_close_land);
            }
        }
    }

    @Override
    protected void openAudio(){
        // Uses the same guard as closeAudio. Each animated drawable has to be started explicitly
        // after setImageResource, or it would show a still frame.
        if (isAudioOpen()) {
            // 竖屏音频按钮
            if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null) {
                ImageView ivSound = (ImageView) this.ivAudio.findViewById(R.id.iv_sound);
                ivSound.setImageResource(R.drawable.anim_dual_live_sound);
                ((AnimationDrawable) ivSound.getDrawable()).start();
            }
            // 横屏音频按钮
            if (ivAudioLand != null) {
                ivAudioLand.setImageResource(R.drawable.anim_dual_live_sound_land);
                ((AnimationDrawable) ivAudioLand.getDrawable()).start();
            }
        }
    }
}
