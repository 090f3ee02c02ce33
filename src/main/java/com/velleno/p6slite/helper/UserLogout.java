/*
 * Signs the user out in steps. On the China server it ends the OBS session and blanks the static
 * OBS endpoints. It then logs out from the ERP server for Europe/YL or America, or else just
 * clears the EasyHttp token. Next it clears stored credentials, and finally it calls FList
 * clearAndDisconnect.
 */
package com.velleno.p6slite.helper;

import android.content.Context;

import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.SecureCredentialUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

/**
 * 退出登录 http请求
 */
public class UserLogout {
    private Context mContext;

    public UserLogout(Context ctx) {
        mContext = ctx;
    }

    public void logout() {
        if (ErpCustom.isServerChina())
            obsLogout();
        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica())
            ErpServerApi.userLogout(mContext, null);
        else
            EasyHttp.getInstance().setToken("");
        // Local account data is cleared whatever the region, after the server-side steps.
        clearAccountInfo();
        FList.getInstance().clearAndDisconnect();
    }

    private void clearAccountInfo() {
        SecureCredentialUtil.getInstance(mContext).clearCredentials();
        // For a third-party login the saved account name is also blanked; otherwise it is kept.
        if (SharedPreferenceUtil.getBoolean(mContext, "thirdLogin"))
            SharedPreferenceUtil.putString(mContext, "account", "");

    }

    private void obsLogout() {
        // The server request goes first, while the OBS fields still hold their values. It is
        // skipped when the OBS root is empty or the region is America or Europe/YL.
        obsLogoutForServer();
        ObsOkhttpManager.fomalSaleDomainUrl = "";
        ObsOkhttpManager.fomalStoreDomainUrl = "";
        ObsServerApi.isObs = false;
        MyApplication.isLoadActi = false;
        ObsServerApi.storeH5Url = "";
        ObsServerApi.maintenanceUrl2 = "";
        ObsServerApi.messageUrl2 = "";
        ObsServerApi.aiStoreUrl = "";
        ObsServerApi.OBS_SERVER_IP = "";
        ObsServerApi.OBS_SERVER_IP_STORE = "";
        ObsServerApi.messageUrl = "";
        ObsServerApi.maintenanceUrl = "";
    }

    private void obsLogoutForServer() {
        //海外没有这个请求
        if (!ObsHttp.isObsRootEmpty() && !ErpCustom.isServerAmerica() && !ErpCustom.isServerEuropeOrYL())
            ObsApi.logout();
    }

}
