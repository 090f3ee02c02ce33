/*
 * Gets and sets the user binding record on a device. It also adds save(), which puts the record
 * and retries when the device returns a status other than "0". Results reach the caller through
 * DeviceBindConfigCallback: onSuccess on status "0", onFail(false) once retries run out, and
 * onFail(true) on a timeout. Retries count against one mTryCount held on the instance, so the
 * count carries over between save calls on the same object.
 */
package com.velleno.p6slite.cmd.system;

import android.content.Intent;
import android.os.Handler;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

/**
 * 获取和设置用户绑定关系的cmd命令
 */
public class CmdDeviceBindConfig extends BaseCmd {

    public static final String CMD_DEVICE_BIND_CONFIG = "/System/DeviceBindConfig";
    /**
     * This field is static and not final, so every instance shares one limit.
     */
    private static int MAX_TRY_COUNT = 3;
    /**
     * Only save increments this counter, and nothing in this class sets it back to zero.
     */
    private int mTryCount;

    public CmdDeviceBindConfig(CmdManager manage) {
        super(manage);
    }

    /**
     * Returns the serial id so the caller can track this request itself.
     */
    public short getDeviceBindConfig(String did, CmdCallback callback) {
        short cmdId = CmdUtils.cmd902Serial(did,
                new Cmd(CMD_DEVICE_BIND_CONFIG).get().build());
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    public short putDeviceBindConfig(String did, String putXmlString, CmdCallback callback) {
        short cmdId = CmdUtils.cmd902Serial(did,
                new Cmd(CMD_DEVICE_BIND_CONFIG).put().params(putXmlString).build());
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    /**
     * 保存用户绑定信息，失败进行3此重试
     *
     * @param did      设备did
     * @param putXml   数据
     * @param callback 回调
     */
    public void save(final String did, final String putXml, final Handler mHandler, final DeviceBindConfigCallback callback) {
        putDeviceBindConfig(did, putXml, new ResponseStatusCallback(mHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent intent) {
                // Only the exact status code "0" counts as success; any other code leads to a
                // retry or a failure.
                if ("0".equals(status.statusCode)) {
                    if (null != callback) {
                        callback.onSuccess();
                    }
                } else {
                    // With a limit of 3 and a counter at zero, the device is asked up to four
                    // times (the first put plus three retries) before onFail(false).
                    if (CmdDeviceBindConfig.this.mTryCount < MAX_TRY_COUNT) {
                        CmdDeviceBindConfig.this.mTryCount++;
                        CmdDeviceBindConfig.this.save(did, putXml, mHandler, callback);
                    } else {
                        if (null != callback) {
                            callback.onFail(false);
                        }
                    }
                }
                // Returns true in every branch: after success, after a retry is sent, and after
                // final failure.
                return true;
            }

            @Override
            protected void onTimeOut() {
                // A timeout does not retry. It calls onFail(true) right after the base handler
                // runs.
                super.onTimeOut();
                if (null != callback) {
                    callback.onFail(true);
                }
            }
        });
    }

    /**
     * 获取和设置用户绑定关系的回调
     */
    public interface DeviceBindConfigCallback {

        /**
         * 保存成功
         */
        void onSuccess();

        /**
         * 保存失败
         *
         * @param isTimeOut true：超时，false：设备返回失败
         */
        void onFail(boolean isTimeOut);
    }
}
