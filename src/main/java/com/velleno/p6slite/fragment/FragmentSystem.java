/*
 * Drives the "my" tab of the main screen: it inflates the account and settings rows, wires their
 * clicks, and fills the user name, icon and version from the default shared preferences. It also
 * builds the service and tool grids from the devices held in FList. initView finds the views and
 * initData wires them and reads `session`, so both must run before onHiddenChanged can refresh
 * anything; onHiddenChanged then rebuilds the grids, device count and ad on every show. The flags
 * isHide, isResume, isVisibleToUser and isFirst are shared by onHiddenChanged, onResume and
 * onPause, so that ad loading, ad pausing and the "my_pg" page start/end analytics happen only
 * while the tab is actually shown.
 */
package com.velleno.p6slite.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.InstallAssistActivity;
import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.activity.SystemAiActivity;
import com.velleno.p6slite.activity.SystemFlowServiceActivity;
import com.velleno.p6slite.activity.SystemMsgActivity;
import com.velleno.p6slite.activity.SystemObsActivity;
import com.velleno.p6slite.activity.WebViewHelpAndFeedbackActivity;
import com.velleno.p6slite.activity.album.AlbumActivity;
import com.velleno.p6slite.activity.helpdesk.HelpDeskConfigManager;
import com.velleno.p6slite.activity.privacy_and_permissions.PermissionActivity;
import com.velleno.p6slite.adapter.SystemAdapter;
import com.velleno.p6slite.kotlin.utils.AdUtils;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.SystemItemInfo;
import com.velleno.p6slite.umeng.qtconfig.MeEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.SecureCredentialUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.ad.AdManager;
import com.velleno.p6slite.utils.ad.BaseAd;
import com.velleno.p6slite.utils.ad.NewAdManager;
import com.velleno.p6slite.view.component.ArrowView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentSystem extends BaseFragment implements View.OnClickListener {
    private ArrowView layoutLocalset, layoutPC, layoutSystem, layoutPermission, layoutAiHelpDesk, layoutLanguage;
    private TextView tvUser;
    private SharedPreferences session;
    private String loginMode;
    private ImageView ivIcon;
    private Button btnLogout;
    private TextView tv_about;
    private View iv_about;
    private RecyclerView recyclerViewService;
    private View layoutServiceSection;
    private RecyclerView recyclerViewTool;
    private TextView tvCount;
    private TextView tvAboutTitle;
    private RelativeLayout adContainer;
    private LinearLayout ll_about;
    /**
     * Item tags shared by initAdapter's lists and its click switch. They are final fields with
     * literal values, so they count as constants and can serve as case labels; each must stay
     * distinct or two items would open the same screen.
     */
    private final String SYSTEM_OBS = "obs";
    private final String SYSTEM_AI = "ai";
    private final String SYSTEM_MSG = "msg";
    private final String SYSTEM_ALBUM = "album";
    private final String SYSTEM_HELP = "help";
    private final String INSTALL_ASSIST = "install_assist";
    private final String FLOW_SERVICE = "flow_service";
    private NewAdManager adManager;
    private boolean isLoadAdFailed = false;
    private boolean isResume = false;
    /**
     * Starts true, so onResume neither records exposure nor loads the ad until
     * onHiddenChanged(false) reports the tab as shown.
     */
    private boolean isHide = true;
    /**
     * Cleared by the first onHiddenChanged call that reaches the last branch, which also resets
     * the stored ad-leave time to 0.
     */
    private boolean isFirst = true;
    /**
     * Set once the ad SDK and this page's placement are ready; later requests then go straight to
     * the callback.
     */
    private boolean isMyAdSdkInit = false;
    /**
     * True while SDK initialization is running. ensureMyAdReadyWithSdk returns without running its
     * callback while this is set, and only initMyPlacement clears it.
     */
    private boolean isMyAdPreparing = false;
    private boolean enableCount = false;
    /**
     * True between a reported onPageStart and its onPageEnd, so each start gets exactly one end
     * whether the tab is left by hiding or by pausing.
     */
    private boolean isVisibleToUser = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's own layout params are not applied
        // here; BaseFragment receives the returned view.
        View view = inflater.inflate(R.layout.frag_buttom_system, null);
        tvUser = view.findViewById(R.id.system_user);
        ll_about = view.findViewById(R.id.ll_about);
        tv_about = view.findViewById(R.id.tv_about);
        iv_about = view.findViewById(R.id.iv_about);
        layoutLocalset = view.findViewById(R.id.system_local_set);
        layoutPC = view.findViewById(R.id.system_pc);
        layoutAiHelpDesk = view.findViewById(R.id.system_help_desk);
        layoutSystem = view.findViewById(R.id.layout_system_user);
        layoutPermission = view.findViewById(R.id.layout_permission_settings);
        layoutLanguage = view.findViewById(R.id.system_lang);
        ivIcon = view.findViewById(R.id.dev_sys_user_icon);
        btnLogout = view.findViewById(R.id.local_logout);
        recyclerViewService = view.findViewById(R.id.recyclerViewService);
        recyclerViewTool = view.findViewById(R.id.recyclerViewTool);
        layoutServiceSection = view.findViewById(R.id.layout_service_section);
        tvCount = view.findViewById(R.id.tv_device_count);
        tvAboutTitle = view.findViewById(R.id.sys_tv_app);
        adContainer = view.findViewById(R.id.ad_container);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stored for onResume, which loads the ad and records exposure only while this is false.
        isHide = hidden;
        LogUtils.e("TAG", "onHiddenChanged" + hidden);
        // session is assigned in initData, so a show that arrives before initData has run falls
        // through to the last branch instead of refreshing.
        if (!hidden && session != null) {
            if (session.getBoolean("isNewVersion", false)) {
                iv_about.setVisibility(View.VISIBLE);
            } else {
                iv_about.setVisibility(View.GONE);
            }
            // Each show re-applies the help-desk row visibility, rebuilds both grids from the
            // current device list and re-reads whether that list has finished loading.
            observeHelpDeskVisibility();
            initAdapter();
            enableCount = session.getBoolean("key_device_list_loaded", false);
            updateDeviceCountText();
            ((MainActivity) mActivity).setStatusBarColor();
            NewAdManager.qtMineEvent();
            if (NewAdManager.canMyAdShow(mActivity)) {
                // ensureMyAdReadyWithSdk creates adManager before it runs this callback, so the
                // lambda can use the field even on the first show.
                ensureMyAdReadyWithSdk(() -> adManager.loadMyAd());
            } else {
                adContainer.removeAllViews();
            }
        } else if (!isFirst && adManager != null) {
            adManager.onMyPause();
        } else {
            isFirst = false;
            SharedPreferenceUtil.putLong(mActivity, "KEY_MY_AD_LEAVE", 0L);
        }
        // Analytics are reported on every call, independent of the ad branches above, so page
        // start and end follow each hide or show.
        if (hidden) {
            isVisibleToUser = false;
            onFragmentHidden();
        } else {
            isVisibleToUser = true;
            onFragmentVisible();
        }
    }

    @Override
    protected void initData() {
        ll_about.setOnClickListener(this);
        layoutSystem.setOnClickListener(this);
        layoutPermission.setOnClickListener(this);
        layoutLocalset.setOnClickListener(this);
        layoutPC.setOnClickListener(this);
        layoutAiHelpDesk.setOnClickListener(this);
        layoutLanguage.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        ivIcon.setOnClickListener(this);
        tvUser.setOnClickListener(this);
        // Must be assigned before anything reads session; onHiddenChanged and the logout click
        // both depend on it.
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        if (session.getBoolean("isNewVersion", false)) {
            iv_about.setVisibility(View.VISIBLE);
        } else {
            iv_about.setVisibility(View.GONE);
        }
        // Three login modes: "localLogin" hides the account row and shows logout; "cloud" shows
        // the stored name; any other value, including the empty default, hides logout and the
        // local config row.
        loginMode = session.getString("cloud_local", "");
        tvAboutTitle.setText(getString(R.string.about) + " " + getString(R.string.app_name));
        if ("localLogin".equals(loginMode)) {
            layoutSystem.setVisibility(View.GONE);
            tvUser.setText("");
            btnLogout.setVisibility(View.VISIBLE);
        } else if ("cloud".equals(loginMode)) {
            if (session.getBoolean("thirdLogin", false)) {
                //第三方登录
                tvUser.setText(session.getString("thirdName", ""));
                // A third-party login's avatar is read from a file in the app's external files
                // directory; if that file does not exist, the layout's default image stays.
                String icon = mActivity.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/img/user_icon.jpg";
                File file = new File(icon);
                if (file.exists()) {
                    ivIcon.setImageURI(Uri.fromFile(file));
                }

            } else {
                tvUser.setText(session.getString("username", ""));
            }
        } else {
            tvUser.setText("");
            btnLogout.setVisibility(View.GONE);
            layoutLocalset.setVisibility(View.GONE);
        }
        observeHelpDeskVisibility();
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            // Reads this app's own package, so the version normally resolves; a versionName of
            // "2.3.1" is shown as "v2.3.1". A lookup failure is rethrown unchecked and ends the
            // app.
            PackageInfo packageInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
            String version = packageInfo.versionName;
            tv_about.setText("v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        // Exposure tracking is registered after the listeners and visibility above are set up,
        // using the same button names as the click events in onClick.
        initQtEvent();
    }

    /**
     * Makes sure the ad SDK and this page's placement are initialized, then runs afterReady. There
     * are three paths: if ad weights are not loaded, it fetches them, then initializes the SDK,
     * then the placement; if weights are loaded but neither SDK reports init, it initializes the
     * SDK and then the placement; otherwise it initializes the placement at once. A call that
     * arrives while initialization is running returns without running its callback.
     */
    private void ensureMyAdReadyWithSdk(final Runnable afterReady) {
        // Nothing can be placed before the activity and ad container exist.
        if (mActivity == null || adContainer == null) {
            return;
        }
        if (isMyAdPreparing) {
            return;
        }
        if (adManager == null) {
            adManager = new NewAdManager(mActivity, this, adContainer);
        }
        if (isMyAdSdkInit) {
            if (afterReady != null) {
                afterReady.run();
            }
            return;
        }
        isMyAdPreparing = true;
        // Shared end step for all three paths. It marks the SDK ready before running afterReady,
        // so a nested request from the callback takes the fast path.
        Runnable initMyPlacement = () -> {
            adManager.initMyAd();
            isMyAdSdkInit = true;
            isMyAdPreparing = false;
            if (afterReady != null) {
                afterReady.run();
            }
        };
        if (!AdManager.getInstance().isADWeightInit) {
            // The weight callback goes through a main-looper handler, and initAd is started only
            // after weights arrive.
            AdManager.getInstance().beforeInit(mActivity, new Handler(Looper.getMainLooper()), new AdManager.OnADWeightCallback() {
                @Override
                public void onWeightResult() {
                    AdManager.getInstance().initAd(mActivity, new BaseAd.OnAdInit() {
                        @Override
                        public void onInit() {
                            initMyPlacement.run();
                        }
                    });
                }
            });
            return;
        }
        if (!AdUtils.INSTANCE.isInitJG() && !AdUtils.INSTANCE.isInitTPN()) {
            AdManager.getInstance().initAd(mActivity, new BaseAd.OnAdInit() {
                @Override
                public void onInit() {
                    initMyPlacement.run();
                }
            });
            return;
        }
        // SDK 已经初始化，直接放置 My 页的广告
        initMyPlacement.run();
    }

    private void initQtEvent() {
        singleEvent(layoutSystem, "账号与安全");
        singleEvent(layoutPermission, "系统权限管理");
        singleEvent(layoutLocalset, "本地配置");
        singleEvent(layoutPC, "电脑客户端");
        singleEvent(layoutAiHelpDesk, "AI客服");
        singleEvent(layoutLanguage, "多语言");
        singleEvent(ll_about, "关于示例应用");
        singleEvent(btnLogout, "注销");
    }

    /**
     * Registers a one-time exposure event for the row (setRepeated(false)); the callback logs a
     * custom event under the same button name. Null views are skipped.
     */
    private void singleEvent(View view, String buttonName) {
        if (view != null) {
            /*********************************曝光埋点*********************************/
            MeEventUtil.myButtonExpEvent(buttonName, view, new QTExposureConfig.Builder()
                    .setRepeated(false).setCallback(view1 -> {
                                        MeEventUtil.customMyButtonExpEvent(buttonName);
                                    }).build());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        // Any ad still in the container is cleared whenever local ad display is disabled, even
        // when the tab is hidden.
        if (!AdUtils.INSTANCE.isLocalShowAdEnable() || !AdUtils.INSTANCE.getLocalHomeShowAd()) {
            //广告不可显示的时候移除view
            adContainer.removeAllViews();
        }
        if (!isHide && isResume) {
            //页面可见时统计此页展现
            NewAdManager.qtMineEvent();
        }
        // The ad is loaded only while the tab is shown; the same path is used on each show in
        // onHiddenChanged.
        if (NewAdManager.canMyAdShow(mActivity) && !isHide && isResume) {
            ensureMyAdReadyWithSdk(() -> adManager.loadMyAd());
        }
        // Covers returning from another activity while this tab is visible: onPause reported the
        // page end, so the page start is reported again here.
        if (isVisible() && !isVisibleToUser) {
            isVisibleToUser = true;
            onFragmentVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e("TAG", "onPause");
        // The ad is paused on every pause, whether or not the tab is shown.
        if (adManager != null) {
            adManager.onMyPause();
        }
        if (isVisibleToUser) {
            isVisibleToUser = false;
            onFragmentHidden();
        }
    }

    /**
     * Shows the device count once the device list has loaded (enableCount), and a fetching message
     * until then. The template is read through LocalManageUtil.setLocal, so it follows the app's
     * selected language. Locale.ENGLISH keeps the digits ASCII: with 5 devices in FList, the
     * %d-style placeholder becomes "5".
     */
    private void updateDeviceCountText() {
        if (tvCount == null) {
            return;
        }
        Context context = getContext() != null ? getContext() : mActivity;
        String template = LocalManageUtil.setLocal(context)
                .getString(R.string.system_device_count);
        if (enableCount) {
            tvCount.setText(String.format(Locale.ENGLISH, template, FList.getInstance().size()));
        } else {
            tvCount.setText(getString(R.string.mine_fetching));
        }
    }

    @Override
    public void onDestroyView() {
        // Observation is stopped before the view is torn down, so the callback does not touch
        // layoutAiHelpDesk after the view is gone.
        HelpDeskConfigManager.getInstance().stopObserving(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            adManager.onDestroy();
        }
    }

    private void observeHelpDeskVisibility() {
        if (mActivity == null || layoutAiHelpDesk == null) {
            return;
        }
        final HelpDeskConfigManager manager = HelpDeskConfigManager.getInstance();
        // The callback ignores its visible argument and asks the manager again whether the help
        // desk is available for this activity.
        manager.observe(this, mActivity, visible ->
                UIUtils.setVisibility(layoutAiHelpDesk, manager.isHelpDeskAvailable(mActivity)));
    }

    /**
     * Set by initAdapter and read later by the SYSTEM_AI click, which passes both values to
     * SystemAiActivity as extras.
     */
    boolean isShowMall = false;
    boolean isShowAi = false;

    private void initAdapter() {
        // Reset first so that a rebuild after devices are removed does not keep an earlier true.
        isShowMall = false;
        isShowAi = false;
        ArrayList<SystemItemInfo> listService = new ArrayList<>();
        ArrayList<SystemItemInfo> listTool = new ArrayList<>();
        if (ObsServerApi.isObs && FList.getInstance().hasObsDevice()) {
            listService.add(new SystemItemInfo(R.string.obs, R.mipmap.system_obs, SYSTEM_OBS));
        }
        List<DeviceInfo> list = FList.getInstance().list();
        // A device enables the AI entry when it has face recognition, or plate surveillance on a
        // device that is not an NVR, and it is either not shared or shared with attr3 exactly "0".
        // For example, a shared face-recognition device with attr3 "1" is skipped.
        for (DeviceInfo item : list) {
            if ((!CommonUtils.isTrue(item.faceReco) && (!CommonUtils.isTrue(item.LPSurveillance) || isNVR(item)))
                    || (item.isDeviceShared && (TextUtils.isEmpty(item.getAttr3()) || !"0".equals(item.getAttr3())))) {
                continue;
            }
            isShowAi = true;
        }
        if (!TextUtils.isEmpty(ObsServerApi.aiStoreUrl) && FList.getInstance().hasAiDevice()) {
            isShowMall = true;
        }
        // Both message variants use the SYSTEM_MSG tag and open SystemMsgActivity; only the label
        // and icon differ, and the cloud-AI variant takes precedence.
        if (DeviceUtils.hasCloudAiDevice() && DeviceUtils.isObsMessage()) {
            listService.add(new SystemItemInfo(R.string.ai_cloud, R.drawable.ic_ai_cloud, SYSTEM_MSG));
        } else if (DeviceUtils.isObsMessage() && FList.getInstance().hasMessageDevice()) {
            listService.add(new SystemItemInfo(R.string.cloud_message, R.mipmap.system_msg, SYSTEM_MSG));
        }
        if (hasFlowServiceDevice()) {
            listService.add(new SystemItemInfo(R.string.traffic_4g, R.drawable.system_flow_service, FLOW_SERVICE));
        }
        if (isShowAi || isShowMall) {
            listService.add(new SystemItemInfo(R.string.AI_service_mall, R.drawable.ic_service_mall, SYSTEM_AI));
        }
        // The tool grid always has these three entries in a fixed three-column grid.
        listTool.add(new SystemItemInfo(R.string.help_center, R.drawable.ic_tool_help_center, SYSTEM_HELP));
        listTool.add(new SystemItemInfo(R.string.album, R.drawable.ic_tool_album, SYSTEM_ALBUM));
        listTool.add(new SystemItemInfo(R.string.mine_install_help, R.drawable.ic_tool_install_assist, INSTALL_ASSIST));
        SystemAdapter.OnItemClickListener listener = tag -> {
            switch (tag) {
                case SYSTEM_OBS:
                    Intent systemObs = new Intent(mActivity, SystemObsActivity.class);
                    mActivity.startActivity(systemObs);
                    break;
                case SYSTEM_AI:
                    Intent systemAi = new Intent(mActivity, SystemAiActivity.class);
                    systemAi.putExtra("isShowAi", isShowAi);
                    systemAi.putExtra("isShowMall", isShowMall);
                    mActivity.startActivity(systemAi);
                    break;
                case SYSTEM_MSG:
                    Intent systemMsg = new Intent(mActivity, SystemMsgActivity.class);
                    mActivity.startActivity(systemMsg);
                    break;
                case SYSTEM_HELP:
                    Intent systemHelp = new Intent(mActivity, WebViewHelpAndFeedbackActivity.class);
                    mActivity.startActivity(systemHelp);
                    break;
                case SYSTEM_ALBUM:
                    Intent systemAlbum = new Intent(mActivity, AlbumActivity.class);
                    mActivity.startActivity(systemAlbum);
                    break;
                case INSTALL_ASSIST:
                    Intent intent = new Intent(mActivity, InstallAssistActivity.class);
                    mActivity.startActivity(intent);
                    break;
                case FLOW_SERVICE:
                    Intent flowIntent = new Intent(mActivity, SystemFlowServiceActivity.class);
                    mActivity.startActivity(flowIntent);
                    break;
            }
        };
        // When no service applies, the whole section is hidden and the service RecyclerView keeps
        // whatever adapter it had before.
        if (listService.isEmpty()) {
            if (layoutServiceSection != null) {
                layoutServiceSection.setVisibility(View.GONE);
            }
        } else {
            if (layoutServiceSection != null) {
                layoutServiceSection.setVisibility(View.VISIBLE);
            }
            SystemAdapter adapterService = new SystemAdapter(mActivity, listService);
            // Fewer than four services use three columns, otherwise four: 2 items give 3 columns,
            // 5 items give 4 columns over two rows.
            int spanCount = listService.size() < 4 ? 3 : 4;
            GridLayoutManager layoutService = new GridLayoutManager(mActivity, spanCount);
            recyclerViewService.setLayoutManager(layoutService);
            recyclerViewService.setAdapter(adapterService);
            adapterService.setOnItemClickListener(listener);
        }
        SystemAdapter adapterTool = new SystemAdapter(mActivity, listTool);
        GridLayoutManager layoutTool = new GridLayoutManager(mActivity, 3);
        recyclerViewTool.setLayoutManager(layoutTool);
        recyclerViewTool.setAdapter(adapterTool);
        adapterTool.setOnItemClickListener(listener);
    }

    /**
     * Returns true at the first device that supports 4G or is an IMEI device. A null list or null
     * entries count as no match.
     */
    private boolean hasFlowServiceDevice() {
        List<DeviceInfo> list = FList.getInstance().list();
        if (list == null) {
            return false;
        }
        for (DeviceInfo deviceInfo : list) {
            if (deviceInfo == null) {
                continue;
            }
            if (DeviceUtils.isSupport4G(deviceInfo) || DeviceUtils.isImeiDevice(deviceInfo)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clicks that DoubleClickAble reports as a fast repeat are ignored, so a double tap does
        // not open two screens.
        if (!DoubleClickAble.isFastDoubleClick()) {
            Intent intent;
            switch (v.getId()) {
                // The avatar and the account row open the same account screen with the same
                // analytics; the name text below opens it without an analytics event.
                case R.id.dev_sys_user_icon:
                case R.id.layout_system_user:
                    MeEventUtil.myButtonClkEvent("账号与安全");
                    intent = new Intent(mActivity, DeviceConfigActivity.class);
                    intent.putExtra("tag", "tag_user");
                    startActivity(intent);
                    break;
                case R.id.system_user:
                    intent = new Intent(mActivity, DeviceConfigActivity.class);
                    intent.putExtra("tag", "tag_user");
                    startActivity(intent);
                    break;
                case R.id.ll_about:
                    intent = new Intent(mActivity, DeviceConfigActivity.class);
                    intent.putExtra("tag", "tag_about");
                    startActivity(intent);
                    MeEventUtil.myButtonClkEvent("关于示例应用");
                    break;
                case R.id.layout_permission_settings:
                    intent = new Intent(mActivity, PermissionActivity.class);
                    startActivity(intent);
                    MeEventUtil.myButtonClkEvent("系统权限管理");
                    break;
                case R.id.system_local_set:
                    intent = new Intent(mActivity, DeviceConfigActivity.class);
                    intent.putExtra("tag", "tag_local");
                    startActivity(intent);
                    MeEventUtil.myButtonClkEvent("本地配置");
                    break;
                case R.id.system_pc:
                    intent = new Intent(mActivity, DeviceConfigActivity.class);
                    intent.putExtra("tag", "tag_pc_client");
                    startActivity(intent);
                    MeEventUtil.myButtonClkEvent("电脑客户端");
                    break;
                case R.id.system_help_desk:
                    if (mActivity != null && mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).helpDesk();
                    }
                    MeEventUtil.myButtonClkEvent("AI客服");
                    break;
                case R.id.system_lang:
                    intent = new Intent(mActivity, DeviceConfigActivity.class);
                    intent.putExtra("tag", "tag_lang");
                    startActivity(intent);
                    MeEventUtil.myButtonClkEvent("多语言");
                    break;
                case R.id.local_logout:
                    // Logout clears the autoLogin and thirdLogin flags and the stored credentials,
                    // then disconnects all devices and finishes every collected activity before
                    // opening the login screen. apply() writes the preferences asynchronously.
                    SharedPreferences.Editor editor = session.edit();
                    editor.putBoolean("autoLogin", false);
                    SecureCredentialUtil.getInstance(getActivity()).clearCredentials();
                    editor.putBoolean("thirdLogin", false);
                    editor.apply();
                    FList.getInstance().clearAndDisconnect();
                    ActivityCollector.finishAll();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    MeEventUtil.myButtonClkEvent("注销");
                    break;
            }
        }
    }

    /**
     * A device with a null reference or fewer than two channels is never an NVR. Otherwise a
     * non-empty dtype without "IPC" (case-insensitive) makes it one. If dtype is empty or contains
     * "IPC", the attr5 type gets the same test. For example, 4 channels with dtype "NVR" give
     * true, while 4 channels with dtype "IPC" and an empty attr5 give false.
     */
    public boolean isNVR(DeviceInfo dev) {
        if (dev == null || dev.channelSize < 2) {
            return false;
        }
        if (!TextUtils.isEmpty(dev.dtype)) {
            if (!dev.dtype.toUpperCase().contains("IPC")) {
                return true;
            }
        }
        String dtype = dev.getAttr5DevType();
        if (!TextUtils.isEmpty(dtype)) {
            if (!dtype.toUpperCase().contains("IPC")) {
                return true;
            }
        }
        return false;
    }

    /*****************************************埋点信息*****************************************/
    private void onFragmentHidden() {
        // The page name must match the one in onFragmentVisible, so the analytics library can pair
        // start and end.
        QtInitConfig.getInstance().onPageEnd("my_pg");
    }

    /*****************************************埋点信息*****************************************/
    private void onFragmentVisible() {
        // Called from onHiddenChanged(false) and from onResume; isVisibleToUser keeps the two from
        // reporting a second start before an end.
        QtInitConfig.getInstance().onPageStart("my_pg");
    }

}
