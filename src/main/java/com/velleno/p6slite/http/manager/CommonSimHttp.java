/*
 * Looks up card details for a SIM. getCardDetailInfo sends the iccId, the supplier, the saved
 * account as phone and a resolved country code in a GET to a path under BeiWeiHttp.HOST. It
 * reports the parsed CommonSimInfo or a failure through CommonSimInfoCallback.
 */
package com.velleno.p6slite.http.manager;

import android.text.TextUtils;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.model.CommonSimInfo;
import com.velleno.p6slite.network.bean.BaseBean;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * des:通用SIM查询接口
 */
public class CommonSimHttp {

    /**
     * 查询接口
     *
     * @param iccId    iccId
     * @param callback callback
     */
    public static void getCardDetailInfo(String iccId, String supplier, CommonSimInfoCallback callback) {
        // A null callback means no request is sent.
        if (callback == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("iccId", iccId);
        params.put("supplierSign", supplier);
        // phone is added only when an account is saved.
        String account = SharedPreferenceUtil.getAccount(MyApplication.app);
        if (account != null) {
            params.put("phone", account);
        }
        String countryCode = null;
        // Country code order: first the value stored under account + "_country", then the saved
        // current country, then "CN". countryCode is null only if getCountryCode returns null.
        String countryStr = SharedPreferenceUtil.getString(MyApplication.app, account + "_country");
        if (TextUtils.isEmpty(countryStr)) {
            CountryBean curCountry = SharedPreferenceUtil.getCurCountry(MyApplication.app);
            if (curCountry != null) {
                countryCode = curCountry.getCountryCode();
            } else {
                countryCode = "CN";
            }
        } else {
            countryCode = countryStr;
        }
        if (countryCode != null) {
            params.put("countryCode", countryCode);
        }
        // Relies on BeiWeiHttp.init having set HOST.
        String url = BeiWeiHttp.HOST + "/ZowellERP/tool/card-residual-flow";
        EasyHttp.getInstance().getWithRawCallback(url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("P6SFlowHttp", "getCardDetailInfo: " + result);
                BaseBean<CommonSimInfo> baseBean = EasyGson.fromJsonObject(result, CommonSimInfo.class);
                // Success compares the wrapper code with P6SFlowHttp.CODE_SUCCESS. Other codes or
                // missing data give onFail(-1, null).
                if (baseBean != null && baseBean.getCode() == P6SFlowHttp.CODE_SUCCESS
                        && baseBean.getData() != null) {
                    //成功
                    CommonSimInfo commonSimInfo = baseBean.getData();
                    callback.onSuccess(commonSimInfo);
                } else {
                    callback.onFail(-1, null);
                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                // Transport failures pass their status and message through unchanged.
                callback.onFail(status, msg);
                return true;
            }
        });
    }

    public interface CommonSimInfoCallback {
        void onSuccess(CommonSimInfo commonSimInfo);

        void onFail(int status, String msg);
    }
}
