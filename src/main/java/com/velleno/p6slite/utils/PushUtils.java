/*
 * Keeps a device's push subscription state in two forms: comma-separated channel lists and
 * position-based mask strings of '0' and '1'. Stored subscription info is read as JSON from
 * default shared preferences under did + "_sub". The channel string is returned only while
 * DeviceUtils reports the device as subscribed. The add/remove helpers build new strings from the
 * current value and the change.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.model.sub.SubInfo;

import java.util.ArrayList;
import java.util.List;

public class PushUtils {

    /**
     * Splits on commas and drops empty pieces, so "1,,3," gives [1, 3]. Null or empty input gives
     * an empty list.
     */
    public static List<String> getNvrSubListFromSession(String allSubChannels) {
        List<String> nvrSubChannelList = new ArrayList<>();
        if (!TextUtils.isEmpty(allSubChannels)) {
            String[] subs = allSubChannels.split(",");
            for (int i = 0; i < subs.length; i++) {
                if (!TextUtils.isEmpty(subs[i])) {
                    nvrSubChannelList.add(subs[i]);
                }
            }
        }
        return nvrSubChannelList;
    }

    public static String getNvrSubStringFromSession(Context context, String did) {
        String nvrSubChannelStr = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The channel string is returned only when the stored JSON parses to an object and the
        // device reports as subscribed; otherwise the result is "".
        String subInfo = sharedPreferences.getString(did + "_sub", "");
        SubInfo mSubInfo = GsonUtils.fromJson(subInfo, SubInfo.class);
        if (mSubInfo != null) {
            boolean isSub = DeviceUtils.isSub(context, did);
            if (isSub) {
                nvrSubChannelStr = mSubInfo.getNvrSubChannel();
            }
        }
        return nvrSubChannelStr;
    }

    public static String getNvrSubStringFromSubOrUnSub(String curSubStr, String subOrUnSubStr, boolean isSub) {
        // curSubStr must not be null. Empty pieces from repeated commas are filtered out below.
        String[] curSubs = curSubStr.split(",");
        List<String> nvrSubChannelList = new ArrayList<>();
        if (curSubs != null && curSubs.length > 0) {
            for (int i = 0; i < curSubs.length; i++) {
                if (!TextUtils.isEmpty(curSubs[i])) {
                    nvrSubChannelList.add(curSubs[i]);
                }
            }
        }

        String[] subOrUnSubs = subOrUnSubStr.split(",");
        for (int i = 0; i < subOrUnSubs.length; i++) {
            String subOrUnSubChannel = subOrUnSubs[i];
            if (!TextUtils.isEmpty(subOrUnSubChannel)) {
                // Subscribing adds only channels not yet present, so no duplicates are added. For
                // example, current "1,2" with change "2,3" gives "1,2,3".
                if (isSub) {
                    if (!nvrSubChannelList.contains(subOrUnSubChannel)) {
                        nvrSubChannelList.add(subOrUnSubChannel);
                    }
                } else {
                    // Unsubscribing removes one occurrence of each listed channel, so "1,2" with
                    // change "2,3" gives "1". Channels not present are ignored.
                    if (nvrSubChannelList.contains(subOrUnSubChannel)) {
                        nvrSubChannelList.remove(subOrUnSubChannel);
                    }
                }
            }
        }
        StringBuilder retStr = new StringBuilder();
        for (int i = 0; i < nvrSubChannelList.size(); i++) {
            retStr.append(nvrSubChannelList.get(i) + ",");
        }
        // Drops the trailing comma, and an empty list gives "".
        if (!TextUtils.isEmpty(retStr)) {
            retStr.deleteCharAt(retStr.length() - 1);
        }
        return retStr.toString();
    }

    /**
     * Treats both masks as per-position flags, with character i standing for the same slot in
     * each. Only '1' characters in the change mask have any effect.
     */
    public static String getSubMaskFromSubOrUnSub(String curSubStr, String subOrUnSubStr, boolean isSub) {
        LogUtils.e("sub_", "getSubMaskFromSubOrUnSub:" + curSubStr + ":" + subOrUnSubStr + " isSub:" + isSub);
        if (isSub) {
            StringBuilder subMaskSb;
            StringBuilder changeMaskSb;
            // The longer mask becomes the base, so the result is as long as the longer input, and
            // the '1's of the shorter mask are copied on top. For example, current "0100" with
            // change "11" gives "1100"; current "1" with change "0010" gives "1010".
            if (curSubStr.length() >= subOrUnSubStr.length()) {
                subMaskSb = new StringBuilder(curSubStr);
                changeMaskSb = new StringBuilder(subOrUnSubStr);
            } else {
                subMaskSb = new StringBuilder(subOrUnSubStr);
                changeMaskSb = new StringBuilder(curSubStr);
                // An empty current mask leaves the change mask as the result unchanged.
                if (TextUtils.isEmpty(changeMaskSb)) {
                    return subMaskSb.toString();
                }
            }
            for (int i = 0; i < changeMaskSb.length(); i++) {
                if ('1' == changeMaskSb.charAt(i)) {
                    subMaskSb.replace(i, i + 1, "1");
                }
            }
            return subMaskSb.toString();
        } else {
            // With no current subscriptions there is nothing to clear, so the result is "".
            // Otherwise every position marked '1' in the change mask is set to '0'. For example,
            // "1110" with change "0110" gives "1000".
            if (TextUtils.isEmpty(curSubStr)) {
                return "";
            }
            StringBuilder subMaskSb = new StringBuilder(curSubStr);
            StringBuilder changeMaskSb = new StringBuilder(subOrUnSubStr);
            for (int i = 0; i < changeMaskSb.length(); i++) {
                if ('1' == changeMaskSb.charAt(i)) {
                    subMaskSb.replace(i, i + 1, "0");
                }
            }
            return subMaskSb.toString();
        }
    }
}
