/*
 * Playback routing callback: one method starts cloud playback with the record list, device id,
 * user id and access token, and the others cover a status code, SD card playback or no data.
 */
package com.velleno.p6slite.http.interfaces.obs;

import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.List;

public interface ObsInitCallback {
    void playCloudPlayback(List<RecordListVO> list1, String deviceId, String userId, String accessToken);
    void cloudPlayback(int status);
    void sdcardPlayback();
    void noData();
}
