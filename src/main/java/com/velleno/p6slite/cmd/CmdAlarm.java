/*
 * Builds and sends alarm requests for a device: polygon regions and their schedules, alarm outputs
 * and their schedules, light warnings and the alarm schedule. Static methods send through
 * CmdUtils.cmd902 with a uuid from the caller and register nothing here. Instance methods send
 * through cmd902Serial and register the callback under the returned serial, so they need a
 * CmdAlarm built with a CmdManager. Every put that takes a channel calls channel before params, so
 * a body never passes through String.format.
 */
package com.velleno.p6slite.cmd;

import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.utils.LogUtils;

public class CmdAlarm extends BaseCmd {

    /**
     * 多边形绘图
     */
    public static final String CMD_POLYGON_CONFIG = "/Alarm/%s/PolygonConfig";//GET/Alarm/1/PolygonConfig

        public static void getPolygonConfig(String did, int channel, String uuid) {
            String cmd = new Cmd(CMD_POLYGON_CONFIG).get().channel(channel).build();
            CmdUtils.cmd902(did, cmd, uuid);
        }

        /**
         * Unlike the static overload, this one registers callback under the serial and logs the
         * request text.
         */
        public void getPolygonConfig(String did, int channel, CmdSerialCallback callback) {
            String cmd = new Cmd(CMD_POLYGON_CONFIG).get().channel(channel).build();
            LogUtils.e("TAG", "cmd = " + cmd);
            short serial = CmdUtils.cmd902Serial(did, cmd);
            addCmdCallbackByCmdId(serial, callback);
        }

        public static void putPolygonConfig(String did, int channel, String data, String uuid) {
            // Produces PUT /Alarm/<channel>/PolygonConfig, a blank line, then data as the body.
            String cmd = new Cmd(CMD_POLYGON_CONFIG).put().channel(channel).params(data).build();
            CmdUtils.cmd902(did, cmd, uuid);
        }

        public void putPolygonConfig(String did, int channel, String data, CmdCallback callback) {
            String cmd = new Cmd(CMD_POLYGON_CONFIG).put().channel(channel).params(data).build();
            LogUtils.e("TAG", "cmd = " + cmd);
            short serial = CmdUtils.cmd902Serial(did, cmd);
            addCmdCallbackByCmdId(serial, callback);
        }


        /**
         * 多边形布防时间
         */
        public static final String CMD_POLYGON_SCHEDULE = "/Alarm/%s/PolygonSchedule";//GET/Alarm/1/PolygonSchedule

        public static void getPolygonSchedule(String did, int channel, String uuid) {
            String cmd = new Cmd(CMD_POLYGON_SCHEDULE).get().channel(channel).build();
            CmdUtils.cmd902(did, cmd, uuid);
        }

        public static void putPolygonSchedule(String did, int channel, String data, String uuid) {
            String cmd = new Cmd(CMD_POLYGON_SCHEDULE).put().channel(channel).params(data).build();
            CmdUtils.cmd902(did, cmd, uuid);
        }

        /**
         * 警铃联动
         */
        public static final String CMD_ALARM_OUT = "/Alarm/AlarmOut";
        /**
         * Same value as CmdConst.RESPONSE_GET_ALARM_OUT_LIST, described there as the root name of
         * the alarm output list reply.
         */
        public static final String RESPONSE_GET_ALARM_OUT_LIST = "AlarmOutList";
        /**
         * Channel 1 gives the same path as CmdConst.GET_ALARM_OUT_SECHEDULE without its method
         * prefix.
         */
        public static final String CMD_ALARM_OUT_SCHEDULE = "/Alarm/AlarmOut/%s/Schedule";
        /**
         * The channel is fixed at 1 here, so the schedule methods below take no channel argument.
         */
        public static final String CMD_ALARM_SCHEDULE = "/Alarm/1/AlarmSchedule";

        public static void getAlarmOutList(String did, String uuid) {
            String cmd = new Cmd(CMD_ALARM_OUT).get().build();
            LogUtils.e("dev_", "cmd: " + cmd);
            CmdUtils.cmd902(did, cmd, uuid);
        }

        public static void putAlarmOutList(String did, String data, String uuid) {
            // The whole list is written in one request to the base path, with data as the body.
            String cmd = new Cmd(CMD_ALARM_OUT).put().params(data).build();
            LogUtils.e("dev_", "cmd: " + cmd);
            CmdUtils.cmd902(did, cmd, uuid);
        }

        public static void getAlarmOutSchedule(String did, int channel, String uuid) {
            String cmd = new Cmd(CMD_ALARM_OUT_SCHEDULE).get().channel(channel).build();
            LogUtils.e("dev_", "cmd: " + cmd);
            CmdUtils.cmd902(did, cmd, uuid);
        }

        public static void putAlarmOutSchedule(String did, int channel, String data, String uuid) {
            // channel picks which output's schedule path receives data.
            String cmd = new Cmd(CMD_ALARM_OUT_SCHEDULE).put().channel(channel).params(data).build();
            LogUtils.e("dev_", "cmd: " + cmd);
            CmdUtils.cmd902(did, cmd, uuid);
        }

        /**
         * 声光报警
         */
        public static final String CMD_LIGHT_WARNING = "/Alarm/%s/LightWarning";
        public static final String CMD_LIGHT_WARNING_XML = "LightWarning";

        public static void getLightWarning(String did, int channel, String uuid) {
            String cmd = new Cmd(CMD_LIGHT_WARNING).get().channel(channel).build();
            CmdUtils.cmd902(did, cmd, uuid);
        }

        public static void putLightWarning(String did, int channel, String data, String uuid) {
            String cmd = new Cmd(CMD_LIGHT_WARNING).put().channel(channel).params(data).build();
            CmdUtils.cmd902(did, cmd, uuid);
        }


    /**
     * The static methods work without an instance; only the callback-based methods need this
     * constructor.
     */
    public CmdAlarm(CmdManager client) {
        super(client);
    }

    /**
     * 获取报警时间
     *
     * @param did      设备ID
     * @param callback 有serial的回调
     */
    public void getCmdAlarmSchedule(String did, CmdSerialCallback callback) {
        String cmd = new Cmd(CMD_ALARM_SCHEDULE).get().build();
        LogUtils.e("TAG", "cmd = " + cmd);
        short serial = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(serial, callback);
    }

    public void setCmdAlarmSchedule(String did, String param, CmdCallback callback) {
        // params runs before put, but put only adds a prefix, so the text is still PUT
        // /Alarm/1/AlarmSchedule, a blank line, then param.
        String cmd = new Cmd(CMD_ALARM_SCHEDULE).params(param).put().build();
        LogUtils.e("TAG", "cmd = " + cmd);
        short serial = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(serial, callback);
    }

        /**
         * Sends the same request as getAlarmOutList, but registers a callback under the serial
         * instead of passing a uuid.
         */
        public void getAlarmOutListByCallback(String did, CmdCallback callback) {
            String cmd = new Cmd(CMD_ALARM_OUT).get().build();
            LogUtils.e("TAG", "cmd = " + cmd);
            short serial = CmdUtils.cmd902Serial(did, cmd);
            addCmdCallbackByCmdId(serial,callback);
        }


        public void setCmdAlarmOutListByCallback(String did, String data,CmdCallback callback) {
            // Same text as putAlarmOutList, because put only prefixes the method whatever the
            // order.
            String cmd = new Cmd(CMD_ALARM_OUT).params(data).put().build();
            LogUtils.e("TAG", "cmd = " + cmd);
            short serial = CmdUtils.cmd902Serial(did, cmd);
            addCmdCallbackByCmdId(serial,callback);
        }

}
