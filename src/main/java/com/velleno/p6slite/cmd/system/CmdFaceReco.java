/*
 * Sends per-channel face recognition commands for three records: base configuration, recognition
 * rule list and the rule-list voice alarm, each with a get and a put method. All three paths
 * contain %s, and every method calls channel(channel) on the Cmd builder. Each method then wraps
 * the built string with deviceId through CmdUtils.cmd902Serial and registers cmdCallback via
 * addCmdCallbackByCmdId. The put methods also forward params unchanged.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/**
 * 人脸规则指令
 */
public class CmdFaceReco extends BaseCmd {

    /**
     * Private, unlike the other two paths, so only getFaceBase and putFaceBase can use it.
     */
    private final static String CMD_FACE_BASE = "/FaceReco/%s/BaseConfig";
    public final static String CMD_RECO_RULE_LIST = "/FaceReco/%s/RecoRuleList";
    //远程语音播报计划 (Facereco)
    public final static String CMD_VOICE_ALARM = "/FaceReco/%s/RecoRuleListVoiceAlarm";

    public CmdFaceReco(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void getRecoRuleList(String deviceId, int channel, CmdCallback cmdCallback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId, new Cmd(CMD_RECO_RULE_LIST).get().channel(channel).build()), cmdCallback);
    }

    public void putRecoRuleList(String deviceId, int channel, String params, CmdCallback cmdCallback) {
        // In the puts, channel is set before params. Both reach the builder before build().
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId, new Cmd(CMD_RECO_RULE_LIST).put().channel(channel).params(params).build()), cmdCallback);
    }

    public void getVoiceAlarm(String deviceId, int channel, CmdCallback cmdCallback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId, new Cmd(CMD_VOICE_ALARM).get().channel(channel).build()), cmdCallback);
    }

    public void putVoiceAlarm(String deviceId, int channel, String params, CmdCallback cmdCallback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId, new Cmd(CMD_VOICE_ALARM).put().channel(channel).params(params).build()), cmdCallback);
    }

    public void getFaceBase(String deviceId, int channel, CmdCallback cmdCallback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId, new Cmd(CMD_FACE_BASE).get().channel(channel).build()), cmdCallback);
    }

    public void putFaceBase(String deviceId, int channel, String params, CmdCallback cmdCallback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId, new Cmd(CMD_FACE_BASE).put().channel(channel).params(params).build()), cmdCallback);
    }
}
