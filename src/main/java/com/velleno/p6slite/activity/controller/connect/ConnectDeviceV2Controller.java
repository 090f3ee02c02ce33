/*
 * Adds a 4G device from a scanned QR code. connect4G stores the code, puts a provisional
 * DeviceInfo into the FList registry when the device is not already there, and passes did and
 * iccid to manager.add4GDevice with an AddCallback whose overrides handle each outcome. Most
 * failures call delDevice and then either open a result screen, hand off to a SIM-provider web
 * flow and finish the activity, or show a toast and ask mConnectResultCallback to restart
 * scanning. Success paths go through add4GSuccess. The callbacks read isLocalExist and mQrCode, so
 * connect4G must run before any of them fire.
 */
package com.velleno.p6slite.activity.controller.connect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.AddDeviceSuccessActivity;
import com.velleno.p6slite.helper.QrCodeHandler;
import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.helper.sim.SimRoute;
import com.velleno.p6slite.http.HttpError;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.mall.controller.AddDeviceSuccessEditNameActivityController;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.ToastUtil;

public class ConnectDeviceV2Controller extends BaseConnectController {

    /**
     * Set on every connect4G call and read only in add4GSuccess, which reports it to ErpServerApi
     * when it matches QrCodeHandler.REGEX_V3.
     */
    private String mQrCode;

    public ConnectDeviceV2Controller(Activity mActivity, CmdManager cmdManager, Dialog exitDialog, Handler handler) {
        super(mActivity, cmdManager, exitDialog, handler);
    }

    /**
     * Same flow with isValidate passed as false.
     */
    public void connect4G(String qrCode, String did, String iccid) {
        connect4G(qrCode, did, iccid, false);
    }

    public void connect4G(String qrCode, String did, String iccid, boolean isValidate) {
        this.mQrCode = qrCode;
        // Captured before the insert below. Once the provisional entry is added, a later lookup
        // would always find it, and the callbacks could no longer tell a duplicate from a new
        // device.
        isLocalExist = FList.getInstance().getDeviceInfoById(did) != null;

        if (!isLocalExist) {
            // 如果本地没有设备，先添加到本地，绑定SIM卡用
            DeviceInfo deviceInfo = new DeviceInfo(0, did, "admin", "", DeviceUtils.getDeviceNickname(did));
            // iccid must be non-null because contains is called on it. A value containing "A9" is
            // treated as "imei,version": "123,A9x" stores imei "123". A value with no comma is
            // stored whole as the imei.
            if (iccid.contains("A9")) {
                // 格式为 imei,版本信息
                deviceInfo.imei = iccid.split(",")[0];
                deviceInfo.cardworkmode = "CloudCardMode";
            } else {
                deviceInfo.iccid = iccid;
                deviceInfo.cardworkmode = "PhysicalCardMode";
            }
            deviceInfo.v3NetType = 4;
            FList.getInstance().addNormal(deviceInfo);
        }
        // Runs whether or not an entry was inserted above, so an already-listed device still goes
        // through the server flow.
        connect(did, iccid, isValidate);
    }

    private void connect(String did, String iccid, boolean isValidate) {
        // Each override below is chosen by manager.add4GDevice according to the outcome. Most
        // failure paths call delDevice(did), which undoes the provisional insert made in
        // connect4G.
        manager.add4GDevice(did, iccid, isValidate, new AddCallback() {
            @Override
            public boolean onDeviceIsExist() {
                // Returns false only when this controller inserted the entry itself. For a device
                // that was already listed, it shows the has-host dialog and returns true.
                if (!isLocalExist) {
                    return false;
                }
                showHasHostDialog();
                return true;
            }

            @Override
            public boolean onConnect4GFailed(String device, String iccid, boolean isHaveSurplusFlow) {

                // 分为OEM设备 和其他 SIM卡插入设备
                if (isHaveSurplusFlow || "OEM".equalsIgnoreCase(iccid)) {
                    delDevice(device);
                    startDeviceAddSuccessActivity(164, false, "Add Failed", device);
                } else {
                    // Each provider branch deletes the device, opens that provider's binding page,
                    // finishes the activity and returns true.
                    if (SimManager.getInstance().isBeiWei(iccid)) {
                        delDevice(device);
                        // 打开贝微webview 绑定4G设备
                        SimRoute.toBeiWeiWebAdd(mActivity, device, iccid);
                        mActivity.finish();
                        adsScanResultClickEventFail();
                        return true;
                    }if (SimManager.getInstance().isXunBao(iccid)) {
                        delDevice(device);
                        // 打开讯宝webview 绑定4G设备
                        SimRoute.toXunBaoWebAdd(mActivity, device, iccid);
                        mActivity.finish();
                        adsScanResultClickEventFail();
                        return true;
                    }else  if (SimManager.getInstance().isCommonSim(DeviceUtils.getIccidOrImei(FList.getInstance().getDevice(device)))) {
                        // 普通SIM卡设备处理
                        String iccidOrImei = DeviceUtils.getIccidOrImei(FList.getInstance().getDevice(device));
                        // The common-SIM branch reads iccidOrImei and isImeiDevice from the stored
                        // device rather than from the callback's iccid. Both values must be read
                        // before delDevice on the next line, since they are looked up through
                        // FList.getDevice(device).
                        boolean isImeiDevice = DeviceUtils.isImeiDevice(FList.getInstance().getDevice(device));
                        delDevice(device);
                        SimRoute.toCommonWebAdd(mActivity, device,iccidOrImei,isImeiDevice);
                        mActivity.finish();
                        adsScanResultClickEventFail();
                        return true;
                    }else  if (SimManager.getInstance().isYiLian(iccid)) {
                        delDevice(device);
                        // 跳转易联SIM卡处理
                        SimRoute.toYiLianWebAdd(mActivity, device, iccid);
                        mActivity.finish();
                        adsScanResultClickEventFail();
                        return true;
                    }else  if (SimManager.getInstance().isTianJi(iccid)) {
                        delDevice(device);
                        // 跳转天际SIM卡处理
                        SimRoute.toTianJiWebAdd(mActivity, device, iccid);
                        mActivity.finish();
                        adsScanResultClickEventFail();
                        return true;
                    }else {
                        //  绑定其他SIM卡4G设备
                        bindOtherCard4GDevice(device, iccid);
                    }
                }
                // Reached by the OEM and surplus-flow path and by the bindOtherCard4GDevice
                // fallback. bindOtherCard4GDevice may still be waiting on an asynchronous bind
                // when this returns.
                return true;
            }

            @Override
            public boolean onAuthSuccess() {
                // A device that was already listed is reported as already hosted. A new one
                // continues to addSucces, which reports the card and finishes the add.
                if (isLocalExist) {
                    showHasHostDialog();
                } else {
                    addSucces(did, iccid);
                }
                return true;
            }

            @Override
            public boolean onQueryHostFailed(String hostName) {
                // isAutoBind is read before delDevice(did) runs. It falls back to false when no
                // entry is found.
                DeviceInfo deviceById = FList.getInstance().getDeviceInfoById(did);
                boolean isAutoBind = deviceById != null ? deviceById.isAutoBind : false;
                // 设备不是当前用户的  显示错误认证 设备已与其他账号关联
                delDevice(did);
                String accountLocal = SharedPreferenceUtil.getAccount(mActivity);
                // If the host account equals the account stored locally, the device already
                // belongs to this user and the has-host dialog is shown. Otherwise the message
                // includes a masked form of the other account, or uses the re-add tip when the
                // device was auto-bound, and opens the result screen with code 163 and true.
                if (!TextUtils.isEmpty(accountLocal) && accountLocal.equals(hostName)) {
                    showHasHostDialog();
                } else {
                    String accountAfterHideSome = DeviceUtils.getAccountAfterHideSome(hostName);
                    String content = isAutoBind ? mActivity.getString(R.string.device_readd_tip) :
                            mActivity.getString(R.string.add_sorry) + accountAfterHideSome + mActivity.getString(R.string.add_sorry_content);
                    startDeviceAddSuccessActivity(163, true, content, did);
                }
                return true;
            }

            @Override
            public boolean onaAuthFailed() {
                // 密码错误
                delDevice(did);
                // 跳到错误提示 页面
                startDeviceAddSuccessActivity(164, false, "WRONG_PWD", did);
                return true;
            }

            @Override
            public boolean onAddNormalDeviceFailed(int code) {
                delDevice(did);
                dismissDialog();
                ToastUtil.showToast(HttpError.getErrorMsg(mActivity, code));
                // mConnectResultCallback may be unset, so each restart request is guarded against
                // null.
                if (mConnectResultCallback != null) {
                    mConnectResultCallback.onRestartScan();
                }
                adsScanResultClickEventFail();
                return true;
            }

            @Override
            public boolean onTooManyClient() {
                delDevice(did);
                tooManyClient();
                adsScanResultClickEventFail();
                return true;
            }

            @Override
            public boolean onAuthV2Failed() {
                // 显示是否跳转至web 自行充值流量
                delDevice(did);
                start4GDeviceOnChargeActivity(did);
                return true;
            }

            // Reports the imei or iccid the same way as addSucces, but has no OEM check and makes
            // no JinRui bind report.
            @Override
            public boolean onConnectSuccess() {
                // 上报erp 卡信息
                if (iccid.contains("A9")) {
                    ErpServerApi.addAttr5New(mActivity, did, "imei", iccid.split(",")[0]);
                } else {
                    ErpServerApi.addAttr5New(mActivity, did, "iccid", iccid);
                }

                // 绑定完4G 设备成功流程
                add4GSuccess(did, iccid);

                return true;
            }

            @Override
            public boolean onConnectFailed() {
                delDevice(did);
                startDeviceAddSuccessActivity(164, false, "ADD_FAILED", did);
                return true;
            }

            @Override
            public boolean onTimeOut() {
                delDevice(did);
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.connstus_time_out));
                if (mConnectResultCallback != null) {
                    mConnectResultCallback.onRestartScan();
                }
                adsScanResultClickEventFail();
                // The local cleanup runs first, then the base handler's result is returned.
                return super.onTimeOut();
            }

            @Override
            public void onEncryptDeviceExist() {
                // Unlike the other encrypt failures, the device is not deleted here.
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.tips_have_add_device));
                if (mConnectResultCallback != null) {
                    mConnectResultCallback.onRestartScan();
                }
                adsScanResultClickEventFail();
                super.onEncryptDeviceExist();
            }

            @Override
            public void onEncryptNull() {
                delDevice(did);
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.device_add_reset_tips));
                if (mConnectResultCallback != null) {
                    mConnectResultCallback.onRestartScan();
                }
                adsScanResultClickEventFail();
                super.onEncryptNull();
            }

            @Override
            public void onEncryptV2Success() {
                super.onEncryptV2Success();
            }

            @Override
            public void onEncryptV2Fail(boolean isSCodeFail) {
                delDevice(did);
                if (isSCodeFail) {
                    ToastUtil.showToast(mActivity, mActivity.getString(R.string.device_add_host_tips));
                } else {
                    ToastUtil.showToast(mActivity, mActivity.getString(R.string.device_add_wrong_pwd_reset_tips));
                }
                if (mConnectResultCallback != null) {
                    mConnectResultCallback.onRestartScan();
                }
                adsScanResultClickEventFail();
                super.onEncryptV2Fail(isSCodeFail);
            }

            @Override
            public void onEncryptAddFail(int errorCode) {
                delDevice(did);
                // An errorCode of -1 skips the toast, but cleanup, the scan restart and the event
                // still run.
                if (errorCode != -1) {
                    ToastUtil.showToast(HttpError.getErrorMsg(mActivity, errorCode));
                }
                if (mConnectResultCallback != null) {
                    mConnectResultCallback.onRestartScan();
                }
                adsScanResultClickEventFail();
                super.onEncryptAddFail(errorCode);
            }

            @Override
            public void onLimitDevice() {
                // 限制设备
                delDevice(did);
                startDeviceAddSuccessActivity(164, false, "ADD_FAILED", did);
            }

            // Returns true without taking any action.
            @Override
            public boolean onSCodeIsNull() {
                // scode为空时不做处理
                return true;
            }
        });
    }


    /**
     * Called only from onAuthSuccess for a device that was not in the list beforehand. OEM cards
     * skip the ERP card report but still run add4GSuccess and the JinRui check.
     */
    private void addSucces(String did, String iccid) {
        if (!"OEM".equalsIgnoreCase(iccid)) {
            // 上报erp 卡信息
            if (iccid.contains("A9")) {
                ErpServerApi.addAttr5New(mActivity, did, "imei", iccid.split(",")[0]);
            } else {
                ErpServerApi.addAttr5New(mActivity, did, "iccid", iccid);
            }
        }

        // 绑定完4G 设备成功流程
        add4GSuccess(did, iccid);

        // 金锐 绑定完4G卡金锐上报
        reportJinRuiBindIfNeed(did, iccid);
    }

    // 金锐 绑定完4G卡金锐上报
    private void reportJinRuiBindIfNeed(String did, String iccid) {
        // Binds only cards recognised as JinRui. Both callbacks just return true, so the bind
        // result does not change the add flow that add4GSuccess has already started.
        if (!SimManager.getInstance().isJinRui(iccid)) {
            return;
        }
        manager.bindJinRui4GDevice(did, iccid, new AddCallback() {
            @Override
            public boolean onBind4GDeviceSuccess(String deviceid, String iccid) {
                return true;
            }

            @Override
            public boolean onBind4GDeviceFailed() {
                return true;
            }
        });
    }


    // 其他卡插入设备(平台支持绑定的) 调用绑定接口
    private void bindOtherCard4GDevice(String did, String iccid) {
        // 调用绑定4G设备
        if (SimManager.getInstance().isJinRui(iccid)) {
            // A successful JinRui bind opens web recharge through toWebRecharge. A failed one
            // deletes the device and shows the "BIND_FAILED" screen. Any other card fails at once
            // with "Add Failed".
            manager.bindJinRui4GDevice(did, iccid, new AddCallback() {
                @Override
                public boolean onBind4GDeviceSuccess(String device, String iccid) {
                    // 打开web充值流量
                    toWebRecharge(device, iccid);
                    return true;
                }

                @Override
                public boolean onBind4GDeviceFailed() {
                    delDevice(did);
                    startDeviceAddSuccessActivity(164, false, "BIND_FAILED", did);
                    return true;
                }
            });
        } else {
            delDevice(did);
            startDeviceAddSuccessActivity(164, false, "Add Failed", did);
        }
    }

    // 打开web充值流量
    private void toWebRecharge(String did, String iccid) {
        // After a successful bind, the device is deleted before start4GDeviceActivity opens the
        // recharge page. The scan result is recorded with the fail event, not the success event.
        delDevice(did);
        start4GDeviceActivity(did, iccid);
        adsScanResultClickEventFail();
    }

    // 绑定完4G设备成功流程
    private void add4GSuccess(String did, String iccid) {
        // 上报erp v3二维码信息
        if (RegexUtil.matches(QrCodeHandler.REGEX_V3, mQrCode)) {
            // Runs only when mQrCode matches REGEX_V3. The ERP report happens before the local
            // check below, so it is sent even if that check then fails.
            ErpServerApi.addAttr5New(mActivity, did, "V3QRCodeInfo", mQrCode);
        }

        // The entry is looked up again here instead of being passed in. If it is missing, the
        // device is deleted and the "ADD_FAILED" screen is shown.
        DeviceInfo deviceById = FList.getInstance().getDeviceInfoById(did);
        if (deviceById == null) {
            delDevice(did);
            // 本地设备不存在
            startDeviceAddSuccessActivity(164, false, "ADD_FAILED", did);
            adsScanResultClickEventFail();
            return;
        }

        // A weak-password device that is not an algorithm device opens AddDeviceSuccessActivity
        // with request code 101 and show=true, and records the success event. Every other device
        // goes to the edit-name controller.
        if (deviceById.isWeakPassword && !DeviceUtils.isAlgorithmDevice(deviceById)) {
            // 弱口令跳到 AddDeviceSuccessActivity修改密码
            Intent addDeviceSuccessIntent = new Intent(mActivity, AddDeviceSuccessActivity.class);
            addDeviceSuccessIntent.putExtra("did", did);
            addDeviceSuccessIntent.putExtra("show", true);
            addDeviceSuccessIntent.putExtra("iccid", iccid);
            mActivity.startActivityForResult(addDeviceSuccessIntent, 101);
            adsScanResultClickEventSuccess(did);
        } else {
            AddDeviceSuccessEditNameActivityController controller = new AddDeviceSuccessEditNameActivityController(mActivity, cmdManager, mCmdHandler,
                    did, false, iccid);
            // setQtParams copies the base controller's startTime, referButton, scanType and
            // addType, so it must be called before start2Activity.
            controller.setQtParams(startTime, referButton, scanType, addType);
            controller.start2Activity();
        }
    }


}
