/*
 * Edits the motion-detection alarm of one camera channel. initData and callback(int) send requests
 * through DevicesManage.cmd902 for the device capability, the Motion config and the P2P list, and
 * the receiver parses each XML reply into cap, mMove and mRegions. That data fills the switches,
 * the two spinners, a 24-hour by 7-day schedule grid and a 16-by-12 set of region cells. Saving
 * copies the screen back into mMove and mRegions and sends PUT Motion; the receiver sends PUT
 * RegionsV2 only after status 0, and that reply's success closes the activity. A 15-second
 * runnable ends the page if the loading dialog is still up, and the area dialog previews live
 * video through a Monitor.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.dialog.PTZCustomDialog;
import com.velleno.p6slite.dialog.RecordCustomDialog;
import com.velleno.p6slite.dialog.SnapCustomDialog;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.MOVE;
import com.velleno.p6slite.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.p6slite.model.xmlconfig.P2PV2;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialog;
import com.velleno.p6slite.view.CustomNewRectView;
import com.velleno.p6slite.view.CustomRectView;
import com.velleno.p6slite.view.StickyNestedScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Save requests arrive through DeviceConfigActivity: callback() writes the settings to the device
 * and callback(int) switches to another channel. IAVListener delivers the decoded video frames
 * that resize the area-dialog preview.
 */
public class DeviceAlarmMoveFragment extends BaseFragment implements IAVListener, DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener2 {
    private RelativeLayout layoutArea;
    private LinearLayout ll_main;
    private GridView gvRecord, gvWeek;
    /**
     * Owns recordmap, the schedule state shared by the grid, the week-header clicks, getString2Map
     * (device to grid) and map2String (grid to device).
     */
    private WeekRecordAdapter adapter;
    private ArrayAdapter<String> textAdapter;
    /**
     * Header labels for gvWeek: index 0 is the select-all entry and 1..7 are Sunday to Saturday,
     * so a header index equals the schedule-grid column it acts on.
     */
    private List<String> weekList = new ArrayList<>();
    /**
     * Holds the seven timeBlock strings from the device keyed 0..6, so day index i decodes into
     * grid column i + 1.
     */
    private Map<Integer, String> getMap= new HashMap<>();
    /**
     * Select-all toggle state: false means the next tap on the "all" header marks every cell
     * active, true means it clears them.
     */
    private boolean all = false;
    private StickyNestedScrollView scrollView;
    /**
     * Every config reply arrives as one broadcast action; the reply type is picked by which marker
     * string its XML info contains, and replies for other devices are dropped by DID.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP": {
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    if (deviceId == null || !deviceId.equals(dev.getDid())) {
                        return;
                    }
                    // When HttpUtils.checkInvalid returns false, the page shows the unsupported
                    // toast, closes the loading dialog and finishes the activity.
                    if (!HttpUtils.checkInvalid(http)) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                    }
                    String responseXML = HttpUtils.getResponseXML(http);
                    String httpXmlInfo = HttpUtils.getHttpXmlInfo(responseXML);
                    if (httpXmlInfo == null) {
                        return;
                    }
                    LogUtils.w("alarm", responseXML);
                    // Order matters: "Motion" is a substring of "MotionRegionListV2", so the
                    // RegionsV2 test must come before the Motion test or region replies would be
                    // parsed as alarm config.
                    if (httpXmlInfo.contains(GET_DEVCAP_XML)) {
                        cap = XmlUtils.parseCAP(responseXML);
                    } else if (httpXmlInfo.contains(GET_REGIONSV2_XML)) {
                        // dateSet is emptied on every region reply, but string2Set refills it only
                        // on the first load per channel.
                        dateSet.clear();
                        mRegions = XmlUtils.parseMoveRegionsV2(responseXML);
                        if (mRegions != null) {
                            string2Set();
                        }
                    } else if (httpXmlInfo.contains(GET_ALARM_XML)) {
                        // This reply is the one the loading dialog waits for; dismissing it here
                        // keeps exitRunable from firing its timeout.
                        exitDialog.dismiss();
                        mMove = XmlUtils.parseMove(responseXML);
                        if (mMove == null) {
                            ToastUtil.showToast(mActivity, getString(R.string.param_error));
                            mActivity.finish();
                            return;
                        }
                        // Regions are requested only once the Motion config is known, because
                        // callback() refuses to save until both mMove and mRegions are set.
                        String cmd = "GET /Pictures/" + curChannel + "/Motion/RegionsV2";
                        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_REGIONSV2);
                        setData(mMove);
                        // Each timeBlock string is one day's schedule, two characters per hour;
                        // getString2Map turns it into active or disabled cells in column key + 1.
                        getMap.put(0, mMove.timeBlock_0);
                        getMap.put(1, mMove.timeBlock_1);
                        getMap.put(2, mMove.timeBlock_2);
                        getMap.put(3, mMove.timeBlock_3);
                        getMap.put(4, mMove.timeBlock_4);
                        getMap.put(5, mMove.timeBlock_5);
                        getMap.put(6, mMove.timeBlock_6);
                        for (Map.Entry<Integer, String> entry : getMap.entrySet()) {
                            getString2Map(entry.getKey(), entry.getValue());
                        }
                        adapter.notifyDataSetChanged();
                    } else if (httpXmlInfo.contains(GET_UUID_XML)) {
                        List<P2PV2> list = XmlUtils.parseP2p(responseXML);
                        // If several entries carry id "1", the last one wins.
                        P2PV2 p2p = null;
                        for (int i = 0; i < list.size(); i++) {
                            if ("1".equals(list.get(i).id)) {
                                p2p = list.get(i);
                            }
                        }
                        // 支持推送的设备uuid中带有"#"
                        if (p2p != null && p2p.uuid != null && p2p.uuid.contains("#")) {
                            layoutPush.setVisibility(View.VISIBLE);
                        }
                    } else if (httpXmlInfo.contains("ResponseStatus")) {
                        RESPONSESTATUS responseStatus = XmlUtils.parseResponse(responseXML);
                        if (!responseStatus.requestURL.contains(PUT_DEVCAP_XML)) {
                            // Must be tested before PUT_ALARM_XML, since "/Motion" is also
                            // contained in "/Motion/RegionsV2".
                            if (responseStatus.requestURL.contains(PUT_REGIONSV2_XML)) {
                                exitDialog.dismiss();
                                if ("0".equals(responseStatus.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                    Intent resultIntent = new Intent();
                                    // The calling activity gets the saved enable flag so it can
                                    // update its own view without another request.
                                    resultIntent.putExtra("move_enable", mMove.enable);
                                    mActivity.setResult(Activity.RESULT_OK, resultIntent);
                                    mActivity.finish();
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                }
                            } else if (responseStatus.requestURL.contains(PUT_ALARM_XML)) {
                                if ("0".equals(responseStatus.statusCode)) {
                                    // 报警参数保存成功后再保存动检区域
                                    String cmd = "PUT /Pictures/" + curChannel + "/Motion/RegionsV2";
                                    cmd += "\r\n\r\n";
                                    cmd += PutXMLString.getMove_RegionsXml(mRegions);
                                    LogUtils.e("dev_", cmd);
                                    DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_REGIONSV2);
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                }
                            }
                        }
                    }
                    break;
                }
                // Accepted only for the current device; the "sd" extra is read and not stored.
                case "com.welteren.gcd10000.RET_DEVICECAP": {
                    String did = intent.getStringExtra("DID");
                    if (did != null && did.equals(dev.getDid())) {
                        intent.getStringExtra("sd");
                    }
                    break;
                }
            }
        }
    };
    /**
     * Non-cancelable loading dialog shown while a request is pending; whether it is still showing
     * is what exitRunable uses to detect a timeout.
     */
    private Dialog exitDialog;
    private MOVE mMove;
    private MOVE_REGIONSV2 mRegions;
    /**
     * GET_ALARM and PUT_ALARM, fixed at channel 1, are passed only as the last cmd902 argument;
     * the command strings actually sent are built with curChannel.
     */
    private static final String GET_ALARM = "GET /Pictures/1/Motion";
    private static final String PUT_ALARM = "PUT /Pictures/1/Motion";
    /**
     * Markers matched with contains() against the reply's XML info to identify the response type,
     * so their overlaps decide the test order in the receiver.
     */
    private static final String GET_ALARM_XML = "Motion";
    private static final String PUT_ALARM_XML = "/Motion";

    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    /**
     * Reply marker for capability XML; PUT_DEVCAP_XML lets ResponseStatus replies to capability
     * writes be skipped.
     */
    private static final String GET_DEVCAP_XML = "Device";
    private static final String PUT_DEVCAP_XML = "/System/DeviceCap";

    private static final String GET_REGIONSV2 = "GET /Pictures/1/Motion/RegionsV2";
    private static final String PUT_REGIONSV2 = "PUT /Pictures/1/Motion/RegionsV2";
    /**
     * The region reply marker shares the "Motion" prefix with GET_ALARM_XML, which forces the test
     * order in the receiver.
     */
    private static final String GET_REGIONSV2_XML = "MotionRegionListV2";
    private static final String PUT_REGIONSV2_XML = "/Motion/RegionsV2";

    private static final String GET_UUID = "GET /Network/P2PV2";
    public static final String GET_UUID_XML = "P2PList";

    /**
     * Two values stored per schedule cell in recordmap; MOVE_ACTIVE is serialized as "11" and
     * anything else as "00".
     */
    public static final String MOVE_DISABLE = "disable";
    public static final String MOVE_ACTIVE = "move";
    /**
     * Coordinate space of MOVE regionList values; getListByData and getdataByList scale between it
     * and view pixels.
     */
    public static final float MOVE_WIDTH = 703f;
    public static final float MOVE_HEIGHT = 575f;
    private static final int UPDATE_VIEW = 1;
    /**
     * Message code sent by exitRunable when a request got no reply in time.
     */
    private static final int TIME_OUT = 0;
    /**
     * Created on the thread that builds the fragment, so timeout toasts and finish() run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only TIME_OUT is handled: it shows the timeout toast and, if the loading dialog
            // exists, closes it and ends the activity.
            if (msg.what == TIME_OUT) {
                ToastUtil.showToast(mActivity, getString(R.string.alarm_request_timeout));
                if (exitDialog != null) {
                    exitDialog.dismiss();
                    mActivity.finish();
                }
            }
        }
    };
    /**
     * Posted 15 s after each request; it acts only if the dialog is still showing, i.e. no reply
     * dismissed it in that time.
     */
    private Runnable exitRunable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };
    /**
     * Index into FList chosen by the host through setPosition; -1 skips the lookup in initData, so
     * dev must then come from setDev.
     */
    private int position;
    private Spinner spSharp, spTime;
    private Switch sb_alarm_move, sb_dev_alarm_move_email, sb_dev_alarm_move_snap, sb_dev_alarm_move_record,
            sb_dev_alarm_move_ftp, sb_dev_alarm_move_push, sb_dev_alarm_move_ptz, sb_dev_alarm_audio_out,
            sb_dev_alarm_move_fullScreen;
    private LinearLayout layoutShow1, layoutShow2, layoutSnap, layoutFtp, layoutRecord, layoutPush,layoutAudioOut, layoutPtz;
    private RelativeLayout rl_alarm_move_sharp_sp;
    private TextView tv_record_set, tv_snap_set, tv_ptz_set;
    private Button bt_save;
    private DEV_CAP cap;
    private DeviceInfo dev;
    private CustomDialog areaDialog;
    private RelativeLayout monitorContent;
    private CustomNewRectView rectView;
    private LinearLayout layoutFullScreen;
    private List<String> mSharpArray;
    private int channelSize = 0;
    /**
     * Selected motion-region cells as (column 0..15, row 0..11); filled from mRegions by
     * string2Set, replaced by the area dialog's confirm, written back by set2String.
     */
    private Set<CustomNewRectView.XYLocation> dateSet = new HashSet<>();
    private boolean firstLoadRegion = true;//是否首次加载移动区域

    /**
     * Only finds views and attaches listeners; data arrives later from initData and the receiver.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_move, container, false);
        ll_main = view.findViewById(R.id.ll_main);
        gvRecord = (GridView) view.findViewById(R.id.frag_record_gv);
        gvWeek = (GridView) view.findViewById(R.id.frag_record_gv_week);
        rl_alarm_move_sharp_sp = view.findViewById(R.id.rl_alarm_move_sharp_sp);
        bt_save = view.findViewById(R.id.bt_save);
        sb_alarm_move = view.findViewById(R.id.sb_alarm_move);
        sb_dev_alarm_move_email = (Switch) view.findViewById(R.id.sb_dev_alarm_move_email);
        sb_dev_alarm_move_snap = (Switch) view.findViewById(R.id.sb_dev_alarm_move_snap);
        sb_dev_alarm_move_record = (Switch) view.findViewById(R.id.sb_dev_alarm_move_record);
        sb_dev_alarm_move_ptz = view.findViewById(R.id.sb_dev_alarm_move_ptz);
        sb_dev_alarm_move_ftp = view.findViewById(R.id.sb_dev_alarm_move_ftp);
        sb_dev_alarm_move_push = view.findViewById(R.id.sb_dev_alarm_move_push);
        sb_dev_alarm_audio_out = view.findViewById(R.id.sb_dev_alarm_audio_out);
        sb_dev_alarm_move_fullScreen = view.findViewById(R.id.sb_dev_alarm_move_fullScreen);
        spSharp = view.findViewById(R.id.alarm_move_sharp_sp);
        spTime = (Spinner) view.findViewById(R.id.alarm_move_time_sp);
        layoutShow1 = view.findViewById(R.id.frag_move_show1_layout);
        layoutShow2 = view.findViewById(R.id.frag_move_show2_layout);
        layoutSnap = view.findViewById(R.id.dev_alarm_move_snap);
        layoutFtp = view.findViewById(R.id.dev_alarm_move_ftp);
        layoutRecord = view.findViewById(R.id.dev_alarm_move_record);

        layoutPush = view.findViewById(R.id.dev_alarm_move_push);
        layoutArea = view.findViewById(R.id.dev_alarm_move_area);
        layoutAudioOut = (LinearLayout) view.findViewById(R.id.dev_alarm_move_audio);
        layoutFullScreen = view.findViewById(R.id.dev_alarm_move_fullScreen);
        layoutPtz = view.findViewById(R.id.dev_alarm_move_ptz);
        scrollView = view.findViewById(R.id.scrollView);
        tv_snap_set = view.findViewById(R.id.tv_snap_set);
        tv_record_set = view.findViewById(R.id.tv_record_set);
        tv_ptz_set = view.findViewById(R.id.tv_ptz_set);

        //绑定监听器
        layoutSnap.setOnClickListener(this);
        layoutFtp.setOnClickListener(this);
        layoutRecord.setOnClickListener(this);
        layoutPush.setOnClickListener(this);
        layoutArea.setOnClickListener(this);
        layoutAudioOut.setOnClickListener(this);
        layoutFullScreen.setOnClickListener(this);
        tv_record_set.setOnClickListener(this);
        tv_snap_set.setOnClickListener(this);
        tv_ptz_set.setOnClickListener(this);

        //设置fragment的时间长度
        ArrayAdapter timeAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.dev_move_time));
        spTime.setAdapter(timeAdapter);

        // Same save path as the activity's save icon.
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback();
            }
        });

        // These switch listeners write straight into mMove, so they rely on the Motion reply
        // having been parsed; setData's setChecked calls also fire them with the values just
        // loaded.
        sb_dev_alarm_move_fullScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.fullScreen = isChecked;
            }
        });
        //设置各个低级设置开关状态
        sb_dev_alarm_move_email.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.mail = isChecked;
            }
        });

        // The snapshot switch also enables or disables its settings link and swaps its background
        // so the link looks inactive while off.
        sb_dev_alarm_move_snap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.snapshot = isChecked;
                tv_snap_set.setEnabled(isChecked);
                if (mMove.snapshot) {
                    tv_snap_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bg));
                } else {
                    tv_snap_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bgs));
                }
            }
        });
        sb_dev_alarm_move_record.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.record = isChecked;
                tv_record_set.setEnabled(isChecked);
                if (mMove.record) {
                    tv_record_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bg));
                } else {
                    tv_record_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bgs));
                }
            }
        });
        sb_dev_alarm_move_ptz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.ptz = isChecked;
                tv_ptz_set.setEnabled(isChecked);
                if (mMove.ptz) {
                    tv_ptz_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bg));
                } else {
                    tv_ptz_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bgs));
                }
            }
        });
        sb_dev_alarm_move_ftp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.ftp = isChecked;
            }
        });

        // push is kept as the text "true" or "false"; setData reads it back with TextUtils.equals.
        sb_dev_alarm_move_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.push = isChecked + "";
            }
        });
        sb_dev_alarm_audio_out.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.AlarmOut = isChecked;
            }
        });
        return view;
    }

    /**
     * Needs cap to be parsed; called from setData so the sensitivity choices follow the device's
     * capability flags.
     */
    private void initSharpSpinner() {
        rl_alarm_move_sharp_sp.setVisibility(View.VISIBLE);
        spSharp.setVisibility(View.VISIBLE);
        initSharpArray();
        ArrayAdapter<String> sharpAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, getSharpStrList());
        spSharp.setAdapter(sharpAdapter);
    }

    /**
     * Builds the device values in the same order and with the same fallback as getSharpStrList, so
     * a spinner position indexes straight into mSharpArray.
     */
    private void initSharpArray() {
        //获取能力集，设置选择器
        mSharpArray = new ArrayList<>();
        if (cap.Highest) {
            mSharpArray.add("highest");
        }
        if (cap.Higher) {
            mSharpArray.add("higher");
        }
        if (cap.High) {
            mSharpArray.add("high");
        }
        if (cap.Middle) {
            mSharpArray.add("middle");
        }
        if (cap.Low) {
            mSharpArray.add("low");
        }
        if (cap.Lower) {
            mSharpArray.add("lower");
        }
        if (cap.Lowest) {
            mSharpArray.add("lowest");
        }
        // Example: no flags set gives ["high","middle","low"]; with only Middle and Low set it is
        // ["middle","low"] and spinner position 1 means "low".
        if (mSharpArray.size() == 0) {
            mSharpArray.add("high");
            mSharpArray.add("middle");
            mSharpArray.add("low");
        }
    }

    /**
     * Labels must line up one-to-one with initSharpArray; adding a level to one method without the
     * other shifts the saved sensitivity.
     */
    private List<String> getSharpStrList() {
        List<String> list = new ArrayList<>();
        if (cap.Highest) {
            list.add(getString(R.string.dev_stream_quality_0));
        }
        if (cap.Higher) {
            list.add(getString(R.string.dev_stream_quality_1));
        }
        if (cap.High) {
            list.add(getString(R.string.High));
        }
        if (cap.Middle) {
            list.add(getString(R.string.dev_alarm_move_mid));
        }
        if (cap.Low) {
            list.add(getString(R.string.low));
        }
        if (cap.Lower) {
            list.add(getString(R.string.dev_stream_quality_4));
        }
        if (cap.Lowest) {
            list.add(getString(R.string.dev_stream_quality_5));
        }
        if (list.size() == 0) {
            list.add(getString(R.string.High));
            list.add(getString(R.string.dev_alarm_move_mid));
            list.add(getString(R.string.low));
        }
        return list;
    }

    /**
     * Sets up the grids and receiver, sends the first requests for channel curChannel, then shows
     * the loading dialog with its 15 s timeout.
     */
    @Override
    protected void initData() {
        initWeekList();
        adapter = new WeekRecordAdapter(getActivity());
        gvRecord.setAdapter(adapter);
        textAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_grid_record_week, R.id.item_gv_record_week_tv, weekList);
        gvWeek.setAdapter(textAdapter);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.requestFocus();
        regFilter();

        gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The "all" header flips every non-label cell: 192 cells minus the 24 with i % 8
                // == 0 leaves 168 day cells, then the flag is inverted for the next tap.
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
                    // A day header marks all 24 cells of that column active (positions day, day+8,
                    // ... day+184); it never clears them.
                    for (int i = 0; i < 24; i++) {
                        adapter.recordmap.put(i * 8 + position, MOVE_ACTIVE);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Multi-channel devices hide the FTP option, single-channel ones hide the full-screen
        // option.
        if (position != -1) {
            dev = FList.getInstance().get(position);
            channelSize = dev.getChannelSize();
            if (dev.isAudioSupport) {
                layoutAudioOut.setVisibility(View.VISIBLE);
            }
            if (dev.getChannelSize() > 1) {
                layoutFtp.setVisibility(View.GONE);
            } else {
                layoutFullScreen.setVisibility(View.GONE);
            }
        }

        // The first capability request always targets channel 1, while the Motion request uses
        // curChannel.
        String cmd = GET_DEVCAP + "/" + 1;
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_DEVCAP);
        DevicesManage.getInstance().getDeviceCap(dev.getDid());
        cmd = "GET /Pictures/" + curChannel + "/Motion";
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_ALARM);
        String cmd1 = GET_UUID;
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd1, "");

        // Built once and reused by later requests.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        handler.postDelayed(exitRunable, 15*1000);
        // The master switch writes enable into mMove and shows or hides the detail sections.
        sb_alarm_move.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.enable = isChecked;
                if (isChecked) {
                    layoutShow1.setVisibility(View.VISIBLE);
                    layoutShow2.setVisibility(View.VISIBLE);
                } else {
                    layoutShow1.setVisibility(View.GONE);
                    layoutShow2.setVisibility(View.GONE);
                }
            }
        });
        // Position 1 of the time spinner means a weekly schedule and shows both grids; any other
        // position means all day and hides them.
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
        // Registered under 10000; onDestroy unregisters with the same value, so both must change
        // together.
        DevicesManage.getInstance().regAVListener(dev.getDid(), 10000, DeviceAlarmMoveFragment.this);
    }

    /**
     * 现在选择的界面的值==》mainset
     */
    @Override
    public void callback() {
        // Saves only after both Motion and RegionsV2 replies have arrived; otherwise the tap does
        // nothing.
        if (mMove == null || mRegions == null) {
            return;
        }
        // getDate, map2String and set2String all write into mMove or mRegions, and must run before
        // the XML is built from them.
        getDate();
        map2String();
        set2String();
        String cmd = "PUT /Pictures/" + curChannel + "/Motion";
        cmd += "\r\n\r\n";
        cmd += PutXMLString.getAlarmMoveXml(mMove);
        LogUtils.e("dev_", cmd);
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_ALARM);
        exitDialog.show();
        // Removing the earlier runnable restarts the 15 s window from this request.
        handler.removeCallbacks(exitRunable);
        handler.postDelayed(exitRunable, 15*1000);
    }

    /**
     * Both actions go to one receiver, which tells them apart by action and filters by DID.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.RET_DEVICECAP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    /**
     * 给控件设置值
     */
    public void setData(MOVE move) {
        // The sensitivity spinner is rebuilt first so mSharpArray exists when the saved
        // sensitivity is looked up below.
        initSharpSpinner();
        //设置盒子状态
        sb_alarm_move.setChecked(move.enable);
        if (move.enable) {
            layoutShow1.setVisibility(View.VISIBLE);
            layoutShow2.setVisibility(View.VISIBLE);
        } else {
            layoutShow1.setVisibility(View.GONE);
            layoutShow2.setVisibility(View.GONE);
        }
        sb_dev_alarm_move_ptz.setChecked(mMove.ptz);
        tv_ptz_set.setEnabled(mMove.ptz);
        if (mMove.ptz) {
            tv_ptz_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bg));
        } else {
            tv_ptz_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bgs));
        }
        sb_dev_alarm_move_record.setChecked(mMove.record);
        tv_record_set.setEnabled(mMove.record);
        if (mMove.record) {
            tv_record_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bg));
        } else {
            tv_record_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bgs));
        }

        sb_dev_alarm_move_snap.setChecked(mMove.snapshot);
        tv_snap_set.setEnabled(mMove.snapshot);
        if (mMove.snapshot) {
            tv_snap_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bg));
        } else {
            tv_snap_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bgs));
        }
        // A saved sensitivity the device does not list leaves the spinner at its current position.
        if (mSharpArray.contains(mMove.senstive)) {
            spSharp.setSelection(mSharpArray.indexOf(mMove.senstive));
        }

        // Only a scheduled config moves the time spinner; selecting position 1 fires its listener,
        // which shows the grids.
        if (!move.allday) {
            spTime.setSelection(1);
        }
        sb_dev_alarm_move_fullScreen.setChecked(move.fullScreen);
        sb_dev_alarm_move_email.setChecked(move.mail);
        sb_dev_alarm_move_ftp.setChecked(move.ftp);
        sb_dev_alarm_move_push.setChecked(TextUtils.equals("true", move.push));
        sb_dev_alarm_audio_out.setChecked(move.AlarmOut);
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
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
        DevicesManage.getInstance().unregAVListener(dev.getDid(), 10000, this);
    }

    /**
     * Order must match the grid columns: index 0 is "all", then Sunday..Saturday.
     */
    private void initWeekList() {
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
     * param is zero-based and curChannel one-based: param 0 selects channel 1; choosing the
     * current channel does nothing.
     */
    @Override
    public void callback(int param) {
        if (curChannel != param + 1) {
            // Reset so string2Set parses the new channel's regions instead of keeping the old set.
            firstLoadRegion = true;
            curChannel = param + 1;
            //切换后的通道，获取当前通道的信息
            String cmd = GET_DEVCAP + "/" + curChannel;
            DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_DEVCAP);
            DevicesManage.getInstance().getDeviceCap(dev.getDid());
            cmd = "GET /Pictures/" + curChannel + "/Motion";
            DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_ALARM);
            String cmd1 = GET_UUID;
            DevicesManage.getInstance().cmd902(dev.getDid(), cmd1, "");
            if (exitDialog == null) {
                exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
                exitDialog.setContentView(R.layout.dialog_layout);
                exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                exitDialog.setCancelable(false);
            }
            exitDialog.show();
            handler.postDelayed(exitRunable, 15*1000);
        }
    }

    /**
     * 192 cells laid out as 24 rows of 8: column 0 of each row is the hour label and columns 1..7
     * are the days, so cell = hour * 8 + day.
     */
    private class WeekRecordAdapter extends BaseAdapter {
        /**
         * Cell position to MOVE_ACTIVE or MOVE_DISABLE; positions never set show white and are
         * left out of map2String's strings.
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
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_grid_record, null);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.item_gv_record_tv);
                viewHolder.ivRecord = (ImageView) convertView.findViewById(R.id.item_gv_record_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Label cell: hour = position / 8, e.g. position 72 gives "09:00" and position 80
            // gives "10:00".
            if (position % 8 == 0) {
                viewHolder.tvTime.setVisibility(View.VISIBLE);
                viewHolder.ivRecord.setVisibility(View.GONE);
                int cc = position / 8;
                if (cc > 9) {
                    viewHolder.tvTime.setText(cc + ":00");
                } else {
                    viewHolder.tvTime.setText("0" + cc + ":00");
                }
                // Tapping an hour label marks the next eight positions, position+1 through
                // position+8, active.
                viewHolder.tvTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tempPosition = position;
                        for (int a = tempPosition + 1; a < tempPosition + 9; a++) {
                            recordmap.put(a, MOVE_ACTIVE);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                viewHolder.tvTime.setVisibility(View.GONE);
                viewHolder.ivRecord.setVisibility(View.VISIBLE);
                // Reset to white first because recycled views may still carry another cell's
                // colour.
                viewHolder.ivRecord.setBackgroundResource(R.color.white);
                if (recordmap.get(position) != null) {
                    if (MOVE_ACTIVE.equals(recordmap.get(position))) {
                        viewHolder.ivRecord.setBackgroundResource(R.color.defense_color);
                    } else {
                        viewHolder.ivRecord.setBackgroundResource(R.color.white);
                    }
                }
                // Toggling updates this cell's background and the map directly, without redrawing
                // the whole grid.
                viewHolder.ivRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MOVE_ACTIVE.equals(recordmap.get(position))) {
                            viewHolder.ivRecord.setBackgroundResource(R.color.white);
                            recordmap.put(position, MOVE_DISABLE);
                        } else {
                            viewHolder.ivRecord.setBackgroundResource(R.color.defense_color);
                            recordmap.put(position, MOVE_ACTIVE);
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Caches the two child views so recycled convertViews skip findViewById.
         */
        class ViewHolder {
            public TextView tvTime;
            public ImageView ivRecord;
        }
    }

    /**
     * Decodes day i's schedule into column i + 1: hour n reads the character at n * 2, '1' marks
     * active and '0' disabled. Example: i = 0 and "110011" set positions 1 active, 9 disabled, 17
     * active.
     */
    private void getString2Map(int i, String resultMap) {
        int week = i + 1;
        if (resultMap != null) {
            // A null string leaves the column as it was; an odd trailing character is ignored by
            // the length / 2 bound.
            for (int n = 0; n < resultMap.length() / 2; n++) {
                String operation = resultMap.substring(n * 2, (n * 2 + 1));
                char a = operation.charAt(0);
                if ('0' == a) {
                    adapter.recordmap.put(n * 8 + week, MOVE_DISABLE);
                } else if ('1' == a) {
                    adapter.recordmap.put(n * 8 + week, MOVE_ACTIVE);
                }
            }
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 从内存中取数据
     */
    public void getDate() {
        //  此方法获取参数配置的内容
        //  即 spinner 和 一周的时间
        if (sb_alarm_move.isChecked()) {
            // getDate copies the master switch, sensitivity and schedule mode into mMove; it needs
            // mSharpArray from setData.
            mMove.enable = true;
        } else {
            mMove.enable = false;
        }
        // The sensitivity is taken only when there is a device value for every spinner label, so
        // the selected position is a valid index.
        if (mSharpArray.size() >= spSharp.getAdapter().getCount() && mSharpArray.size() > 0) {
            mMove.senstive = mSharpArray.get(spSharp.getSelectedItemPosition());
        }
        // Time spinner position 1 is the weekly schedule, so allday is false; any other position
        // saves all-day detection.
        if (spTime.getSelectedItemPosition() == 1) {
            mMove.allday = false;
        } else {
            mMove.allday = true;
        }
    }

    /**
     * 将map设置为String
     */
    public String map2String() {
        // Splits recordmap into one list per day column (position % 8 of 1..7); label cells (0)
        // are skipped.
        List<RecordInfo> allList0 = new ArrayList<>();
        List<RecordInfo> allList1 = new ArrayList<>();
        List<RecordInfo> allList2 = new ArrayList<>();
        List<RecordInfo> allList3 = new ArrayList<>();
        List<RecordInfo> allList4 = new ArrayList<>();
        List<RecordInfo> allList5 = new ArrayList<>();
        List<RecordInfo> allList6 = new ArrayList<>();

        for (Map.Entry<Integer, String> entry : adapter.recordmap.entrySet()) {
            int position = entry.getKey();
            int aa = position % 8;
            if (aa == 1) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = entry.getValue();
                allList0.add(info);
            } else if (aa == 2) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = entry.getValue();
                allList1.add(info);
            } else if (aa == 3) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = entry.getValue();
                allList2.add(info);
            } else if (aa == 4) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = entry.getValue();
                allList3.add(info);
            } else if (aa == 5) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = entry.getValue();
                allList4.add(info);
            } else if (aa == 6) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = entry.getValue();
                allList5.add(info);
            } else if (aa == 7) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = entry.getValue();
                allList6.add(info);
            }
        }
        //对list进行排序
        Collections.sort(allList0);
        Collections.sort(allList1);
        Collections.sort(allList2);
        Collections.sort(allList3);
        Collections.sort(allList4);
        Collections.sort(allList5);
        Collections.sort(allList6);

        // Each list is sorted by position, i.e. by hour, so the string reads hour 0 first; e.g.
        // active at hours 0 and 2 and disabled at 1 gives "110011".
        mMove.timeBlock_0 = list2String(allList0);
        mMove.timeBlock_1 = list2String(allList1);
        mMove.timeBlock_2 = list2String(allList2);
        mMove.timeBlock_3 = list2String(allList3);
        mMove.timeBlock_4 = list2String(allList4);
        mMove.timeBlock_5 = list2String(allList5);
        mMove.timeBlock_6 = list2String(allList6);


        // Always returns null; the result is the seven timeBlock fields written into mMove.
        return null;
    }

    /**
     * Writes "11" for an active cell and "00" otherwise, one pair per list entry, which is the
     * format getString2Map reads back.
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

    /**
     * Pairs a grid position with its state so a day's cells can be sorted into hour order.
     */
    class RecordInfo implements Comparable<RecordInfo> {
        public String type;
        public int position;

        @Override
        public int compareTo(RecordInfo another) {
            if (this.position < another.position) {
                return -1;
            } else if (this.position > another.position) {
                return 1;
            }
            return 0;
        }

        @Override
        public String toString() {
            return "position:" + position + "/type:" + type;
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are ignored so a dialog is not opened twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.dev_alarm_move_area:
                // The area editor needs the region grid from RegionsV2; before it arrives only a
                // loading toast is shown.
                if (mRegions == null) {
                    ToastUtil.showToast(mActivity, getString(R.string.loading));
                    return;
                }
                showAreaDialog();
                break;
            case R.id.tv_ptz_set:
                // The PTZ dialog edits a MOVE and hands back the object that replaces mMove on
                // confirm.
                PTZCustomDialog dialog = new PTZCustomDialog(getActivity());
                dialog.setChannelSize(dev.getChannelSize());
                dialog.setMove(mMove);
                dialog.setConfirm(new PTZCustomDialog.IOnConfirmListener() {
                    @Override
                    public void onConfirm(PTZCustomDialog dialog, MOVE move) {
                        mMove = move;
                    }
                });
                dialog.show();
                break;
            case R.id.tv_record_set:
                // The record mask is one character per channel checkbox, in list order; e.g. four
                // channels with 1 and 3 ticked give "1010".
                RecordCustomDialog recordCustomDialog = new RecordCustomDialog(getActivity());
                recordCustomDialog.setChannelSize(dev.getChannelSize());
                recordCustomDialog.setRecordMask(mMove.recordMask);//非全通道参数
                recordCustomDialog.setConfirm(new RecordCustomDialog.IOnConfirmListener() {
                    @Override
                    public void onConfirm(RecordCustomDialog dialog) {
                        // Stored both in the field and in mMove, and PUT Motion sends the mMove
                        // copy.
                        StringBuilder builder = new StringBuilder();
                        for (CheckBox rb : recordCustomDialog.rbList) {
                            if (rb.isChecked()) {
                                builder.append("1");
                            } else {
                                builder.append("0");
                            }
                        }
                        recordMask = builder.toString();
                        mMove.recordMask = recordMask;
                    }
                });
                recordCustomDialog.show();
                break;
            case R.id.tv_snap_set:
                // Same per-channel mask scheme as the record dialog, written to snapshotMask.
                SnapCustomDialog customDialog = new SnapCustomDialog(getActivity());
                customDialog.setChannelSize(dev.getChannelSize());
                customDialog.setSnapshotMask(mMove.snapshotMask);//非全通道参数
                customDialog.setConfirm(new SnapCustomDialog.IOnConfirmListener() {
                    @Override
                    public void onConfirm(SnapCustomDialog dialog) {
                        StringBuilder builder = new StringBuilder();
                        for (CheckBox rb : customDialog.rbList) {
                            if (rb.isChecked()) {
                                builder.append("1");
                            } else {
                                builder.append("0");
                            }
                        }
                        snapshotMask = builder.toString();
                        mMove.snapshotMask = snapshotMask;
                    }
                });
                customDialog.show();
                break;
        }
    }

    /**
     * Supplies the device when no FList position is used.
     */
    public void setDev(DeviceInfo dev) {
        this.dev = dev;
    }

    /**
     * Opens the region editor over a live preview of the current channel; the dialog and its views
     * are looked up again on every open.
     */
    private void showAreaDialog() {
        if (areaDialog == null) {
            areaDialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_move_detection_area);
            areaDialog.setCanceledOnTouchOutside(true);
            areaDialog.setCancelable(true);
        }
        // Dims the page behind the dialog; both closing paths set the background back to
        // transparent.
        ll_main.setBackgroundColor(getResources().getColor(R.color.transparent40));
        areaDialog.show();
        rectView = (CustomNewRectView) areaDialog.findViewById(R.id.dialog_move_view);
        // rectView shows the current dateSet before the user edits it.
        getDateSet();
        Monitor monitor = (Monitor) areaDialog.findViewById(R.id.dialog_move_monitor);
        // startPlay reads the DID back from the monitor, so it has to be set first.
        monitor.setDID(dev.getDid());
        //打开当前通道的预览
        startPlay(monitor);
        TextView clear = (TextView) areaDialog.findViewById(R.id.dialog_move_clear);
        TextView all = (TextView) areaDialog.findViewById(R.id.dialog_move_all);
        TextView sure = (TextView) areaDialog.findViewById(R.id.dialog_move_sure);
        monitorContent = (RelativeLayout) areaDialog.findViewById(R.id.dialog_monitor_content);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rectView.clearSet();
            }
        });
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rectView.putAllSet();
            }
        });
        // Confirm replaces dateSet with the view's cells; they reach the device only on the next
        // save, through set2String.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateSet.clear();
                dateSet.addAll(rectView.getDateSet());
                areaDialog.dismiss();
                ll_main.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
        // Cancelling by back press or outside tap closes the preview stream and restores the page
        // background.
        areaDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closeSingleVideo(monitor, dev.getChannelSize(), dev.isOpenMask());
                ll_main.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
    }

    /**
     * Rectangles in view pixels, shared by getListByData and getdataByList.
     */
    private List<CustomRectView.MyRect> listData = new ArrayList<>();

    /**
     * Converts mMove.regionList from device coordinates to pixels of the given view; an empty or
     * null list leaves listData and the view unchanged.
     */
    private void getListByData(MOVE mMove, CustomRectView imageView) {
        if (mMove.regionList != null && mMove.regionList.size() > 0) {
            listData.clear();
            // 转换区域的数据到适合的位置
            for (int i = 0; i < mMove.regionList.size(); i++) {
                // 取数据
                MOVE.Region mRegion = mMove.regionList.get(i);
                CustomRectView.MyRect sRect = new CustomRectView.MyRect();
                Log.e("dev_", imageView.getWidth() + ":" + imageView.getHeight());
                // 修改为自定义View的数据 并显示区域
                sRect.x0 = (int) ((float) Integer.parseInt(mRegion.TopLeftX) / MOVE_WIDTH * imageView.getWidth());
                sRect.y0 = (int) ((float) Integer.parseInt(mRegion.TopLeftY) / MOVE_HEIGHT * imageView.getHeight());
                sRect.x1 = (int) ((float) Integer.parseInt(mRegion.BottomRightX) / MOVE_WIDTH * imageView.getWidth());
                sRect.y1 = (int) ((float) Integer.parseInt(mRegion.BottomRightY) / MOVE_HEIGHT * imageView.getHeight());
                listData.add(sRect);
            }
            imageView.setList(listData);
        }
    }

    /**
     * Reverse of getListByData: rebuilds mMove.regionList from listData in device coordinates,
     * scaled by rectView's current size.
     */
    private void getdataByList() {
        if (mMove != null && mMove.regionList != null) {
            mMove.regionList.clear();
        }
        if (listData != null && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                // 取自定义View的数据 修改原来的数据
                CustomRectView.MyRect sRect = listData.get(i);
                MOVE.Region mRegion = new MOVE.Region();
                // IDs are renumbered from 1 in list order.
                mRegion.ID = i + 1 + "";
                // Example: x0 = 702 in a 1406-pixel rectView gives 702 / 1406 * 703 = 351.
                mRegion.TopLeftX = (int) ((float) sRect.x0 / rectView.getWidth() * MOVE_WIDTH) + "";
                mRegion.TopLeftY = (int) ((float) sRect.y0 / rectView.getHeight() * MOVE_HEIGHT) + "";
                mRegion.BottomRightX = (int) ((float) sRect.x1 / rectView.getWidth() * MOVE_WIDTH) + "";
                mRegion.BottomRightY = (int) ((float) sRect.y1 / rectView.getHeight() * MOVE_HEIGHT) + "";
                mMove.regionList.add(mRegion);
            }
        }
    }
    /**
    *将数据由字符串形式转变成集合形式
    */
    private void string2Set() {
        // Runs once per channel load, so a later region reply cannot overwrite cells edited in the
        // area dialog.
        if (!firstLoadRegion) {
            return;
        }
        //判断是否有对应信息，有就确定对应表格的位置，将其放入集合dateSet中
        for (int i = 0; i < 12; i++) {
            // Row i comes from field RegionX_i; there are 12 rows.
            String region = "";
            if (i == 0) {
                region = mRegions.RegionX_0;
            } else if (i == 1) {
                region = mRegions.RegionX_1;
            } else if (i == 2) {
                region = mRegions.RegionX_2;
            } else if (i == 3) {
                region = mRegions.RegionX_3;
            } else if (i == 4) {
                region = mRegions.RegionX_4;
            } else if (i == 5) {
                region = mRegions.RegionX_5;
            } else if (i == 6) {
                region = mRegions.RegionX_6;
            } else if (i == 7) {
                region = mRegions.RegionX_7;
            } else if (i == 8) {
                region = mRegions.RegionX_8;
            } else if (i == 9) {
                region = mRegions.RegionX_9;
            } else if (i == 10) {
                region = mRegions.RegionX_10;
            } else if (i == 11) {
                region = mRegions.RegionX_11;
            }
            // Each character is one column, so for row 2 a string starting "0110" adds (1,2) and
            // (2,2).
            for (int j = 0; j < region.length(); j++) {
                // Each character is parsed as a digit; a non-digit character throws
                // NumberFormatException.
                if (1 == Integer.parseInt("" + region.charAt(j))) {
                    dateSet.add(new CustomNewRectView.XYLocation(j, i));
                }
            }
        }
        // Cleared here and set back to true only by a channel switch in callback(int).
        firstLoadRegion = false;
    }
    /**
     * 将值转变成字符串形式
     */
    private void set2String() {
        // Every row starts as 16 zeros, so cells removed in the dialog are sent as off.
        mRegions.RegionX_0 = "0000000000000000";
        mRegions.RegionX_1 = "0000000000000000";
        mRegions.RegionX_2 = "0000000000000000";
        mRegions.RegionX_3 = "0000000000000000";
        mRegions.RegionX_4 = "0000000000000000";
        mRegions.RegionX_5 = "0000000000000000";
        mRegions.RegionX_6 = "0000000000000000";
        mRegions.RegionX_7 = "0000000000000000";
        mRegions.RegionX_8 = "0000000000000000";
        mRegions.RegionX_9 = "0000000000000000";
        mRegions.RegionX_10 = "0000000000000000";
        mRegions.RegionX_11 = "0000000000000000";
        // An empty selection saves all twelve rows as zeros.
        if (dateSet.size() == 0) {
            return;
        }
        // Rows outside 0..11 are ignored by the chain below.
        for (CustomNewRectView.XYLocation xyLocation : dateSet) {
            if (xyLocation.indexY == 0) {
                mRegions.RegionX_0 = handleStringByIndex(mRegions.RegionX_0, xyLocation.indexX);
            } else if (xyLocation.indexY == 1) {
                mRegions.RegionX_1 = handleStringByIndex(mRegions.RegionX_1, xyLocation.indexX);
            } else if (xyLocation.indexY == 2) {
                mRegions.RegionX_2 = handleStringByIndex(mRegions.RegionX_2, xyLocation.indexX);
            } else if (xyLocation.indexY == 3) {
                mRegions.RegionX_3 = handleStringByIndex(mRegions.RegionX_3, xyLocation.indexX);
            } else if (xyLocation.indexY == 4) {
                mRegions.RegionX_4 = handleStringByIndex(mRegions.RegionX_4, xyLocation.indexX);
            } else if (xyLocation.indexY == 5) {
                mRegions.RegionX_5 = handleStringByIndex(mRegions.RegionX_5, xyLocation.indexX);
            } else if (xyLocation.indexY == 6) {
                mRegions.RegionX_6 = handleStringByIndex(mRegions.RegionX_6, xyLocation.indexX);
            } else if (xyLocation.indexY == 7) {
                mRegions.RegionX_7 = handleStringByIndex(mRegions.RegionX_7, xyLocation.indexX);
            } else if (xyLocation.indexY == 8) {
                mRegions.RegionX_8 = handleStringByIndex(mRegions.RegionX_8, xyLocation.indexX);
            } else if (xyLocation.indexY == 9) {
                mRegions.RegionX_9 = handleStringByIndex(mRegions.RegionX_9, xyLocation.indexX);
            } else if (xyLocation.indexY == 10) {
                mRegions.RegionX_10 = handleStringByIndex(mRegions.RegionX_10, xyLocation.indexX);
            } else if (xyLocation.indexY == 11) {
                mRegions.RegionX_11 = handleStringByIndex(mRegions.RegionX_11, xyLocation.indexX);
            }
        }
    }

    /**
     * 将第几位的0 置为1
     */
    private String handleStringByIndex(String region, int index) {
        // Expects a 16-character row and index 0..15; e.g. index 3 turns 16 zeros into "0001"
        // followed by 12 zeros.
        if (index == 0) {
            return "1" + region.substring(1, 16);
        } else if (index == 15) {
            return region.substring(0, 15) + "1";
        }
        return region.substring(0, index) + "1" + region.substring(index + 1, 16);
    }
    /**
     * Rebinds dateSet to the view, used when the dialog opens and when the preview is resized.
     */
    private void getDateSet() {
        rectView.setDateSet(dateSet);

    }

    ////////////////////////////////////////////////////////////以下是区域设置需要的东西///////////////////////////////////////////////////////////////////////////
    private String snapshotMask = "1";
    /**
     * Per-channel masks edited by the record and snapshot dialogs; the default "1" is replaced on
     * confirm.
     */
    private String recordMask = "1";
    /**
     * Last frame width/height ratio; 0 means no frame yet, so the first frame always triggers a
     * resize.
     */
    private float liveXYRatio = 0;

    /**
     * Starts the live preview: the monitor is registered as AV listener for the zero-based
     * channel, then the stream is opened.
     */
    private void startPlay(Monitor monitor) {
        if (!TextUtils.isEmpty(monitor.getDID())) {
            String mDID = monitor.getDID();
            // curChannel is one-based, while Monitor and DevicesManage here take channel 1 as
            // index 0.
            int curChannel = this.curChannel - 1;
            if (monitor != null) {
                monitor.setDID(mDID);
                monitor.setMchannel(curChannel);
                // 监听获取数据
                DevicesManage.getInstance().regAVListener(mDID, curChannel, monitor);
                //  开启实时流
                openVideoStream(mDID, String.valueOf(curChannel), 5);
            }
        }
    }

    /**
     * Runs the open call on a new thread so the caller does not wait for it.
     */
    private void openVideoStream(String did, String channel, int millisTime) {
        Thread th = new Thread(new StartVideo(did, channel, String.valueOf(millisTime)));
        th.start();
    }

    /**
     * Stops the preview: unregisters the monitor, closes the stream and clears its frame size and
     * buffer.
     */
    private void closeSingleVideo(Monitor monitor, int channelSize, boolean isOpenMask) {
        if (monitor == null || TextUtils.isEmpty(monitor.getDID())) {
            return;
        }
        String did = monitor.getDID();
        int mchannel = monitor.getMchannel();
        String channelStr = String.valueOf(mchannel);
        // 停止接收数据
        DevicesManage.getInstance().unregAVListener(did, mchannel, monitor);

        // Multi-channel devices with isOpenMask close by mask string instead of channel number.
        if (channelSize > 1 && isOpenMask) {
            List<Integer> list = new ArrayList<>();
            list.add(mchannel);
            channelStr = getChannel(list, channelSize);
        }

        // 停止播放视频
        DevicesManage.getInstance().closeVideoStream(did, channelStr);
        // Resetting the size makes the monitor treat the next stream as new.
        monitor.m_height = 0;
        monitor.m_width = 0;
        monitor.m_yuvDatas = null;
    }

    /**
     * Builds "mask" followed by one digit per channel; e.g. channel 2 of 4 gives "mask0010".
     */
    private String getChannel(List<Integer> list, int channelSize) {
        StringBuffer mask = new StringBuffer("mask");
        for (int i = 0; i < channelSize; i++) {
            if (list.contains(i)) {
                mask.append("1");
            } else {
                mask.append("0");
            }
        }
        return mask.toString();
    }

    /**
     * Left empty; only YUV frames in updateMoreYUVFrame are used.
     */
    @Override
    public void updateAVInfo(String s, int i, int i1, int i2, String s1) {

    }

    /**
     * Fits the preview box to the stream's aspect ratio while the area dialog is open.
     */
    @Override
    public void updateMoreYUVFrame(String did, final int channel, byte[] bytes, int width, int height, int i3, String s) {
        if (areaDialog == null || !areaDialog.isShowing()) {
            return;
        }
        float nowXYRatio = (float) width / height;
        // Relayout happens only when the ratio changes, not on every frame.
        if (liveXYRatio != nowXYRatio) {
            liveXYRatio = nowXYRatio;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int measureWidth = monitorContent.getWidth();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) monitorContent.getLayoutParams();
                    params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    // Example: a 1280x720 stream gives ratio 1.78, so a 1080-pixel-wide box
                    // becomes 1080 / 1.78 = 607 pixels tall.
                    params.height = (int) (measureWidth / liveXYRatio);
                    monitorContent.setLayoutParams(params);
                    // Rebinding after the resize lets the region view redraw its cells for the new
                    // size.
                    getDateSet();
                }
            });
        }
    }

    @Override
    public void updateMoreDataAVInfo(String s, int i, byte[] bytes, int i1, int i2, int i3, int i4, int i5, int i6) {

    }

    @Override
    public void updateMoreDataAVInfoDate(String s, int i, int i1, byte b) {

    }

    @Override
    public void updateMoreVFrame(String s, int i, Bitmap bitmap) {

    }

    /**
     * Carries the arguments for one openVideoStream call made off the UI thread; the millisTime
     * text is passed through unchanged.
     */
    public final class StartVideo implements Runnable {
        private String did;
        private String channel;
        private String millisTime;

        public StartVideo(String did, String channel, String millisTime) {
            this.did = did;
            this.channel = channel;
            this.millisTime = millisTime;
        }

        @Override
        public void run() {
            DevicesManage.getInstance().openVideoStream(did, channel, millisTime, null);
        }
    }

}
