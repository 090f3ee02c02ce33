/*
 * Serves both password recovery and, when the "TAG" extra is "TAG_REGISTER", registration, which
 * adds an agreement checkbox and links. The country, taken from the locale or picked in
 * SelectAreaActivity, sets serviceArea and the server root through updateArea. "Next" checks the
 * account as an email or phone number for that country, may first ask for policy consent, then
 * queries whether the account exists. In register mode an account that does not exist moves on. In
 * recovery mode an account that exists moves on, and one that is not found is retried once on the
 * world server. Analytics page start and end events are paired in onResume and onPause by mode.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.core.utils.ValidateUtil;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.PolicyDialog;
import com.velleno.p6slite.helper.OneClickRegister;
import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.network.ServiceApi;
import com.velleno.p6slite.network.bean.BaseBean;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.network.bean.GetBestServerBean;
import com.velleno.p6slite.network.callback.ServerCallback;
import com.velleno.p6slite.umeng.qtconfig.LoginEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.utils.CountryUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.URLSpanNoUnderline;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgot password activity.
 */
public class ForgetPasswordActivity extends BaseActivity implements
        View.OnClickListener, URLSpanNoUnderline.OnLinkClickListener {

    /**
     * Values stored in curTag by checkInput and passed on as the "UserType" extra.
     */
    public static final String TAG_EMAIL = "EMAIL";
    public static final String TAG_PHONE = "PHONE";
    /**
     * Request code for SelectAreaActivity, checked in onActivityResult.
     */
    public static final int RESULT_SELECT_AREA = 161;
    /**
     * Server area codes passed to ErpCustom.setRoot and forwarded in the "serviceArea" extra.
     */
    public static final int SERVICE_CHINA = 1;
    public static final int SERVICE_WORLD =2;
    public static final int SERVICE_EUROPE =3;
    public static final int SERVICE_AMERICA =4;
    /**
     * Values of type, which records the button that opened the policy dialog so that onAgree can
     * resume that same action.
     */
    private static final int TYPE_NEXT = 1;
    private static final int TYPE_ONE_CLICK = 2;

    private LinearLayout ll_area;
    private LinearLayout ll_one_click_register;
    private TextView register1_next;
    private EditText register1_user;
    private TextView tvAreaCode;       // 区号
    private TextView tvArea;           // 地区
    private SharedPreferences session;
    private String tag = "";
    private CountryBean countryBean;
    private TextView tv_tips;
    private TextView tv_title;
    private ImageView imageView;
    private String curTag = "";//当前输入的账号为电话还是邮箱
    /**
     * Set from the country in updateArea or by getBestServer, and changed to SERVICE_WORLD by the
     * not-found retry in userInfo.
     */
    private int serviceArea;
    /**
     * True only once countryBean is set; it gates both the Next button's look and its action, so
     * checkInput can rely on a non-null country.
     */
    private boolean areaTag=false;
    private LinearLayout ll_user_agreement;
    private TextView tv_user_agreement;
    /**
     * Consent is tracked with the selected state, not the checked state; rl_cb toggles it and
     * onAgree sets it.
     */
    private CheckBox checkbox;
    private int type =1;
    private TextView register_one_click;
    private RelativeLayout rl_cb;
    /**
     * Recorded when the view is set up and passed on unchanged to OneClickRegister and the next
     * screen as "start_time".
     */
    private long startTime;

    /**
     * Returns null until a country has been resolved.
     */
    @Override
    protected String getCountryCode() {
        if(countryBean!=null){
            return countryBean.getCountryCode();
        }else{
            return null;
        }
    }

    @Override
    public void setUpView() {
        startTime = System.currentTimeMillis();
        ll_area =  findViewById(R.id.ll_area);
        tvAreaCode =  findViewById(R.id.tvAreaCode);
        tvArea =  findViewById(R.id.tvArea);
        tv_tips =  findViewById(R.id.tv_tips);
        tv_title =  findViewById(R.id.tv_title);
        ll_one_click_register =  findViewById(R.id.ll_one_click_register);
        register1_next =  findViewById(R.id.register1_next);
        register_one_click= findViewById(R.id.register_one_click);
        register1_user =  findViewById(R.id.register1_user);
        imageView =  findViewById(R.id.imageView);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        ll_user_agreement = (LinearLayout) findViewById(R.id.ll_user_agreement);
        tv_user_agreement = (TextView) findViewById(R.id.tv_user_agreement);
        rl_cb = (RelativeLayout) findViewById(R.id.rl_cb);
    }

    @Override
    protected void clickLeft() {
        // Returns the current country to the caller, which may be null if none was resolved.
        Intent intent = new Intent();
        intent.putExtra("Country",countryBean);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void setUpListeners() {
        ll_area.setOnClickListener(this);
        register1_next.setOnClickListener(this);
        register_one_click.setOnClickListener(this);
        rl_cb.setOnClickListener(v -> {
            if(checkbox.isSelected()){
                checkbox.setSelected(false);
            }else{
                checkbox.setSelected(true);
            }
        });
        session = PreferenceManager.getDefaultSharedPreferences(this);
        tag = getIntent().getStringExtra("TAG");
        String locateCountry = LanguageTypeUtils.getLocale(mContext).getCountry();
        // If no country matches the locale, areaTag stays false and Next does nothing until the
        // user picks an area.
        countryBean = CountryUtils.getBestCountry(mContext, locateCountry);
        if(countryBean != null){
            areaTag = true;
            updateArea(countryBean);
        }
        register1_user.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNum = s.toString();
                // The active background is shown only when there is input and a known country,
                // matching the condition onClick checks.
                if(!TextUtils.isEmpty(phoneNum) && phoneNum.length() > 0 && areaTag){
                    register1_next.setBackground(getResources().getDrawable(R.drawable.circle_corner_register));
                }else{
                    register1_next.setBackground(getResources().getDrawable(R.drawable.circle_corner_registers));
                }
            }
        });
        String username = getIntent().getStringExtra("username");
        if (!TextUtils.isEmpty(username)) {
            register1_user.setText(username);
        }

        if ("TAG_REGISTER".equals(tag)) {
            setCommonTitle(mContext.getString(R.string.register));
            ll_user_agreement.setVisibility(View.VISIBLE);
            tv_tips.setText(getResources().getString(R.string.regiseter_tips));
            tv_title.setText(getResources().getString(R.string.regiseter_title));
            String lang = LanguageTypeUtils.getLanguage(this);
            String url = JinRuiUtils.getStr()+"docs.vendor.example/"+lang+"/p6slite_"+lang+"_userAgreement.html";
            String proUrl = ErpCustom.getPrivacyUrl(this);
            String text=getResources().getString(R.string.read_and_accept_privacy);
            String str1=getResources().getString(R.string.read_user_agreement);
            String str2=getResources().getString(R.string.read_privacy_policy);
            // The localized template gets the two link phrases, and their positions are then found
            // in the result. If either phrase is missing, indexOf gives -1 and the text is left
            // without links.
            text = String.format(text, str1, str2);
            int start1=text.indexOf(str1);
            int start2=text.indexOf(str2);
            int end1=text.indexOf(str1)+str1.length();
            int end2=text.indexOf(str2)+str2.length();
            if(start1 >-1 && start2 > -1){
                SpannableString ss = new SpannableString(text);
                // Link type 1 is the user agreement and 2 the privacy policy; the number comes
                // back in onLinkClick.
                ss.setSpan(new URLSpanNoUnderline(url,getResources().getString(R.string.terms_service_two), 1,ForgetPasswordActivity.this), start1,end1 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new URLSpanNoUnderline(proUrl,getResources().getString(R.string.privacy_agreement_one), 2,ForgetPasswordActivity.this), start2,end2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_user_agreement.setText(ss);
                tv_user_agreement.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            setCommonTitle(mContext.getString(R.string.forget));
        }
    }

    @Override
    public void onClick(View v) {
        // A fast repeat tap is ignored entirely.
        if(DoubleClickAble.isFastDoubleClick()){
            return;
        }
        switch (v.getId()){
            case R.id.register1_next:
                    String userName = register1_user.getText().toString();
                    // Does nothing silently without input or a known country.
                    if(!TextUtils.isEmpty(userName)  && userName.length() >= 1 && areaTag){
                        if (!checkInput()) {
                            return;
                        }
                        // In register mode an unchecked agreement shows the dialog first; in
                        // recovery mode the checkbox is never consulted.
                        if(!(checkbox.isSelected()) && "TAG_REGISTER".equals(tag)){
                            type=1;
                            showPolicyDialog();
                        }else{
                            userInfo();
                        }
                    }
                break;
            case R.id.ll_area://区号
                Intent i = new Intent(ForgetPasswordActivity.this,SelectAreaActivity.class);
                if (tag != null) {
                    i.putExtra("TAG", tag);
                }
                startActivityForResult(i, RESULT_SELECT_AREA);
                break;
            case R.id.register_one_click:
                if(!(checkbox.isSelected()) && "TAG_REGISTER".equals(tag)){
                    type =2;
                    showPolicyDialog();
                }else{
                    new OneClickRegister().register(this,startTime);
                }
                break;
        }
    }

    /**
     * Shows the consent dialog. Agreeing marks the checkbox and runs the action saved in type;
     * declining only closes the dialog.
     */
    private void showPolicyDialog() {
        PolicyDialog dialog = new PolicyDialog(mContext, R.style.common_dialog);
        dialog.show();
        dialog.setListener(new PolicyDialog.OnPolicyListener() {
            @Override
            public void onAgree() {
                checkbox.setSelected(true);
                dialog.dismiss();
                switch (type){
                    case TYPE_NEXT:
                        userInfo();
                        break;
                    case TYPE_ONE_CLICK:
                        new OneClickRegister().register(ForgetPasswordActivity.this,startTime);
                        break;
                }
            }

            @Override
            public void onNotAgree() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sets account and curTag, or shows a toast and returns false. Countries with isSms accept an
     * email or a phone number. The phone regex is applied to the area code plus the input, so area
     * code "44" with "7700900123" tests "447700900123". Other countries accept only an email.
     */
    private boolean checkInput() {
        account = register1_user.getText().toString();
        if (countryBean.isSms()) {//手机
            if (ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", account)) {//邮箱
                curTag = TAG_EMAIL;
            } else {
                if (!ValidateUtil.check(countryBean.getPhoneRegular(), countryBean.getAreaCode()+account)) {//电话
                    ToastUtil.showToast(mContext, getString(R.string.phone_email_form_error));
                    return false;
                }
                curTag = TAG_PHONE;
            }
        } else {//邮箱
            if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", account)) {//邮箱
                ToastUtil.showToast(mContext, getString(R.string.please_input_email_success));
                return false;
            }
            curTag = TAG_EMAIL;
        }
        return true;
    }

    /**
     * Written by checkInput and reused by userInfo, including its retry.
     */
    String account = "";
    /**
     * Sends a GET with the account and reads "isExist" from the data that LoginDataUtils.getData
     * extracts. If parsing fails, isExist stays false, so the account is treated as not existing.
     */
    private void userInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        EasyHttp.getInstance().get(this,HttpConst.getUrl(HttpConst.Account.USER_INFO) + "/YOUR_APP_KEY",params,new EasyLoadingCallback(mCommonDialog) {
            @Override
            public void onSuccess(String s) {
                // An empty response ends the flow without any message.
                if(s == null || s.length() == 0){
                    return;
                }
                String data = LoginDataUtils.getData(s);
                boolean isExist = false;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    isExist = jsonObject.getBoolean("isExist");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // In register mode an existing account is an error; otherwise registration
                // continues on RegiseterActivity.
                if ("TAG_REGISTER".equals(tag)) {
                    if (isExist) {
                        ToastUtil.showToast(ForgetPasswordActivity.this, getString(R.string.error_user_registered));
                    } else {
                        start2Activity(RegiseterActivity.class, tag, curTag, account);
                    }
                } else {
                    LoginEventUtil.singleForgetPwdClickEvent("下一步");
                    if (!isExist) {
                        // Account not found: retry once on the world server
                        if (serviceArea != SERVICE_WORLD){
                            // Updating the server root and serviceArea together points the
                            // repeated request at the world server and stops any further retry.
                            // The new value also reaches the next screen's "serviceArea" extra.
                            ErpCustom.setRoot(SERVICE_WORLD);
                            serviceArea = SERVICE_WORLD;
                            userInfo();
                        }else{
                            ToastUtil.showToast(ForgetPasswordActivity.this, getString(R.string.forget_password_user_not_exist));
                        }
                    } else {
                        start2Activity(RegiseterActivity.class, tag, curTag, account);
                    }
                }
            }
        });
    }

    /**
     * Reads the varargs as TAG, UserType and username, so it needs at least three strings; with
     * fewer it throws ArrayIndexOutOfBoundsException.
     */
    private void start2Activity(Class clazz, String... str) {
        Intent i = new Intent(mContext, clazz);
        i.putExtra("TAG", str[0]);
        i.putExtra("UserType", str[1]);
        i.putExtra("username", str[2]);
        i.putExtra("serviceArea", serviceArea);
        i.putExtra("areaCode", countryBean.getAreaCode());
        i.putExtra("countryBean",countryBean);
        i.putExtra("start_time",startTime);
        startActivity(i);
    }


    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a confirmed area pick; a cancelled pick leaves country and server
        // unchanged.
        if (resultCode == RESULT_OK
                && requestCode == RESULT_SELECT_AREA) {
            countryBean = data.getParcelableExtra("Country");
            updateArea(countryBean);
            // Countries without SMS switch the field to email entry, matching the email-only rule
            // in checkInput.
            if(!countryBean.isSms()){
                register1_user.setHint(getString(R.string.input_email));
                imageView.setImageDrawable(getDrawable(R.mipmap.register_email));
            }else{
                register1_user.setHint(getString(R.string.login_name));
                imageView.setImageDrawable(getDrawable(R.mipmap.register_user));
            }
            String userName = register1_user.getText().toString();
            // A picked country always enables Next as soon as there is input.
            areaTag = true;
            if(!TextUtils.isEmpty(userName) && userName.length() > 0){
                register1_next.setBackground(getResources().getDrawable(R.drawable.circle_corner_register));
            }else{
                register1_next.setBackground(getResources().getDrawable(R.drawable.circle_corner_registers));
            }

        }
    }

    /**
     * Shows "+" and the area code with the country name, then derives serviceArea from the
     * countryBean field, which both callers pass as item, and applies it as the server root. It
     * also hides the one-click register row.
     */
    private void updateArea(CountryBean item){
        tvAreaCode.setText("+" + item.getAreaCode());
        tvArea.setText(item.getCountryName());
        serviceArea = CountryUtils.getServerArea(countryBean);
        ErpCustom.setRoot(serviceArea);
        ll_one_click_register.setVisibility(View.GONE);
    }

    private void getBestServer(CountryBean countryCode){
        String languageCode = CountryUtils.isChina(countryCode) ? "zh_CN" : "en_US";
        ServiceApi.getBestServer(mContext, countryCode.getCountryCode(),
                languageCode, new ServerCallback<GetBestServerBean>() {
                    @Override
                    public void onSuccess(BaseBean<GetBestServerBean> result) {
                        if (result != null && result.getCode() == 200){
                            if (result.getData() != null){
                                int serverType = result.getData().getServerType();
                                // Maps server types 1 to 4 onto the area codes; any other value
                                // keeps the current serviceArea.
                                switch (serverType){
                                    case 1:
                                        serviceArea = SERVICE_EUROPE;
                                        break;
                                    case 2:
                                        serviceArea = SERVICE_AMERICA;
                                        break;
                                    case 3:
                                        serviceArea = SERVICE_CHINA;
                                        break;
                                    case 4:
                                        serviceArea = SERVICE_WORLD;
                                        break;
                                }
                                // The root is applied even for an unmapped type, which simply
                                // re-applies the current area.
                                ErpCustom.setRoot(serviceArea);
                            }
                        }
                    }

                    @Override
                    public boolean onFail(int code, String msg) {
                        return false;
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected String getHelpDeskDid() {
        return null;
    }
    @Override
    public void onLinkClick(int type,String url, String title) {
        // Opens the clicked agreement or policy page, passing its link type 1 or 2 through.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name depends on the mode, and onPause ends the same name, so start and end
        // events stay paired.
        if("TAG_REGISTER".equals(tag)){
            QtInitConfig.getInstance().onPageStart("register_pg");
        }else{
            QtInitConfig.getInstance().onPageStart("login_forget_pw_pg");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if("TAG_REGISTER".equals(tag)){
            QtInitConfig.getInstance().onPageEnd("register_pg");
        }else{
            QtInitConfig.getInstance().onPageEnd("login_forget_pw_pg");
        }
    }
}
