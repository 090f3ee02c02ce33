/*
 * Lets a user finish a third-party sign-up by binding a phone number or email address: the user
 * asks for a verification code, types it, and the activity registers the account, logs in and
 * opens the main screen. setUpView reads the intent extras and starts a one-second ticker. onClick
 * validates the input and then either sends a code or runs thirdEnroll, whose success leads into
 * thirdLogin; that method stores the session data and, on some servers, runs an extra cloud login.
 * The shared codeTime field drives the get-code button's cooldown: the ticker lowers it and
 * onResume adjusts it for time spent paused.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.core.utils.ValidateUtil;
import com.welteren.gcd10000.core.P2PInterface.PhoneCodeCallback;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.login.ObsCallback;
import com.velleno.p6slite.dialog.SmsSuccessDialog;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyHttpClient;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.EasyLoginCallback;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.HttpError;
import com.velleno.p6slite.http.manager.MsgApi;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.CountryUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.MacAddressUtil;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.PhoneIdUtil;
import com.velleno.p6slite.utils.SecureCredentialUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.SystemUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdEnrollActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_image_code;
    private ImageView iv_refresh, iv_verify_image;
    private EditText et_phone, et_login_code, et_image_code;
    /**
     * Package-private, like codeTime, so that helper classes in this package can start the
     * cooldown on this button.
     */
    TextView tvLoginCode;
    private TextView register2_next;
    private Dialog exitDialog;
    private String username = "";
    private String phone = "";
    private String code = "";
    /**
     * Seconds left before another code may be requested: sending a code sets it to 180, the ticker
     * lowers it once a second, and zero or less means the button is usable again.
     */
    int codeTime = 0;
    private SharedPreferences session;
    private String password = "";
    private String loginCatalog;
    private String loginType;
    private String notiDid;
    //当前服务国家
    private int serviceArea = 1;
    private long startTime;
    private Handler timerHandler;
    private String uuid;
    private String iamgeCode;
    private CountryBean countryBean;
    private Bitmap bitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_third_enroll;
    }


    @Override
    protected String getHelpDeskDid() {
        return null;
    }

    @Override
    public void setUpView() {
        session = PreferenceManager.getDefaultSharedPreferences(this);
        // Username and password come from the launching screen; both are saved as credentials
        // after login, and username is sent as attr2 to both enroll and login.
        notiDid = getIntent().getStringExtra("notiDid");
        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        loginType = getIntent().getStringExtra("login_type");
        loginCatalog = getIntent().getStringExtra("login_catalog");
        startTime = getIntent().getLongExtra("start_time", 0);
        serviceArea = ErpCustom.ServiceArea;
        // The CountryBean extra is required: it is dereferenced at once and supplies the area
        // code, phone pattern and SMS flag used by every later step.
        countryBean = getIntent().getParcelableExtra("CountryBean");
        // Picking the country named Other switches the screen to email-only mode, so checkInput
        // accepts only an email address and the field hint asks for one.
        if ("Other".equalsIgnoreCase(countryBean.getCountryName())){
            countryBean.setSms(false);
        }
        findView();
        // Starts the cooldown ticker now; it keeps running for the activity's whole life, not only
        // after a code has been sent.
        initTimeHandler();
    }

    @Override
    public void setUpListeners() {
        // exitDialog is the blocking dialog shown while enrolling and logging in; it cannot be
        // cancelled, so only the request callbacks close it.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
    }

    @Override
    protected String getCountryCode() {
        return countryBean != null ? countryBean.getCountryCode() : null;
    }

    //接收图形验证码
    private void receiveVerifyImage(){
        // Each refresh makes a new uuid, keeps it in the field and sends it with the image
        // request.
        uuid= MacAddressUtil.getUUID();
        Map<String, Object> map = new HashMap<>();
        map.put("uuid", uuid);
        EasyHttp.getInstance().get(mContext, HttpConst.getUrl(HttpConst.Account.GET_IMAGE_CODE), map, new EasyLoadingCallback(mCommonDialog) {
            @Override
            public void onSuccess(String s) {
                String data = LoginDataUtils.getData(s);
                if (!TextUtils.isEmpty(data)) {
                    // The data is split on commas and element 1, the text after the first comma,
                    // is Base64-decoded into image bytes, so the response must contain a comma for
                    // that index to exist.
                    String[] imageCodeImageUrl = data.split(",");
                    byte[] bytes = Base64.decode(imageCodeImageUrl[1], Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    iv_verify_image.setImageBitmap(bitmap);
                }else {
                    showToast(R.string.server_data_exception);
                }
            }
        });
    }

    private void findView() {
        ll_image_code = findViewById(R.id.ll_image_code);
        iv_refresh = findViewById(R.id.iv_refresh);
        iv_verify_image = findViewById(R.id.iv_verify_image);
        tvLoginCode = findViewById(R.id.login_code_tv);
        et_phone = findViewById(R.id.et_login_name);
        et_image_code = findViewById(R.id.et_image_code);
        // On isServerChina servers the image-code field uses the number keypad.
        if (ErpCustom.isServerChina()) {
            et_image_code.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (!countryBean.isSms()){
            et_phone.setHint(getResources().getString(R.string.input_email));
        }
        et_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable inputContetn) {
            }
        });
        et_login_code = findViewById(R.id.et_login_code);
        register2_next = findViewById(R.id.register2_next);

        setCommonTitle(R.string.login_third_title);

        iv_refresh.setOnClickListener(this);
        tvLoginCode.setOnClickListener(this);
        et_login_code.setOnClickListener(this);
        register2_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are ignored, so a double tap cannot send
        // two code requests or two enroll requests.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.login_code_tv:
                // checkInput refreshes the phone field, so the cleaned value is the one sent; text
                // containing @ gets an email code and anything else gets an SMS code, even when
                // the country supports SMS.
                if (checkInput()) {
                    if (phone.contains("@")){
                        EmailCode(phone);
                        return;
                    }
                    code(phone);
                }
                break;
            case R.id.iv_refresh:
                receiveVerifyImage();
                break;
            case R.id.register2_next:
                // Both checks refresh the phone and code fields before thirdEnroll reads them; the
                // dialog shown here stays up through both enroll and login and is closed in
                // thirdLogin's callbacks.
                if (checkInput() && checkCode()) {
                    exitDialog.show();
                    thirdEnroll(username, phone, code);
                }
                break;
        }
    }

    private void thirdEnroll(String username, String loginAccount, String code) {
        // account is the cleaned phone or email, attr2 is the username from the intent, mid falls
        // back to the default constant when none is stored, and areaCode and country come from the
        // selected CountryBean.
        Map<String, Object> params = new HashMap<>();
        params.put("sn", "YOUR_APP_SN");
        params.put("account", loginAccount);
        params.put("mid", getSpString("mid", HttpConst.WELTEREN_MID));
        params.put("code", code);
        params.put("attr2", username);
        params.put("areaCode", countryBean.getAreaCode());
        params.put("country", countryBean.getCountryCode());
        EasyHttp.getInstance().postJson(mContext, HttpConst.getUrl(HttpConst.Account.USER_ENROLL_THIRD),
                params, new EasyLoadingCallback(exitDialog) {

                    @Override
                    public void onSuccess(String s) {
                        // A successful enrollment leads straight into login with the same
                        // username.
                        thirdLogin();
                    }
                });
    }

    private boolean checkCode() {
        // Any non-empty text passes here; whether the code is correct is left to the server.
        code = et_login_code.getText().toString();
        if (code == null || code.length() <= 0) {
            ToastUtil.showToast(this, getString(R.string.input_verify_code));
            return false;
        }
        return true;
    }

    private boolean checkInput() {
        // Spaces are removed before filtering, so an input of 7911 123456 with area code 44 is
        // checked as 447911123456 against the country's phone pattern.
        phone = et_phone.getText().toString();
        phone = phone.replaceAll(" ", "");
        phone = UserUtil.filterUsername(phone);
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(this, getString(R.string.login_name));
            return false;
        }
        // In SMS mode an input passes if it matches either the phone pattern with the area code in
        // front or the email pattern; the error toast is chosen only by whether the text contains
        // @.
        if (countryBean.isSms()) {
            if (!ValidateUtil.check(countryBean.getPhoneRegular(), countryBean.getAreaCode() + phone) &&
                    !ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", phone)) {
                if (phone.contains("@")){
                    ToastUtil.showToast(this, getString(R.string.email_fmt_error));
                }else {
                    ToastUtil.showToast(this, getString(R.string.phone_form_error));
                }
                return false;
            }
        } else {
            // Without SMS support, only an email address is accepted.
            if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", phone)) {
                ToastUtil.showToast(this, getString(R.string.email_fmt_error));
                return false;
            }
        }
        ErpCustom.isServerChina();
        return true;
    }

    private void EmailCode(String email){
        ErpServerApi.sendEmail(mContext, email, 0, new EasyLoadingCallback(mCommonDialog) {
            @Override
            public void onSuccess(String s) {
                // 180 one-second ticks give a three-minute wait; the button stays disabled and
                // greyed until the ticker counts back to zero.
                codeTime = 180;
                tvLoginCode.setEnabled(false);
                tvLoginCode.setBackground(getResources().getDrawable(R.drawable.button_code_press));
                tvLoginCode.setTextColor(getResources().getColor(R.color.channel_free_text));
                SmsSuccessDialog.show(ThirdEnrollActivity.this, email, true);
            }
        });
    }
    private void code(String username) {
        // The common dialog is shown before the request, and both the success and failure
        // callbacks dismiss it.
        showCommonDialog();
        DevicesManage.getInstance().getPhoneCodeV1(this, "YOUR_APP_SN","", 1, username
                ,6, countryBean.getAreaCode(), HttpConst.getUrl(HttpConst.Account.GET_CT_KEY), new PhoneCodeCallback() {
            @Override
            public void onSuccess() {
                dismissCommonDialog();
                // runOnUiThread makes the button and dialog updates run on the main thread,
                // whatever thread delivers this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        codeTime = 180;
                        tvLoginCode.setEnabled(false);
                        tvLoginCode.setBackground(getResources().getDrawable(R.drawable.button_code_press));
                        tvLoginCode.setTextColor(getResources().getColor(R.color.channel_free_text));
                        SmsSuccessDialog.show(ThirdEnrollActivity.this, username, false);
                    }
                });
            }


            @Override
            public void onFail(int errorCode, String msg) {
                dismissCommonDialog();
                String errorMsg = HttpError.getErrorMsg(mContext, errorCode, "", msg);
                // Only a non-empty mapped message is shown, so some errors produce no toast.
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.showToast(mContext, errorMsg);
                }
            }

            @Override
            public void onVerify(String key, String token) {

            }
        });
    }

    /**
     * Sends the current codeTime to timerHandler, then lowers it by one and reposts itself a
     * second later. From 180 the label runs 180 s, 179 s and so on until a message of 0 resets the
     * button; while idle, every tick carries 0 and applies the idle state again.
     */
    private Runnable codeRuna = new Runnable() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = codeTime--;
            timerHandler.sendMessage(message);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Schedules codeRuna; it is created during field setup, so it is bound to the thread that
     * builds the activity.
     */
    Handler handler = new Handler();

    private void startActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        if (notiDid != null && notiDid.length() > 0) {
            intent.putExtra("notiDid", notiDid);
        }

        // ActivityCollector.finishAll runs before MainActivity is launched; notiDid is passed on
        // only when it is non-empty.
        ActivityCollector.finishAll();
        startActivity(intent);
    }

    private void thirdLogin() {
        Map<String, Object> params = new HashMap<>();
        params.put("sn", "YOUR_APP_SN");
        params.put("attr2", username);
        params.put("source", 1);
        params.put("clientVersion", SystemUtils.getVersionName(mContext));
        // The device id and advertising id are sent only when they are available.
        if (!TextUtils.isEmpty(PhoneIdUtil.getPhoneId())) {
            params.put("phoneId", PhoneIdUtil.getPhoneId());
        }
        if (!TextUtils.isEmpty(PhoneIdUtil.getAdvertId())) {
            params.put("advertId", PhoneIdUtil.getAdvertId());
        }
        EasyHttp.getInstance().postJson(mContext, HttpConst.getUrl(HttpConst.Account.USER_LOGIN_THIRD), params, new EasyLoginCallback(null) {
            @Override
            public void onSuccess(Response response, String dataStr) {
                exitDialog.dismiss();
                // The token is saved from the full response before dataStr is cut down to its data
                // part.
                UserUtil.saveToken(mContext, dataStr);
                dataStr = LoginDataUtils.getData(dataStr);
                SharedPreferences.Editor editor = session.edit();
                SecureCredentialUtil.getInstance(mContext).saveCredentials(username, password);
                editor.putString("cloud_local", "cloud");
                editor.putBoolean("autoLogin", true);
                editor.putBoolean("thirdLogin", true);
                editor.putBoolean("isCodeLogin", false);
                // account is first set to the typed phone or email, and is overwritten below by
                // the server's account when the response parses.
                editor.putString("account", phone);
                editor.putInt("serviceArea", serviceArea);
                SharedPreferenceUtil.updateCurCountry(mContext, countryBean);
                try {
                    JSONObject obj = new JSONObject(dataStr);
                    String account = obj.getString("account");
                    editor.putLong("create_time_" + account, obj.optLong("createTime"));
                    editor.putString("account", account);
                    try {
                        String areaCode = obj.getString("areaCode");
                        // An empty or "0" area code is stored as an empty string.
                        editor.putString("login_areaCode", TextUtils.isEmpty(areaCode) || "0".equals(areaCode) ? "" : areaCode);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // userId defaults to -1 and is saved under username_userId only when it is
                    // positive; dealerId defaults to 1.
                    long userId = obj.optLong("userId", -1L);
                    int dealerId = obj.optInt("dealerId", 1);
                    editor.putInt("dealerId", dealerId);
                    if (userId > 0) {
                        editor.putLong(username + "_userId", userId);
                    }
                    String country = "";
                    try {
                        country = obj.optString("country", "");
                        // If the server's country is not known locally, the selected country's
                        // code is passed to ObsServerApi.setCountry instead, while the raw server
                        // value is still saved.
                        if (CountryUtils.getCountryByCountryCode(mContext, country) == null) {
                            ObsServerApi.setCountry(mContext, countryBean.getCountryCode());
                        }
                        editor.putString(username + "_country", country);// 登录成功保存当前的country
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // commit writes at once, so the session values are stored before MainActivity
                    // starts; if the JSON fails to parse, the catch skips this commit and the
                    // navigation, and the dialog is already closed.
                    editor.commit();
                    QtInitConfig.getInstance().qtSignIn(String.valueOf(userId));
                    // isServerEuropeOrYL and isServerAmerica servers take the login token from the
                    // response header.
                    if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                        EasyHttpClient.EALoginToken(response.header("token"));
                    }

                    // isServerChina and isServerSgp servers also run the cloud login, using the
                    // selected country when the server sends none or the text null.
                    if (ErpCustom.isServerChina() || ErpCustom.isServerSgp()) {
                        obsThirdLogin(TextUtils.isEmpty(country) || "null".equals(country) ?
                                countryBean.getCountryCode() : country, username, account);
                        ObsServerApi.getConfig(mContext,country);
                    }
                    startActivity();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int status, String errorMsg) {
                // On failure, the dialog opened in onClick is closed before the default error
                // handling runs.
                exitDialog.dismiss();
                return super.onFail(status, errorMsg);
            }
        });
    }

    private void obsThirdLogin(String country, String username, String account) {
        ObsServerApi.getCloudUpdateServerInfo();
        // Once getConfig2 reports the URL, the cloud third login and the message login run; the
        // failure and login-success callbacks do nothing.
        ObsServerApi.getConfig2(mContext, country, new ObsCallback() {
            @Override
            public void obsGetUrlSuccess() {
                super.obsGetUrlSuccess();
                ObsServerApi.obsThirdLoginByCallback("YOUR_APP_SN", username, account, null);
                MsgApi.login(mContext);
            }

            @Override
            public void obsThirdLoginSuccess() {
            }

            @Override
            public void onFailed(int errorCode, String msg) {
            }
        });
    }

    private void initTimeHandler() {

        // Turns each tick into the button state: a value of 0 or less restores the get-code text,
        // style and enabled state, and any other value shows the seconds left.
        timerHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (msg.what <= 0) {
                    codeTime = 0;
                    tvLoginCode.setText(getResources().getString(R.string.get_verify_code));
                    tvLoginCode.setBackground(getResources().getDrawable(R.drawable.button_code_normal));
                    tvLoginCode.setTextColor(getResources().getColor(R.color.get_code));
                    tvLoginCode.setEnabled(true);
                    return;
                }
                tvLoginCode.setText(msg.what + " s");
            }
        };

        // The first tick runs one second after setup.
        handler.postDelayed(codeRuna, 1000);
    }

    /**
     * -1 means the activity has not been paused yet, so the first onResume skips the catch-up.
     */
    long pauseTime = -1;
    long resumeTime;

    @Override
    protected void onPause() {
        super.onPause();
        // The tick is removed while paused and onResume posts it again; without the removal, two
        // running copies would make the countdown go twice as fast.
        handler.removeCallbacks(codeRuna);
        pauseTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pauseTime != -1) {
            resumeTime = System.currentTimeMillis();
            // Time spent paused is subtracted in whole seconds: with 120 left and a 50.7 s pause,
            // 120 - 50 = 70, shown as 70 s.
            codeTime = codeTime - (int) ((resumeTime - pauseTime) / 1000);
            // If the wait ran out during the pause, the idle button state is applied here
            // directly.
            if (codeTime <= 0) {
                codeTime = 0;
                tvLoginCode.setText(getResources().getString(R.string.get_verify_code));
                tvLoginCode.setBackground(getResources().getDrawable(R.drawable.button_code_normal));
                tvLoginCode.setTextColor(getResources().getColor(R.color.get_code));
                tvLoginCode.setEnabled(true);
                return;
            }
            tvLoginCode.setText(codeTime + " s");
            handler.postDelayed(codeRuna, 1000);
        }
    }

}
