/*
 * Drives a camera firmware upgrade in two stages, checking and installing, and reports each stage
 * through two listener interfaces. The check fetches update-server data over HTTP, pushes it to
 * the device, then asks the device for its firmware list and tells CheckUpgradeCallback whether
 * the first entry differs from the installed version. The install sends a download command tagged
 * with a random passport and polls download status on a Timer every two seconds. It then hands the
 * update step to a background service and, once initUpgradeResultTimer is called, polls for the
 * final result. The static MyApplication.isDown flag is set when a download starts and is cleared
 * when the download is refused or times out, when download status reports failure, or when the
 * upgrade result arrives; clickUpgrade refuses to start while it is set.
 */
package com.velleno.p6slite.cctv.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.LiveOrBackActivity;
import com.velleno.p6slite.cmd.system.CmdChannelUpgrade;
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
import com.velleno.p6slite.model.xmlconfig.UPDATE_RESULT;
import com.velleno.p6slite.model.xmlconfig.UPDATE_STATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Holds the device id, the command manager and the device's DeviceInfo; mContext must be an
 * Activity, and a LiveOrBackActivity or BaseActivity for the loading dialog, because the callbacks
 * cast it.
 */
public class CCTVUpgradeController implements Serializable {
    protected Context mContext;
    protected String mDid;
    /**
     * Random ten-character token made for each download; status and result queries send it, and
     * status replies carrying a different passport are ignored.
     */
    protected String mPassport;
    protected CmdManager mCmdManager;
    protected DeviceInfo info;

    /**
     * Polls download progress every 2 s; cancelled on completion, on failure or by
     * terminateDownload.
     */
    protected Timer mDownloadStatusTimer;
    /**
     * Polls the final upgrade result every 3 s after a 40 s wait; cancelled once a result, an
     * error status or a timeout arrives while the activity is not finishing.
     */
    protected Timer mUpgradeResultTimer;

    protected FirmwareUpdateProgressDialog mProgressDialog;

    /**
     * Firmware chosen for install: the first entry of the device's list, or the one passed to
     * initFirmwareUpdate(UPDATE_FIRMWARE).
     */
    public UPDATE_FIRMWARE mUpdateFirmware;

    /**
     * Values of mStatus, sent to the service as the step extra to tell it whether the device is
     * still downloading or already updating.
     */
    public final String STATUS_DOWNLOAD = "one";
    public final String STATUS_UPDATE = "two";
    public String mStatus;
    private boolean isNotToMain=false;
    private Handler mCmdHandler;

    private boolean tag=false;
    /**
     * True from sending the download command until its reply or timeout; clickUpgrade refuses to
     * start while it is set.
     */
    private boolean isStartingDownload = false;

    public CCTVUpgradeController(Context context, String did, DeviceInfo info, CmdManager cmdManager, Handler mCmdHandler) {
        this.mContext = context;
        this.mDid = did;
        this.info = info;
        this.mCmdManager = cmdManager;
        this.mCmdHandler=mCmdHandler;
    }


    /**
     * Starts the check: downloads raw update-server data and forwards a non-empty body to the
     * device; an empty body or null info ends the check without any callback.
     */
    public void initFirmwareUpdate() {
        if (info == null) {
            return;
        }
        // isCHSpecial selects which update URL DeviceUtils returns.
        String url = DeviceUtils.getUpdateUrl(info.isCHSpecial);
        EasyHttp.getInstance().getWithRawCallback(url, null, new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                if (TextUtils.isEmpty(response)) {
                  return;
                }
                StringBuilder updateString = new StringBuilder(response);
                putCloudUpdateServerInfo(updateString.toString());
            }

        });
    }

    /**
     * Sets the firmware to install directly, skipping the server query and the device list;
     * clickUpgrade then compares it with the installed version.
     */
    public void initFirmwareUpdate(UPDATE_FIRMWARE updateFirmware) {
        if (info == null) {
            return;
        }
        mUpdateFirmware  = updateFirmware;
    }

    private void putCloudUpdateServerInfo(String updateInfo) {
        // Only status code "0" moves on to reading the firmware list; any other code ends the
        // check silently.
        new CmdChannelUpgrade(mCmdManager).putCloudUpdateServerInfo(mDid, updateInfo, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS response, Intent intent) {
                if ("0".equals(response.statusCode)) {
                    getFirmwareList();
                }
                return true;
            }
        });
    }

    /**
     * Relies on info being non-null, which initFirmwareUpdate checks before this is reached.
     */
    protected void getFirmwareList() {
        new CmdChannelUpgrade(mCmdManager).getFirmwareListNoChannel(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                List<UPDATE_FIRMWARE> updateFirmwareList = XmlUtils.parseFirmwares(xml);
                // A missing or empty list, or an unknown installed version, reports no upgrade.
                if ((updateFirmwareList == null) || (updateFirmwareList.size() == 0) || TextUtils.isEmpty(info.version)) {
                    mCheckUpgradeCallback.onUpgrade(false,null);
                } else {
                    mUpdateFirmware = updateFirmwareList.get(0);
                    // The installed version counts as current when it contains the offered
                    // Version, e.g. installed "A1.2.3" contains offered "1.2.3", and then no
                    // callback is made; isCHSpecial devices are always offered the firmware.
                    if (info.isCHSpecial || !info.version.contains(mUpdateFirmware.Version)) {
                        if (mCheckUpgradeCallback != null) {
                            mCheckUpgradeCallback.onUpgrade(true, mUpdateFirmware);
                        }
                    }
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS response, Intent intent) {
                if(mCheckUpgradeCallback!=null){
                    mCheckUpgradeCallback.onUpgrade(false,mUpdateFirmware);
                }
                return true;
            }
        });
    }

    /**固件升级，如果有固件要升级，下载中，当前不下载。则点击。开始下载开始升级*/

    public boolean clickUpgrade(){
        // Guards run in order: nothing to install or unknown version, an upgrade already running
        // app-wide or starting here, then an exact version match; each shows a toast and returns
        // false.
        if(mUpdateFirmware == null || TextUtils.isEmpty(info.version)){
            showToast(R.string.firmware_no_update);
            return false;
        }

        if(MyApplication.isDown||isStartingDownload){
            showToast(R.string.firmware_upgrading);
            return false;
        }

        if(TextUtils.equals(mUpdateFirmware.Version,info.version)){
            showToast(R.string.firmware_no_update);
            return false;
        }
        startFirmwareDownload();
        return true;
    }

    /**
     * Marks the upgrade as running before sending, so overlapping clicks are rejected, and shows
     * the loading dialog until the device replies or 60 s pass.
     */
    private void startFirmwareDownload() {
        isStartingDownload = true;
        MyApplication.isDown=true;
        showCommonDialog();
        // A UUID without dashes is 32 hex characters; the first 10 become the passport for this
        // download.
        mPassport = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 10);
        String action = PutXMLString.getFirmwareDownloadActionNoChannel(mPassport, mUpdateFirmware.Name);
        new CmdChannelUpgrade(mCmdManager).startFirmwareDownload(mDid, action, new ResponseStatusCallback(mCmdHandler,60*1000L) {
            @Override
            public boolean onSuccess(RESPONSESTATUS response, Intent intent) {
                isStartingDownload=false;
                dismissCommonDialog();
                // On "0" the download is accepted: polling starts and the caller is told to show
                // progress, while isDown stays set.
                if ("0".equals(response.statusCode)) {
                    //下载开始
                    mStatus = STATUS_DOWNLOAD;
                    initDownloadStatusTimer();
                    mUpgradeCallback.onShowProgress();
                } else {
                    // Any other code clears isDown; three known codes get a specific toast before
                    // onFail, all others only onFail.
                    MyApplication.isDown=false;
                    //下载失败
                    if("18028".equals(response.statusCode)){
                        showToast(R.string.dev_cloud_big);
                    }else if("18013".equals(response.statusCode)){
                        showToast(R.string.dev_cloud_conflict);
                    }else if("-1859583998".equals(response.statusCode)||"-1859583997".equals(response.statusCode)){
                        showToast(R.string.device_battery_level_is_too_low_update);

                    }
                    mUpgradeCallback.onFail();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // No reply within 60 s undoes the running state so the user can retry.
                isStartingDownload=false;
                dismissCommonDialog();
                MyApplication.isDown=false;
                mUpgradeCallback.onTimeOut();
                super.onTimeOut();
            }
        });
    }

    private void runBackground() {
        Toast.makeText(mContext, mContext.getString(R.string.firmware_upgrading), Toast.LENGTH_LONG).show();
        mStatus = STATUS_DOWNLOAD;
        cancelDownloadStatusTimer();
        startUpdateService();
    }

    /**
     * The explicit package limits the action to this app's own service; step carries mStatus so
     * the service knows which phase it continues.
     */
    protected void startUpdateService() {
        Intent intent = new Intent();
        intent.setAction("com.torbemex.ppcs_api.CCTV_Update_Service.START_SERVICE");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("did", mDid);
        intent.putExtra("passport", mPassport);
        intent.putExtra("step", mStatus);
        intent.putExtra("isNotToMain",isNotToMain);
        mContext.startService(intent);
    }

    /**
     * Clears the running flag, asks the device to stop this passport's download without waiting
     * for a reply, and stops polling.
     */
    protected void terminateDownload() {
        MyApplication.isDown=false;
        new CmdChannelUpgrade(mCmdManager).terminateFirmwareDownloadNoChannel(mDid, mPassport, null);
        cancelDownloadStatusTimer();
    }

    /**
     * First poll after 2 s, then every 2 s on the Timer's own thread.
     */
    private void initDownloadStatusTimer() {
        mDownloadStatusTimer = new Timer();
        mDownloadStatusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getDownloadStatus();
            }
        }, 2000L, 2000L);
    }

    /**
     * Switches to the update phase and waits 40 s before the first result query, then queries
     * every 3 s.
     */
    public void initUpgradeResultTimer() {
        mStatus = STATUS_UPDATE;
        mUpgradeResultTimer = new Timer();
        mUpgradeResultTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getUpgradeResult();
            }
        }, 4000 * 10L, 3000L);
    }
    /**
     * Nulls the field so repeated calls do nothing.
     */
    public void cancelDownloadStatusTimer() {
        if (mDownloadStatusTimer != null) {
            mDownloadStatusTimer.cancel();
            mDownloadStatusTimer = null;
        }
    }

    public void cancelUpgradeResultTimer() {
        if (mUpgradeResultTimer != null) {
            mUpgradeResultTimer.cancel();
            mUpgradeResultTimer = null;
        }
    }

    /**
     * Set while a status query is in flight; every reply, error or timeout clears it, so a slow
     * device has at most one outstanding query however often the timer fires.
     */
    private volatile boolean isDownloadStatusRequesting = false;

    protected void getDownloadStatus() {
        if (isDownloadStatusRequesting) {
            return;
        }
        isDownloadStatusRequesting = true;
        new CmdChannelUpgrade(mCmdManager).getFirmwareDownloadStatusNoChannel(mDid, mPassport, new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String xml, Intent intent) {
                isDownloadStatusRequesting = false;
                // Replies arriving after the activity starts finishing are dropped; mContext must
                // be an Activity for this cast.
                if (((Activity) mContext).isFinishing()) {
                    return true;
                }
                UPDATE_STATUS updateStatus = XmlUtils.parseUpdateStatus(xml);
                // A status for another passport, such as an older download, is ignored.
                if (!TextUtils.equals(updateStatus.Passport, mPassport)) {
                    return true;
                }
                if (TextUtils.equals(updateStatus.Status, "1")) {
                    // Status "1" reports progress as SentSize over TotalSize in percent,
                    // truncated, e.g. 1536 of 2048 bytes gives 75.
                    int progress = (int) ((double) updateStatus.SentSize / updateStatus.TotalSize * 100.0);
                    mUpgradeCallback.onProgress(progress);
                }else if(TextUtils.equals(updateStatus.Status, "2")){
                    //升级中
                    cancelDownloadStatusTimer();
                    // Status "2" ends the download stage: polling stops and the service is started
                    // with step STATUS_UPDATE, while isDown stays set for the install.
                    mStatus = STATUS_UPDATE;
                    startFirmwareUpgrade();
                    mUpgradeCallback.onFinish();
                } else {
                    //失败
                    cancelDownloadStatusTimer();
                    // Any other status counts as failure and frees the running flag.
                    MyApplication.isDown=false;
                    mUpgradeCallback.onFail();
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS response, Intent intent) {
                isDownloadStatusRequesting = false;
                // An error status or timeout only clears the in-flight flag, so the timer keeps
                // polling.
                return super.onResponseStatus(response, intent);
            }

            @Override
            protected void onTimeOut() {
                isDownloadStatusRequesting = false;
                super.onTimeOut();
            }
        });
    }

    /**
     * Any parsed result stops polling and clears isDown; status "0" is success, anything else is
     * failure.
     */
    private void getUpgradeResult() {
        new CmdChannelUpgrade(mCmdManager).getFirmwareUpgradeResultNoChannel(mDid, mPassport, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                if (((Activity) mContext).isFinishing()) {
                    return true;
                }
                UPDATE_RESULT updateResult = XmlUtils.parseUpdateResult(xml);
                cancelUpgradeResultTimer();
                MyApplication.isDown=false;
                if("0".equals(updateResult.Status)){
                    mUpgradeCallback.onSuccess();
                }else{
                    mUpgradeCallback.onFail();
                }
                return true;
            }

            // Error status and timeout also end polling, with onFail or onTimeOut, unless the
            // activity is finishing.
            @Override
            protected boolean onResponseStatus(RESPONSESTATUS response, Intent intent) {
                if (((Activity) mContext).isFinishing()) {
                    return true;
                }
                cancelUpgradeResultTimer();
                MyApplication.isDown=false;
                mUpgradeCallback.onFail();
                return super.onResponseStatus(response, intent);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (((Activity) mContext).isFinishing()) {
                    return;
                }
                cancelUpgradeResultTimer();
                MyApplication.isDown=false;
                mUpgradeCallback.onTimeOut();
            }
        });
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismissDialog();
        }
    }

    /**
     * Starts the service with the current mStatus, which getDownloadStatus sets to STATUS_UPDATE
     * before calling this.
     */
    public void startFirmwareUpgrade() {
        startUpdateService();
    }

    /**
     * Any context that is not a LiveOrBackActivity must be a BaseActivity, or the cast throws.
     */
    private void showCommonDialog() {
        // loadingDialog显示
        if (mContext instanceof LiveOrBackActivity) {
            ((LiveOrBackActivity) mContext).showCommonDialog();
        } else {
            ((BaseActivity) mContext).showCommonDialog();
        }
    }

    public void dismissCommonDialog() {
        if (mContext instanceof LiveOrBackActivity) {
            ((LiveOrBackActivity) mContext).dismissCommonDialog();
        } else {
            ((BaseActivity) mContext).dismissCommonDialog();
        }
    }
    protected void showToast(int resId) {
        ToastUtil.showToast(mContext, mContext.getString(resId));
    }

    protected void showToast(String str) {

        ToastUtil.showToast(mContext, str);
    }

    /**
     * Set before initFirmwareUpdate so the check result has a receiver.
     */
    protected CheckUpgradeCallback mCheckUpgradeCallback;
    public void setCheckUpgradeCallback(CheckUpgradeCallback callback) {
        mCheckUpgradeCallback = callback;
    }

    /**
     * hasUpgrade true carries the firmware to offer; false may still carry a previously stored
     * firmware or null.
     */
    public interface CheckUpgradeCallback{
        void onUpgrade(boolean hasUpgrade, UPDATE_FIRMWARE firmware);
    }

    /**
     * Every install stage calls it without a null check, so it must be set before clickUpgrade.
     */
    protected UpgradeCallback mUpgradeCallback;
    public void setUpgradeCallback(UpgradeCallback callback) {
        mUpgradeCallback = callback;
    }

    /**
     * onShowProgress follows acceptance of the download, onProgress carries 0 to 100, onFinish
     * marks the hand-over to the update step, and onSuccess, onFail or onTimeOut end the flow.
     */
    public interface UpgradeCallback{
        void onFail();
        void onTimeOut();
        void onProgress(int progress);
        void onFinish();
        void onShowProgress();
        void onSuccess();//升级成功
        void onError();
    }

    public  void setTag(){
        tag=true;
    }

}
