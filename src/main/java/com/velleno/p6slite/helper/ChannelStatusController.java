/*
 * Asks the device for the login status of each of its channels and reports which channel positions
 * are usable. getChannelStatus sends the command, and the parsed reply goes to handleResult. That
 * method accepts the reply only if its entry count equals the channel count stored for this device
 * ID, and then collects the indexes of connected channels. Error replies and timeouts go through
 * handleFailure, which calls onFailure on the stored callback at most once and then clears it.
 */
package com.velleno.p6slite.helper;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.cmd.system.CmdConnectDeviceList;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.ChannelDetailsInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.ChannalStatusInfo;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelStatusController {
    /**
     * Timeout value handed to CmdSerialCallback for the status command.
     */
    private static final int TIME_OUT = 15000;

    private CmdManager mCmdManager;
    private Handler mCmdHandler;

    private String mDid;
    private List<ChannalStatusInfo> mStatusList;
    private List<ChannelDetailsInfo> mInfoList;
    private ChannelStatusCallback mCallback;

    public ChannelStatusController(CmdManager cmdManager, Handler handler, String did) {
        this.mCmdManager = cmdManager;
        this.mCmdHandler = handler;
        this.mDid = did;
    }

    public void getChannelStatus(ChannelStatusCallback callback) {
        // Kept in a field so that the failure paths can reach it and clear it. The success path
        // uses the parameter instead.
        mCallback = callback;
        CmdConnectDeviceList cmd = new CmdConnectDeviceList(mCmdManager);
        cmd.getChannelListStatus(mDid, new CmdSerialCallback(mCmdHandler, TIME_OUT) {
            @Override
            protected boolean onResult(String responseXML, Intent intent) {
                mStatusList = XmlUtils.parseChannalStatusList(responseXML);
                handleResult(mStatusList, callback);
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                handleFailure();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                handleFailure();
            }
        });
    }

    private void handleFailure() {
        if (mCallback != null) {
            mCallback.onFailure();
            mCallback = null;
        }
    }

    private void handleResult(List<ChannalStatusInfo> statusList, ChannelStatusCallback callback) {
        // A null parse result or a null callback produces no callback at all.
        if (statusList == null || callback == null) {
            return;
        }

        // A partial list counts as failure. With a device of 4 channels, a reply of 3 entries
        // calls onFailure.
        if (!isAllStatusReturn(statusList.size())) {
            callback.onFailure();
            return;
        }

        List<Integer> inUseIndexList = new ArrayList<>();
        for (int i = 0; i < statusList.size(); i++) {
            ChannalStatusInfo statusInfo = statusList.get(i);
            // Both "connect success" and "weak password" count as logged in. Statuses of [connect
            // success, offline, weak password] give [0, 2]. The values are zero-based list
            // positions, not channel IDs.
            boolean isSuccess = TextUtils.equals("connect success", statusInfo.getLoginStatus()) ||
                    TextUtils.equals("weak password", statusInfo.getLoginStatus());
            if (isSuccess) {
                inUseIndexList.add(i);
            }
        }
        callback.onResult(inUseIndexList);
    }

    private boolean isAllStatusReturn(int size) {
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        int channelSize = 0;
        // An unknown device ID leaves the count at 0, so any non-empty reply fails the check
        // above.
        if (deviceInfo != null) {
            channelSize = deviceInfo.getChannelSize();
        }
        return channelSize == size;
    }

    public interface ChannelStatusCallback {
        void onFailure();

        void onResult(List<Integer> inUseIndexList);
    }

}
