/*
 * Keeps one process-wide map from dealer id to its OBS_PREFIX, filled either from JSON cached in
 * shared preferences or from ObsServerApi network callbacks. Both fill methods build the same
 * dealer set: dealer 1 plus every dealerId in the given device list, so duplicates collapse and a
 * null list still yields dealer 1. The map lives on the single enum instance. A later put for the
 * same dealer replaces the earlier value, so a network result that arrives after the local load
 * overrides it.
 */
package com.velleno.p6slite.activity.controller.functions;

import android.content.Context;
import android.text.TextUtils;

import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.obsreturn.OBS_PREFIX;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public enum ObsConfigPrefix {
    INSTANCE;
    /**
     * Keyed by dealerId; the methods here only add or replace entries and never remove them.
     */
    public Map<Integer, OBS_PREFIX> prefixMap = new HashMap<>();

    public static ObsConfigPrefix getInstance() {
        return INSTANCE;
    }

    public interface OnPrefixResult {
        void onResult(OBS_PREFIX obsPrefix);
    }

    public void processDealerIds(Context mContext, List<DeviceInfo> deviceList) {
        Set<Integer> dealerSet = new HashSet<>();
        // Dealer 1 is always included, matching the default dealerId of 1 that AutoLoginController
        // stores when the server omits one.
        dealerSet.add(1);
        if (deviceList != null) {
            for (DeviceInfo deviceInfo : deviceList) {
                dealerSet.add(deviceInfo.dealerId);
            }
        }
        for (Integer k : dealerSet) {
            // Requests are sent only when ObsServerApi.obsConfPrefix is non-empty; otherwise the
            // map is left unchanged.
            if (!TextUtils.isEmpty(ObsServerApi.obsConfPrefix)) {
                ObsServerApi.getObsConfPrefix(mContext, k, obsPrefix -> {
                    // Stores the result under the dealer id the request was made for, replacing
                    // any earlier entry for it.
                    prefixMap.put(k, obsPrefix);
                    LogUtils.e("prefix_", "map key:" +k+" size:"+obsPrefix.getData().size());
                });
            }
        }
    }

    public void initMapByLocal(Context context,List<DeviceInfo> deviceList) {
        Set<Integer> dealerSet = new HashSet<>();
        dealerSet.add(1);
        if (deviceList != null) {
            for (DeviceInfo deviceInfo : deviceList) {
                dealerSet.add(deviceInfo.dealerId);
            }
        }
        String json;
        for (Integer k : dealerSet) {
            // Cached JSON lives under "OBS_CFG" followed by the dealer id, e.g. "OBS_CFG1" for
            // dealer 1; a missing or empty value skips that dealer.
            json = SharedPreferenceUtil.getString(context, "OBS_CFG" + k);
            if (!TextUtils.isEmpty(json)) {
                try {
                    // A parse failure is caught and only that dealer is skipped, so the other
                    // dealers still load.
                    OBS_PREFIX obs_prefix = GsonUtils.fromJson(json, OBS_PREFIX.class);
                    if (obs_prefix != null) {
                        prefixMap.put(k, obs_prefix);
                        LogUtils.e("prefix_", "local map key:" +k+" size:"+obs_prefix.getData().size());
                    }
                } catch (Exception e) {

                }
            }
        }
    }
}
