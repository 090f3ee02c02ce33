/*
 * Lets the user replace a password judged not secure. Two password fields each have a show/hide
 * toggle, and the Next button validates the input and passes the new password to modifyPwd.
 * setUpView binds the views and reads the shared preferences and the "pwd" extra, and
 * setUpListeners relies on those bound views. The sending itself and the result codes are left to
 * subclasses, since modifyPwd here is empty.
 */
package com.velleno.p6slite.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.ToastUtil;

public class BasePasswordNotSecureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result codes kept for subclasses; nothing in this class reads them.
     */
    public final static int MODIFY_PWD_SUC = 200;//设置成功
    public final static int MODIFY_PWD_PARAM_ERROR = 2001;//请求参数错误
    public final static int MODIFY_PWD_WRONG_SYS = 2302;//系统错误
    public final static int MODIFY_PWD_WRONG_STR = 2303;//字符串编解码错误
    public final static int MODIFY_PWD_WRONG_REMOTE = 2307;//远程访问错误
    public final static int MODIFY_PWD_NOT_SAME = 2009;
    public final static int MODIFY_PWD_WRONG_PWD = 2011;

    private LinearLayout layoutEye;
    private ImageView ivEye;
    private LinearLayout layoutEyeRe;
    private ImageView ivEyeRe;
    private EditText edtPwd;
    private EditText edtPwdRe;
    private Button btnNext;
    /**
     * Toggle state for each field; the first tap sets it true and shows the plain text.
     */
    private boolean pwdVisible = false;
    private boolean pwdVisibleRe = false;

    protected TextView tvPwdTips;
    protected TextView tv_tips01;
    protected TextView tv_tips02;
    protected SharedPreferences session;
    protected String password;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_not_secure;
    }

    @Override
    public void setUpView() {
        session = PreferenceManager.getDefaultSharedPreferences(mContext);
        password = getIntent().getStringExtra("pwd");
        setCommonTitle(getString(R.string.pwd_not_secure_title));
        tv_tips01 = findViewById(R.id.tv_tips01);
        tv_tips02 = findViewById(R.id.tv_tips02);
        layoutEye = findViewById(R.id.liner_pwd_eye);
        ivEye = findViewById(R.id.iv_pwd_eye);
        layoutEyeRe = findViewById(R.id.liner_pwd_eye_re);
        ivEyeRe = findViewById(R.id.iv_pwd_eye_re);
        edtPwd = findViewById(R.id.register2_pwd);
        edtPwdRe = findViewById(R.id.register2_pwd2);
        tvPwdTips = findViewById(R.id.secure_password_tips);
        btnNext = findViewById(R.id.btn_next);
    }

    @Override
    public void setUpListeners() {
        layoutEye.setOnClickListener(this);
        layoutEyeRe.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Fast repeated taps are ignored for both toggles and the Next button alike.
        if(DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.liner_pwd_eye:
                pwdVisible = !pwdVisible;
                ivEye.setSelected(pwdVisible);
                if (pwdVisible) {
                    edtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the display mode changes.
                edtPwd.setSelection(edtPwd.getText().length());
                break;
            case R.id.liner_pwd_eye_re:
                pwdVisibleRe = !pwdVisibleRe;
                ivEyeRe.setSelected(pwdVisibleRe);
                if (pwdVisibleRe) {
                    edtPwdRe.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edtPwdRe.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                edtPwdRe.setSelection(edtPwdRe.getText().length());
                break;
            case R.id.btn_next:
                // The busy dialog is shown only after validation passes, right before modifyPwd is
                // called.
                if (checkInput()) {
                    showCommonDialog();
                    // Trimmed the same way as in checkInput, so the value sent is the one that was
                    // validated.
                    String pwd = edtPwd.getText().toString().trim();
                    modifyPwd(mContext, pwd);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empty hook that subclasses fill in to send the new password.
     */
    protected void modifyPwd(Context context, String pwd) {

    }

    /**
     * Checks run in order (first field empty, second field empty, rule, match) and the first
     * failure shows a toast and stops; both values are trimmed, so "Abc12345 " matches "Abc12345".
     */
    private boolean checkInput() {
        String pwd = edtPwd.getText().toString().trim();
        String pwdAgain = edtPwdRe.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(mContext, getString(R.string.input_new_pwd));
            return false;
        }
        if (TextUtils.isEmpty(pwdAgain)) {
            ToastUtil.showToast(mContext, getString(R.string.input_new_pwd_again));
            return false;
        }
        if (!checkPwdValid(pwd)) {
            ToastUtil.showToast(mContext, getString(R.string.register_pwd_erro));
            return false;
        }
        if (!pwd.equals(pwdAgain)) {
            ToastUtil.showToast(mContext, getString(R.string.pwd_inconsistence));
            return false;
        }
        return true;
    }

    /**
     * 判断密码合法性， 子类可重写
     */
    protected boolean checkPwdValid(String pwd) {
        // Requires 8 to 16 ASCII letters or digits with at least one uppercase letter and one
        // digit, e.g. "Abcdefg1" passes, "abcdefg1" fails for lacking an uppercase letter, and
        // "Abc123" fails on length.
        String regex = "^(?=.*?[A-Z])(?=.*?[0-9])[0-9a-zA-Z]{8,16}$";
        return RegexUtil.matches(regex, pwd);
    }
}
