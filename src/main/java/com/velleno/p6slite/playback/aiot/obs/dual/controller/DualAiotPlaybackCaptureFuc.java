/*
 * Saves a snapshot of every playback pane at once. Each entry of the real monitor map has its YUV
 * frame converted to a Bitmap and scaled by enlargeImageScaleByCap. Channel 0 is then saved with
 * the inherited screenShots on the main thread. Every other channel goes to
 * MediaManager.saveScreenShot on the IO scheduler. Errors are printed and completion prints a
 * message; the per-item results are ignored.
 */
package com.velleno.p6slite.playback.aiot.obs.dual.controller;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackCaptureFuc;
import com.velleno.p6slite.utils.MediaManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DualAiotPlaybackCaptureFuc extends AiotPlaybackCaptureFuc {

    private ImageView ivCapture;
    private ImageView ivLandCapture;
    protected ViewGroup vgMonitor;

    public DualAiotPlaybackCaptureFuc(View root) {
        super(root);
    }

    @Override
    protected void startCapture() {
        // flatMap merges the per-channel streams, so the order in which channels finish is not
        // fixed.
        Observable.fromIterable(this.monitorView.getRealMonitorMap().entrySet())
                .flatMap(item -> {
                    int requestedChannelId = item.getKey();
                    // Key 0 is emitted on the main thread through observeOn; other keys run on an
                    // IO thread through subscribeOn.
                    if (requestedChannelId == 0) {
                        // 单独处理key=0的项
                        return Observable.just(item)
                                .observeOn(AndroidSchedulers.mainThread())// 在主线程处理
                                .doOnNext(monitor -> {
                                    EasyMonitorView easyMonitorView = monitor.getValue();
                                    Monitor playMonitor = easyMonitorView.getMonitor();
                                    Bitmap bm = Monitor.convertBitmap(playMonitor.m_yuvDatas,
                                            playMonitor.m_width, playMonitor.m_height);
                                    bm = enlargeImageScaleByCap(bm);
                                    // The channel is fixed at 0 here because only key 0 reaches
                                    // this branch.
                                    screenShots(mContext, mDid, 0, bm, mDeviceInfo.nickName);
                                });
                    } else {
                        // The map key is also the channel passed to saveScreenShot.
                        return Observable.just(item) // 处理非key=0的项
                                .subscribeOn(Schedulers.io()) // 在IO线程处理
                                .doOnNext(monitor -> {
                                    EasyMonitorView easyMonitorView = monitor.getValue();
                                    Monitor playMonitor = easyMonitorView.getMonitor();
                                    Bitmap bm = Monitor.convertBitmap(playMonitor.m_yuvDatas,
                                            playMonitor.m_width, playMonitor.m_height);
                                    bm = enlargeImageScaleByCap(bm);
                                    MediaManager.saveScreenShot(mContext, mDid,
                                            item.getKey(), bm, mDeviceInfo.nickName);
                                });
                    }
                })
                .subscribe(
                        monitor -> {
                        }, // 忽略每次的结果
                        throwable -> throwable.printStackTrace(), // 错误处理
                        () -> System.out.println("所有处理完成") // 完成处理
                );
    }

}
