/*
 * Looks up country entries and derives server area numbers and country codes from them. Country
 * data lives in one static CountryList. It is loaded lazily from the country_en.json asset and
 * replaced by a successful server fetch, and the list lookups read it through getAllCountry.
 * getCountry and getCountrySafely instead read a stored code from shared preferences, keyed by
 * user name, with fallbacks.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.network.bean.BaseBean;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.network.bean.CountryList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CountryUtils {
    /**
     * Shared cache for every lookup. It stays null while the asset cannot be read or parsed, so
     * getAllCountry retries on its next call.
     */
    private static CountryList beans = null;

    public static CountryList getAllCountry(Context context) {
        if (beans == null) {
            try {
                InputStreamReader inputReader = new InputStreamReader(
                        context.getResources().getAssets().open("country_en.json"));
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line = "";
                String result = "";
                // Lines are joined without newlines, which JSON parsing tolerates because
                // whitespace between tokens is optional.
                while ((line = bufReader.readLine()) != null)
                    result += line;
                inputReader.close();
                BaseBean baseBean = EasyGson.fromJsonObject(result, CountryList.class);
                if (baseBean != null) {
                    beans = (CountryList) baseBean.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return beans;
    }

    /**
     * Fetches the country list asynchronously with a new OkHttpClient. The callback runs on
     * OkHttp's background thread, not the UI thread.
     */
    public static void UpdateCountryListForServer(Context context, String language, OnCountryCallback callback) {
        HashMap params = new HashMap();
        if (!TextUtils.isEmpty(language)) {
            params.put("lang", language);
        }
        Request request = new Request.Builder().url(HttpConst.getUrl(HttpConst.Account.GET_COUNTRY_LIST)).get().build();
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure leaves the cached list unchanged.
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any response body is parsed, including one with an error status. If parsing
                // gives null the cached list is kept, but the callback still reports true.
                String result = response.body().string();
                BaseBean baseBean = EasyGson.fromJsonObject(result, CountryList.class);
                if (baseBean != null) {
                    beans = (CountryList) baseBean.getData();
                }
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
    }

    public static CountryBean getBestCountry(Context context, String country) {
        CountryList countryList = getAllCountry(context);
        if (countryList != null) {
            return getBestCountry(countryList.getCountryList(), country);
        } else {
            return null;
        }
    }

    public static CountryBean getCountryByCountryCode(Context context, String countryCode) {
        CountryList countryList = getAllCountry(context);
        if (countryList != null) {
            for (CountryBean countryBean : countryList.getCountryList()) {
                // Unlike getBestCountry, this comparison is case-sensitive. It returns null when
                // no code matches or the list is unavailable.
                if (countryBean.getCountryCode().equals(countryCode)) {
                    return countryBean;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose code equals country ignoring case, otherwise the last CN entry
     * seen, or null if there is neither. For example, "us" returns a "US" entry at once, while an
     * unmatched "ZZ" falls back to the CN entry.
     */
    public static CountryBean getBestCountry(List<CountryBean> countries, String country) {
        CountryBean china = null;
        for (CountryBean bean : countries) {
            if (bean.getCountryCode().equalsIgnoreCase(country)) {
                return bean;
            } else if (isChina(bean)) {
                china = bean;
            }
        }
        return china;
    }

    /**
     * Maps the entry's area to a server area number. Area 0 gives 2. Area 1 gives 1 for CN, 5 for
     * IR and 2 otherwise. Area 2 gives 3 and area 3 gives 4. Any other area keeps the default 2,
     * and a null entry gives 1.
     */
    public static int getServerArea(CountryBean countryBean) {
        if (countryBean != null) {
            int area = countryBean.getArea();
            int ret = 2;
            switch (area) {
                case 0:
                    ret = 2;
                    break;
                case 1:
                    ret = 2;
                    if ("CN".equalsIgnoreCase(countryBean.getCountryCode())) {
                        ret = 1;
                    } else if ("IR".equalsIgnoreCase(countryBean.getCountryCode())) {
                        ret = 5;
                    }
                    break;
                case 2:
                    ret = 3;
                    break;
                case 3:
                    ret = 4;
                    break;
            }
            return ret;
        }
        return 1;
    }

    public static boolean isChina(CountryBean countryBean) {
        // A null entry counts as a match and returns true.
        return countryBean != null ? "CN".equalsIgnoreCase(countryBean.getCountryCode()) : true;
    }

    public static boolean isYL(CountryBean countryBean) {
        // As with isChina, a null entry returns true.
        return countryBean != null ? "IR".equalsIgnoreCase(countryBean.getCountryCode()) : true;
    }


    /**
     * Compares the device country from LanguageUtils case-sensitively against entries whose area
     * is 2 or 3, and returns true on the first match.
     */
    public static boolean isAreaEuroOrAmerica(Context context) {
        String country = LanguageUtils.getCountry(context);
        LogUtils.e("rzk", "country: " + country);
        List<CountryBean> countryBeanList = getAllCountry(context).getCountryList();
        for (CountryBean bean : countryBeanList) {
            if (bean.getArea() == 2 || bean.getArea() == 3) {
                if (TextUtils.equals(bean.getCountryCode(), country)) {
                    return true;
                }
            }

        }
        return false;
    }

    public interface OnCountryCallback {
        void onResult(boolean ret);
    }

    public static String getCountry(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is the stored username plus "_country"; with no username stored, it is just
        // "_country". When no code is stored, the current country from SharedPreferenceUtil
        // supplies it.
        String key = sharedPreferences.getString("username", "") + "_country";
        String code = sharedPreferences.getString(key, "");
        if (TextUtils.isEmpty(code)) {
            CountryBean mCountryBean = SharedPreferenceUtil.getCurCountry(context);
            code = mCountryBean.getCountryCode();
        }
        return code;
    }

    /**
     * 获取国家代码，依次尝试多个来源
     *
     * @param context 上下文
     * @return 国家代码，都获取不到时可能为空
     */
    public static String getCountrySafely(Context context) {
        // 方法1：尝试从SharedPreferences获取
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = sharedPreferences.getString("username", "") + "_country";
        String code = sharedPreferences.getString(key, "");

        // 方法2：尝试从其他地方获取用户名
        if (TextUtils.isEmpty(code)) {
            String username = SharedPreferenceUtil.getAccount(context);
            if (!TextUtils.isEmpty(username)) {
                // Uses the same key shape, but built from SharedPreferenceUtil's account name and
                // read through its getString.
                code = SharedPreferenceUtil.getString(context, username + "_country", "");
            }
        }

        // 方法3：尝试从SharedPreferenceUtil获取
        if (TextUtils.isEmpty(code)) {
            CountryBean mCountryBean = SharedPreferenceUtil.getCurCountry(context);
            if (mCountryBean != null) {
                code = mCountryBean.getCountryCode();
            }
        }

        // 方法4：根据系统区域匹配国家
        if (TextUtils.isEmpty(code)) {
            // The last resort matches the system locale's country. Through getBestCountry this
            // falls back to the CN entry when no code matches, so only an unavailable list leaves
            // code empty.
            CountryBean defaultCountry = getBestCountry(context, LanguageTypeUtils.getLocale(context).getCountry());
            if (defaultCountry != null) {
                return defaultCountry.getCountryCode();
            }
        }

        return code;
    }
}
