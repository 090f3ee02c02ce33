/*
 * Writes a given SCode to the device's bind config endpoint with an XML PUT and reports 19 on
 * success. A network error re-sends the PUT until stop is called; any other failure reports -19.
 * Unlike WifiAddHttpGetSCode, it does not fetch the old SCode, check for an empty IP, or save the
 * device.
 */
package com.velleno.p6slite.helper.connect;

import android.text.TextUtils;

import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.utils.HttpUtils;

public class WifiAddHttpPutSCode {
    private String mDid;
    private OnHttpConnectCallback mCallback;
    private boolean isStop;

    public WifiAddHttpPutSCode(String did) {
        mDid = did;
    }

    public void startPutSCode(String sCode, OnHttpConnectCallback callback) {
        // A null callback or an empty sCode returns without doing anything and without reporting.
        if (callback == null || TextUtils.isEmpty(sCode)) {
            return;
        }
        mCallback = callback;
        putSCode(sCode);
    }

    public void putSCode(String sCode) {
        String deviceIp = WifiAddHttpConnect.getDeviceIp();
        LogAdd.write("HTTP配网_下发SCode", "did = " + mDid, "deviceIp = " + deviceIp, "sCode = " + sCode);
        String url = JinRuiUtils.getStr() + deviceIp + "/System/DeviceBindConfig";
        String xmlDd = PutXMLString.getBindConfig(sCode);
        WifiAddHttp.getInstance().putXml(url, xmlDd, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogAdd.write("HTTP配网_下发SCode成功", mDid);
                mCallback.onSuccess(19);
            }

            @Override
            public boolean onFail(int code, String msg) {
                if (HttpUtils.isHttpError(code)) {
                    // Retries with the same sCode and no delay. After stop, a network error ends
                    // the flow with no callback.
                    if (!isStop) {
                        LogAdd.write("HTTP配网_下发SCode HTTP失败", LogAdd.link(code, msg));
                        putSCode(sCode);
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
}
