/*
 * Manages timed reminder plans and reminder audio entries on a device through eight fixed paths,
 * none of which takes a channel. The two queries are bodyless GETs, and every other call,
 * including delete and play, is a PUT whose body is the caller's XML, so only the path picks the
 * action. Every request is wrapped for the device id by CmdUtils.cmd902Serial and registered with
 * the callback through addCmdCallbackByCmdId. No state is kept between calls, so any ordering
 * among them is left to the caller.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdTimeRemindPlan extends BaseCmd{

    public static final String CMD_QUERY_TIME_REMIND_PLAN = "/System/QueryTimeRemindPlan";
    public static final String CMD_MODIFY_TIME_REMIND_PLAN = "/System/ModifyTimeRemindPlan";
    public static final String CMD_ADD_TIME_REMIND_PLAN = "/System/AddTimeRemindPlan";
    public static final String CMD_DELETE_TIME_REMIND_PLAN = "/System/DeleteTimeRemindPlan";

    /**
     * The audio paths follow the same scheme as the plan paths: GET for the query, and PUT with
     * XML for play, add and delete.
     */
    public static final String CMD_TIME_REMIND_AUDIO_PLAY = "/System/TimeRemindAudioInfoPlay";
    public static final String CMD_TIME_REMIND_AUDIO_INFO_ADD = "/System/TimeRemindAudioInfoAdd";
    public static final String CMD_TIME_REMIND_AUDIO_INFO_QUERY = "/System/TimeRemindAudioInfoQuery";
    public static final String CMD_TIME_REMIND_AUDIO_INFO_DELETE = "/System/TimeRemindAudioInfoDelete";

    public CmdTimeRemindPlan(CmdManager mCmdManager) {
        super(mCmdManager);
    }

    public void getTimeRemindPlan(String did, CmdCallback callback) {
        String buildparams = new Cmd(CMD_QUERY_TIME_REMIND_PLAN).get().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }

    public void modifyTimeRemindPlan(String did,String xml, CmdCallback callback) {
        String buildparams = new Cmd(CMD_MODIFY_TIME_REMIND_PLAN).params(xml).put().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }

    public void addTimeRemindPlan(String did,String xml, CmdCallback callback) {
        String buildparams = new Cmd(CMD_ADD_TIME_REMIND_PLAN).params(xml).put().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }

    /**
     * Deletion is sent as a PUT just like add and modify; only the path tells the three apart, and
     * the XML body is passed on unchecked.
     */
    public void deleteTimeRemindPlan(String did,String xml, CmdCallback callback) {
        String buildparams = new Cmd(CMD_DELETE_TIME_REMIND_PLAN).params(xml).put().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }

    /**
     * Playback is also a PUT whose XML body is passed on as given; nothing here waits for the
     * audio to finish.
     */
    public void playTimeRemindAudio(String did, String xml, CmdCallback callback) {
        String buildparams = new Cmd(CMD_TIME_REMIND_AUDIO_PLAY).params(xml).put().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }

    public void addTimeRemindAudioInfo(String did, String xml, CmdCallback callback) {
        String buildparams = new Cmd(CMD_TIME_REMIND_AUDIO_INFO_ADD).params(xml).put().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }

    /**
     * This is the only audio call with no body; it reads with a GET in the same way
     * getTimeRemindPlan does.
     */
    public void queryTimeRemindAudioInfo(String did, CmdCallback callback) {
        String buildparams = new Cmd(CMD_TIME_REMIND_AUDIO_INFO_QUERY).get().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }

    public void deleteTimeRemindAudioInfo(String did, String xml, CmdCallback callback) {
        String buildparams = new Cmd(CMD_TIME_REMIND_AUDIO_INFO_DELETE).params(xml).put().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }

}
