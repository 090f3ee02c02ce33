/*
 * Drives the SMS-code login screen: the user enters an 11-digit phone number, requests a code,
 * types it and submits. checkInput and checkCode copy the typed values into the username and code
 * fields that the request methods read, so they must run before Login or showVerifyCodeDialog. A
 * shared codeTime counter, ticked once a second by codeRuna through timerHandler, keeps the
 * get-code button disabled for 180 seconds after each successful send, and onResume corrects it
 * for time spent paused. On a successful login the response is written to preferences, the
 * ObsServerApi and MsgApi logins are started, and the activities ActivityCollector tracks are
 * replaced by MainActivity.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.core.P2PInterface.PhoneCodeCallback;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.login.ObsCallback;
import com.velleno.p6slite.dialog.SmsSuccessDialog;
import com.velleno.p6slite.dialog.VerifyImageDialog;
import com.velleno.p6slite.handler.VerifySendApiHandler;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.HttpError;
import com.velleno.p6slite.http.manager.MsgApi;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.umeng.qtconfig.CustomEventUtil;
import com.velleno.p6slite.umeng.qtconfig.LoginEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.CountryUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.MacAddressUtil;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.PhoneIdUtil;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.SecureCredentialUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.SystemUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.view.CustomDialogFullScreen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码登录界面
 */
public class CodeLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Phone number as last accepted by checkInput, after spaces are stripped and
     * UserUtil.filterUsername is applied; read by Login, showVerifyCodeDialog, the register prompt
     * and VerifyImageCallback.
     */
    String username = "";
    /**
     * SMS code from the last checkCode call; it is only checked for being non-empty.
     */
    private String code = "";
    private ImageView iv_verify_image;
    private ImageView iv_refresh;
    /**
     * Get-code button; its enabled state, background and text follow codeTime, and
     * ImageCodeSuccessListener writes to it directly.
     */
    TextView tvLoginCode;//获取验证码
    private EditText et_phone;
    private EditText et_image_code;
    private EditText et_login_code;

    /**
     * Country taken from the launching intent; its area code goes into the SMS request, and its
     * country code is the fallback when the server's country is not known.
     */
    private CountryBean countryBean;
    private TextView register2_next;
    private SharedPreferences session;
    /**
     * Blocking loading dialog for the login request; it is created only in setUpListeners, so
     * every show or dismiss in this class relies on that having run first.
     */
    private Dialog exitDialog;

    /**
     * Optional extra that is passed on to MainActivity after login when it is non-empty.
     */
    private String notiDid;

    /**
     * Package-visible so VerifyImageCallback can create it lazily; receiveVerifyImage only
     * refreshes its image when it already exists.
     */
    VerifyImageDialog verifyImageDialog;

    /**
     * -1 means the screen has not been paused yet, which makes onResume skip its catch-up on the
     * first resume.
     */
    long pauseTime = -1;
    long resumeTime;
    /**
     * Time passed in by the previous screen; it is sent with both the login success event and the
     * login failure event.
     */
    private long startTime;

    @Override
    protected String getCountryCode() {
        // Returns null when the intent carried no country.
        return countryBean != null ? countryBean.getCountryCode() : null;
    }

    /**
     * Response handler for a code-send request: success starts the same 180-second button lockout
     * as the other send paths, and failure only closes the loading dialog.
     */
    private VerifySendApiHandler verifySendApiHandler = new VerifySendApiHandler(this) {
        @Override
        public void onSuccess(String requestCode, String data) {
            exitDialog.dismiss();
            codeTime = 180;
            tvLoginCode.setEnabled(false);
            tvLoginCode.setBackground(getResources().getDrawable(R.drawable.button_code_press));
            tvLoginCode.setTextColor(getResources().getColor(R.color.channel_free_text));
            ToastUtil.showToast(CodeLoginActivity.this, getString(R.string.get_verify_code_suc));
        }

        @Override
        public boolean onFailed(String requestCode, String data) {
            exitDialog.dismiss();
            return true;
        }

    };

    /**
     * 获取验证码状态查询
     */
    private Handler loginCodeHandler = new Handler() {
        // Expects msg.obj to be the raw response text. Status "0" counts as success and status "1"
        // as failure, and on failure the data value picks the message: for example, status "1"
        // with data "4" shows the image-code error. Any unlisted value shows the generic
        // server-data message.
        public void handleMessage(Message msg) {
            exitDialog.dismiss();
            String resultResponse = (String) msg.obj;
            if (resultResponse == null || resultResponse.length() == 0) {
                ToastUtil.showToast(CodeLoginActivity.this, getString(R.string.server_data_exception));
                return;
            }
            String strCode = LoginDataUtils.getData(resultResponse);
            String strStatus = LoginDataUtils.getCode(resultResponse);
            if ("0".equals(strStatus)) {
                exitDialog.dismiss();
                codeTime = 180;
                tvLoginCode.setEnabled(false);
                tvLoginCode.setBackground(getResources().getDrawable(R.drawable.button_code_press));
                tvLoginCode.setTextColor(getResources().getColor(R.color.channel_free_text));
                ToastUtil.showToast(CodeLoginActivity.this, getString(R.string.get_verify_code_suc));
            } else if ("1".equals(strStatus)) {
                if ("1".equals(strCode)) {
                    ToastUtil.showToast(CodeLoginActivity.this, getResources().getString(R.string.param_error));
                } else if ("2".equals(strCode)) {
                    ToastUtil.showToast(CodeLoginActivity.this, getResources().getString(R.string.phone_form_error));
                } else if ("3".equals(strCode)) {
                    ToastUtil.showToast(CodeLoginActivity.this, getResources().getString(R.string.error_code_expired));
                } else if ("4".equals(strCode)) {
                    ToastUtil.showErrorToast(mContext, getString(R.string.image_code_erro));
                } else if ("5".equals(strCode)) {
                    ToastUtil.showToast(CodeLoginActivity.this, getResources().getString(R.string.phone_not_exist));
                } else if ("6".equals(strCode)) {
                    ToastUtil.showToast(CodeLoginActivity.this, getResources().getString(R.string.login_third_has_send));
                } else {
                    ToastUtil.showToast(CodeLoginActivity.this, getString(R.string.server_data_exception));
                }
            } else {
                ToastUtil.showToast(CodeLoginActivity.this, getString(R.string.server_data_exception));
            }
        }
    };


    /**
     * 计时器
     */
    private Runnable codeRuna = new Runnable() {
        @Override
        public void run() {
            // Sends the current count and then decrements it, so a count of 180 shows "180 s"
            // first. The runnable reposts itself every second and keeps running at zero, where
            // each tick just resets the button, until onPause removes it.
            Message msg = new Message();
            msg.what = codeTime--;
            timerHandler.sendMessage(msg);
            handler.postDelayed(codeRuna, 1000);
        }
    };

    /**
     * Handler created on the activity's main thread; it carries the once-a-second codeRuna posts.
     */
    Handler handler = new Handler();

    private Handler timerHandler;
    /**
     * Message 610 runs Login with the stored username and code; message 609 closes the loading
     * dialog and reports a server data error.
     */
    private Handler urlHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 610:
                    Login(username, code);
                    break;
                case 609:
                    exitDialog.dismiss();
                    ToastUtil.showToast(CodeLoginActivity.this, getString(R.string.server_data_exception));
                    break;
            }
        }
    };
    /**
     * Latest decoded image code, shared with VerifyImageCallback and returned to the dialog
     * through onVerifyCode.
     */
    Bitmap bitmap;

    @Override
    protected String getHelpDeskDid() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_code_login;
    }

    @Override
    public void setUpView() {
        applyAndroid16EdgeToEdge(R.color.gray_less, true);
        // Default preferences that Login writes the session flags into.
        session = PreferenceManager.getDefaultSharedPreferences(this);
        notiDid = getIntent().getStringExtra("notiDid");
        countryBean = getIntent().getParcelableExtra("countryBean");
        // Defaults to 0 when the extra is absent.
        startTime = getIntent().getLongExtra("start_time", 0);
        findView();
        // Starts the ticker at once; while codeTime is still 0, the first tick only puts the
        // button into its enabled state.
        initTimeHandler();
    }

    /**
     * 请求图形验证码
     */
    final void receiveVerifyImage() {
        // A fresh id is made for each request and kept in the uuid field, so LoginCode sends the
        // same id that the image was issued for.
        uuid = MacAddressUtil.getUUID();
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        EasyHttp.getInstance().get(mContext, HttpConst.getUrl(HttpConst.Account.GET_IMAGE_CODE),
                params, new EasyLoadingCallback(mCommonDialog) {
                    @Override
                    public void onSuccess(String resultResponse) {
                        String data = LoginDataUtils.getData(resultResponse);
                        if (!TextUtils.isEmpty(data)) {
                            // Uses the second comma-separated part of the data, which follows the
                            // first comma, and decodes it from Base64 into the bitmap.
                            String replaceUrl = data.split(",")[1];
                            byte[] decodeByte = Base64.decode(replaceUrl, Base64.DEFAULT);
                            bitmap = BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);
                            // This method never creates the dialog, so when none exists the new
                            // image is only kept in bitmap.
                            if (verifyImageDialog != null) {
                                verifyImageDialog.setImgCode(bitmap);
                            }
                        } else {
                            showToast(R.string.server_data_exception);
                        }
                    }
                });
    }

    private void findView() {
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        iv_verify_image = (ImageView) findViewById(R.id.iv_verify_image);
        tvLoginCode = (TextView) findViewById(R.id.login_code_tv);
        et_phone = (EditText) findViewById(R.id.et_login_name);
        et_image_code = (EditText) findViewById(R.id.et_image_code);
        et_login_code = (EditText) findViewById(R.id.et_login_code);
        register2_next = (TextView) findViewById(R.id.register2_next);
        setCommonTitle(R.string.phoneLogin);

        //监听器初始化
        iv_refresh.setOnClickListener(this);
        tvLoginCode.setOnClickListener(this);
        register2_next.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Taps that DoubleClickAble counts as a fast repeat are dropped.
        if(!DoubleClickAble.isFastDoubleClick()){
            int vid = view.getId();
            if (vid == R.id.register2_next) {
                // checkInput runs first and fills username; because of &&, the code field is read
                // only after the phone number passes.
                if (checkInput() && checkCode()) {
                    exitDialog.show();
                    Login(username, code);
                }
            } else if (vid == R.id.login_code_tv) {
                if (checkInput()) {
                    showVerifyCodeDialog();
                }
            } else if (vid == R.id.iv_refresh) {
                receiveVerifyImage();
            }
        }

    }

    private void showVerifyCodeDialog() {
        // The common loading dialog stays up until the SDK reports success or failure.
        showCommonDialog();
        String sn = "YOUR_APP_SN";
        // Reads the area code from countryBean, which comes only from the launching intent.
        DevicesManage.getInstance().getPhoneCodeV1(
                this,
                sn,
                "",
                1,
                username,
                3, countryBean.getAreaCode(),
                HttpConst.getUrl(HttpConst.Account.GET_CT_KEY),
                new PhoneCodeCallback() {

                    @Override
                    public void onVerify(String key, String ct) {

                    }

                    @Override
                    public void onSuccess() {
                        dismissCommonDialog();
                        // The button and dialog changes are applied on the UI thread through
                        // runOnUiThread.
                        CodeLoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                codeTime = 180;
                                tvLoginCode.setEnabled(false);
                                tvLoginCode.setBackground(getResources().getDrawable(R.drawable.button_code_press));
                                tvLoginCode.setTextColor(getResources().getColor(R.color.channel_free_text));
                                SmsSuccessDialog.show(CodeLoginActivity.this, username, false);
                            }
                        });
                    }

                    @Override
                    public void onFail(int errorCode, String description) {
                        dismissCommonDialog();
                        String errMsg = HttpError.getErrorMsg(mContext, errorCode, "", description);
                        // Error 2102 opens the register prompt through mCmdHandler instead of a
                        // toast; other errors show a toast only when HttpError yields a message.
                        if (errorCode == 2102) {//手机号未注册
                            mCmdHandler.post(() -> showRegisterDialog());
                        } else if (!TextUtils.isEmpty(errMsg)) {
                            ToastUtil.showToast(mContext, errMsg);
                        }
                    }
                });
    }

    private void showRegisterDialog() {
        // Back presses and outside taps cannot close this prompt; only its two buttons do.
        CustomDialogFullScreen customDialogFullScreen = new CustomDialogFullScreen(mContext, R.style.common_dialog, R.layout.dialog_goto_register);
        customDialogFullScreen.setCanceledOnTouchOutside(false);
        customDialogFullScreen.setCancelable(false);
        customDialogFullScreen.show();
        TextView gotoRegister = (TextView) customDialogFullScreen.findViewById(R.id.dialog_goto_register);
        TextView cancel = (TextView) customDialogFullScreen.findViewById(R.id.dialog_cancel);
        gotoRegister.setOnClickListener(v -> {
            customDialogFullScreen.dismiss();
            // Opens ForgetPasswordActivity with TAG_REGISTER, serviceArea 1 and the typed number
            // as extras.
            Intent intent = new Intent(CodeLoginActivity.this, ForgetPasswordActivity.class);
            intent.putExtra("serviceArea", 1);
            intent.putExtra("TAG", "TAG_REGISTER");
            intent.putExtra("username", username);
            startActivity(intent);
        });
        cancel.setOnClickListener(v -> customDialogFullScreen.dismiss());
    }

    private boolean checkCode() {
        code = et_login_code.getText().toString();
        // Any non-empty text passes, including spaces; no length or digit rule is applied.
        if (code != null && code.length() > 0) {
            return true;
        }
        ToastUtil.showToast(this, getResources().getString(R.string.input_verify_code));
        return false;
    }

    /**
     * 验证码等登录接口请求
     */
    private void Login(final String username, String code) {
        // phoneId and advertId are sent only when PhoneIdUtil has a non-empty value.
        Map<String, Object> params = new HashMap<>();
        params.put("sn", "YOUR_APP_SN");
        params.put("account", username);
        params.put("phoneCode", code);
        params.put("source", 1);
        params.put("clientVersion", SystemUtils.getVersionName(mContext));
        if (!TextUtils.isEmpty(PhoneIdUtil.getPhoneId())) {
            params.put("phoneId", PhoneIdUtil.getPhoneId());
        }
        if (!TextUtils.isEmpty(PhoneIdUtil.getAdvertId())) {
            params.put("advertId", PhoneIdUtil.getAdvertId());
        }

        EasyHttp.getInstance().postJson(this, HttpConst.getUrl(HttpConst.Account.USER_LOGIN_PHONE),
                params, new EasyLoadingCallback(exitDialog) {
                    @Override
                    public void onSuccess(String resultResponse) {
                        // The token is saved before the body is parsed, so it is stored even if
                        // the parsing below fails.
                        UserUtil.saveToken(mContext, resultResponse);
                        String data = LoginDataUtils.getData(resultResponse);
                        try {
                            SharedPreferences.Editor editor = session.edit();
                            editor.putBoolean("isCodeLogin", true); // 是验证码登录的用户
                            editor.putString("cloud_local", "cloud");
                            editor.putBoolean("autoLogin", true);
                            editor.putInt("serviceArea", 1);
                            // The chosen country is saved through SharedPreferenceUtil, outside
                            // this editor, so it is stored even when later parsing fails.
                            SharedPreferenceUtil.updateCurCountry(mContext, countryBean);
                            editor.putBoolean("thirdLogin", false);
                            JSONObject jsonObj = new JSONObject(data);
                            // country is read with getString, so a response without it throws
                            // JSONException and jumps to the catch below: none of this editor's
                            // values are committed and no navigation happens.
                            String country = jsonObj.getString("country");
                            String storeKey = jsonObj.optString("storeKey");
                            String userAccount = jsonObj.optString("account");
                            editor.putLong("create_time_" + userAccount, jsonObj.optLong("createTime"));
                            // -1 marks a missing id. Only positive ids are stored under
                            // "<account>_userId", but qtSignIn below still receives the value, so
                            // a missing id is sent as "-1".
                            long userId = jsonObj.optLong("userId", -1);

                            editor.putInt("dealerId", jsonObj.optInt("dealerId", 1));//经销商ID
                            if (userId > 0) {
                                editor.putLong(userAccount + "_userId", userId);
                            }
                            // A country value of "0" or an empty value is stored as an empty area
                            // code.
                            if (!TextUtils.isEmpty(country) && !"0".equals(country)) {
                                editor.putString("login_areaCode", country);
                            } else {
                                editor.putString("login_areaCode", "");
                            }
                            String pwd = "";
                            // If decoding throws, pwd stays empty, and that empty value is what
                            // gets saved and passed to obsLogin.
                            try {
                                pwd = DevicesManage.getInstance().decodeServerData(storeKey, "YOUR_DECODE_KEY");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SecureCredentialUtil.getInstance(mContext).saveCredentials(userAccount, pwd);
                            try {
                                country = jsonObj.optString("country", "");
                                // When CountryUtils does not know the server's country, the
                                // country chosen on the previous screen is given to ObsServerApi
                                // instead; the server value is saved under "<account>_country" in
                                // both cases.
                                CountryBean countryTemp = CountryUtils.getCountryByCountryCode(mContext,
                                        country);
                                if (countryTemp == null) {
                                    ObsServerApi.setCountry(mContext, countryBean.getCountryCode());
                                }
                                editor.putString(userAccount + "_country", country);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // commit writes synchronously, so these values are stored before the
                            // calls below run.
                            editor.commit();

                            QtInitConfig.getInstance().qtSignIn(String.valueOf(userId));
                            obsLogin(country, userAccount, pwd);
                            ObsServerApi.getConfig(mContext, country);

                            // The event label depends on whether CustomEventUtil treats the
                            // entered name as an email.
                            LoginEventUtil.loginClickEventSuccess("登录", CustomEventUtil.isEmail(username) ? "邮箱" : "手机号", "验证码登录", startTime);
                            Intent intent = new Intent(CodeLoginActivity.this, MainActivity.class);
                            if (notiDid != null && notiDid.length() > 0) {
                                intent.putExtra("notiDid", notiDid);
                            }
                            // Closes every activity that ActivityCollector tracks before
                            // MainActivity starts.
                            ActivityCollector.finishAll();
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public boolean onFail(int errorCode, String errorMsg) {
                        // Records the failure with the same labels and start time as the success
                        // event, then leaves the error handling to the base callback.
                        LoginEventUtil.loginClickEventFail("登录", CustomEventUtil.isEmail(username) ? "邮箱" : "手机号", "验证码登录", startTime, errorMsg);
                        return super.onFail(errorCode, errorMsg);
                    }
                });
    }

    /**
     * Fetches the ObsServerApi config for the country. Only once its URL is ready does it log in
     * with the stored account and password and then run MsgApi.login; the failure and third-party
     * callbacks do nothing.
     */
    private void obsLogin(String country, String userAccount, String userPwd) {
        ObsServerApi.getCloudUpdateServerInfo();
        ObsServerApi.getConfig2(
                mContext,
                country,
                new ObsCallback() {
                    @Override
                    public void onFailed(int errorCode, String msg) {
                    }

                    @Override
                    public void obsThirdLoginSuccess() {
                    }

                    @Override
                    public void obsGetUrlSuccess() {
                        super.obsGetUrlSuccess();
                        ObsServerApi.obsLoginByCallback(
                                "YOUR_APP_SN", userAccount,
                                userPwd, null);
                        MsgApi.login(mContext);
                    }
                });
    }

    /**
     * 检查输入是否正确
     *
     * @return 正确返回true , 反之false
     */
    private boolean checkInput() {
        // 1.用户名合法性检查
        username = et_phone.getText().toString().replaceAll(" ", "");
        // Spaces are removed before filtering, so "150 1234 5678" is checked as "15012345678".
        username = UserUtil.filterUsername(username);
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToast(this, getResources().getString(R.string.login_phone));
            return false;
        }
        //事先准备好的校验规则
        if (!RegexUtil.matches(CODE_REGEX1, username)) {
            ToastUtil.showToast(this, getResources().getString(R.string.phone_form_error));
            return false;
        }
        return true;
    }

    /**
     * Accepts exactly 11 digits with an allowed three-digit prefix: "15012345678" passes because 0
     * fits 15[0-35-9], while "15412345678" fails because 4 is excluded.
     */
    private static final String CODE_REGEX1 = "^(13[0-9]|14[01456879]|15[0-35-9]|16[2567]|17[0-8]|18[0-9]|19[0-35-9])\\d{8}$";

    /**
     * Id of the last requested image code; LoginCode pairs it with the typed answer.
     */
    private String uuid = "";

    /**
     * 检查发送验证码是否成功
     */
    final void LoginCode(String username, String imgCode) {
        // Sends the number with the image answer, the uuid from receiveVerifyImage and a fixed
        // area code "86", so the image must have been fetched first.
        ErpServerApi.getVerificationCode(mContext, username, imgCode, uuid, "86", 3, new EasyLoadingCallback(mCommonDialog) {
            @Override
            public void onSuccess(String resultResponse) {
                // On success the image dialog closes and the button locks for 180 seconds.
                if (verifyImageDialog != null) {
                    verifyImageDialog.dismiss();
                }
                codeTime = 180;
                tvLoginCode.setEnabled(false);
                tvLoginCode.setBackground(getResources().getDrawable(R.drawable.button_code_press));
                tvLoginCode.setTextColor(getResources().getColor(R.color.channel_free_text));
                showToast(R.string.verify_image_code);
            }

            @Override
            public boolean onFail(int errorCode, String errorMsg) {
                // A rejected answer fetches a new image, which also replaces uuid, so the next try
                // is checked against the new image.
                receiveVerifyImage();
                return false;
            }
        });


    }

    /**
     * 计数器
     */
    int codeTime = 0;

    /**
     * codeTime holds the seconds left before another code may be requested, and every send path
     * sets it to 180. After the ticks show "180 s" down to "1 s", the next tick of 0 re-enables
     * the button.
     */
    private void initTimeHandler() {
        timerHandler = new Handler() {
            public void handleMessage(Message msg) {
                // A non-positive count resets codeTime to 0 and restores the enabled button; any
                // other count is shown as text, for example "42 s".
                if (msg.what <= 0) {
                    codeTime = 0;
                    tvLoginCode.setText(getResources().getString(R.string.get_verify_code));
                    tvLoginCode.setBackground(getResources().getDrawable(R.drawable.button_code_normal));
                    tvLoginCode.setTextColor(getResources().getColor(R.color.get_code));
                    tvLoginCode.setEnabled(true);
                } else {
                    tvLoginCode.setText(msg.what + " s");
                }
            }
        };
        handler.postDelayed(codeRuna, 1000);
    }

    @Override
    public void setUpListeners() {
        // Built once; later calls keep the existing dialog.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        QtInitConfig.getInstance().onPageEnd("login_verification_code_pg");
        // The ticker stops while the screen is paused; onResume subtracts the paused time instead.
        handler.removeCallbacks(codeRuna);
        pauseTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        QtInitConfig.getInstance().onPageStart("login_verification_code_pg");
        if (pauseTime != -1) {
            resumeTime = System.currentTimeMillis();
            long interval = resumeTime - pauseTime;
            // Whole elapsed seconds are subtracted. Paused at 100 and away for 25,400 ms leaves
            // 75, which is shown as "75 s" and ticks again; away for 120 s gives -20, which is
            // clamped to 0 and enables the button.
            codeTime -= interval / 1000;
            if (codeTime <= 0) {
                codeTime = 0;
                tvLoginCode.setText(getResources().getString(R.string.get_verify_code));
                tvLoginCode.setBackground(getResources().getDrawable(R.drawable.button_code_normal));
                tvLoginCode.setTextColor(getResources().getColor(R.color.get_code));
                tvLoginCode.setEnabled(true);
            } else {
                tvLoginCode.setText(codeTime + " s");
                handler.postDelayed(codeRuna, 1000);
            }
        }
    }
}
