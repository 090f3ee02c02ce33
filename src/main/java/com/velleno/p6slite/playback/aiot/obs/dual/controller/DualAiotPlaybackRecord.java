/*
 * Records all panes at once for OBS playback. startObsRecord prepares one file name per entry in
 * the real monitor map and passes the array to startMultiObsRecord. On success the capture popup
 * is shown and the file is shared on a new thread; on failure a toast is shown. stopObsRecord
 * stops the multi recording and shows a toast.
 */
package com.velleno.p6slite.playback.aiot.obs.dual.controller;

import android.view.View;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackRecord;
import com.velleno.p6slite.utils.MediaManager;

/**
 * Description : 一机双摄OBS回放录像功能类
 */
public class DualAiotPlaybackRecord extends AiotPlaybackRecord {

    public DualAiotPlaybackRecord(View root) {
        super(root);
    }

    @Override
    protected void startObsRecord() {
        StringBuilder channelId = new StringBuilder();
        String[] mkFileName = new String[monitorView.getRealMonitorMap().size()];
        // The loop index 0 to size-1 is used as the channel number, not the map keys.
        for (int i = 0; i < monitorView.getRealMonitorMap().size(); i++) {
            String fileName = MediaManager.recordPrepareProtocol(mContext, mDid, i, mDeviceInfo.nickName);
            channelId.append("1");
            mkFileName[i] = fileName;
        }
        DevicesManage.getInstance().startMultiObsRecord(mkFileName, new OnMp4ConvertOver() {
            @Override
            public void onSuccess(String filePath) {
                // The popup is shown first; sharing then runs on a separate thread, off the
                // calling thread.
                showCapturePopupWindow(filePath);
                // 放到子线程中分享
                new Thread(() -> shareMp4ToSystem(filePath)).start();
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

    @Override
    protected void stopObsRecord() {
        // Stops every pane's recording in one call.
        DevicesManage.getInstance().stopMultiObsRecord();
        showToast(R.string.stoprecord);
    }
}
