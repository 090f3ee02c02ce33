/*
 * Maps the current locale, or a stored in-app language index, to the codes and enum values that
 * different parts of the app expect. Three locale sources are read: most methods take the first
 * locale of the given context's resources configuration; the getObs methods, isChinese2,
 * getLangTypeForHelpWeb and getYouKeLangTypeV2 first read the "system_lang" preference and fall
 * back to the device default LocaleList only when it is 0; getMallLanguage and getHelpLanguage
 * take the locale from LocalManageUtil.getSetLanguageLocale. Chinese is split into Simplified and
 * Traditional by region TW or HK, or by whether the loaded user_agreement string contains 協議. Each
 * method builds its own string format, so callers must pick the one whose format their consumer
 * expects.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.os.LocaleList;
import android.text.TextUtils;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;

import java.util.Locale;

/**
 * 语言判断的工具类
 */
public class LanguageTypeUtils {

    /**
     * Region codes compared with Locale.getCountry(); matching in the switch and through
     * TextUtils.equals is case-sensitive, so these must stay uppercase.
     */
    private static final String SIMPLIFIED_CHINESE = "CN";
    private static final String TRADITIONAL_CHINESE = "TW";
    private static final String TRADITIONAL_CHINESE_HK = "HK";
    private static final String ENGLISH_S = "US";
    private static final String ENGLISH_K = "UK";
    private static final String ENGLISH_GB = "GB";
    private static final String TH = "TH";
    private static final String TR = "tr";
    private static final String ES = "es";
    private static final String YL = "IR";//伊朗
    /**
     * Holds the last result of initLanguageActivity, its only writer; it stays SIMPLIFIED_CHINESE
     * until that method runs.
     */
    private static LanguageType languageType = LanguageType.SIMPLIFIED_CHINESE;

    /**
     * 用于初始页判断当前选择的地区和语言
     */
    public static LanguageType initLanguageActivity(Context context) {
        // Reads the locale the context's resources are configured with, which can differ from the
        // LocaleList.getDefault() list used by other methods here.
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        Locale locale = locales.get(0);
        String country = locale.getCountry();
        String language = locale.getLanguage();
        // Dispatches on region only, and language matters just for CN. For example, en-TW yields
        // TRADITIONAL_CHINESE and fr-FR falls to the default ENGLISH_K.
        switch (country) {
            case TRADITIONAL_CHINESE:
            case TRADITIONAL_CHINESE_HK:
                languageType = LanguageType.TRADITIONAL_CHINESE;
                break;
            // Any non-zh language with region CN, such as en-CN, becomes ENGLISH_K, so only zh-CN
            // yields SIMPLIFIED_CHINESE.
            case SIMPLIFIED_CHINESE:
                //这里需要手动区分是英文还是中文
                if ("zh".equalsIgnoreCase(language)) {
                    languageType = LanguageType.SIMPLIFIED_CHINESE;
                } else{
                    languageType = LanguageType.ENGLISH_K;
                }
                break;
            // US, UK and GB all collapse to ENGLISH_K; ENGLISH_S is never assigned by this method.
            case ENGLISH_S:
                languageType = LanguageType.ENGLISH_K;
                break;
            case ENGLISH_K:
                languageType = LanguageType.ENGLISH_K;
                break;
            case ENGLISH_GB:
                languageType = LanguageType.ENGLISH_K;
                break;
            case TH:
                languageType = LanguageType.TH;
                break;
            default:
                languageType = LanguageType.ENGLISH_K;
                break;
        }
        return languageType;
    }

    /**
     * 判断是否为英语
     */
    public static boolean isEnglish(Context context) {
        if (context == null) return false; // Handle null context to prevent NPE

        LocaleList locales = context.getResources().getConfiguration().getLocales();
        Locale locale = locales.get(0);
        String country = locale.getCountry();
        String language = locale.getLanguage();

        return country == ENGLISH_S ||
                country == ENGLISH_GB ||
                country == ENGLISH_K ||
                (country == SIMPLIFIED_CHINESE && "en".equalsIgnoreCase(language));
    }

    /**
     * 是否为简体中文
     */
    public static boolean isSimplifiedChinese(Context context) {
        // Country comparison is exact and case-sensitive while the language ignores case, so zh-CN
        // passes and zh-HK or en-CN do not.
        Locale locale = getLocale(context);
        String country = locale.getCountry();
        String language = locale.getLanguage();
        return TextUtils.equals(country, SIMPLIFIED_CHINESE) &&
                "zh".equalsIgnoreCase(language);

    }

    /**
     * 是否为繁中和简中
     */
    public static boolean isChinese(Context context) {
        // Traditional is decided by region alone (TW or HK, with any language), while Simplified
        // needs region CN with language zh. So en-HK returns true but en-CN returns false.
        boolean basicZh = false;
        boolean locZH = false;
        Locale locale = getLocale(context);
        String country = locale.getCountry();
        String language = locale.getLanguage();
        if (TextUtils.equals(country, TRADITIONAL_CHINESE) ||
                TextUtils.equals(country, TRADITIONAL_CHINESE_HK)) {
            basicZh = true;
        }

        if (TextUtils.equals(country, SIMPLIFIED_CHINESE) &&
                "zh".equalsIgnoreCase(language)) {
            locZH = true;
        }

        return basicZh || locZH;
    }

    /**
     * Returns a lowercase tag chosen by language from the resources locale: tw or cn for Chinese,
     * turkish, spain, pt or en; the region is consulted only inside the Chinese branch.
     */
    public static String getLanguage(Context context) {
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        Locale locale = locales.get(0);
        String country = locale.getCountry();
        String language = locale.getLanguage();
        LogUtils.e("lang_", "country:" + country + " lang:" + language);
        if ("zh".equalsIgnoreCase(language)) {
            // Traditional is chosen for region TW or HK, or when the user_agreement string loaded
            // from resources contains 協議, so a zh locale with another region still counts as
            // Traditional if its resources resolved to that text; the resource is read only when
            // neither region matches, because || short-circuits.
            if (country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK") || context.getResources().getString(R.string.user_agreement).contains("協議")) {
                return "tw";
            } else {
                return "cn";
            }
        } else if (language.equalsIgnoreCase("tr")) {
            return "turkish";
        } else if (language.equalsIgnoreCase("es")) {
            return "spain";
        } else if (language.equalsIgnoreCase("pt")) {
            return "pt";
        } else {
            // Every language not listed above, including th and vi, maps to en.
            return "en";
        }
    }

    /**
     * Reads the stored "system_lang" index: 0 follows the device default locale, listed indices
     * map to fixed underscore codes, and any other value yields en_US. Example: index 0 on a pt-BR
     * device returns pt_BR, and index 7 returns pt_BR whatever the device language.
     */
    public static String getObsLanguage(Context context) {
        int index = SharedPreferenceUtil.getInt(context, "system_lang");
        switch (index) {
            case 0:
                // This branch follows the device-wide default list, not the context's resources
                // configuration.
                final Locale locale = LocaleList.getDefault().get(0);
                // Comparisons are case-sensitive; Locale normalizes language codes to lowercase,
                // so the lowercase literals match.
                if ("zh".equals(locale.getLanguage())) {
                    return "zh_CN";
                } else if ("th".equals(locale.getLanguage())) {
                    return "th_TH";
                } else if ("pt".equals(locale.getLanguage())) {
                    return "pt_BR";
                } else if ("vi".equals(locale.getLanguage())) {
                    return "vi_VN";
                } else if ("tr".equals(locale.getLanguage())) {
                    return "tr_TR";
                } else if ("fa".equals(locale.getLanguage())) {
                    // Language fa maps to ir_IR, the same code returned for index 19.
                    return "ir_IR";
                } else {
                    return "en_US";
                }
            // Indices 1 and 2 both yield zh_CN here, whereas getObsMessageLanguage maps 2 to
            // zh_TC.
            case 1:
            case 2:
                return "zh_CN";
            case 8:
                return "th_TH";
            case 17:
                return "vi_VN";
            case 18:
                return "tr_TR";
            case 19:
                return "ir_IR";
            case 7:
                return "pt_BR";
            default:
                return "en_US";
        }
    }


    /**
     * 获取OBS那边需要的消息类型中的语言分类
     */
    public static String getObsMessageLanguage(Context context) {
        // Same index scheme as getObsLanguage but with a separate Traditional code and fewer
        // languages: index 2, or a zh system locale judged Traditional, yields zh_TC, while pt, tr
        // and fa (and indices 7, 18 and 19) fall to en_US.
        int index = SharedPreferenceUtil.getInt(context, "system_lang");
        switch (index) {
            case 0:
                final Locale locale = LocaleList.getDefault().get(0);
                String country = locale.getCountry();
                if ("zh".equals(locale.getLanguage())) {
                    //如果当前语言是中文
                    if (country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK") || context.getResources().getString(R.string.user_agreement).contains("協議")) {
                        return "zh_TC";
                    } else {
                        return "zh_CN";
                    }
                } else if ("th".equals(locale.getLanguage())) {
                    return "th_TH";
                } else if ("vi".equals(locale.getLanguage())) {
                    return "vi_VN";
                } else {
                    return "en_US";
                }
            case 1:
                return "zh_CN";
            case 2:
                return "zh_TC";
            case 8:
                return "th_TH";
            case 17:
                return "vi_VN";
            default:
                return "en_US";
        }
    }

    /**
     * 获取商城使用的语言参数
     */
    public static String getMallLanguage(Context context) {
        // Only Chinese is distinguished; every other language of this locale returns en_US.
        Locale locale = LocalManageUtil.getSetLanguageLocale(context);
        String country = locale.getCountry();
        if ("zh".equalsIgnoreCase(locale.getLanguage())) {//中文语言环境区分简体繁体
            if (country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK") || context.getResources().getString(R.string.user_agreement).contains("協議")) {
                return "zh_TC";
            } else {
                return "zh_CN";
            }
        } else {
            return "en_US";
        }
    }


    /**
     * 获取帮助页面需要使用的语言
     */
    public static String getHelpLanguage(Context context) {
        // Uses the same locale source as getMallLanguage, but Traditional yields zh_TW where the
        // mall gets zh_TC, and th, pt and vi get their own codes.
        Locale locale = LocalManageUtil.getSetLanguageLocale(context);
        String country = locale.getCountry();
        String language = locale.getLanguage();
        if ("zh".equalsIgnoreCase(language)) {//中文语言环境区分简体繁体
            if (country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK") || context.getResources().getString(R.string.user_agreement).contains("協議")) {
                return "zh_TW";
            } else {
                return "zh_CN";
            }
        } else if ("th".equalsIgnoreCase(language)) {
            return "th_TH";
        } else if ("pt".equalsIgnoreCase(language)) {
            return "pt_BR";
        } else if ("vi".equalsIgnoreCase(language)) {
            return "vi_VN";
        } else {
            return "en_US";
        }
    }


    /**
     * Returns script-style tags from the resources locale: zh-Hant for Traditional by the same
     * region and resource-text test, zh-Hans for other Chinese, and en for every other language.
     */
    public static String getSubLanguage(Context context) {
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        Locale locale = locales.get(0);
        String country = locale.getCountry();
        if ("zh".equalsIgnoreCase(locale.getLanguage())) {
            if (country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK") || context.getResources().getString(R.string.user_agreement).contains("協議")) {
                return "zh-Hant";
            } else {
                return "zh-Hans";
            }
        } else {
            return "en";
        }
    }


    public static boolean isYL(Context context) {
        // Takes the region of the resources locale through getLocale.
        Locale locale = getLocale(context);
        String country = locale.getCountry();
        if (country == YL) {
            return true;
        }
        return false;
    }

    /**
     * 判断当前系统语言是否为中文
     *
     * @return true:中文 false:其他语言
     */
    public static boolean isChinese2(Context context) {
        // True for stored index 1 or 2, or for index 0 with a zh device default locale; the break
        // in case 0 falls through to false, as does any other index, so a Chinese device with an
        // explicit non-Chinese index reports false.
        int index = SharedPreferenceUtil.getInt(context, "system_lang");
        switch (index) {
            case 0:
                final Locale locale = LocaleList.getDefault().get(0);
                if ("zh".equals(locale.getLanguage())) {
                    return true;
                }
                break;
            case 1:
            case 2:
                return true;
        }
        return false;
    }


    /**
     * Returns the first locale of the context's resources configuration; isSimplifiedChinese,
     * isChinese and isYL read the locale through here.
     */
    public static Locale getLocale(Context context) {
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        return locales.get(0);
    }

    /**
     * Uses the application-wide MyApplication.app context instead of a parameter and returns
     * hyphenated tags. With index 0, de on the device yields de-DE, while an unlisted language
     * such as pl yields en-US.
     */
    public static String getLangTypeForHelpWeb() {
        switch (SharedPreferenceUtil.getInt(MyApplication.app, "system_lang")) {
            case 0: {
                final Locale locale = LocaleList.getDefault().get(0);

                if ("zh".equals(locale.getLanguage())) {
                    String country = locale.getCountry();
                    if (country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK") || MyApplication.app.getResources().getString(R.string.user_agreement).contains("協議")) {
                        return "zh-TW";
                    } else {
                        return "zh-CN";
                    }
                } else if ("fr".equals(locale.getLanguage())) {
                    return "fr-FR";
                } else if ("ar".equals(locale.getLanguage())) {
                    return "ar-AE";
                } else if ("in".equals(locale.getLanguage())  || "id".equals(locale.getLanguage())) {
                    return "in-ID";
                } else if ("es".equals(locale.getLanguage())) {
                    return "es-ES";
                } else if ("de".equals(locale.getLanguage())) {
                    return "de-DE";
                } else if ("pt".equals(locale.getLanguage())) {
                    // Portuguese maps to pt-PT here, while getObsLanguage and getHelpLanguage use
                    // pt_BR.
                    return "pt-PT";
                } else if ("ru".equals(locale.getLanguage())) {
                    return "ru-RU";
                } else if ("th".equals(locale.getLanguage())) {
                    return "th-TH";
                } else if ("vi".equals(locale.getLanguage())) {
                    return "vi-VN";
                }  else if ("it".equals(locale.getLanguage())) {
                    return "it-IT";
                } else if ("ja".equals(locale.getLanguage())) {
                    return "ja-JP";
                } else if ("tr".equals(locale.getLanguage())) {
                    return "tr-TR";
                } else {
                    return "en-US";
                }
            }
            case 1:
                return "zh-CN";
            case 2:
                return "zh-TW";
            case 6:
                return "fr-FR";
            case 12:
                return "ar-AE";
            case 11:
                return "in-ID";
            case 9:
                return "es-ES";
            case 13:
                return "de-DE";
            case 7:
                return "pt-PT";
            case 15:
                return "ru-RU";
            case 8:
                return "th-TH";
            case 17:
                return "vi-VN";
            case 14:
                return "it-IT";
            case 16:
                return "ja-JP";
            case 18:
                return "tr-TR";
            default:
                return "en-US";
        }
    }

    /**
     * Same index scheme and hyphenated format as getLangTypeForHelpWeb with a longer list: index 0
     * also covers many more languages, and indices 10, 5 and 4 map to pl-PL, ko-KR and fi-FI,
     * which getLangTypeForHelpWeb sends to en-US.
     */
    public static String getYouKeLangTypeV2() {
        switch (SharedPreferenceUtil.getInt(MyApplication.app, "system_lang")) {
            case 0: {
                //Android的系统语言这样获取res.getConfiguration().locale.getDefault().getLanguage()
                //设置app语言这样获取context.getResources().getConfiguration().getLocales().get(0).getLanguage();
                final Locale locale = LocaleList.getDefault().get(0);
                String languagestr = locale.getLanguage();
                if ("zh".equals(languagestr)) {
                    String country = locale.getCountry();
                    if (country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK") || MyApplication.app.getResources().getString(R.string.user_agreement).contains("協議")) {
                        return "zh-TW";
                    } else {
                        return "zh-CN";
                    }

                } else if ("en".equals(languagestr)) {
                    return "en-US";
                } else if ("ja".equals(languagestr)) {
                    return "ja-JP";
                } else if ("ar".equals(languagestr)) {
                    return "ar-AE";
                } else if ("in".equals(languagestr) || "id".equals(languagestr)) {
                    return "in-ID";
                } else if ("fr".equals(languagestr)) {
                    return "fr-FR";
                } else if ("de".equals(languagestr)) {
                    return "de-DE";
                } else if ("es".equals(languagestr)) {
                    return "es-ES";
                } else if ("it".equals(languagestr)) {
                    return "it-IT";
                } else if ("pt".equals(languagestr)) {
                    return "pt-PT";
                } else if ("ru".equals(languagestr)) {
                    return "ru-RU";
                } else if ("th".equals(languagestr)) {
                    return "th-TH";
                } else if ("vi".equals(languagestr)) {
                    return "vi-VN";
                } else if ("tr".equals(languagestr)) {
                    return "tr-TR";
                } else if ("pl".equals(languagestr)) {
                    return "pl-PL";
                } else if ("nl".equals(languagestr)) {
                    return "nl-NL";
                } else if ("ms".equals(languagestr)) {
                    return "ms-MY";
                } else if ("ko".equals(languagestr)) {
                    return "ko-KR";
                } else if ("sv".equals(languagestr)) {
                    return "sv-SE";
                } else if ("fi".equals(languagestr)) {
                    return "fi-FI";
                } else if ("da".equals(languagestr)) {
                    return "da-DK";
                } else if ("nb".equals(languagestr) || "no".equals(languagestr)) {
                    return "nb-NO";
                } else if ("el".equals(languagestr)) {
                    return "el-GR";
                } else if ("hu".equals(languagestr)) {
                    return "hu-HU";
                } else if ("bg".equals(languagestr)) {
                    return "bg-BG";
                } else if ("ro".equals(languagestr)) {
                    return "ro-RO";
                } else if ("cs".equals(languagestr)) {
                    return "cs-CZ";
                } else if ("sk".equals(languagestr)) {
                    return "sk-SK";
                } else if ("sl".equals(languagestr)) {
                    return "sl-SI";
                } else if ("sq".equals(languagestr)) {
                    return "sq-AL";
                } else if ("hr".equals(languagestr)) {
                    return "hr-HR";
                } else if ("lt".equals(languagestr)) {
                    return "lt-LT";
                } else if ("lv".equals(languagestr)) {
                    return "lv-LV";
                } else if ("et".equals(languagestr)) {
                    return "et-EE";
                } else if ("is".equals(languagestr)) {
                    return "is-IS";
                } else if ("lo".equals(languagestr)) {
                    return "lo-LA";
                }  else if ("km".equals(languagestr)) {
                    return "km-KH";
                } else if ("uz".equals(languagestr)) {
                    return "uz-UZ"; //乌兹别克语(乌兹别克斯坦)
                } else {
                    return "en-US";
                }
            }

            // 中文
            case 1:
                return "zh-CN";//简体中文
            case 2:
                return "zh-TW"; //繁体中文

            case 6:
                return "fr-FR"; // 法语
            case 10:
                return "pl-PL"; //波兰语

            case 12:
                return "ar-AE"; // 阿拉伯语
            case 11:
                return "in-ID";// 印度尼西亚语
            case 9:
                return "es-ES";// 西班牙语
            case 13:
                return "de-DE"; //德语

            case 7:
                return "pt-PT"; // 葡萄牙语
            case 15:
                return "ru-RU";// 俄语
            case 8:
                return "th-TH"; // 泰语
            case 17:
                return "vi-VN"; // 越南语
            case 14:
                return "it-IT"; // 意大利语
            case 5:
                return "ko-KR"; // 韩语
            case 4:
                return "fi-FI"; //芬兰语
            case 16:
                return "ja-JP"; // 日语
            case 18:
                return "tr-TR";// 土耳其语
            default:
                return "en-US";
        }
    }

    /**
     * 语言种类
     */
    public enum LanguageType {
        ENGLISH_S, ENGLISH_K, TRADITIONAL_CHINESE, SIMPLIFIED_CHINESE, TH
    }
}
