/*
 * Runs a QR-code scanning screen that reads codes either live from the camera or from an image
 * picked from the gallery. Once camera permission is granted, it places a live scan view limited
 * to a centred square inside the scan area. Both paths pass the first non-empty decoded value to
 * handleDecode. If permission is refused, an explanation dialog can send the user to the app's
 * settings page, and permission is checked again on return. A manual-entry link opens
 * AddDeviceActivity, and any DID it returns is handed back to this screen's caller as "content"
 * before the screen closes.
 */
package com.velleno.p6slite.qrcode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.AddDeviceActivity;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.SoundPoolUtils;

import java.io.IOException;

public class QrCodeScanActivity extends BaseActivity {


    /**
     * Request code for the settings page; onActivityResult uses it to tell that return apart from
     * the album picker (0) and manual entry (101).
     */
    private static final int REQUEST_SETTING = 1006;


    /**
     * Set once the permission dialog has been shown, and never cleared here, so the dialog appears
     * at most once for each instance of this activity.
     */
    private boolean isShowTips;
    /**
     * Guards against opening the settings page twice; it is cleared when that page returns.
     */
    private boolean isGoSettings;

    protected RelativeLayout iv_return;
    protected RelativeLayout titleLayout;

    protected FrameLayout flScanArea;


    private LinearLayout ll_add_device;
    private LinearLayout ll_right_back;

    /**
     * Raw "SCAN_MODE" extra from the launching intent; it only controls whether the manual-entry
     * link is shown.
     */
    protected String mScanMode;
    //闪光灯
    private LinearLayout rl_flash_light;
    /**
     * Stays null until camera permission is granted and initScan runs, which is why every
     * lifecycle forward below checks it first.
     */
    private RemoteView remoteView;
    private TextView tv_content;

    /**
     * Side of the square scan window in dp; initScan converts it to pixels with the screen
     * density.
     */
    private int SCAN_FRAME_SIZE = 228;
    /**
     * Distance in dp from the top of the screen to the scan window, converted to pixels the same
     * way as the frame size.
     */
    private int SCAN_TOP_MARGIN = 183;
    private RelativeLayout rl_scan;

    private SoundPoolUtils soundPoolUtils;


    @Override
    public void setUpView() {

        hideCommonTitle();

        titleLayout = (RelativeLayout) findViewById(R.id.rl);
        tv_content = (TextView) findViewById(R.id.tv_content);
        rl_scan = (RelativeLayout) findViewById(R.id.rl_scan);
        flScanArea = (FrameLayout) findViewById(R.id.scan_area);
        iv_return = (RelativeLayout) findViewById(R.id.iv_left_back);
        rl_flash_light = (LinearLayout) findViewById(R.id.rl_flash_light);


        iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_right_back = (LinearLayout) findViewById(R.id.ll_right_back);

        ll_right_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择图片
                PermissionUtils.checkStoragePermission((FragmentActivity) mContext, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if (!isGranted) {
                            return;
                        }
                        Intent innerIntent = new Intent();
                        innerIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        innerIntent.setType("image/*");
                        Intent chooserIntent = Intent.createChooser(innerIntent, getResources().getString(R.string.choose_album));
                        startActivityForResult(chooserIntent, 0);
                        ((FragmentActivity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
            }
        });

        rl_flash_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remoteView != null) {
                    remoteView.switchLight();
                }
            }
        });

        //手动输入
        mScanMode = getIntent().getStringExtra("SCAN_MODE");
        // The link is shown unless the mode is "UNBIND" or "PWD", ignoring case; a null mode or
        // "bind" shows it, while "unbind" hides it.
        if (TextUtils.isEmpty(mScanMode) || !"UNBIND".equalsIgnoreCase(mScanMode) && !"PWD".equalsIgnoreCase(mScanMode)) {
            tv_content.setVisibility(View.VISIBLE);
        } else {
            tv_content.setVisibility(View.GONE);
        }

        tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DoubleClickAble.isFastDoubleClick()) {
                    return;
                }
                // Code 101 is not matched by a case below, so the result falls through to the
                // default branch.
                Intent intent = new Intent(mContext, AddDeviceActivity.class);
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    public void setUpListeners() {
        // Keeps the display awake while the camera preview is running.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //初始化铃声
        soundPoolUtils = new SoundPoolUtils();
        soundPoolUtils.initVoice(mContext);
        //请求相机权限
        requestPermission();
    }

    /**
     * Init the function of scanning.
     */
    private void initScan() {
        float density = getResources().getDisplayMetrics().density;
        int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // For example, at density 2.0 the 228 dp frame becomes 456 px and the 183 dp margin
        // becomes 366 px.
        int SCAN_FRAME_SIZE_IN_PX = (int) (new Float(SCAN_FRAME_SIZE).floatValue() * density);
        int SCAN_TOP_MARGIN_IN_PX = (int) (new Float(SCAN_TOP_MARGIN).floatValue() * density);
        Rect rect = new Rect();
        // Centres the box horizontally; on a 1080 px-wide screen at density 2.0 this gives left
        // 540-228=312, right 768, top 366 and bottom 822.
        rect.left = mScreenWidth / 2 - SCAN_FRAME_SIZE_IN_PX / 2;
        rect.right = mScreenWidth / 2 + SCAN_FRAME_SIZE_IN_PX / 2;
        rect.top = SCAN_TOP_MARGIN_IN_PX;
        rect.bottom = SCAN_TOP_MARGIN_IN_PX + SCAN_FRAME_SIZE_IN_PX;
        // Continuous scanning is off and only QR codes are accepted, so each scan yields one
        // result rather than a stream.
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect)
                .setContinuouslyScan(false).setFormat(HmsScan.QRCODE_SCAN_TYPE).build();
        //扫码结果回调
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                //check result
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    final String scanResult = result[0].getOriginalValue();
                    //解码成功同步处理内容
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleDecode(scanResult);
                        }
                    });
                }
            }
        });
        //load remoteView lifecycle
        remoteView.onCreate(null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //add remoteView to activity layout
        flScanArea.addView(remoteView, params);
    }

    /**
     * decode data from picture
     *
     * @param data Image Data
     */
    private void decodeImage(Intent data) {
        Bitmap scanBitmap = null;
        try {
            scanBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            // Photo mode is set because the bitmap is a still image from the gallery rather than a
            // camera frame.
            HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(mContext, scanBitmap, new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create());
            // Only the first result counts, and it must have non-empty text; otherwise a
            // load-error toast is shown.
            if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
                final String scanResult = hmsScans[0].getOriginalValue();
                handleDecode(scanResult);
            } else {
                // Failed to obtain the QR code image from the album or QR code inference
                showToast(R.string.load_two_dimensional_error);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Empty here; because it is protected, a subclass can override it to act on the decoded text
     * from either the camera or the album.
     */
    protected void handleDecode(String content) {
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The measured height is only known once layout has finished, which is why the
            // animation is built when the window gains focus.
            int viewHeight = rl_scan.getMeasuredHeight();
            // Slides the scan line from one view-height above its place down to its resting
            // position.
            TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -viewHeight,
                    TranslateAnimation.ABSOLUTE, 0);
            mAnimation.setDuration(1500);
            mAnimation.setFillEnabled(false);
            mAnimation.setFillAfter(false);
            mAnimation.setRepeatMode(Animation.RESTART);
            // A count of -1 repeats the slide without end, restarting from the top every 1.5
            // seconds.
            mAnimation.setRepeatCount(-1);
            rl_scan.startAnimation(mAnimation);
        }
    }

    /**
     * lifecycle
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (remoteView != null) {
            remoteView.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (remoteView != null) {
            remoteView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (remoteView != null) {
            remoteView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (remoteView != null) {
            remoteView.onDestroy();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (remoteView != null) {
            remoteView.onStop();
        }
    }

    /**
     * 播放提示音
     */
    protected void playDi() {
        // Relies on setUpListeners having created soundPoolUtils; calling this earlier would throw
        // a NullPointerException.
        soundPoolUtils.play_voice();
    }


    /**
     * 请求相机权限
     */
    private void requestPermission() {

        // On grant the scanner is built; on refusal the explanation dialog is shown instead, and
        // nothing scans until permission is granted.
        PermissionUtils.checkPermissionForCamera(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(boolean isGranted) {
                if (isGranted) {
                    //权限申请通过
                    initScan();
                } else {
                    //权限申请失败
                    showPermissionTipsDialog();
                }
            }
        });

    }


    /**
     * 显示没有权限的弹窗
     */
    private void showPermissionTipsDialog() {

        if (!isShowTips) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getResources().getString(R.string.permission_title));
            alertDialog.setMessage("P6SLite需要相机权限才可以正常使用二维码扫描");
            alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancelling closes the whole screen, because it cannot scan without the
                    // camera.
                    finish();
                }
            });

            alertDialog.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startAppSettings();
                }
            });

            alertDialog.show();
            isShowTips = true;
        }

    }


    /**
     * 打开权限页面
     */
    private void startAppSettings() {

        if (!isGoSettings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package:" URI opens this app's own details page in system settings.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_SETTING);
            isGoSettings = true;
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_SETTING:
                // The flag is cleared first so that a second refusal can open settings again;
                // permission is then checked afresh and the scanner starts if it is now granted.
                isGoSettings = false;
                requestPermission();
                break;
            //相册扫描
            case 0:
                // Cancelling the picker returns a result other than RESULT_OK and is ignored.
                if (resultCode == RESULT_OK) {
                    decodeImage(data);
                }
                break;
            default:
                // Covers manual entry and any other request code; the screen always finishes here,
                // with RESULT_OK set only when data came back, and "content" added only when the
                // DID is non-empty.
                if (data != null) {
                    String did = data.getStringExtra("DID");

                    Intent intent = new Intent();
                    if (!TextUtils.isEmpty(did)) {
                        intent.putExtra("content", did);
                    }
                    setResult(RESULT_OK, intent);
                }
                finish();

                break;
        }
    }

}
