/*
 * Runs a QR code scanning screen built on MPScanner. The camera preview goes into mTextureView,
 * ScanView supplies the finder frame and buttons, and decoded text is passed to handleDecode for
 * subclasses to act on. setUpListeners creates the scanner and then checks the camera permission;
 * once the permission is granted, onPermissionGranted calls startScan. The listener's onStart
 * limits recognition to the finder rectangle. A result without text, including a gallery image
 * that yields none, schedules a new scan after three seconds. isPaused, isScanning, isFirstStart
 * and isPermissionGranted together decide when pausing stops the camera and when resuming opens it
 * again.
 */
package com.velleno.p6slite.view.scan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.alipay.android.phone.scancode.export.adapter.MPRecognizeType;
import com.alipay.android.phone.scancode.export.adapter.MPScanError;
import com.alipay.android.phone.scancode.export.adapter.MPScanResult;
import com.alipay.android.phone.scancode.export.adapter.MPScanner;
import com.alipay.android.phone.scancode.export.listener.MPScanListener;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.guide.NoviceVideoGuideActivity;
import com.velleno.p6slite.dialog.TipsSuspensionDialog;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.SoundPoolUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.scan.utils.Utils;

import java.util.List;

public class CustomScanActivity extends BaseActivity {

    private static final int REQUEST_CODE_PERMISSION = 1;
    private static final int REQUEST_CODE_PHOTO = 2;

    /**
     * Request code for the app settings screen; coming back from it runs the permission check
     * again.
     */
    private static final int REQUEST_SETTING = 1006;

    private final String TAG = "CustomScanActivity";

    protected ScanView mScanView;
    protected TextView tip_tv;
    private TextView tv_xins;
    private APTextureView mTextureView;
    private LinearLayout mTorchBtn;

    private MPScanner mpScanner;
    /**
     * True after a start call succeeds, false after stopScan or a failed start; onPause stops the
     * camera only when it is set.
     */
    private boolean isScanning;
    /**
     * Set in onPause so that scanner callbacks arriving afterwards skip their UI work.
     */
    private boolean isPaused;

    /**
     * Hook for subclasses to show or hide the add-device tip.
     */
    protected 	void showAddDeviceTips(boolean flag){
        UIUtils.setVisibility(tip_tv, flag);
    }

    protected 	void showBeginnerTutorialTips(boolean flag){
        UIUtils.setVisibility(tv_xins, flag);
    }

    private SoundPoolUtils soundPoolUtils;

    /**
     * Computed once by initScanRect and reused on every later start callback.
     */
    private Rect scanRect;

    /**
     * Must run before setUpListeners, which uses mScanView, tv_xins and the buttons found through
     * the views looked up here.
     */
    @Override
    public void setUpView() {
        setRootBackground(R.color.transparent40);
        hideCommonTitle();
        mTextureView = (APTextureView) findViewById(R.id.surface_view);
        mScanView = (ScanView) findViewById(R.id.scan_view);
        tip_tv = mScanView.findViewById(R.id.tip_tv);
        tv_xins = mScanView.findViewById(R.id.tv_xins);//查看新手视频指引

        soundPoolUtils = new SoundPoolUtils();
        // Loads the sound that playDi plays.
        soundPoolUtils.initVoice(mContext);
    }

    /**
     * 获取扫描预览view
     *
     * @return 扫描预览view
     */
    protected View getScanPreviewView() {
        return mTextureView;
    }

    /**
     * 获取外框View
     *
     * @return 用户自定义的外框view
     */
    protected View getScanFinderView() {
        return mScanView.getFinderView();
    }

    @Override
    public void setUpListeners() {
        // The scanner must exist before checkCameraPermission, because a permission already
        // granted leads straight to startScan on it.
        initMPScanner();
        checkCameraPermission();

        mScanView.findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImageFromGallery();
            }
        });

        mScanView.findViewById(R.id.torch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTorch();
            }
        });

        mScanView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mScanView.findViewById(R.id.tip_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTips();
            }
        });

        mpScanner.setMPScanListener(new MPScanListener() {
            @Override
            public void onConfiguration() {
                // Gives the texture view to the scanner for the camera preview.
                mpScanner.setDisplayView(mTextureView);
            }

            @Override
            public void onStart() {
                // Skips the UI work if the activity was paused before this callback arrived; the
                // work is posted to the UI thread because it touches views.
                if (!isPaused) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                // Applies the scan region and preview zoom before ScanView is told
                                // that scanning started.
                                initScanRect();
                                mScanView.onStartScan();
                            }
                        }
                    });
                }
            }

            @Override
            public void onSuccess(List<MPScanResult> mpScanResult) {
                // onScanSuccess moves the result handling to the UI thread.
                onScanSuccess(mpScanResult);
            }

            @Override
            public void onError(MPScanError error) {
                if (!isPaused) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.toast(CustomScanActivity.this,getString(R.string.camera_open_error));
                        }
                    });
                }
            }
        });

        tv_xins.setOnClickListener(v -> {
            jumpToBeginnerTutorial();
        });
    }

    protected void jumpToBeginnerTutorial(){
        // Ignores a tap that DoubleClickAble judges too soon after the last, so that tap does not
        // open the guide screen.
        if(!DoubleClickAble.isFastDoubleClick()) {
            Intent inte = new Intent(CustomScanActivity.this, NoviceVideoGuideActivity.class);
            startActivity(inte);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before stopping so that late callbacks see the pause.
        isPaused = true;
        if (isScanning) {
            // stopScan also clears isFirstStart, which allows later resumes to restart the camera.
            stopScan();
        }

    }



    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // The first resume does not start scanning; the initial start comes through the permission
        // check. Later resumes restart only if the permission was granted.
        if (!isFirstStart) {
            if (isPermissionGranted) {
                startScan();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mpScanner.release();
        MyApplication.isNotDisconnectAll = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION: {
                // Uses the shorter length so neither array is read past its end; only the first
                // CAMERA entry decides, and then the loop stops.
                int size = Math.min(permissions.length, grantResults.length);

                for (int i = 0; i < size; ++i) {
                    if (TextUtils.equals(permissions[i], Manifest.permission.CAMERA)) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            showPermissionTipsDialog();
                        } else {
                            onPermissionGranted();
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PHOTO:
                if (null != data) {
                    Uri uri = data.getData();
                    // Gallery pick: the image is decoded and scanned; when no data comes back,
                    // nothing happens here.
                    scanFromUri(uri);
                }
                break;
            case REQUEST_SETTING:
                // Back from app settings: the permission may have changed, so it is checked again,
                // which either starts the scan or asks once more.
                checkCameraPermission();
                break;
            default:
                // Every other request code ends in doOtherActivityResult, which finishes this
                // screen in all cases.
                doOtherActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Passes a DID extra back under the key content. With data but no DID, the result is RESULT_OK
     * without that extra; with no data, no result is set before finish.
     */
    protected void doOtherActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String did = data.getStringExtra("DID");
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(did)) {
                intent.putExtra("content", did);
            }

            setResult(RESULT_OK, intent);
        }

        finish();
    }

    /**
     * Receives the decoded text on the UI thread; it is empty here, so a subclass decides what a
     * successful scan does.
     */
    protected void handleDecode(String result) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void pickImageFromGallery() {
        // Raised before leaving for the gallery and lowered again in onDestroy.
        MyApplication.isNotDisconnectAll = true;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    protected void switchTorch() {
        mpScanner.switchTorch();
    }


    private void initMPScanner() {
        mpScanner = new MPScanner(this);
        // Limits recognition to QR codes.
        mpScanner.setRecognizeType(MPRecognizeType.QR_CODE);
    }

    private void onScanSuccess(final List<MPScanResult> mpResult) {
        // Takes the first result that is non-null and has non-empty text; a null list, or no such
        // entry, leaves null, and null restarts scanning.
        MPScanResult qrResult = null;
        if (mpResult != null) {
            for (MPScanResult scanResult : mpResult) {
                if (scanResult != null && !TextUtils.isEmpty(scanResult.getText())) {
                    qrResult = scanResult;
                    break;
                }
            }
        }
        onScanSuccess(qrResult);
    }

    private void onScanSuccess(final MPScanResult qrResult) {
        // Posted to the UI thread because scanFromUri calls this from its worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (qrResult == null) {
                    reStartScan();
                } else {
                    LogUtils.e("TAG","result : " +qrResult.getText());
                    handleDecode(qrResult.getText());
                }
            }
        });
    }


    private void initScanRect() {
        if (scanRect == null) {
            // ScanView derives the rectangle from the camera and the preview size; caching it
            // means later starts skip this work and the zoom below.
            scanRect = mScanView.getScanRect(mpScanner.getCamera(), mTextureView.getWidth(), mTextureView.getHeight());
            float cropWidth = mScanView.getCropWidth();

            LoggerFactory.getTraceLogger().debug(TAG, "cropWidth: " + cropWidth);

            // A crop width of zero or less leaves the preview unscaled.
            if (cropWidth > 0) {
                WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                float width = wm.getDefaultDisplay().getWidth();
                float height = wm.getDefaultDisplay().getHeight();

                float previewScale = 1f;
                if (cropWidth != width) {
                    // Zooms so the crop width fills the display width, clamped to 1–1.5. A display
                    // of 1080 with crop 800 gives 1.35; crop 600 gives 1.8, clamped to 1.5; crop
                    // 1200 gives 0.9, raised to 1.0.
                    previewScale = width / cropWidth;
                }
                if (previewScale < 1.0f) {
                    previewScale = 1.0f;
                }
                if (previewScale > 1.5f) {
                    previewScale = 1.5f;
                }

                LoggerFactory.getTraceLogger().debug(TAG, "previewScale: " + previewScale);

                Matrix matrix = new Matrix();
                // Scales around the display centre so the zoomed preview stays centred.
                matrix.setScale(previewScale, previewScale, width / 2, height / 2);
                mTextureView.setTransform(matrix);
            }
        }
        // Applied on each start callback, including restarts, using the cached rectangle.
        mpScanner.setScanRegion(scanRect);
    }

    protected void reStartScan(){
        // Waits three seconds, then calls startScan rather than openCameraAndStartScan; a failure
        // is logged and clears isScanning.
        mCmdHandler.postDelayed(() -> {
            try {
                mpScanner.startScan();
                isScanning = true;
            } catch (Exception e) {
                isScanning = false;
                LoggerFactory.getTraceLogger().error(TAG, "startScan: Exception " + e.getMessage());
            }
        }, 3000);
    }


    private void startScan() {
        try {
            // Opens the camera and starts decoding in one call; the exception is caught, so a
            // failure only logs and leaves isScanning false.
            mpScanner.openCameraAndStartScan();
            isScanning = true;
        } catch (Exception e) {
            isScanning = false;
            LoggerFactory.getTraceLogger().error(TAG, "startScan: Exception " + e.getMessage());
        }
    }

    private void stopScan() {
        mpScanner.closeCameraAndStopScan();
        mScanView.onStopScan();
        isScanning = false;

        // The first stop marks the initial start as done, so onResume may restart scanning from
        // then on.
        if (isFirstStart) {
            isFirstStart = false;
        }
    }

    /**
     * True until the first stopScan; onResume does not start scanning while it is set.
     */
    private boolean isFirstStart = true;
    TipsSuspensionDialog tipsDialog;
    private boolean isPermissionGranted;

    protected void onCameraNotGranted() {

    }

    protected void onPermissionGranted() {
        // Dismisses the explanation dialog that was shown while the permission request was
        // pending.
        if (tipsDialog != null) {
            tipsDialog.dismiss();
        }
        isPermissionGranted = true;
        startScan();
    }

    private void checkCameraPermission() {
        // If the permission is missing, shows the explanation dialog and asks for CAMERA; the
        // answer arrives in onRequestPermissionsResult.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_GRANTED) {
            tipsDialog = new TipsSuspensionDialog(this, R.string.face_set_camera, R.string.link_permission_camera_content);
            tipsDialog.show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_PERMISSION);
        } else {
            onPermissionGranted();
        }
    }

    protected void scanFromUri(final Uri imageUri) {
        // Decoded on the calling thread; an image that cannot be decoded shows a failure toast and
        // is not scanned.
        final Bitmap inputBitmap = Utils.uri2Bitmap(CustomScanActivity.this, imageUri);
        if (inputBitmap == null) {
            showToast(R.string.qr_failed);
            return;
        }

        // Scanning the bitmap runs on its own thread; a null result reaches onScanSuccess and
        // schedules a restart.
        Thread scanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MPScanResult scanResult = mpScanner.scanFromBitmap(inputBitmap);
                onScanSuccess(scanResult);
            }
        }, "scanFromUri");
        scanThread.start();
    }

    protected 	void clickTips(){

    }

    protected 	void playDi(){
        soundPoolUtils.play_voice();
    }

    private void showPermissionTipsDialog() {
        // Shown after a denial. Both buttons also dismiss the pending explanation dialog. Cancel
        // hands over to onCameraNotGranted, which is empty here; the other button opens the app
        // settings.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.permission_title))
                .setMessage(R.string.link_permission_camera_content)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (tipsDialog != null) {
                            tipsDialog.dismiss();
                        }
                        dialog.dismiss();
                        onCameraNotGranted();
                    }
                })
                .setPositiveButton(getString(R.string.push_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (tipsDialog != null) {
                            tipsDialog.dismiss();
                        }
                        dialog.dismiss();
                        startAppSettings();
                    }
                }).show();
    }


    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Targets this app's details page; the result comes back under REQUEST_SETTING.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_SETTING);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_scan;
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }
}
