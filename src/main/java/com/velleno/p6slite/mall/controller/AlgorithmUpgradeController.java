/*
 * Runs an algorithm firmware upgrade on one device, reporting each stage through
 * CheckUpgradeCallback and NewCheckUpgradeCallback. The check path goes from an HTTP request for
 * update info, to pushing that reply to the device, to reading the device's firmware list, and
 * keeps the first entry in mUpdateFirmware. The download path needs that entry and a set
 * CheckUpgradeCallback. It creates a passport in MyApplication.mPassport, asks the device to
 * start, then polls download status on a Timer and, once the download ends, polls the upgrade
 * result. The poll callbacks share mStatus, isError, times and the MyApplication fields isDowns,
 * mContent, mPassport and updateStatus, which the end, failure and timeout paths clear.
 */
package com.velleno.p6slite.mall.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.LocaleList;
import android.text.TextUtils;

import com.torbemex.ppcs_api.AlgorithmUpgradeService;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.dialog.FirmwareUpdateProgressDialog;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.p6slite.model.xmlconfig.UPDATE_RESULT;
import com.velleno.p6slite.model.xmlconfig.UPDATE_STATUS;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class AlgorithmUpgradeController {
    /**
     * First entry of the device's firmware list; null until getFirmwareList finds a non-empty
     * list.
     */
    public UPDATE_FIRMWARE mUpdateFirmware;
    protected Context mContext;
    protected CmdManager mCmdManager;
    private Handler mCmdHandler;
    protected String mDid;
    protected DeviceInfo info;
    protected NewCheckUpgradeCallback mNewCheckUpgradeCallback;
    protected CheckUpgradeCallback mCheckUpgradeCallback;
    protected FirmwareUpdateProgressDialog mProgressDialog;
    /**
     * Step markers kept in mStatus and handed to the upgrade service as the "step" extra.
     */
    public final String STATUS_DOWNLOAD = "one", STATUS_UPDATE = "two";
    /**
     * Empty until the device accepts a download, so startFirmwareUpgrade does nothing before then.
     */
    protected String mStatus;
    protected Timer mDownloadStatusTimer;
    protected Timer mUpgradeResultTimer;
    /**
     * Appended to the update URL as the algorithmType query value and sent with every status and
     * result poll.
     */
    private String algoType;

    public AlgorithmUpgradeController(Context context, String did, DeviceInfo info, String algoType, CmdManager cmdManager, Handler cmdHandler) {
        this.mContext = context;
        this.mDid = did;
        this.info = info;
        this.mCmdManager = cmdManager;
        this.mCmdHandler = cmdHandler;
        this.algoType = algoType;
    }

    //云升级方式检查更新
    public void initFirmwareUpdate() {
        // With no device known to FList for this id, no request is sent and no callback fires.
        if (FList.getInstance().getDeviceInfoById(mDid) == null) {
            return;
        }

        String serverUrl = DeviceUtils.getUpdateUrl(false) + "?algorithmType=" + algoType;
        EasyHttp.getInstance().getWithRawCallback(serverUrl, null, new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                // An empty body ends the check with no callback, so the caller is not told
                // anything.
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                StringBuilder bld = new StringBuilder(response);
                putCloudUpdateServerInfo(bld.toString());
            }

            @Override
            public boolean onFail(int status, String errorMsg) {
                if (mCheckUpgradeCallback != null) {
                    mCheckUpgradeCallback.onFail();
                }
                return super.onFail(status, errorMsg);
            }

        });
    }

    private void putCloudUpdateServerInfo(String content) {
        // The server's raw reply goes to the device unchanged; status code "0" means the device
        // took it and the firmware list is read next, and any other code reports onFail.
        new CmdAlgoCustom(mCmdManager).putAlgoMallServerInfo(mDid, content, new ResponseStatusCallback(mCmdHandler) {

            @Override
            public boolean onSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                if ("0".equals(responsestatus.statusCode)) {
                    //获取升级固件信息
                    getFirmwareList();
                } else {
                    if (mCheckUpgradeCallback != null) {
                        mCheckUpgradeCallback.onFail();
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (mCheckUpgradeCallback != null) {
                    mCheckUpgradeCallback.onTimeOut();
                }
            }

        });
    }

    /**
     * 获取固件升级列表
     */
    protected void getFirmwareList() {
        // The device answers either with result XML, handled in onResult, or with a bare response
        // status, handled in onResponseStatus.
        new CmdAlgoCustom(mCmdManager).getAlgoMallFirmwareList(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String resultXml, Intent intent) {
                List<UPDATE_FIRMWARE> updateFirmwares = XmlUtils.parseFirmwares(resultXml);
                // A null or empty list ends the check silently, leaving mUpdateFirmware as it was.
                if (updateFirmwares == null || updateFirmwares.size() == 0) {
                    return true;
                }

                // 取第一个固件
                mUpdateFirmware = updateFirmwares.get(0);
                initUpdateView();
                return true;

            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                // A bare status in place of a list counts as "no upgrade": both callbacks get
                // onUpgrade(false, null, "").
                if (mCheckUpgradeCallback != null) {
                    mCheckUpgradeCallback.onUpgrade(false, null, "");
                }
                if (mNewCheckUpgradeCallback != null) {
                    mNewCheckUpgradeCallback.onUpgrade(false, null, "");
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (mCheckUpgradeCallback != null) {
                    mCheckUpgradeCallback.onTimeOut();
                }
            }

        });
    }

    /**
     * Picks the release notes by the saved "system_lang" value. 0 follows the system locale, 1 and
     * 2 use langCn, and any other value uses langEn. Each note is first decoded as Base64, and the
     * raw text is used if decoding throws.
     */
    private void initUpdateView() {
        String content = "";
        int language = SharedPreferenceUtil.getInt(mContext, "system_lang");
        switch (language) {
            case 0: //跟随系统语言
                // Only the first locale in the system list counts; for example zh-CN gives "zh"
                // and selects langCn, while fr-FR selects langEn.
                if ("zh".equals(LocaleList.getDefault().get(0).getLanguage())) {
                    try {
                        content = new String(Base64Util.decode(mUpdateFirmware.langCn.getBytes()));
                    } catch (Exception e) {
                        content = mUpdateFirmware.langCn;
                    }
                } else {
                    try {
                        content = new String(Base64Util.decode(mUpdateFirmware.langEn.getBytes()));
                    } catch (Exception e) {
                        content = mUpdateFirmware.langEn;
                    }
                }
                break;
            // Case 1 falls through to case 2, so both values choose the Chinese notes.
            case 1:
            case 2: //中文
                try {
                    content = new String(Base64Util.decode(mUpdateFirmware.langCn.getBytes()));
                } catch (Exception e) {
                    content = mUpdateFirmware.langCn;
                }
                break;
            default: //英文
                try {
                    content = new String(Base64Util.decode(mUpdateFirmware.langEn.getBytes()));
                } catch (Exception e) {
                    content = mUpdateFirmware.langEn;
                }
                break;

        }

        // Both callbacks get the same notes; the older one gets only the version string, the newer
        // one the whole firmware object.
        if (mUpdateFirmware != null) {
            if (mCheckUpgradeCallback != null) {
                mCheckUpgradeCallback.onUpgrade(true, mUpdateFirmware.Version, content);

            }
            if (mNewCheckUpgradeCallback != null) {
                mNewCheckUpgradeCallback.onUpgrade(true, mUpdateFirmware, content);
            }
        }
    }

    /**
     * 开始下载固件
     */
    public void startFirmwareDownload() {
        // Re-sends the onUpgrade notices to both callbacks before the download request.
        if (mUpdateFirmware != null)
            initUpdateView();
        showCommonDialog();
        // A fresh passport for each download is the first 10 characters of a UUID with its dashes
        // removed. Every status and result poll sends it, and status replies carrying a different
        // passport are ignored.
        MyApplication.mPassport = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 10);
        // Reads mUpdateFirmware.Name, so a firmware must already have been found by
        // getFirmwareList.
        String firwareDoenloadList = PutXMLString.getAlgoFirmwareDownloadActionNoChannel(MyApplication.mPassport, mUpdateFirmware.Name);
        new CmdAlgoCustom(mCmdManager).putAlgoMallStartUpgrade(mDid,firwareDoenloadList, new ResponseStatusCallback(mCmdHandler, 30 * 1000L) {

            @Override
            public boolean onSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                // On "0" the device has started: download polling begins, the progress view is
                // shown and the device is marked in isDowns. Otherwise the mark is removed and
                // onFail is reported.
                if ("0".equals(responsestatus.statusCode)) {
                    mStatus = STATUS_DOWNLOAD;
                    initDownloadStatusTimer();
                    mCheckUpgradeCallback.onShowProgress();
                    MyApplication.isDowns.put(mDid, true);
                } else {
                    MyApplication.isDowns.remove(mDid);
                    mCheckUpgradeCallback.onFail();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                MyApplication.isDowns.remove(mDid);
                mCheckUpgradeCallback.onTimeOut();
            }

        });
    }

    /**
     * Hands the rest of the process to AlgorithmUpgradeService with the device id, passport,
     * current step and algoType. The same intent is kept in MyApplication.updateStatus, which the
     * end, failure and timeout paths set back to null.
     */
    protected void startUpdateService() {
        Intent intent = new Intent(mContext, AlgorithmUpgradeService.class);
        intent.putExtra("did", mDid);
        intent.putExtra("passport", MyApplication.mPassport);
        intent.putExtra("step", mStatus);
        intent.putExtra("algoType", algoType);
        // The version extra is left out when there is no firmware or its version is empty.
        if (mUpdateFirmware != null && !TextUtils.isEmpty(mUpdateFirmware.Version)) {
            intent.putExtra("version", mUpdateFirmware.Version);
        }
        MyApplication.updateStatus = intent;
        mContext.startService(intent);
    }

    /**
     * First poll after 2000 ms, then one every 2000 ms, each run on the Timer's own thread.
     */
    public void initDownloadStatusTimer() {
        mStatus = STATUS_DOWNLOAD;
        mDownloadStatusTimer = new Timer();
        mDownloadStatusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getDownloadStatus();
            }
        }, 2000, 2000);
    }

    /**
     * Result polling waits 10000 ms before its first poll and then repeats every 2000 ms.
     */
    public void initUpgradeResultTimer() {
        mStatus = STATUS_UPDATE;
        mUpgradeResultTimer = new Timer();
        mUpgradeResultTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getUpgradeResult();
            }
        }, 10000, 2000);
    }

    /**
     * Does nothing when no timer was started; a cancelled timer stays dead, so restarting needs a
     * new Timer.
     */
    public void cancelDownloadStatusTimer() {
        if (mDownloadStatusTimer != null) {
            mDownloadStatusTimer.cancel();
        }
    }

    public void cancelUpgradeResultTimer() {
        if (mUpgradeResultTimer != null) {
            mUpgradeResultTimer.cancel();
        }
    }

    /**
     * isError is set when the device answers "1002"; times then counts those fast retries in steps
     * of 0.5.
     */
    private boolean isError = false;
    private float times = 0.0f;

    /**
     * 获取固件下载进度
     */
    protected void getDownloadStatus() {
        if (isError) {
            // Each retry adds 0.5, so times equals 5 exactly after 10 retries, about 5 s at the
            // 500 ms rate. The download then counts as failed, global state is cleared and onFail
            // is reported.
            times += 0.5;
            int errTimes = 5;
            if (times == errTimes) {
                isError = false;
                MyApplication.isDowns.remove(mDid);
                MyApplication.mContent = "";
                MyApplication.mPassport = "";
                MyApplication.updateStatus = null;
                mCheckUpgradeCallback.onFail();
                return;
            }
        }
        new CmdAlgoCustom(mCmdManager).getAlgoMallDownloadStatus(mDid, MyApplication.mPassport, algoType,
                new CmdSerialCallback(mCmdHandler) {
                    @Override
                    protected boolean onResult(String resultXml, Intent intent) {
                        // Results that arrive after the screen began finishing are dropped;
                        // mContext must be an Activity here.
                        if (((Activity) mContext).isFinishing()) {
                            return true;
                        }
                        UPDATE_STATUS updateStatus = XmlUtils.parseUpdateStatus(resultXml);
                        // Drops replies meant for an older or different download.
                        if (!TextUtils.equals(updateStatus.Passport, MyApplication.mPassport)) {
                            return true;
                        }
                        /**
                         *  下载状态: 1:下载中 2:下载结束 <br>
                         */
                        if (TextUtils.equals(updateStatus.Status, "1")) {
                            // For example, SentSize 300 and TotalSize 1200 give 0.25 * 100 = 25.
                            // With TotalSize 0 the double division gives NaN or Infinity, which
                            // the int cast turns into 0 or Integer.MAX_VALUE.
                            int progress = (int) ((((double) updateStatus.SentSize) / (double) updateStatus.TotalSize) * 100);
                            mCheckUpgradeCallback.onProgress(progress);
                            // The first good progress reply after a "1002" error clears the error
                            // count and returns to the 2000 ms polling rate.
                            if (isError) {
                                isError = false;
                                times = 0;
                                cancelDownloadStatusTimer();
                                // a cancelled Timer cannot be rescheduled
                                mDownloadStatusTimer = new Timer();
                                mDownloadStatusTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        getDownloadStatus();
                                    }
                                }, 2000, 2000);
                            }
                        } else if (TextUtils.equals(updateStatus.Status, "2")) {
                            // Status "2" ends the download: polling stops, onFinish fires, and
                            // result polling starts with mStatus set to STATUS_UPDATE.
                            cancelDownloadStatusTimer();
                            mCheckUpgradeCallback.onFinish();
                            initUpgradeResultTimer();
                        } else {
                            // Any status other than "1" or "2" ends the download as failed and
                            // clears the shared state.
                            cancelDownloadStatusTimer();
                            MyApplication.isDowns.remove(mDid);
                            MyApplication.mContent = "";
                            MyApplication.mPassport = "";
                            MyApplication.updateStatus = null;
                            mCheckUpgradeCallback.onFail();
                        }
                        return true;
                    }

                    @Override
                    protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                        if (((Activity) mContext).isFinishing()) {
                            return true;
                        }
                        // Polling is always stopped first; only the "1002" branch starts it again.
                        cancelDownloadStatusTimer();
                        // Code "3" skips straight to result polling and clears the error flag.
                        if (responsestatus != null && "3".equals(responsestatus.statusCode)) {
                            isError = false;
                            initUpgradeResultTimer();
                        } else if (responsestatus != null && "1002".equals(responsestatus.statusCode)) {
                            // Restarts polling at once and then every 500 ms, with
                            // getDownloadStatus counting these retries until ten have passed.
                            isError = true;
                            // a cancelled Timer cannot be rescheduled
                            mDownloadStatusTimer = new Timer();
                            mDownloadStatusTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    getDownloadStatus();
                                }
                            }, 0, 500);
                        } else {
                            // Any other code ends the process with onError and clears the shared
                            // state.
                            isError = false;
                            MyApplication.isDowns.remove(mDid);
                            MyApplication.mContent = "";
                            MyApplication.mPassport = "";
                            MyApplication.updateStatus = null;
                            mCheckUpgradeCallback.onError();
                        }
                        return super.onResponseStatus(responsestatus, intent);
                    }

                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        if (((Activity) mContext).isFinishing()) {
                            return;
                        }
                        // A timed-out status poll ends the download, clears global state and
                        // reports onTimeOut.
                        isError = false;
                        cancelDownloadStatusTimer();
                        MyApplication.isDowns.remove(mDid);
                        MyApplication.mContent = "";
                        MyApplication.mPassport = "";
                        MyApplication.updateStatus = null;
                        mCheckUpgradeCallback.onTimeOut();
                    }

                });
    }

    /**
     * Any reply ends result polling and clears the shared state. A result with Status "0" reports
     * onSuccess and any other result onFail, while a bare status reports onError and a timeout
     * onTimeOut.
     */
    private void getUpgradeResult() {
        new CmdAlgoCustom(mCmdManager).getAlgoMallUpgradeResult(mDid, MyApplication.mPassport, algoType,
                new CmdSerialCallback(mCmdHandler) {
                    @Override
                    protected boolean onResult(String resultXml, Intent intent) {
                        if (((Activity) mContext).isFinishing()) {
                            return true;
                        }
                        UPDATE_RESULT updateResult = XmlUtils.parseUpdateResult(resultXml);
                        cancelUpgradeResultTimer();
                        MyApplication.isDowns.remove(mDid);
                        MyApplication.mContent = "";
                        MyApplication.mPassport = "";
                        MyApplication.updateStatus = null;
                        /**
                         * 更新结果: 0:成功
                         */
                        if ("0".equals(updateResult.Status)) {
                            mCheckUpgradeCallback.onSuccess();
                        } else {
                            mCheckUpgradeCallback.onFail();
                        }
                        return true;
                    }

                    @Override
                    protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                        if (((Activity) mContext).isFinishing()) {
                            return true;
                        }
                        cancelUpgradeResultTimer();
                        MyApplication.isDowns.remove(mDid);
                        MyApplication.mContent = "";
                        MyApplication.mPassport = "";
                        MyApplication.updateStatus = null;
                        mCheckUpgradeCallback.onError();
                        return super.onResponseStatus(responsestatus, intent);
                    }

                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        if (((Activity) mContext).isFinishing()) {
                            return;
                        }
                        cancelUpgradeResultTimer();
                        MyApplication.isDowns.remove(mDid);
                        MyApplication.mContent = "";
                        MyApplication.mPassport = "";
                        MyApplication.updateStatus = null;
                        mCheckUpgradeCallback.onTimeOut();
                    }

                });
    }

    /**
     * Only acts after the device has accepted a download, since mStatus is empty before then; it
     * closes the progress dialog if one exists and starts the upgrade service.
     */
    public void startFirmwareUpgrade() {
        if (TextUtils.isEmpty(mStatus)) {
            return;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        startUpdateService();
    }

    /**
     * Casts without a check, so mContext must be a BaseActivity, unlike BaseController which tests
     * with instanceof first.
     */
    private void showCommonDialog() {
        ((BaseActivity) mContext).showCommonDialog();
    }

    public void dismissCommonDialog() {
        ((BaseActivity) mContext).dismissCommonDialog();
    }

    protected void showToast(int strId) {
        ToastUtil.showToast(mContext, mContext.getString(strId));
    }

    protected void showToast(String message) {
        ToastUtil.showToast(mContext, message);
    }

    /**
     * The download, poll and result paths call this callback without null checks, so it must be
     * set before startFirmwareDownload.
     */
    public void setCheckUpgradeCallback(CheckUpgradeCallback callback) {
        this.mCheckUpgradeCallback = callback;
    }

    public void setNewCheckUpgradeCallback(NewCheckUpgradeCallback callback) {
        this.mNewCheckUpgradeCallback = callback;
    }

    /**
     * 云升级检查更新的回调
     */
    public interface CheckUpgradeCallback {

        /**
         * result is false when the device reports no upgrade; version is then null and content
         * empty.
         */
        void onUpgrade(boolean result, String version, String content);

        /**
         * Fired once the device accepts the download request.
         */
        void onShowProgress();

        /**
         * Download progress as a percentage, from SentSize / TotalSize * 100.
         */
        void onProgress(int progress);

        /**
         * Fired when the download ends, just before upgrade result polling starts.
         */
        void onFinish();

        /**
         * Fired when the upgrade result Status is "0".
         */
        void onSuccess();

        /**
         * Fired when the device answers a status or result poll with a bare response status
         * instead of data.
         */
        void onError();

        void onTimeOut();

        /**
         * Fired on rejected requests, failed HTTP checks, a non-zero upgrade result or too many
         * "1002" retries.
         */
        void onFail();
    }

    /**
     * Gets the whole firmware entry instead of only its version; it is not called for HTTP
     * failures or timeouts.
     */
    public interface NewCheckUpgradeCallback {
        void onUpgrade(boolean result, UPDATE_FIRMWARE firmware, String content);
    }
}
