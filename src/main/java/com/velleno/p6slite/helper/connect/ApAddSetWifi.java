/*
 * Sends the phone's Wi-Fi name and password to a device in AP pairing mode through a chain of
 * commands. start waits for DeviceStateForAdd to connect, then getNetCfg finds the wireless MAC,
 * getWifiInfo fetches a random value, and setWifiToDevice sends the SSID, MAC, random and the
 * Base64 of "random:password". A timeout reconnects the device: the earlier steps restart the
 * chain from the connect step, and the last step resends the same values. Unless stop has been
 * called, AppSetWifiCallback reports success when the device echoes matching values, and failure
 * otherwise.
 */
package com.velleno.p6slite.helper.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.cmd.p2p.CmdNet;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.RegexUtil;

import java.util.List;

public class ApAddSetWifi {
    public static String[] ACTIONS = new String[] {
            "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",//获得http路径
            "com.welteren.gcd10000.RET_SET_WIFI_INFO",//SetWifiInfo接口信息的回调，纯英文
            "com.welteren.gcd10000.RET_SET_WIFI_INFO_V2",//SetWifiInfoV2接口信息的回调，可支持中文
            "com.welteren.gcd10000.RET_GET_WIFI_INFO",//GetWifiInfo接口信息的回调
            "com.welteren.gcd10000.RET_GET_NETCFG",//GetNetCfg接口信息的回调
            "com.welteren.gcd10000.GET_DEVICES_STATE",//获得设备在线状态
    };
    private Context mContext;
    /**
     * The Wi-Fi name and password are fixed at construction; mDid is set by start.
     */
    private String mWifiName, mWifiPwd, mDid;
    private CmdManager mCmdManager;
    private Handler mCmdHandler;
    private AppSetWifiCallback mCallback;
    /**
     * Only one connect attempt stays alive, because each new one stops the previous one first.
     */
    private DeviceStateForAdd mGetDeviceState;
    /**
     * Once stop sets it, it stays true: timeouts stop retrying, and new DeviceStateForAdd objects
     * are created already stopped.
     */
    private boolean isStop;

    public ApAddSetWifi(Context context, String wifiName, String wifPwd
            , CmdManager cmdManager, Handler handler) {
        this.mContext = context;
        this.mWifiName = wifiName;
        this.mWifiPwd = wifPwd;
        this.mCmdManager = cmdManager;
        this.mCmdHandler = handler;
    }

    public void start(String did, AppSetWifiCallback callback) {
        // With an empty device id or a null callback, nothing runs and no callback is ever
        // invoked.
        if (TextUtils.isEmpty(did) || callback == null) {
            return;
        }
        LogAdd.write("AP配网_下发WiFi信息", did);
        this.mDid = did;
        this.mCallback = callback;
        LogAdd.write("AP配网_下发WiFi信息_连接设备", did);
        getDeviceStatus();
    }

    //尝试连接设备
    private void getDeviceStatus() {
        if (mGetDeviceState != null) {
            mGetDeviceState.stop();
        }
        mGetDeviceState = new DeviceStateForAdd(mContext, mCmdManager, mCmdHandler);
        // Carries a stop made during an earlier step into the new connect attempt.
        if (isStop) {
            mGetDeviceState.setStop(true);
        }
        mGetDeviceState.getState(mDid, () -> {
            LogAdd.write("AP配网_下发WiFi信息_连接设备成功", mDid);
            getNetCfg();
        });
    }

    //重新连接设备
    private void regainDeviceState() {
        LogAdd.write("AP配网_下发WiFi信息_重新连接设备", mDid);
        // Asks the SDK to rebuild the link before polling again; the chain then restarts from
        // getNetCfg.
        DevicesManage.reconnectDev(mDid);
        getDeviceStatus();
    }

    //获取网卡信息，获取mac地址
    private void getNetCfg() {
        LogAdd.write("AP配网_下发WiFi信息_获取网卡信息", mDid);
        new CmdNet(mCmdManager).getNetCfg(mDid, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String response, Intent intent) {
                LogAdd.write("AP配网_下发WiFi信息_获取网卡信息成功", mDid);
                // With no list or no "wireless" entry, the chain ends here without calling
                // mCallback.
                List<NetworkVO> list = (List<NetworkVO>) intent.getSerializableExtra("network");
                if (list == null) {
                    return true;
                }
                for (NetworkVO vo : list) {
                    // Only the first wireless interface's MAC is used.
                    if ("wireless".equals(vo.getType())) {
                        getWifiInfo(vo.getMac());
                        break;
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                LogAdd.write("AP配网_下发WiFi信息_获取网卡信息超时", mDid);
                if (!isStop) {
                    regainDeviceState();
                }
            }
        });
    }

    //获取WiFi信息（随机数）
    private void getWifiInfo(String mac) {
        LogAdd.write("AP配网_下发WiFi信息_获取WiFi信息", mDid);
        new CmdNet(mCmdManager).getWifiInfo(mDid, mac, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String response, Intent intent) {
                LogAdd.write("AP配网_下发WiFi信息_获取WiFi信息成功", mDid);
                String random = intent.getStringExtra("random");
                // Example: random "R" and password "p" give "R:p", which encodes to "Ujpw";
                // getBytes uses the platform default charset.
                String codeStr = random + ":" + mWifiPwd;
                String pwd = Base64Util.encode(codeStr.getBytes());
                setWifiToDevice(pwd, mac, random);
                return true;
            }

            @Override
            protected void onTimeOut() {
                LogAdd.write("AP配网_下发WiFi信息_获取WiFi信息超时", mDid);
                if (!isStop) {
                    regainDeviceState();
                }
            }
        });
    }

    //向设备添加WiFi信息
    private void setWifiToDevice(String pwd, String mac, String random) {
        LogAdd.write("AP配网_开始下发WiFi信息", LogAdd.link(mDid, mWifiName, mac, random));
        CmdCallback callback = new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String response, Intent intent) {
                String result = intent.getStringExtra("result");
                if ("ok".equals(result)) {
                    String retMac = intent.getStringExtra("mac");
                    String retSsid = intent.getStringExtra("ssid");
                    String retRandom = intent.getStringExtra("random");
                    // Success needs the device to echo the same MAC, SSID and random; any
                    // difference reports failure.
                    if (retMac.equals(mac) && retSsid.equals(mWifiName) && retRandom.equals(random)) {
                        LogAdd.write("AP配网_下发WiFi信息成功", mDid);
                        mCallback.onSuccess();
                    } else {
                        LogAdd.write("AP配网_下发WiFi信息不匹配", LogAdd.link(mDid, retSsid, retMac, retRandom));
                        mCallback.onFailed();
                    }
                } else {
                    LogAdd.write("AP配网_下发WiFi信息失败", mDid);
                    mCallback.onFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                LogAdd.write("AP配网_下发WiFi信息超时", mDid);
                if (!isStop) {
                    // Reconnects and, once connected, resends the same pwd, MAC and random without
                    // fetching a new random value.
                    DevicesManage.reconnectDev(mDid);
                    if (mGetDeviceState != null) {
                        mGetDeviceState.stop();
                    }
                    mGetDeviceState = new DeviceStateForAdd(mContext, mCmdManager, mCmdHandler);
                    if (isStop) {
                        mGetDeviceState.setStop(true);
                    }
                    mGetDeviceState.getState(mDid, () -> {
                        LogAdd.write("AP配网_下发WiFi信息_连接设备成功", mDid);
                        setWifiToDevice(pwd, mac, random);
                    });
                }
            }
        };
        // ASCII-only names use setWifiInfo; all other names use setWifiInfoV2.
        if (RegexUtil.isAsciiWifiName(mWifiName)) {
            LogAdd.write("AP配网_下发WiFi信息_英文WiFi", mWifiName);
            new CmdNet(mCmdManager).setWifiInfo(mDid, mac, mWifiName, random, pwd, callback);
        } else {
            LogAdd.write("AP配网_下发WiFi信息_非英文WiFi", mWifiName);
           new CmdNet(mCmdManager).setWifiInfoV2(mDid, mac, mWifiName, random, pwd, callback);
        }
    }

    /**
     * Success replies do not check isStop, so a command already in flight can still reach
     * mCallback.
     */
    public void stop() {
        isStop = true;
        if (mGetDeviceState != null) {
            mGetDeviceState.stop();
        }
    }

    /**
     * Called only from setWifiToDevice; failures in the earlier steps never reach it.
     */
    public interface AppSetWifiCallback {
        void onSuccess();
        void onFailed();
    }
}
