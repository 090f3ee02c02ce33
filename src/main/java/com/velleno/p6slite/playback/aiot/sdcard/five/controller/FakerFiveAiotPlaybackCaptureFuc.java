/*
 * Saves playback snapshots for the five-view faker layout, where monitor 0 is kept whole and every
 * other monitor is split into two pieces. startCapture turns the real monitor map into an RxJava
 * stream, and flatMap gives each entry its own inner Observable. Entry 0 runs on the main thread
 * and the rest run on the io scheduler. One error handler and one completion log serve all
 * entries.
 */
package com.velleno.p6slite.playback.aiot.sdcard.five.controller;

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

public class FakerFiveAiotPlaybackCaptureFuc extends AiotPlaybackCaptureFuc {

    public FakerFiveAiotPlaybackCaptureFuc(View view) {
        super(view);
    }

    @Override
    protected void startCapture() {
        Observable.fromIterable(monitorView.getRealMonitorMap().entrySet()).flatMap(monitorEntry -> {
            if (monitorEntry.getKey() == 0) {
                return Observable.just(monitorEntry).observeOn(AndroidSchedulers.mainThread()).doOnNext(entry -> {
                    EasyMonitorView monitorImgView = entry.getValue();
                    Monitor monitor = monitorImgView.getMonitor();
                    // Entry 0 is converted straight from its YUV buffer and dimensions rather than
                    // through getBitmapFromMonitor. It is saved unclipped as slot 0.
                    Bitmap monitorBitmap = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
                    monitorBitmap = enlargeImageScaleByCap(monitorBitmap);
                    screenShots(mContext, mDid, 0, monitorBitmap, mDeviceInfo.nickName);
                });
            } else {
                return Observable.just(monitorEntry).subscribeOn(Schedulers.io()).doOnNext(entry -> {

                    EasyMonitorView monitorImgView = entry.getValue();
                    Monitor monitor = monitorImgView.getMonitor();
                    Bitmap monitorBitmap = BitmapUtils.clipRightBitmap(getBitmapFromMonitor(monitor));
                    Bitmap monitorBitmap1 = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(monitor));

                    monitorBitmap = enlargeImageScaleByCap(monitorBitmap);
                    monitorBitmap1 = enlargeImageScaleByCap(monitorBitmap1);

                    // Entry 1 fills slots 1 and 2 and any other key fills slots 3 and 4, so keys 2
                    // and 3 would both write slots 3 and 4.
                    MediaManager.saveScreenShot(mContext, mDid, entry.getKey() == 1 ? 1 : 3, monitorBitmap, mDeviceInfo.nickName);
                    MediaManager.saveScreenShot(mContext, mDid, entry.getKey() == 1 ? 2 : 4, monitorBitmap1, mDeviceInfo.nickName);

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
