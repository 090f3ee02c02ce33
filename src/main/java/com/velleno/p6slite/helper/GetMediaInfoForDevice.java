/*
 * Builds one list entry per device from the screenshot folder, using the file-name prefix as the
 * device id and that device's newest file. getDeviceList keeps the first file seen for each id in
 * the newest-first query results. deviceName swaps the id for the device's nickname when one is
 * known.
 */
package com.velleno.p6slite.helper;

import android.content.Context;
import android.text.TextUtils;

import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.VideoFileModel;
import com.welteren.gcd10000.global.FList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 按设备列出本地截图/录像：每个设备一项，显示最新一个文件
 */
public class GetMediaInfoForDevice {
    private final Context mContext;

    public GetMediaInfoForDevice(Context context) {
        mContext = context;
    }

    public List<VideoFileModel> getDeviceList() {
        // 查询结果已按时间倒序，每个设备第一次出现的文件就是最新的
        Map<String, VideoFileModel> map = new LinkedHashMap<>();
        for (GetImageInfo.MediaItem item : GetImageInfo.queryScreenshots(mContext)) {
            String did = GetImageInfo.didOf(item.name);
            if (map.containsKey(did)) continue;
            // The LinkedHashMap keeps devices in the order of their newest file, so the device
            // with the most recent file comes first.
            map.put(did, new VideoFileModel(did, deviceName(did), item.name, item.dateModified));
        }
        return new ArrayList<>(map.values());
    }

    private String deviceName(String did) {
        // Falls back to the raw id when the device is unknown or its nickname is empty.
        DeviceInfo info = FList.getInstance().getDeviceInfoById(did);
        if (info != null && !TextUtils.isEmpty(info.getNickName())) {
            return info.getNickName();
        }
        return did;
    }
}
