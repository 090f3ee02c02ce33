/*
 * Reads and writes audio alarm settings on a device. Fixed methods cover the general and V1 audio
 * alarm configurations, and the AIOT pair sends a GET or PUT to whatever path the caller supplies.
 * Each method builds one command, sends it serially and attaches the callback to the request id.
 * The remaining path constants are not referenced by any method in this class.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdAudioAlarmConfig extends BaseCmd {

    /**
     * The channel is fixed as 1 inside this path, so both V1 methods address only that channel.
     */
    public static final String CMD_AUDIO_ALARM_CONFIGV1 = "/System/1/AudioAlarmConfigV1"; //声光报警
    public static final String CMD_AUDIO_ALARM_AI_CROSS = "/System/CrossBorderDetectCfgEx";
    /**
     * A template with a %s slot for the channel. Filling it with String.format and channel 2 gives
     * /System/2/CrossBorderDetectCfgEx.
     */
    public static final String CMD_AUDIO_ALARM_AI_CROSSV1 = "/System/%s/CrossBorderDetectCfgEx";
    public static final String CMD_AUDIO_ALARM_AI_ELECT = "/System/ElectronicDenceCfgEx";
    /**
     * The same %s channel template as the V1 cross-border path, here for ElectronicDenceCfgEx.
     */
    public static final String CMD_AUDIO_ALARM_AI_ELECTV1 = "/System/%s/ElectronicDenceCfgEx";
    public static final String CMD_AUDIO_ALARM_AI_PASSENGER = "/System/PassengerFlowStatisticsUIDesignCfg";
    public static final String CMD_AUDIO_ALARM_AI_TRACK = "/AI/IntelligentTrack";
    public static final String CMD_AUDIO_ALARM_AI_OFFDUTY = "/System/OffDutyDetectCfgEx";
    public static final String CMD_AUDIO_ALARM_AI_FACE_SNAP = "/FaceReco/1/RecoRuleListVoiceAlarm";
    public static final String CMD_AUDIO_ALARM_CONFIG = "/System/AudioAlarmConfig"; // 音频报警配置
    /**
     * Holds the same string as CMD_AUDIO_ALARM_AI_FACE_SNAP, so either constant addresses the same
     * device path.
     */
    public static final String CMD_VOICE_ALARM = "/FaceReco/1/RecoRuleListVoiceAlarm";

    public CmdAudioAlarmConfig(CmdManager cmdManager) {
        super(cmdManager);
    }

    //音频报警配置
    public void getAudioAlarmConfig(String did, CmdCallback cmdCallback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_AUDIO_ALARM_CONFIG)
                .get().build());
        addCmdCallbackByCmdId(cmdId, cmdCallback);
    }

    public void putAudioAlarmConfig(String did, String xml, CmdCallback callback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_AUDIO_ALARM_CONFIG)
                .put().params(xml).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    public void getAudioAlarmConfigV1(String did, CmdCallback cmdCallback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_AUDIO_ALARM_CONFIGV1)
                .get().build());
        addCmdCallbackByCmdId(cmdId, cmdCallback);
    }

    public void putAudioAlarmConfigV1(String did, String xml, CmdCallback callback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_AUDIO_ALARM_CONFIGV1)
                .put().params(xml).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * The parameter CMD_AUDIO_ALARM_AI_CROSS shadows the static field of the same name. The GET
     * therefore goes to the path the caller passes, not to /System/CrossBorderDetectCfgEx.
     */
    public void getAIOTAudioAlarm(String did, String CMD_AUDIO_ALARM_AI_CROSS, CmdCallback callback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_AUDIO_ALARM_AI_CROSS)
                .get().build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * The same shadowing applies here: the PUT goes to the path argument, with xml as its body.
     */
    public void putAIOTAudioAlarm(String did, String CMD_AUDIO_ALARM_AI_CROSS, String xml, CmdCallback callback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_AUDIO_ALARM_AI_CROSS)
                .put().params(xml).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

}
