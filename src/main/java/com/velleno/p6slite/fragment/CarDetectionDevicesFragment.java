/*
 * Lists the user's devices that have license-plate surveillance enabled and lets the user switch
 * vehicle identification on or off for each one and open its control-type settings. initData picks
 * the devices, then getData and refresh start a status check or a pair of requests per device: the
 * plate surveillance config and the device capabilities. Each answer lowers a per-device pending
 * count in indexMap, and when it reaches zero the device is marked online and the list is redrawn.
 * A broadcast receiver starts those requests once a status check reports a device as connected.
 * Edits made by the switch or by the settings screen go into licensePlateConfigMap, which the list
 * rows read.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.license_plate_recognition.PlateControlTypeActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdCarDetection;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.CmdOriginCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.LicensePlateSurveillanceConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All maps are keyed by device id (did). indexMap holds how many answers are still pending for a
 * device, onlineMap records whether that device's requests have finished, and processedMap stops a
 * device's config answer being handled twice.
 */
public class CarDetectionDevicesFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ImageView ivNoData;
    private Adapter adapter;
    private String[] licensePlateTypeArr;
    private HashMap<String, DEV_CAP> capMap = new HashMap<>();
    private HashMap<String, LicensePlateSurveillanceConfig> licensePlateConfigMap = new HashMap<>();
    private ArrayList<DeviceInfo> list = new ArrayList<>();
    private HashMap<String, Integer> indexMap = new HashMap<>();
    private HashMap<String, Boolean> onlineMap = new HashMap<>();
    private HashMap<String, Boolean> processedMap = new HashMap<>();
    /**
     * isFirstLoad keeps onResume from loading again right after initData has loaded. isResume is
     * false while the fragment is paused, and the broadcast receiver ignores events during that
     * time.
     */
    private boolean isFirstLoad = true;
    private boolean isResume = true;

    /**
     * On API 35 and above the root view is told not to fit system windows. Older versions keep the
     * inflated layout's own setting.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.cctv_fragment_devices, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            mRootView.setFitsSystemWindows(false);
        }
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        ivNoData = (ImageView) mRootView.findViewById(R.id.iv_no_data);
        return mRootView;
    }

    @Override
    protected void initData() {
        licensePlateTypeArr = getResources().getStringArray(R.array.license_plate_surveillance_type);
        adapter = null;
        list.clear();
        indexMap.clear();
        onlineMap.clear();
        licensePlateConfigMap.clear();
        processedMap.clear();
        List<DeviceInfo> devices = FList.getInstance().list();
        for (DeviceInfo deviceInfo : devices) {
            if (!CommonUtils.isTrue(deviceInfo.LPSurveillance)) {
                continue;
            }
            if (deviceInfo.isDeviceShared && (TextUtils.isEmpty(deviceInfo.getAttr3()) || !"0".equals(deviceInfo.getAttr3()))) {
                continue;
            }
            if (DeviceUtils.isNVR(deviceInfo)) {
                continue;
            }
            if (DeviceUtils.isHVR(deviceInfo)) {
                continue;
            }
            list.add(deviceInfo);
            // Every listed device gets an entry here. The unboxing of onlineMap.get in
            // onBindViewHolder relies on this entry existing.
            onlineMap.put(deviceInfo.did, false);
        }
        adapter = new Adapter();
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        updateNoDataVisibility();
        regFilter();
        getData();
    }

    /**
     * Each device takes one of three paths. If the server is reachable but the device is not, a
     * status check is made, and the receiver continues the work when a status of 1 comes back. If
     * the server status is not 1, one pending step is recorded and completed at once, so the
     * device finishes with nothing fetched. Otherwise both requests are sent.
     */
    private void getData() {
        if (list.size() < 1) {
            updateNoDataVisibility();
            return;
        }
        // The progress dialog is shown with a 15-second timeout, the same value used for refresh
        // and for saving.
        int timeout = 15;
        showDialog(false, false, timeout);
        for (DeviceInfo deviceInfo : list) {
            if (deviceInfo == null) {
                continue;
            }
            if (deviceInfo.getServerStatus() == 1 && deviceInfo.getStatus() != 1) {
                getDeviceState(deviceInfo);
                continue;
            }
            if (deviceInfo.getServerStatus() != 1) {
                // A count of 1 followed straight away by checkDismissDialog brings the count to
                // zero. That closes the dialog and marks the device done without sending a
                // request.
                indexMap.put(deviceInfo.did, 1);
                checkDismissDialog(deviceInfo.did);
                continue;
            }
            sendGet(deviceInfo);
        }
    }

    /**
     * Unlike getData, this asks every device for its status whatever its cached flags say. Configs
     * are fetched afterward only for devices whose broadcast reports status 1.
     */
    public void refresh() {
        if (list.size() < 1) {
            updateNoDataVisibility();
            return;
        }
        int timeout = 15;
        showDialog(false, false, timeout);
        for (DeviceInfo device : list) {
            getDeviceState(device);
        }
    }

    private void sendGet(DeviceInfo deviceInfo) {
        // A count of 2 stands for the two answers this method waits for, config and capabilities.
        // Each successful answer calls checkDismissDialog once. processedMap is reset so the next
        // config answer is handled.
        indexMap.put(deviceInfo.did, 2);
        processedMap.put(deviceInfo.did, false);
        getLicensePlateCfg(deviceInfo);
        getDeviceCap(deviceInfo);
    }

    public void getDeviceState(DeviceInfo deviceInfo) {
        // The result arrives as a GET_DEVICES_STATE broadcast, which the receiver handles. The
        // value is not returned from this call.
        DevicesManage.getInstance().checkStatus(deviceInfo.did, false, false, deviceInfo.getWakeupMode(), null);
    }

    protected void getDeviceCap(DeviceInfo deviceInfo) {
        DeviceCapManager.INSTANCE.getDeviceCap(deviceInfo.did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP config) {
                if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                    return;
                }
                // The capabilities are cached so the row's click handler can read PlanMode. On
                // failure the count is left unchanged, so the device is not marked online.
                capMap.put(deviceInfo.did, config);
                checkDismissDialog(deviceInfo.did);
            }

            @Override
            public void onFailed() {
                if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                    return;
                }
                dismissDialog();
            }
        });
    }

    /**
     * Lowers the device's pending count. For example, after sendGet the count goes 2 to 1 on the
     * first answer and 1 to 0 on the second. Only at zero is the dialog dismissed, the device
     * marked online and the list redrawn. Ids without an entry in indexMap are ignored.
     */
    private void checkDismissDialog(String did) {
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        if (indexMap.containsKey(did)) {
            indexMap.put(did, indexMap.get(did) - 1);
            if (indexMap.get(did) == 0) {
                dismissDialog();
                onlineMap.put(did, true);
                if (adapter != null && mActivity != null) {
                    mActivity.runOnUiThread(() -> adapter.notifyDataSetChanged());
                }
            }
        }
    }

    /**
     * Returns the positions of the set bits among the lowest five. For example, flags 5 (binary
     * 101) gives [0, 2], and higher bits are ignored.
     */
    public List<Integer> getEnabledLicensePlateTypes(int flags) {
        List<Integer> enabledTypes = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            int index = 1 << i;
            if ((flags & index) != 0) {
                enabledTypes.add(i);
            }
        }
        return enabledTypes;
    }
    
    /**
     * 设置控布类型可见性并显示具体设置
     */
    private void setControlTypeVisibility(String deviceId, LicensePlateSurveillanceConfig config, ArrowView avSetControl) {
        // Both guards return without touching the view, so the arrow keeps whatever value it
        // showed before. The array needs at least five labels because the checks below read
        // indexes 0 to 4.
        if (config == null) {
            return;
        }

        if (licensePlateTypeArr == null || licensePlateTypeArr.length < 5) {
            return;
        }

        int flag = config.licensePlateSuveillanceType;

        // 构建显示文本
        StringBuilder sb = new StringBuilder();
        // Each set bit i adds licensePlateTypeArr[i] in bit order. For example, flag 6 (binary
        // 110) shows the labels at indexes 1 and 2, joined by a comma.
        if ((flag & (1 << 0)) != 0) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(licensePlateTypeArr[0]);
        }
        if ((flag & (1 << 1)) != 0) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(licensePlateTypeArr[1]);
        }
        if ((flag & (1 << 2)) != 0) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(licensePlateTypeArr[2]);
        }
        if ((flag & (1 << 3)) != 0) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(licensePlateTypeArr[3]);
        }
        if ((flag & (1 << 4)) != 0) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(licensePlateTypeArr[4]);
        }

        // 如果没有任何类型打开，显示"关闭"
        if (sb.length() == 0) {
            sb.append(getString(R.string.off));
        }

        avSetControl.setValue(sb.toString());
        Log.i("CarDetection", "设备 " + deviceId + " 车牌布控类型: " + sb.toString()
              + " (flags: " + flag + ", binary: " + Integer.toBinaryString(flag) + ")");
    }

    private void getLicensePlateCfg(DeviceInfo deviceInfo) {
        CmdCarDetection carDet = new CmdCarDetection(mCmdManager);
        carDet.getLicensePlateCfgByCallback(deviceInfo.getDid(), new CmdOriginCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml) {
                // Returning false when the fragment has gone tells the callback the result was not
                // handled. Every other path returns true.
                if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                    return false;
                }
                // Only the first config answer after sendGet is processed. Later answers return
                // true without decrementing the counter again.
                if (processedMap.get(deviceInfo.did) != null && processedMap.get(deviceInfo.did)) {
                    return true;
                }
                processedMap.put(deviceInfo.did, true);

                // 解析XML获取车牌监控配置
                try {
                    // A config that fails to parse, or an exception, is only logged. Execution
                    // still reaches checkDismissDialog, so a parse failure still counts as one
                    // completed answer.
                    LicensePlateSurveillanceConfig config = ModelConverter.convertXml(xml, LicensePlateSurveillanceConfig.class);
                    if (config != null) {
                        licensePlateConfigMap.put(deviceInfo.did, config);

                        // 打印车牌布控配置信息到日志
                        Log.i("CarDetection", "========== 车牌监控配置 ==========");
                        Log.i("CarDetection", "设备: " + deviceInfo.getNickName());
                        Log.i("CarDetection", "启用状态: " + config.enable);
                        Log.i("CarDetection", "监控类型: " + config.licensePlateSuveillanceType);

                        if (config.ruleCfgList != null && config.ruleCfgList.ruleCfgList != null) {
                            Log.i("CarDetection", "规则数量: " + config.ruleCfgList.ruleCfgList.size());
                            for (int i = 0; i < config.ruleCfgList.ruleCfgList.size(); i++) {
                                LicensePlateSurveillanceConfig.RuleCfg rule = config.ruleCfgList.ruleCfgList.get(i);
                                Log.i("CarDetection", "  规则" + (i+1) + ": " + rule.suveillanceType + " (灵敏度: " + rule.sensitivity + ")");

                                if (rule.voiceAlarm != null) {
                                    Log.i("CarDetection", "    语音告警: " + rule.voiceAlarm.enable +
                                          ", 类型: " + rule.voiceAlarm.voiceType +
                                          ", 音量: " + rule.voiceAlarm.broadcastVolume);
                                }

                                if (rule.trigger != null) {
                                    Log.i("CarDetection", "    触发器 - 推送: " + (rule.trigger.push != null && rule.trigger.push.enable) +
                                          ", 录像: " + (rule.trigger.record != null && rule.trigger.record.enable));
                                }
                            }
                        }
                        Log.i("CarDetection", "================================");

                        // The list is redrawn on the UI thread because this callback may run on
                        // another thread. This lets the row pick up the new enable state before
                        // the device's count reaches zero.
                        if (adapter != null) {
                            mActivity.runOnUiThread(() -> {
                                adapter.notifyDataSetChanged();
                                updateNoDataVisibility();
                            });
                        }
                    } else {
                        Log.e("CarDetection", "解析车牌监控配置失败: config is null");
                    }
                } catch (Exception e) {
                    Log.e("CarDetection", "解析车牌监控配置异常: " + e.getMessage());
                    e.printStackTrace();
                }
                checkDismissDialog(deviceInfo.did);
                return true;
            }

            @Override
            protected void onTimeOut() {
                if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                    return;
                }
                Log.e("CarDetection", "getLicensePlateCfg timeout");
                // A timeout closes the dialog but does not lower the count. The device therefore
                // stays not-online until a later load finishes.
                dismissDialog();
            }
        });
    }

    /**
     * 获取设备的车牌监控配置
     */
    public LicensePlateSurveillanceConfig getLicensePlateConfig(String deviceId) {
        // Returns null until the device's config answer has been parsed, or after a parse failure.
        return licensePlateConfigMap.get(deviceId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1001 matches the one used by the row's arrow click. The returned config
        // replaces the cached one. The next onResume then runs getData, which fetches it from the
        // device again.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            LicensePlateSurveillanceConfig updatedConfig = (LicensePlateSurveillanceConfig) data.getSerializableExtra("extra_config");
            String deviceId = data.getStringExtra("extra_device_id");
            if (updatedConfig != null && deviceId != null) {
                licensePlateConfigMap.put(deviceId, updatedConfig);
            }
        }
    }

    /**
     * 根据监控类型获取对应的规则配置
     */
    public LicensePlateSurveillanceConfig.RuleCfg getRuleBySuveillanceType(String deviceId, String suveillanceType) {
        // Returns the first rule whose type equals suveillanceType, or null when there is no
        // cached config, no rule list, or no match. suveillanceType must not be null, because
        // equals is called on it.
        LicensePlateSurveillanceConfig config = licensePlateConfigMap.get(deviceId);
        if (config == null || config.ruleCfgList == null || config.ruleCfgList.ruleCfgList == null) {
            return null;
        }

        for (LicensePlateSurveillanceConfig.RuleCfg rule : config.ruleCfgList.ruleCfgList) {
            if (suveillanceType.equals(rule.suveillanceType)) {
                return rule;
            }
        }
        return null;
    }

    /**
     * Serializes the whole config to XML and sends it to the device. Does nothing when config is
     * null.
     */
    protected void setDataToDevice(String did, LicensePlateSurveillanceConfig config, CollapsibleSwitchLayout switchWidget) {
        if (config != null) {
            String xmlString = PutXMLString.getLicensePlateConfigXmlString(config);
            CmdCarDetection carDet = new CmdCarDetection(mCmdManager);
            carDet.putLicensePlateCfg(did, xmlString, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS r, Intent data) {
                    if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                        return;
                    }
                    // The switch click handler has already set config.enable to the opposite of
                    // the switch state. Flipping the switch only on success makes it show the
                    // value the device accepted.
                    switchWidget.setChecked(!switchWidget.isChecked());
                    dismissDialog();
                    showToast(R.string.ptz_set_success);
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS r, Intent data) {
                    if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                        return;
                    }
                    dismissDialog();
                    showToast(R.string.ptz_set_failed);
                }

                @Override
                protected void onTimeOut() {
                    // The base timeout handling runs first. The dialog and toast are then skipped
                    // if the fragment is no longer attached.
                    super.onTimeOut();
                    if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                        return;
                    }
                    dismissDialog();
                    showToast(R.string.ptz_set_failed);
                }
            });
        }
    }

    @Override
    protected String[] getActions() {
        // This is the action list given to the base fragment. The device-state broadcast is
        // registered on its own in regFilter.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    private void regFilter() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");
        // The receiver is registered against the hosting activity. Its events are dropped while
        // the fragment is paused, because of isResume.
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, mFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isResume) {
                return;
            }
            String action = intent.getAction();
            String did = intent.getStringExtra("DID");
            switch (action) {
                case "com.welteren.gcd10000.GET_DEVICES_STATE":
                    // A missing status extra defaults to 2, which is handled like any status other
                    // than 1 and only closes the dialog.
                    int status = intent.getIntExtra("status", 2);
                    if (1 == status) {
                        // Both requests are started first. Then the cached device is marked
                        // connected on both flags so the row can show it as connected after the
                        // answers arrive.
                        sendGet(FList.getInstance().getDevice(did));
                        FList.getInstance().getDevice(did).setStatus(1);
                        FList.getInstance().getDevice(did).setServerStatus(1);
                    } else {
                        dismissDialog();
                    }
                    break;
            }
        }
    };

    /**
     * The rows are backed directly by the fragment's list, maps and cached configs. Changes to
     * those show only after notifyDataSetChanged.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.car_detectiondevices_item_recyclerview_layout, parent, false);
            return new MyViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            DeviceInfo deviceInfo = list.get(position);
            if (deviceInfo == null) {
                return;
            }
            holder.tvName.setText(deviceInfo.getNickName());
            holder.tvDid.setText(deviceInfo.getDid());

            // A row counts as connected only when both status flags are 1 and its requests have
            // finished. The same condition chooses the status text, the background, and whether
            // the switch is shown.
            holder.ivStatus.setSelected(deviceInfo.getServerStatus() == 1 && deviceInfo.getStatus() == 1 && onlineMap.get(deviceInfo.did));

            if (deviceInfo.getServerStatus() == 1 && deviceInfo.getStatus() == 1 && onlineMap.get(deviceInfo.did)) {
                holder.tvStatus.setText(getResources().getString(R.string.connstus_connected));
                holder.switchCarIdentification.setVisibility(View.VISIBLE);
                holder.ivStatusBg.setBackground(mActivity.getDrawable((R.mipmap.devices_item_iv)));
            } else {
                holder.tvStatus.setText(getResources().getString(R.string.connstus_disconnect));
                holder.switchCarIdentification.setVisibility(View.GONE);
                holder.ivStatusBg.setBackground(mActivity.getDrawable((R.mipmap.devices_item_offline_iv)));
            }

            // The config is read once at bind time, and both handlers below capture it. Replacing
            // the map entry therefore affects the handlers only after the row is bound again.
            LicensePlateSurveillanceConfig licensePlateConfig = licensePlateConfigMap.get(deviceInfo.getDid());

            // 布控类型箭头点击跳转
            holder.avSetControlCar.setOnClickListener(view -> {
                Intent intent = new Intent(mActivity, PlateControlTypeActivity.class);
                intent.putExtra("extra_config", licensePlateConfig);
                intent.putExtra("extra_device_id", deviceInfo.getDid());
                // PlanMode defaults to 1 when the capabilities have not arrived or do not include
                // a plan mode.
                int planMode = 1;
                if (capMap.get(deviceInfo.getDid()) != null && capMap.get(deviceInfo.getDid()).PlanMode != null) {
                    planMode = capMap.get(deviceInfo.getDid()).PlanMode;
                }
                intent.putExtra("PlanMode", planMode);
                startActivityForResult(intent, 1001);
            });

            // With no config cached, the switch shows off and collapsed, and clicking it does
            // nothing.
            if (licensePlateConfig != null) {
                holder.switchCarIdentification.setChecked(licensePlateConfig.enable);
                holder.switchCarIdentification.collapse(licensePlateConfig.enable);
            } else {
                holder.switchCarIdentification.setChecked(false);
                holder.switchCarIdentification.collapse(false);
            }

            // [车辆识别]开关，点击修改 enable 配置，再保存到设备
            holder.switchCarIdentification.setOnSwitchClickListener(view -> {
                if (licensePlateConfig != null) {
                    // The cached config object is changed in place before the save, so the map
                    // already holds the new enable value while the request is in flight.
                    licensePlateConfig.enable = !holder.switchCarIdentification.isChecked();
                    int timeout = 15;
                    showDialog(false, false, timeout);
                    setDataToDevice(deviceInfo.getDid(), licensePlateConfig, holder.switchCarIdentification);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the fragment's list directly. Rows stay in step with initData, which clears
            // and refills that same list.
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        public DeviceInfo getItem(int position) {
            return list.get(position);
        }

        /**
         * Holds the views of one device row. They are looked up once, when the holder is created.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tvName;
            private TextView tvDid;
            private ImageView ivStatus;
            private ImageView ivStatusBg;
            private TextView tvStatus;
            private CollapsibleSwitchLayout switchCarIdentification;
            private ArrowView avSetControlCar;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                tvDid = (TextView) itemView.findViewById(R.id.tv_did);
                ivStatus = (ImageView) itemView.findViewById(R.id.iv_status);
                ivStatusBg = (ImageView) itemView.findViewById(R.id.iv_status_bg);

                tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
                switchCarIdentification = (CollapsibleSwitchLayout) itemView.findViewById(R.id.switch_car_identification);
                avSetControlCar = (ArrowView) itemView.findViewById(R.id.av_set_control_car);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until onResume, device-state broadcasts are ignored.
        this.isResume = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting isResume again re-enables the receiver. This has to happen before getData,
        // because that may start status checks whose answers arrive as broadcasts.
        this.isResume = true;
        // 首次进入页面时，避免重复触发数据加载，在 initData 中已处理
        // 只在非首次加载时（例如从下级页面返回）才重新获取数据
        if (!isFirstLoad) {
            getData();
        }
        isFirstLoad = false;
    }

    /**
     * 更新无数据页面的显示状态
     */
    private void updateNoDataVisibility() {
        // If the views have not been created yet, nothing changes. Otherwise the list is hidden
        // and the no-data image shown exactly when there are no matching devices.
        if (ivNoData != null && recyclerView != null) {
            if (list == null || list.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                ivNoData.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                ivNoData.setVisibility(View.GONE);
            }
        }
    }
}
