/*
 * Drives the settings panel for one purchased AI algorithm on a device. It reads the algorithm's
 * order and config from the mall server, mirrors its enable state and running status into shared
 * views, and writes enable changes back to the device. The flow starts in initData, which fills
 * per-type order ids and calls getAlgoConfig; the server reply reaches setView, which hands the
 * data to the subclass through setData and then updates the switch, validity, due date and renewal
 * views. Device reads and writes go through CmdAlgoCustom and CmdAlarm callbacks on mCmdHandler,
 * several of which retry with per-request counters. State such as algoMallEnableConfigInfo, the
 * cached package info and the isGetPkg and updateTag flags is shared between callbacks, so later
 * calls rely on values that earlier ones stored.
 */
package com.velleno.p6slite.mall.controller;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.CmdAlarm;
import com.velleno.p6slite.cmd.callback.CmdGetStatusCallback;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.interfaces.algo.AlgoAddDeviceCallback;
import com.velleno.p6slite.http.interfaces.algo.AlgoCallback;
import com.velleno.p6slite.http.manager.AlgoApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.activity.AiAlgorithmActivity;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AiAlgoInfo;
import com.velleno.p6slite.mall.model.AlgoConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallAISubProcessStatusInfo;
import com.velleno.p6slite.mall.model.AlgoMallEnableConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallFaceRecognitionInfo;
import com.velleno.p6slite.mall.model.AlgoMallFallDetectInfo;
import com.velleno.p6slite.mall.model.AlgoMallFireDetectInfo;
import com.velleno.p6slite.mall.model.AlgoMallPetIdentifyInfo;
import com.velleno.p6slite.mall.model.AlgoMallPkgInfo;
import com.velleno.p6slite.mall.model.BaseControllerModel;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

/**
 * Subclasses supply getEnable, whose value is applied to the views after the enable config is
 * read, and setData, which receives the server config first in setView. The base class owns the
 * shared views and the device and server traffic.
 */
public abstract class BaseMallController2 extends BaseController {
    protected SwitchView switchEnable;

    public TextView tvVersion;
    public View viewUpdate;

    public TextView tvValidTime;
    public TextView tvDueTime;
    public TextView tvRenewFlag;
    protected ImageView ivRenewFlag;

    protected ArrowView arrowFaceManagement;
    protected ArrowView arrowSetting;

    protected LinearLayout llSubProcessStatus;
    protected ImageView ivAlgorithmStatus;
    public TextView tvAlgorithmStatus;


    /**
     * Parsed device replies; each stays null until its read succeeds, and
     * getAlgoMallAISubProcessStatus treats a null entry for the current type as config not loaded
     * yet and calls getConfig.
     */
    public AlgoMallFallDetectInfo algoMallFallDetectInfo;
    public AlgoMallPetIdentifyInfo algoMallPetIdentifyInfo;
    public AlgoMallFaceRecognitionInfo algoMallFaceRecognitionInfo;
    public AlgoMallEnableConfigInfo algoMallEnableConfigInfo;
    public AlgoMallFireDetectInfo algoMallFireDetectInfo;
    public AlgoMallAISubProcessStatusInfo algoMallAISubProcessStatusInfo;
    /**
     * Cached package info from getAlgoMallPkgInfo; setView and setEnable reuse it once isGetPkg is
     * true, and it may still be null if the read failed.
     */
    private AlgoMallPkgInfo algoMallPkgInfo;

    /**
     * Order id passed in through the model and sent with getAlgoConfig; the per-type ids below
     * come from mAiAlgoInfo instead.
     */
    protected long orderAggreId;

    //火焰识别的id
    protected long fireOrderAggreId = -1;
    /**
     * Per-type order ids filled by initOrderAggreId from each type's first order; updateAllOpen
     * and getAllAlgoState skip a type whose id equals -1.
     */
    protected long petOrderAggreId;
    protected long fallOrderAggreId;
    protected long faceOrderAggreId;
    /**
     * Chooses the device protocol: true routes enable reads and writes through the combined
     * enable-config command, false through the per-type detail reads and the putConfig hook.
     */
    protected boolean interfaceV1 = false;
    protected DeviceInfo mDeviceInfo;
    protected String algoType;
    protected AiAlgoInfo mAiAlgoInfo;

    /**
     * Retry counters for the per-type reads; each starts at 1, getAllAlgoState resets them, and a
     * read retries while its counter is at most 3, so one round makes at most three retries and
     * four requests.
     */
    private int faceTimes = 1;
    private int fallTimes = 1;
    private int petTimes = 1;
    /**
     * Set once getPolygonConfig finishes in any way, so callers can tell the read is over;
     * peopleDetect holds the parsed flag only when that read succeeded.
     */
    public boolean isGetPeopleDetect;
    private PolygonConfig mPolygonConfig;
    public boolean peopleDetect;
    public OnSetStatus onSetStatusClickListener;

    /**
     * True until the first enable-config read completes or fails; that first read waits 10 s
     * instead of 3 s, and onFailed does not retry it.
     */
    private boolean isFirst = true;
    /**
     * Retry counter for getAlgoMallEnableConfig after the first read; getAllAlgoState resets it to
     * 1.
     */
    private int enableTimes = 1;
    /**
     * Becomes true after any outcome of getAlgoMallPkgInfo, so the package is requested only while
     * it is still false; later checks reuse algoMallPkgInfo.
     */
    public boolean isGetPkg = false;
    /**
     * Latest version reported by the server, stored in setView; while it is empty the package read
     * and version check are skipped.
     */
    private String maxVersion = "";
    /**
     * Set to true by checkVersion when the installed package is older; from then on setEnable
     * shows viewUpdate whenever the algorithm is enabled.
     */
    public boolean updateTag = false;

    protected abstract boolean getEnable();

    protected abstract void setData(AlgoConfigInfo.DataBean data);


    /**
     * Invoked by getDeviceState only when the device reports channel 1, the online case.
     */
    public interface DeviceStateCallback {
        void onLine();
    }

    /**
     * Copies the order id, algorithm type and purchased algorithm list from the model and looks up
     * the device by mDid. initData reads mDeviceInfo without a null check, so the device must be
     * in FList by then.
     */
    public BaseMallController2(BaseControllerModel model, View view) {
        super(model, view);
        orderAggreId = model.orderAggreId;
        algoType = model.algoType;
        mAiAlgoInfo = model.mAiAlgoInfo;
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
    }

    /**
     * arrowFaceManagement may be missing from a layout, which is why setEnable null-checks it; the
     * other views are used without checks.
     */
    @Override
    protected void initView() {
        switchEnable = findViewById(R.id.switch_enable);
        tvVersion = findViewById(R.id.tv_version);
        viewUpdate = findViewById(R.id.view_update);

        tvValidTime = findViewById(R.id.tv_validTime);
        tvDueTime = findViewById(R.id.tv_dueTime);
        tvRenewFlag = findViewById(R.id.tv_renewFlag);
        ivRenewFlag = findViewById(R.id.iv_renewFlag);

        arrowSetting = findViewById(R.id.arrow_setting);
        arrowFaceManagement = findViewById(R.id.arrow_face_management);

        llSubProcessStatus = findViewById(R.id.ll_sub_process_status);
        ivAlgorithmStatus = findViewById(R.id.iv_algorithm_status);
        tvAlgorithmStatus = findViewById(R.id.tv_algorithm_status);

    }

    @Override
    protected void initData() {
        // Boolean.parseBoolean returns true only for "true" in any letter case, so any other text
        // leaves interfaceV1 false.
        if (!TextUtils.isEmpty(mDeviceInfo.interfaceV1)) {
            try {
                interfaceV1 = Boolean.parseBoolean(mDeviceInfo.interfaceV1);
            } catch (Exception e) {
            }
        }
        // The per-type ids are filled before the server request so that later callbacks such as
        // updateAllOpen can use them.
        initOrderAggreId();
        getAlgoConfig(algoType, orderAggreId);
    }

    /**
     * Takes the first order of each available algorithm and stores its id by type. Entries with a
     * null or empty order list are skipped, unknown types are ignored, and a later entry of the
     * same type overwrites an earlier one. With mAiAlgoInfo null, every id keeps its initial
     * value.
     */
    private void initOrderAggreId() {
        if (mAiAlgoInfo != null) {
            for (AiAlgoInfo.AvailableBean available : mAiAlgoInfo.data.available) {
                if (available.orderList == null || available.orderList.size() < 1) {
                    continue;
                }
                AiAlgoInfo.OrderBean orderBean = available.orderList.get(0);
                if (available.orderList != null && available.orderList.size() > 0) {
                    if ("ANIMAL".equals(available.algoType)) {
                        //宠物识别
                        petOrderAggreId = orderBean.orderAggreId;
                    } else if ("TUMBLE".equals(available.algoType)) {
                        //跌倒检测
                        fallOrderAggreId = orderBean.orderAggreId;
                    } else if ("FACE".equals(available.algoType)) {
                        //人脸识别
                        faceOrderAggreId = orderBean.orderAggreId;
                    } else if ("FLAME".equals(available.algoType)) {
                        //火焰识别
                        fireOrderAggreId = orderBean.orderAggreId;
                    }
                }
            }
        }
    }


    /**
     * 获取算法配置
     *
     * @param algoType     算法类型
     * @param orderAggreId 订单id
     */
    public void getAlgoConfig(String algoType, long orderAggreId) {
        // Without a mall root or a device record, no request is sent and no dialog is shown.
        if (ObsHttp.isMallRootEmpty() || mDeviceInfo == null) {
            return;
        }
        showCommonDialog();
        AlgoApi.getAlgoConfig(mContext, algoType, mDid, mDeviceInfo.deviceType, mDeviceInfo.chipID, orderAggreId, new AlgoAddDeviceCallback() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    // An empty or unparsable reply, or one without data, leaves the views
                    // untouched.
                    AlgoConfigInfo algoConfigInfo = EasyGson.fromJson(response, AlgoConfigInfo.class);
                    if (algoConfigInfo != null && algoConfigInfo.data != null) {
                        BaseMallController2.this.setView(algoConfigInfo.data);
                    }
                }
            }

            @Override
            public boolean onFail(int code, String message) {
                // Failures are passed unchanged to the base callback's handling.
                return super.onFail(code, message);
            }
        });
    }

    /**
     * Order matters here: setData runs first for the subclass, and maxVersion is stored before
     * setEnable because setEnable reads it for its own version check.
     */
    public void setView(AlgoConfigInfo.DataBean dataBean) {
        setData(dataBean);
        if (!TextUtils.isEmpty(dataBean.deviceAlgoVersion)) {
            tvVersion.setText(dataBean.deviceAlgoVersion);
        }
        maxVersion = dataBean.maxVersion;

        setEnable(dataBean.openStatus);

        // The package is fetched once, and after that the cached info is compared again. Only an
        // open algorithm with a known maxVersion is checked.
        if (!isGetPkg && !TextUtils.isEmpty(maxVersion) && dataBean.openStatus) {
            getAlgoMallPkgInfo();
        } else if (isGetPkg && !TextUtils.isEmpty(maxVersion) && dataBean.openStatus) {
            checkVersion(algoMallPkgInfo);
        }

        // validTime is in minutes and 1440 minutes make a day. The integer division truncates, so
        // 4320 gives 3 and 2000 gives 1, while zero or a negative value shows 0.
        int day = dataBean.validTime <= 0 ? 0 : (int) (dataBean.validTime / 1440);

        tvValidTime.setText(day + mContext.getResources().getString(R.string.day));

        try {
            // The formatted date is read as year-month: a year after the cut-off year in the code,
            // or that year with a month above 10, shows the long-term label instead of the date.
            // Any parse error falls back to the plain formatted date.
            String dueTime = TimeUtils.getDualDate(dataBean.dueTime);
            String[] split = dueTime.split("-");
            if (Integer.parseInt(dueTime.substring(0, 4)) > 2026) {
                tvDueTime.setText(mContext.getResources().getString(R.string.algo_long_term_effectiveness));
            } else if (split != null && split.length > 1 &&
                    Integer.parseInt(dueTime.substring(0, 4)) == 2026 && Integer.parseInt(split[1]) > 10) {
                tvDueTime.setText(mContext.getResources().getString(R.string.algo_long_term_effectiveness));
            } else {
                tvDueTime.setText(dueTime);
            }
        } catch (Exception e) {
            tvDueTime.setText(TimeUtils.getDualDate(dataBean.dueTime));
        }

        // renewFlag true shows the renew-now text with its icon; false shows the auto-renewal text
        // and hides the icon.
        if (dataBean.renewFlag) {
            tvRenewFlag.setText(mContext.getResources().getString(R.string.renewal_obs_now));
            ivRenewFlag.setVisibility(View.VISIBLE);
        } else {
            tvRenewFlag.setText(mContext.getResources().getString(R.string.opened_automatic_renewal));
            ivRenewFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Calls the setFallEnable hook first, then syncs the switch. Enabling shows the setting
     * arrows, and the update badge only if updateTag is set; disabling hides them along with the
     * status row.
     */
    public void setEnable(boolean enable) {
        setFallEnable(enable);
        switchEnable.setChecked(enable);
        if (enable) {
            arrowSetting.setVisibility(View.VISIBLE);
            if (arrowFaceManagement != null) {
                arrowFaceManagement.setVisibility(View.VISIBLE);
            }
            if (updateTag) {
                viewUpdate.setVisibility(View.VISIBLE);
            }
        } else {
            arrowSetting.setVisibility(View.GONE);
            llSubProcessStatus.setVisibility(View.GONE);
            if (arrowFaceManagement != null) {
                arrowFaceManagement.setVisibility(View.GONE);
            }
            viewUpdate.setVisibility(View.GONE);
        }

        // The status row is refreshed from the last polled status only while the switch is on;
        // with no polled status the row keeps its current state.
        if (switchEnable.isChecked()) {
            if (algoMallAISubProcessStatusInfo != null) {
                setSubProcessStatus(algoMallAISubProcessStatusInfo);
            }
        }

        // Same package logic as in setView, but keyed on the enable value passed in.
        if (!isGetPkg && !TextUtils.isEmpty(maxVersion) && enable) {
            getAlgoMallPkgInfo();
        } else if (isGetPkg && !TextUtils.isEmpty(maxVersion) && enable) {
            checkVersion(algoMallPkgInfo);
        }
    }


    /**
     * Queries the device link state with a 15 s timeout. Channel 1 counts as online and runs the
     * callback; any other channel closes the dialog and shows an offline toast. In both cases, if
     * no status has been polled yet, one status read is sent and the 5 s poll starts.
     */
    public void getDeviceState(DeviceStateCallback callback) {
        final CmdConnect cmdConnect = new CmdConnect(mCmdManager);
        cmdConnect.getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler, 15000) {
            @Override
            protected boolean onComplete(String ID, int channelID, String result, Intent orgIntent) {
                if (1 == channelID) {
                    //在线
                    callback.onLine();
                } else {
                    dismissDialog();
                    showToast(mContext.getResources().getString(R.string.device_offline_config_tips));
                }

                if (algoMallAISubProcessStatusInfo == null) {
                    //定时监听getAlgoMallAISubProcessStatus
                    getAlgoMallAISubProcessStatus();
                    startRunnable();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // On timeout the callback is not invoked and polling does not start; only the
                // dialog is closed.
                super.onTimeOut();
                dismissDialog();
            }
        });
    }


    /**
     * Removing pending callbacks first keeps a single poll chain queued; the first run comes after
     * 5 s.
     */
    public void startRunnable() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 5000);
        }
    }

    /**
     * Reads the combined enable config, waiting 10 s on the first call and 3 s afterwards. On a
     * result it sends an empty status to the listener, reports every type's open flag to the
     * server and applies getEnable to the views. onSetStatusClickListener must be set before this
     * callback runs.
     */
    public void getAlgoMallEnableConfig() {
        long time = 3 * 1000;
        if (isFirst) {
            time = 10 * 1000;
        }
        CmdAlgoCustom cmdAlgo = new CmdAlgoCustom(mCmdManager);
        cmdAlgo.getAlgoMallEnableConfig(mDid, new CmdSerialCallback(mCmdHandler, time) {
            @Override
            protected boolean onResult(String xml, Intent orgIntent) {
                dismissCommonDialog();
                onSetStatusClickListener.onSetStatus("");
                algoMallEnableConfigInfo = ModelConverter.convertXml(xml, AlgoMallEnableConfigInfo.class);
                if (algoMallEnableConfigInfo != null) {
                    updateAllOpen();
                    setEnable(getEnable());
                }
                if (isFirst) {
                    isFirst = false;
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // onFailed runs before the base timeout handling, so any retry is queued from
                // inside this callback.
                onFailed();
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent orgIntent) {
                if (responseStatus != null) {
                    // The device's error code reaches the listener before the retry logic runs.
                    onSetStatusClickListener.onSetStatus(responseStatus.statusCode);
                }
                onFailed();
                return super.onResponseStatus(responseStatus, orgIntent);
            }
        });
    }


    /**
     * Needs algoMallEnableConfigInfo to be non-null. For each type whose order id is not -1, the
     * device's flag for that type is reported to the server under that order.
     */
    private void updateAllOpen() {
        if (petOrderAggreId != -1) {
            updateOpen(algoMallEnableConfigInfo.ANIMAL, "ANIMAL", petOrderAggreId);
        }

        if (fallOrderAggreId != -1) {
            updateOpen(algoMallEnableConfigInfo.TUMBLE, "TUMBLE", fallOrderAggreId);
        }

        if (faceOrderAggreId != -1) {
            updateOpen(algoMallEnableConfigInfo.FACE, "FACE", faceOrderAggreId);
        }

        if (fireOrderAggreId!=-1){
            updateOpen(algoMallEnableConfigInfo.FLAME, "FLAME", fireOrderAggreId);
        }
    }


    /**
     * Reports one type's enable flag and order id to the mall server and ignores the reply;
     * nothing is sent without a mall root or a device record.
     */
    protected void updateOpen(boolean mDialogEnable, String algoType, long mOrderAggreId) {
        if (ObsHttp.isMallRootEmpty() || mDeviceInfo == null) {
            return;
        }
        AlgoApi.updateOpen(mContext, algoType, mDeviceInfo.chipID, mOrderAggreId, mDialogEnable, new AlgoCallback() {
            @Override
            public void onSuccess(String response) {

            }
        });
    }

    /**
     * The first failure only clears isFirst and closes the dialog. Later failures retry while
     * enableTimes is at most 3: starting from 1, the counter goes 1 to 2, 2 to 3 and 3 to 4 with a
     * retry each time, and at 4 the dialog closes.
     */
    private void onFailed() {
        if (isFirst) {
            isFirst = false;
            dismissCommonDialog();
        } else if (enableTimes <= 3) {
            enableTimes++;
            getAlgoMallEnableConfig();
        } else {
            dismissCommonDialog();
        }
    }

    /**
     * 获取智能运行状态
     */
    public void getAlgoMallAISubProcessStatus() {
        // The device command names two types differently: TUMBLE is sent as FallDetectState and
        // ANIMAL as PetIdentifyState, and other types go as they are. This local shadows the
        // field, so the checks below read BaseMallController2.this.algoType.
        String algoType = this.algoType;
        if ("TUMBLE".equals(algoType)) {
            algoType = "FallDetectState";
        } else if ("ANIMAL".equals(algoType)) {
            algoType = "PetIdentifyState";
        }
        CmdAlgoCustom cmdAlgo = new CmdAlgoCustom(mCmdManager);
        cmdAlgo.getAlgoMallAISubProcessStatus(mDid, algoType, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent orgIntent) {
                dismissCommonDialog();
                try {
                    // Any parse or view exception is swallowed, so a bad reply leaves the previous
                    // status on screen.
                    algoMallAISubProcessStatusInfo = ModelConverter.convertXml(xml, AlgoMallAISubProcessStatusInfo.class);
                    setSubProcessStatus(algoMallAISubProcessStatusInfo);
                    //配置信息为空
                    if (("ANIMAL".equals(BaseMallController2.this.algoType) && algoMallPetIdentifyInfo == null) ||
                            ("FACE".equals(BaseMallController2.this.algoType) && algoMallFaceRecognitionInfo == null) ||
                            ("TUMBLE".equals(BaseMallController2.this.algoType) && algoMallFallDetectInfo == null) ||
                            ("FLAME".equals(BaseMallController2.this.algoType) && algoMallFireDetectInfo == null) ||
                            (interfaceV1 && algoMallEnableConfigInfo == null)) {
                        // getConfig runs when this type's detail info has not been read yet, or,
                        // on V1 devices, when the enable config is still missing.
                        getConfig();
                    }
                } catch (Exception e) {

                }

                return true;
            }

            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent orgIntent) {
                dismissCommonDialog();
                // Error codes reach the listener only while the switch is on, and only
                // MALL_STATUS_AI_OFFLINE and MALL_STATUS_INSTALL also update the status row.
                if (responseStatus != null && switchEnable.isChecked()) {
                    onSetStatusClickListener.onSetStatus(responseStatus.statusCode);
                    if ("66084".equals(responseStatus.statusCode)) {
                        setStatus(responseStatus.statusCode);
                    } else if ("66049".equals(responseStatus.statusCode)) {
                        setStatus(responseStatus.statusCode);
                    }
                }
                return super.onResponseStatus(responseStatus, orgIntent);
            }
        });
    }


    /**
     * With a status and the switch on, the code is shown and forwarded to the listener as text;
     * otherwise the status row is hidden.
     */
    public void setSubProcessStatus(AlgoMallAISubProcessStatusInfo algoMallAISubProcessStatusInfo) {
        if (algoMallAISubProcessStatusInfo != null && switchEnable.isChecked()) {
            setStatus(algoMallAISubProcessStatusInfo.statusCode + "");
            onSetStatusClickListener.onSetStatus(algoMallAISubProcessStatusInfo.statusCode + "");
        } else {
            llSubProcessStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a status code to an icon, label and colour: both install codes show installing,
     * activation shows active, running shows normal, and any other code shows the error label with
     * the code in parentheses, such as "(1001)". The row is made visible only while the switch is
     * on, but the labels are set either way.
     */
    public void setStatus(String statusCode) {
        if (switchEnable.isChecked()) {
            llSubProcessStatus.setVisibility(View.VISIBLE);
        }
        if (MALL_STATUS_INSTALL.equals(statusCode) || MALL_STATUS_INSTALLS.equals(statusCode)) {
            ivAlgorithmStatus.setBackground(mContext.getDrawable(R.mipmap.algorithm_status_installing));
            tvAlgorithmStatus.setText(mContext.getString(R.string.being_installed));
            tvAlgorithmStatus.setTextColor(mContext.getResources().getColor(R.color.color_being_installed));

        } else if (MALL_STATUS_ACTIVATION.equals(statusCode)) {
            ivAlgorithmStatus.setBackground(mContext.getDrawable(R.mipmap.algorithm_status_installing));
            tvAlgorithmStatus.setText(mContext.getString(R.string.active));
            tvAlgorithmStatus.setTextColor(mContext.getResources().getColor(R.color.color_being_installed));
        } else if (MALL_STATUS_RUNING.equals(statusCode)) {
            ivAlgorithmStatus.setBackground(mContext.getDrawable(R.mipmap.algorithm_status_normal));
            tvAlgorithmStatus.setText(mContext.getString(R.string.normal_run));
            tvAlgorithmStatus.setTextColor(mContext.getResources().getColor(R.color.get_code));
        } else {
            ivAlgorithmStatus.setBackground(mContext.getDrawable(R.mipmap.algorithm_status_abnormal));
            tvAlgorithmStatus.setText(mContext.getString(R.string.running_ex) + "(" + statusCode + ")");
            tvAlgorithmStatus.setTextColor(mContext.getResources().getColor(R.color.dev_setting_delete_tv_color_new));
        }
    }


    /**
     * Toggles the current type, since enable is the opposite of the switch. The new flag is
     * written into algoMallEnableConfigInfo before sending, so that object must already be loaded
     * for the four known types. The XML and the replacement config come from AiAlgorithmActivity
     * helpers using the device's list for that type; any other type sends an empty XML.
     */
    public void putAlgoMallEnableConfig() {
        String xml = "";
        final boolean enable = !switchEnable.isChecked();
        final AlgoMallEnableConfigInfo finalEnableConfig;
        if ("ANIMAL".equals(algoType)) {

            algoMallEnableConfigInfo.ANIMAL = enable;
            String js = AiAlgorithmActivity.getml(algoMallEnableConfigInfo, mDeviceInfo.petList);
            xml = PutXMLString.putPetAlgoMallEnableConfigInfo(algoMallEnableConfigInfo.ANIMAL, js);
            finalEnableConfig = AiAlgorithmActivity.getEnableConfig(algoMallEnableConfigInfo, mDeviceInfo.petList);
        } else if ("TUMBLE".equals(algoType)) {

            algoMallEnableConfigInfo.TUMBLE = enable;
            String js = AiAlgorithmActivity.getml(algoMallEnableConfigInfo, mDeviceInfo.fallList);
            xml = PutXMLString.putFallAlgoMallEnableConfigInfo(algoMallEnableConfigInfo.TUMBLE, js);
            finalEnableConfig = AiAlgorithmActivity.getEnableConfig(algoMallEnableConfigInfo, mDeviceInfo.fallList);
        } else if ("FACE".equals(algoType)) {

            algoMallEnableConfigInfo.FACE = enable;
            String js = AiAlgorithmActivity.getml(algoMallEnableConfigInfo, mDeviceInfo.faceList);
            xml = PutXMLString.putFaceAlgoMallEnableConfigInfo(algoMallEnableConfigInfo.FACE, js);
            finalEnableConfig = AiAlgorithmActivity.getEnableConfig(algoMallEnableConfigInfo, mDeviceInfo.faceList);
        } else if ("FLAME".equals(algoType)) {

            algoMallEnableConfigInfo.FLAME = enable;
            String js = AiAlgorithmActivity.getml(algoMallEnableConfigInfo, mDeviceInfo.fireList);
            xml = PutXMLString.putFireAlgoMallEnableConfigInfo(algoMallEnableConfigInfo.FLAME, js);
            finalEnableConfig = AiAlgorithmActivity.getEnableConfig(algoMallEnableConfigInfo, mDeviceInfo.fireList);
        } else {
            finalEnableConfig = null;
        }
        CmdAlgoCustom cmdAlgo = new CmdAlgoCustom(mCmdManager);
        cmdAlgo.putAlgoMallEnableConfig(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent orgIntent) {
                dismissDialog();
                showToast(R.string.ptz_set_success);
                // On success the helper-built config replaces the edited one, the views follow the
                // new value, the server gets every type's flag, the device state is re-read and
                // polling restarts.
                algoMallEnableConfigInfo = finalEnableConfig;
                setEnable(enable);
                updateAllOpen();
                getAllAlgoState();

                //更新数据
                if (algoMallFaceRecognitionInfo != null) {
                    algoMallFaceRecognitionInfo.enable = algoMallEnableConfigInfo.FACE;
                } else if (algoMallPetIdentifyInfo != null) {
                    algoMallPetIdentifyInfo.enable = algoMallEnableConfigInfo.ANIMAL;
                } else if (algoMallFallDetectInfo != null) {
                    algoMallFallDetectInfo.enable = algoMallEnableConfigInfo.TUMBLE;
                }

                //定时监听getAlgoMallAISubProcessStatus
                getAlgoMallAISubProcessStatus();
                startRunnable();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent orgIntent) {
                dismissDialog();
                //更新数据为接口未调用之前数据
                if (algoMallFaceRecognitionInfo != null) {
                    // Rolls the edited flag back to the switch state, which still shows the value
                    // from before the toggle because setEnable has not run. The field is chosen in
                    // the same face, pet, fall order.
                    algoMallEnableConfigInfo.FACE = switchEnable.isChecked();
                } else if (algoMallPetIdentifyInfo != null) {
                    algoMallEnableConfigInfo.ANIMAL = switchEnable.isChecked();
                } else if (algoMallFallDetectInfo != null) {
                    algoMallEnableConfigInfo.TUMBLE = switchEnable.isChecked();
                }
                saveFailure(responseStatus);
            }
        });
    }

    /**
     * Maps the known busy codes to their toasts, and any other code, including a null status, to
     * the generic failure. It then re-reads all state so the views match the device.
     */
    protected void saveFailure(RESPONSESTATUS responseStatus) {
        if (responseStatus != null) {
            if (MALL_STATUS_INSTALLING.equals(responseStatus.statusCode) || MALL_STATUS_INSTALL.equals(responseStatus.statusCode)) {
                showToast(R.string.mall_status_installing);
            } else if (MALL_STATUS_INSTALLING_OTHER.equals(responseStatus.statusCode)) {
                showToast(R.string.mall_status_installing_other);
            } else if (MALL_STATUS_AI_DEPLOYING.equals(responseStatus.statusCode)) {
                showToast(R.string.mall_status_ai_deploying);
            } else {
                showToast(R.string.ptz_set_failed);
            }
        } else {
            showToast(R.string.ptz_set_failed);
        }
        getAllAlgoState();
    }

    /**
     * Runs only after the device is confirmed online. V1 devices re-read the combined enable
     * config with its retry counter reset; other devices reset the three per-type counters and
     * read pet, fall and face details for each type whose order id is not -1. Flame has no
     * per-type read here.
     */
    public void getAllAlgoState() {
        getDeviceState(new DeviceStateCallback() {
            @Override
            public void onLine() {
                if (interfaceV1) {
                    enableTimes = 1;
                    getAlgoMallEnableConfig();
                } else {

                    fallTimes = 1;
                    petTimes = 1;
                    faceTimes = 1;
                    if (petOrderAggreId != -1) {
                        getAlgoMallPetIdentify();
                    }
                    if (fallOrderAggreId != -1) {
                        getAlgoMallFallDetect();
                    }
                    if (faceOrderAggreId != -1) {
                        getAlgoMallFaceRecognition();
                    }
                }
            }
        });
    }

    /**
     * Reads the face settings with a 3 s timeout and reports their enable flag to the server.
     * Timeouts and error statuses both retry while faceTimes is at most 3; a successful result
     * leaves the counter unchanged.
     */
    protected void getAlgoMallFaceRecognition() {
        CmdAlgoCustom cmdAlgo = new CmdAlgoCustom(mCmdManager);
        cmdAlgo.getAlgoMallFaceRecognition(mDid, new CmdSerialCallback(mCmdHandler, 3 * 1000) {
            @Override
            protected boolean onResult(String xml, Intent orgIntent) {
                algoMallFaceRecognitionInfo = ModelConverter.convertXml(xml, AlgoMallFaceRecognitionInfo.class);
                if (algoMallFaceRecognitionInfo != null) {
                    updateOpen(algoMallFaceRecognitionInfo.enable, "FACE", faceOrderAggreId);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                if (faceTimes <= 3) {
                    faceTimes++;
                    getAlgoMallFaceRecognition();
                }
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent orgIntent) {
                if (faceTimes <= 3) {
                    faceTimes++;
                    getAlgoMallFaceRecognition();
                }
                return super.onResponseStatus(responseStatus, orgIntent);
            }
        });
    }

    /**
     * Same pattern as the face read, here for fall detection, using fallTimes and the TUMBLE
     * order.
     */
    private void getAlgoMallFallDetect() {
        CmdAlgoCustom cmdAlgo = new CmdAlgoCustom(mCmdManager);
        cmdAlgo.getAlgoMallFallDetect(mDid, new CmdSerialCallback(mCmdHandler, 3 * 1000) {
            @Override
            protected boolean onResult(String xml, Intent orgIntent) {
                algoMallFallDetectInfo = ModelConverter.convertXml(xml, AlgoMallFallDetectInfo.class);
                if (algoMallFallDetectInfo != null) {
                    updateOpen(algoMallFallDetectInfo.enable, "TUMBLE", fallOrderAggreId);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                if (fallTimes <= 3) {
                    fallTimes++;
                    getAlgoMallFallDetect();
                }
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent orgIntent) {
                if (fallTimes <= 3) {
                    fallTimes++;
                    getAlgoMallFallDetect();
                }
                return super.onResponseStatus(responseStatus, orgIntent);
            }
        });
    }

    /**
     * Same pattern for pet identification, using petTimes and the ANIMAL order.
     */
    private void getAlgoMallPetIdentify() {
        CmdAlgoCustom cmdAlgo = new CmdAlgoCustom(mCmdManager);
        cmdAlgo.getAlgoMallPetIdentify(mDid, new CmdSerialCallback(mCmdHandler, 3 * 1000) {
            @Override
            protected boolean onResult(String xml, Intent orgIntent) {
                algoMallPetIdentifyInfo = ModelConverter.convertXml(xml, AlgoMallPetIdentifyInfo.class);
                if (algoMallPetIdentifyInfo != null) {
                    updateOpen(algoMallPetIdentifyInfo.enable, "ANIMAL", petOrderAggreId);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                if (petTimes <= 3) {
                    petTimes++;
                    getAlgoMallPetIdentify();
                }
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent orgIntent) {
                if (petTimes <= 3) {
                    petTimes++;
                    getAlgoMallPetIdentify();
                }
                return super.onResponseStatus(responseStatus, orgIntent);
            }
        });
    }

    /**
     * Reads the region config for channel 1 and keeps it in mPolygonConfig for putPolygonConfig;
     * peopleDetect changes only when PolygonUseful is present in the reply.
     */
    public void getPolygonConfig() {
        final CmdAlarm cmd = new CmdAlarm(mCmdManager);
        cmd.getPolygonConfig(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent orgIntent) {
                isGetPeopleDetect = true;
                mPolygonConfig = parsePolygonConfigData(xml);
                if (mPolygonConfig != null) {
                    if (mPolygonConfig.PolygonUseful != null) {
                        peopleDetect = mPolygonConfig.PolygonUseful.UseForPeopleDetect;
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                isGetPeopleDetect = true;
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent orgIntent) {
                isGetPeopleDetect = true;
                return super.onResponseStatus(responseStatus, orgIntent);
            }
        });
    }

    /**
     * Turns off people detection in the stored region config and saves it, so it needs an earlier
     * successful getPolygonConfig with PolygonUseful set. After the save, the enable change
     * follows: V1 devices toggle through putAlgoMallEnableConfig and others through the putConfig
     * hook.
     */
    public void putPolygonConfig() {
        mPolygonConfig.PolygonUseful.UseForPeopleDetect = false;
        String xml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
        CmdAlarm cmd = new CmdAlarm(mCmdManager);
        cmd.putPolygonConfig(mDid, 1, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent orgIntent) {
                if (interfaceV1) {
                    putAlgoMallEnableConfig();
                } else {
                    putConfig();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent orgIntent) {
                dismissDialog();
                // Uses the same toast mapping as saveFailure but does not re-read the device state
                // afterwards.
                if (MALL_STATUS_INSTALLING.equals(responseStatus.statusCode) || MALL_STATUS_INSTALL.equals(responseStatus.statusCode)) {
                    showToast(R.string.mall_status_installing);
                } else if (MALL_STATUS_INSTALLING_OTHER.equals(responseStatus.statusCode)) {
                    showToast(R.string.mall_status_installing_other);
                } else if (MALL_STATUS_AI_DEPLOYING.equals(responseStatus.statusCode)) {
                    showToast(R.string.mall_status_ai_deploying);
                } else {
                    showToast(R.string.ptz_set_failed);
                }
            }

            @Override
            protected void onTimeOut() {
                dismissDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Does nothing in this class; putPolygonConfig calls it for non-V1 devices, so an override
     * carries out that write.
     */
    protected void putConfig() {

    }

    /**
     * Reads the installed package info. Every outcome sets isGetPkg, but only a result updates the
     * cache and runs checkVersion.
     */
    public void getAlgoMallPkgInfo() {
        CmdAlgoCustom cmdAlgo = new CmdAlgoCustom(mCmdManager);
        cmdAlgo.getAlgoMallPkgInfo(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent orgIntent) {
                isGetPkg = true;
                algoMallPkgInfo = ModelConverter.convertXml(xml, AlgoMallPkgInfo.class);
                checkVersion(algoMallPkgInfo);
                return true;
            }

            @Override
            protected void onTimeOut() {
                isGetPkg = true;
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent orgIntent) {
                isGetPkg = true;
                return super.onResponseStatus(responseStatus, orgIntent);
            }
        });
    }

    /**
     * Compares the part before the first '-' as an integer after removing the dots. For example,
     * pkgVersion "1.2.3-x" gives 123 and maxVersion "1.3.0" gives 130; since 123 < 130, updateTag
     * is set and the badge shows. Null info, an empty version or unparsable text change nothing,
     * and the badge is never cleared here.
     */
    private void checkVersion(AlgoMallPkgInfo algoMallPkgInfo) {
        if (algoMallPkgInfo != null && !TextUtils.isEmpty(algoMallPkgInfo.pkgVersion)) {
            String[] split = algoMallPkgInfo.pkgVersion.split("-");
            if (split != null && split.length > 0) {
                try {
                    int version = Integer.parseInt(split[0].replace(".", ""));
                    int versionMax = Integer.parseInt(maxVersion.split("-")[0].replace(".", ""));
                    if (version < versionMax) {
                        updateTag = true;
                        viewUpdate.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Overridable wrapper used by the device callbacks; in this class it only closes the common
     * dialog.
     */
    protected void dismissDialog() {
        dismissCommonDialog();
    }

    /**
     * Does nothing in this class; getAlgoMallAISubProcessStatus calls it when detail config is
     * missing.
     */
    public void getConfig() {

    }

    /**
     * Empty hook that runs at the start of every setEnable call.
     */
    protected void setFallEnable(boolean enable) {
    }

    /**
     * Parses the region XML; getPolygonConfig calls it, and being public and non-final it can be
     * overridden.
     */
    public PolygonConfig parsePolygonConfigData(String xml) {
        return ModelConverter.convertXml(xml, PolygonConfig.class);
    }

    /**
     * Shows the algorithm config dialog. Tapping outside does not close it, the back key does, and
     * the OK button dismisses it.
     */
    public void showEnableErrorDialog() {
        final CustomDialogFullScreen dialogFullScreen = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
        dialogFullScreen.setCanceledOnTouchOutside(false);//点击遮罩层不关闭
        dialogFullScreen.setCancelable(true);
        dialogFullScreen.show();

        dialogFullScreen.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFullScreen.dismiss();
            }
        });
    }


    /**
     * Receives status codes as text, including an empty string after a successful enable-config
     * read.
     */
    public interface OnSetStatus {
        void onSetStatus(String statusCode);
    }

    public void setOnSetStatusClickListener(OnSetStatus onSetStatusClickListener) {
        this.onSetStatusClickListener = onSetStatusClickListener;
    }

    /**
     * Status codes compared as strings against device and server replies; setStatus, saveFailure
     * and putPolygonConfig pick their texts from them.
     */
    public final String LACK_OF_RESOURCES = "1001";//资源不足
    public final String MALL_STATUS_INSTALLING = "1002";//安装中
    public final String MALL_STATUS_INSTALLING_OTHER = "1003";//ipc上相同类型的其他算法正在安装升级
    public final String MALL_STATUS_AI_DEPLOYING = "1004";//AI正在部署
    public final String MALL_STATUS_AI_OFFLINE = "66084";//已下线
    public final String MALL_STATUS_INSTALL = "66049";//安装中
    public final String MALL_STATUS_INSTALLS = "66048";//安装中
    public final String MALL_STATUS_ACTIVATION = "66051";//激活中
    public final String MALL_STATUS_RUNING = "66052";//运行中

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the controller; the override only delegates to the base method.
     */
    public Handler handler = new Handler() {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    };
    /**
     * Each run reads the sub-process status and reposts itself 5 s later, so polling continues
     * until its callbacks are removed from handler.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getAlgoMallAISubProcessStatus();
            handler.postDelayed(this, 5 * 1000);
        }
    };

}
