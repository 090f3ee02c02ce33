/*
 * Runs a device firmware update from the version check through download to install.
 * initFirmwareUpdate fetches update-server info over HTTP, pushes it to the device, then reads the
 * device's firmware list and reports through the callbacks whether a newer build exists, keeping
 * the first entry. clickUpgrade then opens the info dialog. Confirming it creates a passport,
 * sends a download command, and on success shows a progress dialog and polls download status every
 * two seconds. Poll results either stop the flow or hand off to an update service.
 * MyApplication.isDown is an app-wide flag marking a download in progress, and this code both sets
 * and clears it.
 */
package com.velleno.p6slite.mall.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.DeviceAddNormalActivity;
import com.velleno.p6slite.activity.LiveOrBackActivity;
import com.velleno.p6slite.cmd.system.CmdChannelUpgrade;
import com.velleno.p6slite.dialog.FirmwareUpdateInfoDialog;
import com.velleno.p6slite.dialog.FirmwareUpdateProgressDialog;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.p6slite.model.xmlconfig.UPDATE_STATUS;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class UpgradeController {

    /**
     * Device details; its version string and isCHSpecial flag decide whether an upgrade is
     * offered.
     */
    protected DeviceInfo info;
    protected Context mContext;
    protected String mDid;
    /**
     * Ten-character token created for each download; it tags status replies, the terminate command
     * and the service extras.
     */
    protected String mPassport;
    /**
     * Step the update service should run, set to STATUS_DOWNLOAD or STATUS_UPDATE just before
     * startUpdateService.
     */
    protected String mStatus;

    protected CmdManager mCmdManager;
    /**
     * Handed to the command callbacks for the download start and status polling.
     */
    private Handler mCmdHandler;

    /**
     * Non-null only while polling; cancelDownloadStatusTimer cancels it and resets it to null.
     */
    protected Timer mDownloadStatusTimer;

    protected CheckUpgradeCallback mCheckUpgradeCallback;
    protected CheckUpgradeListCallback mCheckUpgradeListCallback;

    /**
     * First entry of the last parsed firmware list; while it is null, clickUpgrade refuses.
     */
    public UPDATE_FIRMWARE mUpdateFirmware;
    protected FirmwareUpdateProgressDialog mProgressDialog;

    /**
     * Values sent as the "step" extra to the update service.
     */
    public final String STATUS_DOWNLOAD = "one";
    public final String STATUS_UPDATE = "two";

    /**
     * Forwarded to the service as the "isNotToMain" extra; set through setToMain.
     */
    private boolean isNotToMain = false;

    /**
     * Once setTag is called, the extra tips on the info dialog are suppressed for algorithm
     * devices.
     */
    private boolean tag = false;

    /**
     * When true, startUpdateService finishes the collected activities and opens MainActivity
     * before starting the service.
     */
    public boolean isToMain = false;

    public UpgradeController(Context context, String did, DeviceInfo info, CmdManager cmdManager, Handler cmdHandler) {
        mContext = context;
        mDid = did;
        this.info = info;
        mCmdManager = cmdManager;
        mCmdHandler = cmdHandler;
    }

    public void initFirmwareUpdate() {
        // Without device info no request is made and no callback fires.
        if (info == null) {
            return;
        }
        String updateUrl = DeviceUtils.getUpdateUrl(info.isCHSpecial);
        EasyHttp.getInstance().getWithRawCallback(updateUrl, null, new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                // An empty body ends the chain silently, with no callback.
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                StringBuilder builder = new StringBuilder(response);
                putCloudUpdateServerInfo(builder.toString());
            }
        });
    }

    private void putCloudUpdateServerInfo(String jsonString) {
        CmdChannelUpgrade cmdUpgrade = new CmdChannelUpgrade(mCmdManager);
        cmdUpgrade.putCloudUpdateServerInfo(mDid, jsonString, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                // Only status code "0" moves on to the firmware list; any other code ends the
                // check without a callback.
                if ("0".equals(responseStatus.statusCode)) {
                    getFirmwareList();
                }
                return true;
            }
        });
    }

    protected void getFirmwareList() {
        CmdChannelUpgrade cmdUpgrade = new CmdChannelUpgrade(mCmdManager);
        cmdUpgrade.getFirmwareListNoChannel(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                List<UPDATE_FIRMWARE> firmwares = XmlUtils.parseFirmwares(xml);
                // With no firmware entries or an unknown device version, the check reports no
                // upgrade.
                if (firmwares == null || firmwares.size() == 0
                        || TextUtils.isEmpty(info.version)) {
                    if (mCheckUpgradeCallback != null) {
                        mCheckUpgradeCallback.onUpgrade(false, mDid);
                    }
                } else {
                    mUpdateFirmware = firmwares.get(0);
                    // Offers the upgrade when the device is special, or when its version string
                    // does not contain the first entry's Version as a substring. For example,
                    // device "V1.2.3_b" and firmware "1.2.3" count as current, and then neither
                    // callback fires.
                    if (info.isCHSpecial || !info.version.contains(mUpdateFirmware.Version)) {
                        if (mCheckUpgradeCallback != null) {
                            mCheckUpgradeCallback.onUpgrade(true, mDid);
                        }

                        if (mCheckUpgradeListCallback != null) {
                            mCheckUpgradeListCallback.onUpgrade(firmwares, mDid);
                        }
                    }
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                // A status reply instead of a list is reported as no upgrade.
                if (mCheckUpgradeCallback != null) {
                    mCheckUpgradeCallback.onUpgrade(false, mDid);
                }
                return true;
            }
        });
    }

    /**
     * Returns true only when the dialog is shown. The checks run in order: missing firmware or
     * device version fails silently, a download already running anywhere shows a toast, and an
     * exactly equal version shows a toast. This equality test is stricter than the containment
     * test in getFirmwareList.
     */
    public boolean clickUpgrade() {
        if (mUpdateFirmware == null || TextUtils.isEmpty(info.version)) {
            return false;
        }
        if (MyApplication.isDown) {
            showToast(R.string.firmware_upgrading);
            return false;
        }
        if (TextUtils.equals(mUpdateFirmware.Version, info.version)) {
            showToast(R.string.firmware_no_update);
            return false;
        }
        showFirmwareVersionDialog();
        return true;
    }

    protected void showFirmwareVersionDialog() {
        FirmwareUpdateInfoDialog dialog = new FirmwareUpdateInfoDialog(mContext, mUpdateFirmware,
                new FirmwareUpdateInfoDialog.OnUpdateClickListener() {
                    @Override
                    public void onClick() {
                        // A UUID's hex digits without dashes, cut to the first 10 characters.
                        mPassport = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 10);
                        String xml = PutXMLString.getFirmwareDownloadActionNoChannel(mPassport, mUpdateFirmware.Name);
                        startFirmwareDownload(xml);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling reports onFinish only when the host is
                        // DeviceAddNormalActivity.
                        if (mContext instanceof DeviceAddNormalActivity) {
                            mCheckUpgradeCallback.onFinish();
                        }
                    }
                });
        dialog.show();
        // The tips are added after show(), only for algorithm devices and only while setTag has
        // not been called.
        if (DeviceUtils.isAlgorithmDevice(info)) {
            if (!tag) {
                dialog.setShowTips();
            }
        }
    }

    private void startFirmwareDownload(String xml) {
        // A blocking dialog covers the wait. The callback times out after 60 * 1000 = 60000 ms.
        showCommonDialog();
        CmdChannelUpgrade cmdUpgrade = new CmdChannelUpgrade(mCmdManager);
        cmdUpgrade.startFirmwareDownload(mDid, xml, new ResponseStatusCallback(mCmdHandler, 60 * 1000) {
            @Override
            public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                // On "0" the progress dialog opens and isDown marks the download as running.
                if ("0".equals(responseStatus.statusCode)) {
                    showStepDialog();
                    MyApplication.isDown = true;
                } else {
                    MyApplication.isDown = false;
                    // Three codes map to specific messages; any other non-zero code falls through
                    // to the conflict message.
                    if ("18028".equals(responseStatus.statusCode)) {
                        showToast(R.string.dev_cloud_big);
                    } else if ("18013".equals(responseStatus.statusCode)) {
                        showToast(R.string.firmware_upgrading);
                    } else if ("18027".equals(responseStatus.statusCode)) {
                        showToast(R.string.dev_cloud_download_fail);
                    } else {
                        showToast(R.string.dev_cloud_conflict_low);
                    }
                    mCheckUpgradeCallback.onFinish();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // A timeout clears the flag and ends the flow, the same as a rejected start.
                dismissCommonDialog();
                MyApplication.isDown = false;
                showToast(R.string.dev_cloud_upgrad_fail);
                mCheckUpgradeCallback.onFinish();
                super.onTimeOut();
            }
        });
    }

    /**
     * The progress dialog has two exits: the update button hands the download to the service, and
     * cancel terminates it. Polling starts only after the dialog is shown.
     */
    private void showStepDialog() {
        mProgressDialog = new FirmwareUpdateProgressDialog(mContext, mUpdateFirmware, mDid);
        mProgressDialog.setOnUpdateListener(new FirmwareUpdateProgressDialog.OnUpdateListener() {
            @Override
            public void onClick() {
                runBackground();
                mCheckUpgradeCallback.onFinish();
            }
        });
        mProgressDialog.setOnCancelListener(new FirmwareUpdateProgressDialog.OnCancelListener() {
            @Override
            public void onClick() {
                terminateDownload();
            }
        });
        mProgressDialog.show();
        initDownloadStatusTimer();
    }

    private void runBackground() {
        Toast.makeText(mContext, mContext.getString(R.string.firmware_upgrading), Toast.LENGTH_LONG).show();
        mStatus = STATUS_DOWNLOAD;
        // Local polling stops before the service takes over the download step. isDown stays true.
        cancelDownloadStatusTimer();
        startUpdateService();
    }

    protected void startUpdateService() {
        // The activity stack is reset first when requested; the service is started either way.
        if (isToMain) {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityCollector.finishAll2();
            mContext.startActivity(intent);
        }
        Intent intent = new Intent();
        intent.setAction("com.torbemex.ppcs_api.Update_Service.START_SERVICE");
        // Setting the package limits the action to this app's own service.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("did", mDid);
        intent.putExtra("passport", mPassport);
        intent.putExtra("step", mStatus);
        intent.putExtra("isNotToMain", isNotToMain);
        mContext.startService(intent);
    }

    protected void terminateDownload() {
        // The flag is cleared before the terminate command. The null callback means its reply is
        // not handled.
        MyApplication.isDown = false;
        CmdChannelUpgrade cmdUpgrade = new CmdChannelUpgrade(mCmdManager);
        cmdUpgrade.terminateFirmwareDownloadNoChannel(mDid, mPassport, null);
        cancelDownloadStatusTimer();
    }

    private void initDownloadStatusTimer() {
        mDownloadStatusTimer = new Timer();
        // The first poll runs after 2000 ms and then every 2000 ms on the timer's thread, each
        // sending a new status query.
        mDownloadStatusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getDownloadStatus();
            }
        }, 2000, 2000);
    }

    /**
     * Repeat calls do nothing once the field is null.
     */
    public void cancelDownloadStatusTimer() {
        if (mDownloadStatusTimer != null) {
            mDownloadStatusTimer.cancel();
            mDownloadStatusTimer = null;
        }
    }

    protected void getDownloadStatus() {
        CmdChannelUpgrade cmdUpgrade = new CmdChannelUpgrade(mCmdManager);
        cmdUpgrade.getFirmwareDownloadStatusNoChannel(mDid, mPassport, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                UPDATE_STATUS status = XmlUtils.parseUpdateStatus(xml);
                // Replies carrying another passport, for example from an earlier session, are
                // skipped while polling continues.
                if (!TextUtils.equals(status.Passport, mPassport)) {
                    return true;
                }
                if (TextUtils.equals(status.Status, "1")) {
                    // 下载中
                    int percent = (int) ((double) status.SentSize / status.TotalSize * 100);
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.setProgress(percent);
                    }
                } else if (TextUtils.equals(status.Status, "0")) {
                    MyApplication.isDown = false;
                    cancelDownloadStatusTimer();
                    mCheckUpgradeCallback.onFinish();
                } else if (TextUtils.equals(status.Status, "2")) {
                    cancelDownloadStatusTimer();
                    startFirmwareUpgrade();
                    mCheckUpgradeCallback.onFinish();
                } else if (TextUtils.equals(status.Status, "3")) {
                    showToast(R.string.dev_cloud_download_fail);
                    cancelDownloadStatusTimer();
                    dismissProgressDialog();
                    MyApplication.isDown = false;
                    mCheckUpgradeCallback.onFinish();
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                showToast(R.string.dev_cloud_download_fail);
                cancelDownloadStatusTimer();
                dismissProgressDialog();
                MyApplication.isDown = false;
                mCheckUpgradeCallback.onFinish();
                return super.onResponseStatus(responseStatus, intent);
            }

            @Override
            protected void onTimeOut() {
                // A poll timeout ends the flow the same way as a failed download.
                super.onTimeOut();
                showToast(R.string.dev_cloud_download_fail);
                cancelDownloadStatusTimer();
                dismissProgressDialog();
                MyApplication.isDown = false;
                mCheckUpgradeCallback.onFinish();
            }
        });
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismissDialog();
        }
    }

    /**
     * Hands the install step to the service with STATUS_UPDATE. isDown is left unchanged.
     */
    protected void startFirmwareUpgrade() {
        dismissProgressDialog();
        Toast.makeText(mContext, mContext.getString(R.string.firmware_upgrading), Toast.LENGTH_LONG).show();
        mStatus = STATUS_UPDATE;
        startUpdateService();
    }

    private void showCommonDialog() {
        // The host must be a LiveOrBackActivity or a BaseActivity; any other Context fails the
        // cast.
        if (mContext instanceof LiveOrBackActivity) {
            ((LiveOrBackActivity) mContext).showCommonDialog();
            return;
        }
        ((BaseActivity) mContext).showCommonDialog();
    }

    public void dismissCommonDialog() {
        if (mContext instanceof LiveOrBackActivity) {
            ((LiveOrBackActivity) mContext).dismissCommonDialog();
            return;
        }
        ((BaseActivity) mContext).dismissCommonDialog();
    }

    protected void showToast(int id) {
        ToastUtil.showToast(mContext, mContext.getString(id));
    }

    protected void showToast(String str) {
        ToastUtil.showToast(mContext, str);
    }

    public void setCheckUpgradeCallback(CheckUpgradeCallback callback) {
        mCheckUpgradeCallback = callback;
    }

    public void setCheckUpgradeListCallback(CheckUpgradeListCallback callback) {
        mCheckUpgradeListCallback = callback;
    }

    /**
     * Sets isNotToMain, which goes to the service; the public isToMain field is not touched.
     */
    public void setToMain(boolean isNotToMain) {
        this.isNotToMain = isNotToMain;
    }

    public void setTag() {
        this.tag = true;
    }

    /**
     * onUpgrade reports the check result, and onFinish marks the end of the upgrade flow. It must
     * be set before clickUpgrade, because the download paths call it without a null check.
     */
    public interface CheckUpgradeCallback {
        void onUpgrade(boolean isUpgrade, String did);

        void onFinish();
    }

    /**
     * Receives the whole firmware list when an upgrade is offered; this controller never calls its
     * onFinish.
     */
    public interface CheckUpgradeListCallback {
        void onUpgrade(List<UPDATE_FIRMWARE> list, String did);

        void onFinish();
    }
}
