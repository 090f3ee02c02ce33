/*
 * Turns a push message and its Payload into display text, and converts between numeric event-type
 * code strings and their localized labels. The constructor pulls the device name, channel name
 * and, for events 205 and 206, a face name and temperature text out of bracketed parts of msg,
 * then builds the title from the event code and the content from the locally saved device nickname
 * plus the payload time. getEventNameDetail maps codes to labels, getEventName is its
 * non-notification form, and getEvent maps a label back to its code, so a new code needs a case in
 * both directions.
 */
package com.velleno.p6slite.model.notify;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DIDUtils;

public class NotifyBean {
    private String title;
    private String content;
    /**
     * Set only when msg is non-empty and the event type is "205" or "206"; otherwise it stays
     * null.
     */
    private String faceName;
    /**
     * Filled only for event "205", with the text between the parentheses that follow
     * "TemperatureAbnormal" in msg.
     */
    private String tmp;
    /**
     * The first bracketed part after the first "]" in msg, without its leading "[".
     */
    private String deviceName;
    /**
     * The third "]"-separated piece of msg with its "]" put back; stays null when msg splits into
     * fewer than three pieces.
     */
    private String channelName;
    /**
     * The raw event-type code from the payload, kept next to the localized title built from it.
     */
    private String eventString;

    /**
     * payload must not be null: its event type, did and time are read even when msg is empty.
     */
    public NotifyBean(Context context, String msg, Payload payload, String mTitle) {
        if (!TextUtils.isEmpty(msg)) {
            // Example: for msg "[A][Cam1][CH2]text" the part after the first "]" is
            // "[Cam1][CH2]text"; splitting on "]" gives "[Cam1", "[CH2", "text", and dropping the
            // first character leaves deviceName "Cam1". If msg has no "]", indexOf gives -1 and
            // the whole msg is split.
            String[] split = msg.substring(msg.indexOf("]") + 1).split("]");
            if (split != null) {
                deviceName = split[0].substring(1);
            }
            // Splits the whole msg this time: "[A][Cam1][CH2]text" gives "[A", "[Cam1", "[CH2",
            // "text", so channelName becomes "[CH2]" once the removed "]" is added back.
            String[] split1 = msg.split("]");
            if (split1.length >= 3) {
                channelName = split1[2] + "]";
            }

            //增加人脸信息处理 ，例子 param=[Name](Normal)
            if ("205".equals(payload.getEventType()) || "206".equals(payload.getEventType())) {
                // The face name is the text between the first "[" and the first "]" after
                // "param=", e.g. "param=[Guest](Normal)" gives "Guest". If "param=" is absent,
                // start is -1 and both searches run from the start of msg.
                int start = msg.indexOf("param=");
                faceName = msg.substring(msg.indexOf("[", start) + 1, msg.indexOf("]", start));
                if ("205".equals(payload.getEventType())) {
                    faceName = msg.substring(msg.indexOf("[", start) + 1, msg.indexOf("]", start));
                    // Takes the text from just after the first "(" following "TemperatureAbnormal"
                    // up to the next ")", e.g. "TemperatureAbnormal(abc)" gives tmp "abc".
                    tmp = msg.substring(msg.indexOf("(", msg.indexOf("TemperatureAbnormal")) + 1, msg.indexOf(")", msg.indexOf("TemperatureAbnormal")));
                    // A 205 message with empty brackets, "[]", shows the unknown-person label
                    // instead of a blank name.
                    if (faceName.length() == 0)
                        faceName = context.getString(R.string.Unknown_person);
                } else {
                    // For 206 an empty name becomes the no_register label; any other name is kept
                    // as parsed.
                    faceName = faceName.length() == 0 ? context.getString(R.string.no_register) : faceName;
                }
            }
        }
        // These steps run even when msg is empty, so title, content and eventString are always
        // filled from the payload.
        eventString = payload.getEventType();
        // isNoti true picks the notification wording, which only changes the result for code
        // "10136".
        title = getEventNameDetail(context, eventString, true);
        // When no nickname is saved for this did, the label falls back to what
        // DIDUtils.getDidMiddleNumber returns for it.
        String localDeviceNick = getLocalDeviceNick(context, payload.getDid(), DIDUtils.getDidMiddleNumber(payload.getDid()));
        // Content is two lines: the device label, then the payload time as given.
        content = localDeviceNick + "\n" + payload.getTime();
    }

    // 优先获取本地缓存 nick_
    public static String getLocalDeviceNick(Context ctx, String did, String defaultName) {
        // Reads the key "nick_" plus the did from the default SharedPreferences, e.g. did "X1"
        // reads "nick_X1". A null context, an empty did, or a missing or empty saved value all
        // return defaultName, which is passed through as is, null included.
        if (ctx != null && !TextUtils.isEmpty(did)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            String nick = sp.getString("nick_" + did, "");
            if (!TextUtils.isEmpty(nick)) {
                return nick;
            }
        }
        return defaultName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFaceName() {
        return faceName;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }

    public String getTmp() {
        return tmp;
    }

    public void setTmp(String tmp) {
        this.tmp = tmp;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getEventString() {
        return eventString;
    }

    public void setEventString(String eventString) {
        this.eventString = eventString;
    }

    /**
     * Maps an event-type code string to a localized label. ev must not be null, since a switch on
     * a null String throws NullPointerException, and any code not listed falls to the unknown
     * label, so the result is never null. Several codes share a label, e.g. "100" and "203" both
     * give dev_alarm_move, so a label alone does not always name one code.
     */
    public static String getEventNameDetail(Context context, String ev, boolean isNoti) {
        switch (ev) {
            case "0":
                return context.getString(R.string.device_offline);
            case "1":
                return context.getString(R.string.connstus_connected);
            case "2":
                return context.getString(R.string.push_Device_Disk_Error);
            case "3":
                return context.getString(R.string.push_Device_Disk_Full);
            case "4":
                return context.getString(R.string.push_Device_Illeagal_Access);
            case "5":
                return context.getString(R.string.push_Device_Restore_to_default);
            case "6":
                return context.getString(R.string.push_Encode_Error);
            case "7":
                return context.getString(R.string.push_IP_Conflict);

            // Codes come in separate blocks (0-7, 100s, 200s, 500, 600s, 700s, 10100s and 20001)
            // with gaps inside them; e.g. "712" and "713" have no case and get the unknown label.
            case "100":
                return context.getString(R.string.dev_alarm_move);
            case "101":
                return context.getString(R.string.push_Video_Lost);
            case "102":
                return context.getString(R.string.push_Line_cross);
            case "103":
                return context.getString(R.string.push_Video_Exception);
            case "104":
                return context.getString(R.string.push_Alarm_In);

            case "200":
                return context.getString(R.string.push_face);
            case "201":
                return context.getString(R.string.push_traverse_plane);
            case "202":
                return context.getString(R.string.push_field_invade);
            case "203":
                // Same label as "100"; getEvent picks between the two by looking at the device.
                return context.getString(R.string.dev_alarm_move);
            case "204":
                return context.getString(R.string.dev_motion_people);
            case "205":
                return context.getString(R.string.Abnormal_temperature);
            case "206":
                return context.getString(R.string.black_list);
            case "207":
                return context.getString(R.string.push_tripwire);
            case "208":
                return context.getString(R.string.link_door_ring);
            case "209":
                return context.getString(R.string.link_low_power);
            case "210":
                return context.getString(R.string.link_dev_setting_remove_alarm_setting);
            case "211":
                return context.getString(R.string.power_lower_than_10);
            case "212":
                return context.getString(R.string.power_lower_than_20);
            case "213":
                return context.getString(R.string.active_detect);

            case "500":
                return context.getString(R.string.push_System_message);

            case "600":
                return context.getString(R.string.push_car_detect);
            case "601":
                return context.getString(R.string.push_flame_detect);
            case "602":
                return context.getString(R.string.push_quit_post_detect);
            case "603":
                return context.getString(R.string.traffic_statistics);

            case "700":
                return context.getString(R.string.push_low_voltage_alarm);
            case "701":
                return context.getString(R.string.push_Poison_Air_AI);
            case "702":
                return context.getString(R.string.push_Key_2_Call);
            case "703":
                return context.getString(R.string.push_Wake_Up);

            case "704":
                return context.getString(R.string.push_total_passenger_flow_exceeds_the_upper_limit);
            case "705":
                return context.getString(R.string.push_total_passenger_flow_returns_to_normal);
            case "706":
                return context.getString(R.string.push_video_occlusion_event);
            case "707":
                return context.getString(R.string.push_cry);
            case "708":
                return context.getString(R.string.push_passenger_flow_statistics_summary_event);
            case "709":
                return context.getString(R.string.push_departure_summary_event);
            case "710":
                return context.getString(R.string.ai_area_detection_alarm);
            case "711":
                return context.getString(R.string.smart_tracking);
            case "714":
                return context.getString(R.string.human_face_sanpshot);

            case "10101":
                return context.getString(R.string.has_people_fall_detection);
            case "10102":
                return context.getString(R.string.pet_identification);
            case "10103":
                return context.getString(R.string.car_sanpshot);
            case "10106":
                return context.getString(R.string.device_shut_down);
            case "10110":
                return context.getString(R.string.stranger);
            case "10111":
                return context.getString(R.string.follow_people);
            case "10112":
                return context.getString(R.string.push_device_offline);
            case "10115":
                return context.getString(R.string.face_identification);
            case "10117":
                return context.getString(R.string.al_fire_discover);
            case "10123":
                return context.getString(R.string.device_open);
            case "10127":
                return context.getString(R.string.car_identification);
            case "10132":
                return context.getString(R.string.license_plate_surveillance);
            case "10133":
                return context.getString(R.string.electric_bike);
            case "10134":
                return context.getString(R.string.gas_container);
            case "10135":
                return context.getString(R.string.StopKey2Call);
            // Code 10136 has two forms: with isNoti true it reuses the push_field_invade label of
            // "202", otherwise it returns a fixed literal string that getEvent matches straight
            // back to "10136".
            case "10136":
                if (isNoti)
                    return context.getString(R.string.push_field_invade);
                return "\u7535\u5b50\u56f4\u680fV2";
            case "10137":
                return context.getString(R.string.people_overnum_event);
            case "10138":
                return context.getString(R.string.counting_person_number);
            case "10139":
                return context.getString(R.string.long_leave_home);
            case "20001":
                return context.getString(R.string.video_cover);
            default:
                return context.getString(R.string.unknown);
        }
    }

    /**
     * Non-notification form with isNoti false, so "10136" gets its own literal text and turns back
     * into "10136" through getEvent rather than into "202".
     */
    public static String getEventName(Context context, String ev) {
        return getEventNameDetail(context, ev, false);
    }

    /**
     * Compares ev with each label in turn and returns the code of the first match, so branch order
     * settles any label that two codes share. Text that matches no label is returned unchanged, so
     * a value that is already a code passes through, e.g. "203" gives "203".
     */
    public static String getEvent(Context context, String ev, String did) {
        // Both an empty ev and the all_event label give an empty code, so the result alone cannot
        // tell them apart.
        if (TextUtils.isEmpty(ev) || context.getString(R.string.all_event).equals(ev)) {
            return "";
        } else if (context.getString(R.string.device_offline).equals(ev)) {
            return "0";
        } else if (context.getString(R.string.connstus_connected).equals(ev)) {
            return "1";
        } else if (context.getString(R.string.push_Device_Disk_Error).equals(ev)) {
            return "2";
        } else if (context.getString(R.string.push_Device_Disk_Full).equals(ev)) {
            return "3";
        } else if (context.getString(R.string.push_Device_Illeagal_Access).equals(ev)) {
            return "4";
        } else if (context.getString(R.string.push_Device_Restore_to_default).equals(ev)) {
            return "5";
        } else if (context.getString(R.string.push_Encode_Error).equals(ev)) {
            return "6";
        } else if (context.getString(R.string.push_IP_Conflict).equals(ev)) {
            return "7";
        } else if (context.getString(R.string.dev_alarm_move).equals(ev)) {
            DeviceInfo di = FList.getInstance().getDeviceInfoById(did);
            if (di != null && di.isLowPower) {
                return "203";
            } else {
                if (!LinkDeviceType.isLinkUid(did)) {
                    return "100";
                } else {
                    return "203";
                }
            }
        } else if (context.getString(R.string.push_Video_Lost).equals(ev)) {
            return "101";
        } else if (context.getString(R.string.push_Line_cross).equals(ev)) {
            return "102";
        } else if (context.getString(R.string.push_Video_Exception).equals(ev)) {
            return "103";
        } else if (context.getString(R.string.push_Alarm_In).equals(ev)) {
            return "104";
        } else if (context.getString(R.string.dev_motion_people).equals(ev)) {
            return "204";
        } else if (context.getString(R.string.push_System_message).equals(ev)) {
            return "500";
        } else if (context.getString(R.string.push_face).equals(ev)) {
            return "200";
        } else if (context.getString(R.string.push_traverse_plane).equals(ev)) {
            return "201";
        } else if (context.getString(R.string.push_field_invade).equals(ev)) {
            return "202";
        } else if (context.getString(R.string.Abnormal_temperature).equals(ev)) {
            return "205";
        } else if (context.getString(R.string.black_list).equals(ev)) {
            return "206";
        } else if (context.getString(R.string.push_tripwire).equals(ev)) {
            return "207";
        } else if (context.getString(R.string.link_door_ring).equals(ev)) {
            return "208";
        } else if (context.getString(R.string.link_low_power).equals(ev)) {
            return "209";
        } else if (context.getString(R.string.link_dev_setting_remove_alarm_setting).equals(ev)) {
            return "210";
        } else if (context.getString(R.string.power_lower_than_10).equals(ev)) {
            return "211";
        } else if (context.getString(R.string.power_lower_than_20).equals(ev)) {
            return "212";
        } else if (context.getString(R.string.active_detect).equals(ev)) {
            return "213";
        } else if (context.getString(R.string.push_System_message).equals(ev)) {
            return "500";
        } else if (context.getString(R.string.push_car_detect).equals(ev)) {
            return "600";
        } else if (context.getString(R.string.push_flame_detect).equals(ev)) {
            return "601";
        } else if (context.getString(R.string.push_quit_post_detect).equals(ev)) {
            return "602";
        } else if (context.getString(R.string.traffic_statistics).equals(ev)) {
            return "603";
        } else if (context.getString(R.string.push_low_voltage_alarm).equals(ev)) {
            return "700";
        } else if (context.getString(R.string.push_Poison_Air_AI).equals(ev)) {
            return "701";
        } else if (context.getString(R.string.push_Key_2_Call).equals(ev)) {
            return "702";
        } else if (context.getString(R.string.push_Wake_Up).equals(ev)) {
            return "703";
        } else if (context.getString(R.string.push_total_passenger_flow_exceeds_the_upper_limit).equals(ev)) {
            return "704";
        } else if (context.getString(R.string.push_total_passenger_flow_returns_to_normal).equals(ev)) {
            return "705";
        } else if (context.getString(R.string.push_video_occlusion_event).equals(ev)) {
            return "706";
        } else if (context.getString(R.string.push_cry).equals(ev)) {
            return "707";
        } else if (context.getString(R.string.push_passenger_flow_statistics_summary_event).equals(ev)) {
            return "708";
        } else if (context.getString(R.string.push_departure_summary_event).equals(ev)) {
            return "709";
        } else if (context.getString(R.string.ai_area_detection_alarm).equals(ev)) {
            return "710";
        } else if (context.getString(R.string.smart_tracking).equals(ev)) {
            return "711";
        } else if (context.getString(R.string.human_face_sanpshot).equals(ev)) {
            return "714";
        } else if (context.getString(R.string.has_people_fall_detection).equals(ev)) {
            return "10101";
        } else if (context.getString(R.string.pet_identification).equals(ev)) {
            return "10102";
        } else if (context.getString(R.string.car_sanpshot).equals(ev)) {
            return "10103";
        } else if (context.getString(R.string.device_shut_down).equals(ev)) {
            return "10106";
        } else if (context.getString(R.string.al_face_stanger).equals(ev)) {
            return "10110";
        } else if (context.getString(R.string.al_face_follow).equals(ev)) {
            return "10111";
        } else if (context.getString(R.string.push_device_offline).equals(ev)) {
            return "10112";
        } else if (context.getString(R.string.face_identification).equals(ev)) {
            return "10115";
        } else if (context.getString(R.string.al_fire_discover).equals(ev)) {
            return "10117";
        } else if (context.getString(R.string.device_open).equals(ev)) {
            return "10123";
        } else if (context.getString(R.string.car_identification).equals(ev)) {
            return "10127";
        } else if (context.getString(R.string.license_plate_surveillance).equals(ev)) {
            return "10132";
        } else if (context.getString(R.string.electric_bike).equals(ev)) {
            return "10133";
        } else if (context.getString(R.string.gas_container).equals(ev)) {
            return "10134";
        } else if (context.getString(R.string.StopKey2Call).equals(ev)) {
            // Compares with the same fixed literal that getEventNameDetail returns for 10136
            // outside notifications, not with a string resource, so this match does not depend on
            // the locale.
            return "10135";
        } else if ("\u7535\u5b50\u56f4\u680fV2".equals(ev)) {
            return "10136";
        } else if (context.getString(R.string.people_overnum_event).equals(ev)) {
            return "10137";
        } else if (context.getString(R.string.counting_person_number).equals(ev)) {
            return "10138";
        } else if (context.getString(R.string.long_leave_home).equals(ev)) {
            return "10139";
        } else if (context.getString(R.string.video_cover).equals(ev)) {
            return "20001";
        } else {
            // Unmatched input comes back unchanged rather than as an empty string.
            return ev;
        }
    }

    /**
     * Leaves out eventString, so two beans that differ only in event code print the same.
     */
    @Override
    public String toString() {
        return "NotifyBean{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", faceName='" + faceName + '\'' +
                ", tmp='" + tmp + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", channelName='" + channelName + '\'' +
                '}';
    }
}
