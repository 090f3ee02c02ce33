/*
 * Implements click-to-toggle talk on the live view: each permitted click starts a talk session or
 * ends the current one, with isSpeak as the toggle state. Starting is gated by a fast-double-click
 * check, speak access, playback and recording state. It then opens the talk channel and the remote
 * speak stream with its flag set to true, animates the speak buttons and marks audio open.
 * Stopping reopens the audio stream, closes the talk channel and restores the idle icons, while
 * setSpeakSel keeps the label text in step with isSpeak.
 */
package com.velleno.p6slite.live.aiot.controller;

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

public class AiotLiveSpeakFullDuplex extends BaseAiotLiveController {

    protected ImageView ivSpeak;
    protected TextView tvSpeak;
    protected ImageView ivSpeakLand;
    protected View btnAudio;
    protected View btnAudioLand;
    /**
     * Toggle state: set true in startSpeak once all checks pass and false in stopSpeak; it drives
     * setSpeakSel and isSpeak().
     */
    protected boolean isSpeak;

    public AiotLiveSpeakFullDuplex(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        ivSpeak = findViewById(R.id.btn_live_speak);
        tvSpeak = findViewById(R.id.dual_live_speak_btn);
        ivSpeakLand = findViewById(R.id.land_iv_speak);
        btnAudio = findViewById(R.id.btn_live_audio);
        btnAudioLand = findViewById(R.id.land_iv_sound); //竖屏转横屏按钮
        // Sets the label as soon as the views are found, so it shows the start prompt before any
        // talk.
        setSpeakSel();
    }

    /**
     * Shows the finish prompt while talking and the start prompt otherwise; does nothing when the
     * layout has no label.
     */
    protected void setSpeakSel() {
        if (tvSpeak == null) {
            return;
        }
        if (!isSpeak) {
            tvSpeak.setText(R.string.click_to_speak);
        } else {
            tvSpeak.setText(R.string.click_to_finish_speak);
        }
    }

    public void updateSpeak(){
        setSpeakSel();
        if (ivSpeak != null) {
            ivSpeak.setImageResource(R.mipmap.preview_call);
        }
        if (ivSpeakLand != null) {
            ivSpeakLand.setImageResource(R.mipmap.dianh_moren);
        }
    }

    @Override
    public void initData() {

        // Both the play-area row and the landscape button toggle talk on click instead of on
        // touch.
        if (findViewById(R.id.ll_live_speak) != null) {
            findViewById(R.id.ll_live_speak).setOnClickListener(mOnClickListener);
        }
        if (ivSpeakLand != null) {
            ivSpeakLand.setOnClickListener(mOnClickListener);
        }

        if (ivSpeak != null) {
            ivSpeak.setImageResource(R.mipmap.preview_call);
        }
        if (ivSpeakLand != null) {
            ivSpeakLand.setImageResource(R.mipmap.dianh_moren);
        }

    }

    /**
     * Unlike push-to-talk, a click that leads to a permission grant toggles talk in the same
     * callback once success is reported. When permission is missing, both jump-main flags are
     * cleared first, and only setCanJumpMain is set back to true in the callback, whatever the
     * result.
     */
    protected View.OnClickListener mOnClickListener = view -> {
        final FragmentActivity mContext = (FragmentActivity) this.mContext;
        if (!PermissionUtils.hasAudioPermission(mContext)){
            setCanJumpMain(false);
            mLiveActivity.setCanJumpMainByPause(false);
        }
        PermissionUtils.checkAudioPermission(mContext, success -> {
            setCanJumpMain(true);
            if (success){
                clickSpeak();
            }
        });

    };

    /**
     * The label is refreshed after every toggle; when startSpeak returns early, isSpeak stays
     * false and the start prompt remains.
     */
    public void clickSpeak(){
        if (!isSpeak) {
            startSpeak();
        } else {
            stopSpeak();
        }
        setSpeakSel();
    }

    protected void startSpeak() {
        // 连续快速点击不触发
        if (!DoubleClickAble.isFastDoubleClick()) {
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
            // State is committed once all checks pass; the device calls below follow the
            // push-to-talk start sequence but pass true as the third argument of
            // openRemoteSpeakStream.
            isSpeak = true;
            setSpeak(true);
            DevicesManage.getInstance().closeAudioStream(mDid, "0");
            DevicesManage.getInstance().startTalkByChannel(mDid, 0);
            DevicesManage.getInstance().speak(mDid, "start");//开启对讲
            if (mDeviceInfo.AppNoAEC) {
                DevicesManage.getInstance().openRemoteSpeakStream(mDeviceInfo.getDid(), mDeviceInfo.getChannelSize(), true, false);//设置软AEC
            } else {
                DevicesManage.getInstance().openRemoteSpeakStream(mDeviceInfo.getDid(), mDeviceInfo.getChannelSize(), true);
            }
            startAnim();
            // While talking in this mode, the sound icons are switched to open and the activity's
            // audio state is set open, the reverse of push-to-talk, which shows them muted.
            openAudio();
            if (mLiveActivity != null) {
                mLiveActivity.setAudioStateOpen(true);
            }
        }
    }

    /**
     * 打开声音
     */
    protected void openAudio() {
        ImageView ivAudio = btnAudio == null ? null : btnAudio.findViewById(R.id.iv_sound);
        // The landscape button is declared as a View, so its icon is set only when it really is an
        // ImageView.
        ImageView ivAudioLand = btnAudioLand instanceof ImageView ? (ImageView) btnAudioLand : null;
        if (ivAudio != null) {
            ivAudio.setImageResource(R.mipmap.preview_sound_open);
        }
        if (ivAudioLand != null) {
            ivAudioLand.setImageResource(R.mipmap.preview_land_sound_open);
        }
    }

    protected AnimationDrawable mAnimation;
    protected AnimationDrawable mAnimationLand;

    /**
     * Swaps each speak icon for an animation drawable; the casts need those resources to be
     * animation-lists.
     */
    protected void startAnim() {
        if (ivSpeak != null) {
            ivSpeak.setImageResource(R.drawable.anim_cctv_live_speak_full_duplex);
            mAnimation = (AnimationDrawable) ivSpeak.getDrawable();
            mAnimation.start();
        }
        if (ivSpeakLand != null) {
            ivSpeakLand.setImageResource(R.drawable.anim_aiot_live_speak_full_duplex);
            mAnimationLand = (AnimationDrawable) ivSpeakLand.getDrawable();
            mAnimationLand.start();
        }
    }

    protected void stopSpeak() {
        isSpeak = false;
        setSpeak(false);
        // Local audio is reopened first, before channel 0 is stopped and the remote speak stream
        // is closed with true.
        DevicesManage.getInstance().openAudioStream(mDid, "0");
        if (isAudioOpen()) {
            DevicesManage.getInstance().openAudioDecode(mDid);//只有在打开音频的情况下才打开音频解码
        }
        DevicesManage.getInstance().stopTalkByChannel(mDid, 0);
        DevicesManage.getInstance().speak(mDid, "stop");//关闭对讲
        DevicesManage.getInstance().closeRemoteSpeakStream(mDid, true);
        stopAnim();
    }

    protected void stopAnim() {
        // Idle icons are restored first; the old AnimationDrawable stays referenced in the fields,
        // so it can still be stopped and rewound to frame 0.
        if (ivSpeak != null) {
            ivSpeak.setImageResource(R.mipmap.preview_call);
        }
        if (mAnimation != null && mAnimation.isRunning()) {
            mAnimation.stop();
            mAnimation.selectDrawable(0); //重置动画
        }
        if (ivSpeakLand != null) {
            ivSpeakLand.setImageResource(R.mipmap.dianh_moren);
        }
        if (mAnimationLand != null && mAnimationLand.isRunning()) {
            mAnimationLand.stop();
            mAnimationLand.selectDrawable(0); //重置动画
        }
    }

    @Override
    public boolean isSpeak(){
        return isSpeak;
    }

    /**
     * Stops an active session and refreshes the label; when idle, only the label is refreshed.
     */
    public void release(){
        if (isSpeak){
            stopSpeak();
        }
        setSpeakSel();
    }
}
