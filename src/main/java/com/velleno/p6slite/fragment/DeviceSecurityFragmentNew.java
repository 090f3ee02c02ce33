/*
 * Lets the user change a device's password. Apply reads the three password fields, validates the
 * new password, and picks a DevicesManage call based on the saved "cloud_local" login mode and on
 * whether the device is shared. It then shows a non-cancelable progress dialog and, through the
 * handler, starts a 10-second timeout. The result comes back as a broadcast: on "ok" the new
 * password is saved through a server request, in shared preferences, or in the local database,
 * then the FList entry is updated and the activity is finished. setPosition must run before
 * initData, because initData uses position to look up the device.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.core.utils.ValidateUtil;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.ToastUtil;

public class DeviceSecurityFragmentNew extends BaseFragment implements View.OnClickListener {

    /**
     * Message codes for handler: TIME_OUT shows a timeout toast and closes the dialog, and
     * SET_SECURITY_PREPARE starts the 10-second wait for a result.
     */
    private static final int TIME_OUT = 0;
    private static final int SET_SECURITY_PREPARE = 1;
    /**
     * Index into FList that initData reads to pick the device being edited.
     */
    private int position;
    /**
     * Filled from the fields on each apply; on success password_re_new, which equals password_new
     * by then, is the value written into dev.
     */
    private String password_old;
    private String password_new;
    private String password_re_new;
    /**
     * Device found at position in FList; it is null if the lookup finds nothing, which several
     * checks below test for.
     */
    private DeviceInfo dev;
    private TextView tv_apply;
    /**
     * Progress dialog built on the first apply and reused after that; it is non-cancelable, so
     * only a result, a failure or the timeout closes it.
     */
    private Dialog exitDialog;
    private Activity mAcitivity;
    /**
     * Value of the "cloud_local" preference; "local" and other values lead to different password
     * calls and different storage paths.
     */
    private String loginMode = "";
    private SharedPreferences session;
    private EditText oldPasswd, etNewPasswd, etNewPasswd2;
    private LinearLayout layoutOldPwd;
    private ImageView iv_newPassword, iv_confirmPassword, iv_oldPasswd;
    /**
     * Each flag is true while its matching field shows plain text instead of dots.
     */
    private boolean newPasswordTag = false, newConfirmPasswordTag = false, oldPasswordTag = false;

    /**
     * Binds the views; both new-password fields start masked, matching the hide icon that the
     * toggles assume at first.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(inflater, container);
        iv_newPassword = (ImageView) view.findViewById(R.id.iv_newPassword);
        iv_confirmPassword = (ImageView) view.findViewById(R.id.iv_confirmPassword);
        etNewPasswd = (EditText) view.findViewById(R.id.frag_dev_security_passwd_new);
        etNewPasswd2 = (EditText) view.findViewById(R.id.frag_dev_security_passwd_new2);
        tv_apply = (TextView) view.findViewById(R.id.tv_apply);
        etNewPasswd.setTypeface(Typeface.DEFAULT);
        etNewPasswd2.setTypeface(Typeface.DEFAULT);
        etNewPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etNewPasswd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        layoutOldPwd = (LinearLayout) view.findViewById(R.id.security_ap_layout);
        oldPasswd = (EditText) view.findViewById(R.id.frag_dev_security_passwd_old);
        iv_oldPasswd = (ImageView) view.findViewById(R.id.iv_oldPassword);
        return view;
    }

    /**
     * Being protected, a subclass can override it to give another layout, as long as that layout
     * has the same view ids.
     */
    protected View inflate(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_dev_security_new, container, false);
    }

    /**
     * Shows the old-password row always in local mode, and otherwise only for a device that exists
     * and is not shared; a shared device in cloud mode changes its password by token and needs no
     * old password.
     */
    @Override
    protected void initData() {
        session = PreferenceManager.getDefaultSharedPreferences(mAcitivity = getActivity());
        tv_apply.setOnClickListener(this);
        iv_newPassword.setOnClickListener(this);
        iv_confirmPassword.setOnClickListener(this);
        iv_oldPasswd.setOnClickListener(this);
        loginMode = session.getString("cloud_local", "");
        dev = FList.getInstance().get(position);
        if (!"local".equals(loginMode)) {
            if (null != dev) {
                if (!dev.isDeviceShared) {
                    layoutOldPwd.setVisibility(View.VISIBLE);
                }
            }
        } else {
            layoutOldPwd.setVisibility(View.VISIBLE);
        }
        // Registered here so the result broadcast sent after apply is caught; onDestroy
        // unregisters it.
        regFilter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each eye icon flips its flag, swaps its drawable, and switches the field between
            // PasswordTransformationMethod (masked) and HideReturnsTransformationMethod (plain
            // text).
            case R.id.iv_newPassword:
                if (newPasswordTag) {
                    newPasswordTag = false;
                    iv_newPassword.setBackground(getResources().getDrawable(R.drawable.dev_pwd_hide));
                    etNewPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    newPasswordTag = true;
                    iv_newPassword.setBackground(getResources().getDrawable(R.drawable.dev_pwd_open));
                    etNewPasswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.iv_confirmPassword:
                if (newConfirmPasswordTag) {
                    newConfirmPasswordTag = false;
                    iv_confirmPassword.setBackground(getResources().getDrawable(R.drawable.dev_pwd_hide));
                    etNewPasswd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    newConfirmPasswordTag = true;
                    iv_confirmPassword.setBackground(getResources().getDrawable(R.drawable.dev_pwd_open));
                    etNewPasswd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.iv_oldPassword:
                if (oldPasswordTag) {
                    oldPasswordTag = false;
                    iv_oldPasswd.setBackground(getResources().getDrawable(R.drawable.dev_pwd_hide));
                    oldPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    oldPasswordTag = true;
                    iv_oldPasswd.setBackground(getResources().getDrawable(R.drawable.dev_pwd_open));
                    oldPasswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            // Only the apply button starts a password change; the other cases just change how a
            // field is shown.
            case R.id.tv_apply:
                checkPasswd();
                break;
        }
    }

    /**
     * Runs checks in order and stops at the first one that fails, showing a toast, so no request
     * goes out until every check passes.
     */
    private void checkPasswd() {
        password_new = etNewPasswd.getText().toString();
        password_re_new = etNewPasswd2.getText().toString();
        password_old = oldPasswd.getText().toString();

        // Continues only when the old password is empty or at most 100 characters; a longer one
        // ends the method without any toast.
        if (TextUtils.isEmpty(password_old) || password_old.length() <= 100) {
            if (TextUtils.isEmpty(password_new)) {
                ToastUtil.showToast(getActivity(), getString(R.string.input_new_pwd));
                return;
            }
            if (TextUtils.isEmpty(password_re_new)) {
                ToastUtil.showToast(getActivity(), getString(R.string.input_new_pwd_again));
                return;
            }

            // 8-16 letters or digits, at least one uppercase letter
            if (!ValidateUtil.check("^(?=.*?[A-Z])[0-9a-zA-Z]{8,16}$", password_new)) {
                // Reached for, say, "abcdefg1" (no uppercase) or "Abc1" (too short); "Abcdefg1"
                // passes.
                ToastUtil.showToast(getActivity(), getString(R.string.register_pwd_erro));
                return;
            }

            // Checked last, so a mismatch is reported only once the new password itself is valid.
            if (!password_re_new.equals(password_new)) {
                ToastUtil.showToast(getActivity(), getString(R.string.pwd_inconsistence));
                return;
            }

            // Outside local mode a shared device is changed by its token; an owned device, and any
            // device in local mode, is changed with its username and old password.
            if (!"local".equals(loginMode)) {
                if (null == dev || dev.isDeviceShared) {
                    DevicesManage.getInstance().modifyPwdByToken(dev.getDid(), dev.getToken(), password_new);
                } else {
                    DevicesManage.getInstance().modifyPwd(dev.getDid(), dev.getUsername(), password_old, password_new);
                }
            } else {
                DevicesManage.getInstance().modifyPwd(dev.getDid(), dev.getUsername(), password_old, password_new);
            }
            if (exitDialog == null) {
                exitDialog = new Dialog(getActivity(), R.style.CommonDialogStyle);
                exitDialog.setContentView(R.layout.dialog_layout);
                exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                exitDialog.setCancelable(false);

            }
            exitDialog.show();
            // The posted task runs on a later pass of the main loop and, if the dialog is still
            // up, sends SET_SECURITY_PREPARE to start the timeout.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (exitDialog.isShowing()) {
                        handler.sendEmptyMessage(SET_SECURITY_PREPARE);
                    }
                }
            });
        }
    }

    /**
     * Handles both result actions in the same way; the "result" extra equal to "ok" means success,
     * and any other value means failure.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.RET_MODIFY_PWD":
                case "com.welteren.gcd10000.RET_MODIFY_PWD_BY_TOKEN":
                    if ("ok".equals(result)) {
                        String loginMode = session.getString("cloud_local", "");
                        // Cloud mode, or a device that exists and is not shared, saves through
                        // editDevice, which closes the dialog once the server replies; so in local
                        // mode the branch below is reached only when dev is null or shared.
                        if ("cloud".equals(loginMode) || (null != dev && !dev.isDeviceShared)) {
                            dev.setPassword(password_re_new);
                            editDevice(dev.getDid(), dev.getUsername(), dev.getPassword(), dev.getNickName());
                        } else if ("local".equals(loginMode)) {
                            exitDialog.dismiss();
                            String did = dev.getDid();
                            dev.setPassword(password_re_new);
                            // Local mode saves the device under preference keys built from its did
                            // plus "nickname", "account" and "password"; commit writes them
                            // synchronously before the activity finishes.
                            SharedPreferences.Editor se = session.edit();
                            se.putString(did + "nickname", dev.getNickName());
                            se.putString(did + "account", dev.getUsername());
                            se.putString(did + "password", dev.getPassword());
                            se.commit();
                            FList.getInstance().setDevNewInfo(dev.getDid(),
                                    dev.getNickName(), dev.getUsername(), dev
                                            .getPassword());
                            ToastUtil.showToast(mAcitivity, getString(R.string.modify_suc));
                            mActivity.finish();
                        } else {
                            // Reached when the mode is neither "cloud" nor "local", for example
                            // the empty default, with a null or shared device; the row is updated
                            // in the database by its DBID.
                            exitDialog.dismiss();
                            dev.setPassword(password_re_new);
                            DatabaseManager databaseManager = new DatabaseManager(
                                    mActivity);
                            databaseManager.updateDeviceInfoByDBID(dev.DBID, dev.getDid(), dev.getNickName(),
                                    dev.getUsername(), dev.getPassword());
                            FList.getInstance().setDevNewInfo(dev.getDid(),
                                    dev.getNickName(), dev.getUsername(), dev
                                            .getPassword());
                            ToastUtil.showToast(mAcitivity, getString(R.string.modify_suc));
                            mActivity.finish();
                        }
                    } else {
                        // On failure the fragment stays open, so the user can edit the fields and
                        // apply again.
                        exitDialog.dismiss();
                        ToastUtil.showToast(mAcitivity,getString(R.string.modify_fail));
                    }
                    break;
            }
        }
    };

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * fragment, and its callbacks run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mAcitivity, getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    break;
                // Closing the dialog before 10000 ms pass (on success or failure) means the
                // delayed check finds it hidden, so no timeout toast appears.
                case SET_SECURITY_PREPARE:
                    exitDialog.show();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (exitDialog.isShowing()) {
                                handler.sendEmptyMessage(TIME_OUT);
                            }
                        }
                    }, 10000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listens for the plain password-change result and the token-based one, the two actions sent
     * by the two DevicesManage calls.
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.RET_MODIFY_PWD");
        intentFilter.addAction("com.welteren.gcd10000.RET_MODIFY_PWD_BY_TOKEN");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, intentFilter);
    }

    public int getPosition() {
        return position;
    }

    /**
     * Must be called before initData runs; otherwise position stays 0 and the first FList entry is
     * edited.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Pairs with regFilter in initData, removing the receiver from the activity it was registered
     * on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    /**
     * Sends the device's did, username, new password and nickname to the server; only onSuccess is
     * overridden, and it closes the dialog, updates FList, and shows the toast and finishes only
     * while the activity is still alive.
     */
    private void editDevice(String uid, String username, String password, String newName) {
        DeviceHttp.modifyDevice(mAcitivity, uid, username, password, newName, null, new EasyCallBack() {
            @Override
            public void onSuccess(String json) {
                exitDialog.dismiss();
                FList.getInstance().setDevNewInfo(dev.getDid(), dev.getNickName(), dev.getUsername(), dev.getPassword());
                if (mAcitivity != null && !mAcitivity.isFinishing()) {
                    ToastUtil.showToast(mActivity, getText(R.string.modify_suc).toString());
                    getActivity().finish();
                }
            }
        });
    }
}
