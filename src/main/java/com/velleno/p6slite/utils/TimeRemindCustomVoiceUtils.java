/*
 * Converts between three parallel slot tables: custom audio IDs 1/2/3, plan voice types 0/6/7 and
 * assist commands 26/27/28. Entries at the same index belong to the same slot. Each conversion
 * first finds an index by linear search, then reads the other table at that index.
 * fromAudioInfoList turns a device AudioInfo list into slot objects in ID order and decodes their
 * names through UnicodeNameCodec.
 */
package com.velleno.p6slite.utils;

import android.content.Context;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.TimeRemindAudioInfo;
import com.velleno.p6slite.model.TimeRemindAudioInfoList;
import com.velleno.p6slite.model.TimeRemindCustomVoice;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义语音槽接口映射工具类。
 * <p>
 * AudioInfo 1/2/3、AssistCommand 26/27/28 与计划中的 VoiceType 0/6/7 一一对应，本类负责互转。
 */
public class TimeRemindCustomVoiceUtils {

    /**
     * The three arrays must stay index-aligned; for example, ID 2 is at index 1, so it maps to
     * voice type 6 and command 27. Reordering one array alone breaks every conversion.
     */
    public static final int[] CUSTOM_AUDIO_INFO_IDS = {1, 2, 3};
    public static final int[] PLAN_VOICE_TYPES = {0, 6, 7};
    public static final int[] ASSIST_COMMANDS = {26, 27, 28};

    private TimeRemindCustomVoiceUtils() {
    }

    /**
     * 将自定义语音 ID 转换为对应的辅助命令。
     */
    public static int audioInfoIdToAssistCommand(int audioInfoId) {
        int index = getAudioInfoIdIndex(audioInfoId);
        // An unknown ID is not an error: it falls back to the first slot, so ID 9 yields command
        // 26.
        return index >= 0 ? ASSIST_COMMANDS[index] : ASSIST_COMMANDS[0];
    }

    /**
     * 将自定义语音 ID 转换为计划使用的语音类型。
     */
    public static int audioInfoIdToPlanVoiceType(int audioInfoId) {
        int index = getAudioInfoIdIndex(audioInfoId);
        return index >= 0 ? PLAN_VOICE_TYPES[index] : PLAN_VOICE_TYPES[0];
    }

    /**
     * 在 1/2/3 中查找第一个尚未被占用的自定义语音 ID。
     */
    public static int findNextAudioInfoId(List<TimeRemindCustomVoice> customVoiceList) {
        // Scans IDs in order 1, 2, 3, so it returns the lowest free ID. It returns -1 when all
        // three are taken.
        for (int audioInfoId : CUSTOM_AUDIO_INFO_IDS) {
            if (!containsAudioInfoId(customVoiceList, audioInfoId)) {
                return audioInfoId;
            }
        }
        return -1;
    }

    /**
     * 判断语音槽列表中是否已经包含指定语音 ID。
     */
    public static boolean containsAudioInfoId(List<TimeRemindCustomVoice> customVoiceList, int audioInfoId) {
        if (customVoiceList == null) {
            return false;
        }
        for (TimeRemindCustomVoice customVoice : customVoiceList) {
            // A null list or a null element counts as not containing the ID.
            if (customVoice != null && customVoice.audioInfoId == audioInfoId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回语音类型在自定义语音槽中的索引。
     */
    public static int getPlanVoiceTypeIndex(int planVoiceType) {
        for (int i = 0; i < PLAN_VOICE_TYPES.length; i++) {
            if (PLAN_VOICE_TYPES[i] == planVoiceType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 返回语音 ID 在自定义语音槽数组中的索引。
     */
    public static int getAudioInfoIdIndex(int audioInfoId) {
        for (int i = 0; i < CUSTOM_AUDIO_INFO_IDS.length; i++) {
            if (CUSTOM_AUDIO_INFO_IDS[i] == audioInfoId) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isCustomVoiceType(int planVoiceType) {
        return getPlanVoiceTypeIndex(planVoiceType) >= 0;
    }

    /**
     * 返回自定义语音槽的默认名称。
     */
    public static String getDefaultSlotName(Context context, int planVoiceType) {
        int index = getPlanVoiceTypeIndex(planVoiceType);
        if (index < 0) {
            // Non-custom voice types, such as 3, get an empty name rather than a resource.
            return "";
        }
        // Resource order must follow the PLAN_VOICE_TYPES index, so voice type 6 at index 1 reads
        // ring_custom_slot2.
        int[] nameResIds = {
                R.string.ring_custom_slot1,
                R.string.ring_custom_slot2,
                R.string.ring_custom_slot3
        };
        return context.getString(nameResIds[index]);
    }

    /**
     * 将 AudioInfo 列表中的 Unicode 名称解码后，转换为应用内语音槽列表。
     */
    public static List<TimeRemindCustomVoice> fromAudioInfoList(TimeRemindAudioInfoList audioInfoList) {
        List<TimeRemindCustomVoice> voices = new ArrayList<>();
        if (audioInfoList == null || audioInfoList.timeRemindAudioInfoList == null) {
            return voices;
        }
        // The outer loop over IDs makes the result ordered 1, 2, 3 whatever the input order. Only
        // the first info with a matching ID is used, because of the break. IDs outside 1..3 are
        // ignored, and absent IDs produce no entry, so the list may hold fewer than three slots.
        for (int i = 0; i < CUSTOM_AUDIO_INFO_IDS.length; i++) {
            int targetId = CUSTOM_AUDIO_INFO_IDS[i];
            for (TimeRemindAudioInfo info : audioInfoList.timeRemindAudioInfoList) {
                if (info != null && info.ID == targetId) {
                    // A null name becomes an empty string instead of being passed to the decoder.
                    String name = info.Name == null ? "" : UnicodeNameCodec.decode(info.Name);
                    voices.add(new TimeRemindCustomVoice(targetId, PLAN_VOICE_TYPES[i], name));
                    break;
                }
            }
        }
        return voices;
    }
}
