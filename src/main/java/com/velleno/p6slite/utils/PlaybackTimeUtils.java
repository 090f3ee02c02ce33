/*
 * Merges recording segments that sit close together, walking the list in order: each segment
 * absorbs following segments of the same type whose start comes no more than duration seconds
 * after its end. When the next segment has a different type, the current segment's end is pulled
 * back to that segment's start if the gap is within duration, and scanning stops. Both methods
 * change end times on the input objects and return a new list holding those same objects. The
 * first method treats times as millisecond number strings; the second converts them with
 * TimeUtils.formatP6SToMills and also requires sub_type to match.
 */
package com.velleno.p6slite.utils;

import android.text.TextUtils;

import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.ArrayList;
import java.util.List;

public class PlaybackTimeUtils {

    // 合并后续间隔不超过duration的同类型录像段；遇到不同类型时只截断当前段的结束时间
    public static List<RecordListVO> remove4SecondsIntervalObs(List<RecordListVO> list, int duration) {
        List<RecordListVO> list_remove4SecondsInterval = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                RecordListVO recordListVO = list.get(i);

                for (int j = i + 1; j < list.size(); j++) {
                    RecordListVO recordListVO2 = list.get(j);

                    // Each time is cut to whole seconds before subtracting: an end of 10999 and a
                    // start of 14000 give 14 - 10 = 4. Overlapping segments give a negative gap,
                    // which always counts as within duration.
                    long intervalToStopTime = Long.parseLong(recordListVO2.getStart_time()) / 1000 - Long.parseLong(recordListVO.getEnd_time()) / 1000;
                    if (recordListVO2.getType().equals(recordListVO.getType())) {
                        if (intervalToStopTime <= duration) {
                            // The end only moves later, so a segment lying wholly inside the
                            // current one cannot shorten it.
                            if (Long.parseLong(recordListVO.getEnd_time()) < Long.parseLong(recordListVO2.getEnd_time())) {
                                recordListVO.setEnd_time(recordListVO2.getEnd_time());
                            }
                            // Jumping i to j makes the outer loop's next step land after the
                            // absorbed segment, so absorbed segments never reach the output.
                            i = j;
                        } else {
                            // A same-type gap that is too long ends the scan, and the current
                            // segment is added unchanged.
                            break;
                        }
                    } else {

                        if (intervalToStopTime <= duration) {
                            // A different-type neighbor within duration is not merged. Instead the
                            // current segment now ends where that neighbor starts, and the
                            // neighbor is handled later as its own segment.
                            recordListVO.setEnd_time(recordListVO2.getStart_time());
                        }
                        break;

                    }
                }
                list_remove4SecondsInterval.add(recordListVO);
            }

        }
        return list_remove4SecondsInterval;
    }

    // 同上，类型相同还需子类型相同（或都为空）才合并
    public static List<RecordListVO> remove4SecondsIntervalSdCard(List<RecordListVO> list, int duration) {
        List<RecordListVO> list_remove4SecondsInterval = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int j = 0; j < list.size(); j++) {
                RecordListVO recordListVo = list.get(j);
                for (int k = j + 1; k < list.size(); k++) {
                    RecordListVO recordListVo2 = list.get(k);
                    // This method divides the whole difference, not each time separately, so 10999
                    // to 14000 gives a gap of 3 rather than 4.
                    long intervalToStopTime = (TimeUtils.formatP6SToMills(recordListVo2.getStart_time()) - TimeUtils.formatP6SToMills(recordListVo.getEnd_time())) / 1000;
                    // Sub-types match when both are empty, whether null or "", or when both are
                    // equal and non-empty. A differing sub-type is handled like a different type.
                    if (recordListVo2.getType().equals(recordListVo.getType()) &&
                            ((TextUtils.isEmpty(recordListVo2.sub_type) && TextUtils.isEmpty(recordListVo.sub_type)) || (!TextUtils.isEmpty(recordListVo2.sub_type) && recordListVo2.sub_type.equals(recordListVo.sub_type)))) {
                        if (intervalToStopTime <= duration) {
                            if (TimeUtils.formatP6SToMills(recordListVo.getEnd_time()) < TimeUtils.formatP6SToMills(recordListVo2.getEnd_time())) {
                                recordListVo.setEnd_time(recordListVo2.getEnd_time());
                            }
                            // Skips the absorbed segment, as in the first method.
                            j = k;
                        } else {
                            break;
                        }
                    } else {
                        if (intervalToStopTime <= duration) {
                            recordListVo.setEnd_time(recordListVo2.getStart_time());
                        }
                        break;
                    }
                }
                list_remove4SecondsInterval.add(recordListVo);
            }

        }
        return list_remove4SecondsInterval;
    }
}
