/*
 * Keeps the process-wide help-desk state: a cached server configuration that decides whether the
 * help-desk entry is shown and which chat page opens, the floating help button's last position,
 * and a guard against launching the chat twice. getHelpDesk fills the cache from the intellect
 * query endpoint and answers through HelpDeskCallback; the cache holds one region's answer at a
 * time. isShowHelpDeskTips, getWebUrl and getTitleConf then read that cache. getHelpDeskToken
 * builds a per-user key and looks for an unexpired token in the local database. When none is
 * usable it requests a new one and stores it, then opens WebHelpDeskActivity with the token.
 */
package com.velleno.p6slite.activity.helpdesk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.database.P6sLiteDatabase;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.helpdesk.HelpDeskDataBean;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * @Description 客服工具类
 */
public class HelpDeskUtils {

    /**
     * Lazily created by getInstance; the fields below, including the floating button's saved
     * position, are shared through this one instance.
     */
    private static HelpDeskUtils instance;

    public HelpDeskUtils() {
        // Initial visibility comes from the stored preference under this key, defaulting to true
        // when nothing was stored; setShowHelpDesk later changes only the in-memory flag.
        isShowHelpDesk = SharedPreferenceUtil.getBoolean(MyApplication.app, "default_hide_help_desk", true);
    }

    public static HelpDeskUtils getInstance() {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (HelpDeskUtils.class) {
                if (instance == null) {
                    instance = new HelpDeskUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Last answer of the help-desk query, or, after a failed query, a placeholder holding only the
     * error code with null data; null until the first query.
     */
    private HelpDeskServerBean helpDeskServerBean;
    private boolean isShowHelpDesk = true;
    /**
     * Floating button position and expanded state, written by MagneticFab; an (0,0) position is
     * read there as no saved position.
     */
    public float MagneticFabX = 0, MagneticFabY = 0;
    public boolean MagneticFabExpanded = true;

    /**
     * 可设定是否显示
     *
     * @param showHelpDesk
     */
    public void setShowHelpDesk(boolean showHelpDesk) {
        isShowHelpDesk = showHelpDesk;
    }

    public boolean isShowHelpDesk() {
        return isShowHelpDesk;
    }

    /**
     * 判断是否显示服务端设置
     *
     * @return true 显示，false 不显示
     */
    public boolean isShowHelpDeskTips() {
        // With no cached answer, including after a failed query, the tip stays hidden.
        if (helpDeskServerBean == null || helpDeskServerBean.data == null) {
            return false;
        }
        String loginMode = SharedPreferenceUtil.getString(MyApplication.app, "cloud_local", "");
        // Unlike the callback result in getHelpDesk, this check ignores the local isShowHelpDesk
        // flag: only server status 1 together with a cloud or unset login mode counts.
        return helpDeskServerBean.data.status == 1 && checkLoginMode(loginMode);
    }

    /**
     * 从服务器查询地址
     *
     * @param mContext
     */
    public void getHelpDesk(Context mContext, String defaultRegion, HelpDeskCallback callback) {
        // Region fallback order: the country stored for the current account, then the country
        // stored for the username; the result may still be null.
        if (TextUtils.isEmpty(defaultRegion)) {
            String account = SharedPreferenceUtil.getAccount(mContext);
            defaultRegion = SharedPreferenceUtil.getString(mContext, account + "_country");
            if (defaultRegion == null) {
                String userName = SharedPreferenceUtil.getString(mContext, "username");
                defaultRegion = SharedPreferenceUtil.getString(mContext, userName + "_country");
            }
        }
        String loginMode = SharedPreferenceUtil.getString(mContext, "cloud_local", "");
        // The cached answer is reused only when it was fetched for the same region, compared
        // case-insensitively; a failed query leaves data null, so the next call queries again.
        if (
                helpDeskServerBean != null
                        && helpDeskServerBean.data != null
                        && !TextUtils.isEmpty(helpDeskServerBean.data.countryCode)
                        && helpDeskServerBean.data.countryCode.equalsIgnoreCase(defaultRegion)) {
            if (callback != null) {
                LogUtils.e("TAG", " status = " +  helpDeskServerBean.data.status + "  isShowHelpDesk = " + isShowHelpDesk);
                // Shown only when the server status is 1, the local flag allows it and the login
                // mode is cloud or unset.
                callback.isShowHelpDesk(helpDeskServerBean.data.status == 1 && isShowHelpDesk && checkLoginMode(loginMode));
            }
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("countryCode", defaultRegion);
        map.put("language", LanguageTypeUtils.getLangTypeForHelpWeb());
        EasyHttp.getInstance().get(mContext, HttpConst.getUrl("/cloud/queryIntellect-open"), map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("TAG", " QUERY_HELP_DESK_URL = " + result);
                // This local shadows the field and is copied into it only when the response
                // parses, so an unparsable reply keeps the previous cache.
                HelpDeskServerBean helpDeskServerBean = EasyGson.fromJson(result, HelpDeskServerBean.class);
                if (helpDeskServerBean != null) {
                    HelpDeskUtils.this.helpDeskServerBean = helpDeskServerBean;
                    if (HelpDeskUtils.this.helpDeskServerBean.data != null) {
                        if (callback != null) {
                            LogUtils.e("TAG", "onSuccess status = " +  HelpDeskUtils.this.helpDeskServerBean.data.status + "  isShowHelpDesk = " + isShowHelpDesk);
                            callback.isShowHelpDesk(HelpDeskUtils.this.helpDeskServerBean.data.status == 1 && isShowHelpDesk && checkLoginMode(loginMode));
                        }
                        return;
                    }
                }
                // Reached when parsing fails or the parsed answer has no data; a parsed answer
                // without data is still kept in the cache.
                if (callback != null) {
                    callback.isShowHelpDesk(false);
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                LogUtils.e("TAG", "QUERY_HELP_DESK_URL status = " + code + "  msg = " + msg);
                // Replaces the cache with an error placeholder, so getWebUrl falls back to the
                // fixed address and isShowHelpDeskTips returns false until a query succeeds.
                helpDeskServerBean = new HelpDeskServerBean();
                helpDeskServerBean.code = code;
                helpDeskServerBean.data = null;
                if (callback != null) {
                    callback.isShowHelpDesk(false);
                }
                return false;
            }
        });
    }

    void updateLegacyConfig(HelpDeskServerBean config) {
        // Replaces the cached configuration directly, skipping the region check and any callback.
        this.helpDeskServerBean = config;
    }

    /**
     * 判断登录方式，未设置或cloud时返回true
     *
     * @return
     */
    private boolean checkLoginMode(String loginMode) {
        // Example: "" or "cloud" gives true, while any other stored value, including "Cloud",
        // gives false because the comparison is case-sensitive.
        return TextUtils.isEmpty(loginMode) || "cloud".equals(loginMode);
    }

    /**
     * 获取服务页面地址
     *
     * @return
     */
    public String getWebUrl() {
        // The server-supplied address is used when present; otherwise the fixed default below is
        // returned.
        if (helpDeskServerBean != null
                && helpDeskServerBean.data != null
                && !TextUtils.isEmpty(helpDeskServerBean.data.serverUrl)) {
            return helpDeskServerBean.data.serverUrl;
        }
        return "https://chat-scsp.quickservice.lydaas.com/index.html?instanceId=MjIxOTMyMQ%3D%3D&xsp_tenantid=25122511132818&terminalType=1&preview=1&lang=zh_CN";
    }

    /**
     * 获取后台配置的 titleConf（可能为 null）
     */
    public String getTitleConf() {
        if (helpDeskServerBean != null
                && helpDeskServerBean.data != null
                && !TextUtils.isEmpty(helpDeskServerBean.data.titleConf)) {
            return helpDeskServerBean.data.titleConf;
        }
        return null;
    }

    /**
     * 从后台 titleConf（如 "路人甲_咨询,路人乙"）按 ASCII 逗号 {@code ,} 拆分成非空关键字列表。
     * 全角逗号 {@code ，} 不作为分隔符。
     */
    public static java.util.List<String> parseTitleKeywordsFromConf(String titleConf) {
        if (TextUtils.isEmpty(titleConf)) {
            return java.util.Collections.emptyList();
        }
        String s = titleConf.trim();
        if (s.isEmpty()) {
            return java.util.Collections.emptyList();
        }
        // Example: " a, ,b,,c " is trimmed, split at each ASCII comma, each piece trimmed and
        // blanks dropped, giving [a, b, c].
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        int len = s.length();
        int start = 0;
        for (int i = 0; i <= len; i++) {
            // A virtual comma past the end flushes the last segment, so the final keyword needs no
            // handling after the loop.
            char c = i == len ? ',' : s.charAt(i);
            if (c == ',') {
                // Adjacent commas give i == start and are skipped without taking a substring.
                if (i > start) {
                    String part = s.substring(start, i).trim();
                    if (!part.isEmpty()) {
                        out.add(part);
                    }
                }
                start = i + 1;
            }
        }
        // An empty result comes back as the shared immutable empty list; otherwise the caller gets
        // the mutable list built here.
        return out.isEmpty() ? java.util.Collections.emptyList() : out;
    }

    /**
     * Set when a chat launch starts and cleared when the page opens, the token reply is unusable
     * or the token request fails, so repeated taps do not start parallel launches.
     */
    private volatile boolean helpDeskInProgress = false;

    private String getArea() {
        // The first matching server check wins; INTL covers any server that none of the checks
        // match.
        String area = "INTL";
        if (ErpCustom.isServerChina()) {
            area = "CN";
        } else if (ErpCustom.isServerAmerica()) {
            area = "US";
        } else if (ErpCustom.isServerEuropeOnly()) {
            area = "EU";
        } else if (ErpCustom.isServerYL()) {
            area = "IR";
        }
        return area;
    }

    /**
     * 获取注册令牌并且直接进入H5界面
     *
     * @param mContext
     */
    public void getHelpDeskToken(Context mContext, DeviceInfo deviceInfo) {
        // Check and set happen under the lock so two concurrent calls cannot both pass; the rest
        // of the method runs unlocked.
        synchronized (this) {
            if (helpDeskInProgress) {
                return;
            }
            helpDeskInProgress = true;
        }
        String account = SharedPreferenceUtil.getAccount(mContext);
        int dealerId = SharedPreferenceUtil.getInt(mContext,  "dealerId");
        long userId = SharedPreferenceUtil.getLong(mContext, account + "_userId");
        // Key format is area_user_did_dealer: area CN, userId 42, device did D1 and dealerId 7
        // give CN_42_D1_7, and without a device CN_42_0_7.
        StringBuilder userIdBuilder = new StringBuilder();
        userIdBuilder.append(getArea()).append("_");
        if (userId == 0) {
            // With no stored user id a random int is drawn on each call, so that key differs
            // between calls.
            userIdBuilder.append(ThreadLocalRandom.current().nextInt());
        } else {
            userIdBuilder.append(userId);
        }
        // 客服系统需要添加设备Did与dealerId
        if (deviceInfo != null) {
            userIdBuilder.append("_").append(deviceInfo.getDid()).append("_").append(dealerId);
        } else {
            userIdBuilder.append("_0").append("_").append(dealerId);
        }
        // Looks up a cached token under the full key; both the query and its result handling run
        // on the io scheduler.
        P6sLiteDatabase.getDatabaseInstance(mContext).getHelpDeskDao().queryHelpDesk(userIdBuilder.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<HelpDeskDataBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(HelpDeskDataBean helpDeskDataBean) {
                        //如果数据库没有相应数据
                        if (helpDeskDataBean == null) {
                            //直接获取后台接口
                            getHelpDeskToken(mContext, userId, userIdBuilder.toString());
                        } else {
                            //判断时间
                            long time = helpDeskDataBean.expires - System.currentTimeMillis();
                            // expires is compared with System.currentTimeMillis, so it is handled
                            // as an epoch-millisecond instant; a token with no time left or an
                            // empty token is fetched again.
                            if (time > 0 && !TextUtils.isEmpty(helpDeskDataBean.token)) {
                                //token没有过期，可以直接调用，直接跳转点击事件
                                gotoHelpDeskWeb(mContext, helpDeskDataBean.token);
                            } else {
                                //token过期，重新后台获取接口重新进获取token
                                getHelpDeskToken(mContext, userId, userIdBuilder.toString());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        //token没有获取，直接后台接口重新获取token
                        getHelpDeskToken(mContext, userId, userIdBuilder.toString());
                    }
                });
    }

    /**
     * 请求后台服务接口获取token
     *
     * @param context
     * @param userID
     */
    public void getHelpDeskToken(Context context, long nick, String userID) {
        // nick carries the numeric user id (0 when none is stored) and userId the composite key,
        // when called from the overload above.
        Map<String, Object> map = new HashMap<>();
        map.put("nick", nick);
        map.put("userId", userID);
        LogUtils.e("TAG", "Help Desk  userId = " + userID);
        EasyHttp.getInstance().postJson(context, HttpConst.getUrl("/cloud/lyToken-open"), map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("TAG", "Help Desk  result received");
                HelpDeskBean helpDeskBean = EasyGson.fromJson(result, HelpDeskBean.class);
                // A null parse, a code other than 200 or missing data ends the launch without
                // opening the page and frees the guard for the next attempt.
                if (helpDeskBean == null || helpDeskBean.code != 200 || helpDeskBean.data == null) {
                    helpDeskInProgress = false;
                    return;
                }
                //网路请求成功保存数据库
                Observable.just(helpDeskBean)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe((tokenBean) -> {
                            HelpDeskDataBean helpDeskDataBean =
                                    new HelpDeskDataBean(userID, tokenBean.data.expires, tokenBean.data.token);
                            P6sLiteDatabase.getDatabaseInstance(context)
                                    .getHelpDeskDao().insertHelpDesk(helpDeskDataBean);
                        });
                gotoHelpDeskWeb(context, helpDeskBean.data.token);
            }

            @Override
            public boolean onFail(int code, String msg) {
                LogUtils.e("TAG", " getHelpDeskToken = " + code + "   " + msg);
                helpDeskInProgress = false;
                return super.onFail(code, msg);
            }
        });
    }


    /**
     * Callers may be on a background thread; for an Activity the start is posted to its UI thread,
     * and the guard is cleared only after startActivity runs.
     */
    private void gotoHelpDeskWeb(Context mContext, String token) {
        Intent intent = new Intent(mContext, WebHelpDeskActivity.class);
        intent.putExtra("token", token);
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(() -> {
                mContext.startActivity(intent);
                helpDeskInProgress = false;
            });
        } else {
            mContext.startActivity(intent);
            helpDeskInProgress = false;
        }
    }

}
