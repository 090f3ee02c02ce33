/*
 * Runs a firmware upgrade at the device level, without a channel, on top of
 * ChannelUpgradeController's dialog, progress and timer flow. getFirmwareList fetches the
 * available firmwares and reports the first one through mCheckUpgradeCallback. clickUpgrade and
 * showUpgrade open the version dialog for that same first entry. getDownloadStatus polls download
 * progress for the current passport and, once the download completes, starts the upgrade.
 * MyApplication.isDown is a process-wide flag that blocks a second upgrade while a download is
 * running; this class clears it on end status "0", on failure and on termination.
 */
package com.velleno.p6slite.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.torbemex.ppcs_api.UpgradeService;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.ChannelUpgradeController;
import com.velleno.p6slite.cmd.system.CmdChannelUpgrade;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.p6slite.model.xmlconfig.UPDATE_STATUS;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.List;

public class CloudUpgradeManager extends ChannelUpgradeController{

     /**
      * Latest firmware list from the device, either fetched or set through setList. Entry 0 is
      * always the one offered.
      */
     private List<UPDATE_FIRMWARE> list;

    public CloudUpgradeManager(Context mContext, String did, int mCurrChannelNo,
                               CmdManager cmdManager) {
        super(mContext, did, mCurrChannelNo,null, cmdManager);
    }

    public CloudUpgradeManager(Context mContext, String did, int mCurrChannelNo,
                               CmdManager cmdManager, Handler handle) {
        super(mContext, did, mCurrChannelNo,null, cmdManager,handle);
    }

    @Override
    protected void getFirmwareList() {
        CmdChannelUpgrade cmd = new CmdChannelUpgrade(mCmdManager);
        cmd.getFirmwareListNoChannel(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXML, Intent intent) {
                list = XmlUtils.parseFirmwares(responseXML);
                if(mCheckUpgradeCallback != null) {
                    // Only a non-empty list reports an upgrade, and it passes the first entry's
                    // Version. An empty list reports false with a null version.
                    if (list.size() > 0) {
                        mUpdateFirmware = list.get(0);
                        mCheckUpgradeCallback.onUpgrade(true,list.get(0).Version);
                    }else{
                        mCheckUpgradeCallback.onUpgrade(false,null);
                    }
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                // An error status from the device is reported as "no upgrade", not as a separate
                // error.
                if(mCheckUpgradeCallback != null) {
                    mCheckUpgradeCallback.onUpgrade(false,null);
                }
                return true;
            }

        });
    }

    @Override
    public void clickUpgrade() {
        // Toasts and returns when there is nothing to upgrade or a download is already running.
        if (!checkUpgrade()) {
            return;
        }
        mUpdateFirmware = list.get(0);
        showFirmwareVersionDialog();
    }

    /**
     * Returns true only when a firmware is known and MyApplication.isDown is false. Otherwise it
     * shows a toast explaining why not.
     */
    public boolean checkUpgrade(){
        if (list == null || list.isEmpty()) {
            showToast(R.string.firmware_no_update);
            return false;
        }
        if (MyApplication.isDown) {
            showToast(R.string.firmware_upgrading);
            return false;
        }
        return true;
    }

    /**
     * Does the same as clickUpgrade but silently, with no toast, when it cannot proceed.
     */
    public void showUpgrade(){
        if (list == null || list.isEmpty()) {
            return;
        }
        if (MyApplication.isDown) {
            return;
        }
        mUpdateFirmware = list.get(0);
        showFirmwareVersionDialog();
    }

    @Override
    protected void getDownloadStatus() {
        CmdChannelUpgrade cmd = new CmdChannelUpgrade(mCmdManager);
        cmd.getFirmwareDownloadStatusNoChannel(mDid, mPassport,new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXML, Intent intent) {
                UPDATE_STATUS status = XmlUtils.parseUpdateStatus(responseXML);
                // Replies for another passport are ignored, so only the download started by this
                // manager drives the dialog.
                if (!TextUtils.equals(status.Passport, mPassport)) {
                    return true;
                }
                if (TextUtils.equals(status.Status, "1")) {//正在下载
                    // The progress percentage is sent/total scaled to 0–100 in floating point
                    // before truncation. For example, SentSize 512 and TotalSize 2048 give 25.
                    int precent = (int) ((double) status.SentSize / status.TotalSize * 100.0);
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.setProgress(precent);
                    }
                } else if (TextUtils.equals(status.Status, "0")) {
                    MyApplication.isDown = false;
                    cancelDownloadStatusTimer();
                } else if (TextUtils.equals(status.Status, "2")) {//下载完成
                    // The poll timer stops before the upgrade starts, so no further status replies
                    // reach this handler.
                    cancelDownloadStatusTimer();
                    //检测完毕开始升级
                    startFirmwareUpgrade();
                } else if (TextUtils.equals(status.Status, "3")) {
                    // On status "3" the download has failed: the code shows a toast, stops
                    // polling, closes the progress dialog and releases the global download flag.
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


    @Override
    protected void terminateDownload() {
        // Clears the flag first, so a new upgrade can start even before the device acknowledges
        // the stop. No callback is passed, so the device's reply is not checked.
        MyApplication.isDown = false;
        CmdChannelUpgrade cmd = new CmdChannelUpgrade(mCmdManager);
        cmd.terminateFirmwareDownloadNoChannel(mDid,mPassport, null);
        cancelDownloadStatusTimer();
    }

    @Override
    protected void startUpdateService() {
        // Hands the current device ID, passport and step to UpgradeService under the keys "did",
        // "passport" and "step".
        Intent intent = new Intent(mContext, UpgradeService.class);
        intent.putExtra("did", mDid);
        intent.putExtra("passport", mPassport);
        intent.putExtra("step", mStatus);
        mContext.startService(intent);
    }

    public void setList(List<UPDATE_FIRMWARE> list) {
        this.list = list;
    }


}
