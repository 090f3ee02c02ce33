/*
 * Asks a cloud service about a set of device IDs and sorts each ID into expired, unpurchased or
 * unexpired lists, plus one chosen ID. queryStatus picks a regional API through the ErpCustom
 * server checks and hands it a Handler on the main looper. A reply with what 622 has its "data"
 * string parsed by parseQueryResult, and any other reply triggers onError. parseQueryResult reads
 * the same text twice: once as plan records, and once as purchase-date records keyed by ID, which
 * getDateBuyBeanMap builds. getBestDid then ranks the lists to choose one ID.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.model.ObsPlanBean;
import com.velleno.p6slite.model.obsreturn.OBS_GET_DEVICE;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObsCloudStatusHelper {

    /**
     * A reply through the Handler arrives on the main thread. Early exits in queryStatus call back
     * right away on the caller's thread.
     */
    public interface QueryCallback {
        void onSuccess(QueryResult result);

        void onError();
    }

    /**
     * The getters hand out the live lists. bestDid stays "" when no ID was classified.
     */
    public static class QueryResult {
        private final List<String> expiredDidList = new ArrayList<>();
        private final List<String> unpurchasedDidList = new ArrayList<>();
        private final List<String> unexpiredDidList = new ArrayList<>();
        private String bestDid = "";

        public List<String> getExpiredDidList() {
            return expiredDidList;
        }

        public List<String> getUnpurchasedDidList() {
            return unpurchasedDidList;
        }

        public List<String> getUnexpiredDidList() {
            return unexpiredDidList;
        }

        public String getBestDid() {
            return bestDid;
        }
    }

    public static void queryStatus(Context context, List<String> didList, QueryCallback callback) {
        // Blank IDs are dropped and the rest are joined with commas, so ["A", "", "B"] becomes
        // "A,B".
        queryStatus(context, buildDids(didList), callback);
    }

    public static void queryStatus(Context context, String dids, QueryCallback callback) {
        if (callback == null) {
            return;
        }
        // An empty ID string is answered at once with an empty result, and no request is sent.
        if (TextUtils.isEmpty(dids)) {
            callback.onSuccess(new QueryResult());
            return;
        }
        // The regional call on these servers takes a context, so a null context fails at once
        // through onError.
        if ((ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) && context == null) {
            callback.onError();
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 622) {
                    Bundle bundle = msg.getData();
                    // A missing bundle or "data" entry gives null, which parseQueryResult turns
                    // into an empty result rather than an error.
                    String data = bundle == null ? null : bundle.getString("data");
                    callback.onSuccess(parseQueryResult(data));
                    return;
                }
                callback.onError();
            }
        };

        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
            ObsServerApi.getObsEuropeList(context, dids, handler);
        } else {
            ObsServerApi.getObsList(dids, handler);
        }
    }

    public static QueryResult parseQueryResult(String data) {
        QueryResult result = new QueryResult();
        if (TextUtils.isEmpty(data)) {
            return result;
        }

        List<ObsPlanBean> planBeanList = ObsParser.parseObsPlanBean(data);
        if (planBeanList == null || planBeanList.isEmpty()) {
            return result;
        }

        // If an ID occurs twice, the later plan overwrites the earlier one here. The
        // classification loop below still adds that ID once per occurrence.
        Map<String, ObsPlanBean> planBeanMap = new LinkedHashMap<>();
        for (ObsPlanBean planBean : planBeanList) {
            if (planBean == null || TextUtils.isEmpty(planBean.getDid())) {
                continue;
            }
            planBeanMap.put(planBean.getDid(), planBean);
        }

        Map<String, OBS_GET_DEVICE.DataBean.DateBuyBean> dateBuyBeanMap = getDateBuyBeanMap(data);
        for (ObsPlanBean planBean : planBeanList) {
            if (planBean == null || TextUtils.isEmpty(planBean.getDid())) {
                continue;
            }

            String did = planBean.getDid();
            // A type of 164 or more puts the ID in the unpurchased list whatever its purchase
            // date.
            if (planBean.getType() >= 164) {
                result.unpurchasedDidList.add(did);
                continue;
            }

            OBS_GET_DEVICE.DataBean.DateBuyBean dateBuyBean = dateBuyBeanMap.get(did);
            // An ID with no accepted date-buy record counts as expired, just like one whose record
            // reports it is due.
            if (dateBuyBean == null || dateBuyBean.isDue()) {
                result.expiredDidList.add(did);
            } else {
                result.unexpiredDidList.add(did);
            }
        }

        result.bestDid = getBestDid(result, planBeanMap);
        return result;
    }

    private static Map<String, OBS_GET_DEVICE.DataBean.DateBuyBean> getDateBuyBeanMap(String data) {
        Map<String, OBS_GET_DEVICE.DataBean.DateBuyBean> dateBuyBeanMap = new LinkedHashMap<>();
        OBS_GET_DEVICE obsGetDevice = ObsJsonParser.parseOBSGetDevice(data);
        if (obsGetDevice == null || obsGetDevice.getData() == null || obsGetDevice.getData().getDateBuy() == null) {
            return dateBuyBeanMap;
        }
        for (OBS_GET_DEVICE.DataBean.DateBuyBean dateBuyBean : obsGetDevice.getData().getDateBuy()) {
            // Only records with codeX 200 and a non-empty did are kept, so IDs whose records were
            // dropped end up expired.
            if (dateBuyBean == null || dateBuyBean.getCodeX() != 200 || TextUtils.isEmpty(dateBuyBean.getDid())) {
                continue;
            }
            dateBuyBeanMap.put(dateBuyBean.getDid(), dateBuyBean);
        }
        return dateBuyBeanMap;
    }

    /**
     * Priority order: the first expired ID, then the first unpurchased ID, then among unexpired
     * type-163 IDs the one with the smallest parsed obsTime, with the earliest kept on a tie. For
     * example, A(163, "30"), B(163, "12") and C(162) give B. If every type-163 time fails to
     * parse, minRemain stays at MAX_VALUE and nothing beats it, so the first type-163 ID is used.
     * With no type-163 ID, the first unexpired ID is used.
     */
    private static String getBestDid(QueryResult result, Map<String, ObsPlanBean> planBeanMap) {
        if (!result.expiredDidList.isEmpty()) {
            return result.expiredDidList.get(0);
        }
        if (!result.unpurchasedDidList.isEmpty()) {
            return result.unpurchasedDidList.get(0);
        }
        if (result.unexpiredDidList.isEmpty()) {
            return "";
        }

        String bestDid = "";
        String firstType163Did = "";
        String firstUnexpiredDid = result.unexpiredDidList.get(0);
        int minRemain = Integer.MAX_VALUE;
        for (String did : result.unexpiredDidList) {
            ObsPlanBean planBean = planBeanMap.get(did);
            if (planBean == null || planBean.getType() != 163) {
                continue;
            }
            if (TextUtils.isEmpty(firstType163Did)) {
                firstType163Did = did;
            }
            int remain = parseRemain(planBean.getObsTime());
            if (remain < minRemain) {
                minRemain = remain;
                bestDid = did;
            }
        }
        if (!TextUtils.isEmpty(bestDid)) {
            return bestDid;
        }
        if (!TextUtils.isEmpty(firstType163Did)) {
            return firstType163Did;
        }
        return firstUnexpiredDid;
    }

    private static int parseRemain(String remain) {
        // Empty or non-numeric times become Integer.MAX_VALUE, so they never win in getBestDid.
        if (TextUtils.isEmpty(remain)) {
            return Integer.MAX_VALUE;
        }
        try {
            return Integer.parseInt(remain);
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    private static String buildDids(List<String> didList) {
        if (didList == null || didList.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String did : didList) {
            if (TextUtils.isEmpty(did)) {
                continue;
            }
            builder.append(did).append(",");
        }
        if (builder.length() > 0) {
            // Removes the trailing comma, so "A,B," becomes "A,B". When every ID was blank the
            // builder is empty and "" is returned.
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }
}
