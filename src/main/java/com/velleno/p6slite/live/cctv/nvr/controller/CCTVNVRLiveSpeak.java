/*
 * Runs the intercom panel of an NVR live view, where the monitor view picks the talk target: the
 * NVR itself when its type is not 1, or one IPC channel when it is 1. Opening the panel saves the
 * page audio state and sets up talk audio, and closing it tears that down and restores the saved
 * state. Hold-to-talk goes through onTouchEvent, startSpeak and nvrSpeak, and is ended by nvrStop.
 * For an IPC target the panel can also offer a full-duplex call, if the device supports it, and a
 * device volume slider that reads and writes the channel's audio stream config. Channels are
 * zero-based here and are sent to the device as channel + 1, while 0 is used for talking to the
 * NVR itself.
 */
package com.velleno.p6slite.live.cctv.nvr.controller;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.FullDuplexChecker;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.live.controller.LiveSpeak;
import com.velleno.p6slite.live.view.EasyCCTVNvrMonitorView;
import com.velleno.p6slite.model.xmlconfig.AUDIO;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CCTVNVRLiveSpeak extends LiveSpeak {

    private EasyCCTVNvrMonitorView mCCTVNvrMonitorView;
    private View btn_change_speak;
    private ImageView img_change_speak;
    private TextView tv_change_speak;
    private ImageView iv_playview_talking;
    private ImageView iv_playview_talking_land;
    private TextView tv_intercom_hold_talk;
    private TextView tv_intercom_hold_talk_land;
    private ImageView iv_playview_talk_btn;
    private View rl_playview_talk_btn_land;
    private View ll_speak_nvr;
    private View ivClose;
    private View ll_speak_nvr_land;
    private View layoutPtz;
    private View llLandControlBar;
    private View ivLandClose;
    private View ll_nvr_call_ipc;
    private ImageView iv_nvr_call_ipc;
    private TextView tv_nvr_call_ipc;
    private TextView tv_nvr_speak_hint;
    private TextView tv_nvr_call_timer;
    private View ll_nvr_device_volume;
    private SeekBar sb_nvr_device_volume;
    private TextView tv_nvr_device_volume_value;

    /**
     * Guards openNvrSound and closeNvrSound so their device calls run only once for each open and
     * close pair.
     */
    private boolean isNvrOpen = false;//是否已经打开收音机和声音听监听
    /**
     * Set when a panel is opened and cleared on every close path; updateMonitor reads it to open
     * or close sound when the target changes.
     */
    private boolean isCanOpenSound = false;//是否可以打开收音机和声音监听(和isNvrOpen不同的是，这个是用户是否已经打开了对讲界面）


    /**
     * Full-duplex support per zero-based channel, filled by FullDuplexChecker so each channel is
     * checked once.
     */
    private final Map<Integer, Boolean> mChannelFullDuplexCache = new HashMap<>();
    /**
     * Output volume per zero-based channel, in the 0–100 range given by parseVolume or the slider;
     * an entry is dropped when no matching AUDIO config is cached.
     */
    private final Map<Integer, Integer> mChannelVolumeCache = new HashMap<>();
    /**
     * The last AUDIO config read per channel; applyDeviceVolume edits it in place and sends it
     * whole, so a volume write first needs a successful read.
     */
    private final Map<Integer, AUDIO> mChannelAudioCache = new HashMap<>();
    private boolean isFullDuplexCalling = false;//是否正在全双工通话
    private boolean mIsFullDuplexSupported = false;
    /**
     * Zero-based channel of the running full-duplex call, or -1 when there is no call.
     */
    private int mCallingChannel = -1;
    /**
     * Wall-clock start of the call in milliseconds, used by updateCallTimer.
     */
    private long mCallStartTime = 0;
    /**
     * Null means no state is saved; the first portrait open captures it, and
     * restoreAudioStateAfterPanel uses it once and clears it.
     */
    private Boolean mAudioStateBeforePanel = null;//进入对讲面板前的音频状态，退出后还原
    /**
     * Handler built without a Looper argument, so it posts to the looper of the thread that
     * constructs this object.
     */
    private final Handler mTimerHandler = new Handler();
    /**
     * Reposts itself every 1000 ms until stopFullDuplexCall or release removes it.
     */
    private final Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            updateCallTimer();
            mTimerHandler.postDelayed(this, 1000);
        }
    };

    public CCTVNVRLiveSpeak(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        // Landscape controls are bound first, then the portrait panel, the monitor view that
        // reports the target type and channel, the call button with its timer, and the device
        // volume row.
        layoutPtz = findViewById(R.id.land_ptz_control_bar);
        llLandControlBar = findViewById(R.id.ll_landspace_b_control_bar);
        vgMonitor = (ViewGroup) findViewById(R.id.layout_live_monitor);

        ivSpeak = (ImageView) findViewById(R.id.btn_live_speak);
        ivSpeakLand = (ImageView) findViewById(R.id.land_iv_speak);
        ll_speak_nvr_land = findViewById(R.id.ll_speak_nvr_land);
        ivLandClose = findViewById(R.id.iv_nvr_speak_close_land);
        iv_playview_talking_land = (ImageView) findViewById(R.id.iv_playview_talking_land);
        tv_intercom_hold_talk_land = (TextView) findViewById(R.id.tv_intercom_hold_talk_land);
        rl_playview_talk_btn_land = findViewById(R.id.rl_playview_talk_btn_land);

        //竖屏:
        ll_speak_nvr = findViewById(R.id.ll_speak_nvr);
        ivClose = findViewById(R.id.iv_nvr_speak_close);
        mCCTVNvrMonitorView = (EasyCCTVNvrMonitorView) findViewById(R.id.live_monitor_view);
        btn_change_speak = findViewById(R.id.btn_change_speak);
        img_change_speak = (ImageView) findViewById(R.id.img_change_speak);
        tv_change_speak = (TextView) findViewById(R.id.tv_change_speak);
        iv_playview_talking = (ImageView) findViewById(R.id.iv_playview_talking);
        tv_intercom_hold_talk = (TextView) findViewById(R.id.tv_intercom_hold_talk);
        iv_playview_talk_btn = (ImageView) findViewById(R.id.iv_playview_talk_btn);
        ll_nvr_call_ipc = findViewById(R.id.ll_nvr_call_ipc);
        iv_nvr_call_ipc = (ImageView) findViewById(R.id.iv_nvr_call_ipc);
        tv_nvr_call_ipc = (TextView) findViewById(R.id.tv_nvr_call_ipc);
        tv_nvr_call_timer = (TextView) findViewById(R.id.tv_nvr_call_timer);
        tv_nvr_speak_hint = (TextView) findViewById(R.id.tv_nvr_speak_hint);
        ll_nvr_device_volume = findViewById(R.id.ll_nvr_device_volume);
        sb_nvr_device_volume = (SeekBar) findViewById(R.id.sb_nvr_device_volume);
        tv_nvr_device_volume_value = (TextView) findViewById(R.id.tv_nvr_device_volume_value);
    }

    /**
     * Wires every listener, then calls updateMonitor so the icons and sound state match the target
     * the monitor view starts with.
     */
    @Override
    public void initData() {
        //点击开启
        ivSpeak.setOnClickListener(v -> {
            FragmentActivity activity = (FragmentActivity) mContext;

            boolean ret = PermissionUtils.hasAudioPermission(activity);
            // Without permission it only sets isFirstNoPermission and turns off jumping to main,
            // then still asks for permission below; the panel opens on a later click, once
            // permission is held.
            if (!ret) {
                isFirstNoPermission = true;
                setCanJumpMain(false);
                mLiveActivity.setCanJumpMainByPause(false);
            } else {
                isFirstNoPermission = false;
                isCanOpenSound = true;
                // Saved only on the first open, so clicking again while the panel is open cannot
                // overwrite the original state with the panel's own audio changes.
                if (mAudioStateBeforePanel == null) {
                    mAudioStateBeforePanel = isAudioOpen();
                }
                UIUtils.setVisibility(ll_speak_nvr, true);
                // An NVR target opens the NVR talk stream now; an IPC target only turns on preview
                // decoding, because IPC talk starts on the press.
                if (mCCTVNvrMonitorView.getCurType() != 1) {
                    openNvrSound();
                } else {
                    setPreviewAudioOpen(true);
                }
                // Shows or hides the call button and the volume row for the current channel.
                refreshFullDuplexEntry();
            }
            PermissionUtils.checkAudioPermission(activity, isOk -> {});
        });

        ivSpeakLand.setOnClickListener(v -> {
            FragmentActivity activity = (FragmentActivity) mContext;

            boolean ret = PermissionUtils.hasAudioPermission(activity);
            if (!ret) {
                isFirstNoPermission = true;
                setCanJumpMain(false);
                mLiveActivity.setCanJumpMainByPause(false);
            } else {
                isFirstNoPermission = false;
                // In landscape the click opens a panel only for an NVR target; for an IPC target
                // the touch listener set below handles hold-to-talk instead.
                if (null != mCCTVNvrMonitorView && mCCTVNvrMonitorView.getCurType() != 1) {
                    isCanOpenSound = true;
                    UIUtils.setVisibility(ll_speak_nvr_land, true);

                    // Hides the PTZ and bottom control bars and stops auto-hide while the
                    // landscape panel is open; the landscape close reverses this.
                    UIUtils.setVisibility(layoutPtz, false);
                    UIUtils.setVisibility(llLandControlBar, false);
                    stopAutoHide();
                    openNvrSound();
                }
            }
            PermissionUtils.checkAudioPermission(activity, isOk -> {});
        });
        //点击关闭,有对讲需要二次确认并回到挂断前音频状态
        ivClose.setOnClickListener(v -> {
            if (isFullDuplexCalling) {
                showExitCallDialog(v);
                return;
            }
            closeSpeakPanel(v);
        });

        // Landscape close shows the control bar again and closes NVR sound; it does not touch the
        // saved pre-panel audio state, which only the portrait close paths restore.
        ivLandClose.setOnClickListener(v -> {
            isCanOpenSound = false;
            UIUtils.setVisibility(ll_speak_nvr_land, false);
            UIUtils.setVisibility(llLandControlBar, true);
            startAutoHide();
            stopAnim(v);
            closeNvrSound();
        });

        btn_change_speak.setOnClickListener(v -> {
            // Switching is refused while holding to talk or in a call, because both keep a talk
            // channel tied to the current target.
            if (isSpeak || isFullDuplexCalling) {
                return;
            }
            mCCTVNvrMonitorView.updateSpeakChange();
            // openNvrSound returns at once if isNvrOpen is already set.
            openNvrSound();
            if (mCCTVNvrMonitorView.getCurType() == 1) {
                UIUtils.setVisibility(iv_playview_talking, false);
            }
            refreshFullDuplexEntry();
        });

        // Both hold buttons share onTouchEvent, which startAnim tells apart by the view it
        // receives.
        iv_playview_talk_btn.setOnTouchListener((v, event) -> onTouchEvent(v, event));
        rl_playview_talk_btn_land.setOnTouchListener((v, event) -> onTouchEvent(v, event));
        ivSpeakLand.setOnTouchListener((v, event) -> {
            // 全屏下仅IPC目标使用按住说话
            if (null != mCCTVNvrMonitorView && mCCTVNvrMonitorView.getCurType() == 1) {
                return onTouchEvent(v, event);
            }
            // Returning false lets the click listener handle the event for an NVR target.
            return false;
        });

        ll_nvr_call_ipc.setOnClickListener(v -> {
            // Ignored while holding to talk; clickFullDuplexCall runs only when the permission
            // callback reports a grant, and it toggles the call on or off.
            if (isSpeak) {
                return;
            }
            PermissionUtils.checkAudioPermission((FragmentActivity) mContext, isOk -> {
                if (isOk) {
                    clickFullDuplexCall();
                }
            });
        });

        sb_nvr_device_volume.setThumbOffset(8);
        sb_nvr_device_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag; the device write waits for onStopTrackingTouch,
                // so one drag sends one transfer.
                if (tv_nvr_device_volume_value != null) {
                    tv_nvr_device_volume_value.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The new value is cached before the write, so reopening the panel shows it; a
                // failed write rolls the cache back in applyDeviceVolume.
                int channel = getCurIpcChannel();
                if (channel >= 0) {
                    mChannelVolumeCache.put(channel, seekBar.getProgress());
                    applyDeviceVolume(channel, seekBar.getProgress());
                }
            }
        });
        updateMonitor();
    }

    /**
     * Public form of the landscape close, without stopping the talking animation.
     */
    public void hideLandSpeak() {
        isCanOpenSound = false;
        UIUtils.setVisibility(ll_speak_nvr_land, false);
        UIUtils.setVisibility(llLandControlBar, true);
        startAutoHide();
        closeNvrSound();
    }

    /**
     * Called from initData and by callers after the target may have changed; it aligns sound, any
     * call and the panel with the current target.
     */
    public void updateMonitor() {

        // When the panel was opened, an NVR target gets its talk stream and an IPC target has it
        // closed.
        if (null != mCCTVNvrMonitorView && mCCTVNvrMonitorView.getCurType() != 1) {
            ivSpeakLand.setImageResource(R.mipmap.preview_land_nvr_speak);
            if (isCanOpenSound) {
                openNvrSound();
            }
        } else {
            if (isCanOpenSound) {
                closeNvrSound();
            }
            ivSpeakLand.setImageResource(R.mipmap.preview_land_speak);
        }
        // A call is tied to mCallingChannel, so moving to another channel ends it.
        if (isFullDuplexCalling && getCurIpcChannel() != mCallingChannel) {
            stopFullDuplexCall();
        }
        // refreshFullDuplexEntry can send device queries, so it runs only while the portrait panel
        // is showing; otherwise only the widgets are refreshed.
        if (isPanelVisible()) {
            refreshFullDuplexEntry();
        } else {
            updateSpeakUiState();
        }
    }

    // 当前类型为1时对讲目标是IPC
    private boolean isIpcTarget() {
        return mCCTVNvrMonitorView != null
                && mCCTVNvrMonitorView.getCurType() == 1;
    }

    /**
     * Sets every panel widget from four flags: isIpcTarget, isSpeak, isFullDuplexCalling and
     * mIsFullDuplexSupported. Example: IPC target, supported, not speaking and no call gives the
     * normal IPC hold icon, a visible call button with its label, a hidden timer, an enabled
     * switch button and a hidden hint.
     */
    private void updateSpeakUiState() {
        boolean ipcTarget = isIpcTarget();
        int enableColor = mContext.getResources().getColor(R.color.color_passenger_flow_tv);
        int disableColor = mContext.getResources().getColor(R.color.color_passenger_flow_tv_disable);
        // During a call the hold button is disabled and greyed, which matches onTouchEvent
        // ignoring touches then.
        iv_playview_talk_btn.setEnabled(!isFullDuplexCalling);
        iv_playview_talk_btn.setImageResource(isFullDuplexCalling
                ? R.drawable.ic_ipc_speak_disable
                : ipcTarget ? R.drawable.ic_ipc_speak_normal : R.mipmap.preview_nvr_speak);
        tv_intercom_hold_talk.setTextColor(isFullDuplexCalling ? disableColor : enableColor);
        // While holding, the label gets a trailing "...".
        if (isSpeak) {
            int holdTalkTextId = ipcTarget ? R.string.speak_by_ipc : R.string.speak_by_nvr;
            tv_intercom_hold_talk.setText(mContext.getResources().getString(holdTalkTextId) + "...");
        } else {
            tv_intercom_hold_talk.setText(ipcTarget ? R.string.speak_by_ipc : R.string.speak_by_nvr);
        }

        boolean showCallBtn = ipcTarget && mIsFullDuplexSupported;
        UIUtils.setVisibility(ll_nvr_call_ipc, showCallBtn);
        // The call button stays visible during hold-to-talk but is disabled, with the grey icon
        // and label.
        ll_nvr_call_ipc.setEnabled(!isSpeak);
        iv_nvr_call_ipc.setImageResource(isFullDuplexCalling
                ? R.drawable.ic_ipc_call_hangup
                : isSpeak ? R.drawable.ic_ipc_call_disable : R.drawable.ic_ipc_call_normal);
        tv_nvr_call_ipc.setTextColor(isSpeak ? disableColor : enableColor);
        // The label and the timer swap places while a call runs.
        UIUtils.setVisibility(tv_nvr_call_ipc, !isFullDuplexCalling);
        UIUtils.setVisibility(tv_nvr_call_timer, isFullDuplexCalling);
        applySpeakBtnSize(showCallBtn);

        // The switch button is enabled only when nothing holds a talk channel; otherwise all three
        // of its parts show the disabled style.
        boolean changeSpeakEnabled = !isSpeak && !isFullDuplexCalling;
        btn_change_speak.setEnabled(changeSpeakEnabled);
        if (changeSpeakEnabled) {
            btn_change_speak.setBackgroundResource(ipcTarget ? R.drawable.bg_speak_ipc : R.drawable.bg_speak_nvr);
            img_change_speak.setImageResource(ipcTarget
                    ? R.drawable.ic_switch_nvr_talk : R.drawable.ic_switch_ipc_talk);
            tv_change_speak.setTextColor(ContextCompat.getColor(mContext,
                    ipcTarget ? R.color.color_5f8ade : R.color.color_ed8714));
        } else {
            btn_change_speak.setBackgroundResource(R.drawable.bg_speak_disable);
            img_change_speak.setImageResource(R.drawable.ic_ipc_speak_disable);
            tv_change_speak.setTextColor(disableColor);
        }
        // 可切换且没有呼叫按钮时显示提示，否则保留占位
        boolean showSpeakHint = changeSpeakEnabled && (!ipcTarget || !mIsFullDuplexSupported);
        tv_nvr_speak_hint.setVisibility(showSpeakHint ? View.VISIBLE : View.INVISIBLE);

    }

    // 无呼叫按钮时使用单按钮尺寸
    private void applySpeakBtnSize(boolean showCallBtn) {
        int sizeId = showCallBtn ? R.dimen.nvr_speak_btn_size : R.dimen.nvr_speak_btn_size_single;
        int btnSize = mContext.getResources().getDimensionPixelSize(sizeId);
        // Both buttons get the same size, so the hold and call buttons stay matched.
        setViewSize(iv_playview_talk_btn, btnSize);
        setViewSize(iv_nvr_call_ipc, btnSize);
    }

    /**
     * Skips views without layout params, and skips when the size is already set, which avoids an
     * extra layout request.
     */
    private void setViewSize(View view, int size) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null || (params.width == size && params.height == size)) {
            return;
        }
        params.width = size;
        params.height = size;
        view.setLayoutParams(params);
    }

    /**
     * An IPC target tints the portrait wave, and an NVR target clears the tint so the drawable's
     * own colours show.
     */
    private void applyTalkingWaveColor() {
        if (iv_playview_talking == null) {
            return;
        }
        if (isIpcTarget()) {
            iv_playview_talking.setColorFilter(
                    mContext.getResources().getColor(R.color.nvr_speak_wave_ipc));
        } else {
            iv_playview_talking.clearColorFilter();
        }
    }

    // 显示呼叫按钮时，波纹左移以对齐按住说话按钮
    private void updateTalkingWavePosition() {
        if (iv_playview_talking == null) {
            return;
        }
        if (!isIpcTarget() || !mIsFullDuplexSupported) {
            iv_playview_talking.setTranslationX(0);
            return;
        }
        int speakBtnSize = mContext.getResources()
                .getDimensionPixelSize(R.dimen.nvr_speak_btn_size);
        int speakBtnMargin = mContext.getResources()
                .getDimensionPixelSize(R.dimen.nvr_speak_btn_margin);
        // Shift is half a button plus one margin; for example a 80 px button and a 20 px margin
        // give -(40 + 20) = -60 px.
        iv_playview_talking.setTranslationX(-(speakBtnSize / 2f + speakBtnMargin));
    }

    /**
     * For an NVR target this turns support off and hides the volume row. For an IPC target it
     * shows the row, loads the volume, and takes support from the cache or from an async check.
     */
    private void refreshFullDuplexEntry() {
        if (!isIpcTarget()) {
            mIsFullDuplexSupported = false;
            UIUtils.setVisibility(ll_nvr_device_volume, false);
            updateSpeakUiState();
            return;
        }
        int channel = getCurIpcChannel();
        UIUtils.setVisibility(ll_nvr_device_volume, true);
        refreshDeviceVolume(channel);

        Boolean cached = mChannelFullDuplexCache.get(channel);
        if (cached != null) {
            mIsFullDuplexSupported = cached;
            updateSpeakUiState();
            return;
        }

        // Until the check answers, no call button is shown.
        mIsFullDuplexSupported = false;
        updateSpeakUiState();
        // The answer is always cached, but it is applied only if the same IPC channel is still
        // current and the panel still shows, so a late reply for an earlier channel cannot change
        // the buttons.
        new FullDuplexChecker(mDid, mCmdManager, mCmdHandler).check(channel + 1, isSupported -> {
            mChannelFullDuplexCache.put(channel, isSupported);
            if (isIpcTarget() && channel == getCurIpcChannel() && isPanelVisible()) {
                mIsFullDuplexSupported = isSupported;
                updateSpeakUiState();
            }
        });
    }

    /**
     * Returns -1 when there is no monitor view; the slider handler checks for this, and
     * getPreviewAudioChannel clamps it to 0.
     */
    private int getCurIpcChannel() {
        if (mCCTVNvrMonitorView == null) {
            return -1;
        }
        return mCCTVNvrMonitorView.getCurChannel();
    }

    private void clickFullDuplexCall() {
        if (isFullDuplexCalling) {
            stopFullDuplexCall();
            return;
        }
        startFullDuplexCall();
    }

    // 先关闭预览音频流，再按IPC通道建立双向对讲
    private void startFullDuplexCall() {
        // The speak access check comes first and shows a toast; the play, record and target checks
        // after it return without a message.
        if (!AccessUtils.hasSpeakAccess(mContext, mDeviceInfo)) {
            showToast(R.string.permission_no_access);
            return;
        }
        if (!isPlay() || isRecord() || mCCTVNvrMonitorView.getCurType() != 1) {
            return;
        }
        int channel = getCurIpcChannel();
        // The flags are set before the device calls; updateMonitor and stopFullDuplexCall read
        // mCallingChannel to find the call's channel.
        isFullDuplexCalling = true;
        mCallingChannel = channel;
        // The preview stream is closed first, then talk starts on channel + 1.
        DevicesManage.getInstance().closeAudioStream(mDid, "" + getPreviewAudioChannel());
        DevicesManage.getInstance().startTalkByChannel(mDid, channel + 1);
        DevicesManage.getInstance().speak(mDid, "start");
        // The stream setup differs from nvrSpeak's IPC branch only in the third argument, which is
        // true here and false there; AppNoAEC picks the overload with the extra false argument.
        if (mDeviceInfo.AppNoAEC) {
            DevicesManage.getInstance().openRemoteSpeakStream(mDid, mDeviceInfo.getChannelSize(), true, false);
        } else {
            DevicesManage.getInstance().openRemoteSpeakStream(mDid, mDeviceInfo.getChannelSize(), true);
        }
        // Marks page audio as on in the activity and on both audio icons for the length of the
        // call.
        syncAudioButton(true);
        // The timer shows 00:00 at once, and the runnable then refreshes it every second.
        mCallStartTime = System.currentTimeMillis();
        updateCallTimer();
        updateSpeakUiState();
        mTimerHandler.post(mTimerRunnable);
    }

    // 挂断后还原预览音频并关闭对讲流
    private void stopFullDuplexCall() {
        if (!isFullDuplexCalling) {
            return;
        }
        isFullDuplexCalling = false;
        // The timer stops before the device teardown, so it cannot tick after the call ends.
        mTimerHandler.removeCallbacks(mTimerRunnable);
        // Uses the current channel if mCallingChannel was never set.
        int channel = mCallingChannel >= 0 ? mCallingChannel : getCurIpcChannel();
        restorePreviewAudio();
        DevicesManage.getInstance().stopTalkByChannel(mDid, channel + 1);
        DevicesManage.getInstance().speak(mDid, "stop");
        DevicesManage.getInstance().closeRemoteSpeakStream(mDid, true);
        mCallingChannel = -1;
        updateSpeakUiState();
    }

    /**
     * Elapsed seconds as minutes:seconds; for example 125000 ms is 125 s, shown as "02:05", and
     * 3600 s is shown as "60:00", since minutes are not capped.
     */
    private void updateCallTimer() {
        if (tv_nvr_call_timer == null) {
            return;
        }
        long seconds = (System.currentTimeMillis() - mCallStartTime) / 1000;
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        tv_nvr_call_timer.setText(String.format(Locale.ENGLISH, "%02d:%02d",
                seconds / 60, seconds % 60));
    }

    /** 面板点叉：挂断未完成的呼叫再收面板、恢复进入面板前的音频状态 */
    private void closeSpeakPanel(View view) {
        // Cleared first, so an updateMonitor call during teardown cannot reopen sound.
        isCanOpenSound = false;
        if (isFullDuplexCalling) {
            stopFullDuplexCall();
        }
        UIUtils.setVisibility(ll_speak_nvr, false);
        stopAnim(view);
        closeNvrSound();
        // Runs after closeNvrSound, so the saved state has the last word over the decode state
        // that restorePreviewAudio leaves.
        restoreAudioStateAfterPanel();
    }

    /** 呼叫中点×：二次确认是否中断 */
    private void showExitCallDialog(View view) {
        // Shows only a title; confirm dismisses the dialog and closes the panel, which ends the
        // call, and cancel leaves the call running.
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setShowContent(false);
        dialog.setCancelColor(ContextCompat.getColor(mContext, R.color.cloud_report_text_primary));
        dialog.setTitle(mContext.getString(R.string.talk_exit_interrupt_call));
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog customDialog) {
                customDialog.dismiss();
                closeSpeakPanel(view);
            }

            @Override
            public void onCancel(CustomDialog customDialog) {
                customDialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Clamps to 0 when the channel is -1 or the monitor view is missing; for example 3 stays 3 and
     * -1 becomes 0. Callers pass it on as a string.
     */
    private int getPreviewAudioChannel() {
        return Math.max(mCCTVNvrMonitorView == null ? 0 : mCCTVNvrMonitorView.getCurChannel(), 0);
    }

    /**
     * Always reopens the preview stream, but turns decoding on only if the page audio toggle is
     * on.
     */
    private void restorePreviewAudio() {
        DevicesManage.getInstance().openAudioStream(mDid, "" + getPreviewAudioChannel());
        if (isAudioOpen()) {
            DevicesManage.getInstance().openAudioDecode(mDid);
        }
    }

    // 同步页面音频状态及竖/横屏两处音频图标
    private void syncAudioButton(boolean open) {
        if (mLiveActivity != null) {
            mLiveActivity.setAudioStateOpen(open);
        }
        if (ivAudio != null) {
            ivAudio.setSelected(open);
        }
        if (ivAudioLand != null) {
            ivAudioLand.setSelected(open);
        }
    }

    /**
     * Updates the state and icons, then switches decoding only; the audio stream itself is left as
     * it is.
     */
    private void setPreviewAudioOpen(boolean open) {
        syncAudioButton(open);
        if (open) {
            DevicesManage.getInstance().openAudioDecode(mDid);
        } else {
            DevicesManage.getInstance().closeAudioDecode(mDid);
        }
    }

    /**
     * A null value means nothing was saved, for example after a landscape-only open, and then the
     * audio state is left alone.
     */
    private void restoreAudioStateAfterPanel() {
        if (mAudioStateBeforePanel == null) {
            return;
        }
        boolean open = mAudioStateBeforePanel;
        mAudioStateBeforePanel = null;
        setPreviewAudioOpen(open);
    }

    /**
     * A cached value is shown at once; otherwise the slider keeps its old value until the query
     * reply arrives.
     */
    private void refreshDeviceVolume(int channel) {
        Integer cached = mChannelVolumeCache.get(channel);
        if (cached != null) {
            setVolumeUi(cached);
            return;
        }
        queryDeviceVolume(channel);
    }

    private void setVolumeUi(int volume) {
        if (sb_nvr_device_volume != null) {
            sb_nvr_device_volume.setProgress(volume);
        }
        if (tv_nvr_device_volume_value != null) {
            tv_nvr_device_volume_value.setText(String.valueOf(volume));
        }
    }

    /**
     * Reads the channel's audio stream config; a reply that fails to parse is dropped, and both
     * caches then stay empty for that channel.
     */
    private void queryDeviceVolume(int channel) {
        NVRTransfer.get(mCmdManager, mDid, channel + 1, "/Streams/AudioStream",
                new TransferGetCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(String xmlString, Intent data) {
                        AUDIO audio = XmlUtils.parseAudio(xmlString);
                        if (audio == null) {
                            return;
                        }
                        int volume = parseVolume(audio.AudioOutVolume);
                        mChannelAudioCache.put(channel, audio);
                        mChannelVolumeCache.put(channel, volume);
                        // The reply is cached in any case, but the slider moves only if that
                        // channel is still current and the panel still shows.
                        if (isIpcTarget() && channel == getCurIpcChannel() && isPanelVisible()) {
                            setVolumeUi(volume);
                        }
                    }
                });
    }

    /**
     * Writes a volume by sending back the whole cached AUDIO config with only AudioOutVolume
     * changed.
     */
    private void applyDeviceVolume(int channel, int volume) {
        AUDIO audio = mChannelAudioCache.get(channel);
        // With no config to send, the change is not written: the volume cache is dropped and a
        // fresh read follows, so the slider returns to the device value once the read arrives.
        if (audio == null) {
            mChannelVolumeCache.remove(channel);
            queryDeviceVolume(channel);
            return;
        }
        String oldVolume = audio.AudioOutVolume;
        // The cached object is edited before the write, so the cache shows the new value while the
        // write is in flight.
        audio.AudioOutVolume = String.valueOf(volume);
        NVRTransfer.put(mCmdManager, mDid, channel + 1, "/Streams/AudioStream",
                PutXMLString.getAudio(audio), new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferFailed(int state) {
                        AUDIO cachedAudio = mChannelAudioCache.get(channel);
                        if (cachedAudio != null) {
                            cachedAudio.AudioOutVolume = oldVolume;
                        }
                        int restoredVolume = parseVolume(oldVolume);
                        mChannelVolumeCache.put(channel, restoredVolume);
                        if (isIpcTarget() && channel == getCurIpcChannel() && isPanelVisible()) {
                            setVolumeUi(restoredVolume);
                        }
                    }

                    @Override
                    public void onTransferSuccess(Intent data) {}
                });
    }

    /**
     * Clamps to 0–100, and null or text that is not a number gives 0; for example " 150 " gives
     * 100, "-5" gives 0 and "abc" gives 0.
     */
    private int parseVolume(String volume) {
        if (volume == null) {
            return 0;
        }
        try {
            return Math.max(0, Math.min(100, Integer.parseInt(volume.trim())));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event) {
        // Returning false during a call means the hold buttons take no part in it.
        if (isFullDuplexCalling) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                FragmentActivity activity = (FragmentActivity) mContext;

                // A press made before permission was granted sets isFirstNoPermission, so the
                // permission callback does not start speaking; only a later press speaks.
                boolean ret = PermissionUtils.hasAudioPermission(activity);
                if (!ret) {
                    isFirstNoPermission = true;
                    setCanJumpMain(false);
                    mLiveActivity.setCanJumpMainByPause(false);
                } else {
                    isFirstNoPermission = false;
                }
                PermissionUtils.checkAudioPermission(activity, ok -> {
                    setCanJumpMain(true);
                    if (ok) {
                        hasAudioPermission = true;
                        if (!isFirstNoPermission) {
                            startSpeak(v);
                        }
                    }
                });
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel stops speaking once permission is known; nvrStop does nothing
                // if speaking never started.
                if (hasAudioPermission) {
                    stopSpeak(v);
                }
                break;
        }
        // Returning true keeps the gesture, so ACTION_UP is delivered here.
        return true;
    }

    /**
     * With no speak access it shows a toast, and while recording it shows the recording toast;
     * when not playing it does nothing at all.
     */
    private void startSpeak(View v) {
        if (!AccessUtils.hasSpeakAccess(mContext, mDeviceInfo)) {
            showToast(R.string.permission_no_access);
            return;
        }
        if (isPlay()) {
            if (isRecord()) {
                //提示录像
                showToast(R.string.record_ing);
                return;
            }
            nvrSpeak(v);
        }
    }

    @Override
    protected void stopSpeak(View v) {
        nvrStop(v);
    }

    /**
     * isSpeak is already set by nvrSpeak, so the UI refresh shows the "..." label and the right
     * wave tint and offset.
     */
    @Override
    protected void startAnim(View v) {
        updateSpeakUiState();
        applyTalkingWaveColor();
        updateTalkingWavePosition();
        iv_playview_talking.setVisibility(View.VISIBLE);
        ((AnimationDrawable) iv_playview_talking.getDrawable()).start();
        // An NVR target also runs the landscape wave and label; an IPC target uses an overlay on
        // the monitor instead.
        if (mCCTVNvrMonitorView.getCurType() != 1) {
            tv_intercom_hold_talk_land.setText(R.string.intercom_release_to_listen);
            iv_playview_talking_land.setVisibility(View.VISIBLE);
            ((AnimationDrawable) iv_playview_talking_land.getDrawable()).start();
            return;
        }
        // Only landscape IPC presses use the overlay, which is created once and added to
        // vgMonitor, then shown again on later presses.
        if (v == ivSpeakLand || v == rl_playview_talk_btn_land) {
            if (mAnimImage == null) {
                mAnimImage = getAnimImage();
                vgMonitor.addView(mAnimImage);
            } else {
                mAnimImage.setVisibility(View.VISIBLE);
            }

            mAnimation = (AnimationDrawable) mAnimImage.getDrawable();
            mAnimation.start();
        } else if (mAnimImage != null) {
            try {
                if (mAnimation != null && mAnimation.isRunning()) {
                    mAnimation.stop();
                }
            } catch (Exception e) {}
            mAnimImage.setVisibility(View.GONE);
            if (vgMonitor != null) {
                vgMonitor.removeView(mAnimImage);
            }
            mAnimImage = null;
            mAnimation = null;
        }

    }

    /**
     * Stops both waves and resets the landscape label; for an IPC target the overlay is only
     * hidden, so startAnim can reuse it.
     */
    private void stopAnim(View v) {
        updateSpeakUiState();
        iv_playview_talking.setVisibility(View.INVISIBLE);
        if (iv_playview_talking.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) iv_playview_talking.getDrawable()).stop();
        }
        tv_intercom_hold_talk_land.setText(R.string.press_to_speak);

        if (mCCTVNvrMonitorView.getCurType() != 1) {
            iv_playview_talking_land.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) iv_playview_talking_land.getDrawable()).stop();
            return;
        }
        if (mAnimation != null && mAnimation.isRunning()) {
            mAnimation.stop();
        }
        if (mAnimImage != null) {
            mAnimImage.setVisibility(View.GONE);
        }
    }

    /**
     * Public form of closeSpeakPanel that skips the animation stop.
     */
    public void hideSpeak() {
        isCanOpenSound = false;
        if (isFullDuplexCalling) {
            stopFullDuplexCall();
        }
        UIUtils.setVisibility(ll_speak_nvr, false);
        closeNvrSound();
        restoreAudioStateAfterPanel();
    }

    /**
     * Whether the panel is visible is judged from the portrait container alone.
     */
    private boolean isPanelVisible() {
        return ll_speak_nvr != null && ll_speak_nvr.getVisibility() == View.VISIBLE;
    }

    /**
     * An NVR target replaces preview audio with a talk stream on channel 0, while an IPC target
     * only turns on preview decoding. isNvrOpen is set in both cases, so closeNvrSound will later
     * run its full teardown.
     */
    private void openNvrSound() {
        if (isNvrOpen) {
            return;
        }
        isNvrOpen = true;
        if (mCCTVNvrMonitorView != null && mCCTVNvrMonitorView.getCurType() != 1) {
            DevicesManage.getInstance().closeAudioDecode(mDid);
            DevicesManage.getInstance().closeAudioStream(mDid, "" + getPreviewAudioChannel());
            DevicesManage.getInstance().startTalkByChannel(mDid, 0);
            if (mDeviceInfo.AppNoAEC) {
                DevicesManage.getInstance().openRemoteSpeakStream(mDeviceInfo.getDid(), mDeviceInfo.getChannelSize(), true, false);
            } else {
                DevicesManage.getInstance().openRemoteSpeakStream(mDeviceInfo.getDid(), mDeviceInfo.getChannelSize(), true);
            }
        } else {
            setPreviewAudioOpen(true);
        }
    }

    /**
     * Teardown always uses channel 0 and then restores preview audio, whichever branch opened it.
     */
    private void closeNvrSound() {
        if (!isNvrOpen) {
            return;
        }
        isNvrOpen = false;
        DevicesManage.getInstance().closeAudioDecode(mDid);
        DevicesManage.getInstance().stopTalkByChannel(mDid, 0);
        DevicesManage.getInstance().closeRemoteSpeakStream(mDid, true);
        restorePreviewAudio();
    }

    private void nvrSpeak(View v) {
        // The guard stops a repeated press from starting talk twice.
        if (isSpeak) {
            return;
        }
        isSpeak = true;
        // An IPC target sets up the talk stream per press; an NVR target reuses the stream already
        // opened by openNvrSound and only toggles playback and the speak state.
        if (mCCTVNvrMonitorView.getCurType() == 1) {
            DevicesManage.getInstance().closeAudioStream(mDid, "" + getPreviewAudioChannel());
            DevicesManage.getInstance().startTalkByChannel(mDid, mCCTVNvrMonitorView.getCurChannel() + 1);
            DevicesManage.getInstance().speak(mDid, "start");
            if (mDeviceInfo.AppNoAEC) {
                DevicesManage.getInstance().openRemoteSpeakStream(mDid, mDeviceInfo.getChannelSize(), false, false);
            } else {
                DevicesManage.getInstance().openRemoteSpeakStream(mDid, mDeviceInfo.getChannelSize(), false);
            }
        } else {
            DevicesManage.getInstance().remoteSpeakNotPlay(true);
            DevicesManage.getInstance().speak(mDid, "start");
        }
        startAnim(v);
    }

    private void nvrStop(View v) {
        if (!isSpeak) {
            return;
        }
        isSpeak = false;
        // The switch button refuses to change target while isSpeak is set, so this branch and
        // channel match the ones nvrSpeak used.
        if (mCCTVNvrMonitorView.getCurType() == 1) {
            restorePreviewAudio();
            DevicesManage.getInstance().stopTalkByChannel(mDid, mCCTVNvrMonitorView.getCurChannel() + 1);
            DevicesManage.getInstance().speak(mDid, "stop");
            DevicesManage.getInstance().closeRemoteSpeakStream(mDid, false);
        } else {
            DevicesManage.getInstance().remoteSpeakNotPlay(false);
            DevicesManage.getInstance().speak(mDid, "stop");
        }
        stopAnim(v);
    }

    /**
     * Ends any call, removes the timer even when no call ran, and closes NVR sound. It then stops
     * any hold-to-talk with a null view, which matches neither landscape control in startAnim and
     * stopAnim.
     */
    @Override
    public void release() {
        isCanOpenSound = false;
        if (isFullDuplexCalling) {
            stopFullDuplexCall();
        }
        mTimerHandler.removeCallbacks(mTimerRunnable);
        closeNvrSound();
        if (isSpeak) {
            stopSpeak(null);
        }
    }
}
