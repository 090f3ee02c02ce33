/*
 * Records every channel of a multi-channel device at once. clickRecord filters taps and toggles
 * between start and stop. Starting animates both record icons, forces an I-frame on each channel,
 * starts one recording path per channel and shows an elapsed-time counter on the monitor layout.
 * Stopping restores the icons, ends the recording and hides the counter. Each finished MP4 is
 * shared on a background thread, and a preview popup appears at most once per 10 seconds; tapping
 * it closes the activity with result 200.
 */
package com.velleno.p6slite.live.five.controller;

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

public class FiveLiveRecord extends LiveRecord {
    /**
     * Portrait record icon that carries the animation; it is looked up separately from the
     * inherited ivRecord.
     */
    protected ImageView iv_recode;

    public FiveLiveRecord(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_recode = (ImageView) findViewById(R.id.iv_record);
        // Replaces the monitor container so that the counter is added to layout_live_monitor.
        vgMonitor = (ViewGroup) findViewById(R.id.layout_live_monitor);
    }

    public void adapterClickRecord() {
        checkPermissions();
    }

    @Override
    protected void changeRecordStatus() {
        // Flips the flag and both icons' selected state; ivRecord may be null, but ivRecordLand is
        // used without a check.
        isRecord = !isRecord;
        if (ivRecord != null) {
            ivRecord.setSelected(isRecord);
        }
        ivRecordLand.setSelected(isRecord);
    }

    @Override
    protected void startRecord() {
        // Three toggles net to one: false, true, false, true. A start reached from clickRecord
        // therefore ends with isRecord true.
        changeRecordStatus();
        iv_recode.setImageResource(R.drawable.anim_dual_live_record);
        ivRecordLand.setImageResource(R.drawable.anim_dual_live_record);
        // The cast holds only while the animation resource is an AnimationDrawable.
        AnimationDrawable animation = (AnimationDrawable) iv_recode.getDrawable();
        animation.start();
        changeRecordStatus();
        AnimationDrawable animationLand = (AnimationDrawable) ivRecordLand.getDrawable();
        animationLand.start();
        changeRecordStatus();
        startRecordForDevice();
        showRecordTime(true);
    }

    protected void startRecordForDevice() {
        StringBuilder sb = new StringBuilder();
        // One file path per channel, in channel order.
        String[] recordPaths = new String[mDeviceInfo.getChannelSize()];
        for (int i = 0; i < mDeviceInfo.getChannelSize(); i++) {
            String recordPath = MediaManager.recordPrepareProtocol(mContext, mDid, i, mDeviceInfo.nickName);
            // Appends one "1" per channel, so a 4-channel device yields "1111", the same length as
            // recordPaths.
            sb.append("1");
            recordPaths[i] = recordPath;
            // Devices whose ID has this prefix use the P2P call with a zero-based channel; others
            // get the command with a one-based channel, so channel 0 is sent as 1.
            if (mDid.startsWith("p6s---")) {
                P2PNewDevProtocol.getInstance().remoteForceIFrame(mDid, i);
            } else {
                new CmdRemoteForceIFrame(mCmdManager)
                        .putRemoteForceIFrame(mDid, i + 1, null);
            }
        }
        DevicesManage.getInstance().startMultiRecord(mDid, sb.toString(), recordPaths, new OnMp4ConvertOver() {

            // Starts at 0, so the first success always passes the 10-second check.
            private long startTime;

            @Override
            public void onSuccess(final String str) {
                LogUtils.e("mp4_", "onSuccess:" + str);
                mLiveActivity.runOnUiThread(() -> {
                    // Further successes within 10 s of the last popup are skipped here, but
                    // sharing below still runs for every file.
                    if (System.currentTimeMillis() - startTime < 10000) {
                        return;
                    }
                    startTime = System.currentTimeMillis();
                    DualLiveCapturePopupWindow window = new DualLiveCapturePopupWindow(mContext, str);
                    window.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(mContext, 50));
                    window.setOnViewClickListener(() -> {
                        window.dismiss();
                        clickImage();
                    });
                });
                new Thread(() -> shareMp4ToSystem(str)).start();
            }

            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onFail() {
                LogUtils.e("mp4_", "onFail");
            }


        });
    }

    private Chronometer recordTime;

    @Override
    protected void showRecordTime(boolean isShow) {
        if (isShow) {
            if (recordTime == null) {
                // Built once and added to vgMonitor, then reused on later recordings.
                recordTime = new Chronometer(mContext);
                recordTime.setTextSize(15);
                recordTime.setBackgroundResource(R.drawable.record_time_bg);
                recordTime.setPadding(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 9), ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 9));
                recordTime.setTextColor(Color.parseColor("#22262D"));
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                relativeParams.setMargins(0, ScreenUtils.dip2px(mContext, 40), 0, 0);
                vgMonitor.addView(recordTime);
                recordTime.setLayoutParams(relativeParams);
            }
            recordTime.setVisibility(View.VISIBLE);
            // The base is reset to now, so the value computed next is always 0 and the format is
            // "00:%s"; after 5 minutes this reads 00:05:00.
            recordTime.setBase(SystemClock.elapsedRealtime()); //计时器清零
            int hour = (int) ((SystemClock.elapsedRealtime() - recordTime.getBase()) / 1000 / 60);
            recordTime.setFormat("0" + hour + ":%s");
            recordTime.start();
        } else {
            if (recordTime != null) {
                recordTime.setVisibility(View.GONE);
                // Stopping halts the ticks; the next start resets the base anyway.
                recordTime.stop();
            }
        }
    }

    @Override
    protected void clickRecord() {
        if (!isPlay()) {
            return;
        }
        long now = System.currentTimeMillis();
        // Only a stop is throttled: a start at t=0 and a stop at t=3000 ms is refused, while a
        // stop at t=6000 goes through. Refused taps do not move lastClickTime.
        if (now - lastClickTime < 5000 && isRecord) {
            showToast(R.string.recording_time_short);
            return;
        }
        lastClickTime = now;
        if (!isRecord) {
            startRecord();
            showToast(R.string.record_ing);
        } else {
            showToast(R.string.stoprecord);
            stopRecord();
        }
    }

    @Override
    public void stopRecord() {
        // The guard makes a repeated stop do nothing.
        if (isRecord) {
            iv_recode.setImageResource(R.mipmap.dual_live_record);
            ivRecordLand.setImageResource(R.drawable.dual_live_record_selector_land);
            changeRecordStatus();
            DevicesManage.getInstance().stopMultiRecord();
            showRecordTime(false);
        }
    }

    protected void clickImage() {
        // Result code 200 tells the caller that the preview was tapped; the activity then closes.
        mLiveActivity.setResult(200);
        mLiveActivity.finish();
    }

}
