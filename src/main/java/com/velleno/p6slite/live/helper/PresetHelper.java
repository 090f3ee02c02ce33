/*
 * Looks up PTZ presets stored for the current user (username from SharedPreferences) and a device
 * on channel 1, and finds a preset by its position.
 */
package com.velleno.p6slite.live.helper;

import android.content.Context;

import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

import java.util.List;

public class PresetHelper {

    public static List<PtzPresetPoint> getPresetList(Context context, String mDid) {
        String username = SharedPreferenceUtil.getString(context, "username");
        DatabaseManager db = new DatabaseManager(context);
        return db.getPtzListByChannel(username, mDid, 1);
    }

    /**
     * Returns the first preset whose position matches, or null for a null or empty list or when
     * nothing matches.
     */
    public static PtzPresetPoint getExistPreset(List<PtzPresetPoint> presetList, int position) {
        if (presetList == null || presetList.isEmpty()) return null;
        for (PtzPresetPoint preset : presetList) {
            if (preset.position == position) {
                return preset;
            }
        }
        return null;
    }
}
