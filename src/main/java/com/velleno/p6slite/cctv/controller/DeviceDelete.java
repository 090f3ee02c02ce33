/*
 * Deletes one device, identified by its did, after the user confirms. startDelete picks a dialog:
 * hosts that support cloud get a dialog with a toggle for clearing cloud data, and all other
 * devices get a plain confirm. Confirming runs deleteDevice. It refuses when the phone's Wi-Fi
 * SSID begins with "ZWAP_"; otherwise it shows the progress dialog, starts the unsubscribe and
 * cloud-clear requests as needed, and sends the server delete request. Local data is cleared and
 * the hosting Activity finished only after the server delete succeeds; on failure only the
 * progress dialog is hidden. The obsIsSelect flag is shared between the cloud dialog's toggle and
 * deleteDevice.
 */
package com.velleno.p6slite.cctv.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.controller.subscribe.DevSubManager;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.helper.TrafficStoreManager;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.CustomDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DeviceDelete {
    protected Context mContext;
    protected DeviceInfo mDeviceInfo;
    protected CmdManager mCmdManager;
    protected Handler mCmdHandler;
    protected String mDid;
    protected View mRootView;
    /**
     * Computed once in the constructor; when true, deleteDevice also starts a DevSubManager
     * request for this did.
     */
    private boolean isSub;
    /**
     * Starts true and is flipped only by the cloud dialog's toggle, so the plain-dialog path and a
     * hidden toggle row both leave cloud clearing on.
     */
    private boolean obsIsSelect = true;

    public DeviceDelete(Context mContext, String mDid, CmdManager cmdManager, Handler cmdHandler) {
        this.mContext = mContext;
        this.mDid = mDid;
        // Null when FList has no entry for this did; startDelete then does nothing.
        this.mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        this.mCmdManager = cmdManager;
        this.mCmdHandler = cmdHandler;
        isSub = DeviceUtils.isSub(mContext, mDid);
    }

    public void startDelete() {
        if (mDeviceInfo == null) {
            return;
        }
        // The cloud dialog is shown only when attr3 marks a host and the device supports cloud;
        // sub devices and non-cloud hosts get the plain confirm.
        if (DeviceUtils.isHost(mDeviceInfo.attr3) && DeviceUtils.isSupportCloud(mDeviceInfo)) {
            showCloudDeleteDialog();
        } else {
            showNormalDeleteDialog();
        }
    }

    private void showCloudDeleteDialog() {
        CustomDialog obsRemoveDialog = new CustomDialog(mContext, R.style.CommonDialogStyleWithDim, R.layout.dialog_obs_remove);
        obsRemoveDialog.setCanceledOnTouchOutside(true);
        obsRemoveDialog.setCancelable(true);
        obsRemoveDialog.show();
        Window window = obsRemoveDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The cast requires mContext to be an Activity on this path; the width is 80% of the
            // display, e.g. 1080 px gives 864 px.
            lp.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.8);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        ImageView obsRemoveIv = (ImageView) obsRemoveDialog.findViewById(R.id.obs_remove_iv);
        TextView obsRemoveCancel = (TextView) obsRemoveDialog.findViewById(R.id.obs_remove_cancel);
        TextView obsRemoveSure = (TextView) obsRemoveDialog.findViewById(R.id.obs_remove_sure);
        LinearLayout obsRemoveLayout = (LinearLayout) obsRemoveDialog.findViewById(R.id.dialog_obs_remove);
        // Starts selected to match the initial obsIsSelect value of true.
        obsRemoveIv.setSelected(true);

        // For link uids on the Sgp or China servers the toggle row is hidden, which leaves
        // obsIsSelect at true.
        if (LinkDeviceType.isLinkUid(mDid) && (ErpCustom.isServerSgp() || ErpCustom.isServerChina())) {
            obsRemoveLayout.setVisibility(View.GONE);
        }

        obsRemoveIv.setOnClickListener((view) -> {
            obsIsSelect = !obsIsSelect;
            obsRemoveIv.setSelected(obsIsSelect);
        });
        obsRemoveCancel.setOnClickListener((view) -> obsRemoveDialog.dismiss());
        obsRemoveSure.setOnClickListener((view) -> {
            // deleteDevice reads obsIsSelect at this moment, so the last toggle state wins.
            deleteDevice();
            obsRemoveDialog.dismiss();
        });
    }

    private void showNormalDeleteDialog() {
        // Hosts get the delete_tips text and other devices get the confirm_delete text.
        String message = DeviceUtils.isHost(mDeviceInfo.attr3) ? mContext.getResources().getString(R.string.delete_tips) : mContext.getResources().getString(R.string.confirm_delete);
        String oKStr = mContext.getResources().getString(R.string.ok);
        String cancelStr = mContext.getResources().getString(R.string.cancel);
        new AlertDialog.Builder(mContext).setMessage(message)
                .setPositiveButton(oKStr, (dialog, which) -> {
                    deleteDevice();
                    dialog.dismiss();
                })
                .setNegativeButton(cancelStr, (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    private void deleteDevice() {
        String ssid = NetworkUtils.getWifiName(mContext);
        // A null or empty SSID goes on to deletion; only a name starting with "ZWAP_" shows the
        // toast and skips every request.
        if (!TextUtils.isEmpty(ssid) && ssid.startsWith("ZWAP_")) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.ap_tips_enabel_dele));
        } else {
            // The requests below are started one after another without waiting on each other; only
            // deleteDeviceFromServer has a callback, so it alone decides whether local cleanup and
            // finishing happen.
            showCommonDialog();
            if (isSub) {
                unSubDevice();
            }
            if (obsIsSelect) {
                obsClear();
            }
            deleteDeviceFromServer(mDeviceInfo.DBID);
        }
    }

    private void unSubDevice() {
        String languageType = LanguageTypeUtils.getSubLanguage(mContext);
        DevSubManager devSubManager = new DevSubManager(mContext, mCmdManager, languageType, null);
        devSubManager.startSub(mDid, false);
    }

    private void obsClear() {
        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
            // Europe/YL and America servers get a form DELETE to the index-clear path, and all
            // other servers go through ObsApi.obsClear; both use channel 1. Neither passes a
            // callback, so their outcome is not checked.
            String url = ObsHttp.getObsIndexUrl("/api/v1/clear/device-index");
            Map<String, Object> params = new HashMap<>();
            params.put("deviceId", mDeviceInfo.deviceId);
            params.put("channel", 1);
            EasyHttp.getInstance()
                    .deleteForm(mContext, url, params, null);
        } else {
            //清空OBS服务云端数据
            ObsApi.obsClear(mDeviceInfo.deviceId, 1, null);
        }
    }

    /**
     * 删除服务器上的设备
     *
     * @param id ID
     */
    private void deleteDeviceFromServer(long id) {
        Map<String, Object> params = new HashMap<>();
        // The id is sent as a string, e.g. a DBID of 42 becomes "42".
        params.put("id", "" + id);
        params.put("sn", "YOUR_APP_SN");
        EasyHttp.getInstance()
                .deleteForm(mContext, HttpConst.getUrl(HttpConst.Device.DEVICE_DELETE), params, new EasyCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // Sent at once with the did, before the delayed cleanup below.
                        Intent intent = new Intent("close_all_swipe_items");
                        intent.putExtra("did", mDid);
                        mContext.sendBroadcast(intent);

                        LogUtils.e("rzk", "remove-device result:result；‘【。、   " + result);
                        // The cleanup runs on the main thread 300 ms after the success callback.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //清空结构体保存的数据
                                DevicesManage.getInstance().deleteSearchCode(mDid);
                                // mDeviceInfo keeps the reference fetched in the constructor, so
                                // its iccid is still read below after the list entry is deleted.
                                FList.getInstance().delete(mDid);

                                // 非Link设备才断开P2P连接
                                if (!LinkDeviceType.isLinkUid(mDid)) {
                                    DevicesManage.getInstance().disconnectDevice(mDid);
                                }

                                deleteDeviceSnapshot(mDid);

                                if (!TextUtils.isEmpty(mDeviceInfo.iccid)) {
                                    // iccid不为空则是4G设备需要在解绑后上传流量数据到服务器
                                    TrafficStoreManager.upload4GUnbindData(mContext, mDid);
                                }

                                LogUtils.e("del_", "云端删除成功");
                                // 刷新全部设备告警信息列表
                                Intent intent = new Intent();
                                intent.setAction("UPDATE_ALARM_MSG");
                                // Sent through the application object rather than mContext.
                                MyApplication.app.sendBroadcast(intent);
                                dismissCommonDialog();
                                // The result code 200 and the finish happen only when mContext is
                                // an Activity; otherwise the current screen stays.
                                if (mContext instanceof Activity) {
                                    ((Activity) mContext).setResult(200);
                                    ((Activity) mContext).finish();
                                }
                            }
                        }, 300);
                    }

                    @Override
                    public boolean onFail(int errorCode, String msg) {
                        // On failure nothing local is removed and the screen stays open; only the
                        // progress dialog goes away.
                        dismissCommonDialog();
                        return false;
                    }
                });
    }

    private void deleteDeviceSnapshot(String did) {
        //删除本地数据库的数据
        DatabaseManager databaseManager = new DatabaseManager(mContext);
        databaseManager.removePushData(did);
        databaseManager.removePtzDataByDidAndChannel(did);

        //删除抓拍图片
        String parentPath = mContext.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/screenshotByDevice/";
        // File.list gives null when the folder is missing, and then no file is deleted.
        String[] fileList = new File(parentPath).list();
        if (fileList != null) {
            for (String fileName : fileList) {
                // This is a substring match: for did "abc123", both "abc123_0.jpg" and
                // "x_abc123.png" are deleted. The result of delete() is ignored.
                if (fileName.contains(did)) {
                    new File(parentPath + fileName).delete();
                }
            }
        }
    }

    private void showCommonDialog() {
        // Both progress-dialog helpers act only when mContext is a BaseActivity and do nothing
        // otherwise.
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showCommonDialog();
        }
    }

    private void dismissCommonDialog() {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).dismissCommonDialog();
        }
    }
}
