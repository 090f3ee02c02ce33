/*
 * Takes playback snapshots by splitting each monitor's frame into two pieces and saving both, so
 * one monitor fills two numbered screenshot slots. startCapture turns the real monitor map into an
 * RxJava stream, and flatMap gives every entry its own inner Observable. Errors from any entry go
 * to one printStackTrace handler, and a log line marks completion. Entry 0 is processed on the
 * Android main thread and every other entry on the io scheduler, so the saves can finish in any
 * order.
 */
package com.velleno.p6slite.playback.aiot.sdcard.eight.controller;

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

public class FakerEightAiotPlaybackCaptureFuc extends AiotPlaybackCaptureFuc {

    public FakerEightAiotPlaybackCaptureFuc(View view) {
        super(view);
    }

    @Override
    protected void startCapture() {
        Observable.fromIterable(monitorView.getRealMonitorMap().entrySet()).flatMap(monitorEntry -> {
            // Entry 0 moves to the main thread through observeOn. Its first piece is saved through
            // the inherited screenShots rather than MediaManager directly.
            if (monitorEntry.getKey() == 0) {
                return Observable.just(monitorEntry).observeOn(AndroidSchedulers.mainThread()).doOnNext(entry -> {
                    EasyMonitorView monitorImgView = entry.getValue();
                    Monitor monitor = monitorImgView.getMonitor();
                    // getBitmapFromMonitor is called again for each piece rather than once and
                    // shared between the two clips.
                    Bitmap monitorBitmap = BitmapUtils.clipRightBitmap(getBitmapFromMonitor(monitor));
                    Bitmap monitorBitmap1 = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(monitor));

                    monitorBitmap = enlargeImageScaleByCap(monitorBitmap);
                    monitorBitmap1 = enlargeImageScaleByCap(monitorBitmap1);

                    screenShots(mContext, mDid, 0, monitorBitmap, mDeviceInfo.nickName);
                    MediaManager.saveScreenShot(mContext, mDid, 1, monitorBitmap1, mDeviceInfo.nickName);
                });
            } else {
                return Observable.just(monitorEntry).subscribeOn(Schedulers.io()).doOnNext(entry -> {

                    EasyMonitorView monitorImgView = entry.getValue();
                    Monitor monitor = monitorImgView.getMonitor();
                    Bitmap monitorBitmap = BitmapUtils.clipRightBitmap(getBitmapFromMonitor(monitor));
                    Bitmap monitorBitmap1 = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(monitor));

                    monitorBitmap = enlargeImageScaleByCap(monitorBitmap);
                    monitorBitmap1 = enlargeImageScaleByCap(monitorBitmap1);

                    // Slots follow key*2 and key*2+1, so entry 2 saves to slots 4 and 5, in line
                    // with slots 0 and 1 used for entry 0 above.
                    MediaManager.saveScreenShot(mContext, mDid, entry.getKey() * 2, monitorBitmap, mDeviceInfo.nickName);
                    MediaManager.saveScreenShot(mContext, mDid, entry.getKey() * 2 + 1, monitorBitmap1, mDeviceInfo.nickName);

                });
            }
        }).subscribe(monitorEntry -> {
            // do nothing
        }, throwable -> {
            throwable.printStackTrace();
        }, () -> {
            System.out.println("所有处理完成");
        });
    }
}
