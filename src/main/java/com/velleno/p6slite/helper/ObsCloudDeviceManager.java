/*
 * Process-wide in-memory cache, held in the single enum constant INSTANCE, of cloud-service data
 * keyed by device id: combo info, guide entries and a border type string. Getters return null for
 * unknown ids. isValid reads the cached combo and is true only when its data has validCombo equal
 * to 1. The maps are plain HashMaps filled only through the put methods.
 */
package com.velleno.p6slite.helper;

import com.velleno.p6slite.model.obsreturn.ObsCloudDeviceCombo;
import com.velleno.p6slite.model.obsreturn.ObsCloudDeviceGuide;

import java.util.HashMap;
import java.util.Map;

public enum ObsCloudDeviceManager {
    INSTANCE;

    private Map<String, ObsCloudDeviceCombo> mComboMap;
    private Map<String, ObsCloudDeviceGuide.Data.Entries> mGuideMap;
    private Map<String, String> borderMap;
    private Map<String, Boolean> mCloudDeviceMap;

    ObsCloudDeviceManager() {
        mComboMap = new HashMap<>();
        mGuideMap = new HashMap<>();
        borderMap =new HashMap<>();
        mCloudDeviceMap = new HashMap<>();
    }

    /**
     * 云设备套餐信息
     */
    public ObsCloudDeviceCombo getCombo(String did) {
        // A stored null value and a missing id both come back as null.
        if (mComboMap.containsKey(did)) {
            return mComboMap.get(did);
        }
        return null;
    }

    /**
     * Replaces any earlier combo for the same id.
     */
    public void putCombo(String did, ObsCloudDeviceCombo data) {
        mComboMap.put(did,data);
    }

    /**
     * 云设备引导信息
     */
    public ObsCloudDeviceGuide.Data.Entries getGuide(String did) {
        if (mGuideMap.containsKey(did)) {
            return mGuideMap.get(did);
        }
        return null;
    }

    public void putGuide(String did, ObsCloudDeviceGuide.Data.Entries data) {
        mGuideMap.put(did,data);
    }

    /**
     *  是否可用
     */
    public boolean isValid(String did) {
        if (mComboMap.containsKey(did)) {
            ObsCloudDeviceCombo obsCloudDeviceCombo = mComboMap.get(did);
            // A missing combo or missing data both count as not valid.
            if (obsCloudDeviceCombo != null && obsCloudDeviceCombo.data != null && 1 == obsCloudDeviceCombo.data.validCombo) {
                return true;
            }
        }
        return false;
    }

    /**
     * border
     */
    public String getBorderType(String did) {
        if (borderMap.containsKey(did)) {
            return borderMap.get(did);
        }
        return null;
    }

    public void putBorderType(String did,String border) {
        borderMap.put(did,border);
    }
}
