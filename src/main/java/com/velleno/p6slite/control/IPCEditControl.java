/*
 * Drives the settings panel for one device id. It binds the layout's rows, shows or hides them
 * from asynchronous device capability queries and from setters the host calls, and routes each tap
 * to an activity or to a host-supplied callback. The cloud storage and cloud message purchase
 * states are fetched at setup without navigating and cached in cloudStatus and buyStatus. A later
 * tap on the matching row reuses the cached value, or fetches again while the cache is still empty
 * and then navigates. The server region chooses which of two purchase queries decides the cloud
 * storage state.
 */
package com.velleno.p6slite.control;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.AIOTPeopleTrackActivity;
import com.velleno.p6slite.activity.ChannelsManager;
import com.velleno.p6slite.activity.DeviceAIActivity;
import com.velleno.p6slite.activity.DeviceAiActivityFour;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.activity.DeviceObsPushSettingActivity;
import com.velleno.p6slite.activity.DeviceObsSettingActivity;
import com.velleno.p6slite.activity.NetworkActivity;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.activity.ScreenManagementActivity;
import com.velleno.p6slite.activity.SdCardRecordActivity;
import com.velleno.p6slite.activity.TimedReminderSettingActivity;
import com.velleno.p6slite.activity.aiot.AIOTIrCutSettingActivity;
import com.velleno.p6slite.activity.aiot.AIOTMotionTrackActivity;
import com.velleno.p6slite.activity.aiot.AIOTNightModeActivity;
import com.velleno.p6slite.activity.aiot.AIOTPoisonAirDetectActivity;
import com.velleno.p6slite.activity.aiot.AIOTPowerManagementActivity;
import com.velleno.p6slite.activity.aiot.AIOTSimCardManagementActivity;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.activity.push.NVRPushActivity;
import com.velleno.p6slite.activity.sleep.DeviceSleepActivity;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.sim.SimRoute;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.MsgHttp;
import com.velleno.p6slite.http.interfaces.aucloud.AUCloudDueCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsBuyCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDueCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.mall.activity.AiAlgorithmActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.ObsPushBuyInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.network.bean.BaseBean;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.umeng.qtconfig.SettingEventUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.HistoryOpenAiManager;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.component.ArrowView;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener, so every row registered in initListener ends up in the single
 * onClick dispatcher.
 */
public class IPCEditControl extends BaseViewControl implements View.OnClickListener {
    private LinearLayout linear_pay;
    private TextView tv_pay;
    private ArrowView dev_info_layout;
    private ArrowView arrow_time_set;
    private ArrowView dev_call_layout;
    private ArrowView arrow_screen_management;
    private ArrowView arrow_ai_manager;
    private ArrowView arrow_algorithm;
    private ArrowView arrow_alarm_set;
    private ArrowView arrow_people_track;
    private ArrowView arrow_motion_track;
    private ArrowView arrow_poison_air;
    private ArrowView avIrCutSetting, arrow_4g;
    private ArrowView arrow_sleepLayout, arrow_timing_remind;
    private ArrowView arrow_modify_pwd;
    private ArrowView dev_obs_layout, dev_msg_layout;
    private LinearLayout ll_sd_record;
    private ArrowView arrow_network_set;
    private ArrowView arrow_sd_record;
    private ArrowView arrow_share_management;
    private TextView tv_delete;
    private ArrowView arrow_resume_factory;
    private ArrowView arrow_reboot;
    private ArrowView arrow_power_management;
    private ArrowView arrow_sim_card_management;
    private ArrowView btnUpgrade;
    /**
     * The same object passed to super, kept with its concrete type. It is used to start
     * activities, including startActivityForResult, to read resources and default preferences, to
     * build the cloud dialog, and for the DeviceEditActivity checks that decide page tracking.
     */
    private CanBackByBaseActivity backContext;
    private CustomDialogFullScreen cloudDialog;
    /**
     * Looked up once from FList in initView and not refreshed afterwards. checkCloudStatus reads
     * its deviceId, and the IR cut and AI rows pass it to DeviceUtils.isFourDevice.
     */
    private DeviceInfo info;

    private String mDid;
    private CmdManager mCmdManager;
    private Handler mCmdHandler;
    /**
     * Stays -1 until setVariableType is called. A negative value sends the IR cut tap to
     * AIOTIrCutSettingActivity, and any value of zero or more sends it to the night mode screen or
     * the tag_ircut config page.
     */
    private int VariableType = -1;
    /**
     * An empty value means no cloud message status has been stored yet, so checkMsgStatus queries
     * the server again. It is set only from a successful response whose bean and data are both
     * non-null.
     */
    private String buyStatus = "";
    /**
     * These three codes are the known cloud storage states. They are compared only in
     * handleJumpByCloudStatus.
     */
    private static final int CLOUD_NOT_OPEN = 1;//未开通
    private static final int CLOUD_USING = 2;//有效期内
    private static final int CLOUD_DUE = 3;//过期
    /**
     * -1 means the state is not known yet. checkCloudStatus treats any other value as cached and
     * skips the network.
     */
    private int cloudStatus = -1;

    /**
     * The did keys every FList lookup and is put into every intent this class starts. cmdManager
     * and cmdHandler are only forwarded to the DeviceCapManager capability queries.
     */
    public IPCEditControl(CanBackByBaseActivity context, String did, CmdManager cmdManager, Handler cmdHandler) {
        super(context);
        this.backContext = context;
        mDid = did;
        mCmdManager = cmdManager;
        mCmdHandler = cmdHandler;
    }

    @Override
    protected void initView() {
        // Every row is resolved from the base view before any listener or visibility call.
        // initListener and the setters depend on these fields being assigned.
        this.dev_info_layout = this.getBaseView().findViewById(R.id.dev_info_layout);
        this.arrow_time_set = this.getBaseView().findViewById(R.id.arrow_time_set);
        this.dev_call_layout = this.getBaseView().findViewById(R.id.dev_call_layout);
        this.arrow_screen_management = this.getBaseView().findViewById(R.id.arrow_screen_management);
        this.arrow_ai_manager = this.getBaseView().findViewById(R.id.arrow_ai);
        this.arrow_alarm_set = this.getBaseView().findViewById(R.id.arrow_alarm_set);
        this.arrow_people_track = this.getBaseView().findViewById(R.id.arrow_people_track);
        this.arrow_motion_track = this.getBaseView().findViewById(R.id.arrow_motion_track);
        this.arrow_poison_air = this.getBaseView().findViewById(R.id.arrow_poison_air);
        this.avIrCutSetting = this.getBaseView().findViewById(R.id.arrow_ircut_setting);
        this.arrow_sleepLayout = this.getBaseView().findViewById(R.id.arrow_sleep_setting);
        this.arrow_timing_remind = this.getBaseView().findViewById(R.id.arrow_timing_remind_setting);
        this.arrow_modify_pwd = this.getBaseView().findViewById(R.id.arrow_modify_pwd);
        this.linear_pay = this.getBaseView().findViewById(R.id.linear_pay);
        this.tv_pay = this.getBaseView().findViewById(R.id.tv_pay);
        this.dev_obs_layout = this.getBaseView().findViewById(R.id.dev_obs_layout);
        this.dev_msg_layout = this.getBaseView().findViewById(R.id.dev_msg_layout);
        this.ll_sd_record = this.getBaseView().findViewById(R.id.ll_sd_record);
        this.arrow_sd_record = this.getBaseView().findViewById(R.id.arrow_sd_record);
        this.arrow_4g = this.getBaseView().findViewById(R.id.arrow_4g);
        this.arrow_network_set = this.getBaseView().findViewById(R.id.arrow_network_set);
        this.arrow_share_management = this.getBaseView().findViewById(R.id.arrow_share_management);
        this.arrow_algorithm = this.getBaseView().findViewById(R.id.arrow_algorithm);
        this.btnUpgrade = this.getBaseView().findViewById(R.id.btnUpgrade);
        this.arrow_resume_factory = this.getBaseView().findViewById(R.id.arrow_resume_factory);
        this.arrow_reboot = this.getBaseView().findViewById(R.id.arrow_reboot);
        this.arrow_power_management = this.getBaseView().findViewById(R.id.arrow_power_management);
        this.arrow_sim_card_management = this.getBaseView().findViewById(R.id.arrow_sim_card_management);
        this.tv_delete = this.getBaseView().findViewById(R.id.tv_delete);

        // Only a device that is found and not shared gets the delete_device label. A shared device
        // keeps the text the layout provides.
        info = FList.getInstance().getDevice(mDid);
        if (info != null && !info.isDeviceShared) {
            tv_delete.setText(backContext.getResources().getString(R.string.delete_device));
        }

        // For a cloud device whose TF status is false, the whole SD record container is hidden,
        // not just its arrow row.
        if (info != null && info.isCloudDevice() && !info.isCloudDeviceTFStatus()) {
            setSDRecordGone();
        }
        // Passing false only fills the cloudStatus and buyStatus caches and opens nothing. A later
        // tap on the storage or message row can then respond without waiting on the network.
        checkCloudStatus(false);
        checkMsgStatus(false);
    }

    @Override
    protected void initListener() {
        this.dev_info_layout.setOnClickListener(this);
        this.dev_call_layout.setOnClickListener(this);
        this.dev_obs_layout.setOnClickListener(this);
        this.dev_msg_layout.setOnClickListener(this);
        this.arrow_4g.setOnClickListener(this);
        this.arrow_algorithm.setOnClickListener(this);
        this.btnUpgrade.setOnClickListener(this);
        this.arrow_sd_record.setOnClickListener(this);
        this.arrow_alarm_set.setOnClickListener(this);
        this.avIrCutSetting.setOnClickListener(this);
        this.arrow_network_set.setOnClickListener(this);
        this.arrow_people_track.setOnClickListener(this);
        this.arrow_motion_track.setOnClickListener(this);
        this.arrow_time_set.setOnClickListener(this);
        // Only this row is null-checked before a listener is attached. The same check appears in
        // setScreenManagementVisibility.
        if (arrow_screen_management != null) {
            this.arrow_screen_management.setOnClickListener(this);
        }
        this.arrow_modify_pwd.setOnClickListener(this);
        this.tv_delete.setOnClickListener(this);
        this.arrow_share_management.setOnClickListener(this);
        this.arrow_resume_factory.setOnClickListener(this);
        this.arrow_reboot.setOnClickListener(this);
        this.arrow_power_management.setOnClickListener(this);
        this.arrow_sim_card_management.setOnClickListener(this);
        this.arrow_sleepLayout.setOnClickListener(this);
        this.arrow_timing_remind.setOnClickListener(this);
        this.arrow_poison_air.setOnClickListener(this);
        this.arrow_ai_manager.setOnClickListener(this);

        // Both capability queries run after the listeners are attached and change row visibility
        // only when their callbacks arrive. The two callbacks may arrive in either order.
        initAi();
        initCap();
    }

    private void initCap() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                // The password row is shown only when the capability reports passwordModify. No
                // failure handler is overridden here, so if the query fails the row keeps its
                // layout visibility.
                boolean supportModifyPwd = cap.passwordModify;
                UIUtils.setVisibility(arrow_modify_pwd, supportModifyPwd);
            }
        });
    }

    private void initAi() {
        DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap cap) {
                // The AI manager row and the alarm row are shown as alternatives. For example,
                // when isAiotSupportAi returns true, arrow_ai is shown and arrow_alarm_set is
                // hidden; when it returns false, the reverse applies.
                boolean isSupportAi = AiCapHelper.isAiotSupportAi(cap);
                UIUtils.setVisibility(arrow_ai_manager, isSupportAi);
                UIUtils.setVisibility(arrow_alarm_set, !isSupportAi);
                // The flag is stored so that setPeopleTrackVisibility can keep the people track
                // row hidden even if the host later asks to show it. The row is also hidden
                // immediately here in case the host already showed it.
                isSupportAiTrack = cap.smartDetect.objectTrack.support;
                if (isSupportAiTrack) {
                    UIUtils.setVisibility(arrow_people_track, false);
                }
            }
            
            @Override
            public void onFailed() {
                // On failure the screen falls back to the same layout as no AI support: alarm row
                // shown, AI row hidden. isSupportAiTrack keeps its default of false.
                UIUtils.setVisibility(arrow_ai_manager, false);
                UIUtils.setVisibility(arrow_alarm_set, true);
            }
        });
    }

    /**
     * False until initAi's success callback sets it from the device's objectTrack support.
     */
    private boolean isSupportAiTrack;
    @Override
    public void onClick(View v) {

        // A tap arriving too soon after the previous one is dropped before dispatch, so a quick
        // double tap does not open two screens.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.dev_info_layout:
                start2Activity("tag_aiot_info");
                break;
            case R.id.btnUpgrade:
                start2Activity("tag_update");
                break;
            case R.id.tv_delete:
                // Delete, share, factory reset and reboot only call the listener the host
                // registered. The matching setter must have been called before the row can be
                // tapped.
                listener.unbind();
                break;
            case R.id.arrow_power_management:
                Intent aiotPower = new Intent(backContext, AIOTPowerManagementActivity.class);
                aiotPower.putExtra("did", mDid);
                backContext.startActivity(aiotPower);
                break;
            case R.id.arrow_sim_card_management:
                Intent sim_card = new Intent(backContext, AIOTSimCardManagementActivity.class);
                sim_card.putExtra("did", mDid);
                backContext.startActivity(sim_card);
                break;
            case R.id.arrow_4g:
                // The device record is fetched again from FList at tap time rather than using the
                // cached info. Its iccid is handed to SimRoute.
                DeviceInfo deviceInfo = FList.getInstance().getDevice(mDid);
                SimRoute.jumpExternalToast(backContext, mDid, deviceInfo.iccid);
                break;
            case R.id.arrow_time_set:
                start2Activity("tag_aiot_time");
                break;
            case R.id.arrow_sd_record:
                // An analytics click event is recorded before navigating to the SD card record
                // screen.
                SettingEventUtil.deviceSettingClickEvent("录像与存储", "存储");
                start2Activity("tag_record");
                break;
            case R.id.dev_call_layout:
                start2Activity("tag_call");
                break;
            case R.id.arrow_screen_management:
                Intent screen = new Intent(backContext, ScreenManagementActivity.class);
                screen.putExtra("did", mDid);
                backContext.startActivity(screen);
                break;
            case R.id.arrow_algorithm:
                Intent aiAlg = new Intent(backContext, AiAlgorithmActivity.class);
                aiAlg.putExtra("did", mDid);
                backContext.startActivity(aiAlg);
                break;
            case R.id.arrow_alarm_set:
                start2Activity("tag_move_aiot");
                break;
            case R.id.arrow_people_track:
                Intent people = new Intent(backContext, AIOTPeopleTrackActivity.class);
                people.putExtra("did", mDid);
                backContext.startActivity(people);
                break;
            case R.id.arrow_motion_track:
                Intent motion = new Intent(backContext, AIOTMotionTrackActivity.class);
                motion.putExtra("did", mDid);
                backContext.startActivity(motion);
                break;
            case R.id.arrow_poison_air:
                Intent air = new Intent(backContext, AIOTPoisonAirDetectActivity.class);
                air.putExtra("did", mDid);
                backContext.startActivity(air);
                break;
            case R.id.arrow_network_set:
                Intent intent = new Intent(backContext, NetworkActivity.class);
                intent.putExtra("did", mDid);
                backContext.startActivity(intent);
                break;
            case R.id.arrow_sleep_setting:
                Intent intentSleep = new Intent(backContext, DeviceSleepActivity.class);
                intentSleep.putExtra("did", mDid);
                // Started with request code 913, so the sleep screen's result is delivered back to
                // backContext's onActivityResult.
                backContext.startActivityForResult(intentSleep, 913);
                break;
            case R.id.arrow_timing_remind_setting:
                Intent intentTimingRemind = new Intent(backContext, TimedReminderSettingActivity.class);
                intentTimingRemind.putExtra("did", mDid);
                backContext.startActivity(intentTimingRemind);
                break;
            case R.id.arrow_ircut_setting:
                // For example, with VariableType -1 the tap opens AIOTIrCutSettingActivity. With 2
                // on a four device it opens DeviceConfigActivity with tag_ircut. With 2 on any
                // other device it opens AIOTNightModeActivity with extra type set to 2.
                if (VariableType < 0) {
                    Intent aiotIntent = new Intent(backContext, AIOTIrCutSettingActivity.class);
                    aiotIntent.putExtra("did", mDid);
                    backContext.startActivity(aiotIntent);
                } else {
                    if (DeviceUtils.isFourDevice(info)) {
                        this.start2Activity("tag_ircut");
                    } else {
                        Intent intentNight = new Intent(backContext, AIOTNightModeActivity.class);
                        intentNight.putExtra("did", mDid);
                        intentNight.putExtra("type", VariableType);
                        backContext.startActivity(intentNight);
                    }
                }
                break;
            case R.id.arrow_share_management:
                listener2.share();
                break;
            case R.id.arrow_resume_factory:
                resumeListener.resume();
                break;
            case R.id.arrow_reboot:
                rebootListener.reboot();
                break;
            case R.id.arrow_modify_pwd:
                start2Activity("tag_security");
                break;
            case R.id.dev_obs_layout:
                SettingEventUtil.deviceSettingClickEvent("云存储管理", "支付");
                // Passing true means navigate as soon as the state is known. The cached state is
                // used when present; otherwise the server is queried first.
                checkCloudStatus(true);
                break;
            case R.id.dev_msg_layout:
                SettingEventUtil.deviceSettingClickEvent("云消息管理", "支付");
                // Uses the same cache-then-query path as cloud storage, but on the buyStatus
                // cache.
                checkMsgStatus(true);
                break;
            case R.id.arrow_ai:
                Intent i;
                // Four devices get DeviceAiActivityFour and every other device gets
                // DeviceAIActivity; both receive only the did.
                if (DeviceUtils.isFourDevice(info)) {
                    i = new Intent(backContext, DeviceAiActivityFour.class);
                } else {
                    i = new Intent(backContext, DeviceAIActivity.class);
                }
                i.putExtra("did", mDid);
                backContext.startActivity(i);
                break;
        }
    }

    /**
     * 设置变量，一路到底取值
     */
    public void setVariableType(int variableType) {
        // This changes only which screen the IR cut tap opens. No view is updated here, so it can
        // be called at any time before the tap.
        VariableType = variableType;
    }


    /**
     * Maps a tag to a destination. Most named tags open a dedicated activity with the did.
     * tag_update and tag_reboot call onCloudUpdateClickListener instead. Any other tag, such as
     * tag_aiot_info or tag_call, opens DeviceConfigActivity, which receives the tag itself.
     */
    private void start2Activity(String tag) {
        Intent intent;
        switch (tag) {
            case "tag_record"://存储
                intent = new Intent(backContext, SdCardRecordActivity.class);
                intent.putExtra("did", mDid);
                backContext.startActivity(intent);
                break;
            case "tag_push":
                intent = new Intent(backContext, NVRPushActivity.class);
                intent.putExtra("did", mDid);
                backContext.startActivity(intent);
                break;
            case "tag_channel":
                intent = new Intent(backContext, ChannelsManager.class);
                intent.putExtra("did", mDid);
                backContext.startActivity(intent);
                break;
            case "tag_obs_record"://obs云存储
                intent = new Intent(backContext, DeviceObsSettingActivity.class);
                intent.putExtra("did", mDid);
                backContext.startActivity(intent);
                break;
            case "tag_obs_push"://obs云消息
                intent = new Intent(backContext, DeviceObsPushSettingActivity.class);
                intent.putExtra("did", mDid);
                backContext.startActivity(intent);
                break;
            case "tag_update"://升级
                // If no listener has been set, the upgrade and reboot tags do nothing.
                if (onCloudUpdateClickListener != null) {
                    onCloudUpdateClickListener.onUpgradeCallback();
                }
                break;
            case "tag_reboot"://重启
                if (onCloudUpdateClickListener != null) {
                    onCloudUpdateClickListener.onRebootCallback();
                }
                break;
            default:
                intent = new Intent(backContext, DeviceConfigActivity.class);
                intent.putExtra("tag", tag);
                // Position is the device's index in FList, looked up on each call rather than
                // cached.
                intent.putExtra("position", FList.getInstance().getPosition(mDid));
                intent.putExtra("did", mDid);
                // Only tag_security adds the AIOTConfigV1 flag; every other fallback tag omits it.
                if (tag.equals("tag_security"))
                    intent.putExtra("AIOTConfigV1", true);
                backContext.startActivity(intent);
                break;
        }
    }

    /**
     * Null until setOnCloudUpdateClickListener is called; start2Activity checks for that before
     * using it.
     */
    OnCloudUpdateClick onCloudUpdateClickListener;

    public void setOnCloudUpdateClickListener(OnCloudUpdateClick onCloudUpdateClickListener) {
        this.onCloudUpdateClickListener = onCloudUpdateClickListener;
    }


    @Override
    public int getLayoutId() {
        return R.layout.control_i_p_c_edit;
    }

    /**
     * The red dot and version text both live on the upgrade row.
     */
    public void showRedDot(boolean isShow) {
        btnUpgrade.showRedDot(isShow);
    }

    public void setVersion(String version) {
        btnUpgrade.setValue(version);
    }

    /**
     * Hides the ll_sd_record container, which holds the SD record arrow row.
     */
    public void setSDRecordGone() {
        ll_sd_record.setVisibility(View.GONE);
    }

    /**
     * AI tracking support overrides the host. For example, with isSupportAiTrack true and isShow
     * true, the row is still hidden; with isSupportAiTrack false, the row follows isShow.
     */
    public void setPeopleTrackVisibility(boolean isShow) {
        if (isSupportAiTrack) {
            UIUtils.setVisibility(arrow_people_track, false);
        } else {
            UIUtils.setVisibility(arrow_people_track, isShow);
        }
    }

    public void setMotionTrackVisibility(boolean isShow) {
        UIUtils.setVisibility(arrow_motion_track, isShow);
    }

    /**
     * This method and the cloud, push and algorithm setters below also reveal the shared tv_pay
     * title and linear_pay group. None of them hides anything, so once any paid row is shown the
     * pay section stays visible.
     */
    public void set4GVisibility() {
        arrow_4g.setVisibility(View.VISIBLE);
        tv_pay.setVisibility(View.VISIBLE);
        linear_pay.setVisibility(View.VISIBLE);
    }

    public void setCloudVisibility() {
        dev_obs_layout.setVisibility(View.VISIBLE);
        tv_pay.setVisibility(View.VISIBLE);
        linear_pay.setVisibility(View.VISIBLE);
    }

    public void setPushVisibility() {
        dev_msg_layout.setVisibility(View.VISIBLE);
        tv_pay.setVisibility(View.VISIBLE);
        linear_pay.setVisibility(View.VISIBLE);
    }

    public void setAlgorithmVisibility() {
        arrow_algorithm.setVisibility(View.VISIBLE);
        tv_pay.setVisibility(View.VISIBLE);
        linear_pay.setVisibility(View.VISIBLE);
    }

    public void setPowerVisibility() {
        arrow_power_management.setVisibility(View.VISIBLE);
    }

    public void setShareVisibility() {
        arrow_share_management.setVisibility(View.VISIBLE);
    }

    public void setUpgradeVisibility() {
        btnUpgrade.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the neighbouring setters, this one takes a View visibility constant from the caller,
     * so it can also hide the row.
     */
    public void setAirVisibility(int visibility) {
        arrow_poison_air.setVisibility(visibility);
    }

    public void setSleepVisibility() {
        arrow_sleepLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Null-checked because this row is treated as optional, matching the check in initListener.
     */
    public void setScreenManagementVisibility() {
        if (arrow_screen_management != null) {
            this.arrow_screen_management.setVisibility(View.VISIBLE);
        }
    }

    public void setTimingRemindVisibility() {
        if (arrow_timing_remind != null) {
            arrow_timing_remind.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The four callback interfaces below let the host own destructive or account-level actions.
     * This class only forwards the tap to them.
     */
    public interface OnUnbind {
        void unbind();
    }

    private OnUnbind listener;

    public void setListener(OnUnbind listener) {
        this.listener = listener;
    }

    public interface OnShare {
        void share();
    }

    private OnShare listener2;

    public void setListener2(OnShare listener2) {
        this.listener2 = listener2;
    }

    public interface OnResumeFactory {
        void resume();
    }

    private OnResumeFactory resumeListener;

    public void setResumeListener(OnResumeFactory listener) {
        resumeListener = listener;
    }

    public interface OnReboot {
        void reboot();
    }

    private OnReboot rebootListener;

    public void setRebootListener(OnReboot listener) {
        rebootListener = listener;
    }

    /**
     * Used by start2Activity for the tag_update and tag_reboot tags. Only tag_update is reached
     * from the taps handled in onClick.
     */
    public interface OnCloudUpdateClick {
        void onUpgradeCallback();

        void onRebootCallback();
    }

    /**
     * The dialog is built once and reused. Both button listeners are attached again on every show,
     * replacing the earlier ones.
     */
    private void showCloudDialog() {
        if (cloudDialog == null) {
            cloudDialog = new CustomDialogFullScreen(backContext, R.style.CommonDialogStyle, R.layout.dialog_cloud_open);
            cloudDialog.setCanceledOnTouchOutside(true);
            cloudDialog.setCancelable(true);
        }
        cloudDialog.show();
        // The open button dismisses the dialog and starts the offline webview with OBS_TYPE 0. A
        // referring page name is recorded only when the host is a DeviceEditActivity.
        cloudDialog.findViewById(R.id.dialog_cloud_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cloudDialog.dismiss();
                Intent intent = new Intent(backContext, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("OBS_TYPE", 0);
                if (backContext instanceof DeviceEditActivity) {
                    QtPageUtil.collectRefPageName(intent, "device_setting_pg");
                }
                backContext.startActivity(intent);
            }
        });
        cloudDialog.findViewById(R.id.dialog_cloud_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cloudDialog.dismiss();
            }
        });
    }

    /**
     * Every path ends in handleJumpByCloudStatus, either directly or from a network callback.
     * Paths that return a result also store it, so later calls skip the query.
     */
    private void checkCloudStatus(boolean isJump) {
        if (cloudStatus != -1) {
            handleJumpByCloudStatus(isJump);
            return;
        }
        SharedPreferences preferencesUser = PreferenceManager.getDefaultSharedPreferences(backContext);
        String username = preferencesUser.getString("username", "");
        // The user id is stored under the key formed from the saved username plus _userId, with -1
        // when it is absent. It is only used by the getBuyInfo branch.
        long userID = preferencesUser.getLong(username + "_userId", -1L);
        String deviceID = info.deviceId;
        // An empty deviceId is treated as not opened without any network call, and that result is
        // cached.
        if (TextUtils.isEmpty(deviceID)) {
            cloudStatus = CLOUD_NOT_OPEN;
            handleJumpByCloudStatus(isJump);
            return;
        }

        // On Europe, YL or America servers the state comes from queryEquDevice by device id. Every
        // other server uses getBuyInfo with the user id and channel 1, which may chain into
        // getDueInfo.
        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
            getEquBuyInfo(info.deviceId, isJump);
        } else {
            getBuyInfo(userID, deviceID, 1, isJump);
        }
    }

    /**
     * Public so the host can refresh it. When the push root URL is empty it returns at once, so
     * neither a fetch nor any navigation happens, even on a tap.
     */
    public void checkMsgStatus(boolean isJump) {
        if (ObsHttp.isObsPushRootEmpty())
            return;
        if (!TextUtils.isEmpty(buyStatus)) {
            handleJumpByMsgStatus(isJump);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("did", mDid);
        EasyCallBack back = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                // The cache is updated only when the parsed bean and its data are non-null.
                // handleJumpByMsgStatus runs whether or not the cache was updated.
                BaseBean<ObsPushBuyInfo> bean = EasyGson.fromJsonObject(result, ObsPushBuyInfo.class);
                if (bean != null) {
                    ObsPushBuyInfo data = bean.getData();
                    if (data != null) {
                        buyStatus = data.buyStatus;
                    }
                }
                handleJumpByMsgStatus(isJump);
            }

            // On failure buyStatus stays empty, so a tap falls through to the push settings
            // screen, and the next call queries again.
            @Override
            public boolean onFail(int code, String message) {
                handleJumpByMsgStatus(isJump);
                return true;
            }
        };
        // The request path is appended to the push sale base URL, with the did sent as the only
        // parameter.
        String url = ObsHttp.getObsPushSaleUrl("/api/v2/order/get-device-now-status");
        MsgHttp.getInstance().get(backContext, url, params, back);
    }

    private void handleJumpByMsgStatus(boolean isJump) {
        if (!isJump) return;
        // Only the exact value NOCOMBO leads to the purchase webview. Any other value, including
        // an empty one after a failure, opens DeviceObsPushSettingActivity through tag_obs_push.
        if ("NOCOMBO".equals(buyStatus)) {//未开通套餐
            Intent intent = new Intent(backContext, ObsOfflineWebviewActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("OBS_TYPE", 0);
            intent.putExtra("isObsPush", true);
            // OBS_TYPE is first set to 0 and then overwritten with 4 when HistoryOpenAiManager
            // reports true for this device.
            if (HistoryOpenAiManager.getInstance().getHistoryOpenAi(mDid)) {
                intent.putExtra("OBS_TYPE", 4);
            }
            if (backContext instanceof DeviceEditActivity) {
                QtPageUtil.collectRefPageName(intent, "device_setting_pg");
            }
            // Started with request code 131, so the purchase result returns to backContext's
            // onActivityResult.
            backContext.startActivityForResult(intent, 131);
        } else {
            start2Activity("tag_obs_push");
        }
    }

    protected void getEquBuyInfo(String deviceID, boolean isJump) {
        ObsServerApi.queryEquDevice(backContext, deviceID, new AUCloudDueCallback() {
            @Override
            public void onResult(int resultCode) {
                // Per the inline notes, 2422 means within the validity period and 2423 means
                // expired. Any other code, for example 0, is cached as not opened.
                if (resultCode == 2422) {//有效期内
                    cloudStatus = CLOUD_USING;
                } else if (resultCode == 2423) {//过期
                    cloudStatus = CLOUD_DUE;
                } else {
                    cloudStatus = CLOUD_NOT_OPEN;//未开通
                }
                handleJumpByCloudStatus(isJump);
            }

            @Override
            public void onFail() {
                super.onFail();
                // On failure cloudStatus is not written, so on a first query it stays -1. A tap
                // then opens the storage settings, and the next call queries again.
                handleJumpByCloudStatus(isJump);
            }
        });
    }

    /**
     * 获取购买信息
     */
    protected void getBuyInfo(long userID, String deviceID, int channel, boolean isJump) {
        ObsApi.getBuyInfo(userID, deviceID, channel, new ObsBuyCallback() {
            @Override
            public void onResult(int resultCode) {
                switch (resultCode) {
                    // 1008 means the service is opened, so the state is decided by getDueInfo. The
                    // early return keeps handleJumpByCloudStatus from running twice for one check.
                    case 1008://已开通， 获取有效期
                        getDueInfo(deviceID, isJump);
                        return;
                    default://未开通
                        cloudStatus = CLOUD_NOT_OPEN;
                        break;
                }
                handleJumpByCloudStatus(isJump);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                super.onFail(errorCode, errorMsg);
                // The status is left as it was, so the caching and tap behaviour match the failure
                // path in getEquBuyInfo.
                handleJumpByCloudStatus(isJump);
            }
        });
    }

    /**
     * 云存储有效期时间
     */
    protected void getDueInfo(final String deviceID, boolean isJump) {
        ObsApi.getDueInfo(deviceID, new ObsDueCallback() {
            @Override
            public void onResult(boolean isBy, boolean isDue) {
                // Only isDue is read and isBy is ignored. true is cached as in use and false as
                // expired.
                if (isDue) {//有效期内
                    cloudStatus = CLOUD_USING;
                } else {//过期
                    cloudStatus = CLOUD_DUE;
                }
                handleJumpByCloudStatus(isJump);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                super.onFail(errorCode, errorMsg);
                // The status is left untouched on failure, so a first-time tap routes as an
                // unknown state.
                handleJumpByCloudStatus(isJump);
            }
        });
    }

    /**
     * With isJump false this only ends a prefetch. Not opened or expired shows the purchase
     * dialog; in use, and the unknown -1 left by a failed query, both open
     * DeviceObsSettingActivity.
     */
    private void handleJumpByCloudStatus(boolean isJump) {
        if (!isJump) return;
        if (cloudStatus == CLOUD_NOT_OPEN || cloudStatus == CLOUD_DUE) {//未开通、过期
            showCloudDialog();
        } else {
            start2Activity("tag_obs_record");
        }
    }
}
