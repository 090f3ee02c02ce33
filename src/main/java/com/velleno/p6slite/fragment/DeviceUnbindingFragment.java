/*
 * Guides a user through releasing a device from its owner's account in three steps: find the
 * device ID (typed or scanned) and look up its owner, request a verification code for that owner,
 * then confirm and send the unbind request. queryHost stores the owner in account, which tv_code
 * uses to choose an email or phone code request; checkCode copies the typed code into code, which
 * selfHelpUnbind sends together with did. The response reaches selfHelpUnbindHandler, which calls
 * showResult. A countdown in codeTime is driven once a second by codeRuna through handler and
 * timerHandler, and it keeps the code button disabled after a code is sent.
 */
package com.velleno.p6slite.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.P2PInterface.PhoneCodeCallback;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.ScanActivity;
import com.velleno.p6slite.dialog.SmsSuccessDialog;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.HttpError;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.interfaces.QueryHostCallback;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.live.aiot.controller.AiotLiveTrialFlowTips;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.MacAddressUtil;
import com.velleno.p6slite.utils.OkhttpManager;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * initView only binds the views. initData starts the countdown loop, loads the first image code
 * and attaches the click listeners, so it must run after initView. callback() does nothing here.
 */
public class DeviceUnbindingFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener {
    /**
     * Request code for ScanActivity; onActivityResult handles only results that carry this code.
     */
    private static final int REQUEST_ADD_QR = 103;

    private ImageView iv_scan;
    private EditText et_did;
    private TextView tv_query;
    private LinearLayout ll_unbind;
    private LinearLayout ll_query;
    private TextView tv_account;
    private EditText et_code;
    private LinearLayout iv_refresh;
    private EditText et_image_code;
    private ImageView iv_verify_image;
    private LinearLayout ll_image_code;
    /**
     * Identifier sent with the image code request; each refresh takes a new value from
     * MacAddressUtil.
     */
    private String uuid;
    private ImageView iv2;
    private TextView tv2;
    private View line2;
    private TextView tv_step2;
    private ImageView iv3;
    private TextView tv3;
    private View line3;
    private TextView tv_step3;
    private TextView tv_result;
    private ImageView iv_result;
    TextView tv_code;
    private TextView tv_unbind;
    private LinearLayout ll_result;
    /**
     * Device ID, trimmed and upper-cased from et_did. A link-type ID is converted by replaceUid
     * before the unbind request.
     */
    private String did = "";
    /**
     * Owner account from the last successful lookup. While it is empty, tapping tv_code does
     * nothing.
     */
    private String account = "";
    /**
     * Progress dialog that cannot be cancelled; it is shown while the unbind request runs and
     * closed by selfHelpUnbindHandler.
     */
    private Dialog exitDialog;
    private String areaCode;
    /**
     * Verification code saved by checkCode for the unbind request.
     */
    private String code;
    /**
     * Seconds left before a new code can be requested. A successful send sets it to 180, and
     * codeRuna counts it down.
     */
    int codeTime = 0;
    private Bitmap bitmap;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ftagment_device_unbinding, container, false);
        tv_query = view.findViewById(R.id.tv_query);
        et_did = view.findViewById(R.id.et_did);
        ll_unbind = view.findViewById(R.id.ll_unbind);
        ll_query = view.findViewById(R.id.ll_query);
        ll_image_code = view.findViewById(R.id.ll_image_code);
        tv_account = view.findViewById(R.id.tv_account);
        tv_code = view.findViewById(R.id.tv_code);
        tv_unbind = view.findViewById(R.id.tv_unbind);
        et_code = view.findViewById(R.id.et_code);
        iv_scan = view.findViewById(R.id.iv_scan);
        iv_refresh = view.findViewById(R.id.iv_refresh);
        iv_verify_image = view.findViewById(R.id.iv_verify_image);
        et_image_code = view.findViewById(R.id.et_image_code);
        iv2 = view.findViewById(R.id.iv2);
        tv2 = view.findViewById(R.id.tv2);
        line2 = view.findViewById(R.id.line2);
        tv_step2 = view.findViewById(R.id.tv_step2);
        iv3 = view.findViewById(R.id.iv3);
        tv3 = view.findViewById(R.id.tv3);
        line3 = view.findViewById(R.id.line3);
        tv_step3 = view.findViewById(R.id.tv_step3);
        tv_result = view.findViewById(R.id.tv_result);
        iv_result = view.findViewById(R.id.iv_result);
        ll_result = view.findViewById(R.id.ll_result);
        return view;
    }

    @Override
    protected void initData() {
        // Starts the one-second loop at once, so timerHandler gets a tick every second even when
        // no countdown is active.
        initTimeHandler();
        receiveVerifyImage();
        // The dialog is built only once, so later calls to initData reuse it.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        iv_refresh.setOnClickListener(this);
        tv_query.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        tv_unbind.setOnClickListener(this);
        iv_scan.setOnClickListener(this);
    }

    private void receiveVerifyImage() {
        uuid = MacAddressUtil.getUUID();
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        EasyHttp.getInstance().get(mActivity, HttpConst.getUrl(HttpConst.Account.GET_IMAGE_CODE), params, new EasyLoadingCallback(mCommonDialog) {
            @Override
            public void onSuccess(String result) {
                String data = LoginDataUtils.getData(result);
                // The data must contain a comma. Only the Base64 text after the first comma is
                // decoded, so a value of the form header,payload yields the payload bytes.
                if (!TextUtils.isEmpty(data)) {
                    byte[] decode = android.util.Base64.decode(data.split(",")[1], android.util.Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    iv_verify_image.setImageBitmap(bitmap);
                } else {
                    DeviceUnbindingFragment.this.showToast(R.string.server_data_exception);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are dropped for every button.
        if (!DoubleClickAble.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.iv_refresh:
                    receiveVerifyImage();
                    break;
                case R.id.tv_query:
                    did = et_did.getText().toString().trim().toUpperCase();
                    if (TextUtils.isEmpty(did)) {
                        ToastUtil.showToast(getActivity(), getResources().getString(R.string.tips_dev_uid_character));
                    } else {
                        // Link-type IDs are converted before the lookup. Other IDs must pass
                        // isDID, or a format toast is shown and nothing is queried.
                        if (LinkDeviceType.isLinkUid(did)) {
                            queryHost(LinkDeviceType.replaceUid(did));
                        } else if (DIDUtils.isDID(did)) {
                            queryHost(did);
                        } else {
                            ToastUtil.showToast(getActivity(), getString(R.string.tips_dev_uid_character));
                        }
                    }
                    break;
                case R.id.tv_code:

                    // Needs a prior successful lookup. An account with "@" is treated as an email
                    // address and goes to EmailCode after the shared cookie store is cleared; any
                    // other account gets a phone code.
                    if (!TextUtils.isEmpty(account)) {
                        if (account.contains("@")) {
                            OkhttpManager.cookieStore.clear();
                            EmailCode(account);
                        } else {
                            LoginCode(account);
                        }

                    }
                    break;
                case R.id.tv_unbind:
                    // The ID is read again from the box at tap time, so an ID edited after the
                    // lookup is the one sent for unbinding.
                    did = et_did.getText().toString().trim().toUpperCase();
                    if (!TextUtils.isEmpty(did)) {
                        if (LinkDeviceType.isLinkUid(did)) {
                            did = LinkDeviceType.replaceUid(did);
                        }
                        // The confirmation dialog opens only when the required codes are filled
                        // in.
                        if (checkCode()) {
                            selfHelpUnbind();
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), getResources().getString(R.string.tips_dev_uid_character));
                    }
                    break;
                case R.id.iv_scan:
                    Intent intent = new Intent(mActivity, ScanActivity.class);
                    // The UNBIND mode is passed to the scanner, and its result comes back through
                    // onActivityResult.
                    intent.putExtra("SCAN_MODE", "UNBIND");
                    startActivityForResult(intent, REQUEST_ADD_QR);
                    break;
            }
        }
    }


    private void LoginCode(String email) {
        showDialog(true);
        // The account and the area code of the country saved in preferences are passed. The value
        // 5 equals EMAIL_TYPE_UNBIND below.
        DevicesManage.getInstance().getPhoneCodeV1(mActivity, "YOUR_APP_KEY", "",
                1, email, 5,
                SharedPreferenceUtil.getCurCountry(mActivity).getAreaCode(),
                HttpConst.getUrl(HttpConst.Account.GET_CT_KEY), new PhoneCodeCallback() {
                    @Override
                    public void onSuccess() {
                        dismissDialog();
                        // The callback can run off the main thread, so the button changes are
                        // posted to the UI thread. They start a 180-second countdown with the
                        // pressed style.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                codeTime = 180;
                                tv_code.setEnabled(false);
                                tv_code.setBackground(getResources().getDrawable(R.drawable.button_code_press));
                                tv_code.setTextColor(getResources().getColor(R.color.channel_free_text));
                                SmsSuccessDialog.show(mActivity, email, false);
                            }
                        });
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissDialog();
                        // A toast is shown only when HttpError maps the code to a non-empty
                        // message; otherwise the failure passes silently.
                        String errorMsg = HttpError.getErrorMsg(mActivity, code, "");
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtil.showToast(mActivity, errorMsg);
                        }

                    }

                    @Override
                    public void onVerify(String token, String key) {
                    }
                });
    }

    private void selfHelpUnbind() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getResources().getString(R.string.unbind_tips))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog is shown before the request starts; the handler that
                        // receives the response closes it in every outcome.
                        exitDialog.show();
                        ErpServerApi.selfHelpUnbind(mActivity, did, code, selfHelpUnbindHandler);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }


    private Handler selfHelpUnbindHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            exitDialog.dismiss();
            String result = (String) msg.obj;
            // A null or empty response counts as a failed unbind.
            if (result == null || result.length() == 0) {
                showResult(false);
            } else {
                String code = LoginDataUtils.getCode(result);
                // handleCode sees every response code before the check for success.
                HttpUtils.handleCode(mActivity, code);
                // On "200" the trial tip count for this device is cleared and a FIND_DEVICE
                // broadcast is sent before the success panel appears.
                if ("200".equals(code)) {
                    AiotLiveTrialFlowTips.clearShowCount(mActivity, did);
                    Intent intent = new Intent();
                    intent.setAction("com.welteren.gcd10000.FIND_DEVICE");
                    MyApplication.app.sendBroadcast(intent);
                    showResult(true);
                } else {
                    showResult(false);
                }
            }
        }
    };

    private void showResult(boolean isSuccess) {
        // The form is replaced by the result panel, and step 3 is highlighted for both success and
        // failure.
        ll_result.setVisibility(View.VISIBLE);
        ll_unbind.setVisibility(View.GONE);
        if (isSuccess) {
            iv_result.setBackground(getResources().getDrawable(R.mipmap.unbind_success));
            tv_result.setText(getString(R.string.mine_38));
        } else {
            iv_result.setBackground(getResources().getDrawable(R.mipmap.unbind_fail));
            tv_result.setText(getString(R.string.mine_39));
        }
        iv3.setImageResource(R.drawable.sp_blue_24dp);
        tv3.setTextColor(getResources().getColor(R.color.white));
        tv_step3.setTextColor(getResources().getColor(R.color.color_passenger_flow_tv));
        line3.setBackgroundColor(getResources().getColor(R.color.get_code));
    }

    /**
     * Checks the entered codes and keeps the verification code for the unbind request.
     *
     * @return true when the required codes are filled in
     */
    private boolean checkCode() {
        // The image code is required only on the China server and only while its panel is visible;
        // here it is checked for presence alone.
        if (ErpCustom.isServerChina()) {
            String imageCode = et_image_code.getText().toString();
            if (ll_image_code.getVisibility() == View.VISIBLE) {
                if (imageCode == null || imageCode.length() <= 0) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.input_image_code));
                    return false;
                }
            }
        }

        String code = et_code.getText().toString();
        // The field is set before the empty check, so an empty entry is stored too, but then false
        // stops the unbind.
        this.code = code;
        if (code == null || code.length() <= 0) {
            ToastUtil.showToast(getActivity(), getResources().getString(R.string.input_verify_code));
            return false;
        }

        return true;
    }

    private void EmailCode(String account) {
        // Requests an email code with type 5. On success the button is disabled and codeTime is
        // set to 180.
        ErpServerApi.sendEmail(mActivity, account, 5, new EasyLoadingCallback(mCommonDialog) {
            @Override
            public void onSuccess(String result) {
                codeTime = 180;
                tv_code.setEnabled(false);
                SmsSuccessDialog.show(mActivity, account, true);
            }
        });
    }

    private void queryHost(final String uid) {
        DeviceHttp.getDeviceHost(mActivity, uid, new QueryHostCallback() {
            @Override
            public void onResult(int code, String host, String result) {
                if (code == 200) {
                    // A host that is empty or the literal text "null" means the device has no
                    // owner; it is handled below.
                    if (!TextUtils.isEmpty(host) && !"null".equals(host)) {
                        showStep2();
                        ll_unbind.setVisibility(View.VISIBLE);
                        ll_query.setVisibility(View.GONE);
                        // The owner is read from the response data: "account" and "attr1".
                        result = LoginDataUtils.getData(result);
                        JSONObject jsonObject = null;
                        try {
                            String accountStr = "";
                            jsonObject = new JSONObject(result);
                            account = jsonObject.getString("account");
                            areaCode = jsonObject.getString("attr1");
                            // Email accounts are shown masked, and the image code panel is hidden
                            // on the China server.
                            if (account.contains("@")) {
                                accountStr = DeviceUtils.getAccountAfterHideSome(account);
                                if (ErpCustom.isServerChina()) {
                                    ll_image_code.setVisibility(View.GONE);
                                }

                            } else {
                                // For phone accounts the image code panel is shown on the China
                                // server and a new image is fetched. Only accounts of 7 or more
                                // characters are masked; shorter ones leave accountStr empty, so
                                // the owner label shows nothing after the colon.
                                if (account.length() >= 7) {
                                    accountStr = DeviceUtils.getAccountAfterHideSome(account);
                                    if (ErpCustom.isServerChina()) {
                                        ll_image_code.setVisibility(View.VISIBLE);
                                    }
                                    receiveVerifyImage();
                                } else {
                                    if (ErpCustom.isServerChina()) {
                                        ll_image_code.setVisibility(View.VISIBLE);
                                    }
                                    receiveVerifyImage();
                                }
                            }
                            tv_account.setText(getResources().getString(R.string.share_device_owner) + "：" + accountStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With no owner the form goes back to the query step and account is
                        // cleared, so tv_code becomes inactive.
                        tv_account.setText(getResources().getString(R.string.share_device_owner) + "：");
                        account = "";
                        ll_unbind.setVisibility(View.GONE);
                        ll_query.setVisibility(View.VISIBLE);
                        ToastUtil.showToast(getActivity(), getString(R.string.share_device_master2));
                    }
                } else {
                    // For non-200 codes the panels are left as they are. Only the owner label and
                    // account are cleared, and 2001 gets its own toast.
                    if (2001 == code) {
                        tv_account.setText(getResources().getString(R.string.share_device_owner) + "：");
                        account = "";
                        ToastUtil.showToast(getActivity(), getResources().getString(R.string.param_error));
                    } else {
                        tv_account.setText(getResources().getString(R.string.share_device_owner) + "：");
                        account = "";
                        ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
                    }
                }
            }
        });
    }

    private void showStep2() {
        iv2.setImageResource(R.drawable.sp_blue_24dp);
        tv2.setTextColor(getResources().getColor(R.color.white));
        tv_step2.setTextColor(getResources().getColor(R.color.color_passenger_flow_tv));
        line2.setBackgroundColor(getResources().getColor(R.color.get_code));
    }

    @Override
    public void callback() {
    }

    private Handler emailCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            exitDialog.dismiss();
            String result = (String) msg.obj;
            if (result == null || result.length() == 0) {
                ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
            } else {
                String data = LoginDataUtils.getData(result);
                String code = LoginDataUtils.getCode(result);
                if ("0".equals(code)) {
                    codeTime = 180;
                    tv_code.setEnabled(false);
                    ToastUtil.showToast(getActivity(), getString(R.string.login_third_email_suc));
                } else if ("1".equals(code)) {
                    if ("0".equals(data)) {
                        codeTime = 180;
                        tv_code.setEnabled(false);
                        ToastUtil.showToast(getActivity(), getString(R.string.login_third_email_suc));
                    } else if ("1".equals(data)) {
                        ToastUtil.showToast(getActivity(), getString(R.string.param_error));
                    } else if ("2".equals(data)) {
                        ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                    } else if ("4".equals(data)) {
                        ToastUtil.showToast(getActivity(), getResources().getString(R.string.param_error));
                    } else {
                        ToastUtil.showToast(getActivity(), getResources().getString(R.string.login_third_email_fail));
                    }
                } else if ("2".equals(code)) {
                    ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                } else if ("4".equals(code)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.param_error));
                } else if ("-1".equals(code)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.login_third_email_fail));
                } else {
                    ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
                }
            }
        }
    };


    /**
     * Type values for code requests. Both code requests in this fragment pass 5, which is
     * EMAIL_TYPE_UNBIND.
     */
    public static final int EMAIL_TYPE_REGISTER = 1;
    public static final int EMAIL_TYPE_FORGET = 2;
    public static final int EMAIL_TYPE_LOGIN = 3;
    public static final int EMAIL_TYPE_PWD = 4;
    public static final int EMAIL_TYPE_UNBIND = 5;
    public static final int EMAIL_TYPE_THIRD_REGISTER = 6;
    public static final int EMAIL_TYPE_LOGOFF = 7;

    /**
     * Sends the current value, then decrements it and posts itself again one second later, until a
     * removeCallbacks call stops it. From 180, the ticks show 180 s down to 1 s, and the next tick
     * carries 0.
     */
    private Runnable codeRuna = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = codeTime--;
            timerHandler.sendMessage(msg);
            handler.postDelayed(codeRuna, 1000);
        }
    };

    private Handler timerHandler;

    private void initTimeHandler() {
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Zero or less ends the countdown. codeTime is reset to 0, undoing the decrement
                // codeRuna has already made, and the button is enabled again. While idle this
                // repeats every second.
                if (msg.what <= 0) {
                    codeTime = 0;
                    tv_code.setText(mActivity.getString(R.string.get_verify_code));
                    tv_code.setBackground(mActivity.getDrawable(R.drawable.button_code_normal));
                    tv_code.setTextColor(mActivity.getResources().getColor(R.color.get_code));
                    tv_code.setEnabled(true);
                } else {
                    tv_code.setText(msg.what + " s");
                }
            }
        };
        handler.postDelayed(codeRuna, 1000);
    }

    /**
     * Runs codeRuna; timerHandler does the UI updates.
     */
    Handler handler = new Handler();
    /**
     * -1 means the fragment has not been hidden yet, so the first show subtracts nothing.
     */
    long pauseTime = -1, resumeTime;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-posting loop so it does not keep running after the fragment is destroyed.
        handler.removeCallbacks(codeRuna);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; any returned intent with this request code is used.
        if (requestCode == REQUEST_ADD_QR && null != data) {
            // This local did hides the field, so the field is updated only when a button later
            // reads et_did. For a link-type ID the box shows the scanned text while the lookup
            // uses the converted ID.
            String did = data.getStringExtra("content");
            if (LinkDeviceType.isLinkUid(did)) {
                String uid = LinkDeviceType.replaceUid(did);
                et_did.setText(did);
                queryHost(uid);
            } else if (DIDUtils.isDID(did)) {
                et_did.setText(did);
                queryHost(did);
            } else {
                ToastUtil.showToast(mActivity, getString(R.string.qr_failed));
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Stops the countdown while the fragment is hidden and records when it was hidden.
            handler.removeCallbacks(codeRuna);
            pauseTime = System.currentTimeMillis();
        } else {
            if (pauseTime != -1) {
                resumeTime = System.currentTimeMillis();
                // Only whole elapsed seconds are subtracted. With 120 left and 45.8 s hidden, 45
                // is taken off, leaving 75.
                codeTime = codeTime - (int) ((resumeTime - pauseTime) / 1000);
                // When the time has run out the button is reset, and the loop is not posted again
                // in this branch.
                if (codeTime <= 0) {
                    codeTime = 0;
                    tv_code.setText(getResources().getString(R.string.get_verify_code));
                    tv_code.setBackground(getResources().getDrawable(R.drawable.button_code_normal));
                    tv_code.setTextColor(getResources().getColor(R.color.get_code));
                    tv_code.setEnabled(true);
                } else {
                    tv_code.setText(codeTime + " s");
                    handler.postDelayed(codeRuna, 1000);
                }
            }
        }
    }
}
