/*
 * Asks the server to send a registration verification code, by email or by SMS depending on the
 * input, and reports the outcome with a toast and a handler message. doInBackground picks the
 * endpoint and body from whether phoneNO contains "@", and records the choice in codeType.
 * onPostExecute reads codeType afterwards, since AsyncTask runs onPostExecute after
 * doInBackground. On null or "-1" it shows a server-error toast and sends what -1. Otherwise only
 * the phone path maps data values "1" to "7" to a toast and what 1 or -1; the email path and other
 * values send nothing.
 */
package com.velleno.p6slite.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.MyHttpOperate;
import com.velleno.p6slite.utils.ToastUtil;

import org.json.JSONObject;

public class PhoneCodeTask extends AsyncTask<Void, Void, String> {

    private final String TAG = getClass().getSimpleName();

    private Handler handler;
    private  Context mContext;
    private String phoneNO;
    /**
     * Starts as "phone" and changes only in doInBackground, when the input contains "@".
     */
    private String codeType ="phone";


    public PhoneCodeTask(Context context, Handler handler, String phoneNO) {
        this.mContext = context;
        this.handler = handler;
        this.phoneNO = phoneNO;
    }

    @Override
    protected String doInBackground(Void... params) {

        StringBuffer sb = new StringBuffer();
        JSONObject jsonObject2 = new JSONObject();
        try {
            // Any string containing "@" takes the email path, with the sendCode endpoint and a
            // mode field; everything else goes to the code endpoint as a phone number.
            if (phoneNO.contains("@")) {
                sb.append(ErpCustom.ERP_ROOT + "/api/mgr/terminal/sendCode");
                sb.append("/");
                sb.append("YOUR_ERP_SN");
                codeType = "email";
                jsonObject2.accumulate("email", phoneNO);
                // Both paths send type 1 in this task.
                jsonObject2.accumulate("type", 1);
                jsonObject2.accumulate("mode", "app_register_account");
            } else {
                sb.append(ErpCustom.ERP_ROOT + "/api/mgr/terminal/code");
                sb.append("/");
                sb.append("YOUR_ERP_SN");
                jsonObject2.accumulate("phone", phoneNO);
                jsonObject2.accumulate("type", 1);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }

        // The raw response goes to onPostExecute; null or "-1" there means the request failed.
        return MyHttpOperate.requestGet(sb.toString(), jsonObject2.toString());
    }

    @Override
    protected void onPostExecute(String result) {

        // The message is obtained up front but sent only in branches that call sendToTarget, so an
        // unmatched data value leaves it unsent.
        Message msg = handler.obtainMessage();
        if (result == null || "-1".equals(result)) {
            ToastUtil.showToast(mContext, mContext.getString(R.string
                    .server_data_exception));
            msg.what = -1;
            msg.sendToTarget();
        } else {
            String resultData = LoginDataUtils.getData(result);
            LoginDataUtils.getCode(result);
            // After an email request, codeType is "email", so no toast or message follows a
            // non-failure response.
            if ("phone".equals(codeType)) {
                // Both "1" and "4" count as success (what 1); "4" shows a toast that a code was
                // already sent.
                if ("1".equals(resultData)) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string
                            .get_verify_code_suc));
                    msg.what = 1;
                    msg.sendToTarget();
                } else if ("2".equals(resultData)) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string
                            .phone_form_error));
                    msg.what = -1;
                    msg.sendToTarget();
                } else if ("3".equals(resultData)) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string
                            .phone_number_used));
                    msg.what = -1;
                    msg.sendToTarget();
                } else if ("4".equals(resultData)) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string
                            .login_third_has_send));
                    msg.what = 1;
                    msg.sendToTarget();
                } else if ("5".equals(resultData)) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string
                            .get_verify_code_fail));
                    msg.what = -1;
                    msg.sendToTarget();
                } else if ("6".equals(resultData)) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string
                            .get_verify_code_fail));
                    msg.what = -1;
                    msg.sendToTarget();
                } else if ("7".equals(resultData)) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string
                            .login_third_more2));
                    msg.what = -1;
                    msg.sendToTarget();
                }
            }
        }
    }
}
