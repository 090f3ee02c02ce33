/*
 * Records the playback of every channel into separate MP4 files at once, replacing the inherited
 * openRecord. Starting builds one output path per channel and a string of one "1" per channel,
 * then passes both to startMultiRecord; stopping calls stopMultiRecord. Each finished file shows a
 * popup on the UI thread and is shared to the system on a new thread.
 */
package com.velleno.p6slite.activity.controller.playback.record;

import android.view.Gravity;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.dialog.DualLiveCapturePopupWindow;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;

public class FakerFourSdCardRecordController extends RealTriocularSdCardRecordController {

    @Override
    public void openRecord(boolean isRecording) {
        // The toast is shown for both starting and stopping.
        showRecordingToast(isRecording);
        if (!isRecording) {
            DevicesManage.getInstance().stopMultiRecord();
        } else {
            int devicChannleCount = playbackParam.deviceInfo.getChannelSize();
            StringBuilder sb = new StringBuilder();
            String[] paths = new String[devicChannleCount];
            // A three-channel device yields the string "111" and three paths, paths[i] holding
            // channel i's file.
            for (int i = 0; i < devicChannleCount; i++) {
                String path = MediaManager.recordPrepareProtocol(playbackParam.mContext, playbackParam.monitor.getDID(), i, playbackParam.deviceInfo.nickName);
                sb.append("1");
                paths[i] = path;
            }
            DevicesManage.getInstance().startMultiRecord(playbackParam.monitor.getDID(), sb.toString(), paths, new OnMp4ConvertOver() {
                private long startTime;

                @Override
                public void onSuccess(String path) {
                    playbackParam.mContext.runOnUiThread(() -> {
                        // startTime starts at 0 and lives per recording call, so the first
                        // finished file always shows the popup, and later ones within 10 seconds
                        // of the last shown popup are skipped.
                        if (System.currentTimeMillis() - startTime < 10000) return;
                        startTime = System.currentTimeMillis();
                        DualLiveCapturePopupWindow popupWindow = new DualLiveCapturePopupWindow(playbackParam.mContext, path);
                        popupWindow.showAtLocation(playbackParam.mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(playbackParam.mContext, 50));
                        // Tapping the popup closes it, sets result 200 and finishes the activity.
                        popupWindow.setOnViewClickListener(() -> {
                            popupWindow.dismiss();
                            playbackParam.mContext.setResult(200);
                            playbackParam.mContext.finish();
                        });
                    });
                    // Sharing runs for every finished file, even when its popup was skipped, and
                    // off the UI thread.
                    new Thread(()->{
                        shareMp4ToSystem(path);
                    }).start();
                }

                @Override
                public void onFail() {

                }

                @Override
                public void onProgress(int i) {

                }
            });
        }
    }
}
