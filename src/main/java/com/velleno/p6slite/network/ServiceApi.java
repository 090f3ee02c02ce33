/*
 * Requests the list of regions and their server addresses from the account service. The overload
 * that takes only a context reads the app locale. It keeps the country code, reduces the language
 * to one of two tags, and delegates to the explicit overload. That overload sends a GET through
 * the shared EasyHttp client with those two query parameters. On success it parses the body into a
 * BaseBean wrapper and forwards it to the caller's callback.
 */
package com.velleno.p6slite.network;

import android.content.Context;

import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.network.bean.BaseBean;
import com.velleno.p6slite.network.bean.GetBestServerBean;
import com.velleno.p6slite.network.callback.ServerCallback;
import com.velleno.p6slite.utils.LanguageTypeUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ServiceApi {

    public static void getBestServer(Context context, final ServerCallback<GetBestServerBean> callback) {
        Locale systemLocale = LanguageTypeUtils.getLocale(context);
        String countryCode = systemLocale.getCountry();
        String lang = systemLocale.getLanguage();
        // Every non-Chinese language, including an empty one, becomes "en_US". Any "zh" locale,
        // such as zh-TW, becomes "zh_CN".
        if (lang.equalsIgnoreCase("zh")) {
            lang = "zh_CN";
        } else {
            lang = "en_US";
        }
        getBestServer(context, countryCode, lang, callback);
    }

    /**
     * 从服务器获取地区以及对应地区的服务器地址列表
     *
     * @param context     context
     * @param countryCode countryCode
     * @param lang        lang
     */
    public static void getBestServer(Context context, String countryCode, String lang, final ServerCallback<GetBestServerBean> callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("countryCode", countryCode);
        param.put("lang", lang);
        // The request is sent even when callback is null; in that case the result is simply
        // dropped.
        EasyHttp.getInstance().get(context, HttpConst.getUrl(HttpConst.Account.GET_AREA_SERVER), param, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    // The JSON is parsed only when a callback exists, so a null callback skips the
                    // parsing work.
                    BaseBean<GetBestServerBean> bestServerBeanBaseBean = EasyGson.fromJsonObject(result, GetBestServerBean.class);
                    callback.onSuccess(bestServerBeanBaseBean);
                }
            }

            @Override
            public boolean onFail(int errCode, String errMessage) {
                if (callback != null) {
                    // The caller's boolean is passed straight back to EasyCallBack; with no
                    // callback the answer is false.
                    return callback.onFail(errCode, errMessage);
                }
                return false;
            }
        });
    }
}
