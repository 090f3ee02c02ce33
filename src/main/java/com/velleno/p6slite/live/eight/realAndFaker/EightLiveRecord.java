/*
 * Records every channel of the live view as one multi-channel recording. A click goes through
 * clickRecord, which needs playback to be running and blocks a stop within 5 seconds of the last
 * accepted click. startRecord then sets isRecord, animates both record icons and asks for key
 * frames. It prepares one file path per channel, starts the recording and shows a running timer
 * over the monitor. When an MP4 is reported done, a popup appears on the UI thread and the file is
 * handed to shareMp4ToSystem on a new thread. stopRecord undoes the icons, isRecord, the recording
 * and the timer.
 */
package com.velleno.p6slite.live.eight.realAndFaker;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.system.CmdRemoteForceIFrame;
import com.velleno.p6slite.dialog.DualLiveCapturePopupWindow;
import com.velleno.p6slite.live.controller.LiveRecord;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;

/**
 * 八合一实时监控界面 录像控制器
 */
public class EightLiveRecord extends LiveRecord {

    /**
     * Portrait record button. It shows the animated drawable while recording and the static mipmap
     * after stopRecord.
     */
    protected ImageView iv_recode;

    public EightLiveRecord(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_recode = findViewById(R.id.iv_record);
        vgMonitor = findViewById(R.id.layout_live_monitor);
    }

    /**
     * Entry point for a click coming from outside. It goes through the base checkPermissions
     * instead of calling startRecord directly.
     */
    public void adapterClickRecord() {
        checkPermissions();
    }

    @Override
    protected void changeRecordStatus() {
        // Flips isRecord and mirrors it in the selected state of both record icons. ivRecord is
        // touched only when present.
        isRecord = !isRecord;
        if (ivRecord != null) ivRecord.setSelected(isRecord);
        ivRecordLand.setSelected(isRecord);
    }

    @Override
    protected void startRecord() {
        // changeRecordStatus runs three times before recording starts, so isRecord flips an odd
        // number of times. Starting from false, it goes false → true → false → true and ends as
        // true.
        changeRecordStatus();
        iv_recode.setImageResource(R.drawable.anim_dual_live_record);
        ivRecordLand.setImageResource(R.drawable.anim_dual_live_record);
        ((AnimationDrawable) iv_recode.getDrawable()).start();
        changeRecordStatus();
        ((AnimationDrawable) ivRecordLand.getDrawable()).start();
        changeRecordStatus();
        startRecordForDevice();
        // Ids starting with "p6s---" ask for a key frame on mChannel through P2PNewDevProtocol.
        // Other devices get the command form on channel 1.
        if (mDid.startsWith("p6s---")){
            P2PNewDevProtocol.getInstance().remoteForceIFrame(mDid,mChannel);
        } else {
            new CmdRemoteForceIFrame(mCmdManager).putRemoteForceIFrame(mDid, 1, null);
        }
        showRecordTime(true);
    }

    protected void startRecordForDevice() {
        // The quality string gets one "1" per channel, and the path array has one slot per
        // channel. With 4 channels it holds "1111" and four prepared paths, index-matched.
        StringBuilder qualitys = new StringBuilder();
        String[] file_paths = new String[mDeviceInfo.getChannelSize()];
        for (int i = 0; i < mDeviceInfo.getChannelSize(); i++) {
            String path = MediaManager.recordPrepareProtocol(mContext, mDid, i, mDeviceInfo.nickName);
            qualitys.append("1");
            file_paths[i] = path;
            if (mDid.startsWith("p6s---")){
                P2PNewDevProtocol.getInstance().remoteForceIFrame(mDid,i);
            } else {
                // The command form numbers channels from 1 (i + 1), while the protocol form above
                // uses the 0-based index i.
                new CmdRemoteForceIFrame(mCmdManager).putRemoteForceIFrame(mDid, i + 1, null);
            }
        }

        DevicesManage.getInstance().startMultiRecord(mDid, qualitys.toString(), file_paths, new OnMp4ConvertOver() {
            // Time of the last popup. It starts at 0, so the first success always shows one.
            private long startTime;

            @Override
            public void onSuccess(String mp4_path) {
                LogUtils.e("mp4_", "onSuccess:" + mp4_path);
                mLiveActivity.runOnUiThread(() -> {
                    // A popup within 10 seconds of the previous one is skipped. Successes at t and
                    // t + 3 s give a single popup. The file is still shared both times because
                    // sharing happens outside this check.
                    if (System.currentTimeMillis() - startTime < 10 * 1000) return;
                    startTime = System.currentTimeMillis();
                    DualLiveCapturePopupWindow window = new DualLiveCapturePopupWindow(mContext, mp4_path);
                    // The popup is anchored to the bottom of the root view, raised by 50 dp.
                    window.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(mContext, 50));
                    window.setOnViewClickListener(() -> {
                        window.dismiss();
                        clickImage();
                    });
                });
                new Thread(() -> shareMp4ToSystem(mp4_path)).start();
            }

            @Override
            public void onFail() {
                LogUtils.e("mp4_", "onFail");
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    private Chronometer recordTime;

    @Override
    protected void showRecordTime(boolean show) {
        if (show) {
            // The Chronometer is built and added to vgMonitor once, on first show. Later
            // recordings reuse it and only toggle visibility.
            if (recordTime == null) {
                recordTime = new Chronometer(mContext);
                recordTime.setTextSize(15);
                recordTime.setBackgroundResource(R.drawable.record_time_bg);
                recordTime.setPadding(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 9), ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 9));
                recordTime.setTextColor(Color.parseColor("#22262D"));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.setMargins(0, ScreenUtils.dip2px(mContext, 40), 0, 0);
                vgMonitor.addView(recordTime);
                recordTime.setLayoutParams(layoutParams);
            }
            recordTime.setVisibility(View.VISIBLE);
            // The base is reset to now, so the computed value on the next line is 0 and the format
            // becomes "00:%s". Each recording's timer therefore starts from zero.
            recordTime.setBase(SystemClock.elapsedRealtime());
            int hour = (int) ((SystemClock.elapsedRealtime() - recordTime.getBase()) / 1000 / 60);
            recordTime.setFormat("0" + hour + ":%s");
            recordTime.start();
        } else {
            // Hides the timer and stops it counting when recording ends.
            recordTime.setVisibility(View.GONE);
            if (recordTime != null) {
                recordTime.stop();
            }
        }

    }

    @Override
    protected void clickRecord() {
        // Clicks are ignored while nothing is playing.
        if (!isPlay()) {
            return;
        }
        long i = System.currentTimeMillis();
        // Only a stop can be blocked: a click within 5000 ms of the last accepted one while
        // recording just shows a toast. lastClickTime moves only on accepted clicks.
        if (i - lastClickTime < 5000 && isRecord) {
            showToast(R.string.recording_time_short);
        } else {
            lastClickTime = i;
            if (!isRecord) {
                startRecord();
                showToast(R.string.record_ing);
            } else {
                showToast(R.string.stoprecord);
                stopRecord();
            }
        }
    }


    @Override
    public void stopRecord() {
        // Does nothing when not recording, so the icons and the recording are not touched twice.
        if (isRecord) {
            iv_recode.setImageResource(R.mipmap.dual_live_record);
            ivRecordLand.setImageResource(R.drawable.dual_live_record_selector_land);
            changeRecordStatus();
            DevicesManage.getInstance().stopMultiRecord();
            showRecordTime(false);
        }
    }

    protected void clickImage() {
        // Returns result code 200 and closes the live activity. This runs when the saved-video
        // popup is tapped.
        mLiveActivity.setResult(200);
        mLiveActivity.finish();
    }

}
