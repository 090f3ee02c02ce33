/*
 * Main screen with three tabs, each backed by a fragment that is created once and then shown or
 * hidden. It takes device IDs from launch and new intents: a device to focus in the list, or a
 * device from a tapped notification, which opens once the device list has loaded. A receiver for a
 * fixed set of app-wide actions routes each one to the device fragment, the message badge, the
 * store page or the notice lists. Pending cloud-report and package notifications saved while the
 * app was in the background are opened once setup is done.
 */
package com.velleno.p6slite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.KeyToCallActivity;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.fragment.FragmentCamera;
import com.velleno.p6slite.fragment.FragmentSystem;
import com.velleno.p6slite.fragment.NoticeFragment;
import com.velleno.p6slite.fragment.PushFragment;
import com.velleno.p6slite.linkwill.activity.LinkVideoDeviceActivity;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.linkwill.utils.DateUtils;
import com.velleno.p6slite.mall.fragment.ObsFragmentNew;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.CloudReportPushHelper;
import com.velleno.p6slite.utils.ComboPushHelper;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.wxpay.WxPayConst;

import java.text.ParseException;

/**
 * 主页：底部三个标签——设备（FragmentCamera）、云服务（ObsFragmentNew，内含云存储、云消息和 AI 算法）、
 * 我的（FragmentSystem）。接收启动页、登录页和添加设备流程带来的参数（推送点进来的设备、新加的设备），
 * 并接收没有其他页面处理的全局广播，转交给设备列表等对应的页面。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";

    public static final String TAG_CAMERA = "tag_camera";
    public static final String TAG_MSG = "tag_msg";
    public static final String TAG_USER = "tag_user";

    /**
     * 微信开放平台接口，分享页用它判断是否安装微信并发送分享请求。
     */
    public static IWXAPI api;

    /**
     * The tabs, icons, texts and tags arrays share one index order: camera, message, user.
     */
    public ButtomLayout buttomLayout;

    private FragmentCamera fragmentCamera;
    private ObsFragmentNew obsFragmentNew;
    private FragmentSystem fragmentSystem;
    private SharedPreferences session;
    private long lastBackTime = 0;
    private boolean isReceiverRegistered = false;

    /**
     * 推送通知带来的设备，设备列表加载完成后再打开。
     */
    private String notiDid;
    /**
     * The notification fields below are overwritten only when an intent carries notiDid, and are
     * read when that device is opened.
     */
    private String notiChannel;
    private boolean isOpenAlarm;
    private String splashActivityTime;
    private String imageUrl;
    private boolean doorTag;
    private boolean callTag;
    private long doorTime;

    /**
     * 底部导航栏，curTag 为当前选中的标签（tag_camera / tag_msg / tag_user）。
     */
    public static class ButtomLayout {
        public String curTag;
        private final View[] tabs;
        private final ImageView[] icons;
        private final TextView[] texts;
        private final String[] tags = {TAG_CAMERA, TAG_MSG, TAG_USER};
        private final TextView msgBadge;

        /**
         * The view IDs must exist in the layout, since select and setOnClickListener use every
         * array entry.
         */
        ButtomLayout(View root) {
            tabs = new View[]{root.findViewById(R.id.main_tab_camera), root.findViewById(R.id.main_tab_msg),
                    root.findViewById(R.id.main_tab_user)};
            icons = new ImageView[]{root.findViewById(R.id.main_tab_camera_icon), root.findViewById(R.id.main_tab_msg_icon),
                    root.findViewById(R.id.main_tab_user_icon)};
            texts = new TextView[]{root.findViewById(R.id.main_tab_camera_text), root.findViewById(R.id.main_tab_msg_text),
                    root.findViewById(R.id.main_tab_user_text)};
            msgBadge = root.findViewById(R.id.main_tab_msg_badge);
        }

        void setOnClickListener(View.OnClickListener listener) {
            for (View tab : tabs) {
                tab.setOnClickListener(listener);
            }
        }

        /**
         * 选中的标签图标和文字用主色，其他用灰色。
         */
        void select(String tag) {
            // An unknown tag leaves every tab unselected but still becomes curTag.
            curTag = tag;
            for (int i = 0; i < tags.length; i++) {
                boolean selected = tags[i].equals(tag);
                tabs[i].setSelected(selected);
                icons[i].setSelected(selected);
                texts[i].setSelected(selected);
                int color = ContextCompat.getColor(texts[i].getContext(),
                        selected ? R.color.main_tab_selected : R.color.main_tab_normal);
                texts[i].setTextColor(color);
                icons[i].setColorFilter(color);
            }
        }

        /**
         * 消息标签上的未读数，0 时隐藏，超过 99 显示 99+。
         */
        void setMsgCount(int count) {
            // A count of 150 shows "99+", 7 shows "7", and 0 or a negative count hides the badge.
            if (count <= 0) {
                msgBadge.setVisibility(View.GONE);
            } else {
                msgBadge.setVisibility(View.VISIBLE);
                msgBadge.setText(count > 99 ? "99+" : String.valueOf(count));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * 首页设备的设置入口（DeviceSettingController）用本页的 CmdManager 向设备查询能力
     */
    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        // The order matters: the bottom bar must exist before initFragments selects a tab, and the
        // fragments must exist before readIntent can focus a device.
        hideCommonTitle();
        session = PreferenceManager.getDefaultSharedPreferences(this);

        // Registers the WeChat app ID used for WeChat requests made through api.
        api = WXAPIFactory.createWXAPI(this, WxPayConst.APP_ID, true);
        api.registerApp(WxPayConst.APP_ID);

        buttomLayout = new ButtomLayout(mRootView);
        initFragments();
        readIntent(getIntent());
        regReceiver();

        // 小米、vivo、荣耀的厂商推送在登录进入主页后初始化
        if (MyApplication.app != null) {
            MyApplication.app.initMessage();
        }
        // 应用不在前台时点开的云报告、套餐推送，进入主页后再打开
        CloudReportPushHelper.openPendingReport(this);
        openPendingCombo();
    }

    @Override
    public void setUpListeners() {
        buttomLayout.setOnClickListener(this);
    }

    /**
     * All three fragments are added once and two are hidden, so switching tabs only toggles
     * visibility and keeps each fragment's state. The list-loaded callback opens a device from a
     * notification that arrived before the list was ready.
     */
    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        fragmentCamera = new FragmentCamera();
        obsFragmentNew = new ObsFragmentNew();
        fragmentSystem = new FragmentSystem();
        fragmentCamera.setOnDeviceListLoadedListener(this::openNotifyDevice);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.main_content, fragmentCamera, TAG_CAMERA);
        ft.add(R.id.main_content, obsFragmentNew, TAG_MSG);
        ft.add(R.id.main_content, fragmentSystem, TAG_USER);
        ft.hide(obsFragmentNew);
        ft.hide(fragmentSystem);
        ft.commit();
        buttomLayout.select(TAG_CAMERA);
        setStatusBarColor();
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are ignored, so one tap cannot switch
        // twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.main_tab_camera:
                switchTab(TAG_CAMERA);
                break;
            case R.id.main_tab_msg:
                switchTab(TAG_MSG);
                break;
            case R.id.main_tab_user:
                switchTab(TAG_USER);
                break;
            default:
                break;
        }
    }

    /**
     * 切换底部标签：只显示对应的 Fragment，其余隐藏（隐藏的 Fragment 收到 onHiddenChanged）。
     */
    public void switchTab(String tag) {
        // Tapping the current tab does nothing, which avoids an empty transaction and a status bar
        // reset.
        if (tag.equals(buttomLayout.curTag)) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(fragmentCamera).hide(obsFragmentNew).hide(fragmentSystem);
        ft.show(getTabFragment(tag));
        // Allowing state loss lets a broadcast switch tabs even after the activity state has been
        // saved, where a plain commit would throw.
        ft.commitAllowingStateLoss();
        buttomLayout.select(tag);
        setStatusBarColor();
    }

    private Fragment getTabFragment(String tag) {
        switch (tag) {
            case TAG_MSG:
                return obsFragmentNew;
            case TAG_USER:
                return fragmentSystem;
            case TAG_CAMERA:
            default:
                // Any unknown tag falls back to the device fragment.
                return fragmentCamera;
        }
    }

    /**
     * 状态栏跟随页面：白底深色字。
     */
    public void setStatusBarColor() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one the activity
        // started with.
        setIntent(intent);
        readIntent(intent);
        // 列表已经加载过时直接打开推送的设备
        if (!TextUtils.isEmpty(notiDid) && FList.getInstance().containsKey(notiDid)) {
            openNotifyDevice();
        }
    }

    /**
     * 读取启动参数：did 为添加设备后要定位的设备；notiDid 等为推送通知点进来的设备。
     */
    private void readIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A did from adding a device switches to the device tab and focuses that entry right away.
        String did = intent.getStringExtra("did");
        if (!TextUtils.isEmpty(did)) {
            switchTab(TAG_CAMERA);
            fragmentCamera.focusDevice(did);
        }
        String noti = intent.getStringExtra("notiDid");
        if (!TextUtils.isEmpty(noti)) {
            notiDid = noti;
            notiChannel = intent.getStringExtra("noti_channel");
            isOpenAlarm = intent.getBooleanExtra("isOpenAlarm", false);
            splashActivityTime = intent.getStringExtra("splashActivity_time");
            imageUrl = intent.getStringExtra("ImageUrl");
            doorTag = intent.getBooleanExtra("doorTag", false);
            callTag = intent.getBooleanExtra("callTag", false);
            // With no doorTime extra, the time the intent is read is used.
            doorTime = intent.getLongExtra("doorTime", System.currentTimeMillis());
        }
    }

    /**
     * 打开推送通知对应的设备：一分钟内的呼叫进入接听页，Link 设备进入 Link 预览（门铃带门铃消息），
     * 其余进入预览页。设备不在列表中时不打开。
     */
    private void openNotifyDevice() {
        // Does nothing until the device is in the list, which is why both the list-loaded callback
        // and onNewIntent call it.
        if (TextUtils.isEmpty(notiDid) || !FList.getInstance().containsKey(notiDid)) {
            return;
        }
        String did = notiDid;
        // notiDid is cleared before opening, so the same notification opens at most one page.
        notiDid = null;
        Intent intent = new Intent();
        // Calls have priority: a call within one minute goes to the answer page even for a Link
        // device; an older call falls through to the checks below.
        if (callTag && isInOneMinute(splashActivityTime)) {
            intent.setClass(this, KeyToCallActivity.class);
            intent.putExtra("did", did);
            intent.putExtra("callTag", true);
            intent.putExtra("splashActivity_time", splashActivityTime);
            if (!TextUtils.isEmpty(imageUrl)) {
                intent.putExtra("ImageUrl", imageUrl);
            }
        } else if (LinkDeviceType.isLinkUid(did)) {
            intent.setClass(this, LinkVideoDeviceActivity.class);
            intent.putExtra("did", did);
            if (doorTag) {
                intent.putExtra("doorTag", true);
                intent.putExtra("IntentType", "door_message");
                intent.putExtra("splashActivity_time", splashActivityTime);
                intent.putExtra("doorTime", doorTime);
                if (!TextUtils.isEmpty(imageUrl)) {
                    intent.putExtra("ImageUrl", imageUrl);
                }
            } else {
                intent.putExtra("IntentType", "device_list");
            }
        } else {
            intent.setClass(this, CommonUtils.getLiveClass(did));
            intent.putExtra("did", did);
        }
        // Every branch also carries the notification extras, so the opened page can tell it came
        // from a notification.
        intent.putExtra("noti_did", did);
        intent.putExtra("noti_channel", notiChannel);
        intent.putExtra("isNotify", true);
        intent.putExtra("isOpenAlarm", isOpenAlarm);
        QtPageUtil.mainPageRefPageName(this, intent, "home_pg");
        startActivity(intent);
    }

    /**
     * With no time from the intent, the saved "DPSTime" value is used. Pushed 30 seconds ago, the
     * difference is 30000 ms and the result is true; at 90 seconds it is false. A missing or
     * unparsable time returns false.
     */
    private boolean isInOneMinute(String time) {
        if (TextUtils.isEmpty(time)) {
            time = session.getString("DPSTime", "");
        }
        if (TextUtils.isEmpty(time)) {
            return false;
        }
        try {
            return System.currentTimeMillis() - DateUtils.dateToStamps(time) <= 60 * 1000;
        } catch (ParseException e) {
            LogUtils.e(TAG, "bad push time:" + time);
            return false;
        }
    }

    /**
     * 友盟推送点开的套餐购买消息（应用不在前台时保存在配置里），交给 ComboPushHelper 发广播打开。
     */
    private void openPendingCombo() {
        // All three keys are read and cleared, so a pending package notification opens at most
        // once; either a package type or a video type is enough to open it.
        String comboType = readAndClear("upush_comboType");
        String videoType = readAndClear("upush_videoType");
        String did = readAndClear("upush_did");
        if (!TextUtils.isEmpty(comboType) || !TextUtils.isEmpty(videoType)) {
            ComboPushHelper.openCombo(this, videoType, comboType, did);
        }
    }

    /**
     * The value from SharedPreferenceUtil comes first, with the default preferences as fallback;
     * the key is cleared in both stores whether or not it was found.
     */
    private String readAndClear(String key) {
        String value = SharedPreferenceUtil.getString(this, key);
        if (TextUtils.isEmpty(value)) {
            value = session.getString(key, "");
        }
        SharedPreferenceUtil.putString(this, key, "");
        session.edit().remove(key).apply();
        return value;
    }

    // ---------------------------------------------------------------- 全局广播

    private static final String[] ACTIONS = {
            "ADD_DEVICE_SUCCESS",
            "UPDATE_ALARM_MSG",
            "UPDATE_ALARM_MSG_BY_ALARM",
            "notify",
            "BROAD_CLOUD_REPORT",
            "BROAD_STORE",
            "BROAD_STORE_CARD",
            "UPDATE_NOTICE_MSG",
            "DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS",
            "DeviceAddTypeQRConnActivity_QR_ADD_AND_HOST",
            "DeviceAddTypeQRConnActivity_QR_ADD_AND_HOST_LOCAL",
            "close_all_swipe_items",
            "rest_delete_link_device",
            "com.welteren.gcd10000.FIND_DEVICE",
            "APPLICATION_BG"
    };

    /**
     * Registered in setUpView; isReceiverRegistered keeps onDestroy from unregistering it twice.
     */
    private void regReceiver() {
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        BroadcastUtils.regBroadcastReceiver(this, mainReceiver, filter);
        isReceiverRegistered = true;
    }

    private final BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Most actions take the device from the "DID" extra; the add-and-host actions and
            // close_all_swipe_items read other extras instead.
            if (action == null) {
                return;
            }
            LogUtils.e(TAG, "onReceive:" + action);
            String did = intent.getStringExtra("DID");
            switch (action) {
                case "ADD_DEVICE_SUCCESS":
                    // 添加成功后回到设备页并刷新列表
                    switchTab(TAG_CAMERA);
                    // FIND_DEVICE below is handled the same way, but does not switch tabs.
                    fragmentCamera.onDeviceAdded(did);
                    break;
                case "UPDATE_ALARM_MSG":
                    fragmentCamera.updateAlarmRedDot(intent.getStringExtra("alarm_did"));
                    break;
                case "UPDATE_ALARM_MSG_BY_ALARM":
                    // The badge is set from the "msg" extra; a missing or non-numeric value hides
                    // it, and the alarm red dot refresh gets no device.
                    buttomLayout.setMsgCount(parseCount(intent.getStringExtra("msg")));
                    fragmentCamera.updateAlarmRedDot(null);
                    break;
                case "notify":
                    // 升级状态等设备信息变了，刷新列表
                    fragmentCamera.refreshShowList();
                    break;
                case "BROAD_CLOUD_REPORT":
                    CloudReportPushHelper.openPendingReport(MainActivity.this);
                    break;
                case "BROAD_STORE":
                case "BROAD_STORE_CARD":
                    openStore(intent, did);
                    break;
                case "UPDATE_NOTICE_MSG":
                    refreshNotice();
                    break;
                case "DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS":
                    fragmentCamera.recheckDevice(did);
                    break;
                case "DeviceAddTypeQRConnActivity_QR_ADD_AND_HOST":
                    fragmentCamera.addAndHost(intent.getStringExtra("addAndHostDid"),
                            intent.getBooleanExtra("isAPDeviceExist", false));
                    break;
                case "DeviceAddTypeQRConnActivity_QR_ADD_AND_HOST_LOCAL":
                    fragmentCamera.addAndHostByLocal(intent.getStringExtra("addAndHostDid"));
                    break;
                case "close_all_swipe_items":
                    // Uses the lowercase "did" extra, unlike the other device actions.
                    fragmentCamera.removeDevice(intent.getStringExtra("did"));
                    break;
                case "rest_delete_link_device":
                    fragmentCamera.removeDevice(did);
                    break;
                case "com.welteren.gcd10000.FIND_DEVICE":
                    fragmentCamera.onDeviceAdded(did);
                    break;
                case "APPLICATION_BG":
                    fragmentCamera.onApplicationBackground();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A value such as " 12 " is trimmed and gives 12; an empty or non-numeric value gives 0.
     */
    private int parseCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return 0;
        }
        try {
            return Integer.parseInt(count.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 套餐推送：切到云服务页（keepCurrentTab 时不切），打开该设备的云存储购买页。
     */
    private void openStore(Intent intent, String did) {
        // Switches to the cloud tab unless keepCurrentTab is true; without a device only the tab
        // changes and no store page opens.
        if (!intent.getBooleanExtra("keepCurrentTab", false)) {
            switchTab(TAG_MSG);
        }
        if (TextUtils.isEmpty(did)) {
            return;
        }
        Intent storeIntent = new Intent(this, ObsOfflineWebviewActivity.class);
        storeIntent.putExtra("did", did);
        storeIntent.putExtra("OBS_TYPE", ObsOfflineWebviewActivity.TYPE_BUY_OBS);
        // chooseType is passed on only if the broadcast carried it, so the store page can tell a
        // missing value from a given one.
        if (intent.hasExtra("chooseType")) {
            storeIntent.putExtra("chooseType", intent.getIntExtra("chooseType", -1));
        }
        QtPageUtil.mainPageRefPageName(this, storeIntent, "home_pg");
        startActivity(storeIntent);
    }

    /**
     * 系统通知有新消息：刷新已显示的通知列表。
     */
    private void refreshNotice() {
        // Checks only fragments held directly by this activity's manager, and refreshes each
        // notice or push fragment found.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NoticeFragment) {
                ((NoticeFragment) fragment).refreshOnReenter();
            } else if (fragment instanceof PushFragment) {
                // 通知列表是云消息页的子 Fragment，不在这个列表里
                ((PushFragment) fragment).refreshNotice();
            }
        }
    }

    @Override
    protected void onApplicationFront() {
        super.onApplicationFront();
        // Guarded because the callback can come before setUpView has created the fragments.
        if (fragmentCamera != null) {
            fragmentCamera.onApplicationFront();
        }
    }

    @Override
    public void onBackPressed() {
        // 不在设备页时先回到设备页；2 秒内按两次返回退出
        if (!TAG_CAMERA.equals(buttomLayout.curTag)) {
            switchTab(TAG_CAMERA);
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastBackTime > 2000) {
            lastBackTime = now;
            showToast(R.string.main_press_again_exit);
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is cleared before unregistering, so a second onDestroy call does not unregister
        // again.
        if (isReceiverRegistered) {
            isReceiverRegistered = false;
            unregisterReceiver(mainReceiver);
        }
        // api is static, so this unregisters the WeChat instance last created by any MainActivity.
        if (api != null) {
            api.unregisterApp();
        }
    }
}
