/*
 * Displays a QR code for scanning from the phone screen: the Wi-Fi SSID, the Wi-Fi password and a
 * generated password are serialized to JSON and rendered as a square image. While the screen is
 * open, brightness is forced to full, the screen is kept on, and a wake lock is held from resume
 * until destroy. Tapping the code enlarges it and moves it down while the other views are hidden,
 * and any later touch shrinks it back. Next passes the uid, generated password, SSID and Wi-Fi
 * password to the connect screen, and both the back key and the title's left button ask for
 * confirmation before finishing.
 */
package com.velleno.p6slite.linkwill.activity;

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
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.linkwill.model.ECQRParam;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.popupwindow.WifiDeviceScanNotTipsPopupWindow;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.QrCodeUtils;
import com.velleno.p6slite.utils.ScreenUtils;

public class LinkQRNetworkActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_AP_CONN = 2;

    private ImageView ivQR; //二维码
    private ImageView gifIv;
    private View qrCodeTipsLayout; //将手机扫描二维码滚动部件
    private TextView tvNext, tvQrTitle; //下一步
    private LinearLayout layoutBottom, linear_not_tips;

    /**
     * Display size in pixels, filled by getQrBitmap; every zoom factor width / (height / 2f)
     * depends on them, so getQrBitmap must run before the first scale.
     */
    private int width, height;
    /**
     * Zero means not yet measured; it is computed on the first tap and then reused for every later
     * zoom.
     */
    private int mDistanceY; //需要移动的距离
    /**
     * True while the code is enlarged; dispatchTouchEvent and the shrink animation's end listener
     * both read it.
     */
    private boolean mScale; //是否放大
    private String mUid;

    private String wifiSsid, wifiPassword;
    /**
     * Kept only if getRandomString returns empty; it is written into the QR as T and sent to the
     * next screen as "password".
     */
    private String mPassWord = "admin";
    /**
     * Null means no lock is held; it is created in onResume and released in onDestroy.
     */
    private PowerManager.WakeLock wakeLock = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_type_qr_scan;
    }

    @Override
    public void setUpView() {
        //将screen brightness亮度拉倒最大
        setWindowBrightness(this, 1.0f);
        //将屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setCommonTitle(R.string.dev_scan_QRCode);

        ivQR = findViewById(R.id.qr_scan_qr);
        gifIv = findViewById(R.id.qr_scan_anim);
        qrCodeTipsLayout = findViewById(R.id.add_device_qrcode_scan_layout);
        tvNext = findViewById(R.id.dev_qr_next);
        tvQrTitle = findViewById(R.id.dev_qr_title);
        layoutBottom = findViewById(R.id.dev_qr_next_btn_layout);
        linear_not_tips = findViewById(R.id.linear_not_tips);

        tvNext.setOnClickListener(this);
        linear_not_tips.setOnClickListener(this);
        //获取uid
        mUid = getIntent().getStringExtra("uid");
        wifiSsid = getIntent().getStringExtra("wifiSsid");
        wifiPassword = getIntent().getStringExtra("wifiPassword");
        String randomString = LinkSoundNetWorkActivity.getRandomString(6);
        if (!TextUtils.isEmpty(randomString)) {
            mPassWord = randomString;
        }
        //生成二维码
        getQrBitmap();
        //二维码放大
        scaleQR();
        //二维码背后发光动效
        Glide.with(this).load(R.drawable.qr_can).into(gifIv);
    }

    @Override
    public void setUpListeners() {

    }

    /**
     * The image view is made a square of half the display height. On a 1080x1920 display the side
     * is 960, and the zoom factor 1080 / 960 = 1.125 scales it to exactly the screen width.
     */
    protected void getQrBitmap() {
        ECQRParam ecqrParam = new ECQRParam();
        ecqrParam.setS(wifiSsid);
        ecqrParam.setP(wifiPassword);
        ecqrParam.setT(mPassWord);
        String content = EasyGson.toJson(ecqrParam);
        //获取窗体的值
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Rendered at a fixed 1000x1000, whatever the view size; the ImageView scales the bitmap
        // to fit.
        Bitmap bitmap = QrCodeUtils.generateBitmap(content, 1000, 1000);
        width = dm.widthPixels;
        height = dm.heightPixels;
        ViewGroup.LayoutParams myLayoutParams = ivQR.getLayoutParams();
        int s = height / 2;
        myLayoutParams.width = s;
        myLayoutParams.height = s;
        ivQR.setLayoutParams(myLayoutParams);
        ivQR.setImageBitmap(bitmap);
    }

    /**
     * 二维码点击放大功能
     */
    private void scaleQR() {
        mScale = false;
        ivQR.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //获取控件到上边的距离
                if (mDistanceY == 0) {
                    //获取坐标位置
                    int[] location = new int[2];
                    ivQR.getLocationOnScreen(location);
                    int y = location[1];
                    //获取控件高度
                    int h = ivQR.getHeight();
                    //控件距离屏幕底部的距离
                    int screenHeight = ScreenUtils.getScreenHeight(mContext);
                    int y2 = screenHeight - h - y;
                    //下移距离
                    mDistanceY = y2 / 2;
                    LogUtils.e("rzk", "distanceY: " + mDistanceY);
                }


                // mScale is toggled before scale is called, because scale reads it to decide
                // whether to hide the views now or show them when the shrink ends.
                mScale = !mScale;
                if (mScale) {
                    scale(ivQR, 1f, width / (height / 2f), 0, mDistanceY);
                } else {
                    scale(ivQR, width / (height / 2f), 1f, mDistanceY, 0);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the code is enlarged, the touch is consumed and not passed to any view, and it
        // starts the shrink. Since mScale is cleared first, only the first event of a gesture does
        // this.
        if (mScale) {
            //恢复二维码大小
            mScale = false;
            scale(ivQR, width / (height / 2f), 1f, mDistanceY, 0);
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * @param isShow 是否显示
     */
    private void show(boolean isShow) {
        // INVISIBLE keeps each view's layout space, so the QR image does not shift when the others
        // are hidden.
        gifIv.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        qrCodeTipsLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        tvQrTitle.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        tvNext.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        layoutBottom.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        // Moves the QR image and the tips layout to the top of their parents' drawing order, so
        // the enlarged code is drawn over its siblings.
        ivQR.bringToFront();
        qrCodeTipsLayout.bringToFront();
    }

    /**
     * 开启动画
     */
    private void scale(ImageView imageView, float scaleStart, float scaleEnd, float trStart, float trEnd) {
        ObjectAnimator oaX = ObjectAnimator.ofFloat(imageView, "scaleX", scaleStart, scaleEnd);
        ObjectAnimator oaY = ObjectAnimator.ofFloat(imageView, "scaleY", scaleStart, scaleEnd);
        ObjectAnimator oaT = ObjectAnimator.ofFloat(imageView, "translationY", trStart, trEnd);
        // The three animators are independent but share the 300 ms duration, so scale and shift
        // finish together.
        oaX.setDuration(300).start();
        oaY.setDuration(300).start();
        oaT.setDuration(300).start();
        //放大时立即隐藏其他控件，缩小结束后再显示
        if (mScale) {
            show(false);
        } else {
            oaT.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Checked again at the end, so the views stay hidden if the code was enlarged
                    // again before the shrink finished.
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
        // onDestroy passes -1; a negative value makes the window follow the system brightness
        // again.
        lp.screenBrightness = brightness;  // 0 到 1 调整亮度暗到全亮
        window.setAttributes(lp);
    }

    @Override
    protected void onResume() {
        // A second resume does nothing, because acquireWakeLock only creates a lock while the
        // field is null.
        acquireWakeLock();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        releaseWakeLock();
        //还原screen brightness亮度
        setWindowBrightness(this, -1f);
        super.onDestroy();
    }

    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running, and ON_AFTER_RELEASE affects the screen
            // timeout after release. The class name serves as the lock tag.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getClass().getCanonicalName());
            if (null != wakeLock) {
                LogUtils.i("PM", "call acquireWakeLock");
                wakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        // Only a held lock is released; clearing the field lets a later acquireWakeLock create a
        // new one.
        if (wakeLock != null && wakeLock.isHeld()) {
            LogUtils.i("PM", "call releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev_qr_next:
                if (DoubleClickAble.isFastDoubleClick()) return;
                // The replaced uid is used only when it is non-empty; otherwise the uid from the
                // intent is sent unchanged. The replacement also overwrites mUid, so the popup's
                // path sees it too.
                String s = LinkDeviceType.replaceUid(mUid);
                if (!TextUtils.isEmpty(s)) {
                    mUid = s;
                }
                Intent intent = new Intent(this, LinkConnectDeviceActivity.class);
                intent.putExtra("uid", mUid);
                intent.putExtra("password", mPassWord);
                intent.putExtra("wifiSsid", wifiSsid);
                intent.putExtra("wifiPassword", wifiPassword);
                startActivity(intent);
                break;

            case R.id.linear_not_tips:
                showNotTipsPopupWindow();
                break;
        }
    }

    private void showNotTipsPopupWindow() {
        // The popup is anchored to the bottom button area. Choosing the other way opens
        // LinkAddDeviceOneActivity with the current uid and type 1.
        WifiDeviceScanNotTipsPopupWindow notTipsPopupWindow = new WifiDeviceScanNotTipsPopupWindow(this, layoutBottom);
        notTipsPopupWindow.setCallback(new WifiDeviceScanNotTipsPopupWindow.OnDeviceScanNotCallback() {
            @Override
            public void onAddByOther() {
                if (DoubleClickAble.isFastDoubleClick())
                    return;

                Intent intent = new Intent(mContext, LinkAddDeviceOneActivity.class);
                intent.putExtra("uid", mUid);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        notTipsPopupWindow.show();
    }

    @Override
    protected void clickLeft() {
        showBackDialog();
    }

    private void showBackDialog() {
        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.ap_conn_quit))
                .setPositiveButton(R.string.ok,
                        (dialog, which) -> {
                            finish();
                            dialog.dismiss();
                        })
                .setNegativeButton(R.string.cancel,
                        (dialog, which) -> dialog.dismiss()).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 配网返回数据
        if (REQUEST_CODE_AP_CONN == requestCode) {
            setResult(RESULT_OK, data);
            if (data != null && data.getBooleanExtra("canBack", false)) {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the same confirmation as the title's left button, and the event is consumed
        // so the default back handling never runs; other keys go to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            showBackDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
