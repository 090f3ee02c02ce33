/*
 * Binds a device over HTTP in three chained steps. It first GETs the device's bind config to read
 * its current SCode. It then asks the server, through DeviceHttp.deviceReset, to unbind and rebind
 * using that SCode. Finally it PUTs the new SCode back to the device as XML and saves the device
 * locally. Each step reports progress to OnHttpConnectCallback.onSuccess with 16, 18 or 19, or
 * failure to onFailed with a negative code. Network errors repeat the same step until stop is
 * called. The device IP must already be set in WifiAddHttpConnect.
 */
package com.velleno.p6slite.helper.connect;

import android.text.TextUtils;

import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.interfaces.DeviceResetCallback;
import com.velleno.p6slite.model.BindConfig;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.XmlUtils;

public class WifiAddHttpGetSCode {


    //设备DID
    private String mDid;
    //设备在后台上Id
    private long mDBid;

    /**
     * Only read before a retry. stop does not cancel a request already in flight, and once it is
     * set, a network error ends the flow without any callback.
     */
    private boolean isStop;
    private OnHttpConnectCallback mCallback;

    public WifiAddHttpGetSCode(String did) {
        mDid = did;
    }

    /**
     * With a null callback nothing starts. Every later step calls mCallback without a null check,
     * so it must be set here first.
     */
    public void startGetSCode(OnHttpConnectCallback callback) {
        if (callback == null) {
            return;
        }
        mCallback = callback;
        getSCode();
    }

    /**
     * Public, but it relies on mCallback having been set by startGetSCode.
     */
    public void getSCode() {
        String deviceIp = WifiAddHttpConnect.getDeviceIp();
        // A missing IP is reported with the same code, -17, as an unsupported HTTP status.
        if (TextUtils.isEmpty(deviceIp)) {
            LogAdd.write("HTTP配网_获取SCode 设备IP为空", mDid);
            mCallback.onFailed(-17, "HTTP配网获取SCode命令不支持");
            return;
        }
        LogAdd.write("HTTP配网_获取SCode", LogAdd.link(mDid, deviceIp));
        String url = JinRuiUtils.getStr() + deviceIp + "/System/DeviceBindConfig";
        WifiAddHttp.getInstance().get(url, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                BindConfig config = XmlUtils.parseBindConfig(result);
                if (config != null) {
                    String sCode = config.SCode;
                    // SCodeValid is only logged; whether this step succeeds depends only on sCode
                    // being non-empty.
                    boolean isBind = CommonUtils.safeParseBoolean(config.SCodeValid);
                    if (!TextUtils.isEmpty(sCode)) {
                        LogAdd.write("HTTP配网_获取SCode成功", LogAdd.link(mDid, sCode, isBind));
                        // Step 16 is reported before the server reset begins.
                        mCallback.onSuccess(16);
                        deviceReset(sCode);
                    } else {
                        LogAdd.write("HTTP配网_获取SCode失败", LogAdd.link(mDid, sCode, isBind));
                        mCallback.onFailed(-16, "HTTP配网获取SCode失败");
                    }
                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                if (HttpUtils.isHttpError(status)) {
                    // Status -1 re-sends the GET at once unless stopped. Any other status that
                    // isHttpError accepts becomes -17, and every other status becomes -16.
                    if (status == -1) {
                        if (!isStop) {
                            LogAdd.write("HTTP配网_获取SCode Http请求超时", LogAdd.link(mDid, status, msg));
                            getSCode();
                        }
                    } else {
                        LogAdd.write("HTTP配网_获取SCode Http返回错误", LogAdd.link(mDid, status, msg));
                        mCallback.onFailed(-17, "HTTP配网获取SCode命令不支持");
                    }
                } else {
                    LogAdd.write("HTTP配网_获取SCode失败", LogAdd.link(mDid, status, msg));
                    mCallback.onFailed(-16, "HTTP配网获取SCode失败");
                }
                return true;
            }
        });
    }

    //解绑并绑定设备
    private void deviceReset(String sCodeOld) {
        LogAdd.write("HTTP配网_解绑并绑定设备", mDid);
        // A network error retries the reset with the same old SCode. Any other failure ends the
        // flow with -18.
        DeviceHttp.deviceReset(null, mDid, sCodeOld, new DeviceResetCallback() {
            @Override
            public void onSuccess(long dbId, String expireTime, String sCodeNew, String jsonStr) {
                LogAdd.write("HTTP配网_解绑并绑定设备成功", LogAdd.link(mDid, dbId));
                // Stored before the PUT so that addDeviceToLocal, called when the PUT succeeds,
                // saves this id.
                mDBid = dbId;
                mCallback.onSuccess(18);
                putSCodeByHttp(sCodeNew);
            }

            @Override
            public void onFail(int code, String msg) {
                if (HttpUtils.isHttpError(code)) {
                    if (!isStop) {
                        LogAdd.write("HTTP配网_解绑并绑定设备HTTP失败", LogAdd.link(code, msg));
                        deviceReset(sCodeOld);
                    }
                } else {
                    LogAdd.write("HTTP配网_解绑并绑定设备失败", LogAdd.link(code, msg));
                    mCallback.onFailed(-18, "HTTP配网解绑并绑定失败");
                }
            }
        });
    }

    public void putSCodeByHttp(String sCode) {
        LogAdd.write("HTTP配网_下发SCode", LogAdd.link(mDid, sCode));
        // Targets the same endpoint as the GET and reads the IP again on every attempt. The body
        // comes from PutXMLString.getBindConfig.
        String url = JinRuiUtils.getStr() + WifiAddHttpConnect.getDeviceIp() + "/System/DeviceBindConfig";
        String xmlDd = PutXMLString.getBindConfig(sCode);
        WifiAddHttp.getInstance().putXml(url, xmlDd, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogAdd.write("HTTP配网_下发SCode成功", mDid);
                //保存设备
                DeviceUtils.addDeviceToLocal(mDid, mDBid, true, false);
                mCallback.onSuccess(19);
            }

            @Override
            public boolean onFail(int code, String msg) {
                if (HttpUtils.isHttpError(code)) {
                    if (!isStop) {
                        LogAdd.write("HTTP配网_下发SCodeHTTP失败", LogAdd.link(code, msg));
                        putSCodeByHttp(sCode);
                    }
                } else {
                    LogAdd.write("HTTP配网_下发SCode失败", LogAdd.link(code, msg));
                    mCallback.onFailed(-19, "HTTP配网下发SCode失败");
                }
                return true;
            }
        });
    }

    public void stop(){
        isStop = true;
    }

    /**
     * Returns 0 until the reset step has succeeded.
     */
    public long getDBid() {
        return mDBid;
    }
}
