/*
 * Picks a preview time for a device from per-dealer config lists held in
 * ObsConfigPrefix.getInstance().prefixMap. checkBestPreviewTime finds the dealer's config, or else
 * the one under key 1, reads the board type and version from the device's CGI JSON, and passes
 * them to getPreviewTime. That method matches first by device type, then by exact version, then by
 * the highest lower version, and uses a default entry when input is missing; compareVersions
 * orders the numeric parts. Any exception inside checkBestPreviewTime's try block returns 0.
 */
package com.velleno.p6slite.model.obsreturn;

import android.text.TextUtils;

import com.velleno.p6slite.activity.controller.functions.ObsConfigPrefix;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OBS_PREFIX extends BaseOBS {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * 获取最新的设备预览时间
     */
    public static int checkBestPreviewTime(DeviceInfo deviceInfo) {
        if (deviceInfo == null) return 0;
        // Falls back to the config under dealer 1 when this dealer has none.
        OBS_PREFIX obs_prefix = ObsConfigPrefix.getInstance().prefixMap.get(deviceInfo.dealerId);
        if (obs_prefix == null){
            obs_prefix = ObsConfigPrefix.getInstance().prefixMap.get(1);
        }
        if (obs_prefix == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) return 0;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(deviceInfo.deviceInfoCGI);
            int boardType = jsonObject.optInt("BoardType");//设备deviceType
            String version = deviceInfo.version;//设备版本
            if (TextUtils.isEmpty(version)) {
                version = jsonObject.optString("SoftWareVersion");
            }
            // toHexString gives lower-case digits with no padding, so BoardType 18 gives "0x12". A
            // missing BoardType gives "0x0", which getPreviewTime treats as unknown. Matching
            // ignores case but not leading zeros.
            String deviceType = "0x" + Integer.toHexString(boardType);
            int previewTime = getPreviewTime(deviceType, version, obs_prefix.getData());
            // A zero from the dealer's own list is retried against dealer 1's list.
            if (previewTime == 0 && deviceInfo.dealerId != 1) {
                previewTime = getPreviewTime(deviceType, version, ObsConfigPrefix.getInstance().prefixMap.get(1).getData());
            }
            return previewTime;
        } catch (Exception e) {
            LogUtils.e("OBS_PREFIX", "checkBestPreviewTime" + e);
            return 0;
        }
    }

    public static int getPreviewTime(String deviceType, String devVersion, List<DataBean> dataBeanList) {
        if (dataBeanList == null || dataBeanList.isEmpty()) return 0;
        // An unknown type or version skips matching and uses only the default entry, whose type is
        // "0x0000" and whose version is "0.0.0-00000000".
        if (deviceType == null || deviceType.isEmpty() || deviceType.equals("0x0") || devVersion == null || devVersion.isEmpty()) {
            for (DataBean dataBean : dataBeanList) {
                if ("0x0000".equalsIgnoreCase(dataBean.getDeviceType())
                        && "0.0.0-00000000".equals(dataBean.getVersion())) {
                    return dataBean.getPreviewTime();
                }
            }
            //没有默认配置则返回0
            return 0;
        }
        List<DataBean> matchingItems = new ArrayList<>();

        for (DataBean item : dataBeanList) {
            // Entries with an empty version are dropped here, so they can never match.
            if (deviceType.equalsIgnoreCase(item.getDeviceType()) && !TextUtils.isEmpty(item.getVersion())) {
                matchingItems.add(item);
            }
        }

        if (matchingItems.isEmpty()) {
            for (DataBean dataBean : dataBeanList) {
                if ("0x0000".equalsIgnoreCase(dataBean.getDeviceType())
                        && "0.0.0-00000000".equals(dataBean.getVersion())) {
                    return dataBean.getPreviewTime();
                }
            }
            //没有默认配置则返回0
            return 0;
        }

        for (DataBean item : matchingItems) {
            // An exact string match wins, suffix included.
            if (devVersion.equals(item.getVersion())) {
                return item.getPreviewTime();
            }
        }

        DataBean maxVersionItem = null;

        // Otherwise picks the highest entry strictly below the device version. For example, device
        // 1.2.5 with entries 1.2.0, 1.2.3 and 1.3.0 gives 1.2.3. An entry with the same numbers
        // but a different suffix is neither exact nor lower, so it is skipped.
        for (DataBean item : matchingItems) {
            if (compareVersions(item.getVersion(), devVersion) < 0) {
                if (maxVersionItem == null || compareVersions(item.getVersion(), maxVersionItem.getVersion()) > 0) {
                    maxVersionItem = item;
                }
            }
        }
        if (maxVersionItem != null) {
            return maxVersionItem.getPreviewTime();
        }
        // There is no default-entry fallback at this step: a type match that has only higher
        // versions gives 0.
        return 0; // Return 0 if no matching version is found
    }

    /**
     * Compares only the part before the first '-', splitting it on '.' and padding missing parts
     * with 0, so "1.2" equals "1.2.0"; a non-numeric part throws NumberFormatException.
     */
    private static int compareVersions(String version1, String version2) {
        String[] v1Parts = version1.split("-")[0].split("\\.");
        String[] v2Parts = version2.split("-")[0].split("\\.");
        int length = Math.max(v1Parts.length, v2Parts.length);

        for (int i = 0; i < length; i++) {
            int v1 = (i < v1Parts.length) ? Integer.parseInt(v1Parts[i]) : 0;
            int v2 = (i < v2Parts.length) ? Integer.parseInt(v2Parts[i]) : 0;
            if (v1 < v2) {
                return -1;
            } else if (v1 > v2) {
                return 1;
            }
        }
        return 0;
    }

    public static class DataBean {

        private String deviceType;
        private int previewTime;
        private int previewView;
        private int playBack;
        private String version;

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public int getPreviewTime() {
            return previewTime;
        }

        public void setPreviewTime(int previewTime) {
            this.previewTime = previewTime;
        }

        public int getPreviewView() {
            return previewView;
        }

        public void setPreviewView(int previewView) {
            this.previewView = previewView;
        }

        public int getPlayBack() {
            return playBack;
        }

        public void setPlayBack(int playBack) {
            this.playBack = playBack;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
