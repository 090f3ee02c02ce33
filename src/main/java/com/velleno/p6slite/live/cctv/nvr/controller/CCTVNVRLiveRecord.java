/*
 * Local recording for the selected pane of an NVR live view. startRecord updates the record UI and
 * then starts recording that pane's channel. Before recording, the device is asked for a key
 * frame. When the MP4 is ready, a preview popup is shown on the UI thread and the file is shared
 * to the system on a background thread.
 */
package com.velleno.p6slite.live.cctv.nvr.controller;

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
import com.velleno.p6slite.live.view.EasyCCTVNvrMonitorView;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;

public class CCTVNVRLiveRecord extends LiveRecord {

    private EasyCCTVNvrMonitorView easyCCTVNvrMonitorView;

    public CCTVNVRLiveRecord(View rootView) {
        super(rootView);
    }

    protected ImageView iv_recode;

    @Override
    protected void initView() {
        super.initView();
        easyCCTVNvrMonitorView = (EasyCCTVNvrMonitorView) findViewById(R.id.live_monitor_view);
        iv_recode = (ImageView) findViewById(R.id.iv_record);
        vgMonitor = (ViewGroup) findViewById(R.id.layout_live_monitor);
        tvRecord = (TextView) findViewById(R.id.btn_live_record_text);
    }

    /**
     * Adds a text color change on top of the base status update. The label switches color with
     * isRecord and is skipped if the layout has no record text.
     */
    @Override
    protected void changeRecordStatus() {
        super.changeRecordStatus();
        if (tvRecord != null) {
            tvRecord.setTextColor(isRecord ? mContext.getResources().getColor(R.color.toolbar_view_landscape_bg) : mContext.getResources().getColor(R.color.text_color_ptz));
        }
    }

    /**
     * changeRecordStatus runs first so the UI reflects recording before the device request and
     * timer start.
     */
    @Override
    protected void startRecord() {
        changeRecordStatus();
        startRecordForDevice();
        showRecordTime(true);
    }

    /**
     * The channel is read from the monitor view's current pane on each call. DIDs with the
     * "p6s---" prefix get the key-frame request through P2PNewDevProtocol; others send it as a
     * command with no callback.
     */
    protected void startRecordForDevice() {
        /* 正常录像开始前，先强帧  */
        if (mDid.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().remoteForceIFrame(mDid, easyCCTVNvrMonitorView.getCurChannel());
        } else {
            CmdRemoteForceIFrame cmdRemoteForceIFrame = new CmdRemoteForceIFrame(mCmdManager);
            cmdRemoteForceIFrame.putRemoteForceIFrame(mDid, easyCCTVNvrMonitorView.getCurChannel(), null);
        }

        // Audio is recorded only when AccessUtils grants audio access for this device.
        boolean usingAudio = AccessUtils.hasAudioAccess(mContext, mDeviceInfo);
        String path = MediaManager.recordPrepareProtocol(mContext, mDid, easyCCTVNvrMonitorView.getCurChannel(), mDeviceInfo.nickName);

        DevicesManage.getInstance().startRecord(mDid, easyCCTVNvrMonitorView.getCurChannel(), path, usingAudio, new OnMp4ConvertOver() {
            // startTime starts at 0, so the first success always shows its popup. After that, a
            // success within 3000 ms of the last shown popup is skipped.
            private long startTime;

            @Override
            public void onFail() {
                showToast(R.string.record_fail);
            }

            @Override
            public void onSuccess(String path) {
                // Popup work is posted to the UI thread because it creates and shows views.
                mLiveActivity.runOnUiThread(() -> {
                    if (System.currentTimeMillis() - startTime < 3000) {
                        return;
                    }
                    startTime = System.currentTimeMillis();
                    DualLiveCapturePopupWindow popupWindow = new DualLiveCapturePopupWindow(mContext, path);
                    popupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(mContext, 50));
                    popupWindow.setOnViewClickListener(() -> {
                        popupWindow.dismiss();
                        clickImage();
                    });
                });
                // Sharing runs on a new thread for every success, including those whose popup was
                // skipped.
                new Thread(() -> shareMp4ToSystem(path)).start();
            }

            @Override
            public void onProgress(int process) {

            }
        });
    }

    /**
     * Closes the live activity with result code 200 so the caller can react to the preview tap.
     */
    protected void clickImage() {
        mLiveActivity.setResult(200);
        mLiveActivity.finish();
    }
}
