/*
 * Adapts the dual SD-card playback controller to a device whose playback is inserted and removed
 * on slots 1 and 2 and played and recorded across several channels at once. Stop, limit release
 * and pause share the same teardown: end any local recording, remove slot 2 then slot 1, and stop
 * multi-channel TF playback for the channels from getBackChannelArray. Recording writes one file
 * per channel through DevicesManage's multi-record.
 */
package com.velleno.p6slite.activity.controller.playback.record;

import android.content.Intent;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.activity.controller.playback.callback.RecordCallback;
import com.velleno.p6slite.cmd.record.CmdPlayback;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.utils.MediaManager;

public class RealTriocularSdCardRecordController extends DualSdCardRecordController {
    /**
     * Both insert commands are sent without waiting for a reply. Their success callbacks do
     * nothing and return false, and getNetCardInfo runs right after.
     */
    @Override
    public void playbackInsert(RecordCallback callback) {
        new CmdPlayback(playbackParam.cmdManager).playbackInsert(playbackParam.did, 1, new CmdCallback() {
            @Override
            public boolean onSuccess(String s, Intent intent) {
                return false;
            }
        });
        new CmdPlayback(playbackParam.cmdManager).playbackInsert(playbackParam.did, 2, new CmdCallback() {
            @Override
            public boolean onSuccess(String s, Intent intent) {
                return false;
            }
        });
        getNetCardInfo(callback);
    }

    @Override
    public void playbackStop() {
        if (isNotInit(null)) return;
        // playbackStop and releaseSDWhenLimit set isSDStopped; onPause does not.
        isSDStopped = true;
        // Recording is stopped first, while the playback streams are still in place.
        if (playbackParam.isRecording) openRecord(false);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 2);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 1);
        DevicesManage.getInstance().tfMultiPlaybackStop(playbackParam.did, getBackChannelArray(), playbackParam.deviceInfo.channelSize);
        for (Monitor monitor : playbackParam.monitorList) {
        }
    }

    @Override
    public void releaseSDWhenLimit() {
        if (isNotInit(null)) return;
        isSDStopped = true;
        if (playbackParam.isRecording) openRecord(false);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 2);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 1);
        DevicesManage.getInstance().tfMultiPlaybackStop(playbackParam.did, getBackChannelArray(), playbackParam.deviceInfo.channelSize);
    }

    @Override
    public void reopenSDWhenLimit(RecordCallback callback) {
        super.reopenSDWhenLimit(callback);
    }

    @Override
    public void onPause() {
        // Same teardown as releaseSDWhenLimit, except isSDStopped is left unchanged.
        if (isNotInit(null)) return;
        if (playbackParam.isRecording) openRecord(false);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 2);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 1);
        DevicesManage.getInstance().tfMultiPlaybackStop(playbackParam.did, getBackChannelArray(), playbackParam.deviceInfo.channelSize);
    }

    @Override
    public void openRecord(boolean isRecording) {
        // The toast is shown for both starting and stopping. Stopping ends the multi-record for
        // every channel at once.
        showRecordingToast(isRecording);
        if (!isRecording) {
            DevicesManage.getInstance().stopMultiRecord();
        } else {
            // One path and one "1" flag are built per channel, from 0 to channelSize-1, so every
            // channel is recorded. For example, channelSize 3 gives "111" and three paths. All
            // paths use playbackParam.monitor's DID.
            int channelSize = playbackParam.deviceInfo.getChannelSize();
            StringBuilder isRecordSetBuilder = new StringBuilder();
            String[] recordPath = new String[channelSize];
            for (int channel = 0; channel < channelSize; channel++) {
                String file = MediaManager.recordPrepareProtocol(playbackParam.mContext,
                        playbackParam.monitor.getDID(),
                        channel,
                        playbackParam.deviceInfo.nickName);
                isRecordSetBuilder.append("1");
                recordPath[channel] = file;
            }
            DevicesManage.getInstance().startMultiRecord(playbackParam.monitor.getDID(), isRecordSetBuilder.toString(), recordPath, new OnMp4ConvertOver() {
                @Override
                public void onSuccess(String path) {
                    // Sharing each converted MP4 runs on a new thread, off the callback's thread.
                    // Failure and progress are ignored.
                    new Thread(() -> shareMp4ToSystem(path)).start();
                }

                @Override
                public void onFail() {
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        }
    }
}
