/*
 * Adds a Wi-Fi device through one of two paths. If FList already holds it locally, the server
 * entry is changed to user admin with an empty password, and the local password is then cleared
 * whether or not that call succeeded. Otherwise the device is registered with
 * DeviceHttp.addDeviceDefault. Both paths end in setCallback, which notifies the optional
 * OnAddCallback, saves the device locally and reports success. setOnAddCallback must be called
 * before setCallback runs for that notification to arrive.
 */
package com.velleno.p6slite.helper.connect;

import android.content.Context;
import android.text.TextUtils;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.interfaces.AddDeviceCallback;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HttpUtils;

public class WifiAddNormalConnect {

    //设备密码是否是弱密码
    private boolean isWeakPassword;

    //设备DID
    private String mDid;
    //设备在后台上Id
    private long mDBid;
    //上下文
    private Context mContext;
    //连接回调
    private OnConnectCallback mCallback;
    //添加回调
    private OnAddCallback mAddCallback;

    public WifiAddNormalConnect(Context context, boolean isWeakPassword) {
        this.isWeakPassword = isWeakPassword;
        this.mContext = context;
    }

    /**
     * An empty did or a null callback returns without any report.
     */
    public void connect(final String did, OnConnectCallback callback) {
        if (TextUtils.isEmpty(did) || callback == null) {
            return;
        }
        LogAdd.write("添加普通WIFI设备", did);
        mDid = did;
        mCallback = callback;
        clearDevicePwdForServer();
    }

    private void clearDevicePwdForServer() {
        if (FList.getInstance().isLocalDevice(mDid)) {
            LogAdd.write("添加普通WIFI设备_存在设备列表", mDid);
            // The name sent to the server comes from DIDUtils.getDidMiddleNumber.
            String name = DIDUtils.getDidMiddleNumber(mDid);
            DeviceHttp.modifyDevice(mContext, mDid, "admin", "",
                    name, null, new EasyCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            addExistDevice();
                        }

                        // A failed modify still continues to addExistDevice, so this path never
                        // reports a failure.
                        @Override
                        public boolean onFail(int code, String msg) {
                            addExistDevice();
                            return true;
                        }
                    });
        } else {
            addDeviceToServer();
        }
    }

    private void addExistDevice() {
        // isLocalDevice was true for mDid, and this looks up that entry to clear its stored
        // password.
        FList.getInstance().getDeviceInfoById(mDid).password = "";
        setCallback();
    }


    private void addDeviceToServer() {
        LogAdd.write("添加普通WIFI设备_添加到ERP", mDid);
        DeviceHttp.addDeviceDefault(mContext, mDid, "", new AddDeviceCallback() {

            @Override
            public void onResult(int status, long dbId, String str) {
                // Both 200 and 2202 count as success. Any other status that isHttpError accepts
                // gives -105; every other status gives -11.
                if (status == 200 || status == 2202) {
                    LogAdd.write("添加普通WIFI设备_添加到ERP成功", mDid);
                    // Only this path sets mDBid; the existing-device path saves it at its default
                    // of 0.
                    mDBid = dbId;
                    setCallback();
                } else {
                    if (HttpUtils.isHttpError(status)) {
                        LogAdd.write("添加普通WIFI设备_添加到ERP HTTP失败", status);
                        mCallback.onConnectFailed(-105, "添加设备到服务器出现网络错误");
                    } else {
                        LogAdd.write("添加普通WIFI设备_添加到ERP失败", status);
                        mCallback.onConnectFailed(-11, "添加设备到设备列表失败");
                    }
                }
            }
        });
    }

    private void setCallback() {
        if (mAddCallback != null) {
            mAddCallback.onDeviceBound();
        }
        //保存设备
        DeviceUtils.addDeviceToLocal(mDid, mDBid, false, isWeakPassword);
        mCallback.onConnectSuccess();
    }

    public void setOnAddCallback(OnAddCallback addCallback) {
        mAddCallback = addCallback;
    }
}
