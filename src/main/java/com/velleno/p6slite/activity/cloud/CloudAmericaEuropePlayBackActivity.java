/*
 * Hosts cloud playback for one device. setUpView reads the did, DeviceID and isLive extras and
 * looks up the device. It then asks for storage permission and runs init only after the permission
 * is granted and external storage is mounted. init sends devices without cloud storage to the
 * TF-card playback screen, points the OBS addresses at the EU/Americas store host when one is set,
 * and adds CloudAmericaEuropePlayBackFragment. It also records cloud as the device's last playback
 * type, starts a 3-second online-status poll for link UIDs and fetches the OBS base status.
 * Messages on MyHandler push cloud state into the fragment and close the loading dialog, while
 * orientation changes switch between full-screen landscape and the styled portrait layout.
 */
package com.velleno.p6slite.activity.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.rallaria.easycamsdk.EasyCamApi;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.cmd.network.CmdCloudStorage;
import com.velleno.p6slite.helper.AdsPlaybackManager;
import com.velleno.p6slite.helper.ObsClickFive;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.linkwill.utils.LinkDeviceStateUtils;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.obsreturn.OBS_STATUS;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.XmlUtils;

import java.lang.ref.WeakReference;

public class CloudAmericaEuropePlayBackActivity extends CanBackByBaseActivity {
    private String did;
    private String deviceID;
    private CloudAmericaEuropePlayBackFragment mPlayBackObsFragment;
    private TextView tvObs;
    private TextView tvSdcard;
    private static final String TYPE_SELECT_CLOUD = "CLOUD";
    private SharedPreferences defaultSharedPreferences;
    private DeviceInfo mDeviceInfo;
    private LinkLoadingDialog mLoadingDialog;
    private String mDeviceName = "";
    private String mPlayBackDate = "";
    private String mDeviceCouldType = "";
    private boolean isMasterDevice = false;
    private String mCloudState = "";
    private View btnBack;
    private String mMac;
    private ViewGroup rl_status;
    private ImageView mIvPorTraitBack;
    private ObsClickFive mObsClickFive;
    private OBS_STATUS mObsStatus;
    private boolean isLive = false;

    /**
     * Holds the activity weakly, so queued or delayed messages do not keep a finished activity
     * reachable.
     */
    private static class MyHandler extends Handler {
        private WeakReference<CloudAmericaEuropePlayBackActivity> reference;

        MyHandler(CloudAmericaEuropePlayBackActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            reference.get().handleMsg(msg);
        }
    }

    private MyHandler mHandler = new MyHandler(this);

    private static final int MSG_QUERY_STATE = 1;


    /**
     * For message 601, only the value "-1" acts: it is replaced by "1000", stored and passed to
     * the fragment. Any other value is ignored.
     */
    private void handleMsg(Message msg) {
        switch (msg.what) {
            case 601:
                String returnState = (String) msg.obj;
                if (!isFinishing()) {
                    if ("-1".equals(returnState)) {
                        mLoadingDialog.toDismiss();
                        mCloudState = "1000";
                        mPlayBackObsFragment.setCloudState("1000");
                    }
                }
                break;
            // Each run queries online status and re-posts itself 3000 ms later. The loop therefore
            // continues until onDestroy removes MSG_QUERY_STATE.
            case MSG_QUERY_STATE:
                EasyCamApi.getInstance().onlineStatusQuery(mDeviceInfo.did);
                mHandler.sendEmptyMessageDelayed(MSG_QUERY_STATE, 3000);
                break;
            case 604:
                // For message 604, any state is first forwarded as is, whenever the activity is
                // not finishing.
                String cloudState = (String) msg.obj;
                if (!isFinishing()) {
                    mLoadingDialog.toDismiss();
                    mCloudState = cloudState;
                    mPlayBackObsFragment.setCloudState(cloudState);
                }
                // The same value is checked a second time, so a "-1" ends up as "1000" in both
                // mCloudState and the fragment, while other values stay as forwarded.
                String returnState1 = (String) msg.obj;
                if (!isFinishing()) {
                    if ("-1".equals(returnState1)) {
                        mLoadingDialog.toDismiss();
                        mCloudState = "1000";
                        mPlayBackObsFragment.setCloudState("1000");
                    }
                }
                break;
            default:
                break;
        }
    }

    private void initCloudStatus() {
        CmdCloudStorage cloudStorage = new CmdCloudStorage(mCmdManager);
        // The parsed status is kept only in mObsStatus. Until it arrives, taps on tvObs do
        // nothing.
        cloudStorage.getBaseStatus(mDeviceInfo.did, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                mObsStatus = XmlUtils.parseOBSSTATUS(xml);
                Log.e("cloud","onResult: "+mObsStatus.toString());
                return true;
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the app locale, because a configuration change can restore the system one.
        LocalManageUtil.setLocal(this);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横向
            showLandUi();
        } else {
            showPortraitUi();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the self-re-posting query message would keep firing after destruction.
        mHandler.removeMessages(MSG_QUERY_STATE);
        if (LinkDeviceType.isLinkDevices(mDeviceInfo.getDid())) {
            LinkDeviceStateUtils.getInstance().setmOnLinkQueryState(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_obs_usa_eur_playback;
    }

    @Override
    public void setUpView() {
        hideCommonTitle();
        rl_status = (ViewGroup) findViewById(R.id.rl_status);
        btnBack = findViewById(R.id.btn_back);
        mIvPorTraitBack = (ImageView) findViewById(R.id.iv_portrait_back_ic);
        tvObs = (TextView) findViewById(R.id.tv_obs);
        tvSdcard = (TextView) findViewById(R.id.tv_sdcard);
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        did = getIntent().getStringExtra("did");
        deviceID = getIntent().getStringExtra("DeviceID");
        isLive = getIntent().getBooleanExtra("isLive", false);
        mDeviceInfo = FList.getInstance().getDevice(did);
        // Blocks jumping to the main screen while the permission question is open. The callback
        // re-enables it whatever the answer.
        if (!PermissionUtils.hasStoragePermission(this)) {
            setCanJumpMain(false);
        }
        PermissionUtils.checkStoragePermission(this, agree -> {
            setCanJumpMain(true);
            if (agree) {
                //申请成功，判断sdcard是否插入，是否可用
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    showToast(R.string.tips_no_sdcard);
                } else {
                    init();
                }
            }
        });

        //初始化回放广告
        new AdsPlaybackManager(this, did).init();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        showTitle();
        //状态栏Android16适配
        disableAndroid16InnerRootInsets();
    }

    private void init() {

        if (mDeviceInfo != null) {
            mMac = mDeviceInfo.mac;
            mDeviceName = mDeviceInfo.nickName;
            mDeviceCouldType = mDeviceInfo.mLinkCouldType;
            // An attr3 of "0" marks the device as master.
            isMasterDevice = "0".equals(mDeviceInfo.getAttr3());

            //不支持云存储时，跳回SDCard界面
            Class tfPlaybackClass = CommonUtils.getTFPlaybackClass(mDeviceInfo.did);
            // The redirect happens only when the TF playback class differs from this activity, so
            // a device that maps back to this screen is not relaunched in a loop.
            if (!mDeviceInfo.cloudStorageSupport && tfPlaybackClass != getClass()) {
                Intent intent = new Intent(mContext, tfPlaybackClass);
                intent.putExtra("did", mDeviceInfo.did);
                intent.putExtra("isPlayBack", true);
                startActivity(intent);
                finish();
                return;
            }
        }

        //存在欧美存储地址时优先使用该地址
        if (!TextUtils.isEmpty(ObsServerApi.OBS_DEVICE_EU_AM_HOST_STORE)) {
            ObsServerApi.OBS_SERVER_IP = ObsServerApi.OBS_DEVICE_EU_AM_HOST_STORE;
            ObsServerApi.OBS_SERVER_IP_STORE = ObsServerApi.OBS_DEVICE_EU_AM_HOST_STORE;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横向
            showLandUi();
        } else {
            showPortraitUi();
        }
        mLoadingDialog = new LinkLoadingDialog.Builder(this).setCancelable(false).create();
        // Falls back to the device's own deviceId when the caller sent no DeviceID extra.
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = mDeviceInfo.deviceId;
        }
        mPlayBackObsFragment = CloudAmericaEuropePlayBackFragment.newInstance(did, deviceID, mMac, mPlayBackDate, mDeviceName, mDeviceCouldType, isMasterDevice, mCloudState);
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_link_playBack_fragment_layout, mPlayBackObsFragment);
        // commitAllowingStateLoss lets the transaction go through even after the state is saved,
        // at the cost of possibly losing it on restore.
        fragmentTransaction.commitAllowingStateLoss();
        // Stored under the key did + "_PlayBackType", for example "abc_PlayBackType" = "CLOUD".
        defaultSharedPreferences.edit().putString(did + "_PlayBackType", TYPE_SELECT_CLOUD).apply();

        btnBack.setOnClickListener(v -> {
            finish();
        });
        // Only link UIDs start the online-status polling loop. Other devices never get
        // MSG_QUERY_STATE.
        if (LinkDeviceType.isLinkUid(mDeviceInfo.getDid())) {
            mHandler.sendEmptyMessageDelayed(MSG_QUERY_STATE, 3000);
        }
        initCloudStatus();
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpListeners() {
        tvObs.setOnClickListener(view -> {
            if (mObsStatus == null) {
                return;
            }
            // The helper is created once with the status known at the first tap. A later
            // mObsStatus is not passed to it.
            if (mObsClickFive == null) {
                mObsClickFive = new ObsClickFive(mContext, mObsStatus);
            }
            mObsClickFive.clickFive();
        });
        tvSdcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened from live view, the screen returns RESULT_OK with isPlayBack so the
                // caller can switch to card playback. Otherwise it starts the TF playback screen
                // itself. Both paths close this screen.
                if (isLive) {
                    Intent intent = new Intent();
                    intent.putExtra("isPlayBack", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent(mContext, CommonUtils.getTFPlaybackClass(mDeviceInfo.did));
                    intent.putExtra("did", mDeviceInfo.did);
                    intent.putExtra("isPlayBack", true);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }


    private void showLandUi() {
        //横屏时移除状态栏占位
        if (decorViewGroup != null) {
            decorViewGroup.removeView(statusBarView);
        }
        rl_status.setVisibility(View.GONE);
        setRootBackground(R.color.black);
        MyApplication.showOrHideFullScreen(this, true);
    }

    private void showPortraitUi() {
        MyApplication.showOrHideFullScreen(this, false);
        rl_status.setVisibility(View.VISIBLE);
        // AIOT devices on the new playback UI get a white bar and background. Others get the title
        // colour with a black background.
        if (DeviceUtils.isAIOTDeviceNewUiPlayback(mDeviceInfo)) {
            ImmersionBar.with(this)
                    .statusBarColor(R.color.white)
                    .init();
            setRootBackground(R.color.white);
        } else {
            ImmersionBar.with(this)
                    .statusBarColor(R.color.liveview_title_bg)
                    .init();
            setRootBackground(R.color.black);
        }
    }

    private void showTitle() {
        // Applies the same AIOT versus default split as showPortraitUi, and also restyles the back
        // icon and tab text colours for the white theme.
        if (DeviceUtils.isAIOTDeviceNewUiPlayback(mDeviceInfo)) {
            ImmersionBar.with(this)
                    .statusBarColor(R.color.white)
                    .autoDarkModeEnable(true)
                    .flymeOSStatusBarFontColor(R.color.black)
                    .init();
            hideCommonTitle();
            setRootBackground(R.color.white);
            mIvPorTraitBack.setImageResource(R.mipmap.push_left_back);
            rl_status.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            tvObs.setTextColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
            tvSdcard.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        } else {
            ImmersionBar.with(this)
                    .statusBarColor(R.color.liveview_title_bg)
                    .autoDarkModeEnable(true)
                    .flymeOSStatusBarFontColor(R.color.white)
                    .init();
            hideCommonTitle();
            setRootBackground(R.color.black);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, Back rotates to portrait instead of leaving. In portrait it closes the
        // screen. The key is consumed in both cases.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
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

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app locale, so resources resolve in the chosen language
        // from creation onward.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
