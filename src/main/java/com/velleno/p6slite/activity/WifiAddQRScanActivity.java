/*
 * Shows a QR code built from the "qrStr" extra at full brightness, with the screen kept on, so a
 * device can read it. Meanwhile a QRSearchDid search runs with the "ipPort" and "qrKey" extras.
 * When that search reports a did, or the user taps next, WifiAddQRConnActivity is opened once and
 * its result is passed back to this activity's caller. Tapping the QR image enlarges it to the
 * screen width and hides the surrounding views, and any later touch shrinks it back. The back key
 * and the title back button both ask for confirmation before finishing.
 */
package com.velleno.p6slite.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.connect.LogAdd;
import com.velleno.p6slite.helper.connect.QRSearchDid;
import com.velleno.p6slite.helper.connect.WifiAddHttpConnect;
import com.velleno.p6slite.popupwindow.WifiDeviceScanNotTipsPopupWindow;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.QrCodeUtils;
import com.velleno.p6slite.utils.ScreenUtils;

public class WifiAddQRScanActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request code for WifiAddQRConnActivity; onActivityResult only forwards results that carry
     * this code.
     */
    private static final int REQUEST_CODE_AP_CONN = 2;

    private ImageView ivQR;
    private ImageView gifIv;
    private String qrCode;
    private String qrStr = "";
    private String qrKey = "";
    private QRSearchDid mQRSearchDid;
    /**
     * Guards toNextPage so the search callback and the next button cannot both launch the next
     * page. It is never reset, so each instance opens that page at most once.
     */
    private boolean hasToNext;
    private PowerManager.WakeLock wakeLock;
    private View qrCodeTipsLayout;
    private TextView tvNext;
    private TextView tvQrTitle;
    private LinearLayout layoutBottom;
    private LinearLayout linear_not_tips;
    private String mDid;
    private int ipPort;
    private int width;
    private int height;
    /**
     * True while the QR image is enlarged; dispatchTouchEvent and the end listener in scale read
     * it to decide whether to shrink the image or restore the other views.
     */
    private boolean mScale;
    /**
     * Vertical shift used while enlarged. It is measured on the first tap, and a value of 0 means
     * it has not been measured yet.
     */
    private int mDistanceY;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_type_qr_scan;
    }

    @Override
    public void setUpView() {
        //保持屏幕亮度
        setWindowBrightness(this, 1.0f);
        // Together with setWindowBrightness(1.0f) this keeps the screen on and at full brightness
        // while the QR is shown. onDestroy gives brightness back to the system by passing -1.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setCommonTitle(R.string.dev_scan_QRCode);
        ivQR = findViewById(R.id.qr_scan_qr);
        gifIv = findViewById(R.id.qr_scan_anim);
        qrCodeTipsLayout = findViewById(R.id.add_device_qrcode_scan_layout);
        tvNext = findViewById(R.id.dev_qr_next);
        tvQrTitle = findViewById(R.id.dev_qr_title);
        layoutBottom = findViewById(R.id.dev_qr_next_btn_layout);
        linear_not_tips = findViewById(R.id.linear_not_tips);
    }

    @Override
    public void setUpListeners() {
        tvNext.setOnClickListener(this);
        linear_not_tips.setOnClickListener(this);
        qrCode = getIntent().getStringExtra("qrCode");
        mDid = getIntent().getStringExtra("did");

        qrStr = getIntent().getStringExtra("qrStr");
        qrKey = getIntent().getStringExtra("qrKey");
        ipPort = getIntent().getIntExtra("ipPort",0);
        LogUtils.e("QRConnect","DeviceAddTypeQRScanActivity setUpListeners qrStr: " + qrStr
                + ", qrKey: " + qrKey + ", ipPort: " + ipPort);
        // Without qrStr there is nothing to encode, so the activity finishes before the bitmap is
        // generated or the did search starts.
        if (qrStr == null) {
            finish();
            return;
        }

        initQrImage();
        initQrSearchDid();
    }

    private void initQrImage() {
        // 全屏显示二维码图片
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = getWindowManager();
        manager.getDefaultDisplay().getMetrics(dm);

        // The bitmap is always 1000 by 1000 pixels, and the ImageView scales it into a square
        // whose side is half the screen height.
        int bitmapSize = 1000;
        Bitmap bitmap = QrCodeUtils.generateBitmap(qrStr, bitmapSize, bitmapSize);
        width = dm.widthPixels;
        height = dm.heightPixels;
        ViewGroup.LayoutParams params = ivQR.getLayoutParams();
        // The enlarge factor in scaleQR is width / side, so the enlarged side matches the screen
        // width. For example, on a 1080 by 1920 screen the side is 960 and the factor is 1.125,
        // which gives 1080.
        params.width = height/2;
        params.height = height/2;
        ivQR.setLayoutParams(params);
        ivQR.setImageBitmap(bitmap);

        scaleQR();
        Glide.with(this).load(R.drawable.qr_can).into(gifIv);
    }

    private void initQrSearchDid() {
        LogAdd.write("获取DID");
        mQRSearchDid = new QRSearchDid();
        mQRSearchDid.start(mContext, ipPort, qrKey);
        // The found did replaces the one from the intent, and dataJson is handed to
        // WifiAddHttpConnect.setDeviceIp before moving on. The search itself is stopped only by
        // the next button or by onDestroy.
        mQRSearchDid.setOnQrSearchDidCallback((did, dataJson) -> {
            mDid = did;
            LogAdd.write("获取DID成功_设备扫描二维码页面", did);
            WifiAddHttpConnect.setDeviceIp(dataJson);
            toNextPage();
        });
    }

    private void stopQRSearchDid() {
        if (mQRSearchDid != null) {
            mQRSearchDid.stop();
        }
    }

    private void scaleQR() {
        mScale = false;
        ivQR.setOnClickListener(v -> {
            // The position is measured on the first tap, when layout is done. The shift is half
            // the free space below the view: with a 1920 screen, a 960 view and y = 300 it is
            // (1920 - 960 - 300) / 2 = 330.
            if (mDistanceY == 0) {
                int[] location = new int[2];
                ivQR.getLocationOnScreen(location);
                int y = location[1];
                int viewHeight = ivQR.getHeight();
                int screenHeight = ScreenUtils.getScreenHeight(mContext);
                mDistanceY = (screenHeight - viewHeight - y) / 2;
            }
            mScale = !mScale;
            if (mScale) {
                // The second and third arguments of scale are the start and end scale for both
                // axes, and the last two are the start and end translationY. Shrinking runs the
                // same values in reverse.
                scale(ivQR, 1f, width/(height/2f), 0, mDistanceY);
            } else {
                scale(ivQR, width/(height/2f), 1f, mDistanceY, 0);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the image is enlarged, every touch anywhere is consumed and only shrinks it back.
        // Because of this, a tap on the enlarged image never reaches its click listener.
        if (mScale) {
            mScale = false;
            scale(ivQR, width/(height/2f), 1f, mDistanceY, 0);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * INVISIBLE rather than GONE keeps the layout from shifting. bringToFront keeps the QR image
     * and the tips layout above their siblings while the image is scaled.
     */
    private void show(boolean isShow) {
        gifIv.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        qrCodeTipsLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        tvQrTitle.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        tvNext.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        layoutBottom.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        ivQR.bringToFront();
        qrCodeTipsLayout.bringToFront();
    }
    /**
     * The three 300 ms animations start together and run in parallel, each animating between the
     * same two values.
     */
    private void scale(ImageView view, float scaleX, float scaleY, float x, float y) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", scaleX, scaleY);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", scaleX, scaleY);
        ObjectAnimator animatorZ = ObjectAnimator.ofFloat(view, "translationY", x, y);
        animatorX.setDuration(300).start();
        animatorY.setDuration(300).start();
        animatorZ.setDuration(300).start();

        // On enlarge the surrounding views are hidden at once. On shrink they come back only when
        // the translation ends, and only if the image has not been enlarged again in the meantime.
        if (mScale) {
            show(false);
        } else {
            animatorZ.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mScale) {
                        show(true);
                    }
                }
            });
        }
    }

    private void setWindowBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // A value of 1.0 forces full brightness, and a negative value returns control to the
        // user's system setting.
        wlp.screenBrightness = brightness;
        window.setAttributes(wlp);
    }

    @Override
    protected void onResume() {
        // Because acquireWakeLock only creates a lock while the field is null, repeated onResume
        // calls do not stack locks.
        acquireWakeLock();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        stopQRSearchDid();
        releaseWakeLock();
        setWindowBrightness(this, -1f);
        super.onDestroy();
    }

    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // The lock has no timeout and is created with the class's canonical name as its tag.
            // It is held until releaseWakeLock runs in onDestroy.
            wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    getClass().getCanonicalName()
            );
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        // The field is cleared only when the lock was still held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dev_qr_next) {
            // The search is stopped first so its callback does not fire after the user has already
            // moved on.
            stopQRSearchDid();
            toNextPage();
        } else if (id == R.id.linear_not_tips) {
            showNotTipsPopupWindow();
        }
    }

    private void toNextPage() {
        if (hasToNext) return;
        hasToNext = true;
        Intent intent = new Intent(mContext, WifiAddQRConnActivity.class);
        intent.putExtra("qrKey", qrKey);
        intent.putExtra("ipPort", ipPort);
        intent.putExtra("qrCode", qrCode);
        // qrDid is added only when a did came from the intent or from the search.
        if (!TextUtils.isEmpty(mDid)) {
            intent.putExtra("qrDid", mDid);
        }
        LocalLogUtil.writeLog(mContext,"QR 开始配网");
        startActivityForResult(intent, REQUEST_CODE_AP_CONN);
    }

    private void showNotTipsPopupWindow() {
        WifiDeviceScanNotTipsPopupWindow notTipsPopupWindow =
                new WifiDeviceScanNotTipsPopupWindow(this, layoutBottom);
        notTipsPopupWindow.show();
    }

    // 返回键
    @Override
    protected void clickLeft() {
        showBackDialog();
    }

    private void showBackDialog() {
       new AlertDialog.Builder(this)
               .setMessage(getResources().getString(R.string.ap_conn_quit))
               .setPositiveButton(R.string.ok, (dialog, which) -> {
                   finish();
                   dialog.dismiss();
               }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(REQUEST_CODE_AP_CONN == requestCode){
            // Every result from the connect page is passed on to this activity's caller as
            // RESULT_OK with the child's data. This page closes only when the child set "canBack"
            // to true.
            setResult(Activity.RESULT_OK,data);
            if (data != null && data.getBooleanExtra("canBack",false)) {
                finish();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The system back key is intercepted so it shows the same quit dialog as the title back
        // button.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            showBackDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
