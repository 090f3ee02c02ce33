/*
 * Collects an account, a verification code and a password, then posts them to one of four account
 * endpoints chosen by two tests: isRegister and isEmail. The account comes from the "username"
 * extra when present, else from the editable field shown in its place. Requesting a code starts a
 * 60-second countdown that keeps the button disabled. Submit checks the fields in a fixed order.
 * On success it stores the account and brings up LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.SecureCredentialUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Second step of registration and of "forgot password": the account (phone number or e-mail,
 * from the previous screen) gets a verification code, and the user enters it with the new
 * password. TAG "TAG_REGISTER" creates the account, any other TAG sets a new password. On success
 * the login screen opens with the account filled in.
 */
public class RegiseterActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG_REGISTER = "TAG_REGISTER";
    public static final String TAG_EMAIL = "EMAIL";
    private static final int MIN_PWD_LENGTH = 6;
    /**
     * 60 000 ms, counted down by a CountDownTimer with a 1000 ms tick.
     */
    private static final long CODE_INTERVAL = 60 * 1000L;

    protected String mTag;
    protected String mUserType;
    protected String mUsername;
    protected String mAreaCode;
    protected int mServiceArea;

    protected TextView tvAccount;
    protected EditText etAccount;
    private EditText etCode, etPwd, etPwdAgain;
    private TextView btnGetCode;
    private CountDownTimer mTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regiseter;
    }

    @Override
    public void setUpView() {
        tvAccount = findViewById(R.id.tv_register_account);
        etAccount = findViewById(R.id.et_register_account);
        etCode = findViewById(R.id.et_register_code);
        etPwd = findViewById(R.id.et_register_pwd);
        etPwdAgain = findViewById(R.id.et_register_pwd_again);
        btnGetCode = findViewById(R.id.btn_register_get_code);
    }

    @Override
    public void setUpListeners() {
        Intent intent = getIntent();
        mTag = intent.getStringExtra("TAG");
        mUserType = intent.getStringExtra("UserType");
        mUsername = intent.getStringExtra("username");
        mAreaCode = intent.getStringExtra("areaCode");
        mServiceArea = intent.getIntExtra("serviceArea", 0);
        setCommonTitle(isRegister() ? R.string.register : R.string.forget);
        // With a username extra the account is fixed and only shown. Without one the user types
        // it, and account() reads the field on each call.
        if (TextUtils.isEmpty(mUsername)) {
            tvAccount.setVisibility(View.GONE);
            etAccount.setVisibility(View.VISIBLE);
        } else {
            tvAccount.setText(mUsername);
            etAccount.setVisibility(View.GONE);
        }
        btnGetCode.setOnClickListener(this);
        findViewById(R.id.btn_register_submit).setOnClickListener(this);
    }

    protected boolean isRegister() {
        // A missing TAG counts as registration; only a non-empty TAG other than TAG_REGISTER
        // selects the password reset.
        return TextUtils.isEmpty(mTag) || TAG_REGISTER.equals(mTag);
    }

    protected boolean isEmail() {
        return TAG_EMAIL.equals(mUserType) || account().contains("@");
    }

    protected String account() {
        // The extra wins over the field, so text typed into a hidden field is never used.
        if (!TextUtils.isEmpty(mUsername)) return mUsername;
        return etAccount.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // One guard covers both buttons, so a second tap on either soon after the first is
        // ignored.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_register_get_code) {
            getCode();
        } else if (id == R.id.btn_register_submit) {
            submit();
        }
    }

    private void getCode() {
        String account = account();
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.hint_please_input);
            return;
        }
        // 用途：0 注册，1 找回密码
        int type = isRegister() ? 0 : 1;
        EasyCallBack callBack = new EasyCallBack() {
            @Override
            public void onSuccess(String data) {
                showToast(R.string.get_verify_code_suc);
                startCountDown();
            }

            @Override
            public boolean onFail(int code, String errorMsg) {
                showToast(TextUtils.isEmpty(errorMsg) ? getString(R.string.get_verify_code_fail) : errorMsg);
                return true;
            }
        };
        // E-mail accounts get the code through sendEmail. Other accounts go through
        // getVerificationCode with the area code, and the two empty strings are passed as they
        // stand.
        if (isEmail()) {
            ErpServerApi.sendEmail(mContext, account, type, callBack);
        } else {
            ErpServerApi.getVerificationCode(mContext, account, "", "", mAreaCode, type, callBack);
        }
    }

    private void startCountDown() {
        // Disabling the button first stops a new request, and a second timer, while one runs.
        // mTimer keeps the timer so onDestroy can cancel it.
        btnGetCode.setEnabled(false);
        mTimer = new CountDownTimer(CODE_INTERVAL, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, rounded down: 42 500 ms left reads "42s".
                btnGetCode.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                btnGetCode.setEnabled(true);
                btnGetCode.setText(R.string.get_verify_code);
            }
        }.start();
    }

    private void submit() {
        String account = account();
        // The code is trimmed but the password is not, so spaces count toward the six-character
        // minimum and must match in both fields.
        String code = etCode.getText().toString().trim();
        String pwd = etPwd.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.hint_please_input);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.input_verify_code);
            return;
        }
        // Checks stop at the first failure, in this order: account, code, a length of at least
        // MIN_PWD_LENGTH, then the repeat. For example "abc12" with a matching repeat fails the
        // length check.
        if (pwd.length() < MIN_PWD_LENGTH) {
            showToast(R.string.password_length_error);
            return;
        }
        if (!pwd.equals(etPwdAgain.getText().toString())) {
            showToast(R.string.pwd_inconsistence);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("sn", "YOUR_APP_SN");
        // The account is sent twice: under "email" or "phone" as isEmail decides, and always under
        // "account".
        params.put(isEmail() ? "email" : "phone", account);
        params.put("account", account);
        params.put("code", code);
        params.put("pwd", pwd);
        // areaCode and country are added only when known. A null saved country leaves the key out.
        if (!TextUtils.isEmpty(mAreaCode)) {
            params.put("areaCode", mAreaCode);
        }
        CountryBean country = SharedPreferenceUtil.getCurCountry(mContext);
        if (country != null) {
            params.put("country", country.getCountryCode());
        }
        String path;
        // Two choices give four endpoints: register by e-mail or phone, or reset the password by
        // e-mail or phone.
        if (isRegister()) {
            path = isEmail() ? HttpConst.Account.USER_ENROLL_EMAIL : HttpConst.Account.USER_ENROLL;
        } else {
            path = isEmail() ? HttpConst.Account.USER_FORGET_EMAIL_PASSWORD : HttpConst.Account.USER_FORGET_PHONE_PASSWORD;
        }
        showCommonDialog();
        EasyHttp.getInstance().postJson(mContext, HttpConst.getUrl(path), params, new EasyCallBack() {
            @Override
            public void onSuccess(String data) {
                dismissCommonDialog();
                showToast(isRegister() ? R.string.register_suc : R.string.modify_suc);
                // The account is saved before LoginActivity starts, so the login screen can fill
                // it in.
                SecureCredentialUtil.getInstance(mContext).saveUsername(account);
                Intent login = new Intent(mContext, LoginActivity.class);
                login.putExtra("curType", LoginActivity.TAG_FORGET);
                // CLEAR_TOP removes the screens above an existing LoginActivity, and finish() also
                // closes this one.
                login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(login);
                finish();
            }

            @Override
            public boolean onFail(int code, String errorMsg) {
                dismissCommonDialog();
                showToast(TextUtils.isEmpty(errorMsg) ? getString(R.string.request_timeout) : errorMsg);
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so its ticks stop touching the button after the screen is gone.
        // mTimer stays null when no code was sent.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }
}
