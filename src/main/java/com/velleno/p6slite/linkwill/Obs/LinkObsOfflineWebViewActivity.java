/*
 * Reuses ObsOfflineWebviewActivity unchanged and adds a static helper for the page language.
 */
package com.velleno.p6slite.linkwill.Obs;

import android.content.Context;

import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.utils.LanguageTypeUtils;

/**
 * Link 设备的云存储购买页：与普通设备同一个购买网页，入参相同（did、OBS_TYPE），
 * 购买完成后同样以 RESULT_OK 返回。
 */
public class LinkObsOfflineWebViewActivity extends ObsOfflineWebviewActivity {

    /**
     * 云存储网页使用的语言参数
     */
    public static String getObsLanguage(Context context) {
        // Delegates to LanguageTypeUtils, so the same language value is used wherever this helper
        // or that utility is called.
        return LanguageTypeUtils.getObsLanguage(context);
    }
}
