/*
 * Shows a QR code built from the "qrStr" extra on a full-brightness, always-on screen so a device
 * can scan it. Tapping the code animates it to screen width, moves it down and hides the
 * surrounding views. The next touch anywhere shrinks it back and shows those views again once the
 * move ends. The Next button passes qrKey, ipPort, qrCode and an optional did to
 * DeviceAddTypeQRConnActivity and relays that screen's result upward. The back key and the title's
 * left button both ask for confirmation before closing.
 */
package com.velleno.p6slite.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.velleno.p6slite.popupwindow.WifiDeviceScanNotTipsPopupWindow;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.QrCodeUtils;
import com.velleno.p6slite.utils.ScreenUtils;

public class DeviceAddTypeQRScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for DeviceAddTypeQRConnActivity; onActivityResult only reacts to results
     * carrying this code.
     */
    private static final int REQUEST_CODE_AP_CONN = 2;
    private ImageView ivQR;
    private ImageView gifIv;
    private View qrCodeTipsLayout;
    private String qrCode;
    private String mDid;
    private TextView tvNext;
    private TextView tvQrTitle;
    private String qrStr = "";
    private String qrKey = "";
    private LinearLayout linear_not_tips;
    private LinearLayout layoutBottom;
    /**
     * Null while no lock is held: acquireWakeLock creates one only when this is null, and
     * releaseWakeLock sets it back to null.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Screen size in pixels, captured in setUpView; the enlarge factor is derived from these two
     * fields.
     */
    private int width;
    private int height;
    /**
     * True while the QR image is enlarged; the tap listener, dispatchTouchEvent and the
     * animation-end listener all read or flip it.
     */
    private boolean mScale;
    /**
     * Downward shift used when enlarging; 0 means it has not been measured yet, so the first tap
     * measures it.
     */
    private int mDistanceY;


    @Override
    public void setUpView() {
        // Sets this window to full brightness (1.0); onDestroy sets -1, which hands brightness
        // back to the system setting.
        setWindowBrightness(this, 1.0F);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setCommonTitle(R.string.dev_scan_QRCode);
        qrCode = getIntent().getStringExtra("qrCode");
        mDid = getIntent().getStringExtra("did");
        ivQR = findViewById(R.id.qr_scan_qr);
        gifIv = findViewById(R.id.qr_scan_anim);
        qrCodeTipsLayout = findViewById(R.id.add_device_qrcode_scan_layout);
        tvNext = findViewById(R.id.dev_qr_next);
        tvQrTitle = findViewById(R.id.dev_qr_title);
        layoutBottom = findViewById(R.id.dev_qr_next_btn_layout);
        linear_not_tips = findViewById(R.id.linear_not_tips);

        tvNext.setOnClickListener(this);
        linear_not_tips.setOnClickListener(this);
        qrStr = this.getIntent().getStringExtra("qrStr");
        qrKey = this.getIntent().getStringExtra("qrKey");
        // Without QR content the screen closes before any bitmap is built; the click listeners
        // attached above never get used.
        if (qrStr == null) {
            finish();
            return;
        }

        //获取屏幕大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The bitmap is requested at 1000×1000 and is then scaled into the square view sized
        // below.
        Bitmap qrBitmap = QrCodeUtils.generateBitmap(qrStr, 1000, 1000);
        width = dm.widthPixels;
        height = dm.heightPixels;
        // The QR view is a square whose side is half the screen height, e.g. 1170 px on a
        // 1080×2340 screen.
        int imgWidth = height / 2;

        ViewGroup.LayoutParams params = ivQR.getLayoutParams();
        params.width = imgWidth;
        params.height = imgWidth;
        ivQR.setLayoutParams(params);

        ivQR.setImageBitmap(qrBitmap);
        scaleQR();
        Glide.with(this).load(R.drawable.qr_can).into(gifIv);
    }


    private void scaleQR() {
        mScale = false;
        ivQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Measured on the first tap, while the image is still unscaled and unmoved, so the
                // position read here is its resting position.
                if (mDistanceY == 0) {
                    int[] imgLocation = new int[2];
                    ivQR.getLocationOnScreen(imgLocation);
                    int imgTopY = imgLocation[1];
                    int imgBottomY = imgTopY + ivQR.getHeight();
                    int screenHeight = ScreenUtils.getScreenHeight(mContext);
                    // Half the gap between the image's bottom and the screen's bottom, e.g. screen
                    // 2340 and bottom at 1700 gives (2340 − 1700) / 2 = 320.
                    mDistanceY = (screenHeight - imgBottomY) / 2;
                    LogUtils.e("rzk", "distanceY: " + mDistanceY);
                }
                mScale = !mScale;

                if (mScale) {
                    // The factor makes the image exactly screen-wide: on a 1080×2340 screen the
                    // 1170 px image gets 1080 / 1170 ≈ 0.92. The reverse branch animates from that
                    // factor back to 1.
                    scale(ivQR, 1F, (float) width / ((float) height / 2), 0, mDistanceY);
                } else {
                    scale(ivQR, (float) width / ((float) height / 2), 1F, mDistanceY, 0);
                }

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While enlarged, the first touch event anywhere is consumed and starts the shrink, so
        // that event never reaches the views beneath. mScale is cleared first, so later events
        // pass through normally.
        if (mScale) {
            mScale = false;
            scale(ivQR, (float) width / ((float) height / 2), 1F, mDistanceY, 0);
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each view's layout space, so the QR image does not jump
     * while the others hide or show. The image and tips are raised so the enlarged code draws
     * above its siblings.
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
     * Runs the X-scale, Y-scale and Y-translation animators side by side, each for 300 ms.
     */
    private void scale(ImageView view, float startScale, float endScale, float startTranslate, float endTranslate) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", startScale, endScale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", startScale, endScale);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(view, "translationY", startTranslate, endTranslate);
        scaleX.setDuration(300).start();
        scaleY.setDuration(300).start();
        translateY.setDuration(300).start();
        // Enlarging hides the other views at once. Shrinking waits for the translation to finish
        // before showing them again.
        if (mScale) {
            show(false);
        } else {
            translateY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Checked again because the image may have been enlarged again before the
                    // shrink animation ended.
                    if (!mScale) {
                        show(true);
                    }
                }
            });
        }
    }


    private void setWindowBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }


    @Override
    protected void onResume() {
        // The lock is taken on every resume, but acquireWakeLock skips creation while one already
        // exists.
        acquireWakeLock();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The wake lock is released only here, not on pause.
        releaseWakeLock();
        setWindowBrightness(this, -1.0F);
        super.onDestroy();
    }

    private void acquireWakeLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock tagged with this class's canonical name; ON_AFTER_RELEASE is
            // combined into the flags.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getClass().getCanonicalName());
            if (null != wakeLock) {
                LogUtils.i("PM", "call acquireWakeLock");
                wakeLock.acquire();
            }
        }
    }


    private void releaseWakeLock() {
        if (null != wakeLock && wakeLock.isHeld()) {
            LogUtils.i("PM", "call releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.dev_qr_next) {
            // ipPort falls back to 0 when this screen was started without it. The did is forwarded
            // as "qrDid" only when it is non-empty.
            Intent intent = new Intent(DeviceAddTypeQRScanActivity.this, DeviceAddTypeQRConnActivity.class);
            intent.putExtra("qrKey", qrKey);
            intent.putExtra("ipPort", getIntent().getIntExtra("ipPort", 0));
            intent.putExtra("qrCode", qrCode);
            //传did码
            if (!TextUtils.isEmpty(mDid)) {
                intent.putExtra("qrDid", mDid);
            }
            LocalLogUtil.writeLog(this, "QR 开始配网");
            startActivityForResult(intent, REQUEST_CODE_AP_CONN);
        } else if (viewId == R.id.linear_not_tips) {
            showNotTipsPopupWindow();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_type_qr_scan;
    }

    @Override
    public void setUpListeners() {

    }

    private void showNotTipsPopupWindow() {
        WifiDeviceScanNotTipsPopupWindow popupWindow = new WifiDeviceScanNotTipsPopupWindow(this, layoutBottom);
        popupWindow.show();
    }

    @Override
    protected void clickLeft() {

        // The title's left button goes through the same quit confirmation as the back key.
        showBackDialog();
    }

    private void showBackDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.ap_conn_quit))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }

                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_AP_CONN == requestCode) {
            // The child's data is passed upward as RESULT_OK whatever result code the child
            // returned. This screen closes only when the data carries canBack=true.
            setResult(RESULT_OK, data);
            if (null != data) {
                boolean canBack = data.getBooleanExtra("canBack", false);
                if (canBack) {
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and only the dialog's positive button finishes the activity.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            showBackDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
