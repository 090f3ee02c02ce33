/*
 * Scans QR codes with the HMS ScanKit RemoteView inside a fixed on-screen frame, or decodes a QR
 * image the user picks from the album. Every decoded string goes to handleDecode, which does
 * nothing here and is meant to be overridden. setUpListeners keeps the screen on, loads the beep
 * sound and calls requestPermission; only once the camera permission is held does initScan build
 * the RemoteView and add it to the scan area. The lifecycle overrides forward to the RemoteView
 * once it exists. onActivityResult sends album picks to decodeImage and returns from the settings
 * screen to requestPermission; any other result finishes the activity, passing a "DID" extra back
 * as "content".
 */
package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.TipsSuspensionDialog;
import com.velleno.p6slite.interfaces.DecodeImageCallback;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.QrCodeUtils;
import com.velleno.p6slite.utils.SoundPoolUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Shared scan screen: subclasses supply handleDecode and may use playDi and showAddDeviceTips.
 */
public class QrCodeScanActivity extends BaseActivity {

    protected RelativeLayout titleLayout;
    protected RelativeLayout iv_return;
    protected SharedPreferences session;
    protected FrameLayout flScanArea;
    private RemoteView remoteView;
    private SoundPoolUtils soundPoolUtils;
    protected String mScanMode;
    private RelativeLayout rl_scan;
    private TextView tv_content;
    private LinearLayout rl_flash_light;
    private LinearLayout ll_right_back;
    /**
     * Request code for the app-details settings screen. The album picker uses 0, and the
     * add-device screen uses 101, which has no case of its own and lands in the default branch.
     */
    private static final int REQUEST_SETTING = 1006;
    TipsSuspensionDialog tipsDialog;
    /**
     * isShowTips keeps the denial AlertDialog to one showing per activity instance; isGoSettings
     * blocks a second settings launch until its result returns.
     */
    private boolean isShowTips, isGoSettings;
    private LinearLayout ll_add_device;
    /**
     * Sizes in dp; initScan multiplies them by the display density to get pixels.
     */
    private int SCAN_FRAME_SIZE = 228;
    private int SCAN_TOP_MARGIN = 183;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    public void setUpView() {
        hideCommonTitle();
        session = PreferenceManager.getDefaultSharedPreferences(mContext);
        titleLayout = findViewById(R.id.rl);
        tv_content = findViewById(R.id.tv_content);
        rl_scan = findViewById(R.id.rl_scan);
        flScanArea = findViewById(R.id.scan_area);
        iv_return = findViewById(R.id.iv_left_back);
        rl_flash_light = findViewById(R.id.rl_flash_light);
        iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_right_back = findViewById(R.id.ll_right_back);
        ll_right_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped so the picker is not opened twice.
                if (DoubleClickAble.isPlayDoubleClick())
                    return;
                PermissionUtils.checkStoragePermission(((FragmentActivity) mContext), new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            Intent intent = new Intent();
                            // The result comes back under request code 0, which onActivityResult
                            // routes to decodeImage.
                            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                            intent.setType("image/*");
                            intent = Intent.createChooser(intent, getResources().getString(R.string.choose_album));
                            startActivityForResult(intent, 0);
                            ((FragmentActivity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }
                });
            }
        });
        rl_flash_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // remoteView stays null until the camera permission is granted and initScan has
                // run, so a tap before then does nothing.
                if (remoteView != null) {
                    remoteView.switchLight();
                }
            }
        });

        tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DoubleClickAble.isFastDoubleClick())
                    return;
                Intent it = new Intent(mContext, AddDeviceActivity.class);
                // Code 101 matches no case, so its result reaches the default branch, which closes
                // this screen.
                startActivityForResult(it, 101);
            }
        });
        isUnRegOnPause = false;
    }

    protected void showAddDeviceTips(boolean show) {
        UIUtils.setVisibility(tv_content, show);

    }

    @Override
    public void setUpListeners() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        soundPoolUtils = new SoundPoolUtils();
        soundPoolUtils.initVoice(mContext);
        requestPermission();
    }

    private void initScan() {
        float density = getResources().getDisplayMetrics().density;
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        // Example at density 3.0 and 1080 px wide: the frame is 684 px and the top margin 549 px,
        // giving left 198, right 882, top 549, bottom 1233.
        int scanFrameSize = (int) (SCAN_FRAME_SIZE * density);
        int topMargin = (int) (SCAN_TOP_MARGIN * density);
        Rect rect = new Rect();
        rect.left = widthPixels / 2 - scanFrameSize / 2;
        rect.right = widthPixels / 2 + scanFrameSize / 2;
        rect.top = topMargin;
        rect.bottom = topMargin + scanFrameSize;

        // Continuous scanning lets the callback fire again while the camera runs; only the QR
        // format is decoded.
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setContinuouslyScan(true).setFormat(HmsScan.QRCODE_SCAN_TYPE).build();
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                // Only the first result with a non-empty value is used. handleDecode is posted to
                // the UI thread so it can touch views.
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    String scanResult = result[0].getOriginalValue();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleDecode(scanResult);
                        }
                    });
                }
            }
        });
        // The view is built after the activity's own onCreate, so onCreate is forwarded by hand;
        // later lifecycle steps go through the overrides below.
        remoteView.onCreate(null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flScanArea.addView(remoteView, params);
    }

    /*
     * 解码图片
     * */
    private void decodeImage(Intent data) {
        // A failed decode shows the qr_failed toast. A successful one takes the same handleDecode
        // path as a live scan.
        QrCodeUtils.decodeImage(mContext, data, new DecodeImageCallback() {
            @Override
            public void onSuccess(String result) {
                handleDecode(result);
            }

            @Override
            public void onFailed() {
                showToast(R.string.qr_failed);
            }
        });
    }

    /*
     * 主要解码方法
     * */
    protected void handleDecode(String result) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The measured height is read once the window has focus. The scan line slides from one
        // full height above down to its place every 1500 ms, repeating. It restarts each time
        // focus returns, for example after a dialog closes.
        if (hasFocus) {
            int scanViewHeight = rl_scan.getMeasuredHeight();
            TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, -scanViewHeight, 0);
            translateAnimation.setDuration((long) 1500);
            translateAnimation.setFillEnabled(false);
            translateAnimation.setFillAfter(false);
            translateAnimation.setRepeatMode(TranslateAnimation.RESTART);
            translateAnimation.setRepeatCount(TranslateAnimation.INFINITE);
            rl_scan.startAnimation(translateAnimation);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle override checks for null, because the RemoteView exists only after the
        // permission is granted.
        if (remoteView != null)
            remoteView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (remoteView != null)
            remoteView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (remoteView != null)
            remoteView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (remoteView != null)
            remoteView.onDestroy();
        unRegCmdReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (remoteView != null)
            remoteView.onStop();
    }

    /**
     * 播放扫码声音
     */
    protected void playDi() {
        // Depends on soundPoolUtils, which setUpListeners creates.
        soundPoolUtils.play_voice();
    }

    /**
     * 判断并请求摄像头权限
     */
    private void requestPermission() {
        // With the permission already held, scanning starts at once. Otherwise a floating tip
        // explaining camera use stays up during the system prompt and is dismissed on grant.
        if (PermissionUtils.hasCameraPermission(this)) {
            initScan();
        } else {
            tipsDialog = new TipsSuspensionDialog(this, R.string.face_set_camera, R.string.link_permission_camera_content);
            tipsDialog.show();
            PermissionUtils.checkPermissionForCamera(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        tipsDialog.dismiss();
                        initScan();
                    } else {
                        // A denial goes to the explanation dialog, which can lead to the settings
                        // screen.
                        showPermissionTipsDialog();
                    }
                }
            });
        }
    }

    private void showPermissionTipsDialog() {
        // Because isShowTips is never reset, a second denial (for example after returning from
        // settings) shows no dialog again.
        if (!isShowTips) {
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
                            // Cancel leaves the screen, since scanning cannot work without the
                            // camera.
                            finish();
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
                    })
                    .show();
            isShowTips = true;
        }
    }

    private void startAppSettings() {
        // The flag is cleared in the REQUEST_SETTING branch of onActivityResult, so only one
        // settings launch is pending at a time.
        if (!isGoSettings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package:" URI points the details screen at this app.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_SETTING);
            isGoSettings = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0: {
                // A cancelled pick is ignored, which leaves the scanner running.
                if (resultCode == RESULT_OK) {
                    decodeImage(data);
                }
                break;
            }
            case REQUEST_SETTING:
                isGoSettings = false;
                // The permission is checked again whatever resultCode is, because the user may
                // have changed it in settings.
                requestPermission();
                break;
            default: {
                // This handles 101 and any other code. With data present, DID is copied to
                // "content" (left out when empty) and RESULT_OK is set; the activity finishes
                // either way.
                if (data != null) {
                    String device_did = data.getStringExtra("DID");
                    Intent intent = new Intent();

                    if (!TextUtils.isEmpty(device_did)) {
                        intent.putExtra("content", device_did);
                    }
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            }
        }
    }

    /**
     * Returns the MD5 of the UTF-8 bytes of s as 32 lowercase hex characters. Both checked
     * exceptions are wrapped in RuntimeException.
     */
    public String md5Decode32(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(s.getBytes("UTF-8"));
            //buffer转十六进制
            StringBuilder sb = new StringBuilder(result.length * 2);
            for (byte anResult : result) {
                // Masking turns a negative byte into 0–255; for example -1 becomes 255, printed as
                // "ff", and 10 gets a leading zero to print as "0a".
                int temp = anResult & 255;//按位与 255
                if (temp < 16) {
                    sb.append("0");//补零，保证每个字节输出两位
                }
                sb.append(Integer.toHexString(temp));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
    }
}
