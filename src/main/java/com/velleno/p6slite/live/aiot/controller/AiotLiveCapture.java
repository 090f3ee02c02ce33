/*
 * Takes snapshots of the live video. Each monitor's current YUV frame becomes a bitmap, is scaled
 * to the size the device's capabilities list for its source resolution, and is saved through
 * MediaManager. The capability record comes from the FList cache, or is fetched from the device
 * during view setup, so captures taken before it arrives are saved unscaled. Saving the first
 * monitor's frame also shows a preview popup, and tapping the popup finishes the live activity
 * with result 200. saveScreenshotForHome saves every monitor without scaling and sends a broadcast
 * when the first one succeeds.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.live.aiot.view.AiotLiveCapturePopupWindow;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.Resolution;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.SafeDelay;
import com.velleno.p6slite.utils.ScreenUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class AiotLiveCapture extends BaseAiotLiveController {
    protected ViewGroup vgMonitor;
    protected View ivCapture;
    protected ImageView ivCaptureLand;
    protected DEV_CAP devCap;

    public AiotLiveCapture(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        ivCapture = findViewById(R.id.btn_live_capture);
        ivCaptureLand = (ImageView) findViewById(R.id.land_iv_capture);
        vgMonitor = (ViewGroup) findViewById(R.id.layout_live_monitor);


        devCap = FList.getInstance().getCap(mDid);
        // A missing cached record triggers an asynchronous fetch; its callback stores the record
        // both in FList and in devCap for later captures.
        if (devCap == null) {
            DeviceCapCallback callback = new DeviceCapCallback() {
                @Override
                public void onSuccess(DEV_CAP cap) {
                    FList.getInstance().addCap(mDid,cap);
                    devCap = cap;
                }
            };
            // IPC devices and other devices use different fetch overloads.
            if (DeviceUtils.isIPC(FList.getInstance().getDeviceInfoById(mDid))){
                DeviceCapManager.INSTANCE.getDeviceCapAndUpdate(mDid,mCmdManager,mCmdHandler,callback);
            }else {
                DeviceCapManager.INSTANCE.getDeviceCapAndUpdate(mDid,1,mCmdManager,mCmdHandler,callback);
            }
        }
    }

    @Override
    public void initData() {
        ivCapture.setOnClickListener(view -> clickCapture());
        ivCaptureLand.setOnClickListener(view -> clickCapture());
    }

    protected void clickCapture() {
        FragmentActivity activity = (FragmentActivity) mContext;
        if (!PermissionUtils.hasStoragePermission(activity)) {
            // Jumping back to the main screen is suspended while the permission prompt may be
            // showing, and the callback restores it whatever the outcome.
            setCanJumpMain(false);
            setCanJumpMainByPause(false);

        }
        PermissionUtils.checkStoragePermission(activity, granted -> {
            setCanJumpMain(true);
            setCanJumpMainByPause(true);
            // A refused permission ends the capture without any message.
            if (granted) {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    showToast(R.string.tips_no_sdcard);
                else {
                    startCapture();
                }
            }
        });
    }

    protected void startCapture() {
        Observable.fromIterable(mMonitorView.getRealMonitorMap().entrySet())
                .flatMap(entryItem -> {
                    // Monitor 0 drives the popup and toasts, so it is handled on the main thread;
                    // other monitors are converted and saved on the io scheduler with no user
                    // feedback.
                    if (entryItem.getKey() == 0) {
                        return Observable.just(entryItem).observeOn(AndroidSchedulers.mainThread()).doOnNext(integerMonitorEntry -> {
                            Monitor m = integerMonitorEntry.getValue().getMonitor();
                            Bitmap bitmap = enlargeImageScaleByCap(Monitor.convertBitmap(m.m_yuvDatas, m.m_width, m.m_height));
                            screenShots(mContext, mDid, 0, bitmap, mDeviceInfo.nickName);
                        });
                    } else {
                        return Observable.just(entryItem).subscribeOn(Schedulers.io()).doOnNext(integerMonitorEntry -> {
                            Monitor m = integerMonitorEntry.getValue().getMonitor();
                            Bitmap bitmap = enlargeImageScaleByCap(Monitor.convertBitmap(m.m_yuvDatas, m.m_width, m.m_height));
                            MediaManager.saveScreenShot(mContext, mDid, integerMonitorEntry.getKey(), bitmap, mDeviceInfo.nickName);
                        });
                    }
                })
                .subscribe(item -> {
                            // 处理每个数据项
                        },
                        Throwable::printStackTrace,
                        () -> {
                            System.out.println("所有处理完成");
                        }
                );
    }


    protected void screenShots(Context context, String did, int position, Bitmap bitmap, String deviceName) {
        if (MediaManager.saveScreenShot(context, did, position, bitmap, deviceName)) {
            // The portrait capture button stays disabled until SafeDelay runs the re-enable task.
            ivCapture.setEnabled(false);
            AiotLiveCapturePopupWindow cpw = new AiotLiveCapturePopupWindow(mContext, bitmap);
            cpw.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(context, 50));
            cpw.setOnViewClickListener(() -> {
                cpw.dismiss();
                clickImage();
            });
            SafeDelay.delay(3, () -> ivCapture.setEnabled(true));
            showToast(R.string.tips_snapshot_ok);
        } else {
            showToast(R.string.tips_snapshot_failed);
        }
    }

    protected ImageView generateCaptureImage(Context context, Bitmap bitmap, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot set to true, inflate returns the parent, so the image is looked up
        // inside the parent.
        View view = inflater.inflate(R.layout.layout_live_capture_image, parent, true);
        ImageView iv = view.findViewById(R.id.live_capture_image);
        iv.setImageBitmap(bitmap);
        return iv;
    }

    protected void clickImage() {
        mLiveActivity.setResult(200);
        mLiveActivity.finish();
    }

    public void saveScreenshotForHome() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToast(R.string.tips_no_sdcard);
        } else {
            Map<Integer, EasyMonitorView> monitorMap = mMonitorView.getRealMonitorMap();
            if (!monitorMap.isEmpty()) {
                for (Integer index : monitorMap.keySet()) {
                    EasyMonitorView monitorView = monitorMap.get(index);
                    if (monitorView != null) {
                        Monitor m = monitorView.getMonitor();
                        Bitmap bitmap = Monitor.convertBitmap(m.m_yuvDatas, m.m_width, m.m_height);
                        // Frames here are saved at their source size, with no capability scaling.
                        if (MediaManager.saveScreenShotByDevice(mContext, mDid, index, bitmap, mDeviceInfo.nickName)) {
                            // Only the first monitor's success is broadcast, with the device ID
                            // under "DID".
                            if (index == 0) {
                                Intent intent = new Intent();
                                intent.putExtra("DID", mDid);
                                intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
                                MyApplication.app.sendBroadcast(intent);
                            }
                        }
                    }
                }
            }
        }
    }

    protected Bitmap enlargeImageScaleByCap(Bitmap originBitmap) {
        if (originBitmap == null) return null;
        // Scaling needs UI snapshot support and a resolution list, and the first entry whose
        // source size equals the frame wins: a 1280x720 frame with an entry mapping 1280x720 to
        // 1920x1080 is saved at 1920x1080.
        if (devCap != null && devCap.AppUISnapshotSupport && devCap.ResList != null) {
            for (Resolution resolution : devCap.ResList) {
                if (resolution.getSrcWidth() == originBitmap.getWidth() &&
                        resolution.getSrcHeight() == originBitmap.getHeight()) {
                    return MediaManager.scaleImage(originBitmap, resolution.getDstWidth(), resolution.getDstHeight());
                }
            }
        }
        // When nothing matches, or the capabilities have not arrived yet, the frame keeps its
        // original size.
        return originBitmap;
    }

    protected Bitmap getBitmapFromMonitor(Monitor m) {
        return Monitor.convertBitmap(m.m_yuvDatas, m.m_width, m.m_height);
    }
}
