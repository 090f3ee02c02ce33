/*
 * Reads and writes a channel's recording schedule in two ways. The first pair calls
 * DevicesManage's getRecordSchedule and setRecordSchedule directly and passes the channel as a
 * string. The V2 pair builds a RecordScheduleV2 URL under /Record and sends it with cmd902Serial.
 * Most callbacks are registered with BaseCmd by the returned id. setRecordSchedule is the
 * exception: it registers under a fixed action name.
 */
package com.velleno.p6slite.cmd;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.utils.LogUtils;

/**
 * 录像计划设置
 */
public class CmdSdcardRecord extends BaseCmd {
    /**
     * 录像计划V2命令
     */
    private final static String GET_RecordScheduleV2 = "/Record/%s/RecordScheduleV2";


    public CmdSdcardRecord(CmdManager manager) {
        super(manager);
    }

    public void getRecordSchedule(String did, int channel, CmdCallback callback) {
        // channel + "" turns the int into its decimal string, so channel 1 becomes "1".
        short cmdId = DevicesManage.getInstance().getRecordSchedule(did, channel + "");
        addCmdCallbackByCmdId(cmdId, callback);
    }

    public void setRecordSchedule(String did, int channel, String xml, String binary, CmdCallback callback) {
        // The return of setRecordSchedule is not used, so the callback is registered under the
        // RET_SET_RECORD_SCHEDULE action string instead of an id. It is registered after the
        // request has been sent.
        DevicesManage.getInstance().setRecordSchedule(did, channel + "", xml, binary);
        addCmdCallback("com.welteren.gcd10000.RET_SET_RECORD_SCHEDULE", callback);
    }

    /**
     * 获取录像计划
     *
     * @param did      设备ID
     * @param channel  通道号
     * @param callback 返回
     */
    public void getRecordScheduleV2(String did, int channel, CmdSerialCallback callback) {
        // GET_RecordScheduleV2 also serves as the PUT path in setRecordScheduleV2; only get()
        // versus put() and the params differ.
        String url = new Cmd(GET_RecordScheduleV2).channel(channel).get().build();
        short cmdId = CmdUtils.cmd902Serial(did, url);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 设置录像计划
     *
     * @param did      设备ID
     * @param channel  通道号
     * @param param    参数
     * @param callback 返回
     */
    public void setRecordScheduleV2(String did, int channel, String param, CmdCallback callback) {
        String url = new Cmd(GET_RecordScheduleV2).channel(channel).put().params(param).build();
        // The full URL, schedule parameters included, is logged at error level before sending.
        LogUtils.e("CmdSdcardRecord", "setRecordScheduleV2 :" + url);
        short cmdId = CmdUtils.cmd902Serial(did, url);
        addCmdCallbackByCmdId(cmdId, callback);
    }
}
