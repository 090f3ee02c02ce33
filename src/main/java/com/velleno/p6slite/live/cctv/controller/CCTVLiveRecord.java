/*
 * Starts a local MP4 recording of the device channel and handles the finished file. startRecord
 * updates the record button, asks the device for a key frame, then starts recording through
 * DevicesManage into a path prepared by MediaManager. Audio is recorded only when AccessUtils
 * allows it. On success a preview popup appears near the bottom of the screen and the file is
 * shared to the system on a separate thread. Tapping the popup closes the live activity with
 * result code 200.
 */
package com.velleno.p6slite.live.cctv.controller;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * CCTV Record function control.
 */
public class CCTVLiveRecord extends LiveRecord {

    protected ImageView iv_recode;

    public CCTVLiveRecord(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        // Does not call super.initView(), so only these CCTV layout views are looked up.
        vgMonitor = findViewById(R.id.live_monitor_view);
        ivRecord = findViewById(R.id.btn_live_record);
        ivRecordLand = findViewById(R.id.land_iv_record);
        iv_recode = findViewById(R.id.iv_record);
        tvRecord = findViewById(R.id.btn_live_record_text);
    }

    @Override
    protected void changeRecordStatus() {
        super.changeRecordStatus();
        if (tvRecord != null) {
            // The label takes the highlight color while recording and the normal toolbar text
            // color otherwise.
            tvRecord.setTextColor(isRecord ?
                    mContext.getResources().getColor(R.color.toolbar_view_landscape_bg) :
                    mContext.getResources().getColor(R.color.text_color_ptz));
        }
    }

    @Override
    protected void startRecord() {
        // The button state changes first, then device recording starts, then the timer is shown.
        changeRecordStatus();
        startRecordForDevice();
        showRecordTime(true);
    }

    protected void startRecordForDevice() {
        // Ids starting with "p6s---" request the key frame through P2PNewDevProtocol for the
        // current channel. Any other id sends CmdRemoteForceIFrame with a fixed 1 and no callback.
        if (mDid.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().remoteForceIFrame(mDid, mChannel);
        } else {
            new CmdRemoteForceIFrame(mCmdManager).putRemoteForceIFrame(mDid, 1, null);
        }
        boolean isRecordAudio = AccessUtils.hasAudioAccess(mContext, mDeviceInfo);
        String path = MediaManager.recordPrepareProtocol(mContext, mDid, mChannel, mDeviceInfo.nickName);
        DevicesManage.getInstance().startRecord(mDid, mChannel, path, isRecordAudio, new OnMp4ConvertOver() {
            // Held per callback object and starts at 0, so the first success always shows the
            // popup.
            private long lastClickTime;

            @Override
            public void onSuccess(String path) {
                // Only the popup is throttled. For example, successes 1.5 s apart show one popup,
                // but the shareMp4ToSystem call below runs for both.
                mLiveActivity.runOnUiThread(() -> {
                    // Ignore repeated results within 3 seconds
                    if (System.currentTimeMillis() - lastClickTime < 3000) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    DualLiveCapturePopupWindow liveCapturePopupWindow = new DualLiveCapturePopupWindow(mContext, path);
                    liveCapturePopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(mContext, 50));
                    liveCapturePopupWindow.setOnViewClickListener(() -> {
                        liveCapturePopupWindow.dismiss();
                        clickImage();
                    });
                });
                // Sharing runs on a new thread, so it does not hold up the UI thread that shows
                // the popup.
                new Thread(() -> shareMp4ToSystem(path)).start();
            }

            @Override
            public void onFail() {
                showToast(R.string.record_fail);
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    protected void clickImage() {
        // Result code 200 is returned to the caller before the live screen closes.
        mLiveActivity.setResult(200);
        mLiveActivity.finish();
    }
}
