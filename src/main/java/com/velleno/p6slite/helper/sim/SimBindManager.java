/*
 * Holds device-id prefix lists fetched from the /safe/config endpoint and answers membership
 * questions against them. initBindInfoFromNetwork fills the lists asynchronously and routes the
 * new low-power list through updateLowPowerFlowListAll, which hands it to DevicesManage and caches
 * it in shared preferences. isBind, isLowPowerBind and isLowPowerAll match a device id by prefix,
 * while isCCTV4GBindDevice matches a board type read from the device's CGI JSON. Until a request
 * succeeds, each check sees empty lists and returns false.
 */
package com.velleno.p6slite.helper.sim;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.manager.P6SFlowHttp;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.OrientFlowInfo;
import com.velleno.p6slite.network.bean.BaseBean;
import com.velleno.p6slite.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An enum with a single constant, so INSTANCE is the one shared holder of these lists for the
 * process.
 */
public enum SimBindManager {
    INSTANCE;

    /**
     * On success this is replaced by the server's orientFlowList and then extended with the old
     * low-power entries, so isBind also matches those.
     */
    List<String> mBindList = new ArrayList<>();
    //老的低电量列表
    List<String> mLowPowerList = new ArrayList<>();
    //新的低电量适配列表
    List<String> mLowPowerListAll = new ArrayList<>();

    //4G CCTV型号所属类型
    List<String> cctv4gTypeList = new ArrayList<>();

    //4G CCTV型号可进行PTZ控制列表
    public List<String> cctv4gPlayList = new ArrayList<>();

    private SharedPreferences session;

    /**
     * The servers checked below skip the request and keep the current lists. A response changes
     * state only when its data and orientFlowList are both non-null.
     */
    public void initBindInfoFromNetwork(Context context) {
        //安防服务号
        if (ErpCustom.isServerEuropeOrYL()) {
            return;
        }
        if (ErpCustom.isServerAmerica()) {
            return;
        }
        EasyHttp.getInstance().getWithRawCallback(HttpConst.getUrl("/safe/config"), null, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("SimBindManager", "result: " + result);
                BaseBean<OrientFlowInfo> orientFlowInfoBaseBean = EasyGson.fromJsonObject(result, OrientFlowInfo.class);
                if (orientFlowInfoBaseBean != null && orientFlowInfoBaseBean.getData() != null && (orientFlowInfoBaseBean.getData()).orientFlowList != null) {
                    //安防服务号
                    mBindList = (orientFlowInfoBaseBean.getData()).orientFlowList;
                    //新的低电量适配列表
                    updateLowPowerFlowListAll(context, (orientFlowInfoBaseBean.getData()).lowPowerFlowListAll);

                    //4G CCTV型号所属类型
                    cctv4gTypeList = (orientFlowInfoBaseBean.getData()).cctv4gType;
                    //4G CCTV型号可进行PTZ控制列表
                    cctv4gPlayList = (orientFlowInfoBaseBean.getData()).cctv4gForPlayControl;


                    //老的低电量适配列表
                    List<String> lowPowerFlowList = (orientFlowInfoBaseBean.getData()).lowPowerFlowList;
                    // Entries are appended rather than replaced, so mLowPowerList keeps what
                    // earlier successful calls added and a prefix can appear more than once.
                    if (!(lowPowerFlowList == null || lowPowerFlowList.size() <= 0)) {
                        mBindList.addAll(lowPowerFlowList);
                        mLowPowerList.addAll(lowPowerFlowList);
                    }

                    //flow域名
                    P6SFlowHttp.setUrl4g((orientFlowInfoBaseBean.getData()).url4Gwh);
                }
            }
        });
    }

    /**
     * A null list is treated as empty. The list is copied before it is stored and handed to
     * DevicesManage, so later changes to the caller's list reach neither.
     */
    public void updateLowPowerFlowListAll(Context context, List<String> flowList) {
        if (flowList == null) {
            flowList = new ArrayList<>();
        }
        mLowPowerListAll = new ArrayList<>(flowList);
        DevicesManage.getInstance().setLowPowerDidList(mLowPowerListAll);

        session = PreferenceManager.getDefaultSharedPreferences(context);
        if (mLowPowerListAll.isEmpty()) {
            //移除缓存
            session.edit().remove("KEY_PREFIX_LOW").apply();
        } else {
            //保存缓存
            StringBuilder str = new StringBuilder();
            // Builds an uppercase, comma-terminated string and skips null or empty entries: ["ab",
            // "", "Cd"] is stored as "AB,CD," with a trailing comma.
            for (int i = 0; i < mLowPowerListAll.size(); i++) {
                String item = mLowPowerListAll.get(i);
                if (!TextUtils.isEmpty(item)) {
                    str.append(item.toUpperCase());
                    str.append(",");
                }
            }
            session.edit().putString("KEY_PREFIX_LOW", str.toString()).apply();
        }
    }

    //是否在安防服务号里
    public boolean isBind(String did) {
        // Only the list entries are uppercased, not did. Did "ABC123" matches entry "abc", but
        // "abc123" does not.
        if (!TextUtils.isEmpty(did) && !mBindList.isEmpty()) {
            for (String item : mBindList) {
                if (did.startsWith(item.toUpperCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    //是否在老的低电量列表里
    public boolean isLowPowerBind(String did) {
        if (!TextUtils.isEmpty(did) && !mLowPowerList.isEmpty()) {
            for (String item : mLowPowerList) {
                if (did.startsWith(item.toUpperCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    //是否在新的低电量列表里
    public boolean isLowPowerAll(String did) {
        if (!TextUtils.isEmpty(did) && mLowPowerListAll != null && !mLowPowerListAll.isEmpty()) {
            for (String item : mLowPowerListAll) {
                if (did.startsWith(item.toUpperCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    //是否是4G CCTV机型
    public boolean isCCTV4GBindDevice(DeviceInfo deviceInfo) {
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.deviceInfoCGI) && cctv4gTypeList != null && !cctv4gTypeList.isEmpty()) {

            // Entries are hex strings with an optional 0x or 0X prefix, so "0x1A" and "1A" both
            // become 26.
            int[] type = new int[cctv4gTypeList.size()];
            for (int i = 0; i < cctv4gTypeList.size(); i++) {
                type[i] = Integer.parseInt(cctv4gTypeList.get(i).replace("0x", "").replace("0X", ""), 16);
            }
            try {
                JSONObject httpGet = new JSONObject(deviceInfo.deviceInfoCGI);
                // optInt gives 0 when BoardType is missing or not numeric, so such a device
                // matches only if a listed type is 0. Malformed CGI JSON returns false.
                int boardType = httpGet.optInt("BoardType");
                for (int curType : type) {
                    if (boardType == curType) {
                        return true;
                    }
                }
                return false;
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }
}
