package com.velleno.p6slite.activity.controller.subscribe;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;

public class CmdSub extends BaseCmd {

    public CmdSub(CmdManager cmdManager) {
        super(cmdManager);
    }

    /**
     * push notification
     * @param did
     * @param callback
     */
    public void pushNotify(String did, CmdCallback callback) {
        // Registers the callback under the command id that pushNotify returns, so the reply is
        // routed to this callback.
        addCmdCallbackByCmdId(DevicesManage.getInstance().pushNotify(did, "subscribe"), callback);
    }

    /**
     *  subscribe v2
     * @param did
     * @param sub_channel
     * @param callback
     */
    public void pushNotifyV2(String did, String sub_channel, CmdCallback callback) {
        // Same as pushNotify, with the subscription channel passed as an extra argument.
        addCmdCallbackByCmdId(DevicesManage.getInstance().pushNotify(did, "subscribe", sub_channel), callback);
    }

    /**
     * Obtain UUID
     * @param did
     * @param cmdSerialCallback
     */
    public void getUUID(String did, CmdSerialCallback cmdSerialCallback) {
        // Sends the request string below with an empty body. The reply reaches the callback by
        // command id.
        addCmdCallbackByCmdId(DevicesManage.getInstance().cmd902(did, GET_UUID, ""), cmdSerialCallback);
    }

    /**
     * Query whether the mobile detection alarm is turned on
     * @param did
     * @param cmdSerialCallback
     */
    public void getAlarm(String did, CmdSerialCallback cmdSerialCallback) {
        addCmdCallbackByCmdId(DevicesManage.getInstance().cmd902(did, GET_ALARM, ""), cmdSerialCallback);
    }

    /**
     * Query whether the face detection alarm is turned on
     * @param did
     * @param cmdSerialCallback
     */
    public void getPeople(String did, CmdSerialCallback cmdSerialCallback) {
        addCmdCallbackByCmdId(DevicesManage.getInstance().cmd902(did, GET_PEOPLE, ""), cmdSerialCallback);
    }

    // Obtain UUID
    private static final String GET_UUID = "GET /Network/P2PV2";
    /**
     * Both picture paths are fixed to index 1, whatever channel the caller works with.
     */
    private static final String GET_ALARM = "GET /Pictures/1/Motion";
    private static final String GET_PEOPLE = "GET /Pictures/1/PeopleDetect";
}
