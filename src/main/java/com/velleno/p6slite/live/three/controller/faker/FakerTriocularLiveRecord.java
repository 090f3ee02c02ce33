/*
 * Drives local recording on the live screen. A click only counts while the stream plays, and a
 * stop needs at least 5 seconds since the last accepted click. Starting flips the record flag,
 * animates the portrait and landscape record icons, asks the device for key frames and starts a
 * two-path recording. When the device reports a finished MP4, a bottom popup offers it, and the
 * file goes to the system media library on a worker thread. Stopping restores the icons and flag,
 * ends the recording and hides the Chronometer timer added over the monitor view.
 */
package com.velleno.p6slite.live.three.controller.faker;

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
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.controller.LiveRecord;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;

public class FakerTriocularLiveRecord extends LiveRecord {
    protected ImageView iv_recode;
    private Chronometer recordTime;//路录像时间
    /**
     * Function-menu adapter whose "tag_record" item is kept selected while recording; it may be
     * null, and then only the icons change.
     */
    private LiveFuncAdapter mAdapter;

    public FakerTriocularLiveRecord(View rootView, LiveFuncAdapter adapter) {
        super(rootView);
        this.mAdapter = adapter;
    }


    @Override
    protected void initView() {
        super.initView();
        iv_recode = findViewById(R.id.iv_record);
        vgMonitor = findViewById(R.id.layout_live_monitor);
    }

    /**
     * Entry point for the adapter's record item; it goes through the inherited permission check
     * instead of starting recording directly.
     */
    public void adapterClickRecord() {
        checkPermissions();
    }

    @Override
    protected void changeRecordStatus() {
        // Each call flips the flag once, and the portrait icon, the adapter item and the landscape
        // icon are all set from the new value so they stay in step.
        isRecord = !isRecord;
        if (ivRecord != null) {
            ivRecord.setSelected(isRecord);
        }
        if (mAdapter != null) {
            mAdapter.setItemSel("tag_record", isRecord);
        }
        ivRecordLand.setSelected(isRecord);
    }

    @Override
    protected void startRecord() {
        // The three toggles below leave the flag inverted once: from false it goes false to true,
        // to false, to true, so recording ends marked true.
        changeRecordStatus();
        iv_recode.setImageResource(R.drawable.anim_dual_live_record);
        ivRecordLand.setImageResource(R.drawable.anim_dual_live_record);
        // The cast holds because the resource just set is an animation drawable; the landscape
        // icon's drawable is started the same way below.
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_recode.getDrawable();
        animationDrawable.start();
        changeRecordStatus();
        animationDrawable = (AnimationDrawable) ivRecordLand.getDrawable();
        animationDrawable.start();
        changeRecordStatus();
        startRecordForDevice();
        showRecordTime(true);
    }

    //开启本地录像
    protected void startRecordForDevice() {
        // Devices whose id starts with this prefix get the key-frame request through the protocol
        // singleton on the current channel; all others get two command requests, for streams 1 and
        // 2.
        if (mDid.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().remoteForceIFrame(mDid, mChannel);
        } else {
            //強制請求i幀
            new CmdRemoteForceIFrame(mCmdManager).putRemoteForceIFrame(mDid, 1, null);
            new CmdRemoteForceIFrame(mCmdManager).putRemoteForceIFrame(mDid, 2, null);
        }
        //音訊
        AccessUtils.hasAudioAccess(mContext, mDeviceInfo);
        // Two output paths are prepared, one for the current channel and one for channel 1, and
        // are passed to startMultiRecord in that order.
        String pathMain = MediaManager.recordPrepareProtocol(mContext, mDid, mChannel, mDeviceInfo.nickName);
        String pathSub = MediaManager.recordPrepareProtocol(mContext, mDid, 1, mDeviceInfo.nickName);
        DevicesManage.getInstance().startMultiRecord(mDid, "11", new String[]{pathMain, pathSub}, new OnMp4ConvertOver() {
            // Starts at 0, so the first onSuccess always passes the 3-second check below; it lives
            // in this callback object, so each recording has its own.
            private long startTime;

            @Override
            public void onSuccess(String mp4Path) {
                mLiveActivity.runOnUiThread(() -> {
                    // Success reports within 3000 ms of the last shown popup are dropped; for
                    // example, a second report 1200 ms later shows nothing.
                    if (System.currentTimeMillis() - startTime < 3000) {
                        return;
                    }
                    startTime = System.currentTimeMillis();
                    DualLiveCapturePopupWindow window = new DualLiveCapturePopupWindow(mContext, mp4Path);
                    window.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(mContext, 50));
                    // Tapping the popup closes it and leaves the live screen through clickImage.
                    window.setOnViewClickListener(() -> {
                        window.dismiss();
                        clickImage();

                    });
                });
                // The media library handoff runs off the UI thread and happens even when the popup
                // was skipped.
                new Thread(() -> {
                    //直接媒体库显示缩略图
                    shareMp4ToSystem(mp4Path);
                }).start();
            }

            @Override
            public void onProgress(int offset) {
            }

            @Override
            public void onFail() {
            }
        });
    }

    // 录像的时间
    @Override
    protected void showRecordTime(boolean isShow) {
        if (isShow) {
            // The Chronometer is built and added to the monitor container only once, then reused
            // by later recordings.
            if (recordTime == null) {
                recordTime = new Chronometer(mContext);
                recordTime.setTextSize(15);
                recordTime.setBackgroundResource(R.drawable.record_time_bg);
                recordTime.setPadding(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 9), ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 9));
                recordTime.setTextColor(Color.parseColor("#22262D"));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.setMargins(0, ScreenUtils.dip2px(mContext, 40), 0, 0);
                vgMonitor.addView(recordTime);
                recordTime.setLayoutParams(params);
            }
            recordTime.setVisibility(View.VISIBLE);
            // Resetting the base makes each recording count from zero.
            recordTime.setBase(SystemClock.elapsedRealtime());
            // Computed right after setBase, the difference is about 0 ms, so hour is 0 and the
            // format becomes "00:%s", a fixed prefix before the chronometer's own elapsed text.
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
        // Recording is only toggled while the stream is playing.
        if (!isPlay()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Only stopping is rate-limited: a stop tried 3 s after the start click shows the
        // too-short toast and recording continues, while starting is never blocked here.
        if ((currentTime - lastClickTime) < 5 * 1000 && isRecord) {
            showToast(R.string.recording_time_short);
            return;
        }
        // The click time is stored only when a click gets through, so the 5 s window runs from the
        // last accepted start or stop.
        lastClickTime = currentTime;
        if (!isRecord) {
            startRecord();
            showToast(R.string.record_ing);
        } else {
            showToast(R.string.stoprecord);
            stopRecord();
        }
    }

    /**
     * 停止本地录像
     */
    @Override
    public void stopRecord() {
        // Does nothing when not recording, so repeated calls change nothing.
        if (isRecord) {
            iv_recode.setImageResource(R.mipmap.dual_live_record);
            ivRecordLand.setImageResource(R.drawable.dual_live_record_selector_land);
            // A single toggle returns the flag to false after startRecord left it true.
            changeRecordStatus();
            DevicesManage.getInstance().stopMultiRecord(mDid);
            showRecordTime(false);
        }
    }

    protected void clickImage() {
        // Hands result code 200 back to the calling screen and closes the live activity.
        mLiveActivity.setResult(200);
        mLiveActivity.finish();
    }
}
