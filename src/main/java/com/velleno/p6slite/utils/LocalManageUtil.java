/*
 * Resolves the app's display language from a stored list index and applies it either to a new
 * Context for attachBaseContext or to the Application's own Resources. Index 0, or any index
 * outside LOCALES, means follow the phone, whose locale is read from the system Resources so the
 * app's own override does not change it. It also looks up country codes from the logged-in
 * account, the chosen country or the phone settings.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.velleno.p6slite.network.bean.CountryBean;

import java.util.Locale;

/**
 * 应用内多语言管理。
 * 语言选择保存在 "system_lang"，值为 FragmentLang 列表中的位置：0 跟随系统，其余为固定语言。
 */
public class LocalManageUtil {
    private static final String TAG = "LocalManageUtil";
    private static final String KEY_SYSTEM_LANG = "system_lang";

    /**
     * 与 FragmentLang 的列表顺序一一对应（下标 0 为跟随系统，不在此表中）
     */
    private static final Locale[] LOCALES = {
            null,
            Locale.SIMPLIFIED_CHINESE,          // 1 简体中文
            Locale.TRADITIONAL_CHINESE,         // 2 繁體中文
            Locale.ENGLISH,                     // 3 English
            new Locale("fi"),                   // 4 Suomi
            Locale.KOREAN,                      // 5 한국어
            Locale.FRENCH,                      // 6 Français
            new Locale("pt"),                   // 7 Português
            new Locale("th"),                   // 8 ภาษาไทย
            new Locale("es"),                   // 9 Español
            new Locale("pl"),                   // 10 Polski
            new Locale("in"),                   // 11 Bahasa Indonesia
            new Locale("ar"),                   // 12 العربية
            Locale.GERMAN,                      // 13 Deutsch
            Locale.ITALIAN,                     // 14 Italian
            new Locale("ru"),                   // 15 Русский язык
            Locale.JAPANESE,                    // 16 日本語
            new Locale("vi"),                   // 17 Tiếng Việt
            new Locale("tr"),                   // 18 Türkçe
            new Locale("fa"),                   // 19 فارسی
            new Locale("iw"),                   // 20 עברית
    };

    /**
     * 手机系统的语言（不受应用内语言设置影响）
     */
    private static Locale getSystemLocale() {
        // Resources.getSystem carries the device configuration, not the one this app overrides;
        // Locale.getDefault is only used when the list is empty.
        LocaleList list = Resources.getSystem().getConfiguration().getLocales();
        return list.isEmpty() ? Locale.getDefault() : list.get(0);
    }

    /**
     * 用户在应用内设置的语言；跟随系统时返回系统语言
     */
    public static Locale getSetLanguageLocale(Context context) {
        int index = SharedPreferenceUtil.getInt(context, KEY_SYSTEM_LANG);
        // Valid fixed choices are 1 to 20; 0, negatives and 21 or more fall back to the system
        // locale. For example, index 3 gives Locale.ENGLISH.
        if (index <= 0 || index >= LOCALES.length) {
            return getSystemLocale();
        }
        return LOCALES[index];
    }

    /**
     * 当前使用语言的语言码，如 "zh"、"en"、"vi"
     */
    public static String getCurLocale(Context context) {
        // Only the language part is returned, so SIMPLIFIED_CHINESE and TRADITIONAL_CHINESE both
        // give "zh".
        return getSetLanguageLocale(context).getLanguage();
    }

    /**
     * 保存语言选择并立即应用到 Application
     */
    public static void saveSelectLanguage(Context context, int select) {
        SharedPreferenceUtil.putInt(context, KEY_SYSTEM_LANG, select);
        // The index is stored first because setApplicationLanguage reads it back through
        // getSetLanguageLocale.
        setApplicationLanguage(context);
    }

    /**
     * 在 attachBaseContext 中调用，返回使用设置语言的 Context
     */
    public static Context setLocal(Context context) {
        // The given Context is unchanged; only the returned one carries the chosen language.
        return updateResources(context, getSetLanguageLocale(context));
    }

    /**
     * 把设置的语言应用到 Application 的资源上
     */
    public static void setApplicationLanguage(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Resources resources = app.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        Locale locale = getSetLanguageLocale(context);
        // Both setLocale and setLocales are set so that the primary locale and the locale list
        // agree.
        config.setLocale(locale);
        config.setLocales(new LocaleList(locale));
        // Locale.setDefault changes the process-wide default, which affects formatting everywhere
        // in the app, not only resources.
        Locale.setDefault(locale);
        // The Application's live Configuration is changed in place and then pushed through
        // updateConfiguration.
        resources.updateConfiguration(config, dm);
    }

    /**
     * 手机系统语言是否为中文
     */
    public static boolean isChineseLocale() {
        // Checks the phone's language, not the in-app choice, so this stays true for a Chinese
        // phone even if the app shows English.
        return "zh".equalsIgnoreCase(getSystemLocale().getLanguage());
    }

    /**
     * 登录账号所属国家码；未登录时使用当前选择的国家
     */
    public static String getLoginCountry(Context context) {
        String account = SharedPreferenceUtil.getAccount(context);
        String country = "";
        if (!TextUtils.isEmpty(account)) {
            // The country is stored per account under the account name followed by "_country"; an
            // empty value falls through to the selected country below.
            country = SharedPreferenceUtil.getString(context, account + "_country", "");
        }
        if (TextUtils.isEmpty(country)) {
            CountryBean bean = SharedPreferenceUtil.getCurCountry(context);
            if (bean != null && bean.getCountryCode() != null) {
                country = bean.getCountryCode();
            }
        }
        return country;
    }

    /**
     * 手机系统设置的国家/地区码
     */
    public static String getPhoneCountry(Context context) {
        return getSystemLocale().getCountry();
    }

    private static Context updateResources(Context context, Locale locale) {
        // A copy of the configuration is changed, so the source context's resources stay
        // untouched.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }
}
