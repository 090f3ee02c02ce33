/*
 * Runs a firmware upgrade for one channel of a device. initFirmwareUpdate fetches the
 * upgrade-server XML over HTTP, inserts this channel's ChannelID and pushes it to the device. On
 * status "0" it requests the firmware list and tells CheckUpgradeCallback whether the first entry
 * differs from the channel's version. clickUpgrade then shows a confirm dialog, which starts a
 * download tagged with a fresh passport. That download is polled every two seconds until a
 * finished status hands the update step to ChannelUpgradeService. The global MyApplication.isDown
 * flag marks a transfer in progress and is shared with any other code that reads it.
 */
package com.velleno.p6slite.activity.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.torbemex.ppcs_api.ChannelUpgradeService;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cmd.system.CmdChannelUpgrade;
import com.velleno.p6slite.dialog.FirmwareUpdateInfoDialog;
import com.velleno.p6slite.dialog.FirmwareUpdateProgressDialog;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.ChannelDetailsInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.p6slite.model.xmlconfig.UPDATE_STATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ChannelUpgradeController {

    protected Context mContext;
    protected CmdManager mCmdManager;
    protected String mDid;
    /**
     * Holds the first entry of the device's firmware list; it stays null until getFirmwareList
     * succeeds, and while it is null clickUpgrade returns without doing anything.
     */
    public UPDATE_FIRMWARE mUpdateFirmware;

    protected Timer mDownloadStatusTimer;
    protected int channelId;
    protected ChannelDetailsInfo channelInfo;
    protected FirmwareUpdateProgressDialog mProgressDialog;
    protected CheckUpgradeCallback mCheckUpgradeCallback;
    /**
     * Set anew for each confirmed download; it tags the start, status and terminate commands, and
     * status replies carrying another passport are ignored.
     */
    protected String mPassport;

    /**
     * These are the step values sent to the service in the "step" extra; mStatus holds the one in
     * use.
     */
    public final String STATUS_DOWNLOAD = "one";
    public final String STATUS_UPDATE = "two";

    protected String mStatus;
    private DeviceInfo deviceInfo;
    private Handler mCmdHandler;

    /**
     * This constructor leaves mCmdHandler null, and that null is what startFirmwareDownload then
     * passes to its ResponseStatusCallback.
     */
    public ChannelUpgradeController(Context context, String did, int channelId,
                                    ChannelDetailsInfo info, CmdManager cmdManager) {
        this.mContext = context;
        this.mDid = did;
        this.channelId = channelId;
        this.channelInfo = info;
        this.mCmdManager = cmdManager;
    }

    public ChannelUpgradeController(Context context, String did, int channelId,
                                    ChannelDetailsInfo info, CmdManager cmdManager, Handler cmdHandler) {
        this.mContext = context;
        this.mDid = did;
        this.channelId = channelId;
        this.channelInfo = info;
        this.mCmdManager = cmdManager;
        mCmdHandler = cmdHandler;
    }

    /**
     * Returns silently for an unknown device; the device's isCHSpecial flag decides which update
     * URL is fetched.
     */
    public void initFirmwareUpdate() {
        deviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        if (deviceInfo == null) {
            return;
        }
        boolean isCHSpecial = deviceInfo.isCHSpecial;
        String url = DeviceUtils.getUpdateUrl(isCHSpecial);
        EasyHttp.getInstance().getWithRawCallback(url, null, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                StringBuilder sb = new StringBuilder(result);
                // indexOf plus the tag length points just past the opening tag, and index2 skips
                // one more character; e.g. if the reply begins with the 21-character tag, index is
                // 21 and the ChannelID leaf is inserted at 22.
                int index = result.indexOf("<CloundUpgradeServer>") + "<CloundUpgradeServer>".length();
                int index2 = index + 1;
                sb.insert(index2, "     " + PutXMLString.leaf("ChannelID", channelId));
                putCloudUpdateServerInfo(sb.toString());
            }
        });
    }

    private void putCloudUpdateServerInfo(String cloundUpgradeServerStr) {
        new CmdChannelUpgrade(mCmdManager).putCloudUpdateServerInfo(mDid, cloundUpgradeServerStr,
                new ResponseStatusCallback() {
                    @Override
                    public boolean onSuccess(RESPONSESTATUS response, Intent intent) {
                        // Only status "0" continues the chain; any other status ends it without
                        // calling CheckUpgradeCallback.
                        if ("0".equals(response.statusCode)) {
                            getFirmwareList();
                        }
                        return true;
                    }
                });
    }

    protected void getFirmwareList() {
        new CmdChannelUpgrade(mCmdManager).getFirmwareList(mDid, channelId, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xmlResult, Intent intent) {
                List<UPDATE_FIRMWARE> firmwares = XmlUtils.parseFirmwares(xmlResult);
                // With no firmwares parsed, the callback is not told anything.
                if (firmwares == null || firmwares.size() == 0) {
                    return true;
                }
                // If the channel reports no version, the firmware is not stored and no callback
                // fires, so clickUpgrade stays inert.
                if (channelInfo.getSoftwareVersion() != null) {
                    mUpdateFirmware = firmwares.get(0);
                    // The flag is true when the channel version does not contain the firmware
                    // Version as a substring; e.g. channel "V2.1.0_b5" and firmware "V2.1.0" gives
                    // false.
                    if (mCheckUpgradeCallback != null)
                        mCheckUpgradeCallback.onUpgrade(!channelInfo.getSoftwareVersion().contains
                                (mUpdateFirmware.Version), mUpdateFirmware.Version);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                if (mCheckUpgradeCallback != null) {
                    mCheckUpgradeCallback.onUpgrade(false, null);
                }
                return true;
            }
        });
    }

    /**
     * Checks run in order: data present, then no transfer already running, then version different;
     * only then is the dialog shown.
     */
    public void clickUpgrade() {
        if (mUpdateFirmware == null || channelInfo == null) {
            return;
        }
        if (MyApplication.isDown) {
            showToast(R.string.firmware_upgrading);
            return;
        }
        // This uses exact string equality, whereas getFirmwareList used a substring test, so the
        // two checks can disagree.
        if (TextUtils.equals(mUpdateFirmware.Version, channelInfo.getSoftwareVersion())) {
            showToast(R.string.firmware_no_update);
            return;
        }
        showFirmwareVersionDialog();
    }

    /**
     * Created on first use and then reused, so the firmware object given to its constructor is the
     * one current at that first call, while onClick reads mUpdateFirmware afresh.
     */
    FirmwareUpdateInfoDialog dialog = null;

    protected void showFirmwareVersionDialog() {
        if (dialog == null) {
            dialog = new FirmwareUpdateInfoDialog(mContext, mUpdateFirmware, new FirmwareUpdateInfoDialog.OnUpdateClickListener() {
                @Override
                public void onClick() {
                    // A UUID has 32 hex digits once the dashes are removed; the first 10 become
                    // the passport.
                    mPassport = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 10);
                    String xmlCmd = PutXMLString.getFirmwareDownloadAction(
                            channelId, mPassport, mUpdateFirmware.Name);
                    startFirmwareDownload(xmlCmd);
                }

                @Override
                public void onCancel() {

                }
            });
        }
        if (!dialog.isShowing())
            dialog.show();
    }

    private void startFirmwareDownload(String xmlStr) {
        // The blocking dialog is dismissed on both the reply path and the timeout path.
        showCommonDialog();
        new CmdChannelUpgrade(mCmdManager).startFirmwareDownload(mDid, xmlStr, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS response, Intent intent) {
                dismissCommonDialog();
                // isDown becomes true only on "0"; each known failure code maps to its own toast,
                // and anything else gets the generic conflict message.
                if ("0".equals(response.statusCode)) {
                    MyApplication.isDown = true;
                    showStepDialog();
                } else {
                    MyApplication.isDown = false;
                    if ("18028".equals(response.statusCode)) {
                        showToast(R.string.dev_cloud_big);
                    } else if ("18013".equals(response.statusCode)) {
                        //正在升级中，请稍后
                        showToast(R.string.firmware_upgrading);
                    } else if ("18027".equals(response.statusCode)) {
                        showToast(R.string.dev_cloud_download_fail);
                    } else if ("-1859583998".equals(response.statusCode) || "-1859583997".equals(response.statusCode)) {
                        showToast(R.string.device_battery_level_is_too_low_update);
                    } else {
                        showToast(R.string.dev_cloud_conflict_low);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // On timeout the flag is cleared, so clickUpgrade will accept a new attempt.
                dismissCommonDialog();
                showToast(R.string.request_timeout);
                MyApplication.isDown = false;
                super.onTimeOut();
            }
        });
    }

    /**
     * A new progress dialog is built on each successful start, and polling begins right after it
     * is shown.
     */
    private void showStepDialog() {
        mProgressDialog = new FirmwareUpdateProgressDialog(mContext, mUpdateFirmware, mDid);
        mProgressDialog.setOnUpdateListener(new FirmwareUpdateProgressDialog.OnUpdateListener() {
            @Override
            public void onClick() {
                runBackground();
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

    /**
     * Stops polling here and lets the service continue the download step with the same passport.
     */
    private void runBackground() {
        Toast.makeText(mContext, mContext.getString(R.string.firmware_upgrading), Toast
                .LENGTH_LONG).show();
        mStatus = STATUS_DOWNLOAD;
        cancelDownloadStatusTimer();
        startUpdateService();
    }

    protected void startUpdateService() {
        Intent intent = new Intent(mContext, ChannelUpgradeService.class);
        intent.putExtra("did", mDid);
        intent.putExtra("passport", mPassport);
        intent.putExtra("step", mStatus);
        intent.putExtra("channelId", channelId);
        mContext.startService(intent);
    }

    /**
     * The terminate command is sent with a null callback, so its reply is not handled here.
     */
    protected void terminateDownload() {
        MyApplication.isDown = false;
        new CmdChannelUpgrade(mCmdManager).terminateFirmwareDownload(mDid, channelId, mPassport, null);
        cancelDownloadStatusTimer();
    }

    /**
     * The first poll runs 2000 ms after scheduling and then every 2000 ms, on the Timer's own
     * thread rather than the main thread.
     */
    private void initDownloadStatusTimer() {
        mDownloadStatusTimer = new Timer();
        mDownloadStatusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getDownloadStatus();
            }
        }, 2000, 2000);
    }

    /**
     * A cancelled Timer cannot be rescheduled, which is why initDownloadStatusTimer creates a new
     * one each time; cancelling twice is harmless.
     */
    protected void cancelDownloadStatusTimer() {
        if (mDownloadStatusTimer != null) {
            mDownloadStatusTimer.cancel();
        }
    }

    protected void getDownloadStatus() {
        new CmdChannelUpgrade(mCmdManager).getFirmwareDownloadStatus(mDid,
                channelId, mPassport, new CmdSerialCallback() {
                    @Override
                    protected boolean onResult(String xmlResult, Intent intent) {
                        UPDATE_STATUS status = XmlUtils.parseUpdateStatus(xmlResult);
                        if (!TextUtils.equals(status.Passport, mPassport)) {
                            return true;
                        }
                        if (TextUtils.equals(status.Status, "1")) { // downloading
                            // Casting to double avoids integer division; e.g. SentSize 512 of
                            // TotalSize 2048 gives 0.25, so 25.
                            int percent = (int) ((((double) status.SentSize) / status.TotalSize) * 100);
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.setProgress(percent);
                            }
                        } else if (TextUtils.equals(status.Status, "0")) { // Not Start
                            // A not-started status clears the global flag and stops polling but
                            // leaves the progress dialog open.
                            MyApplication.isDown = false;
                            cancelDownloadStatusTimer();
                        } else if (TextUtils.equals(status.Status, "2")) { // download finish
                            cancelDownloadStatusTimer();
                            startFirmwareUpgrade();
                        } else if (TextUtils.equals(status.Status, "3")) { // download fail
                            showToast(R.string.dev_cloud_download_fail);
                            cancelDownloadStatusTimer();
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            MyApplication.isDown = false;
                        }
                        return true;
                    }
                });
    }

    /**
     * Switches the step to update and starts the service again, using the passport from the
     * download.
     */
    protected void startFirmwareUpgrade() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        Toast.makeText(mContext, mContext.getString(R.string.firmware_upgrading), Toast
                .LENGTH_LONG).show();
        mStatus = STATUS_UPDATE;
        startUpdateService();
    }

    /**
     * These helpers cast mContext, so this controller must be built with a BaseActivity for the
     * download path to work.
     */
    private void showCommonDialog() {
        ((BaseActivity) mContext).showCommonDialog();
    }

    public void dismissCommonDialog() {
        ((BaseActivity) mContext).dismissCommonDialog();
    }

    protected void showToast(int resId) {
        ToastUtil.showToast(mContext, mContext.getString(resId));
    }

    protected void showToast(String str) {
        ToastUtil.showToast(mContext, str);
    }

    /**
     * b is true when the listed firmware version is not found in the channel's current version;
     * version is null when the device answered with a status instead of a list.
     */
    public interface CheckUpgradeCallback {
        void onUpgrade(boolean b, String version);
    }

    public void setCheckUpgradeCallback(CheckUpgradeCallback checkUpgradeCallback) {
        this.mCheckUpgradeCallback = checkUpgradeCallback;
    }

}
