/*
 * Makes the user set a new password on a newly added device before going on. Both fields must hold
 * text before the next button is enabled. The password is then checked against a complexity rule
 * and sent to the device by a P2P command. Once the device accepts it, an HTTP call stores the new
 * credentials on the server, and the shared device record is refreshed. The "show" extra decides
 * where the flow ends: the name-editing screen, or the main activity after an "ADD_DEVICE_SUCCESS"
 * broadcast.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.p2p.CmdModifyPwd;
import com.velleno.p6slite.fragment.FragmentCamera;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.controller.AddDeviceSuccessEditNameActivityController;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.ToastUtil;

public class AddDeviceSuccessActivity extends BaseActivity implements View.OnClickListener {

    private EditText edtPwd, edtPwdRe;
    private LinearLayout layoutEye, layoutEyeRe;
    private ImageView ivEye, ivEyeRe;
    /**
     * Both come from the launching intent: did is used to look up info, and mIccid is passed on to
     * the next screen or broadcast.
     */
    private String did, mIccid;
    private Button btnNext;
    /**
     * isShowTips does two jobs: it sets whether the tips text is visible and picks the screen
     * opened after success.
     */
    private boolean pwdVisible = false, pwdVisibleRe = false, isShowTips = true;
    private TextView tv_tips;
    /**
     * Stays null when did is empty or has no entry in FList; modifyPwd then returns without
     * sending anything.
     */
    private DeviceInfo info;

    @Override
    protected String[] getActions() {
        // Returns the intent action names this screen declares to BaseActivity.
        return new String[]{
                "com.welteren.gcd10000.RET_MODIFY_PWD",
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device_success;
    }

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.device_pwd_not_secure_tips1));
        showLeft(false);
        did = getIntent().getStringExtra("did");
        // Defaults to true when the launching intent carries no "show" extra.
        isShowTips = getIntent().getBooleanExtra("show", true);
        mIccid = getIntent().getStringExtra("iccid");

        if (!TextUtils.isEmpty(did)) {
            info = FList.getInstance().getDeviceInfoById(did);
        }
        edtPwd = findViewById(R.id.edt_pwd);
        edtPwdRe = findViewById(R.id.edt_pwd_re);
        btnNext = findViewById(R.id.btn_next);
        tv_tips = findViewById(R.id.tv_tips);
        layoutEye = findViewById(R.id.liner_pwd_eye);
        layoutEyeRe = findViewById(R.id.liner_pwd_eye_re);
        ivEye = findViewById(R.id.iv_pwd_eye);
        ivEyeRe = findViewById(R.id.iv_pwd_eye_re);
        if (isShowTips) {
            tv_tips.setVisibility(View.VISIBLE);
        } else {
            tv_tips.setVisibility(View.GONE);
        }

        // Both watchers pass both fields to checkPwd, so the button state always reflects the
        // pair, whichever field changed.
        edtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkPwd(edtPwd.getText().toString(), edtPwdRe.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtPwdRe.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkPwd(edtPwd.getText().toString(), edtPwdRe.getText().toString());

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Checks only that both untrimmed strings are non-empty; the full rules run in checkInput. For
     * example, "  " in both fields enables the button, but checkInput trims it to empty and shows
     * input_new_pwd.
     */
    private void checkPwd(String pwd, String pwdRe) {
        if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwdRe)) {
            btnNext.setEnabled(true);
            btnNext.setBackground(mContext.getResources().getDrawable(R.drawable.common_btn));
        } else {
            btnNext.setEnabled(false);
            btnNext.setBackground(mContext.getResources().getDrawable(R.drawable.common_btn_unpress));
        }
    }

    @Override
    public void setUpListeners() {
        layoutEye.setOnClickListener(this);
        layoutEyeRe.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }


    /**
     * Left empty so the back key does nothing and the user cannot leave until a new password is
     * set.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        // Drops a click that follows the previous one too quickly, so the command cannot be sent
        // twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_next:
                if (checkInput()) {
                    // Uses the same trimmed value that checkInput validated.
                    final String newPwd = edtPwd.getText().toString().trim();
                    showCommonDialog();
                    modifyPwd(newPwd);
                }
                break;
            case R.id.liner_pwd_eye:
                pwdVisible = !pwdVisible;
                ivEye.setSelected(pwdVisible);
                if (pwdVisible) {
                    edtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method moves the cursor, so it is put back at the
                // end of the text.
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
        }
    }

    private boolean checkInput() {
        // Checks run in order (empty, pattern, match), and only the first failure is shown as a
        // toast.
        String newPwd = edtPwd.getText().toString().trim();
        String newPwdRe = edtPwdRe.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.showToast(mContext, getString(R.string.input_new_pwd));
            return false;
        } else if (!RegexUtil.matches("^(?=.*?[A-Z])(?=.*?[0-9])[0-9a-zA-Z]{8,16}$", newPwd)) {
            ToastUtil.showToast(mContext, getString(R.string.register_pwd_erro));
            return false;
        } else if (!newPwd.equals(newPwdRe)) {
            ToastUtil.showToast(mContext, getString(R.string.pwd_inconsistence));
            return false;
        }
        return true;
    }

    //修改设备密码，并刷新本地存储
    protected void modifyPwd(final String newPwd) {
        if (info == null) {
            return;
        }
        CmdModifyPwd cmd = new CmdModifyPwd(mCmdManager);
        // Sends the stored username and current password along with the new one, using the record
        // loaded in setUpView.
        cmd.modifyPwd(info.getDid(), info.getUsername(), info.getPassword(), newPwd, new CmdSerialCallback() {

            @Override
            public boolean onSuccess(String xml, Intent intent) {
                // The DID is read from the reply intent, not from the did field.
                String result = intent.getStringExtra("result"),
                        did = intent.getStringExtra("DID");
                if ("ok".equals(result)) {
                    DeviceInfo newInfo = FList.getInstance().getDeviceInfoById(did);
                    if (newInfo != null) {
                        newInfo.setPassword(newPwd);
                        // Updates the in-memory record at once and clears its weak-password flag
                        // before the server call.
                        newInfo.isWeakPassword = false;
                        // The fourth argument, named pwdHttp in editDevice, receives the nickname.
                        editDevice(did, newInfo.getUsername(), newInfo.getPassword(), newInfo.getNickName());
                    }
                } else {
                    // On a non-"ok" result the chain stops here, so editDevice is not called.
                    dismissCommonDialog();
                    ToastUtil.showToast(mContext, getString(R.string.modify_fail));
                }
                return true;
            }

            @Override
            protected boolean onResult(String xml, Intent intent) {
                // Dismisses the progress dialog that showCommonDialog opened in onClick.
                dismissCommonDialog();
                return true;
            }
        });
    }

    private void editDevice(String did, String username, String password, String pwdHttp) {
        // The fourth argument to modifyDevice is the value passed as pwdHttp (the nickname), and
        // the next argument is null.
        DeviceHttp.modifyDevice(mContext, did, username, password, pwdHttp, null, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                dismissCommonDialog();
                // Reads from info, the record loaded in setUpView, not from the record changed in
                // modifyPwd's callback.
                FList.getInstance().setDevNewInfo(info.getDid(),
                        info.getNickName(),
                        info.getUsername(),
                        info.getPassword());
                // finish() runs after the next screen is started, so this screen leaves the back
                // stack in both branches.
                startNextActivity();
                finish();
            }

            @Override
            public boolean onFail(int errCode, String errMsg) {
                dismissCommonDialog();
                // Dismisses the dialog, then lets the base callback handle the error and supply
                // the return value.
                return super.onFail(errCode, errMsg);
            }
        });

    }

    private void startNextActivity() {
        // With tips shown, the flow moves on to the name-editing controller with this device's did
        // and iccid. Otherwise it returns straight to the main screen.
        if (isShowTips) {
            AddDeviceSuccessEditNameActivityController controller = new AddDeviceSuccessEditNameActivityController(mContext, mCmdManager, mCmdHandler, did, false, mIccid);
            controller.start2Activity();
        } else {
            goBackSuccess();
        }

    }

    private void updateAddDeviceSuccessInfo() {
        // Sets the static flag before the broadcast so the camera fragment sees it.
        FragmentCamera.isResume = true;
        Intent intent = new Intent();
        intent.putExtra("DID", did);
        intent.putExtra("iccid", mIccid);
        // Sent through the application context, carrying the DID and iccid of the added device.
        intent.setAction("ADD_DEVICE_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    private void goBackSuccess() {
        updateAddDeviceSuccessInfo();
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front and closes the activities above
        // it, including this add-device flow.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
