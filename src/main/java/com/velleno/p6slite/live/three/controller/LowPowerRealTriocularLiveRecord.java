/*
 * Starts and stops a three-stream recording: startRecordForDevice requests key frames, prepares
 * three output paths and passes them to DevicesManage.startMultiRecord. The callback of that call
 * shows a capture popup and shares each finished MP4. stopRecord resets the record icons and ends
 * the multi-record session.
 */
package com.velleno.p6slite.live.three.controller;

import android.view.Gravity;
import android.view.View;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.system.CmdRemoteForceIFrame;
import com.velleno.p6slite.dialog.DualLiveCapturePopupWindow;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveRecord;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;

public class LowPowerRealTriocularLiveRecord extends FakerTriocularLiveRecord {

    public LowPowerRealTriocularLiveRecord(View rootView, LiveFuncAdapter adapter) {
        super(rootView, adapter);
    }


    @Override
    protected void startRecordForDevice() {
        //触发关键帧
        if (mDid.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().remoteForceIFrame(mDid, mChannel);
        } else {
            new CmdRemoteForceIFrame(mCmdManager).putRemoteForceIFrame(mDid, 1, null);
            new CmdRemoteForceIFrame(mCmdManager).putRemoteForceIFrame(mDid, 2, null);
            new CmdRemoteForceIFrame(mCmdManager).putRemoteForceIFrame(mDid, 3, null);
        }

        AccessUtils.hasAudioAccess(mContext, mDeviceInfo);
        // Paths are built for mChannel, 1 and 2, in that order, and the array passed to
        // startMultiRecord keeps this order.
        String streamPath = MediaManager.recordPrepareProtocol(mContext, mDid, mChannel, mDeviceInfo.nickName);
        String streamPath1 = MediaManager.recordPrepareProtocol(mContext, mDid, 1, mDeviceInfo.nickName);
        String streamPath2 = MediaManager.recordPrepareProtocol(mContext, mDid, 2, mDeviceInfo.nickName);

        DevicesManage.getInstance().startMultiRecord(mDid, "111", new String[]{streamPath, streamPath1, streamPath2}, new OnMp4ConvertOver() {
            // Each recording creates a new callback, so the throttle starts fresh. startTime
            // begins at 0, so the first success always passes the three-second check.
            private long startTime;

            @Override
            public void onSuccess(String mp4Path) {
                // The popup is built on the UI thread. Example: a second success 1200 ms after the
                // first gives 1200 < 3000, so no popup appears.
                mLiveActivity.runOnUiThread(() -> {
                    // 3 秒内只弹出一次
                    if (System.currentTimeMillis() - startTime < 3000) return;
                    startTime = System.currentTimeMillis();
                    DualLiveCapturePopupWindow dualLiveCapturePopupWindow = new DualLiveCapturePopupWindow(mContext, mp4Path);
                    dualLiveCapturePopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(mContext, 50));
                    dualLiveCapturePopupWindow.setOnViewClickListener(() -> {
                        dualLiveCapturePopupWindow.dismiss();
                        clickImage();
                    });
                });
                // Sharing runs on a new background thread for every success and sits outside the
                // UI-thread throttle, so it still happens when the popup is skipped.
                new Thread(() -> {
                    shareMp4ToSystem(mp4Path);
                }).start();
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onProgress(int percent) {
            }
        });
    }

    @Override
    public void stopRecord() {
        // Calling stop while not recording does nothing.
        if (!isRecord) return;
        iv_recode.setImageResource(R.mipmap.dual_live_record);
        ivRecordLand.setImageResource(R.drawable.dual_live_record_selector_land);
        changeRecordStatus();
        // The record icons and recording state are reset before the multi-record session is
        // stopped and the timer hidden.
        DevicesManage.getInstance().stopMultiRecord();
        showRecordTime(false);
    }
}
