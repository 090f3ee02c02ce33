/*
 * Lets the user pick an alarm audio type from the types a device reports it supports, and hands
 * the choice back to the calling screen as an activity result. setUpView reads the intent extras,
 * registers the broadcast receiver and sends a capability request. It then shows a blocking dialog
 * and schedules a 10-second timeout. When a capability response for this device arrives,
 * initAudioSpList builds two parallel lists, display labels in audioList and protocol values in
 * audioArray, and binds the adapter. Tapping a row sets audioType, and clickLeft, the back key and
 * a successful return from the custom-audio screen each put the chosen value into the result and
 * finish.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.model.AriDectAudioLightAlarm;
import com.velleno.p6slite.model.AudioStreamBean;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.ALARM_AUDIO;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

public class AlarmAudioTypeActivity extends CanBackByBaseActivity implements View.OnClickListener {

    /**
     * Replaced by the "type" intent extra in setUpView. The picked row is returned only when this
     * equals the literal "type"; for any other value the incoming type_value is echoed back
     * unchanged.
     */
    private String type = "type";
    /**
     * Current value passed in by the caller; initAudioSpList preselects the row whose audioArray
     * entry equals it exactly.
     */
    private String type_value = "";
    private String did;
    private String audio_format = "";
    /**
     * mAudio, ariDectAudioLightAlarm and audioStreamBean are only forwarded to
     * AudioCustomActivity, and only the first non-null one in that order is sent.
     */
    private ALARM_AUDIO mAudio;
    private AriDectAudioLightAlarm ariDectAudioLightAlarm;
    private AudioStreamBean audioStreamBean;
    /**
     * Defaults to 0 when the extra is absent; used in the transfer XML and forwarded to the custom
     * screen.
     */
    private int curChannel;
    private DeviceInfo dev;

    /**
     * These values go into audioArray and are returned as type_value, and matching against
     * type_value uses exact, case-sensitive equality.
     */
    public static final String AUDIO_ALARM = "alarm";//警报
    public static final String AUDIO_PRIVATE = "Private territory"; //私人领地
    public static final String AUDIO_WARN = "warning area"; //警戒区域
    public static final String AUDIO_DANGER = "danger zone"; //危险区域
    public static final String AUDIO_MONITOR = "monitoring area"; //监控区域
    public static final String AUDIO_VALUABLE = "Valuable objects"; //贵重物品
    public static final String AUDIO_WELCOME = "welcome"; //欢迎
    public static final String AUDIO_DOG = "dog"; //狗叫
    public static final String AUDIO_PARKING = "Private Parking"; //私人停车场
    public static final String AUDIO_DEEPWater = "Deep Water Warning"; //深水警告
    public static final String AUDIO_CUSTOM = "custom";
    public static final String AUDIO_HIGH = "High Warning"; //高警告
    public static final String AUDIO_MindPersonalBelongings = "MindPersonalBelongings"; //小心财物
    public static final String AUDIO_CatchThief = "CatchThief"; //抓小偷
    public static final String AUDIO_HELP = "Help"; //帮助


    /**
     * Request line sent as-is to IPC devices.
     */
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    /**
     * Request line for other devices, whose body wraps the same DeviceCap query for one channel.
     */
    private static final String PUT_TRANSFER = "PUT /System/TransferRequest";

    private Dialog defaultDialog;

    private SwipeRecyclerView listView;

    private int recordTime = 0;
    /**
     * Kept index-aligned with audioList: initAudioSpList always appends to both together, so index
     * i in each describes the same entry.
     */
    private List<String> audioArray = new ArrayList<>();
    ArrayList<String> audioList;
    /**
     * Index into audioList and audioArray of the selected row; -1 means nothing is selected yet.
     */
    private int audioType = -1;
    Adapter adapter;
    /**
     * Message code for the timeout, posted by runnable and handled in mHandler.
     */
    private final static int TIME_OUT = 0x00;

    @Override
    public void setUpView() {
        setCommonTitle(R.string.dev_audio_alarm);
        // The intent extras are read before any request is sent because did is needed for the
        // device lookup and the filtering in the receiver.
        type = getIntent().getStringExtra("type");
        type_value = getIntent().getStringExtra("type_value");
        did = getIntent().getStringExtra("did");
        mAudio = (ALARM_AUDIO) getIntent().getSerializableExtra("obj");
        ariDectAudioLightAlarm = (AriDectAudioLightAlarm) getIntent().getSerializableExtra("ariDectAudioLightAlarm");
        audioStreamBean = (AudioStreamBean) getIntent().getSerializableExtra("audioStreamBean");
        audio_format = getIntent().getStringExtra("audio_format");
        curChannel = getIntent().getIntExtra("curChannel", 0);
        // The receiver is registered before the request goes out, so a fast reply is not missed.
        regFilter();
        listView = findViewById(R.id.listView);
        // This later call determines the title that stays on screen.
        setCommonTitle(R.string.audio_type);
        // dev is also used later in initAudioSpList for the model and UseAudioStreamSet checks.
        dev = FList.getInstance().getDevice(did);
        if (DeviceUtils.isIPC(dev)) {
            DevicesManage.getInstance().cmd902(did, GET_DEVCAP, "");
        } else {
            // "\r\n\r\n" separates the request line from the XML body, in the form of an HTTP
            // header/body break.
            DevicesManage.getInstance().cmd902(did, PUT_TRANSFER + "\r\n\r\n" + PutXMLString.getTransferXML(curChannel, "Get", "/System/DeviceCap", ""), "");
        }
        if (defaultDialog == null) {
            defaultDialog = new Dialog(this, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            // Not cancelable, so the user waits until a capability response or the timeout
            // dismisses it.
            defaultDialog.setCancelable(false);
        }
        defaultDialog.show();
        // 10 * 1000 = 10000 ms; runnable only raises the timeout if the dialog is still showing
        // then.
        mHandler.postDelayed(runnable, 10 * 1000);
        setOfflineDid(did);
    }

    @Override
    protected void clickLeft() {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        // With type "type" and no row picked, no type_value extra is added at all, unlike
        // onKeyDown, which falls back to the incoming type_value.
        if ("type".equals(type)) {
            if (audioType != -1) {
                intent.putExtra("type_value", audioArray.get(audioType));
            }
        } else {
            intent.putExtra("type_value", type_value);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_audio_type;
    }

    @Override
    public void setUpListeners() {

    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("type", type);
            // When nothing is selected, or type is not "type", the original type_value is
            // returned.
            if ("type".equals(type) && audioType != -1) {
                intent.putExtra("type_value", audioArray.get(audioType));
            } else {
                intent.putExtra("type_value", type_value);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
        // super.onKeyDown still runs after finish() has been called.
        return super.onKeyDown(keyCode, event);
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String devid = intent.getStringExtra("deviceId");
                    // Broadcasts for other devices are ignored; a null deviceId never matches.
                    if (devid != null && devid.equals(did)) {
                        LogUtils.w("dev_", http);
                        // When checkInvalid returns false, the dialog is closed and an
                        // "unsupported" toast is shown, but parsing of the same response still
                        // continues below.
                        if (!HttpUtils.checkInvalid(http)) {
                            dismissDialogSafely();
                            ToastUtil.showToast(AlarmAudioTypeActivity.this, getString(R.string.mirror_toast_unsupport));
                        }
                        String xml = HttpUtils.getResponseXML(http);
                        String type = HttpUtils.getHttpXmlInfo(xml);
                        if (type != null) {
                            // A direct response whose root info contains "Device" is the
                            // capability set.
                            if (type.contains("Device")) {//设备能力集合
                                dismissDialogSafely();
                                DEV_CAP cap = XmlUtils.parseCAP(xml);
                                initAudioSpList(cap);
                            } else if (type.contains("TransferReponseInfo")) {
                                // A transfer response is first unwrapped, and its inner XML is
                                // checked again for the capability root.
                                xml = XmlUtils.parseTransfer(xml);
                                type = HttpUtils.getHttpXmlInfo(xml);
                                if (type.contains("Device")) {
                                    dismissDialogSafely();
                                    DEV_CAP cap = XmlUtils.parseCAP(xml);
                                    initAudioSpList(cap);
                                }
                            }

                        }
                    }
                    break;
            }
        }
    };

    private void initAudioSpList(DEV_CAP cap) {
        // A null capability set closes the screen without calling setResult.
        if (cap == null) {
            finish();
            return;
        }
        audioList = new ArrayList<>();
        // && binds tighter than ||, so custom is added when the Custom flag is "true" and the
        // model lacks "XT5", or whenever UseAudioStreamSet is true. Example: an XT5 model with
        // Custom "true" gets no custom row unless UseAudioStreamSet is true.
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_Custom) && !dev.getModel().contains("XT5") ||
                dev.UseAudioStreamSet
        ) {
            audioList.add(getString(R.string.dev_audio_custom));
            audioArray.add(AUDIO_CUSTOM);
        }

        // Each flag is compared with "true" ignoring case, and the order of these checks is the
        // order of the rows on screen.
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_Alarm)) {
            audioList.add(getString(R.string.audio_alarm));
            audioArray.add(AUDIO_ALARM);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_dog)) {
            audioList.add(getString(R.string.dev_audio_dog));
            audioArray.add(AUDIO_DOG);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_warning)) {
            audioList.add(getString(R.string.dev_audio_warning));
            audioArray.add(AUDIO_WARN);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_monitoring)) {
            audioList.add(getString(R.string.dev_audio_monitoring));
            audioArray.add(AUDIO_MONITOR);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_welcome)) {
            audioList.add(getString(R.string.dev_audio_welcome));
            audioArray.add(AUDIO_WELCOME);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_DeepWater)) {
            audioList.add(getString(R.string.dev_audio_DeepWater));
            audioArray.add(AUDIO_DEEPWater);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_PrivateTerritory)) {
            audioList.add(getString(R.string.dev_audio_PrivateTerritory));
            audioArray.add(AUDIO_PRIVATE);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_DangerZone)) {
            audioList.add(getString(R.string.dev_audio_DangerZone));
            audioArray.add(AUDIO_DANGER);
        }

        if ("true".equalsIgnoreCase(cap.AudioAlarmType_ValuableObjects)) {
            audioList.add(getString(R.string.dev_audio_ValuableObjects));
            audioArray.add(AUDIO_VALUABLE);
        }

        if ("true".equalsIgnoreCase(cap.AudioAlarmType_HighWarning)) {
            audioList.add(getString(R.string.dev_audio_HighWarning));
            audioArray.add(AUDIO_HIGH);
        }

        if ("true".equalsIgnoreCase(cap.AudioAlarmType_PrivateParking)) {
            audioList.add(getString(R.string.dev_audio_PrivateParking));
            audioArray.add(AUDIO_PARKING);
        }

        if ("true".equalsIgnoreCase(cap.AudioAlarmType_MindPersonalBelongings)) {
            audioList.add(getString(R.string.MindPersonalBelongings));
            audioArray.add(AUDIO_MindPersonalBelongings);
        }

        if ("true".equalsIgnoreCase(cap.AudioAlarmType_CatchThief)) {
            audioList.add(getString(R.string.CatchThief));
            audioArray.add(AUDIO_CatchThief);
        }

        if ("true".equalsIgnoreCase(cap.AudioAlarmType_Help)) {
            audioList.add(getString(R.string.Help));
            audioArray.add(AUDIO_HELP);
        }
        //有害垃圾
        if ("true".equalsIgnoreCase(cap.HazardousWaste)) {
            // The waste-sorting entries use literal protocol strings rather than the constants
            // above.
            audioList.add(getString(R.string.HazardousWaste));
            audioArray.add("hazardous waste");
        }

        //其他垃圾
        if ("true".equalsIgnoreCase(cap.ResidualWaste)) {
            audioList.add(getString(R.string.ResidualWaste));
            audioArray.add("residual waste");
        }
        //厨余垃圾
        if ("true".equalsIgnoreCase(cap.HouseholdFoodWaste)) {
            audioList.add(getString(R.string.HouseholdFoodWaste));
            audioArray.add("household food waste");
        }
        //可回收垃圾
        if ("true".equalsIgnoreCase(cap.RecyclableWaste)) {
            audioList.add(getString(R.string.RecyclableWaste));
            audioArray.add("recyclable waste");
        }
        //垃圾全分类
        if ("true".equalsIgnoreCase(cap.ClassificationAll)) {
            audioList.add(getString(R.string.ClassificationAll));
            audioArray.add("ClassificationAll");
        }
        //垃圾前端分类检测
        if ("true".equalsIgnoreCase(cap.Classification)) {
            audioList.add(getString(R.string.Classification));
            audioArray.add("classification");
        }

        // Fallback when the device reports no type. Example: an XT5 model without
        // UseAudioStreamSet gets two rows, alarm and dog, while any other model gets three:
        // custom, alarm and dog.
        if (audioList.size() == 0) {
            if (!dev.getModel().contains("XT5") || dev.UseAudioStreamSet) {
                audioList.add(getString(R.string.dev_audio_custom));
                audioArray.add(AUDIO_CUSTOM);
            }
            audioList.add(getString(R.string.audio_alarm));
            audioArray.add(AUDIO_ALARM);
            audioList.add(getString(R.string.dev_audio_dog));
            audioArray.add(AUDIO_DOG);
        }
        if (audioArray.contains(type_value)) {
            // indexOf returns the first match, and a type_value that is absent from the list
            // leaves audioType at -1.
            audioType = audioArray.indexOf(type_value);
        }
        // The adapter is attached only after both lists are complete, because it reads audioList
        // directly for its count and labels.
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Adapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Reads the outer audioList and audioType directly instead of holding its own data.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private Context mContext;
        private LayoutInflater inflater;

        public Adapter(Context context) {
            this.mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(inflater.inflate(R.layout.item_alarm_audio_set_nvr, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
            String res = audioList.get(position);
            viewHolder.tv.setText(res);
            // Only the selected row shows its check icon.
            if (audioType == position) {
                viewHolder.iv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv.setVisibility(View.GONE);
            }
            viewHolder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the one captured at bind time, and notifyDataSetChanged rebinds
                    // every row, so the check icon moves to the tapped row.
                    audioType = position;
                    ArrayList<String> arr = new ArrayList<>();
                    arr.addAll(audioList);
                    audioList.clear();
                    audioList.addAll(arr);
                    adapter.notifyDataSetChanged();
                    // The custom row is recognised by comparing its label with the
                    // dev_audio_custom string rather than by its audioArray value.
                    if (getResources().getString(R.string.dev_audio_custom).equals(audioList.get(position))) {
                        Intent intent = new Intent(AlarmAudioTypeActivity.this, AudioCustomActivity.class);
                        intent.putExtra("did", did);
                        intent.putExtra("audio_format", audio_format);
                        intent.putExtra("curChannel", curChannel);
                        if (mAudio != null) {
                            intent.putExtra("obj", mAudio);
                        } else if (ariDectAudioLightAlarm != null) {
                            intent.putExtra("ariDectAudioLightAlarm", ariDectAudioLightAlarm);
                        } else if (audioStreamBean != null) {
                            intent.putExtra("audioStreamBean", audioStreamBean);
                        }
                        // Request code 100 is matched in onActivityResult.
                        startActivityForResult(intent, 100);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return audioList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv;
            ImageView iv;
            LinearLayout ll;

            public ViewHolder(@NonNull View view) {
                super(view);
                tv = view.findViewById(R.id.tv);
                iv = view.findViewById(R.id.iv);
                ll = view.findViewById(R.id.ll);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancel from the custom screen, leaves this screen open
        // with the tapped row still selected.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            if (data != null) {
                // When data is null the isModifySuccess extra is omitted instead of being set to
                // false.
                intent.putExtra("isModifySuccess", data.getBooleanExtra("isModifySuccess", false));
            }
            intent.putExtra("type", type);
            // Builds the same type and type_value result as onKeyDown, so the caller receives the
            // custom choice and closes this screen as well.
            if ("type".equals(type) && audioType != -1) {
                intent.putExtra("type_value", audioArray.get(audioType));
            } else {
                intent.putExtra("type_value", type_value);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The dialog is still showing only when no capability response has dismissed it, so a
            // reply that arrives in time suppresses the timeout.
            if (!isFinishing() && !isActivityDestroyed() && defaultDialog != null && defaultDialog.isShowing()) {
                mHandler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * Bound to the main looper, so the toast and the dialog dismissal run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case TIME_OUT:
                    try {
                        // 超时提示，进行容错处理
                        if (!isFinishing() && !isActivityDestroyed()) {
                            ToastUtil.showToast(AlarmAudioTypeActivity.this, getString(R.string.request_timeout));
                            dismissDialogSafely();
                        }
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Removing the pending runnable and TIME_OUT messages keeps them from touching the UI
            // after the activity is destroyed.
            mHandler.removeCallbacks(runnable);
            mHandler.removeMessages(TIME_OUT);
        }
        dismissDialogSafely();
        if (receiver != null) {
            try {
                // The receiver was registered through BroadcastUtils, and any exception from
                // unregistering it is only printed.
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断 Activity 是否已销毁
     */
    private boolean isActivityDestroyed() {
        return isDestroyed();
    }

    /**
     * 安全关闭 Dialog
     */
    private void dismissDialogSafely() {
        if (defaultDialog != null) {
            try {
                // Dismissing is skipped when the activity is finishing or destroyed, or when the
                // dialog is already hidden, so repeated calls from the receiver, the timeout and
                // onDestroy have no further effect.
                if (!isFinishing() && !isActivityDestroyed() && defaultDialog.isShowing()) {
                    defaultDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
