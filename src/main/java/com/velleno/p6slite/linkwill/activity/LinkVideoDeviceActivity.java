/*
 * Hosts a device's live-video screen and picks which fragment to show from the launching intent.
 * onCreate reads the intent extras, clears the matching notification entries and looks the device
 * up in FList. A door message younger than 60 seconds opens LinkBellCallAndPreviewFragment; any
 * other intent opens LinkPreviewFragment, placed in fragment_container. Below API 35 a coloured
 * view is laid over the status bar, and on API 35+ the root view is padded by the system-bar
 * insets. Intents that arrive later are handled in onResume and onNewIntent: they swap in the call
 * fragment, forward an alarm flag to the preview fragment, or restart the screen through reload.
 */
package com.velleno.p6slite.linkwill.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.torbemex.ppcs_api.DPS_Service;
import com.welteren.gcd10000.global.FList;
import com.rallaria.easycamsdk.EasyCamApi;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.linkwill.fragment.LinkBellCallAndPreviewFragment;
import com.velleno.p6slite.linkwill.fragment.LinkPreviewFragment;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DisplayCutoutUtils;
import com.velleno.p6slite.utils.FixMemLeak;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 联威设备视频页面
 */
public class LinkVideoDeviceActivity extends FragmentActivity {
    /**
     * Read again from the current intent's "isShowDoor" extra on every onResume; the preview
     * branch of onCreate sets it to false.
     */
    public boolean isShowDoor;//呼叫界面和预览界面是否有功能相互切换.true：由呼叫切换成了预览
    private Handler mHandler = new Handler();
    /**
     * The fragment now in fragment_container; onNewIntent casts it to LinkPreviewFragment when it
     * forwards the alarm flag.
     */
    private Fragment mCreatingFragment;
    private boolean isNotify;
    private String mCouldType;
    private String mDeviceId;
    private String imageUrl;
    /**
     * Defaults to the current time when the extra is missing, so a door message with no "doorTime"
     * always passes the 60-second age check.
     */
    private long doorTime;
    private boolean doorTag;

    private String intentType;
    private String did, password, deviceName;
    private boolean isOpenAlarm = false;

    /**
     * Filled only for shared devices, by splitting attr2 on commas, so "1,2,4" gives
     * ["1","2","4"]; it is passed to whichever fragment is created.
     */
    private ArrayList<String> arr2List = new ArrayList<>();// 分享的列表
    private boolean isShareDevice;// 是否是分享设备，默认是自己的设备

    private View statusBarView;
    private ViewGroup decorViewGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, and the window flags are set before
        // super.onCreate so they are in place before any view is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
        super.onCreate(savedInstanceState);
        // setTitleColor runs before setContentView, while applyAndroid16EdgeToEdge runs after it
        // because it looks up the root view with findViewById.
        setTitleColor();
        setContentView(R.layout.activity_link_video_device_layout);
        applyAndroid16EdgeToEdge();
        did = getIntent().getStringExtra("did");
        isNotify = getIntent().getBooleanExtra("isNotify", false);
        String time = getIntent().getStringExtra("time");
        String time1 = getIntent().getStringExtra("splashActivity_time");
        isOpenAlarm = getIntent().getBooleanExtra("isOpenAlarm", false);

        // Records the notification times in static collections on MyApplication so other code can
        // see they have been handled.
        if (!TextUtils.isEmpty(time)) {
            MyApplication.removeNotify.add(time);
        }

        if (!TextUtils.isEmpty(time1)) {
            MyApplication.times.add(time1);
        }
        // A notifyID of 0 means the intent came from no notification, so nothing is cancelled.
        int notifyID = getIntent().getIntExtra("notifyID", 0);
        if (notifyID != 0) {
            DPS_Service.cancelNotification(this, notifyID);
        }
        // When opened from a notification, the screen closes at once unless MainActivity is the
        // base activity of one of the recent running tasks.
        if (isNotify) {
            if (!isExsitMianActivity(MainActivity.class)) {//查看主页面是否存在
                finish();
                return;
            }
        }

        // The device must be in FList; otherwise the screen closes before any fragment is created.
        DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
        if (null != deviceInfo) {
            password = deviceInfo.getPassword();
            deviceName = deviceInfo.getNickName();
            mCouldType = deviceInfo.mLinkCouldType;
            mDeviceId = TextUtils.isEmpty(deviceInfo.deviceId) ? "" : deviceInfo.deviceId;
            // Any attr3 other than "0", including null, marks the device as shared.
            isShareDevice = !"0".equals(deviceInfo.getAttr3()); //需要使用param 3的值来判断是否是分享设备
            EasyCamApi.getInstance().SetSecretString(deviceInfo.attr1);//【EasyCamSDK】设置异步任务附加字符串服务接口(参数：para（附加字符串）
            if (isShareDevice) {
                String arr2 = deviceInfo.getAttr2();
                // The list is cleared before it is filled; an empty attr2 leaves it empty.
                arr2List.clear();
                if (!TextUtils.isEmpty(arr2)) {
                    String[] arr = arr2.split(",");
                    for (String s : arr) {
                        arr2List.add(s);
                    }
                }
            }
        } else {//设备信息为空，直接关闭本页面
            finish();
            return;
        }

        intentType = getIntent().getStringExtra("IntentType");
        doorTime = getIntent().getLongExtra("doorTime", System.currentTimeMillis());
        doorTag = getIntent().getBooleanExtra("doorTag", false);

        // Example: a door message sent 30 s ago gives a difference of 30,000 ms, which is 60,000
        // or less, so the call fragment is shown; one sent 90 s ago falls through to the preview
        // fragment.
        if (intentType.equals("door_message") && System.currentTimeMillis() - doorTime <= 60 * 1000) {
            imageUrl = getIntent().getStringExtra("ImageUrl");
            mCreatingFragment = LinkBellCallAndPreviewFragment.newInstance(did, password, deviceName, imageUrl,
                    doorTime, isShareDevice, arr2List, doorTag);
        } else {
            isShowDoor = false;
            mCreatingFragment = LinkPreviewFragment.newInstance(did, password, deviceName, isShareDevice, arr2List, mCouldType,
                    mDeviceId, isOpenAlarm);
        }

        // replace removes any fragment already in the container; commitAllowingStateLoss lets the
        // commit go through even after the activity state has been saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, mCreatingFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Resolves the component for cls and compares it with the base activity of up to 10 tasks from
     * getRunningTasks. It returns false when the class cannot be resolved, when no task matches,
     * or when any exception is thrown.
     */
    private boolean isExsitMianActivity(Class<?> cls) {
        boolean isExsit = false;
        try {
            Intent intent = new Intent(this, cls);
            ComponentName cmpName = intent.resolveActivity(getPackageManager());
            if (cmpName != null) {
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                @SuppressWarnings("deprecation")
                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
                for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                    if (taskInfo.baseActivity.equals(cmpName)) {
                        isExsit = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }

        return isExsit;
    }

    /**
     * Takes a string resource id and resolves it before showing the toast.
     */
    private void showToast(int text) {
        ToastUtil.showToast(LinkVideoDeviceActivity.this, this.getString(text));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // decorViewGroup is set only by setTitleColor below API 35, so on newer systems only the
        // fullscreen flag changes. In portrait the bar view is removed before it is added again,
        // because adding a view that already has a parent throws.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (decorViewGroup != null) {
                decorViewGroup.removeView(statusBarView);
            }
        } else {
            //竖屏
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (decorViewGroup != null) {
                decorViewGroup.removeView(statusBarView);
                decorViewGroup.addView(statusBarView);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, Back rotates to portrait instead of leaving; in portrait it finishes. The
        // event is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            int mOrientation = getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_LANDSCAPE == mOrientation) {
                if (!isFinishing()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Used below API 35 only: the status bar is made translucent and a view as tall as the status
     * bar, filled with link_top_bar_bg, is pinned to the top of the decor view.
     * onConfigurationChanged reuses the two fields.
     */
    private final void setTitleColor() {
        if (Build.VERSION.SDK_INT >= 35) {
            return; // API 35+: 走 edge-to-edge
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //先获取顶级布局
        decorViewGroup = (ViewGroup) getWindow().getDecorView();
        statusBarView = new View(getWindow().getContext());
        //获取状态栏高度
        int statusBarHeight = DisplayCutoutUtils.getStatusBarHeight(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        layoutParams.gravity = Gravity.TOP;
        //将statusBarView添加到decorView中
        statusBarView.setLayoutParams(layoutParams);
        statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.link_top_bar_bg));
        decorViewGroup.addView(statusBarView);
    }

    /**
     * Used on API 35+ only: the content draws behind transparent system bars and the icons are set
     * to their light form. The root view's padding becomes its original padding plus the
     * status-bar, navigation-bar and cutout insets.
     */
    private void applyAndroid16EdgeToEdge() {
        if (Build.VERSION.SDK_INT < 35) return;
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setStatusBarColor(0x00000000);
        getWindow().setNavigationBarColor(0x00000000);
        getWindow().setNavigationBarDividerColor(0x00000000);
        getWindow().setStatusBarContrastEnforced(false);
        getWindow().setNavigationBarContrastEnforced(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightNavigationBars(false);
        View rootView = findViewById(R.id.link_video_device_root);
        // 为根容器设置 fitsSystemWindows=false
        rootView.setFitsSystemWindows(false);
        // The original padding is captured once, so each new insets dispatch recomputes from it
        // rather than adding to padding already applied; with an original top of 0 and a 24 px
        // status bar, the top stays at 24 on every dispatch.
        final int initialLeft = rootView.getPaddingLeft();
        final int initialTop = rootView.getPaddingTop();
        final int initialRight = rootView.getPaddingRight();
        final int initialBottom = rootView.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(
                    initialLeft + bars.left,
                    initialTop + bars.top,
                    initialRight + bars.right,
                    initialBottom + bars.bottom
            );
            return insets;
        });
        // Asks for an insets pass now, so the padding is applied without waiting for the next
        // layout change.
        ViewCompat.requestApplyInsets(rootView);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocalManageUtil.setLocal before any resources are loaded.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because onNewIntent replaces the intent, any resume while the current intent carries
        // isShowDoor=true builds a new call fragment and replaces the current one.
        isShowDoor = getIntent().getBooleanExtra("isShowDoor", false);
        if (isShowDoor) {//由呼叫界面跳转预览界面
            imageUrl = getIntent().getStringExtra("ImageUrl");
            mCreatingFragment = LinkBellCallAndPreviewFragment.newInstance(did, password, deviceName, imageUrl,
                    doorTime, isShareDevice, arr2List, doorTag);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, mCreatingFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that onResume, the checks below and reload all read its extras.
        setIntent(intent);
        isOpenAlarm = getIntent().getBooleanExtra("isOpenAlarm", false);//是否打开报警开关
        int notifyID = getIntent().getIntExtra("notifyID", 0);
        // This local did is the newly pushed device id; it is compared with the field this.did,
        // which holds the device now on screen.
        String did = getIntent().getStringExtra("did");
        if (notifyID != 0) {
            DPS_Service.cancelNotification(this, notifyID);
        }

        // isShowDoor intents are left to onResume, which runs after onNewIntent.
        if (getIntent().getBooleanExtra("isShowDoor", false)) {
            return;
        }

        //门铃、消息推送
        //App在后台进行点击处理
        if (isOpenAlarm && this.did.equalsIgnoreCase(did)) {
            ((LinkPreviewFragment) mCreatingFragment).updateOpenAlearm(isOpenAlarm);
            // Cleared after it is forwarded, so the flag is not reused for a later intent.
            isOpenAlarm = false;
            return;
        }

        // Any other intent restarts the whole screen with the new extras.
        reload();
    }

    /**
     * Finishes this screen and, 1000 ms later, starts the same intent again with no transition
     * animation. The delayed start is posted on mHandler.
     */
    public void reload() {
        final Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                overridePendingTransition(0, 0);
                startActivity(intent);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FixMemLeak.fixLeak(this);
    }
}
