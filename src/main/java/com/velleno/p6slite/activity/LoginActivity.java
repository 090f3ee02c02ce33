/*
 * Runs the login screen. It settles a country and a server area, shows the login options that fit
 * them, and collects credentials from one of three sources: the password form, WeChat or QQ
 * through Umeng, or Google One Tap. Those credentials go to a LoginController, whose callback
 * saves the login history and opens MainActivity. setUpView fixes the startup order: notification
 * extras, view lookup, country and area resolution, area-dependent views, controller setup, then
 * auto-login or a local device check. The username, password and thirdLogin fields are filled by
 * each credential path before login() sends them, and a 30-second timeout plus the shared progress
 * dialog bracket every attempt.
 */
package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbemex.ppcs_api.DPS_Service;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.login.LoginCallback;
import com.velleno.p6slite.activity.controller.login.LoginController;
import com.velleno.p6slite.activity.helpdesk.HelpDeskConfigManager;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.dialog.PolicyDialog;
import com.velleno.p6slite.helper.LoginPrivacy;
import com.velleno.p6slite.helper.OneClickRegister;
import com.velleno.p6slite.helper.sim.SimBindManager;
import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.linkwill.activity.LinkVideoDeviceActivity;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.notify.Payload;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.umeng.qtconfig.CustomEventUtil;
import com.velleno.p6slite.umeng.qtconfig.LoginEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.CountryUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DisplayCutoutUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.FileOperation;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.SecureCredentialUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.SystemUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.view.LoginSpinerPopWindow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录ac
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Default SharedPreferences, assigned in setUpView. Flags such as autoLogin, thirdLogin,
     * serviceArea, countryCode, DPS_TOKEN and FCM_ENABLE are read and written through it across
     * this screen.
     */
    private SharedPreferences session;
    /**
     * Request code for area selection. gotoNormalRegister reuses it, so a register screen that
     * returns RESULT_OK with a Country extra updates the area through the same branch of
     * onActivityResult.
     */
    public static final int RESULT_SELECT_AREA = 161;
    /**
     * Request code for the One Tap intent sender started in googleLogin; onActivityResult handles
     * it whatever the result code is.
     */
    public static final int RESULT_GOOGLE = 162;
    private ImageView ivUser;

    /**
     * Server area codes. They are compared with the serviceArea preference, passed to
     * ErpCustom.setRoot, and used to pick the maintenance page and the checkCountryBean rule.
     * showViewsByServiceArea tests the literal 1, which is the same value as SERVICE_CHINA.
     */
    public static final int SERVICE_CHINA = 1;
    public static final int SERVICE_WORLD = 2;
    public static final int SERVICE_EUROPE = 3;
    public static final int SERVICE_AMERICA = 4;
    public static final int SERVICE_YL = 5;      // 伊朗
    public static final String REGISTER_SERVER = "REGISTER_SERVER";
    private static final String TAG = "LoginActivity";
    /**
     * Values for the curType and TAG intent extras. setUpView checks curType against TAG_FORGET to
     * prefill the saved username, and the forget and register paths put TAG_FORGET or TAG_REGISTER
     * under TAG.
     */
    public static final String TAG_CODE_LOGIN = "TAG_CODE_LOGIN";
    public static final String TAG_FORGET = "TAG_FORGET";
    public static final String TAG_FROM_ADD_DEVICE = "TAG_FROM_ADD_DEVICE";
    public static final String TAG_REGISTER = "TAG_REGISTER";

    /**
     * Progress dialog shared by login attempts and the local device check. On the login path it is
     * changed only through showDialog and dismissDialog.
     */
    private Dialog exitDialog;
    private EditText etUser;
    private EditText etPwd;
    private TextView tvLogin;
    private TextView tvRegister;
    private TextView tvForget;
    private ImageView ivEye;
    private LinearLayout layoutEn;
    private LinearLayout layoutCh;
    private LinearLayout layoutEye;
    private LinearLayout layoutChQQ;
    private TextView tvNotRegister;
    private Button btnWeixin;
    private Button btnQQ;
    private Button btnGoogle;
    private boolean isFirstLogin = true;
    /**
     * Set by loginClick and by the WeChat and QQ handlers, then reported to LoginEventUtil. Both
     * stay null for an auto-login started from setUpView, so onSuccess skips the success event for
     * it.
     */
    private String loginType, loginCatalog;//第三方登录统计
    /**
     * Screen start time in milliseconds. It is passed to the event statistics and to the
     * code-login, one-click register and third-party enroll screens.
     */
    private long startTime;
    private boolean pwdVisiable = false;
    /**
     * True when username and password were generated from a WeChat, QQ or Google identity, and
     * passed to controller.login as is. setUpView restores it from the thirdLogin preference and
     * then shows saved credentials only when it is false.
     */
    private boolean thirdLogin = false;
    private String username;
    private String password;
    private Dialog thirdPreDialog;// 第三方登录准备
    /**
     * Current server area, one of the SERVICE_ values; -1 read from preferences means no area has
     * been saved yet.
     */
    private int serviceArea;
    private View ll_username;
    /**
     * Set when the screen was opened from a call record, and forwarded to MainActivity by
     * onSuccess only together with a notiDid; it takes precedence over callTag.
     */
    private boolean doorTag = false;//呼叫记录进来
    /**
     * Device id from a notification. It is forwarded to MainActivity after login, and a non-empty
     * value makes setUpView check the local device database and skip auto-login.
     */
    private String notiDid;
    private String notiChannel;
    private TextView tvCodeLogin;
    private String srcFilePath = "";
    private String tarFilePath = "";
    private boolean needMove = false;
    private static int fileCount = 0;
    private static int moveFileCount = 0;
    private TextView tvMoveProgress;
    private static final int END_MOVE = 102;
    private static final int UPDATE_MOVE = 101;
    private static final int TIME_OUT = 100;
    /**
     * Counts quick taps on the title. The fifth one in a row opens LocalDevActivity.
     */
    private int localModeClick = 0;
    /**
     * Time of the previous title tap; 0 means the next tap is accepted without a time check.
     */
    private long lastPlayClickTime = 0;
    /**
     * Created when the activity is constructed, so it posts to the main thread. It carries only
     * the login timeout, which every ending callback clears with removeCallbacksAndMessages(null).
     */
    private Handler timeOutHandler = new Handler();
    /**
     * Set in onPause and cleared in onResume. While it is true, showDialog and dismissDialog leave
     * the progress dialog as it is.
     */
    private boolean isPause = false;
    private boolean callTag = false;
    private String splashActivity_time;
    private View viewCode;
    private boolean isOpenAlarm = false;
    private LinearLayout ll_down_arrow;
    private ImageView downArroImageView;
    private WebView webView;
    /**
     * Created in setUpView before the first login() call, which depends on it; the country is
     * pushed into it again on every attempt.
     */
    private LoginController controller;
    private CountryBean countryBean;
    /**
     * Both are created once by googleLoginInit and then used by googleLogin and by the
     * RESULT_GOOGLE branch.
     */
    private SignInClient oneTapClient;
    private BeginSignInRequest signInRequest;
    private final static int TYPE_LOGIN = 1;
    private final static int TYPE_LOGIN_CODE = 2;
    private final static int TYPE_LOGIN_WEIXIN = 3;
    private final static int TYPE_LOGIN_QQ = 4;
    /**
     * Records which consent-guarded action was requested. It is set before the privacy check, so
     * the LoginPrivacy listener can repeat the same action.
     */
    private int type = TYPE_LOGIN;
    private int requestCode = 1;
    private LinearLayout ll_area;
    private TextView tvArea;
    private TextView tvAreaCode;
    private LoginPrivacy mLoginPrivacy;

    /**
     * ADJUST_PAN pans the window when the keyboard opens instead of resizing the layout.
     */
    @Override
    protected void initWindowParams() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Returns null until setUpView has resolved countryBean.
     */
    @Override
    protected String getCountryCode() {
        if (countryBean != null) {
            return countryBean.getCountryCode();
        }
        return null;
    }

    @Override
    protected String getHelpDeskDid() {
        return null;
    }

    /**
     * Builds the screen and decides how login starts. A notification that can be routed straight
     * to a device screen ends it early. Otherwise it resolves the country and area, sets up the
     * controller, and either auto-logs in or checks the local database for a notification device.
     */
    @Override
    public void setUpView() {
        applyAndroid16EdgeToEdge(R.color.bg_page, true);
        updateAndroid16EdgeToEdgeColors(
                R.color.toolbar_view_landscape_bg,
                R.color.bg_page,
                true
        );

        startTime = System.currentTimeMillis();
        QtInitConfig.getInstance().onPageStart("login_pg");
        setCommonTitle(R.string.login);
        // Trace of the title taps: the first tap ever is accepted because the timestamp is 0, and
        // each tap within 1.5 s adds one. The fifth opens LocalDevActivity and resets the count to
        // 0. A slow tap sets the count to 1 and zeroes the timestamp, so the tap after it is
        // accepted whatever the gap.
        commonTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoginLocalDoubleClick()) {
                    localModeClick++;
                    if (localModeClick == 5) {
                        startActivity(new Intent(LoginActivity.this, LocalDevActivity.class));
                        localModeClick = 0;
                    }
                } else {
                    localModeClick = 1;
                    lastPlayClickTime = 0;
                }
                LogUtils.e("LoginActivity", "click:" + localModeClick);
            }
        });
        showLeft(false);
        addLoginPricacy();

        // 在app未启动的情况下，点击消息后，消息内容存在于最新的activity的bundle中。
        final Intent mIntent = getIntent();
        // A notification tapped while the app was not running arrives in this activity's extras.
        // This loop only logs each of them.
        if (mIntent != null && mIntent.getExtras() != null) {
            String bundle = "Bundle{";
            for (String key : mIntent.getExtras().keySet()) {
                bundle += " " + key + " => " + mIntent.getExtras().get(key) + ";";
            }
            bundle += " }Bundle";
            LogUtils.e("aaaa: ", bundle);
            // On MIUI a MiPush message is read from key_message; otherwise a raw payload and
            // notify_id are read and that notification is cleared. If startNotifyActivity opens a
            // device screen, the method returns here before findView, because the activity is
            // already finishing.
            if (SystemUtils.isMIUI()) {
                if (mIntent.getExtras() != null) {
                    isOpenAlarm = true;
                    MiPushMessage mMiPushMessage = (MiPushMessage) mIntent.getExtras().get("key_message");
                    if (mMiPushMessage != null) {
                        String pictureUrl = (String) mMiPushMessage.getExtra().get("notification_bigPic_uri");
                        if (startNotifyActivity(mMiPushMessage.getContent(), pictureUrl)) {
                            return;
                        }
                    } else {
                        String payload = mIntent.getStringExtra("payload");
                        int id = mIntent.getIntExtra("notify_id", 0);
                        if (!TextUtils.isEmpty(payload)) {
                            MiPushClient.clearNotification(this, id);
                            if (startNotifyActivity(payload, "")) {
                                return;
                            }
                        }
                    }
                }

            }
        }

        // Read after the notification branch, so these extras replace any notiDid, notiChannel and
        // isOpenAlarm set there; isOpenAlarm defaults to false.
        notiDid = getIntent().getStringExtra("notiDid");
        notiChannel = getIntent().getStringExtra("noti_channel");
        isOpenAlarm = getIntent().getBooleanExtra("isOpenAlarm", false);
        doorTag = getIntent().getBooleanExtra("doorTag", false);
        callTag = getIntent().getBooleanExtra("callTag", false);
        splashActivity_time = getIntent().getStringExtra("splashActivity_time");

        // Must run before anything below touches the views, including updateArea and
        // showViewsByServiceArea.
        findView();

        session = PreferenceManager.getDefaultSharedPreferences(this);
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_login_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }

        session.edit().putBoolean("isAdFirst", false).apply();
        // A value of -1 means no area has been saved; the branch below handles that case.
        serviceArea = session.getInt("serviceArea", -1);

        // The country falls back from the saved current country to the countryCode preference, and
        // from there to the locale's country, matched by CountryUtils.getBestCountry.
        countryBean = SharedPreferenceUtil.getCurCountry(this);
        if (countryBean == null) {
            String countryCode = session.getString("countryCode", LanguageTypeUtils.getLocale(mContext).getCountry());
            countryBean = CountryUtils.getBestCountry(mContext, countryCode);
        }

        // 根据区域确定url
        if (serviceArea < 0) {
            serviceArea = CountryUtils.getServerArea(countryBean);
        } else {
            countryBean = checkCountryBean(serviceArea, countryBean);
        }
        updateArea(countryBean);

        // One Tap is prepared only for countries outside China; googleLogin needs the client this
        // creates.
        if (!CountryUtils.isChina(countryBean)) {
            googleLoginInit();
        }

        // The area is given to ErpCustom.setRoot before the controller is created and before any
        // login call.
        ErpCustom.setRoot(serviceArea);
        getMaintainceByServiceArea(serviceArea);
        // showViewsByServiceArea runs after updateArea, so here the area decides layoutEn and
        // layoutCh rather than the country. checkServerChange comes last so its hiding of ll_area
        // is not undone.
        showViewsByServiceArea(serviceArea);
        checkServerChange();

        controller = new LoginController(mContext);
        controller.setCallback(loginCallback);
        // After the server's country list refreshes, the country is recomputed only if none is
        // saved. The view updates are posted to the UI thread, and the area-specific steps repeat
        // only when the derived area differs from the current one.
        CountryUtils.UpdateCountryListForServer(mContext, null, new CountryUtils.OnCountryCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    countryBean = SharedPreferenceUtil.getCurCountry(mContext);
                    if (countryBean == null) {
                        String countryCode = session.getString("countryCode", LanguageTypeUtils.getLocale(mContext).getCountry());
                        countryBean = CountryUtils.getBestCountry(mContext, countryCode);

                        if (!CountryUtils.isChina(countryBean)) {
                            googleLoginInit();
                        }

                        final int newServiceArea = CountryUtils.getServerArea(countryBean);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateArea(countryBean);
                                if(newServiceArea != serviceArea) {
                                    serviceArea = newServiceArea;
                                    ErpCustom.setRoot(serviceArea);
                                    getMaintainceByServiceArea(serviceArea);
                                    showViewsByServiceArea(serviceArea);
                                }
                            }
                        });

                    }
                }
            }
        });

        // Spinner shown while a WeChat, QQ or Google sign-in is being prepared. onPause and each
        // sign-in outcome dismiss it.
        if (thirdPreDialog == null) {
            thirdPreDialog = new Dialog(this, R.style.CommonDialogStyle);
            thirdPreDialog.setContentView(R.layout.dialog_layout);
            thirdPreDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            thirdPreDialog.setCancelable(true);
        }

        // Saved login history; the arrow that opens it is hidden when the list is empty.
        loginList = SharedPreferenceUtil.loadLoginArray(getApplicationContext());
        if (loginList.isEmpty()) {
            UIUtils.setVisibility(ll_down_arrow, false);
        } else {
            UIUtils.setVisibility(ll_down_arrow, true);
        }
        // The popup is created on first use and anchored under the username row. The arrow turns
        // up here and back down in dismissListener.
        ll_down_arrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loginList != null && loginList.size() > 0) {
                    if (loginSpinerPopWindow == null) {
                        initPopupWindow();
                    }
                    loginSpinerPopWindow.showAsDropDown(ll_username);
                    downArroImageView.setBackgroundResource(R.drawable.arraw_up);
                }
            }
        });
        // Saved credentials fill the form only for password logins, and after a failed auto-login
        // the password field stays empty. Without auto-login, returning from the forgot-password
        // flow prefills just the username.
        thirdLogin = session.getBoolean("thirdLogin", false);
        boolean autoLoginFailed = getIntent().getBooleanExtra("autoLoginFailed", false);
        String tag = getIntent().getStringExtra("curType");
        if (session.getBoolean("autoLogin", false)) {
            SecureCredentialUtil mSecureCredentialUtil = SecureCredentialUtil.getInstance(LoginActivity.this);
            username = mSecureCredentialUtil.getUsername();
            password = mSecureCredentialUtil.getPassword();
            if (!thirdLogin) {
                etUser.setText(username);
                etPwd.setText(autoLoginFailed ? "" : password);
            }
        } else {
            if (TAG_FORGET.equals(tag)) {
                username = SecureCredentialUtil.getInstance(LoginActivity.this).getUsername();
                etUser.setText(username);
            }
        }

        // Auto-login runs only when it is enabled, has not just failed and no notification device
        // is pending. It is also skipped while the Wi-Fi SSID starts with ZWAP_. In the other
        // cases initJVerification is called instead.
        if ((notiDid != null && notiDid.length() != 0) || !session.getBoolean("autoLogin", false) ||
                autoLoginFailed) {
            initJVerification();
        } else {
            String ssid = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());
            if (ssid == null || !ssid.startsWith("ZWAP_")) {
                login();
            }
        }
        // For a notification device on a password login, the local device database is checked on a
        // separate thread while the progress dialog is showing.
        if (notiDid != null && notiDid.length() > 0 && !thirdLogin) {
            exitDialog.show();
            new MyCheckLocalThread().start();
        }

        // A stored DPS token starts that service once the app is in the foreground. Play services
        // availability is checked only while FCM_ENABLE is false, so a stored true is never
        // rechecked here.
        String deviceTokenDPS = session.getString("DPS_TOKEN", "");
        boolean fcmEnable = session.getBoolean("FCM_ENABLE", false);
        if (deviceTokenDPS.length() > 0) {
            startDPSAndDeamonService();
        }
        if (!fcmEnable) {
            checkGoogleServiceEnable();
        }
    }

    /**
     * Attaches the privacy consent helper to the login_layout root. Its listener repeats whichever
     * of the four actions type holds; the Google button sets no type and is not covered.
     */
    private void addLoginPricacy() {
        ViewGroup rootView = (ViewGroup) findViewById(R.id.login_layout);
        mLoginPrivacy = new LoginPrivacy(this, rootView);
        mLoginPrivacy.setListener(new LoginPrivacy.OnLoginPrivacyListener() {
            @Override
            public void onLoginPrivacy() {
                switch (type) {
                    case TYPE_LOGIN:
                        loginClick();
                        break;
                    case TYPE_LOGIN_CODE:
                        loginCodeClick();
                        break;
                    case TYPE_LOGIN_WEIXIN:
                        loginWeiXinClick();
                        break;
                    case TYPE_LOGIN_QQ:
                        loginQQClick();
                        break;
                }
            }
        });
        mLoginPrivacy.init();
    }

    /**
     * Without a helper this returns false, which stops every action that requires consent;
     * otherwise the helper's result decides.
     */
    private boolean checkLoginPrivacy() {
        if (mLoginPrivacy != null) {
            return mLoginPrivacy.checkPrivacy();
        }
        return false;
    }

    /**
     * Hides the area picker when the screen is started with change_server, so the area cannot be
     * switched here.
     */
    private void checkServerChange() {
        boolean serverChange = getIntent().getBooleanExtra("change_server", false);
        if(serverChange) {
            ll_area.setVisibility(View.GONE);
        }
    }

    /**
     * Makes a country fit a server area by rewriting the given bean in place and returning it.
     * China forces China's values, America needs area 3 and Europe area 2. SERVICE_YL needs a YL
     * country, else code IR in area 1; World needs area 1 and neither YL nor China, else area 4.
     * Example: area 4 with a bean in area 1 becomes Other, area 3, empty codes, SMS off. The bean
     * must not be null.
     */
    public static CountryBean checkCountryBean(int serverArea, CountryBean bean) {
        if (serverArea == SERVICE_CHINA && !CountryUtils.isChina(bean)) {
            bean.setCountryName("中国");
            bean.setAreaCode("86");
            bean.setArea(1);
            bean.setPhoneRegular("^861[3456789]\\d{9}$");
            bean.setSms(true);
            bean.setId(49);
            bean.setCountryCode("CN");
            return bean;
        } else if (serverArea == SERVICE_AMERICA && bean.getArea() != 3) {
            bean.setCountryName("Other");
            bean.setAreaCode("");
            bean.setArea(3);
            bean.setPhoneRegular("");
            bean.setSms(false);
            bean.setId(-1);
            bean.setCountryCode("");
            return bean;
        } else if (serverArea == SERVICE_EUROPE && bean.getArea() != 2) {
            bean.setCountryName("Other");
            bean.setAreaCode("");
            bean.setArea(2);
            bean.setPhoneRegular("");
            bean.setSms(false);
            bean.setId(-1);
            bean.setCountryCode("");
            return bean;
        } else if (serverArea == SERVICE_YL && !CountryUtils.isYL(bean)) {
            bean.setCountryName("Other");
            bean.setAreaCode("");
            bean.setArea(1);
            bean.setPhoneRegular("");
            bean.setSms(false);
            bean.setId(-1);
            bean.setCountryCode("IR");
            return bean;
        } else if (serverArea == SERVICE_WORLD && (bean.getArea() != 1 || CountryUtils.isYL(bean) || CountryUtils.isChina(bean))) {
            bean.setCountryName("Other");
            bean.setAreaCode("");
            bean.setArea(4);
            bean.setPhoneRegular("");
            bean.setSms(false);
            bean.setId(-1);
            bean.setCountryCode("");
            return bean;
        }
        return bean;
    }

    /**
     * The help desk address is refreshed before super.onResume, and isPause is cleared so the
     * progress dialog can change again.
     */
    @Override
    protected void onResume() {
        HelpDeskConfigManager.getInstance().refreshAddressAfterLogout();
        super.onResume();
        isPause = false;

    }

    /**
     * Area 1 shows code login and the Chinese layout; any other area shows the area picker and the
     * English layout. Area 1 leaves ll_area's visibility unchanged.
     */
    private void showViewsByServiceArea(int serviceArea) {
        if (serviceArea == 1) {
            viewCode.setVisibility(View.VISIBLE);
            tvCodeLogin.setVisibility(View.VISIBLE);
            layoutEn.setVisibility(View.GONE);
            layoutCh.setVisibility(View.VISIBLE);
        } else {
            ll_area.setVisibility(View.VISIBLE);
            layoutEn.setVisibility(View.VISIBLE);
            layoutCh.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the maintenance page for the area; any other value, including -1, leaves url null and
     * nothing is fetched. A p6s.server.root system property replaces everything up to the
     * maintenance host. The fetch runs on its own thread because Android forbids network I/O on
     * the main thread.
     */
    private void getMaintainceByServiceArea(int serviceArea) {
        String url = null;
        switch (serviceArea) {
            case SERVICE_CHINA:
                url = JinRuiUtils.getStr() + "maintance.status-host.example/server_maintance_info.html";
                break;
            case SERVICE_WORLD:
                url = JinRuiUtils.getStr() + "maintance.status-host.example/foreign_server_maintance_info.html";
                break;
            case SERVICE_EUROPE:
                url = JinRuiUtils.getStr() + "maintance.status-host.example/euro_server_maintance_info.html";
                break;
            case SERVICE_AMERICA:
                url = JinRuiUtils.getStr() + "maintance.status-host.example/us_server_maintance_info.html";
                break;
            case SERVICE_YL:
                url = JinRuiUtils.getStr() + "maintance.status-host.example/yl_server_maintance_info.html";
                break;
        }
        if (url != null) {
            String finalMaintenanceUrl = System.getProperty("p6s.server.root") == null ? url : url.replaceFirst("^.*maintance\\.status-host\\.example", System.getProperty("p6s.server.root"));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getStringFromUrl(finalMaintenanceUrl);
                }
            }).start();
        }

    }

    private void getStringFromUrl(final String uri) {
        try {
            URL url = new URL(uri);
            InputStream input = url.openStream();
            InputStreamReader in = new InputStreamReader(input, "utf-8");
            BufferedReader reader = new BufferedReader(in);

            String str;
            StringBuilder stringBuilder = new StringBuilder();
            str = reader.readLine();
            while (str != null) {
                stringBuilder.append(str);
                str = reader.readLine();
            }
            if (!(stringBuilder.toString().length() > 0 && stringBuilder.toString().contains("/*") == false && stringBuilder.toString().contains("The server is maintaining"))) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(uri);
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化布局
     */
    private void findView() {
        ivUser = (ImageView) findViewById(R.id.imageView);
        ll_area = (LinearLayout) findViewById(R.id.ll_area);

        tvArea = (TextView) findViewById(R.id.tv_area);
        tvAreaCode = (TextView) findViewById(R.id.tv_area_code);

        tvCodeLogin = (TextView) findViewById(R.id.login_code);
        etUser = (EditText) findViewById(R.id.login_user);
        etPwd = (EditText) findViewById(R.id.login_pwd);
        tvLogin = (TextView) findViewById(R.id.login_login);
        tvRegister = (TextView) findViewById(R.id.login_register);
        tvForget = (TextView) findViewById(R.id.login_forget);
        layoutEye = (LinearLayout) findViewById(R.id.login_pwd_eye);
        ivEye = (ImageView) findViewById(R.id.login_iv_eye);
        layoutEn = (LinearLayout) findViewById(R.id.login_en_layout);
        layoutCh = (LinearLayout) findViewById(R.id.login_ch_layout);
        layoutChQQ = (LinearLayout) findViewById(R.id.login_ch_qq_layout);
        tvNotRegister = (TextView) findViewById(R.id.not_register_info);
        btnWeixin = (Button) findViewById(R.id.login_btn_weixin);
        btnQQ = (Button) findViewById(R.id.login_btn_qq);
        btnGoogle = findViewById(R.id.login_btn_google);
        ll_username = findViewById(R.id.ll_username);
        ll_down_arrow = (LinearLayout) findViewById(R.id.ll_down_arrow);
        downArroImageView = (ImageView) findViewById(R.id.down_arrow);
        viewCode = findViewById(R.id.view_code);
        webView = (WebView) findViewById(R.id.login_web);
        layoutChQQ.setVisibility(View.GONE);
        initWeb();
        // Loading the URL and returning true keeps links from the maintenance page inside this
        // WebView rather than passing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        ll_area.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        layoutEye.setOnClickListener(this);
        btnWeixin.setOnClickListener(this);
        btnQQ.setOnClickListener(this);
        btnGoogle.setOnClickListener(this);
        tvCodeLogin.setOnClickListener(this);
        // Hint sizes are fitted after layout; updateArea does this again whenever the hint text
        // changes.
        applyAdaptiveHintSize(etUser, 14f, 8f);
        applyAdaptiveHintSize(etPwd, 14f, 8f);
    }

    /**
     * Shrinks a hint so it fits on one line. It is posted because the width is known only after
     * layout, and a zero width or empty hint leaves the hint alone. Sizes from maxSp down in 0.5
     * sp steps are measured with the view's paint: with 14 and 8 that is at most 12 sizes, 14 to
     * 8.5. If none fits, 8 is used unmeasured. The size goes on as an AbsoluteSizeSpan, and the
     * paint is restored so typed text keeps its size.
     */
    private void applyAdaptiveHintSize(EditText editText, float maxSp, float minSp) {
        if (editText == null) {
            return;
        }
        editText.post(new Runnable() {
            @Override
            public void run() {
                CharSequence hint = editText.getHint();
                if (TextUtils.isEmpty(hint)) {
                    return;
                }

                int availableWidth = editText.getWidth() - editText.getPaddingLeft() - editText.getPaddingRight();
                if (availableWidth <= 0) {
                    return;
                }

                String source = hint.toString();
                float paintSize = maxSp;
                float originalSize = editText.getPaint().getTextSize();
                // 逐步缩小提示文字，直到能完整显示
                for (; paintSize > minSp; paintSize -= 0.5f) {
                    editText.getPaint().setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, paintSize, getResources().getDisplayMetrics()));
                    if (editText.getPaint().measureText(source) <= availableWidth) {
                        break;
                    }
                }

                int finalPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, Math.max(paintSize, minSp), getResources().getDisplayMetrics());
                SpannableString spannableString = new SpannableString(source);
                spannableString.setSpan(new AbsoluteSizeSpan(finalPx), 0, source.length(), 0);
                editText.setHint(spannableString);
                editText.getPaint().setTextSize(originalSize);
            }
        });
    }

    /**
     * Opens code login with the current country and start time.
     */
    private void loginCodeClick() {
        Intent intent = new Intent(this, CodeLoginActivity.class);
        intent.putExtra("countryBean", countryBean);
        intent.putExtra("start_time", startTime);
        startActivity(intent);
    }

    /**
     * Labels the attempt as email or phone from the username that checkInput stored. It also
     * clears thirdLogin, so the form credentials go out as a password login.
     */
    private void loginClick() {
        // 1、手机号登录 2、邮箱登录 3、微信 4、QQ
        loginType = CustomEventUtil.isEmail(username) ? "邮箱" : "手机号";
        loginCatalog = "密码登录";
        thirdLogin = false;
        login();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void setUpListeners() {

    }

    @Override
    public void onClick(View view) {
        // A fast double tap is dropped before any branch runs.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_area: // 国际区域
                startActivityForResult(new Intent(this, SelectAreaActivity.class), RESULT_SELECT_AREA);
                break;
            case R.id.login_login: // 登录
                CommonUtils.closeKeyboard(etUser);
                // type is set before the checks so the privacy listener can repeat this login. An
                // empty username or password stops here with a toast.
                type = TYPE_LOGIN;
                if (checkInput()) {
                    if(checkLoginPrivacy()) {
                        loginClick();
                    }
                }
                break;
            case R.id.login_register: // 中文UI的注册，英文UI的注册
                // isOneClickRegisterAvailable returns false, so this branch always goes to
                // gotoNormalRegister; both branches record the same event.
                if (CountryUtils.isChina(countryBean) && isOneClickRegisterAvailable()) {
                    showRegisterPolicyDialog();
                    LoginEventUtil.singleLoginClickEvent("新用户注册");
                } else {
                    gotoNormalRegister();
                    LoginEventUtil.singleLoginClickEvent("新用户注册");
                }
                break;
            case R.id.login_forget: // 忘记密码
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                intent.putExtra("TAG", TAG_FORGET);
                intent.putExtra("serviceArea", serviceArea);
                startActivity(intent);
                LoginEventUtil.singleLoginClickEvent("忘记密码");
                break;
            case R.id.login_pwd_eye: // 密码可视/隐藏
                pwdVisiable = !pwdVisiable;
                ivEye.setSelected(pwdVisiable);
                if (pwdVisiable) {
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // After the transformation is swapped, the cursor is put back at the end of the
                // password.
                etPwd.setSelection(etPwd.getText().length());
                break;
            case R.id.login_btn_weixin: // 微信登录
                type = TYPE_LOGIN_WEIXIN;
                if(checkLoginPrivacy()) {
                    loginWeiXinClick();
                }
                break;
            case R.id.login_btn_qq: // qq登录
                type = TYPE_LOGIN_QQ;
                if(checkLoginPrivacy()) {
                    loginQQClick();
                }
                break;
            case R.id.login_btn_google: //google登录
                // Google login has no privacy check and no type value, and it needs the
                // oneTapClient that googleLoginInit creates.
                googleLogin();
                break;
            case R.id.login_code:     // 免密登录
                type = TYPE_LOGIN_CODE;
                if(checkLoginPrivacy()) {
                    loginCodeClick();
                }
                break;
        }
    }


    /**
     * Agreeing to the policy starts one-click registration, whose other-register option falls back
     * to gotoNormalRegister. Declining only closes the dialog.
     */
    private void showRegisterPolicyDialog() {
        PolicyDialog dialog = new PolicyDialog(mContext, R.style.common_dialog);
        dialog.show();
        dialog.setListener(new PolicyDialog.OnPolicyListener() {
            @Override
            public void onAgree() {
                dialog.dismiss();
                OneClickRegister register = new OneClickRegister();
                register.setOnOtherRegisterListener(() -> {
                    gotoNormalRegister();
                });
                register.register(LoginActivity.this, startTime);
            }

            @Override
            public void onNotAgree() {
                dialog.dismiss();
            }
        });
    }

    public void gotoNormalRegister() {
        // An English UI on a non-Chinese locale uses RegiseterUsaActivity with the current
        // country; anything else uses ForgetPasswordActivity in TAG_REGISTER mode. Both start
        // under RESULT_SELECT_AREA, so a returned Country updates the area.
        if (LanguageTypeUtils.isEnglish(mContext) && !LocalManageUtil.isChineseLocale()) {
            Intent registerIntent = new Intent(LoginActivity.this, RegiseterUsaActivity.class);
            registerIntent.putExtra("serviceArea", serviceArea);
            registerIntent.putExtra("areaCode", countryBean.getAreaCode());
            registerIntent.putExtra("countryBean", countryBean);
            startActivityForResult(registerIntent, RESULT_SELECT_AREA);
        } else {
            Intent gotoIntent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
            gotoIntent.putExtra("serviceArea", serviceArea);
            gotoIntent.putExtra("TAG", TAG_REGISTER);
            startActivityForResult(gotoIntent, RESULT_SELECT_AREA);
        }
    }

    private void loginWeiXinClick() {
        // 1、手机号登录 2、邮箱登录 3、微信 4、QQ
        loginType = "微信";
        loginCatalog = "第三方登录";
        // Needs the WeChat app installed; without it there is a toast and a failure event. With
        // it, the prep dialog shows and Umeng fetches user info with authorization, then answers
        // in umAuthListener.
        if (DeviceUtils.isWeixinInstalled(this)) {
            thirdPreDialog.show();
            final UMShareConfig config = new UMShareConfig();
            config.isNeedAuthOnGetUserInfo(true);
            UMShareAPI.get(this).setShareConfig(config);
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
        } else {
            ToastUtil.showToast(this, getString(R.string.login_weixin_tip));
            LoginEventUtil.loginClickEventFail("登录", "微信", "第三方登录", startTime, getString(R.string.login_weixin_tip));
        }
    }

    private void loginQQClick() {
        loginType = "QQ";
        loginCatalog = "第三方登录";
        // Same flow as loginWeiXinClick, for QQ.
        if (ObsServerApi.isQQAvilible(this)) {
            thirdPreDialog.show();
            final UMShareConfig config = new UMShareConfig();
            config.isNeedAuthOnGetUserInfo(true);
            UMShareAPI.get(this).setShareConfig(config);
            // 使用QQ第三方登陆
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, umAuthListener);
        } else {
            ToastUtil.showToast(this, getString(R.string.login_qq_tip));
            LoginEventUtil.loginClickEventFail("登录", "QQ", "第三方登录", startTime, getString(R.string.login_qq_tip));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the login_pg page event that setUpView opened.
        QtInitConfig.getInstance().onPageEnd("login_pg");
    }

    private void loginLocal() {
        // Switches the app to local mode. commit() writes the flags synchronously before
        // MainActivity starts and this screen finishes.
        SharedPreferences.Editor editor = session.edit();
        editor.putString("cloud_local", "localLogin");
        editor.putBoolean("thirdLogin", false);
        editor.commit();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void login() {
        // Hands the current country to the controller before each attempt, so a country chosen
        // after setUpView is used. username and password must already be filled by one of the
        // credential paths.
        controller.setCountryBean(countryBean);
        controller.login(thirdLogin, username, password);
    }

    /**
     * Receives the controller's results. Each callback that ends an attempt hides the progress
     * dialog and clears the timeout.
     */
    private LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onStart() {
            showDialog();
            // If no ending callback arrives within 30 seconds, timeOutRunnable hides the dialog
            // and shows an error toast; nothing here cancels the attempt itself.
            timeOutHandler.postDelayed(timeOutRunnable, 30000);
        }

        @Override
        public void onProgress(int current) {

        }

        // Keeps the history lower-cased, most recent first and capped at 10. A known name moves to
        // the front: with [a, b, c], logging in as B gives [b, a, c]. A new name, when 10 are
        // already stored, drops the oldest before being added. The result is saved and true
        // returned.
        @Override
        public boolean saveLoginData(String username, String password) {
            dismissDialog();
            timeOutHandler.removeCallbacksAndMessages(null);
            if (loginList.contains(username.toLowerCase())) {
                Iterator<String> it = loginList.iterator();
                String value = "";
                while (it.hasNext()) {
                    value = it.next();
                    if (null != username) {
                        if (username.equalsIgnoreCase(value)) {
                            break;
                        }
                    }
                }
                loginList.remove(value);
                loginList.add(0, username.toLowerCase());
                SharedPreferenceUtil.saveLoginArray(getApplicationContext(), loginList);
            } else {
                if (loginList.size() >= 10) {
                    loginList.remove(loginList.size() - 1);
                }
                loginList.add(0, username.toLowerCase());
                SharedPreferenceUtil.saveLoginArray(getApplicationContext(), loginList);
            }
            return true;
        }

        @Override
        public boolean onThirdLoginFailed(String username, String password) {
            dismissDialog();
            timeOutHandler.removeCallbacksAndMessages(null);
            Intent iintent = new Intent(LoginActivity.this, ThirdEnrollActivity.class);
            iintent.putExtra("username", username);
            iintent.putExtra("password", password);
            iintent.putExtra("CountryBean", countryBean);
            iintent.putExtra("login_type", loginType);
            iintent.putExtra("login_catalog", loginCatalog);
            iintent.putExtra("start_time", startTime);
            startActivity(iintent);
            return true;
        }

        @Override
        public void onSuccess() {
            // 统计登录成功事件
            if (loginType != null || loginCatalog != null) {
                LoginEventUtil.loginClickEventSuccess("登录", loginType, loginCatalog, startTime);
            }
            dismissDialog();

            SimBindManager.INSTANCE.initBindInfoFromNetwork(mContext);

            // 保存国际区域信息
            timeOutHandler.removeCallbacksAndMessages(null);
            SharedPreferenceUtil.updateCurCountry(mContext, countryBean);
            session.edit().putInt("serviceArea", ErpCustom.ServiceArea).apply();
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            timeOutHandler.removeCallbacksAndMessages(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Notification extras go along only when a notiDid is set.
            if (notiDid != null && notiDid.length() > 0) {
                intent.putExtra("notiDid", notiDid);
                intent.putExtra("noti_channel", notiChannel);
                intent.putExtra("isOpenAlarm", isOpenAlarm);
                String ImageUrl = getIntent().getStringExtra("ImageUrl");
                if (!TextUtils.isEmpty(ImageUrl)) {
                    intent.putExtra("ImageUrl", ImageUrl);
                }
                if (doorTag) {
                    intent.putExtra("doorTag", doorTag);
                } else if (callTag) {
                    intent.putExtra("callTag", callTag);
                    intent.putExtra("splashActivity_time", splashActivity_time);
                }
            }
            startActivity(intent);
            finish();
        }

        @Override
        public boolean onFailed(int errCode, String info) {
            // 统计登录失败事件
            LoginEventUtil.loginClickEventFail("登录", loginType, loginCatalog, startTime, info);
            dismissDialog();
            timeOutHandler.removeCallbacksAndMessages(null);
            // Error code -1 shows the network toast and returns true; any other code returns false
            // without a toast here.
            if (errCode == -1) {
                ToastUtil.showToast(LoginActivity.this, getString(R.string.check_network));
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Posted by onStart; it runs only if no ending callback cleared it within 30 seconds.
     */
    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            dismissDialog();
            ToastUtil.showToast(mContext, getString(R.string.face_decode_error_1));
        }
    };

    /**
     * 隐藏进度框
     */
    private void dismissDialog() {
        // Both dialog helpers post to the UI thread, so callbacks may call them from any thread.
        // They skip while paused and act only when the dialog is not already in the wanted state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isPause && exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
            }
        });
    }

    private void showDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isPause && exitDialog != null && !exitDialog.isShowing()) {
                    exitDialog.show();
                }
            }
        });
    }

    /**
     * Umeng's answer for both WeChat and QQ sign-in. Errors and cancels only close the prep
     * dialog.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtils.e("dev_", "auth start.......");
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // On completion the nickname is saved as thirdName and a non-empty avatar URL is
            // downloaded on its own thread.
            thirdPreDialog.dismiss();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                LogUtils.e("umAuthListener", "key= " + entry.getKey());
            }
            String openId = map.get("uid");
            String uniqueId = map.get("unionid"); // 唯一标示id
            String nickname = map.get("name"); // 昵称
            session.edit().putString("thirdName", nickname).commit();
            String token = map.get("accessToken");
            String picUrl = map.get("iconurl");
            if (picUrl != null && picUrl.length() > 0) {
                new ThirdLoginIconThread(picUrl).start();
            }
            // The username is the unionid plus @qq.com, or the uid when unionid is missing or
            // empty. The password is at most its first 16 characters: a 28-character id gives a
            // 16-character password, a 10-character id is used whole. thirdLogin is then set and
            // login() runs.
            if (uniqueId != null && uniqueId.length() > 0) {
                username = uniqueId + "@qq.com";
                if (uniqueId.length() > 16) {
                    password = uniqueId.substring(0, 16);
                } else {
                    password = uniqueId;
                }
            } else {
                username = openId + "@qq.com";
                if (openId.length() > 16) {
                    password = openId.substring(0, 16);
                } else {
                    password = openId;
                }
            }
            thirdLogin = true;
            login();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            thirdPreDialog.dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            thirdPreDialog.dismiss();
        }
    };

    /**
     * Downloads the avatar into user_icon.jpg. Only a 200 response is saved, with a 5 s connect
     * and 1 s read timeout, and any failure just prints a trace.
     */
    private class ThirdLoginIconThread extends Thread {
        private String uri;

        public ThirdLoginIconThread(String uri) {
            this.uri = uri;
        }

        @Override
        public void run() {
            try {
                URL url = new URL(uri);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(1000);
                if (conn.getResponseCode() == 200) {
                    InputStream is = conn.getInputStream();
                    FileOperation.saveInputStream(LoginActivity.this, is, "user_icon.jpg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 登录输入判断
     */
    private boolean checkInput() {
        // Spaces are removed and the name filtered before the empty check, while the password is
        // taken as typed. Both are stored in the fields that login() sends.
        username = etUser.getText().toString().replaceAll(" ", "");
        username = UserUtil.filterUsername(username);
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToast(this, getString(R.string.login_name));
            return false;
        }
        password = etPwd.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(this, getString(R.string.login_password));
            return false;
        }
        return true;
    }

    /**
     * Only the first extra is used, under TAG, so callers must pass at least one or extras[0]
     * throws.
     */
    private void start2Activity(Class dClass, String... extras) {
        Intent intent = new Intent(this, dClass);
        intent.putExtra("TAG", extras[0]);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Closes the prep dialog and sets isPause, which stops showDialog and dismissDialog until
        // onResume.
        super.onPause();
        if (thirdPreDialog != null && thirdPreDialog.isShowing()) {
            thirdPreDialog.dismiss();
        }
        isPause = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles three cases. A successful area pick with a Country extra replaces the country,
        // prepares One Tap outside China, and resets the area and root. The Google request is
        // handled whatever the result code. Everything else goes to Umeng, which passes WeChat and
        // QQ results on to umAuthListener.
        if (resultCode == RESULT_OK && RESULT_SELECT_AREA == requestCode) {
            CountryBean country = data.getParcelableExtra("Country");
            if (country != null) {
                countryBean = country;
                updateArea(countryBean);
                if(!CountryUtils.isChina(countryBean)) {
                    googleLoginInit();
                }
                serviceArea = CountryUtils.getServerArea(countryBean);
                ErpCustom.setRoot(serviceArea);
            }
            return;
        }else if(RESULT_GOOGLE == requestCode) {
            thirdPreDialog.dismiss();
            try {
                // Only an ID token leads to login: its sub claim becomes the username and at most
                // its first 16 characters the password, and the account id is saved as thirdName.
                // An empty sub stops without logging in, and a password credential is only logged.
                SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                String idToken = credential.getGoogleIdToken();
                String username = credential.getId();
                String password = credential.getPassword();
                if (!TextUtils.isEmpty(idToken)) {
                    // Got an ID token from Google. Use it to authenticate
                    // with your backend.
                    session.edit().putString("thirdName", username).commit();
                    String md5_id = getSubByToken(idToken);

                    LogUtils.d(TAG, "Got ID token. username:"+ username+ " sub:"+md5_id);
                    if(TextUtils.isEmpty(md5_id)) {
                        return;
                    }
                    this.username = md5_id;
                    if (this.username.length() > 16) {
                        this.password = md5_id.substring(0, 16);
                    } else {
                        this.password = md5_id;
                    }
                    thirdLogin = true;
                    login();
                }
                if (password != null) {
                    LogUtils.d(TAG, "Got password." + username);
                }
            } catch (ApiException e) {
                // A cancel, a network error or any other failure is only logged; the prep dialog
                // was already closed above.
                switch (e.getStatusCode()) {
                    case CommonStatusCodes.CANCELED:
                        LogUtils.d(TAG, "One-tap dialog was closed.");
                        break;
                    case CommonStatusCodes.NETWORK_ERROR:
                        LogUtils.d(TAG, "One-tap encountered a network error.");
                        break;
                    default:
                        LogUtils.d(TAG, "Couldn't get credential from result."
                                + e.getLocalizedMessage());
                        break;
                }
            }
            return;
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Makes the status bar translucent and lays a view of status-bar height, in the toolbar
     * colour, across the top of the decor view.
     */
    private final void setTitleColor() {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decor = (ViewGroup) window.getDecorView();
        View statusBarView = new View(window.getContext());
        int statusBarHeight = DisplayCutoutUtils.getStatusBarHeight(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        params.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg));
        decor.addView(statusBarView);
    }

    private LoginSpinerPopWindow loginSpinerPopWindow;
    /**
     * Login names, lower-cased and most recent first, loaded in setUpView and shared with the
     * history popup.
     */
    private List<String> loginList;
    /**
     * 历史账号列表的点击
     */
    private AdapterView.OnItemClickListener itemClickListene = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Puts the chosen name in the username field and clears the password field.
            loginSpinerPopWindow.dismiss();
            etUser.setText(loginList.get(position));
            etPwd.setText("");
        }

    };

    /**
     * Builds the history popup over the same loginList. Deleting every entry hides the arrow.
     */
    private void initPopupWindow() {
        loginSpinerPopWindow = new LoginSpinerPopWindow(this, loginList,
                itemClickListene);
        loginSpinerPopWindow.setOnDismissListener(dismissListener);
        loginSpinerPopWindow.setOnDeleteAllListener(new LoginSpinerPopWindow.OnDeleteAllListener() {
            @Override
            public void onDeleteAll() {
                UIUtils.setVisibility(ll_down_arrow, false);
            }
        });
    }


    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            // Turns the arrow back down after the popup closes.
            downArroImageView.setBackgroundResource(R.drawable.arraw_down);
        }
    };

    /**
     * 提示退出应用程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String title = getString(R.string.app_name);
        String msg = getString(R.string.confirm_exit);
        // Back asks for confirmation. OK finishes the activity, stops the QT process, then kills
        // this process and exits, so nothing after that runs. Other keys keep their default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setIcon(android.R.drawable.ic_lock_power_off)
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            LoginActivity.this.finish();
                            QtInitConfig.getInstance().killQTProcess(MyApplication.app);
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 标题在1.5秒内连续点击时返回true
     */
    public boolean isLoginLocalDoubleClick() {
        // A zero timestamp counts as quick, so the first tap after a reset is always accepted.
        // Every call stores the current time.
        if (lastPlayClickTime == 0) {
            lastPlayClickTime = System.currentTimeMillis();
            return true;
        }
        long now = System.currentTimeMillis();
        if (now - lastPlayClickTime < 1500) {
            lastPlayClickTime = now;
            return true;
        }
        lastPlayClickTime = now;
        return false;
    }

    /**
     * Parses the payload for the device id and channel, and acts only when ActivityCollector finds
     * MainActivity running; it then opens the device screen, finishes and returns true. Link UIDs
     * go to LinkVideoDeviceActivity, with CLEAR_TOP when that screen exists and SINGLE_TOP
     * otherwise. An empty payload, or no MainActivity, returns false and the rest of setUpView
     * runs.
     */
    private boolean startNotifyActivity(String payload, String url) {
        if (!TextUtils.isEmpty(payload)) {
            Payload notifyPayload = new Payload(payload);
            notiDid = notifyPayload.getDid();
            notiChannel = notifyPayload.getChannel();
            notifyPayload.getEventType();
            if (ActivityCollector.isExsitMianActivity(this, MainActivity.class)) {
                Intent intent = new Intent();
                if (LinkDeviceType.isLinkUid(notiDid)) {
                    intent.setClass(this, LinkVideoDeviceActivity.class);
                    intent.putExtra("did", notiDid);
                    intent.putExtra("IntentType", "device_list");
                    intent.putExtra("isOpenAlarm", isOpenAlarm);
                    if (ActivityCollector.isExsitMianActivity(this, LinkVideoDeviceActivity.class)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                }
                intent.putExtra("noti_did", notiDid);
                intent.putExtra("noti_channel", notiChannel);
                intent.putExtra("isNotify", true);
                intent.putExtra("isOpenAlarm", isOpenAlarm);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent updates only notiDid.
        notiDid = intent.getStringExtra("notiDid");
        if (notiDid != null && notiDid.length() > 0) {

        }
    }


    /**
     * A device matching notiDid switches the app to local mode, turns auto-login off and opens
     * MainActivity with the notification extras. With no match, login() runs if auto-login is on.
     */
    private class MyCheckLocalThread extends Thread {
        @Override
        public void run() {
            boolean isExist = initCameraList();
            exitDialog.dismiss();
            if (isExist) {
                SharedPreferences.Editor editor = session.edit();
                editor.putString("cloud_local", "localLogin");
                editor.putBoolean("autoLogin", false);
                editor.commit();
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("notiDid", notiDid);
                intent.putExtra("noti_channel", notiChannel);
                startActivity(intent);
                finish();
            } else {
                if (session.getBoolean("autoLogin", false)) {
                    login();
                }
            }
        }
    }

    /**
     * Scans the device table, newest id first, for a dev_uid equal to notiDid; dev_uid is index 2
     * in the projection. The LIMIT rides in the orderBy argument, which SQLite appends to the
     * query. The cursor and database are closed on every return, and an empty table returns false.
     */
    private boolean initCameraList() {
        SQLiteDatabase database = new DatabaseManager(this).getReadableDatabase();
        String[] deviceInfoProjection = {"_id",
                "dev_nickname",
                "dev_uid",
                "view_acc",
                "view_pwd"};
        Cursor cursor = database.query("device", deviceInfoProjection, null, null, null,
                null, "_id desc LIMIT 9999");
        if (cursor.getCount() <= 0) {
            cursor.close();
            database.close();
            return false;
        }
        while (cursor.moveToNext()) {
            String dev_uid = cursor.getString(2);
            if (dev_uid.equals(notiDid)) {
                cursor.close();
                database.close();
                return true;
            }
        }
        cursor.close();
        database.close();
        return false;
    }

    /**
     * 初始化内置布局
     */
    private void initWeb() {
        // Settings for the maintenance page: JavaScript and DOM storage are on, and overview mode
        // with a wide viewport fits the page to the screen width.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);//设置显示缩放按钮
        settings.setDisplayZoomControls(false);//隐藏webview缩放按钮
        settings.setSupportZoom(true);//支持缩放
        settings.setDomStorageEnabled(true);//开启本地DOM存储
        settings.setDatabaseEnabled(true); //启用数据库
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    /**
     * Polls every 5 seconds on the shared pool until the app is in the foreground, because Android
     * restricts starting services from the background. It then starts the DPS service by action,
     * limited to this package. An interrupt ends the wait with a RuntimeException.
     */
    private void startDPSAndDeamonService() {
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                boolean isInForeground = DPS_Service.isAppInForeground(LoginActivity.this);
                while (!isInForeground) {
                    LogUtils.e("dev_", "isAppInForeground false");
                    try {
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    isInForeground = DPS_Service.isAppInForeground(LoginActivity.this);
                }
                LogUtils.e("dev_", "isAppInForeground");
                Intent intent1 = new Intent();
                intent1.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
                intent1.setPackage(LoginActivity.this.getPackageName());
                startService(intent1);
            }
        });
    }

    private void checkGoogleServiceEnable() {
        // Stores whether Play services can be used as FCM_ENABLE; commit() writes it
        // synchronously.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        LogUtils.e("rzk", "resultCode: " + resultCode);
        if (resultCode != ConnectionResult.SUCCESS) {
            session.edit().putBoolean("FCM_ENABLE", false).commit();
        } else {
            session.edit().putBoolean("FCM_ENABLE", true).commit();
        }
    }

    private void updateArea(CountryBean country) {
        // 登录，邮箱/手机号
        if (country.isSms()) {
            etUser.setHint(getString(R.string.login_name));
            ivUser.setImageDrawable(getResources().getDrawable(R.drawable.login_user));
        } else {
            etUser.setHint(getString(R.string.input_email));
            ivUser.setImageDrawable(getResources().getDrawable(R.drawable.login_email));
        }
        applyAdaptiveHintSize(etUser, 14f, 8f);
        applyAdaptiveHintSize(etPwd, 14f, 8f);

        // China shows code login and the new-user label; other countries show the not-registered
        // note and the sign-up label.
        if (CountryUtils.isChina(country)) {
            // 免密登录、一键注册
            viewCode.setVisibility(View.VISIBLE);
            tvCodeLogin.setVisibility(View.VISIBLE);
            tvNotRegister.setVisibility(View.GONE);
            tvRegister.setText(getString(R.string.new_user));
        } else {
            // 注册
            viewCode.setVisibility(View.GONE);
            tvCodeLogin.setVisibility(View.GONE);
            tvNotRegister.setVisibility(View.VISIBLE);
            tvRegister.setText(getString(R.string.register_soon));
        }

        // 国际区域
        if (!TextUtils.isEmpty(country.getAreaCode())) {
            tvArea.setText(country.getCountryName());
            tvAreaCode.setText("+" + country.getAreaCode());
        } else {
            tvArea.setText(country.getCountryName());
            tvAreaCode.setText("");
        }

        // setUpView calls showViewsByServiceArea afterwards, which can set these two layouts by
        // area instead.
        if (CountryUtils.isChina(country)) {
            // 中国
            layoutCh.setVisibility(View.VISIBLE);
            layoutEn.setVisibility(View.GONE);
        } else {
            // 国外
            layoutCh.setVisibility(View.GONE);
            layoutEn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always false, so onClick never opens the policy dialog.
     */
    private boolean isOneClickRegisterAvailable() {
        return false;
    }

    /**
     * Reads the sub claim of a JWT by Base64URL-decoding the second dot-separated part and parsing
     * it as JSON; for a token h.p.s, p is decoded. Any failure, such as a token without a dot, is
     * logged and gives an empty string, as does a missing sub. onActivityResult then stops without
     * logging in.
     */
    private String getSubByToken(String token) {
        try {
            String[] split = token.split("[.]");
            String body = split[1];
            String json = Base64Util.decodeBase64URL(body);
            JSONObject jsonObj = new JSONObject(json);
            return jsonObj.optString("sub");
        } catch (Exception e) {
            LogUtils.e("getSubByToken", "e:"+e);
        }
        return "";
    }

    private void googleLoginInit() {
        // Builds the One Tap client and request once; later calls keep them. The request accepts
        // saved passwords and Google ID tokens for any account on the device, and may pick one
        // automatically.
        if(oneTapClient == null) {
            oneTapClient = Identity.getSignInClient(this);
            signInRequest = BeginSignInRequest.builder()
                    .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                            .setSupported(true)
                            .build())
                    .setGoogleIdTokenRequestOptions(
                            BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                                    .setSupported(true)
                                    // Your server's client ID, not your Android client ID.
                                    .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                                    // Show all accounts on the device.
                                    .setFilterByAuthorizedAccounts(false)
                                    .build())
                    .setAutoSelectEnabled(true)
                    .build();
        }
    }

    private void googleLogin() {
        // Shows the prep dialog and starts One Tap. On success its UI launches under
        // RESULT_GOOGLE; on failure a toast chosen by the error text is shown and the dialog
        // closes.
        thirdPreDialog.show();
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(this, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        try {
                            startIntentSenderForResult(result.getPendingIntent().getIntentSender(), RESULT_GOOGLE, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            LogUtils.e(TAG, "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                            thirdPreDialog.dismiss();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        LogUtils.d(TAG, e.getLocalizedMessage());
                        if(e.getLocalizedMessage().contains("Cannot find a matching credential")){
                            ToastUtil.showToast(getString(R.string.google_tip_login));
                        }else {
                            ToastUtil.showToast(getString(R.string.mirror_toast_unsupport));
                        }
                        thirdPreDialog.dismiss();
                    }
                });
    }

    private void initJVerification() {
    }
}
