/*
 * Runs a device-pairing progress screen. Setup reads the "qrCode" extra, hides the three step rows
 * and starts a one-second timer that fills the circular progress view. It then shows the first
 * step, connecting to the router. Subclasses move through the steps with routerConnected,
 * deviceBinding, deviceBound, deviceConnecting and deviceConnected; the AnimCallback overloads
 * wait 3 s before marking a step done and notifying. The first tip link goes to the subclass's
 * startNextActivity. The second opens a popup whose dismissal moves on to DeviceOnChargeActivity.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.QrCodeHandler;
import com.velleno.p6slite.popupwindow.DeviceConnectFailedTipsPopupWindow;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.view.CircleProgressView;
import com.velleno.p6slite.view.DeviceConnectView;

import java.util.Timer;
import java.util.TimerTask;

public abstract class WifiAddDeviceActivity extends BaseActivity {

    public static final String ACTION_DEVICE_HAS_HOST = "ACTION_DEVICE_HAS_HOST";
    public static final String ACTION_ERROR_CODE = "ACTION_ERROR_CODE";

    protected CircleProgressView progressView;
    protected DeviceConnectView vConnectRouter;
    protected DeviceConnectView vDeviceBinding;
    protected DeviceConnectView vDeviceConnecting;
    protected LinearLayout linearTips;
    protected String qrCode;
    protected Timer mTimer;
    protected int mErrorCode;
    protected TextView tvTips1;
    protected TextView tvTips2;

    /**
     * Tick count, written by the Timer's background thread and read on the UI thread when the
     * progress view is updated.
     */
    private int mProgress;
    /**
     * Number of one-second ticks shown before the timer cancels itself; 120 by default, about two
     * minutes, unless setMaxProgress changes it.
     */
    private int mMaxProgress = 120;
    @Override
    public void setUpView() {
        // Kept in a field so the popup's dismissal can pass the same code on to
        // DeviceOnChargeActivity.
        qrCode = getIntent().getStringExtra("qrCode");

        progressView = findViewById(R.id.wifi_add_device_progress_view);
        vConnectRouter = findViewById(R.id.device_connect_router);
        vDeviceBinding = findViewById(R.id.device_binding);
        vDeviceConnecting = findViewById(R.id.device_connecting);
        linearTips = findViewById(R.id.linear_show_tips);
        tvTips1 = findViewById(R.id.tv_tips01);
        tvTips2 = findViewById(R.id.tv_tips02);
        // A ">" is appended to both tip texts; each tip is made clickable in setUpListeners.
        tvTips1.setText(getString(R.string.device_not_connect_tips_01)+">");
        tvTips2.setText(getString(R.string.device_not_connect_tips_02)+">");
        // All three step rows start hidden; each one is made visible only when its step begins.
        vConnectRouter.setVisibility(View.GONE);
        vDeviceBinding.setVisibility(View.GONE);
        vDeviceConnecting.setVisibility(View.GONE);

        String qrcode = getIntent().getStringExtra("qrCode");
        // Only a non-empty code is decoded, so a missing extra leaves the tips layout as the
        // layout file defines it.
        if (!TextUtils.isEmpty(qrcode)) {
            qrcode = getIntent().getStringExtra("qrCode");
            showUi(qrcode);
        }
        setCommonTitle(R.string.device_connecting);
        // The countdown starts before the first step row is shown, so the progress view is already
        // running when the router step appears.
        startCountDown();
        routerConnecting();
    }

    private void showUi(String qrCode){
        // The callback overrides only onV3, so linearTips becomes visible only for codes the
        // decoder reports as V3; other formats leave its visibility unchanged.
        QrCodeHandler.decode(qrCode, new QrCodeHandler.OnQrCodeCallback() {
            @Override
            public void onV3(String qrCode, String did, String deviceType, int networkType, String iccid) {
                super.onV3(qrCode, did, deviceType, networkType, iccid);
                linearTips.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void setUpListeners() {
        tvTips1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNextActivity();
            }
        });

        tvTips2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
    }

    private void showPopupWindow(){
        // The popup is built with tvTips1 as its anchor view.
        DeviceConnectFailedTipsPopupWindow popupWindow = new DeviceConnectFailedTipsPopupWindow(this, tvTips1);
        popupWindow.setCallback(new DeviceConnectFailedTipsPopupWindow.OnPopupWindowCallback() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent(WifiAddDeviceActivity.this, DeviceOnChargeActivity.class);
                intent.putExtra("qrCode", qrCode);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing DeviceOnChargeActivity in the task is
                // brought forward and activities above it are cleared; finish() then removes this
                // screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        popupWindow.show();
    }

    /**
     * Each subclass decides where the first tip link leads.
     */
    protected abstract void startNextActivity();

    protected void startCountDown() {
        mProgress = 0;
        mTimer = new Timer();
        // Delay 0 and period 1000 mean the first tick runs at once and sets mProgress to 1. With
        // the default max of 120, ticks 1 to 120 update the view. Tick 121 makes mProgress 121 >
        // 120 and cancels the timer, so the view stays at its last value.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mProgress++;
                if (mProgress > mMaxProgress) {
                    mTimer.cancel();
                } else {
                    setTimeProgress(mProgress);
                }
            }
        }, 0, 1000);

        // The update is posted, and the runnable reads mProgress when it runs, so it shows 0 or
        // whatever the first tick has already set.
        setTimeProgress(mProgress);
    }

    protected void setTimeProgress(int progress) {
        // TimerTask.run executes on the Timer's thread, so the view change is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setProgress(mProgress);
            }
        });
    }

    protected void cancelTimer() {
        // The null check lets this run before startCountDown has created a timer.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    protected void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    protected void routerConnecting() {
        vConnectRouter.setVisibility(View.VISIBLE);
        vConnectRouter.setConnecting();
    }

    /**
     * Sets both the timer's stop bound and the view's scale; progressView must already be bound by
     * setUpView.
     */
    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        progressView.setMaxProgress(mMaxProgress);
    }

    protected void routerConnected() {
        vConnectRouter.setConnected();
    }

    protected void deviceBinding() {
        vDeviceBinding.setVisibility(View.VISIBLE);
        vDeviceBinding.setConnecting();
    }

    protected void deviceBound() {
        vDeviceBinding.setConnected();
    }

    protected void deviceBound(final AnimCallback callback) {
        LogUtils.e("rzk", "deviceBound -> AnimCallback");
        // The 3000 ms delay keeps the connecting state on screen before the row switches to
        // connected. The runnable runs on the UI thread through the view's handler, and a null
        // callback is allowed.
        vDeviceBinding.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("rzk", "deviceBound -> AnimCallback postDelayed");
                vDeviceBinding.setConnected();
                if (callback != null) {
                    callback.onFinished();
                }
            }
        }, 3000);
    }

    protected void deviceConnecting() {
        vDeviceConnecting.setVisibility(View.VISIBLE);
        vDeviceConnecting.setConnecting();
    }

    protected void deviceConnected() {
        vDeviceConnecting.setConnected();
    }

    protected void deviceConnected(final AnimCallback callback) {
        LogUtils.e("rzk", "deviceConnected -> AnimCallback");
        // Same 3 s delayed switch as the deviceBound overload, applied to the device-connecting
        // row.
        vDeviceConnecting.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("rzk", "deviceConnected -> AnimCallback postDelayed");
                vDeviceConnecting.setConnected();
                if (callback != null) {
                    callback.onFinished();
                }
            }
        }, 3000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi_add_device;
    }

    /**
     * Notified after a delayed step has switched its row to connected, so the caller can start the
     * next step.
     */
    public interface AnimCallback {
        void onFinished();
    }
}
