/*
 * Launch screen that decides where the app goes next. It reads push-notification extras and, when
 * MainActivity already exists, may jump straight to a device screen; otherwise it runs the privacy
 * dialog, the splash ad and auto-login before opening MainActivity or LoginActivity. With
 * auto-login on, navigation waits on two fields: loginStatus, set by the AutoLoginController
 * callbacks, and adStatus, set when the ad or dialog step ends. login() is called from every
 * finishing step and moves on only when those fields allow it. The shared preferences in session
 * carry first-launch flags, login settings and stored device lists between launches.
 */
package com.velleno.p6slite.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.welteren.core.WakeupAndQuery;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotifyClick;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.login.AutoLoginController;
import com.velleno.p6slite.activity.controller.login.LoginCallback;
import com.velleno.p6slite.asynctask.DownloadObsOfflineTask;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.kotlin.utils.AdUtils;
import com.velleno.p6slite.linkwill.activity.LinkVideoDeviceActivity;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.linkwill.utils.DateUtils;
import com.velleno.p6slite.model.notify.Payload;
import com.velleno.p6slite.model.notify.SPSBean;
import com.velleno.p6slite.umeng.UmInitConfig;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.CloudReportPushHelper;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.CountryUtils;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.GAIDManager;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.ReflectUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.SystemUtils;
import com.velleno.p6slite.utils.ad.AdManager;
import com.velleno.p6slite.utils.ad.BaseAd;
import com.velleno.p6slite.utils.ad.callback.OnSplashAdListener;
import com.velleno.p6slite.view.PrivacyDialog;
import com.velleno.p6slite.view.URLSpanNoUnderline;

import java.text.ParseException;
import java.util.List;

import org.json.JSONObject;

public class SplashActivity extends FragmentActivity implements URLSpanNoUnderline.OnLinkClickListener {
    /**
     * Package-visible so AdWeightCallback can log under the same tag.
     */
    static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Default shared preferences, assigned in onCreate and, if still null, in parseThirdPushExtra;
     * they hold isFirst, isAdFirst, autoLogin, the stored device id lists and the wake-up
     * settings.
     */
    private SharedPreferences session;
    private String notiDid;
    private String channel;
    /**
     * Payload parsed from the launch intent's payload extra in onCreate; its time is forwarded as
     * splashActivity_time and, for type 702, saved as DPSTime. It stays null when the intent has
     * no payload.
     */
    Payload payload1;
    /**
     * Milliseconds from DateUtils.dateToStamps for payload1's time, or 0 when there is no time or
     * it fails to parse.
     */
    private long time;
    /**
     * 桌面小红点显示与否
     */
    boolean mIsSupportedBade = true;
    /**
     * Starts from the isOpenAlarm extra and is forced true when an isClick extra is "true", or, in
     * the isMIUI branch, when a plain payload extra is present; it is forwarded to whichever
     * activity opens next.
     */
    private boolean isOpenAlarm = false;
    private boolean isAutoLogin = false;
    /**
     * Auto-login result read by login(): 1 after success, 3 while the request runs, 2 after a
     * failure. Because it starts at 2, a user with autoLogin set for whom autoLogin() was never
     * called goes to LoginActivity with autoLoginFailed true.
     */
    private int loginStatus = 2;
    /**
     * Set to 1 once the ad or privacy step is over: ad shown and timed, closed or failed, timeout
     * reached, dialog accepted, or no ad needed. login() needs it at 1 before it opens
     * MainActivity.
     */
    private int adStatus = 3;
    /**
     * Read from the change_server extra; it is passed to AutoLoginController.init and keeps
     * goLogin off the splash ad path.
     */
    private boolean isChangeServer = false;
    @Deprecated
    private boolean uPushJump = false;
    private FrameLayout flContainer;
    private RelativeLayout adBottom;
    private static final int SUCCESS = 0x1;
    private static final int FAILED = 0x2;
    private static final int PROGRESS = 0x3;
    /**
     * Handler built with the creating thread's looper. It handles a message with what 625 that
     * carries curVersion, downloadUrl and md5, and it also runs the delayed fallback navigation
     * posted in onCreate; onDestroy clears both.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (msg.what == 625 && bundle != null) {
                String curVersion = bundle.getString("curVersion");
                String url = bundle.getString("downloadUrl");
                String md5 = bundle.getString("md5");
                String sp_md5 = session.getString("md5", "");
                // Nothing is downloaded when md5 is empty; otherwise the download runs only when
                // md5 differs, ignoring case, from the value stored under md5. For example, a
                // stored "ab12" and a received "AB12" count as equal.
                if (!TextUtils.isEmpty(md5)) {

                    if (!md5.equalsIgnoreCase(sp_md5)) {
                        //直接更新
                        new DownloadObsOfflineTask(SplashActivity.this).execute(url, md5, curVersion);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);
        flContainer = findViewById(R.id.flContainer);
        adBottom = findViewById(R.id.adBottom);
        Intent mIntent = this.getIntent();
        session = PreferenceManager.getDefaultSharedPreferences(this);

        String payloadTime = "";
        // Clears the launcher badge on isEMUI/isHonor devices; setBadgeNum clears mIsSupportedBade
        // if the launcher call throws.
        if ((SystemUtils.isEMUI() || SystemUtils.isHonor()) && mIsSupportedBade) {
            setBadgeNum(0);
        }
        // Logs every extra, then reads the notification did and channel; the device-specific code
        // below may replace them with values from the push payload.
        if (mIntent != null && mIntent.getExtras() != null) {
            if (mIntent.getExtras() != null) {
                String value = "Bundle{";
                for (String key : mIntent.getExtras().keySet()) {
                    value += " " + key + " => " + mIntent.getExtras().get(key) + ";";
                }
                LogUtils.e("aaaa: ", value += " }Bundle");
            }
            isChangeServer = mIntent.getBooleanExtra("change_server", false);
            notiDid = mIntent.getStringExtra("noti_did");
            channel = mIntent.getStringExtra("noti_channel");
            // On isVivo/isOppo devices without noti_did, the did and channel come from the payload
            // extra; a payload that fails to parse leaves them empty.
            if (TextUtils.isEmpty(notiDid)) {
                if (SystemUtils.isVivo() || SystemUtils.isOppo()) {
                    try {
                        Payload payload = new Payload(mIntent.getStringExtra("payload"));
                        notiDid = payload.getDid();
                        channel = payload.getChannel();
                    } catch (Exception e) {
                    }
                }
            }
            isOpenAlarm = mIntent.getBooleanExtra("isOpenAlarm", false);
            // Only a launch that carries a notification did tries the direct jump. Each branch
            // builds an image url from the sps/SPS JSON or from the DLInfo/FileName extras, then
            // calls startNotifyActivity, and onCreate returns once that has started the target.
            if (TextUtils.isEmpty(notiDid)) {

            } else {
                if (SystemUtils.isEMUI() || SystemUtils.isHonor()) {
                    /**
                     * 华为
                     */
                    String payload = mIntent.getStringExtra("payload");
                    String sps = mIntent.getStringExtra("sps");
                    if (TextUtils.isEmpty(sps)) {
                        sps = mIntent.getStringExtra("SPS");
                    }
                    String isClick = mIntent.getStringExtra("isClick");
                    // An isClick extra equal to "true" in any letter case marks the launch as an
                    // alarm open.
                    if (!TextUtils.isEmpty(isClick) && "true".equalsIgnoreCase(isClick)) {
                        isOpenAlarm = true;
                    }
                    LogUtils.e("TAG", "Sp isOpenAlarm = " + isOpenAlarm);
                    String url = "";
                    if (!TextUtils.isEmpty(sps)) {
                        SPSBean spsBean = GsonUtils.fromJson(sps, SPSBean.class);
                        if (spsBean != null) {
                            url = spsBean.getUrl();
                        }
                    } else {
                        url = getUrls(mIntent);
                    }
                    if (startNotifyActivity(payload, url)) {
                        return;
                    }
                } else if (SystemUtils.isVivo()) {
                    String payload = mIntent.getStringExtra("payload");
                    String sps = mIntent.getStringExtra("sps");
                    if (TextUtils.isEmpty(sps)) {
                        sps = mIntent.getStringExtra("SPS");
                    }
                    String url = "";
                    if (!TextUtils.isEmpty(sps)) {
                        SPSBean spsBean = GsonUtils.fromJson(sps, SPSBean.class);
                        url = spsBean.getUrl();
                    } else {
                        url = getUrls(mIntent);
                    }
                    if (startNotifyActivity(payload, url)) {
                        return;
                    }
                } else if (SystemUtils.isMIUI()) {
                    // In the isMIUI branch the message object under key_message carries the
                    // sps/SPS extras; its notification_bigPic_uri is the url fallback, and its
                    // content is used as the payload.
                    MiPushMessage miPushMessage = null;
                    String url = "";
                    if (mIntent.getExtras() != null) {
                        miPushMessage = (MiPushMessage) mIntent.getExtras().get("key_message");
                        if (miPushMessage != null) {
                            String sps = (String) miPushMessage.getExtra().get("sps");
                            if (TextUtils.isEmpty(sps)) {
                                sps = (String) miPushMessage.getExtra().get("SPS");
                            }
                            if (!TextUtils.isEmpty(sps)) {
                                SPSBean spsBean = GsonUtils.fromJson(sps, SPSBean.class);
                                if (spsBean != null) {
                                    url = spsBean.getUrl();
                                }
                            }
                            if (TextUtils.isEmpty(url)) {
                                url = (String) miPushMessage.getExtra().get("notification_bigPic_uri");
                            }
                            LogUtils.e("aaaa", "isNotified = " + miPushMessage.isNotified() + "  arrived = " + miPushMessage.isArrivedMessage());
                        }
                    }
                    if (miPushMessage != null) {
                        if (startNotifyActivity(miPushMessage.getContent(), url)) {
                            return;
                        }
                    } else {
                        // Without a message object the plain payload extra is used, and its
                        // presence alone counts as an alarm open.
                        String payload = mIntent.getStringExtra("payload");
                        if (!TextUtils.isEmpty(payload)) {
                            isOpenAlarm = true;
                            if (startNotifyActivity(payload, url)) {
                                return;
                            }
                        }
                    }
                } else if (SystemUtils.isOppo()) {
                    String payload = mIntent.getStringExtra("payload");
                    String sps = mIntent.getStringExtra("sps");
                    if (TextUtils.isEmpty(sps)) {
                        sps = mIntent.getStringExtra("SPS");
                    }
                    String url = "";
                    if (!TextUtils.isEmpty(sps)) {
                        SPSBean spsBean = GsonUtils.fromJson(sps, SPSBean.class);
                        url = spsBean.getUrl();
                    } else {
                        url = getUrls(mIntent);
                    }
                    if (startNotifyActivity(payload, url)) {
                        return;
                    }
                }
            }
        }
        LogUtils.e(TAG, "notiDid :" + notiDid + "  noti_channel : " + channel);
        // A splash started on top of an existing task is closed here, before any ad or login work
        // begins.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        String type = "";
        // Parses the payload again for the general path, because no direct jump happened; type and
        // payloadTime stay empty when there is no payload.
        String payload = mIntent.getStringExtra("payload");
        if (!TextUtils.isEmpty(payload)) {
            payload1 = new Payload(payload);
            time = 0;
            if (!TextUtils.isEmpty(payload1.getTime())) {
                try {
                    time = DateUtils.dateToStamps(payload1.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            type = payload1.getEventType();
            payloadTime = payload1.getTime();
        }
        String url = getUrl(mIntent);
        // Records the time of each 702 event in MyApplication.callTimes.
        if (!TextUtils.isEmpty(payloadTime) && "702".equals(type)) {
            MyApplication.callTimes.add(payloadTime);
        }
        isAutoLogin = session.getBoolean("autoLogin", false);

        // Auto-login runs only when it is enabled and MainActivity is not already present; its
        // callbacks set loginStatus and call login().
        if (!isAutoLogin || ActivityCollector.isExsitMianActivity(this, MainActivity.class)) {
            LogUtils.e("TAG", "autoLogin false");
        } else {
            LogUtils.e("TAG", "autoLogin SUCCESS");
            autoLogin(type, url);
        }
        // On launches after the first, a fallback opens LoginActivity once the ad wait plus 20 s
        // has passed. For example, a getLocalWaitTime() of 3000 gives 23000 ms. onDestroy removes
        // the fallback if the activity has already moved on.
        if (session.getBoolean("isFirst", true) == false) {
            String eventType = type;
            if (AdUtils.INSTANCE.getLocalWaitTime() > 0) {
                handler.postDelayed(() -> gotoLoginActivity(eventType, url, false, false), AdUtils.INSTANCE.getLocalWaitTime() + 20000);
            } else {
                handler.postDelayed(() -> gotoLoginActivity(eventType, url, false, false), 20000);
            }
        }
        // goLogin may call login() at once, so the fields above must be set first; getPrefix and
        // wakeupLowPowerDevs still run after it, even when goLogin has already started another
        // activity.
        goLogin(type, url, notiDid);
        getPrefix();
        wakeupLowPowerDevs();
    }

    /**
     * Maps the controller's callbacks onto loginStatus. onStart sets 3 so that login() waits.
     * Success, failure and third-party failure each set the result and call login(), which then
     * also checks adStatus.
     */
    private void autoLogin(String type, String url) {
        AutoLoginController autoLoginC = new AutoLoginController(this);
        autoLoginC.setCallback(new LoginCallback() {
            @Override
            public void onStart() {
                loginStatus = 3;
            }

            @Override
            public boolean saveLoginData(String currentUserName, String currentPassword) {
                return false;
            }

            @Override
            public boolean onThirdLoginFailed(String username, String password) {
                loginStatus = 2;
                login(type, url);
                return false;
            }

            @Override
            public void onSuccess() {
                loginStatus = 1;
                login(type, url);
            }

            @Override
            public boolean onFailed(int errorCode, String msg) {
                loginStatus = 2;
                LogUtils.e("TAG", "errorCode = " + errorCode + "  msg = " + msg);
                login(type, url);
                return false;
            }

            @Override
            public void onProgress(int progress) {

            }
        });
        autoLoginC.init(isChangeServer);
    }

    /**
     * Finds the notification image url with the same per-system rules as onCreate's branches, but
     * starts nothing; it returns "" on other systems or when no url is found. The isEMUI/isHonor
     * branch also sets isOpenAlarm from isClick.
     */
    private String getUrl(Intent intent) {
        String url = "";
        if (SystemUtils.isEMUI() || SystemUtils.isHonor()) {
            intent.getStringExtra("payload");
            String sps = intent.getStringExtra("sps");
            if (TextUtils.isEmpty(sps)) {
                sps = intent.getStringExtra("SPS");
            }
            String isClick = intent.getStringExtra("isClick");
            Log.e("dps_", "sps : " + sps);
            if (!TextUtils.isEmpty(isClick) && "true".equalsIgnoreCase(isClick)) {
                isOpenAlarm = true;
            }
            LogUtils.e("TAG", "Sp isOpenAlarm = " + isOpenAlarm);
            if (!TextUtils.isEmpty(sps)) {
                SPSBean spsBean = GsonUtils.fromJson(sps, SPSBean.class);
                url = spsBean.getUrl();
            } else {
                url = getUrls(intent);
            }
            Log.e("dps_", "url : " + url);
        } else if (SystemUtils.isVivo()) {

            String sps = intent.getStringExtra("sps");
            if (TextUtils.isEmpty(sps)) {
                sps = intent.getStringExtra("SPS");
            }
            if (!TextUtils.isEmpty(sps)) {
                SPSBean spsBean = GsonUtils.fromJson(sps, SPSBean.class);
                url = spsBean.getUrl();
            } else {
                url = getUrls(intent);
            }
        } else if (SystemUtils.isMIUI()) {
            if (intent.getExtras() != null) {
                MiPushMessage miPushMessage = (MiPushMessage) intent.getExtras().get("key_message");
                if (miPushMessage != null) {
                    String sps = (String) miPushMessage.getExtra().get("sps");
                    if (TextUtils.isEmpty(sps)) {
                        sps = (String) miPushMessage.getExtra().get("SPS");
                    }
                    if (!TextUtils.isEmpty(sps)) {
                        SPSBean spsBean = GsonUtils.fromJson(sps, SPSBean.class);
                        if (spsBean != null) {
                            url = spsBean.getUrl();
                        }
                    }
                    if (TextUtils.isEmpty(url)) {
                        url = (String) miPushMessage.getExtra().get("notification_bigPic_uri");
                    }
                    LogUtils.e("aaaa", "isNotified = " + miPushMessage.isNotified() + "  arrived = " + miPushMessage.isArrivedMessage());
                }
            }
        } else if (SystemUtils.isOppo()) {

            String sps = intent.getStringExtra("sps");
            if (TextUtils.isEmpty(sps)) {
                sps = intent.getStringExtra("SPS");
            }
            if (!TextUtils.isEmpty(sps)) {
                SPSBean spsBean = GsonUtils.fromJson(sps, SPSBean.class);
                url = spsBean.getUrl();
            } else {
                url = getUrls(intent);
            }
        }
        return url;
    }

    /**
     * Joins the DLInfo and FileName extras: the second field of DLInfo split on "P" is appended to
     * JinRuiUtils.getStr(), followed by "/" and the file name. For example, DLInfo "xPabc" and
     * FileName "img.jpg" give getStr() + "abc/img.jpg". The join is checked on every key, so key
     * order does not matter; the result is "" if either extra is missing or empty.
     */
    private String getUrls(Intent mIntent) {
        String url = "";
        if (mIntent.getExtras() == null) {
            return url;
        }
        String DLInfo = "";
        String FileName = "";
        for (String key : mIntent.getExtras().keySet()) {
            if ("DLInfo".equals(key)) {
                if (mIntent.getExtras().get(key) == null || TextUtils.isEmpty((String) mIntent.getExtras().get(key))) {
                    continue;
                }
                String s = (String) mIntent.getExtras().get(key);
                String[] split = s.split("P");
                DLInfo = JinRuiUtils.getStr() + split[1];
            }
            if ("FileName".equals(key)) {
                if (mIntent.getExtras().get(key) == null || TextUtils.isEmpty((String) mIntent.getExtras().get(key))) {
                    continue;
                }
                FileName = "/" + (String) mIntent.getExtras().get(key);
            }
            if (TextUtils.isEmpty(DLInfo) || TextUtils.isEmpty(FileName)) {
                continue;
            }
            url = DLInfo + FileName;
        }
        return url;
    }

    /**
     * Jumps straight to a device screen when MainActivity already exists, and overwrites notiDid
     * and channel from the payload. It returns true only after finishing this activity and
     * starting the target. It returns false when the payload is empty, when MainActivity is
     * absent, or when the did is neither a link device nor known to FList.
     */
    private boolean startNotifyActivity(String payload, String url) {
        if (!TextUtils.isEmpty(payload)) {
            Payload payload2 = new Payload(payload);
            notiDid = payload2.getDid();
            channel = payload2.getChannel();
            String type = payload2.getEventType();
            if (ActivityCollector.isExsitMianActivity(this, MainActivity.class)) {
                Intent intent = new Intent();
                long time = 0;
                try {
                    time = DateUtils.dateToStamps(payload2.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The call screen opens only for a 702 event no older than 60 s whose did is in
                // FList. For example, a time 45000 ms ago passes and one 61000 ms ago does not; an
                // unparsable time leaves time at 0, so its age is far beyond 60 s.
                if ("702".equals(type) && ((System.currentTimeMillis() - time) <= 60 * 1000) && FList.getInstance().containsKey(notiDid)) {
                    intent.setClass(this, KeyToCallActivity.class);
                    intent.putExtra("did", notiDid);
                    intent.putExtra("callTag", true);
                    intent.putExtra("splashActivity_time", payload2.getTime());
                    if (!TextUtils.isEmpty(url)) {
                        intent.putExtra("ImageUrl", url);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    if (LinkDeviceType.isLinkUid(notiDid)) {
                        intent.setClass(this, LinkVideoDeviceActivity.class);
                        intent.putExtra("did", notiDid);
                        // Door extras are added only for a 208 event whose time is not already in
                        // MyApplication.times; isShowDoor is added when LinkVideoDeviceActivity is
                        // the top activity.
                        if ("208".equals(type) && !MyApplication.times.contains(payload2.getTime())) {
                            intent.putExtra("doorTag", true);
                            intent.putExtra("IntentType", "door_message");
                            intent.putExtra("splashActivity_time", payload2.getTime());
                            intent.putExtra("doorTime", System.currentTimeMillis());
                            if (getTopActivity(this).contains("LinkVideoDeviceActivity")) {
                                intent.putExtra("isShowDoor", true);
                            }
                            if (!TextUtils.isEmpty(url)) {
                                intent.putExtra("ImageUrl", url);
                            }
                        } else {
                            intent.putExtra("IntentType", "device_list");
                            intent.putExtra("isOpenAlarm", isOpenAlarm);
                        }
                        if (ActivityCollector.isExsitMianActivity(this, LinkVideoDeviceActivity.class)) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                    } else {
                        // Any other did must be known to FList; CommonUtils.getLiveClass chooses
                        // the live screen class for that did.
                        if (FList.getInstance().getDeviceInfoById(notiDid) != null) {
                            intent.setClass(this, CommonUtils.getLiveClass(notiDid));
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        } else {
                            return false;
                        }
                    }
                }
                intent.putExtra("noti_did", notiDid);
                intent.putExtra("noti_channel", channel);
                intent.putExtra("isNotify", true);
                intent.putExtra("isOpenAlarm", isOpenAlarm);

                finish();
                startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Stores country 1 for a simplified-Chinese locale and 2 otherwise, then picks the next step:
     * the privacy dialog, the splash ad when there is no notification, or straight to login() with
     * adStatus set to 1.
     */
    private void goLogin(String type, String url, String notiNotify) {
        SharedPreferences.Editor editor = session.edit();
        if (LanguageTypeUtils.initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
            editor.putInt("country", 1);
        } else {
            editor.putInt("country", 2);
        }
        editor.apply();
        boolean isFirstLaunch = session.getBoolean("isFirst", true);
        boolean isFirstLaunchAd = session.getBoolean("isAdFirst", true);
        // The dialog also shows on later launches while isAdFirst is still true and AdUtils
        // reports that ads can be initialized.
        final boolean showPrivacyAD = isFirstLaunchAd && AdUtils.INSTANCE.canInit();

        if (isFirstLaunch || showPrivacyAD) {
            // The server area comes from the stored countryCode, which defaults to the locale's
            // country, and is set on ErpCustom before the dialog appears.
            com.velleno.p6slite.network.bean.CountryBean localisecountrycode = CountryUtils.getBestCountry(this, session.getString("countryCode", LanguageTypeUtils.getLocale(this).getCountry()));
            int server = CountryUtils.getServerArea(localisecountrycode);
            ErpCustom.setRoot(server);
            showDialog(type, url);

        } else {
            boolean enableSplash = AdUtils.INSTANCE.enableSplash();
            // The ad path needs notiNotify to be null; an empty did goes to the else branch, where
            // TextUtils.isEmpty still treats it as no notification. For example, with notiNotify
            // "" and splash disabled, no ad is shown but the ad platform is still requested for
            // the event report.
            if (notiNotify == null && enableSplash && !isChangeServer) {
                LogUtils.e(TAG, "notiDid == null");
                AdUtils.INSTANCE.qtEvent(AdUtils.INSTANCE.getSplashAdPlat());
                AdUtils.INSTANCE.setShowAdTime(System.currentTimeMillis());
                initAdPlat(type, url);
            }else {
                if (TextUtils.isEmpty(notiNotify) && isChangeServer == false && !enableSplash) {
                    AdManager.getInstance().requestQtAdPlatform(this, (adType) -> AdUtils.INSTANCE.qtEvent(AdManager.getInstance().getAdPlatform(adType)));
                }
                // Records whether this launch came from a notification, then treats the ad step as
                // done.
                AdUtils.INSTANCE.setNotificationJumpAd(!TextUtils.isEmpty(notiNotify));
                adStatus = 1;
                login(type, url);
            }

        }
    }

    /**
     * Maps an ad weight key to a platform label for event reports: key 2 gives the second label,
     * and every other value, including the default 1, gives the first.
     */
    public String getAdPlatform(int key) {
        String adPlatform = "极光";
        if (key == 2) {
            adPlatform = "Taku";
        }
        return adPlatform;
    }

    /**
     * Privacy dialog that neither a touch outside nor Back can dismiss. Cancel closes the splash;
     * OK fetches the GAID, stores isAdFirst as false, marks the ad step done and continues through
     * login().
     */
    private void showDialog(String type, String url) {
        PrivacyDialog dialog = new PrivacyDialog(this, R.style.CommonDialogStyle, this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(view -> {
            dialog.dismiss();
            finish();
        });
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(view -> {
            dialog.dismiss();
            GAIDManager.getInstance().getGAID(SplashActivity.this, null);
            session.edit().putBoolean("isAdFirst", false).apply();
            adStatus = 1;
            login(type, url);
        });
    }

    /**
     * Common exit point, called from every finishing step. On first launch it initializes the
     * analytics, push and qt SDKs before navigating, and at the end it clears isFirst so that
     * later calls and launches see a non-first launch.
     */
    private void login(String type, String url) {
        boolean isFirstLaunch = session.getBoolean("isFirst", true);
        //首次安装app时，需要初始化qt sdk及um sdk
        if (isFirstLaunch) {
            // Sets DeviceConfig.hasReadAndroidID through reflection before the SDK init below.
            ReflectUtil.modifyBooleanByReflect("com.umeng.commonsdk.statistics.common.DeviceConfig", "hasReadAndroidID", true);
            UmInitConfig umInitConfig = new UmInitConfig();
            umInitConfig.UMinit(getApplicationContext());
            // Push setup runs on a new thread while the rest of login() continues on this one.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UmInitConfig.pushInit(SplashActivity.this);
                    PushAgent.getInstance(SplashActivity.this).onAppStart();
                }
            }).start();
            /**
             * 初始化qt
             */
            QtInitConfig.getInstance().initQtConfig(getApplicationContext());
        } else {
            PushAgent.getInstance(this).onAppStart();
        }
        String SSIDname = NetworkUtils.getWifiName(SplashActivity.this);
        // When the Wi-Fi name contains ZWAP, the app goes to MainActivity in local mode with no
        // login check; commit writes cloud_local synchronously before MainActivity starts. A call
        // inside the fast-repeat window returns at once and also skips the isFirst update.
        if (SSIDname.contains("ZWAP")) {
            if (DoubleClickAble.isFastDoubleClick())
                return;
            session.edit().putString("cloud_local", "local").commit();
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        } else if (uPushJump == false) {
            // With auto-login on, MainActivity opens only when loginStatus and adStatus are both
            // 1; loginStatus 2 opens LoginActivity marked as failed, and loginStatus 3 does
            // nothing until a controller callback calls login() again. For example, if the ad
            // closes first (adStatus 1, loginStatus 3) nothing happens; when auto-login then
            // succeeds, loginStatus becomes 1 and the next login() opens MainActivity.
            if (isAutoLogin) {
                if (loginStatus == 1 && adStatus == 1) {
                    gotoMainActivity(type, url);
                } else if (loginStatus == 2) {
                    gotoLoginActivity(type, url, isFirstLaunch, true);
                }
            } else {
                gotoLoginActivity(type, url, isFirstLaunch, false);
            }
        }
        session.edit().putBoolean("isFirst", false).apply();
    }

    /**
     * Notification extras are added only when notiDid is non-empty: type 208 adds doorTag, and
     * type 702 adds callTag and saves payload1's time as DPSTime. It opens MainActivity with a
     * fade and finishes the splash.
     */
    private void gotoMainActivity(String type, String url) {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        if (notiDid != null && notiDid.length() > 0) {
            intent.putExtra("notiDid", notiDid);
            intent.putExtra("noti_channel", channel);
            intent.putExtra("isOpenAlarm", isOpenAlarm);
            if (payload1 != null)
                intent.putExtra("splashActivity_time", payload1.getTime());
            if (!TextUtils.isEmpty(url)) {
                intent.putExtra("ImageUrl", url);
            }
            if ("208".equals(type)) {
                intent.putExtra("doorTag", true);
            } else if ("702".equals(type)) {
                intent.putExtra("callTag", true);
                if (payload1 != null)
                    session.edit().putString("DPSTime", payload1.getTime()).apply();
            }
        }
        SplashActivity.this.startActivity(intent);
        SplashActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        SplashActivity.this.finish();
    }

    /**
     * Adds the same notification extras as gotoMainActivity, plus autoLoginFailed and isFirst for
     * LoginActivity.
     */
    private void gotoLoginActivity(String type, String url, boolean isFirstLaunch, boolean isAutoLoginFailed) {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        intent.putExtra("autoLoginFailed", isAutoLoginFailed);
        if (notiDid != null && notiDid.length() > 0) {
            intent.putExtra("notiDid", notiDid);
            intent.putExtra("noti_channel", channel);
            intent.putExtra("isOpenAlarm", isOpenAlarm);
            if (payload1 != null)
                intent.putExtra("splashActivity_time", payload1.getTime());
            if (!TextUtils.isEmpty(url)) {
                intent.putExtra("ImageUrl", url);
            }
            if ("208".equals(type)) {
                intent.putExtra("doorTag", true);
            } else if ("702".equals(type)) {
                intent.putExtra("callTag", true);
                if (payload1 != null)
                    session.edit().putString("DPSTime", payload1.getTime()).apply();
            }
        }
        intent.putExtra("isFirst", isFirstLaunch);
        SplashActivity.this.startActivity(intent);
        SplashActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        SplashActivity.this.finish();
    }

    /**
     * Empty override, so Back does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes the launch intent's data URI, if there is one, to MyApplication.setParam.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Uri data = getIntent().getData();
        if (data != null) {
            MyApplication.setParam(data.toString());
        }
    }

    /**
     * Opens a link from the privacy dialog's text in WebActivity, passing its url, title and link
     * type.
     */
    @Override
    public void onLinkClick(int linkType, String url, String title) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", linkType);
        startActivity(intent);
    }

    /**
     * Sets the launcher badge count through the launcher's content provider call change_badge,
     * naming this package and class; any exception clears mIsSupportedBade, which onCreate checks
     * before calling.
     */
    public void setBadgeNum(int num) {
        try {
            Bundle bunlde = new Bundle();
            bunlde.putString("package", "com.velleno.p6slite");
            bunlde.putString("class", "com.velleno.p6slite.activity.SplashActivity");
            bunlde.putInt("badgenumber", num);
            getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, bunlde);
        } catch (Exception e) {
            mIsSupportedBade = false;
        }
    }

    /**
     * Wraps the base context with the locale chosen by LocalManageUtil, so this activity's
     * resources use that locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    /**
     * Returns the class name of the top activity of the most recent task; startNotifyActivity uses
     * it to decide on isShowDoor.
     */
    public String getTopActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        ComponentName cn = runningTaskInfo.get(0).topActivity;
        Log.d("测试", "pkg:" + cn.getPackageName());
        Log.d("测试", "cls:" + cn.getClassName());
        return cn.getClassName();
    }

    /**
     * Makes sure ad weights and the ad SDK are ready before the splash ad. The first time,
     * beforeInit and then initAd run, and their callbacks lead to initSplashAd; after that,
     * initSplashAd is called directly. The main-looper handler created here carries the ad timers
     * below.
     */
    private void initAdPlat(String type, String url) {
        Handler loginHandle = new Handler(Looper.getMainLooper());
        if (!AdManager.getInstance().isADWeightInit) {
            LogUtils.e(TAG, "isADWeightInit == false");
            AdManager.getInstance().beforeInit(this, loginHandle, new AdManager.OnADWeightCallback() {
                @Override
                public void onWeightResult() {
                    AdManager.getInstance().initAd(SplashActivity.this, new BaseAd.OnAdInit() {
                        @Override
                        public void onInit() {
                            initSplashAd(loginHandle, type, url);
                        }
                    });
                }
            });
        } else {
            initSplashAd(loginHandle, type, url);
        }
    }

    /**
     * Starts a timeout that, after getLocalWaitTime() ms, destroys the ad and continues with
     * login(). The ad request is queued through flContainer.post, so it runs after work already
     * queued for the views.
     */
    private void initSplashAd(Handler loginHandle, String type, String url) {
        LogUtils.e(TAG, "initSplashAd");
        loginHandle.postDelayed(() -> {
            LogUtils.e("ktxP6slite", "超时跳过加载广告");
            adStatus = 1;
            AdManager.getInstance().destroyAd();
            login(type, url);
        }, AdUtils.INSTANCE.getLocalWaitTime());

        flContainer.post(new Runnable() {
            @Override
            public void run() {
                initAdAfterViewInit(loginHandle, type, url);
            }
        });
    }

    /**
     * A shown ad replaces the timeout with a fixed 6000 ms wait before login(). A click cancels
     * all timers and leaves it to onAdClose to continue; close and failure continue at once. For
     * example, with a 3000 ms wait and the ad shown at 1000 ms, login runs at 7000 ms unless the
     * ad is closed earlier.
     */
    private void initAdAfterViewInit(Handler loginHandle, String type, String url) {
        AdManager.getInstance().initSplashAd(SplashActivity.this, flContainer, new OnSplashAdListener() {
            @Override
            public void onAdLoaded() {
                // Ignores a load that arrives after the activity has been destroyed.
                if (isDestroyed()) return;
                adBottom.setVisibility(View.VISIBLE);
                AdManager.getInstance().showSplashAd(SplashActivity.this, flContainer);
            }

            @Override
            public void onAdShow() {
                AdUtils.INSTANCE.addShowNumber();
                loginHandle.removeCallbacksAndMessages(null);
                Log.d("ktxP6slite", "广告获取成功回调... ");
                loginHandle.postDelayed(() -> {
                    adStatus = 1;
                    login(type, url);
                }, 6000);
            }

            @Override
            public void onAdClick() {
                loginHandle.removeCallbacksAndMessages(null);
            }

            @Override
            public void onAdClose() {
                loginHandle.removeCallbacksAndMessages(null);
                adStatus = 1;
                login(type, url);
            }

            @Override
            public void onAdFailed() {
                loginHandle.removeCallbacksAndMessages(null);
                adStatus = 1;
                login(type, url);
            }
        });
    }

    private void getAdPlatForQT() {
    }

    /**
     * Rebuilds the link and low-power did lists from the prefix strings stored in session and
     * hands them to DevicesManage.
     */
    private void getPrefix() {
        String linkDidsPrefix = session.getString("KEY_PREFIX_LINK", "");
        String lowPowerDidsPrefix = session.getString("KEY_PREFIX_LOW", "");

        List<String> linkDids = DIDUtils.getListFromPrefix(linkDidsPrefix);
        List<String> lowPowerDids = DIDUtils.getListFromPrefix(lowPowerDidsPrefix);

        DevicesManage.getInstance().setLinkDidList(linkDids);
        DevicesManage.getInstance().setLowPowerDidList(lowPowerDids);
    }

    /**
     * Sets the DevicesManage flag from the signed-in user's stored country: true only for "AE", in
     * any letter case. If wakeup_dids is set, it loads the xrs_wakeup server info, then checks
     * each comma-separated did with its stored _wakeup_mode, which defaults to 0. For example,
     * "d1,,d2" checks d1 and d2 and skips the empty entry.
     */
    private void wakeupLowPowerDevs() {
        String wakeup_dids = session.getString("wakeup_dids", "");
        String username = session.getString("username", "");
        String am_c = "";
        if (!TextUtils.isEmpty(username))
            am_c = session.getString(username + "_country", "");
        if (!TextUtils.isEmpty(am_c) && "AE".equalsIgnoreCase(am_c)) DevicesManage.getInstance().setDubai(true);
        else DevicesManage.getInstance().setDubai(false);
        if (!TextUtils.isEmpty(wakeup_dids)) {
            String xrs_serverInfo = SharedPreferenceUtil.getString(this, "xrs_wakeup", "");
            WakeupAndQuery.initServerInfo(xrs_serverInfo);
            String[] item = wakeup_dids.split(",");
            for (int i = 0; i < item.length; i++) {
                if (!TextUtils.isEmpty(item[i])) {
                    DevicesManage.getInstance().checkStatus(item[i], false, false, session.getInt(item[i] + "_wakeup_mode", 0), null);
                }
            }
        }
    }

    /**
     * Removes the fallback navigation and any pending 625 message from handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Saves videoType, did and comboType from the message's extra object under upush_ keys.
     * Missing fields are stored as "", and JSON that fails to parse is ignored.
     */
    private void parseThirdPushExtra(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject msgO = new JSONObject(msg);
                JSONObject extraO = msgO.optJSONObject("extra");
                if (extraO != null) {
                    String videoType = extraO.optString("videoType", "");
                    String did = extraO.optString("did", "");
                    String comboType = extraO.optString("comboType", "");
                    if (session == null) {
                        session = PreferenceManager.getDefaultSharedPreferences(this);
                    }
                    session.edit().putString("upush_videoType", videoType).putString("upush_did", did).putString("upush_comboType", comboType).apply();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Passes the new intent to the notification click handler, which may navigate away.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mNotificationClick.onNewIntent(intent);
    }

    /**
     * Handles a push message: CloudReportPushHelper gets it first, and if that does not handle it,
     * its extras are saved. It then navigates with the same status rules as login(), but without
     * notification extras.
     */
    @Deprecated
    private final UmengNotifyClick mNotificationClick = new UmengNotifyClick() {

        @Override
        public void onMessage(UMessage msg) {
            String t = msg.getRaw().toString();
            Log.d(TAG, "msg-->: " + t);
            if (!CloudReportPushHelper.handleNotificationClick(SplashActivity.this, t, false)) {
                parseThirdPushExtra(t);
            }
            if (isAutoLogin) {
                if (loginStatus == 1 && adStatus == 1) {
                    gotoMainActivity("", "");
                } else if (loginStatus == 2) {
                    gotoLoginActivity("", "", false, false);
                }
            } else {
                gotoLoginActivity("", "", false, false);
            }
        }
    };
}
