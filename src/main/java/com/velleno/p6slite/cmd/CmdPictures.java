/*
 * Static helpers for per-channel picture settings on a device: motion, people and face detection,
 * motion regions, the time OSD and the multi-line custom OSD. Each get or put builds its path with
 * Cmd, adds the channel and, for puts, the caller's XML. It then hands the URL to CmdUtils.cmd902
 * with a response action string. Nothing is returned; replies arrive later under that action. The
 * TAG_ and RESPONSE_ strings are element names kept beside the paths, and no method in this class
 * uses them.
 */
package com.velleno.p6slite.cmd;

public class CmdPictures {
    /**
     * 移动侦测、云台误检测等的图片叠加配置
     */
    public static final String CMD_MOTION = "/Pictures/%s/Motion";
    /**
     * 对人检测的图片叠加配置
     */
    public static final String CMD_PEOPLE_DETECT = "/Pictures/%s/PeopleDetect";

    /**
     * PeopleDetectV1 and FaceDetect are separate paths from PeopleDetect, each with the channel in
     * its %s slot.
     */
    public static final String CMD_PEOPLE_DETECT_V1 = "/Pictures/%s/PeopleDetectV1";
    public static final String CMD_FACE_DETECT = "/Pictures/%s/FaceDetect";
    public static final String CMD_MOTION_REGIONS_V2 = "/Pictures/%s/Motion/RegionsV2";
    /**
     * 时间水印
     */
    public static final String CMD_OSD = "/Pictures/%s/OSD";
    /**
     * 自定义水印
     */
    public static final String CMD_MULTI_OSD_V2 = "/Pictures/%s/MultiOSDV2";

    /**
     * This is the bare element name, without the /Pictures/%s prefix the path carries.
     */
    public static final String TAG_PEOPLE_DETECT_V1 = "PeopleDetectV1";
    /**
     * 时间水印tag
     */
    public static final String TAG_OSD = "OSD";

    /**
     * RESPONSE_OSD has the same value as TAG_OSD; only the names differ.
     */
    public static final String RESPONSE_OSD = "OSD";
    /**
     * 自定义水印多层tag
     */
    public static final String TAG_MULTI_OSD_V2 = "MultiLineOSD";

    /**
     * Unlike the OSD pair, these two differ: the tag is MultiLineOSD, while the response name is
     * MultiOSDV2.
     */
    public static final String RESPONSE_MULTI_OSD_V2 = "MultiOSDV2";

    /**
     * The response string goes straight to cmd902 as its callback action. The method neither waits
     * nor returns a result, and every getter below works the same way.
     */
    public static void getMotion(String did, int channel, String response) {
        String url = new Cmd(CMD_MOTION).get().channel(channel).build();
        CmdUtils.cmd902(did, url, response);
    }

    /**
     * xmlParams is attached unchanged. Each put below differs from its getter only by put() and
     * this parameter.
     */
    public static void putMotion(String did, int channel, String xmlParams, String response) {
        String url = new Cmd(CMD_MOTION).put().channel(channel).params(xmlParams).build();
        CmdUtils.cmd902(did, url, response);
    }


    public static void getPeopleDetect(String did, int channel, String response) {
        String url = new Cmd(CMD_PEOPLE_DETECT).get().channel(channel).build();
        CmdUtils.cmd902(did, url, response);
    }

    public static void putPeopleDetect(String did, int channel, String xmlParams, String response) {
        String url = new Cmd(CMD_PEOPLE_DETECT).put().channel(channel).params(xmlParams).build();
        CmdUtils.cmd902(did, url, response);
    }

    public static void getPeopleDetectV1(String did, int channel, String response) {
        String url = new Cmd(CMD_PEOPLE_DETECT_V1).get().channel(channel).build();
        CmdUtils.cmd902(did, url, response);
    }

    public static void putPeopleDetectV1(String did, int channel, String xmlParams, String response) {
        String url = new Cmd(CMD_PEOPLE_DETECT_V1).put().channel(channel).params(xmlParams).build();
        CmdUtils.cmd902(did, url, response);
    }

    public static void getFaceDetect(String did, int channel, String response) {
        String url = new Cmd(CMD_FACE_DETECT).get().channel(channel).build();
        CmdUtils.cmd902(did, url, response);
    }

    public static void putFaceDetect(String did, int channel, String xmlParams, String response) {
        String url = new Cmd(CMD_FACE_DETECT).put().channel(channel).params(xmlParams).build();
        CmdUtils.cmd902(did, url, response);
    }

    /**
     * RegionsV2 nests under Motion, so channel 2 gives /Pictures/2/Motion/RegionsV2.
     */
    public static void getMotionRegionsV2(String did, int channel, String response) {
        String url = new Cmd(CMD_MOTION_REGIONS_V2).get().channel(channel).build();
        CmdUtils.cmd902(did, url, response);
    }

    public static void putMotionRegionsV2(String did, int channel, String xmlParams, String response) {
        String url = new Cmd(CMD_MOTION_REGIONS_V2).put().channel(channel).params(xmlParams).build();
        CmdUtils.cmd902(did, url, response);
    }

    public static void getOSD(String did, int channel, String response) {
        String url = new Cmd(CMD_OSD).get().channel(channel).build();
        CmdUtils.cmd902(did, url, response);
    }

    /**
     * 发送时间水印参数
     *
     * @param did       设备id
     * @param channel   通道号
     * @param xmlParams xml参数
     * @param response  响应id
     */
    public static void putOSD(String did, int channel, String xmlParams, String response) {
        String url = new Cmd(CMD_OSD).put().channel(channel).params(xmlParams).build();
        CmdUtils.cmd902(did, url, response);
    }

    /**
     * Reads the multi-line custom OSD that putMultiOSDV2 writes, using the same path.
     */
    public static void getMultiOSDV2(String did, int channel, String response) {
        String url = new Cmd(CMD_MULTI_OSD_V2).get().channel(channel).build();
        CmdUtils.cmd902(did, url, response);
    }

    /**
     * 发送自定义水印参数
     *
     * @param did       设备id
     * @param channel   通道号
     * @param xmlParams xml参数
     * @param response  响应id
     */
    public static void putMultiOSDV2(String did, int channel, String xmlParams, String response) {
        String url = new Cmd(CMD_MULTI_OSD_V2).put().channel(channel).params(xmlParams).build();
        CmdUtils.cmd902(did, url, response);
    }
}
