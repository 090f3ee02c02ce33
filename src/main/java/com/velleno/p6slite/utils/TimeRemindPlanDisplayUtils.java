/*
 * Converts reminder plan fields to and from display text and picker or checkbox state. Period is a
 * character string in which position i is '1' when that day is selected, with position 0 being
 * Sunday. The UI and the summaries use Monday-first order, translated through index tables.
 * RemindTime is a full date-time text of which only HH:mm is edited, and mergeRemindTime writes a
 * new time while keeping the stored date. Also maps local ring voice types to names and copies
 * plans field by field.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.TimeRemindPlan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 定时提醒计划的详情展示工具类。
 * <p>
 * 处理时间格式化、重复周期、Period 下标与 UI 星期的映射、
 * RemindTime 与时间选择器值之间的转换，以及本地铃声信息。
 */
public class TimeRemindPlanDisplayUtils {

    /** Period 下标对应：0=周日、1=周一、2=周二、3=周三、4=周四、5=周五、6=周六。 */
    private static final int[] PERIOD_DAY_RES_IDS = {
            R.string.day_sun,   // Period 下标 0，业务星期日，展示索引 6。
            R.string.day_mon,   // Period 下标 1，业务星期一，展示索引 0。
            R.string.day_tue,   // Period 下标 2，业务星期二，展示索引 1。
            R.string.day_wed,   // Period 下标 3，业务星期三，展示索引 2。
            R.string.day_thu,   // Period 下标 4，业务星期四，展示索引 3。
            R.string.day_fri,   // Period 下标 5，业务星期五，展示索引 4。
            R.string.day_sat    // Period 下标 6，业务星期六，展示索引 5。
    };

    /** 摘要的展示顺序：周一、周二...周六、周日。 */
    private static final int[] DISPLAY_PERIOD_INDEXES = {1, 2, 3, 4, 5, 6, 0};

    /** UI 星期复选框顺序（周一...周日）对应的 Period 下标。 */
    private static final int[] UI_DAY_PERIOD_INDEXES = {1, 2, 3, 4, 5, 6, 0};

    /** 本地铃声的 VoiceType 与对应名称资源的映射。 */
    public static final int[] LOCAL_RING_VOICE_TYPES = {2, 3, 1, 4, 5};
    /**
     * Parallel to LOCAL_RING_VOICE_TYPES by index; for example, voice type 1 is at index 2 and so
     * names ring_canon.
     */
    public static final int[] LOCAL_RING_NAME_RES_IDS = {
            R.string.ring_alice,
            R.string.ring_phone,
            R.string.ring_canon,
            R.string.ring_alarm,
            R.string.ring_bird
    };

    /** 按 VoiceType 下标的名称资源：0、6、7 为自定义，其他 VoiceType 为本地铃声。 */
    private static final int[] VOICE_TYPE_NAME_RES_IDS = {
            R.string.ring_custom_slot1, // VoiceType 0，语音插槽 1。
            R.string.ring_canon,        // VoiceType 1，坎农。
            R.string.ring_alice,        // VoiceType 2，爱丽丝。
            R.string.ring_phone,        // VoiceType 3，电话。
            R.string.ring_alarm,        // VoiceType 4，警报。
            R.string.ring_bird,         // VoiceType 5，鸣禽。
            R.string.ring_custom_slot2, // VoiceType 6，语音插槽 2。
            R.string.ring_custom_slot3  // VoiceType 7，语音插槽 3。
    };

    private TimeRemindPlanDisplayUtils() {
    }

    /**
     * 将 yyyy-MM-ddTHH:mm:ss 格式的时间转为 HH:mm。
     * 解析失败时尽量截取 T 之后的 HH:mm，否则返回原始文本。
     */
    public static String formatRemindTime(String remindTime) {
        // Null or empty input yields an empty string.
        if (TextUtils.isEmpty(remindTime)) return "";
        try {
            // A successful parse of input such as "...T08:30:00" is reformatted to "08:30".
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            return outputFormat.format(inputFormat.parse(remindTime));
        } catch (ParseException e) {
            int tIndex = remindTime.indexOf('T');
            // Checks that at least five characters follow the first 'T', so substring(tIndex + 1,
            // tIndex + 6) stays in range; for example, "abcT08:30" gives "08:30".
            if (tIndex >= 0 && remindTime.length() >= tIndex + 1 + 5) {
                return remindTime.substring(tIndex + 1, tIndex + 6);
            }
            return remindTime;
        }
    }

    /**
     * 格式化重复周期摘要，例如"每天"或"周一、周三"。
     */
    public static String formatPeriodText(Context context, String period) {
        if (TextUtils.isEmpty(period)) return "";
        // All seven day positions set to '1' shows the every-day text instead of listing days.
        if (isEveryDay(period)) {
            return context.getString(R.string.tr_every_day);
        }

        List<String> dayNames = new ArrayList<>();
        // Iterates in Monday-first order and joins names with '、'. For example, "0101000" has
        // positions 1 and 3 set and becomes Monday then Wednesday.
        for (int dayIndex : DISPLAY_PERIOD_INDEXES) {
            if (isPeriodDaySelected(period, dayIndex)) {
                dayNames.add(context.getString(PERIOD_DAY_RES_IDS[dayIndex]));
            }
        }
        // With no selected day, the text is empty, and formatDetailText then shows only the
        // broadcast part.
        if (dayNames.isEmpty()) return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < dayNames.size(); i++) {
            if (i > 0) builder.append('、');
            builder.append(dayNames.get(i));
        }
        return builder.toString();
    }

    /**
     * 格式化播报次数展示文本，次数不大于 0 时按 1 次展示。
     */
    public static String formatBroadcastCountText(Context context, int broadcastCount) {
        // Zero or negative counts are shown as 1.
        int count = broadcastCount > 0 ? broadcastCount : 1;
        return context.getString(R.string.tr_broadcast_prefix) + count
                + context.getString(R.string.timed_reminder_count_unit);
    }

    /**
     * 拼装一行摘要：重复周期   |   播报
     */
    public static String formatDetailText(Context context, String period, int broadcastCount) {
        String periodText = formatPeriodText(context, period);
        String broadcastText = formatBroadcastCountText(context, broadcastCount);
        if (TextUtils.isEmpty(periodText)) return broadcastText;
        return periodText + "   |   " + broadcastText;
    }

    /**
     * 判断 Period 是否七天全部选择（即"每天"）。
     */
    private static boolean isEveryDay(String period) {
        // A Period shorter than seven characters is never every day, because positions beyond its
        // length count as unselected.
        for (int i = 0; i < 7; i++) {
            if (!isPeriodDaySelected(period, i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断 Period 的业务下标是否为已选（'1' 表示选中）。
     */
    public static boolean isPeriodDaySelected(String period, int periodDayIndex) {
        // An out-of-range index or any character other than '1' counts as unselected.
        return !TextUtils.isEmpty(period)
                && periodDayIndex >= 0
                && periodDayIndex < period.length()
                && period.charAt(periodDayIndex) == '1';
    }

    /**
     * 解析已有 Period 到 UI 勾选状态，输出顺序为周一-周日。
     */
    public static void parsePeriodToUiDays(String period, boolean[] uiChecked) {
        if (uiChecked == null) return;
        // Bounded by both lengths, so a shorter array fills only its own slots and a longer one
        // keeps its extra entries unchanged.
        for (int uiIndex = 0; uiIndex < uiChecked.length && uiIndex < UI_DAY_PERIOD_INDEXES.length; uiIndex++) {
            uiChecked[uiIndex] = isPeriodDaySelected(period, UI_DAY_PERIOD_INDEXES[uiIndex]);
        }
    }

    /**
     * 将 UI 勾选状态构建成 Period 字符串。
     * 若未选择任何一天则默认为每天。
     */
    public static String buildPeriodFromUiDays(boolean[] uiChecked) {
        // An all-unchecked array is changed in place to all true, so the caller's array also ends
        // up showing every day.
        if (isDayAllUnSelected(uiChecked)) {
            for (int i = 0; i < uiChecked.length; i++) {
                uiChecked[i] = true;
            }
        }

        // Eight characters are built but the UI maps only to positions 0 to 6, so position 7 is
        // always '0'. For example, Monday and Wednesday checked (UI 0 and 2) give "01010000".
        char[] chars = new char[8];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = '0';
        }
        if (uiChecked != null) {
            for (int uiIndex = 0; uiIndex < uiChecked.length && uiIndex < UI_DAY_PERIOD_INDEXES.length; uiIndex++) {
                int periodDayIndex = UI_DAY_PERIOD_INDEXES[uiIndex];
                if (periodDayIndex >= 0 && periodDayIndex < chars.length) {
                    chars[periodDayIndex] = uiChecked[uiIndex] ? '1' : '0';
                }
            }
        }
        return new String(chars);
    }

    /**
     * 判断 UI 选择列表是否全部未选。
     */
    private static boolean isDayAllUnSelected(boolean[] uiChecked) {
        for (boolean checked : uiChecked) {
            if (checked) return false;
        }
        return true;
    }

    /**
     * 把时间选择器选出的 HH:mm 时间合并到原完整 RemindTime 的时分部分。
     * 日期部分保持不变，原时间无日期时使用 1970-01-01。
     *
     * @param originalRemindTime 原提醒时间字符串，格式 yyyy-MM-ddTHH:mm:ss
     * @param displayTime        新时间，格式 HH:mm
     * @return 更新后的 RemindTime
     */
    public static String mergeRemindTime(String originalRemindTime, String displayTime) {
        if (TextUtils.isEmpty(displayTime)) return originalRemindTime;

        // Used when the original is empty, has no 'T', or starts with 'T'.
        String datePart = "1970-01-01";
        if (!TextUtils.isEmpty(originalRemindTime)) {
            int tIndex = originalRemindTime.indexOf('T');
            if (tIndex > 0) {
                datePart = originalRemindTime.substring(0, tIndex);
            }
        }

        // The hour is parsed and re-padded, falling back to 0 if not numeric. The minute is copied
        // as text with one digit padded, and seconds are always 00. For example, "8:5" becomes
        // datePart + "T08:05:00".
        String[] hm = displayTime.split(":");
        int hour = 0;
        try {
            hour = Integer.parseInt(hm[0]);
        } catch (NumberFormatException ignored) {
        }
        String minute = hm.length > 1 ? hm[1] : "00";
        if (minute.length() == 1) minute = "0" + minute;

        return datePart
                + "T"
                + (hour < 10 ? "0" + hour : String.valueOf(hour))
                + ":"
                + minute
                + ":00";
    }

    /**
     * 根据 VoiceType 返回本地铃声定义中的索引，未知类型返回 -1。
     */
    public static int getLocalRingIndexByVoiceType(int voiceType) {
        // Returns -1 for the custom types 0, 6 and 7 and for any other type not in the local list.
        for (int i = 0; i < LOCAL_RING_VOICE_TYPES.length; i++) {
            if (LOCAL_RING_VOICE_TYPES[i] == voiceType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据 VoiceType 返回本地铃声名称，未知类型返回空字符串。
     */
    public static String getLocalRingName(Context context, int voiceType) {
        int index = getLocalRingIndexByVoiceType(voiceType);
        if (index < 0) return "";
        return context.getString(LOCAL_RING_NAME_RES_IDS[index]);
    }

    /**
     * 浅拷贝一个计划。
     */
    public static TimeRemindPlan copyPlan(TimeRemindPlan source) {
        // The returned object is new, but String fields are shared references with the source.
        if (source == null) return null;
        TimeRemindPlan target = new TimeRemindPlan();
        target.ID = source.ID;
        target.Enable = source.Enable;
        target.VoiceType = source.VoiceType;
        target.VoiceTypeName = source.VoiceTypeName;
        target.BroadcastCount = source.BroadcastCount;
        target.BroadcastVolume = source.BroadcastVolume;
        target.Period = source.Period;
        target.RemindTime = source.RemindTime;
        target.RemindName = source.RemindName;
        return target;
    }
}
