/*
 * Reacts to download-complete broadcasts, but only for the download whose ID is held in
 * MyApplication.downloadId. It then looks up that download's status and passes the status to
 * DownloadManagerUtil.
 */
package com.velleno.p6slite.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.utils.DownloadManagerUtil;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // "extra_download_id" is the key Android's DownloadManager uses for the finished
        // download's ID. A missing extra gives -1.
        long downloadId = intent.getLongExtra("extra_download_id", -1L);
        if (downloadId == MyApplication.downloadId) {
            int downloadStatus = DownloadManagerUtil.getDownloadStatus(context, downloadId);
            DownloadManagerUtil.checkDownloadStatus(context, downloadStatus);
        }
    }

}
