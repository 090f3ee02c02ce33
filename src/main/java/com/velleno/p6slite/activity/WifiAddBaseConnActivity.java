/*
 * Drives the "device connecting" screen for adding a device over Wi-Fi. A one-second timer fills a
 * circular progress view and fails the flow after the limit. Once startConnect is called, a
 * WifiAddConnect reports router connection, binding, success or failure through callbacks, and
 * these advance three step views. On success, an algorithm check picks one of two name-editing
 * screens. On failure or timeout, a result screen opens once, for result, and its reply is passed
 * back. Back or close asks for confirmation, deletes the device and moves to a reset screen.
 * Launch extras are copied forward and used in analytics events.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.QrCodeHandler;
import com.velleno.p6slite.helper.connect.LogAdd;
import com.velleno.p6slite.helper.connect.OnAddCallback;
import com.velleno.p6slite.helper.connect.OnConnectCallback;
import com.velleno.p6slite.helper.connect.WifiAddCheckAlgo;
import com.velleno.p6slite.helper.connect.WifiAddConnect;
import com.velleno.p6slite.helper.connect.WifiAddHttpConnect;
import com.velleno.p6slite.mall.activity.AddAiDeviceSuccessEditNameActivity;
import com.velleno.p6slite.mall.model.AlgoMallInfo;
import com.velleno.p6slite.popupwindow.DeviceConnectFailedTipsPopupWindow;
import com.velleno.p6slite.umeng.qtconfig.AddDeviceEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.view.CircleProgressView;
import com.velleno.p6slite.view.CustomDialog;
import com.velleno.p6slite.view.DeviceConnectView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Most step and navigation methods are protected so extending activities can drive the same
 * screen. Nothing in this class calls startConnect, so the connect flow begins only when another
 * caller starts it.
 */
public class WifiAddBaseConnActivity extends BaseActivity {
    public static final String ACTION_DEVICE_HAS_HOST = "ACTION_DEVICE_HAS_HOST";
    public static final String ACTION_ERROR_CODE = "ACTION_ERROR_CODE";
    /**
     * Tags the launch of the result screen; onActivityResult only passes back results that carry
     * this code.
     */
    protected static final int REQUEST_CODE = 119;
    /**
     * Counted in one-second timer ticks, so the timed-out failure comes about 240 seconds after
     * startCountDown.
     */
    private static final int MAX_CONNECT_TIME = 240;
    protected CircleProgressView progressView;
    protected DeviceConnectView vConnectRouter;
    protected DeviceConnectView vDeviceBinding;
    protected DeviceConnectView vDeviceConnecting;
    protected LinearLayout linearTips;
    protected TextView tvTips1;
    protected TextView tvTips2;
    protected String qrCode;
    /**
     * Incremented on the Timer thread once per tick and compared against mMaxProgress there.
     */
    private int mProgress;
    private int mMaxProgress;
    protected Timer mTimer;
    private WifiAddCheckAlgo mWifiAddCheckAlgo;
    private WifiAddConnect mWifiAddConnect;
    /**
     * Latch that lets toFailedPage act only once, even if a timeout and a connect failure both
     * reach it.
     */
    private boolean hasToFailedPage;
    protected String mDid;
    /**
     * Stays 0 unless setErrorCode is called; forwarded to the result screen as "errorCode".
     */
    protected int mErrorCode;
    protected String addType;
    protected long startTime;
    protected String referButton;
    protected String scanType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi_add_device;
    }

    @Override
    protected String[] getActions() {
        return WifiAddConnect.ACTIONS;
    }

    @Override
    protected void unRegCmdReceiver() {
        // Guarded because the command manager may never have been created for this screen.
        if (mCmdManager != null) {
            mCmdManager.unRegReceiver();
        }
    }

    @Override
    public void setUpView() {
        progressView = findViewById(R.id.wifi_add_device_progress_view);
        vConnectRouter = findViewById(R.id.device_connect_router);
        vDeviceBinding = findViewById(R.id.device_binding);
        vDeviceConnecting = findViewById(R.id.device_connecting);
        linearTips = findViewById(R.id.linear_show_tips);
        tvTips1 = findViewById(R.id.tv_tips01);
        tvTips2 = findViewById(R.id.tv_tips02);
        tvTips1.setText(getString(R.string.device_not_connect_tips_01) + ">");
        tvTips2.setText(getString(R.string.device_not_connect_tips_02) + ">");
        // All three step views start hidden, and each is revealed only when its step begins:
        // routerConnecting, deviceBinding or deviceConnecting.
        vConnectRouter.setVisibility(View.GONE);
        vDeviceBinding.setVisibility(View.GONE);
        vDeviceConnecting.setVisibility(View.GONE);
    }

    @Override
    public void setUpListeners() {
        qrCode = getIntent().getStringExtra("qrCode");
        // Defaults to 0 when absent, and the success screens treat 0 as "no start time" and do not
        // forward it.
        startTime = getIntent().getLongExtra("start_time", 0);
        referButton = getIntent().getStringExtra("refer_button");
        addType = getIntent().getStringExtra("add_type");
        scanType = getIntent().getStringExtra("scan_type");
        // Must run before startCountDown: with mMaxProgress still 0, the first tick would make
        // mProgress 1, which is greater than 0, and fail at once.
        setMaxProgress(MAX_CONNECT_TIME);
        // The tips row appears only when a QR code was passed and the decoder reports it through
        // onV3.
        if (!TextUtils.isEmpty(qrCode)) {
            showUi(qrCode);
        }
        setCommonTitle(R.string.device_connecting);
        startCountDown();
        routerConnecting();
        // The first tip abandons this attempt and returns to Wi-Fi input; the second opens a popup
        // whose callback leads to the reset screen.
        tvTips1.setOnClickListener(v -> startNextActivity());
        tvTips2.setOnClickListener(v -> showPopupWindow());
    }

    private void showUi(String qrCode) {
        QrCodeHandler.decode(qrCode, new QrCodeHandler.OnQrCodeCallback() {
            @Override
            public void onV3(String qrCode, String did, String deviceType, int networkType, String iccid) {
                super.onV3(qrCode, did, deviceType, networkType, iccid);
                linearTips.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void clickLeft() {
        CustomDialog dialog = new CustomDialog(this, R.style.DimDialogStyle, R.layout.select_area_tips_dialog);
        dialog.setCanceledOnTouchOutside(false);
        // Not cancellable, so the user must choose cancel or confirm explicitly.
        dialog.setCancelable(false);
        dialog.show();
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.GONE);
        TextView tvContent = dialog.findViewById(R.id.tv_content);
        tvContent.setTextColor(getResources().getColor(R.color.color_passenger_flow_tv));
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setPadding(0, 40, 0, 0);
        tvContent.setText(R.string.link_is_connecting_out);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(view -> dialog.dismiss());
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(view -> {
            dialog.dismiss();
            // The device is deleted only if a connection was started; the flow then always moves
            // to the reset screen.
            if (mWifiAddConnect != null) {
                mWifiAddConnect.deleteDevice();
            }
            startNextRestActivity();
        });
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the same confirmation dialog instead of closing the screen
        // directly.
        clickLeft();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks that could call toFailedPage after teardown;
        // clearing the handler drops pending command messages.
        cancelTimer();
        stopConnect();
        if (mCmdHandler != null) {
            mCmdHandler.removeCallbacksAndMessages(null);
        }
    }

    private void showPopupWindow() {
        DeviceConnectFailedTipsPopupWindow popupWindow;
        popupWindow = new DeviceConnectFailedTipsPopupWindow(this, tvTips1);
        popupWindow.setCallback(this::startNextRestActivity);
        popupWindow.show();
    }

    protected void startNextRestActivity() {
        // Stops the connection before leaving; CLEAR_TOP plus finish keeps this screen from
        // remaining in the back stack.
        stopConnect();
        Intent intent = new Intent(this, WifiAddDeviceResetActivity.class);
        intent.putExtra("qrCode", qrCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    protected void startCountDown() {
        mProgress = 0;
        final long delay = 1 * 1000;
        mTimer = new Timer();
        // Runs on the Timer's own thread, first immediately and then every 1000 ms. Trace: the
        // first run sets mProgress to 1, the run at 239 s sets it to 240, and the run at 240 s
        // sets it to 241, which exceeds 240 and triggers failure.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mProgress++;
                if (mProgress > mMaxProgress) {
                    stopConnect();
                    // timed out
                    toFailedPage(162, "");
                } else {
                    setTimeProgress(mProgress);
                }
            }
        }, 0, delay);
        // Shows 0 right away, before the first tick is posted.
        setTimeProgress(mProgress);
    }

    protected void stopConnect() {
        if (mWifiAddConnect != null) {
            mWifiAddConnect.stop();
        }
    }

    protected void setTimeProgress(final int progress) {
        // Timer ticks call this off the main thread, so the view update is posted to the UI
        // thread.
        runOnUiThread(() -> progressView.setProgress(progress));
    }

    protected void cancelTimer() {
        if (mTimer != null) {
            // Nulled because a cancelled Timer cannot be rescheduled; startCountDown always
            // creates a new one.
            mTimer.cancel();
            mTimer = null;
        }
    }

    protected void setErrorCode(int err) {
        mErrorCode = err;
    }

    protected void routerConnecting() {
        vConnectRouter.setVisibility(View.VISIBLE);
        vConnectRouter.setConnecting();
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        progressView.setMaxProgress(maxProgress);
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

    /**
     * Marks the binding step done only after a 3000 ms delay and then runs the callback, so a
     * follow-up action can wait for the animation.
     */
    protected void deviceBound(final AnimCallback callback) {
        LogUtils.e("rzk", "deviceBound -> AnimCallback");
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

    /**
     * Same delayed pattern as deviceBound(AnimCallback), applied to the connecting step.
     */
    protected void deviceConnected(final AnimCallback callback) {
        LogUtils.e("rzk", "deviceConnected -> AnimCallback");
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

    protected void startConnect(final String did) {
        // Only one WifiAddConnect exists per activity; repeated calls return without starting a
        // second connection.
        if (mWifiAddConnect != null) {
            return;
        }
        LogAdd.write("startConnect:" + did);
        // Stored before connect so stopConnect, clickLeft and toFailedPage can reach it while the
        // attempt runs.
        mWifiAddConnect = new WifiAddConnect(mContext, mCmdManager, mCmdHandler);
        mWifiAddConnect.connect(did, new OnConnectCallback() {
            @Override
            public void onConnectSuccess() {
                // The connection is stopped before the success path starts its algorithm check.
                stopConnect();
                toSuccessPage();
                // The event looks up the device by the did passed to startConnect, not by mDid,
                // and is sent only when both extras were provided.
                if (referButton != null && addType != null) {
                    AddDeviceEventUtil.adsScanResultClickEventSuccess(FList.getInstance().getDevice(did), "",
                            referButton, null, addType, startTime);
                }
            }

            @Override
            public void onConnectFailed(int code, String errorJson) {
                stopConnect();
                String msg = errorJson;
                // Any other failure code keeps 162 and the raw errorJson as the message; code -4
                // instead builds a message around the partly hidden account parsed from errorJson
                // and uses 163.
                int err = 162;
                // device already bound to another account
                if (code == -4) {
                    String account = DeviceUtils.getAccountAfterHideSome(errorJson);
                    msg = getString(R.string.add_sorry) + account + getString(R.string.add_sorry_content);
                    err = 163;
                }
                toFailedPage(err, msg);
            }
        });

        mWifiAddConnect.setOnAddCallback(new OnAddCallback() {
            @Override
            public void onRouterConnect() {
                routerConnected();
                deviceBinding();
                // The checker is created here with the current mDid and initialised only on first
                // creation; toSuccessPage reuses it.
                if (mWifiAddCheckAlgo == null) {
                    mWifiAddCheckAlgo = new WifiAddCheckAlgo(mContext, mDid, mCmdManager, mCmdHandler);
                    mWifiAddCheckAlgo.init();
                }
            }

            @Override
            public void onDeviceBound() {
                // Binding finished, so the third step, connecting, begins.
                deviceBound();
                deviceConnecting();
            }

            @Override
            public void onDeviceConnected() {
            }
        });
    }

    private void toSuccessPage() {
        LogAdd.e(LogAdd.INSTANCE.getLog());
        // The timer is cancelled first so the countdown cannot fail the flow while the algorithm
        // check runs.
        cancelTimer();
        WifiAddHttpConnect.release();
        if (mWifiAddCheckAlgo == null) {
            // Created here only if onRouterConnect never ran; in that case init is not called on
            // it.
            mWifiAddCheckAlgo = new WifiAddCheckAlgo(mContext, mDid, mCmdManager, mCmdHandler);
        }
        // toAlgo leads to the AI naming screen with the returned info, and toNormal leads to the
        // plain naming screen; both first mark the connecting step done.
        mWifiAddCheckAlgo.checkAlgo(new WifiAddCheckAlgo.CheckAlgoCallback() {
            @Override
            public void toAlgo(AlgoMallInfo algoMallInfo) {
                deviceConnected();
                startAiDeviceActivity(algoMallInfo);
            }

            @Override
            public void toNormal() {
                deviceConnected();
                startDeviceActivity();
            }
        });
    }

    /**
     * isNetwork is always true; the analytics extras are copied only when present. This activity
     * is not finished here.
     */
    private void startDeviceActivity() {
        Intent intent = new Intent(mContext, AddDeviceSuccessEditNameActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("isNetwork", true);
        if (referButton != null) {
            intent.putExtra("refer_button", referButton);
        }
        if (scanType != null) {
            intent.putExtra("scan_type", scanType);
        }
        if (addType != null) {
            intent.putExtra("add_type", addType);
        }
        if (startTime > 0) {
            intent.putExtra("start_time", startTime);
        }
        startActivity(intent);
    }

    private void startAiDeviceActivity(AlgoMallInfo algoMallInfo) {
        Intent intent = new Intent(mContext, AddAiDeviceSuccessEditNameActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("isNetwork", true);
        // Passes the algorithm info returned by checkAlgo to the AI naming screen.
        intent.putExtra("mAlgoMallInfo", algoMallInfo);
        if (referButton != null) {
            intent.putExtra("refer_button", referButton);
        }
        if (scanType != null) {
            intent.putExtra("scan_type", scanType);
        }
        if (addType != null) {
            intent.putExtra("add_type", addType);
        }
        if (startTime > 0) {
            intent.putExtra("start_time", startTime);
        }
        startActivity(intent);
    }

    protected void toFailedPage(final int err, final String msg) {
        if (hasToFailedPage) {
            return;
        }
        hasToFailedPage = true;
        // Cleanup order: stop the timer, release the HTTP helper, then delete the device if a
        // connection was started.
        cancelTimer();
        WifiAddHttpConnect.release();
        if (mWifiAddConnect != null) {
            mWifiAddConnect.deleteDevice();
        }
        // The add log is sent for every failure except 163, the code chosen for a -4 connect
        // failure.
        if (err != 163) {
            LogAdd.getInstance().sendToServer(mDid);
        }
        Intent intent = new Intent(mContext, AddDeviceResultActivity.class);
        intent.putExtra("type", err);
        intent.putExtra("isLogin", true);
        intent.putExtra("msg", msg);
        intent.putExtra("did", mDid);
        intent.putExtra("errorCode", mErrorCode);
        // Launched for result so the reply can be passed back through onActivityResult.
        startActivityForResult(intent, REQUEST_CODE);
        adsScanResultClickEventFail();
    }

    /**
     * Lets callers run code after the delayed step-complete animations in deviceBound and
     * deviceConnected.
     */
    public interface AnimCallback {
        void onFinished();
    }

    protected void startNextActivity() {
        stopConnect();
        Intent intent = new Intent(this, WifiAddQRInputWifiActivity.class);
        intent.putExtra("qrCode", qrCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // The result data is always passed back to this screen's caller; the screen closes
            // only when the reply sets canBack to true.
            setResult(RESULT_OK, data);
            if (data != null && data.getBooleanExtra("canBack", false)) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing is started here and ended in onPause under the same page name.
        QtInitConfig.getInstance().onPageStart("home_ads_wifi_adding_pg");
    }

    @Override
    protected void onPause() {
        super.onPause();
        QtInitConfig.getInstance().onPageEnd("home_ads_wifi_adding_pg");
    }

    protected void adsScanResultClickEventFail() {
        // The fail event is sent only when both refer_button and add_type arrived with the launch
        // intent.
        if (referButton != null && addType != null) {
            AddDeviceEventUtil.adsScanResultClickEventFail("", referButton,
                    scanType, addType, startTime);
        }
    }
}
