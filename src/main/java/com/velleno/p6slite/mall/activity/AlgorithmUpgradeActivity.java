/*
 * Runs the upgrade of one algorithm on one device, chosen by the "did" and "algo_type" intent
 * extras, and shows its progress and result. An AlgorithmUpgradeController does the device work,
 * and its CheckUpgradeCallback switches the screen between three views: the spinning "installed"
 * state, the download progress, and a final result shown by showResult. With the "isGone" extra
 * the firmware download starts at once from a serialized UPDATE_FIRMWARE extra. Otherwise the app
 * first asks the device for the algorithm channel's status, then either polls the running download
 * or starts a new update. An "Algo_Update_Finish" broadcast for the same device can also end the
 * screen in a result state. Leaving through the confirm button or back returns RESULT_OK with
 * "isSuccess" and "version" extras.
 */
package com.velleno.p6slite.mall.activity;

import android.animation.ObjectAnimator;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.controller.AlgorithmUpgradeController;
import com.velleno.p6slite.mall.model.AlgoMallAISubProcessStatusInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.BroadcastUtils;

public class AlgorithmUpgradeActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_progress;
    private RelativeLayout rl_progress, rl_update;
    private TextView tv_status, tv_update, tv_content, tv_latest_version, tv_current_version;
    private LinearLayout ll_bottom, ll_content;
    private ImageView iv_top, iv_installed;

    /**
     * Same value as the "66049" status string checked in onResponseStatus; when the status reply
     * carries it, the controller polls the ongoing download instead of starting a new update.
     */
    public final int MALL_STATUS_INSTALL = 66049;//算法商城设备升级中
    /**
     * Result codes passed to showResult; only these five are handled there, and any other value
     * falls through the switch and just applies the common result layout.
     */
    private final int SUCCESSFUL = 1;//升级成功
    private final int FAIL = 2;//升级失败
    private final int ERROR = 3;//升级异常
    private final int NO_UPDATE = 4;//已是最新版本
    private final int TIME_OUT = 5;//升级超时

    private DeviceInfo info;
    public String mDid;
    private String currentVersion;
    private String latestVersion;
    private AlgorithmUpgradeController mUpgradeController;
    private boolean mHasUpgrade;
    private boolean isUpgradeInit;
    private String mAlgoType;
    /**
     * Set by each of the three status callbacks before initStatus runs; initStatus returns early
     * while it is false.
     */
    private boolean isGet = false;
    private AlgoMallAISubProcessStatusInfo algoMallAISubProcessStatusInfo;

    // 标志算法是否升级成功   true ：成功   false：失败
    private boolean isSuccess = false;

    /**
     * From the "isGone" extra: when true, the back button is hidden, system back is ignored, and
     * the download starts without the status query.
     */
    private boolean isGone = false;
    /**
     * onResume sets this true; the confirm button and onBackPressed clear it before finish(), so
     * onPause closes all activities through ActivityCollector only when the screen is paused any
     * other way, such as by going to the background.
     */
    private boolean isCanJumpMainByPause = false;//Activity是否为暂停时跳回主页

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)     //状态栏颜色
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)  //修改flyme OS状态栏字体颜色
                .init();
        commonTitle.setBackground(R.color.white);
        tv_progress = findViewById(R.id.tv_progress);
        rl_progress = findViewById(R.id.rl_progress);
        rl_update = findViewById(R.id.rl_update);
        tv_status = findViewById(R.id.tv_status);
        iv_top = findViewById(R.id.iv_top);
        tv_update = findViewById(R.id.tv_update);
        tv_latest_version = findViewById(R.id.tv_latest_version);
        tv_current_version = findViewById(R.id.tv_current_version);
        tv_content = findViewById(R.id.tv_content);
        ll_bottom = findViewById(R.id.ll_bottom);
        ll_content = findViewById(R.id.ll_content);
        iv_installed = findViewById(R.id.iv_installed);
    }

    /**
     * When true, a timeout is shown as success, and the success texts point to a follow-up step
     * instead of showing the new version.
     */
    private boolean tag = false;// 由推送固件消息进入

    @Override
    public void setUpListeners() {
        // Every extra may be absent; the string ones are then null and the booleans default to
        // false.
        mDid = getIntent().getStringExtra("did");
        currentVersion = getIntent().getStringExtra("currentVersion");
        latestVersion = getIntent().getStringExtra("latestVersion");
        mAlgoType = getIntent().getStringExtra("algo_type");
        isGone = getIntent().getBooleanExtra("isGone", false);
        tag = getIntent().getBooleanExtra("tag", false);
        String title;

        // Version labels keep their layout text when the extras are empty; onUpgrade may fill the
        // latest version later.
        if (!TextUtils.isEmpty(currentVersion)) {
            tv_current_version.setText(getString(R.string.current_version) + currentVersion);
        }
        if (!TextUtils.isEmpty(latestVersion)) {
            tv_latest_version.setText(getString(R.string.latest_version) + latestVersion);
        }
        if (!TextUtils.isEmpty(MyApplication.mContent)) {
            tv_content.setText(MyApplication.mContent);
        }
        // Nothing below runs unless the device is known and the did is non-empty: no click
        // listener, no receiver, no controller and no title.
        info = FList.getInstance().getDevice(mDid);
        if (info != null && !TextUtils.isEmpty(mDid)) {
            initUpgradeInfo();
            tv_update.setOnClickListener(this);
            regFilter();
            initAnimator();

            isUnRegOnPause = false;
            if (MyApplication.updateStatus != null) {
                // 停止前台服务
                stopService(MyApplication.updateStatus);
            }
            if (isGone) {
                showLeft(false);
                title = getResources().getString(R.string.al_device_update);
                showToast(getResources().getString(R.string.push_out_app));
                // The firmware description must be set on the controller before
                // startFirmwareDownload, which is called right after.
                mUpgradeController.mUpdateFirmware = (UPDATE_FIRMWARE) getIntent().getSerializableExtra("mUpdateFirmware");
                mUpgradeController.startFirmwareDownload();
            } else {
                // The loading dialog stays up until one of the controller callbacks dismisses it.
                showCommonDialog();
                getAlgoMallAISubProcessStatus();
                title = getResources().getString(R.string.algo_mall_upgrad);

            }
            setCommonTitle(title, getResources().getColor(R.color.color_passenger_flow_tv), 18);
        }
    }

    /**
     * 获取AI算法升级状态  判断 算法通道是否可用
     */
    public void getAlgoMallAISubProcessStatus() {
        // Maps two algorithm types to the names the status query expects, e.g. "TUMBLE" becomes
        // "FallDetectState"; any other type is sent unchanged.
        String algoType = mAlgoType;
        if ("TUMBLE".equals(mAlgoType)) {
            algoType = "FallDetectState";
        } else if ("ANIMAL".equals(mAlgoType)) {
            algoType = "PetIdentifyState";
        }
        CmdAlgoCustom cmdAlgoCustom = new CmdAlgoCustom(mCmdManager);
        cmdAlgoCustom.getAlgoMallAISubProcessStatus(mDid, algoType, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String response, Intent intent) {
                isGet = true;
                // The parsed reply is stored for initStatus, which treats a null result as "no
                // status" and starts the update.
                algoMallAISubProcessStatusInfo = ModelConverter.convertXml(response, AlgoMallAISubProcessStatusInfo.class);
                initStatus();
                return true;
            }

            @Override
            protected void onTimeOut() {
                // On timeout the status info keeps whatever it held, normally null, so initStatus
                // starts the update directly.
                isGet = true;
                initStatus();
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS response, Intent intent) {
                isGet = true;
                // Compares the status code as a string; any other code, or a null response, starts
                // a fresh firmware update.
                if (response != null && "66049".equals(response.statusCode)) {
                    mUpgradeController.initDownloadStatusTimer();
                } else {
                    // 算法通道不在升级中，直接启动升级
                    mUpgradeController.initFirmwareUpdate();
                }
                return super.onResponseStatus(response, intent);
            }
        });

    }

    /**
     * Chooses the next step from the stored status: the install code means an upgrade is already
     * running, so only its download status is polled; any other code, or no status at all, starts
     * the update.
     */
    private void initStatus() {
        if (!isGet) {
            return;
        }
        if (algoMallAISubProcessStatusInfo != null) {
            if (MALL_STATUS_INSTALL == (algoMallAISubProcessStatusInfo.statusCode)) {
                mUpgradeController.initDownloadStatusTimer();
            } else {
                mUpgradeController.initFirmwareUpdate();
            }
        } else {
            // 未获取到 算法通道状态，升级不中断 直接启动升级
            mUpgradeController.initFirmwareUpdate();
        }
    }

    //初始化算法升级信息
    private void initUpgradeInfo() {
        // The controller is created once here and reports back only through the callback set
        // below.
        mUpgradeController = new AlgorithmUpgradeController(this, mDid, info, mAlgoType, mCmdManager, mCmdHandler);
        mUpgradeController.setCheckUpgradeCallback(new AlgorithmUpgradeController.CheckUpgradeCallback() {
            @Override
            public void onUpgrade(boolean hasUpgrade, String version, String content) {
                latestVersion = version;
                if (!TextUtils.isEmpty(latestVersion)) {
                    tv_latest_version.setText(getString(R.string.latest_version) + latestVersion);
                }
                isUpgradeInit = true;
                mHasUpgrade = hasUpgrade;
                dismissCommonDialog();
                // When there is no upgrade, the result screen is shown at once, but the content
                // and version text below are still updated.
                if (!mHasUpgrade) {
                    showResult(NO_UPDATE);
                }
                // 防止 算法升级 过程中，内容被修改
                if (!MyApplication.isDowns.containsKey(mDid) || MyApplication.isDowns.get(mDid) != true) {
                    MyApplication.mContent = content;
                }
                if (!TextUtils.isEmpty(content)) {
                    tv_content.setText(content);
                }
                ll_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                dismissCommonDialog();
                showFinish();
                ll_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(int progress) {
                dismissCommonDialog();
                // Switches to the progress view only on the first tick while that view is still
                // hidden; later ticks just update the number.
                if (rl_progress.getVisibility() == View.GONE) {
                    showProgress();
                }
                // Concatenating with "" makes a String, because setText with a bare int would
                // treat it as a resource id.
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
                sendNotification(getString(R.string.dev_cloud_upgrad_suc), "");
            }

            @Override
            public void onTimeOut() {
                dismissCommonDialog();
                // 由推送进入时，超时按成功显示
                if (tag) {
                    showResult(SUCCESSFUL);
                } else {
                    showResult(TIME_OUT);
                }
                ll_content.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * 显示结果：成功、失败、异常、无更新、超时
     *
     * @param type
     */
    private void showResult(int type) {
        // Each case sets the header image and the two text lines; after the switch, every result
        // shares one layout with the progress views hidden and the button labelled btn_sure.
        switch (type) {
            case SUCCESSFUL:
                iv_top.setBackground(getDrawable(R.mipmap.add_ai_device_succeeded));
                if (!tag) {
                    isSuccess = true;
                    tv_latest_version.setText(getString(R.string.algo_mall_upgrad_suc));
                    tv_current_version.setText(getString(R.string.algo_mall_version) + latestVersion);
                } else {
                    tv_latest_version.setText(getString(R.string.al_upgrade_complete));
                    tv_current_version.setText(getString(R.string.al_goto_upgrade));
                }
                break;
            case FAIL:
                iv_top.setBackground(getDrawable(R.mipmap.algo_mall_upgrad_error));
                tv_latest_version.setText(getString(R.string.algo_mall_upgrad_fail));
                tv_current_version.setVisibility(View.INVISIBLE);
                break;
            case ERROR:
                iv_top.setBackground(getDrawable(R.mipmap.algo_mall_installed));
                tv_latest_version.setText(getString(R.string.algo_mall_upgrad_error));
                tv_current_version.setVisibility(View.INVISIBLE);
                break;
            case NO_UPDATE:
                iv_top.setBackground(getDrawable(R.mipmap.algo_mall_no_update));
                tv_latest_version.setText(getString(R.string.firmware_no_update));
                // Example: with latestVersion empty and currentVersion "1.0", the line shows the
                // algo_mall_version text followed by "1.0".
                tv_current_version.setText(getString(R.string.algo_mall_version) + (TextUtils.isEmpty(latestVersion) ? currentVersion : latestVersion));
                break;
            case TIME_OUT:
                iv_top.setBackground(getDrawable(R.mipmap.algo_mall_time_out));
                tv_latest_version.setText(getString(R.string.device_error));
                tv_current_version.setVisibility(View.INVISIBLE);
                break;
        }
        iv_top.setVisibility(View.VISIBLE);
        iv_installed.setVisibility(View.GONE);
        rl_progress.setVisibility(View.GONE);
        tv_status.setVisibility(View.GONE);
        rl_update.setVisibility(View.VISIBLE);
        // onClick reads this label: once it equals btn_sure, tapping the button closes the screen
        // instead of starting a download.
        tv_update.setText(getString(R.string.btn_sure));
        ll_bottom.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示完成状态（准备更新）
     */
    private void showFinish() {
        iv_top.setVisibility(View.GONE);
        iv_installed.setVisibility(View.VISIBLE);
        rl_progress.setVisibility(View.GONE);
        tv_status.setVisibility(View.VISIBLE);
        tv_status.setText(getString(R.string.algo_mall_installed));
        rl_update.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示进度状态（下载中）
     */
    private void showProgress() {
        iv_top.setVisibility(View.GONE);
        iv_installed.setVisibility(View.GONE);
        rl_progress.setVisibility(View.VISIBLE);
        tv_status.setVisibility(View.VISIBLE);
        tv_status.setText(getString(R.string.algo_mall_downloading));
        rl_update.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_update:
                //更新按钮
                if (getString(R.string.btn_sure).equals(tv_update.getText().toString())) {
                    isCanJumpMainByPause = false;
                    Intent intent = new Intent();
                    intent.putExtra("isSuccess", isSuccess);
                    intent.putExtra("version", latestVersion);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    //开始升级操作
                    mUpgradeController.startFirmwareDownload();
                }
                break;
        }
    }
    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.GET_DEVICES_STATE"};
    }

    @Override
    protected void clickLeft() {
        // On the isGone path the left button is ignored while MyApplication.isDown is true;
        // otherwise it behaves like system back.
        if (isGone) {
            if (MyApplication.isDown) {
                return;
            } else {
                onBackPressed();
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // isGone disables system back entirely, so the screen can be left only through the confirm
        // button.
        if (isGone) {
            return;
        }
        // Cleared before finish() so the following onPause does not close every activity.
        isCanJumpMainByPause = false;
        Intent intent = new Intent();
        intent.putExtra("isSuccess", isSuccess);
        intent.putExtra("version", latestVersion);
        setResult(RESULT_OK, intent);
        finish();
        //开始升级操作
        if (mUpgradeController != null) {
            // Runs after finish() has been requested; onPause also calls this method each time the
            // screen pauses.
            mUpgradeController.startFirmwareUpgrade();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isCanJumpMainByPause) {
            ActivityCollector.finishAll2();

        }

        //开始升级操作
        if (mUpgradeController != null) {
            mUpgradeController.startFirmwareUpgrade();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_algorithm_upgrade;
    }

    /**
     * 添加旋转动画
     */
    private void initAnimator() {
        // Spins the installed icon a full turn every 1000 ms without end, at constant speed; the
        // icon is visible only in the showFinish state.
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv_installed, "rotation", 0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUpgradeController != null) {
            // Stops both controller timers so they don't fire callbacks into a destroyed activity.
            mUpgradeController.cancelDownloadStatusTimer();
            mUpgradeController.cancelUpgradeResultTimer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isCanJumpMainByPause = true;
    }

    /**
     * Handles only broadcasts whose "DID" matches this device; status "0" shows success, "-1"
     * shows timeout, and any other value, including a missing one, shows failure.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String did = intent.getStringExtra("DID");
            String status = intent.getStringExtra("status");
            // mDid is non-null here, since the receiver is registered only after the non-empty did
            // check.
            if (mDid.equals(did)) {
                switch (action) {
                    case "Algo_Update_Finish"://更新结束
                        dismissCommonDialog();
                        ll_content.setVisibility(View.VISIBLE);
                        if ("0".equals(status)) {
                            showResult(SUCCESSFUL);
                        } else if ("-1".equals(status)) {
                            showResult(TIME_OUT);//超时
                        } else {
                            showResult(FAIL);
                        }
                        break;
                }
            }
        }
    };


    /**
     * Registered only from setUpListeners, once the device has been found.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("Algo_Update_Finish");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    private void sendNotification(String title, String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // 点击通知打开主页
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */,
                intent,
                PendingIntent.FLAG_IMMUTABLE
        );
        String channelId = "com.velleno.p6slite.upgrade";
        String channelName = getString(R.string.dev_cloud_upgrad);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(null)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);
        // 在Android8.0及以上版本，Notification的设置与之前有所不同
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 先定义一个通知渠道
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_REMINDER);
        // Uses a fixed id, so a later success notification replaces the earlier one instead of
        // adding another.
        notificationManager.notify(1111, notificationBuilder.build());
    }
}
