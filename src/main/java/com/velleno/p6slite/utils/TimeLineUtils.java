/*
 * Turns lists of recording files into coloured TimeValue segments for a timeline view, summarises
 * those segments as text, and picks a start time to play from. SD card files go through
 * getTimeValueListBySdcard and getColor, which read type and sub_type. Cloud files go through
 * getTimeValueListByObs and getObsColor, which read the numeric type string. getTimeValueString
 * recovers a category from each segment's colour alone via getObsType, so the colour constants
 * double as category keys. getObsFileByTime and getAiotFileByTime share one search: a file
 * containing the time, else the nearest start.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.welteren.gcd10000.core.entity.RecordListVO;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.view.timelineview.TimeValue;

import java.util.ArrayList;
import java.util.List;

public class TimeLineUtils {

    /**
     * Cloud record type codes, compared as strings with RecordListVO.getType() in getObsColor and
     * returned by getObsType.
     */
    public static final String OBS_TYPE_ALL = "0";
    public static final String OBS_TYPE_MANUAL = "1";
    public static final String OBS_TYPE_PLAN = "2";
    public static final String OBS_TYPE_ALARM = "3";
    public static final String OBS_TYPE_MOTION = "4";
    public static final String OBS_TYPE_PIR = "5";
    public static final String OBS_TYPE_PEOPLE = "6";
    public static final String OBS_TYPE_FACE_CHECK = "7";
    public static final String OBS_TYPE_FACE_KNOW = "8";
    public static final String OBS_TYPE_FENCEDETECT = "9";
    public static final String OBS_TYPE_OFFDUTY = "10";
    public static final String OBS_TYPE_TRACK = "11";
    public static final String OBS_TYPE_TRIPWIRE = "12";
    public static final String OBS_TYPE_DOORBELL = "13";
    public static final String OBS_TYPE_ANTI_BREAK = "14";
    public static final String OBS_TYPE_CAR = "26";
    public static final String OBS_TYPE_FIRE = "10117";
    public static final String OBS_TYPE_FALL = "10101";
    public static final String OBS_TYPE_PET = "10102";
    public static final String OBS_TYPE_ELECTRONIC = "10136";
    public static final String OBS_TYPE_EVENT_AI_HUMAN_FACE_COMPARSION = "10111";
    public static final String OBS_TYPE_EVENT_AI_URGENT_ASSISTANCE = "10116";
    public static final String OBS_TYPE_FACERECO_STRANGER = "10110";
    /**
     * Hex colours for Color.parseColor; because getObsType maps a colour back to a type, types
     * that share a colour cannot be told apart afterwards.
     */
    private static final String COLOR_PLAN = "#8AD1F6";
    private static final String COLOR_MANUAL = "#71c297";
    private static final String COLOR_MOTION = "#ffff00";
    private static final String COLOR_ALARM = "#BF06FB";
    private static final String COLOR_PIR = "#CE31FF";
    private static final String COLOR_PEOPLE = "#D85DFF";
    private static final String COLOR_FACE_CHECK = "#E38BFF";
    private static final String COLOR_FACE_KNOW = "#EBADFF";
    private static final String COLOR_FALL = "#57EEAF";
    private static final String COLOR_PET = "#9FA8FC";
    private static final String COLOR_ALARM_NEW = "#FF0000";
    private static final String COLOR_PLAY_RECT = "#03A9F4";
    private static final String COLOR_STRANGER = "#c4c7d4";
    /**
     * SD card type values compared with getType(); RECORD_FALL through RECORD_FIRE are compared
     * with sub_type when the type is "ai".
     */
    private static final String RECORD_MANUAL = "manaul";
    private static final String RECORD_MOTION = "motion";
    private static final String RECORD_ALARM_NEW = "alarm";
    private static final String RECORD_ALARM = "ai";
    private static final String RECORD_TIME = "time";
    private static final String RECORD_FALL = "10101";
    private static final String RECORD_PET = "10102";
    private static final String RECORD_STRANGER = "10110";
    private static final String RECORD_FOLLOW = "10111";
    private static final String RECORD_FIRE = "10117";

    //sdcard 获取时间段
    public static List<TimeValue> getTimeValueListBySdcard(List<RecordListVO> dvrRecordFiles,
                                                           long beginTime, long endTime) {
        // Returns null rather than an empty list for null or empty input.
        if (dvrRecordFiles == null || dvrRecordFiles.isEmpty()) {
            return null;
        }
        List<TimeValue> timeValues = new ArrayList<>();
        // start < 0 marks that no segment is pending yet. Each later file first appends the
        // pending segment and then becomes pending itself, so every file yields one TimeValue, in
        // list order, with no merging.
        long start = -1, end = -1;
        int color = -1;
        for (RecordListVO file : dvrRecordFiles) {
            long newStart, newEnd;
            int newColor;
            if (start < 0) {
                newStart = TimeUtils.formatP6SToMills(file.getStart_time());
                // Only the first file's start is clamped to beginTime; its end is kept as
                // converted.
                if (newStart < beginTime) {
                    newStart = beginTime;
                }
                newEnd = TimeUtils.formatP6SToMills(file.getEnd_time());
                newColor = getColor(file.getType(), file.sub_type);
            } else {
                long oldEnd = end;
                newStart = TimeUtils.formatP6SToMills(file.getStart_time());
                newEnd = TimeUtils.formatP6SToMills(file.getEnd_time());
                newColor = getColor(file.getType(),file.sub_type);
                TimeValue timeValue = new TimeValue(start, oldEnd, null, color);
                timeValues.add(timeValue);
                // Later files have only their end clamped to endTime. Files 10-20 and 30-40 with
                // beginTime 15 and endTime 35 give (15,20) and (30,35), in converted values.
                if (newEnd > endTime) {
                    newEnd = endTime;
                }
            }
            start = newStart;
            end = newEnd;
            color = newColor;
        }
        // Appends the last pending segment, which the loop itself never flushes.
        TimeValue timeValue = new TimeValue(start, end, null, color);
        timeValues.add(timeValue);
        return timeValues;
    }

    public static List<TimeValue> getTimeValueListByObs(List<RecordListVO> fileList,
                                                        long beginTime, long endTime) {
        if (fileList == null || fileList.isEmpty()) {
            return null;
        }
        List<TimeValue> timeValues = new ArrayList<>();
        for (RecordListVO obsFileInfo : fileList) {
            // Start and end are numeric strings parsed with Long.parseLong, which throws on other
            // text; each is clamped into [beginTime, endTime], and the raw type is kept on the
            // TimeValue.
            long start = Long.parseLong(obsFileInfo.getStart_time());
            if (start < beginTime) {
                start = beginTime;
            }
            long end = Long.parseLong(obsFileInfo.getEnd_time());
            if (end > endTime) {
                end = endTime;
            }
            int color = getObsColor(obsFileInfo.getType());
            TimeValue timeValue = new TimeValue(start, end, null, color,obsFileInfo.getType());
            timeValues.add(timeValue);
        }
        return timeValues;
    }

    public static int getColor(String type, String sub_type) {
        int color = 0;
        // A null or unknown type falls to the final else and gets COLOR_PLAY_RECT, the same as
        // "time".
        if (RECORD_MOTION.equals(type)) {
            color = Color.parseColor(COLOR_MOTION);
        } else if (RECORD_TIME.equals(type)) {
            color = Color.parseColor(COLOR_PLAY_RECT);
        } else if (RECORD_MANUAL.equals(type)) {
            color = Color.parseColor(COLOR_MANUAL);
        } else if (RECORD_ALARM_NEW.equals(type)) {
            color = Color.parseColor(COLOR_ALARM_NEW);
        } else if (RECORD_ALARM.equals(type)) {
            // For "ai" the sub_type decides: pet, fall and stranger get their own colours, while
            // follow, fire and anything else share #BF06FB, the value of COLOR_ALARM.
            if (RECORD_PET.equals(sub_type)) {
              color = Color.parseColor("#9FA8FC");
            } else if (RECORD_FALL.equals(sub_type)) {
               color = Color.parseColor("#57EEAF");
            } else if (RECORD_FOLLOW.equals(sub_type)) {
               color = Color.parseColor("#BF06FB");
            } else if (RECORD_STRANGER.equals(sub_type)) {
               color = Color.parseColor("#c4c7d4");
            } else if (RECORD_FIRE.equals(sub_type)) {
               color = Color.parseColor("#BF06FB");
            } else{
               color = Color.parseColor("#BF06FB");
            }
        } else {
            color = Color.parseColor(COLOR_PLAY_RECT);
        }
        return color;
    }

    public static int getObsColor(String obsType) {
        int color = 0;
        // Types 0, 1, 2 and any unlisted type, including null, get COLOR_PLAN. Alarm "3" gets
        // COLOR_ALARM_NEW; fall, pet and stranger get their own colours; the other listed event
        // types from PIR on share COLOR_ALARM.
        if (OBS_TYPE_ALL.equals(obsType) || OBS_TYPE_MANUAL.equals(obsType) ||
                OBS_TYPE_PLAN.equals(obsType)) {
            color = Color.parseColor(COLOR_PLAN);
        } else if (OBS_TYPE_MOTION.equals(obsType)) {
            color = Color.parseColor(COLOR_MOTION);
        } else if (OBS_TYPE_ALARM.equals(obsType)) {
            color = Color.parseColor(COLOR_ALARM_NEW);
        } else if (OBS_TYPE_PIR.equals(obsType)) {
            color = Color.parseColor(COLOR_ALARM);
        } else if (OBS_TYPE_PEOPLE.equals(obsType)) {
            color = Color.parseColor(COLOR_ALARM);
        } else if (OBS_TYPE_FACE_CHECK.equals(obsType)) {
            color = Color.parseColor(COLOR_ALARM);
        } else if (OBS_TYPE_FACE_KNOW.equals(obsType)) {
            color = Color.parseColor(COLOR_ALARM);
        } else if (OBS_TYPE_FALL.equals(obsType)) {
            color = Color.parseColor("#57EEAF");
        } else if (OBS_TYPE_PET.equals(obsType)) {
            color = Color.parseColor("#9FA8FC");
        } else if (OBS_TYPE_FACERECO_STRANGER.equals(obsType)) {
            color = Color.parseColor("#c4c7d4");
        } else if (OBS_TYPE_EVENT_AI_HUMAN_FACE_COMPARSION.equals(obsType)) {
            color = Color.parseColor(COLOR_ALARM);
        }else if (OBS_TYPE_EVENT_AI_URGENT_ASSISTANCE.equals(obsType)) {
            color = Color.parseColor(COLOR_ALARM);
        }else if (OBS_TYPE_FENCEDETECT.equals(obsType) ||
                OBS_TYPE_OFFDUTY.equals(obsType) || OBS_TYPE_TRACK.equals(obsType) ||
                OBS_TYPE_TRIPWIRE.equals(obsType) || OBS_TYPE_DOORBELL.equals(obsType) ||
                OBS_TYPE_ANTI_BREAK.equals(obsType) || OBS_TYPE_CAR.equals(obsType) ||
                OBS_TYPE_FIRE.equals(obsType) || OBS_TYPE_ELECTRONIC.equals(obsType)) {
            color = Color.parseColor(COLOR_ALARM);
        } else {
            color = Color.parseColor(COLOR_PLAN);
        }
        return color;
    }

    public static String getObsType(int color) {
        String type = OBS_TYPE_PLAN;
        // Only five colours are recognised; any other colour, including COLOR_ALARM, stranger grey
        // and the SD card colours, maps to OBS_TYPE_PIR. getObsColor("6") gives COLOR_ALARM, which
        // maps back to "5", and COLOR_PLAN maps to "2" even for types 0 and 1.
        if (Color.parseColor(COLOR_PLAN) == color) {
            type = OBS_TYPE_PLAN;
        } else if (Color.parseColor(COLOR_MOTION) == color) {
            type = OBS_TYPE_MOTION;
        } else if (Color.parseColor(COLOR_ALARM_NEW) == color) {
            type = OBS_TYPE_ALARM;
        } else if (Color.parseColor(COLOR_FALL) == color) {
            type = OBS_TYPE_FALL;
        } else if (Color.parseColor(COLOR_PET) == color) {
            type = OBS_TYPE_PET;
        } else {
            type = OBS_TYPE_PIR;
        }
        return type;
    }

    public static String getTimeValueString(Context context, int fileType, List<TimeValue> timeValues,
                                            int allAlarm) {
        if (timeValues == null || timeValues.isEmpty()) {
            return null;
        }
        // Either of these two values replaces the breakdown with one message holding only the
        // segment count.
        if (fileType == 3265 || allAlarm == 4095) {
            return String.format(context.getString(R.string.playback_has_more_records),
                    timeValues.size());
        }
        StringBuffer stringBuffer = new StringBuffer();
        int planCount = 0, moveCount = 0, highCount = 0, fallCount = 0, petCount = 0, aiCount = 0
        ;
        // Each segment is counted under the type getObsType recovers from its colour; PIR, which
        // takes in every unrecognised colour, lands in aiCount.
        for (TimeValue timeValue : timeValues) {
            if (OBS_TYPE_PLAN.equals(getObsType(timeValue.getColor()))) {
                planCount++;
            } else if (OBS_TYPE_MOTION.equals(getObsType(timeValue.getColor()))) {
                moveCount++;
            } else if (OBS_TYPE_ALARM.equals(getObsType(timeValue.getColor()))) {
                highCount++;
            } else if (OBS_TYPE_FALL.equals(getObsType(timeValue.getColor()))) {
                fallCount++;
            } else if (OBS_TYPE_PET.equals(getObsType(timeValue.getColor()))) {
                petCount++;
            } else {
                aiCount++;
            }
        }
        if (planCount > 0) {
            stringBuffer.append(planCount).append(context.getString(R.string.cloud_type_plan1));
        }
        if (moveCount > 0) {
            // A comma is added only after earlier text, so parts come out in the fixed order plan,
            // motion, alarm, fall, pet, ai with no leading comma: 2 plan and 1 motion give "2",
            // the plan label, ",", "1", the motion label.
            if (!TextUtils.isEmpty(stringBuffer.toString())) {
                stringBuffer.append(",");
            }
            stringBuffer.append(moveCount).append(context.getString(R.string.move_record1));
        }
        if (highCount > 0) {
            if (!TextUtils.isEmpty(stringBuffer.toString())) {
                stringBuffer.append(",");
            }
            stringBuffer.append(highCount).append(context.getString(R.string.alarm_record1));
        }
        if (fallCount > 0) {
            if (!TextUtils.isEmpty(stringBuffer.toString())) {
                stringBuffer.append(",");
            }
            stringBuffer.append(fallCount).append(context.getString(R.string.fall_record1));
        }
        if (petCount > 0) {
            if (!TextUtils.isEmpty(stringBuffer.toString())) {
                stringBuffer.append(",");
            }
            stringBuffer.append(petCount).append(context.getString(R.string.pet_record1));
        }
        if (aiCount > 0) {
            if (!TextUtils.isEmpty(stringBuffer.toString())) {
                stringBuffer.append(",");
            }
            stringBuffer.append(aiCount).append(context.getString(R.string.ai_record1));
        }
        return stringBuffer.toString();
    }

    //找到包含该时间的录像文件，否则取开始时间最接近的文件
    public static long getObsFileByTime(List<RecordListVO> fileList, long startTime) {
        // Returns 0 for null or empty input.
        if (fileList == null || fileList.size() <= 0) {
            return 0;
        }
        List<Long> values = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            RecordListVO obsFileInfo = fileList.get(i);
            long startTimeF = Long.parseLong(obsFileInfo.getStart_time()) ;
            long endTimeF = Long.parseLong(obsFileInfo.getEnd_time());
            values.add(startTimeF - startTime);

            // The first file in list order whose inclusive range holds startTime ends the search,
            // and startTime itself is returned. The nearest-start pass below runs only when no
            // file matched, so values is then complete.
            if (startTimeF <= startTime && startTime <= endTimeF) {
                return startTime;
            }
        }

        // The search starts from the last file, and the strict < lets it win ties; among other
        // tied files the earliest wins. Starts 100 and 300, ends 150 and 350, startTime 200:
        // offsets -100 and +100 tie, so 300 is returned.
        int pos = values.size() - 1;
        long min = Math.abs(values.get(pos));
        for (int i = 0; i < values.size(); i++) {
            long value = values.get(i);
            if (Math.abs(value) < min) {
                min = Math.abs(value);
                pos = i;
            }
        }
        // Returns the chosen file's start, parsed as a number, rather than startTime.
        String start = fileList.get(pos).getStart_time();
        return Long.parseLong(start);
    }

    public static long getAiotFileByTime(List<RemoteFile> remoteFileList, long startTime) {
        if (remoteFileList == null || remoteFileList.size() <= 0) {
            return 0;
        }
        List<Long> values = new ArrayList<>();
        for (int i = 0; i < remoteFileList.size(); i++) {
            RemoteFile remoteFile = remoteFileList.get(i);
            long startTimeF = remoteFile.getStartT() ;
            long endTimeF = remoteFile.getEndT();
            values.add(startTimeF - startTime);

            // Same search as getObsFileByTime, but reading the numeric getStartT and getEndT of
            // RemoteFile instead of parsing strings.
            if (startTimeF <= startTime && startTime <= endTimeF) {
                return startTime;
            }
        }

        int pos = values.size() - 1;
        long min = Math.abs(values.get(pos));
        for (int i = 0; i < values.size(); i++) {
            long value = values.get(i);
            if (Math.abs(value) < min) {
                min = Math.abs(value);
                pos = i;
            }
        }
        long start = remoteFileList.get(pos).getStartT();
        return start;
    }
}
