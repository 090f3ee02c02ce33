/*
 * Validates the fields in order (current password not empty, new one at least MIN_PWD_LENGTH long,
 * both new entries equal) and stops with a toast at the first failure. It then posts the passwords
 * as JSON to the device-password endpoint. On success it rewrites the stored credentials and
 * finishes the host activity; on failure it shows a message chosen from the error code.
 */
package com.velleno.p6slite.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.utils.SecureCredentialUtil;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the password of the signed-in account: the current password and the new one twice.
 * Saving (the button here or the title's save) sends them to the server; on success the saved
 * credentials take the new password and the screen closes.
 */
public class UserSecurityFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener {
    /**
     * A new password of 5 characters, such as "abc12", is rejected, while 6 or more passes; the
     * current password is only checked for being non-empty.
     */
    private static final int MIN_PWD_LENGTH = 6;
    /**
     * Error code for a current password that did not match, mapped to the local old_pwd_error
     * text.
     */
    private static final int CODE_WRONG_PASSWORD = 2011;

    private EditText etOldPwd, etNewPwd, etNewPwdAgain;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_security, container, false);
        etOldPwd = v.findViewById(R.id.et_user_security_old);
        etNewPwd = v.findViewById(R.id.et_user_security_new);
        etNewPwdAgain = v.findViewById(R.id.et_user_security_new_again);
        // The layout's save button and the title save (through OnSaveIVClickListener) run the same
        // callback(), so validation and request are identical from either.
        v.findViewById(R.id.btn_user_security_save).setOnClickListener(view -> callback());
        return v;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void callback() {
        String oldPwd = etOldPwd.getText().toString();
        final String newPwd = etNewPwd.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtil.showToast(mActivity, getString(R.string.user_security_old_pwd));
            return;
        }
        if (newPwd.length() < MIN_PWD_LENGTH) {
            ToastUtil.showToast(mActivity, getString(R.string.password_length_error));
            return;
        }
        if (!newPwd.equals(etNewPwdAgain.getText().toString())) {
            ToastUtil.showToast(mActivity, getString(R.string.pwd_inconsistence));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("pwd", oldPwd);
        params.put("npwd", newPwd);
        // The confirmation value is sent as newPwd because the equality check above already proved
        // both fields match.
        params.put("confirepwd", newPwd);
        EasyHttp.getInstance().postJson(mActivity, HttpConst.getUrl(HttpConst.Device.DEVICE_PWD), params, new EasyCallBack() {
            @Override
            public void onSuccess(String data) {
                ToastUtil.showToast(mActivity, getString(R.string.modify_pwd_success));
                SecureCredentialUtil credentials = SecureCredentialUtil.getInstance(mActivity);
                String username = credentials.getUsername();
                // Credentials are rewritten only when a username is already stored; otherwise
                // nothing is saved but the screen still closes.
                if (!TextUtils.isEmpty(username)) {
                    credentials.saveCredentials(username, newPwd);
                }
                mActivity.finish();
            }

            @Override
            public boolean onFail(int code, String errorMsg) {
                // Code 2011 or an empty server message shows old_pwd_error; any other code shows
                // the server text, e.g. code 500 with "busy" shows "busy".
                ToastUtil.showToast(mActivity, code == CODE_WRONG_PASSWORD || TextUtils.isEmpty(errorMsg)
                        ? getString(R.string.old_pwd_error) : errorMsg);
                return true;
            }
        });
    }
}
