/*
 * Keeps one shared in-memory table of device capabilities, looked up by device id plus channel
 * through a single lazily created instance.
 */
package com.velleno.p6slite.model.devicecap;

import com.velleno.p6slite.model.xmlconfig.DEVICE_CAP;

import java.util.HashMap;
import java.util.Map;

public class DeviceCapManager {
    private static DeviceCapManager instance;

    private Map<String, DEVICE_CAP> mCapMap = new HashMap<>();

    private DeviceCapManager() {
    }

    public static DeviceCapManager getInstance() {
        if (instance == null) {
            synchronized (DeviceCapManager.class) {
                if (instance == null) {
                    // The second null check inside the lock stops two threads that both passed the
                    // first check from creating separate instances.
                    instance = new DeviceCapManager();
                }
            }
        }
        return instance;
    }

    public void put(String did, int channel, DEVICE_CAP cap) {
        String key = getKey(did, channel);
        // A later put for the same device and channel replaces the earlier capability.
        mCapMap.put(key, cap);
    }

    public DEVICE_CAP get(String did, int channel) {
        String key = getKey(did, channel);
        return mCapMap.get(key);
    }

    /**
     * For example, did "abc" and channel 3 give key "abc_3".
     */
    public static String getKey(String did, int channel) {
        return did + "_" + channel;
    }

}
