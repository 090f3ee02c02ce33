/*
 * Decides which "device added, edit name" screen to open once a device has been added.
 * start2Activity first sends capability and AI-capability requests whose callbacks write into the
 * device's DeviceInfo record held by FList. When ObsServerApi.isObs is set and aiStoreUrl is
 * non-empty, it then reads the device info XML, asks AlgoApi which algorithms the device supports,
 * and sends the algorithm mall server URL to the device. A non-empty algorithm type list opens the
 * AI variant screen with the parsed AlgoMallInfo; a timeout, failed call, parse failure or empty
 * result opens the plain screen. setQtParams must run before start2Activity for its values to
 * reach the plain screen.
 */
package com.velleno.p6slite.mall.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.activity.AddDeviceSuccessEditNameActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.info.CmdInfo;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.http.interfaces.algo.AlgoAddDeviceCallback;
import com.velleno.p6slite.http.manager.AlgoApi;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.activity.AddAiDeviceSuccessEditNameActivity;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AlgoMallInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.ObsServerApi;

public class AddDeviceSuccessEditNameActivityController {
    private boolean isShow = false;
    private Context mActivity;
    private CmdManager cmdManager;
    private String did;
    private String iccid;
    private Handler mCmdHandler;
    protected String referButton;
    protected long startTime;
    private String scanType;
    private String addType;
    private boolean isNetwork = false;

    /**
     * Leaves isNetwork false, so the screen opened later gets false for the "isNetwork" extra.
     */
    public AddDeviceSuccessEditNameActivityController(Context mActivity, CmdManager cmdManager, Handler handler, String did,boolean isShow, String iccid){
        this.mActivity = mActivity;
        this.cmdManager  = cmdManager;
        this.did = did;
        this.isShow = isShow;
        this.iccid = iccid;
        this.mCmdHandler = handler;
    }
    /**
     * Same as the other constructor, but isNetwork is passed through to both possible screens.
     */
    public AddDeviceSuccessEditNameActivityController(Context mActivity, CmdManager cmdManager, Handler handler, String did,boolean isShow, String iccid,boolean isNetwork){
        this.mActivity = mActivity;
        this.cmdManager  = cmdManager;
        this.did = did;
        this.isShow = isShow;
        this.iccid = iccid;
        this.mCmdHandler = handler;
        this.isNetwork = isNetwork;
    }
    /**
     * These values are only added to the plain screen's intent; the AI screen never receives them.
     */
    public void setQtParams(long startTime, String refer_button, String scan_type, String addType){
        this. startTime = startTime;
        this.referButton = refer_button;
        this.scanType = scan_type;
        this.addType = addType;
    }
    /**
     * Nothing waits for the capability requests, so navigation below can proceed before their
     * callbacks update DeviceInfo.
     */
    public void start2Activity(){
        getDevCap(did);
        if (ObsServerApi.isObs && !TextUtils.isEmpty(ObsServerApi.aiStoreUrl)) {
            new CmdInfo(cmdManager).getDeviceInfoXml(did, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String msg, Intent intent) {
                    // After a true result from FList.paseCgi, the device record is read back from
                    // FList for the algorithm query; otherwise the plain screen opens at once.
                    if (FList.paseCgi(mActivity, did, msg)) {
                        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                        getSupportAlgos(deviceInfo);
                        // The URL push runs beside the algorithm query and its outcome has no
                        // effect on which screen opens.
                        if(!TextUtils.isEmpty(ObsServerApi.aiStoreUrl)){
                            putAlgoMallCloudUpgradeServerURL(did);
                        }
                    } else {
                        startDeviceActivity();
                    }
                    return true;
                }
                @Override
                protected void onTimeOut() {
                    // A timeout still moves the user on, to the plain screen, before the base
                    // timeout handling runs.
                    startDeviceActivity();
                    super.onTimeOut();
                }
            });
        }else{
            startDeviceActivity();
        }
    }

    private void putAlgoMallCloudUpgradeServerURL(String mDid){
        //设置算法商城云升级地址
        String mAlgoMallUrl = PutXMLString.getAlgoMallServerURL(ObsServerApi.aiStoreUrl);
        // Success, failure and timeout add nothing to the base callback behaviour, so the outcome
        // of this command is not acted on here.
        new CmdAlgoCustom(cmdManager).putAlgoMallServerURL(mDid, mAlgoMallUrl, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {

            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    private void getDevCap(String did) {
        DeviceCapCallback callback = new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                initCap(did, dev_cap);
            }
        };
        // The general capability result goes through initCap; the AI capability result below fills
        // the algorithm warehouse fields.
        DeviceCapManager.INSTANCE.getDeviceCapAndUpdate(did, cmdManager, mCmdHandler, callback);
        DeviceCapManager.INSTANCE.getAiCap(did, cmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap cap) {
                // Devices reporting no AI capability or no algorithmWarehouse section leave
                // DeviceInfo untouched.
                if (cap == null || cap.algorithmWarehouse == null) {
                    return;
                }
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                // The support flag is kept in text form via String.valueOf.
                deviceInfo.algorithmWarehouse = String.valueOf(cap.algorithmWarehouse.support);
                deviceInfo.transparent = cap.algorithmWarehouse.transparent;
            }
        });
    }

    private void initCap(String did, DEV_CAP dev_cap) {
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        // Returns silently when the capability reply is missing or the device is not in FList.
        if (dev_cap == null || deviceInfo == null) {
            return;
        }
        deviceInfo.isUpgrade = dev_cap.OneKey;
        // Concatenating with "" stores the capability value as text, for example 1 becomes "1".
        deviceInfo.P6SMessageV2 = dev_cap.P6SMessageV2 + "";
        deviceInfo.P6SOperations = dev_cap.P6SOperations + "";
    }
    /**
     * The four base extras are always set; the optional ones are skipped while unset (null, or
     * startTime of 0), so the receiving screen sees them as absent.
     */
    private void startDeviceActivity(){
        Intent intent = new Intent(mActivity, AddDeviceSuccessEditNameActivity.class);
        intent.putExtra("did", did);
        intent.putExtra("show", isShow);
        intent.putExtra("iccid", iccid);
        intent.putExtra("isNetwork", isNetwork);

        if(referButton!=null)
            intent.putExtra("refer_button", referButton);
        if(scanType!=null){
            intent.putExtra("scan_type", scanType);
        }

        if(addType!=null){
            intent.putExtra("add_type", addType);
        }

        if(startTime>0){
            intent.putExtra("start_time", startTime);
        }
        mActivity.startActivity(intent);
    }

    /**
     * Hands the full parsed AlgoMallInfo to the AI screen so it need not query the algorithm
     * service again.
     */
    private void startAiDeviceActivity(AlgoMallInfo mAlgoMallInfo) {
        Intent intent = new Intent(mActivity, AddAiDeviceSuccessEditNameActivity.class);
        intent.putExtra("did", did);
        intent.putExtra("show", isShow);
        intent.putExtra("iccid", iccid);
        intent.putExtra("isNetwork", isNetwork);
        intent.putExtra("mAlgoMallInfo", mAlgoMallInfo);
        mActivity.startActivity(intent);
    }

    private void getSupportAlgos(DeviceInfo deviceInfo) {
        String customerID = "";
        // A customerID of -1 means none is known; any other value is sent as lowercase hex, for
        // example 255 becomes "ff".
        if (deviceInfo.customerID != -1) {
            try {
                customerID = Integer.toHexString(deviceInfo.customerID);
            } catch (Exception e) {
                startDeviceActivity();
            }
        }
        // Without a customer id no algorithm query is made and the plain screen opens.
        if (TextUtils.isEmpty(customerID)) {
            startDeviceActivity();
            return;
        }
        // The query is keyed on board id, device type, hex customer id, customer and hardware
        // versions, chip id and device id.
        AlgoApi.getSupportAlgos(mActivity, deviceInfo.boardId, deviceInfo.deviceType, customerID, deviceInfo.customerVersion, deviceInfo.hardWareVersion, deviceInfo.chipID, deviceInfo.did, new AlgoAddDeviceCallback() {
            @Override
            public void onSuccess(String mSupportAlgosInfo) {
                if (!TextUtils.isEmpty(mSupportAlgosInfo)) {
                    AlgoMallInfo mAlgoMallInfo = EasyGson.fromJson(mSupportAlgosInfo, AlgoMallInfo.class);
                    // The AI screen is chosen only when the parsed reply has data and at least one
                    // algorithm type.
                    if (mAlgoMallInfo != null && mAlgoMallInfo.data != null && mAlgoMallInfo.data.algoType != null && mAlgoMallInfo.data.algoType.size() > 0) {
                        //跳转到支持算法的设备添加成功页面
                        startAiDeviceActivity(mAlgoMallInfo);
                        return;
                    }
                }
                //跳转到普通设备添加成功页面
                startDeviceActivity();
            }

            @Override
            public boolean onFail(int code, String msg) {
                // A failed query falls back to the plain screen, then leaves the return value to
                // the base callback.
                startDeviceActivity();
                return super.onFail(code, msg);
            }
        });
    }
}
