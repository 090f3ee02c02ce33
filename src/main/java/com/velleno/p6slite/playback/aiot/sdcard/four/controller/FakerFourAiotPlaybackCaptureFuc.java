/*
 * Saves a screenshot of every playback view in the monitor map, scaled by enlargeImageScaleByCap
 * and tagged with the device id and nickname. startCapture turns the map's entries into one stream
 * and flatMaps each entry into its own single-item Observable, so the per-channel work runs
 * independently and may finish in any order. Channel 0 yields two images and every other channel
 * yields one. Errors are only printed, and the per-entry results are discarded.
 */
package com.velleno.p6slite.playback.aiot.sdcard.four.controller;

import android.graphics.Bitmap;
import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackCaptureFuc;
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.MediaManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FakerFourAiotPlaybackCaptureFuc extends AiotPlaybackCaptureFuc {

    public FakerFourAiotPlaybackCaptureFuc(View rootView) {
        super(rootView);

    }

    @Override
    protected void startCapture() {
        Observable.fromIterable(monitorView.getRealMonitorMap().entrySet())
                .flatMap(entry -> {
                    // Key 0 is the only entry that is split; observeOn moves its work to the
                    // Android main thread, while the other entries run on the io scheduler.
                    if (entry.getKey() == 0) {
                        // Channel 0 holds two pictures side by side; save each half separately
                        return Observable.just(entry)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(e -> {
                                    Monitor monitor = ((EasyMonitorView) e.getValue()).getMonitor();
                                    Bitmap leftBitmap = BitmapUtils.clipRightBitmap(getBitmapFromMonitor(monitor));
                                    Bitmap rightBitmap = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(monitor));
                                    leftBitmap = enlargeImageScaleByCap(leftBitmap);
                                    rightBitmap = enlargeImageScaleByCap(rightBitmap);
                                    // The two halves take screenshot indices 0 and 1, which is why
                                    // the other channels are shifted up by one below.
                                    screenShots(mContext, mDid, 0, leftBitmap, mDeviceInfo.nickName);
                                    MediaManager.saveScreenShot(mContext, mDid, 1, rightBitmap, mDeviceInfo.nickName);
                                });
                    } else {
                        return Observable.just(entry)
                                .subscribeOn(Schedulers.io())
                                .doOnNext(e -> {
                                    Monitor monitor = ((EasyMonitorView) e.getValue()).getMonitor();
                                    // Builds the bitmap straight from the monitor's YUV buffer and
                                    // dimensions rather than through getBitmapFromMonitor.
                                    Bitmap bitmap = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
                                    Bitmap scaleBitmap = enlargeImageScaleByCap(bitmap);
                                    // Key k is saved as index k+1, so key 2 becomes index 3 and no
                                    // channel collides with index 1, which the right half of
                                    // channel 0 uses.
                                    MediaManager.saveScreenShot(mContext, mDid, e.getKey() + 1, scaleBitmap, mDeviceInfo.nickName);
                                });
                    }
                })
                .subscribe(
                        entry -> {
                            // 每个处理完成的Entry都会触发此方法
                        },
                        Throwable::printStackTrace,
                        () -> System.out.println("所有处理完成")
                );
    }
}
