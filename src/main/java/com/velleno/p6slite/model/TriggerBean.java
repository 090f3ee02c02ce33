/*
 * Maps the actions that a triggered alarm can link to: snapshot, beep, record, push, alarm output,
 * notify, full screen, light, face mask, PTZ, mail and FTP. Each action is a static nested bean
 * with an Enable flag; snapshot, record and alarm output also carry a mask string, and PTZ carries
 * an action list. Each JSON key matches its field name. An absent key leaves that action field
 * null, so readers must null-check an action before reading its Enable flag.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class TriggerBean implements Serializable {

    public static class LightAlarmBean implements Serializable {
        // "LightAlarm": {"Enable":true } }
        @SerializedName("Enable")
        public boolean Enable;
    }

    public static class FaceMaskBean implements Serializable {
        // "FaceMask": {"Enable":true } }
        @SerializedName("Enable")
        public boolean Enable;
    }


    public static class SnapshotBean implements Serializable {
        /*"Snapshot": {
				"Enable":true,
				"SnapshotMask":“0000000000000000”, # bit0~bit15,0:不进行抓图，1:进行抓图
			}*/
        @SerializedName("Enable")
        public boolean Enable;

        /**
         * Kept as text made of '0' and '1' characters rather than a number, so callers read or set
         * individual characters themselves.
         */
        @SerializedName("SnapshotMask")
        public String SnapshotMask;
    }

    public static class RecordBean implements Serializable {
        /*"Record": {
				"Enable":true,
				"RecordMask":“0000000000000000”, # bit0~bit15,0:不进行录像，1:进行录像
				}*/
        @SerializedName("Enable")
        public boolean Enable;

        /**
         * Uses the same text mask form as SnapshotMask.
         */
        @SerializedName("RecordMask")
        public String RecordMask;
    }

    /**
     * Enable plus an ordered list of actions, nested first under PTZActionList and then under
     * PTZAction, as in the sample JSON above.
     */
    public static class PTZBean implements Serializable {
      /*  "PTZ" : { "Enable":true,
            "PTZActionList":{
                    "PTZAction":[{"Action":"GoToPresetPoint","PresetPointID":0,"PatrolGroupID":0},
                    {"Action":UP"},{"Action":"Stop"}] } }*/

        public static class PTZActionListBean implements Serializable {
            @SerializedName("PTZAction")
            @JsonAdapter(ListJsonDeserializer.class)
            public List<PTZActionBean> ptzActionList;
        }

        @SerializedName("Enable")
        public boolean Enable;

        @SerializedName("PTZActionList")
        public PTZActionListBean PTZActionList;
    }

    /**
     * Only Enable and the mask are mapped; AlarmOutInterval from the sample has no field, so Gson
     * skips it on reading and never writes it.
     */
    public static class AlarmOutBean implements Serializable {
       /* "AlarmOut": {
				"Enable":true,
				"AlarmOutMask":“0000000000000000”, # bit0~bit15,0:不进行告警输出，1:进行告警输出
                “AlarmOutInterval”: 5 # 0代表和报警持续时间相同，其他值为报警输出持续时间。（单位秒）
   			 }
		}*/

        @SerializedName("Enable")
        public boolean Enable;

        @SerializedName("AlarmOutMask")
        public String AlarmOutMask;
    }


    /**
     * Only Enable is mapped; the sample's Interval key has no field, so Gson ignores it.
     */
    public static class PushBean implements Serializable {
        /* "Push": {
				"Enable":true,
				"Interval": 300         // 推送间隔时间5s-60min 默认30s, 单位秒
         }} */
        @SerializedName("Enable")
        public boolean Enable;
    }

    /**
     * As with PushBean, Interval has no field and is dropped on reading.
     */
    public static class FtpBean implements Serializable {
        /* "Ftp": {
				"Enable":true,
				"Interval": 300         // 推送间隔时间5s-60min 默认30s, 单位秒
         }} */
        @SerializedName("Enable")
        public boolean Enable;
    }

    /**
     * As with PushBean, Interval has no field and is dropped on reading.
     */
    public static class MailBean implements Serializable {
        /* "Mail": {
				"Enable":true,
				"Interval": 300         // 推送间隔时间5s-60min 默认30s, 单位秒
         }}*/
        @SerializedName("Enable")
        public boolean Enable;
    }

    /**
     * As with PushBean, Interval has no field and is dropped on reading.
     */
    public static class NotifyAMSBean implements Serializable {
        /*"NotifyAMS": {
				"Enable":true,
				"Interval": 300         // 推送间隔时间5s-60min 默认30s, 单位秒
         }} */

        @SerializedName("Enable")
        public boolean Enable;
    }

    /**
     * The sample's adjustable Interval is not mapped either, so only Enable passes through this
     * bean.
     */
    public static class FullScreenBean implements Serializable {
        /* "FullScreen": {
				“Enable”： true,
                 “Interval”: 0 // 仅全屏联动可调，0代表和报警持续时间相同
         }} */

        @SerializedName("Enable")
        public boolean Enable;
    }


    public static class BeepAlertBean implements Serializable {
        // "BeepAlert": {"Enable":true } }

        @SerializedName("Enable")
        public boolean Enable;
    }


    @SerializedName("Snapshot")
    public SnapshotBean Snapshot;

    @SerializedName("BeepAlert")
    public BeepAlertBean BeepAlert;

    @SerializedName("Record")
    public RecordBean Record;

    @SerializedName("Push")
    public PushBean Push;

    @SerializedName("AlarmOut")
    public AlarmOutBean AlarmOut;

    @SerializedName("NotifyAMS")
    public NotifyAMSBean NotifyAMS;

    @SerializedName("FullScreen")
    public FullScreenBean FullScreen;

    @SerializedName("LightAlarm") // 传感灯光联动
    public LightAlarmBean LightAlarm;

    @SerializedName("FaceMask")
    public FaceMaskBean FaceMask;

    @SerializedName("PTZ")
    public PTZBean PTZ;

    @SerializedName("Mail")
    public MailBean Mail;

    @SerializedName("Ftp")
    public FtpBean Ftp;
}
