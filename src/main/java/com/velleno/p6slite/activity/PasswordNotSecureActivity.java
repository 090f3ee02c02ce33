/*
 * Handles a forced password change: the base class drives the screen, this subclass supplies the
 * tip text, the new-password rule and the request. On a 200 reply it wipes the saved login,
 * disconnects the device list, closes every tracked activity and opens the login screen; codes
 * 2001 and 2011 only show a toast.
 */
package com.velleno.p6slite.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.welteren.core.utils.Toast;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.RegexUtil;

import java.util.HashMap;
import java.util.Map;

public class PasswordNotSecureActivity extends BasePasswordNotSecureActivity implements View.OnClickListener {

    @Override
    public void setUpView() {
        super.setUpView();
        tvPwdTips.setText(R.string.pwd_length_tips_new);
    }

    @Override
    protected boolean checkPwdValid(String pwd) {
        // The whole string must be 8 to 16 ASCII letters or digits: "abc12345" passes, while
        // "abc_1234" (underscore) and any 17-character string fail.
        return RegexUtil.matches("^[0-9a-zA-Z]{8,16}$", pwd);
    }

    @Override
    protected void modifyPwd(Context context, String newPwd) {
        Map<String, Object> map = new HashMap<>();
        map.put("sn", "YOUR_DEVICE_SN");
        // The inherited password field goes as pwd, and the new value is sent twice, as npwd and
        // confirepwd.
        map.put("pwd", password);
        map.put("npwd", newPwd);
        map.put("confirepwd", newPwd);
        EasyHttp.getInstance().postJson(context, HttpConst.getUrl(HttpConst.Device.DEVICE_PWD), map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                // The dialog is dismissed before the code is read, so every reply closes it, even
                // codes with no toast.
                dismissCommonDialog();
                int code = LoginDataUtils.getCodeInt(result);
                if (200 == code) {
                    Toast.makeShort(mContext, getString(R.string.modify_suc));
                    //清除账号密码
                    SharedPreferences.Editor editor = session.edit();
                    editor.remove("USER_ID");
                    editor.putString("password", "");
                    editor.apply();
                    // Disconnecting and finishing all activities before the login screen starts
                    // leaves no old screen to return to.
                    FList.getInstance().clearAndDisconnect();
                    ActivityCollector.finishAll();
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else if (2001 == code) {
                    Toast.makeShort(mContext, getString(R.string.param_error));
                } else if (2011 == code) {
                    Toast.makeShort(mContext, getString(R.string.old_pwd_error));
                }
            }

            @Override
            public boolean onFail(int statusCode, String error) {
                dismissCommonDialog();

                // Failures reuse the same two codes; any other status is ignored silently.
                if(2001 == statusCode){
                    Toast.makeShort(mContext, getString(R.string.param_error));
                }else if(2011 == statusCode){
                    Toast.makeShort(mContext, getString(R.string.old_pwd_error));
                }
                return true;
            }
        });
    }
}
