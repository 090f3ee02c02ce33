/*
 * Callback interface through which device replies reach the app. Nearly every method takes the
 * device id did, the reply body as a String param and a short seq, and the method name tells which
 * reply arrived. The replies cover PTZ, SD card, codec, network and Wi-Fi, OSD, motion detection,
 * recording and playback, upgrade, talk and audio, and authentication. A few methods break that
 * shape and carry raw bytes, an int status, a caller-supplied listener, or no arguments at all.
 */
package com.welteren.gcd10000.core.P2PInterface;

import com.welteren.gcd10000.core.DevRetCallback;

/**
 * Implementations must provide every method, because none of them has a default body.
 */
public interface ISettingListener {
    void retCallCTL(String did, String param, short seq);

    void retCallSTOP(String did, String param, short seq);

    void retPTZCap(String did, String param, short seq);

    void retPTZNormal(String did, String param, short seq);

    void retGetSDcardInfo(String did, String param, short seq);

    void retFormatSDcard(String did, String param, short seq);

    void retGetSDcardFormattingProcess(String did, String param, short seq);

    /**
     * Methods named get or set here receive replies exactly like the ret-prefixed ones, with the
     * same did, param and seq arguments, so the prefix alone does not mark a different kind of
     * call.
     */
    void getNetcardInfo(String did, String param, short seq);

    void getCodecCfg(String did, String param, short seq);

    void setCodecCfg(String did, String param, short seq);

    void getLight(String did, String param, short seq);

    void setLight(String did, String param, short seq);

    void retDeviceInfo(String did, String param, short seq);

    void getDeviceVersion(String did, String param, short seq);

    void getUpgradeStatus(String did, String param, short seq);

    void setDeviceUpdate(String did, String param, short seq);

    void startUpgrade(String did, String param, short seq);

    void stopUpgrade(String did, String param, short seq);

    void remoteReboot(String did, String param, short seq);

    void resumeFactory(String did, String param, short seq);

    void getOSD(String did, String param, short seq);

    void setOSD(String did, String param, short seq);

    void getNetcfg(String did, String param, short seq);

    void setNetcfg(String did, String param, short seq);

    void setChannelList(String did, String param, short seq);

    void getChannelList(String did, String param, short seq);

    void getChanelStatusList(String did, String param, short seq);

    void getMotion(String did, String param, short seq);

    void setMotion(String did, String param, short seq);

    void getDetectedDeviceList(String did, String param, short seq);

    void retClientStreamList(String did, String param, short seq);

    void retOpenStream(String did, String param, short seq);

    void retCloseStream(String did, String param, short seq);

    void getDST(String did, String param, short seq);

    void setDST(String did, String param, short seq);

    void retGetRecordSchedule(String did, String param, short seq);

    void retSetRecordSchedule(String did, String param, short seq);

    void retGetRecordInfoByMonth(String did, String param, short seq);

    void retGetRecordinfoByDay(String did, String param, short seq);

    /**
     * Overload of the by-day record reply that passes the result to a
     * DevRetCallback.GetRecordInfoByDayListener given by the caller, in place of a seq.
     */
    void retGetRecordinfoByDay(String did, final String param, DevRetCallback.GetRecordInfoByDayListener getRecordInfoByDayListener);

    void retPTZCruise(String did, String param, short seq);

    void retPTZTrack(String did, String param, short seq);

    void retPTZPreset(String did, String param, short seq);

    void retSetDeviceTime(String did, String param, short seq);

    void retGetDeviceTime(String did, String param, short seq);

    void getEmailSetting(String did, String param, short seq);

    void setEmailSetting(String did, String param, short seq);

    void retSetDeviceQuality(String did, String param, short seq);

    void retGetDeviceQuality(String did, String param, short seq);

    void getWifiInfo(String did, String param, short seq);

    void setWifiInfo(String did, String param, short seq);

    void setWifiInfoV2(String did, String param, short seq);

    void retGetIRcutSetting(String did, String param, short seq);

    void retSetIRcutSetting(String did, String param, short seq);

    void retPlaybackStart(String did, String param, short seq);

    void retPlaybackSpeed(String did, String param, short seq);

    void retPlaybackPause(String did, String param, short seq);

    void retPlaybackRemove(String did, String param, short seq);

    void retPlaybackSeek(String did, String param, short seq);

    void retPlaybackClose(String did, String param, short seq);

    void getAPList(String did, String param, short seq);

    void enterAPMode(String did, String param, short seq);

    void message(String did, String param, short seq);

    void speak(String did, String param, short seq);

    void startTalk(String did, String param, short seq);

    void stopTalk(String did, String param, short seq);

    void retAuth(String did, String param, short seq);

    void retStartDownload(String did, String param, short seq);

    void retStopDownload(String did, String param, short seq);

    void getVencPrompt(String did, String param, short seq);

    void setVencPrompt(String did, String param, short seq);

    void getMirrorMode(String did, String param, short seq);

    void setMirrorMode(String did, String param, short seq);

    void retEventSub(String did, String param, short seq);

    void retEventUnSub(String did, String param, short seq);

    void retGetFirewareDescList(String did, String param, short seq);

    void retModifyPwd(String did, String param, short seq);

    void retTooManyClient(String did, String param, short seq);

    void messageEx(String did, String param, short seq);

    void getSetConfigByHttp(String did, String param, short seq);

    /**
     * Unlike the other replies, the payload arrives as a byte array with two separate int counts,
     * length and size, instead of a String param.
     */
    void getScreenShotByHttp(String did, byte[] data,int length,int size, short seq);

    void retAuthV2(String did, String param, short seq);

    void retModifyPwdByToken(String did, String param, short seq);

    void retMsgNotify(String did, String param, short seq);

    void retCallStart(String did, String param, short seq);

    void retDownload(String did, String param, short seq);


    //退出录像回放
    void retLocalPlaybackFinish();

    //通知搜图完毕
    void retRemoteImageDownloadFinish();

    /**
     * These status callbacks carry only the device id and an int status, with no param string and
     * no seq.
     */
    void vRetGetDeviceStatus(String did, int status);

    void vRetGetDeviceServerStatus(String did, int status);

    void vRetGetDeviceServerOffline(String did,int status);

    void vRetGetWakeupStatus(String did,int status);
    // 设备请求抓拍
    void retSnapshot(String did, byte[] data_len, short seq);
    //音频暂停
    void retAudioStop(String did, String param, short seq);
    //音频播放
    void retAudioStart(String did, String param, short seq);
    //获取设备能力
    void retDeviceCap(String did, String param, short seq);
    //最大播放路数
    void retPlaybackManageChannel(String did, String param, short seq);

    //录像回放控制
    void retPlaybackCtl(String did, String param, short seq);

    //回放插入
    void retPlaybackInsert(String did, String param, short seq);

}
