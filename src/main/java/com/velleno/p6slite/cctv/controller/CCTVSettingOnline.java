/*
 * Drives the settings screen for an online camera. It wires each settings row to open a detail
 * screen keyed by the device id, and shows or hides rows based on the device's capabilities and
 * network card type. initData requests capabilities asynchronously, and initShow then toggles the
 * SD card, one-key alarm, FTP and 4G rows, issuing a second P2P capability query and a netcard
 * query. The message-reminder row fetches a purchase status into buyStatus and caches it; that
 * value decides between a purchase web page and the push settings screen. Reboot and factory reset
 * go through confirmation dialogs and report the device's status code by toast, while several
 * handlers cast the context to CCTVSettingActivity to read its position and upgrade state.
 */
package com.velleno.p6slite.cctv.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceObsPushSettingActivity;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.activity.h82.H82AlarmSettingActivity;
import com.velleno.p6slite.activity.h82.H82ImageActivity;
import com.velleno.p6slite.activity.h82.H82OsdActivity;
import com.velleno.p6slite.activity.h82.H82VideoActivity;
import com.velleno.p6slite.cctv.CmdFactoryDefault;
import com.velleno.p6slite.cctv.activity.CCTVAiManagerActivity;
import com.velleno.p6slite.cctv.activity.CCTVAudioActivity;
import com.velleno.p6slite.cctv.activity.CCTVDeviceConfigActivity;
import com.velleno.p6slite.cctv.activity.CCTVImageActivity;
import com.velleno.p6slite.cctv.activity.CCTVMoreSettingActivity;
import com.velleno.p6slite.cctv.activity.CCTVNetwork4GActivity;
import com.velleno.p6slite.cctv.activity.CCTVOneKeyAlarmActivity;
import com.velleno.p6slite.cctv.activity.CCTVOsdActivity;
import com.velleno.p6slite.cctv.activity.CCTVSDCardRecordActivity;
import com.velleno.p6slite.cctv.activity.CCTVSettingActivity;
import com.velleno.p6slite.cctv.activity.CCTVUpgradeActivity;
import com.velleno.p6slite.cctv.activity.CCTVVideoActivity;
import com.velleno.p6slite.cctv.alarm.activity.CCTVAlarmSettingActivity;
import com.velleno.p6slite.cmd.callback.CmdDevNetcardInfoCallback;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.cmd.system.CmdDeviceCap;
import com.velleno.p6slite.cmd.system.CmdReboot;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.MsgHttp;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.kotlin.module.time_setting.TimeSettingActivity;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.linkwill.widget.LinkCustomAlertDialog;
import com.velleno.p6slite.model.ObsPushBuyInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.network.bean.BaseBean;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HistoryOpenAiManager;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.ArrowView;

import java.util.HashMap;
import java.util.Map;

public class CCTVSettingOnline extends BaseCCTVSettingController {
    private ArrowView mAiArrowView;
    private LinearLayout mMsgArrowView;
    private ArrowView mOneClickAlarmArrowView;
    /**
     * Network card type reported by the device in initShow's netcard query. It stays null until
     * that reply arrives, and clickMore forwards whatever value it holds at tap time.
     */
    private String netCardType;
    /**
     * Cached purchase status from the push-sale server; an empty value means it is not yet known,
     * so checkMsgStatus requests it again. A failed request leaves it empty, and a reply without
     * data or with a null status leaves it empty or null, so the next tap retries the request.
     */
    private String buyStatus = "";

    public CCTVSettingOnline(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        // Prefetches the purchase status without navigating (jump is false), so a later tap on the
        // message row can use the cached value.
        checkMsgStatus(false);
    }

    @Override
    protected void initData() {
        mOneClickAlarmArrowView = (ArrowView) findViewById(R.id.cctv_setting_one_key_alarm);

        // The capability result arrives through a callback, so the rows toggled in initShow keep
        // their layout state until it fires. mOneClickAlarmArrowView is assigned just above so
        // initShow can use it even if the callback runs immediately.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                initShow(cap);
            }
        });
        findViewById(R.id.cctv_setting_osd).setOnClickListener(view -> clickOSD());//叠加信息
        findViewById(R.id.cctv_setting_image_params).setOnClickListener(view -> clickImageParams());//图像参数
        findViewById(R.id.cctv_setting_audio_setting).setOnClickListener(view -> clickAudioSetting());//音频设置
        findViewById(R.id.cctv_setting_video_setting).setOnClickListener(view -> clickVideoSetting());//视频设置
        findViewById(R.id.cctv_setting_msg).setOnClickListener(view -> checkMsgStatus(true));//消息提醒
        findViewById(R.id.cctv_setting_sdcard).setOnClickListener(view -> clickSdcard());//存储管理
        mOneClickAlarmArrowView.setOnClickListener(view -> clickOneKeyAlarm());//一键告警
        findViewById(R.id.cctv_setting_alarm_setting).setOnClickListener(view -> clickAlarmSetting());//报警设置
        mAiArrowView = (ArrowView) findViewById(R.id.cctv_setting_ai_alarm_setting);
        mAiArrowView.setVisibility(View.GONE);
        mAiArrowView.setOnClickListener(view -> clickAiAlarmSetting());//ai报警设置
        mMsgArrowView = (LinearLayout) findViewById(R.id.cctv_setting_msg_layout);
        // The message row is made visible only for devices accepted by
        // DeviceUtils.isObsMessageDev; for any other device it keeps the visibility set in the
        // layout.
        if (DeviceUtils.isObsMessageDev(mDeviceInfo)) {//绿洲设备显示消息提醒
            mMsgArrowView.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.cctv_setting_4G).setOnClickListener(view -> click4G());//4G
        findViewById(R.id.cctv_setting_device_info).setOnClickListener(view -> clickDeviceInfo());//设备信息
        findViewById(R.id.cctv_setting_time).setOnClickListener(view -> clickTimeSetting());//时间
        findViewById(R.id.cctv_setting_ftp).setOnClickListener(view -> clickFtp());//FTP
        findViewById(R.id.cctv_setting_device_upgrade).setOnClickListener(view -> clickUpgrade());//设备升级
        findViewById(R.id.cctv_setting_reboot).setOnClickListener(view -> clickReboot());//设备 重启
        findViewById(R.id.cctv_setting_recovery).setOnClickListener(view -> clickRecovery());//恢复出厂值
        findViewById(R.id.cctv_setting_more).setOnClickListener(view -> clickMore());//更多
        TextView tvDelete = (TextView) findViewById(R.id.btn_cctv_setting_delete);
        tvDelete.setOnClickListener(view -> deleteDevice());//删除设备
        // Owned devices get the delete_device label. Shared devices, and a null mDeviceInfo, keep
        // the layout's text, but the click still calls deleteDevice.
        if (mDeviceInfo != null && !mDeviceInfo.isDeviceShared) {
            tvDelete.setText(R.string.delete_device);
        }
    }

    private void initShow(DEV_CAP cap) {
        // A null capability object leaves every capability-driven row in its initial state.
        if (cap == null) return;

        View sdcardLayout = findViewById(R.id.cctv_setting_sdcard_layout);
        // The SD row is hidden first and shown only if cap.SD is true or if a second P2P query
        // returns an "sd" extra equal to "yes", ignoring case. On such a reply, cap.SD is set to
        // true on the same object the callback received.
        UIUtils.setVisibility(sdcardLayout, false);
        if (cap.SD) {
            UIUtils.setVisibility(sdcardLayout, true);
        } else {
            new CmdDeviceCap(mCmdManager).getDeviceCapByP2P(mDid, new CmdCallback() {
                @Override
                public boolean onSuccess(String responseXml, Intent intent) {
                    if (CommonUtils.isEqualsIgnoreCase(intent.getStringExtra("sd"), "yes")) {
                        cap.SD = true;
                        UIUtils.setVisibility(sdcardLayout, true);
                    }
                    return true;
                }
            });
        }

        // This row is only ever turned on here; if the flag is false, it keeps its layout
        // visibility.
        if (cap.oneClickAlarmTriggerV2) {
            mOneClickAlarmArrowView.setVisibility(View.VISIBLE);
        }

        // Unlike the rows around it, FTP visibility follows cap.FTP in both directions.
        UIUtils.setVisibility(findViewById(R.id.cctv_setting_ftp), cap.FTP);
        // Records the netcard type for clickMore. The network header and 4G row are revealed only
        // when DeviceUtils.is4gNetCard accepts the type, and they are never hidden here.
        new CmdConnect(mCmdManager).getNetcardInfo(mDid, new CmdDevNetcardInfoCallback() {
            @Override
            protected boolean onComplete(String did, Intent intent) {
                String netcardType = intent.getStringExtra("netcardType");
                CCTVSettingOnline.this.netCardType = netcardType;
                if (DeviceUtils.is4gNetCard(netcardType)) {
                    UIUtils.setVisibility(findViewById(R.id.tv_net), true);
                    UIUtils.setVisibility(findViewById(R.id.cctv_setting_4G), true);
                }
                return true;
            }
        });
    }

    private void clickOSD() {
        Intent intent;
        // A PreviewVersion of exactly 1 picks the H82 screen and any other value picks the CCTV
        // one; the image, video and alarm handlers use the same rule.
        if (mDeviceInfo.PreviewVersion == 1) {
            intent = new Intent(mContext, H82OsdActivity.class);
        } else {
            intent = new Intent(mContext, CCTVOsdActivity.class);
        }
        intent.putExtra("did", mDid);
        mContext.startActivity(intent);
    }

    /**
     * 图像参数
     */
    private void clickImageParams() {
        Intent intent1;
        if (mDeviceInfo.PreviewVersion == 1) {
            intent1 = new Intent(mContext, H82ImageActivity.class);
        } else {
            intent1 = new Intent(mContext, CCTVImageActivity.class);
        }
        intent1.putExtra("did", mDid);
        mContext.startActivity(intent1);
    }

    /**
     * 一键告警
     */
    private void clickOneKeyAlarm() {
        Intent intent = new Intent(mContext, CCTVOneKeyAlarmActivity.class);
        intent.putExtra("did", mDid);
        mContext.startActivity(intent);
    }

    /**
     * 音频设置
     */
    private void clickAudioSetting() {
        Intent intent2 = new Intent(mContext, CCTVAudioActivity.class);
        intent2.putExtra("did", mDid);
        mContext.startActivity(intent2);
    }

    /**
     * 视频设置
     */
    private void clickVideoSetting() {
        Intent intent3;
        if (mDeviceInfo.PreviewVersion == 1) {
            intent3 = new Intent(mContext, H82VideoActivity.class);
        } else {
            intent3 = new Intent(mContext, CCTVVideoActivity.class);
        }
        intent3.putExtra("did", mDid);
        mContext.startActivity(intent3);
    }

    /**
     * 消息提醒
     */
    private void checkMsgStatus(boolean jump) {
        // When ObsHttp reports no push root, both the silent prefetch and the tap do nothing at
        // all.
        if (ObsHttp.isObsPushRootEmpty()) return;

        // A known status skips the network call and goes straight to the navigation decision.
        if (!TextUtils.isEmpty(buyStatus)) {
            handleJumpByMsgStatus(jump);
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("did", mDid);
        // Both success and failure end in handleJumpByMsgStatus. After a failure buyStatus is
        // still empty, so a tap falls through to the push settings screen rather than the purchase
        // page.
        EasyCallBack callback = new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                BaseBean<ObsPushBuyInfo> baseBean = EasyGson.fromJsonObject(response, ObsPushBuyInfo.class);
                if (baseBean != null) {
                    ObsPushBuyInfo obsPushBuyInfo = baseBean.getData();
                    if (obsPushBuyInfo != null) {
                        buyStatus = obsPushBuyInfo.buyStatus;
                    }
                }
                handleJumpByMsgStatus(jump);
            }

            @Override
            public boolean onFail(int code, String msg) {
                handleJumpByMsgStatus(jump);
                return true;
            }
        };
        // The status path is appended to ObsHttp's push-sale base, and the device id is the only
        // request parameter.
        String urlPost = ObsHttp.getObsPushSaleUrl("/api/v2/order/get-device-now-status");
        MsgHttp.getInstance().get(mContext, urlPost, params, callback);
    }

    private void handleJumpByMsgStatus(boolean jump) {
        // Only taps pass jump as true; the prefetch from initView returns here after the status is
        // stored.
        if (!jump) return;
        //NOCOMBO 没有购买套餐,跳转至购买界面
        if ("NOCOMBO".equals(buyStatus)) {
            Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
            intent.putExtra("did", mDid);
            // OBS_TYPE starts at 0 and becomes 4 when HistoryOpenAiManager reports AI was opened
            // for this device, because the second putExtra replaces the first under the same key.
            intent.putExtra("OBS_TYPE", 0);
            intent.putExtra("isObsPush", true);
            if (HistoryOpenAiManager.getInstance().getHistoryOpenAi(mDid)) {
                intent.putExtra("OBS_TYPE", 4);
            }
            // When hosted by CCTVSettingActivity, the page is started for a result with request
            // code 131, so that activity's onActivityResult receives it on return; any other
            // context gets a plain start.
            if (mContext instanceof CCTVSettingActivity){
                ((CCTVSettingActivity)mContext).startActivityForResult(intent, 131);
            }else {
                mContext.startActivity(intent);
            }

        } else {
            //已经购买套餐
            Intent intent = new Intent(mContext, DeviceObsPushSettingActivity.class);
            intent.putExtra("did", mDid);
            mContext.startActivity(intent);
        }
    }

    /**
     * sdcard 管理
     */
    private void clickSdcard() {
        Intent sd = new Intent(mContext, CCTVSDCardRecordActivity.class);
        sd.putExtra("did", mDid);
        mContext.startActivity(sd);
    }

    /**
     * 报警设置
     */
    private void clickAlarmSetting() {
        Intent intent4;
        if (mDeviceInfo.PreviewVersion == 1) {
            intent4 = new Intent(mContext, H82AlarmSettingActivity.class);
        } else {
            intent4 = new Intent(mContext, CCTVAlarmSettingActivity.class);
        }
        intent4.putExtra("did", mDid);
        mContext.startActivity(intent4);
    }

    private void clickAiAlarmSetting() {
        Intent intent = new Intent(mContext, CCTVAiManagerActivity.class);
        intent.putExtra("did", mDid);
        mContext.startActivity(intent);
    }

    /**
     * 4G
     */
    private void click4G() {
        Intent intent = new Intent(mContext, CCTVNetwork4GActivity.class);
        intent.putExtra("did", mDid);
        mContext.startActivity(intent);
    }


    /**
     * 设备信息
     */
    private void clickDeviceInfo() {
        Intent configIntent = new Intent(mContext, CCTVDeviceConfigActivity.class);
        configIntent.putExtra("did", mDid);
        // Requires mContext to be a CCTVSettingActivity to read position, as do clickFtp,
        // clickUpgrade, clickMore and the reboot and reset callbacks. The same config screen
        // serves device info here and FTP in clickFtp, told apart by the tag extra ("tag_info"
        // versus "tag_ftp").
        configIntent.putExtra("position", ((CCTVSettingActivity) mContext).position);
        configIntent.putExtra("tag", "tag_info");
        mContext.startActivity(configIntent);
    }

    /**
     * 时间设置
     */
    private void clickTimeSetting() {
        TimeSettingActivity.Companion.jump(mContext, mDid);
    }

    /**
     * ftp
     */
    private void clickFtp() {
        Intent ftpIntent = new Intent(mContext, CCTVDeviceConfigActivity.class);
        ftpIntent.putExtra("did", mDid);
        ftpIntent.putExtra("position", ((CCTVSettingActivity) mContext).position);
        ftpIntent.putExtra("tag", "tag_ftp");
        mContext.startActivity(ftpIntent);
    }

    /**
     * 升级
     */
    private void clickUpgrade() {
        // The application-wide download flag blocks opening the upgrade screen while firmware is
        // being fetched and shows a toast instead.
        if (MyApplication.isDown) {
            ToastUtil.showToast(mContext.getString(R.string.firmware_upgrading));
            return;
        }
        // Until the hosting activity has finished its upgrade check, the tap is ignored without
        // any message.
        if (!((CCTVSettingActivity) mContext).isUpgradeInit) return;

        Intent intent = new Intent(mContext, CCTVUpgradeActivity.class);
        intent.putExtra("did", mDid);
        // Forwards the activity's upgrade check results, so the upgrade screen relies on them
        // being set by the time isUpgradeInit is true.
        intent.putExtra("mHasUpgrade", ((CCTVSettingActivity) mContext).mHasUpgrade);
        intent.putExtra("mUpdateFirmware", ((CCTVSettingActivity) mContext).mUpdateFirmware);
        mContext.startActivity(intent);
    }

    /**
     * 设备重启
     */
    private void clickReboot() {
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setTitle(mContext.getString(R.string.restart_camera_tips));
        dialog.setShowTitle(true);
        dialog.setShowContent(false);
        dialog.setCancelColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog customDialog) {
                customDialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog customDialog) {
                // The confirm dialog is closed before the activity's progress dialog is shown;
                // that progress dialog stays up until the reboot reply or the timeout closes it.
                customDialog.dismiss();
                ((CCTVSettingActivity) mContext).showCommonDialog();
                new CmdReboot(mCmdManager).putDeviceReboot(mDid, new ResponseStatusCallback() {
                    @Override
                    public boolean onSuccess(RESPONSESTATUS status, Intent intent) {
                        ((CCTVSettingActivity) mContext).dismissCommonDialog();
                        // Status code "0" counts as success; any other code, like a timeout, shows
                        // the reboot error toast.
                        if ("0".equals(status.statusCode)) {
                            ToastUtil.showToast(mContext, mContext.getString(R.string.dev_reboot_success));
                        } else {
                            ToastUtil.showToast(mContext, mContext.getString(R.string.dev_reboot_error));
                        }
                        return true;
                    }

                    @Override
                    protected void onTimeOut() {
                        ((CCTVSettingActivity) mContext).dismissCommonDialog();
                        ToastUtil.showToast(mContext, mContext.getString(R.string.dev_reboot_error));
                        // The base timeout handling runs after the progress dialog is closed and
                        // the error toast is shown.
                        super.onTimeOut();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * 恢复出厂值
     */
    private void clickRecovery() {
        LinkCustomAlertDialog.Builder builder = new LinkCustomAlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.link_doorbell_setting_restore_title));
        builder.setMessage(mContext.getString(R.string.reset_default_tips));
        builder.setTvMessage(mContext.getResources().getColor(R.color.text_color_5E6168));
        builder.setCancelColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The reset command is sent as soon as OK is tapped, and its reply is handled like
                // the reboot reply, with "0" meaning success.
                new CmdFactoryDefault(mCmdManager).putDeviceDefault(mDid, new ResponseStatusCallback() {
                    @Override
                    public boolean onSuccess(RESPONSESTATUS status, Intent intent) {
                        ((CCTVSettingActivity) mContext).dismissCommonDialog();
                        if ("0".equals(status.statusCode)) {
                            ToastUtil.showToast(mContext, mContext.getString(R.string.dev_resume_default_succ));
                        } else {
                            ToastUtil.showToast(mContext, mContext.getString(R.string.dev_resume_default_error));
                        }
                        return true;
                    }

                    @Override
                    protected void onTimeOut() {
                        ((CCTVSettingActivity) mContext).dismissCommonDialog();
                        // A timeout reports the same error as a non-zero status code.
                        ToastUtil.showToast(mContext, mContext.getString(R.string.dev_resume_default_error));
                        super.onTimeOut();
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        LinkCustomAlertDialog dialog = builder.create();
        // setCancelable(false) after show means back presses and outside taps do not close the
        // dialog; only OK or Cancel dismisses it.
        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * 更多设置
     */
    private void clickMore() {
        Intent intentMore = new Intent(mContext, CCTVMoreSettingActivity.class);
        intentMore.putExtra("did", mDid);
        // If the netcard query in initShow has not returned yet, this extra is null.
        intentMore.putExtra("netcardType", netCardType);
        intentMore.putExtra("position", ((CCTVSettingActivity) mContext).position);
        mContext.startActivity(intentMore);
    }
}
