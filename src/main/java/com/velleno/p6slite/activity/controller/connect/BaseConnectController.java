package com.velleno.p6slite.activity.controller.connect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.AddDeviceResultActivity;
import com.velleno.p6slite.activity.AddDeviceSuccessEditNameActivity;
import com.velleno.p6slite.activity.Device4GOnChargeActivity;
import com.velleno.p6slite.activity.DeviceAddNormalActivity;
import com.velleno.p6slite.activity.WifiAddChooseTypeActivity;
import com.velleno.p6slite.dialog.AddDeviceResultDialog;
import com.velleno.p6slite.helper.AddDeviceManager;
import com.velleno.p6slite.helper.sim.SimRoute;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.umeng.qtconfig.AddDeviceEventUtil;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;

/**
 * Shared part of the controllers that add a scanned device (V1, V2 4G, V3): the add manager, the
 * connecting dialog of the scan screen, and the screens an attempt ends on (success page with the
 * name to edit, failure or "already added" page, device reset guide, 4G top-up). Each ending
 * closes the connecting dialog.
 */
public class BaseConnectController {
    protected final Activity mActivity;
    protected final CmdManager cmdManager;
    protected final Dialog exitDialog;
    protected final Handler mCmdHandler;
    protected final AddDeviceManager manager;

    /** 尝试前本机列表里是否已有该设备 */
    protected boolean isLocalExist;

    /** 埋点参数：开始扫码的时间、来源按钮、扫码方式、添加方式 */
    protected long startTime;
    protected String referButton;
    protected String scanType;
    protected String addType;

    protected ConnectResultCallback mConnectResultCallback;
    private OnTooManyClientCallback mTooManyClientCallback;

    public BaseConnectController(Activity mActivity, CmdManager cmdManager, Dialog exitDialog, Handler handler) {
        this.mActivity = mActivity;
        this.cmdManager = cmdManager;
        this.exitDialog = exitDialog;
        this.mCmdHandler = handler;
        this.manager = new AddDeviceManager(mActivity, cmdManager, handler);
    }

    public void setQtParams(long startTime, String referButton, String scanType, String addType) {
        this.startTime = startTime;
        this.referButton = referButton;
        this.scanType = scanType;
        this.addType = addType;
    }

    public void setConnectResultCallback(ConnectResultCallback callback) {
        mConnectResultCallback = callback;
    }

    public void setOnTooManyClientCallback(OnTooManyClientCallback callback) {
        mTooManyClientCallback = callback;
    }

    protected void dismissDialog() {
        if (exitDialog != null && exitDialog.isShowing() && !mActivity.isFinishing()) {
            exitDialog.dismiss();
        }
    }

    /**
     * Removes a device that the attempt had put into the list and disconnects it.
     */
    protected void delDevice(String did) {
        int position = FList.getInstance().getPosition(did);
        if (position >= 0) {
            DevicesManage.getInstance().disconnectDevice(did);
            FList.getInstance().delete(position);
        }
    }

    /**
     * Too many phones are connected to the device: the scan screen tells the user.
     */
    protected void tooManyClient() {
        dismissDialog();
        if (mTooManyClientCallback != null) {
            mTooManyClientCallback.onTooManyClient();
        }
    }

    /**
     * 161 opens the page to name the new device; 162 to 164 open the result page of that type
     * (error, already added, 4G error) with content as its message.
     */
    protected void startDeviceAddSuccessActivity(int type, boolean isSuccess, String content, String did) {
        dismissDialog();
        Intent intent;
        if (isSuccess && type == AddDeviceResultActivity.TYPE_SUCCESS) {
            intent = new Intent(mActivity, AddDeviceSuccessEditNameActivity.class);
            intent.putExtra("did", did);
            putQtParams(intent);
            adsScanResultClickEventSuccess(did);
        } else {
            intent = new Intent(mActivity, AddDeviceResultActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("isLogin", true);
            intent.putExtra("msg", content);
            intent.putExtra("did", did);
            if (!isSuccess) {
                adsScanResultClickEventFail();
            }
        }
        mActivity.startActivity(intent);
    }

    private void putQtParams(Intent intent) {
        if (startTime > 0) intent.putExtra("start_time", startTime);
        if (referButton != null) intent.putExtra("refer_button", referButton);
        if (scanType != null) intent.putExtra("scan_type", scanType);
        if (addType != null) intent.putExtra("add_type", addType);
    }

    /**
     * The device is already bound to this account.
     */
    protected void showHasHostDialog() {
        dismissDialog();
        AddDeviceResultDialog dialog = new AddDeviceResultDialog(mActivity, AddDeviceResultDialog.TYPE_BOUND);
        dialog.setListener(new AddDeviceResultDialog.AddDeviceResultOnClickListener() {
            @Override
            public void onCancel(AddDeviceResultDialog d, int type) {
                d.dismiss();
                restartScan();
            }

            @Override
            public void onConfirm(AddDeviceResultDialog d, int type) {
                d.dismiss();
                restartScan();
            }
        });
        dialog.show();
    }

    private void restartScan() {
        if (mConnectResultCallback != null) {
            mConnectResultCallback.onRestartScan();
        }
    }

    /**
     * Adds the device by typing its details (the scanned code was not enough).
     */
    protected void startDeviceAddNormalActivity(String did) {
        dismissDialog();
        Intent intent = new Intent(mActivity, DeviceAddNormalActivity.class);
        intent.putExtra("DID", did);
        mActivity.startActivity(intent);
    }

    /**
     * The device is not on the network: set up its network first.
     */
    protected void startAddDeviceActivity(String did) {
        dismissDialog();
        Intent intent = new Intent(mActivity, WifiAddChooseTypeActivity.class);
        intent.putExtra("qrCode", did);
        mActivity.startActivity(intent);
    }

    /**
     * The device refused the authentication: it has to be reset before it can be added.
     */
    protected void startDeviceOnChargeActivity(String did) {
        startDeviceAddSuccessActivity(AddDeviceResultActivity.TYPE_ERROR, false,
                mActivity.getString(R.string.reset_device_to_add), did);
    }

    /**
     * A 4G device refused the authentication: the reset guide of 4G devices.
     */
    protected void start4GDeviceOnChargeActivity(String did) {
        dismissDialog();
        Intent intent = new Intent(mActivity, Device4GOnChargeActivity.class);
        intent.putExtra("did", did);
        mActivity.startActivity(intent);
        adsScanResultClickEventFail();
    }

    /**
     * The 4G card has no data left: the card's top-up page.
     */
    protected void start4GDeviceActivity(String did, String iccid) {
        dismissDialog();
        SimRoute.jumpExternalWeb(mActivity, did, iccid);
        adsScanResultClickEventFail();
    }

    protected void adsScanResultClickEventSuccess(String did) {
        if (referButton != null && addType != null) {
            DeviceInfo device = FList.getInstance().getDevice(did);
            AddDeviceEventUtil.adsScanResultClickEventSuccess(device, "", referButton, scanType, addType, startTime);
        }
    }

    protected void adsScanResultClickEventFail() {
        if (referButton != null && addType != null) {
            AddDeviceEventUtil.adsScanResultClickEventFail("", referButton, scanType, addType, startTime);
        }
    }

    public interface OnTooManyClientCallback {
        void onTooManyClient();
    }
}
