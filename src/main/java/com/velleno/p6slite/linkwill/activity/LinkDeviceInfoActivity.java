/*
 * Shows a doorbell's device page: on resume it opens a peer session using the intent's did and
 * password, and once connected sends an info command whose result fills in the firmware version
 * and model. Outside an upgrade, that result starts a background thread that fetches a server
 * address, then a firmware list, picks the highest version code and, if it beats the device's
 * code, stores the download URL and shows an update icon. Tapping the firmware row sends an
 * upgrade command, shows a timed progress dialog and reconnects 30 s later, when a fresh info
 * result decides success or failure by comparing version codes. Renaming goes through an HTTP call
 * whose result is posted back through the handler to update the name on screen. The flow depends
 * on shared state: mhandle (current session or -1), isUpdating, updatingCode and
 * updateFirmwareUrl.
 */
package com.velleno.p6slite.linkwill.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.rallaria.easycamsdk.EasyCamApi;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.activity.controller.subscribe.DevSubManager;
import com.velleno.p6slite.activity.controller.subscribe.OnSubResult;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECDevInfoGetCommand;
import com.velleno.p6slite.linkwill.easycam.ECFWUpgradeCommand;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.model.ECDevInfoParam;
import com.velleno.p6slite.linkwill.model.ECFWUpgradeParam;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.widget.LinkCircleProgressView;
import com.velleno.p6slite.linkwill.widget.LinkCustomAlertDialog;
import com.velleno.p6slite.linkwill.widget.LinkCustomDialogFullScreen;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.utils.ad.NewAdManager;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 门铃设备信息页面
 */
public class LinkDeviceInfoActivity extends BaseActivity {
    /**
     * Message codes handled by handleMsg; the negative ones lead to an error or failure toast,
     * except MSG_ID_UPDATE_NAME_FILD, which only closes the loading dialog.
     */
    private static final int MSG_ID_UPDATE_REMAIN_TIME = 1;
    private static final int MSG_ID_UPDATE_SUCCESS = 0;
    private static final int MSG_ID_UPDATE_OUT_TIME = -3;
    private static final int MSG_START_CONNECT = 2;
    private static final int MSG_ID_UPDATE_NAME_SUCCESS = 3;
    private static final int MSG_ID_UPDATE_NAME_FILD = -4;

    private static final int MSG_ID_UPDATE_FILD = -1;
    private static final int MSG_BATTERY_IS_LOW = -2;//电池电量低
    /**
     * TERMINATE_TYPE_TRY makes ECTerminateTask reconnect after logout if an upgrade is still in
     * progress; TERMINATE_TYPE_FAIL only logs out.
     */
    private static final int TERMINATE_TYPE_TRY = 1;//重试条件
    private static final int TERMINATE_TYPE_FAIL = -2;//失败条件

    private String did;
    private String password;
    private String deviceName;
    private boolean isShareDevice;
    private LinkCustomAlertDialog linkCustomAlertDialog;
    private TextView mDeviceFirmwareName, mDeviceModelName, mDeviceName;
    private ImageView mIvNameRight, mIvFirNameIcon;
    private LinkLoadingDialog mLoadingDialog;
    private EasyCamPeerConnector peerConnector;
    /**
     * Handle of the current peer session, -1 when there is none; onConnectResult drops any result
     * whose handle differs, and terminateConnection resets it to -1 so onResume will open a new
     * session.
     */
    private int mhandle = -1;
    private RelativeLayout mLinkDeviceInfoName, mLinkUpdateFirmwareLayout;

    private SharedPreferences session;
    private ImageView mUpdateFirmIcon;//更新固件图标
    private String UpdateVersionName;
    private LinkCustomDialogFullScreen dialogUpdating;
    /**
     * Rebuilt from scratch on every parseUpdateList call.
     */
    ArrayList<UpdateVerBean> mListUpdateBean = new ArrayList<>();
    /**
     * Firmware code the device reported in its last info result; parseUpdateList compares it to
     * the highest server code to decide whether an update is offered.
     */
    private int fwVerCode;

    /**
     * Holds the activity only weakly, so delayed messages such as the 30 s reconnect do not keep
     * it alive; the no-argument Handler constructor binds it to the Looper of the thread that
     * creates the activity, which is the main thread.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LinkDeviceInfoActivity> reference;

        public MyHandler(LinkDeviceInfoActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            reference.get().handleMsg(msg);
        }
    }

    private MyHandler myHandler = new MyHandler(this);

    /**
     * All UI reactions to background events run here on the main thread: the upgrade command, the
     * HTTP rename callback and the progress timeout post codes rather than touching views
     * themselves.
     */
    private void handleMsg(Message msg) {
        if (msg.what == MSG_BATTERY_IS_LOW) {
            dimssUpdateDialog();
            ToastUtil.showErrorToast(LinkDeviceInfoActivity.this, getString(R.string.link_upgrade_low_power));
        } else if (msg.what == MSG_ID_UPDATE_FILD) {
            if (!isFinishing()) {
                dimssUpdateDialog();
                ToastUtil.showErrorToast(LinkDeviceInfoActivity.this, getString(R.string.link_update_firmware_fail_text));
            }
        } else if (msg.what == MSG_START_CONNECT) {
            Log.e("tanyi", "30秒开始重新连接设备");
            // A timeout or low-battery result clears isUpdating before this delayed message
            // arrives, so a late reconnect does nothing.
            if (isUpdating) {
                mhandle = peerConnector.retry();
            }
        } else if (msg.what == MSG_ID_UPDATE_OUT_TIME) {
            if (!isFinishing()) {
                dimssUpdateDialog();
                ToastUtil.showFailedToast(LinkDeviceInfoActivity.this, getString(R.string.link_update_firmware_out_text));
            }
        } else if (msg.what == MSG_ID_UPDATE_SUCCESS) {
            if (!isFinishing()) {
                dimssUpdateDialog();
                // A confirmed upgrade means there is nothing left to install, so the update badge
                // is hidden.
                mUpdateFirmIcon.setVisibility(View.GONE);
                ToastUtil.showImageToast(this, R.drawable.sort_move_down, getString(R.string.link_update_firmware_success_text));
            }
        } else if (msg.what == MSG_ID_UPDATE_NAME_SUCCESS) {
            // msg.obj carries the filtered alias from editDevice; storing it in deviceName also
            // makes the back and title-bar exits return the new name to the caller.
            String alias = (String) msg.obj;
            mDeviceName.setText(alias);
            deviceName = alias;
            mLoadingDialog.toDismiss();
        } else if (msg.what == MSG_ID_UPDATE_NAME_FILD) {
            mLoadingDialog.toDismiss();
        }
    }

    /**
     * Closes the progress dialog and drops both it and the progress view, detaching the view's
     * listener so its timeout check is no longer wired to this activity.
     */
    private void dimssUpdateDialog() {
        if (dialogUpdating != null) {
            dialogUpdating.dismiss();
            dialogUpdating = null;
        }
        if (mUpdatingProgressView != null) {
            mUpdatingProgressView.setOnChangeListener(null);
            mUpdatingProgressView = null;
        }
    }

    /**
     * Holds 180 × 1000 = 180000 and is passed as the second argument of showAnimation; reaching
     * full progress is treated as an upgrade timeout.
     */
    private static final int FW_UPGRADE_TIMEOUT_SECS = 180 * 1000;
    private LinkCircleProgressView mUpdatingProgressView;

    /**
     * Upgrade command; success only means the device took the command, and the outcome is judged
     * after the scheduled reconnect.
     */
    private class EasyUpgradeCommand extends ECFWUpgradeCommand {

        public EasyUpgradeCommand(int handle, ECFWUpgradeParam param) {
            super(handle, param);
        }

        @Override
        protected void onCommandSuccess(ECFWUpgradeCommand command, ECFWUpgradeParam param) {
            super.onCommandSuccess(command, param);
            Log.e("tanyi", "开始升级 ");
            if (!isFinishing()) {
                //30s后开始重连
                myHandler.sendEmptyMessageDelayed(MSG_START_CONNECT, 1000 * 30);
            }
        }

        @Override
        protected void onCommandFail(int errorCode) {
            super.onCommandFail(errorCode);
            // Error code -1 is the only failure handled: it ends the upgrade state and shows the
            // low-power toast; other codes leave the progress dialog running until its timeout.
            if (errorCode == -1) {
                if (!isFinishing()) {
                    isUpdating = false;
                    myHandler.sendEmptyMessage(MSG_BATTERY_IS_LOW);
                }
            }
        }
    }

    /**
     * Battery level and charging flag from the latest successful connect result; they are only
     * stored here.
     */
    private int mbatPercent = 0;
    private boolean misCharging = false;

    /**
     * Info command whose result both fills the page and, after an upgrade, decides whether it
     * worked.
     */
    class EasyCamDevInfoGetCommand extends ECDevInfoGetCommand {

        public EasyCamDevInfoGetCommand(int handle, ECDevInfoParam param) {
            super(handle, param);
        }

        @Override
        protected void onCommandSuccess(ECDevInfoGetCommand command, ECDevInfoParam param) {
            super.onCommandSuccess(command, param);
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                mDeviceFirmwareName.setText("V" + param.getFWVerName());
                mDeviceModelName.setText(param.getModelName());
                fwVerCode = param.getFWVerCode();
                //每次获取下固件版本后做一次查询  判断是否有固件更新
                if (isUpdating) {
                    isUpdating = false;
                    if (fwVerCode != updatingCode) {
                        myHandler.sendEmptyMessage(MSG_ID_UPDATE_FILD);
                    } else {
                        // An empty URL makes the firmware row show the no-update toast, and the
                        // stored update flag and device-list flag are cleared to match.
                        updateFirmwareUrl = "";
                        myHandler.sendEmptyMessage(MSG_ID_UPDATE_SUCCESS);
                        //去除更新状态
                        session.edit().remove(did + "_isUpdate").apply();
                        DeviceInfo info = FList.getInstance().getDeviceInfoById(did);
                        if (info != null) {
                            info.isCloudUpgrade = false;
                        }
                    }
                } else {
                    // Outside an upgrade, a server check runs only when the device supplies
                    // version data; it runs on its own thread because it does network I/O.
                    if (param.getP6sVerBean() != null) {
                        ECDevInfoParam.P6sVerBean bean = param.getP6sVerBean();
                        String customerId = bean.getCustomerId();
                        String boardId = bean.getBoardId();
                        String versionId = bean.getVersionId();
                        String devType = bean.getDevType();
                        UpdateServerThread serverThread = new UpdateServerThread(customerId,
                                boardId, versionId, devType);
                        serverThread.start();
                    }
                }
            }
        }

        @Override
        protected void onCommandFail(int errorCode) {
            // Any info failure ends the session and shows a dialog that closes the page.
            super.onCommandFail(errorCode);
            terminateConnection(true, mhandle);
            initGetParamFailDialog();
        }
    }

    /**
     * Remembers uid and password in start so retry can reconnect with the same credentials; every
     * attempt uses a 30000 ms connect timeout.
     */
    private class EasyCamPeerConnector extends ECPeerConnector {
        static final int CONNECT_TIMEOUT = 30000;

        private String mUid;
        private String mPassword;

        public int start(String uid, String password) {
            Log.d("LinkBell", "Start connect to peer:" + uid);
            mUid = uid;
            mPassword = password;
            // Returns the new session handle, which callers store in mhandle so its later result
            // passes the handle check.
            return super.start(7, uid, password,
                    BroastAddr.getAddr(LinkDeviceInfoActivity.this), CONNECT_TIMEOUT, 0, 0);
        }

        public int retry() {
            return start(mUid, mPassword);
        }

        @Override
        protected void onPreparedConnection(int handle, String uid) {
            // During an upgrade no loading dialog is shown, so the background reconnects stay
            // invisible; otherwise cancelling the dialog closes the page.
            if (!isFinishing()) {
                if (!isUpdating) {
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
        }

        @Override
        protected void onConnectResult(int handle, String uid, int notificationToken, int isCharging, int batPercent, int errorCode) {
            if (!isFinishing()) {
                // Drops a result from an earlier attempt, e.g. one that arrives after
                // terminateConnection reset mhandle to -1 or after a retry replaced it.
                if (mhandle != handle) {
                    Log.d("LinkBell", "Ignore old connect result");
                    return;
                }
                if (errorCode == 0) {
                    mhandle = handle;
                    mbatPercent = batPercent;
                    misCharging = isCharging == 1;
                    ECDevInfoParam param = new ECDevInfoParam();
                    EasyCamDevInfoGetCommand command = new EasyCamDevInfoGetCommand(mhandle, param);
                    // A negative return means the command was not sent; outside an upgrade this
                    // ends the session and shows the fail dialog, while during an upgrade it is
                    // ignored.
                    if (ECCommander.getInstance().send(command) < 0) {
                        if (!isUpdating) {
                            terminateConnection(true, TERMINATE_TYPE_FAIL);
                            initGetParamFailDialog();
                        }
                    }
                } else {
                    // A non-zero connect error goes to onConnectFail, which chooses between silent
                    // retry and an error dialog.
                    mLoadingDialog.toDismiss();
                    onConnectFail(errorCode, uid);
                }
            }
        }

        @Override
        protected void onConnectCancelled(String uid, boolean timeout) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
            }
            // A cancel that is not a timeout closes the page; a timeout is reported as error -1,
            // which shows the request-timeout message.
            if (!timeout) {
                finish();
            } else {
                onConnectFail(-1, uid);
            }
        }


    }

    // 获取参数失败提示
    private void initGetParamFailDialog() {
        if (!isFinishing()) {
            LinkCustomAlertDialog cameraDeleteHintDialog = new LinkCustomAlertDialog.Builder(this).setTitle("")
                    .setMessage(getString(R.string.link_doorbell_setting_get_param_fail))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create();
            cameraDeleteHintDialog.setCancelable(false);
            cameraDeleteHintDialog.setCanceledOnTouchOutside(false);
            cameraDeleteHintDialog.show();
        }
    }

    /**
     * During an upgrade, logs out with the retry type so ECTerminateTask reconnects once logout
     * completes; this repeats on each failure until an info result arrives or the timeout clears
     * isUpdating. Otherwise it logs out and shows a dialog whose message depends on the error
     * code.
     */
    private void onConnectFail(int errorCode, final String uid) {
        Log.d("LinkBell", "Connect fail:" + errorCode);
        String errorMsg;
        String button = getString(R.string.reTry);
        if (isUpdating) {
            terminateConnection(true, TERMINATE_TYPE_TRY);
        } else {
            terminateConnection(true, TERMINATE_TYPE_FAIL);
            // -3 and -2 pass a null label for the retry button, while -1 (also used for a connect
            // timeout) and other codes keep the Retry label.
            switch (errorCode) {
                case -3:
                    errorMsg = getString(R.string.connstus_connection_too_many);
                    button = null;
                    break;
                case -2:
                    errorMsg = getString(R.string.tips_wifi_wrongpassword);
                    button = null;
                    break;
                case -1:
                    errorMsg = getString(R.string.request_timeout);
                    break;
                default:
                    errorMsg = getString(R.string.device_connect_failed);
            }

            if (!isFinishing()) {
                LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(this).
                        setTitle(R.string.link_dialog_Unfortunately).
                        setMessage(errorMsg).
                        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).
                        setPositiveButton(button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The new handle replaces mhandle, so only this attempt's result
                                // passes the check in onConnectResult.
                                mhandle = peerConnector.retry();
                            }
                        }).create();
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * Logs out one session off the main thread; the type arrives as the first execute argument and
     * onPostExecute, on the main thread, reconnects only for TERMINATE_TYPE_TRY while an upgrade
     * is still in progress.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        private int mLocalHandle;
        private int mType = 0;

        private ECTerminateTask(int handle) {
            mLocalHandle = handle;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Integer... params) {
            mType = params[0];
            int ret;
            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            ret = EasyCamApi.getInstance().logOut(mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + ret + ", handle = " + mLocalHandle);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mType == TERMINATE_TYPE_TRY) {
                if (isUpdating) {
                    mhandle = peerConnector.retry();
                }
            }
        }
    }

    /**
     * Hands the current handle to the task before resetting mhandle to -1, so the logout targets
     * the old session while any callback still carrying that handle is ignored.
     */
    private synchronized void terminateConnection(final boolean userTerminate, int terminate_type) {
        ECTerminateTask command = new ECTerminateTask(mhandle);
        command.executeOnExecutor(Executors.newCachedThreadPool(), terminate_type);
        mhandle = -1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_device_info_layout;
    }

    /**
     * Reads did, password, deviceName and isShareDevice from the launching intent; for a shared
     * device the edit arrows are hidden, the did row is shown, and the rename click is ignored in
     * setUpListeners.
     */
    @Override
    public void setUpView() {
        setCommonTitle(R.string.dev_info);
        mLinkUpdateFirmwareLayout = (RelativeLayout) findViewById(R.id.rl_link_device_info_update_firmware_layout);
        mLinkDeviceInfoName = (RelativeLayout) findViewById(R.id.rl_link_device_info_name_layout);
        mDeviceFirmwareName = (TextView) findViewById(R.id.tv_link_device_firmware_name);
        mDeviceModelName = (TextView) findViewById(R.id.tv_link_device_model_name);
        mDeviceName = (TextView) findViewById(R.id.tv_link_device_info_name);
        mIvNameRight = (ImageView) findViewById(R.id.iv_link_name_right);
        mIvFirNameIcon = (ImageView) findViewById(R.id.iv_link_fir_name_right);
        mUpdateFirmIcon = (ImageView) findViewById(R.id.iv_firmware_update_ic);
        mShareLayoutParent = findViewById(R.id.rl_link_device_share_did_layout);
        mTxDidValue = findViewById(R.id.tv_link_device_info_share_did_value);
        mLine2 = findViewById(R.id.line_link_2);
        adContainer = (RelativeLayout) findViewById(R.id.ad_container);
        mLoadingDialog = new LinkLoadingDialog.Builder(this).setCancelable(false).create();
        did = getIntent().getStringExtra("did");
        password = getIntent().getStringExtra("password");
        deviceName = getIntent().getStringExtra("deviceName");
        isShareDevice = getIntent().getBooleanExtra("isShareDevice", false);
        if (!TextUtils.isEmpty(deviceName)) {
            mDeviceName.setText(deviceName);
        }
        session = PreferenceManager.getDefaultSharedPreferences(this);
        peerConnector = new EasyCamPeerConnector();
        if (isShareDevice) {
            mLine2.setVisibility(View.VISIBLE);
            mIvNameRight.setVisibility(View.GONE);
            mIvFirNameIcon.setVisibility(View.GONE);
            mShareLayoutParent.setVisibility(View.VISIBLE);
            mTxDidValue.setText(did);
        }
        String subLanguage = LanguageTypeUtils.getSubLanguage(mContext);
        // Used only to renew push subscription after a rename; its result callbacks do nothing.
        devSubManager = new DevSubManager(mContext, mCmdManager, subLanguage, new OnSubResult() {
            @Override
            public void onSubSuccess(int ret) {

            }

            @Override
            public void onMiddleSubSuccess() {
            }

            @Override
            public void onSubError(int ret) {
            }

            @Override
            public void onTimeout() {
            }

            @Override
            public void onUnSubSuccess() {
            }

            @Override
            public void onUnSubError() {
            }
        });
    }

    private DevSubManager devSubManager;
    private boolean isUpdating = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Opens a session only when none exists and none is being opened, so coming back after
        // onStop (which reset mhandle) reconnects, while an upgrade in progress keeps its current
        // state.
        if (mhandle < 0 && !peerConnector.isConnecting()) {
            mhandle = peerConnector.start(did, password);
        }
        // The ad manager may already exist from ensureSettingAdReady or an earlier resume, so it
        // is created only once.
        if (adManager == null) {
            adManager = new NewAdManager(mContext, null, adContainer);
        }
        adManager.qtSettingEventDelay();
        if (NewAdManager.canSettingAdShow(mContext)) {
            ensureSettingAdReady(new Runnable() {
                public void run() {
                    adManager.loadSettingAd();
                }
            });
        }
    }

    private RelativeLayout adContainer;
    private NewAdManager adManager;
    private boolean isSettingAdInit = false;

    /**
     * Creates the ad manager if needed, initializes the setting ad once (guarded by
     * isSettingAdInit) and then runs the callback; with no ad container it returns without running
     * it.
     */
    private void ensureSettingAdReady(final Runnable afterReady) {
        if (adContainer == null) {
            return;
        }
        if (adManager == null) {
            adManager = new NewAdManager(mContext, null, adContainer);
        }
        if (!isSettingAdInit) {
            adManager.initSettingAd();
            isSettingAdInit = true;
        }
        if (afterReady != null) {
            afterReady.run();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adManager != null) {
            adManager.onSettingPause();
        }
    }

    @Override
    protected void onStop() {
        // Ends the session when leaving the screen unless an upgrade is running, since the upgrade
        // needs the reconnect and info steps to finish.
        super.onStop();
        if (!isUpdating) {
            terminateConnection(true, TERMINATE_TYPE_FAIL);
        }
    }

    @Override
    protected void clickLeft() {
        // Both exits return the current, possibly renamed, device name to the caller with
        // RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("deviceName", deviceName);
        setResult(Activity.RESULT_OK, intent);
        super.clickLeft();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("deviceName", deviceName);
        setResult(Activity.RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    private String updateFirmwareUrl;
    private RelativeLayout mShareLayoutParent;
    private TextView mTxDidValue;
    private View mLine2;

    @Override
    public void setUpListeners() {
        mLinkUpdateFirmwareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is empty when no newer firmware was found or after a confirmed upgrade,
                // so the user gets the no-update toast instead of the update dialog.
                if (TextUtils.isEmpty(updateFirmwareUrl)) {
                    ToastUtil.showToast(LinkDeviceInfoActivity.this, getResources().getString(R.string.firmware_no_update));
                    return;
                }

                showUpdateDialog();
            }
        });

        mLinkDeviceInfoName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShareDevice) return;
                showUpdateDeviceNameDialog();
            }
        });
    }

    private void showUpdateDeviceNameDialog() {
        // Reuses a hidden dialog that was already built; otherwise builds a new one, and in both
        // cases the text field is then prefilled with the current name.
        if (linkCustomAlertDialog != null && !linkCustomAlertDialog.isShowing()) {
            linkCustomAlertDialog.show();
        } else {
            linkCustomAlertDialog = new LinkCustomAlertDialog.Builder(this)
                    .setTitle(R.string.linK_dialog_update_device_name_text)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (linkCustomAlertDialog != null && linkCustomAlertDialog.isShowing()) {
                                EditText mEditText = (EditText) linkCustomAlertDialog.findViewById(R.id.dialog_edit);
                                String edit = mEditText.getText().toString();
                                // Empty or over-50-character names show a toast and return before
                                // dismiss, so the dialog stays open for correction.
                                if (TextUtils.isEmpty(edit)) {
                                    ToastUtil.showToast(LinkDeviceInfoActivity.this, getString(R.string.link_add_device_step3_dev_name_empty));
                                    return;
                                } else if (edit.length() > 50) {
                                    ToastUtil.showToast(LinkDeviceInfoActivity.this, getString(R.string.link_add_device_step3_dev_name_toolong));
                                    return;
                                } else {
                                    Log.e("tanyi", "mEditText " + mEditText.getText().toString());
                                    modifyDeviceName(mEditText.getText().toString());
                                }
                            }
                            dialog.dismiss();
                        }
                    })
                    .setShowEditView(true)
                    .create();
            linkCustomAlertDialog.show();
        }

        EditText mEditText = (EditText) linkCustomAlertDialog.findViewById(R.id.dialog_edit);
        if (!TextUtils.isEmpty(deviceName)) {
            mEditText.setText(deviceName);
        }
    }

    /**
     * Shows loading until the handler receives the rename result; the alias is filtered by
     * UserUtil and sent with the fixed username "admin" and the stored password.
     */
    private void modifyDeviceName(String deviceName) {
        mLoadingDialog.toShow();
        String alias = UserUtil.filterAlias(deviceName);
        editDevice(did, "admin", password, alias);
    }

    private void editDevice(final String did, final String username, final String password, final String alias) {
        DeviceHttp.modifyDevice(LinkDeviceInfoActivity.this, did, username, password, alias, null, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("tanyi", "修改名称成功：" + result);
                // Updates the local device list, renews the push subscription if a "_sub"
                // preference exists for this did, and hands the on-screen update to the handler.
                FList.getInstance().setDevNewInfo(did, alias, username, password);
                String sub = session.getString(did + "_sub", "");
                if (!TextUtils.isEmpty(sub)) {
                    //说明这个设备订阅过推送
                    devSubManager.startSub(did, true);
                }
                Message message = myHandler.obtainMessage();
                message.obj = alias;
                message.what = MSG_ID_UPDATE_NAME_SUCCESS;
                myHandler.sendMessage(message);
            }

            @Override
            public boolean onFail(int code, String msg) {
                // The failure code only closes the loading dialog; the text on screen keeps the
                // old name.
                myHandler.sendEmptyMessage(MSG_ID_UPDATE_NAME_FILD);
                return super.onFail(code, msg);
            }
        });
    }

    /**
     * Shows version name and description; "update now" sets isUpdating before sending the command
     * so connection callbacks switch to silent retry, then opens a progress dialog whose full
     * progress counts as a timeout. Exceptions while building the dialogs are only printed.
     */
    private void showUpdateDialog() {
        try {
            final LinkCustomDialogFullScreen dialog =
                    new LinkCustomDialogFullScreen(this, R.style.CommonDialogStyle, R.layout.link_dialog_dev_version_update);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.show();
            TextView tv_version = dialog.findViewById(R.id.tv_version);
            TextView tv_update = dialog.findViewById(R.id.tv);
            TextView tv_version_feature = dialog.findViewById(R.id.tv_version_feature);

            tv_version.setText(UpdateVersionName);
            tv_update.setText("【" + getString(R.string.device_content_update) + "】");
            tv_version_feature.setText(updateContent);
            dialog.findViewById(R.id.app_update_now).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    isUpdating = true;
                    ECFWUpgradeParam param = new ECFWUpgradeParam();
                    param.setFWDownloadUrl(updateFirmwareUrl);
                    // The upgrade is sent on the session open at the moment of the click.
                    final int mhandle = LinkDeviceInfoActivity.this.mhandle;
                    EasyUpgradeCommand command = new EasyUpgradeCommand(mhandle, param);
                    ECCommander.getInstance().send(command);

                    //显示正在更新的进度页面
                    dialogUpdating = new LinkCustomDialogFullScreen(LinkDeviceInfoActivity.this,
                            R.style.CommonDialogStyle, R.layout.dialog_link_dev_version_updating);
                    dialogUpdating.setCanceledOnTouchOutside(false);
                    dialogUpdating.setCancelable(true);
                    dialogUpdating.show();

                    mUpdatingProgressView = (LinkCircleProgressView) dialogUpdating.findViewById(R.id.link_update_CircleProgressView);
                    mUpdatingProgressView.showAnimation(100, FW_UPGRADE_TIMEOUT_SECS);
                    mUpdatingProgressView.setOnChangeListener(new LinkCircleProgressView.OnChangeListener() {
                        @Override
                        public void onProgressChanged(float progress, float maxProgress) {
                            // The isUpdating check makes the timeout fire at most once and not
                            // after a low-battery result has already ended the upgrade.
                            if (progress >= maxProgress) {
                                if (isUpdating) {
                                    isUpdating = false;
                                    myHandler.sendEmptyMessage(MSG_ID_UPDATE_OUT_TIME);
                                }
                            }
                        }
                    });
                }
            });
            dialog.findViewById(R.id.app_update_later).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String updateContent = "";

    /**
     * Makes two GET requests with 5 s connect and read timeouts: the first returns XML naming the
     * upgrade server, the second that server's firmware list. Any exception is only printed, so
     * the page then shows no update badge.
     */
    private class UpdateServerThread extends Thread {
        private String customerId, boardId, versionId, devType;

        public UpdateServerThread(String customerId, String boardId, String versionId, String devType) {
            this.customerId = customerId;
            this.boardId = boardId;
            this.versionId = versionId;
            this.devType = devType;
        }

        @Override
        public void run() {
            try {
                String updateUrl;
                // ObsServerApi.isTest selects the test address instead of the normal one.
                if (ObsServerApi.isTest) {
                    updateUrl = DeviceEditActivity.updateUrl_test;
                } else {
                    updateUrl = DeviceEditActivity.updateUrl;
                }
                URL url = new URL(updateUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                int code = conn.getResponseCode();
                if (code == 200) {
                    InputStream inStream = conn.getInputStream();
                    String result = DeviceEditActivity.readStream(inStream);
                    result = parseUpdateUrl(result);
                    if (!TextUtils.isEmpty(result)) {
                        String url2 = result + "/UtilERP/device/CloudUpgradeFirmwareList?";
                        url2 += "boardID=";
                        url2 += boardId;
                        url2 += "&customer=";
                        url2 += customerId;
                        url2 += "&versionID=";
                        url2 += versionId;
                        String lan = "SimpChinese";
                        url2 += "&lang=" + lan;
                        url2 += "&deviceType=";
                        url2 += devType;
                        url2 += "&type=all";
                        conn = (HttpURLConnection) new URL(url2).openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        code = conn.getResponseCode();
                        if (code == 200) {
                            inStream = conn.getInputStream();
                            result = DeviceEditActivity.readStream(inStream);
                            Log.e("tanyi", "updateInfo2 " + result);
                            parseUpdateList(result);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析返回的数据，解析出升级地址
     */
    public static String parseUpdateUrl(String xml) {
        SAXReader saxReader = new SAXReader();
        try {
            // Asks the parser to reject documents with a DOCTYPE declaration; if the parser does
            // not support this feature the exception is only printed and parsing goes on.
            saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        Document doc = null;
        Element rootElement = null;
        String strUpdateUrl = "";
        try {
            doc = saxReader.read(HttpUtils.str2Is(xml));
            rootElement = doc.getRootElement();
            if ("CloundUpgradeServer".equalsIgnoreCase(rootElement.getName())) {

                Iterator<?> iterator = rootElement.elementIterator(); //获取多个节点
                while (iterator.hasNext()) {
                    Element element = (Element) iterator.next(); //获取一个节点
                    if ("Protocol".equalsIgnoreCase(element.getName())) {
                        strUpdateUrl += element.getText() + "://";
                    } else if ("HostIP".equalsIgnoreCase(element.getName())) {
                        strUpdateUrl += element.getText() + ":";
                    } else if ("Port".equalsIgnoreCase(element.getName())) {
                        strUpdateUrl += element.getText();
                    }
                }
            }
            Log.e("tanyi", "update url " + strUpdateUrl);
            return strUpdateUrl;
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return strUpdateUrl;
    }

    /**
     * One firmware entry from the list; versionCode stays 0 when the version text cannot be
     * converted, so such an entry is never chosen.
     */
    class UpdateVerBean {
        public String Version;
        public int versionCode = 0;
        public String Hostip;
        public String Port;
        public String url;
        public String Proto;
        public String langEn = "";
        public String langCn = "";
    }

    /**
     * Runs on UpdateServerThread: fills mListUpdateBean, chooses the highest code, compares it
     * with fwVerCode and updates the stored flag and device list; only the badge change is posted
     * to the UI thread.
     */
    public void parseUpdateList(String result) {
        mListUpdateBean.clear();
        SAXReader saxReader = new SAXReader();
        try {
            saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        Document doc = null;
        Element rootElement = null;
        try {
            doc = saxReader.read(HttpUtils.str2Is(result));
            rootElement = doc.getRootElement();

            if ("root".equalsIgnoreCase(rootElement.getName())) {
                Iterator<?> iterator = rootElement.elementIterator(); //获取多个节点
                while (iterator.hasNext()) {
                    // A bean is added for every child of root, even one that is not a firmware
                    // element; such beans keep code 0 and never win the selection.
                    UpdateVerBean updateBean = new UpdateVerBean();

                    Element firmware_element = (Element) iterator.next(); //获取一个节点
                    if ("firmware".equalsIgnoreCase(firmware_element.getName())) {
                        Iterator<?> firmware_attr_iterator = firmware_element.attributeIterator();
                        while (firmware_attr_iterator.hasNext()) {
                            Attribute attribute = (Attribute) firmware_attr_iterator.next();
                            if ("version".equalsIgnoreCase(attribute.getName())) {
                                Log.e("tanyi", "version " + attribute.getText());
                                //获取版本号
                                String version = attribute.getText();
                                //并转为数字版本号
                                updateBean.Version = version;
                                // E.g. "1.2.3-abc" splits into "1.2.3" and "abc", then the dotted
                                // part joins to "123", giving code 123. Versions with no "-", with
                                // more than one "-", or with no dot before it keep code 0;
                                // non-digit parts make parseInt throw, which ends the whole check
                                // in the thread's catch.
                                if (version.contains("-")) {
                                    String[] vers = version.split("-");
                                    if (vers.length == 2 && vers[0].contains(".")) {
                                        String codes = vers[0];
                                        String[] codearre = codes.split("\\.");
                                        if (codearre.length > 0) {
                                            String newversion = "";
                                            for (int i = 0; i < codearre.length; i++) {
                                                String versionsinlge = codearre[i];
                                                newversion = newversion + versionsinlge;
                                            }
                                            if (!TextUtils.isEmpty(newversion))
                                                updateBean.versionCode = Integer.parseInt(newversion);
                                            Log.e("tanyi", "版本号 ：" + updateBean.versionCode);
                                        }
                                    }
                                }
                            }
                        }

                        Iterator<?> firmware_att_iterator = firmware_element.elementIterator();
                        while (firmware_att_iterator.hasNext()) {
                            Element firmware_att_ele = (Element) firmware_att_iterator.next();
                            if ("name".equalsIgnoreCase(firmware_att_ele.getName())) {
                                Log.e("tanyi", "name " + firmware_att_ele.getText());
                            } else if ("proto".equalsIgnoreCase(firmware_att_ele.getName())) {
                                updateBean.Proto = firmware_att_ele.getText();
                            } else if ("hostip".equalsIgnoreCase(firmware_att_ele.getName())) {
                                updateBean.Hostip = firmware_att_ele.getText();
                            } else if ("port".equalsIgnoreCase(firmware_att_ele.getName())) {
                                Log.e("tanyi", "port " + firmware_att_ele.getText());
                                updateBean.Port = firmware_att_ele.getText();
                            } else if ("rollback_ver_limit".equalsIgnoreCase(firmware_att_ele.getName())) {

                            } else if ("desc".equalsIgnoreCase(firmware_att_ele.getName())) {
                                // langCn and langEn hold Base64 text that is decoded only for the
                                // chosen entry.
                                try {
                                    Iterator<?> desc_att_iterator = firmware_att_ele.elementIterator();
                                    while (desc_att_iterator.hasNext()) {
                                        Element desc_att_ele = (Element) desc_att_iterator.next();

                                        if ("langCn".equalsIgnoreCase(desc_att_ele.getName())) {
                                            updateBean.langCn = desc_att_ele.getText();
                                        }
                                        if ("langEn".equalsIgnoreCase(desc_att_ele.getName())) {
                                            updateBean.langEn = desc_att_ele.getText();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            } else if ("file".equalsIgnoreCase(firmware_att_ele.getName())) {
                                Iterator<?> file_attr_iterator = firmware_att_ele.attributeIterator();
                                while (file_attr_iterator.hasNext()) {
                                    Attribute attribute = (Attribute) file_attr_iterator.next();
                                    if ("URI".equalsIgnoreCase(attribute.getName())) {
                                        updateBean.url = attribute.getText();
                                        Log.e("tanyi", "file URL:" + updateBean.url);
                                    }
                                }
                            } else if ("lang".equalsIgnoreCase(firmware_att_ele.getName())) {

                            }
                        }
                    }
                    mListUpdateBean.add(updateBean);
                }
            }
        } catch (
                DocumentException e) {
            e.printStackTrace();
        }
        if (mListUpdateBean.size() > 0) {
            int maxCode = 0;
            String sversionName = "";
            String updateUrl = "";
            String langEn = "";
            String langCn = "";
            for (UpdateVerBean bean :
                    mListUpdateBean) {
                if (bean.versionCode > maxCode) {
                    maxCode = bean.versionCode;
                    sversionName = bean.Version;
                    updateUrl = bean.Proto + "://" + bean.Hostip + "/" + bean.url;
                    langCn = bean.langCn;
                    langEn = bean.langEn;
                }
            }
            // E.g. device 110 and highest code 120: the flags are set, 120 becomes the upgrade
            // target and the badge is shown; an equal or lower code falls through to clearing the
            // flags.
            if (maxCode > fwVerCode) {
                session.edit().putBoolean(did + "_isUpdate", true).apply();
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                if (deviceInfo != null) {
                    deviceInfo.isCloudUpgrade = true;
                }
                updatingCode = maxCode;
                updateFirmwareUrl = updateUrl;
                UpdateVersionName = sversionName;
                // Simplified Chinese gets the langCn text, any other language langEn; the decoded
                // bytes become a String in the platform default charset.
                LanguageTypeUtils.LanguageType type = LanguageTypeUtils.initLanguageActivity(this);
                if (type == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
                    byte[] res = Base64Util.decode(langCn.getBytes());
                    updateContent = new String(res);
                } else {
                    byte[] res = Base64Util.decode(langEn.getBytes());
                    updateContent = new String(res);
                }
                Log.e("tanyi", "有固件可以更新：" + updateUrl + "------更新内容 ：" + updateContent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUpdateFirmIcon.setVisibility(View.VISIBLE);
                    }
                });
                return;
            }
        }
        // Reached when the list is empty, parsing failed or nothing is newer, so the stored update
        // flag and the device-list flag are cleared.
        session.edit().putBoolean(did + "_isUpdate", false).apply();
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        if (deviceInfo != null) {
            deviceInfo.isCloudUpgrade = false;
        }
    }

    /**
     * Target code chosen by parseUpdateList; the info result after reconnect must equal it for the
     * upgrade to count as successful.
     */
    private int updatingCode;//当前升级的版本号

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (linkCustomAlertDialog != null) {
            linkCustomAlertDialog = null;
        }
        // onStop skips the logout while upgrading, so it is done here; clearing isUpdating
        // afterwards also makes a pending reconnect message do nothing.
        if (isUpdating) {
            terminateConnection(true, TERMINATE_TYPE_FAIL);
        }
        isUpdating = false;
        if (adManager != null) {
            adManager.onDestroy();
        }
    }
}
