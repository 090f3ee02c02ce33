/*
 * Maps the app's selected language locale to the locale string sent with help desk config requests
 * and used in the config cache key.
 */
package com.velleno.p6slite.activity.helpdesk;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.utils.LocalManageUtil;

import java.util.Locale;

final class HelpDeskLanguage {
    private HelpDeskLanguage() {
    }

    static String current() {
        Locale locale = LocalManageUtil.getSetLanguageLocale(MyApplication.app);
        String language = locale.getLanguage();
        // Chinese is split by region or script: TW, HK or Hant give zh_TW, and every other Chinese
        // locale gives zh_CN.
        if ("zh".equals(language)) {
            if ("TW".equalsIgnoreCase(locale.getCountry())
                    || "HK".equalsIgnoreCase(locale.getCountry())
                    || "Hant".equalsIgnoreCase(locale.getScript())) {
                return "zh_TW";
            }
            return "zh_CN";
        }
        switch (language) {
            case "de": return "de_DE";
            case "it": return "it_IT";
            case "fr": return "fr_FR";
            case "es": return "es_ES";
            case "pt": return "pt_BR";
            case "ru": return "ru_RU";
            // Both codes are accepted for Indonesian and for Hebrew because java.util.Locale may
            // report the legacy forms "in" and "iw".
            case "id":
            case "in": return "id_ID";
            case "pl": return "pl_PL";
            case "ja": return "ja_JP";
            case "ko": return "ko_KR";
            case "th": return "th_TH";
            case "tr": return "tr_TR";
            case "vi": return "vi_VN";
            case "ar": return "ar_AE";
            case "he":
            case "iw": return "he_IL";
            case "fa": return "ir_IR";
            case "fi": return "fi_FI";
            // Any language not listed falls back to en_US.
            default: return "en_US";
        }
    }
}
