/*
 * Captures a snapshot of the three-view playback from the single monitor at key 0. The frame is
 * upscaled, then split into right and left halves, and each half is upscaled again. The full frame
 * goes through screenShots on the main thread as index 0. The right and left halves are saved on
 * an I/O thread as indices 1 and 2.
 */
package com.velleno.p6slite.playback.aiot.sdcard.lowpower.controller;

import android.graphics.Bitmap;
import android.view.View;

import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackCaptureFuc;
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.MediaManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AovAiotFakerThreePlaybackCaptureFuc extends AiotPlaybackCaptureFuc {
    public AovAiotFakerThreePlaybackCaptureFuc(View rootView) {
        super(rootView);
    }

    @Override
    protected void startCapture() {

        Bitmap bitmap = getBitmapFromMonitor(monitorView.getRealMonitorMap().get(0).getMonitor());
        bitmap = enlargeImageScaleByCap(bitmap);

        Bitmap imgRight = BitmapUtils.clipRightBitmap(bitmap); // 右
        Bitmap imgLeft = BitmapUtils.clipLeftBitmap(bitmap); // 左
        imgRight = enlargeImageScaleByCap(imgRight);
        imgLeft = enlargeImageScaleByCap(imgLeft);

        // Final copies let both lambdas capture the bitmaps after they have been reassigned.
        final Bitmap b1 = bitmap, b2 = imgRight, b3 = imgLeft;

        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            screenShots(mContext, mDid, 0, b1, mDeviceInfo.nickName);
        });

        Schedulers.io().scheduleDirect(() -> {
            MediaManager.saveScreenShot(mContext, mDid, 1, b2, mDeviceInfo.nickName);
            MediaManager.saveScreenShot(mContext, mDid, 2, b3, mDeviceInfo.nickName);
        });
    }
}
