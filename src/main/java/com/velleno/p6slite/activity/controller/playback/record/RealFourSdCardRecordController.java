/*
 * Runs SD-card playback for a four-channel device on top of the dual-channel controller. Extra
 * channels 1 to 3 are inserted and removed around the inherited multi-playback, and recording
 * writes one MP4 per channel. Stop, limit release and pause share one teardown order: end any
 * recording, remove channels 3, 2 and 1, then stop multi-playback with getBackChannelArray and the
 * device's channel size.
 */
package com.velleno.p6slite.activity.controller.playback.record;

import android.content.Intent;
import android.view.Gravity;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.activity.controller.playback.callback.RecordCallback;
import com.velleno.p6slite.cmd.record.CmdPlayback;
import com.velleno.p6slite.dialog.DualLiveCapturePopupWindow;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;

public class RealFourSdCardRecordController extends DualSdCardRecordController {


    /**
     * Sends an insert command for channels 1, 2 and 3 without waiting for any reply, then
     * continues with getNetCardInfo.
     */
    @Override
    public void playbackInsert(RecordCallback callback) {
        new CmdPlayback(playbackParam.cmdManager).playbackInsert(playbackParam.did, 1, new CmdCallback() {
            @Override
            public boolean onSuccess(String xml, Intent intent) {
                return false;
            }
        });
        new CmdPlayback(playbackParam.cmdManager).playbackInsert(playbackParam.did, 2, new CmdCallback() {
            @Override
            public boolean onSuccess(String xml, Intent intent) {
                return false;
            }
        });
        new CmdPlayback(playbackParam.cmdManager).playbackInsert(playbackParam.did, 3, new CmdCallback() {
            @Override
            public boolean onSuccess(String xml, Intent intent) {
                return false;
            }
        });
        getNetCardInfo(callback);
    }

    @Override
    public void playbackStop() {
        if (isNotInit(null)) return;
        // Unlike onPause, stopping sets isSDStopped before the teardown.
        isSDStopped = true;
        if (playbackParam.isRecording) openRecord(false);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 3);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 2);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 1);
        DevicesManage.getInstance().tfMultiPlaybackStop(playbackParam.did, getBackChannelArray(), playbackParam.deviceInfo.channelSize);
        for (Monitor monitor : playbackParam.monitorList) {
        }
    }

    @Override
    public void releaseSDWhenLimit() {
        if (isNotInit(null)) return;
        // Same teardown as playbackStop, including setting isSDStopped.
        isSDStopped = true;
        if (playbackParam.isRecording) openRecord(false);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 3);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 2);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 1);
        DevicesManage.getInstance().tfMultiPlaybackStop(playbackParam.did, getBackChannelArray(), playbackParam.deviceInfo.channelSize);
    }


    @Override
    public void reopenSDWhenLimit(RecordCallback callback) {
        // Delegates to DualSdCardRecordController unchanged.
        super.reopenSDWhenLimit(callback);
    }

    @Override
    public void onPause() {
        // Same teardown as playbackStop, but isSDStopped is left untouched.
        if (isNotInit(null)) return;
        if (playbackParam.isRecording) openRecord(false);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 3);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 2);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 1);
        DevicesManage.getInstance().tfMultiPlaybackStop(playbackParam.did, getBackChannelArray(), playbackParam.deviceInfo.channelSize);



    }

    @Override
    public void openRecord(boolean is) {
        // The toast is shown before recording starts or stops.
        showRecordingToast(is);
        if (!is) {
            DevicesManage.getInstance().stopMultiRecord();
        } else {
            // One save path and one "1" are added per channel; a channel size of 4 gives "1111"
            // and four paths for channels 0 to 3. A channel size of 0 gives an empty string and an
            // empty array.
            int channelCount = playbackParam.deviceInfo.getChannelSize();
            StringBuilder channelString = new StringBuilder();
            String[] savePaths = new String[channelCount];
            for (int i = 0; i < channelCount; i++) {
                savePaths[i] = MediaManager.recordPrepareProtocol(playbackParam.mContext, playbackParam.monitor.getDID(), i, playbackParam.deviceInfo.nickName);
                channelString.append(1);
            }
            DevicesManage.getInstance().startMultiRecord(playbackParam.monitor.getDID(), channelString.toString(), savePaths, new OnMp4ConvertOver() {

                @Override
                public void onSuccess(String path) {
                    // The popup is built on the UI thread. Sharing runs on a new thread for every
                    // success, including those whose popup was skipped.
                    playbackParam.mContext.runOnUiThread(() -> {
                        // show the popup at most once every 10 seconds
                        if (System.currentTimeMillis() - startTime < 10000) return;
                        startTime = System.currentTimeMillis();
                        DualLiveCapturePopupWindow popupWindow = new DualLiveCapturePopupWindow(playbackParam.mContext, path);
                        popupWindow.showAtLocation(playbackParam.mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(playbackParam.mContext, 50));
                        // Tapping the popup dismisses it and finishes the activity with result
                        // 200.
                        popupWindow.setOnViewClickListener((() -> {
                            popupWindow.dismiss();
                            playbackParam.mContext.setResult(200);
                            playbackParam.mContext.finish();
                        }));
                    });
                    new Thread(() -> shareMp4ToSystem(path)).start();
                }

                // Time of the last popup shown by this recording's listener. It starts at 0, so
                // the first success always shows a popup, and it is only read and written on the
                // UI thread.
                private long startTime;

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
