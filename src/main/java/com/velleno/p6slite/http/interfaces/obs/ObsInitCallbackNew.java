/*
 * Extended playback routing callback: each of the four playback methods (cloud, AmericaEurope
 * cloud, SD card and link SD record) also receives a PushBean. The other two methods take a toast
 * text, and showOpenObs adds a needChange flag.
 */
package com.velleno.p6slite.http.interfaces.obs;

import com.welteren.gcd10000.core.entity.RecordListVO;
import com.velleno.p6slite.model.PushBean;

import java.util.List;

public interface ObsInitCallbackNew {

    void playCloudPlayback(List<RecordListVO> list1, String deviceId, String userId, String accessToken, PushBean data);
    void playCloudAmericaEuropePlayback(PushBean data);
    void sdcardPlayback(List<RecordListVO> list1, PushBean data);
    void playLinkSDRecord(PushBean data);
    void showNoDataView(String toast);
    void showOpenObs(String toast, boolean needChange);
}
