/*
 * Push-to-talk control for a live view: pressing the speak button checks microphone permission
 * and, if it was already held, opens a talk session with the device, and releasing or cancelling
 * the touch closes it. startSpeak and stopSpeak run the device calls in mirrored order. They also
 * show or hide a centred animation image inside vgMonitor and change the selected state of the
 * sound buttons. isSpeak records an open session so release can close it, and switchToFullDuplex
 * turns this touch handling off.
 */
package com.velleno.p6slite.live.controller;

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

public class LiveSpeak extends BaseLiveController {

    /**
     * Set by startAnim once a session has opened and cleared by stopSpeak; release reads it to
     * decide whether a session must be closed.
     */
    protected boolean isSpeak;

    protected TextView tvSpeak;
    protected ImageView ivSpeak;
    protected ImageView ivSpeakLand;
    protected ViewGroup vgMonitor;
    protected ImageView mAnimImage;
    protected AnimationDrawable mAnimation;

    protected View ivAudio;
    protected ImageView ivAudioLand;

    /**
     * Set when the permission callback reports true and never cleared in this class, so it means
     * permission was granted once, not that a session is open.
     */
    protected boolean hasAudioPermission;
    /**
     * True when permission was missing at the press that started the request; it stops the
     * callback from opening a session for that press, so after a first grant the user must press
     * again to talk.
     */
    protected boolean isFirstNoPermission;

    public LiveSpeak(View parentView) {
        super(parentView);
    }

    @Override
    protected void initView() {
        ivSpeak = findViewById(R.id.btn_live_speak);
        tvSpeak = findViewById(R.id.dual_live_speak_btn);
        ivSpeakLand = findViewById(R.id.land_iv_speak);
        vgMonitor = findViewById(R.id.layout_live_monitor);
        ivAudio = findViewById(R.id.btn_live_audio);
        ivAudioLand = findViewById(R.id.land_iv_sound);
    }

    @Override
    public void initData() {
        // The portrait speak container may be absent from a layout, so its listener is attached
        // only when found; ivSpeakLand is not checked and must exist.
        if (findViewById(R.id.ll_live_speak) != null) {
            findViewById(R.id.ll_live_speak).setOnTouchListener(mTouchListener);
        }
        ivSpeakLand.setOnTouchListener(mTouchListener);
    }

    /**
     * When true, onTouchEvent returns false at once, so the half-duplex touch logic does nothing
     * and the touch is not consumed.
     */
    private boolean isFullDuplex;

    public void switchToFullDuplex(boolean duplex) {
        isFullDuplex = duplex;
    }

    /**
     * Returns true for every action in half-duplex mode; consuming ACTION_DOWN is what makes
     * Android deliver the later UP or CANCEL of the same gesture here.
     */
    public boolean onTouchEvent(View view, MotionEvent motionEvent) {
        if (isFullDuplex) {
            return false;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                FragmentActivity activity = (FragmentActivity) mContext;
                if (!PermissionUtils.hasAudioPermission(activity)) {
                    isFirstNoPermission = true;
                    // Jumping to the main screen stays blocked until the permission callback runs,
                    // which sets it back to true.
                    setCanJumpMain(false);
                    mLiveActivity.setCanJumpMainByPause(false);
                } else {
                    isFirstNoPermission = false;
                }
                // startSpeak runs only from this callback, and only when permission was held
                // before this press.
                PermissionUtils.checkAudioPermission(activity, isRequest -> {
                    setCanJumpMain(true);
                    if (isRequest) {
                        hasAudioPermission = true;
                        if (!isFirstNoPermission) {
                            startSpeak(view);
                        }
                    }
                });
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Example: a press without permission that is then granted sets
                // hasAudioPermission, and from then on every release calls stopSpeak, even if
                // startSpeak returned early at one of its checks.
                if (hasAudioPermission) {
                    stopSpeak(view);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    public View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return onTouchEvent(view, motionEvent);
        }
    };

    private void startSpeak(View view) {
        // Checks run in order (speak access, playing, recording), and any failure returns before
        // any device call or state change; the not-playing case returns without a toast.
        if (!AccessUtils.hasSpeakAccess(mContext, mDeviceInfo)) {
            showToast(R.string.permission_no_access);
            return;
        }

        if (!isPlay()) {
            return;
        }

        if (isRecord()) {
            showToast(R.string.record_ing);
            return;
        }

        // 关闭音频流
        DevicesManage.getInstance().closeAudioStream(mDid, mChannel + "");

        // 开始对讲
        DevicesManage.getInstance().startTalkByChannel(mDid, 0);
        // 通知前端开始说话
        DevicesManage.getInstance().speak(mDid, "start");
        // 开启远程对讲流
        if(mDeviceInfo.AppNoAEC){
            // Devices flagged AppNoAEC get the overload with an extra trailing false; both
            // branches pass false as the third argument, where LiveSpeakFullDuplex passes true.
            DevicesManage.getInstance().openRemoteSpeakStream(mDid, mDeviceInfo.getChannelSize(), false, false);
        } else {
            DevicesManage.getInstance().openRemoteSpeakStream(mDid, mDeviceInfo.getChannelSize(), false);
        }
        // isSpeak is only set here, after every device call has been issued.
        startAnim(view);
    }

    protected void startAnim(View view) {
        isSpeak = true;
        setSpeak(true);
        // The image is created and added to vgMonitor on the first session only; later sessions
        // reuse it, and stopSpeak hides it with GONE.
        if (mAnimImage == null) {
            mAnimImage = getAnimImage();
            vgMonitor.addView(mAnimImage);
        } else {
            mAnimImage.setVisibility(View.VISIBLE);
        }
        // 设置动画资源并开始动画
        mAnimation = (AnimationDrawable) mAnimImage.getDrawable();
        // m_fg_speak must be an AnimationDrawable, or the cast above throws.
        mAnimation.start();
        //关闭声音
        if (isAudioOpen()) {
            if (ivAudio != null) {
                ivAudio.setSelected(false);
            }
            if (ivAudioLand != null) {
                ivAudioLand.setSelected(false);
            }
        }
        // closeAudio only clears the selected state of the sound buttons when isAudioOpen is true;
        // it makes no stream calls.
        closeAudio();
    }

    /**
     * Wrap-content image with a CENTER_IN_PARENT rule, which positions it only when the parent is
     * a RelativeLayout.
     */
    protected ImageView getAnimImage() {
        ImageView animImage = new ImageView(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        animImage.setLayoutParams(lp);
        animImage.setImageResource(R.drawable.m_fg_speak);
        return animImage;
    }

    /**
     * view is not read, which is why release can pass null; the device calls undo startSpeak's in
     * reverse: reopen the audio stream, stop talk, send "stop", close the remote stream.
     */
    protected void stopSpeak(View view) {
        isSpeak = false;
        setSpeak(false);
        // 打开音频流
        DevicesManage.getInstance().openAudioStream(mDid, mChannel + "");
        // 关闭对讲
        DevicesManage.getInstance().stopTalkByChannel(mDid, 0);
        // 通知前端说话结束
        DevicesManage.getInstance().speak(mDid, "stop");
        // 关闭远程对讲流
        DevicesManage.getInstance().closeRemoteSpeakStream(mDid, false);
        // These null and running checks cover a stop that comes before any session has created the
        // animation or image.
        if (mAnimation != null && mAnimation.isRunning()) {
            mAnimation.stop();
        }
        if (mAnimImage != null) {
            mAnimImage.setVisibility(View.GONE);
        }
        openAudio();
    }

    /**
     * Closes an open session on teardown and does nothing when none is open.
     */
    public void release() {
        if (isSpeak) {
            stopSpeak(null);
        }
    }

    protected void closeAudio() {
        if (isAudioOpen()) {
            if (ivAudio != null) {
                ivAudio.setSelected(false);
            }
            if (ivAudioLand != null) {
                ivAudioLand.setSelected(false);
            }
        }
    }

    /**
     * Reselects the sound buttons only when isAudioOpen is true, restoring the state that
     * startAnim cleared.
     */
    protected void openAudio() {
        if (isAudioOpen()) {
            if (ivAudio != null) {
                ivAudio.setSelected(true);
            }
            if (ivAudioLand != null) {
                ivAudioLand.setSelected(true);
            }
        }
    }

}
