/*
 * Captures the single AOV stream on monitor 0 and saves three images: the full frame, its right
 * clip and its left clip. The full frame goes through screenShots on the main thread as channel 0.
 * The right clip (channel 1) and left clip (channel 2) are saved by MediaManager on an IO thread.
 */
package com.velleno.p6slite.live.aiot.lowpower.controller;

import android.graphics.Bitmap;
import android.view.View;

import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.LinearAndGridAiotLiveCapture;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.MediaManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AOVFakerThreeAiotLiveCapture extends LinearAndGridAiotLiveCapture {

    public AOVFakerThreeAiotLiveCapture(View rootView) {
        super(rootView);
    }
    @Override
    protected void startCapture() {
        // Monitor key 0 must exist in the real monitor map, because its monitor supplies the
        // frame.
        EasyMonitorView easyMonitorView = mMonitorView.getRealMonitorMap().get(0);
        Bitmap rightBitmap;
        Bitmap leftBitmap;

        // The frame is scaled once before clipping, and each clip is then scaled again on its own.
        Bitmap bitmap = enlargeImageScaleByCap(getBitmapFromMonitor(easyMonitorView.getMonitor()));
        Bitmap rightClipBitmap = BitmapUtils.clipRightBitmap(bitmap);
        Bitmap leftClipBitmap = BitmapUtils.clipLeftBitmap(bitmap);
        rightBitmap = enlargeImageScaleByCap(rightClipBitmap);
        leftBitmap = enlargeImageScaleByCap(leftClipBitmap);

        // The two scheduled tasks run independently, so the order in which the full frame and the
        // clips are saved is not fixed.
        AndroidSchedulers.mainThread().scheduleDirect(() ->{
            screenShots(mContext, mDid, 0, bitmap, mDeviceInfo.nickName);
        });
        Schedulers.io().scheduleDirect(() -> {
            MediaManager.saveScreenShot(mContext, mDid, 1, rightBitmap, mDeviceInfo.nickName);
            MediaManager.saveScreenShot(mContext, mDid, 2, leftBitmap, mDeviceInfo.nickName);
        });
    }
}
