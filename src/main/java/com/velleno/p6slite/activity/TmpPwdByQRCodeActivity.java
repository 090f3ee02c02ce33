/*
 * Fetches a temporary password from the server using the secret passed in the launching intent,
 * and writes the password, the raw response or an error text into an edit field. setUpView reads
 * the extra, starts the GET request, shows a loading dialog and posts a ten-second TIME_OUT
 * message. The network callbacks and the timeout share that dialog: the first to run dismisses it.
 * The timeout only closes the screen if the dialog is still showing. Resources are reapplied with
 * a default configuration that keeps only the current locales, and the base context is wrapped by
 * LocalManageUtil.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.EditText;

import com.velleno.p6slite.R;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.utils.DisplayUtil;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TmpPwdByQRCodeActivity extends BaseActivity {
    private EditText pwdEdit;
    private Dialog exitDialog;
    private SharedPreferences session;
    private String account;
    private static final int TIME_OUT = 0x0;
    /**
     * Created during construction on the main thread, so the delayed TIME_OUT message is handled
     * on the UI thread, where the dialog and the toast can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    // Acting only while the dialog is still showing turns the timeout into a no-op
                    // once either network callback has dismissed it; if it fires first, a toast is
                    // shown and the screen closes.
                    if (exitDialog != null && exitDialog.isShowing()) {
                        ToastUtil.showToast(TmpPwdByQRCodeActivity.this, getString(R.string.request_timeout));
                        exitDialog.dismiss();
                        finish();
                    }
                    break;
            }

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tmp_pwd;
    }

    @Override
    public void setUpView() {
        DisplayUtil.setDefaultDisplay(this);
        hideCommonTitle();

        pwdEdit = findViewById(R.id.pwd_server_info);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        account = session.getString("username", "");
        // The secret comes only from the launching intent and is sent as the request's secret
        // parameter; a missing extra gives null.
        String sec = getIntent().getStringExtra("sec");
        getTmpPwd(sec);
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        exitDialog.show();
        // 10 * 1000 ms is ten seconds; onDestroy removes this message so it cannot fire after the
        // screen is gone.
        handler.sendEmptyMessageDelayed(TIME_OUT, 10 * 1000);
    }

    @Override
    public void setUpListeners() {

    }

    private void getTmpPwd(String sec) {
        Map<String, Object> map = new HashMap<>();
        map.put("secret", sec);
        EasyHttp.getInstance().get(this, HttpConst.getUrl(HttpConst.Device.DEVICE_TMP_PWD), map, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("pwd_", "onSuccess:" + result);
                // The UI work is posted with runOnUiThread because it touches the dialog and the
                // edit field.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (exitDialog.isShowing()) {
                            exitDialog.dismiss();
                        }
                        try {
                            JSONObject obj = new JSONObject(result);
                            JSONObject data = obj.optJSONObject("data");
                            // A response with no data object, or with an empty deviceTempPasswd,
                            // falls through to showing the raw body. For example
                            // {"data":{"deviceTempPasswd":"ab12"}} shows ab12 with the cursor
                            // placed after its fourth character.
                            String pwd = data != null ? data.optString("deviceTempPasswd") : "";
                            if (!TextUtils.isEmpty(pwd)) {
                                pwdEdit.setText(pwd);
                                pwdEdit.setSelection(pwd.length());
                            } else {
                                pwdEdit.setText(result);
                            }

                        } catch (JSONException e) {
                            // A body that is not valid JSON is shown under the error string, and
                            // the JSONException is then rethrown wrapped in a RuntimeException.
                            pwdEdit.setText(getString(R.string.push_sub_error) + "\n" + result);
                            throw new RuntimeException(e);
                        }
                    }
                });
            }

            @Override
            public boolean onFail(int errorCode, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (exitDialog.isShowing()) {
                            exitDialog.dismiss();
                        }
                        // The failure text has three lines: the error string, the numeric code,
                        // and the server message.
                        pwdEdit.setText(getString(R.string.push_sub_error) + "\n" + errorCode + "\n" + msg);
                    }
                });
                // The return value is left to EasyCallBack's own onFail.
                return super.onFail(errorCode, msg);
            }
        });
    }

    @Override
    public Resources getResources() {
        // Each call applies a fresh default Configuration that carries over only the current
        // locales. Settings such as font scale fall back to their defaults while the chosen
        // language is kept, and the same Resources instance is updated and returned.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        config.setLocales(res.getConfiguration().getLocales());
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity attaches to whatever context LocalManageUtil.setLocal returns instead of
        // the one it was given.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message stops a queued TIME_OUT from calling finish or showing a
        // toast after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }
}
