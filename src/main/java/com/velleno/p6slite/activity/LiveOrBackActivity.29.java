package com.velleno.p6slite.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.intercom.CmdIntercom;
import com.velleno.p6slite.cmd.pictures.CmdMotionDetect;
import com.velleno.p6slite.cmd.system.CmdIntelligentTrack;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.control.MandatoryReminderControl;
import com.velleno.p6slite.dialog.CustomTipsDialog;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.controller.UpgradeController;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.intercom.IntercomMode;
import com.velleno.p6slite.model.obsreturn.OBS_PREFIX;
import com.velleno.p6slite.model.obsreturn.OBS_STATUS;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.MoveTrack;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.CloudAdPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CommonFullDialog;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener, P2POfflineListener, ReConnectManager.LiveDisconnectListener {
    protected Handler mCmdHandler;
    protected CmdManager mCmdManager;
    public DeviceInfo curDeviceInfo;
    private BaseLandSpaceViewControl     landSpaceViewControl;
    private CloudAdPopupWindow      cloudAdPop;
    private Context                         mContext;
    private View                            mRoot;
    private ImageView                       ivMotion, ivPeople;
    private int                             mLastPosition;
    public Dialog                           mCommonDialog;
    private SharedPreferences session;
    private int                             cloudModeClick = 0;
    private long                            lastCloudClickTime = 0L;   //最近一次点击cloud模式的时间
    protected boolean    enableOfflineProcess;
    boolean                                 isPlayBack = false;
    private Dialog                          exitDialog;
    private MoveTrack                       moveTrack;
    private DEV_CAP                         cap;
    public     boolean                      fullDuplexCfgMode = false;
    public int selectPlayback;

    private void getIntercomMode() {
        CmdIntercom intercom = new CmdIntercom(mCmdManager);
        intercom.getIntercomMode(curDeviceInfo.getDid(), new CmdSerialCallback() {
            @Override
            protected boolean onResult(String resp, Intent intent) {
                IntercomMode intercomMode = ModelConverter.convertXml(resp, IntercomMode.class);
                if (intercomMode != null && "FullDuplex".equals(com.velleno.p6slite.model.intercom.IntercomMode)) {
                    fullDuplexCfgMode = true;
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    private void putMotion() {
        if(moveTrack == null) {
            return;
        }
        String xml = PutXMLString.putMoveTrack(moveTrack);
        CmdMotionDetect cmdMotionDetect = new CmdMotionDetect(mCmdManager);
        cmdMotionDetect.putMotionDetectV1ByCmdId(curDeviceInfo.getDid(), 1, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS mResponseStatus, Intent response) {
                exitDialog.dismiss();
                // The state is read before toggling. The icons flip only when the device returns
                // statusCode "0", and the toast names the direction attempted.
                boolean oldSelected = isMotionTrackSelect();
                if ("0".equals(mResponseStatus.statusCode)) {
                    setMotionTrackSelect(!oldSelected);
                    if (!oldSelected) {
                        showToast(R.string.open_move_detect_success);
                    } else {
                        showToast(R.string.close_move_detect_success);
                    }
                } else {
                    if (!oldSelected) {
                        showToast(R.string.open_move_detect_failed);
                    } else {
                        showToast(R.string.close_move_detect_failed);
                    }
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS mResponseStatus, Intent response) {
                exitDialog.dismiss();
                // On failure nothing changes; the toast reflects the direction implied by the
                // current selection.
                if(!isMotionTrackSelect()) {
                    showToast(R.string.open_move_detect_failed);
                }else{
                    showToast(R.string.close_move_detect_failed);
                }
            }
        });
    }

    private void getMotionTrack() {
        // When the capability hides preview buttons, the motion settings are not fetched and the
        // icon is not shown.
        if(cap != null && cap.PreviewHideButton) {
            return;
        }
        showMotionTrack();
        CmdMotionDetect cmdMotionDetect = new CmdMotionDetect(mCmdManager);
        cmdMotionDetect.getMotionDetectV1ByCmdId(curDeviceInfo.did, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String resp, Intent response) {
                // The parsed config is cached for putMotion, which does nothing until a fetch
                // succeeds.
                moveTrack = XmlUtils.parseMoveTrack(resp);
                if (moveTrack != null) {
                    setMotionTrackSelect(moveTrack.enable);
                }
                return true;
            }
        });
    }

    private void showMotionTrack() {
        if(cap != null && cap.PreviewHideButton) {
            return;
        }
        // The motion icon appears only in live view, never in playback, and only when the
        // capability reports MotionTrack.
        if(cap != null && cap.MotionTrack && !isPlayBack) {
            ivMotion.setVisibility(View.VISIBLE);
            landSpaceViewControl.setVisibility(R.id.land_liveview_motion_iv, View.VISIBLE);
        }
    }

    private void setMotionTrackSelect(boolean flag) {
        // The portrait and landscape icons are always written together so they stay in sync.
        ivMotion.setSelected(flag);
        landSpaceViewControl.setSelected(R.id.land_liveview_motion_iv, flag);
    }

    private boolean isMotionTrackSelect() {
        // The feature counts as on if either the portrait or the landscape icon is selected.
        return ivMotion.isSelected() || landSpaceViewControl.isSelected(R.id.land_liveview_motion_iv);
    }

    private boolean isUpgradeInit;  //是否初始化
    private boolean mHasUpgrade;    //是否有升级
    private String myDate;          //升级当日日期

    private void initUpgradeInfo() {
        mUpgradeController = new UpgradeController(mContext, curDeviceInfo.getDid(), curDeviceInfo, mCmdManager, mCmdHandler);
        mUpgradeController.initFirmwareUpdate();
        mUpgradeController.setCheckUpgradeCallback(new UpgradeController.CheckUpgradeCallback() {
            @Override
            public void onUpgrade(boolean hasUpgrade, String did) {
                new MandatoryReminderControl(LiveOrBackActivity.this, curDeviceInfo.getDid(), new MandatoryReminderControl.OnUpgradeNotifyListener() {
                    @Override
                    public void onUpgradeNotify(boolean mHasUpgrade) {
                        if(mHasUpgrade) {
                            mUpgradeController.clickUpgrade();
                        } else if(curDeviceInfo == null || !curDeviceInfo.isShakingHead || !checkVersion(curVersion)
                                || (!TextUtils.isEmpty(curModel) && !Pattern.matches(".*[sS]83[46].*", curModel))
                                || LanguageTypeUtils.initLanguageActivity(LiveOrBackActivity.this) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
                            isUpgradeInit = true;
                            // The callback parameter shadows the field, so the field is written
                            // through LiveOrBackActivity.this with the checker's hasUpgrade.
                            LiveOrBackActivity.this.mHasUpgrade = hasUpgrade;
                            LiveOrBackActivity.this.curDeviceInfo.isCloudUpgrade = LiveOrBackActivity.this.mHasUpgrade;
                            // Locale.ENGLISH keeps the digits ASCII, so the stored day string
                            // compares equal whatever the device locale.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                            myDate = sdf.format(new Date());
                            // The per-device key did + "_updateTime" holds the last day a prompt
                            // was shown, so the prompt appears at most once per calendar day.
                            String upGradeTime = session.getString(curDeviceInfo.getDid()+"_updateTime", "");
                            try {
                                if(TextUtils.isEmpty(upGradeTime) || !myDate.equals(upGradeTime)) {
                                    // That exact firmware version string on an S5D model forces
                                    // the prompt without asking isShowUpdate. The day is stored
                                    // before clickUpgrade either way.
                                    if("1.3.0-20220811Z1S".equalsIgnoreCase(curVersion) && !TextUtils.isEmpty(curModel) && curModel.contains("S5D")) {
                                        session.edit().putString(curDeviceInfo.getDid()+"_updateTime", myDate).apply();
                                        mUpgradeController.clickUpgrade();
                                    }else if(isShowUpdate()) {
                                        session.edit().putString(curDeviceInfo.getDid()+"_updateTime", myDate).apply();
                                        mUpgradeController.clickUpgrade();
                                    }
                                }
                            } catch(Exception ignored) {
                            }
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                finish();
            }
        });
    }

    protected void setIntelligentTrack(IntelligentTrackInfo mIntelligentTrackInfo) {
        if(mIntelligentTrackInfo != null) {
            String xml = PutXMLString.putIntelligentTrackXML(mIntelligentTrackInfo);
            CmdIntelligentTrack cmdIntelligentTrack = new CmdIntelligentTrack(mCmdManager);
            cmdIntelligentTrack.setIntelligentTrack(curDeviceInfo.getDid(), xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS mResponseStatus, Intent response) {
                    exitDialog.dismiss();
                    if("0".equals(mResponseStatus.statusCode)) {
                        // The toggle direction is taken from the icon state when the response
                        // arrives. Both icons flip together only on statusCode "0".
                        if(ivPeople.isSelected() || landSpaceViewControl.isSelected(R.id.land_liveview_people_iv)) {
                            showToast(R.string.close_people_detect_success);
                            ivPeople.setSelected(false);
                            landSpaceViewControl.setSelected(R.id.land_liveview_people_iv, false);
                        } else {
                            showToast(R.string.open_people_detect_success);
                            ivPeople.setSelected(true);
                            landSpaceViewControl.setSelected(R.id.land_liveview_people_iv, true);
                        }
                    } else {
                        if(ivPeople.isSelected() || landSpaceViewControl.isSelected(R.id.land_liveview_people_iv)) {
                            showToast(R.string.close_people_detect_failed);
                        } else {
                            showToast(R.string.open_people_detect_failed);
                        }
                        showToast(R.string.modify_fail);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS mResponseStatus, Intent response) {
                    exitDialog.dismiss();
                    if(ivPeople.isSelected() || landSpaceViewControl.isSelected(R.id.land_liveview_people_iv)) {
                        showToast(R.string.close_people_detect_failed);
                    } else {
                        showToast(R.string.open_people_detect_failed);
                    }
                    showToast(R.string.modify_fail);
                }
            });
        }
    }

    @Override
    public void showCommonDialog() {
        showCommonDialog(true);
    }

    @Override
    public void showCommonDialog(boolean cancelable) {
        // The dialog is built once and reused. Only the cancelable flag is reapplied on later
        // calls, so the most recent caller decides whether back can dismiss it.
        if(mCommonDialog == null) {
            mCommonDialog = new Dialog(mContext, R.style.CommonDialogStyle);
            mCommonDialog.setContentView(R.layout.dialog_layout);
            mCommonDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            mCommonDialog.setCancelable(cancelable);
            mCommonDialog.setOwnerActivity(this);
        }else {
            mCommonDialog.setCancelable(cancelable);
        }
        Activity activity = mCommonDialog.getOwnerActivity();
        // Showing a dialog whose owner activity is finishing or destroyed throws a
        // BadTokenException, so the show is skipped in that case.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            mCommonDialog.show();
        }
    }

    @Override
    public void dismissCommonDialog() {
        if(mCommonDialog != null && mCommonDialog.isShowing()) {
            mCommonDialog.dismiss();
        }
    }

    /**
     * 连续点击5次后显示云存储状态
     */
    private void handleDeviceCloudStatusClick() {
        if (isLoginLocalDoubleClick()) {
            cloudModeClick++;
            // obsHasError 0 means normal and 1 means idle; any other non-negative value is an
            // error. A negative value, or no obs_status, shows nothing but still resets the count.
            if (cloudModeClick == 5) {
                if(obsHasError >= 0 && obs_status != null) {
                    String title = null;
                    if(obsHasError == 0) {
                        title = getString(R.string.obs_store_normal);
                    } else if(obsHasError == 1) {
                        title = getString(R.string.obs_store_idel);
                    }else{
                        title = getString(R.string.obs_store_error);
                    }
                    new AlertDialog.Builder(this)
                            .setTitle(title)
                            .setCancelable(false)
                            .setMessage(getString(R.string.obs_store_code) + ":" + obs_status.ErrorCode)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                cloudModeClick = 0;
            }
        } else {
            // A click that is not part of a quick series starts a new count at one, so five quick
            // clicks in a row are needed.
            cloudModeClick = 1;
            lastCloudClickTime = 0;
        }
        LogUtils.e("LiveOrBackActivity", "click:" + cloudModeClick);
    }

    private boolean firstSDPlayback = false, enableCloudPop;

    private void handleCloudPop() {
        if(firstSDPlayback && DeviceUtils.getSupportCloud(curDeviceInfo)
                && DeviceUtils.enableBuyCloudInPlayback(curDeviceInfo)) {
            // The popup is delayed unless enableCloudPop is set. firstSDPlayback is cleared
            // afterwards, so this check runs once per time it is set.
            showCloudPop(!enableCloudPop, curDeviceInfo.did);
        }
        firstSDPlayback = false;
    }

    private void showCloudPop(boolean delay, String did) {
        long nowTime = System.currentTimeMillis();
        // The first show per device always passes, since the stored default is 0. After that the
        // popup appears at most once per 60000 ms (one minute) per device, and the time is
        // recorded before showing.
        long lastTime = session.getLong("KEY_CLOUD_POP"+did, 0L);
        long deltaTime = System.currentTimeMillis() - lastTime;
        if(deltaTime < 60000) {
            return;
        }
        session.edit().putLong("KEY_CLOUD_POP"+did, nowTime).apply();
        cloudAdPop = new CloudAdPopupWindow(this, mRoot, did);
        cloudAdPop.show(delay);
        cloudAdPop.setListener(new CloudAdPopupWindow.CloudAdPopListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(LiveOrBackActivity.this, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", curDeviceInfo.getDid());
                intent.putExtra("OBS_NEXT", 0);
                // The result of the cloud purchase page comes back with request code 999.
                startActivityForResult(intent, 999);
            }
        });
    }

    private String curVersion, curModel, mNetType;
    private UpgradeController                    mUpgradeController;
    private int previewLiveTime;
    private Timer previewTimer;    //4g流量卡联机时间限制


    private void getDeviceNetCardInfo(Intent intent) {
        String deviceId = intent.getStringExtra("DID");
        // Net card broadcasts for other devices are ignored.
        if(deviceId.equals(curDeviceInfo.getDid())) {
            String netType = intent.getStringExtra("netcardType");
            if(DeviceUtils.is4gNetCard(netType)) {
                mNetType = netType;
                DevicesManage.getInstance().set4GLive(true);
                if (DeviceUtils.isCCTV4gPlay(curDeviceInfo)) {
                    DevicesManage.getInstance().setCctv4GLive(true);
                }
            }else {
                // "false" marks a non-4G card; no time limit is set up for it.
                mNetType = "false";
                return;
            }
            //若使用4g联机，设置预览时间限制
            previewLiveTime = OBS_PREFIX.checkBestPreviewTime(curDeviceInfo);
            if (previewLiveTime > 0) {
                createPreviewTimer();
            }
        }
    }

    private void createPreviewTimer() {
        // Only one limit timer runs at a time. A cancelled Timer cannot be rescheduled, so a new
        // one is created each time.
        if(previewTimer != null) {
            previewTimer.cancel();
        }
        previewTimer = new Timer();
        previewTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer's background thread. on4gPlayLimitTime posts the
                // release to the UI thread before the dialog is posted, so the stream is released
                // first.
                on4gPlayLimitTime();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show4gLimitDialog();
                    }
                });
            }
        }, previewLiveTime * 60 * 1000);  //一次回调
    }

    private void canclePreveiwTimer() {
        if(previewTimer != null) {
            previewTimer.cancel();
        }
    }

    private void when4gLiveOffline() {
        // Going offline stops the pending limit and removes any limit dialog already shown.
        canclePreveiwTimer();
        if(_4glimitDialog != null && _4glimitDialog.isShowing()) {
            _4glimitDialog.dismiss();
        }
    }

    private void on4gPlayLimitTime() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mLastPosition 0 releases the live stream. Otherwise playback is released only
                // when selectPlayback is 1.
                if(mLastPosition == 0) {
                    releaseWhenDisconnect();
                } else if(selectPlayback == 1) {
                    releaseBackWhenLimit();
                }
            }
        });
    }

    private CustomDialogFullScreen _4glimitDialog;
    private CustomDialogFullScreen dialog;

    private int obsHasError;
    private OBS_STATUS obs_status;

    public void initConstantElecOfflineCallback() {
        // isReconnInit records that the reconnect receiver and the disconnect and stream-offline
        // listeners were registered here.
        isReconnInit = true;
        enableOfflineProcess = true;
        cmdManagerForRecoo.regReceiver(this, ReConnectManager.ACTIONS);
        ReConnectManager.getInstance().setmLiveDisconnectListener(this);
        DevicesManage.getInstance().regStreamOfflineListener(curDeviceInfo.getDid(), this);
    }

    private boolean isReconnInit;
    private CmdManager cmdManagerForRecoo;
    Runnable run;

    private CommonFullDialog timeDialog;

    private void showConnTimeDialog(int times) {
        // The dialog is created once; later calls only refresh the attempt counter text, shown
        // against a fixed total of 30.
        if (timeDialog == null) {
            timeDialog = new CommonFullDialog(mContext, R.style.CommonDialogStyle, R.layout.dialog_live_reconn);
            timeDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            timeDialog.setCancelable(true);
            timeDialog.setCanceledOnTouchOutside(false);
            timeDialog.setOwnerActivity(this);
            // The key listener consumes every key, back included, so neither keys nor outside
            // touches close the reconnect dialog.
            timeDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> true);
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the activity behind it
            // while it stays open.
            timeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            timeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }
        if (!timeDialog.isShowing()) {
            timeDialog.show();
        }
        TextView tvTime = timeDialog.findViewById(R.id.progress_tv);
        tvTime.setText(mContext.getString(R.string.ctxReconnect) + "(" + times + "/30)");
    }

    private void showFailedDialog() {
        CustomTipsDialog dialog = new CustomTipsDialog(mContext);
        dialog.setTitle(mContext.getString(R.string.link_dialog_Unfortunately));
        dialog.setContent(mContext.getString(R.string.reconn_fail));
        // With cancel hidden, confirming is the only way out, and it closes the activity.
        dialog.setConfirm(mContext.getString(R.string.ok));
        dialog.setShowCancel(false);
        dialog.setListener(new CustomTipsDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomTipsDialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
