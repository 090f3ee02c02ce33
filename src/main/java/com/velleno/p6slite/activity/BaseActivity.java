/*
 * Abstract base for the app's screens: onCreate builds a shared shell layout (title bar,
 * placeholder image, content frame and a floating help-desk button), inflates the subclass layout
 * into the frame, then calls setUpView and setUpListeners and registers the screen with
 * ActivityCollector. A CmdManager receiver is registered with the actions from getActions in
 * onCreate and again in every onResume. It is released in onPause or in onDestroy, depending on
 * isUnRegOnPause. On each resume the help-desk button is hidden until HelpDeskConfigManager
 * reports availability. Tapping it resolves a config and a device DID, then opens the help desk
 * through HelpDeskManager or through the HelpDeskUtils token path, asking the user to choose when
 * there are several devices. The button's position and expanded state are copied into shared
 * HelpDeskUtils fields, and helpers cover the title bar, toasts, the loading dialog, shared
 * preferences and edge-to-edge insets on API 35 and above.
 */
package com.velleno.p6slite.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.helpdesk.HelpDeskConfigManager;
import com.velleno.p6slite.activity.helpdesk.HelpDeskManager;
import com.velleno.p6slite.activity.helpdesk.HelpDeskServerBean;
import com.velleno.p6slite.activity.helpdesk.HelpDeskUtils;
import com.velleno.p6slite.activity.helpdesk.MagneticFab;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DisplayCutoutUtils;
import com.velleno.p6slite.utils.DisplayUtil;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.CommonFullDialog;
import com.velleno.p6slite.view.CommonTitle;

import java.util.List;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Called from onCreate after the subclass layout has been inflated into baseContent, so
     * implementations can look up views in mRootView; on the restore path its exceptions are
     * swallowed.
     */
    public abstract void setUpView();

    /**
     * Called immediately after setUpView on both the normal and the restore path.
     */
    public abstract void setUpListeners();

    /**
     * When true the command receiver is unregistered in every onPause and registered again in
     * onResume; when false it stays registered while paused and is released only in onDestroy.
     */
    public boolean isUnRegOnPause = true;
    public CommonTitle commonTitle;
    public ImageView ivDefault;
    public FrameLayout baseContent;
    /**
     * May be null if the shell layout has no fab view, so the direct uses below check for null
     * first.
     */
    private MagneticFab mFab;
    /**
     * Set to this in onCreate after super.onCreate, so it is still null during attachBaseContext
     * and the first getResources calls.
     */
    public Context mContext;
    /**
     * Shared loading dialog; its key listener consumes every key, so the back key does not close
     * it.
     */
    public Dialog mCommonDialog;
    /**
     * Only created in oldStatusBar when getShowStatus returns true; otherwise it stays null and
     * the code that paints it checks for that.
     */
    public View statusBarView;
    public View baseLayout;
    public ViewGroup decorViewGroup;
    public CmdManager mCmdManager;
    /**
     * XML中的content
     */
    public View mRootView;
    /**
     * Any callbacks posted here are dropped in unRegCmdReceiver together with the receiver
     * registration.
     */
    public Handler mCmdHandler;

    /**
     * Switches to a white status bar through ImmersionBar (auto dark mode keeps the icons readable
     * on white), repaints the overlay status view and title white, and sets a black 18-size title
     * with a back arrow; commonTitle must already exist, so call it from setUpView or later.
     */
    protected void setWhiteTitle(String title) {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        if (null != statusBarView) {
            statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
        commonTitle.setBackground(R.color.white);

        setCommonTitle(title, getResources().getColor(R.color.black), 18);
        setLeftImage(R.mipmap.push_left_back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because requestWindowFeature has to happen before any content
        // is set; it also adds statusBarView to the decor view.
        oldStatusBar();
        super.onCreate(savedInstanceState);
        mContext = this;
        mCmdManager = new CmdManager();
        mCmdHandler = new Handler();
        // A null action list skips registration here; onResume still calls regReceiver with
        // whatever getActions returns.
        String[] actions = getActions();
        if (null != actions) {
            mCmdManager.regReceiver(mContext, actions);
        }
        // Subclass hook, invoked before setContentView so window flags it sets apply before the
        // layout is attached.
        initWindowParams();

        DisplayUtil.setDefaultDisplay(mContext);
        // Shell layout only; the subclass layout is added into baseContent by initContentLayout.
        setContentView(R.layout.activity_base_layout);
        baseLayout = findViewById(R.id.base_layout);
        commonTitle = findViewById(R.id.common_title);
        ivDefault = findViewById(R.id.default_image);
        baseContent = findViewById(R.id.base_content);
        mFab = findViewById(R.id.fab);
        // The button's position-changed callback is routed to helpDesk, so that event is what
        // opens the help desk.
        if (mFab != null) mFab.setOnPositionChangedListener(this::helpDesk);
        ImmersionBar.with(this).init();
        // Title listeners and the subclass content must both exist before setUpView runs below,
        // which is why these two calls come first.
        initCommonTitle();
        initContentLayout();
        // Receiver for the app returning to the foreground; it is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("APPLICATION_FRONT"); // 创建一个 IntentFilter 指定要接收的广播类型
        BroadcastUtils.regBroadcastReceiver(mContext, frontReceiver, filter);

        // When the system recreates the activity from saved state and isSaveInstanceRestart is
        // true (the default), the subclass is still set up, but the login screen is started and
        // the normal path is skipped.
        if (savedInstanceState != null && isSaveInstanceRestart()) {
            try {
                // 恢复重建时忽略初始化异常，随后跳转登录页
                setUpView();
                setUpListeners();
                ActivityCollector.addActivity(this);
                ActivityCollector.addFrontActivity(this);
                initCommonDialog();
            } catch (Exception ignored) {

            }
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        // Normal creation path: subclass setup, then registration in both the activity list and
        // the foreground stack, then creation of the loading dialog.
        setUpView();
        setUpListeners();
        ActivityCollector.addActivity(this);
        ActivityCollector.addFrontActivity(this);//添加当前Activity到前台显示栈
        initCommonDialog();
    }

    /**
     * 获取国家码，用于判断帮助中心是否应该显示
     * 子类应重写此方法返回用户当前选择的国家码
     *
     * @return 国家码，如"CN", "US" 等
     */
    protected String getCountryCode() {
        // The default returns null, so subclasses that don't override it pass null on to
        // HelpDeskConfigManager.
        return null;
    }

    /**
     * 获取当前关联的设备 DID。
     * <p>
     * 由子类覆写提供，用于帮助中心进入时自动关联设备。
     * 默认在设备列表仅有一台设备时返回该设备的 DID。
     *
     * @return 设备 DID，可能为 null
     */
    protected String getHelpDeskDid() {
        // Example: a list of exactly one device returns that device's did; an empty list, a null
        // list, or two or more devices return null, which sends helpDesk into its no-did branch.
        List<DeviceInfo> list = FList.getInstance().list();
        // 仅有一台设备时默认使用该设备
        if (list != null && list.size() == 1) {
            return list.get(0).did;
        }
        return null;
    }

    /**
     * 帮助中心入口，点击 FAB 时调用。
     * <p>
     * 流程：
     * <ol>
     *   <li>双击防护，避免快速多次点击重复触发</li>
     *   <li>按国家码从服务器配置取帮助中心服务商</li>
     *   <li>Udesk 国际版需确认可打开后才继续</li>
     *   <li>确定关联设备后打开帮助中心，多台设备时让用户选择</li>
     * </ol>
     */
    public void helpDesk() {
        // 双击防护：快速多次点击不会重复触发帮助中心
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        String countryCode = getCountryCode();
        // Null when no help-desk config is known for this country code.
        HelpDeskServerBean.DataBean config = HelpDeskConfigManager.getInstance().getConfig(countryCode);

        String localeCode = HelpDeskConfigManager.resolveCountry(this, countryCode);
        // A CN portal may continue even without a config; openHelpDeskByRoute then takes the token
        // path.
        boolean isChinaPortal = "CN".equalsIgnoreCase(localeCode);

        // 判断是否为Udesk国际版
        boolean isUdeskGlobal = config != null && "UDeskGlobal".equalsIgnoreCase(config.serverType);
        // Udesk 国际版需确认可打开
        if ((isChinaPortal || config != null) && (!isUdeskGlobal || HelpDeskManager.canOpen(this, getCountryCode()))) {
            // Stores the button's current position and expanded state in the same shared fields
            // that onPause writes.
            if (mFab != null) {
                HelpDeskUtils.getInstance().MagneticFabX = mFab.getLastX();
                HelpDeskUtils.getInstance().MagneticFabY = mFab.getLastY();
                HelpDeskUtils.getInstance().MagneticFabExpanded = mFab.isExpanded();
            }

            // 从 Intent 中读取 did，若无则通过 getHelpDeskDid() 获取
            Intent intentData = getIntent();
            String did = null;
            if (intentData != null) {
                did = intentData.getStringExtra("did");
                if (TextUtils.isEmpty(did)) {
                    did = intentData.getStringExtra("DID");
                }
            }
            if (TextUtils.isEmpty(did)) {
                did = getHelpDeskDid();
            }

            if (!TextUtils.isEmpty(did)) {
                // 查找 did 对应的设备信息
                DeviceInfo devInfo = FList.getInstance().getDeviceInfoById(did);
                String didForHelp = devInfo != null ? devInfo.getDid() : did;
                openHelpDeskByRoute(didForHelp, devInfo);
            } else {
                // 无 did 情况：根据设备列表决定如何打开
                List<DeviceInfo> list = FList.getInstance().list();
                if (list == null || list.isEmpty()) {
                    // 无设备列表，以空 did 打开
                    openHelpDeskByRoute(null, null);
                    return;
                }
                if (list.size() == 1) {
                    // 单台设备，直接打开帮助中心
                    openHelpDeskByRoute(list.get(0).getDid(), list.get(0));
                } else {
                    // 多台设备，让用户选择
                    showHelpDeskChooseDeviceDialog(list);
                }
            }
        }
    }

    /**
     * Reads the config again: a non-null config whose serverType is not "LY" goes to
     * HelpDeskManager.open with the did; a null config or "LY" goes to the token request, which
     * receives only deviceInfo.
     */
    private void openHelpDeskByRoute(String did, DeviceInfo deviceInfo) {
        String countryCode = getCountryCode();
        HelpDeskServerBean.DataBean config = HelpDeskConfigManager.getInstance().getConfig(countryCode);
        if (config != null && !"LY".equalsIgnoreCase(config.serverType)) {
            HelpDeskManager.open(this, getCountryCode(), did);
            return;
        }
        HelpDeskUtils.getInstance().getHelpDeskToken(mContext, deviceInfo);
    }

    /**
     * Builds a full-screen chooser with one row per device plus an "other" row that opens without
     * a device; tapping the mask or the exit button only closes it.
     */
    private void showHelpDeskChooseDeviceDialog(List<DeviceInfo> list) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_help_desk_choose_device, null);
        LinearLayout llList = view.findViewById(R.id.dialog_help_desk_list_container);
        View mask = view.findViewById(R.id.dialog_help_desk_mask);
        mask.setOnClickListener(v -> {
            if (mHelpDeskChooseDialog != null && mHelpDeskChooseDialog.isShowing()) {
                mHelpDeskChooseDialog.dismiss();
            }
        });
        for (DeviceInfo deviceInfo : list) {
            // Inflated against llList without attaching, so the row's layout params come from the
            // container and addView below attaches it.
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_help_desk_device, llList, false);
            ImageView icon = itemView.findViewById(R.id.item_help_desk_icon);
            TextView name = itemView.findViewById(R.id.item_help_desk_name);
            TextView did = itemView.findViewById(R.id.item_help_desk_did);
            icon.setImageResource(R.drawable.help_desk_icon_device);
            // Devices without a nickname show the generic device-name string.
            name.setText(TextUtils.isEmpty(deviceInfo.getNickName()) ? getString(R.string.dev_info_name) : deviceInfo.getNickName());
            did.setText(deviceInfo.getDid());
            did.setVisibility(View.VISIBLE);
            // Closes the chooser before opening, then routes with the chosen device's did and
            // DeviceInfo.
            itemView.setOnClickListener(v -> {
                if (mHelpDeskChooseDialog != null && mHelpDeskChooseDialog.isShowing()) {
                    mHelpDeskChooseDialog.dismiss();
                }
                openHelpDeskByRoute(deviceInfo.getDid(), deviceInfo);
            });
            llList.addView(itemView);
        }
        View llOtherView = view.findViewById(R.id.ll_other);
        llOtherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHelpDeskChooseDialog != null && mHelpDeskChooseDialog.isShowing()) {
                    mHelpDeskChooseDialog.dismiss();
                }
                // Opens with no did and no DeviceInfo, the same route as an empty device list.
                openHelpDeskByRoute(null, null);
            }
        });

        View btnExit = view.findViewById(R.id.dialog_help_desk_exit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHelpDeskChooseDialog.dismiss();
            }
        });

        // API 35 and above use the full-screen overlay style; older levels use the common dialog
        // style.
        int themeResId = Build.VERSION.SDK_INT >= 35 ? R.style.FullScreenOverlayDialogStyle : R.style.CommonDialogStyle;
        mHelpDeskChooseDialog = new Dialog(this, themeResId);
        mHelpDeskChooseDialog.setContentView(view);
        if (mHelpDeskChooseDialog.getWindow() != null) {
            Window window = mHelpDeskChooseDialog.getWindow();
            // Fills the whole screen on a transparent background, so the inflated layout draws the
            // dimmed mask itself.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // On API 35 and above the dialog draws behind transparent system bars with contrast
            // scrims off, and light-colored bar icons are requested.
            if (Build.VERSION.SDK_INT >= 35) {
                WindowCompat.setDecorFitsSystemWindows(window, false);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
                window.setNavigationBarDividerColor(Color.TRANSPARENT);
                window.setStatusBarContrastEnforced(false);
                window.setNavigationBarContrastEnforced(false);
                WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
                controller.setAppearanceLightStatusBars(false);
                controller.setAppearanceLightNavigationBars(false);
            }
        }
        // Back and outside touches close it, in addition to the mask and exit button.
        mHelpDeskChooseDialog.setCancelable(true);
        mHelpDeskChooseDialog.setCanceledOnTouchOutside(true);
        mHelpDeskChooseDialog.show();
    }

    /**
     * Recreated on every chooser request; onPause dismisses whatever instance is current.
     */
    private Dialog mHelpDeskChooseDialog;

    /**
     * Creates the loading dialog only once; showCommonDialog reuses it and only changes its
     * cancelable flag.
     */
    protected void initCommonDialog() {
        if (mCommonDialog == null) {
            mCommonDialog = new CommonFullDialog(mContext, R.style.CommonDialogStyle, R.layout.dialog_layout);
            mCommonDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            mCommonDialog.setCancelable(true);
            mCommonDialog.setOwnerActivity(this);
            // Returning true consumes every key event, including back, while the dialog is
            // showing.
            mCommonDialog.setOnKeyListener((dialog, keyCode, event) -> true);
        }
    }

    /**
     * 是否隐藏帮助中心入口。
     * 覆写后返回 true 可不展示入口。
     */
    public boolean hideFab() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden first, then shown only when the asynchronous refresh reports availability and
        // hideFab is false; applyGlobalState applies the shared position and expanded state.
        UIUtils.setVisibility(mFab, false);
        HelpDeskConfigManager.getInstance().refresh(mContext, getCountryCode(), available -> {
            boolean shouldShow = available && !hideFab();
            UIUtils.setVisibility(mFab, shouldShow);
            if (shouldShow && mFab != null) {
                mFab.applyGlobalState();
            }
        });
        // Paired with removeFrontActivity in onPause, so the foreground stack tracks resumed
        // screens.
        ActivityCollector.addFrontActivity(this);
        // Registered again on every resume to pair with the unregistration done in onPause when
        // isUnRegOnPause is true.
        mCmdManager.regReceiver(mContext, getActions());

    }

    /**
     * Subclasses return the command actions to listen for; the default null skips registration in
     * onCreate.
     */
    protected String[] getActions() {
        return null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ActivityCollector.addFrontActivity(this);//添加当前Activity到前台显示栈
    }

    /**
     * 屏幕方向变化时，通知 FAB 更新横屏状态
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mFab != null) {
            // Tells the button whether the new orientation is landscape.
            mFab.updateLand(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the config observation started by refresh and cancels any pending help-desk open
        // for this activity.
        HelpDeskConfigManager.getInstance().stopObserving(this);
        HelpDeskManager.cancelPending(this);
        // Closes the chooser if one was created.
        if (mHelpDeskChooseDialog != null) {
            //移除dialog
            mHelpDeskChooseDialog.dismiss();
        }
        // Only a visible button's position is saved, so a hidden button does not overwrite the
        // shared state.
        if (shouldSaveFabState()) {
            HelpDeskUtils.getInstance().MagneticFabX = mFab.getLastX();
            HelpDeskUtils.getInstance().MagneticFabY = mFab.getLastY();
            HelpDeskUtils.getInstance().MagneticFabExpanded = mFab.isExpanded();
        }
        ActivityCollector.removeFrontActivity(this);//将当前Activity从前台显示栈移除
        if (isUnRegOnPause) {
            LogUtils.e("cmd_", "base onPause unRegReceiver");
            // Also clears mCmdHandler, so runnables posted for this screen are dropped while it is
            // paused.
            unRegCmdReceiver();
        }
    }

    /**
     * 判断是否需要保存帮助中心入口的位置和展开状态。
     *
     * @return true表示需要保存，false表示不需要
     */
    private boolean shouldSaveFabState() {
        // The null check comes first, so mFab methods are never called when the layout has no
        // button.
        return mFab != null && !hideFab() && mFab.getVisibility() == View.VISIBLE;
    }

    /**
     * Null-checked, so it can run from either onPause or onDestroy.
     */
    protected void unRegCmdReceiver() {
        if (mCmdManager != null) mCmdManager.unRegReceiver();
        if (mCmdHandler != null) mCmdHandler.removeCallbacksAndMessages(null);
    }

    private final BroadcastReceiver frontReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("APPLICATION_FRONT".equals(intent.getAction())) {
                // 应用回到前台时，展开可见的 FAB
                if (mFab != null && mFab.getVisibility() == View.VISIBLE) mFab.expand();
                onApplicationFront();
            }
        }
    };

    /**
     * Hook run after the button handling whenever the foreground broadcast arrives.
     */
    protected void onApplicationFront() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消监听前台广播
        if (frontReceiver != null) {
            // Releases the foreground receiver registered in onCreate.
            unregisterReceiver(frontReceiver);
        }
        ActivityCollector.removeActivity(this);
        // When isUnRegOnPause is false, the receiver stayed registered through pauses and is
        // released here instead.
        if (!isUnRegOnPause) {
            LogUtils.e("cmd_", "base onDestroy unRegReceiver");
            unRegCmdReceiver();
        }
        // Closes a loading dialog that is still on screen so it does not outlive the activity.
        if (mCommonDialog != null && mCommonDialog.isShowing()) mCommonDialog.dismiss();
    }

    protected void initCommonTitle() {
        commonTitle.setLeftClickListener(this::clickLeft);
        commonTitle.setRightClickListener(this::clickRight);
    }

    protected void setRootBackground(int background) {
        baseLayout.setBackgroundResource(background);
    }

    protected boolean isSaveInstanceRestart() {
        return true;
    }

    protected void showDefault() {
        ivDefault.setVisibility(View.VISIBLE);
        baseContent.setVisibility(View.GONE);
    }

    protected void showContent() {
        ivDefault.setVisibility(View.GONE);
        baseContent.setVisibility(View.VISIBLE);
    }

    /**
     * A layout id of 0 means no subclass content, so mRootView stays null and the edge-to-edge
     * methods return early.
     */
    protected void initContentLayout() {
        if (getLayoutId() == 0) {
            return;
        }
        // Inflated with no parent, then baseContent is emptied so only this view is shown.
        mRootView = View.inflate(mContext, getLayoutId(), null);
        baseContent.removeAllViews();
        baseContent.addView(mRootView);
    }

    protected abstract int getLayoutId();

    /**
     * Applies only on API 35 and above after content exists; original paddings are captured once
     * so each inset pass adds to the base values instead of accumulating.
     */
    protected void applyAndroid16EdgeToEdge(int backgroundColorRes, boolean lightNavigationBars) {
        if (Build.VERSION.SDK_INT < 35 || baseLayout == null || mRootView == null) return;
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        updateAndroid16EdgeToEdgeColors(backgroundColorRes, backgroundColorRes, lightNavigationBars);
        if (statusBarView != null) {
            // Keeps the overlay status view drawn above the shell layout.
            statusBarView.bringToFront();
        }
        // Turns off framework fitting on both views so that only the listener below applies
        // insets.
        baseLayout.setFitsSystemWindows(false);
        baseLayout.setBackgroundResource(backgroundColorRes);
        mRootView.setFitsSystemWindows(false);
        mRootView.setBackgroundResource(backgroundColorRes);
        int rootLeftPadding = baseLayout.getPaddingLeft();
        int rootTopPadding = baseLayout.getPaddingTop();
        int rootRightPadding = baseLayout.getPaddingRight();
        int rootBottomPadding = baseLayout.getPaddingBottom();
        int contentLeftPadding = mRootView.getPaddingLeft();
        int contentTopPadding = mRootView.getPaddingTop();
        int contentRightPadding = mRootView.getPaddingRight();
        int contentBottomPadding = mRootView.getPaddingBottom();
        // Example: zero base paddings, a 24px status bar and a 48px navigation bar give baseLayout
        // top padding 24 and mRootView bottom padding 48.
        ViewCompat.setOnApplyWindowInsetsListener(baseLayout, (view, insets) -> {
            Insets topInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout());
            Insets navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            view.setPadding(rootLeftPadding + topInsets.left, rootTopPadding + topInsets.top, rootRightPadding + topInsets.right, rootBottomPadding);
            mRootView.setPadding(contentLeftPadding, contentTopPadding, contentRightPadding, contentBottomPadding + navigationInsets.bottom);
            // Returned unconsumed so child views still receive the insets.
            return insets;
        });
        // Forces an inset pass now, so the padding applies without waiting for the next layout
        // change.
        ViewCompat.requestApplyInsets(baseLayout);
    }

    /**
     * Stops the inner content from fitting system windows itself on API 35 and above, and requests
     * a new inset pass.
     */
    protected void disableAndroid16InnerRootInsets() {
        if (Build.VERSION.SDK_INT < 35 || mRootView == null) return;
        mRootView.setFitsSystemWindows(false);
        ViewCompat.requestApplyInsets(mRootView);
    }

    /**
     * Makes both bars transparent with contrast scrims off and always requests dark status-bar
     * icons; baseLayout's color shows behind the status bar and mRootView's color behind the
     * navigation bar.
     */
    protected void updateAndroid16EdgeToEdgeColors(int statusBarBackgroundRes, int contentBackgroundRes, boolean lightNavigationBars) {
        if (Build.VERSION.SDK_INT < 35 || baseLayout == null || mRootView == null) return;
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setNavigationBarDividerColor(Color.TRANSPARENT);
        window.setNavigationBarContrastEnforced(false);
        window.setStatusBarContrastEnforced(false);
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        insetsController.setAppearanceLightStatusBars(true);
        insetsController.setAppearanceLightNavigationBars(lightNavigationBars);
        baseLayout.setBackgroundResource(statusBarBackgroundRes);
        mRootView.setBackgroundResource(contentBackgroundRes);
    }


    protected void clickLeft() {
        // Default left-button action closes the screen; subclasses override it for other behavior.
        finish();
    }

    protected void clickRight() {
    }

    protected void setLeftImage(@DrawableRes int res) {
        commonTitle.setLeftImage(res);
    }

    protected void setRightImage(@DrawableRes int res) {
        // Each right-side setter makes the right area visible before setting its content.
        showRight(true);
        commonTitle.setRightImage(res);
    }

    protected void setRightImage2(@DrawableRes int res) {
        showRight(true);
        commonTitle.setRightImage2(res);
    }

    protected void setRightText(String res) {
        showRight(true);
        commonTitle.setRightText(res);
    }

    protected void setRightText(@StringRes int res) {
        setRightText(getString(res));
    }

    protected void setRightText(String res, @ColorRes int color) {
        showRight(true);
        commonTitle.setRightText(res, color);
    }

    public void showLeft(boolean isShow) {
        commonTitle.showLeft(isShow);
    }

    public void showRight(boolean isShow) {
        commonTitle.showRight(isShow);
    }

    protected void setCommonTitle(String title) {
        commonTitle.setTitle(title);
    }

    protected void setCommonTitle(String title, int color, int size) {
        commonTitle.setTitle(title, color, size);
    }

    protected View getRightTV() {
        return commonTitle.getRightTV();
    }

    protected void setCommonTitle(@StringRes int res) {
        setCommonTitle(getString(res));
    }

    protected void hideCommonTitle() {
        commonTitle.setVisibility(View.GONE);
    }

    protected void visibleCommonTitle() {
        commonTitle.setVisibility(View.VISIBLE);
    }

    public void showToast(@StringRes int res) {
        showToast(getString(res));
    }

    public void showToast(String msg) {
        // Null messages are ignored instead of being shown as a toast.
        if (msg == null) return;
        ToastUtil.showToast(mContext, msg);
    }


    public void showCommonDialog() {
        showCommonDialog(true);
    }

    /**
     * If the dialog does not exist yet, its creation goes through runOnUiThread, which runs
     * immediately on the UI thread and queues otherwise; showing is skipped when the owner
     * activity is destroyed or finishing.
     */
    public void showCommonDialog(boolean isCancelable) {
        if (mCommonDialog == null) {
            runOnUiThread(() -> {
                mCommonDialog = new CommonFullDialog(mContext, R.style.CommonDialogStyle, R.layout.dialog_layout);
                mCommonDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                mCommonDialog.setCancelable(isCancelable);
                mCommonDialog.setOwnerActivity(this);
                mCommonDialog.setOnKeyListener((dialog, keyCode, event) -> true);
            });
        } else {
            mCommonDialog.setCancelable(isCancelable);
        }
        Activity ownerActivity = mCommonDialog.getOwnerActivity();
        if (ownerActivity == null || ownerActivity.isDestroyed() || ownerActivity.isFinishing()) {
            return;
        }
        runOnUiThread(() -> {
            mCommonDialog.show();
        });

    }

    /**
     * Posted to the UI thread, so it may be called from any thread.
     */
    public void dismissCommonDialog() {
        runOnUiThread(() -> {
            if (mCommonDialog != null && mCommonDialog.isShowing()) {
                mCommonDialog.dismiss();
            }
        });
    }

    /* 重置为默认配置，仅保留当前的语言设置 */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        configuration.setLocales(resources.getConfiguration().getLocales());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * sp相关
     */
    public String getSpString(String key) {
        // Uses mContext, so these getters must not be called before onCreate assigns it.
        return SharedPreferenceUtil.getString(mContext, key);
    }

    public String getSpString(String key, String defValue) {
        return SharedPreferenceUtil.getString(mContext, key, defValue);
    }

    public int getSpInt(String key) {
        return SharedPreferenceUtil.getInt(mContext, key);
    }

    public boolean getSpBoolean(String key) {
        return SharedPreferenceUtil.getBoolean(mContext, key);
    }


    /**
     * Closes the loading dialog, then shows the set-success toast.
     */
    protected void saveSuccess() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_success);
    }

    protected void saveFailed() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_failed);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale before any resources are loaded.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    /**
     * Empty hook run in onCreate before setContentView.
     */
    protected void initWindowParams() {
    }

    protected boolean getShowStatus() {
        return true;
    }

    /**
     * Removes the title bar, and when getShowStatus is true makes the status bar translucent and
     * adds a colored view of status-bar height at the top of the decor view.
     */
    protected void oldStatusBar() {
        //设置去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getShowStatus()) {
            {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }//设置状态栏透明
            decorViewGroup = (ViewGroup) getWindow().getDecorView();

            statusBarView = new View(getWindow().getContext());
            int statusBarHeight = DisplayCutoutUtils.getStatusBarHeight(this);
            // FILL_PARENT width with status-bar height, pinned to the top by gravity, so the view
            // covers the translucent status bar.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, statusBarHeight);
            layoutParams.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(layoutParams);
            statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg));
            decorViewGroup.addView(statusBarView);
        }
    }

    public void showHelpDesk(boolean isHide) {
        // The argument is passed straight through as the visibility flag, as in onResume where
        // true shows the button.
        UIUtils.setVisibility(mFab, isHide);
    }
}
