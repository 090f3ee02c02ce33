/*
 * Builds requests for a device's algorithm features and sends each one through
 * addCmdCallbackByCmdId together with a CmdCallback. Each feature call first forms an inner
 * command text, usually a GET or PUT verb plus a device path. getParams Base64-encodes that text
 * and wraps it, with the feature's XML payload, in an AlgoCustom document. That document becomes
 * the params of a PUT to /System/AlgoCustom, wrapped by CmdUtils.cmd902Serial for the given device
 * id. So a feature path is never the outer command; it travels inside the envelope.
 */
package com.velleno.p6slite.mall.cmd;

import android.util.Base64;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class CmdAlgoCustom extends BaseCmd {

    public CmdAlgoCustom(CmdManager cmdManager) {
        super(cmdManager);
    }

    /**
     * Paths named here end up Base64-encoded inside the AlgoCustomUrl element built by getParams;
     * only CMD_ALGO_CUSTOM is sent as the outer path.
     */
    public static final String CMD_ALGO_MALL_FACEIDENTIFY = "/System/AlgoMallFaceRecognition";  // 人脸识别
    public static final String CMD_ALGO_MALL_FIRE_DETECT = "/System/AlgoMallFireDetect";   // 火焰检测
    public static final String CMD_ALGO_MALL_PETIDENTIFY = "/System/AlgoMallPetIdentify";   // 宠物识别
    public static final String CMD_ALGO_MALL_QUERY_ALL_RECENT_FACE = "/System/AlgoMallQueryAllRecentFace";   //queryAllRecentFace
    public static final String CMD_ALGO_MALL_QUERY_ALL_FACE_WHITE_LIST = "/System/AlgoMallQueryAllFaceWhiteList";   //queryAllFaceWhiteList
    public static final String CMD_ALGO_MALL_IMAGE_QUALITY_INSPECT = "/System/AlgoMallImageQualityInspect";   //图片质量检测
    public static final String CMD_ALGO_MALL_ADD_FACE_TO_WHITE_LIST = "/System/AlgoMallAddFaceToWhiteList";   //添加人脸到白名单
    public static final String CMD_ALGO_MALL_DELETE_FACE_FROM_WHITE_LIST = "/System/AlgoMallDeleteFaceFromWhiteList";   //从白名单删除人脸
    public static final String CMD_ALGO_MALL_MODIFY_FACE_INFO = "/System/AlgoMallModifyFaceInfo";   //修改人脸信息
    public static final String CMD_PUSH_EVENT_INTERVAL = "/System/%s/PushEventInterval";  //推送信息间隔
    public static final String CMD_ALGO_MALL_FALLDETECT = "/System/AlgoMallFallDetect";  //跌倒检测
    public static final String CMD_ALGO_MALL_SERVER_INFO = "/System/CloudUpgradeServerInfo";  //升级服务器信息
    public static final String CMD_ALGO_MALL_SERVER_URL = "/System/AlgoMallServerURL";  //算法服务器地址
    public static final String CMD_ALGO_MALL_FIRMWARE_LIST = "/System/CloudUpgradeFirmwareList";  //固件列表
    public static final String CMD_ALGO_MALL_START_UPGRADE = "/System/CloudUpgradeDownloadStartV1";  //算法升级
    public static final String CMD_ALGO_MALL_DOWNLOAD_STATUS = "/System/CloudUpgradeDownloadStatus";  //下载状态
    public static final String CMD_ALGO_CUSTOM = "/System/AlgoCustom";
    private static final String PUT_CUSTOM_AUDIO = "/System/DeviceCustomFunction";
    public static final String CMD_ONE_CLICK_TEASE_PET = "/System/OneClickTeasePet";
    public static final String CMD_SUB_PROCESS_STATUS = "/System/AlgoMallAISubProcessStatus";
    public static final String CMD_ALGO_MALL_ENABLE_CONFIG = "/System/AlgoEnableConfig";
    public static final String CMD_ALGO_MALL_PKG_INFO= "/System/AlgoPkgInfo";

    /**
     * 经 AlgoCustom 以 PUT 下发
     */
    public void putAlgoCustomInfoByCmdId(String did, String params, CmdCallback callback){
        // Sends params, normally the AlgoCustom document from getParams, as a PUT on
        // CMD_ALGO_CUSTOM for device did, and registers callback for it through
        // addCmdCallbackByCmdId.
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, new Cmd(CMD_ALGO_CUSTOM).put().params(params).build()), callback);
    }
    /**
     * 经 AlgoCustom 以 PUT 下发
     */
    public void getAlgoCustomInfoByCmdId(String did, String params, CmdCallback callback){
        // Builds the same outer PUT as putAlgoCustomInfoByCmdId, so the two give the same request.
        // What the feature calls vary is the GET or PUT text inside params.
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, new Cmd(CMD_ALGO_CUSTOM).put().params(params).build()), callback);
    }

    public static String getParamsBody(String params){
        LogUtils.e("rzk", "content: " +  params);
        // Base64.DEFAULT breaks its output into lines and ends it with a newline, so removing
        // every newline leaves one unbroken line. getBytes uses the platform charset, which is
        // UTF-8 on Android.
        String content_base64 = Base64.encodeToString(params.getBytes(), Base64.DEFAULT).replaceAll("\n","");
        return content_base64;
    }
    /**
     * @param cmd  cmd命令
     * @param xml 后续传入的参数
     * @return AlgoCustom 报文
     */
    public String getParams(String cmd, String xml) {
        // The verb-and-path text, such as "GET /System/AlgoMallPetIdentify", is encoded with
        // NO_WRAP so it stays on one line inside AlgoCustomUrl.
        byte[] urlBytes = Base64.encode(cmd.getBytes(), Base64.NO_WRAP);
        // xml is inserted as it is, without escaping, so it must already be valid XML content or
        // empty; an empty xml gives an empty AlgoCustomXml element.
        String texts = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                "<AlgoCustom version=\"1.0\">\n" + "<AlgoCustomUrl>"
                + new String(urlBytes) + "</AlgoCustomUrl>\n" +
                "<AlgoCustomXml>" + xml + "</AlgoCustomXml>\n" +
                "</AlgoCustom>";
        return texts;

    }

    public void getAlgoMallPetIdentify (String did, CmdCallback callback){
        String cmd = CMD_ALGO_MALL_PETIDENTIFY;
        String xml = "";
        // A GET with no payload: getParams puts an empty AlgoCustomXml element into the envelope.
        getAlgoCustomInfoByCmdId(did, getParams("GET " + cmd, xml), callback);
    }

    public void getAlgoMallFaceRecognition (String did, CmdCallback callback){
        String cmd = CMD_ALGO_MALL_FACEIDENTIFY;
        String xml = "";
        getAlgoCustomInfoByCmdId(did, getParams("GET " + cmd, xml), callback);
    }



    public void getAlgoMallFireDetect (String did, CmdCallback callback){
        String cmd = CMD_ALGO_MALL_FIRE_DETECT;
        String xml = "";
        getAlgoCustomInfoByCmdId(did, getParams("GET " + cmd, xml), callback);
    }

    /**
     * Unlike the plain getters, here the caller supplies the payload that travels with the GET.
     */
    public void getAlgoMallQueryAllRecentFace (String did, String xml, CmdCallback callback){
        String cmd = CMD_ALGO_MALL_QUERY_ALL_RECENT_FACE;
        getAlgoCustomInfoByCmdId(did, getParams("GET " + cmd, xml), callback);
    }

    public void getAlgoMallQueryAllFaceWhiteList (String did, String xml, CmdCallback callback){
        String cmd = CMD_ALGO_MALL_QUERY_ALL_FACE_WHITE_LIST;
        getAlgoCustomInfoByCmdId(did, getParams("GET " + cmd, xml), callback);
    }



    public void getAlgoMallImageQualityInspect (String did, String xml, CmdCallback callback){
        String cmd = CMD_ALGO_MALL_IMAGE_QUALITY_INSPECT;
        getAlgoCustomInfoByCmdId(did, getParams("GET " + cmd, xml), callback);
    }

    /**
     * The verb inside the envelope is PUT even though it goes through getAlgoCustomInfoByCmdId;
     * the outer command is the same either way.
     */
    public void putAlgoMallAddFaceToWhiteList (String did, String xml, CmdCallback callback){
        String cmd = CMD_ALGO_MALL_ADD_FACE_TO_WHITE_LIST;
        getAlgoCustomInfoByCmdId(did, getParams("PUT " + cmd, xml), callback);
    }

    public void putAlgoMallDeleteFaceFromWhiteList (String did, String xml, CmdCallback callback){
        String cmd = CMD_ALGO_MALL_DELETE_FACE_FROM_WHITE_LIST;
        getAlgoCustomInfoByCmdId(did, getParams("PUT " + cmd, xml), callback);
    }

    public void putAlgoMallModifyFaceInfo (String did, String xml, CmdCallback callback){
        String cmd = CMD_ALGO_MALL_MODIFY_FACE_INFO;
        getAlgoCustomInfoByCmdId(did, getParams("PUT " + cmd, xml), callback);
    }



    public void getPushEventInterval(String did, CmdCallback callback)  {
        String cmd=CMD_PUSH_EVENT_INTERVAL;
        String xml = "";
        getAlgoCustomInfoByCmdId(did, getParams("GET " + cmd, xml), callback);
    }

    public void putAlgoMallPetIdentify (String did, String xml, CmdCallback callback){
        String cmd = CMD_ALGO_MALL_PETIDENTIFY;
        putAlgoCustomInfoByCmdId(did, getParams("PUT " + cmd, xml),callback);
    }

    public void putPushEventInterval(String did, String xml, CmdCallback callback) {
        String cmd= CMD_PUSH_EVENT_INTERVAL;
        putAlgoCustomInfoByCmdId(did, getParams("PUT " + cmd, xml), callback);
    }

    public void putAlgoMallFaceRecognitionInfo (String did, String xml, CmdCallback callback){
        String cmd = CMD_ALGO_MALL_FACEIDENTIFY;
        putAlgoCustomInfoByCmdId(did, getParams("PUT " + cmd, xml), callback);
    }

    public void putAlgoMallFireDetectInfo (String did, String xml, CmdCallback callback){
        String cmd = CMD_ALGO_MALL_FIRE_DETECT;
        putAlgoCustomInfoByCmdId(did, getParams("PUT " + cmd, xml), callback);
    }

    public void getAlgoMallFallDetect(String did, CmdCallback callback) {
        String cmd=CMD_ALGO_MALL_FALLDETECT;
        getAlgoCustomInfoByCmdId(did, getParams("GET " + cmd, ""), callback);
    }

    public void putAlgoMallFallDetect(String did, String xml, CmdCallback callback) {
        String cmd = CMD_ALGO_MALL_FALLDETECT;
        putAlgoCustomInfoByCmdId(did, getParams("PUT " + cmd, xml), callback);
    }



    public void putAlgoMallServerInfo (String did, String xml, CmdCallback callback){
        String cmd = CMD_ALGO_MALL_SERVER_INFO;
        putAlgoCustomInfoByCmdId(did, getParams("PUT " + cmd, xml), callback);
    }
    /**
     * The envelope carries GET but is sent through the put variant, which builds the same outer
     * command.
     */
    public void getAlgoMallServerInfo (String did, CmdCallback callback){
        String cmd = CMD_ALGO_MALL_SERVER_INFO;
        putAlgoCustomInfoByCmdId(did, getParams("GET " + cmd,""), callback);
    }

    /**
     * 获取固件列表信息
     */
    public void getAlgoMallFirmwareList(String did, CmdCallback callback) {
        String cmd = CMD_ALGO_MALL_FIRMWARE_LIST;
        // Same pattern as the other plain getters: GET text with an empty payload, and the result
        // comes back only through callback.
        getAlgoCustomInfoByCmdId(did, getParams("GET " + cmd,""), callback);
    }

    /**
     * 升级算法
     */
    public void putAlgoMallStartUpgrade(String did, String xml, CmdCallback callback) {
        String cmd = CMD_ALGO_MALL_START_UPGRADE;
        putAlgoCustomInfoByCmdId(did, getParams("PUT " + cmd, xml), callback);
    }

    /**
     * 获取下载状态
     */
    public void getAlgoMallDownloadStatus(String did, String passport, String algoType, CmdCallback callback) {
        // Here the inner command text does not use a "GET " prefix. It comes from the Cmd builder
        // with Passport and AlgoType as parameters, and that built string is what gets
        // Base64-encoded into AlgoCustomUrl.
        Map<String, String> map = new HashMap<>();
        map.put("Passport", passport);
        map.put("AlgoType", algoType);
        getAlgoCustomInfoByCmdId(did, getParams(new Cmd(CMD_ALGO_MALL_DOWNLOAD_STATUS).get().params(map).build(),""), callback);
    }

    /**
     * 获取升级结果
     */
    public void getAlgoMallUpgradeResult(String did, String passport, String algoType, CmdCallback callback) {
        // The path is a local constant here; otherwise the request is built like
        // getAlgoMallDownloadStatus.
        String CMD_ALGO_MALL_UPGRADE_RESULT = "/System/CloudUpgradeResult";
        Map<String, String> map = new HashMap<>();
        map.put("Passport", passport);
        map.put("AlgoType", algoType);
        getAlgoCustomInfoByCmdId(did, getParams(new Cmd(CMD_ALGO_MALL_UPGRADE_RESULT).get().params(map).build(),""), callback);
    }

    /**设置自定义语音提示音*/
    public void putAudioCustom(String sn,String params,CmdCallback callback){
        // Uses PUT_CUSTOM_AUDIO, the only private path in this class, and sends params as the
        // envelope payload for device sn.
        putAlgoCustomInfoByCmdId(sn, getParams("PUT " + PUT_CUSTOM_AUDIO, params),callback);
    }

    /**设置一键逗宠*/
    public void putOneClickTeasePet(String sn,String params,CmdCallback callback){
        putAlgoCustomInfoByCmdId(sn, getParams("PUT " + CMD_ONE_CLICK_TEASE_PET, params),callback);
    }

    /**
     * 获取算法子进程状态
     */
    public void getAlgoMallAISubProcessStatus(String did, String queryState, CmdCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("QueryState", queryState);
        // QueryState is the single parameter of the Cmd-built inner command, and the payload is
        // empty.
        getAlgoCustomInfoByCmdId(did, getParams(new Cmd(CMD_SUB_PROCESS_STATUS).get().params(map).build(), ""),callback);
    }

    /**
     * 算法服务器地址
     */
    public void getAlgoMallServerURL(String did, CmdCallback callback) {
        getAlgoCustomInfoByCmdId(did, getParams("GET " + CMD_ALGO_MALL_SERVER_URL,""), callback);
    }
    public void putAlgoMallServerURL(String did, String xml, CmdCallback callback) {
        // The caller's xml becomes the AlgoCustomXml payload of the PUT.
        putAlgoCustomInfoByCmdId(did, getParams("PUT " + CMD_ALGO_MALL_SERVER_URL, xml), callback);
    }

    /**
     * 算法服务开启配置
     */
    public void getAlgoMallEnableConfig(String did, CmdCallback callback) {
        getAlgoCustomInfoByCmdId(did, getParams("GET " + CMD_ALGO_MALL_ENABLE_CONFIG,""), callback);
    }
    public void putAlgoMallEnableConfig(String did, String xml, CmdCallback callback) {
        // The caller's xml becomes the AlgoCustomXml payload of the PUT.
        putAlgoCustomInfoByCmdId(did, getParams("PUT " + CMD_ALGO_MALL_ENABLE_CONFIG, xml), callback);
    }

    /**
     * 获取算法包信息
     */
    public void getAlgoMallPkgInfo(String did, CmdCallback callback) {
        getAlgoCustomInfoByCmdId(did, getParams("GET " + CMD_ALGO_MALL_PKG_INFO,""), callback);
    }
}
