/*
 * Caches cloud-storage entries by device id (did) from a sales endpoint and answers queries about
 * them for the UI. Both getCloudStore fetch overloads set the request's area mark from the saved
 * country, send it through EasyHttp for American or European servers and through ObsHttp
 * otherwise, and replace the cache only when the response holds at least one entry. getBestDid,
 * getDidListByRecordType, getCloudStoreString and getCloudStore(did) read that cache, so they
 * return empty strings, empty lists or null until a fetch has succeeded. A single shared instance
 * holds the cache.
 */
package com.velleno.p6slite.utils.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.cloud.model.CloudStoreRequestBean;
import com.velleno.p6slite.utils.cloud.model.CloudStoreResponseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudManager {
    /**
     * Lazily created by getInstance and shared by all callers.
     */
    private static CloudManager instance;
    /**
     * Keyed by each entry's did; a later entry with the same did overwrites an earlier one. The
     * cache keeps its old contents when a response is empty or unparsable.
     */
    private Map<String, CloudStoreResponseBean.DataBean.EntriesBean> cloudStoreMap = new HashMap<>();

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static CloudManager getInstance() {
        if (instance == null) {
            synchronized (CloudManager.class) {
                if (instance == null) {
                    instance = new CloudManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fire-and-forget refresh: it sets bean.areaMark on the caller's object and gives no signal
     * when the fetch ends.
     */
    public void getCloudStore(Context mContext, CloudStoreRequestBean bean) {
        bean.areaMark = getCountryCode(mContext);
        String request = GsonUtils.toJson(bean);
        String url = ObsHttp.getObsSaleUrl("/api/v1/combo/storeCloud");
        EasyCallBack callBack = new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("TAG", "CloudManager " + " = " + response);
                CloudStoreResponseBean cloudStoreResponseBean = GsonUtils.fromJson(response, CloudStoreResponseBean.class);
                // Clears the cache only once a non-empty entry list has arrived, so a failed or
                // empty reply keeps earlier data.
                if (cloudStoreResponseBean != null && cloudStoreResponseBean.data != null && cloudStoreResponseBean.data.entries != null && cloudStoreResponseBean.data.entries.size() > 0) {
                    cloudStoreMap.clear();
                    for (CloudStoreResponseBean.DataBean.EntriesBean entriesBean : cloudStoreResponseBean.data.entries) {
                        cloudStoreMap.put(entriesBean.did, entriesBean);
                    }
                }
            }
        };
        // The server region decides which HTTP client carries the same JSON request.
        if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
            EasyHttp.getInstance().postJsonToString(mContext, url, request, callBack);
        } else {
            ObsHttp.getInstance().postJsonToString(url, request, callBack);
        }
    }

    public String getBestDid() {
        return getBestDid(null);
    }

    /**
     * Prefers entries whose video types match recordType and falls back to every entry when none
     * match or recordType is empty. E.g. "eventVideo" becomes "activity"; if no entry lists
     * activity, the pick is made from the whole cache.
     */
    public String getBestDid(String recordType) {
        if (cloudStoreMap == null || cloudStoreMap.isEmpty()) {
            return "";
        }
        Map<String, CloudStoreResponseBean.DataBean.EntriesBean> source = cloudStoreMap;
        Map<String, CloudStoreResponseBean.DataBean.EntriesBean> matchedMap = getMatchedCloudStoreMap(recordType);
        if (!matchedMap.isEmpty()) {
            source = matchedMap;
        }
        return getBestDidFromMap(source);
    }

    /**
     * Keys come out in HashMap order, which is unspecified; an unknown or empty type gives an
     * empty list.
     */
    public List<String> getDidListByRecordType(String recordType) {
        List<String> didList = new ArrayList<>();
        Map<String, CloudStoreResponseBean.DataBean.EntriesBean> matchedMap = getMatchedCloudStoreMap(recordType);
        if (matchedMap.isEmpty()) {
            return didList;
        }
        didList.addAll(matchedMap.keySet());
        return didList;
    }

    /**
     * An entry matches when any value in its videoTypeSet equals the target ignoring case; entries
     * with a null or empty set are skipped.
     */
    private Map<String, CloudStoreResponseBean.DataBean.EntriesBean> getMatchedCloudStoreMap(String recordType) {
        Map<String, CloudStoreResponseBean.DataBean.EntriesBean> resultMap = new HashMap<>();
        if (cloudStoreMap == null || cloudStoreMap.isEmpty()) {
            return resultMap;
        }
        String targetRecordType = getTargetRecordType(recordType);
        if (TextUtils.isEmpty(targetRecordType)) {
            return resultMap;
        }
        for (Map.Entry<String, CloudStoreResponseBean.DataBean.EntriesBean> entry : cloudStoreMap.entrySet()) {
            CloudStoreResponseBean.DataBean.EntriesBean entriesBean = entry.getValue();
            if (entriesBean == null || entriesBean.videoTypeSet == null || entriesBean.videoTypeSet.isEmpty()) {
                continue;
            }
            for (String videoType : entriesBean.videoTypeSet) {
                if (!TextUtils.isEmpty(videoType) && targetRecordType.equalsIgnoreCase(videoType)) {
                    resultMap.put(entry.getKey(), entriesBean);
                    break;
                }
            }
        }
        return resultMap;
    }

    /**
     * Trims and maps the alias "eventVideo" to "activity"; other values pass through unchanged.
     */
    private String getTargetRecordType(String recordType) {
        if (TextUtils.isEmpty(recordType)) {
            return "";
        }
        String value = recordType.trim();
        if ("eventVideo".equalsIgnoreCase(value)) {
            return "activity";
        }
        return value;
    }

    /**
     * Picks by priority: first an entry whose expire is "true", then one whose unpurchased is
     * "true", then the smallest positive remainDay. Ties within the first two tiers go to
     * whichever entry the HashMap yields first.
     */
    private String getBestDidFromMap(Map<String, CloudStoreResponseBean.DataBean.EntriesBean> targetMap) {
        String bestDid = "";
        if (targetMap == null || targetMap.isEmpty()) {
            return bestDid;
        }

        for (Map.Entry<String, CloudStoreResponseBean.DataBean.EntriesBean> entry : targetMap.entrySet()) {
            CloudStoreResponseBean.DataBean.EntriesBean entriesBean = entry.getValue();
            if (entriesBean != null && !TextUtils.isEmpty(entriesBean.expire) && "true".equalsIgnoreCase(entriesBean.expire)) {
                return entry.getKey();
            }
        }

        for (Map.Entry<String, CloudStoreResponseBean.DataBean.EntriesBean> entry : targetMap.entrySet()) {
            CloudStoreResponseBean.DataBean.EntriesBean entriesBean = entry.getValue();
            if (entriesBean != null && !TextUtils.isEmpty(entriesBean.unpurchased) && "true".equalsIgnoreCase(entriesBean.unpurchased)) {
                return entry.getKey();
            }
        }

        // E.g. remainDay values "5", "2", "0" and "x": "0" fails the positive check and "x" fails
        // parsing, so the did with "2" wins; with no valid value the result stays "".
        int minRemainDay = Integer.MAX_VALUE;
        for (Map.Entry<String, CloudStoreResponseBean.DataBean.EntriesBean> entry : targetMap.entrySet()) {
            CloudStoreResponseBean.DataBean.EntriesBean entriesBean = entry.getValue();
            if (entriesBean == null || TextUtils.isEmpty(entriesBean.remainDay)) {
                continue;
            }
            try {
                int remainDay = Integer.parseInt(entriesBean.remainDay);
                if (remainDay > 0 && remainDay < minRemainDay) {
                    minRemainDay = remainDay;
                    bestDid = entry.getKey();
                }
            } catch (Exception ignore) {
            }
        }
        return bestDid;
    }

    public interface OnQueryCallback {
        void onResult();
    }

    /**
     * Skips the request and reports at once when the cache is already filled and a callback is
     * given. Otherwise it fetches, and onResult fires only from the success handler. recordType is
     * not read here.
     */
    public void getCloudStore(Context mContext, CloudStoreRequestBean bean, String recordType, OnQueryCallback queryCallback) {
        if (cloudStoreMap != null && cloudStoreMap.size() > 0 && queryCallback != null) {
            queryCallback.onResult();
            return;
        }
        bean.areaMark = getCountryCode(mContext);
        String request = GsonUtils.toJson(bean);
        String url = ObsHttp.getObsSaleUrl("/api/v1/combo/storeCloud");
        EasyCallBack callBack = new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("TAG", "CloudManager " + " = " + response);
                CloudStoreResponseBean cloudStoreResponseBean = GsonUtils.fromJson(response, CloudStoreResponseBean.class);
                if (cloudStoreResponseBean != null && cloudStoreResponseBean.data != null && cloudStoreResponseBean.data.entries != null && cloudStoreResponseBean.data.entries.size() > 0) {
                    cloudStoreMap.clear();
                    for (CloudStoreResponseBean.DataBean.EntriesBean entriesBean : cloudStoreResponseBean.data.entries) {
                        cloudStoreMap.put(entriesBean.did, entriesBean);
                    }
                }

                // Runs even when the response had no entries, so the callback may find the cache
                // still empty.
                if (queryCallback != null) {
                    queryCallback.onResult();
                }
            }
        };
        if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
            EasyHttp.getInstance().postJsonToString(mContext, url, request, callBack);
        } else {
            ObsHttp.getInstance().postJsonToString(url, request, callBack);
        }
    }



    /**
     * Builds a status label by priority. Any non-empty free value wins, then a positive discount
     * price, then unpurchased "true", then a positive remainDay, then expire "true"; otherwise the
     * result is "". A non-numeric discountPrice or remainDay throws NumberFormatException to the
     * caller.
     */
    public String getCloudStoreString(Context mContext, String did) {
        if (cloudStoreMap != null) {
            CloudStoreResponseBean.DataBean.EntriesBean entriesBean = cloudStoreMap.get(did);
            if (entriesBean != null) {

                if (!TextUtils.isEmpty(entriesBean.free)) {
                    return mContext.getString(R.string.free_get);
                } else {
                    if (!TextUtils.isEmpty(entriesBean.discountPrice) && Double.parseDouble(entriesBean.discountPrice) > 0) {
                        String price = getDiscountPrice(entriesBean.discountPrice);
                        return price + mContext.getString(R.string.discount_get);
                    } else if (!TextUtils.isEmpty(entriesBean.unpurchased) && "true".equalsIgnoreCase(entriesBean.unpurchased)) {
                        return mContext.getString(R.string.obs_quick_not_open);
                    } else {
                        if (!TextUtils.isEmpty(entriesBean.remainDay) && Integer.parseInt(entriesBean.remainDay) > 0) {
                            return String.format(mContext.getString(R.string.remain_day_android), entriesBean.remainDay);
                        } else {
                            if (!TextUtils.isEmpty(entriesBean.expire) && "true".equalsIgnoreCase(entriesBean.expire)) {
                                return mContext.getString(R.string.cloud_openstatus2);
                            } else {
                                return "";
                            }
                        }

                    }
                }
            }
        }
        return "";
    }

    /**
     * Drops the fraction only for whole numbers: "9.0" becomes "9" and "12.50" stays "12.50".
     */
    private String getDiscountPrice(String discountPrice) {
        if (!TextUtils.isEmpty(discountPrice)) {
            double price = Double.parseDouble(discountPrice);
            int p = (int) price;
            if (price == (double) p) {
                discountPrice = p + "";
            }
        }
        return discountPrice;
    }

    /**
     * Returns null for an unknown did or an empty cache.
     */
    public CloudStoreResponseBean.DataBean.EntriesBean getCloudStore(String did) {
        if (cloudStoreMap != null) {
            CloudStoreResponseBean.DataBean.EntriesBean entriesBean = cloudStoreMap.get(did);
            if (entriesBean != null) {
                return entriesBean;
            }
        }
        return null;
    }


    /**
     * Falls back to "CN" when no country has been saved.
     */
    private String getCountryCode(Context mContext) {
        CountryBean curCountry = SharedPreferenceUtil.getCurCountry(mContext);
        if (curCountry == null) {
            return "CN";
        } else {
            return curCountry.getCountryCode();
        }
    }

}
