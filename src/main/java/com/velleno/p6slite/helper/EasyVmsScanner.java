/*
 * Handles a scanned p6scloud QR code that links the signed-in account to the EasyVMS system.
 * loginScan splits the code into a timestamp and a cipher text, then posts the account, the sn and
 * the cipher text as JSON. The timestamp goes into a region-dependent URL path under
 * ErpCustom.ERP_ROOT. The reply code is shown as a toast. If the reply parses as JSON, the screen
 * is closed.
 */
package com.velleno.p6slite.helper;

import android.app.Activity;
import android.content.Context;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EasyVmsScanner {
    public static final String EASY_VMS_PREFIX = "p6scloud://easyvms/loginv1/";
    // 仅用于确定二维码中时间戳的长度
    private static final String timeStamp = "20200414102101";
    private static final String sn = "YOUR_SN";

    private static final String URL_PATH               = "/api/mgr/loginv1/%s/CipherText";
    private static final String URL_PATH_EURO_AMERICA  = "/p6scloud-server/api/v1/user/%s/CipherText";

    private Context mContext;

    public EasyVmsScanner(Context context) {
        this.mContext = context;
    }

    /**
     * p6scloud关联easyvms系统
     * url: /api/mgr/loginv1/时间戳/CipherText
     * body: {account,sn,cipherText}
     *
     * 获取p6scloud的账号
     * 时间戳
     * 去除二维码与时间戳的冒号剩余的部分
     */
    public void loginScan(String content) {
        String account = UserUtil.getAccount(mContext);
        // The layout is prefix + 14-character timestamp + one separator + cipher text. With the
        // 27-character prefix, the cipher text starts at index 42. Content shorter than that makes
        // substring throw.
        String cipherText = content.substring(EASY_VMS_PREFIX.length() + timeStamp.length() + 1);
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("cipherText", cipherText);
        paramMap.put("account", account);
        paramMap.put("sn", sn);
        // Takes characters 27 to 40, the timestamp that sits right after the prefix.
        String time = content.substring(EASY_VMS_PREFIX.length(), EASY_VMS_PREFIX.length() + timeStamp.length());
        Object[] args = new Object[]{time};
        // Puts the timestamp into the %s of the chosen path. For example, a path of
        // /api/mgr/loginv1/<time>/CipherText.
        String path = String.format(getPath(), args);
        String url = ErpCustom.ERP_ROOT + path;
        EasyHttp.getInstance().postJsonWithRawCallback(url, paramMap, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                    int code = object.optInt("code");
                    // Any parsed code, including a failure code, closes the screen. This requires
                    // mContext to be an Activity, or the cast throws.
                    showToast(code);
                    ((Activity)mContext).finish();
                } catch (JSONException e) {
                    // A reply that is not JSON shows no toast and leaves the screen open.
                    e.printStackTrace();
                }
            }
            @Override
            public boolean onFail(int errCode, String errMsg) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.login_fail));
                return true;
            }
        });
    }

    // 欧洲、YL和美国服务器使用不同的接口路径
    private String getPath() {
        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
            return URL_PATH_EURO_AMERICA;
        } else {
            return URL_PATH;
        }
    }

    private void showToast(int code) {
        // Reply codes: 200 means success, 1006 means the user does not exist, 1009 means a check
        // error, and any other code is shown as a login failure.
        switch (code) {
            case 200:
                ToastUtil.showToast(mContext, mContext.getString(R.string.login_success));
                break;
            case 1006:
                ToastUtil.showToast(mContext, mContext.getString(R.string.easy_vms_user_not_exist));
                break;
            case 1009:
                ToastUtil.showToast(mContext, mContext.getString(R.string.check_error));
                break;
            default:
                ToastUtil.showToast(mContext, mContext.getString(R.string.login_fail));
        }
    }

}
