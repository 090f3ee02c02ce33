/*
 * Removes a device from the server account and, on success, drops it from the local list and
 * disconnects it. doInBackground reads the account and picks the service area from preferences,
 * using a language-dependent default. It builds the remove-device URL with the sn suffix and a
 * body of id and account, then sends it with MyHttpOperate.requestGet. onPostExecute counts code
 * "0", or code "1" with data "3", as removed: it finds the device in FList by did, deletes it and
 * asks DevicesManage to disconnect it. Null or "-1" responses are dropped without a retry.
 */
package com.velleno.p6slite.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.MyHttpOperate;

import org.json.JSONObject;

/**
 * Uses the raw AsyncTask type, so the result arrives as Object and is cast to String in
 * onPostExecute.
 */
public class DeleteDeviceTask extends AsyncTask {

    String did;
    /**
     * Server-side record id sent in the request body; did is used only for the local lookup and
     * the disconnect.
     */
    long id;
    Context mContext;

    public DeleteDeviceTask(Context context, long id, String did) {
        mContext = context;
        this.id = id;
        this.did = did;
    }

    @Override
    protected Object doInBackground(Object... params) {
        StringBuffer sb = new StringBuffer();
        String account = DeviceUtils.getAccount(mContext);
        // The starting 2 is always overwritten by one of the two branches below.
        int serviceArea = 2;
        SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(mContext);
        //如果是中文简体, 默认服务区为 1，否则为 2
        if (LanguageTypeUtils.initLanguageActivity(mContext) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
            // A stored "serviceArea" value always wins; the language only picks the default. For
            // example, with nothing stored and simplified Chinese, the area is 1.
            serviceArea = session.getInt("serviceArea", 1);
        } else {
            serviceArea = session.getInt("serviceArea", 2);
        }
        LogUtils.e("rzk", "account: " + account + ", dbid: " + id);
        // Both branches build the same URL; any other area value leaves it empty.
        if (serviceArea == 1) {
            sb.append(ErpCustom.ERP_ROOT + "/api/mgr/userDevice/remove-device" + "/" + "YOUR_ERP_SN");
        } else if (serviceArea == 2) {
            sb.append(ErpCustom.ERP_ROOT);
            sb.append("/api/mgr/userDevice/remove-device");
            sb.append("/");
            sb.append("YOUR_ERP_SN");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("id", id);
            jsonObject.accumulate("account", account);
        } catch (Exception e) {
            LogUtils.e("TAG", e.toString());
        }
        LogUtils.e("DeleteDeviceTask", "remove -> id: " + id);
        return MyHttpOperate.requestGet(sb.toString(), jsonObject.toString());
    }

    @Override
    protected void onPostExecute(Object o) {
        String result = (String) o;
        // Casting null to String is allowed, so the cast above cannot fail for a null result;
        // failed requests fall into this empty branch.
        if (o == null || "-1".equals(o)) {

        } else {
            String code = LoginDataUtils.getCode(result);
            String data = LoginDataUtils.getData(result);
            LogUtils.e("DeleteDeviceTask", "code: " + code + ", data: " + data);
            // Besides code "0", code "1" with data "3" is also treated as a completed removal.
            if ("0".equals(code) || (TextUtils.equals(code, "1") && TextUtils.equals(data, "3"))) {
                //删除成功
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                // If the device is no longer in FList, nothing is deleted or disconnected.
                if (deviceInfo != null) {
                    FList.getInstance().delete(deviceInfo);
                    DevicesManage.getInstance().disconnectDevice(deviceInfo.getDid());
                }
            } else if (TextUtils.equals(code, "-2") || TextUtils.equals(code, "-3")) {
            } else if (TextUtils.equals(code, "1")) {
                if (TextUtils.equals(data, "1")) {
                } else if (TextUtils.equals(data, "2")) {
                }
            } else {
                // Only responses that match none of the branches above are logged as warnings.
                Log.w("delete_", "code:" + code + "data:" + data + "id:" + id);
            }
        }

    }

}
