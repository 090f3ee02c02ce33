/*
 * Runs device onboarding as two loops on one main-thread Handler: a one-second countdown from 120
 * and repeated login attempts through EasyCamPeerConnector. Each login result closes its session
 * with logOut and then adds the device through DeviceHttp, fails, or schedules another try.
 * mFinished is the shared stop flag that the runnables and result callbacks check, so the screen
 * navigates away only once.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.interfaces.AddDeviceCallback;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.utils.DeviceUtils;
import com.rallaria.easycamsdk.EasyCamApi;

import java.util.Locale;

/**
 * 二维码/声波配网后等待设备上线：设备收到 Wi-Fi 信息后连上网络需要一段时间，
 * 期间每隔几秒尝试登录设备，登录成功后把设备添加到账号，进入 LinkAddDeviceSuccess；
 * 密码错误、添加失败或超时进入 LinkAddDeviceFailActivity。
 * <p>
 * 入参：uid、password（设备密码）、wifiSsid、wifiPassword。
 */
public class LinkConnectDeviceActivity extends BaseActivity {

    private static final String TAG = "LinkBell";
    /** 等待设备上线的总时长（秒） */
    private static final int TOTAL_SECONDS = 120;
    /** 两次登录尝试的间隔 */
    private static final long RETRY_DELAY_MS = 3000;
    /** 单次登录超时 */
    private static final int CONNECT_TIMEOUT = 15000;

    /**
     * A main-looper handler, so the countdown, retries and label updates run on the UI thread;
     * removeCallbacksAndMessages(null) on it stops both loops at once.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mTxTime;
    private String mUid;
    private String mPassword;
    /**
     * Starts at 120 and drops by one on each countdown tick, and reaching 0 fails with a timeout.
     */
    private int mRemainSeconds = TOTAL_SECONDS;
    private EasyCamPeerConnector mConnector;
    /**
     * Handle from the last start call; -1 means there is nothing to log out.
     */
    private int mLinkHandle = -1;
    /**
     * Set once the screen leaves for success or failure or is destroyed, so late callbacks check
     * it and do nothing.
     */
    private boolean mFinished;

    private final Runnable mCountdown = new Runnable() {
        @Override
        public void run() {
            if (mFinished) {
                return;
            }
            // Ticks every 1000 ms, so 120 ticks give two minutes unless the countdown is stopped
            // first.
            mRemainSeconds--;
            updateTime();
            // At 0 the timeout failure fires instead of rescheduling, which ends the loop.
            if (mRemainSeconds <= 0) {
                toFail(getString(R.string.connstus_time_out));
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private final Runnable mTryConnect = new Runnable() {
        @Override
        public void run() {
            if (!mFinished) {
                startConnect();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_connect_device_layout;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.link_add_device_title);
        mTxTime = findViewById(R.id.tx_link_connect_time);
        mUid = getIntent().getStringExtra("uid");
        mPassword = getIntent().getStringExtra("password");
        // With no password extra, admin is used for both the login and the add request.
        if (TextUtils.isEmpty(mPassword)) {
            mPassword = "admin";
        }
        updateTime();
        // With no uid there is nothing to connect to, so it fails with no error text before either
        // loop starts.
        if (TextUtils.isEmpty(mUid)) {
            toFail(null);
            return;
        }
        // The first tick comes after one second, while the first login attempt runs right away.
        mHandler.postDelayed(mCountdown, 1000);
        mHandler.post(mTryConnect);
    }

    @Override
    public void setUpListeners() {
    }

    private void updateTime() {
        if (mTxTime != null) {
            // Clamped at 0 so the label never shows a negative count; for example, 118 shows as
            // 118s.
            mTxTime.setText(String.format(Locale.ENGLISH, "%ds", Math.max(0, mRemainSeconds)));
        }
    }

    private void startConnect() {
        // One connector is created lazily and reused across attempts.
        if (mConnector == null) {
            mConnector = new EasyCamPeerConnector();
        }
        // An attempt that is still running is left alone, so a retry never starts a second login
        // in parallel.
        if (mConnector.isConnecting()) {
            return;
        }
        // The handle is kept so that logOut can release it once the result arrives.
        mLinkHandle = mConnector.start(mUid, mPassword);
        Log.d(TAG, "connect " + mUid + " handle:" + mLinkHandle);
    }

    private void retryLater() {
        if (!mFinished) {
            // Removing first keeps only one attempt pending, so two results in a row schedule a
            // single retry 3000 ms later.
            mHandler.removeCallbacks(mTryConnect);
            mHandler.postDelayed(mTryConnect, RETRY_DELAY_MS);
        }
    }

    /**
     * 只是确认设备已上线并可用此密码登录，随即退出登录
     */
    private void logOut() {
        // The field is cleared before logging out, so a second call finds -1 and does nothing.
        final int handle = mLinkHandle;
        mLinkHandle = -1;
        if (handle >= 0) {
            // logOut runs on its own thread, so the caller does not wait for the SDK call.
            new Thread(() -> EasyCamApi.getInstance().logOut(handle), "link-logout").start();
        }
    }

    private void onConnectResult(int errCode) {
        // Results that arrive after the flow has ended are dropped.
        if (mFinished) {
            return;
        }
        switch (errCode) {
            case ECPeerConnector.LOGIN_RESULT_SUCCESS:
                // The login worked, which shows the device is online with this password; the
                // session is closed before the device is added.
                logOut();
                addDeviceToAccount();
                break;
            case ECPeerConnector.LOGIN_RESULT_AUTH_FAIL:
                logOut();
                toFail(getString(R.string.device_connect_wrong_pwd));
                break;
            case ECPeerConnector.LOGIN_RESULT_EXCEED_MAX_CONNECTION:
                logOut();
                toFail(getString(R.string.link_remote_video_playback_fail_exceed_max_connections));
                break;
            // Any other code counts as the device not being online yet, so retries go on until the
            // countdown reaches 0.
            default:
                // 设备还没连上网络，稍后再试
                logOut();
                retryLater();
                break;
        }
    }

    private void addDeviceToAccount() {
        // The countdown stops while the add request runs, so a slow reply cannot be cut off by the
        // timeout.
        mHandler.removeCallbacks(mCountdown);
        // The username is fixed to admin, and the password is the one that just logged in.
        DeviceHttp.addDevice(this, mUid, "admin", mPassword, DeviceUtils.getDeviceNickname(mUid), new AddDeviceCallback() {
            @Override
            public void onResult(int code, long dbId, String attr1) {
                if (mFinished) {
                    return;
                }
                // Only 200 counts as added; any other code fails without error text.
                if (code == 200) {
                    toSuccess();
                } else {
                    toFail(null);
                }
            }
        });
    }

    private void toSuccess() {
        // The flag is set and the handler cleared, so neither loop nor a late callback acts after
        // this point.
        mFinished = true;
        mHandler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(this, LinkAddDeviceSuccess.class);
        intent.putExtra("uid", mUid);
        intent.putExtra("password", mPassword);
        startActivity(intent);
        finish();
    }

    private void toFail(String errorText) {
        // Guarded so that timeout, login and add failures navigate only once between them.
        if (mFinished) {
            return;
        }
        mFinished = true;
        mHandler.removeCallbacksAndMessages(null);
        if (mConnector != null) {
            // Cancelling stops an attempt in flight, and logOut then frees any handle still held.
            mConnector.cancel();
        }
        logOut();
        Intent intent = new Intent(this, LinkAddDeviceFailActivity.class);
        intent.putExtra("uid", mUid);
        // Error text is added only when present, so a missing uid or a failed add reaches the fail
        // screen with no ErrorText.
        if (!TextUtils.isEmpty(errorText)) {
            intent.putExtra("ErrorText", errorText);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The same teardown as toFail, which covers the user leaving partway through the wait.
        mFinished = true;
        mHandler.removeCallbacksAndMessages(null);
        if (mConnector != null) {
            mConnector.cancel();
        }
        logOut();
        super.onDestroy();
    }

    /**
     * Routes the connector's login results back to this activity.
     */
    private class EasyCamPeerConnector extends ECPeerConnector {

        int start(String uid, String password) {
            // The broadcast address comes from BroastAddr and the per-attempt timeout is
            // CONNECT_TIMEOUT (15000 ms), while the other arguments are fixed values.
            return super.start(7, uid, password, BroastAddr.getAddr(LinkConnectDeviceActivity.this), CONNECT_TIMEOUT, 0, 0);
        }

        /**
         * Only a timeout schedules another try; a cancel without a timeout schedules nothing.
         */
        @Override
        protected void onConnectCancelled(String uid, boolean bTimeout) {
            // 单次登录超时：设备可能还没上线，继续等待
            if (bTimeout) {
                logOut();
                retryLater();
            }
        }

        @Override
        protected void onConnectResult(int handle, String uid, int notificationToken, int isCharging, int batPercent, int errCode) {
            // Only errCode is used here, and the handle and battery values are ignored.
            LinkConnectDeviceActivity.this.onConnectResult(errCode);
        }
    }
}
