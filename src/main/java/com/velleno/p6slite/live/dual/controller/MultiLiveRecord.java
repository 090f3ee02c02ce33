/*
 * Records every channel of one device at once through a single multi-record session. For each
 * channel it builds a save path, requests a forced I-frame through one of two command paths, and
 * appends a flag character; the paths and flags then go to DevicesManage.startMultiRecord. Each
 * finished MP4 comes back through onSuccess, which may show a preview popup on the UI thread and
 * always shares the file from a worker thread. stopRecord resets the record icons and ends the
 * session, but only while isRecord is set.
 */
package com.velleno.p6slite.live.dual.controller;

import android.view.Gravity;
import android.view.View;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.system.CmdRemoteForceIFrame;
import com.velleno.p6slite.dialog.DualLiveCapturePopupWindow;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;

@Deprecated
public class MultiLiveRecord extends DualLiveRecord {

    public MultiLiveRecord(View view) {
        super(view);
    }

    @Override
    protected void startRecordForDevice() {
        // One "1" is appended per channel, so a three-channel device sends "111" with a path array
        // of length 3, index i holding channel i's file.
        StringBuilder alarmRecordTypeChannelBuilder = new StringBuilder();
        String[] saveFilePath = new String[mDeviceInfo.getChannelSize()];
        for (int i = 0; i < mDeviceInfo.getChannelSize(); i++) {
            String filePath = MediaManager.recordPrepareProtocol(mContext, mDid, i, mDeviceInfo.nickName);
            alarmRecordTypeChannelBuilder.append("1");
            saveFilePath[i] = filePath;
            // Device IDs with this prefix use the zero-based channel index; all others go through
            // CmdRemoteForceIFrame with a one-based channel, so channel 0 is sent as 1.
            if (mDid.startsWith("p6s---")) {
                P2PNewDevProtocol.getInstance().remoteForceIFrame(mDid, i);
            } else {
                new CmdRemoteForceIFrame(mCmdManager).putRemoteForceIFrame(mDid, i + 1, null);
            }
        }

        DevicesManage.getInstance().startMultiRecord(mDid, alarmRecordTypeChannelBuilder.toString(), saveFilePath, new OnMp4ConvertOver() {
            // Starts at 0, so the first successful file always passes the 10-second check below.
            private long startTime;

            @Override
            public void onSuccess(String filePath) {
                LogUtils.e("mp4_", "onSuccess:" + filePath);
                mLiveActivity.runOnUiThread(() -> {
                    // Popups are throttled: a file finishing less than 10,000 ms after the last
                    // shown popup gets no popup, but it is still shared below.
                    if (System.currentTimeMillis() - startTime < 10 * 1000) {
                        return;
                    }
                    startTime = System.currentTimeMillis();
                    DualLiveCapturePopupWindow popupWindow = new DualLiveCapturePopupWindow(mContext, filePath);
                    popupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(mContext, 50));
                    popupWindow.setOnViewClickListener(() -> {
                        popupWindow.dismiss();
                        clickImage();
                    });
                });
                // Sharing runs off the UI thread and is not affected by the popup throttle.
                new Thread(() -> {
                    shareMp4ToSystem(filePath);
                }).start();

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

    @Override
    public void stopRecord() {
        // Guarded by isRecord, so a repeated stop call changes nothing.
        if (isRecord) {
            iv_recode.setImageResource(R.mipmap.dual_live_record);
            ivRecordLand.setImageResource(R.drawable.dual_live_record_selector_land);
            changeRecordStatus();
            DevicesManage.getInstance().stopMultiRecord();
            showRecordTime(false);
        }
    }
}
