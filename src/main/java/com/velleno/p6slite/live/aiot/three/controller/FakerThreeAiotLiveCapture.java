/*
 * Saves screenshots from every entry in the monitor view's real-monitor map. Entry key 0 is
 * converted from its raw YUV frame and saved as channel 0 on the main thread. Every other entry's
 * picture is split into right and left halves, which are saved as channels 1 and 2 on an IO
 * thread. Each picture is enlarged by enlargeImageScaleByCap before it is written. flatMap merges
 * the per-entry streams, so the saves can finish in any order.
 */
package com.velleno.p6slite.live.aiot.three.controller;

import android.graphics.Bitmap;
import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.LinearAndGridAiotLiveCapture;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.MediaManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FakerThreeAiotLiveCapture extends LinearAndGridAiotLiveCapture {
    public FakerThreeAiotLiveCapture(View mRootView) {
        super(mRootView);
    }

    @Override
    protected void startCapture() {
        Observable.fromIterable(mMonitorView.getRealMonitorMap().entrySet())
                .flatMap(entry -> {
                    // Key 0 returns from this branch, so it never reaches the split path below.
                    if (entry.getKey() == 0) {
                        return Observable.just(entry)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(monitorEntry -> {
                                    Monitor monitor = monitorEntry.getValue().getMonitor();
                                    Bitmap bitmap = Monitor.convertBitmap(
                                            monitor.m_yuvDatas,
                                            monitor.m_width,
                                            monitor.m_height
                                    );
                                    bitmap = enlargeImageScaleByCap(bitmap);
                                    screenShots(mContext, mDid, 0, bitmap, mDeviceInfo.nickName);
                                });
                    }
                    // Non-zero keys subscribe on the IO scheduler, so fetching, clipping, scaling
                    // and saving the halves run off the main thread.
                    return Observable.just(entry)
                            .subscribeOn(Schedulers.io())
                            .doOnNext(otherEntry -> {
                                Monitor monitor = otherEntry.getValue().getMonitor();

                                // The monitor bitmap is fetched separately for each half. The
                                // right half is stored as channel 1 and the left half as channel
                                // 2.
                                Bitmap rightBitmap = BitmapUtils.clipRightBitmap(
                                        getBitmapFromMonitor(monitor)
                                );
                                Bitmap leftBitmap = BitmapUtils.clipLeftBitmap(
                                        getBitmapFromMonitor(monitor)
                                );

                                Bitmap rightBitmap2 = enlargeImageScaleByCap(rightBitmap);
                                Bitmap leftBitmap2 = enlargeImageScaleByCap(leftBitmap);

                                MediaManager.saveScreenShot(mContext, mDid, 1, rightBitmap2, mDeviceInfo.nickName);
                                MediaManager.saveScreenShot(mContext, mDid, 2, leftBitmap2, mDeviceInfo.nickName);
                            });
                })
                .subscribe(
                        result -> {},
                        error -> error.printStackTrace(),
                        () -> System.out.println("所有处理完成")
                );
    }


}
