/*
 * Handles adding and removing devices on top of the inherited connect logic. delDevice removes a
 * device. If the device is unknown locally, it first refreshes the server device list. A device
 * without a server id is only deleted locally; any other device is deleted locally and then on the
 * server. Adding a 4G device starts with a status query. An online reply leads to the inherited
 * auth. An offline reply or a timeout leads either to the host lookup and binding chain or to a
 * SIM card lookup that reports failure with a has-flow flag. Each callback call in this class
 * checks the AddCallback for null first.
 */
package com.velleno.p6slite.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.activity.controller.connect.AddCallback;
import com.velleno.p6slite.cmd.callback.CmdGetStatusCallback;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.helper.sim.SimBindManager;
import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.helper.sim.SimUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.http.manager.TrafficStoreHttp;
import com.velleno.p6slite.interfaces.QueryHostCallback;
import com.velleno.p6slite.interfaces.SimCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.BeiWeiInfo;
import com.velleno.p6slite.model.CommonSimInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.TianJiCardInfo;
import com.velleno.p6slite.model.XunBaoInfo;
import com.velleno.p6slite.model.YiLianCardInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加设备
 *  1.连接设备
 *  2.登录设备
 *  3.4G添加
 *  4.删除设备
 */
public class AddDeviceManager extends DeviceConnectManager<AddCallback> {

    public AddDeviceManager(Context context) {
        super(context);
    }

    public AddDeviceManager(Context context, CmdManager cmdManager) {
        super(context, cmdManager);
    }

    public AddDeviceManager(Context context, CmdManager cmdManager, Handler cmdHandler) {
        super(context, cmdManager, cmdHandler);
    }

    /**
     * Removes a device by did. If FList has no such did, the list is refreshed first; the device
     * is then deleted on the server if it now appears, and nothing happens if it still does not,
     * because delToServer returns on null. A device with DBID 0 has no server record, so it is
     * only dropped from FList and disconnected.
     */
    public void delDevice(String did) {
        final DeviceInfo device = FList.getInstance().getDeviceInfoById(did);
        if (device == null) {
            updateDeviceDBid(new AddCallback(){
                @Override
                public boolean onDeviceDBidUpdateSuccess() {
                    // Looks the did up again because the refresh may have just added the device
                    // with its server id.
                    delToServer(FList.getInstance().getDeviceInfoById(did));
                    return super.onDeviceDBidUpdateSuccess();
                }

                @Override
                public boolean onDeviceDBidUpdateFailed() {
                    return super.onDeviceDBidUpdateFailed();
                }
            });
        } else if (device.DBID == 0) {
            // 设备没有服务器id，仅本地删除
            FList.getInstance().delete(did);
            DevicesManage.getInstance().disconnectDevice(did);
        } else {
            delToServer(device);
        }
    }

    /**
     * Fetches the account's device list from the server and stores it in FList, so local records
     * get their server ids (DBID). Success is reported only when the response code string is
     * "200". Any other code, and any transport failure, both call onDeviceDBidUpdateFailed.
     */
    public void updateDeviceDBid(final AddCallback callback) {
        EasyHttp.getInstance().get(mContext, HttpConst.getUrl(HttpConst.Device.GET_DEVICE_LIST), null, new EasyCallBack(){
            @Override
            public void onSuccess(String result) {
                String code = LoginDataUtils.getCode(result);
                String data = LoginDataUtils.getData(result);
                if ("200".equals(code)) {
                    FList.getInstance().putDevices(LoginDataUtils.getDevices(data));
                    if (callback != null) {
                        callback.onDeviceDBidUpdateSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onDeviceDBidUpdateFailed();
                    }
                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                if (callback != null) {
                    callback.onDeviceDBidUpdateFailed();
                }
                return true;
            }
        });
    }

    /**
     * Deletes a device on the server by its DBID. The local entry is removed and the device
     * disconnected before the request is sent, so the device leaves the app list even if the
     * server call fails, and failures are only logged. On success the device's search code is
     * cleared as well.
     */
    private void delToServer(final DeviceInfo info) {
        if (info == null)
            return;
        Map<String, Object> param = new HashMap<>();
        // The server id is sent as text; for example, DBID 42 is sent as "42".
        param.put("id", info.DBID + "");
        param.put("sn", "APP_SN_PLACEHOLDER");
        // Removes by list position here, whereas delDevice removes by did.
        FList.getInstance().delete(FList.getInstance().getPosition(info.getDid()));
        DevicesManage.getInstance().disconnectDevice(info.getDid());
        EasyHttp.getInstance().deleteForm(mContext, HttpConst.getUrl(HttpConst.Device.DEVICE_DELETE), param, new EasyCallBack(){
            @Override
            public void onSuccess(String result) {
                DevicesManage.getInstance().deleteSearchCode(info.getDid());
                LogUtils.e("rzk","remove-device result: "+result);
            }

            @Override
            public boolean onFail(int status, String msg) {
                LogUtils.e("rzk","remove-device status: "+status+"  msg : "+msg);
                return true;
            }
        });
    }

    /**
     * 添加4G设备，先获取设备状态
     *
     * @param did
     * @param iccid
     * @param isOffline
     * @param callback
     */
    public void add4GDevice(final String did, final String iccid, boolean isOffline, final AddCallback callback) {
        // The status query is the whole of this call; every later step of the add is chained from
        // its result.
        getDeviceStatus(did, iccid, isOffline, callback);
    }

    //--------------------------------------------------------------------------------资费相关开始
    private void queryCardInfoAndNotifyFailed(final String did, final String iccid, final AddCallback callback) {
        // An iccid of "OEM", in any letter case, skips the card lookup and reports a connect
        // failure with no flow.
        if ("OEM".equalsIgnoreCase(iccid)) {
            if (callback != null) {
                callback.onConnect4GFailed(did, iccid, false);
            }
            return;
        }
        // On the China server, an iccid containing "A9" is also reported as failed with no flow,
        // without a lookup.
        if (ErpCustom.isServerChina() && !TextUtils.isEmpty(iccid) && iccid.contains("A9")) {
            if (callback != null) {
                callback.onConnect4GFailed(did, iccid, false);
            }
            return;
        }
        // Each card vendor callback reports the same connect failure. Only the has-flow flag
        // differs, and each vendor computes it with its own SimUtils check.
        SimManager.getInstance().getCardInfoFromNetworkByAdd(did, iccid, new SimCallback() {
            @Override
            public void onExternal() {
                if (callback != null) {
                    callback.onConnect4GFailed(did, iccid, false);
                }
            }

            @Override
            public void onJinRui(boolean isHaveSurplusFlow) {
                if (callback != null) {
                    callback.onConnect4GFailed(did, iccid, isHaveSurplusFlow);
                }
            }

            @Override
            public void onBeiWei(BeiWeiInfo info) {
                if (callback != null) {
                    callback.onConnect4GFailed(did, iccid, SimUtils.hasFlow(info));
                }
            }

            @Override
            public void onXunBao(XunBaoInfo xunBaoInfo) {

                if (callback != null) {
                    callback.onConnect4GFailed(did, iccid, SimUtils.xunBaoHasFlow(xunBaoInfo));
                }
            }

            @Override
            public void onYiLian(YiLianCardInfo yiLianInfo) {
                if (callback != null) {
                    callback.onConnect4GFailed(did, iccid, SimUtils.yiLianHasFlow(yiLianInfo));
                }
            }

            @Override
            public void onTianJi(TianJiCardInfo tianJiCardInfo) {
                if (callback != null) {
                    callback.onConnect4GFailed(did, iccid, SimUtils.tianJiHasFlow(tianJiCardInfo));
                }
            }

            @Override
            public void onCommonSim(CommonSimInfo simInfo) {
                boolean hasFlow;
                // For common SIM cards, the IMEI-based flow check is used when the locally stored
                // device is an IMEI device, and the plain check otherwise.
                DeviceInfo device = FList.getInstance().getDevice(did);
                if (DeviceUtils.isImeiDevice(device)) {
                    hasFlow = SimUtils.commonSimHasFlowByImei(simInfo);
                } else {
                    hasFlow = SimUtils.commonSimHasFlow(simInfo);
                }
                if (callback != null) {
                    callback.onConnect4GFailed(did, iccid, hasFlow);
                }

            }

            @Override
            public void onFail() {
                // A failed card lookup is the one case that calls onGetIsInsideCardFailed instead
                // of onConnect4GFailed.
                if (callback != null) {
                    callback.onGetIsInsideCardFailed();
                }
            }
        });
    }
    //--------------------------------------------------------------------------------资费相关结束

    /**
     * 获取设备状态
     *
     * @param did           did
     * @param iccid         iccid
     * @param isOffline     设备是否是离线
     * @param connectCallback 回调
     */
    public void getDeviceStatus(final String did, final String iccid, final boolean isOffline, final AddCallback connectCallback) {
        // Waits 15 s for the status reply, or 51 s when SimBindManager marks the device as low
        // power.
        int timeOut = 15000;
        if (SimBindManager.INSTANCE.isLowPowerAll(did)) {
            timeOut = 51000;
        }
        CmdConnect cmd = new CmdConnect(mCmdManager);
        cmd.getDeviceStateByAdd(did, new CmdGetStatusCallback(mCmdHandler, timeOut) {
            @Override
            protected boolean onComplete(String mDid, int status, String xml, Intent intent) {
                // A reply for a different device returns false and triggers nothing.
                if (!did.equalsIgnoreCase(mDid)) {
                    return false;
                }
                if (1 == status) {
                    // Status 1 means online. If the callback is null or its onStatusOnline returns
                    // true, the flow stops here; otherwise the device is logged in.
                    if (connectCallback == null || connectCallback.onStatusOnline()) {
                        return true;
                    }
                    DeviceInfo deviceInfo = null;
                    String username = "admin";
                    String password = "";
                    // A device already in FList logs in with its saved username and password. A
                    // new device uses "admin" with an empty password.
                    deviceInfo = FList.getInstance().getDeviceInfoById(did);
                    //如果设备已添加 使用已保存的账号密码
                    if (deviceInfo != null) {
                        username = deviceInfo.getUsername();
                        password = deviceInfo.getPassword();
                    }
                    auth(did, username, password, connectCallback);
                } else {
                    // Any status other than 1 takes the same path as a timeout: offline adds go to
                    // the host lookup, and the rest go to the card lookup.
                    if (isOffline) {
                        query4GDeviceHost(did, iccid, connectCallback);
                    } else {
                        queryCardInfoAndNotifyFailed(did, iccid, connectCallback);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (isOffline) {
                    query4GDeviceHost(did, iccid, connectCallback);
                } else {
                    queryCardInfoAndNotifyFailed(did, iccid, connectCallback);
                }
            }
        });
    }

    /**
     * 查询4G设备绑定的主机
     *
     * @param did             did
     * @param iccid           iccid
     * @param connectCallback 回调
     */
    public void query4GDeviceHost(final String did, final String iccid, final AddCallback connectCallback) {
        // Asks the server which host the device is bound to. Only code 200 with no host (empty, or
        // the literal text "null") goes on to binding. A named host means the device is already
        // bound; it is passed to onQueryHostFailed, and so is the host for any other code.
        DeviceHttp.getDeviceHost(mContext, did, (code, host, result) -> {
            switch (code) {
                case 200:
                    //host是null的时候，进行下一步
                    if (TextUtils.isEmpty(host) || "null".equals(host)) {
                        add4GOfflineHost(did, iccid, connectCallback);
                    } else {
                        //已添加
                        if (connectCallback != null) {
                            connectCallback.onQueryHostFailed(host);
                        }
                    }
                    break;
                default:
                    if (connectCallback != null) {
                        connectCallback.onQueryHostFailed(host);
                    }
                    break;
            }
        });
    }


    /**
     * 绑定金瑞设备
     *
     * @param did             did
     * @param iccid           iccid
     * @param connectCallback connectCallback
     */
    public void bindJinRui4GDevice(final String did, final String iccid, final AddCallback connectCallback) {
        // One timestamp is used for both time fields of the bind upload.
        long timePoint = System.currentTimeMillis();
        TrafficStoreHttp.uploadBindData(did, DeviceUtils.getAccount(mContext), timePoint, timePoint, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    //code为0或5时视为绑定成功
                    int code = json.optInt("code");
                    String msg = json.optString("msg");
                    if (code == 0 || code == 5) {
                        if (connectCallback != null) {
                            connectCallback.onBind4GDeviceSuccess(did, iccid);
                        }
                    } else {
                        if (connectCallback != null) {
                            connectCallback.onBind4GDeviceFailed();
                        }
                        LogUtils.e("rzk", "code: " + code + ", msg : " + msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public boolean onFail(int status, String msg) {
                if (connectCallback != null) {
                    connectCallback.onBind4GDeviceFailed();
                }
                return true;
            }
        });
    }

    /**
     * 4G离线设备添加:
     * 确保设备已在服务器上，再绑定到主机
     *
     * @param uid             uid
     * @param iccid           iccid
     * @param connectCallback 回调
     */
    public void add4GOfflineHost(final String uid, final String iccid, final AddCallback connectCallback) {
        // ensureDeviceOnServer is inherited. The host binding runs only when it reports ready, and
        // any error code from it becomes a connect failure with no flow.
        ensureDeviceOnServer(uid, new AddServerCallback() {
            @Override
            public void onReady() {
                doAdd4GOfflineHost(uid, iccid, connectCallback);
            }

            @Override
            public void onFailed(int errCode) {
                if (connectCallback != null) {
                    connectCallback.onConnect4GFailed(uid, iccid, false);
                }
            }
        });
    }

    /**
     * Binds the device to the host on the ERP server. On success, the returned value is stored as
     * attr1 of the local record, attr3 is set to "0" and the device is marked shared. A device not
     * in FList skips these updates, but the success callback still fires.
     */
    private void doAdd4GOfflineHost(final String uid, final String iccid, final AddCallback connectCallback) {
        ErpServerApi.deviceToHost(mContext, "APP_SN_PLACEHOLDER", uid, new ErpServerApi.AddHostCallback() {
            @Override
            public void onSuccess(String att1) {
                LogUtils.e("zsq", "att1  = " + att1);
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(uid);
                if (deviceInfo != null) {
                    deviceInfo.setAttr1(att1);
                    deviceInfo.setAttr3("0");
                    deviceInfo.isDeviceShared = true;
                }
                if (connectCallback != null) {
                    connectCallback.onConnectSuccess();
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (connectCallback != null) {
                    connectCallback.onConnect4GFailed(code, msg, false);
                }
            }
        });
    }

}
