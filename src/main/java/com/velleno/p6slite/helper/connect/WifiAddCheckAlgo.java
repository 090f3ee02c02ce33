/*
 * Decides, while a device is being added over Wi-Fi, whether the add flow should go on to an
 * algorithm-store step or to the normal step. init() does the work in advance: it reads the device
 * info XML, turns it into JSON and a DeviceInfoCGI, and asks AlgoApi which algorithms that board
 * supports. The answer is kept in isToAlgo or isToNormal, and init() also refreshes the device's
 * capability data. checkAlgo() later reuses that answer if there is one, and otherwise runs the
 * query itself. Both paths end in toNormal() or toAlgo(), which first copy the collected device
 * details into the FList DeviceInfo and then call the stored callback.
 */
package com.velleno.p6slite.helper.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.welteren.gcd10000.global.FList;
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
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AlgoMallInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.ObsServerApi;

public class WifiAddCheckAlgo {

    private Context mContext;
    private String mDid;
    private CmdManager mCmdManager;
    private Handler mCmdHandler;

    /**
     * Parsed device info from the latest getDeviceInfoXml reply, or null until a reply parses.
     * getDeviceInfo() reuses it to skip a second device query when it already passes
     * isSupportAlgo().
     */
    private DeviceInfoCGI mDeviceInfoCGI;
    /**
     * JSON form of the same reply. updateDeviceInfo() Base64-encodes it for ERP and also stores
     * the raw JSON on the DeviceInfo.
     */
    private String mDeviceInfoCGIJson;
    /**
     * Result of the last supported-algorithm query, passed to CheckAlgoCallback.toAlgo().
     */
    private AlgoMallInfo mAlgoMallInfo;
    /**
     * Answers found by init(). When both are false, checkAlgo() runs the query again. Nothing
     * resets them, so a later checkAlgo() on the same instance reuses the first answer.
     */
    private boolean isToAlgo;
    private boolean isToNormal;

    public WifiAddCheckAlgo(Context mContext, String mDid, CmdManager cmdManager, Handler cmdHandler) {
        this.mContext = mContext;
        this.mDid = mDid;
        mCmdManager = cmdManager;
        mCmdHandler = cmdHandler;
    }

    /**
     * Does nothing unless checkAlgoUrl() passes. The device info query and the capability queries
     * start one after another without waiting for each other, so their callbacks can arrive in any
     * order.
     */
    public void init() {
        if (!checkAlgoUrl()) {
            return;
        }
        initDeviceInfo();
        initCap();
    }

    private void initCap() {
        DeviceCapCallback capCallback = new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP result) {
                // Only the capability fields are copied. A null result or a device missing from
                // FList is ignored without any error.
                DeviceInfo initDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
                if (result != null && initDeviceInfo != null) {
                    initDeviceInfo.isUpgrade = result.OneKey;
                    initDeviceInfo.P6SMessageV2 = "" + result.P6SMessageV2;
                    initDeviceInfo.P6SOperations = "" + result.P6SOperations;
                }
            }
        };
        DeviceCapManager.INSTANCE.getDeviceCapAndUpdate(mDid, mCmdManager, mCmdHandler, capCallback);
        // The AI capability is requested here with no callback; updateDeviceInfo() asks for it
        // again with one.
        DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler, null);
    }

    private void initDeviceInfo() {
        CmdInfo cmdInfo = new CmdInfo(mCmdManager);
        cmdInfo.getDeviceInfoXml(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                mDeviceInfoCGIJson = ModelConverter.xmlToJson(result);
                mDeviceInfoCGI = EasyGson.fromJson(mDeviceInfoCGIJson, DeviceInfoCGI.class);
                // A reply that doesn't parse leaves both flags false, so checkAlgo() will later
                // run the whole query again.
                if (mDeviceInfoCGI == null) {
                    return true;
                }
                // A missing identity field means the algorithm server can't be asked, so the
                // device takes the normal route.
                if (!isSupportAlgo(mDeviceInfoCGI)) {
                    isToNormal = true;
                    return true;
                }
                //获取cgi中支持的算法列表
                initSupportAlgos(mDeviceInfoCGI);
                // The store URL is pushed to the device right after the algorithm query starts,
                // without waiting for that query's answer.
                if (!TextUtils.isEmpty(ObsServerApi.aiStoreUrl)) {
                    putAlgoMallCloudUpgradeServerURL(mDid);
                }

                return true;
            }
        });
    }

    //初始化算法后，设置云端升级地址
    private void putAlgoMallCloudUpgradeServerURL(String did) {
        // Builds the XML payload from the store URL. Success is ignored, and failure and timeout
        // only run the base handlers, so the add flow never waits on this write.
        String algoMallServerURL = PutXMLString.getAlgoMallServerURL(ObsServerApi.aiStoreUrl);
        CmdAlgoCustom cmdAlgoCustom = new CmdAlgoCustom(mCmdManager);
        cmdAlgoCustom.putAlgoMallServerURL(did, algoMallServerURL, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
            }

            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    /**
     * Init-time version of getSupportAlgos() that only records the answer. Board type is sent as
     * hex by CommonUtils.convertToHex and customerID by Integer.toHexString, so customerID 26 goes
     * out as "1a". An empty reply sets no flag and no onFail handler is given, so in those cases
     * checkAlgo() runs the query again.
     */
    private void initSupportAlgos(DeviceInfoCGI deviceInfoCGI) {
        String type = CommonUtils.convertToHex(deviceInfoCGI.boardType);
        String model = Integer.toHexString(deviceInfoCGI.customerID);
        AlgoApi.getSupportAlgos(mContext, deviceInfoCGI.boardId, type, model,
                deviceInfoCGI.customerVersion, deviceInfoCGI.hardWareVersion, deviceInfoCGI.chipID, mDid,
                new AlgoAddDeviceCallback() {
                    @Override
                    public void onSuccess(String data) {
                        if (!TextUtils.isEmpty(data)) {
                            mAlgoMallInfo = EasyGson.fromJson(data, AlgoMallInfo.class);
                            if (mAlgoMallInfo == null
                                    || mAlgoMallInfo.data == null
                                    || mAlgoMallInfo.data.algoType == null
                                    || mAlgoMallInfo.data.algoType.size() <= 0) {
                                isToNormal = true;
                                return;
                            }
                            isToAlgo = true;
                        }
                    }
                });
    }

    /**
     * Requires a non-null input, non-empty boardId, boardType, customerVersion, hardWareVersion
     * and chipID, and a customerID of zero or more. These are the device fields sent to
     * AlgoApi.getSupportAlgos.
     */
    private boolean isSupportAlgo(DeviceInfoCGI deviceInfoCGI) {
        if (deviceInfoCGI == null) {
            return false;
        }
        boolean intentStatus;
        intentStatus = !TextUtils.isEmpty(deviceInfoCGI.boardId);
        if (!intentStatus) {
            return false;
        }
        intentStatus = !TextUtils.isEmpty(deviceInfoCGI.boardType);
        if (!intentStatus) {
            return false;
        }
        intentStatus = !TextUtils.isEmpty(deviceInfoCGI.customerVersion);
        if (!intentStatus) {
            return false;
        }
        intentStatus = !TextUtils.isEmpty(deviceInfoCGI.hardWareVersion);
        if (!intentStatus) {
            return false;
        }
        intentStatus = !TextUtils.isEmpty(deviceInfoCGI.chipID);
        if (!intentStatus) {
            return false;
        }
        return deviceInfoCGI.customerID > -1;
    }

    /**
     * Needs both the isObs flag and a non-empty aiStoreUrl. Without them, init() does nothing and
     * checkAlgo() calls the callback's toNormal() directly, without running updateDeviceInfo().
     */
    private boolean checkAlgoUrl() {
        return ObsServerApi.isObs && !TextUtils.isEmpty(ObsServerApi.aiStoreUrl);
    }

    /**
     * A null callback makes this a no-op with no answer. The callback is kept in mCallback, which
     * every later toNormal() or toAlgo() uses, so calling this again changes where an answer still
     * in flight is delivered.
     */
    public void checkAlgo(CheckAlgoCallback callback) {
        if (callback == null) {
            return;
        }
        mCallback = callback;
        if (!checkAlgoUrl()) {
            mCallback.toNormal();
            return;
        }

        // An answer already found by init() is delivered at once; isToNormal is checked first.
        if (isToNormal) {
            toNormal();
            return;
        } else if (isToAlgo) {
            toAlgo();
            return;
        }
        getDeviceInfo();
    }

    private void toNormal() {
        updateDeviceInfo();
        mCallback.toNormal();
    }

    private void toAlgo() {
        updateDeviceInfo();
        mCallback.toAlgo(mAlgoMallInfo);
    }

    /**
     * Starts the capability queries, whose callbacks write into deviceInfo later, then copies the
     * identity fields right away. If the device isn't in FList, it returns early and skips the ERP
     * upload.
     */
    private void updateDeviceInfo() {
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        if (deviceInfo == null) {
            return;
        }
        getDeviceCap(deviceInfo);
        getAiCap(deviceInfo);
        if (mDeviceInfoCGI != null) {
            deviceInfo.deviceType = CommonUtils.convertToHex(mDeviceInfoCGI.boardType);
            deviceInfo.chipID = mDeviceInfoCGI.chipID;
            deviceInfo.deviceSn = mDeviceInfoCGI.serialNum;
            deviceInfo.boardId = mDeviceInfoCGI.boardId;
            deviceInfo.customerID = mDeviceInfoCGI.customerID;
            deviceInfo.customerVersion = mDeviceInfoCGI.customerVersion;
            deviceInfo.hardWareVersion = mDeviceInfoCGI.hardWareVersion;

        }
        if (!TextUtils.isEmpty(mDeviceInfoCGIJson)) {
            String encodeDeviceInfoText = Base64Util.encode(mDeviceInfoCGIJson.getBytes());
            // The old deviceInfoCGI value and the new Base64 text are both sent before the field
            // is overwritten with the raw JSON.
            ErpServerApi.addOrUpdateAttr5(mContext, mDid, "deviceInfoCGI", deviceInfo.deviceInfoCGI, encodeDeviceInfoText);
            deviceInfo.deviceInfoCGI = mDeviceInfoCGIJson;
        }
    }

    private void getDeviceCap(DeviceInfo deviceInfo) {
        DeviceCapCallback capCallback = new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP result) {
                // Writes into the DeviceInfo that updateDeviceInfo() looked up. The caller goes on
                // to notify mCallback without waiting for this.
                deviceInfo.isUpgrade = result.OneKey;
                deviceInfo.AIOTConfigV1 = result.AIOTConfigV1;
                deviceInfo.isAOV = result.AOV;
            }
        };
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, capCallback);
    }

    private void getAiCap(DeviceInfo deviceInfo) {
        DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap aiCap) {
                if (aiCap != null && aiCap.algorithmWarehouse != null) {
                    // support is stored as text through String.valueOf, while transparent is
                    // copied as it is.
                    deviceInfo.algorithmWarehouse = String.valueOf(aiCap.algorithmWarehouse.support);
                    deviceInfo.transparent = aiCap.algorithmWarehouse.transparent;
                }
            }
        });
    }

    /**
     * Reuses the device info read by init() when it is complete enough, and otherwise reads it
     * again. A reply that fails isSupportAlgo(), including one that doesn't parse, ends in
     * toNormal(), and so does a timeout.
     */
    private void getDeviceInfo() {
        if (isSupportAlgo(mDeviceInfoCGI)) {
            getSupportAlgos(mDeviceInfoCGI);
            return;
        }
        CmdInfo cmdInfo = new CmdInfo(mCmdManager);
        cmdInfo.getDeviceInfoXml(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                mDeviceInfoCGIJson = ModelConverter.xmlToJson(result);
                mDeviceInfoCGI = EasyGson.fromJson(mDeviceInfoCGIJson, DeviceInfoCGI.class);
                if (isSupportAlgo(mDeviceInfoCGI)) {
                    //获取cgi中支持的算法列表
                    getSupportAlgos(mDeviceInfoCGI);
                    return true;
                }
                toNormal();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                toNormal();
            }
        });
    }


    /**
     * Unlike initSupportAlgos(), every path here ends in a callback. A non-empty algoType list
     * goes to toAlgo(). An empty reply, JSON that doesn't parse, an empty list, or onFail go to
     * toNormal().
     */
    private void getSupportAlgos(DeviceInfoCGI deviceInfoCGI) {
        String type = CommonUtils.convertToHex(deviceInfoCGI.boardType);
        String model = Integer.toHexString(deviceInfoCGI.customerID);
        AlgoApi.getSupportAlgos(mContext, deviceInfoCGI.boardId, type, model,
                deviceInfoCGI.customerVersion, deviceInfoCGI.hardWareVersion, deviceInfoCGI.chipID, mDid,
                new AlgoAddDeviceCallback() {
                    @Override
                    public void onSuccess(String data) {
                        if (!TextUtils.isEmpty(data)) {
                            mAlgoMallInfo = EasyGson.fromJson(data, AlgoMallInfo.class);
                            if (mAlgoMallInfo != null
                                    && mAlgoMallInfo.data != null
                                    && mAlgoMallInfo.data.algoType != null
                                    && mAlgoMallInfo.data.algoType.size() > 0) {
                                toAlgo();
                                return;
                            }
                        }
                        toNormal();
                    }

                    @Override
                    public boolean onFail(int errorCode, String errorMsg) {
                        toNormal();
                        return true;
                    }
                });
    }

    /**
     * Listener given to checkAlgo(). toAlgo only ever receives store info whose algoType list was
     * non-empty when it was checked.
     */
    public interface CheckAlgoCallback {
        void toAlgo(AlgoMallInfo mAlgoMallInfo);

        void toNormal();
    }

    /**
     * Set by checkAlgo(). toNormal() and toAlgo() use it directly, so they rely on checkAlgo()
     * having run first.
     */
    private CheckAlgoCallback mCallback;

}
