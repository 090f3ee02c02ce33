/*
 * Gets and replaces the defence time schedule list. Both methods send through the DevicesManage
 * singleton instead of CmdUtils and register the callback under the id it returns.
 */
package com.velleno.p6slite.cmd.system;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

//报警布防时间
public class CmdAlarmTimeSetting extends BaseCmd {

    /**
     * Channel 1 is fixed inside this path, so both methods address only that channel.
     */
    public static final String DEFENCE_TIME_SCHEDULE_LIST = "/System/1/DefenceTimeScheduleList";

    public CmdAlarmTimeSetting(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void getDefenceTimeScheduleList(String did, CmdCallback callback) {
        String cmd= new Cmd(DEFENCE_TIME_SCHEDULE_LIST).get().build();
        // cmd902 receives both the built command and the bare path as its third argument. Its
        // returned id keys the callback.
        short cmdId = DevicesManage.getInstance().cmd902(did, cmd,DEFENCE_TIME_SCHEDULE_LIST);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    public void putDefenceTimeScheduleList(String did, String data, CmdCallback callback) {
        // The put carries data as its body and passes the same path to cmd902 as the get does.
        String cmd= new Cmd(DEFENCE_TIME_SCHEDULE_LIST).put().params(data).build();
        short cmdId = DevicesManage.getInstance().cmd902(did, cmd,DEFENCE_TIME_SCHEDULE_LIST);
        addCmdCallbackByCmdId(cmdId, callback);
    }


}
