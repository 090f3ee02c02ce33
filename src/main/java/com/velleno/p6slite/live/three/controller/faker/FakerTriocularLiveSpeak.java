/*
 * Press-to-speak behaviour for the three-view live screen. While talking, startAnim swaps the mic
 * icon and marks speaking. It also shows a dimmed animated overlay, in the upper monitor container
 * after setLand(true) and in the lower one otherwise, and switches the sound icons to closed.
 * stopSpeak resumes auto-hide, hides the landscape overlay and restores the animated sound icons.
 * initData hands the inherited touch listener to the controller when it is a
 * FakerTriocularThreeController, so its speak control shares the same listener.
 */
package com.velleno.p6slite.live.three.controller.faker;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveSpeak;
import com.velleno.p6slite.utils.ScreenUtils;

public class FakerTriocularLiveSpeak extends LiveSpeak {
    private ViewGroup monitorViewContent;
    private ViewGroup monitorViewDownContent;
    private ImageView mAnimImageLand;
    private TextView tvSpeak;
    private ImageView ivSpeak;
    /**
     * Set through setLand and read in startAnim to choose which container and overlay are used.
     */
    private boolean isLand;
    protected AnimationDrawable mAnimationLand;
    private LiveFunc mThreeLiveFunc;

    public void setLand(boolean land) {
        isLand = land;
    }

    public FakerTriocularLiveSpeak(View rootView, LiveFunc liveFunc) {
        super(rootView);
        mThreeLiveFunc = liveFunc;
    }

    @Override
    protected void initView() {
        super.initView();
        monitorViewContent = findViewById(R.id.live_monitor_view_up_layout_father);
        monitorViewDownContent = findViewById(R.id.live_monitor_view_down_layout_father);
        tvSpeak = findViewById(R.id.dual_live_speak_btn);
        ivSpeak = findViewById(R.id.btn_live_speak);
        tvSpeak.setText(R.string.press_to_speak);
    }

    @Override
    public void initData() {
        super.initData();
        // Only that controller type exposes setOnSpeakTouchListener; any other LiveFunc, or null,
        // is left untouched.
        if (mThreeLiveFunc != null && mThreeLiveFunc instanceof FakerTriocularThreeController) {
            FakerTriocularThreeController controller = (FakerTriocularThreeController) mThreeLiveFunc;
            controller.setOnSpeakTouchListener(mTouchListener);
        }
    }

    /**
     * 开启讲话动画
     *
     * @param view
     */
    @Override
    protected void startAnim(View view) {
        // Auto-hide is paused while speaking and resumed in stopSpeak.
        stopAutoHide();
        ivSpeak.setImageResource(R.mipmap.dual_live_mic_press);
        setSpeak(true);
        if (isLand) {
            //如果=null
            if (mAnimImageLand == null) {
                mAnimImageLand = getAnimImage();
                monitorViewContent.addView(mAnimImageLand);
            } else {
                mAnimImageLand.setVisibility(View.VISIBLE);
            }
            // The cast holds because getAnimImage sets an animation drawable as the overlay image.
            mAnimationLand = (AnimationDrawable) mAnimImageLand.getDrawable();
            mAnimationLand.start();
        } else {
            //如果=null
            if (mAnimImage == null) {
                mAnimImage = getAnimImage();
                monitorViewDownContent.addView(mAnimImage);
            } else {
                mAnimImage.setVisibility(View.VISIBLE);
            }
            mAnimation = (AnimationDrawable) mAnimImage.getDrawable();
            mAnimation.start();
        }
        // Only the sound icons change here; closeAudio leaves the state that isAudioOpen reports
        // as it is.
        closeAudio();
    }

    @Override
    protected ImageView getAnimImage() {
        ImageView imageView = new ImageView(mContext);
        //添加布局参数
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(mContext, 80), ScreenUtils.dip2px(mContext, 80));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.m_fg_speak);
        imageView.setBackgroundColor(Color.parseColor("#80000000"));
        imageView.setPadding(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 10));
        return imageView;
    }

    @Override
    protected void stopSpeak(View view) {
        // The mic icon is reset before the parent stopSpeak runs; the landscape animation and
        // overlay are then stopped and hidden here, because this class owns them.
        startAutoHide();
        ivSpeak.setImageResource(R.drawable.dual_live_mic_selector);
        super.stopSpeak(view);
        if (mAnimationLand != null && mAnimationLand.isRunning()) {
            mAnimationLand.stop();
        }
        if (mAnimImageLand != null) {
            mAnimImageLand.setVisibility(View.GONE);
        }
        openAudio();
    }

    /**
     * 关闭声音
     */
    @Override
    protected void closeAudio() {
        // When sound is off the icons already show that, so nothing changes.
        if (isAudioOpen()) {
            if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null) {
                ImageView ivSound = ivAudio.findViewById(R.id.iv_sound);
                ivSound.setImageResource(R.mipmap.dual_live_sound_close);
            }
            if (ivAudioLand != null) {
                ivAudioLand.setImageResource(R.drawable.ic_dual_live_audio_close_land);
            }
        }
    }

    /**
     * 开启声音
     */
    @Override
    protected void openAudio() {
        // The animated sound icons come back only if audio was on; each drawable is started after
        // it is set so that the animation runs.
        if (isAudioOpen()) {
            if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null) {
                ImageView ivSound = ivAudio.findViewById(R.id.iv_sound);
                ivSound.setImageResource(R.drawable.anim_dual_live_sound);
                AnimationDrawable animationDrawable = (AnimationDrawable) ivSound.getDrawable();
                animationDrawable.start();
            }
            if (ivAudioLand != null) {
                ivAudioLand.setImageResource(R.drawable.anim_dual_live_sound_land);
                AnimationDrawable animationDrawableLand = (AnimationDrawable) ivAudioLand.getDrawable();
                animationDrawableLand.start();
            }
        }
    }
}
