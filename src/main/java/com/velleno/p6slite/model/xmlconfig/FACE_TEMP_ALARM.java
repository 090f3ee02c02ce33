package com.velleno.p6slite.model.xmlconfig;

/**
 * Each flag is an independent "true"/"false" string. A value of "" means not yet set.
 */
public class FACE_TEMP_ALARM {
    public String ChannelID = "";
    public String VoiceAlert = ""; //语音提示,“false”：无 “true” : 有
    public String DisableWhiteListLinkage = "";//禁止白名单联动，“false”：无 “true” : 有
    public String PushToPhone = "";//推送到手机，“false”：无 “true” : 有
    public String AlarmOut1 = "";//启动报警输出1，“false”：无 “true” : 有
    public String AlarmOut2 = "";//启动报警输出2，“false”：无 “true” : 有
    public String Email = "";//发送邮件，“false”：无 “true” : 有
}
