/*
 * Asks the user to confirm, then deletes the signed-in account on the server. The confirm button
 * ignores fast double taps and opens a dialog; only its confirm action sends the request, with a
 * progress dialog shown until the answer. On success the saved credentials, auto-login flag, HTTP
 * token and device list are cleared, the login screen opens in a fresh task, and every collected
 * activity is finished. On failure the server's message, or the timeout text when it is empty, is
 * shown and the user stays here.
 */
package com.velleno.p6slite.activity.logoff;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.SecureCredentialUtil;
import com.welteren.gcd10000.global.FList;

import java.util.HashMap;

/**
 * Deletes the signed-in account on the server after a warning and a confirmation. Afterwards the
 * saved credentials and the device list are cleared and the login screen opens.
 */
public class LogoffActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logoff;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.logoff_title);
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.btn_logoff_confirm).setOnClickListener(v -> {
            if (!DoubleClickAble.isFastDoubleClick()) {
                confirm();
            }
        });
    }

    private void confirm() {
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setTitle(getString(R.string.tips_remove_account_confirm));
        dialog.setShowContent(false);
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog d) {
                d.dismiss();
                deleteAccount();
            }

            @Override
            public void onCancel(CustomDialog d) {
                d.dismiss();
            }
        });
        dialog.show();
    }

    private void deleteAccount() {
        showCommonDialog();
        // The request body is an empty map; the server identifies the account from the session
        // token.
        EasyHttp.getInstance().postJson(mContext, HttpConst.getUrl(HttpConst.Account.USER_DELETE), new HashMap<>(), new EasyCallBack() {
            @Override
            public void onSuccess(String data) {
                dismissCommonDialog();
                SecureCredentialUtil.getInstance(mContext).clearCredentials();
                // Turning auto-login off keeps the login screen from signing straight back in with
                // the deleted account.
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("autoLogin", false).apply();
                EasyHttp.getInstance().setToken("");
                FList.getInstance().clear();
                Intent intent = new Intent(mContext, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK starts the login screen as the only activity of a new
                // task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                ActivityCollector.finishAll2();
            }

            @Override
            public boolean onFail(int code, String errorMsg) {
                dismissCommonDialog();
                showToast(TextUtils.isEmpty(errorMsg) ? getString(R.string.request_timeout) : errorMsg);
                // Returning true marks the failure as handled after the toast.
                return true;
            }
        });
    }
}
