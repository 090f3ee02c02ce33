/*
 * Edits a device's cloud-storage recording plan as a 24-hour by 7-day grid, where each cell holds
 * one recording mode, together with an on/off switch for the service. initData sends three GET
 * requests through cmd902 (device capabilities, base config and record plan) and shows a blocking
 * dialog with a 10-second timeout. The broadcast receiver parses each reply, and getString2Map
 * decodes the record-plan reply into WeekRecordAdapter.recordmap, the one map that every grid,
 * week-header, hour-label, switch and restore action writes into. Saving through callback encodes
 * recordmap back into seven TimeBlock strings with map2Json and list2String. It PUTs the plan
 * first, PUTs the enable flag only after the device answers status "0" for the plan, and finishes
 * the activity on the second success.
 */
package com.velleno.p6slite.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.RecordTitleInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.OBS_ENABLE;
import com.velleno.p6slite.model.xmlconfig.OBS_RECORD;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 设备配置界面--云存储录像布局
 */

public class DeviceObsRecordFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener ,DeviceConfigActivity.OnSaveIVClickListener2{
    /**
     * gvRecord shows the 192-cell schedule grid; gvWeek shows the eight headers, where index 0 is
     * select-all and indices 1 to 7 are the days from Sunday to Saturday.
     */
    private GridView gvRecord, gvWeek;
    private LinearLayout layoutContent;
    private LinearLayout layoutIpcSmooth;
    private WeekTitleAdapter titleAdapter;
    private WeekRecordAdapter adapter;

    /**
     * Backs gvWeek, and its order fixes what each column means: header position p paints grid
     * column p, and that column is encoded into TimeBlock_(p-1).
     */
    private List<RecordTitleInfo> weekList = new ArrayList<>();
    private ImageView iv_frag_record_timer,
            iv_frag_record_alarm,
            iv_frag_record_active,
            iv_frag_record_disable,
            iv_frag_record_people;

    /**
     * Holds one schedule string per day, keyed 0 to 6. It first holds all-disabled defaults and
     * later the TimeBlock values from the device, and each entry is replayed through
     * getString2Map.
     */
    private Map<Integer, String> getMap = new HashMap<>();

    /**
     * Mode tags stored as recordmap values; list2String and getString2Map translate them to and
     * from the digit pairs 11 (timer), 33 (alarm), 22 (active), 44 (people) and 00 (disable).
     */
    public static final String RECORD_TIME = "timer";
    public static final String RECORD_ALARM = "alarm";
    public static final String RECORD_ACTIVE = "active";
    public static final String RECORD_PEOPLE = "people";
    public static final String RECORD_DISABLE = "disable";
    /**
     * The mode painted by grid, hour-label and week-header taps. getString2Map overwrites it after
     * each decode and sets it to an empty string when several modes are mixed, which makes header
     * and hour-label taps return without changing anything.
     */
    private String curTag = RECORD_ACTIVE;
    private static final String GET_DEVCAP = "GET /System/DeviceCap";

    private Button btn_frag_record_quality_HD, btn_frag_record_quality_SD;
    private Dialog exitDialog;
    private Switch sbOpen;
    /**
     * Both stay null until the matching device replies are parsed; callback returns early while
     * either is null, so nothing is saved before both have arrived.
     */
    private OBS_ENABLE obs_enable = null;
    private OBS_RECORD obs_record = null;
    /**
     * Mirrors the switch state. The click handler toggles this field and pushes it into the switch
     * rather than reading the switch.
     */
    private boolean isObsEnable = false;
    private RelativeLayout obsEnableLayout;
    private ArrayAdapter<String> textAdapter;
    private boolean isRestore = false;
    /**
     * Set when the loaded plan has no recording cells, or when the user turns the service off. The
     * next switch-on then fills every day cell with the default mode instead of showing an empty
     * grid.
     */
    private boolean isFirstLoadNothing = false;
    public static final String QUALITY_HD = "MainStream";
    public static final String QUALITY_SD = "SubStream";
    public static final String QUALITY_LD = "SecondSubStream";
    private static final String OBS_ENABLE_XML = "/Network/CloudStorage/BaseConfig";
    private static final String OBS_RECORD_XML = "/Network/CloudStorage/RecordPlan";

    public static final String RESULT_OK = "ok";
    private LinearLayout ll_pepole;
    private boolean isSupportHuman = false;//是否支持智能人形检测

    private TextView tvRestore;
    /**
     * Resolved from did in initData, so setDid must be called before the fragment initializes its
     * data.
     */
    private DeviceInfo dev;
    private String did = "";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up each control once; initData attaches listeners to them, so the layout must
        // contain all of these ids.
        View view = inflater.inflate(R.layout.fragment_obs_record, container, false);
        gvRecord = (GridView) view.findViewById(R.id.frag_record_gv);
        gvWeek = (GridView) view.findViewById(R.id.frag_record_gv_week);
        btn_frag_record_quality_HD = (Button) view.findViewById(R.id.btn_frag_record_quality_HD);
        btn_frag_record_quality_SD = (Button) view.findViewById(R.id.btn_frag_record_quality_SD);
        iv_frag_record_timer = (ImageView) view.findViewById(R.id.iv_frag_record_timer);
        iv_frag_record_alarm = (ImageView) view.findViewById(R.id.iv_frag_record_alarm);
        iv_frag_record_active = (ImageView) view.findViewById(R.id.iv_frag_record_active);
        iv_frag_record_disable = (ImageView) view.findViewById(R.id.iv_frag_record_disable);
        iv_frag_record_people = (ImageView) view.findViewById(R.id.iv_frag_record_people);
        ll_pepole = (LinearLayout) view.findViewById(R.id.ll_pepole);
        layoutContent = (LinearLayout) view.findViewById(R.id.obs_record_content);
        layoutIpcSmooth = (LinearLayout) view.findViewById(R.id.layoutIpcSmooth);
        sbOpen = (Switch) view.findViewById(R.id.obs_enable);
        obsEnableLayout = view.findViewById(R.id.obs_enable_layout);
        tvRestore = view.findViewById(R.id.record_restore_btn);
        return view;
    }

    @Override
    protected void initData() {
        // weekList must be filled before titleAdapter is created, and adapter must exist before
        // initAdapterMap, because getString2Map writes into adapter.recordmap.
        initWeekList();
        adapter = new WeekRecordAdapter(getActivity());
        gvRecord.setAdapter(adapter);
        titleAdapter = new WeekTitleAdapter(getActivity());
        gvWeek.setAdapter(titleAdapter);
        // The receiver is registered before the GET requests go out below, so their replies can be
        // received.
        regFilter();

        btn_frag_record_quality_HD.setOnClickListener(this);
        btn_frag_record_quality_SD.setOnClickListener(this);
        iv_frag_record_people.setOnClickListener(this);
        iv_frag_record_timer.setOnClickListener(this);
        iv_frag_record_alarm.setOnClickListener(this);
        iv_frag_record_active.setOnClickListener(this);
        iv_frag_record_disable.setOnClickListener(this);
        tvRestore.setOnClickListener(this);

        sbOpen.setOnClickListener(this);
        // Initial highlight only; the first getString2Map call in initAdapterMap replaces it
        // through resetIvByClick, which selects the people icon for an empty plan.
        iv_frag_record_disable.setBackgroundResource(R.drawable.image_choose);

        // Seeds recordmap with every day cell set to disable, so the grid has a value for each
        // cell before the device plan arrives.
        initAdapterMap();

        gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 toggles select-all. Each of the 168 day cells (every key not
                // divisible by 8, e.g. keys 1 to 7, 9 to 15 and so on up to 191) gets curTag when
                // turning on, or disable when turning off.
                if(position == 0){
                    if (curTag == null || curTag.length() == 0)
                        return;
                    weekList.get(position).isAll = !weekList.get(position).isAll;
                    for (int i = 0; i < 192; i++) {
                        if (i % 8 == 0)
                            continue;
                        if (weekList.get(position).isAll)
                            adapter.recordmap.put(i, curTag);
                        else
                            adapter.recordmap.put(i, RECORD_DISABLE);
                    }
                }else{
                    // Other positions fill one column across all 24 hours at key hour*8 +
                    // position; position 2 (Mon) writes keys 2, 10, 18 and so on up to 186.
                    if (curTag == null || curTag.length() == 0)
                        return;
                    for (int i = 0; i < 24; i++) {
                        adapter.recordmap.put(i*8+position, curTag);
                    }
                }
                // Both adapters are refreshed because the select-all header's colour depends on
                // isAll.
                adapter.notifyDataSetChanged();
                titleAdapter.notifyDataSetChanged();
            }
        });

        dev = FList.getInstance().getDeviceInfoById(did);
        dev.getChannelSize();
        // A guest account without the settings right cannot toggle the switch; the layout click
        // handler below only shows a toast explaining why.
        if (DeviceUtils.isGuest(dev.getAttr3()) && !DeviceUtils.hasSettingsRight(dev.getAttr2())) {
            sbOpen.setEnabled(false);
        }
        obsEnableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 子账号,判断是否具有设置权限
                if (DeviceUtils.isGuest(dev.getAttr3()) && !DeviceUtils.hasSettingsRight(dev.getAttr2())) {
                    ToastUtil.showToast(getString(R.string.permission_no_access));
                }
            }
        });

        // The three replies are told apart in the receiver by the text of their XML info, not by
        // the order in which they arrive.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_DEVCAP, "");
        DevicesManage.getInstance().cmd902(dev.getDid(), "GET " + OBS_ENABLE_XML, "");
        DevicesManage.getInstance().cmd902(dev.getDid(), "GET " + OBS_RECORD_XML, "");
        // One dialog is reused for loading and for saving. It is not cancelable, so it closes only
        // on a reply, on the timeout, or when the activity finishes.
        if (null == exitDialog) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // If the dialog is still showing after 10 seconds, runnable sends TIME_OUT and the handler
        // closes the activity.
        handler.postDelayed(runnable, 10000);
    }

    /**
     * 将当前界面的map转换为录像计划字符串
     */
    private void map2Json() {
        // Splits recordmap by column (key % 8), with one list per day; column 1 feeds TimeBlock_0,
        // and label keys (remainder 0) are skipped.
        List<RecordInfo> recordInfos_0 = new ArrayList<>();
        List<RecordInfo> recordInfos_1 = new ArrayList<>();
        List<RecordInfo> recordInfos_2 = new ArrayList<>();
        List<RecordInfo> recordInfos_3 = new ArrayList<>();
        List<RecordInfo> recordInfos_4 = new ArrayList<>();
        List<RecordInfo> recordInfos_5 = new ArrayList<>();
        List<RecordInfo> recordInfos_6 = new ArrayList<>();
        // HashMap iteration order is not defined, which is why each list is sorted below.
        Iterator<Map.Entry<Integer, String>> entries = adapter.recordmap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, String> entry = entries.next();
            int key = entry.getKey();
            int pos = key % 8;
            if (pos == 1) {
                RecordInfo recordinfo = new RecordInfo();
                recordinfo.position = key;
                recordinfo.type = entry.getValue();
                recordInfos_0.add(recordinfo);
            } else if (pos == 2) {
                RecordInfo recordinfo = new RecordInfo();
                recordinfo.position = key;
                recordinfo.type = entry.getValue();
                recordInfos_1.add(recordinfo);
            } else if (pos == 3) {
                RecordInfo recordinfo = new RecordInfo();
                recordinfo.position = key;
                recordinfo.type = entry.getValue();
                recordInfos_2.add(recordinfo);
            } else if (pos == 4) {
                RecordInfo recordinfo = new RecordInfo();
                recordinfo.position = key;
                recordinfo.type = entry.getValue();
                recordInfos_3.add(recordinfo);
            } else if (pos == 5) {
                RecordInfo recordinfo = new RecordInfo();
                recordinfo.position = key;
                recordinfo.type = entry.getValue();
                recordInfos_4.add(recordinfo);
            } else if (pos == 6) {
                RecordInfo recordinfo = new RecordInfo();
                recordinfo.position = key;
                recordinfo.type = entry.getValue();
                recordInfos_5.add(recordinfo);
            } else if (pos == 7) {
                RecordInfo recordinfo = new RecordInfo();
                recordinfo.position = key;
                recordinfo.type = entry.getValue();
                recordInfos_6.add(recordinfo);
            }
        }
        // Sorting by key puts each day's cells in hour order, because within one column key =
        // hour*8 + column rises with the hour; for column 1, keys 1, 9 and 17 are hours 0, 1 and
        // 2.
        Collections.sort(recordInfos_0);
        Collections.sort(recordInfos_1);
        Collections.sort(recordInfos_2);
        Collections.sort(recordInfos_3);
        Collections.sort(recordInfos_4);
        Collections.sort(recordInfos_5);
        Collections.sort(recordInfos_6);

        // Each day becomes two digits per hour, so a full day of 24 encoded cells gives a
        // 48-character string.
        String uList_0 = list2String(recordInfos_0);
        String uList_1 = list2String(recordInfos_1);
        String uList_2 = list2String(recordInfos_2);
        String uList_3 = list2String(recordInfos_3);
        String uList_4 = list2String(recordInfos_4);
        String uList_5 = list2String(recordInfos_5);
        String uList_6 = list2String(recordInfos_6);

        // Overwrites the TimeBlock fields of the object parsed from the device, so getPlanXml must
        // run after this to send the edited grid.
        obs_record.TimeBlock_0 = uList_0;
        obs_record.TimeBlock_1 = uList_1;
        obs_record.TimeBlock_2 = uList_2;
        obs_record.TimeBlock_3 = uList_3;
        obs_record.TimeBlock_4 = uList_4;
        obs_record.TimeBlock_5 = uList_5;
        obs_record.TimeBlock_6 = uList_6;
    }

    //保存
    @Override
    public void callback() {
        // Nothing is sent until both the base config and the record plan have been parsed; until
        // then the save tap does nothing and shows no message.
        if (null == obs_enable || null == obs_record)
            return;
        if (sbOpen.isChecked()) {
            obs_enable.EnableStatus = "true";
        } else {
            obs_enable.EnableStatus = "false";
        }
        // The stream mode is set to main stream on every save, replacing whatever the quality
        // buttons selected.
        obs_record.StreamMode = QUALITY_HD;

        map2Json();

        // The pending timeout is removed and posted again, so an earlier 10-second check does not
        // fire partway through the save.
        exitDialog.show();
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 10000);   //超时时间为10秒
        // 先存储计划录像，成功后再存启用状态
        String obsXml = getPlanXml(obs_record);
        // Only the plan is sent here; the receiver sends the enable flag after a status "0" reply
        // for the plan URL.
        DevicesManage.getInstance().cmd902(dev.getDid(), obsXml, "");
    }

    private String getPlanXml(OBS_RECORD obs_record) {
        // The request line comes first, then a blank line, then the body. The positional
        // specifiers %1$s to %9$s take stream mode, record mode and TimeBlock_0 to TimeBlock_6, in
        // that order.
        String xmlStr = "PUT /Network/CloudStorage/RecordPlan\r\n" +
                "\r\n" +
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                "<RecordPlan Version=\"1.0\">\n" +
                "<StreamMode>%1$s</StreamMode>\n" +
                "<RecordMode>%2$s</RecordMode>\n" +
                "<TimeBlockList Version=\"1.0\">\n" +
                "<TimeBlock_0>%3$s</TimeBlock_0>\n" +
                "<TimeBlock_1>%4$s</TimeBlock_1>\n" +
                "<TimeBlock_2>%5$s</TimeBlock_2>\n" +
                "<TimeBlock_3>%6$s</TimeBlock_3>\n" +
                "<TimeBlock_4>%7$s</TimeBlock_4>\n" +
                "<TimeBlock_5>%8$s</TimeBlock_5>\n" +
                "<TimeBlock_6>%9$s</TimeBlock_6>\n" +
                "</TimeBlockList>\n" +
                "</RecordPlan>";
        return String.format(xmlStr, obs_record.StreamMode,
                obs_record.RecordMode,
                obs_record.TimeBlock_0,
                obs_record.TimeBlock_1,
                obs_record.TimeBlock_2,
                obs_record.TimeBlock_3,
                obs_record.TimeBlock_4,
                obs_record.TimeBlock_5,
                obs_record.TimeBlock_6);
    }

    private String getEnableXml(OBS_ENABLE obs_enable) {
        // Uses the same request layout as getPlanXml but carries only EnableStatus, which callback
        // sets to "true" or "false" from the switch.
        String xmlStr = "PUT /Network/CloudStorage/BaseConfig\r\n" +
                "\r\n" +
                "<BaseConfig Version=\"1.0\">\n" +
                "<EnableStatus>%1$s</EnableStatus>\n" +
                "</BaseConfig>";

        return String.format(xmlStr, obs_enable.EnableStatus);
    }

    @Override
    public void onClick(View v) {
        // The quality buttons write obs_record directly, so they depend on the record-plan reply
        // having been parsed.
        switch (v.getId()) {
            case R.id.btn_frag_record_quality_HD:
                obs_record.StreamMode = QUALITY_HD;
                resetIvQulity();
                break;
            case R.id.btn_frag_record_quality_SD:
                obs_record.StreamMode = QUALITY_SD;
                resetIvQulity();
                break;
            // The mode icons only change curTag and the highlighted icon; cells change later, when
            // the user taps them.
            case R.id.iv_frag_record_timer:
                curTag = RECORD_TIME;
                resetIvByClick();
                break;
            case R.id.iv_frag_record_alarm:
                curTag = RECORD_ALARM;
                resetIvByClick();
                break;
            case R.id.iv_frag_record_active:
                curTag = RECORD_ACTIVE;
                resetIvByClick();
                break;
            case R.id.iv_frag_record_people:
                curTag = RECORD_PEOPLE;
                resetIvByClick();
                break;
            // Restore fills all 168 day cells with people mode when the device reported people
            // detection, and with active mode otherwise.
            case R.id.record_restore_btn:
                isRestore = true;
                if (isSupportHuman) {
                    curTag = RECORD_PEOPLE;
                } else {
                    curTag = RECORD_ACTIVE;
                }
                resetIvByClick();
                for (int i = 0; i < 192; i++) {
                    if (i % 8 == 0)
                        continue;
                    adapter.recordmap.put(i, curTag);
                }
                adapter.notifyDataSetChanged();

                break;
            // The switch is driven from isObsEnable rather than read, which keeps the field and
            // the switch in step.
            case R.id.obs_enable:
                isObsEnable = !isObsEnable;
                sbOpen.setChecked(isObsEnable);

                if (isObsEnable) {
                    layoutContent.setVisibility(View.VISIBLE);
                    //若是默认开关关闭状态下，则打开开关就把没有选择的全选上
                    if (isFirstLoadNothing) {
                        isFirstLoadNothing = false;
                        if (isSupportHuman) {
                            curTag = RECORD_PEOPLE;
                        } else {
                            curTag = RECORD_ACTIVE;
                        }
                        resetIvByClick();
                        for (int i = 0; i < 192; i++) {
                            if (i % 8 == 0)
                                continue;
                            adapter.recordmap.put(i, curTag);
                        }
                    }
                } else {
                    // Turning off clears every day cell to disable and marks the grid as empty, so
                    // turning on again refills it with the default mode.
                    isFirstLoadNothing = true;
                    layoutContent.setVisibility(View.GONE);
                    for (int i = 0; i < 192; i++) {
                        if (i % 8 == 0)
                            continue;
                        adapter.recordmap.put(i, RECORD_DISABLE);
                    }
                }
                adapter.notifyDataSetChanged();

                break;
        }
    }

    /**
     * Listens for the one action that carries device HTTP replies; the receiver then filters these
     * by deviceId.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    /**
     * Runs each device reply through HttpUtils and branches on the XML info string. The "Device"
     * test comes first, so a reply whose info contains that text never reaches the later branches.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String id = intent.getStringExtra("deviceId");
                    // Broadcasts for other devices use the same action and are ignored here.
                    if (id == null || !id.equals(dev.getDid()))
                        break;
                    // An invalid reply dismisses the dialog, shows an unsupported toast and
                    // finishes the activity.
                    if (!HttpUtils.checkInvalid(http)) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                    }
                    LogUtils.e("dev_", http);
                    // The raw reply is reduced to its XML part first, and both the info check and
                    // the parsers below use the reduced text.
                    http = HttpUtils.getResponseXML(http);
                    String xmlInfo = HttpUtils.getHttpXmlInfo(http);
                    if (xmlInfo != null) {
                        if (xmlInfo.contains("Device")) {
                            DEV_CAP dev_cap = XmlUtils.parseCAP(http);
                            // People-detection support shows the people-mode row, and makes
                            // restore and switch-on default to people mode.
                            if (dev_cap != null && dev_cap.PeopleDetect) {
                                isSupportHuman = true;
                                ll_pepole.setVisibility(View.VISIBLE);
                            }
                        } else if (xmlInfo.contains("BaseConfig")) {
                            obs_enable = XmlUtils.parseOBSEnable(http);
                            // Only a case-insensitive "true" turns the switch on; any other value
                            // leaves it as it was.
                            if (null != obs_enable && "true".equalsIgnoreCase(obs_enable.EnableStatus)) {
                                isObsEnable = true;
                                sbOpen.setChecked(isObsEnable);
                            }
                        } else if (xmlInfo.contains("RecordPlan")) {
                            // The plan reply ends the initial loading, so the dialog is closed
                            // here whether or not parsing succeeds.
                            exitDialog.dismiss();
                            obs_record = XmlUtils.parseOBSRecordPlan(http);
                            if (obs_record != null) {
                                // Highlights the quality button that matches the loaded stream
                                // mode.
                                resetIvQulity();
                                // Each day's string is decoded into recordmap. After every day,
                                // getString2Map also recomputes curTag, the switch and grid
                                // visibility from the whole map.
                                getMap.put(0, obs_record.TimeBlock_0);
                                getMap.put(1, obs_record.TimeBlock_1);
                                getMap.put(2, obs_record.TimeBlock_2);
                                getMap.put(3, obs_record.TimeBlock_3);
                                getMap.put(4, obs_record.TimeBlock_4);
                                getMap.put(5, obs_record.TimeBlock_5);
                                getMap.put(6, obs_record.TimeBlock_6);
                                Iterator<Map.Entry<Integer, String>> iterator = getMap.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<Integer, String> entry = iterator.next();
                                    getString2Map(entry.getKey(), entry.getValue());
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else if (xmlInfo.contains("ResponseStatus")) {
                            // Save replies are matched by the request URL they echo: the plan URL
                            // triggers the second PUT, and the base-config URL ends the save.
                            RESPONSESTATUS response = XmlUtils.parseResponse(http);
                            exitDialog.dismiss();
                            if (response.requestURL.contains(OBS_RECORD_XML)) {
                                if ("0".equals(response.statusCode)) {
                                    //存储计划之后再存服务状态
                                    String enableXml = getEnableXml(obs_enable);
                                    DevicesManage.getInstance().cmd902(dev.getDid(), enableXml, "");
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                }
                            } else if (response.requestURL.contains(OBS_ENABLE_XML)) {
                                if ("0".equals(response.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                                    // Finishing the activity after the second success is what ends
                                    // a complete save.
                                    mActivity.finish();
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Handles the timeout sent by runnable and exitRuna: it shows a toast, dismisses the dialog
     * and finishes the host activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    if (exitDialog != null)
                        exitDialog.dismiss();
                    mActivity.finish();
                    break;
            }
        }
    };

    private static final int TIME_OUT = 0;
    /**
     * Runs 10 seconds after being posted and reports a timeout only if the dialog is still
     * showing, so a reply that dismissed it in time prevents the close.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog != null && exitDialog.isShowing())
                handler.sendEmptyMessage(TIME_OUT);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver from the host activity when the fragment is destroyed.
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void callback(int ch) {
        // ch is zero-based and curChannel stores ch + 1, so selecting the same channel again sends
        // nothing. For ch 0, curChannel becomes 1 and the record schedule is requested for channel
        // "1".
        if (curChannel != (ch + 1)) {
            curChannel = ch + 1;
            DevicesManage.getInstance().getRecordSchedule(dev.getDid(), "" + curChannel);
            exitDialog.show();
            // Uses exitRuna as its own timeout, so removing it here does not cancel a pending
            // runnable check.
            handler.removeCallbacks(exitRuna);
            handler.postDelayed(exitRuna, 10000);
        }
    }

    /**
     * Applies the same still-showing check as runnable to the channel-switch timeout.
     */
    private Runnable exitRuna = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing())
                handler.sendEmptyMessage(TIME_OUT);
        }
    };

    /**
     * Pairs a grid key with its mode tag. Ordering is by key alone, so sorting the entries of one
     * column yields hour order.
     */
    class RecordInfo implements Comparable<RecordInfo> {
        public int position;
        public String type;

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

    /**
     * Index 0 is the select-all header and indices 1 to 7 are Sunday to Saturday, matching grid
     * columns 1 to 7.
     */
    private void initWeekList() {
        weekList.add(new RecordTitleInfo(getString(R.string.selectall), false));
        weekList.add(new RecordTitleInfo(getString(R.string.Sun), false));
        weekList.add(new RecordTitleInfo(getString(R.string.Mon), false));
        weekList.add(new RecordTitleInfo(getString(R.string.Tue), false));
        weekList.add(new RecordTitleInfo(getString(R.string.Wed), false));
        weekList.add(new RecordTitleInfo(getString(R.string.Thu), false));
        weekList.add(new RecordTitleInfo(getString(R.string.Fri), false));
        weekList.add(new RecordTitleInfo(getString(R.string.Sat), false));
    }

    private void initAdapterMap() {
        // Each default has 48 characters, two per hour, so every day cell starts as disable.
        getMap.put(0, "000000000000000000000000000000000000000000000000");
        getMap.put(1, "000000000000000000000000000000000000000000000000");
        getMap.put(2, "000000000000000000000000000000000000000000000000");
        getMap.put(3, "000000000000000000000000000000000000000000000000");
        getMap.put(4, "000000000000000000000000000000000000000000000000");
        getMap.put(5, "000000000000000000000000000000000000000000000000");
        getMap.put(6, "000000000000000000000000000000000000000000000000");

        Iterator<Map.Entry<Integer, String>> iterator = getMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, String> entry = iterator.next();
            getString2Map(entry.getKey(), entry.getValue());
        }
    }

    /**
     * N is the zero-based day and becomes the grid column after the increment; hour i is read from
     * the character at index i*2, the first of its pair. For N 0 and a string starting "22", key
     * 0*8+1 = 1 (Sunday 00:00) becomes active. A null string leaves the day unchanged but still
     * reruns the mode detection below.
     */
    private void getString2Map(int N, String s) {
        N++;
        if (s != null) {
            for (int i = 0; i < s.length() / 2; i++) {
                char c = s.substring(i * 2, i * 2 + 1).charAt(0);
                if ('0' == c) {
                    adapter.recordmap.put(i * 8 + N, RECORD_DISABLE);
                } else if ('1' == c) {
                    adapter.recordmap.put(i * 8 + N, RECORD_TIME);
                } else if ('3' == c) {
                    adapter.recordmap.put(i * 8 + N, RECORD_ALARM);
                } else if ('2' == c) {
                    adapter.recordmap.put(i * 8 + N, RECORD_ACTIVE);
                } else if ('4' == c) {
                    adapter.recordmap.put(i * 8 + N, RECORD_PEOPLE);
                } else {
                    adapter.recordmap.put(i * 8 + N, RECORD_DISABLE);
                }
            }
        }

        // Checks which of the four recording modes appear anywhere in the map, not only in this
        // day, so the state after the last day reflects the whole week.
        int count = 0;
        int timeCount = 0, alarmCount = 0, activeCount = 0, peopleCount = 0;
        if (adapter.recordmap.containsValue(RECORD_TIME)) {
            count++;
            timeCount = 1;
        }
        if (adapter.recordmap.containsValue(RECORD_ALARM)) {
            count++;
            alarmCount = 1;
        }
        if (adapter.recordmap.containsValue(RECORD_ACTIVE)) {
            count++;
            activeCount = 1;
        }
        if (adapter.recordmap.containsValue(RECORD_PEOPLE)) {
            count++;
            peopleCount = 1;
        }
        // Exactly one mode is present: it becomes curTag, the switch turns on and the grid is
        // shown. For example, a plan that uses only timer cells selects the timer icon.
        if (count == 1) {
            if (timeCount == 1) {
                curTag = RECORD_TIME;
            } else if (alarmCount == 1) {
                curTag = RECORD_ALARM;
            } else if (activeCount == 1) {
                curTag = RECORD_ACTIVE;
            } else if (peopleCount == 1) {
                curTag = RECORD_PEOPLE;
            }
            isObsEnable = true;
            sbOpen.setChecked(isObsEnable);
            layoutContent.setVisibility(View.VISIBLE);
            resetIvByClick();
        } else if (count == 0) {
            curTag = RECORD_PEOPLE;
            isObsEnable = false;
            sbOpen.setChecked(isObsEnable);
            layoutContent.setVisibility(View.GONE);
            resetIvByClick();
            isFirstLoadNothing = true;
        } else {
            // Mixed modes: no mode icon is selected, and curTag stays empty until the user picks a
            // mode.
            curTag = "";
            isObsEnable = true;
            sbOpen.setChecked(isObsEnable);
            layoutContent.setVisibility(View.VISIBLE);
            resetIvByClick();
        }
    }

    /**
     * Renders 24 rows of 8 cells. Column 0 is the hour label and columns 1 to 7 are days; a cell's
     * key is hour*8 + column, and its mode is held in recordmap.
     */
    private class WeekRecordAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * The shared schedule state: map2Json reads it and every editing path writes it. A key
         * with no entry is painted white.
         */
        public Map<Integer, String> recordmap = new HashMap<>();

        public WeekRecordAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 24 * 8;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            ViewHolder finalHolder;
            if (convertView == null) {
                finalHolder = new ViewHolder();
                convertView = this.mInflater.inflate(R.layout.item_grid_record, null);
                finalHolder.tvTime = (TextView) convertView.findViewById(R.id.item_gv_record_tv);
                finalHolder.ivRecord = (ImageView) convertView.findViewById(R.id.item_gv_record_iv);
                convertView.setTag(finalHolder);
            } else {
                finalHolder = (ViewHolder) convertView.getTag();
            }
            // Label cells show the hour: for i 72 the hour is 9 and the text is "09:00"; for i 80
            // it is "10:00".
            if (i % 8 == 0) {
                finalHolder.tvTime.setVisibility(View.VISIBLE);
                finalHolder.ivRecord.setVisibility(View.GONE);
                if (i / 8 > 9) {
                    finalHolder.tvTime.setText(i / 8 + ":00");
                } else {
                    finalHolder.tvTime.setText("0" + i / 8 + ":00");
                }

                // A label tap writes curTag to keys i+1 through i+8. Only keys with a non-zero
                // remainder mod 8 are encoded, so the saved effect is on that hour's seven day
                // cells.
                finalHolder.tvTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (curTag == null || curTag.length() == 0)
                            return;
                        for (int j = i + 1; j < i + 9; j++) {
                            recordmap.put(j, curTag);
                        }
                        notifyDataSetChanged();
                    }
                });
                return convertView;
            }
            finalHolder.tvTime.setVisibility(View.GONE);
            finalHolder.ivRecord.setVisibility(View.VISIBLE);
            // The background is reset to white first because a recycled view keeps the previous
            // cell's colour.
            finalHolder.ivRecord.setBackgroundResource(R.color.white);
            if (recordmap.get(i) != null) {
                String str = recordmap.get(i);
                if (RECORD_TIME.equals(str)) {
                    finalHolder.ivRecord.setBackgroundResource(R.color.colorPrimary);
                } else if (RECORD_ALARM.equals(str)) {
                    finalHolder.ivRecord.setBackgroundResource(R.color.colorAccent);
                } else if (RECORD_ACTIVE.equals(str)) {
                    finalHolder.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
                } else if (RECORD_DISABLE.equals(str)) {
                    finalHolder.ivRecord.setBackgroundResource(R.color.white);
                } else if (RECORD_PEOPLE.equals(str)) {
                    finalHolder.ivRecord.setBackgroundResource(R.color.purple);
                } else {
                    finalHolder.ivRecord.setBackgroundResource(R.color.white);
                }
            }
            // Tapping a cell paints it at once and stores curTag without calling
            // notifyDataSetChanged, so only that view is redrawn.
            finalHolder.ivRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RECORD_TIME.equals(curTag)) {
                        finalHolder.ivRecord.setBackgroundResource(R.color.colorPrimary);
                    } else if (RECORD_ALARM.equals(curTag)) {
                        finalHolder.ivRecord.setBackgroundResource(R.color.colorAccent);
                    } else if (RECORD_ACTIVE.equals(curTag)) {
                        finalHolder.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
                    } else if (RECORD_DISABLE.equals(curTag)) {
                        finalHolder.ivRecord.setBackgroundResource(R.color.white);
                    } else if (RECORD_PEOPLE.equals(curTag)) {
                        finalHolder.ivRecord.setBackgroundResource(R.color.purple);
                    } else {
                        finalHolder.ivRecord.setBackgroundResource(R.color.white);
                    }
                    recordmap.put(i, curTag);
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView tvTime;
            public ImageView ivRecord;
        }
    }

    private class WeekTitleAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public WeekTitleAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return weekList.size();
        }

        @Override
        public Object getItem(int i) {
            return weekList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a fresh view for every position; only the select-all header changes style with
         * isAll.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = this.mInflater.inflate(R.layout.item_grid_record_week, null);
            TextView tvWeek = (TextView) convertView.findViewById(R.id.item_gv_record_week_tv);
            RecordTitleInfo recordTitleInfo = weekList.get(position);
            if(position == 0) {
               if(recordTitleInfo.isAll) {
                   tvWeek.setTextColor(getResources().getColor(R.color.white));
                   tvWeek.setBackgroundResource(R.drawable.tv_all_bg_sel);
               } else {
                   tvWeek.setTextColor(getResources().getColor(R.color.colorPrimary));
                   tvWeek.setBackgroundResource(R.drawable.tv_all_bg);
               }
            }
            tvWeek.setText(recordTitleInfo.title);
            return convertView;
        }
    }


    /**
     * Highlights the icon that matches curTag. For any other value, including the empty tag used
     * for mixed modes, timer, alarm, active and people are shown unselected, and the disable icon
     * keeps its current background.
     */
    private void resetIvByClick() {
        if (RECORD_TIME.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_choose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_disable.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        } else if (RECORD_ALARM.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_choose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_disable.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        } else if (RECORD_ACTIVE.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_choose);
            iv_frag_record_disable.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        } else if (RECORD_DISABLE.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_disable.setBackgroundResource(R.drawable.image_choose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        } else if (RECORD_PEOPLE.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_disable.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_choose);
        } else {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        }

    }

    /**
     * Does the same grouping, sorting and encoding into obs_record as map2Json, and also logs the
     * sorted Sunday entries.
     */
    private void map2Data() {
        List<RecordInfo> recordInfos_0 = new ArrayList<>();
        List<RecordInfo> recordInfos_1 = new ArrayList<>();
        List<RecordInfo> recordInfos_2 = new ArrayList<>();
        List<RecordInfo> recordInfos_3 = new ArrayList<>();
        List<RecordInfo> recordInfos_4 = new ArrayList<>();
        List<RecordInfo> recordInfos_5 = new ArrayList<>();
        List<RecordInfo> recordInfos_6 = new ArrayList<>();
        Iterator<Map.Entry<Integer, String>> entries = adapter.recordmap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, String> entry = entries.next();
            int key = entry.getKey();
            int pos = key % 8;
            if (pos == 1) {
                RecordInfo recordinfo = new RecordInfo();
                recordinfo.position = key;
                recordinfo.type = entry.getValue();
                recordInfos_0.add(recordinfo);
            } else if (pos == 2) {
                RecordInfo recordinfo = new RecordInfo();
                recordinfo.position = key;
                recordinfo.type = entry.getValue();
                recordInfos_1.add(recordinfo);
            } else if (pos == 3) {
                RecordInfo recordinfo = new RecordInfo();
                recordinfo.position = key;
                recordinfo.type = entry.getValue();
                recordInfos_2.add(recordinfo);
            } else if (pos == 4) {
                RecordInfo recordinfo = new RecordInfo();
                recordinfo.position = key;
                recordinfo.type = entry.getValue();
                recordInfos_3.add(recordinfo);
            } else if (pos == 5) {
                RecordInfo recordinfo = new RecordInfo();
                recordinfo.position = key;
                recordinfo.type = entry.getValue();
                recordInfos_4.add(recordinfo);
            } else if (pos == 6) {
                RecordInfo recordinfo = new RecordInfo();
                recordinfo.position = key;
                recordinfo.type = entry.getValue();
                recordInfos_5.add(recordinfo);
            } else if (pos == 7) {
                RecordInfo recordinfo = new RecordInfo();
                recordinfo.position = key;
                recordinfo.type = entry.getValue();
                recordInfos_6.add(recordinfo);
            }
        }
        Collections.sort(recordInfos_0);
        Collections.sort(recordInfos_1);
        Collections.sort(recordInfos_2);
        Collections.sort(recordInfos_3);
        Collections.sort(recordInfos_4);
        Collections.sort(recordInfos_5);
        Collections.sort(recordInfos_6);

        for (int i = 0; i < recordInfos_0.size(); i++) {
            LogUtils.e("TAG,,", recordInfos_0.get(i).toString());
        }

        String uList_0 = list2String(recordInfos_0);
        String uList_1 = list2String(recordInfos_1);
        String uList_2 = list2String(recordInfos_2);
        String uList_3 = list2String(recordInfos_3);
        String uList_4 = list2String(recordInfos_4);
        String uList_5 = list2String(recordInfos_5);
        String uList_6 = list2String(recordInfos_6);

        obs_record.TimeBlock_0 = uList_0;
        obs_record.TimeBlock_1 = uList_1;
        obs_record.TimeBlock_2 = uList_2;
        obs_record.TimeBlock_3 = uList_3;
        obs_record.TimeBlock_4 = uList_4;
        obs_record.TimeBlock_5 = uList_5;
        obs_record.TimeBlock_6 = uList_6;
    }

    /**
     * Appends two identical digits per cell, in list order. A cell whose tag is none of the five
     * modes, such as the empty tag, adds nothing for that hour.
     */
    private String list2String(List<RecordInfo> recordInfos) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < recordInfos.size(); i++) {
            String type = recordInfos.get(i).type;
            if (RECORD_TIME.equals(type)) {
                sb.append("11");
            } else if (RECORD_ALARM.equals(type)) {
                sb.append("33");
            } else if (RECORD_ACTIVE.equals(type)) {
                sb.append("22");
            } else if (RECORD_PEOPLE.equals(type)) {
                sb.append("44");
            } else if (RECORD_DISABLE.equals(type)) {
                sb.append("00");
            }
        }
        return sb.toString();
    }

    /**
     * Returns when no plan has been loaded. A stream mode other than main stream or sub stream
     * leaves both buttons as they are.
     */
    private void resetIvQulity() {
        if (null == obs_record)
            return;
        if (QUALITY_HD.equals(obs_record.StreamMode)) {
            btn_frag_record_quality_HD.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btn_frag_record_quality_SD.setBackgroundColor(getResources().getColor(R.color.white));
            btn_frag_record_quality_HD.setTextColor(getResources().getColor(R.color.white));
            btn_frag_record_quality_SD.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (QUALITY_SD.equals(obs_record.StreamMode)) {
            btn_frag_record_quality_SD.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btn_frag_record_quality_HD.setBackgroundColor(getResources().getColor(R.color.white));
            btn_frag_record_quality_SD.setTextColor(getResources().getColor(R.color.white));
            btn_frag_record_quality_HD.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Must be called before initData, which looks the device up by this id.
     */
    public void setDid(String did) {
        this.did = did;
    }
}
