/*
 * Saves one screenshot for each entry in the real monitor map. startCapture walks every entry and
 * merges the per-entry streams with flatMap, so saves for different channels finish in no fixed
 * order. Entry 0 holds a frame with two pictures side by side; it is split into right and left
 * halves, which are saved as indices 0 and 1. Every other entry with key k is decoded from its raw
 * YUV buffer and saved as index k + 1, so it never collides with the two indices taken by entry 0.
 */
package com.velleno.p6slite.live.aiot.four.controller;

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

public class FakerFourAiotLiveCapture extends LinearAndGridAiotLiveCapture {

    public FakerFourAiotLiveCapture(View rootView) {
        super(rootView);
    }

    //根据摄像头类型处理单独的截屏
    @Override
    protected void startCapture() {
        Observable.fromIterable(mMonitorView.getRealMonitorMap().entrySet())
                .flatMap(entry -> {
                    final int key = entry.getKey();
                    // Entry 0 is handled after observeOn(mainThread), so its bitmap work and saves
                    // run on the Android main thread; the other entries use subscribeOn(io).
                    if (key == 0) {
                        // 处理主通道的截图
                        return Observable.just(entry)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(mapEntry -> {
                                    EasyMonitorView monitorView = (EasyMonitorView) mapEntry.getValue();
                                    Monitor monitor = monitorView.getMonitor();

                                    // getBitmapFromMonitor is called once for each half, so each
                                    // half is cut from its own fetched frame; the right half is
                                    // saved as index 0 and the left half as index 1.
                                    Bitmap supBitmapScaled = BitmapUtils.clipRightBitmap(getBitmapFromMonitor(monitor));
                                    Bitmap infraredBitmapScaled = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(monitor));

                                    Bitmap billboardSupBitmap = enlargeImageScaleByCap(supBitmapScaled);
                                    Bitmap billboardInfraredBitmap = enlargeImageScaleByCap(infraredBitmapScaled);

                                    screenShots(mContext, mDid, 0, billboardSupBitmap, mDeviceInfo.nickName);
                                    MediaManager.saveScreenShot(mContext, mDid, 1, billboardInfraredBitmap, mDeviceInfo.nickName);
                                });
                    } else {
                        // 处理副通道的截图
                        return Observable.just(entry)
                                .subscribeOn(Schedulers.io())
                                .doOnNext(mapEntry -> {
                                    EasyMonitorView monitorView = (EasyMonitorView) mapEntry.getValue();
                                    Monitor monitor = monitorView.getMonitor();
                                    Bitmap scaledBitmap = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
                                    Bitmap billboardBitmap = enlargeImageScaleByCap(scaledBitmap);
                                    // Example: key 2 is saved as index 3, after the two halves of
                                    // entry 0 have taken indices 0 and 1.
                                    MediaManager.saveScreenShot(mContext, mDid, (int) mapEntry.getKey() + 1, billboardBitmap, mDeviceInfo.nickName);
                                });
                    }
                })
                .subscribe(
                        result -> {
                        },
                        Throwable::printStackTrace,
                        () -> System.out.println("所有处理完成")
                );

    }
}
