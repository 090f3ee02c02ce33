/*
 * Runs multi-channel recording for the live screen. A click must pass the playing and
 * minimum-length checks; starting then flips the record flag, animates both record icons, asks
 * each channel for a quicker key frame, starts one recording per channel and shows a chronometer
 * over the monitor area. Stopping restores the icons, flips the flag back, stops all channel
 * recordings and hides the timer. When a finished file is reported, a popup offers it on the UI
 * thread, and the file is shared on a background thread.
 */
package com.velleno.p6slite.live.four.controller.realAndFaker;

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
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;

public class FourLiveRecord extends LiveRecord {
    /**
     * Optional; when set, it mirrors the record state onto the "tag_record" function item.
     */
    private LiveFuncAdapter mAdapter;
    protected ImageView iv_recode;
    private Chronometer recordTime;

    public FourLiveRecord(View view, LiveFuncAdapter adapter) {
        super(view);
        this.mAdapter = adapter;
    }

    @Override
    protected void initView() {
        super.initView();
        iv_recode = (ImageView) findViewById(R.id.iv_record);
        vgMonitor = (ViewGroup) findViewById(R.id.layout_live_monitor);
    }

    /**
     * Sends the adapter's record item through checkPermissions instead of toggling recording
     * directly.
     */
    public void adapterClickRecord() {
        checkPermissions();
    }

    @Override
    protected void changeRecordStatus() {
        // Each call flips the flag and pushes it to the portrait icon, the adapter item and the
        // landscape icon. ivRecordLand must already be bound before this runs.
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
        // Three toggles leave the flag flipped once: starting from false it ends true, so the
        // device recording below runs with isRecord set.
        changeRecordStatus();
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
        StringBuilder lls = new StringBuilder();
        // Paths and the mode string both have one entry per channel: with four channels, lls is
        // "1111" and strings holds four prepared paths, with index i for channel i.
        String[] strings = new String[mDeviceInfo.getChannelSize()];
        for (int i = 0; i < mDeviceInfo.getChannelSize(); i++) {
            String capturePath = MediaManager.recordPrepareProtocol(mContext, mDid, i, mDeviceInfo.nickName);
            lls.append("1");
            strings[i] = capturePath;
            // 通知设备端GOP缩短的命令，使得P6加速出录像
            if (mDid.startsWith("p6s---")) {
                P2PNewDevProtocol.getInstance().remoteForceIFrame(mDid, i);
            } else {
                new CmdRemoteForceIFrame(mCmdManager).putRemoteForceIFrame(mDid, i + 1, null);
            }
        }
        DevicesManage.getInstance().startMultiRecord(mDid, lls.toString(), strings, new OnMp4ConvertOver() {

            // Starts at zero, so the first success always shows the popup.
            private long startTime;

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFail() {
                LogUtils.e("mp4_", "onFail");
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.e("mp4_", "onSuccess:" + s);
                mLiveActivity.runOnUiThread(() -> {
                    // A success within 10 seconds of the last shown popup is dropped, so several
                    // channels finishing together raise a single popup.
                    if (System.currentTimeMillis() - startTime < 10000L) {
                        return;
                    }
                    startTime = System.currentTimeMillis();
                    DualLiveCapturePopupWindow window = new DualLiveCapturePopupWindow(mContext, s);
                    window.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(mContext, 50));
                    window.setOnViewClickListener(() -> {
                        window.dismiss();
                        clickImage();
                    });
                });
                // Sharing runs off the UI thread for every success, regardless of the popup
                // throttle above.
                new Thread(() -> shareMp4ToSystem(s)).start();
            }
        });
    }

    @Override
    protected void showRecordTime(boolean isRecord) {
        // The chronometer is built once and reused. It is added to vgMonitor before its params are
        // set, so these params replace the defaults the parent gave it.
        if (isRecord) {
            if (recordTime == null) {
                recordTime = new Chronometer(mContext);
                recordTime.setTextSize(15);
                recordTime.setBackgroundResource(R.drawable.record_time_bg);
                recordTime.setPadding(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 9), ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 9));
                recordTime.setTextColor(Color.parseColor("#22262D"));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.setMargins(0, ScreenUtils.dip2px(mContext, 40), 0, 0);
                vgMonitor.addView(recordTime);
                recordTime.setLayoutParams(params);
            }
            recordTime.setVisibility(View.VISIBLE);
            // 设置开始计时时间
            recordTime.setBase(SystemClock.elapsedRealtime());
            // Read right after setBase, the elapsed time is under a minute, so hour is 0 and the
            // format becomes "00:%s", prefixing the chronometer's own text.
            int hour = (int) ((SystemClock.elapsedRealtime() - recordTime.getBase()) / 1000 / 60);
            recordTime.setFormat("0" + hour + ":%s");
            recordTime.start();
        } else {
            // Hiding only stops the ticking; the view stays attached for reuse on the next start,
            // where setBase resets it.
            recordTime.setVisibility(View.GONE);
            if (recordTime != null) {
                recordTime.stop();
            }
        }
    }

    @Override
    protected void clickRecord() {
        // Clicks while nothing is playing are ignored with no toast.
        if (!isPlay()) {
            return;
        }
        // Only stopping is throttled: a stop within 5 seconds of the last accepted click shows a
        // toast and keeps recording, while a start is always allowed. lastClickTime moves only on
        // accepted clicks.
        long currentTimeMillis = System.currentTimeMillis();
        // 录像至少大于5秒
        if (currentTimeMillis - lastClickTime < 5000 && isRecord) {
            showToast(R.string.recording_time_short);
            return;
        }
        lastClickTime = currentTimeMillis;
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
        // Guarded so that a call while idle does nothing; the animated drawables are replaced by
        // static images before the flag flips back.
        if (isRecord) {
            iv_recode.setImageResource(R.mipmap.dual_live_record);
            ivRecordLand.setImageResource(R.drawable.dual_live_record_selector_land);
            changeRecordStatus();
            DevicesManage.getInstance().stopMultiRecord();
            showRecordTime(false);

        }
    }

    // 点击录像弹窗时退出界面
    protected void clickImage() {
        // Returns result 200 to the caller and closes the live screen; in this code it is called
        // only from the popup's click listener.
        mLiveActivity.setResult(200);
        mLiveActivity.finish();
    }
}
