/*
 * Posts the target server number, plus the country code when one is given, to the migration
 * endpoint. It reports the outcome either to a MigrateCallback or, without one, by opening the
 * success or failure screen. Both outcomes are logged before being dispatched, and the success
 * screen receives the server type as an extra.
 */
package com.velleno.p6slite.helper;

import android.content.Context;
import android.content.Intent;

import com.velleno.p6slite.activity.migration.MigrationFailedActivity;
import com.velleno.p6slite.activity.migration.MigrationSuccessActivity;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号迁移：把当前账号迁移到所选区域的服务器（serverType 1 欧洲，2 美国），
 * 结果页为 MigrationSuccessActivity / MigrationFailedActivity
 */
public class AccountMigrationController {
    private static final String TAG = "AccountMigration";

    private final Context mContext;

    public AccountMigrationController(Context context) {
        mContext = context;
    }

    /**
     * @param serverType  目标服务器类型
     * @param countryBean 选择的国家
     * @param callback    结果回调，可为 null（为 null 时跳转结果页）
     */
    public void startMigrate(final int serverType, CountryBean countryBean, final MigrateCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("serverNumber", serverType);
        // Without a country, the request carries only serverNumber.
        if (countryBean != null) {
            params.put("countryCode", countryBean.getCountryCode());
        }
        EasyHttp.getInstance().postJson(mContext, HttpConst.getUrl(HttpConst.Account.USER_MIGRATE), params, new EasyCallBack() {
            @Override
            public void onSuccess(String data) {
                LogUtils.e(TAG, "migrate ok, serverType=" + serverType);
                if (callback != null) {
                    callback.onResult(true);
                    return;
                }
                Intent intent = new Intent(mContext, MigrationSuccessActivity.class);
                intent.putExtra("server_type", serverType);
                startActivity(intent);
            }

            @Override
            public boolean onFail(int code, String errorMsg) {
                LogUtils.e(TAG, "migrate failed, code=" + code);
                if (callback != null) {
                    callback.onResult(false);
                    // Both failure branches return true after reporting the failure themselves.
                    return true;
                }
                startActivity(new Intent(mContext, MigrationFailedActivity.class));
                return true;
            }
        });
    }

    /**
     * Starting an activity from a context that is not an Activity, such as the application
     * context, requires FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
     */
    private void startActivity(Intent intent) {
        if (!(mContext instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * Receives true from the success path and false from the failure path; when a callback is
     * supplied, no result screen is opened.
     */
    public interface MigrateCallback {
        void onResult(boolean success);
    }
}
