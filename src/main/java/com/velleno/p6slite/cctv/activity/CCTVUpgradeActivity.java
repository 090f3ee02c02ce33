/*
 * Shows the firmware upgrade screen for one device and reports the outcome back to the caller. The
 * device ID comes from the "did" intent extra. setUpView binds the views. setUpListeners then
 * loads the device, builds a CCTVUpgradeController and registers for "Update_Finish" broadcasts,
 * and the controller's callbacks and that broadcast move the screen between the download, install
 * and result states. The single button starts the upgrade (after a battery check on low-power
 * devices) until a result is shown; after that it becomes a confirm button that returns isSuccess
 * and the version. isCanJumpMainByPause is set in onResume and cleared on back or confirm, so
 * leaving the screen any other way calls ActivityCollector.finishAll2 from onPause.
 */
package com.velleno.p6slite.cctv.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cctv.controller.CCTVUpgradeController;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.XmlUtils;

public class CCTVUpgradeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_top;
    private LinearLayout ll_content;
    private LinearLayout ll_bottom;
    private TextView tv_update;
    private TextView tv_upgrade_tips;
    private TextView tv_latest_version;
    private TextView tv_current_version;
    private TextView tv_content;
    private TextView tv_status;
    private TextView tv_progress;
    private ImageView iv_installed;
    private RelativeLayout rl_progress;
    private DeviceInfo info;
    /**
     * Read from the "did" intent extra; the broadcast receiver compares each broadcast's "DID"
     * extra against it.
     */
    public String mDid;
    private CCTVUpgradeController mUpgradeController;
    /**
     * Result codes passed to showResult; only their distinctness matters, since they are compared
     * only in its switch.
     */
    private final int SUCCESSFUL = 1;
    private final int FAIL = 2;
    private final int ERROR = 3;
    private final int NO_UPDATE = 4;
    private final int TIME_OUT = 5;
    /**
     * Becomes true only in the SUCCESSFUL branch of showResult and is returned to the caller in
     * the "isSuccess" extra.
     */
    private boolean isSuccess = false;
    /**
     * True while the screen is resumed; onBackPressed and the confirm button clear it before
     * finish() so their own onPause does not close every activity.
     */
    private boolean isCanJumpMainByPause = false;
    /**
     * latestVersion stays null when no UPDATE_FIRMWARE extra was passed, and the NO_UPDATE screen
     * then falls back to currentVersion.
     */
    private String currentVersion,latestVersion;//latestVersion最新版本 currentVersion当前版本



    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        // Drops the base class's status bar view before ImmersionBar sets a white status bar with
        // dark-mode-aware font colour.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(com.velleno.p6slite.R.color.white)
                .autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        applyAndroid16EdgeToEdge(R.color.bg_page_cctv_setting, true);
        updateAndroid16EdgeToEdgeColors(R.color.white, R.color.bg_page_cctv_setting, true);
        tv_progress = findViewById(R.id.tv_progress);
        rl_progress = findViewById(R.id.rl_progress);
        tv_status = findViewById(R.id.tv_status);
        iv_top = findViewById(R.id.iv_top);
        tv_update = findViewById(R.id.tv_update);
        tv_upgrade_tips = findViewById(R.id.tv_upgrade_tips);
        tv_latest_version = findViewById(R.id.tv_latest_version);
        tv_current_version = findViewById(R.id.tv_current_version);
        tv_content = findViewById(R.id.tv_content);
        ll_bottom = findViewById(R.id.ll_bottom);
        ll_content = findViewById(R.id.ll_content);
        iv_installed = findViewById(R.id.iv_installed);
    }

    @Override
    public void setUpListeners() {
        mDid = getIntent().getStringExtra("did");
        info=FList.getInstance().getDevice(mDid);
        // An unknown device or empty ID stops setup here, so mUpgradeController stays null and the
        // button gets no listener; onDestroy checks for that null.
        if(info==null||TextUtils.isEmpty(mDid)){
            return;
        }
        initUpgradeInfo();
        tv_update.setOnClickListener(this);
        regFilter();
        initAnimator();
        isUnRegOnPause = false;
        String title = getResources().getString(R.string.firmwareUpgrade);
        // The controller must already exist before its mUpdateFirmware is filled in, which is why
        // initUpgradeInfo runs first.
        mUpgradeController.mUpdateFirmware = (UPDATE_FIRMWARE) getIntent().getSerializableExtra("mUpdateFirmware");
        boolean mHasUpgrade = getIntent().getBooleanExtra("mHasUpgrade", false);
        currentVersion=info.version;
        if(mUpgradeController.mUpdateFirmware!=null){
            latestVersion=mUpgradeController.mUpdateFirmware.Version;
        }
        // Without a pending upgrade the screen goes straight to the NO_UPDATE result, so the
        // button already reads as the confirm button.
        if (!mHasUpgrade) {
            showResult(NO_UPDATE);
            showToast(R.string.firmware_no_update);
        } else {
            if(!TextUtils.isEmpty(info.version)){
                tv_current_version.setText(getString(R.string.current_version) +  currentVersion);
            }
            if(mUpgradeController.mUpdateFirmware!=null&&!TextUtils.isEmpty(mUpgradeController.mUpdateFirmware.Version)){
                tv_latest_version.setText(getString(R.string.latest_version) + latestVersion);
            }
            // Release notes chosen by language and Base64-decoded; an empty result leaves the
            // layout's default text.
            String content = getContent();
            if (!TextUtils.isEmpty(content)){
                tv_content.setText(content);
            }
        }
        setCommonTitle(title, getResources().getColor(R.color.color_passenger_flow_tv),18);
    }

    /**
     * Every callback except onShowProgress first dismisses the common dialog and makes ll_content
     * visible before switching state.
     */
    private void initUpgradeInfo(){
        mUpgradeController=new CCTVUpgradeController(this,mDid,info,mCmdManager,mCmdHandler);
        mUpgradeController.setUpgradeCallback(new CCTVUpgradeController.UpgradeCallback() {
            @Override
            public void onFinish() {
                dismissCommonDialog();
                showFinish();
                ll_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(int progress) {
                dismissCommonDialog();
                // Switches to the download layout only on the first progress event; later events
                // update only the number, e.g. 42 becomes the text "42".
                if (rl_progress.getVisibility() == View.GONE)
                    showProgress();
                tv_progress.setText("" + progress);
                ll_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail() {
                dismissCommonDialog();
                showResult(FAIL);
                ll_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                dismissCommonDialog();
                showResult(ERROR);
                ll_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onShowProgress() {
                showProgress();
            }

            @Override
            public void onSuccess() {
                dismissCommonDialog();
                showResult(SUCCESSFUL);
                ll_content.setVisibility(View.VISIBLE);
                // A system notification is also posted on success, in case the user has left the
                // screen.
                sendNotification(getString(R.string.dev_cloud_upgrad_suc),"");
            }

            @Override
            public void onTimeOut() {
                dismissCommonDialog();
                showResult(TIME_OUT);
                ll_content.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sets the icon and texts for the given result, then applies a shared tail that hides the
     * progress and install views and relabels tv_update with the confirm text that onClick uses to
     * return.
     */
    private void showResult(int type) {
        switch (type) {
            case SUCCESSFUL:
                isSuccess=true;
                iv_top.setBackground(getDrawable(R.mipmap.add_ai_device_succeeded));
                tv_latest_version.setText(getString(R.string.dev_cloud_upgrad_suc));
                // After success the displayed version is the descriptor's Version, not the
                // device's previous info.version.
                tv_current_version.setText(getString(R.string.algo_mall_version)+mUpgradeController.mUpdateFirmware.Version);
                break;
            case FAIL:
                iv_top.setBackground(getDrawable(R.mipmap.algo_mall_upgrad_error));
                tv_latest_version.setText(getString(R.string.dev_cloud_upgrad_fail));
                tv_current_version.setVisibility(View.INVISIBLE);
                break;
            case ERROR:
                iv_top.setBackground(getDrawable(R.mipmap.algo_mall_installed));
                tv_latest_version.setText(getString(R.string.algo_mall_upgrad_error));
                tv_current_version.setVisibility(View.INVISIBLE);
                break;
            case TIME_OUT:
                iv_top.setBackground(getDrawable(R.mipmap.algo_mall_time_out));
                tv_latest_version.setText(getString(R.string.device_error));
                tv_current_version.setVisibility(View.INVISIBLE);
                break;
            case NO_UPDATE:
                iv_top.setBackground(getDrawable(R.mipmap.algo_mall_no_update));
                tv_latest_version.setText(getString(R.string.firmware_no_update));
                // For example, with latestVersion null and currentVersion "V1.2", the label ends
                // in "V1.2".
                tv_current_version.setText(getString(R.string.algo_mall_version) +(TextUtils.isEmpty(latestVersion)?currentVersion:latestVersion));
                break;
        }

        iv_top.setVisibility(View.VISIBLE);
        iv_installed.setVisibility(View.GONE);
        rl_progress.setVisibility(View.GONE);
        tv_status.setVisibility(View.GONE);
        tv_upgrade_tips.setVisibility(View.GONE);

        tv_update.setVisibility(View.VISIBLE);
        // onClick treats this exact label as the signal to return a result instead of starting
        // another upgrade.
        tv_update.setText(getString(R.string.btn_sure));
        ll_bottom.setVisibility(View.INVISIBLE);
    }

    //安装中
    private void showFinish() {
        // Install phase: the spinning iv_installed replaces the top icon and the button is hidden
        // so the upgrade cannot be restarted mid-install.
        iv_top.setVisibility(View.GONE);
        iv_installed.setVisibility(View.VISIBLE);
        rl_progress.setVisibility(View.GONE);
        tv_status.setVisibility(View.VISIBLE);
        tv_status.setText(getString(R.string.cctv_ipc_light_11));
        setCommonTitle(R.string.install_firmware);
        tv_update.setVisibility(View.INVISIBLE);
        tv_upgrade_tips.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        // Download phase: the progress number is shown and the button is hidden; this is entered
        // from onShowProgress or the first onProgress.
        iv_top.setVisibility(View.GONE);
        iv_installed.setVisibility(View.GONE);
        rl_progress.setVisibility(View.VISIBLE);
        tv_status.setVisibility(View.VISIBLE);
        tv_status.setText(getString(R.string.cctv_ipc_light_12));
        setCommonTitle(R.string.download_firmware);
        tv_update.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_algorithm_upgrade;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_update:
                String s = tv_update.getText().toString();
                // The button's current label decides its role; once showResult has set the confirm
                // text, a tap returns the same result intent as the back key.
                if (getString(R.string.btn_sure).equals(s)) {
                    isCanJumpMainByPause = false;
                    Intent intent = new Intent();
                    intent.putExtra("isSuccess", isSuccess);
                    intent.putExtra("version", latestVersion);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                clickUpgrade();
                break;
        }
    }

    /**
     * For low-power devices, the battery level is fetched first and the upgrade is blocked at 20%
     * or less. Any other answer, an error status or a timeout still lets the upgrade start. Other
     * devices start it at once.
     */
    private void clickUpgrade(){
        if(info!=null&&info.isLowPower){
            CmdPowerConfig mCmdPowerConfig = new CmdPowerConfig(mCmdManager);
            mCmdPowerConfig.getPowerConfig(mDid, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String xml, Intent intent) {
                    POWER_MANAGEMENT mPowerManagement= XmlUtils.parsePowerManagement(xml);
                    if(mPowerManagement!=null&&!TextUtils.isEmpty(mPowerManagement.CurrentPowerPercentage)){
                        // For example, 20 blocks with a toast and 21 proceeds; a null parse result
                        // or an empty percentage also proceeds.
                        if(mPowerManagement.getPowerPercentage()<=20){
                            showToast(R.string.device_battery_level_is_too_low_update);
                            return true;
                        }
                    }
                    mUpgradeController.clickUpgrade();
                    return true;
                }

                @Override
                protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                    mUpgradeController.clickUpgrade();
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    // The base timeout handling runs first, then the upgrade starts anyway.
                    super.onTimeOut();
                    mUpgradeController.clickUpgrade();
                }
            });
        }else{
            mUpgradeController.clickUpgrade();
        }
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.GET_DEVICES_STATE"};
    }

    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Cleared so that the onPause caused by finish() does not call
        // ActivityCollector.finishAll2.
        isCanJumpMainByPause = false;
        Intent intent = new Intent();
        intent.putExtra("isSuccess", isSuccess);
        intent.putExtra("version", latestVersion);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only reached with the flag still true, i.e. when the screen is left other than by back
        // or confirm, for example by switching away.
        if (isCanJumpMainByPause)
            ActivityCollector.finishAll2();
    }

    private void initAnimator() {
        // One full turn per second, repeated forever with linear speed; it starts at setup but is
        // only visible while showFinish shows iv_installed.
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv_installed, "rotation", 0, 360);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when setUpListeners returned early for an unknown device.
        if (mUpgradeController == null) {
            return;
        }
        // Both controller timers are cancelled so none fires after the activity is gone.
        mUpgradeController.cancelDownloadStatusTimer();
        mUpgradeController.cancelUpgradeResultTimer();
        // If the controller's status is "one" when the screen closes, startFirmwareUpgrade is
        // still called from here.
        if("one".equals(mUpgradeController.mStatus)){
            mUpgradeController.startFirmwareUpgrade();
        }   
    }

    @Override
    protected void onResume() {
        super.onResume();
        isCanJumpMainByPause=true;
    }


    /**
     * Handles only "Update_Finish" for this device. Status "0" shows success, "-1" shows timeout,
     * and anything else, including a missing status, shows failure.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String did = intent.getStringExtra("DID");
            String status = intent.getStringExtra("status");
            // mDid is non-null here because the receiver is registered only after setUpListeners
            // has checked it.
            if (!mDid.equals(did))
                return;
            switch (action) {
                case "Update_Finish":
                    dismissCommonDialog();
                    ll_content.setVisibility(View.VISIBLE);
                    if ("0".equals(status)) {
                        showResult(SUCCESSFUL);
                    } else if ("-1".equals(status)) {
                        showResult(TIME_OUT);
                    } else {
                        showResult(FAIL);
                    }
                    break;
                default:
                    break;
            }
        }
    };



    private void regFilter() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("Update_Finish");
        // Registered with only "Update_Finish"; any other action falls through to the default
        // branch.
        BroadcastUtils.regBroadcastReceiver(mContext,receiver,mFilter);
    }

    /**
     * Posts a notification that reopens MainActivity with CLEAR_TOP and SINGLE_TOP, so an existing
     * instance is reused rather than stacked.
     */
    private void sendNotification(String title, String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Android 12 and later require an explicit mutability flag on PendingIntent; this one is
        // immutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_IMMUTABLE);

        String channelId = "com.velleno.p6slite.upgrade";
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(com.velleno.p6slite.R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(null)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pendingIntent);
        // Notification channels exist only from API 26, and creating one again with the same ID
        // does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//android 8.0以上
            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId,
                            getString(R.string.dev_cloud_upgrad),
                            NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationBuilder.setCategory(Notification.CATEGORY_REMINDER);

        // The fixed ID 1111 means a later success notification replaces an earlier one instead of
        // adding another.
        notificationManager.notify(1111, notificationBuilder.build());
    }


    /**
     * Chooses the notes by the saved "system_lang" value: 0 follows the first system locale
     * (Chinese for "zh", English otherwise), 1 or 2 use Chinese, and anything else uses English.
     * Each branch Base64-decodes the text and returns the raw string if decoding throws.
     */
    private String getContent() {
        int langType = SharedPreferenceUtil.getInt(mContext, "system_lang");

        switch (langType) {
            case 0: {
                //跟随系统语言
                String localLanguage = LocaleList.getDefault().get(0).getLanguage();
                if ("zh".equals(localLanguage)) {
                    //中文
                    try {
                        return new String(Base64Util.decode(mUpgradeController.mUpdateFirmware.langCn.getBytes()));
                    } catch (Exception e) {
                        return mUpgradeController.mUpdateFirmware.langCn;
                    }
                } else {
                    try {
                        return new String(Base64Util.decode(mUpgradeController.mUpdateFirmware.langEn.getBytes()));
                    } catch (Exception e) {
                        return mUpgradeController.mUpdateFirmware.langEn;
                    }
                }
            }
            case 1:
            case 2:
                try {
                    return new String(Base64Util.decode(mUpgradeController.mUpdateFirmware.langCn.getBytes()));
                } catch (Exception e) {
                    return mUpgradeController.mUpdateFirmware.langCn;
                }
            default:
                try {
                    return new String(Base64Util.decode(mUpgradeController.mUpdateFirmware.langEn.getBytes()));
                } catch (Exception e) {
                    return mUpgradeController.mUpdateFirmware.langEn;
                }

        }
    }

}
