/*
 * Toggle-style talk control: each click on the speak button checks microphone permission, and once
 * it is granted the click opens a session if none is open or closes the current one. Starting
 * sends the same device sequence as the push-to-talk controller but with true as the third stream
 * argument. It also swaps both speak icons for a looping animation and marks the sound buttons and
 * the activity's audio as on. Stopping reopens the audio stream and restarts decoding only if
 * audio is on, then ends the talk and restores the static icons.
 */
package com.velleno.p6slite.live.controller;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.PermissionUtils;

public class LiveSpeakFullDuplex extends BaseLiveController {
    /**
     * Set by startSpeak after its checks pass and cleared by stopSpeak; it alone decides which way
     * clickSpeak toggles.
     */
    protected boolean isSpeak;

    protected TextView tvSpeak;
    protected ImageView ivSpeak;
    protected ImageView ivSpeakLand;
    protected View btnAudio;
    protected View btnAudioLand;

    protected AnimationDrawable mAnimation;
    protected AnimationDrawable mAnimationLand;

    public LiveSpeakFullDuplex(View parentView) {
        super(parentView);
    }

    @Override
    protected void initView() {
        ivSpeak = findViewById(R.id.btn_live_speak);
        ivSpeakLand = findViewById(R.id.land_iv_speak);
        btnAudio = findViewById(R.id.btn_live_audio);
        btnAudioLand = findViewById(R.id.land_iv_sound);
        tvSpeak = findViewById(R.id.dual_live_speak_btn);
    }

    @Override
    public void initData() {
        if (findViewById(R.id.ll_live_speak) != null) {
            findViewById(R.id.ll_live_speak).setOnClickListener(mOnClickListener);
        }
        ivSpeakLand.setOnClickListener(mOnClickListener);
    }

    /**
     * Reached from the click listener only after permission is granted; the stop path has no
     * checks, so an open session can always be closed.
     */
    public void clickSpeak() {
        if(!isSpeak) {
            startSpeak();
        } else {
            stopSpeak();
        }
    }

    protected void startSpeak() {
        // Only starting is debounced: a start the utility reports as a fast repeat is dropped, and
        // no state changes.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        if(!AccessUtils.hasSpeakAccess(mContext, mDeviceInfo)) {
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

        // Here the flag is set before the device calls, whereas LiveSpeak sets it only after them
        // in startAnim.
        isSpeak = true;
        setSpeak(true);

        // 关闭音频流
        DevicesManage.getInstance().closeAudioStream(mDid, mChannel + "");

        // 开始对讲
        DevicesManage.getInstance().startTalkByChannel(mDid, 0);
        // 通知前端开始说话
        DevicesManage.getInstance().speak(mDid, "start");
        // 开启远程对讲流
        if (mDeviceInfo.AppNoAEC) {
            // Third argument true where LiveSpeak passes false; AppNoAEC selects the overload with
            // an extra trailing false.
            DevicesManage.getInstance().openRemoteSpeakStream(mDeviceInfo.getDid(), mDeviceInfo.getChannelSize(), true, false);
        } else {
            DevicesManage.getInstance().openRemoteSpeakStream(mDeviceInfo.getDid(), mDeviceInfo.getChannelSize(), true);
        }
        startAnim();
        // Sound buttons are selected whether or not audio was on before, and the activity is told
        // audio is open when it is attached.
        openAudio();

        if (mLiveActivity != null) {
            mLiveActivity.setAudioStateOpen(true);
        }
    }

    /**
     * Neither button is null-checked, so both views must exist in the layout.
     */
    protected void openAudio() {
        btnAudio.setSelected(true);
        btnAudioLand.setSelected(true);
    }

    /**
     * 开启动画
     */
    protected void startAnim() {
        // 设置动画资源并开始动画
        ivSpeak.setImageResource(R.drawable.anim_live_speak_full_duplex);
        // The drawable set just above must be an AnimationDrawable, or this cast throws; the same
        // holds for the landscape view.
        mAnimation = (AnimationDrawable) ivSpeak.getDrawable();
        mAnimation.start();

        ivSpeakLand.setImageResource(R.drawable.anim_live_speak_full_duplex);
        mAnimationLand = (AnimationDrawable) ivSpeakLand.getDrawable();
        mAnimationLand.start();
    }

    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = (FragmentActivity) mContext;
            // Same permission gating as LiveSpeak but with no first-grant flag, so the click that
            // triggers a grant toggles as soon as the callback reports true.
            if (!PermissionUtils.hasAudioPermission(activity)) {
                setCanJumpMain(false);
                mLiveActivity.setCanJumpMainByPause(false);
            }
            PermissionUtils.checkAudioPermission(activity, isRequest -> {
                setCanJumpMain(true);
                if(isRequest){
                    clickSpeak();
                }
            });
        }
    };

    protected void stopSpeak() {
        isSpeak = false;
        setSpeak(false);
        // 打开音频流
        DevicesManage.getInstance().openAudioStream(mDid, mChannel + "");
        // Decoding is restarted only when the audio state is on.
        if (isAudioOpen()) {
            //打开声音
            DevicesManage.getInstance().openAudioDecode(mDid);
        }
        // 关闭对讲
        DevicesManage.getInstance().stopTalkByChannel(mDid, 0);
        // 通知前端说话结束
        DevicesManage.getInstance().speak(mDid, "stop");
        // 关闭远程对讲流
        DevicesManage.getInstance().closeRemoteSpeakStream(mDid, true);

        // closeRemoteSpeakStream above gets true, matching the true given when the stream was
        // opened.
        stopAnim();
    }

    /**
     * 停止动画
     */
    protected void stopAnim() {
        // 清除动画
        ivSpeak.setImageResource(R.drawable.ic_live_speak_unsel);
        // The running check skips a stop with no animation; selectDrawable(0) rewinds to the first
        // frame.
        if (mAnimation != null && mAnimation.isRunning()) {
            mAnimation.stop();
            mAnimation.selectDrawable(0);
        }
        // The landscape view takes a different static icon from the portrait one.
        ivSpeakLand.setImageResource(R.drawable.hp_duijiang);
        if (mAnimationLand != null && mAnimationLand.isRunning()) {
            mAnimationLand.stop();
            mAnimationLand.selectDrawable(0);
        }
    }

    @Override
    public boolean isSpeak() {
        return isSpeak;
    }

    /**
     * Closes an open session on teardown and does nothing when isSpeak is false.
     */
    public void release() {
        if (isSpeak) {
            stopSpeak();
        }
    }
}
