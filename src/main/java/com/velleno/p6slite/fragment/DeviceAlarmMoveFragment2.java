/*
 * Loads a camera's motion-detection alarm settings for one channel, lets the user edit them, and
 * writes them back. Requests go out through DevicesManage.cmd902, and the replies come back as
 * broadcasts that the receiver sorts by XML tag into the capability set (cap), the motion settings
 * (mMove) and the detection grid (mRegions). The weekly schedule is kept in
 * WeekRecordAdapter.recordmap, and the region selection in dateSet, which the full-screen area
 * dialog edits over a live video preview. Saving turns both back into strings on mMove and
 * mRegions. It then sends a PUT for the motion settings, and only when that succeeds sends a PUT
 * for the regions. A 15-second runnable closes the screen if the loading dialog is still showing
 * by then.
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
import com.velleno.p6slite.interfaces.IAVListenerWrapper;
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
import com.velleno.p6slite.utils.ScreenUtils;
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
 * 设备移动侦测界面2,含移动侦测区域部分
 */
public class DeviceAlarmMoveFragment2 extends BaseFragment implements IAVListener, DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener2 {

    /**
     * Matched with contains() against a ResponseStatus requestURL. It holds PUT_ALARM_XML as a
     * prefix, so the receiver must test this value first.
     */
    public static final String PUT_REGIONSV2_XML = "/Motion/RegionsV2";
    /**
     * Values stored in recordmap for each schedule cell. list2String compares against the literal
     * "move", so MOVE_ACTIVE must keep that value.
     */
    public static final String MOVE_ACTIVE = "move";
    public static final String MOVE_DISABLE = "disable";
    public static final int MOVE_TIME_REQUEST_CODE = 0x12;
    /**
     * The device's coordinate range for the old rectangle regions. getListByData and getdataByList
     * scale between this range and the rectangle view's pixel size.
     */
    public static final float MOVE_WIDTH = 703;
    public static final float MOVE_HEIGHT = 575;
    /**
     * Each GET_* / PUT_* command string goes to cmd902, and the matching *_XML value is searched
     * for in the reply's tag or requestURL.
     */
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    private static final String GET_DEVCAP_XML = "Device";
    private static final String PUT_DEVCAP_XML = "/System/DeviceCap";
    private static final String GET_ALARM = "GET /Pictures/1/Motion";
    private static final String GET_ALARM_XML = "Motion";
    private static final String PUT_ALARM = "PUT /Pictures/1/Motion";
    private static final String PUT_ALARM_XML = "/Motion";
    private static final String GET_UUID = "GET /Network/P2PV2";
    private static final String GET_UUID_XML = "P2PList";
    /**
     * Also built per channel from curChannel in the receiver. This fixed form names channel 1
     * only.
     */
    private static final String GET_REGIONSV2 = "GET /Pictures/1/Motion/RegionsV2";
    private static final String PUT_REGIONSV2 = "PUT /Pictures/1/Motion/RegionsV2";
    /**
     * Contains "Motion", so the receiver checks it before GET_ALARM_XML. Otherwise a region list
     * reply would be taken for motion settings.
     */
    private static final String GET_REGIONSV2_XML = "MotionRegionListV2";
    /**
     * Message code that handler turns into a timeout toast and closes the activity.
     */
    private static final int TIME_OUT = 0;
    private static final int UPDATE_VIEW = 1;
    private LinearLayout ll_main;
    private GridView gvRecord;
    private GridView gvWeek;
    /**
     * Eight header labels ("all", then Sunday to Saturday). They line up with the eight columns of
     * the 192-cell schedule grid below them.
     */
    private List<String> weekList = new ArrayList<String>();
    /**
     * Day index 0..6 mapped to the raw timeBlock_0..timeBlock_6 strings from mMove, kept only long
     * enough to unpack them into recordmap.
     */
    private Map<Integer, String> getMap = new HashMap<Integer, String>();
    /**
     * Shared by the initial load, channel switches and saving. exitRunable and the TIME_OUT
     * handler both check it.
     */
    private Dialog exitDialog; //进入界面加载对话框
    private ArrayAdapter<String> textAdapter;
    private WeekRecordAdapter adapter;
    private Button bt_save;
    private Switch sb_alarm_move, sb_dev_alarm_move_email, sb_dev_alarm_move_snap, sb_dev_alarm_move_record, sb_dev_alarm_motion, sb_dev_alarm_move_ftp, sb_dev_alarm_move_push, sb_dev_alarm_audio_out;
    private Spinner spTime, spSharp;
    private LinearLayout layoutShow1, layoutShow2, layoutSnap, layoutFtp, layoutRecord, layoutPush, layoutAudioOut;
    private RelativeLayout layoutArea;
    /**
     * Index into FList. A value of -1 means the device was supplied through setDev instead.
     */
    private int position;
    /**
     * State of the "all" header toggle. false means the next tap activates every day cell, and
     * true means it disables them.
     */
    private boolean all = false;
    private MOVE mMove;
    /**
     * Parsed region grid of twelve 16-character rows. It must be non-null before the area dialog
     * opens or a save is sent.
     */
    private MOVE_REGIONSV2 mRegions;
    /**
     * Device sensitivity keywords, in the same order as the spinner's display strings. getDate
     * relies on both lists sharing indices.
     */
    private List<String> mSharpArray;
    private RelativeLayout rl_alarm_move_sharp_sp;
    private DeviceInfo dev;
    private StickyNestedScrollView scrollView;

    //区域
    private List<CustomRectView.MyRect> listData = new ArrayList<CustomRectView.MyRect>();
    private int channelSize = 0;
    /**
     * Selected detection cells. indexX is the character position 0..15 in a row string, and indexY
     * is the row 0..11. string2Set fills it, the area dialog's confirm button replaces it, and
     * set2String serialises it.
     */
    private Set<CustomNewRectView.XYLocation> dateSet = new HashSet<>();
    /**
     * Limits string2Set to the first regions reply, so a later reply cannot merge cells into a
     * selection the user may already have edited.
     */
    private boolean firstLoadRegion = true;
    private String snapshotMask = "1";
    private String recordMask = "1";
    /**
     * Recreated on every open of the area dialog. updateMoreYUVFrame reads it to decide whether to
     * resize the preview.
     */
    private CustomDialog areaDialog;

    /**
     * Posted 15 seconds after each request batch. It only raises the timeout when the loading
     * dialog is still up, so replies that dismissed it, or onPause, cancel its effect.
     */
    private Runnable exitRunable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    private CustomNewRectView rectView;
    private RelativeLayout monitorLayout;
    /**
     * Last width/height ratio seen from a video frame. It starts at 0, so the first frame while
     * the dialog is open always triggers a resize.
     */
    private float liveXYRatio = 0;
    /**
     * Preview size used until the live stream reports its own. After the first report it keeps the
     * stream's last known size.
     */
    private int mWidth = 704, mHeight = 576;
    /**
     * One-shot flag for initMonitorSize's listener, so only the first size report resizes the
     * layout.
     */
    private boolean isInitMonitorSize;
    /**
     * Same view id as monitorLayout. updateMoreYUVFrame resizes it from the frame aspect ratio.
     */
    private RelativeLayout monitorContent;
    /**
     * Sole entry point for device replies. Every branch runs on the main thread, so it can touch
     * views directly.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String message = intent.getStringExtra("http");
                    String did = intent.getStringExtra("deviceId");
                    // Broadcasts for other devices are ignored, because several device screens may
                    // share these actions.
                    if (did == null || !did.equals(dev.getDid())) {
                        break;
                    }
                    // An invalid reply means the device does not support this page. The loading
                    // dialog closes and the activity finishes.
                    if (!HttpUtils.checkInvalid(message)) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                    }
                    // Strips the HTTP wrapper. getHttpXmlInfo then yields the tag that picks the
                    // branch below, and null ends processing.
                    message = HttpUtils.getResponseXML(message);
                    String cmd = HttpUtils.getHttpXmlInfo(message);
                    if (cmd == null) {
                        break;
                    }
                    LogUtils.w("alarm", message);
                    //处理能力集
                    if (cmd.contains(GET_DEVCAP_XML)) {
                        // setData needs both cap and mMove. Whichever of the capability reply and
                        // the motion reply arrives second actually fills the form.
                        cap = XmlUtils.parseCAP(message);
                        setData(mMove);
                    }
                    //获取区域（移动侦测）
                    else if (cmd.contains(GET_REGIONSV2_XML)) {
                        // Parsing failure leaves mRegions null, which keeps the area dialog and
                        // saving disabled.
                        mRegions = XmlUtils.parseMoveRegionsV2(message);
                        if (mRegions != null) {
                            string2Set();
                        }
                    }
                    //获取移动侦测参数设置
                    else if (cmd.contains(GET_ALARM_XML)) {
                        // The motion settings reply ends the loading phase. The capability, region
                        // and uuid replies do not dismiss the dialog.
                        exitDialog.dismiss();
                        mMove = XmlUtils.parseMove(message);
                        if (mMove != null) {
                            //获取区域
                            String regionsCmd = "GET /Pictures/" + curChannel + "/Motion/RegionsV2";
                            DevicesManage.getInstance().cmd902(dev.getDid(), regionsCmd, GET_REGIONSV2);

                            setData(mMove);
                            // Unpacks each day's time string into recordmap. Each key writes its
                            // own grid column, so HashMap iteration order does not matter.
                            getMap.put(0, mMove.timeBlock_0);
                            getMap.put(1, mMove.timeBlock_1);
                            getMap.put(2, mMove.timeBlock_2);
                            getMap.put(3, mMove.timeBlock_3);
                            getMap.put(4, mMove.timeBlock_4);
                            getMap.put(5, mMove.timeBlock_5);
                            getMap.put(6, mMove.timeBlock_6);
                            for (Map.Entry<Integer, String> entry : getMap.entrySet()) {
                                getString2Map(entry.getKey(), entry.getValue());//获取 布置时间信息
                            }
                            // Redraws the schedule grid, because recordmap was changed directly.
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(mActivity, getString(R.string.param_error));
                            mActivity.finish();
                        }
                    } else if (cmd.contains(GET_UUID_XML)) {//获取uuid
                        // The push option appears only when the entry with id "1" has a uuid
                        // containing '#'. If several entries have id "1", the last one wins.
                        List<P2PV2> p2Pv2 = XmlUtils.parseP2p(message);
                        P2PV2 p2pInfo = null;
                        for (int i = 0; i < p2Pv2.size(); i++) {
                            if ("1".equals(p2Pv2.get(i).id)) {
                                p2pInfo = p2Pv2.get(i);
                            }
                        }
                        if (p2pInfo != null && p2pInfo.uuid != null && p2pInfo.uuid.contains("#")) {
                            layoutPush.setVisibility(View.VISIBLE);
                        }
                    } else if (cmd.contains("ResponseStatus")) {
                        RESPONSESTATUS mResponse = XmlUtils.parseResponse(message);
                        // Write results are told apart by requestURL. Regions are tested before
                        // motion because "/Motion/RegionsV2" also contains "/Motion".
                        if (mResponse.requestURL.contains(PUT_DEVCAP_XML)) {
                            // 能力集的设置结果不作处理
                        } else if(mResponse.requestURL.contains(PUT_REGIONSV2_XML)){
                            exitDialog.dismiss();
                            // Status "0" on the region write is the last step of a save. It
                            // returns the enable flag to the caller as "move_enable" and closes
                            // the screen.
                            if ("0".equals(mResponse.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                Intent intent1 = new Intent();
                                intent1.putExtra("move_enable", mMove.enable);
                                mActivity.setResult(Activity.RESULT_OK, intent1);
                                mActivity.finish();
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                            }
                        }else if(mResponse.requestURL.contains(PUT_ALARM_XML)){
                            // A successful motion write triggers the second half of the save, the
                            // region grid PUT. The loading dialog stays up until that reply.
                            if ("0".equals(mResponse.statusCode)) {
                                String url = "PUT /Pictures/" + curChannel + "/Motion/RegionsV2\r\n\r\n" +
                                        PutXMLString.getMove_RegionsXml(mRegions);
                                LogUtils.e("dev_", url);
                                DevicesManage.getInstance().cmd902(dev.getDid(), url, PUT_REGIONSV2);
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                            }
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_DEVICECAP":
                    // The capability broadcast carries the device id under "DID". Snapshot and
                    // record options appear only when its "sd" extra is "yes".
                    String RET_DEVICECAP = intent.getStringExtra("DID");
                    if (RET_DEVICECAP != null && RET_DEVICECAP.equals(dev.getDid())) {
                        String sd = intent.getStringExtra("sd");
                        if ("yes".equals(sd)) {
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
     * Device capability flags. A null value keeps setData and the sensitivity lists from running.
     */
    private DEV_CAP cap;
    /**
     * Created without an explicit Looper, so it binds to the thread that builds the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other message code is ignored here.
            if (msg.what == TIME_OUT) {
                ToastUtil.showToast(mActivity, getString(R.string.alarm_request_timeout));
                if (exitDialog != null) {
                    exitDialog.dismiss();
                    mActivity.finish();
                }
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_move2, container, false);
        ll_main = view.findViewById(R.id.ll_main);
        gvRecord = (GridView) view.findViewById(R.id.frag_record_gv);
        gvWeek = (GridView) view.findViewById(R.id.frag_record_gv_week);
        rl_alarm_move_sharp_sp = (RelativeLayout) view.findViewById(R.id.rl_alarm_move_sharp_sp);
        bt_save = (Button) view.findViewById(R.id.bt_save);
        sb_alarm_move = (Switch) view.findViewById(R.id.sb_alarm_move);
        sb_dev_alarm_move_email = (Switch) view.findViewById(R.id.sb_dev_alarm_move_email);
        sb_dev_alarm_move_snap = (Switch) view.findViewById(R.id.sb_dev_alarm_move_snap);
        sb_dev_alarm_move_record = (Switch) view.findViewById(R.id.sb_dev_alarm_move_record);
        sb_dev_alarm_motion = (Switch) view.findViewById(R.id.sb_dev_alarm_motion);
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
        scrollView = (StickyNestedScrollView) view.findViewById(R.id.scrollView);

        // All six rows share onClick, but only the area row has a case there, and the switches
        // inside the others carry their own listeners.
        layoutSnap.setOnClickListener(this);
        layoutFtp.setOnClickListener(this);
        layoutRecord.setOnClickListener(this);
        layoutPush.setOnClickListener(this);
        layoutArea.setOnClickListener(this);
        layoutAudioOut.setOnClickListener(this);
        // Placeholder adapters. initSharpSpinner replaces the sensitivity adapter with one built
        // from the device's capabilities.
        ArrayAdapter<String> adapterTime = new ArrayAdapter<>(getActivity(),
                R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_move_time));
        spTime.setAdapter(adapterTime);
        ArrayAdapter<String> adapterSharp = new ArrayAdapter<>(getActivity(),
                R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.dev_move_sharp));
        spSharp.setAdapter(adapterSharp);

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as the activity's save button through OnSaveIVClickListener.
                callback();
            }
        });

        //邮件通知
        sb_dev_alarm_move_email.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every switch listener writes straight into mMove, so the parsed object is the
                // form's model. setData's setChecked calls also fire these listeners with values
                // that already match.
                mMove.mail = isChecked;
            }
        });
        //录像
        sb_dev_alarm_move_record.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.record = isChecked;
            }
        });
        //抓拍
        sb_dev_alarm_move_snap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.snapshot = isChecked;
            }
        });
        sb_dev_alarm_motion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.AlarmMotion = isChecked;
            }
        });
        //FTP上传
        sb_dev_alarm_move_ftp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.ftp = isChecked;
            }
        });
        //移动侦测云推送
        sb_dev_alarm_move_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as the text "true" or "false". setData compares against "true" to restore
                // it.
                mMove.push = String.valueOf(isChecked);
            }
        });
        //报警输出
        sb_dev_alarm_audio_out.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.AlarmOut = isChecked;
            }
        });
        return view;
    }

    @Override
    protected void initData() {
        // The week labels must exist before textAdapter wraps weekList.
        initWeekList();
        adapter = new WeekRecordAdapter(getActivity());
        gvRecord.setAdapter(adapter);
        textAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.item_grid_record_week, R.id.item_gv_record_week_tv, weekList);
        gvWeek.setAdapter(textAdapter);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        // Taking focus on the scroll view keeps the grids from grabbing it on first layout.
        scrollView.requestFocus();
        regFilter();
        gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {//星期
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Header 0 flips every day cell in all 24 rows while skipping each row's
                // hour-label cell. The first tap activates all 168 cells, and the next disables
                // them.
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
                    // Headers 1..7 only activate their column: position 3 writes keys 3, 11, 19,
                    // ... 187. They never clear cells.
                    for (int i = 0; i < 24; i++) {
                        adapter.recordmap.put(i * 8 + position, MOVE_ACTIVE);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        // With position -1, dev must already have been set through setDev, because every request
        // below uses dev.getDid().
        if (position != -1) {
            dev = FList.getInstance().get(position);
            channelSize = dev.getChannelSize();
            if (dev.isAudioSupport) {
                layoutAudioOut.setVisibility(View.VISIBLE);
            }
            // FTP upload is hidden for multi-channel devices.
            if (dev.getChannelSize() > 1) {
                layoutFtp.setVisibility(View.GONE);
            }
        }
        //获取能力集
        String url = GET_DEVCAP;
        // Three request batches go out together. Their replies can arrive in any order, which is
        // why setData checks both cap and mMove.
        DevicesManage.getInstance().cmd902(dev.getDid(), url, GET_DEVCAP);
        DevicesManage.getInstance().getDeviceCap(dev.getDid());

        //获取移动侦测设置
        url = "GET /Pictures/" + curChannel + "/Motion";
        DevicesManage.getInstance().cmd902(dev.getDid(), url, GET_ALARM);

        //获取uuid
        url = GET_UUID;
        DevicesManage.getInstance().cmd902(dev.getDid(), url, "");
        // Built once and reused for every later request and save. It is not cancelable, so only a
        // reply or the timeout removes it.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        handler.postDelayed(exitRunable, 15000);
        // Registered after the request is sent, but its first call comes from setData once mMove
        // exists.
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
        spTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//周视图
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Item 1 is the scheduled mode, and it shows the week grid. getDate maps the same
                // index to allday = false.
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
        //注册监听。
        DevicesManage.getInstance().regAVListener(dev.getDid(), 10000, this);
    }

    @Override
    public void callback() {
        // Nothing is sent until both the motion settings and the region grid have been loaded.
        if (mMove == null || mRegions == null) {
            return;
        }
        //时间
        getDate();
        // The serialisers overwrite the time blocks and region rows in place, so they must run
        // before the XML is built from mMove and mRegions.
        map2String();
        set2String();
        //保存移动侦测设置
        if (mMove.AlarmMotion) {
            mMove.AlarmOutMask = "1";
        } else {
            mMove.AlarmOutMask = "0";
        }
        String url = "PUT /Pictures/" + curChannel + "/Motion\r\n\r\n" + PutXMLString.getAlarmMoveXml(mMove);
        LogUtils.e("dev_", url);
        DevicesManage.getInstance().cmd902(dev.getDid(), url, PUT_ALARM);
        exitDialog.show();
        // Removing the pending timeout first leaves only the one counted from this save.
        handler.removeCallbacks(exitRunable);
        handler.postDelayed(exitRunable, 15000);
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.RET_DEVICECAP");
        // Registered through BroadcastUtils, and removed in onDestroy with unregisterReceiver on
        // the same receiver object.
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    /**
     * Fills the form from the loaded settings, but only after both cap and move exist. That is
     * what lets both the capability and the motion reply call it.
     */
    public void setData(MOVE move) {
        if (cap == null || move == null) {
            return;
        }
        // Rebuilds the sensitivity lists from cap before the saved sensitivity is looked up in
        // them.
        initSharpSpinner();
        sb_alarm_move.setChecked(move.enable);
        if (move.enable) {
            layoutShow1.setVisibility(View.VISIBLE);
            layoutShow2.setVisibility(View.VISIBLE);
        } else {
            layoutShow1.setVisibility(View.GONE);
            layoutShow2.setVisibility(View.GONE);
        }
        sb_dev_alarm_move_record.setChecked(mMove.record);
        sb_dev_alarm_move_snap.setChecked(mMove.snapshot);
        sb_dev_alarm_motion.setChecked(mMove.AlarmMotion);
        // An unknown sensitivity keyword leaves the spinner on its first entry.
        if (mSharpArray.contains(mMove.senstive)) {
            spSharp.setSelection(mSharpArray.indexOf(mMove.senstive));
        }
        // spTime is never set back to index 0 here, so all-day mode relies on the spinner starting
        // there.
        if (!move.allday) {
            spTime.setSelection(1);
        }
        sb_dev_alarm_move_email.setChecked(move.mail);
        sb_dev_alarm_move_ftp.setChecked(move.ftp);
        sb_dev_alarm_move_push.setChecked("true".equals(move.push));
        sb_dev_alarm_audio_out.setChecked(move.AlarmOut);
    }

    /**
     * 初始化灵敏度spinner
     */
    private void initSharpSpinner() {
        // Reveals the sensitivity row and installs display strings that pair index by index with
        // mSharpArray.
        rl_alarm_move_sharp_sp.setVisibility(View.VISIBLE);
        spSharp.setVisibility(View.VISIBLE);
        initSharpArray();
        ArrayAdapter<String> adapterSharp = new ArrayAdapter<>(getActivity(),
                R.layout.simple_spinner_item, getSharpStrList());
        spSharp.setAdapter(adapterSharp);
    }

    /**
     * 获取灵敏度数据
     */
    private void initSharpArray() {
        // Adds keywords from highest to lowest for each capability flag that is set. For example,
        // a device with High, Middle and Low gives ["high", "middle", "low"].
        mSharpArray = new ArrayList<>();
        if (cap.Highest)
            mSharpArray.add("highest");
        if (cap.Higher)
            mSharpArray.add("higher");
        if (cap.High)
            mSharpArray.add("high");
        if (cap.Middle)
            mSharpArray.add("middle");
        if (cap.Low)
            mSharpArray.add("low");
        if (cap.Lower)
            mSharpArray.add("lower");
        if (cap.Lowest)
            mSharpArray.add("lowest");

        // With no capability flags set, the three-level default is used. getSharpStrList applies
        // the same fallback so both lists keep equal length.
        if (mSharpArray.size() == 0) {
            mSharpArray.add("high");
            mSharpArray.add("middle");
            mSharpArray.add("low");
        }
    }

    /**
     * 获取灵敏度显示数据
     */
    private List<String> getSharpStrList() {
        // Must test the flags in the same order as initSharpArray. A spinner index is turned back
        // into a keyword by position alone.
        List<String> sharpStrList = new ArrayList<>();
        if (cap.Highest)
            sharpStrList.add(getString(R.string.dev_stream_quality_0));
        if (cap.Higher)
            sharpStrList.add(getString(R.string.dev_stream_quality_1));
        if (cap.High)
            sharpStrList.add(getString(R.string.High));
        if (cap.Middle)
            sharpStrList.add(getString(R.string.dev_alarm_move_mid));
        if (cap.Low)
            sharpStrList.add(getString(R.string.low));
        if (cap.Lower)
            sharpStrList.add(getString(R.string.dev_stream_quality_4));
        if (cap.Lowest)
            sharpStrList.add(getString(R.string.dev_stream_quality_5));
        // Fallback labels match initSharpArray's fallback keywords high, middle and low, in that
        // order.
        if (sharpStrList.size() == 0){
            sharpStrList.add(getString(R.string.High));
            sharpStrList.add(getString(R.string.dev_alarm_move_mid));
            sharpStrList.add(getString(R.string.low));
        }
        return sharpStrList;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here also stops a pending exitRunable from closing the activity, since it
        // only acts while the dialog is showing.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销receiver
        if (receiver != null) {
            // Uses the same receiver instance that regFilter registered.
            getActivity().unregisterReceiver(receiver);
        }
        // Mirrors the registration at the end of initData, with the same device id and number.
        DevicesManage.getInstance().unregAVListener(dev.getDid(), 10000, this);
    }

    @Override
    public void callback(int channel) {
        // Reselecting the current channel sends nothing.
        if (curChannel != channel + 1) {
            curChannel = channel + 1;
            //获取能力集
            String url = GET_DEVCAP;
            DevicesManage.getInstance().cmd902(dev.getDid(), url, GET_DEVCAP);
            DevicesManage.getInstance().getDeviceCap(dev.getDid());
            //获取移动侦测设置
            url = "GET /Pictures/" + curChannel + "/Motion";
            DevicesManage.getInstance().cmd902(dev.getDid(), url, GET_ALARM);
            //获取uuid
            url = GET_UUID;
            DevicesManage.getInstance().cmd902(dev.getDid(), url, "");
            if (exitDialog == null) {
                exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
                exitDialog.setContentView(R.layout.dialog_layout);
                exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                exitDialog.setCancelable(false);
            }
            exitDialog.show();
            handler.postDelayed(exitRunable, 15000);
        }
    }

    /**
     * 初始化tab周曲线视图数据
     */
    private void initWeekList() {
        // Order matters: index 0 is the "all" toggle, and indexes 1..7 are the grid columns that
        // timeBlock_0..timeBlock_6 map to.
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
     * Unpacks one day's time string into grid column day + 1. Every character pair is one hour,
     * and only its first character is read.
     */
    private void getString2Map(int day, String getMap) {
        // Turns the 0-based day into its grid column, because column 0 holds the hour labels.
        day++;
        if (getMap != null) {
            // Reads length / 2 hours. For "110000", hours 0..2 give keys 1, 9 and 17 on day 0:
            // active, disabled, disabled.
            for (int i = 0; i < getMap.length() / 2; i++) {
                String mem = getMap.substring(i * 2, i * 2 + 1);
                char mem_char = mem.charAt(0);
                if ('0' == mem_char) {
                    // Characters other than '0' and '1' leave that cell untouched.
                    adapter.recordmap.put(i * 8 + day, MOVE_DISABLE);
                } else if ('1' == mem_char) {
                    adapter.recordmap.put(i * 8 + day, MOVE_ACTIVE);
                }
            }
        }
    }

    /**
     * Accessors for the FList index that initData reads. setPosition must be called before
     * initData runs.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    //获取时间信息
    public void getDate() {
        //开启
        if (sb_alarm_move.isChecked()) {
            mMove.enable = true;
        } else {
            mMove.enable = false;
        }
        // The sensitivity is copied only when mSharpArray is at least as long as the spinner's
        // list. That keeps the selected index inside mSharpArray.
        if (mSharpArray.size() >= spSharp.getAdapter().getCount() && mSharpArray.size() > 0)
            mMove.senstive = mSharpArray.get(spSharp.getSelectedItemPosition());
        //布放时间
        if (spTime.getSelectedItemPosition() == 1) {
            // Index 1 is scheduled mode, and any other selection means all day.
            mMove.allday = false;
        } else {
            mMove.allday = true;
        }
    }

    //布置时间 go to string
    public String map2String() {
        // Rebuilds timeBlock_0..6 from recordmap. It returns null, and its result is the fields it
        // assigns.
        List<RecordInfo> list0 = new ArrayList<>();
        List<RecordInfo> list1 = new ArrayList<>();
        List<RecordInfo> list2 = new ArrayList<>();
        List<RecordInfo> list3 = new ArrayList<>();
        List<RecordInfo> list4 = new ArrayList<>();
        List<RecordInfo> list5 = new ArrayList<>();
        List<RecordInfo> list6 = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : adapter.recordmap.entrySet()) {
            int a = entry.getKey();
            // A key's remainder mod 8 is its column. Remainder 0 is the hour-label column, and the
            // branches skip it.
            int b = a % 8;//want to get example :1,9,17,25...
            if (b == 1) {
                RecordInfo info = new RecordInfo();
                info.position = a;
                info.type = entry.getValue();
                list0.add(info);
            } else if (b == 2) {
                RecordInfo info = new RecordInfo();
                info.position = a;
                info.type = entry.getValue();
                list1.add(info);
            } else if (b == 3) {
                RecordInfo info = new RecordInfo();
                info.position = a;
                info.type = entry.getValue();
                list2.add(info);
            } else if (b == 4) {
                RecordInfo info = new RecordInfo();
                info.position = a;
                info.type = entry.getValue();
                list3.add(info);
            } else if (b == 5) {
                RecordInfo info = new RecordInfo();
                info.position = a;
                info.type = entry.getValue();
                list4.add(info);
            } else if (b == 6) {
                RecordInfo info = new RecordInfo();
                info.position = a;
                info.type = entry.getValue();
                list5.add(info);
            } else if (b == 7) {
                RecordInfo info = new RecordInfo();
                info.position = a;
                info.type = entry.getValue();
                list6.add(info);
            }
        }
        // recordmap is a HashMap with no order, so sorting by key restores hour order before the
        // strings are built.
        Collections.sort(list0);
        Collections.sort(list1);
        Collections.sort(list2);
        Collections.sort(list3);
        Collections.sort(list4);
        Collections.sort(list5);
        Collections.sort(list6);
        // Column 1 becomes timeBlock_0 and column 7 becomes timeBlock_6, the inverse of
        // getString2Map's day + 1.
        mMove.timeBlock_0 = list2String(list0);
        mMove.timeBlock_1 = list2String(list1);
        mMove.timeBlock_2 = list2String(list2);
        mMove.timeBlock_3 = list2String(list3);
        mMove.timeBlock_4 = list2String(list4);
        mMove.timeBlock_5 = list2String(list5);
        mMove.timeBlock_6 = list2String(list6);
        return null;
    }

    /**
     * Writes two characters per cell, "11" for active and "00" otherwise. Only keys present in
     * recordmap count, so a fully set column of 24 cells gives 48 characters.
     */
    private String list2String(List<DeviceAlarmMoveFragment2.RecordInfo> list0) {
        StringBuffer sb0 = new StringBuffer();
        for (int i = 0; i < list0.size(); i++) {
            if ("move".equals(list0.get(i).type)) {
                sb0.append("11");
            } else {
                sb0.append("00");
            }
        }
        return sb0.toString();
    }

    @Override
    public void onClick(View v) {
        // Taps arriving too quickly after the previous one are dropped.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.dev_alarm_move_area:
                // The area editor needs the region grid. Until it has loaded, a tap only shows a
                // loading toast.
                if (mRegions == null) {
                    ToastUtil.showToast(mActivity, getString(R.string.loading));
                    return;
                }
                showAreaDialog();
                break;
            default:
                break;
        }

    }

    /**
     * Alternative to setPosition for supplying the device. It must be called before initData when
     * position is -1.
     */
    public void setDev(DeviceInfo dev) {
        this.dev = dev;
    }

    //显示移动侦测设定界面
    private void showAreaDialog() {
        // Builds a new dialog on every open. The live preview starts with it and stops in its
        // dismiss listener.
        areaDialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_move_detection_area);
        areaDialog.setCanceledOnTouchOutside(true);
        areaDialog.setCancelable(true);
        // Dims the page behind the dialog. Both the confirm button and the dismiss listener
        // restore it.
        ll_main.setBackgroundColor(getResources().getColor(R.color.transparent40));
        areaDialog.show();
        rectView = (CustomNewRectView) areaDialog.findViewById(R.id.dialog_move_view);
        //直播
        final Monitor monitor = (Monitor) areaDialog.findViewById(R.id.dialog_move_monitor);
        monitor.setDID(dev.getDid());
        // Starts streaming before sizing, so the one-shot size listener in initMonitorSize can
        // catch the first size report.
        startPlay(monitor);
        monitorLayout = (RelativeLayout) areaDialog.findViewById(R.id.dialog_monitor_content);
        initMonitorSize(monitorLayout, monitor);

        TextView clear = (TextView) areaDialog.findViewById(R.id.dialog_move_clear);
        TextView all = (TextView) areaDialog.findViewById(R.id.dialog_move_all);
        TextView sure = (TextView) areaDialog.findViewById(R.id.dialog_move_sure);
        monitorContent = (RelativeLayout) areaDialog.findViewById(R.id.dialog_monitor_content);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear and select-all act only on the view's own set. Nothing reaches dateSet
                // unless the user confirms.
                rectView.clearSet();
            }
        });
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rectView.putAllSet();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming replaces dateSet with the view's cells. Closing the dialog any other
                // way leaves the earlier selection in place.
                dateSet.clear();
                dateSet.addAll(rectView.getDateSet());
                areaDialog.dismiss();
                ll_main.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
        areaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs however the dialog closes, including touches outside it, so the stream is
                // always released along with the preview.
                closeSingleVideo(monitor, dev.getChannelSize(), dev.isOpenMask());
                ll_main.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
    }

    private void initMonitorSize(final RelativeLayout rlayout, final Monitor monitor) {
        //初始化宽高
        setMonitorSize(rlayout, mWidth, mHeight);
        isInitMonitorSize = false;
        // This anonymous listener removes itself on its first size report, so it handles only one
        // callback.
        DevicesManage.getInstance().regAVListener(dev.getDid(), 10000, new IAVListenerWrapper() {
            @Override
            public void updateMonitorSize(int m_width, int m_height) {
                if (!isInitMonitorSize) {
                    isInitMonitorSize = true;
                    DevicesManage.getInstance().unregAVListener(dev.getDid(), 10000, this);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Sizes of zero are skipped, which keeps the fallback size from being
                            // replaced with a degenerate one.
                            if (monitor.m_width > 0 && monitor.m_height > 0) {
                                mWidth = monitor.m_width;
                                mHeight = monitor.m_height;
                                setMonitorSize(rlayout, monitor.m_width, monitor.m_height);
                            }
                        }
                    });
                }
            }
        });

    }


    protected void setMonitorSize(RelativeLayout rlayout, int width, int height) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlayout.getLayoutParams();
        // The preview spans the screen width minus 30dp, and its height keeps the video ratio. For
        // example, 990 px wide with 704x576 gives 990 * 576 / 704 = 810 px.
        layoutParams.width = ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dip2px(mActivity, 30);
        layoutParams.height = layoutParams.width * height / width;
        rlayout.setLayoutParams(layoutParams);
        // Pushes the current selection into rectView after every resize, so the cells are laid out
        // on the new size.
        getDateSet();
    }

    /**
     * Converts device-range rectangles to view pixels. For example, TopLeftX 351 on a 1000 px wide
     * view gives (int)(351 / 703 * 1000) = 499.
     */
    private void getListByData(MOVE mMove, CustomRectView rectView) {
        if (mMove.regionList == null || mMove.regionList.size() <= 0) {
            return;
        }
        listData.clear();
        for (int i = 0; i < mMove.regionList.size(); i++) {
            MOVE.Region region = mMove.regionList.get(i);
            CustomRectView.MyRect rect = new CustomRectView.MyRect();
            Log.e("dev_", rectView.getWidth() + ":" + rectView.getHeight());
            // Each coordinate string must parse as an integer, or parseInt throws.
            rect.x0 = (int) (Integer.parseInt(region.TopLeftX) / MOVE_WIDTH * rectView.getWidth());
            rect.y0 = (int) (Integer.parseInt(region.TopLeftY) / MOVE_HEIGHT * rectView.getHeight());
            rect.x1 = (int) (Integer.parseInt(region.BottomRightX) / MOVE_WIDTH * rectView.getWidth());
            rect.y1 = (int) (Integer.parseInt(region.BottomRightY) / MOVE_HEIGHT * rectView.getHeight());
            listData.add(rect);
        }
        rectView.setList(listData);
    }

    /**
     * Inverse of getListByData. It rebuilds mMove.regionList from listData, numbering regions from
     * "1" and scaling pixels back to the 703 x 575 range.
     */
    private void getdataByList() {
        if (mMove != null && mMove.regionList != null) {
            mMove.regionList.clear();
        }
        if (listData != null && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                CustomRectView.MyRect rect = listData.get(i);
                MOVE.Region region = new MOVE.Region();
                region.ID = (i + 1) + "";
                region.TopLeftX = (int) (rect.x0 / (float) rectView.getWidth() * MOVE_WIDTH) + "";
                region.TopLeftY = (int) (rect.y0 / (float) rectView.getHeight() * MOVE_HEIGHT) + "";
                region.BottomRightX = (int) (rect.x1 / (float) rectView.getWidth() * MOVE_WIDTH) + "";
                region.BottomRightY = (int) (rect.y1 / (float) rectView.getHeight() * MOVE_HEIGHT) + "";
                mMove.regionList.add(region);
            }
        }
    }

    private void string2Set() {
        //只在首次获取区域时载入
        if (!firstLoadRegion) {
            return;
        }
        // Row i comes from RegionX_i. Each character position j that holds '1' becomes cell (j,
        // i). For example, "0010..." in row 2 gives (2, 2).
        for (int i = 0; i < 12; i++) {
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
            for (int j = 0; j < region.length(); j++) {
                String str = region.charAt(j) + "";
                // Each character must be a decimal digit, or parseInt throws. Digits other than 1
                // are treated as unselected.
                int num = Integer.parseInt(str);
                if (1 == num) {
                    dateSet.add(new CustomNewRectView.XYLocation(j, i));
                }
            }
        }
        // Cleared only after all twelve rows were read.
        firstLoadRegion = false;
    }

    /**
     * Rewrites all twelve rows from dateSet. Cells the user removed become '0' because each row is
     * first reset to sixteen zeros.
     */
    private void set2String() {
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
        // An empty selection saves all-zero rows, so detection covers no cells.
        if (dateSet.size() == 0) {
            return;
        }
        // Cells with indexY outside 0..11 are skipped.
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
     * Sets one character of a 16-character row to '1'. For example, index 3 on an all-zero row
     * gives "0001000000000000". The index must be 0..15.
     */
    private String handleStringByIndex(String region, int index) {
        if (index == 0) {
            return "1" + region.substring(1, 16);
        } else if (index == 15) {
            return region.substring(0, 15) + "1";
        } else {
            // Cuts the tail at 16, so the input must be exactly 16 characters long.
            return region.substring(0, index) + "1" + region.substring(index + 1, 16);
        }
    }

    private void getDateSet() {
        // Shares dateSet with the view. The selection is written back to dateSet only by the
        // confirm button.
        rectView.setDateSet(dateSet);
    }


    /**
     * Registers the preview on channel 0 for frames, then opens channel "0" with stream value 5
     * off the main thread.
     */
    private void startPlay(Monitor monitor) {
        if (!TextUtils.isEmpty(monitor.getDID())) {
            String did = monitor.getDID();
            if (monitor != null) {
                DevicesManage.getInstance().regAVListener(did, 0, monitor);
                openVideoStream(did, String.valueOf(0), 5);
            }
        }
    }

    private void openVideoStream(String did, String channel, int streamInfo) {
        // Opening the stream runs on a new thread so the dialog's UI thread is not held up.
        StartVideo startVideo = new StartVideo(did, channel, String.valueOf(streamInfo));
        Thread thread = new Thread(startVideo);
        thread.start();
    }

    /**
     * Stops the preview stream and resets the monitor's size and frame data, so a later
     * initMonitorSize does not reuse old dimensions.
     */
    private void closeSingleVideo(Monitor monitor, int ChannelSize, boolean isOpenMask) {
        if (monitor == null || TextUtils.isEmpty(monitor.getDID())) {
            return;
        }
        String did = monitor.getDID();
        int mCHANNEL = monitor.getMchannel();
        String channel = String.valueOf(mCHANNEL);
        DevicesManage.getInstance().unregAVListener(did, mCHANNEL, monitor);
        // Multi-channel devices with the mask option close by a channel mask instead of a number.
        // Channel 1 of 4 gives "mask0100".
        if (ChannelSize > 1 && isOpenMask) {
            ArrayList<Integer> maskList = new ArrayList<Integer>();
            maskList.add(mCHANNEL);
            channel = getChannel(maskList, ChannelSize);
        }
        DevicesManage.getInstance().closeVideoStream(did, channel);
        // Zeroed sizes make initMonitorSize's check skip the size until a new stream reports one.
        monitor.m_height = 0;
        monitor.m_width = 0;
        monitor.m_yuvDatas = null;
    }

    //生成一个掩码
    private String getChannel(List<Integer> yuvList, int channelSize) {

        // Writes "mask" and then one digit per channel from 0 to channelSize - 1: '1' if the
        // channel is listed and '0' if not.
        StringBuffer sb = new StringBuffer("mask");
        for (int i = 0; i < channelSize; i++) {
            if (yuvList.contains(i)) {
                sb.append("1");
            } else {
                sb.append("0");
            }
        }
        return sb.toString();
    }

    /**
     * Called off the main thread for each frame. It works only while the area dialog is open, and
     * only when the frame ratio changes.
     */
    @Override
    public void updateMoreYUVFrame(String did, final int channel, byte[] yuvDatas, int width, int height, int werenHeight, String mask) {
        if (areaDialog != null && areaDialog.isShowing()) {
            // For example, a 1280x720 frame gives about 1.778. On a 990 px wide container, the
            // height becomes (int)(990 / 1.778) = 556.
            float age = (float) width / height;
            if (liveXYRatio != age) {
                //显示区域
                liveXYRatio = age;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int wWidth = monitorContent.getWidth();
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) monitorContent.getLayoutParams();
                        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        // Reads liveXYRatio when the runnable runs, so a newer ratio set in
                        // between is used instead.
                        layoutParams.height = (int) (wWidth / liveXYRatio);
                        monitorContent.setLayoutParams(layoutParams);
                        // Pushes the selection again after the resize, matching what
                        // setMonitorSize does.
                        getDateSet();
                    }
                });
            }
        }
    }

    /**
     * The remaining IAVListener callbacks do nothing on this page.
     */
    @Override
    public void updateMoreVFrame(String did, int channel, Bitmap bit) {

    }

    @Override
    public void updateAVInfo(String did, int channel, int Width, int Height, String flag) {

    }

    @Override
    public void updateMoreDataAVInfo(String did, int abClass, byte[] data, int size, int es, int videoType, int interval, int index, int videochannel) {

    }

    @Override
    public void updateMoreDataAVInfoDate(String did, int channel, int timestamp, byte iframe) {

    }

    /**
     * Carries the stream parameters to a background thread for DevicesManage.openVideoStream, with
     * null as the last argument.
     */
    public final class StartVideo implements Runnable {

        private String did;
        private String channel;
        private String streamInfo;

        public StartVideo(String did, String channel, String streamInfo) {
            this.did = did;
            this.channel = channel;
            this.streamInfo = streamInfo;
        }

        public void run() {
            DevicesManage.getInstance().openVideoStream(did, channel, streamInfo, null);
        }
    }

    /**
     * One schedule cell while a column is serialised. Ordering by position puts hours in ascending
     * order, since keys in one column differ by 8.
     */
    class RecordInfo implements Comparable<RecordInfo> {
        public int position;
        public String type;

        @Override
        public int compareTo(DeviceAlarmMoveFragment2.RecordInfo o) {
            // Plain integer order, with ties returning 0. Positions in one column never repeat,
            // because they come from map keys.
            if (this.position < o.position) {
                return -1;
            } else if (this.position > o.position) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public String toString() {
            return "position:" + position + "/" + "type:" + type;
        }
    }

    //周布防时间表格适配器
    private class WeekRecordAdapter extends BaseAdapter {
        /**
         * Grid state keyed by cell position 0..191, as 24 rows of 8 with column 0 as the hour
         * label. A missing key is shown as inactive and is left out of the saved string.
         */
        public Map<Integer, String> recordmap = new HashMap<Integer, String>();

        private LayoutInflater mInflater;

        public WeekRecordAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Fixed at 24 hours times 8 columns, whatever recordmap holds.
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
                convertView = mInflater.inflate(R.layout.item_grid_record, null);
                viewHoler.tvTime = (TextView) convertView.findViewById(R.id.item_gv_record_tv);
                viewHoler.ivRecord = (ImageView) convertView.findViewById(R.id.item_gv_record_iv);
                convertView.setTag(viewHoler);
            } else {
                viewHoler = (ViewHolder) convertView.getTag();
            }
            // Column 0 shows the hour label. Row index position / 8 gives 0..23.
            if (0 == position % 8) {
                viewHoler.tvTime.setVisibility(View.VISIBLE);
                viewHoler.ivRecord.setVisibility(View.GONE);
                int i = position / 8;
                // Pads single-digit hours: position 72 gives row 9 and "09:00", and row 10 gives
                // "10:00".
                if (i > 9) {
                    viewHoler.tvTime.setText(i + ":00");
                } else {
                    viewHoler.tvTime.setText("0" + i + ":00");
                }
                viewHoler.tvTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writes keys position + 1 to position + 8. The last is the next row's
                        // label cell, which map2String skips because its remainder is 0.
                        for (int i = position + 1; i < position + 9; i++) {
                            recordmap.put(i, MOVE_ACTIVE);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                viewHoler.tvTime.setVisibility(View.GONE);
                viewHoler.ivRecord.setVisibility(View.VISIBLE);
                viewHoler.ivRecord.setBackgroundResource(R.color.white);
                // Cells start white, and only an explicit "move" entry paints them in the defense
                // colour.
                if (recordmap.get(position) != null) {
                    if (MOVE_ACTIVE.equals(recordmap.get(position))) {
                        viewHoler.ivRecord.setBackgroundResource(R.color.defense_color);
                    } else {
                        viewHoler.ivRecord.setBackgroundResource(R.color.white);
                    }
                }
                viewHoler.ivRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Updates both the map and this view's colour directly, without
                        // notifyDataSetChanged, so the cell changes without a full redraw.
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

        /**
         * Holds the two child views of each grid cell so getView does not search for them again.
         */
        class ViewHolder {
            public TextView tvTime;
            public ImageView ivRecord;
        }
    }
}
