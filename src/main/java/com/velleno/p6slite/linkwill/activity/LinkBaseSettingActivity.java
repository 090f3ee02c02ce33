/*
 * Settings screen for one linked device, opened with its id, password, name, online state, link
 * type and thumbnail path as Intent extras. onCreate fills the header and builds a list of setting
 * entries that depends on the link type and on the device's LED flags. Each row or list tap opens
 * a child screen with the did and password, but only while deviceState is 1. Factory restore runs
 * as a chain: the confirm dialog calls peerConnector.start, a matching onConnectResult sends the
 * restore command, and success broadcasts the device id and closes the screen. mhandle is the
 * shared session handle (-1 means none) that terminateConnection logs out and resets, including on
 * every onPause.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welteren.gcd10000.global.FList;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.rallaria.easycamsdk.EasyCamApi;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.linkwill.adapter.LinkBaseSettingAdapter;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.easycam.ECRestoreToFactoryCommand;
import com.velleno.p6slite.linkwill.model.ECRestoreToFactoryParam;
import com.velleno.p6slite.linkwill.model.LinkSettingitemBean;
import com.velleno.p6slite.linkwill.utils.AppBarStateChangeListener;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.widget.LinkCustomAlertDialog;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.linkwill.widget.RoundedImageView;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.ad.NewAdManager;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * 设置页面
 */
public class LinkBaseSettingActivity extends AppCompatActivity {

    /**
     * Request code for the device info screen; its result may carry a new "deviceName" that
     * onActivityResult puts in the header.
     */
    private static final int UPDATE_DEVICE_NAME_RECODE = 999;
    /**
     * The restore success handler sets its broadcast action with the same literal text, so the two
     * values must change together.
     */
    public static final String ACTION_REST_DELETE_LINK_DEVICE = "rest_delete_link_device";
    /**
     * A child screen started with START_ACTIVITY_REQUESTCODE that returns this result code makes
     * this screen finish as well.
     */
    public static final int START_ACTIVITY_RESULTCODE = 777;
    public static final int START_ACTIVITY_REQUESTCODE = 888;
    private Toolbar mToolbar;
    private AppBarLayout mAppBarLayout;
    private RoundedImageView mDeviceRoundedImageView;
    private TextView mTxDevName, mTxDeviceUid;
    private RecyclerView mSettingRv;
    private LinkLoadingDialog mLoadingDialog;
    private ArrayList<LinkSettingitemBean> mSettingItemList;
    private LinkBaseSettingAdapter linkBaseSettingAdapter;
    /**
     * Fixed rows outside the RecyclerView, each with its own click handler in initListener.
     */
    private RelativeLayout mRlSdcardLayout, mDeviceInfoLayout, mDeviceTimeLayout, mDevicefactoryLayout;
    private SharedPreferences session;
    /**
     * Used only for the factory restore connection.
     */
    private EasyCamPeerConnector peerConnector;
    /**
     * deviceType is "8" when the LinkType extra is 1 and "6" otherwise; it picks the list layout
     * in initData and is passed on to some child screens.
     */
    private String deviceName, did, password, deviceType = "6";
    /**
     * deviceState 1 means online and -1 means the extra was missing; it is read only in onCreate.
     * mhandle holds the current connection handle, or -1 when there is none.
     */
    private int deviceState, mhandle = -1;
    private RelativeLayout adContainer;
    private NewAdManager adManager;
    /**
     * Makes initSettingAd run at most once per activity instance, even though onResume repeats.
     */
    private boolean isSettingAdInit = false;
    /**
     * Null when FList has no entry for did; initData then shows neither LED entry.
     */
    private DeviceInfo dev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Android 15 the status bar is made translucent here; from Android 15 on,
        // applyAndroid16EdgeToEdge clears this flag and handles insets itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_link_base_setting_layout);
        mToolbar = findViewById(R.id.link_toolbar);
        // The toolbar shows no title text because the device name is shown in mTxDevName instead.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mToolbar.setNavigationIcon(R.drawable.back_white);

        mAppBarLayout = findViewById(R.id.doorbell_setting_appbar_layout);
        mDeviceRoundedImageView = findViewById(R.id.iv_link_setting_device_thumbnail);
        mTxDevName = findViewById(R.id.tv_link_setting_dev_name);
        mSettingRv = findViewById(R.id.RecyclerView_link_setting);
        mRlSdcardLayout = findViewById(R.id.rl_setting_sdcard);
        mDeviceInfoLayout = findViewById(R.id.ll_dev_setting_dev_info);
        mDeviceTimeLayout = findViewById(R.id.ll_dev_setting_time);
        mDevicefactoryLayout = findViewById(R.id.rl_device_Restore_to_factory);
        mTxDeviceUid = findViewById(R.id.tv_link_setting_dev_uid);
        adContainer = findViewById(R.id.ad_container);
        deviceName = getIntent().getStringExtra("deviceName");
        did = getIntent().getStringExtra("did");
        dev = FList.getInstance().getDevice(did);
        password = getIntent().getStringExtra("password");
        deviceState = getIntent().getIntExtra("deviceState", -1);
        // A missing LinkType extra defaults to 0, so it gets type "6".
        int type = getIntent().getIntExtra("LinkType", 0);
        if (type == 1) {
            deviceType = "8";
        } else {
            deviceType = "6";
        }
        if (!TextUtils.isEmpty(did)) {
            mTxDeviceUid.setText("DID: " + did);
        }

        String imagePath = getIntent().getStringExtra("imagePath");
        // The default device picture is used if the thumbnail cannot be loaded.
        RequestOptions options = new RequestOptions()
                .error(R.drawable.device_bg_default);
        Glide.with(this)
                .load(imagePath)
                .apply(options)
                .into(mDeviceRoundedImageView);
        if (!TextUtils.isEmpty(deviceName)) {
            mTxDevName.setText(deviceName);
        }
        // The list and adapter must exist before initListener, which registers the adapter's item
        // listener, and before initData fills the list.
        mSettingItemList = new ArrayList<>();
        linkBaseSettingAdapter = new LinkBaseSettingAdapter(this, mSettingItemList);
        initListener();
        initData();
        // Not cancellable at first; onPreparedConnection makes it cancellable once a restore
        // connection is prepared.
        mLoadingDialog = new LinkLoadingDialog.Builder(this).setCancelable(false).create();
        peerConnector = new EasyCamPeerConnector();
        session = PreferenceManager.getDefaultSharedPreferences(this);

        // ImmersionBar runs first so the edge-to-edge window flags and colours set next are the
        // last ones applied.
        ImmersionBar.with(this).init();
        applyAndroid16EdgeToEdge();
    }

    /**
     * Android 15+ 边到边：根布局左右 padding 加刘海区域，底部 padding 加导航栏高度。
     */
    private void applyAndroid16EdgeToEdge() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }
        // Lets content draw behind the system bars, so the insets listener below has to supply the
        // padding.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
        getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);
        getWindow().setNavigationBarDividerColor(android.graphics.Color.TRANSPARENT);
        getWindow().setStatusBarContrastEnforced(false);
        getWindow().setNavigationBarContrastEnforced(false);
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        windowInsetsController.setAppearanceLightNavigationBars(true);

        // The root's original padding is captured once, so each inset pass adds to the base
        // instead of piling up. For example, a left padding of 16 and a cutout of 80 always gives
        // 96, however often insets are dispatched.
        View rootView = findViewById(R.id.link_base_setting_root);
        final int rootPaddingLeft = rootView.getPaddingLeft();
        final int rootPaddingTop = rootView.getPaddingTop();
        final int rootPaddingRight = rootView.getPaddingRight();
        final int rootPaddingBottom = rootView.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
            Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            v.setPadding(
                    rootPaddingLeft + cutout.left,
                    rootPaddingTop,
                    rootPaddingRight + cutout.right,
                    rootPaddingBottom + navigationBars.bottom);
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
        // Asks for a fresh dispatch so the listener runs even if insets were already delivered
        // before it was set.
        ViewCompat.requestApplyInsets(rootView);
    }

    /**
     * Each entry's ID, not its position, selects the screen in the item click switch, and the
     * variable names do not match the IDs. IDs 3 and 6 share one title but open different screens.
     * Trace: type "8" with mLinkDuaLed "1" gives IDs 0,1,4,2,6,5; type "6" with dev null gives
     * 0,1,2,5; a non-null dev whose flags are both not "1" gets ID 3 in the LED slot.
     */
    private void initData() {
        LinkSettingitemBean linkSettingitemBean1 = new LinkSettingitemBean();
        linkSettingitemBean1.setID(0);
        linkSettingitemBean1.setItemName(getString(R.string.dev_alarm_move));

        LinkSettingitemBean linkSettingitemBean0 = new LinkSettingitemBean();
        linkSettingitemBean0.setID(4);
        linkSettingitemBean0.setItemName(getString(R.string.link_dev_setting_remove_alarm_setting));

        LinkSettingitemBean linkSettingitemBean2 = new LinkSettingitemBean();
        linkSettingitemBean2.setID(1);
        linkSettingitemBean2.setItemName(getString(R.string.link_activity_mirror_flip_title));

        LinkSettingitemBean linkSettingitemBean3 = new LinkSettingitemBean();
        linkSettingitemBean3.setID(2);
        linkSettingitemBean3.setItemName(getString(R.string.link_pir_volumes_Setting_title));

        LinkSettingitemBean linkSettingitemBean4 = new LinkSettingitemBean();
        linkSettingitemBean4.setID(3);
        linkSettingitemBean4.setItemName(getString(R.string.config_ircut_night_model));

        LinkSettingitemBean linkSettingitemBean6 = new LinkSettingitemBean();
        linkSettingitemBean6.setID(5);
        linkSettingitemBean6.setItemName(getString(R.string.wifi_info));

        LinkSettingitemBean light_setting = new LinkSettingitemBean();
        light_setting.setID(7);
        light_setting.setItemName(getString(R.string.link_dev_setting_white_light_setting));

        LinkSettingitemBean linkSettingitemBean7 = new LinkSettingitemBean();
        linkSettingitemBean7.setID(6);
        linkSettingitemBean7.setItemName(getString(R.string.config_ircut_night_model));


        // Only type "8" gets the doorbell alarm entry (ID 4), placed third.
        if (deviceType.equals("8")) {
            mSettingItemList.add(linkSettingitemBean1);
            mSettingItemList.add(linkSettingitemBean2);
            mSettingItemList.add(linkSettingitemBean0);
            mSettingItemList.add(linkSettingitemBean3);
            if (dev != null && "1".equals(dev.mLinkDuaLed)) {
                mSettingItemList.add(linkSettingitemBean7);
            } else {
                if (dev != null && !"1".equals(dev.mLinkLedType)) {
                    mSettingItemList.add(linkSettingitemBean4);
                }
            }
            mSettingItemList.add(linkSettingitemBean6);
        } else {
            mSettingItemList.add(linkSettingitemBean1);
            mSettingItemList.add(linkSettingitemBean2);
            mSettingItemList.add(linkSettingitemBean3);
            if (dev != null && "1".equals(dev.mLinkDuaLed)) {
                mSettingItemList.add(linkSettingitemBean7);
            } else {
                if (dev != null && !"1".equals(dev.mLinkLedType)) {
                    mSettingItemList.add(linkSettingitemBean4);
                }
            }
            mSettingItemList.add(linkSettingitemBean6);

        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSettingRv.setLayoutManager(layoutManager);
        mSettingRv.setAdapter(linkBaseSettingAdapter);
        // The list is already full when the adapter is attached; the notify redraws it from that
        // data.
        linkBaseSettingAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Created lazily here or in ensureSettingAdReady, whichever runs first;
        // qtSettingEventDelay is called on every resume.
        if (adManager == null) {
            adManager = new NewAdManager(this, null, adContainer);
        }
        adManager.qtSettingEventDelay();
        // The setting ad is initialised once and then loaded again on each resume, but only while
        // canSettingAdShow allows it.
        if(NewAdManager.canSettingAdShow(this)) {
            ensureSettingAdReady(new Runnable() {
                @Override
                public void run() {
                    adManager.loadSettingAd();
                }
            });
        }
    }

    /**
     * Runs afterReady synchronously. If the layout has no ad container it returns without running
     * afterReady, so nothing loads.
     */
    private void ensureSettingAdReady(final Runnable afterReady) {
        if (adContainer == null) {
            return;
        }
        if (adManager == null) {
            adManager = new NewAdManager(this, null, adContainer);
        }
        if (!isSettingAdInit) {
            adManager.initSettingAd();
            isSettingAdInit = true;
        }
        if (afterReady != null) {
            afterReady.run();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad manager only if one was ever created.
        if (adManager != null) adManager.onDestroy();
    }

    /**
     * Every handler here first checks deviceState == 1. That value comes only from the launch
     * Intent, so a device that is offline at launch stays blocked for this screen's lifetime.
     */
    private void initListener() {
        //   跳转到sd 卡设置页面
        mRlSdcardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceState != 1) {
                    ToastUtil.showToast(LinkBaseSettingActivity.this, getString(R.string.device_off_line));
                    return;
                }
                Intent intent = new Intent(LinkBaseSettingActivity.this, LinkSdCardActivity.class);
                intent.putExtra("did", did);
                intent.putExtra("password", password);
                // Started for a result so the child can close this screen by returning
                // START_ACTIVITY_RESULTCODE.
                startActivityForResult(intent, START_ACTIVITY_REQUESTCODE);
            }
        });

        //   跳转到 设备信息页面
        mDeviceInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceState != 1) {
                    ToastUtil.showToast(LinkBaseSettingActivity.this, getString(R.string.device_off_line));
                    return;
                }
                Intent intent = new Intent(LinkBaseSettingActivity.this, LinkDeviceInfoActivity.class);
                intent.putExtra("did", did);
                intent.putExtra("password", password);
                intent.putExtra("deviceName", deviceName);
                // Started with UPDATE_DEVICE_NAME_RECODE so a renamed device updates the header on
                // return.
                startActivityForResult(intent, UPDATE_DEVICE_NAME_RECODE);
            }
        });

        //   跳转到 时间设置页面
        mDeviceTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceState != 1) {
                    ToastUtil.showToast(LinkBaseSettingActivity.this, getString(R.string.device_off_line));
                    return;
                }
                Intent intent = new Intent(LinkBaseSettingActivity.this, LinkDeviceSettingTimeActivity.class);
                intent.putExtra("did", did);
                intent.putExtra("password", password);
                startActivityForResult(intent, START_ACTIVITY_REQUESTCODE);
            }
        });
        //恢复出厂设置
        mDevicefactoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceState != 1) {
                    ToastUtil.showToast(LinkBaseSettingActivity.this, getString(R.string.device_off_line));
                    return;
                }
                showRestoreAlertDialog();
            }
        });

        // Fades the thumbnail and name as the app bar collapses. They are fully hidden when
        // collapsed and fully shown when expanded.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.COLLAPSED) {
                    mTxDevName.setAlpha(0);
                    mDeviceRoundedImageView.setAlpha(0);
                } else if (state == State.EXPANDED) {
                    mTxDevName.setAlpha(1);
                    mDeviceRoundedImageView.setAlpha(1);
                }
            }

            @Override
            public void onOffsetChanged(State state, float Percentage) {

                if (state == State.IDLE) {
                    // Between the two states the alpha follows the offset; for example, a
                    // Percentage of 0.25 gives an alpha of 0.75.
                    mDeviceRoundedImageView.setAlpha(1 - Percentage);
                    mTxDevName.setAlpha(1 - Percentage);
                }

            }
        });

        linkBaseSettingAdapter.setmOnItemClickListener(new LinkBaseSettingAdapter.onItemClickListener() {
            @Override
            public void onClickItemView(View view, int position) {
                if (deviceState != 1) {
                    ToastUtil.showToast(LinkBaseSettingActivity.this, getString(R.string.device_off_line));
                    return;
                }
                // The list order differs by device type, so the switch uses the entry's ID rather
                // than its position.
                int itemId = mSettingItemList.get(position).getID();
                switch (itemId) {
                    case 0: {//进入移动侦测设置页面
                        Intent intent = new Intent(LinkBaseSettingActivity.this, LinkDevicePirSettingActivity.class);
                        intent.putExtra("did", did);
                        intent.putExtra("password", password);
                        intent.putExtra("deviceType", deviceType);
                        startActivityForResult(intent, START_ACTIVITY_REQUESTCODE);
                        break;
                    }
                    case 4: {//进入门铃报警设置页面
                        Intent intent = new Intent(LinkBaseSettingActivity.this, LinkDoorBellAlarmActivity.class);
                        intent.putExtra("did", did);
                        intent.putExtra("password", password);
                        // IDs 4, 5 and 6 use startActivity, so those screens cannot close this one
                        // through a result code.
                        startActivity(intent);
                        break;
                    }
                    case 1: {//进入镜像设置页面
                        Intent intent = new Intent(LinkBaseSettingActivity.this, LinkMirrorFlipActivity.class);
                        intent.putExtra("did", did);
                        intent.putExtra("password", password);
                        startActivityForResult(intent, START_ACTIVITY_REQUESTCODE);
                        break;
                    }
                    case 2: {//进入声音设置页面
                        Intent intent = new Intent(LinkBaseSettingActivity.this, LinkDeviceVolumeSettingActivity.class);
                        intent.putExtra("did", did);
                        intent.putExtra("password", password);
                        intent.putExtra("deviceType", deviceType);
                        startActivityForResult(intent, START_ACTIVITY_REQUESTCODE);
                        break;
                    }
                    case 3: {//进入红灯设置页面
                        Intent intent = new Intent(LinkBaseSettingActivity.this, LinkDeviceRedLedActivity.class);
                        intent.putExtra("did", did);
                        intent.putExtra("password", password);
                        intent.putExtra("deviceType", deviceType);
                        startActivityForResult(intent, START_ACTIVITY_REQUESTCODE);
                        break;
                    }
                    case 5: {//进入 wifi信息设置页面
                        Intent intent = new Intent(LinkBaseSettingActivity.this, LinkWifiInfoActivity.class);
                        intent.putExtra("did", did);
                        intent.putExtra("password", password);
                        startActivity(intent);
                        break;
                    }
                    case 6: {//进入夜视模式设置页面
                        Intent intent = new Intent(LinkBaseSettingActivity.this, LinkNightModeActivity.class);
                        intent.putExtra("did", did);
                        intent.putExtra("password", password);
                        startActivity(intent);
                        break;
                    }
                    case 7: {//进入白光灯设置页面
                        Intent intent = new Intent(LinkBaseSettingActivity.this, LinkDeviceWhiteLightActivity.class);
                        intent.putExtra("did", did);
                        intent.putExtra("password", password);
                        startActivityForResult(intent, START_ACTIVITY_REQUESTCODE);
                        break;
                    }

                    default:
                        break;
                }

            }
        });
    }

    /**
     * Asks for confirmation before a factory restore. Confirming only opens a connection; the
     * restore command is sent later from onConnectResult.
     */
    private void showRestoreAlertDialog() {
        LinkCustomAlertDialog.Builder builder = new LinkCustomAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.link_doorbell_setting_restore_title));
        builder.setMessage(getString(R.string.link_doorbell_setting_restore_message));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A tap is ignored while a connection is in progress or a handle is held, so only
                // one restore session runs at a time.
                if (peerConnector.isConnecting() || mhandle >= 0) return;
                // The returned handle is what onConnectResult compares against to accept a result.
                mhandle = peerConnector.start(did, password);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        LinkCustomAlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
        // Back presses and outside taps do not close the dialog; only its two buttons do.
        mAlertDialog.setCancelable(false);
    }

    /**
     * Binds the restore request to the connection handle it was created with and reacts to its
     * outcome on this screen.
     */
    private class EasyCamRestoreToFactoryCommand extends ECRestoreToFactoryCommand {

        private EasyCamRestoreToFactoryCommand(int handle, ECRestoreToFactoryParam param) {
            super(handle, param);
        }

        /**
         * on command run success
         *
         * @param command the command source
         * @param param   the command param
         */
        @Override
        protected void onCommandSuccess(ECRestoreToFactoryCommand command, ECRestoreToFactoryParam param) {
            // Logs the session out and resets mhandle before the UI is updated.
            terminateConnection(true, TERMINATE_TYPE_FAIL);
            ToastUtil.showToast(LinkBaseSettingActivity.this, getString(R.string.dev_resume_success));
            mLoadingDialog.dismiss();
            Intent intent = new Intent();
            // The device id goes out in the "DID" extra through an app-wide broadcast, so
            // listeners of this action can drop the device.
            intent.putExtra("DID", did);
            intent.setAction("rest_delete_link_device");
            MyApplication.app.sendBroadcast(intent);
            finish();
        }

        /**
         * on command run fail
         *
         * @param errorCode the error code
         */
        @Override
        protected void onCommandFail(int errorCode) {
            // Closes the session and shows the generic failure dialog, whose Retry reconnects
            // through peerConnector.retry.
            terminateConnection(true, TERMINATE_TYPE_FAIL);
            connectTimeOut(getString(R.string.device_connect_failed), getString(R.string.reTry));
        }
    }

    /**
     * Maps connector error codes to messages: -2 means wrong password and -3 means too many
     * connections, and both pass a null retry label. -1 means timeout and keeps Retry; any other
     * code keeps the generic message with Retry. onConnectCancelled passes -1 when it timed out.
     */
    private void onConnectFail(int errorCode, final String uid) {
        Log.d("LinkBell", "Connect fail:" + errorCode);
        terminateConnection(true, TERMINATE_TYPE_FAIL);
        String messageStr = getString(R.string.device_connect_failed);
        String confirmbtnTxt = getString(R.string.reTry);
        switch (errorCode) {
            case -2: {
                messageStr = getString(R.string.tips_wifi_wrongpassword);
                confirmbtnTxt = null;
                break; // Check password.
            }
            case -3:
                confirmbtnTxt = null;
                messageStr = getString(R.string.connstus_connection_too_many);
                break;

            case -1:
                messageStr = getString(R.string.request_timeout);
                break;

        }
        connectTimeOut(messageStr, confirmbtnTxt);
    }


    /**
     * Skipped when the activity is finishing, so no dialog is shown on a closing screen. The
     * positive button reconnects, and its text may be null for the error codes that set it so.
     */
    private void connectTimeOut(String ErrorMessage, String PositiveButton) {
        if (!isFinishing()) {
            LinkCustomAlertDialog mAlertDialog = new LinkCustomAlertDialog.Builder(this)
                    .setTitle(R.string.link_dialog_Unfortunately)
                    .setMessage(ErrorMessage)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(PositiveButton, new DialogInterface.OnClickListener() {//重连
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Stores the new handle so the next onConnectResult matches it.
                            mhandle = peerConnector.retry();
                        }
                    }).create();

            mAlertDialog.setCancelable(false);
            mAlertDialog.show();
        }
    }

    /**
     * Wraps the connector for this screen and remembers uid and password so retry can start the
     * same connection again.
     */
    private class EasyCamPeerConnector extends ECPeerConnector {
        static final int CONNECT_TIMEOUT = 30000;

        private String mUid;
        private String mPassword;

        public int start(String uid, String password) {
            mUid = uid;
            mPassword = password;
            // The broadcast address comes from BroastAddr for this activity; the int returned is
            // the handle the caller stores in mhandle.
            return super.start(7, uid, password, BroastAddr.getAddr(LinkBaseSettingActivity.this), CONNECT_TIMEOUT, 0, 0);
        }

        public int retry() {
            return start(mUid, mPassword);
        }

        @Override
        protected void onPreparedConnection(int handle, String uid) {
            // Once a connection is prepared the loading dialog becomes cancellable, and cancelling
            // it closes this screen.
            if (!isFinishing()) {
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });

                mLoadingDialog.toShow();
            }
        }

        @Override
        protected void onConnectResult(int handle, String uid, int notificationToken, int isCharging, int batPercent, int errorCode) {
            if (!isFinishing()) {
                // Results for any handle other than the current mhandle are dropped, such as after
                // onPause reset it to -1 or after a retry, though the loading dialog is still
                // dismissed.
                if (mhandle != handle) {
                    mLoadingDialog.toDismiss();
                    Log.d("LinkBell", "Ignore old connect result");
                } else if (errorCode == 0) {
                    Log.e("tanyi", "onConnectResult " + errorCode);
                    mhandle = handle;
                    EasyCamRestoreToFactoryCommand command =
                            new EasyCamRestoreToFactoryCommand(mhandle, new ECRestoreToFactoryParam());
                    ECCommander.getInstance().send(command);
                } else {
                    mLoadingDialog.toDismiss();
                    onConnectFail(errorCode, uid);
                }
            }
        }

        @Override
        protected void onConnectCancelled(String uid, boolean timeout) {
            if (!isFinishing())
                mLoadingDialog.toDismiss();
            if (!timeout)
                finish();
            else
                onConnectFail(-1, uid);
        }

    }

    /**
     * Passed to ECTerminateTask, which only stores it.
     */
    private static final int TERMINATE_TYPE_FAIL = -2;

    /**
     * Logs out a handle on a background thread. The handle is captured when the task is built, so
     * the caller can reset mhandle at once.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        private int mLocalHandle;
        private int mType = 0;

        private ECTerminateTask(int handle) {
            mLocalHandle = handle;
        }

        @Override
        protected Void doInBackground(Integer... arg0) {
            mType = arg0[0];
            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            // Uses the captured handle, not the field, which terminateConnection has already set
            // to -1.
            int ret = EasyCamApi.getInstance().logOut(mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + ret + ", handle = " + mLocalHandle);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Copies mhandle into the task before clearing it, so later results for the old handle fail
     * the check in onConnectResult. It is called from onPause, both command callbacks and
     * onConnectFail, and each call uses a new cached thread pool.
     */
    private synchronized void terminateConnection(final boolean userTerminate, final int type) {
        new ECTerminateTask(mhandle).executeOnExecutor(Executors.newCachedThreadPool(), type);
        mhandle = -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("tanyi", "requestCode :" + requestCode + "--------resultCode :" + resultCode);
        switch (requestCode) {
            case START_ACTIVITY_REQUESTCODE:
                // 子页面要求关闭时一并关闭本页面
                if (START_ACTIVITY_RESULTCODE == resultCode) {
                    finish();
                }
                break;

            case UPDATE_DEVICE_NAME_RECODE:
                // The name is updated only when the child returned data.
                if (data != null) {
                    deviceName = data.getStringExtra("deviceName");
                    mTxDevName.setText(deviceName);
                }
                break;

            default:
                break;
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen; the event still goes on to the superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by LocalManageUtil.setLocal becomes the base context, so this
        // screen's getString calls and resources resolve through it.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    @Override
    protected void onPause() {
        // Leaving the screen, including to open a child screen, ends any restore session and
        // resets mhandle, so a late connect result is then ignored.
        terminateConnection(true, TERMINATE_TYPE_FAIL);
        super.onPause();
        // The ad manager is paused only after the superclass pause, and only if one exists.
        if (adManager != null) adManager.onSettingPause();
    }
}
