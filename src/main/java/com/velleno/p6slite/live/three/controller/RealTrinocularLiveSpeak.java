/*
 * Provides push-to-talk for the three-camera live screen: the inherited touch listener is attached
 * to both the adapter's speak item and the landscape speak button. While talking, startAnim marks
 * the speak icons selected, pauses auto-hide and shows a pulsing overlay for the current
 * orientation over vgMonitor. It also closes playback audio. stopSpeak reverses these steps and
 * then reopens audio.
 */
package com.velleno.p6slite.live.three.controller;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.adapter.TriocularFuncAdapter;
import com.velleno.p6slite.live.controller.LiveSpeak;
import com.velleno.p6slite.utils.ScreenUtils;

public class RealTrinocularLiveSpeak extends LiveSpeak {
    private ViewGroup monitorView;
    private ImageView mAnimImageLand;
    /**
     * Chooses which overlay startAnim uses, so setLand must be called with the current orientation
     * before talking starts.
     */
    private boolean isLand;
    protected AnimationDrawable mAnimationLand;
    private TriocularFuncAdapter mAdapter;

    public void setLand(boolean isLand) {
        this.isLand = isLand;
    }

    public RealTrinocularLiveSpeak(View rootView, LiveFuncAdapter adapter) {
        super(rootView);
        // The adapter must be a TriocularFuncAdapter, otherwise the cast throws
        // ClassCastException.
        mAdapter = (TriocularFuncAdapter) adapter;
    }

    @Override
    protected void initView() {
        monitorView = findViewById(R.id.monitor1);
        ivSpeakLand = findViewById(R.id.land_iv_speak);
        vgMonitor = findViewById(R.id.rl_live);
        ivAudio = findViewById(R.id.btn_live_audio);
        ivAudioLand = findViewById(R.id.land_iv_sound);
    }

    @Override
    public void initData() {
        // The portrait item and the landscape button share one listener, so both start and stop
        // talking the same way.
        mAdapter.setOnSpeakTouchListener(mTouchListener);
        ivSpeakLand.setOnTouchListener(mTouchListener);
    }


    @Override
    protected void startAnim(View speakView) {
        ImageView speak = speakView.findViewById(R.id.item_live_func_icon);
        if (speak != null) {
            speak.setImageResource(R.drawable.ic_three_speak_sel);
        }
        ivSpeakLand.setImageResource(R.drawable.ic_trinocular_speak_land_sel);
        stopAutoHide();
        setSpeak(true);
        // Each orientation keeps its own overlay. It is created and added to vgMonitor only on
        // first use and is shown again afterwards, so repeated talks never stack extra views.
        if (isLand) {
            if (mAnimImageLand == null) {
                mAnimImageLand = getAnimImage();
                vgMonitor.addView(mAnimImageLand);
            } else {
                mAnimImageLand.setVisibility(View.VISIBLE);
            }
            mAnimImageLand.bringToFront();
            // The cast needs m_fg_speak to load as an AnimationDrawable.
            mAnimationLand = (AnimationDrawable) mAnimImageLand.getDrawable();
            mAnimationLand.start();
        } else {
            if (mAnimImage == null) {
                mAnimImage = getAnimImage();
                vgMonitor.addView(mAnimImage);
            } else {
                mAnimImage.setVisibility(View.VISIBLE);
            }
            mAnimImage.bringToFront();
            mAnimation = (AnimationDrawable) mAnimImage.getDrawable();
            mAnimation.start();
        }

        // Playback is closed while the microphone is in use; stopSpeak reopens it.
        closeAudio();
    }

    @Override
    protected ImageView getAnimImage() {
        ImageView imgView = new ImageView(mContext);
        // Builds an 80 dp square centred in its RelativeLayout parent, with 10 dp padding on every
        // side and a half-transparent black background.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(mContext, 80), ScreenUtils.dip2px(mContext, 80));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imgView.setLayoutParams(params);
        imgView.setImageResource(R.drawable.m_fg_speak);
        imgView.setBackgroundColor(Color.parseColor("#80000000"));
        imgView.setPadding(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 10));
        return imgView;
    }


    @Override
    protected void stopSpeak(View speakView) {
        ImageView speak = speakView.findViewById(R.id.item_live_func_icon);
        if (speak != null) {
            speak.setImageResource(R.drawable.ic_three_speak);
        }
        ivSpeakLand.setImageResource(R.drawable.ic_trinocular_speak_land_unsel);

        startAutoHide();
        // Only the landscape animation and image are stopped and hidden in this method; the
        // portrait fields are not touched here.
        super.stopSpeak(speakView);
        if (mAnimationLand != null && mAnimationLand.isRunning()) {
            mAnimationLand.stop();
        }
        if (mAnimImageLand != null) {
            mAnimImageLand.setVisibility(View.GONE);
        }
        openAudio();
    }
}
