/*
 * Loads one device's people-detection alarm settings, lets the user edit them through switches,
 * spinners, a weekly schedule grid and an area-drawing dialog, and sends them back. initData
 * registers the receiver, sends capability and P2P queries, and shows a non-cancelable wait dialog
 * with a 15-second timeout. The receiver routes each reply by its XML root, and the capability
 * reply decides whether the PeopleDetect or PeopleDetectV1 request follows. That reply fills
 * mMove, the model shared by the switch listeners, the save path and the area dialog. Saving
 * copies the controls and grid into mMove and sends a PUT; a status code of "0" finishes the
 * activity with RESULT_OK.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.cmd.CmdPictures;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.interfaces.IAVListenerWrapper;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.p6slite.model.xmlconfig.P2PV2;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialog;
import com.velleno.p6slite.view.CustomNewRectView;
import com.velleno.p6slite.view.CustomRectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 人形侦测
 */
public class HumanographicDetectionFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener {
    /**
     * Message codes for handler: TIME_OUT shows the timeout toast and closes the screen, and
     * UPDATE_VIEW redraws the stored regions on peopleRect.
     */
    private static final int UPDATE_VIEW = 1;
    private static final int TIME_OUT = 0;
    /**
     * Cell states kept in WeekRecordAdapter.recordmap; list2String turns MOVE_ACTIVE into "11" and
     * anything else into "00".
     */
    public static final String MOVE_ACTIVE = "move";
    public static final String MOVE_DISABLE = "disable";
    /**
     * Sent through cmd902 as both the request and its tag; the reply is recognised when its root
     * info contains GET_DEVCAP_XML.
     */
    private static final String GET_DEVCAP = "GET /System/DeviceCap";  // 获取能力集命令
    private static final String GET_DEVCAP_XML = "Device";  // 获取能力集主方法
    private static final String PUT_DEVCAP_XML = "/System/DeviceCap";
    private static final String GET_ALARM = "GET /Pictures/1/Motion";
    /**
     * PUT_ALARM is passed as the last argument of the people-detect PUT in callback.
     */
    private static final String PUT_ALARM = "PUT /Pictures/1/Motion";  // getalarm putalarm 区分指令
    private static final String GET_ALARM_XML = "Motion";  // 获取方法
    private static final String PUT_ALARM_XML = "/Motion";  // 设置方法
    private static final String GET_REGIONSV2 = "GET /Pictures/1/Motion/RegionsV2";
    private static final String PUT_REGIONSV2 = "PUT /Pictures/1/Motion/RegionsV2"; // getRegionsV2 putRegionsV2 区分指令
    private static final String GET_REGIONSV2_XML = "MotionRegionListV2";   // 获取方法
    private static final String PUT_REGIONSV2_XML = "/Motion/RegionsV2"; // 设置方法
    /**
     * Compared with equals, not contains, so "PeopleDetect" and "PeopleDetectV1" replies go to
     * separate branches; handleDeviceCap appends "V1" to it for the V1 request.
     */
    private static final String GET_PEOPLEL_XML = "PeopleDetect";
    /**
     * Queries the P2P list; a reply whose root info contains GET_UUID_XML decides whether the push
     * row is shown.
     */
    private static final String GET_UUID = "GET /Network/P2PV2";
    private static final String GET_UUID_XML = "P2PList";
    // 人形侦测视频布局默认宽高
    public final static float MOVE_WIDTH = 703;
    public final static float MOVE_HEIGHT = 575;
    // 人形侦测
    private PEOPLE mMove;
    /**
     * Filled from the RegionsV2 reply and decoded into dateSet by string2Set.
     */
    private MOVE_REGIONSV2 mRegions;
    // 能力集
    private DEV_CAP cap;
    // 界面控件
    private LinearLayout dev_alarm_motion;
    private LinearLayout ll_humanoid_tracking;
    private LinearLayout ll_main;
    private RelativeLayout monitorLayout;
    private GridView gvRecord;
    private GridView gvWeek;
    private RelativeLayout rl_alarm_move_sharp_sp_cap;
    private RelativeLayout rl_alarm_move_sharp_sp;
    private ViewGroup rlSensitive; // 人形侦测灵敏度调节栏
    private SeekBar sbSensitive; // 人形侦测灵敏度调节栏
    private TextView tvSensitive; // 人形侦测灵敏度调节栏
    private Button bt_save;   // 保存按钮
    //开关
    private Switch sb_alarm_move, sb_humanoid_tracking;//人形侦测开关和人形追踪开关
    private Switch sb_dev_alarm_move_email, sb_dev_alarm_move_snap, sb_dev_alarm_move_record;//邮件通知，快照，录像
    private Switch sb_dev_alarm_move_ftp, sb_dev_alarm_move_push, sb_dev_alarm_audio_out;//Ftp,推送，声音报警
    private Switch sb_dev_alarm_motion;
    //spinner
    private Spinner spSharp, spTime;
    private LinearLayout layoutShow1, layoutShow2;
    private LinearLayout layoutSnap, layoutFtp, layoutRecord, layoutPush, layoutAudioOut;
    private RelativeLayout layoutArea;
    private WeekRecordAdapter adapter;
    private ArrayAdapter<String> textAdapter;
    /**
     * Eight header labels, "all" followed by Sun to Sat, so a label's index equals the schedule
     * grid column it sits above.
     */
    private List<String> weekList = new ArrayList<String>();// 1-7周各星期
    /**
     * Day index 0..6 mapped to that day's Schedule_TimeBlock string, decoded by getString2Map into
     * grid column index+1.
     */
    private Map<Integer, String> getMap = new HashMap<Integer, String>();
    /**
     * State of the "all" header: false means the next tap activates every day cell, true means it
     * disables them; it flips on each tap.
     */
    private boolean all = false;
    private boolean snapshotIsCheckChanged, recordIsCheckChanged, pushIsCheckChanged, AlarmOutIsCheckChanged, ftpIsCheckChanged, mailIsCheckChanged;
    private boolean isPush = false;
    /**
     * Area rectangles in peopleRect pixel coordinates, passed between the area dialog and
     * mMove.regionList.
     */
    private List<CustomRectView.MyRect> listData = new ArrayList<>();
    private CustomDialog areaDialog;
    private CustomRectView peopleRect;
    /**
     * Index into FList used by initData to pick the device; -1 skips the lookup and keeps the
     * device given to setDev.
     */
    private int position;
    private int channelSize = 0;
    private DeviceInfo dev;
    private View scrollView;
    /**
     * Cells marked "1" in the RegionsV2 strings, stored as (column, row) pairs.
     */
    private Set<CustomNewRectView.XYLocation> dateSet = new HashSet<>();
    private CustomNewRectView rectView;
    private Dialog exitDialog;
    /**
     * Makes string2Set decode only the first RegionsV2 reply.
     */
    private boolean firstLoadRegion = true;
    /**
     * Read once in initData, so setPeopleTrack must run before it to show the tracking row.
     */
    private boolean peopleTrack = false;
    /**
     * Lets initMonitorSize act on only the first video-size callback after each dialog opens.
     */
    private boolean isInitMonitorSize;
    private float liveXYRatio = 0;
    /**
     * Last known video size, 704x576 until the monitor reports a positive size; setMonitorSize
     * uses it for the monitor's aspect ratio.
     */
    private int mWidth = 704;
    private int mHeight = 576;
    /**
     * Handles device replies; each branch first drops intents whose device id differs from
     * dev.getDid().
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {

                // 获取详细设置
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    // Raw HTTP reply text and the id of the device it came from.
                    String http = intent.getStringExtra("http");
                    String id = intent.getStringExtra("deviceId");
                    if (id != null && id.equals(dev.getDid())) {
                        // An invalid reply means the device does not support this page: the wait
                        // dialog closes, a toast is shown and the activity is finished.
                        if (!HttpUtils.checkInvalid(http)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                        }
                        // Branch order matters because most tests use contains: any root info
                        // containing "Device" is handled as a capability reply before the later
                        // tests run.
                        String xml = HttpUtils.getResponseXML(http);
                        String info = HttpUtils.getHttpXmlInfo(xml);
                        if (info != null) {
                            LogUtils.w("alarm", xml);
                            if (info.contains(GET_DEVCAP_XML)) { // 能力集返回
                                handleDeviceCap(xml);
                            } else if (info.contains(GET_REGIONSV2_XML)) { //区域刷新
                                mRegions = XmlUtils.parseMoveRegionsV2(xml);
                                if (mRegions != null) {
                                    string2Set();
                                }
                            } else if (TextUtils.equals(info, GET_PEOPLEL_XML)) {
                                exitDialog.dismiss();
                                mMove = XmlUtils.parsePeople(xml);
                                handlePeopleDetect();
                                initSensitive(mMove);
                            } else if (TextUtils.equals(info, "PeopleDetectV1")) {
                                exitDialog.dismiss();
                                mMove = XmlUtils.parsePeople(xml);
                                handlePeopleDetect();
                                initSensitiveV1(mMove);
                            } else if (info.contains(GET_UUID_XML)) {
                                // If several entries have id "1" the last one wins; the push row
                                // appears only when its uuid contains "#".
                                List<P2PV2> p2PV2List = XmlUtils.parseP2p(xml);
                                P2PV2 p2PV2 = null;
                                for (int i = 0; i < p2PV2List.size(); i++) {
                                    if ("1".equals(p2PV2List.get(i).id)) {
                                        p2PV2 = p2PV2List.get(i);
                                    }
                                }
                                if (p2PV2 != null && p2PV2.uuid != null && p2PV2.uuid.contains("#")) {
                                    layoutPush.setVisibility(View.VISIBLE);
                                }
                            } else if (info.contains("ResponseStatus")) {
                                // Status replies arrive after a save and are matched against the
                                // people-detect URLs in handleResponseStatus.
                                handleResponseStatus(xml);
                            }
                        }
                    }
                    break;

                // Capability reply to getDeviceCap: an "sd" extra equal to "yes" reveals the
                // snapshot and record rows.
                case "com.welteren.gcd10000.RET_DEVICECAP":
                    String did = intent.getStringExtra("DID");
                    if (did != null && did.equals(dev.getDid())) {
                        String slisten = intent.getStringExtra("sd");
                        if ("yes".equals(slisten)) {
                            layoutSnap.setVisibility(View.VISIBLE);
                            layoutRecord.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sends three asynchronous requests whose replies come back through receiver; initData calls
     * regFilter before this so no reply is missed.
     */
    private void sendCmd() {
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_DEVCAP, GET_DEVCAP);
        DevicesManage.getInstance().getDeviceCap(dev.getDid());
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_UUID, "");
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_humanographic_detection, container, false);
        ll_humanoid_tracking = (LinearLayout) view.findViewById(R.id.ll_humanoid_tracking);
        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        gvRecord = (GridView) view.findViewById(R.id.frag_record_gv);
        gvWeek = (GridView) view.findViewById(R.id.frag_record_gv_week);
        rl_alarm_move_sharp_sp_cap = (RelativeLayout) view.findViewById(R.id.rl_alarm_move_sharp_sp_cap);
        rl_alarm_move_sharp_sp = (RelativeLayout) view.findViewById(R.id.rl_alarm_move_sharp_sp);
        rlSensitive = (ViewGroup) view.findViewById(R.id.sensitive_seek_bar_layout);
        sbSensitive = (SeekBar) view.findViewById(R.id.sensitive_seek_bar);
        tvSensitive = (TextView) view.findViewById(R.id.sensitive_seek_bar_text);
        bt_save = (Button) view.findViewById(R.id.bt_save);
        sb_dev_alarm_motion = (Switch) view.findViewById(R.id.sb_dev_alarm_motion);
        sb_alarm_move = (Switch) view.findViewById(R.id.sb_alarm_move);
        sb_humanoid_tracking = (Switch) view.findViewById(R.id.sb_humanoid_tracking);
        sb_dev_alarm_move_email = (Switch) view.findViewById(R.id.sb_dev_alarm_move_email);
        sb_dev_alarm_move_snap = (Switch) view.findViewById(R.id.sb_dev_alarm_move_snap);
        sb_dev_alarm_move_record = (Switch) view.findViewById(R.id.sb_dev_alarm_move_record);
        sb_dev_alarm_move_ftp = (Switch) view.findViewById(R.id.sb_dev_alarm_move_ftp);
        sb_dev_alarm_move_push = (Switch) view.findViewById(R.id.sb_dev_alarm_move_push);
        sb_dev_alarm_audio_out = (Switch) view.findViewById(R.id.sb_dev_alarm_audio_out);
        spSharp = (Spinner) view.findViewById(R.id.alarm_move_sharp_sp);
        spTime = (Spinner) view.findViewById(R.id.alarm_move_time_sp);
        layoutShow1 = (LinearLayout) view.findViewById(R.id.frag_move_show1_layout);
        layoutShow2 = (LinearLayout) view.findViewById(R.id.frag_move_show2_layout);
        layoutSnap = (LinearLayout) view.findViewById(R.id.dev_alarm_move_snap);
        layoutFtp = (LinearLayout) view.findViewById(R.id.dev_alarm_move_ftp);
        layoutRecord = (LinearLayout) view.findViewById(R.id.dev_alarm_move_record);
        layoutPush = (LinearLayout) view.findViewById(R.id.dev_alarm_move_push);
        layoutArea = (RelativeLayout) view.findViewById(R.id.dev_alarm_move_area);
        layoutAudioOut = (LinearLayout) view.findViewById(R.id.dev_alarm_move_audio);
        dev_alarm_motion = (LinearLayout) view.findViewById(R.id.dev_alarm_motion);
        scrollView = view.findViewById(R.id.scrollView);
        layoutSnap.setOnClickListener(this);
        layoutFtp.setOnClickListener(this);
        layoutRecord.setOnClickListener(this);
        layoutPush.setOnClickListener(this);
        layoutArea.setOnClickListener(this);
        layoutAudioOut.setOnClickListener(this);

        // 时间和灵敏度下拉框 adapter
        ArrayAdapter<String> tAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_move_time));
        spTime.setAdapter(tAdapter);
        ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_people_sharp));
        spSharp.setAdapter(mAdapter);

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback();
            }
        });

        sb_dev_alarm_move_email.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.Mail = isChecked;
            }
        });

        sb_dev_alarm_move_snap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.Snapshot = isChecked;
            }
        });

        sb_dev_alarm_move_record.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.Record = isChecked;
            }
        });

        sb_dev_alarm_move_ftp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.Ftp = isChecked;
            }
        });

        sb_dev_alarm_move_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.Push = isChecked;
            }
        });

        sb_dev_alarm_audio_out.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.BeepAlert = isChecked;
            }
        });

        sb_dev_alarm_motion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.AlarmOut = isChecked;
            }
        });
        return view;
    }

    @Override
    protected void initData() {
        initWeekList();
        if (peopleTrack) {
            ll_humanoid_tracking.setVisibility(View.VISIBLE);
        }
        //gridview 参数
        adapter = new WeekRecordAdapter(getActivity());
        gvRecord.setAdapter(adapter);
        textAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_grid_record_week, R.id.item_gv_record_week_tv, weekList);
        gvWeek.setAdapter(textAdapter);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.requestFocus();
        regFilter();

        // Header 0 sets all 168 day cells (index not a multiple of 8, out of 192) to one state and
        // flips all; any other header only activates its column in all 24 rows, for example Mon at
        // position 2 sets keys 2, 10, ... 186.
        gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    for (int i = 0; i < 192; i++) {
                        if (i % 8 != 0) {
                            if (all) {
                                adapter.recordmap.put(i, MOVE_DISABLE);
                            } else {
                                adapter.recordmap.put(i, MOVE_ACTIVE);
                            }
                        }
                    }
                    all = !all;
                } else {
                    for (int j = 0; j < 24; j++) {
                        adapter.recordmap.put(j * 8 + position, MOVE_ACTIVE);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        // The audio row is shown only for audio-capable devices, and the FTP row is hidden when
        // the device has more than one channel.
        if (position != -1) {
            dev = FList.getInstance().get(position);
            channelSize = dev.getChannelSize();
            if (dev.isAudioSupport) {
                layoutAudioOut.setVisibility(View.VISIBLE);
            }
            if (dev.getChannelSize() > 1) {
                layoutFtp.setVisibility(View.GONE);
            }
        }
        sendCmd();

        // The dialog is created once and reused by callback; exitRunable fires TIME_OUT after 15
        // seconds only if it is still showing.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        handler.postDelayed(exitRunable, 15000);

        // Enable is flipped here rather than set from isChecked, but getDate assigns it from the
        // switch before saving, so the saved value follows the switch.
        sb_alarm_move.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mMove != null) {
                    mMove.Enable = !mMove.Enable;
                }
                if (isChecked) {
                    layoutShow1.setVisibility(View.VISIBLE);
                    layoutShow2.setVisibility(View.VISIBLE);
                } else {
                    layoutShow1.setVisibility(View.GONE);
                    layoutShow2.setVisibility(View.GONE);
                }

            }
        });
        sb_humanoid_tracking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mMove != null) {
                    mMove.Track = isChecked;
                }
            }
        });
        // Only index 1, the scheduled option, shows the week header and the schedule grid.
        spTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    gvWeek.setVisibility(View.VISIBLE);
                    gvRecord.setVisibility(View.VISIBLE);
                } else {
                    gvWeek.setVisibility(View.GONE);
                    gvRecord.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void callback() {
        getDate();//向数据模型写值
        map2String();//向数据层写值
        if (cap != null && cap.HumanSensitivity) {
            CmdPictures.putPeopleDetectV1(dev.getDid(), 1, PutXMLString.getPeopleXmlV1(mMove), PUT_ALARM);
        } else {
            CmdPictures.putPeopleDetect(dev.getDid(), 1, PutXMLString.getPeopleXml(mMove), PUT_ALARM);
        }
        exitDialog.show();
        handler.removeCallbacks(exitRunable);
        handler.postDelayed(exitRunable, 15000);
    }

    /**
     * A null parse returns without requesting the settings, so the wait dialog stays until the
     * timeout; otherwise the alarm-output row follows AlarmOutCount and the matching settings
     * request is sent.
     */
    private void handleDeviceCap(String xml) {
        cap = XmlUtils.parseCAP(xml);
        if (cap == null) return;
        if (cap.AlarmOutCount) {
            dev_alarm_motion.setVisibility(View.VISIBLE);
        }
        if (cap.HumanSensitivity) { // 人形侦测灵敏度
            CmdPictures.getPeopleDetectV1(dev.getDid(), 1, GET_PEOPLEL_XML + "V1");
        } else {
            CmdPictures.getPeopleDetect(dev.getDid(), 1, GET_PEOPLEL_XML);
        }
    }

    /**
     * Fills the controls, then rebuilds the grid from scratch: clearing recordmap first leaves no
     * cells from an earlier reply, and each day string is decoded into its column.
     */
    private void handlePeopleDetect() {
        setData(mMove);// 将数据填入默认界面（接口数据）
        adapter.recordmap.clear();
        getMap.put(0, mMove.Schedule_TimeBlock_0);
        getMap.put(1, mMove.Schedule_TimeBlock_1);
        getMap.put(2, mMove.Schedule_TimeBlock_2);
        getMap.put(3, mMove.Schedule_TimeBlock_3);
        getMap.put(4, mMove.Schedule_TimeBlock_4);
        getMap.put(5, mMove.Schedule_TimeBlock_5);
        getMap.put(6, mMove.Schedule_TimeBlock_6);
        for (Map.Entry<Integer, String> entry : getMap.entrySet()) {
            getString2Map(entry.getKey(), entry.getValue());
        }
        adapter.notifyDataSetChanged();//更新显示
    }

    /**
     * Only status replies for PeopleDetect or PeopleDetectV1 on channel 1 are handled; dismissing
     * the dialog here also stops exitRunable from reporting a timeout.
     */
    private void handleResponseStatus(String xml) {
        RESPONSESTATUS mResponseStatus = XmlUtils.parseResponse(xml);
        if (CmdUtils.match(mResponseStatus.requestURL, "/Pictures/%s/PeopleDetect", 1) || CmdUtils.match(mResponseStatus.requestURL, "/Pictures/%s/PeopleDetectV1", 1)) {
            exitDialog.dismiss();
            // "0" is success: the new Enable value is returned as "people_enable" with RESULT_OK
            // and the activity finishes; any other code leaves the screen open so the user can
            // retry.
            if ("0".equals(mResponseStatus.statusCode)) {
                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                // 保存用；
                Intent intent = new Intent();
                intent.putExtra("people_enable", mMove.Enable);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            } else {
                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
            }
        }
    }

    /**
     * Created with no Looper argument, so it runs on the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.people_detect_request_timeout));
                    // The activity is finished only when the wait dialog exists.
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                        mActivity.finish();
                    }
                    break;
                case UPDATE_VIEW:
                    getListByData(mMove, peopleRect);
                    break;
            }
        }
    };

    /**
     * Checking isShowing means a reply or onPause that already dismissed the dialog turns a late
     * timer into a no-op.
     */
    private Runnable exitRunable = new Runnable() {

        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.RET_DEVICECAP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    /**
     * Called with mMove; controls are set from the model, and the schedule spinner moves to index
     * 1 only when Schedule_AllDay equals "false" ignoring case, otherwise it keeps its current
     * selection.
     */
    public void setData(PEOPLE move) {
        sb_humanoid_tracking.setChecked(move.Track);
        if (move.Enable == false) {
            sb_alarm_move.setChecked(false);
            layoutShow1.setVisibility(View.GONE);
            layoutShow2.setVisibility(View.GONE);
        } else {
            sb_alarm_move.setChecked(true);
            layoutShow1.setVisibility(View.VISIBLE);
            layoutShow2.setVisibility(View.VISIBLE);
        }
        if ("false".equalsIgnoreCase(mMove.Schedule_AllDay)) {
            spTime.setSelection(1);
        }

        sb_dev_alarm_move_email.setChecked(mMove.Mail);
        sb_dev_alarm_move_snap.setChecked(mMove.Snapshot);
        sb_dev_alarm_move_ftp.setChecked(mMove.Ftp);
        sb_dev_alarm_move_record.setChecked(mMove.Record);
        sb_dev_alarm_move_push.setChecked(mMove.Push);
        sb_dev_alarm_audio_out.setChecked(mMove.BeepAlert);
        sb_dev_alarm_motion.setChecked(mMove.AlarmOut);
    }

    /**
     * "middle" selects index 1 and "high" index 2; any other value leaves the spinner at index 0,
     * which getDate saves as "low".
     */
    private void initSensitive(PEOPLE move) {
        rl_alarm_move_sharp_sp.setVisibility(View.VISIBLE);
        spSharp.setVisibility(View.VISIBLE);
        rl_alarm_move_sharp_sp_cap.setVisibility(View.GONE);
        if ("middle".equals(move.Senstive)) {
            spSharp.setSelection(1);
        } else if ("high".equals(move.Senstive)) {
            spSharp.setSelection(2);
        }
    }

    /**
     * cap is non-null here because the V1 request is sent only from handleDeviceCap after a
     * successful parse.
     */
    private void initSensitiveV1(PEOPLE move) {
        rl_alarm_move_sharp_sp.setVisibility(View.GONE);
        rlSensitive.setVisibility(View.VISIBLE);
        sbSensitive.setProgress(move.SenstiveV1);
        tvSensitive.setText("" + move.SenstiveV1);
        sbSensitive.setMax(cap.HumanSensitivityLevelMax);
        // SeekBar.setMin exists only from API 26; on older versions the listener below enforces
        // the minimum instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sbSensitive.setMin(cap.HumanSensitivityLevelMin);
        }
        sbSensitive.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Values under the capability minimum are raised to it before display and storage;
                // with a minimum of 1, dragging to 0 shows and stores 1.
                if (i < cap.HumanSensitivityLevelMin) {
                    i = cap.HumanSensitivityLevelMin;
                }
                tvSensitive.setText("" + i);
                mMove.SenstiveV1 = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Must be called before initData, which reads the flag once.
     */
    public void setPeopleTrack(boolean peopleTrack) {
        this.peopleTrack = peopleTrack;
    }

    private void initWeekList() {
        // 1-7周各星期
        weekList.add(getString(R.string.record_all));
        weekList.add(getString(R.string.Sun));
        weekList.add(getString(R.string.Mon));
        weekList.add(getString(R.string.Tue));
        weekList.add(getString(R.string.Wed));
        weekList.add(getString(R.string.Thu));
        weekList.add(getString(R.string.Fri));
        weekList.add(getString(R.string.Sat));
    }

    /**
     * Decodes one day string into column p+1: only the first character of each two-character pair
     * is read, and '0'/'1' map to MOVE_DISABLE/MOVE_ACTIVE, any other character leaving the cell
     * unset. For p=1 and "1100...", key 2 becomes active and key 10 disabled.
     */
    private void getString2Map(int p, String s) {
        p++;
        if (s != null) {
            for (int i = 0; i < s.length() / 2; i++) {
                char c = s.substring(i * 2, i * 2 + 1).charAt(0);
                if ('0' == c) {
                    adapter.recordmap.put(p + i * 8, MOVE_DISABLE);
                } else if ('1' == c) {
                    adapter.recordmap.put(p + i * 8, MOVE_ACTIVE);
                }
            }
        }
    }

    /**
     * One grid cell for one day; comparing by grid index lets map2String sort cells into hour
     * order before encoding.
     */
    class RecordInfo implements Comparable<RecordInfo> {
        public int position;
        public String type;

        @Override
        public String toString() {
            return "position:" + position + "/type:" + type;
        }

        @Override
        public int compareTo(RecordInfo another) {
            if (this.position < another.position) {
                return -1;
            }
            if (this.position > another.position) {
                return 1;
            }
            return 0;
        }
    }

    public int getPosition() {
        return position;
    }

    /**
     * Must be set before initData, which uses it to look up the device.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    // 设置值
    public void getDate() {
        // 人形侦测
        if (sb_alarm_move.isChecked()) {
            // The switch state decides Enable, overriding the flip done by the switch listener.
            mMove.Enable = true;
        } else {
            mMove.Enable = false;
        }
        mMove.Track = sb_humanoid_tracking.isChecked();

        // Spinner index 1 gives "middle", 2 gives "high" and anything else "low"; SenstiveV1 is
        // not set here but by the seek bar listener.
        if (spSharp.getSelectedItemPosition() == 1) {
            mMove.Senstive = "middle";
        } else if (spSharp.getSelectedItemPosition() == 2) {
            mMove.Senstive = "high";
        } else {
            mMove.Senstive = "low";
        }
        // Index 1, the scheduled option, stores "false"; every other index stores "true".
        if (spTime.getSelectedItemPosition() == 1) {
            mMove.Schedule_AllDay = "false";
        } else {
            mMove.Schedule_AllDay = "true";
        }
    }

    // 设置值
    public String map2String() {
        // Splits recordmap entries by column (key % 8, 1..7) and skips column-0 label keys. Only
        // keys present in the map are encoded, so a column with unset cells yields a shorter
        // string; the return value is always null.
        List<RecordInfo> week = new ArrayList<>();
        List<RecordInfo> mon = new ArrayList<>();
        List<RecordInfo> tue = new ArrayList<>();
        List<RecordInfo> wed = new ArrayList<>();
        List<RecordInfo> thu = new ArrayList<>();
        List<RecordInfo> fri = new ArrayList<>();
        List<RecordInfo> sat = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : adapter.recordmap.entrySet()) {
            int p = entry.getKey();
            int mod = p % 8;
            if (mod == 1) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = p;
                recordInfo.type = entry.getValue();
                week.add(recordInfo);
            } else if (mod == 2) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = p;
                recordInfo.type = entry.getValue();
                mon.add(recordInfo);
            } else if (mod == 3) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = p;
                recordInfo.type = entry.getValue();
                tue.add(recordInfo);
            } else if (mod == 4) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = p;
                recordInfo.type = entry.getValue();
                wed.add(recordInfo);
            } else if (mod == 5) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = p;
                recordInfo.type = entry.getValue();
                thu.add(recordInfo);
            } else if (mod == 6) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = p;
                recordInfo.type = entry.getValue();
                fri.add(recordInfo);
            } else if (mod == 7) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = p;
                recordInfo.type = entry.getValue();
                sat.add(recordInfo);
            }
        }
        // HashMap iteration order is unspecified, so each day list is sorted by grid index to put
        // hours from 0 to 23 in order.
        Collections.sort(week);
        Collections.sort(mon);
        Collections.sort(tue);
        Collections.sort(wed);
        Collections.sort(thu);
        Collections.sort(fri);
        Collections.sort(sat);
        // Column 1 goes to TimeBlock_0 and column 7 to TimeBlock_6, the reverse of the +1 shift in
        // getString2Map.
        mMove.Schedule_TimeBlock_0 = list2String(week);
        mMove.Schedule_TimeBlock_1 = list2String(mon);
        mMove.Schedule_TimeBlock_2 = list2String(tue);
        mMove.Schedule_TimeBlock_3 = list2String(wed);
        mMove.Schedule_TimeBlock_4 = list2String(thu);
        mMove.Schedule_TimeBlock_5 = list2String(fri);
        mMove.Schedule_TimeBlock_6 = list2String(sat);
        return null;
    }

    /**
     * Each cell becomes two characters, "11" for MOVE_ACTIVE and "00" for anything else including
     * null; [active, disabled] gives "1100", which getString2Map reads back by taking the first
     * character of each pair.
     */
    private String list2String(List<RecordInfo> list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (MOVE_ACTIVE.equals(list.get(i).type)) {
                sb.append("11");
            } else {
                sb.append("00");
            }
        }
        return sb.toString();
    }

    @Override
    public void onClick(View view) {
        // Taps that come too quickly after the last one are ignored; of the registered rows only
        // the area row has an action here.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.dev_alarm_move_area:
                showPeopleDialog();
                break;
        }
    }

    public void setDev(DeviceInfo dev) {
        this.dev = dev;
    }

    /**
     * A new dialog and live video are created on each open. "Sure" copies the drawn rectangles
     * into listData and converts them into mMove.regionList; closing by any other route leaves the
     * model unchanged. Dismissal by any route stops the video.
     */
    private void showPeopleDialog() {
        areaDialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_human_detection_area);
        areaDialog.setCanceledOnTouchOutside(true);
        areaDialog.setCancelable(true);
        areaDialog.show();
        peopleRect = (CustomRectView) areaDialog.findViewById(R.id.dialog_people_view);
        Monitor monitor = (Monitor) areaDialog.findViewById(R.id.dialog_move_monitor);
        monitor.setDID(dev.getDid());
        DeviceUtils.startPlay(monitor);
        monitorLayout = (RelativeLayout) areaDialog.findViewById(R.id.dialog_monitor_content);
        initMonitorSize(monitorLayout, monitor);
        TextView tvClear = (TextView) areaDialog.findViewById(R.id.dialog_move_clear);
        TextView tvAll = (TextView) areaDialog.findViewById(R.id.dialog_move_all);
        TextView tvSure = (TextView) areaDialog.findViewById(R.id.dialog_move_sure);
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                peopleRect.clearList();
            }
        });
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single rectangle covering the whole view; after getdataByList it becomes
                // 0,0,703,575.
                CustomRectView.MyRect rect = new CustomRectView.MyRect();
                rect.x0 = 0;
                rect.y0 = 0;
                rect.x1 = peopleRect.getWidth();
                rect.y1 = peopleRect.getHeight();
                List<CustomRectView.MyRect> rects = new ArrayList<>();
                rects.add(rect);
                peopleRect.setList(rects);
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listData.clear();
                listData.addAll(peopleRect.getList());
                getdataByList();
                areaDialog.dismiss();
            }
        });
        areaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DeviceUtils.closeSingleVideo(monitor, dev.getChannelSize(), dev.isOpenMask());
            }
        });
    }

    /**
     * The monitor is first sized with the last known video size, then resized once the stream
     * reports its real size; the listener unregisters itself after the first callback.
     */
    private void initMonitorSize(RelativeLayout monitorLayout, Monitor monitor) {
        setMonitorSize(monitorLayout, mWidth, mHeight);
        isInitMonitorSize = false;
        DevicesManage.getInstance().regAVListener(dev.getDid(), 10000, new IAVListenerWrapper() {
            @Override
            public void updateMonitorSize(int monitorWidth, int monitorHeigth) {
                if (isInitMonitorSize == false) {
                    isInitMonitorSize = true;
                    LogUtils.e("rzk", "m_width: " + monitor.m_width + ", m_height: " + monitor.m_height);
                    DevicesManage.getInstance().unregAVListener(dev.getDid(), 10000, this);
                    // View changes are posted to the UI thread, and non-positive sizes are ignored
                    // so the aspect ratio never divides by zero.
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (monitor.m_width > 0 && monitor.m_height > 0) {
                                mWidth = monitor.m_width;
                                mHeight = monitor.m_height;
                                setMonitorSize(monitorLayout, monitor.m_width, monitor.m_height);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Width is the screen width minus 30dp and height keeps the video aspect ratio in integer
     * math: at 1080px and density 3, width is 990 and 704x576 gives 990*576/704 = 810. The
     * parameters shadow the fields of the same names.
     */
    protected void setMonitorSize(RelativeLayout monitorLayout, int mWidth, int mHeight) {
        LinearLayout.LayoutParams monitorLayoutParams = (LinearLayout.LayoutParams) monitorLayout.getLayoutParams();
        monitorLayoutParams.width = ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dip2px(mActivity, 30.0F);
        monitorLayoutParams.height = monitorLayoutParams.width * mHeight / mWidth;
        monitorLayout.setLayoutParams(monitorLayoutParams);
        // Regions are redrawn with the height just computed, since the view has not been laid out
        // at that size yet.
        getListByData(mMove, peopleRect, monitorLayoutParams.height);
    }

    /**
     * Rebuilds the region list from scratch, numbering IDs from "1"; an empty listData saves no
     * regions. Coordinates are truncated toward zero: x0=495 in a 990-wide view gives 495/990*703
     * = 351.5, stored as "351".
     */
    private void getdataByList() {
        mMove.regionList.clear();
        if (listData != null && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                CustomRectView.MyRect region = listData.get(i);
                PEOPLE.Region pRegion = new PEOPLE.Region();
                pRegion.ID = (i + 1) + "";
                pRegion.TopLeftX = String.valueOf((int) ((float) region.x0 / (float) peopleRect.getWidth() * MOVE_WIDTH));
                pRegion.TopLeftY = String.valueOf((int) ((float) region.y0 / (float) peopleRect.getHeight() * MOVE_HEIGHT));
                pRegion.BottomRightX = String.valueOf((int) ((float) region.x1 / (float) peopleRect.getWidth() * MOVE_WIDTH));
                pRegion.BottomRightY = String.valueOf((int) ((float) region.y1 / (float) peopleRect.getHeight() * MOVE_HEIGHT));
                mMove.regionList.add(pRegion);
            }
        }
    }

    /**
     * Inverse of getdataByList; when regionList is empty nothing is cleared or drawn, so any
     * rectangles already in listData stay. Integer.parseInt throws on non-numeric coordinates.
     */
    private void getListByData(PEOPLE mMove, CustomRectView peopleRect) {
        if (mMove.regionList != null && mMove.regionList.size() > 0) {
            listData.clear();
            for (int i = 0; i < mMove.regionList.size(); i++) {
                PEOPLE.Region region = mMove.regionList.get(i);
                CustomRectView.MyRect rect = new CustomRectView.MyRect();
                Log.e("dev_", peopleRect.getWidth() + ":" + peopleRect.getHeight());
                rect.x0 = (int) ((float) Integer.parseInt(region.TopLeftX) / MOVE_WIDTH * (float) peopleRect.getWidth());
                rect.y0 = (int) ((float) Integer.parseInt(region.TopLeftY) / MOVE_HEIGHT * (float) peopleRect.getHeight());
                rect.x1 = (int) ((float) Integer.parseInt(region.BottomRightX) / MOVE_WIDTH * (float) peopleRect.getWidth());
                rect.y1 = (int) ((float) Integer.parseInt(region.BottomRightY) / MOVE_HEIGHT * (float) peopleRect.getHeight());
                listData.add(rect);
            }
            peopleRect.setList(listData);
        }
    }

    /**
     * Same as the two-argument version, but it scales Y by viewHeight in place of
     * peopleRect.getHeight().
     */
    private void getListByData(PEOPLE mMove, CustomRectView peopleRect, int viewHeight) {
        if (mMove.regionList != null && mMove.regionList.size() > 0) {
            listData.clear();
            for (int i = 0; i < mMove.regionList.size(); i++) {
                PEOPLE.Region region = mMove.regionList.get(i);
                CustomRectView.MyRect rect = new CustomRectView.MyRect();
                Log.e("dev_", peopleRect.getWidth() + ":" + peopleRect.getHeight());
                rect.x0 = (int) ((float) Integer.parseInt(region.TopLeftX) / MOVE_WIDTH * (float) peopleRect.getWidth());
                rect.y0 = (int) ((float) Integer.parseInt(region.TopLeftY) / MOVE_HEIGHT * (float) viewHeight);
                rect.x1 = (int) ((float) Integer.parseInt(region.BottomRightX) / MOVE_WIDTH * (float) peopleRect.getWidth());
                rect.y1 = (int) ((float) Integer.parseInt(region.BottomRightY) / MOVE_HEIGHT * (float) viewHeight);
                listData.add(rect);
            }
            peopleRect.setList(listData);
        }
    }

    /**
     * Decodes twelve row strings, one character per column; each '1' at index j of row i adds (j,
     * i), so RegionX_2 = "0011" adds (2,2) and (3,2). Integer.parseInt throws on a character that
     * is not a digit.
     */
    private void string2Set() {
        if (!firstLoadRegion) return;
        for (int i = 0; i < 12; i++) {
            String string = "";
            if (i == 0) {
                string = mRegions.RegionX_0;
            } else if (i == 1) {
                string = mRegions.RegionX_1;
            } else if (i == 2) {
                string = mRegions.RegionX_2;
            } else if (i == 3) {
                string = mRegions.RegionX_3;
            } else if (i == 4) {
                string = mRegions.RegionX_4;
            } else if (i == 5) {
                string = mRegions.RegionX_5;
            } else if (i == 6) {
                string = mRegions.RegionX_6;
            } else if (i == 7) {
                string = mRegions.RegionX_7;
            } else if (i == 8) {
                string = mRegions.RegionX_8;
            } else if (i == 9) {
                string = mRegions.RegionX_9;
            } else if (i == 10) {
                string = mRegions.RegionX_10;
            } else if (i == 11) {
                string = mRegions.RegionX_11;
            }
            for (int j = 0; j < string.length(); j++) {
                if (1 == Integer.parseInt(string.charAt(j) + "")) {
                    dateSet.add(new CustomNewRectView.XYLocation(j, i));
                }
            }
        }
        firstLoadRegion = false;
    }

    /**
     * Shows 192 cells as 24 hour rows of 8 columns: column 0 holds the hour label and columns 1..7
     * hold the days.
     */
    private class WeekRecordAdapter extends BaseAdapter {

        /**
         * Grid index to MOVE_ACTIVE or MOVE_DISABLE; a missing key is drawn white and left out of
         * the saved schedule.
         */
        public Map<Integer, String> recordmap = new HashMap<Integer, String>();
        private LayoutInflater mInflater;

        public WeekRecordAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 192;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHoler;
            if (convertView == null) {
                viewHoler = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.item_grid_record, null);
                viewHoler.tvTime = (TextView) convertView.findViewById(R.id.item_gv_record_tv);
                viewHoler.ivRecord = (ImageView) convertView.findViewById(R.id.item_gv_record_iv);
                convertView.setTag(viewHoler);
            } else {
                viewHoler = (ViewHolder) convertView.getTag();
            }

            // Label cell: the hour is position / 8, so 80 shows "10:00" and 72 shows "09:00".
            if (position % 8 == 0) {
                viewHoler.tvTime.setVisibility(View.VISIBLE);
                viewHoler.ivRecord.setVisibility(View.GONE);
                int time = position / 8;
                String str;
                if (time > 9) {
                    str = time + ":" + "00";
                    viewHoler.tvTime.setText(str);
                } else {
                    str = "0" + time + ":" + "00";
                    viewHoler.tvTime.setText(str);
                }
                viewHoler.tvTime.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Puts MOVE_ACTIVE for keys position+1 through position+8; the last one is
                        // the next row's label key, which map2String skips, so only the seven day
                        // cells affect the schedule.
                        for (int i = position + 1; i < position + 9; i++) {
                            recordmap.put(i, MOVE_ACTIVE);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                viewHoler.tvTime.setVisibility(View.GONE);
                viewHoler.ivRecord.setVisibility(View.VISIBLE);
                // Reset to white first because a recycled view may still show the color of its
                // previous cell.
                viewHoler.ivRecord.setBackgroundResource(R.color.white);
                if (recordmap.get(position) != null) {
                    if (MOVE_ACTIVE.equals(recordmap.get(position))) {
                        viewHoler.ivRecord.setBackgroundResource(R.color.defense_color);
                    } else {
                        viewHoler.ivRecord.setBackgroundResource(R.color.white);
                    }
                }
                // Toggles the cell and repaints it directly, without notifyDataSetChanged; a
                // missing key counts as inactive, so the first tap activates it.
                viewHoler.ivRecord.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (MOVE_ACTIVE.equals(recordmap.get(position))) {
                            viewHoler.ivRecord.setBackgroundResource(R.color.white);
                            recordmap.put(position, MOVE_DISABLE);
                        } else {
                            viewHoler.ivRecord.setBackgroundResource(R.color.defense_color);
                            recordmap.put(position, MOVE_ACTIVE);
                        }
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            public TextView tvTime;
            public ImageView ivRecord;
        }
    }
}
