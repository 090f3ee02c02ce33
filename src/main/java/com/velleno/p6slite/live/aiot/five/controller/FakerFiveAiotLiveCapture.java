/*
 * Saves a snapshot of every live monitor in the map: the entry with key 0 is saved as one whole
 * frame, and each other entry is split into right and left halves that are saved as separate
 * numbered screenshots. Each entry goes through its own inner Observable, and flatMap merges them
 * so the entries are handled independently of each other.
 */
package com.velleno.p6slite.live.aiot.five.controller;

import android.graphics.Bitmap;
import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.live.aiot.controller.AiotLiveCapture;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.MediaManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FakerFiveAiotLiveCapture extends AiotLiveCapture {

    public FakerFiveAiotLiveCapture(View view) {
        super(view);
    }

    @Override
    protected void startCapture() {
        // Only errors and completion are observed; emitted entries are ignored, and an error is
        // printed and ends the whole run.
        Observable.fromIterable(mMonitorView.getRealMonitorMap().entrySet())
                .flatMap(entry -> {
                    // Key 0 runs on the main thread: its YUV frame is converted to a bitmap,
                    // enlarged, and passed to screenShots with index 0.
                    if (entry.getKey() == 0) {
                        return Observable.just(entry)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(observeValue -> {
                                    Monitor monitor = ((EasyMonitorView) observeValue.getValue()).getMonitor();
                                    Bitmap bitmap = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
                                    bitmap = enlargeImageScaleByCap(bitmap);
                                    screenShots(mContext, mDid, 0, bitmap, mDeviceInfo.nickName);
                                });
                    } else {
                        // Every other key is subscribed on the IO scheduler, so these saves run
                        // off the main thread.
                        return Observable.just(entry)
                                .subscribeOn(Schedulers.io())
                                .doOnNext(observeValue -> {
                                    Monitor monitor = ((EasyMonitorView) observeValue.getValue()).getMonitor();
                                    // Each half is clipped from its own call to
                                    // getBitmapFromMonitor on the same monitor.
                                    Bitmap rightBitmap = BitmapUtils.clipRightBitmap(getBitmapFromMonitor(monitor));
                                    Bitmap leftBitmap = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(monitor));
                                    rightBitmap = enlargeImageScaleByCap(rightBitmap);
                                    leftBitmap = enlargeImageScaleByCap(leftBitmap);
                                    // Key 1 saves its halves as indices 1 (right) and 2 (left);
                                    // any other non-zero key saves them as 3 and 4.
                                    MediaManager.saveScreenShot(mContext, mDid, observeValue.getKey() == 1 ? 1 : 3, rightBitmap, mDeviceInfo.nickName);
                                    MediaManager.saveScreenShot(mContext, mDid, observeValue.getKey() == 1 ? 2 : 4, leftBitmap, mDeviceInfo.nickName);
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
