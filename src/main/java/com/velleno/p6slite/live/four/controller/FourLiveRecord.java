/*
 * Handles local recording for the four-view live screen on top of the dual-view recorder. Starting
 * a recording first asks the device for a forced key frame, then has DevicesManage write an MP4 to
 * a path prepared by MediaManager. On success it shows a preview popup on the UI thread and shares
 * the file from a background thread. stopRecord restores the record icons, flips the recording
 * state and reports whether DevicesManage stopped the recording.
 */
package com.velleno.p6slite.live.four.controller;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.system.CmdRemoteForceIFrame;
import com.velleno.p6slite.dialog.DualLiveCapturePopupWindow;
import com.velleno.p6slite.live.dual.controller.DualLiveRecord;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;

public class FourLiveRecord extends DualLiveRecord {

    public FourLiveRecord(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        vgMonitor = (ViewGroup) findViewById(R.id.layout_live_monitor);
        ivRecord = findViewById(R.id.btn_live_record);
        iv_recode = (ImageView) findViewById(R.id.iv_record);
        ivRecordLand = (ImageView) findViewById(R.id.land_iv_record);
    }

    @Override
    protected void startRecordForDevice() {
        // DIDs with this prefix request the key frame through P2PNewDevProtocol on the current
        // channel; other devices go through the command manager.
        if (mDid.startsWith("p6s---")){
            P2PNewDevProtocol.getInstance().remoteForceIFrame(mDid, mChannel);
        }else {
            CmdRemoteForceIFrame cmdRemoteForceIFrame = new CmdRemoteForceIFrame(mCmdManager);
            cmdRemoteForceIFrame.putRemoteForceIFrame(mDid, 1, null);
        }
        // Audio is recorded only when AccessUtils reports audio access for this device.
        boolean hasAudio = AccessUtils.hasAudioAccess(mContext, mDeviceInfo);
        String recordFilePath = MediaManager.recordPrepareProtocol(mContext, mDid,getChannel(), mDeviceInfo.nickName);
        DevicesManage.getInstance().startRecord(mDid, getChannel(), recordFilePath, hasAudio, new OnMp4ConvertOver() {
            // startTime begins at 0, so the first onSuccess always shows the popup; after that,
            // popups are throttled to one per 3000 ms.
            private long startTime;
            @Override
            public void onProgress(int progress) {

            }
            @Override
            public void onFail() {
                showToast(R.string.record_fail);
            }

            @Override
            public void onSuccess(String localPath) {
                mLiveActivity.runOnUiThread(() -> {
                    // A second success within 3 s, e.g. 1200 ms later, returns here without a
                    // popup, but sharing below still runs because it sits outside this runnable.
                    if ((System.currentTimeMillis() - startTime) < 3000)
                        return;
                    startTime = System.currentTimeMillis();
                    DualLiveCapturePopupWindow popupWindow = new DualLiveCapturePopupWindow(mContext, localPath);
                    popupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(mContext, 50.0f));
                    // Tapping the popup closes it before opening the image view through
                    // clickImage.
                    popupWindow.setOnViewClickListener(() -> {
                        popupWindow.dismiss();
                        clickImage();
                    });
                });
                new Thread(() -> shareMp4ToSystem(localPath)).start();
            }
        });
    }

    @Override
    public void stopRecord() {
        // Nothing happens when no recording is active; the stopped toast shows only when
        // DevicesManage confirms the stop.
        if (isRecord) {
            iv_recode.setImageResource(R.mipmap.dual_live_record);
            ivRecordLand.setImageResource(R.drawable.dual_live_record_selector_land);
            changeRecordStatus();
            if (DevicesManage.getInstance().stopRecord(mDid)) {
                showToast(R.string.stoprecord);
            }
            showRecordTime(false);
        }
    }
}
