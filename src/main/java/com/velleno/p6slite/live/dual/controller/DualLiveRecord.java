/*
 * Drives recording on the dual live screen. A tap goes through clickRecord, which starts or stops
 * recording. Starting swaps both record buttons to animated icons, asks the device for a forced
 * I-frame, starts a two-path recording through DevicesManage and shows a Chronometer overlay with
 * the elapsed time. When the converted MP4 is ready, a popup offers the clip and a background
 * thread shares it, and tapping the popup ends the activity with result 200. Stopping restores the
 * icons, ends the multi-record and hides the timer.
 */
package com.velleno.p6slite.live.dual.controller;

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
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;

public class DualLiveRecord extends LiveRecord {

    //截图和录像控件
    protected ImageView iv_recode;

    public DualLiveRecord(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_recode = (ImageView) findViewById(R.id.iv_record);
        // vgMonitor is where showRecordTime adds its Chronometer, so it has to be found before any
        // recording starts.
        vgMonitor = (ViewGroup) findViewById(R.id.layout_live_monitor);
    }

    @Override
    protected void startRecord() {
        //状态和UI变化
        changeRecordStatus();
        // Both the portrait and landscape buttons get the animated drawable, and each getDrawable
        // result is cast to AnimationDrawable and started, so this resource must be an animation
        // list.
        iv_recode.setImageResource(R.drawable.anim_dual_live_record);
        ivRecordLand.setImageResource(R.drawable.anim_dual_live_record);
        ((AnimationDrawable) iv_recode.getDrawable()).start();
        changeRecordStatus();
        ((AnimationDrawable) ivRecordLand.getDrawable()).start();
        changeRecordStatus();
        startRecordForDevice();
        showRecordTime(true);
    }

    protected void startRecordForDevice() {
        // Ids with this prefix get the forced I-frame through the SDK on the current channel. All
        // other devices get the command sent on channels 1 and 2.
        if (mDid.startsWith("p6s---")) {
            //p6s---设备开始录像的时候，发送强制i帧的sdk
            P2PNewDevProtocol.getInstance().remoteForceIFrame(mDid, mChannel);
        } else {
            new CmdRemoteForceIFrame(mCmdManager).putRemoteForceIFrame(mDid, 1, null);
            new CmdRemoteForceIFrame(mCmdManager).putRemoteForceIFrame(mDid, 2, null);
        }

        AccessUtils.hasAudioAccess(mContext, mDeviceInfo);
        // Two target paths are prepared, one for the current channel and one for channel 1, and
        // they are passed to startMultiRecord in that order.
        String clearPath = MediaManager.recordPrepareProtocol(mContext, mDid, mChannel, mDeviceInfo.nickName);
        String fluentPath = MediaManager.recordPrepareProtocol(mContext, mDid, 1, mDeviceInfo.nickName);
        DevicesManage.getInstance().startMultiRecord(mDid, "11", new String[]{clearPath, fluentPath}, new OnMp4ConvertOver() {
            // Time of the last popup shown. It starts at 0, so the first onSuccess always passes
            // the 3 s check.
            private long startTime;

            @Override
            public void onSuccess(String mp4Path) {
                //录像结束后可进行的操作
                mLiveActivity.runOnUiThread(() -> {
                    // Skips the popup within 3000 ms of the previous one. For example, a second
                    // onSuccess 1.2 s after the first shows nothing. Both reads and writes of
                    // startTime happen on the UI thread.
                    if (System.currentTimeMillis() - startTime < 3000) {
                        return;
                    }
                    startTime = System.currentTimeMillis();
                    DualLiveCapturePopupWindow window = new DualLiveCapturePopupWindow(mContext, mp4Path);
                    // Anchored to the bottom of the root view, lifted 50 dp.
                    window.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(mContext, 50));
                    window.setOnViewClickListener(() -> {
                        window.dismiss();
                        clickImage();
                    });
                });

                // Sharing runs off the UI thread for every onSuccess, including those whose popup
                // was skipped.
                new Thread(() -> shareMp4ToSystem(mp4Path)).start();
            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    private Chronometer recordTime;

    @Override
    protected void showRecordTime(boolean show) {
        if (show) {
            // The Chronometer is created once and stays in vgMonitor, so later starts only reset
            // and show it.
            if (recordTime == null) {
                recordTime = new Chronometer(mContext);
                recordTime.setTextSize(15);
                recordTime.setBackgroundResource(R.drawable.record_time_bg);
                recordTime.setPadding(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 9), ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 9));
                recordTime.setTextColor(Color.parseColor("#22262D"));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.setMargins(0, ScreenUtils.dip2px(mContext, 20), 0, 0);
                vgMonitor.addView(recordTime);
                recordTime.setLayoutParams(params);
            }

            recordTime.setVisibility(View.VISIBLE);
            // Resetting the base makes each recording count from zero.
            recordTime.setBase(SystemClock.elapsedRealtime());
            // This is computed right after setBase, so the difference is a few milliseconds and
            // hour is 0. The format becomes "00:%s", so 75 s of recording shows 00:01:15.
            int hour = (int) ((SystemClock.elapsedRealtime() - recordTime.getBase()) / 1000 / 60);
            recordTime.setFormat("0" + hour + ":%s");
            recordTime.start();
        } else {
            recordTime.setVisibility(View.GONE);
            if (recordTime != null) {
                recordTime.stop();
            }
        }
    }

    @Override
    protected void clickRecord() {
        // Taps are ignored while no stream is playing.
        if (!isPlay()) {
            return;
        }
        long curTime = System.currentTimeMillis();
        // The 5 s guard only blocks stopping. While recording, a tap within 5000 ms of the last
        // accepted tap just shows a toast. For example, start at t=0, a tap at 3 s is refused and
        // a tap at 6 s stops. Refused taps do not update lastClickTime.
        if (curTime - lastClickTime < 5000) {
            if (isRecord) {
                showToast(R.string.recording_time_short);
                return;
            }
        }

        lastClickTime = curTime;
        if (!isRecord) {//开始录像
            startRecord();
            showToast(R.string.record_ing);
        } else {//停止录像
            showToast(R.string.stoprecord);
            stopRecord();
        }
    }

    @Override
    public void stopRecord() {
        // Does nothing when not recording, so a second call does not reach stopMultiRecord again.
        if (isRecord) {
            iv_recode.setImageResource(R.mipmap.dual_live_record);
            ivRecordLand.setImageResource(R.drawable.dual_live_record_selector_land);
            changeRecordStatus();
            DevicesManage.getInstance().stopMultiRecord(mDid);
            showRecordTime(false);
        }
    }

    protected void clickImage() {
        // Reached from the popup click. It closes the live screen and hands result code 200 to the
        // calling activity.
        mLiveActivity.setResult(200);
        mLiveActivity.finish();
    }

}
