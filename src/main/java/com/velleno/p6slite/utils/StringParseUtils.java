/*
 * Extracts fields from a Base64-encoded prefix string, maps cloud storage status codes to
 * localised text, and changes the case of part of a string.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velleno.p6slite.R;

import java.util.Locale;

public class StringParseUtils {

    public static String getChannel(String p2pPrefix) {
        if (TextUtils.isEmpty(p2pPrefix)) {
            return "0";
        }
        // The prefix is decoded by Base64Util and read with the platform default charset. The
        // channel is the text after "CH=" up to the next '#', so "A#CH=2#B" gives "2". With no '#'
        // after it, indexOf returns -1 and substring throws.
        byte[] decode = Base64Util.decode(p2pPrefix.getBytes());
        String strings = new String(decode);
        if (!strings.contains("CH=")) {
            return "0";
        }
        int beginSym = strings.indexOf("CH=") + 3;
        int sum = strings.substring(beginSym).indexOf('#');
        return strings.substring(beginSym, beginSym + sum);
    }

    public static String getObsStatus(Context context, int obsStatus, String expireDays) {
        switch (obsStatus) {
            case 160:
                return context.getString(R.string.permanent);
            case 161:
                return context.getString(R.string.auto_renewal_opened);
            case 162:
                return context.getString(R.string.cloud_openstatus2);
            case 163:
                // expireDays must be empty or an integer string, or parseInt throws. Fewer than 3
                // days picks the short message; otherwise the count is formatted into the
                // template.
                if (TextUtils.isEmpty(expireDays) ||
                        Integer.parseInt(expireDays) < 3) {
                    return context.getString(R.string.cloud_openstatus3);
                } else {
                    return String.format(
                            context.getString(R.string.cloud_openstatus4_android),
                            Integer.parseInt(expireDays));
                }
            case 164:
            default:
                // Code 164 and any unknown code fall through to the not-open text.
                return context.getString(R.string.obs_not_open);

        }
    }

    public static String getDid(String p2pPrefix) {
        if (TextUtils.isEmpty(p2pPrefix)) {
            return "0";
        }
        byte[] decode = Base64Util.decode(p2pPrefix.getBytes());
        String strings = new String(decode);
        if (!strings.contains("DID=")) {
            return "0";
        }
        int beginSym = strings.indexOf("DID=");
        // Returns exactly the 19 characters after "DID="; substring throws if the decoded text
        // ends before that.
        return strings.substring(beginSym + 4, beginSym + 23);
    }



    public static String toUpperCase(String content, int start, int end) {
        // replaceFirst reads the slice as a regular expression and replaces its first match in
        // content, with the case change done in the default locale; toLowerCase below works the
        // same way.
        String toUpperStr = content.substring(start, end);
        String toUpperStrUpper = toUpperStr.toUpperCase(Locale.getDefault());
        return content.replaceFirst(toUpperStr, toUpperStrUpper);
    }

    public static String toLowerCase(String content, int start, int end) {
        String toLowerStr = content.substring(start, end);
        String toLowerStrLower = toLowerStr.toLowerCase(Locale.getDefault());
        return content.replaceFirst(toLowerStr, toLowerStrLower);
    }

}
