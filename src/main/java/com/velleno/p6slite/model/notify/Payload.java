/*
 * Turns a Base64 payload into fields. The constructor decodes it once and pulls out the TM=, DID=,
 * ET= and CH= segments by fixed offsets or '#' delimiters, then reads a JSON object that follows
 * "#param=". Which JSON keys it reads depends on LinkDeviceType.isLinkUid(did), so DID= is parsed
 * before the param step. Parsed fields that are not found stay null, and the setters simply
 * overwrite what the constructor produced.
 */
package com.velleno.p6slite.model.notify;

import android.text.TextUtils;

import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Payload {

    private String time;//提醒时间
    private String timeType;//时区
    private String did;
    private String eventType;
    private String channel;
    /**
     * Holds the constructor argument exactly as given, which is still Base64 text.
     */
    private String payLoadString;
    private String StartTm;
    private String EndTm;
    private String Count;
    private String mTime;
    private String mUserName;

    public String getStartTm() {
        return StartTm;
    }

    public void setStartTm(String startTm) {
        StartTm = startTm;
    }

    public String getEndTm() {
        return EndTm;
    }

    public void setEndTm(String endTm) {
        EndTm = endTm;
    }

    public String getCount() {
        return Count;
    }

    public void setCount(String count) {
        Count = count;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    /**
     * payLoad must not be null, because getBytes is called on it at once; the decoded bytes are
     * turned into text with the platform default charset.
     */
    public Payload(String payLoad) {
        byte[] s = Base64Util.decode(payLoad.getBytes());
        String data = new String(s);

        this.payLoadString = payLoad;

        // An empty decode leaves every parsed field null and keeps only payLoadString.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        if (data.contains("TM=")) {
            int startTime = data.indexOf("TM=");
            // Needs at least 23 chars from "TM=" onward so that the 19-char slice after the marker
            // fits; shorter text leaves time and timeType null.
            if (data.length() > startTime + 22) {
                // Slice layout by index: 0-3, 4-5 and 6-7 are joined with '-'; char 8 is skipped;
                // 9-10, 11-12 and 13-14 are joined with ':'; char 15 is skipped; 16-18 become
                // timeType. For example, "AAAABBCC_DDEEFF_GGG" gives "AAAA-BB-CC DD:EE:FF" and
                // "GGG".
                String s1 = data.substring(startTime + 3, startTime + 22);
                String mY = s1.substring(0, 4);
                String mM = s1.substring(4, 6);
                String mD = s1.substring(6, 8);
                String mm = s1.substring(9, 11);
                String mh = s1.substring(11, 13);
                String mS = s1.substring(13, 15);

                timeType = s1.substring(16, 19);

                time = mY + "-" + mM + "-" + mD + " " + mm + ":" + mh + ":" + mS;
            }
        }

        if (data.contains("DID=")) {
            int startDId = data.indexOf("DID=");
            // Takes exactly the 19 chars after "DID="; the text must reach that far or substring
            // throws.
            did = data.substring(startDId + 4, startDId + 23);
        }

        if (data.contains("ET=")) {
            int startET = data.indexOf("ET=");
            // The event type runs from just after "ET=" up to the first "#CH=" anywhere in the
            // text.
            int endET = data.indexOf("#CH=");

            eventType = data.substring(startET + 3, endET);
        }

        if (data.contains("CH=")) {
            int startCH = data.indexOf("CH=");
            // This offset counts from the text after "CH=", so it is added back onto startCH + 3.
            int endCH = data.substring(startCH + 3).indexOf('#');
            channel = data.substring(startCH + 3, startCH + 3 + endCH);
        }
        // Link devices take only record_id from the param JSON; all other devices take the time,
        // count and user-name keys instead.
        if (LinkDeviceType.isLinkUid(did)) {
            if (data.contains("#param=")) {
                // The param part is used only when "#param=" occurs exactly once and its tail
                // contains a '#'; every '#' in that tail is then removed, including any inside
                // JSON values.
                String[] linkStamp = data.split("#param=");
                String linkParam = "";
                if (linkStamp.length == 2 && linkStamp[1].contains("#")) {
                    linkParam = linkStamp[1].replace("#", "");
                }
                if (!TextUtils.isEmpty(linkParam)) {
                    try {
                        JSONObject jsonObject = new JSONObject(linkParam);
                        LogUtils.e("TAG", "linkChannel = " + linkParam);
                        if (jsonObject.has("record_id")) {
                            // Replaces the CH= channel with record_id, read as a long and written
                            // as decimal text; a JSON failure keeps the CH= value.
                            channel = jsonObject.getLong("record_id") + "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (data.contains("#param=")) {
                String[] param = data.split("#param=");
                String linkParam = "";
                if (param.length == 2 && param[1].contains("#")) {
                    linkParam = param[1].replace("#", "");
                }

                if (!TextUtils.isEmpty(linkParam)) {
                    try {
                        JSONObject jsonObject = new JSONObject(linkParam);
                        // Each key is optional, and a missing key leaves its field null; if the
                        // text is not valid JSON, all five fields stay null.
                        if (jsonObject.has("StartTm")) {
                            StartTm = jsonObject.getString("StartTm");
                        }
                        if (jsonObject.has("EndTm")) {
                            EndTm = jsonObject.getString("EndTm");
                        }
                        if (jsonObject.has("Count")) {
                            Count = jsonObject.getString("Count");
                        }
                        if (jsonObject.has("Time")) {
                            // The JSON key "Time" fills mTime, which is separate from the time
                            // field built from TM=.
                            mTime = jsonObject.getString("Time");
                        }
                        if (jsonObject.has("userName")) {
                            mUserName = jsonObject.getString("userName");
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        }


    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimeType() {
        return timeType;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }


    public String getPayLoadString() {
        // Base64-encodes the stored text once more, so the result is not the string given to the
        // constructor; a value set through setPayLoadString is encoded the same way.
        return Base64Util.encode(payLoadString.getBytes());
    }

    public void setPayLoadString(String payLoadString) {
        this.payLoadString = payLoadString;
    }

    @Override
    public String toString() {
        // Lists only the TM=, DID=, ET= and CH= results, not the param fields.
        return "Payload{" +
                "time='" + time + '\'' +
                ", timeType='" + timeType + '\'' +
                ", did='" + did + '\'' +
                ", eventType='" + eventType + '\'' +
                ", channel='" + channel + '\'' +
                '}';
    }
}
