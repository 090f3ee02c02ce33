/*
 * Wraps the server's face-group and face-record endpoints, whose URLs come from HttpConst.getUrl.
 * Each static method builds a parameter map and sends it through the EasyHttp singleton as a GET,
 * a JSON POST or a form DELETE. It wraps the caller's callback in an anonymous EasyCallBack that
 * logs the raw result or error under the tag "_xb" before forwarding it. The class holds no
 * fields, so calls share no state and need no order. A null callBack is allowed: the outcome is
 * then only logged, and onFail returns true.
 */
package com.velleno.p6slite.http.manager;

import android.content.Context;
import android.text.TextUtils;

import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class FaceApi {


    /**
     * Sends menuType as the only GET parameter. It is an int here, while deleteFace takes its menu
     * type as a String.
     */
    public static void getFaceGroup(Context context, int menuType, EasyCallBack callBack) {
        String url = HttpConst.getUrl("/face/group-structure");
        Map<String, Object> params = new HashMap<>();
        params.put("menuType", menuType);
        EasyHttp.getInstance().get(context, url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e("_xb", "result: " + s);
                // The null check lets a caller fire the request without listening; the response
                // string is still logged.
                if (callBack != null) callBack.onSuccess(s);
            }

            @Override
            public boolean onFail(int errno, String e) {
                LogUtils.e("_xb", "onFail: " + errno + ",msg: " + e);
                // The caller's boolean is handed back to EasyHttp unchanged, so the caller decides
                // the return value; with no caller, true is returned.
                if (callBack != null) return callBack.onFail(errno, e);
                return true;
            }
        });
    }

    public static void getFaceIndex(Context context, EasyCallBack callBack) {
        String url = HttpConst.getUrl("/face/index");
        // Passing null params means this request carries no parameters at all.
        EasyHttp.getInstance().get(context, url, null, new EasyCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e("_xb", "result: " + s);
                if (callBack != null) callBack.onSuccess(s);
            }

            @Override
            public boolean onFail(int errno, String e) {
                LogUtils.e("_xb", "onFail: " + errno + ",msg: " + e);
                if (callBack != null) return callBack.onFail(errno, e);
                return true;
            }
        });
    }

    /**
     * The dept naming maps onto the server's keys: deptName is sent as "groupName" and deptId as
     * "id". "sn" is always a fixed string literal rather than an argument.
     */
    public static void addGroup(Context context, String deptName, String deptId, String faceId, EasyCallBack callBack) {
        String url = HttpConst.getUrl("/face/add-group");
        Map<String, Object> params = new HashMap<>();
        params.put("groupName", deptName);
        params.put("id", deptId);
        params.put("sn", "YOUR_APP_SN");
        params.put("faceId", faceId);
        EasyHttp.getInstance().postJson(context, url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e("_xb", "result: " + s);
                if (callBack != null) callBack.onSuccess(s);
            }

            @Override
            public boolean onFail(int errno, String e) {
                LogUtils.e("_xb", "onFail: " + errno + ",msg: " + e);
                if (callBack != null) return callBack.onFail(errno, e);
                return true;
            }
        });

    }

    /**
     * A value of -1 for sex or cardtype, and an empty code or deptId, mean "leave this key out".
     * For example, sex=-1, code="", cardtype=1 and deptId="" send only name, faceId and cardType.
     * name and faceId are always put, even when null, because HashMap accepts null values.
     */
    public static void addFace(Context context, String personname, int sex, String code,int
            cardtype, String pictureUrl, String deptId, String faceId, EasyCallBack callBack) {
        String url = HttpConst.getUrl("/face/add");
        Map<String, Object> params = new HashMap<>();
        params.put("name", personname);
        if (sex != -1) params.put("sex", sex);
        if (!TextUtils.isEmpty(code)) params.put("idCard", code);
        if (cardtype != -1)params.put("cardType", cardtype);
        if (!TextUtils.isEmpty(deptId)) params.put("id", deptId);
        params.put("faceId", faceId);
        // pictureUrl travels outside the params map through a postJson overload with an extra
        // argument; how it is attached is decided inside EasyHttp.
        EasyHttp.getInstance().postJson(context, url, pictureUrl, params, new EasyCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e("_xb", "result: " + s);
                if (callBack != null) callBack.onSuccess(s);
            }

            @Override
            public boolean onFail(int errno, String e) {
                LogUtils.e("_xb", "onFail: " + errno + ",msg: " + e);
                if (callBack != null) return callBack.onFail(errno, e);
                return true;
            }
        });
    }

    /**
     * Builds the same map as addFace with one difference: "id" is always put here, even when
     * deptId is empty or null.
     */
    public static void updateFace(Context context, String personname, int sex, String code,
                                  int cardtype, String pictureUrl, String deptId, String faceId,
                                  EasyCallBack callBack) {
        String url = HttpConst.getUrl("/face/update");
        Map<String, Object> params = new HashMap<>();
        params.put("name", personname);
        if (sex != -1) params.put("sex", sex);
        if (!TextUtils.isEmpty(code)) params.put("idCard", code);
        if (cardtype != -1)params.put("cardType", cardtype);
        params.put("id", deptId);
        params.put("faceId", faceId);
        EasyHttp.getInstance().postJson(context, url, pictureUrl, params, new EasyCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e("_xb", "result: " + s);
                if (callBack != null) callBack.onSuccess(s);
            }

            @Override
            public boolean onFail(int errno, String e) {
                LogUtils.e("_xb", "onFail: " + errno + ",msg: " + e);
                if (callBack != null) return callBack.onFail(errno, e);
                return true;
            }
        });
    }

    /**
     * Sends the same keys as addGroup except "sn", which is not included here.
     */
    public static void updateGroup(Context context, String deptName, String deptId, String faceId, EasyCallBack callBack) {
        String url = HttpConst.getUrl("/face/update-group");
        Map<String, Object> params = new HashMap<>();
        params.put("groupName", deptName);
        params.put("id", deptId);
        params.put("faceId", faceId);
        EasyHttp.getInstance().postJson(context, url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e("_xb", "result: " + s);
                if (callBack != null) callBack.onSuccess(s);
            }

            @Override
            public boolean onFail(int errno, String e) {
                LogUtils.e("_xb", "onFail: " + errno + ",msg: " + e);
                if (callBack != null) return callBack.onFail(errno, e);
                return true;
            }
        });
    }

    /**
     * userId is put as a long under "id", next to the device's did and the fixed "sn" literal.
     */
    public static void bindDevice(Context context, String did, long userId, EasyCallBack callBack) {
        String url = HttpConst.getUrl("/face/bind-device");
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        params.put("sn", "YOUR_APP_SN");
        params.put("id", userId);
        EasyHttp.getInstance().postJson(context, url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e("_xb", "result: " + s);
                if (callBack != null) callBack.onSuccess(s);
            }

            @Override
            public boolean onFail(int errno, String e) {
                LogUtils.e("_xb", "onFail: " + errno + ",msg: " + e);
                if (callBack != null) return callBack.onFail(errno, e);
                return true;
            }
        });
    }

    /**
     * ids is passed through as one string, with no splitting or joining here. "type" is added only
     * when menuType is non-empty. deleteForm sends the map as a form-style DELETE instead of JSON.
     */
    public static void deleteFace(Context context, String ids, String faceId, String menuType, EasyCallBack callBack) {
        String url = HttpConst.getUrl("/face/delete");
        Map<String, Object> params = new HashMap<>();
        params.put("ids", ids);
        params.put("faceId", faceId);
        if (!TextUtils.isEmpty(menuType)) params.put("type", menuType);
        EasyHttp.getInstance().deleteForm(context, url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e("_xb", "result: " + s);
                if (callBack != null) callBack.onSuccess(s);
            }

            @Override
            public boolean onFail(int errno, String e) {
                LogUtils.e("_xb", "onFail: " + errno + ",msg: " + e);
                if (callBack != null) return callBack.onFail(errno, e);
                return true;
            }
        });
    }
}
