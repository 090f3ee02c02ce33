/*
 * Holds motion-alarm settings: an enable flag, sensitivity, voice playback, linkage flags, seven
 * day time blocks, optional region and PTZ action lists, and channel masks. toString joins only a
 * subset of these fields, so two objects can print the same while differing in masks, lists, push,
 * voice or other linkage fields.
 */
package com.velleno.p6slite.model.xmlconfig;

import com.velleno.p6slite.model.AlarmSchedule;

import java.io.Serializable;
import java.util.List;

public class MOVE implements Serializable {

    public boolean enable = false;//使能开关
    /**
     * 检测灵敏度，“1”~“5”，等级越高，灵敏度越高
     */
    public String senstive = "";
    /**
     * 0:开关语音报警，1:循环报警
     */
    public String voiceType = "";
    /**
     * 语音播放次数。当VoiceType选为0时，此参数无需设置。
     * @range [1, 5]
     */
    public int voiceCount = 0;
    public boolean mail = false;//发送邮件
    public boolean ftp = false;//上传到FTP
    public boolean snapshot = false;//抓拍图片
    public boolean record = false;//触发录像
    public boolean allday = false;//true:画面移动异常事件作用于全天，false:画面移动异常事件不作用于全天，将使用时间段
    //本地联动时，是否判断具体的区域（球机支持）
    public boolean isRegion = false;
    /**
     * 推送
     */
    public String push = "";
    /**
     * AlarmOut是否启用
     */
    public boolean AlarmOut = false;
    /**
     * 本地蜂鸣器联动
     */
    public boolean alarm = false;
    public String timeBlock_0 = "";
    public String timeBlock_1 = "";
    public String timeBlock_2 = "";
    public String timeBlock_3 = "";
    public String timeBlock_4 = "";
    public String timeBlock_5 = "";
    public String timeBlock_6 = "";

    /**
     * Both lists start as null, not empty, so iterate them only after a null check.
     */
    public List<Region> regionList = null;
    public List<PTZAction> ptzList = null;

    /**
     * 本地全屏联动
     */
    public boolean fullScreen = false;
    /**
     * 本地抓拍联动通道，按位
     */
    public String snapshotMask = "1";
    /**
     * 本地联动录像通道，按位
     */
    public String recordMask = "1";
    public boolean ptz = false;
    /**
     * 本地报警输出通道
     */
    public String AlarmOutMask = "";
    public boolean AlarmMotion = false;
    /**
     * Starts as null, unlike the string fields, which are initialised to empty or "1".
     */
    public AlarmSchedule VoiceAlarmSchedule;

    public static class Region implements Serializable{
        public String ID;
        public String TopLeftX;
        public String TopLeftY;
        public String BottomRightX;
        public String BottomRightY;
    }

    public static class PTZAction implements Serializable{
        public String ChannelID;
        public String ActionName;
        public String ActionNum;
    }

    @Override
    public String toString() {
        // Concatenates values with no separators. For example, enable true and senstive "3"
        // followed by false flags give "true3falsefalse...", so different field values can produce
        // the same string.
        return "" + enable + senstive + mail + ftp + snapshot + record + allday
                + timeBlock_0 + timeBlock_1 + timeBlock_2 + timeBlock_3 + timeBlock_4 + timeBlock_5 + timeBlock_6;
    }
}
