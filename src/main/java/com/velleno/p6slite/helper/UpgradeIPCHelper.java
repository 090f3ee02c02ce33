/*
 * Keeps a per-device "upgrading" flag in shared preferences, under a key built from the device id.
 */
package com.velleno.p6slite.helper;

import android.content.Context;

import com.velleno.p6slite.utils.SharedPreferenceUtil;

public class UpgradeIPCHelper {

    private static final String NVR_DID_FOR_UPGRADE_IPC = "nvr_did_for_upgrade_ipc";

    public static String getUpgradingKey(String did) {
        // For did "abc" the key is "nvr_did_for_upgrade_ipc_abc".
        return NVR_DID_FOR_UPGRADE_IPC + "_" + did;
    }

    public static void removeDid(Context context, String did) {
        // Deletes the key rather than storing false.
        SharedPreferenceUtil.remove(context, getUpgradingKey(did));
    }

    public static void saveUpgradeDid(Context context, String did) {
        SharedPreferenceUtil.putBoolean(context, getUpgradingKey(did), true);
    }

    public static boolean isUpgrading(Context context, String did) {
        return SharedPreferenceUtil.getBoolean(context, getUpgradingKey(did));
    }

}
