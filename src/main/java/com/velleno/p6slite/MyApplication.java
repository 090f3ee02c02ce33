/*
 * Sets up the process-wide environment when the application starts, and also keeps static fields
 * that other classes read and write. onCreate migrates stored credentials and installs crash
 * handling, MultiDex, the Bluetooth context and the toast helper, then publishes itself in app. It
 * runs init() in every process when no "DPS_TOKEN" preference exists, and otherwise only in the
 * process named after the package. init() starts the device/video core, the image loader and
 * analytics pre-init, and registers a foreground/background listener that either opens AdActivity
 * or broadcasts APPLICATION_FRONT or APPLICATION_BACKGROUND. showOrHideFullScreen is a static
 * window helper that any Activity can call, separate from this lifecycle.
 */
package com.velleno.p6slite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.multidex.MultiDex;

import com.welteren.gcd10000.core.ReceiveSettingListener;
import com.welteren.gcd10000.core.SettingListener;
import com.welteren.gcd10000.core.SettingListenerByProcotol;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.DevicesOperate;
import com.hihonor.push.sdk.HonorPushClient;
import com.hjq.toast.Toaster;
import com.inuker.bluetooth.library.BluetoothContext;
import com.rallaria.easycamsdk.EasyCamApi;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.p2p.protocol.Protocol_APIs;
import com.quick.qt.commonsdk.QtConfigure;
import com.umeng.commonsdk.UMConfigure;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.velleno.p6slite.crash.CrashApplication;
import com.velleno.p6slite.crash.UncaughtExceptionHandlerImpl;
import com.velleno.p6slite.kotlin.module.ad.activity.AdActivity;
import com.velleno.p6slite.kotlin.utils.AdUtils;
import com.velleno.p6slite.umeng.UmInitConfig;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.utils.AppFrontBackHelper;
import com.velleno.p6slite.utils.CrashHandler;
import com.velleno.p6slite.utils.GAIDManager;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LogcatHelper;
import com.velleno.p6slite.utils.NetworkTypeUtil;
import com.velleno.p6slite.utils.ReflectUtil;
import com.velleno.p6slite.utils.SecureCredentialUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.SystemUtils;
import com.velleno.p6slite.utils.ad.tpn.AdMaterialMonitorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyApplication extends CrashApplication {

    /**
     * Assigned in onCreate only after the credential, crash, MultiDex, Bluetooth and toast helpers
     * have run; those receive this directly, and anything reading app before that assignment gets
     * null.
     */
    public static MyApplication app;

    public static HashMap<String, Boolean> activityMap = new HashMap<>();

    public static final String MiAPP_ID = "xxxxxxx";
    public static final String MiAPP_KEY = "xxxxxxxxxx";
    public static final String APPLICATION_BACKGROUND = "APPLICATION_BG";
    public static final int APPLICATION_BACKGROUND_MSG = 666;
    public static final String APPLICATION_FRONT = "APPLICATION_FRONT";
    public static boolean isLoadActi = false;
    /**
     * When true, returning to the foreground never opens the ad screen, and going to the
     * background sends a broadcast with no action instead of APPLICATION_BACKGROUND.
     */
    public static boolean isNotDisconnectAll = false;
    /**
     * Written only by the listener registered in init(), so it keeps its default false in a
     * process where init() never ran.
     */
    public static boolean isAppOnBackground;
    public static Intent updateStatus;
    public static boolean isDown = false;
    public static String mPassport = "";
    public static HashMap<String, Boolean> isDowns = new HashMap<>();
    public static String mContent = "";
    public static String isDownDid = null;
    public static boolean isLinkVideoDeviceActivity = false;

    public static ArrayList<String> removeNotify = new ArrayList<>();
    public static ArrayList<String> times = new ArrayList<>();

    public static ArrayList<String> removeCallNotify = new ArrayList<>();
    public static ArrayList<String> callTimes = new ArrayList<>();
    public static long downloadId = -1;

    private static String param = "";
    private static String content = "";
    private static String mXiaoMiToken = "";
    private static String mVIVOToken = "";
    /**
     * Static guard so startLogcatService starts the logcat helper at most once per process until
     * stopLogcatService clears it.
     */
    public static boolean isStartLogcatService = false;

    /**
     * Set true just before AdActivity is launched on return to the foreground, and reset to false
     * whenever the app goes to the background.
     */
    public static boolean isAdShowing;

    public static String getParam() {
        return param;
    }

    public static String getContent() {
        return content;
    }

    public static void setContent(String content) {
        MyApplication.content = content;
    }


    public static String getXiaoMiToken() {
        return mXiaoMiToken;
    }

    public static void setXiaoMiToken(String mXiaoMiToken) {
        MyApplication.mXiaoMiToken = mXiaoMiToken;
    }

    /**
     * Stores its argument as the VIVO token despite the parameter's name; the Xiaomi token is left
     * unchanged.
     */
    public static void setVIVOToken(String mXiaoMiToken) {
        MyApplication.mVIVOToken = mXiaoMiToken;
    }

    public static String getVIVOToken() {
        return mVIVOToken;
    }

    public static void setParam(String param) {
        MyApplication.param = param;
    }
    /**
     * Filled only in the onCreate branch where a DPS token exists; it stays 0 when the token is
     * empty.
     */
    private int pid = 0;
    /**
     * Created during construction on the main thread, so this Handler is bound to the main looper;
     * every message reaches only the default branch of its switch.
     */
    @SuppressLint("HandlerLeak")
    public Handler applicationHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                default:
                    break;
            }
        }
    };

    /**
     * Order matters: app is assigned before the preference read below, which goes through
     * MyApplication.app. With an empty token, init() runs in every process; with a token, it runs
     * only in the main process. The logcat service starts in every process either way.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        SecureCredentialUtil.getInstance(this).migrateIfNeeded();

        CrashHandler.getInstance().init(this);
        MultiDex.install(this);
        BluetoothContext.set(this);
        Toaster.init(this);//初始化toast

        app = this;

        NetworkTypeUtil.init(this);

        String dpsToken = SharedPreferenceUtil.getString(MyApplication.app, "DPS_TOKEN");
        int language = SharedPreferenceUtil.getInt(this, "system_lang");
        // Saves the stored language choice again through LocalManageUtil on every start, before
        // any init work.
        LocalManageUtil.saveSelectLanguage(this, language);
        if (TextUtils.isEmpty(dpsToken)) {
            LogUtils.e("app_", "dpsToken empty()");
            init();
        }else {
            LogUtils.e("app_", "dpsToken not empty()");

            // only initialise in the main process
            pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppList = mActivityManager.getRunningAppProcesses();
            // If the system returns no process list, init() is skipped, so this start gets no
            // device core, image loader or foreground listener.
            if (runningAppList != null && !runningAppList.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo info : runningAppList) {
                    if (info.pid == pid) {
                        // The comparison ignores case; a secondary process named with the package
                        // plus a ":remote" suffix does not match and is skipped.
                        if (info.processName.equalsIgnoreCase(this.getPackageName())) {
                            init();
                        }
                    }
                }
            }
        }
        startLogcatService();
    }

    /**
     * Because the flag is static, a second call in the same process does nothing until
     * stopLogcatService resets it.
     */
    private void startLogcatService() {
        if (!isStartLogcatService) {
            LogcatHelper.getInstance().start(this);
            isStartLogcatService = true;
        }
    }

    private void stopLogcatService() {
        if (isStartLogcatService) {
            LogcatHelper.getInstance().stop();
            isStartLogcatService = false;
        }
    }

    /**
     * Picks one push path by device type, tested in order MIUI, then Vivo, then Honor; any other
     * device gets no push setup here.
     */
    public void initMessage() {
        if (SystemUtils.isMIUI()) {
            // The main-process check gates only reInitPush; the logger below is installed in
            // whichever process calls this.
            if (shouldInit()) {
                reInitPush(MyApplication.this);
            }
            //小米设置
            Logger.setLogger(this, new LoggerInterface() {
                @Override
                public void setTag(String tag) {
                }

                @Override
                public void log(String content, Throwable t) {
                    LogUtils.e("TAG", content + "  throwable = " + t.toString());
                }

                @Override
                public void log(String content) {
                    LogUtils.e("TAG", content);
                }
            });
        } else if (SystemUtils.isVivo()) {
            // Failures in initialize or checkManifest are printed and swallowed, and turnOnPush
            // below still runs after such a failure.
            try {
                // push开发自查错误接口
                PushConfig config = new PushConfig.Builder()
                        .agreePrivacyStatement(true)
                        .build();
                PushClient.getInstance(getApplicationContext()).initialize(config);
                PushClient.getInstance(getApplicationContext()).checkManifest();
            } catch (VivoPushException e) {
                e.printStackTrace();
            }
            // 打开push开关接口
            PushClient.getInstance(getApplicationContext()).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    // 0代表成功
                    if (state != 0) {
                        LogUtils.e("TAG", "打开push异常[" + state + "]");
                    } else {
                        LogUtils.e("TAG", "打开push成功");
                    }
                }
            });
        } else if (SystemUtils.isHonor()) {

            // Passes the static app field, so it depends on onCreate having already assigned it.
            HonorPushClient.getInstance().init(app, true);
            LogUtils.e("TAG", "HonorPushClient");
        }
    }

    /**
     * Starts the device core first, then the image loader, then analytics pre-init. Full analytics
     * init, push init and quick-channel init run only once the "isFirst" preference reads false;
     * it defaults to true, so they are skipped until something stores false.
     */
    private void init() {
        LogUtils.e("app_", "init()");
        initializePPCS();
        initImageLoader(this);

        QtConfigure.resetStorePath();
        //umeng
        UMConfigure.setLogEnabled(true);
        UMConfigure.preInit(getApplicationContext(), UmInitConfig.UMENG_APPKEY, "Umeng");
        //quick通道
        QtInitConfig.getInstance().preInitQtConfig(this);
        boolean isFirst = PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isFirst",true);
        if (!isFirst) {
            getGaid();
            // Sets this boolean through reflection before UMinit is called below.
            ReflectUtil.modifyBooleanByReflect("com.umeng.commonsdk.statistics.common.DeviceConfig", "hasReadAndroidID", true);
            UmInitConfig umInitConfig = new UmInitConfig();
            umInitConfig.UMinit(getApplicationContext());
            // Push init runs on a separate thread that is never joined, so init() returns before
            // push setup finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UmInitConfig.pushInit(app);
                }
            }).start();
            QtInitConfig.getInstance().initQtConfig(getApplicationContext());
        }

        // 统一监听应用的前后台切换
        new AppFrontBackHelper().register(this, new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                LogUtils.e("test_MyApplication", "应用切到前台处理");
                isAppOnBackground = false;
                AdMaterialMonitorHelper.flushPendingFrames();
                // The ad opens only when all three hold: isNotDisconnectAll is false, AdUtils
                // allows an ad on return, and "autoLogin" is true (default false). Otherwise
                // APPLICATION_FRONT is broadcast, so these two outcomes never happen together.
                if (!isNotDisconnectAll && AdUtils.INSTANCE.backToForeIsShowAd() && SharedPreferenceUtil.getBoolean(app, "autoLogin", false)) {
                    // The show time and isAdShowing are recorded before the activity starts.
                    AdUtils.INSTANCE.setShowAdTime(System.currentTimeMillis());
                    isAdShowing = true;
                    // FLAG_ACTIVITY_NEW_TASK is needed because this starts from the Application
                    // context, not from an Activity.
                    startActivity(new Intent(app, AdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    Intent intent = new Intent();
                    intent.setAction(APPLICATION_FRONT);
                    app.sendBroadcast(intent);
                }
            }

            @Override
            public void onBack() {
                LogUtils.e("test_MyApplication", "应用切到后台处理");
                isAppOnBackground = true;
                // Records when the app went to the background, for AdUtils to read later.
                AdUtils.INSTANCE.setBackgroundStartTime(System.currentTimeMillis());
                isAdShowing = false;
                Intent intent = new Intent();
                // With isNotDisconnectAll true, the intent is still sent but has no action, so
                // receivers that filter on APPLICATION_BACKGROUND do not get it.
                if (!isNotDisconnectAll) {
                    intent.setAction(APPLICATION_BACKGROUND);
                }
                sendBroadcast(intent);
                LogUtils.e("ActivityCollector_", "applicationHandler APPLICATION_BACKGROUND");
            }
        });
        // appType is set and the search code manager is created only after the listener is
        // registered, as the last steps of init().
        SettingListener.appType = 1;
        DevicesManage.getInstance().initSearchCodeManager(MyApplication.app);

    }

    /**
     * Stops logcat capture, then calls super, then tears down the device core. Android calls
     * onTerminate only in emulated process environments, so on real devices this cleanup may never
     * run.
     */
    @Override
    public void onTerminate() {
        stopLogcatService();
        super.onTerminate();
        DevicesManage.getInstance().deinitAll();
    }

    /**
     * The buffer limits are set before initAll: 2*1024*1024 gives 2,097,152 bytes of video buffer
     * and 1*1024*1024 gives 1,048,576 bytes of memory. The memory classes are only logged. The
     * settings callback is set after initAll.
     */
    private void initializePPCS() {
        ActivityManager manager= (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ConstantsCore.lMaxVideoBuff = 2 * 1024 * 1024;
        ConstantsCore.lMaxMemory = 1 * 1024 * 1024;
        LogUtils.e("TAG", "APP正常使用内存大小->" + manager.getMemoryClass());
        LogUtils.e("TAG", "APP开启largeHeap内存大小->" + manager.getLargeMemoryClass());

        DevicesManage.getInstance().initAll();
        DevicesOperate.getInstance().setCallBack(ReceiveSettingListener.getInstance(app));

        EasyCamApi.getInstance().init();
    }

    /**
     * 显示隐藏全屏 显示隐藏状态栏
     */
    @SuppressLint({"InlinedApi", "WrongConstant"})
    public static final void showOrHideFullScreen(Activity activity, boolean isShow) {
        // On API 35 and up, isShow true hides the system bars and lets content use the cutout,
        // while false shows the bars and pads the base layout clear of them. Older versions toggle
        // FLAG_FULLSCREEN instead.
        if (Build.VERSION.SDK_INT >= 35) {
            Window window = activity.getWindow();
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());

            // 获取基础开发框架 View
            View baseLayout = activity.findViewById(R.id.base_layout);

            // 若未找到，则退而求其次使用 content 根视图（兼容特殊情况）
            if (baseLayout == null) {
                baseLayout = activity.findViewById(android.R.id.content);
            }

            if (baseLayout != null) {
                // Turns off fitsSystemWindows so the system does not add its own padding alongside
                // the padding from the listener below.
                baseLayout.setFitsSystemWindows(false);

                // 通过监听 Insets，首尾都加上 Padding 确保自定义标题和背景能完全填充顶层状态栏与导航栏位置
                ViewCompat.setOnApplyWindowInsetsListener(baseLayout, (v, insets) -> {
                    // Example: with a status bar top inset of 80 px and a navigation bar bottom
                    // inset of 48 px, isShow false gives padding (0,80,0,48) and isShow true gives
                    // all zeros. Left and right are always 0, which replaces any padding set
                    // earlier.
                    v.setPadding(
                            0,
                            isShow ? 0 : insets.getInsets(WindowInsetsCompat.Type.statusBars()).top,
                            0,
                            isShow ? 0 : insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                    );
                    return insets;
                });
                // Makes the listener run now instead of waiting for the next inset dispatch.
                ViewCompat.requestApplyInsets(baseLayout);
            }

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = isShow
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            window.setAttributes(lp);

            // The decor stops fitting system windows in both modes, so content draws behind the
            // bars and only the listener padding keeps it clear of them.
            WindowCompat.setDecorFitsSystemWindows(window, false);

            if (isShow) {
                controller.hide(WindowInsetsCompat.Type.systemBars());
                // A swipe brings the hidden bars back for a moment; they then hide again on their
                // own.
                controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            } else {
                controller.show(WindowInsetsCompat.Type.systemBars());
            }
        } else {
            // Android 35 以下系统版本采用兼容方案
            if (isShow) {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                // Adds fullscreen and low-profile flags; the else branch sets systemUiVisibility
                // to 0, which also clears any other visibility flags set earlier.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
                activity.getWindow().setAttributes(attrs);
            } else {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                attrs.systemUiVisibility = 0;
                activity.getWindow().setAttributes(attrs);
            }
        }
    }

    /**
     * Builds the default display options first, then the loader configuration that embeds them,
     * and initializes the ImageLoader singleton once. The Handler is created on the calling
     * thread, which is the main thread when called from init().
     */
    private void initImageLoader(Context context) {
        DisplayImageOptions options =
                new DisplayImageOptions.Builder().showImageOnFail(R.drawable.pictures_no)
                        .resetViewBeforeLoading(false)
                        .delayBeforeLoading(0)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new SimpleBitmapDisplayer())
                        .handler(new Handler())
                        .build();

        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(480, 800)
                        .diskCacheExtraOptions(480, 800, null)
                        .threadPoolSize(3)
                        .threadPriority(Thread.NORM_PRIORITY - 1)
                        .tasksProcessingOrder(QueueProcessingType.FIFO)
                        .denyCacheImageMultipleSizesInMemory()
                        .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                        .memoryCacheSize(2 * 1024 * 1024)
                        .memoryCacheSizePercentage(13)
                        .diskCache(new UnlimitedDiscCache(getApplicationContext().getCacheDir()))
                        .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
                        .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                        .imageDownloader(new BaseImageDownloader(context))
                        .imageDecoder(new BaseImageDecoder(true))
                        .defaultDisplayImageOptions(options)
                        .writeDebugLogs()
                        .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Starts the video network client before registering the protocol callback with DevicesManage.
     */
    private void initializeProtocol() {
        Protocol_APIs.videoNetClientStart();
        DevicesManage.getInstance().setCallBackByProtocol(SettingListenerByProcotol.getInstance(app));
    }

    /**
     * Sets up the UncaughtExceptionHandlerImpl singleton with this application and a false flag.
     */
    private void handleCrash(){
        UncaughtExceptionHandlerImpl handlerImpl=UncaughtExceptionHandlerImpl.getInstance();
        handlerImpl.init(this, false);
    }

    public static void reInitPush(final Context context) {
    }

    // 判断是否是主进程
    private boolean shouldInit() {
        // Returns true only when a running process has this pid and exactly, case-sensitively, the
        // package name; the onCreate check ignores case instead.
        ActivityManager am = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests the advertising ID from GAIDManager with a null second argument; init() calls this
     * only after the first run.
     */
    private void getGaid() {
        GAIDManager paidManager = GAIDManager.getInstance();
        paidManager.getGAID(this, null);
    }
}
