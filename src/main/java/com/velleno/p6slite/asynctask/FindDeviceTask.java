/*
 * Downloads the list of devices bound to an account and passes the JSON text to a handler.
 * doInBackground takes the service area from stored preferences, defaulting to 1 for simplified
 * Chinese and 2 otherwise. It then sends a GET to findByAccount with the account and sn.
 * onPostExecute retries with a new task on null or "-1". On code "0" it sends message 1004 with
 * the data string under "device_json"; any other code sends empty message 1007.
 */
package com.velleno.p6slite.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.MyHttpOperate;

import org.json.JSONObject;

/**
 * 下载设备列表任务
 */
public class FindDeviceTask extends AsyncTask<Void, Void, String> {

    private Handler mHandler;
    private String username;
    private Context mContext;
    /**
     * Created in the constructor from the context's default shared preferences, so it is set
     * before doInBackground reads "serviceArea".
     */
    public SharedPreferences session;

    public FindDeviceTask(Context context, String username, Handler handler) {
        this.username = username;
        this.mHandler = handler;
        this.mContext = context;
        session = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        StringBuffer sb = new StringBuffer();
        int serviceArea = 2;
        //如果是中文简体, 默认服务区为 1，否则为 2
        if (LanguageTypeUtils.initLanguageActivity(mContext.getApplicationContext()) ==
                LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
            serviceArea = session.getInt("serviceArea", 1);
        } else {
            serviceArea = session.getInt("serviceArea", 2);
        }
        // Both branches build the same URL; an area other than 1 or 2 leaves it empty.
        if (serviceArea == 1) {
            sb.append(ErpCustom.ERP_ROOT + "/api/mgr/userDevice/findByAccount");
        }else if(serviceArea == 2){
            sb.append(ErpCustom.ERP_ROOT);
            sb.append("/api/mgr/userDevice/findByAccount");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("account", username);
            jsonObject.accumulate("sn", "YOUR_ERP_SN");
        } catch (Exception e) {
            LogUtils.e("TAG", e.toString());
        }
        return MyHttpOperate.requestGet(sb.toString(), jsonObject.toString());
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null || "-1".equals(result)) {
            // Each failure starts one new task with the same context, account and handler; nothing
            // bounds the number of attempts.
            new  FindDeviceTask(mContext,username, mHandler).execute();
        } else {
            String code = LoginDataUtils.getCode(result);
            String data = LoginDataUtils.getData(result);
            if ("0".equals(code)) {
                Message msg = mHandler.obtainMessage();
                msg.what = 1004;
                Bundle msgData = new Bundle();
                // The data is passed on as an unparsed string; parsing is left to whoever handles
                // 1004.
                msgData.putString("device_json", data);
                msg.setData(msgData);
                msg.sendToTarget();
            } else {
                mHandler.sendEmptyMessage(1007);
            }
        }
    }

}
