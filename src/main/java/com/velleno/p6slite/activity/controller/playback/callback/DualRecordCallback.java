/*
 * Dual-view record callback that adds an empty list notification carrying a channel count.
 */
package com.velleno.p6slite.activity.controller.playback.callback;

import com.velleno.p6slite.model.RemoteFile;

import java.util.List;

public class DualRecordCallback extends RecordCallback {

    public void onRecordListRemoteFile(int type, List<RemoteFile> remoteFileList, int channelCount) {

    }

}
