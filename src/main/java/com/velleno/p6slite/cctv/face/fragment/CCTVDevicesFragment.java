/*
 * Shows the face-recognition devices and, for each one, loads its recognition rules, recognition
 * switch config, face group layers and capabilities before showing it as connected. initData
 * filters the global device list, then getData does one of three things for each device: asks for
 * its state, counts a server-offline device as done, or calls sendGet. sendGet fires four requests
 * whose callbacks store results in maps keyed by did and count down indexMap through
 * checkDismissDialog. When a device's count reaches zero the loading dialog closes, onlineMap
 * marks the device and the adapter rebinds. State replies arrive as broadcasts that call sendGet
 * for devices reported online, and rows let the user toggle recognition or open the control-person
 * and alarm screens, whose results update faceMap and layerMap.
 */
package com.velleno.p6slite.cctv.face.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.velleno.p6slite.cctv.activity.CCTVSetControlPersonActivity;
import com.velleno.p6slite.cctv.alarm.activity.alarm.FaceCCTVAlarmActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdFaceGroup;
import com.velleno.p6slite.cmd.system.CmdFaceReco;
import com.velleno.p6slite.fragment.BaseFragment;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DevFaceGroupInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.FaceBaseConfigInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.FACE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every map below is keyed by the did of a device in list; views and the adapter are set up again
 * on each initData.
 */
public class CCTVDevicesFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ImageView ivNoData;
    private Adapter whiteNameAdapter;

    /**
     * These four maps hold the per-device results of the four fetches: the first FACE rule, the
     * recognition config, the face group layers and the capability record. An entry is added only
     * when a reply parses, so a missing key means the data has not arrived or the reply was empty.
     */
    private HashMap<String, FACE> faceMap = new HashMap<>();
    private HashMap<String, FaceBaseConfigInfo> configMap = new HashMap<>();
    private HashMap<String, ArrayList<DevFaceGroupInfo.Layer>> layerMap = new HashMap<>();
    private HashMap<String, DEV_CAP> capMap = new HashMap<>();
    private ArrayList<DeviceInfo> list = new ArrayList<>();


    /**
     * Organization names that setControlTypeVisibility matches to find the white, black and
     * visitor layers.
     */
    private final String white = "WhiteList";
    private final String black = "BlackList";
    private final String visitor = "VisitorList";
    /**
     * Compared as a whole string with a layer's selected value; any other value, including null,
     * counts as not selected.
     */
    private final String SELECTED = "10000000";

    /**
     * Holds the number of fetch replies still awaited per did. sendGet sets it to 4, a
     * server-offline device gets 1, and each successful reply subtracts one in checkDismissDialog.
     */
    private HashMap<String, Integer> indexMap = new HashMap<>();
    /**
     * Becomes true once a device's count reaches zero. initData seeds every listed did with false,
     * and onBindViewHolder relies on that when it unboxes the value.
     */
    private HashMap<String, Boolean> onlineMap = new HashMap<>();
    private String[] controlTypeArr;
    /**
     * Cleared in onPause, so the receiver ignores state broadcasts while the fragment is not
     * resumed.
     */
    private boolean isResume = true;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cctv_fragment_devices, container, false);
        // 在系统版本 >=35 时，把顶层根视图设置 fitSystemWindow 为 false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            root.setFitsSystemWindows(false);
        }
        recyclerView = root.findViewById(R.id.recyclerView);
        ivNoData = (ImageView) root.findViewById(R.id.iv_no_data);
        return root;
    }

    @Override
    protected void initData() {
        // Labels for the control types; setControlTypeVisibility indexes them from 0 to 4.
        controlTypeArr = getResources().getStringArray(R.array.face_control_type);
        whiteNameAdapter = null;
        list.clear();
        indexMap.clear();
        onlineMap.clear();
        for (DeviceInfo mInfo : FList.getInstance().list()) {
            // Keeps a device only when face recognition is on, when it is either not shared or
            // shared with attr3 equal to "0", and when it is neither an NVR nor an HVR.
            if (CommonUtils.isTrue(mInfo.faceReco)
                   && (!mInfo.isDeviceShared || (!TextUtils.isEmpty(mInfo.getAttr3()) && "0".equals(mInfo.getAttr3())))
                   && !DeviceUtils.isNVR(mInfo) && !DeviceUtils.isHVR(mInfo)) {
                list.add(mInfo);
                // Each kept device starts as not loaded, so its row shows disconnected until its
                // fetches finish.
                onlineMap.put(mInfo.did, false);
            }
        }
        whiteNameAdapter = new Adapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(whiteNameAdapter);
        updateNoDataVisibility();
        // Registered before getData, so the receiver is in place for any state broadcasts that the
        // getDeviceState calls lead to.
        regFilter();
        getData();
    }

    /**
     * Routes each device by its two status values. If the server is online but the device is not,
     * its state is requested. If the server is offline, the device is counted as finished at once.
     * If both are online, its settings are fetched.
     */
    private void getData() {
        if (list.size() < 1) {
            updateNoDataVisibility();
            return;
        }
        // One shared dialog covers all devices. The first device whose count reaches zero
        // dismisses it, and so does any failed or timed-out request.
        showDialog(false, false, 15);
        for (DeviceInfo mInfo : list) {
            if (null == mInfo) continue;
            if (mInfo.getServerStatus() == 1 && mInfo.getStatus() != 1){
                getDeviceState(mInfo);
            }else if (mInfo.getServerStatus() != 1) {
                // The count of 1 is decremented at once to 0, so onlineMap becomes true. The row
                // still shows disconnected because the server status is not 1.
                indexMap.put(mInfo.did, 1);
                checkDismissDialog(mInfo.did);
            }else{
                sendGet(mInfo);
            }
        }
    }

    /**
     * Re-queries the state of every device, whatever its current status. Fetches then start only
     * from the receiver, for devices reported as online.
     */
    public void refresh(){
        if (list.size() < 1) {
            updateNoDataVisibility();
            return;
        }
        showDialog(false, false, 15);
        for (DeviceInfo mInfo : list) {
            getDeviceState(mInfo);
        }
    }

    /**
     * Sets the count to 4 before sending, to match the four requests below. Calling this again
     * restarts the count for that did, even if earlier replies are still pending.
     */
    private void sendGet(DeviceInfo mInfo) {

        indexMap.put(mInfo.did, 4);
        getRecoRuleList(mInfo);
        getFaceReco(mInfo);
        getFaceGroup(mInfo);
        getDeviceCap(mInfo);
    }

    /**
     * 获取设备状态.
     */
    public void getDeviceState(DeviceInfo mInfo) {
        DevicesManage.getInstance().checkStatus(mInfo.did, false, false, mInfo.getWakeupMode(), null);
    }

    /**
     * The stored capability record feeds the alarm screen's TimeMode flag. On failure the dialog
     * closes without a countdown, so this round never marks the device loaded.
     */
    protected void getDeviceCap(DeviceInfo mInfo) {
        DeviceCapManager.INSTANCE.getDeviceCap(mInfo.did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                capMap.put(mInfo.did, dev_cap);
                checkDismissDialog(mInfo.did);
            }

            @Override
            public void onFailed() {
                dismissDialog();
            }
        });
    }
    /**
     * Keeps only the first parsed FACE. The adapter is then refreshed on the UI thread because
     * this reply also drives the control-type label.
     */
    private void getRecoRuleList(DeviceInfo mInfo){
        CmdFaceReco cmd = new CmdFaceReco(mCmdManager);
        cmd.getRecoRuleList(mInfo.did, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String cmd, Intent data) {
                List<FACE> faceList;
                faceList = XmlUtils.parseFaceList(cmd);
                if (faceList != null && faceList.size() > 0 ){
                    faceMap.put(mInfo.did, faceList.get(0));
                }
                checkDismissDialog(mInfo.did);
                if (whiteNameAdapter != null) {
                    // Runs even when the count has not reached zero, so the control-type label can
                    // appear before the device is marked loaded.
                    mActivity.runOnUiThread(()->{
                        whiteNameAdapter.notifyDataSetChanged();
                        updateNoDataVisibility();
                    });
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // A timeout closes the dialog without counting down.
                dismissDialog();
            }
        });
    }


    /**
     * Loads the recognition on/off config that sets each row's switch and its collapsed state.
     */
    protected void getFaceReco(DeviceInfo mInfo) {
        CmdFaceReco cmd = new CmdFaceReco(mCmdManager);
        cmd.getFaceBase(mInfo.getDid(), 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String cmd, Intent data) {
                FaceBaseConfigInfo mFaceBaseConfig = ModelConverter.convertXml(cmd, FaceBaseConfigInfo.class);
                if (mFaceBaseConfig != null) {
                    configMap.put(mInfo.did, mFaceBaseConfig);
                }
                checkDismissDialog(mInfo.did);
                return true;
            }
            @Override
            protected void onTimeOut() {dismissDialog();}
        });
    }

    /**
     * Counts down one reply for did. At zero it closes the dialog, marks the device loaded and
     * rebinds all rows. Nothing happens once the activity is finishing. Example: after sendGet
     * sets 4, the fourth successful reply takes the count from 1 to 0.
     */
    private void checkDismissDialog(String did) {
        if (!getActivity().isFinishing()) {
            int index = indexMap.get(did) - 1;
            indexMap.put(did, index);
            if (indexMap.get(did) == 0) {
                dismissDialog();
                onlineMap.put(did, true);
                whiteNameAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets a label only for known types: Everyone gives 0 and Stranger gives 4. OrganizationMember
     * takes the first selected layer in the order white (1), black (2), visitor (3). Example: if
     * only the BlackList layer has selected equal to SELECTED, the index is 2. With no match,
     * setValue is not called, so the view keeps its earlier label.
     */
    private void setControlTypeVisibility(String did, FACE mFace, ArrowView avSetControlPerson) {
        if (null != mFace && null != mFace.ControlPersonnelType) {
            int index = -1;
            switch (mFace.ControlPersonnelType) {

                case "Everyone":   //全部人员
                    index = 0;
                    break;
                case "OrganizationMember": //按组织成员
                    ArrayList<DevFaceGroupInfo.Layer> layerList = layerMap.get(did);
                    DevFaceGroupInfo.Layer whiteLayer = null;
                    DevFaceGroupInfo.Layer blackLayer = null;
                    DevFaceGroupInfo.Layer visionLayer = null;
                    if (null != layerList && layerList.size() > 0) {
                        // If several layers share a name, the last one in the list wins.
                        for (DevFaceGroupInfo.Layer tempLayer:layerList) {
                            if (white.equals(tempLayer.organizationName)) {
                                whiteLayer = tempLayer;
                            } else if (black.equals(tempLayer.organizationName)) {
                                blackLayer = tempLayer;
                            } else if (visitor.equals(tempLayer.organizationName)) {
                                visionLayer = tempLayer;
                            }
                        }
                    }
                    if (whiteLayer != null && SELECTED.equals(whiteLayer.selected)) {
                        index = 1;
                    } else if (blackLayer != null && SELECTED.equals(blackLayer.selected)) {
                        index = 2;
                    } else if (visionLayer != null && SELECTED.equals(visionLayer.selected)) {
                        index = 3;
                    }
                    break;
                case "Stranger":  //陌生人
                    index = 4;
                    break;
                default:
                    break;
            }
            if (index != -1) {
                avSetControlPerson.setValue(controlTypeArr[index]);
            }
        }
    }

    /**
     * Cuts the OrganizationStructureTree element out of the raw reply and parses only that part. A
     * reply without both tags leaves layerMap unchanged but still counts down.
     */
    private void getFaceGroup(DeviceInfo mInfo) {
        CmdFaceGroup cmd = new CmdFaceGroup(mCmdManager);
        cmd.getFaceGroup(mInfo.getDid(), new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String cmd, Intent data) {
                int begin = cmd.indexOf("<OrganizationStructureTree");
                int end = cmd.indexOf("</OrganizationStructureTree>");
                if (begin > 0 && end > 0) {
                    String xml = cmd.substring(begin, end + "</OrganizationStructureTree>".length());
                    DevFaceGroupInfo mgroupInfo = ModelConverter.convertXml(xml, DevFaceGroupInfo.class);
                    ArrayList<DevFaceGroupInfo.Layer> list = new ArrayList<>();
                    // An empty or unparsable layer list keeps any earlier entry for this did.
                    if (mgroupInfo !=null && mgroupInfo.layer != null && mgroupInfo.layer.size() > 0){
                        list.addAll(mgroupInfo.layer);
                        layerMap.put(mInfo.did, list);
                    }
                }
                checkDismissDialog(mInfo.did);
                return true;
            }

            @Override
            protected void onTimeOut() {
                dismissDialog();
            }
        });
    }

    /**
     * Writes the whole config back to the device. By this point the switch listener has already
     * set enableRecognition to the wanted value.
     */
    protected void setDataToDevice(String did, FaceBaseConfigInfo mFaceBaseConfig, CollapsibleSwitchLayout switchFaceIdentification) {
        if (null != mFaceBaseConfig) {
            String xml = PutXMLString.getFaceBaseConfigXmlString(mFaceBaseConfig);
            CmdFaceReco cmd = new CmdFaceReco(mCmdManager);
            cmd.putFaceBase(did, 1, xml, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    // The switch flips only after the device confirms the save, so after a failure
                    // it stays as it was.
                    switchFaceIdentification.setChecked(!switchFaceIdentification.isChecked());
                    dismissDialog();
                    showToast(R.string.ptz_set_success);
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    dismissDialog();
                    showToast(R.string.ptz_set_failed);
                }
            });
        }
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.GET_DEVICES_STATE"};
    }

    /**
     * Reads the per-device maps at bind time, so each notifyDataSetChanged redraws every row from
     * the latest stored replies.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(mActivity).inflate(R.layout.devices_item_recyclerview_layout, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(inflate);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position1) {
            final DeviceInfo mInfo = list.get(position1);
            if (null == mInfo) {
                return;
            }
            holder.tvName.setText(mInfo.getNickName());
            holder.tvDid.setText(mInfo.getDid());
            // A row counts as connected only when the server status and device status are both 1
            // and all of its fetches have finished. Otherwise the recognition switch is hidden.
            holder.ivStatus.setSelected(mInfo.getServerStatus() == 1 && mInfo.getStatus() == 1 && onlineMap.get(mInfo.did));
            if (mInfo.getServerStatus() == 1 && mInfo.getStatus() == 1 && onlineMap.get(mInfo.did)) {
                holder.tvStatus.setText(getResources().getString(R.string.connstus_connected));
                holder.switchFaceIdentification.setVisibility(View.VISIBLE);
                holder.ivStatusBg.setBackground(mActivity.getDrawable(R.mipmap.devices_item_iv));
            } else {
                holder.tvStatus.setText(getResources().getString(R.string.connstus_disconnect));
                holder.switchFaceIdentification.setVisibility(View.GONE);
                holder.ivStatusBg.setBackground(mActivity.getDrawable(R.mipmap.devices_item_offline_iv));
            }
            // mFace stays null until the rule reply arrives. The click handlers below capture
            // whatever value was current at bind time.
            final FACE mFace = faceMap.get(mInfo.getDid());

            if (mFace != null) {
                setControlTypeVisibility(mInfo.getDid(), mFace, holder.avSetControlPerson);
            }
            holder.avSetControlPerson.setOnClickListener(v -> {
                Intent intent = new Intent(mActivity, CCTVSetControlPersonActivity.class);
                intent.putExtra("did", mInfo.did);
                Bundle bundle = new Bundle();
                // The list carries this single FACE, which is null if none was loaded.
                ArrayList<FACE> faceList = new ArrayList<>();
                faceList.add(mFace);
                bundle.putSerializable("faceList", faceList);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, 1001);
            });
            holder.avAlarm.setOnClickListener(v -> {
                Intent intent = new Intent(mActivity, FaceCCTVAlarmActivity.class);
                intent.putExtra("did", mInfo.did);
                intent.putExtra("obj", mFace);
                // True when capabilities were loaded and either TimeMode or FaceRecoTimeMode is 2.
                // False until the capability reply arrives.
                intent.putExtra("TimeMode", capMap.get(mInfo.did) != null && (capMap.get(mInfo.did).TimeMode == 2 || capMap.get(mInfo.did).FaceRecoTimeMode == 2));
                startActivityForResult(intent, 1001);
            });
            // 获取识别配置
            final FaceBaseConfigInfo mFaceBaseConfig = configMap.get(mInfo.getDid());
            // Without a config the switch shows as off and collapsed, and taps on it are ignored.
            if (mFaceBaseConfig != null) {
                holder.switchFaceIdentification.setChecked(mFaceBaseConfig.enableRecognition);
                holder.switchFaceIdentification.collapse(mFaceBaseConfig.enableRecognition);
            } else {
                holder.switchFaceIdentification.setChecked(false);
                holder.switchFaceIdentification.collapse(false);
            }
            holder.switchFaceIdentification.setOnSwitchClickListener(v -> {
                if (mFaceBaseConfig != null) {
                    // Stores the opposite of the current switch state as the value to send to the
                    // device.
                    mFaceBaseConfig.enableRecognition = !holder.switchFaceIdentification.isChecked();
                    showDialog(false, false, 15);
                    setDataToDevice(mInfo.getDid(), mFaceBaseConfig, holder.switchFaceIdentification);
                }
            });
        }

        @Override
        public int getItemCount() {
            if (list == null) {
                return 0;
            } else {
                return list.size();
            }
        }

        public DeviceInfo getItem(int position) {
            return list.get(position);
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tvName;
            private TextView tvDid;
            private ImageView ivStatus;
            private ImageView ivStatusBg;
            private TextView tvStatus;
            private CollapsibleSwitchLayout switchFaceIdentification;
            private ArrowView avSetControlPerson;
            private ArrowView avAlarm;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
                tvDid = itemView.findViewById(R.id.tv_did);
                ivStatus = itemView.findViewById(R.id.iv_status);
                ivStatusBg = itemView.findViewById(R.id.iv_status_bg);
                tvStatus = itemView.findViewById(R.id.tv_status);
                switchFaceIdentification = itemView.findViewById(R.id.switch_face_identification);
                avSetControlPerson = itemView.findViewById(R.id.av_set_control_person);
                avAlarm = itemView.findViewById(R.id.av_alarm);
            }
        }
    }

    /**
     * Both screens use request 1001. A result replaces the stored FACE for its did and, when a
     * bundle comes back, the layer list too, then rebinds all rows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            String did = data.getStringExtra("did");
            FACE mFace = (FACE) data.getSerializableExtra("obj");
            faceMap.put(did, mFace);
            Bundle bundle = data.getBundleExtra("bundle");
            if (bundle != null) {
                ArrayList<DevFaceGroupInfo.Layer> layerList = (ArrayList<DevFaceGroupInfo.Layer>) bundle.getSerializable("devFaceGroupInfoList");
                layerMap.put(did, layerList);
            }
            whiteNameAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles GET_DEVICES_STATE only while resumed. Status 1 starts the four fetches. Any other
     * value, including a missing one that defaults to 2, only closes the dialog.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isResume) {
                String action = intent.getAction();
                String did = intent.getStringExtra("DID");
                switch (action) {
                    case "com.welteren.gcd10000.GET_DEVICES_STATE":
                        int state = intent.getIntExtra("status", 2);
                        if (1 == state) {
                            sendGet(FList.getInstance().getDevice(did));
                            // Updating the global device means onBindViewHolder sees both status
                            // values as 1 once the fetches finish.
                            FList.getInstance().getDevice(did).setStatus(1);
                            FList.getInstance().getDevice(did).setServerStatus(1);
                        } else {
                            dismissDialog();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
    }

    /**
     * Each return to the fragment re-queries every device's state, and fresh fetches follow
     * through the receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        if (list != null && list.size() > 0){
            refresh();
        }
    }

    /**
     * Returns early if the views are not inflated yet. Otherwise it shows the placeholder image
     * only when the list is empty.
     */
    private void updateNoDataVisibility() {
        if (ivNoData == null || recyclerView == null){
            return;
        }else if (list == null || list.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            ivNoData.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            ivNoData.setVisibility(View.GONE);
        }
    }
}
