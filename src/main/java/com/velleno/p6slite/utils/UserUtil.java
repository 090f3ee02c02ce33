/*
 * Reads login details from keys in SharedPreferenceUtil, passes a login token to the EasyHttp
 * client for some server choices, and strips characters from user names and aliases.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.http.EasyHttp;

public class UserUtil {


    public static String getAccount(Context context){
        String account;
        // Third-party logins store the account under "account", other logins under "username".
        if (SharedPreferenceUtil.getBoolean(context, "thirdLogin")) {
            account = SharedPreferenceUtil.getString(context, "account");
        } else {
            account = SharedPreferenceUtil.getString(context, "username");
        }
        return account;
    }

    /**
     * The stored mode text decides the checks below: "cloud" for cloud, "localLogin" for local,
     * and "local" for AP login.
     */
    public static String getLoginMode(Context context) {
        return SharedPreferenceUtil.getString(context,"cloud_local");
    }

    public static boolean isCloudLogin(Context context) {
        return TextUtils.equals(getLoginMode(context), "cloud");
    }

    public static boolean isLocalLogin(Context context) {
        return TextUtils.equals(getLoginMode(context), "localLogin");
    }


    public static boolean isApLogin(Context context) {
        return TextUtils.equals(getLoginMode(context), "local");
    }

    public static boolean isThirdLogin(Context context) {
        return SharedPreferenceUtil.getBoolean(context, "thirdLogin");
    }

    public static boolean isCodeLogin(Context context) {
        return SharedPreferenceUtil.getBoolean(context, "isCodeLogin");
    }

    public static boolean isAccountPhone(Context context) {
        // Uses RegexUtil.matches with a digits-only pattern to decide whether the account is a
        // phone number.
        return RegexUtil.matches("\\d+", getAccount(context));
    }

    public static void saveToken(Context context, String message) {

        // The token is applied only when ErpCustom reports neither isServerEuropeOrYL nor
        // isServerAmerica; an empty token leaves the client's token unchanged.
        if (!ErpCustom.isServerEuropeOrYL() && !ErpCustom.isServerAmerica()) {
            String token = LoginDataUtils.getToken(message);

            if (!TextUtils.isEmpty(token)) {
                EasyHttp.getInstance().setToken(token);
            }
        }
    }

    public static String filterUsername(String username){
        // Null or empty input is returned unchanged; other input is trimmed before filtering.
        if (TextUtils.isEmpty(username)) {
            return username;
        } else {
            username = username.trim();
        }
        // Removes the characters " ~ ' % $ # and backslash.
        String regEx = "[\"~'%$#\\\\]";
        username = username.replaceAll(regEx,"");
        // These surrogate-pair classes remove code points U+1F000 to U+1FBFF, which covers most
        // emoji.
        String fiflter1 = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\ud83e\udc00-\ud83e\udfff]";
        username = username.replaceAll(fiflter1,"");
        // Removes U+2100 to U+32FF, a range of symbol, arrow and enclosed-character blocks.
        String filter2 = "[\u2100-\u32ff]";
        username = username.replaceAll(filter2,"");
        // Removes an ASCII character together with a following combining mark for symbols (U+20D0
        // to U+20FF).
        String filter3 = "[0-\u007f][\u20d0-\u20ff]";
        username = username.replaceAll(filter3,"");
        // Removes Latin-1 supplement characters, so accented letters such as é are dropped as
        // well.
        String filter4 = "[\u0080-\u00ff]";
        username = username.replaceAll(filter4,"");
        // Removes control characters but keeps carriage return, line feed and tab.
        username = username.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "");
        return username;
    }

    /**
     * Unlike filterUsername, empty input becomes null and no trimming is done; only the same
     * punctuation set is removed.
     */
    public static String filterAlias(String alias){
        if (!TextUtils.isEmpty(alias)) {
            String regEx = "[\"~'%$#\\\\]";
            alias = alias.replaceAll(regEx, "");
        }else{
            alias = null;
        }
        return alias;
    }

    public static void saveOneClickRegister(Context context, boolean is){
        SharedPreferenceUtil.putBoolean(context,"oneClickLogin",is);
    }

    public static boolean isOneClickRegister(Context context){
        return SharedPreferenceUtil.getBoolean(context,"oneClickLogin");
    }
}
