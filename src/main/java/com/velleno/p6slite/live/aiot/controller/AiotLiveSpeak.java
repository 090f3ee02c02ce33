/*
 * Implements push-to-talk on the live view: pressing the speak control checks microphone
 * permission, and releasing or cancelling the touch ends the talk session. A press that first had
 * to wait for a permission grant does not start talking, so the user presses again. Starting
 * closes the device's local audio stream, opens the talk channel and remote speak stream, shows a
 * centred animated overlay in the monitor view and shows the sound icons as muted. stopSpeak
 * undoes these steps and turns auto-hide back on. Touches are ignored while
 * switchToFullDuplex(true) is in effect.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ScreenUtils;

public class AiotLiveSpeak extends BaseAiotLiveController{
    /**
     * Set on the first successful permission callback and never cleared here, so from then on
     * every release or cancel calls stopSpeak.
     */
    protected boolean hasAudioPermission;
    /**
     * True when the microphone permission was missing at the moment of the press; the permission
     * callback then skips startSpeak, so the press that led to a grant does not start talking.
     */
    protected boolean isFirstNoPermission;
    protected boolean isSpeak;

    protected ImageView ivSpeak;
    protected TextView tvSpeak;
    protected View ivAudio;
    protected ImageView mAnimImage;

    /**
     * Set through switchToFullDuplex; while true, onTouchEvent returns false and push-to-talk is
     * off.
     */
    private boolean isFullDuplex;
    /**
     * Chooses which overlay startAnim shows; it is read only when talking starts, while stopSpeak
     * hides both overlays.
     */
    private boolean isLand;

    protected ImageView ivSpeakLand;
    protected ImageView ivAudioLand;
    protected AnimationDrawable mAnimation;
    protected ImageView mAnimImageLand;
    protected AnimationDrawable mAnimationLand;

    protected ViewGroup vgMonitor;
    public void setLand(boolean land) {
        isLand = land;
    }

    public AiotLiveSpeak(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        ivSpeakLand = findViewById(R.id.land_iv_speak);
        vgMonitor = findViewById(R.id.layout_live_monitor);
        ivAudio = findViewById(R.id.btn_live_audio);
        ivAudioLand = findViewById(R.id.land_iv_sound);//竖屏转横屏的
        ivSpeak = findViewById(R.id.btn_live_speak);
        tvSpeak = findViewById(R.id.dual_live_speak_btn);
        // Both speak icons start in the idle microphone state; updateSpeak resets them the same
        // way.
        if (ivSpeak != null) {
            ivSpeak.setImageResource(R.mipmap.preview_mic);
        }
        if (ivSpeakLand != null) {
            ivSpeakLand.setImageResource(R.mipmap.preview_land_speak);
        }
    }

    public void updateSpeak() {
        if (tvSpeak != null) {
            tvSpeak.setText(R.string.press_to_speak);
        }
        if (ivSpeak != null) {
            ivSpeak.setImageResource(R.mipmap.preview_mic);
        }
        if (ivSpeakLand != null) {
            ivSpeakLand.setImageResource(R.mipmap.preview_land_speak);
        }
    }

    @Override
    public void initData() {
        // The speak row in the play area and the landscape speak button share one touch listener,
        // so both act as push-to-talk.
        if (findViewById(R.id.ll_live_speak) != null) {
            findViewById(R.id.ll_live_speak).setOnTouchListener(mTouchListener);//在播放区域的按键
        }
        if (ivSpeakLand != null) {
            ivSpeakLand.setOnTouchListener(mTouchListener);
        }
    }

    public void switchToFullDuplex(boolean switchToFullDuplex) {
        isFullDuplex = switchToFullDuplex;
    }

    public View.OnTouchListener mTouchListener = (view, motionEvent) -> AiotLiveSpeak.this.onTouchEvent(view, motionEvent);

    /**
     * Returns false in full-duplex mode so the touch is not consumed; otherwise it returns true
     * for every action, which keeps the following MOVE, UP and CANCEL events coming to this
     * listener.
     */
    public boolean onTouchEvent(View view, MotionEvent event) {
        if (isFullDuplex) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按下说话
                final FragmentActivity mContext = (FragmentActivity) this.mContext;
                if (PermissionUtils.hasAudioPermission(mContext)) {
                    isFirstNoPermission = false;
                } else {
                    // Permission is missing: both jump-main flags are cleared before the
                    // permission check, and only setCanJumpMain is set back to true, in the
                    // callback, whether or not the grant succeeds.
                    isFirstNoPermission = true;
                    setCanJumpMain(false);
                    mLiveActivity.setCanJumpMainByPause(false);
                }
                PermissionUtils.checkAudioPermission(mContext, success -> {
                    setCanJumpMain(true);
                    if (success) {
                        hasAudioPermission = true;
                        if (!isFirstNoPermission) {
                            startSpeak(view);
                        }
                    }
                });
                return true;

            case MotionEvent.ACTION_MOVE:
                break;

            // CANCEL is handled like UP, so a gesture taken over by a parent still ends the talk.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //松开停止
                if (hasAudioPermission) {
                    stopSpeak(view);
                }
                break;
        }
        return true;
    }

    /**
     * Returns without touching the device when speak access is denied, the stream is not playing,
     * or recording is in progress; a toast is shown in the first and last cases.
     */
    private void startSpeak(View view) {
        //开始说话
        if (!AccessUtils.hasSpeakAccess(mContext, mDeviceInfo)) {
            showToast(R.string.permission_no_access);
            return;
        }
        if (!isPlay()) {
            return;
        }
        // 录音状态下，不可以主动操作对讲
        if (isRecord()) {
            showToast(R.string.record_ing);
            return;
        }
        // Local audio is closed before talk starts on channel 0; stopSpeak reopens it with the
        // same "0" argument.
        DevicesManage.getInstance().closeAudioStream(mDid, "0");
        DevicesManage.getInstance().startTalkByChannel(mDid, 0);
        DevicesManage.getInstance().speak(mDid, "start");
        // AppNoAEC picks the overload with an extra false argument; both calls pass false as the
        // third argument.
        if (mDeviceInfo.AppNoAEC) {
            DevicesManage.getInstance().openRemoteSpeakStream(mDid, mDeviceInfo.getChannelSize(), false, false);
        } else {
            DevicesManage.getInstance().openRemoteSpeakStream(mDid, mDeviceInfo.getChannelSize(), false);
        }
        startAnim(view);
    }

    protected void startAnim(View view) {
        // Auto-hide stays off for the whole press, and stopSpeak turns it back on.
        stopAutoHide();
        setSpeak(true);
        if (isLand) {
            // Each orientation's overlay is built once and added to mMonitorView, then only made
            // visible on later presses, so repeated presses do not stack views.
            if (mAnimImageLand == null) {
                mAnimImageLand = getAnimImage();
                mMonitorView.addView(mAnimImageLand);
            } else {
                mAnimImageLand.setVisibility(View.VISIBLE);
            }
            // The cast needs R.drawable.m_fg_speak to be an animation-list, otherwise a
            // ClassCastException is thrown here.
            mAnimationLand = (AnimationDrawable) mAnimImageLand.getDrawable();
            mAnimationLand.start();
        } else {
            if (mAnimImage == null) {
                mAnimImage = getAnimImage();
                mMonitorView.addView(mAnimImage);
            } else {
                mAnimImage.setVisibility(View.VISIBLE);
            }
            mAnimation = (AnimationDrawable) mAnimImage.getDrawable();
            mAnimation.start();
        }
        closeAudio();
    }

    /**
     * Builds the overlay as an 80dp square centred in its parent, with 10dp padding on each side
     * and an ARGB background whose alpha is 0x80, so it is translucent; CENTER_IN_PARENT takes
     * effect only when the parent is a RelativeLayout.
     */
    protected ImageView getAnimImage() {
        ImageView imageView = new ImageView(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(mContext, 80), ScreenUtils.dip2px(mContext, 80));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.m_fg_speak);
        imageView.setBackgroundColor(Color.parseColor("#80000000"));
        imageView.setPadding(ScreenUtils.dip2px(mContext, 10),
                ScreenUtils.dip2px(mContext, 10),
                ScreenUtils.dip2px(mContext, 10),
                ScreenUtils.dip2px(mContext, 10));
        return imageView;
    }

    protected void stopSpeak(View view) {
        startAutoHide();
        if (ivSpeak != null) {
            ivSpeak.setImageResource(R.drawable.cctv_live_mic_selector);
        }
        isSpeak = false;
        setSpeak(false);
        // Undoes startSpeak in the same order: reopen local audio, stop channel 0, send "stop",
        // then close the remote speak stream.
        DevicesManage.getInstance().openAudioStream(mDid, "0");
        DevicesManage.getInstance().stopTalkByChannel(mDid, 0);
        DevicesManage.getInstance().speak(mDid, "stop");
        DevicesManage.getInstance().closeRemoteSpeakStream(mDid, false);
        // Both orientations' animations and overlays are cleared, since the orientation may have
        // changed while the button was held.
        if (mAnimation != null && mAnimation.isRunning()) {
            mAnimation.stop();
        }
        if (mAnimImage != null) {
            mAnimImage.setVisibility(View.GONE);
        }
        if (mAnimationLand != null && mAnimationLand.isRunning()) {
            mAnimationLand.stop();
        }
        if (mAnimImageLand != null) {
            mAnimImageLand.setVisibility(View.GONE);
        }

        // Runs last, after the overlays are hidden, to put the sound icons back to open.
        openAudio();
    }

    /**
     * 若正在对讲则停止对讲
     */
    public void release() {
        if (isSpeak) {
            stopSpeak(null);
        }
    }

    /**
     * 说话时，声音图标显示为关闭
     */
    protected void closeAudio() {
        // Only icons change here; the audio stream itself is closed in startSpeak, and when audio
        // is already off the icons are left as they are.
        if (!isAudioOpen()) {
            return;
        }
        // ivAudio is a container, and the icon is its child R.id.iv_sound.
        if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null) {
            ((ImageView) ivAudio.findViewById(R.id.iv_sound)).setImageResource(R.mipmap.preview_sound_close);
        }
        if (ivAudioLand != null) {
            ivAudioLand.setImageResource(R.mipmap.preview_land_sound_close);
        }
    }
    /**
     * 结束说话时，声音图标恢复为打开
     */
    protected void openAudio() {
        // Returns early when audio is off, so a muted state is not shown as open after talking.
        if (!isAudioOpen()) {
            return;
        }
        if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null) {
            ((ImageView) ivAudio.findViewById(R.id.iv_sound)).setImageResource(R.mipmap.preview_sound_open);
        }
        if (ivAudioLand != null) {
            ivAudioLand.setImageResource(R.mipmap.preview_land_sound_open);
        }
    }

}
