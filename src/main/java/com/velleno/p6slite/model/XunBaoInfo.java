/*
 * Gson-mapped record of one card's details, with each field bound to the JSON key of the same
 * name. Dates and times are kept as raw strings and are not parsed here. Many numeric codes have a
 * matching ...Str field that holds display text. Each member of a pair is filled independently
 * from its own key, so nothing here keeps the two in step.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

public class XunBaoInfo {

    @SerializedName("activationDate")//激活日期
    public String activationDate;

    @SerializedName("apn")//接入点名称
    public String apn;

    @SerializedName("bundlingImei")//绑定的imei
    public String bundlingImei;

    @SerializedName("cardModel")//卡型号
    public String cardModel;

    @SerializedName("cardModelStr")//卡型号
    public String cardModelStr;

    @SerializedName("cardNumber")
    public String cardNumber;

    @SerializedName("cardPackageId")
    public String cardPackageId;
    @SerializedName("cardPassword")
    public String cardPassword;

    @SerializedName("carrierOperationStr")
    public String carrierOperationStr;

    /**
     * Its display counterpart is carrierOperationStr, whose name does not follow the ...Str
     * pattern used by the other pairs.
     */
    @SerializedName("carrierOperator")
    public int carrierOperator;

    @SerializedName("cdPoolId")
    public String cdPoolId;

    @SerializedName("city")
    public String city;

    @SerializedName("eid")
    public String eid;

    @SerializedName("finallyCloseBy")
    public String finallyCloseBy;

    @SerializedName("finallyCloseReason")//最终关闭原因
    public String finallyCloseReason;

    @SerializedName("finallyCloseTime")//最终关闭时间
    public String finallyCloseTime;

    @SerializedName("h5Url")
    public String h5Url;

    /**
     * Three ICCID fields sit side by side: iccid, realIccid and tempIccid. They are separate keys
     * with no link between them in this class.
     */
    @SerializedName("iccid")
    public String iccid;

    @SerializedName("imei")
    public String imei;

    @SerializedName("imsi")
    public String imsi;

    @SerializedName("lastCloseTime")
    public String lastCloseTime;

    @SerializedName("networkGrade")
    public int networkGrade;

    @SerializedName("networkGradeStr")
    public String networkGradeStr;

    @SerializedName("networkStatus")
    public int networkStatus;

    @SerializedName("networkStatusStr")
    public String networkStatusStr;

    @SerializedName("packageEndTime")//套餐结束时间
    public String packageEndTime;

    @SerializedName("packageGroupId")
    public int packageGroupId;

    @SerializedName("packageName")//套餐名称
    public String packageName;

    /**
     * Quantities are stored as doubles. A key absent from the JSON leaves 0.0, which cannot be
     * told apart from a real zero.
     */
    @SerializedName("packageTraffic")//流量总量
    public double packageTraffic;

    @SerializedName("packageVoice")//总量
    public double packageVoice;

    @SerializedName("productType")
    public int productType;

    @SerializedName("productTypeStr")
    public String productTypeStr;

    @SerializedName("realIccid")
    public String realIccid;

    @SerializedName("realnameStatus")
    public int realnameStatus;

    @SerializedName("realnameStatusStr")
    public String realnameStatusStr;

    @SerializedName("realnameTime")
    public String realnameTime;

    @SerializedName("remarks")
    public String remarks;

    /**
     * Unlike the other coded fields, renewable is a String rather than an int.
     */
    @SerializedName("renewable")
    public String renewable;

    @SerializedName("renewableStr")
    public String renewableStr;

    @SerializedName("segmentNum")
    public int segmentNum;

    @SerializedName("servicePassword")
    public String servicePassword;

    @SerializedName("settlementMode")
    public String settlementMode;

    @SerializedName("settlementModeStr")
    public String settlementModeStr;

    /**
     * Integer fields missing from the JSON default to 0, so a zero status cannot be told apart
     * from an absent one.
     */
    @SerializedName("status")
    public int status;

    @SerializedName("statusStr")//状态
    public String statusStr;

    @SerializedName("tempIccid")
    public String tempIccid;

    /**
     * An integer code that goes with the traffic amounts. Read it together with them, since the
     * doubles carry no unit of their own.
     */
    @SerializedName("trafficUnit")//流量单位
    public int trafficUnit;

    @SerializedName("useTraffic")//使用流量
    public double useTraffic;

    @SerializedName("useTrafficHis")//历史使用
    public double useTrafficHis;

    @SerializedName("useVoice")
    public double useVoice;

    @SerializedName("useVoiceHis")
    public double useVoiceHis;

    @SerializedName("voiceStatus")
    public int voiceStatus;

    @SerializedName("voiceStatusStr")
    public String voiceStatusStr;

}
