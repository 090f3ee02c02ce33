/*
 * Converts a newline-separated SUB.txt of did&status&token lines into one SharedPreferences entry
 * per active device, each a SubInfo serialized to JSON under the key did + "_sub".
 */
package com.velleno.p6slite.model.sub;

import android.content.Context;
import android.content.SharedPreferences;

import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.utils.FileOperation;
import com.velleno.p6slite.utils.LogUtils;

public class SubInfoUtils {

    public static void convertSubFile2Session(Context context, SharedPreferences sp) {
        String str = FileOperation.readAndDelFile(context, "SUB.txt");
        if (str == null || str.length() <= 0) return;

        String[] arr = str.split("\n");
        if (arr == null || arr.length <= 0) return;

        for (int i = 0; i < arr.length; i++) {
            String s = arr[i];
            String[] strArr = s.split("&");
            // Lines with fewer than three &-separated parts are skipped; parts after the third are
            // ignored.
            if (strArr == null || strArr.length <= 2) {
                continue;
            }
            String status = strArr[1];
            // Only status exactly 1 is stored, so abc&0&tok writes nothing.
            if (!"1".equals(status)) continue;

            String did = strArr[0];
            String token = strArr[2];
            SubInfo info = new SubInfo();
            info.setDid(did);
            // long tokens are FCM tokens, shorter ones DPS tokens
            if (token.length() > 63) {
                info.setFcm("1");
                info.setFcmToken(token);
            } else {
                info.setDps("1");
                info.setDpsToken(token);
            }

            // Each line applies its own edit, so a repeated did keeps the later line.
            sp.edit().putString(did + "_sub", GsonUtils.toJson(info)).apply();
            LogUtils.e("json_", did);
        }
    }
}
