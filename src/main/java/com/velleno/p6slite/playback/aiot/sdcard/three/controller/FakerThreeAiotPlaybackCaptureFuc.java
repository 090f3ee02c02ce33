/*
 * Takes a snapshot from every monitor in the view's map using an RxJava stream that splits the
 * work by key. The key 0 monitor is decoded from its YUV data, upscaled, and passed to screenShots
 * on the main thread as index 0. Each other monitor is split into right and left halves, upscaled,
 * and saved on an I/O thread as indices 1 and 2.
 */
package com.velleno.p6slite.playback.aiot.sdcard.three.controller;

import android.graphics.Bitmap;
import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackCaptureFuc;
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.MediaManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FakerThreeAiotPlaybackCaptureFuc extends AiotPlaybackCaptureFuc {
    public FakerThreeAiotPlaybackCaptureFuc(View rootView) {
        super(rootView);
    }

    @Override
    protected void startCapture() {
        Observable.fromIterable(monitorView.getRealMonitorMap().entrySet())
                .flatMap(entry -> {
                    int key = entry.getKey();
                    // Key 0 switches to the main thread with observeOn before its frame is decoded
                    // and passed to screenShots.
                    if (key == 0) {
                        return Observable.just(entry)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(entry1 -> {
                                    Monitor monitor = entry1.getValue().getMonitor();
                                    Bitmap bitmap = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
                                    bitmap = enlargeImageScaleByCap(bitmap);
                                    screenShots(mContext, mDid, 0, bitmap, mDeviceInfo.nickName);
                                });

                    } else {
                        return Observable.just(entry)
                                .subscribeOn(Schedulers.io())
                                .doOnNext(entry1 -> {
                                    Monitor monitor = entry1.getValue().getMonitor();
                                    // Each half gets its own call to getBitmapFromMonitor rather
                                    // than sharing one bitmap.
                                    Bitmap imgRight = BitmapUtils.clipRightBitmap(getBitmapFromMonitor(monitor)); // 右
                                    Bitmap imgLeft = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(monitor)); // 左
                                    imgRight = enlargeImageScaleByCap(imgRight);
                                    imgLeft = enlargeImageScaleByCap(imgLeft);
                                    MediaManager.saveScreenShot(mContext, mDid, 1, imgRight, mDeviceInfo.nickName);
                                    MediaManager.saveScreenShot(mContext, mDid, 2, imgLeft, mDeviceInfo.nickName);
                                });
                    }
                })
                .subscribe(
                        entry -> { },     //处理结果
                        error -> error.printStackTrace(),  //错误处理
                        () -> System.out.println("所有处理完成")  //处理完成
                );
    }
}
