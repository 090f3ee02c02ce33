/*
 * Lets the user change a device's password, checking the typed fields and then sending the change
 * request through DevicesManage. A non-cancelable dialog stays up until the "RET_MODIFY_PWD"
 * broadcast arrives or a 10-second timeout fires. On an "ok" result the new password is saved in
 * one of three places, chosen by the "cloud_local" preference: the server through DeviceHttp,
 * SharedPreferences keyed by the device id, or the device database row. FList is then updated with
 * the new password. setPosition must be called before initData, because initData reads the device
 * from FList at that index.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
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

/**
 * 设备安全
 */
public class DeviceSecurityFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Fields for the current password, the new password and its repetition.
     */
    private EditText etOldPasswd, etNewPasswd, etNewPasswd2;
    private Button btnApply;
    private TextView tv_apply;
    private Activity mAcitivity;
    private DeviceInfo dev;
    /**
     * These values are read from the fields when apply is tapped; the receiver later writes
     * password_re_new into dev, and validation has made it equal to password_new.
     */
    private String password_old, password_new, password_re_new;
    private SharedPreferences session;

    private Dialog exitDialog;
    /**
     * Index into FList for the device being edited; it stays 0 unless setPosition is called first.
     */
    private int position;
    /**
     * What values for the handler: TIME_OUT and DISMISS both close the dialog, and only TIME_OUT
     * also shows a toast; SET_SECURITY_PREPARE starts the timeout.
     */
    private static final int TIME_OUT = 0;
    private static final int SET_SECURITY_PREPARE = 1;
    private static final int DISMISS = 2;
    private CheckBox cb_show_password;
    private LinearLayout ll_checkBox;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the exact string "ok" counts as success; any other value, including a missing
            // extra, goes to the failure branch.
            String result = intent.getStringExtra("result");
            intent.getStringExtra("mode");
            String action = intent.getAction();
            switch (action) {
                // regFilter registers only this action, so this is the one case handled.
                case "com.welteren.gcd10000.RET_MODIFY_PWD":
                    //设备安全，修改密码成功
                    if ("ok".equals(result)) {
                        // A missing preference gives "", which is neither "cloud" nor "local" and
                        // so takes the database branch.
                        String cloudLocal = session.getString("cloud_local", "");
                        if ("cloud".equals(cloudLocal)) {
                            //云端设备
                            dev.setPassword(password_re_new);
                            editDevice(dev.getDid(), dev.getUsername(), dev.getPassword(), dev.getNickName());
                        } else if ("local".equals(cloudLocal)) {
                            //局域网设备
                            exitDialog.dismiss();
                            String did = dev.getDid();
                            dev.setPassword(password_re_new);
                            // Keys are the device id plus a suffix, e.g. did "D1" is stored under
                            // "D1nickname", "D1account" and "D1password".
                            SharedPreferences.Editor editor = session.edit();
                            editor.putString(did + "nickname", dev.getNickName());
                            editor.putString(did + "account", dev.getUsername());
                            editor.putString(did + "password", dev.getPassword());
                            // commit writes synchronously, so the values are stored before the
                            // activity finishes.
                            editor.commit();
                            FList.getInstance().setDevNewInfo(dev.getDid(), dev.getNickName(), dev.getUsername(), dev.getPassword());
                            ToastUtil.showToast(mAcitivity, getString(R.string.modify_suc));
                            mActivity.finish();
                        } else {
                            exitDialog.dismiss();
                            dev.setPassword(password_re_new);
                            DatabaseManager mgr = new DatabaseManager(mActivity);
                            // The row is found by dev.DBID, and the did, nickname, username and
                            // new password are written back.
                            mgr.updateDeviceInfoByDBID(dev.DBID, dev.getDid(), dev.getNickName(), dev.getUsername(), dev.getPassword());
                            FList.getInstance().setDevNewInfo(dev.getDid(), dev.getNickName(), dev.getUsername(), dev.getPassword());
                            ToastUtil.showToast(mAcitivity, getString(R.string.modify_suc));
                            mActivity.finish();
                        }
                    } else {
                        //修改密码失败
                        exitDialog.dismiss();
                        ToastUtil.showToast(mAcitivity, getString(R.string.modify_fail));
                    }
                    break;
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_security, container, false);
        etOldPasswd = (EditText) view.findViewById(R.id.frag_dev_security_passwd_old);
        etNewPasswd = (EditText) view.findViewById(R.id.frag_dev_security_passwd_new);
        etNewPasswd2 = (EditText) view.findViewById(R.id.frag_dev_security_passwd_new2);
        btnApply = (Button) view.findViewById(R.id.frag_dev_security_apply);
        tv_apply = (TextView) view.findViewById(R.id.tv_apply);
        cb_show_password = (CheckBox) view.findViewById(R.id.cb_show_password);
        ll_checkBox = (LinearLayout) view.findViewById(R.id.ll_checkBox);
        // Tapping the whole row flips the checkbox, which runs the change listener below just as a
        // direct tap would.
        ll_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_show_password.isChecked()) {
                    cb_show_password.setChecked(false);
                } else {
                    cb_show_password.setChecked(true);
                }
            }
        });
        cb_show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows plain text in all three fields; unchecked masks them again.
                if (isChecked) {
                    etOldPasswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etNewPasswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etNewPasswd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etOldPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etNewPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etNewPasswd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        // The default typeface is set explicitly on all three fields so they share one font
        // whether masked or shown.
        etOldPasswd.setTypeface(Typeface.DEFAULT);
        etNewPasswd.setTypeface(Typeface.DEFAULT);
        etNewPasswd2.setTypeface(Typeface.DEFAULT);
        // The fields start masked.
        etOldPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etNewPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etNewPasswd2.setTransformationMethod(PasswordTransformationMethod.getInstance());

        return view;
    }

    @Override
    protected void initData() {
        mAcitivity = getActivity();
        // session and dev are used later by the receiver and checkPasswd, so they must be set
        // before any result can arrive.
        session = PreferenceManager.getDefaultSharedPreferences(mAcitivity);
        btnApply.setOnClickListener(this);
        tv_apply.setOnClickListener(this);
        dev = com.welteren.gcd10000.global.FList.getInstance().get(position);
        regFilter();
    }


    @Override
    public void onClick(View view) {
        // Only tv_apply clicks start the password check.
        switch (view.getId()) {
            case R.id.tv_apply:
                checkPasswd();
                break;
        }
    }

    /**
     * The checks run in order (empty, format, match), and the first failure shows its toast and
     * stops. The old password is not checked here and is sent exactly as typed.
     */
    private void checkPasswd() {
        password_old = etOldPasswd.getText().toString();
        password_new = etNewPasswd.getText().toString();
        password_re_new = etNewPasswd2.getText().toString();
        if (TextUtils.isEmpty(password_new)) {
            ToastUtil.showToast(mActivity, getString(R.string.input_new_pwd));
            return;
        }
        // 8 to 16 characters, letters and digits only, with at least one uppercase letter. For
        // example "abcdefgH" passes, "abcdefgh" fails for lack of an uppercase letter, and
        // "Abc12345!" fails because of "!".
        if (!ValidateUtil.check("^(?=.*?[A-Z])[0-9a-zA-Z]{8,16}$", password_new)) {
            ToastUtil.showToast(getActivity(), getString(R.string.register_pwd_erro));
            return;
        }
        if (!password_re_new.equals(password_new)) {
            Toast.makeShort(getActivity(), getString(R.string.pwd_inconsistence));
            return;
        }

        // The request goes out before the dialog appears; its result comes back only through the
        // broadcast handled by receiver.
        DevicesManage.getInstance().modifyPwd(dev.getDid(), dev.getUsername(), password_old, password_new);
        // The dialog is built once and reused for every attempt. Because it is not cancelable,
        // only the handler or the receiver can close it.
        if (exitDialog == null) {
            exitDialog = new Dialog(getActivity(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // Posting defers the check until after show() is queued. SET_SECURITY_PREPARE is sent only
        // while the dialog is up, and that is what arms the timeout.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (exitDialog.isShowing()) {
                    handler.sendEmptyMessage(SET_SECURITY_PREPARE);
                }
            }
        });
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_MODIFY_PWD");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SET_SECURITY_PREPARE:
                    exitDialog.show();
                    // After 10000 ms TIME_OUT is sent, but only if the dialog is still showing. A
                    // result that has already dismissed it cancels the timeout in effect.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (exitDialog.isShowing()) {
                                handler.sendEmptyMessage(TIME_OUT);
                            }
                        }
                    }, 10000);
                    break;
                case TIME_OUT:
                    // There is no break, so TIME_OUT falls through into DISMISS: the user sees the
                    // timeout toast and the dialog closes.
                    ToastUtil.showToast(mAcitivity, getString(R.string.request_timeout));
                case DISMISS:
                    exitDialog.dismiss();
                    break;
            }
        }
    };

    public int getPosition() {
        return position;
    }

    /**
     * Call this before the fragment's data is initialised, since initData reads FList at this
     * index.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered through the host activity so that no modify-password result
        // reaches this fragment after it is destroyed.
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    /**
     * Sends the new credentials for a cloud device to the server. Only a success callback is
     * supplied here, so if the call fails, the dialog closes only when the timeout fires.
     */
    private void editDevice(String did, String userName, String pwd, String alias) {
        DeviceHttp.modifyDevice(mAcitivity, did, userName, pwd, alias, null, new EasyCallBack() {
            @Override
            public void onSuccess(String t) {
                // FList is updated before the activity check, so the in-memory list changes even
                // if the screen has already closed.
                FList.getInstance().setDevNewInfo(dev.getDid(), dev.getNickName(), dev.getUsername(), dev.getPassword());
                // The toast and dismissal are skipped once the activity is gone or finishing.
                if (mAcitivity == null || mAcitivity.isFinishing()) return;
                ToastUtil.showToast(mActivity, getText(R.string.modify_suc).toString());
                if (exitDialog.isShowing()) {
                    handler.sendEmptyMessage(DISMISS);
                }
            }
        });

    }

}
