/*
 * Keeps one process-wide cached help desk configuration, keyed by server URL, country and
 * language, and pushes a show or hide decision to registered observers whenever it changes.
 * refresh registers the caller, then either reuses a matching live config or clears state and
 * starts a fetch. Fetch results and address checks update the shared fields and then call
 * notifyChanged, which asks canShow again for each observer. A generation counter, bumped for each
 * new fetch, makes responses and address checks from superseded requests be ignored. Cached
 * configs expire one hour after they were stored, measured on the elapsed-realtime clock.
 */
package com.velleno.p6slite.activity.helpdesk;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.CountryUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class HelpDeskConfigManager {
    private static final HelpDeskConfigManager INSTANCE = new HelpDeskConfigManager();
    /**
     * One hour in milliseconds, compared against SystemClock.elapsedRealtime, so wall-clock
     * changes do not affect expiry.
     */
    private static final long CONFIG_TTL = 60 * 60 * 1000;

    /**
     * Keyed by owner, so observing again with the same owner replaces its earlier callback;
     * refresh uses the context itself as owner.
     */
    private final Map<Object, Observer> observers = new HashMap<>();
    /**
     * Holds "serverUrl|COUNTRY|language"; it starts empty, so the first refresh never matches it.
     */
    private String configKey = "";
    private HelpDeskServerBean config;
    private long configTime;
    private boolean refreshing;
    /**
     * Each callback captures the value current when its request began and drops its result if a
     * newer fetch has since bumped it.
     */
    private long generation;
    /**
     * Only address checks set this to true; addressChecking keeps a second check from starting
     * while one is pending.
     */
    private boolean addressReady;
    private boolean addressChecking;

    private HelpDeskConfigManager() {
    }

    public static HelpDeskConfigManager getInstance() {
        return INSTANCE;
    }

    public void refresh(Context context, String country, HelpDeskCallback callback) {
        observe(context, context, callback);
        country = resolveCountry(context, country);
        String language = HelpDeskLanguage.current();
        String key = serverKey() + "|" + country + "|" + language;
        // With the same key and either a fetch in flight or an unexpired config, nothing is
        // refetched; for example, a second refresh within the hour for the same country and
        // language only re-notifies.
        if (key.equals(configKey) && (refreshing || hasConfig())) {
            if (!refreshing) {
                // Skipped while refreshing because a successful fetch starts its own address
                // check.
                maybeCheckAddress(generation);
            }
            notifyChanged();
            return;
        }

        // State is cleared before fetching so canShow reports false until the new response
        // arrives.
        configKey = key;
        config = null;
        configTime = 0;
        refreshing = true;
        addressReady = false;
        addressChecking = false;
        // For example, generation 3 becomes 4, and any pending callbacks that captured 3 are
        // discarded.
        long requestGeneration = ++generation;
        notifyChanged();
        Map<String, Object> params = new HashMap<>();
        params.put("countryCode", country);
        params.put("language", language);
        request(params, requestGeneration, 0);
    }

    /**
     * attempt 0 is the first try; a failure on it may retry once with attempt 1.
     */
    private void request(Map<String, Object> params, long requestGeneration, int attempt) {
        EasyCallBack callBack = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                if (requestGeneration != generation) return;
                HelpDeskServerBean bean = null;
                try {
                    // A parse exception leaves bean null, which routes the response into the
                    // failure path below.
                    bean = EasyGson.fromJson(result, HelpDeskServerBean.class);
                } catch (RuntimeException ignored) {
                }
                if (bean != null && bean.code == 200) {
                    refreshing = false;
                    // The config is kept only if it is active with a non-empty URL and the server
                    // base and language still match the current key, since either may have changed
                    // while the request was in flight.
                    if (bean.data != null
                            && bean.data.status == 1
                            && !TextUtils.isEmpty(bean.data.serverUrl)
                            && configKey.startsWith(serverKey() + "|")
                            && configKey.endsWith("|" + HelpDeskLanguage.current())) {
                        config = bean;
                        configTime = SystemClock.elapsedRealtime();
                        addressReady = false;
                        if ("LY".equalsIgnoreCase(bean.data.serverType)) {
                            HelpDeskUtils.getInstance().updateLegacyConfig(bean);
                        }
                        maybeCheckAddress(requestGeneration);
                    } else {
                        // A 200 response without a usable config clears any cached one rather than
                        // failing.
                        config = null;
                        configTime = 0;
                        addressReady = false;
                    }
                    notifyChanged();
                    return;
                }
                // A non-200 code or an unparseable body is handled as a failure, so it can trigger
                // the retry.
                onFail(-1, "");
            }

            @Override
            public boolean onFail(int code, String msg) {
                if (requestGeneration != generation) return true;
                // Retries once, and only while the server base is unchanged; a failure on attempt
                // 1 ends the refresh with no config.
                if (attempt == 0 && configKey.startsWith(serverKey() + "|")) {
                    request(params, requestGeneration, 1);
                    return true;
                }
                refreshing = false;
                config = null;
                addressReady = false;
                notifyChanged();
                return true;
            }
        };
        try {
            EasyHttp.getInstance().get(MyApplication.app, HttpConst.getUrl("/cloud/queryIntellect-open"), params, callBack);
        } catch (RuntimeException ignored) {
            // Exceptions thrown while issuing the request go through the same failure handling as
            // network errors.
            callBack.onFail(-1, "");
        }
    }

    public HelpDeskServerBean.DataBean getConfig(String country) {
        String key = serverKey() + "|" + resolveCountry(MyApplication.app, country) + "|" + HelpDeskLanguage.current();
        // Returns null when the key for this country differs from the cached one or the config has
        // expired.
        return key.equals(configKey) && hasConfig() ? config.data : null;
    }

    public boolean canShow(Context context) {
        return isHelpDeskAvailable(context) && HelpDeskUtils.getInstance().isShowHelpDesk();
    }

    public boolean isHelpDeskAvailable(Context context) {
        if (!hasConfig()) return false;
        // For "LY", availability depends only on the stored cloud_local value being empty or
        // "cloud"; any server type other than "LY" or "UDeskGlobal" yields false.
        if ("LY".equalsIgnoreCase(config.data.serverType)) {
            String cloudLocal = SharedPreferenceUtil.getString(MyApplication.app, "cloud_local", "");
            return TextUtils.isEmpty(cloudLocal) || "cloud".equals(cloudLocal);
        }
        return "UDeskGlobal".equalsIgnoreCase(config.data.serverType)
                && UDeskConfig.isWebUrl(UDeskConfig.primaryServerUrl(config.data.serverUrl))
                && addressReady;
    }

    public void observe(Object owner, Context context, HelpDeskCallback callback) {
        // Null arguments are ignored; otherwise the callback immediately receives the current
        // decision.
        if (owner == null || context == null || callback == null) return;
        observers.put(owner, new Observer(context, callback));
        callback.isShowHelpDesk(canShow(context));
    }

    public void stopObserving(Object owner) {
        observers.remove(owner);
    }

    /**
     * Hides the entry until the post-logout address check reports, regardless of which config is
     * loaded.
     */
    public void refreshAddressAfterLogout() {
        addressReady = false;
        addressChecking = true;
        notifyChanged();
        HelpDeskManager.checkAddressAvailableAfterLogout(available -> {
            addressChecking = false;
            addressReady = available;
            notifyChanged();
        });
    }

    private boolean hasConfig() {
        // For example, with configTime 1000 and now 3,601,000 the difference is 3,600,000, which
        // is not below the TTL, so the config counts as expired.
        return config != null && config.data != null && SystemClock.elapsedRealtime() - configTime < CONFIG_TTL;
    }

    private void notifyChanged() {
        // Iterates over a copy so callbacks may call observe or stopObserving without disturbing
        // the loop.
        for (Observer observer : new ArrayList<>(observers.values())) {
            observer.callback.isShowHelpDesk(canShow(observer.context));
        }
    }

    private void maybeCheckAddress(long requestGeneration) {
        if (hasConfig()
                && config.data != null
                && "UDeskGlobal".equalsIgnoreCase(config.data.serverType)
                && !addressReady
                && !addressChecking) {
            addressChecking = true;
            HelpDeskManager.checkAddressAvailable(available -> {
                // The pending flag is cleared even for stale results so that later checks can
                // start.
                addressChecking = false;
                if (requestGeneration != generation) return;
                addressReady = available;
                notifyChanged();
            });
        }
    }

    /**
     * True only when the user is logged in to the cloud and a non-finishing MainActivity exists,
     * either as the given context or among ActivityCollector.activities.
     */
    private boolean isCloudAuthenticated(Context context) {
        if (!UserUtil.isCloudLogin(MyApplication.app)) return false;
        if (context instanceof MainActivity && !((MainActivity) context).isFinishing()) return true;
        for (Activity activity : ActivityCollector.activities) {
            if (activity instanceof MainActivity && !activity.isFinishing()) return true;
        }
        return false;
    }

    /**
     * The full query URL serves as the server part of the cache key, so a change of base URL
     * invalidates the cached config.
     */
    public static String serverKey() {
        return HttpConst.getUrl("/cloud/queryIntellect-open");
    }

    /**
     * The fallback order is the argument, then the country stored for the current account, then
     * the device country; the result is trimmed and upper-cased, so " cn " becomes "CN" and null
     * becomes "".
     */
    public static String resolveCountry(Context context, String country) {
        if (TextUtils.isEmpty(country)) {
            String account = SharedPreferenceUtil.getAccount(context);
            if (!TextUtils.isEmpty(account)) {
                country = SharedPreferenceUtil.getString(context, account + "_country", "");
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = CountryUtils.getCountrySafely(context);
        }
        return country == null ? "" : country.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Pairs each callback with its own context so canShow is evaluated per observer.
     */
    private static final class Observer {
        final Context context;
        final HelpDeskCallback callback;

        Observer(Context context, HelpDeskCallback callback) {
            this.context = context;
            this.callback = callback;
        }
    }
}
