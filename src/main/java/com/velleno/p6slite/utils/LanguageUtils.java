/*
 * Reads the first locale of a context's resources configuration and answers single-language checks
 * against it, plus two ways to change that configuration's locale. Every getter goes through
 * getLocale, so each check sees whatever locale the resources currently hold, including one set by
 * changeLanguage. The checks compare exact, case-sensitive codes; most look at language only,
 * while the two Chinese checks also require a region.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtils {
    public static final String LANG_EN = "en";
    public static final String LANG_ZH = "zh";
    public static final String LANG_TH = "th";
    public static final String COUNTRY_CN = "CN";
    public static final String COUNTRY_TW = "TW";
    public static final String LANG_JA = "ja";
    public static final String LANG_TR = "tr";
    public static final String LANG_DE = "de";
    public static final String LANG_IT = "it";
    public static final String LANG_VI = "vi";
    public static final String LANG_KO = "ko";
    public static final String LANG_FR = "fr";
    public static final String LANG_PT = "pt";
    public static final String LANG_ES = "es";
    public static final String LANG_PL = "pl";
    public static final String LANG_IN = "in";
    public static final String LANG_IN_NEW = "id";
    public static final String LANG_RU = "ru";

    /**
     * Entry point for every query below; it reads the current configuration on each call, so
     * results follow later configuration updates.
     */
    public static Locale getLocale(Context context) {
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        return locales.get(0);
    }

    public static String getCountry(Context context) {
        return getLocale(context).getCountry();
    }

    public static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    //当前地区是简体中文
    public static boolean isSimpleChinese(Context context) {
        String country = getCountry(context);
        String language = getLanguage(context);
        // Requires both zh and region CN; zh-SG or zh-HK return false here, and also in
        // isTraditionalChinese, which accepts only region TW.
        return TextUtils.equals(country, COUNTRY_CN) && TextUtils.equals(language, LANG_ZH);
    }

    //当前地区是繁体中文
    public static boolean isTraditionalChinese(Context context) {
        String country = getCountry(context);
        String language = getLanguage(context);
        return TextUtils.equals(country, COUNTRY_TW) && TextUtils.equals(language, LANG_ZH);
    }

    //当前地区是英语
    public static boolean isEnglish(Context context) {
        String language = getLanguage(context);
        return TextUtils.equals(language, LANG_EN);
    }

    // 当前地区是日语
    public static boolean isJapanese(Context context) {
        String language = getLanguage(context);
        return TextUtils.equals(language, LANG_JA);
    }

    // 当前地区是土耳其语
    public static boolean isTurkey(Context context) {

        String language = getLanguage(context);
        return TextUtils.equals(language, LANG_TR);
    }

    public static boolean isGerman(Context context) {
        String language = getLanguage(context);
        return TextUtils.equals(language, LANG_DE);
    }

    public static boolean isItalian(Context context) {
        String language = getLanguage(context);
        return TextUtils.equals(language, LANG_IT);
    }

    public static boolean isVietnamese(Context context) {
        String language = getLanguage(context);
        return TextUtils.equals(language, LANG_VI);
    }


    //韩语
    public static boolean isKorean(Context context) {
        String language = getLanguage(context);
        return TextUtils.equals(language, LANG_KO);
    }

    // 当前地区是法语
    public static boolean isFrench(Context context) {
        String language = getLanguage(context);
        return TextUtils.equals(language, LANG_FR);
    }

    // 当前地区是葡萄牙语
    public static boolean isPortuguese(Context context) {
        String language = getLanguage(context);
        return TextUtils.equals(language, LANG_PT);
    }

    // 当前地区是泰语
    public static boolean isThai(Context context) {
        String language = getLanguage(context);
        return TextUtils.equals(language, LANG_TH);
    }

    // 当前地区是西班牙语
    public static boolean isSpanish(Context context) {
        String language = getLanguage(context);
        return TextUtils.equals(language, LANG_ES); //西班牙语
    }

    // 当前地区是波兰语
    public static boolean isPolish(Context context) {
        String language = getLanguage(context);
        return TextUtils.equals(language, LANG_PL);
    }

    // 当前地区是印度尼西亚语
    public static boolean isIndonesian(Context context) {
        String language = getLanguage(context);
        // Compares with LANG_IN ("in") only; LANG_IN_NEW is not consulted here.
        return TextUtils.equals(language, LANG_IN); // 印度尼西亚语
    }

    //当前是俄语
    public static boolean isRussian(Context context) {
        String language = getLanguage(context);
        return TextUtils.equals(language, LANG_RU);
    }
    /**
     * 修改应用内语言
     */
    public static void changeLanguage(Context context, String language, String country) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Only the zh-CN and zh-TW pairs change the locale; any other pair leaves
        // configuration.locale as it was but still passes the configuration through
        // updateConfiguration.
        if (TextUtils.equals(country, COUNTRY_CN) && TextUtils.equals(language, LANG_ZH)) {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;

        } else if (TextUtils.equals(country, COUNTRY_TW) && TextUtils.equals(language, LANG_ZH)) {
            configuration.locale = Locale.TRADITIONAL_CHINESE;
        }
        // Applies the modified configuration to this context's Resources so later resource lookups
        // use the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }


    public static void changeLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Builds a locale from the language code alone, with no region, so for example "zh" gives
        // plain Chinese and region-based checks such as isSimpleChinese then return false.
        configuration.setLocale(new Locale(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
