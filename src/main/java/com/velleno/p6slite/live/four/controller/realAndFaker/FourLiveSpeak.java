/*
 * Handles push-to-talk on the live screen. While the talk button is held, a centered microphone
 * overlay is shown over the monitor area and the sound icons switch to muted images; on release
 * the overlay is hidden and the animated sound icons return. Portrait and landscape each keep
 * their own overlay, chosen by the flag set through setLand, and each is created lazily and added
 * to the monitor layout on first use. For the faker triocular controller, the same touch listener
 * is also attached to that controller.
 */
package com.velleno.p6slite.live.four.controller.realAndFaker;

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
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularThreeController;
import com.velleno.p6slite.utils.ScreenUtils;

public class FourLiveSpeak extends LiveSpeak {
    private ViewGroup monitorViewContent;
    private TextView tvSpeak;
    private ImageView ivSpeak;
    /**
     * Set this before a press: startAnim picks the overlay by it, while stopSpeak stops the
     * landscape one whenever it exists.
     */
    private boolean isLand;
    private ImageView mAnimImageLand;
    protected AnimationDrawable mAnimationLand;
    /**
     * Used only in initData; any other LiveFunc is kept but gets no listener.
     */
    private LiveFunc mThreeLiveFunc;

    public void setLand(boolean land) {
        isLand = land;
    }

    public FourLiveSpeak(View view, LiveFunc threeLiveFunc) {
        super(view);
        mThreeLiveFunc = threeLiveFunc;
    }

    @Override
    protected void initView() {
        super.initView();
        monitorViewContent = (ViewGroup) findViewById(R.id.layout_live_monitor);
        tvSpeak = (TextView) findViewById(R.id.dual_live_speak_btn);
        ivSpeak = (ImageView) findViewById(R.id.btn_live_speak);
        // Fixes the label here, overriding whatever the layout holds.
        tvSpeak.setText(R.string.press_to_speak);
    }

    @Override
    public void initData() {
        super.initData();
        // Registers the base class's touch listener, so touches on that controller start and stop
        // talk in the same way as the local button.
        if (mThreeLiveFunc != null && mThreeLiveFunc instanceof FakerTriocularThreeController) {
            ((FakerTriocularThreeController) mThreeLiveFunc).setOnSpeakTouchListener(mTouchListener);
        }
    }

    @Override
    protected void startAnim(View v) {
        // Auto-hide is paused for the whole press and restarted in stopSpeak, so the controls stay
        // visible while talking.
        stopAutoHide();
        ivSpeak.setImageResource(R.mipmap.dual_live_mic_press);
        setSpeak(true);
        if (isLand) {
            // Created once and then only made visible again, so repeated presses do not stack
            // views in the layout.
            if (mAnimImageLand == null) {
                mAnimImageLand = getAnimImage();
                monitorViewContent.addView(mAnimImageLand);
            } else {
                mAnimImageLand.setVisibility(View.VISIBLE);
            }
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
        // The icons are muted last, after setSpeak(true) and the overlay are in place.
        closeAudio();
    }

    @Override
    protected ImageView getAnimImage() {
        ImageView imageView = new ImageView(mContext);
        // An 80dp square centered in the RelativeLayout, with 10dp padding and a half-transparent
        // black background (alpha 0x80) behind the speak drawable.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(mContext, 80), ScreenUtils.dip2px(mContext, 80));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.m_fg_speak);
        imageView.setBackgroundColor(Color.parseColor("#80000000"));
        imageView.setPadding(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 10));
        return imageView;
    }

    @Override
    protected void stopSpeak(View v) {
        startAutoHide();
        ivSpeak.setImageResource(R.drawable.dual_live_mic_selector);
        // The landscape animation and image belong to this class, so they are stopped and hidden
        // here after the base stop. openAudio runs last.
        super.stopSpeak(v);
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
        // Only the images change here; the audio-open state is read, not altered, and nothing is
        // touched when audio is off. Each of the three icons is optional and checked first.
        if (isAudioOpen()) {
            if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null) {
                ImageView audioImage = (ImageView) ivAudio.findViewById(R.id.iv_sound);
                audioImage.setImageResource(R.mipmap.dual_live_sound_close);
            }
            if (findViewById(R.id.iv_three_sound) != null) {
                ((ImageView) findViewById(R.id.iv_three_sound)).setImageResource(R.drawable.ic_dual_live_audio_close_land);
            }
            if (ivAudioLand != null) {
                ivAudioLand.setImageResource(R.drawable.ic_dual_live_audio_close_land);
            }
        }
    }

    @Override
    protected void openAudio() {
        // Mirrors closeAudio: each animated drawable is set and then started, so each resource
        // must be an animation-list for the cast to hold.
        if (isAudioOpen()) {
            if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null) {
                ImageView audioImage = (ImageView) ivAudio.findViewById(R.id.iv_sound);
                audioImage.setImageResource(R.drawable.anim_dual_live_sound);
                ((AnimationDrawable) audioImage.getDrawable()).start();
            }
            if (findViewById(R.id.iv_three_sound) != null) {
                ImageView threeSoundImage = (ImageView) findViewById(R.id.iv_three_sound);
                threeSoundImage.setImageResource(R.drawable.anim_dual_live_sound);
                ((AnimationDrawable) threeSoundImage.getDrawable()).start();
            }
            if (ivAudioLand != null) {
                ivAudioLand.setImageResource(R.drawable.anim_dual_live_sound_land);
                ((AnimationDrawable) ivAudioLand.getDrawable()).start();
            }
        }
    }

}
