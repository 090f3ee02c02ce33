/*
 * Records every channel of a live device together as one multi-record session, and drives the
 * landscape record button, a running timer and a preview popup shown after recording. A click goes
 * through clickRecord, which throttles stops and then calls startRecord or stopRecord. startRecord
 * animates the button, requests a key frame on each channel, opens the session and shows the
 * timer. When the library reports a finished MP4, its path is offered in a popup and shared to the
 * system from a background thread.
 */
package com.velleno.p6slite.live.three.controller;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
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

public class TriocularLiveRecord extends LiveRecord {
    /**
     * Null until the first recording starts; after that the same view stays in vgMonitor and is
     * only shown, hidden, stopped and restarted.
     */
    private Chronometer recordTime;

    public TriocularLiveRecord(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        vgMonitor = findViewById(R.id.layout_live_monitor);
        ivRecordLand = findViewById(R.id.land_iv_record);
    }

    @Override
    public void initData() {
        ivRecordLand.setOnClickListener(v -> checkPermissions());
    }

    public void setImageView(ImageView imageView) {
        this.ivRecord = imageView;
        // Stores the portrait record image for the base class, then runs the same checkPermissions
        // entry that the landscape button uses.
        checkPermissions();
    }

    @Override
    protected void startRecord() {
        changeRecordStatus();
        ivRecordLand.setImageResource(R.drawable.anim_dual_live_record);
        // The cast holds only while the resource set on the previous line is an animation
        // drawable.
        AnimationDrawable drawable = (AnimationDrawable) ivRecordLand.getDrawable();
        drawable.start();
        startRecordForDevice();
        showRecordTime(true);
    }

    protected void startRecordForDevice() {
        // One "1" is appended per channel, so the mask has one character per channel (three
        // channels give "111"), and images holds one prepared path per channel in the same order.
        StringBuilder sb = new StringBuilder();
        String[] images = new String[mDeviceInfo.getChannelSize()];
        for (int i = 0; i < mDeviceInfo.getChannelSize(); i++) {
            String image = MediaManager.recordPrepareProtocol(mContext, mDid, i, mDeviceInfo.nickName);
            sb.append("1");
            images[i] = image;
            // Key-frame requests depend on the device id prefix: P2PNewDevProtocol takes the
            // 0-based channel i, while the command path takes i + 1, so channel 0 is sent there as
            // 1.
            if (mDid.startsWith("p6s---")) {
                P2PNewDevProtocol.getInstance().remoteForceIFrame(mDid, i);
            } else {
                new CmdRemoteForceIFrame(mCmdManager).putRemoteForceIFrame(mDid, i + 1, null);
            }
        }
        DevicesManage.getInstance().startMultiRecord(mDid, sb.toString(), images, new OnMp4ConvertOver() {
            // Per-callback throttle field that starts at 0, so the first success always passes the
            // 10-second check below.
            private long startTime;

            @Override
            public void onSuccess(String s) {
                LogUtils.e("mp4_", "onSuccess:" + s);
                mLiveActivity.runOnUiThread(() -> {
                    // For example, a second result arriving 4 s after a shown popup returns here
                    // without a popup, but the background share below still runs for it.
                    if (System.currentTimeMillis() - startTime < 10 * 1000) {
                        return;
                    }
                    startTime = System.currentTimeMillis();
                    DualLiveCapturePopupWindow window = new DualLiveCapturePopupWindow(mContext, s);
                    window.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(mContext, 50));
                    // Tapping the popup closes it and then leaves the live screen through
                    // clickImage.
                    window.setOnViewClickListener(() -> {
                        window.dismiss();
                        clickImage();
                    });
                });
                new Thread(() -> shareMp4ToSystem(s)).start();
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFail() {
                LogUtils.e("mp4_", "onFail");
            }
        });
    }

    @Override
    public void stopRecord() {
        // Makes a stop while idle a no-op, so the status toggle and stopMultiRecord run only for
        // an active recording.
        if (!isRecord) {
            return;
        }
        changeRecordStatus();
        // Swapping in the static selector replaces the animation started in startRecord.
        ivRecordLand.setImageResource(R.drawable.dual_live_record_selector_land);
        DevicesManage.getInstance().stopMultiRecord();
        showRecordTime(false);
    }

    @Override
    protected void showRecordTime(boolean visible) {
        // Posted to the monitor layout so the timer is created and changed on the UI thread, after
        // work already queued there.
        vgMonitor.post(() -> {
            if (visible) {
                if (recordTime == null) {
                    recordTime = new Chronometer(mContext);
                    recordTime.setTextSize(15);
                    recordTime.setBackgroundResource(R.drawable.record_time_bg);
                    recordTime.setPadding(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 9), ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 9));
                    recordTime.setTextColor(Color.parseColor("#22262D"));
                    RelativeLayout.LayoutParams recordParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    recordParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    recordParams.setMargins(0, ScreenUtils.dip2px(mContext, 40), 0, 0);
                    vgMonitor.addView(recordTime);
                    recordTime.setLayoutParams(recordParams);
                }
                recordTime.setVisibility(View.VISIBLE);
                recordTime.bringToFront();

                // The base is reset on every start, so each recording's timer counts from zero.
                recordTime.setBase(SystemClock.elapsedRealtime());
                // elapsed minutes, used as the leading part of the time format
                int hour = (int) ((SystemClock.elapsedRealtime() -
                        recordTime.getBase()) / 1000 / 60);
                // The base was set just above, so the difference is near zero, hour is 0 and the
                // format becomes "00:%s" in front of the chronometer's own text.
                recordTime.setFormat("0" + hour + ":%s");
                recordTime.start();
            } else {
                recordTime.setVisibility(View.GONE);
                if (recordTime != null) {
                    recordTime.stop();
                }
            }
        });
    }

    /**
     * Raises the timer above views added later; it does nothing before the first recording creates
     * the timer.
     */
    public void bringToFront() {
        if (recordTime != null) {
            recordTime.bringToFront();
        }
    }

    @Override
    protected void clickRecord() {
        if (!isPlay()) {
            return;
        }
        long cur = System.currentTimeMillis();
        // Only stopping is throttled: while recording, a click within 5 s of the last accepted
        // click shows a toast and leaves the recording running. A start is never blocked here.
        if (cur - lastClickTime < 5000 && isRecord) {
            showToast(R.string.recording_time_short);
            return;
        }
        // Refused stop clicks return before this line, so they don't extend the 5-second wait.
        lastClickTime = cur;
        if (!isRecord) {
            startRecord();
            showToast(R.string.record_ing);
        } else {
            showToast(R.string.stoprecord);
            stopRecord();
        }
    }

    protected void clickImage() {
        // Result code 200 is handed to the calling activity before the live screen closes.
        mLiveActivity.setResult(200);
        mLiveActivity.finish();
    }
}
