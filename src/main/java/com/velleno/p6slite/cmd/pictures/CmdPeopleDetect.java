/*
 * Builds request strings for detection-snapshot settings (people, car, animal), people-track
 * schedules, stay time, and PTZ watch-care presets and calibration. It sends each one to a device
 * through CmdUtils and registers the caller's callback through BaseCmd so the reply can be
 * delivered. Each request starts from a path template below and becomes a GET or PUT through the
 * Cmd builder, which is given a channel and, for a PUT, usually a params string. Two callback
 * schemes sit side by side. The deprecated methods register first, keyed by an XML name or by path
 * and channel, then send with cmd902. The rest send with cmd902Serial and key the callback by the
 * short command id that call returns.
 */
package com.velleno.p6slite.cmd.pictures;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdPeopleDetect extends BaseCmd {
    //人形抓拍功能
    public static final String CMD_PEOPLE_DETECT_XML = "PeopleDetect";
    /**
     * Path template with a %s slot. The GET and PUT methods use the same template, so editing it
     * changes both directions.
     */
    public static final String CMD_PEOPLE_DETECT = "/Pictures/%s/PeopleDetect";
    public static final String CMD_PEOPLE_DETECT_V1_XML = "PeopleDetectV1";
    public static final String CMD_PEOPLE_DETECT_V1 = "/Pictures/%s/PeopleDetectV1";
    public static final String CMD_PEOPLE_DETECT_STAY_TIME_XML = "PeopleDetectStayTime";
    public static final String CMD_PEOPLE_DETECT_STAY_TIME = "/Pictures/%s/PeopleDetectStayTime";
    /**
     * Only the command-id methods use this template, which is why there is no XML-name counterpart
     * for it.
     */
    public static final String CMD_PEOPLE_TRACK_SCHEDULE = "/Pictures/%s/PeopleTrackSchedule";

    public static final String CMD_WATCH_CARE_PRESET_XML = "WatchCarePreset";
    /**
     * The watch-care and calibration templates are rooted at /PTZ rather than /Pictures, but they
     * are sent through the same helpers as the picture settings.
     */
    public static final String CMD_WATCH_CARE_PRESET = "/PTZ/%s/WatchCarePreset";
    public static final String CMD_WATCH_CARE_PRESET_ATTRIBUTE = "/PTZ/%s/WatchCarePresetAttribute";
    public static final String CMD_CALIBRATION = "/PTZ/%s/Calibration";

    public static final String CMD_CAR_DETECT = "/Pictures/%s/CarDetect";
    public static final String CMD_ANIMAL_DETECT = "/Pictures/%s/AnimalDetect";

    public CmdPeopleDetect(CmdManager cmdManager) {
        super(cmdManager);
    }

    @Deprecated
    public void getPeopleDetect(String did, int channelId, CmdCallback ... callback) {
        addCmdCallback(CMD_PEOPLE_DETECT_XML, callback);
        String cmd = new Cmd(CMD_PEOPLE_DETECT).get().channel(channelId).build();
        CmdUtils.cmd902(did, cmd);
    }

    @Deprecated
    public void putPeopleDetect(String did, int channelId, String params, CmdCallback ... callback) {
        // Unlike the GET above, the callbacks are registered as response-status callbacks keyed by
        // the path template plus channel, not by the XML name.
        addResponseStatusCallback(CMD_PEOPLE_DETECT, channelId, callback);
        String cmd = new Cmd(CMD_PEOPLE_DETECT).put().channel(channelId).params(params).build();
        CmdUtils.cmd902(did, cmd);
    }

    @Deprecated
    public void getPeopleDetectV1(String did, int channelId, CmdCallback ... callback) {
        // Same register-then-send order as getPeopleDetect, but keyed by the V1 response name.
        addCmdCallback(CMD_PEOPLE_DETECT_V1_XML, callback);
        String cmd = new Cmd(CMD_PEOPLE_DETECT_V1).get().channel(channelId).build();
        CmdUtils.cmd902(did, cmd);
    }

    @Deprecated
    public void putPeopleDetectV1(String did, int channelId, String params, CmdCallback ... callback) {
        addResponseStatusCallback(CMD_PEOPLE_DETECT_V1, channelId, callback);
        String cmd = new Cmd(CMD_PEOPLE_DETECT_V1).put().channel(channelId).params(params).build();
        CmdUtils.cmd902(did, cmd);
    }

    /**
     * 获取人型抓拍状态，返回cmdId
     * @param did
     * @param channelId
     * @param back
     * @return cmdId
     */
    public short getPeopleDetectByCmdId(String did,int channelId, CmdCallback back){
        String cmd = new Cmd(CMD_PEOPLE_DETECT).get().channel(channelId).build();
        // cmd902Serial sends the request and yields its command id. The callback can only be
        // registered after this call, because the id does not exist before the send.
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId,back);
        // The id is handed back to the caller. The void methods further down discard it after
        // registering.
        return cmdId;
    }

    /**
     * 配置人型抓拍状态，返回cmdId
     * @param did
     * @param channelId
     * @param back
     * @return cmdId
     */
    public short putPeopleDetectByCmdId(String did, int channelId, String params, CmdCallback back){
        String cmd = new Cmd(CMD_PEOPLE_DETECT).put().channel(channelId).params(params).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId,back);
        return cmdId;
    }

    /**
     * 获取人型抓拍状态，返回cmdId
     * @param did
     * @param channelId
     * @param back
     * @return cmdId
     */
    public short getPeopleDetectV1ByCmdId(String did,int channelId, CmdCallback back){
        String cmd = new Cmd(CMD_PEOPLE_DETECT_V1).get().channel(channelId).build();
        // Same send-then-register sequence as getPeopleDetectByCmdId, against the V1 template.
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId,back);
        return cmdId;
    }
    /**
     * 配置人型抓拍状态，返回cmdId
     * @param did
     * @param channelId
     * @param back
     * @return cmdId
     */
    public short putPeopleDetectV1ByCmdId(String did, int channelId, String params, CmdCallback back){
        String cmd = new Cmd(CMD_PEOPLE_DETECT_V1).put().channel(channelId).params(params).build();
        // The params string is passed through unchanged; this method neither builds nor checks it.
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId,back);
        return cmdId;
    }

    /**
     * 获取人型抓拍驻留时间
     * @param did
     * @param channelId
     * @param back
     */
    public void getPeopleDetectStayTime(String did, int channelId, CmdCallback back){
        String cmd = new Cmd(CMD_PEOPLE_DETECT_STAY_TIME).get().channel(channelId).build();
        // The id is used only to register the callback, so callers of this void method cannot
        // refer to the request afterwards.
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId,back);
    }


    /**
     * 获取人型抓拍时间计划
     * @param did
     * @param channelId
     * @param back
     */
    public void getPeopleTrackSchedule(String did, int channelId, CmdCallback back){
        String cmd = new Cmd(CMD_PEOPLE_TRACK_SCHEDULE).get().channel(channelId).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId,back);
    }

    /**
     * 配置人型抓拍时间计划
     * @param did
     * @param channelId
     * @param back
     */
    public void putPeopleTrackSchedule(String did, int channelId, String params, CmdCallback back){
        // PUT counterpart of getPeopleTrackSchedule on the same template. The caller supplies the
        // whole schedule as the params string.
        String cmd = new Cmd(CMD_PEOPLE_TRACK_SCHEDULE).put().channel(channelId).params(params).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId,back);
    }

    /**
     * 配置驻留时间
     * @param did
     * @param channelId
     * @param back
     */
    public void putStayTime(String did, int channelId, String params, CmdCallback back){
        // Writes to the same stay-time template that getPeopleDetectStayTime reads, so the two
        // methods form a read/write pair for one setting.
        String cmd = new Cmd(CMD_PEOPLE_DETECT_STAY_TIME).put().channel(channelId).params(params).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId,back);
    }

    /**
     * 获取识巡逻列表
     * @param did
     * @param channelId
     * @param back
     */
    public void getWatchCarePreset(String did, int channelId, CmdCallback back){
        String cmd = new Cmd(CMD_WATCH_CARE_PRESET).get().channel(channelId).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId,back);
    }

    /**
     * 获取巡逻属性
     * @param did
     * @param channelId
     * @param back
     */
    public void getWatchCarePresetAttribute(String did, int channelId,CmdCallback back){
        String cmd = new Cmd(CMD_WATCH_CARE_PRESET_ATTRIBUTE).get().channel(channelId).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId,back);
    }

    /**
     * 设置巡逻列表
     * @param did
     * @param channelId
     * @param params
     * @param back
     */
    public void putWatchCarePreset(String did, int channelId, String params,CmdCallback back){
        // Shares its template with getWatchCarePreset. The attribute methods below use a separate
        // template under the same /PTZ root.
        String cmd = new Cmd(CMD_WATCH_CARE_PRESET).put().channel(channelId).params(params).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId,back);
    }

    /**
     * 设置巡逻属性
     * @param did
     * @param channelId
     * @param params
     * @param back
     */
    public void putWatchCarePresetAttribute(String did, int channelId, String params, CmdCallback back){
        String cmd = new Cmd(CMD_WATCH_CARE_PRESET_ATTRIBUTE).put().channel(channelId).params(params).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId,back);
    }

    /**
     * 巡逻列表校验
     * @param did
     * @param channelId
     * @param back
     */
    public void putCalibration(String did, int channelId, CmdCallback back){
        // A PUT with no params call, so the request carries only the path and the channel.
        String cmd = new Cmd(CMD_CALIBRATION).put().channel(channelId).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId,back);
    }

    /**
     * 获取车型抓拍配置
     * @param did
     * @param channelId
     * @param back
     */
    public void getCarDetect(String did, int channelId, CmdCallback back){
        String cmd = new Cmd(CMD_CAR_DETECT).get().channel(channelId).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId,back);
    }

    /**
     * 配置车型抓拍
     * @param did
     * @param channelId
     * @param params
     * @param back
     */
    public void putCarDetect(String did, int channelId, String params, CmdCallback back){
        // Car and animal detection follow the same get/put pattern as the people-track schedule,
        // each on its own template.
        String cmd = new Cmd(CMD_CAR_DETECT).put().channel(channelId).params(params).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId,back);
    }

    /**
     * 获取动物特征抓拍
     * @param did
     * @param channelId
     * @param back
     */
    public void getAnimalDetect(String did, int channelId, CmdCallback back){
        String cmd = new Cmd(CMD_ANIMAL_DETECT).get().channel(channelId).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId,back);
    }

    /**
     * 配置动物特征抓拍
     * @param did
     * @param channelId
     * @param params
     * @param back
     */
    public void putAnimalDetect(String did, int channelId, String params, CmdCallback back){
        // Last of the send-then-register pairs. The params string goes to the device exactly as
        // the caller passes it.
        String cmd = new Cmd(CMD_ANIMAL_DETECT).put().channel(channelId).params(params).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId,back);
    }
}
