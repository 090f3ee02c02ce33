/*
 * Screen for choosing a camera's night-vision fill-light mode: auto (0), off (1) or on (2). Its
 * intent extras give the device id and password, which `onResume` uses to connect. When the
 * connection result matches `mhandle`, a get command reads the current setting into
 * `mLedFillLightParam` and highlights it. Row clicks write the mode byte into that shared
 * parameter object, and Save sends it with a set command on the same `mhandle`. `onStop` logs out
 * asynchronously, clears the global data-broken callback and finishes the screen.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaria.easycamsdk.EasyCamApi;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECGetLedFillLightSettingCommand;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.easycam.ECSetLedFillLightSettingCommand;
import com.velleno.p6slite.linkwill.model.ECLedFillLightParam;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.widget.LinkCustomAlertDialog;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.concurrent.Executors;

public class LinkDeviceRedLedActivity extends BaseActivity {

    //夜视模式：自动0，关闭1，打开2
    private static final int NIGHT_VISION_MODE_AUTO = 0;
    private static final int NIGHT_VISION_MODE_FORCE_DAY = 1;
    private static final int NIGHT_VISION_MODE_FORCE_NIGHT = 2;
    /**
     * Passed to `terminateConnection` and stored by `ECTerminateTask` as `mType`; nothing else
     * reads it.
     */
    private static final int TERMINATE_TYPE_FAIL = -2;
    private RelativeLayout mAutolayout;
    private RelativeLayout mCloseLayout;
    private RelativeLayout mOpenLayout;
    private TextView txTitleAuto;
    private TextView txTitleAutoDc;
    private TextView txTitleClose;
    private TextView txTitleCloseDc;
    private TextView txTitleOpen;
    private TextView txTitleOpenDc;
    private TextView btnSave;
    private LinkLoadingDialog mLoadingDialog;
    /**
     * Created once in `setUpView`, so the stored uid and password survive across retries.
     */
    private EasyCamPeerConnector peerConnector;
    /**
     * Handle of the current connection attempt, or -1 when there is none; `onResume` starts a
     * connection only while it is negative.
     */
    private int mhandle = -1;
    private int mLightMode;
    /**
     * Shared by the click handlers and the set command; replaced by the object the get command
     * returns, so later clicks change that object.
     */
    private ECLedFillLightParam mLedFillLightParam;
    /**
     * Set once the SDK reports broken data, so a later set failure does not stack a second dialog
     * over the sleep dialog.
     */
    private boolean isSleepDevice = false;

    private String did;
    private String password;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_red_led_layout;
    }

    @Override
    public void setUpView() {

        setCommonTitle(R.string.config_ircut_night_model);

        mAutolayout = findViewById(R.id.rl_link_red_led_auto);
        mCloseLayout = findViewById(R.id.rl_link_red_led_close);
        mOpenLayout = findViewById(R.id.rl_link_red_led_open);

        txTitleAuto = findViewById(R.id.tx_red_led_auto);
        txTitleAutoDc = findViewById(R.id.tx_red_led_auto_dc);
        txTitleClose = findViewById(R.id.tx_red_led_close);
        txTitleCloseDc = findViewById(R.id.tx_red_led_close_dc);
        txTitleOpen = findViewById(R.id.tx_red_led_open);
        txTitleOpenDc = findViewById(R.id.tx_red_led_open_dc);
        btnSave = findViewById(R.id.save);


        // Both extras are kept as given; a missing extra reaches `peerConnector.start` as null.
        did = getIntent().getStringExtra("did");
        password = getIntent().getStringExtra("password");

        // Starts non-cancelable; `onPreparedConnection` later makes it cancelable so the user can
        // abandon a slow connection.
        mLoadingDialog = new LinkLoadingDialog.Builder(this).setCancelable(false).create();
        mLedFillLightParam = new ECLedFillLightParam();

        // Created here rather than in `onResume`, so `isConnecting()` can be checked before any
        // start.
        peerConnector = new EasyCamPeerConnector();

    }

    @Override
    public void setUpListeners() {

        // Registered on the `EasyCamApi` singleton, so `onStop` must reset it to null to stop it
        // outliving this screen.
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(new EasyCamApi.OnCameraRecvDataBrokenCallBack() {
            @Override
            public void recvDataBroken(final int i, int i1, int i2) {
                // The callback may arrive off the main thread; the dialog and flag update are
                // posted through `runOnUiThread`.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isSleepDevice = true;
                                showSleepErrorDialog();

                            }
                        });
                    }
                }).start();

            }
        });

        //自动
        mAutolayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only updates the local parameter and the highlight; nothing reaches the device
                // until Save is pressed.
                mLedFillLightParam.setmMode((byte) NIGHT_VISION_MODE_AUTO);
                toShowModeImage(NIGHT_VISION_MODE_AUTO);
            }
        });

        //关闭
        mCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLedFillLightParam.setmMode((byte) NIGHT_VISION_MODE_FORCE_DAY);
                toShowModeImage(NIGHT_VISION_MODE_FORCE_DAY);
            }
        });

        //打开
        mOpenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLedFillLightParam.setmMode((byte) NIGHT_VISION_MODE_FORCE_NIGHT);
                toShowModeImage(NIGHT_VISION_MODE_FORCE_NIGHT);
            }
        });

        //保存
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever mode is currently in `mLedFillLightParam`, including the value
                // read from the device if no row was clicked.
                setRedLedParam(mLedFillLightParam);
            }
        });

    }

    private void showSleepErrorDialog() {
        // Finishing from OK also dismisses the loading dialog, which may still be showing from a
        // pending command.
        LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getString(R.string.link_recv_data_broken_msg))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mLoadingDialog.toDismiss();
                        LinkDeviceRedLedActivity.this.finish();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }

    void setRedLedParam(ECLedFillLightParam param) {
        // Hidden again by the set command's success or fail callback.
        mLoadingDialog.toShow();
        EasyCamSetLedFillLightSettingCommand command = new EasyCamSetLedFillLightSettingCommand(mhandle, param);
        ECCommander.getInstance().send(command);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A positive handle or an attempt in progress means a connection already exists, so
        // resuming does not open a second one.
        if (mhandle < 0 && !peerConnector.isConnecting()) {
            mhandle = peerConnector.start(did,password);
        }
    }

    private void onConnectFail(int cause, final String targetUID) {
        Log.d("LinkBell", "Connect fail:" + cause);
        // Logs out first, which resets `mhandle` to -1 before the dialog is shown.
        terminateConnection(true, TERMINATE_TYPE_FAIL);
        String msg = getString(R.string.device_connect_failed);
        String buttonMsg = getString(R.string.reTry);
        // Worked case: cause -1 gives the timeout message with the retry label; causes -2 and -3
        // set `buttonMsg` to null; any other cause keeps the generic failure text and retry label.
        switch (cause) {
            case -2:
                //密码错误,不提示重新连接按钮
                msg = getString(R.string.tips_wifi_wrongpassword);
                buttonMsg = null;
                break;
            case -3:
                //达到设备最大连接数
                msg = getString(R.string.connstus_connection_too_many);
                buttonMsg = null;
                break;
            case -1:
                //手机端超时
                msg = getString(R.string.request_timeout);
                break;
            default:
                break;
        }
        // The dialog is skipped when the activity is already closing, for example after a cancel
        // from the loading dialog.
        if (!isFinishing()) {
            LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(this)
                    .setTitle(R.string.link_dialog_Unfortunately)
                    .setMessage(msg)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LinkDeviceRedLedActivity.this.finish();
                        }
                    })
                    .setPositiveButton(buttonMsg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // A retry stores the new handle, so `onConnectResult` accepts only the
                            // result for this attempt.
                            mhandle = peerConnector.retry();
                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Inner class so its callbacks can reach the dialog and toast of the live activity; each
     * callback first checks `isFinishing()`.
     */
    private class EasyCamSetLedFillLightSettingCommand extends ECSetLedFillLightSettingCommand {

        public EasyCamSetLedFillLightSettingCommand(int handle, ECLedFillLightParam param) {
            super(handle, param);
        }

        @Override
        protected void onCommandSuccess(ECSetLedFillLightSettingCommand command, ECLedFillLightParam param) {
            // A success toast is shown only while the screen is still open.
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                ToastUtil.showToast(getString(R.string.ptz_set_success));
            }
        }

        @Override
        protected void onCommandFail(int errorCode) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                showSetParamFailDialog();
            }
        }
    }

    /**
     * Remembers uid and password so `retry` can restart with the same credentials.
     */
    private class EasyCamPeerConnector extends ECPeerConnector {
        /**
         * 30 * 1000 = 30000, passed as the timeout argument of `super.start`.
         */
        static final int CONNECT_TIMEOUT = 30 * 1000;
        private String mUid;
        private String mPassword;


        public int start(String uid, String password) {
            Log.d("LinkBell", "Start connect to peer:" + uid);
            mUid = uid;
            mPassword = password;
            // The returned handle becomes `mhandle`, either through `onResume` or through `retry`.
            return super.start(7, uid, password, BroastAddr.getAddr(LinkDeviceRedLedActivity.this), CONNECT_TIMEOUT, 0, 0);
        }

        /**
         * Delegates to `start`, so the stored credentials are set again to the same values.
         */
        public int retry() {
            return start(mUid, mPassword);
        }

        @Override
        protected void onPreparedConnection(int handle, String uid) {
            // Shows the loading dialog while connecting; cancelling it finishes the activity.
            if (!isFinishing()) {
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                mLoadingDialog.toShow();
            }
        }

        @Override
        protected void onConnectResult(int handle, String uid, int type, int battery, int netStrength, int cause) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                // Results for any other handle are ignored, such as a late result from an attempt
                // that was terminated before a retry.
                if (mhandle != handle) {
                    Log.d("LinkBell", "Ignore old connect result");
                    return;
                }
                if (cause == 0) {
                    Log.e("tanyi", "onConnectResult "+cause);
                    mhandle = handle;
                    // Reads the current setting into `mLedFillLightParam` as soon as the
                    // connection succeeds.
                    LinkDeviceRedLedActivity.EasyCamGetLedLightSettingCommand command = new LinkDeviceRedLedActivity.EasyCamGetLedLightSettingCommand(mhandle, mLedFillLightParam);
                    ECCommander.getInstance().send(command);
                } else {
                    onConnectFail(cause, uid);
                }
            }
        }

        @Override
        protected void onConnectCancelled(String uid, boolean shouldPromotRetry) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
            }
            // With `shouldPromotRetry` false the screen just closes; otherwise the cancel is
            // reported as cause -1, the timeout case.
            if (!shouldPromotRetry) {
                finish();
            } else {
                onConnectFail(-1, uid);
            }
        }
    }

    /**
     * Fetches the device's current fill-light setting; on success it replaces the shared parameter
     * object.
     */
    private class EasyCamGetLedLightSettingCommand extends ECGetLedFillLightSettingCommand {

        public EasyCamGetLedLightSettingCommand(int handle, ECLedFillLightParam param) {
            super(handle, param);
        }

        @Override
        protected void onCommandSuccess(ECGetLedFillLightSettingCommand command, ECLedFillLightParam param) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                // The returned object becomes the one that later clicks and Save modify.
                mLedFillLightParam = param;
                // A negative mode leaves the current highlight and `mLightMode` unchanged.
                if (param.getmMode() >= 0) {
                    mLightMode = param.getmMode();
                    toShowModeImage(mLightMode);
                }
            }
        }

        @Override
        protected void onCommandFail(int errorCode) {
            Log.e("LinkBell", "GetLEDFillLightSetting onCommandFail, errorCode:" + errorCode);
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
            }
        }
    }

    /**
     * Captures the current handle in the task before resetting it, so the logout targets the old
     * connection while `onResume` can start a new one.
     */
    private synchronized void terminateConnection(boolean async, int type) {
        // The `type` value reaches `doInBackground` as `params[0]`.
        new ECTerminateTask(mhandle).executeOnExecutor(Executors.newCachedThreadPool(), type);
        mhandle = -1;
    }

    /**
     * Runs `EasyCamApi.logOut` off the main thread for the handle captured at construction.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        private int mType = 0;
        private int mLocalHandle;

        private ECTerminateTask(int handle) {
            mLocalHandle = handle;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // The type is stored only and does not affect the logout.
            mType = params[0];
            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + EasyCamApi.getInstance().logOut(mLocalHandle) + ", handle = " + mLocalHandle);
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }

    }

    /**
     * 设置选中状态：选中模式对应的布局和文字设为选中，其他取消选中
     *
     * @param modle 选择的某个模式  例如 模式1
     */
    private void toShowModeImage(int modle) {

        // All nine views are cleared first, so exactly one group stays selected; an unknown mode
        // leaves none selected.
        txTitleAuto.setSelected(false);
        txTitleAutoDc.setSelected(false);
        txTitleClose.setSelected(false);
        txTitleCloseDc.setSelected(false);
        txTitleOpen.setSelected(false);
        txTitleOpenDc.setSelected(false);
        mAutolayout.setSelected(false);
        mCloseLayout.setSelected(false);
        mOpenLayout.setSelected(false);

        // Uses the same 0/1/2 values that the click handlers write into the parameter.
        switch (modle) {
            case NIGHT_VISION_MODE_AUTO://自动
                txTitleAuto.setSelected(true);
                txTitleAutoDc.setSelected(true);
                mAutolayout.setSelected(true);
                break;
            case NIGHT_VISION_MODE_FORCE_DAY://关闭
                txTitleClose.setSelected(true);
                txTitleCloseDc.setSelected(true);
                mCloseLayout.setSelected(true);
                break;
            case NIGHT_VISION_MODE_FORCE_NIGHT://打开
                mOpenLayout.setSelected(true);
                txTitleOpen.setSelected(true);
                txTitleOpenDc.setSelected(true);
                break;
            default:
                break;
        }
    }

    private void showSetParamFailDialog() {
        // Suppressed when the data-broken dialog has already appeared, so that dialog stays the
        // only one on screen.
        if (!isFinishing() && !isSleepDevice) {
            LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(getString(R.string.link_setting_set_param_fail))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LinkDeviceRedLedActivity.this.finish();
                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, so returning to the screen needs a new connection.
        terminateConnection(true, TERMINATE_TYPE_FAIL);
        // Clears the singleton callback so a later break cannot reach this activity.
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(null);
        // Leaving the screen without finishing, for example by moving it to the background, still
        // closes it and sets result 777.
        if (!isFinishing()) {
            setResult(777);
            finish();
        }
    }
}
