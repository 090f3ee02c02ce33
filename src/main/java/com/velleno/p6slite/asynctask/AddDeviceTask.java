/*
 * Registers a device under an account on the server in the background, then on the UI thread adds
 * it to the shared device list and notifies a handler. doInBackground builds the addDevice URL and
 * a JSON body from the constructor fields, and posts it through MyHttpOperate. onPostExecute
 * splits the response into code and data with LoginDataUtils. A null or "-1" response starts a new
 * task with the same fields, including isAPDeviceExist. Code "0" turns data into the server id,
 * stores a DeviceInfo in FList and sends message 1006.
 */
package com.velleno.p6slite.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.MyHttpOperate;

import org.json.JSONObject;

public class AddDeviceTask extends AsyncTask<Void, Void, String> {

    String account;
    String did;
    String userName;
    String pwd;
    String alias;
    Handler mHandler;
    int serviceArea;
    /**
     * Read only when the server answers code "1" with data "2"; if true, that answer is also
     * reported to the handler as 1006. The shorter constructor leaves it false.
     */
    boolean isAPDeviceExist = false;

    public AddDeviceTask(Handler handler, String account, String did,
                         String userName, String pwd, String alias, int serviceArea) {
        this.account = account;
        this.did = did;
        this.userName = userName;
        this.pwd = pwd;
        this.alias = alias;
        this.mHandler = handler;
        this.serviceArea = serviceArea;
    }

    public AddDeviceTask(Handler handler, String account, String did,
                         String userName, String pwd, String alias, int serviceArea, boolean isAPDeviceExist) {
        this.account = account;
        this.did = did;
        this.userName = userName;
        this.pwd = pwd;
        this.alias = alias;
        this.mHandler = handler;
        this.serviceArea = serviceArea;
        this.isAPDeviceExist = isAPDeviceExist;
    }

    @Override
    protected String doInBackground(Void... params) {

        StringBuffer sb = new StringBuffer();
        // Both branches build the same URL string; any serviceArea other than 1 or 2 leaves sb
        // empty, so the post goes to an empty URL.
        if (serviceArea == 1) {
            sb.append(ErpCustom.ERP_ROOT + "/api/mgr/userDevice/addDevice");
        } else if (serviceArea == 2) {
            sb.append(ErpCustom.ERP_ROOT);
            sb.append("/api/mgr/userDevice/addDevice");
        }

        JSONObject jsonObject = new JSONObject();
        // Exceptions while filling the body are swallowed, so the request is still sent with
        // whatever keys were added before the failure.
        try {

            jsonObject.accumulate("account", account);
            jsonObject.accumulate("sn", "YOUR_ERP_SN");
            jsonObject.accumulate("did", did);
            jsonObject.accumulate("username", userName);
            jsonObject.accumulate("pwd", pwd);
            jsonObject.accumulate("alias", alias);
        } catch (Exception e) {

        }

        // The raw response string is handed to onPostExecute, which treats null or "-1" as a
        // failed request.
        return MyHttpOperate.requestPost(sb.toString(), jsonObject.toString());
    }

    @Override
    protected void onPostExecute(String result) {
        // A fresh task is built because an AsyncTask instance can execute only once; nothing here
        // limits how many attempts are made.
        if (result == null || "-1".equals(result)) {
            // 请求失败时重试
            if (isAPDeviceExist) {
                new AddDeviceTask(mHandler, account, did, userName, pwd, alias, serviceArea, true).execute();
            } else {
                new AddDeviceTask(mHandler, account, did, userName, pwd, alias, serviceArea).execute();
            }
        } else {
            String result1 = LoginDataUtils.getCode(result);
            String data = LoginDataUtils.getData(result);
            if ("0".equals(result1)) {
                // Long.parseLong throws NumberFormatException on non-numeric data; for example,
                // data "42" gives dbid 42 for the new DeviceInfo.
                long dbid = Long.parseLong(data);
                DeviceInfo deviceInfo = new DeviceInfo(dbid, did, userName, pwd, alias);
                // The device is stored locally before the handler hears about it, so the code
                // handling 1006 already finds it in FList.
                FList.getInstance().addNormal(deviceInfo);
                Message msg = mHandler.obtainMessage();
                msg.what = 1006;
                msg.sendToTarget();
                LogUtils.e("TAG", "ap add success");
            } else if ("1".equals(result1)) {
                // Code "1" with data "2" sends 1006 only when the flag is set; every other code or
                // data combination sends nothing to the handler.
                if ("2".equals(data) && isAPDeviceExist) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1006;
                    msg.sendToTarget();
                    LogUtils.e("TAG", "ap no need add");
                }
            }
        }
    }

}
