/*
 * Lets the user edit a device's weekly recording schedule on a grid of 24 hour rows by 8 columns
 * and send it back to the device. initData first asks the device for its disk list. The broadcast
 * receiver checks that reply for a mounted SD card and, only if one is found, requests the
 * schedule; getString2Map then decodes each day's string into WeekRecordAdapter.recordmap. Taps on
 * cells, hour labels, day titles, restore and the enable row write the selected record type
 * (curTag) into that same map, and callback() encodes it with map2Json and sends it. Each device
 * request shows a blocking dialog with a 10-second timeout posted on handler, and the matching
 * reply broadcast dismisses it.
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
import android.util.Log;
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
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the two DeviceConfigActivity listener interfaces through callback() and
 * callback(int), and also routes the Apply button to callback().
 */
public class DeviceSetRecordFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener, DeviceConfigActivity.OnSaveIVClickListener2 {
    private static final String GET_DISK_XML = "DiskList";
    /**
     * Index into FList of the device to edit; setPosition must set it before initData reads it.
     */
    private int position;
    private GridView gvRecord;
    private GridView gvWeek;
    private WeekRecordAdapter adapter;
    /**
     * Titles for gvWeek: index 0 is select-all and 1 to 7 are Sunday to Saturday, matching grid
     * columns 1 to 7.
     */
    private List<TitleInfo> weekList = new ArrayList<TitleInfo>();
    private LinearLayout layoutIpcSmooth;
    private WeekTitleAdapter titleAdapter;
    /**
     * Stream-type strings sent as the quality in setRecordSchedule and compared with the
     * streamtype extra of the schedule reply.
     */
    public static final String QUALITY_HD = "mainstream";
    public static final String QUALITY_SD = "firstsubstream";
    private Button btn_frag_record_quality_HD, btn_frag_record_quality_SD, btn_apply;
    private ImageView iv_frag_record_timer, iv_frag_record_alarm, iv_frag_record_active;
    /**
     * Day index (0 to 6) mapped to that day's schedule string; each successful schedule reply
     * replaces it wholesale.
     */
    private Map<Integer, String> getMap = new HashMap<Integer, String>();
    /**
     * Record-type tags stored as recordmap values; list2String turns them into the codes 11, 22,
     * 33, 44 and 00, and getString2Map maps the digits back.
     */
    public static final String RECORD_TIME = "timer";
    public static final String RECORD_ALARM = "alarm";
    public static final String RECORD_ACTIVE = "active";
    public static final String RECORD_DISABLE = "disable";
    /**
     * The type that taps paint into the grid. An empty string means none is selected, and the
     * select-all title then does nothing.
     */
    private String curTag = "timer";
    private TextView btnRestore;
    /**
     * Empty until the user picks a quality or a schedule reply supplies one.
     */
    private String curQuality = "";
    /**
     * Channel string from the last schedule reply, sent back unchanged with setRecordSchedule.
     */
    private String channel = "";
    private DeviceInfo dev;
    /**
     * The what-code of the timeout message; handler tests for 0 directly.
     */
    private static final int TIME_OUT = 0;
    private ArrayAdapter<String> textAdapter;
    /**
     * setDialog covers a save and exitDialog a schedule load; the timeout handler chooses between
     * them by whether setDialog has ever been created.
     */
    private Dialog setDialog, exitDialog;
    public static final String RESULT_OK = "ok";
    private boolean isRestore = false;
    private Switch switchEnable;
    private LinearLayout layoutEnable;
    private LinearLayout layoutContent;
    /**
     * Mirrors switchEnable; it is toggled by the enable row and set from the disk and schedule
     * replies.
     */
    private boolean isEnable = false;
    /**
     * True when the loaded schedule had no active type or the user switched recording off, so the
     * next enable refills every day cell with timer.
     */
    private boolean isFirstLoadNothing = false;
    private View mNoSdcardPrompt;
    /**
     * Set from the disk reply; while false, Apply only shows a toast and the enable row disables
     * the switch.
     */
    private boolean mHasSDCard = false;
    private ImageView iv_frag_record_people;
    /**
     * Set by setPeopleDetect; the string true, in any case, shows the people-detection row in
     * initData.
     */
    private String peopleDetect = "";
    private LinearLayout ll_pepole;
    public static final String RECORD_PEOPLE = "people";

    /**
     * Only binds views; adapters and listeners are attached later in initData.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_set_record, container, false);
        gvRecord = v.findViewById(R.id.frag_record_gv);
        gvWeek = v.findViewById(R.id.frag_record_gv_week);
        layoutIpcSmooth = v.findViewById(R.id.layoutIpcSmooth);
        btn_frag_record_quality_HD = v.findViewById(R.id.btn_frag_record_quality_HD);
        btn_frag_record_quality_SD = v.findViewById(R.id.btn_frag_record_quality_SD);
        iv_frag_record_timer = v.findViewById(R.id.iv_frag_record_timer);
        iv_frag_record_alarm = v.findViewById(R.id.iv_frag_record_alarm);
        iv_frag_record_active = v.findViewById(R.id.iv_frag_record_active);
        iv_frag_record_people = v.findViewById(R.id.iv_frag_record_people);
        ll_pepole = v.findViewById(R.id.ll_pepole);
        btn_apply = v.findViewById(R.id.btn_apply);
        btnRestore = v.findViewById(R.id.record_restore_btn);
        layoutEnable = v.findViewById(R.id.record_enable_layout);
        layoutContent = v.findViewById(R.id.record_content_layout);
        switchEnable = v.findViewById(R.id.record_enable_switch);
        mNoSdcardPrompt = v.findViewById(R.id.no_sdcard_prompt_layout);
        return v;
    }


    /**
     * Order matters: the week titles must exist before titleAdapter is attached, the receiver is
     * registered before the disk request so its reply is received, and dev is resolved from
     * position before checkSDCardStatus uses its id.
     */
    @Override
    protected void initData() {
        initWeekList();
        if ("true".equalsIgnoreCase(peopleDetect)) {
            ll_pepole.setVisibility(View.VISIBLE);
        }
        adapter = new WeekRecordAdapter(getActivity());
        titleAdapter = new WeekTitleAdapter(getActivity());
        gvRecord.setAdapter(adapter);
        gvWeek.setAdapter(titleAdapter);
        regFilter();
        btn_frag_record_quality_HD.setOnClickListener(this);
        btn_frag_record_quality_SD.setOnClickListener(this);
        iv_frag_record_timer.setOnClickListener(this);
        iv_frag_record_alarm.setOnClickListener(this);
        iv_frag_record_active.setOnClickListener(this);
        iv_frag_record_people.setOnClickListener(this);
        layoutEnable.setOnClickListener(this);
        btn_apply.setOnClickListener(this);
        btnRestore.setOnClickListener(this);
        gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Title 0 is select-all: it flips only the highlight flag and paints every day
                // cell with curTag, skipping label cells at multiples of 8.
                if (position == 0) {
                    if (curTag == null || curTag.length() == 0) {
                        return;
                    }
                    weekList.get(position).isAll = !weekList.get(position).isAll;
                    int i = 0;
                    while (i < 192) {
                        if (i%8 == 0) {
                            i++;
                            continue;
                        }
                        adapter.recordmap.put(i,curTag);
                        i++;
                    }
                } else {
                    // Any other title n paints column n in all 24 rows; for example n = 2 (Monday)
                    // sets cells 2, 10, 18 and so on up to 186.
                    for (int i = 0; i < 24; i++) {
                        adapter.recordmap.put(8 * i + position, curTag);
                    }
                }
                adapter.notifyDataSetChanged();
                titleAdapter.notifyDataSetChanged();
            }
        });
        // dev comes from the shared FList at the index given by setPosition.
        dev = FList.getInstance().get(position);
        dev.getChannelSize();
        // The layoutIpcSmooth row is shown only for devices that DeviceUtils.isIPC accepts.
        if (DeviceUtils.isIPC(dev)) {
            layoutIpcSmooth.setVisibility(View.VISIBLE);
        }
        checkSDCardStatus();
    }

    /**
     * Sends a GET /Disk request through cmd902; the reply arrives as a GET_SET_CONFIG_BY_HTTP
     * broadcast handled in receiver.
     */
    private void checkSDCardStatus(){
        DevicesManage.getInstance().cmd902(dev.getDid(),"GET /Disk","GET /Disk");
        showDialog();
        countdown();
    }

    /**
     * If the progress dialog from checkSDCardStatus is still showing after 10 seconds, meaning no
     * disk reply dismissed it, the dialog is closed and the whole activity is finished. The
     * getActivity check skips this once the fragment is detached.
     */
    private void countdown() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCommonDialog != null && mCommonDialog.isShowing()) {
                            dismissDialog();
                            getActivity().finish();
                        }
                    }
                });
            }
        }, 10000);
    }

    /**
     * Requests the schedule for channel "0" and shows a non-cancelable dialog that is created once
     * and reused by callback(int). If the RET_GET_RECORD_SCHEDULE reply has not dismissed it
     * within 10 seconds, the timeout message is sent.
     */
    private void getRecordSchedule() {
        DevicesManage.getInstance().getRecordSchedule(dev.getDid(), "0");
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exitDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10000);
    }

    /**
     * Saves the grid. Without an SD card it only shows a toast; otherwise it shows the save dialog
     * and sends the channel, quality and map2Json output. Only an ok RET_SET_RECORD_SCHEDULE
     * broadcast confirms success; any other result leaves the dialog up until the 10-second
     * timeout dismisses it.
     */
    @Override
    public void callback() {
        if(!mHasSDCard){
            showToast(R.string.dev_sdcard_no_sdcard);
            return;
        }
        if (setDialog == null) {
            setDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            setDialog.setContentView(R.layout.dialog_layout);
            setDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            setDialog.setCancelable(false);
        }
        setDialog.show();
        DevicesManage.getInstance().setRecordSchedule(dev.getDid(), channel, curQuality, map2Json());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (setDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10000);
    }

    /**
     * Bound to the looper of the thread that creates the fragment, so the posted runnables and the
     * timeout message run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                // setDialog stays null until the first save, so a timeout before any save is a
                // load timeout and closes the screen; after a save, a timeout only dismisses the
                // save dialog.
                if (setDialog == null) {
                    exitDialog.dismiss();
                    mActivity.finish();
                } else {
                    setDialog.dismiss();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply:
                callback();
                break;
            // Quality buttons change only curQuality and the highlight; nothing is sent until
            // Apply.
            case R.id.btn_frag_record_quality_HD:
                curQuality = QUALITY_HD;
                resetIvQulity();
                break;
            case R.id.btn_frag_record_quality_SD:
                curQuality = QUALITY_SD;
                resetIvQulity();
                break;
            // Type icons set curTag, the value that later taps paint into recordmap.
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
            // Restore selects timer and paints every day cell with it, leaving out label cells
            // (multiples of 8).
            case R.id.record_restore_btn:
                isRestore = true;
                curTag = RECORD_TIME;
                resetIvByClick();
                for (int i = 0; i < 192; i++) {
                    if (i % 8 == 0) {
                        continue;
                    }
                    adapter.recordmap.put(i, RECORD_TIME);
                }
                adapter.notifyDataSetChanged();
                break;
            // Without an SD card the switch is disabled and the enable state is left unchanged.
            case R.id.record_enable_layout:
                if (!mHasSDCard) {
                    switchEnable.setEnabled(false);
                    return;
                }
                isEnable = !isEnable;
                switchEnable.setChecked(isEnable);
                if (isEnable) {
                    layoutContent.setVisibility(View.VISIBLE);
                    // After an empty load or a disable, re-enabling starts from an all-timer week
                    // instead of the disabled cells.
                    if (isFirstLoadNothing) {
                        isFirstLoadNothing = false;
                        curTag = RECORD_TIME;
                        resetIvByClick();
                        for (int i = 0; i < 192; i++) {
                            if (i % 8 == 0) {
                                continue;
                            }
                            adapter.recordmap.put(i, RECORD_TIME);
                        }
                    }
                } else {
                    // Disabling writes disable into every day cell, so a save while off sends 00
                    // for every hour.
                    isFirstLoadNothing = true;
                    layoutContent.setVisibility(View.GONE);
                    for (int i = 0; i < 192; i++) {
                        if (i % 8 == 0) {
                            continue;
                        }
                        adapter.recordmap.put(i, RECORD_DISABLE);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 判断sd卡是否被挂载
     *
     * @param did
     * @param httpRsp
     * @return
     */
    private boolean isSDCardMounted(String did, String httpRsp) {
        // Replies for another device count as no card. True requires a valid response whose root
        // contains DiskList and whose first disk is not nodisk; an empty or unparsed disk list
        // returns false without a toast.
        if (did != null && did.equals(dev.getDid())) {
            if (!HttpUtils.checkInvalid(httpRsp)) {
                showToast(R.string.mirror_toast_unsupport);
                return false;
            }
            httpRsp = HttpUtils.getResponseXML(httpRsp);
            String root = HttpUtils.getHttpXmlInfo(httpRsp);
            if (root == null) {
                showToast(R.string.dev_sdcard_no_sdcard);
                return false;
            }
            if (root.contains(GET_DISK_XML)) {
                List<DISK> list = XmlUtils.parseDiskList(httpRsp);
                if (list != null && list.size() > 0) {
                    if ("nodisk".equals(list.get(0).DiskStorageAttribute)) {
                        showToast(R.string.dev_sdcard_no_sdcard);
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // result is read for every action, but only the two schedule replies use it.
            String result = intent.getStringExtra("result");
            String action = intent.getAction();
            switch (action) {
                // Disk reply. Dismissing the progress dialog here also stops countdown from
                // finishing the activity; the card state then sets the switch, the activity's save
                // button and which layout is visible.
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    dismissDialog();
                    String did = intent.getStringExtra("deviceId");
                    String httpRsp = intent.getStringExtra("http");
                    mHasSDCard = isSDCardMounted(did, httpRsp);
                    isEnable = mHasSDCard;
                    switchEnable.setChecked(mHasSDCard);
                    ((DeviceConfigActivity) getActivity()).setSaveBtnVisible(mHasSDCard);
                    // The schedule is requested only when a card is present.
                    if (mHasSDCard) {
                        getRecordSchedule();
                        layoutContent.setVisibility(View.VISIBLE);
                        mNoSdcardPrompt.setVisibility(View.GONE);
                    } else {
                        layoutContent.setVisibility(View.GONE);
                        mNoSdcardPrompt.setVisibility(View.VISIBLE);
                    }
                    break;
                // Only an ok result dismisses the save dialog and shows the success toast.
                case "com.welteren.gcd10000.RET_SET_RECORD_SCHEDULE":
                    if (RESULT_OK.equals(result)) {
                        setDialog.dismiss();
                        ToastUtil.showToast(getActivity(), getString(R.string.modify_suc));
                    }
                    break;
                // The load dialog is dismissed on any result. On ok, the channel, quality and
                // per-day schedule strings are applied, and getString2Map decodes each day in
                // turn.
                case "com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE":
                    exitDialog.dismiss();
                    if (RESULT_OK.equals(result)) {
                        channel = intent.getStringExtra("channel");
                        curQuality = intent.getStringExtra("streamtype");
                        resetIvQulity();
                        // The cast expects the schedule extra to be a HashMap keyed by day index 0
                        // to 6.
                        getMap = (HashMap<Integer, String>) intent.getSerializableExtra("schedule");
                        for (Map.Entry<Integer, String> entry : getMap.entrySet()) {
                            getString2Map(entry.getKey(), entry.getValue());
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Registers for the disk reply and both schedule replies; this must run before
     * checkSDCardStatus sends its request.
     */
    private void regFilter() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE");
        intent.addAction("com.welteren.gcd10000.RET_SET_RECORD_SCHEDULE");
        intent.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    /**
     * Must be called before initData, the only place peopleDetect is read.
     */
    public void setPeopleDetect(String peopleDetect) {
        this.peopleDetect = peopleDetect;
    }

    /**
     * Reloads the schedule when another channel is chosen. The zero-based channel becomes a
     * one-based id, and a request is sent only if it differs from curChannel. It uses the
     * exitDialog created by getRecordSchedule, and removing any pending exitRuna first leaves at
     * most one of these timeouts queued.
     */
    @Override
    public void callback(final int channel) {
        if (curChannel != channel + 1) {
            curChannel = channel + 1;
            DevicesManage.getInstance().getRecordSchedule(dev.getDid(), curChannel + "");
            exitDialog.show();
            handler.removeCallbacks(exitRuna);
            handler.postDelayed(exitRuna, 10000);
        }
    }

    /**
     * Shared timeout for channel reloads, kept in a field so removeCallbacks can cancel it.
     */
    private Runnable exitRuna = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * Index 0 is select-all and 1 to 7 run Sunday to Saturday, the same order as grid columns 1 to
     * 7 and JSON days 0 to 6.
     */
    private void initWeekList() {
        weekList.add(new TitleInfo(getString(R.string.selectall), false));
        weekList.add(new TitleInfo(getString(R.string.Sun), false));
        weekList.add(new TitleInfo(getString(R.string.Mon), false));
        weekList.add(new TitleInfo(getString(R.string.Tue), false));
        weekList.add(new TitleInfo(getString(R.string.Wed), false));
        weekList.add(new TitleInfo(getString(R.string.Thu), false));
        weekList.add(new TitleInfo(getString(R.string.Fri), false));
        weekList.add(new TitleInfo(getString(R.string.Sat), false));
    }

    /**
     * Draws the eight week titles; only title 0 changes style, filled when its isAll flag is set.
     */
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
        public Object getItem(int position) {
            return weekList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so convertView is never reused.
            convertView = mInflater.inflate(R.layout.item_grid_record_week, null);
            TextView view = (TextView) convertView.findViewById(R.id.item_gv_record_week_tv);
            TitleInfo info = weekList.get(position);
            if (position == 0) {
                if (info.isAll) {
                    view.setTextColor(getResources().getColor(R.color.white));
                    view.setBackgroundResource(R.drawable.tv_all_bg_sel);
                } else {
                    view.setTextColor(getResources().getColor(R.color.colorPrimary));
                    view.setBackgroundResource(R.drawable.tv_all_bg);
                }
            }
            view.setText(info.title);
            return convertView;
        }

    }

    /**
     * Decodes one day's schedule string into recordmap. key is the day index 0 to 6 and becomes
     * grid column key+1; each two-character pair is one hour, and only its first character is
     * read. For example, key 0 with value "1122" gives cell 1 = timer and cell 9 = alarm. An odd
     * trailing character is dropped, and characters other than 0 to 4 leave the cell untouched.
     */
    private void getString2Map(int key, String value) {
        key++;
        if (value != null) {
            for (int i = 0; i < value.length() / 2; i++) {
                char temp = value.substring(2 * i, 2 * i + 1).charAt(0);
                if ('0' == temp) {
                    adapter.recordmap.put(8 * i + key, RECORD_DISABLE);
                } else if ('1' == temp) {
                    adapter.recordmap.put(8 * i + key, RECORD_TIME);
                } else if ('2' == temp) {
                    adapter.recordmap.put(8 * i + key, RECORD_ALARM);
                } else if ('3' == temp) {
                    adapter.recordmap.put(8 * i + key, RECORD_ACTIVE);
                } else if ('4' == temp) {
                    adapter.recordmap.put(8 * i + key, RECORD_PEOPLE);
                }
            }
        }

        // Pick the current record type only when exactly one type is in use
        boolean isTimer = adapter.recordmap.containsValue(RECORD_TIME);
        boolean isAlarm = adapter.recordmap.containsValue(RECORD_ALARM);
        boolean isActive = adapter.recordmap.containsValue(RECORD_ACTIVE);
        boolean isPeople = adapter.recordmap.containsValue(RECORD_PEOPLE);
        // The checks cover the whole map, not just this day, so when called once per day the state
        // left after the last call reflects every decoded day; disable values are not counted.
        int x = 0;
        if (isTimer) x++;
        if (isAlarm) x++;
        if (isActive) x++;
        if (isPeople) x++;
        if (x == 1) {
            if (isTimer) {
                curTag = RECORD_TIME;
            } else if (isAlarm) {
                curTag = RECORD_ALARM;
            } else if (isActive) {
                curTag = RECORD_ACTIVE;
            } else if (isPeople) {
                curTag = RECORD_PEOPLE;
            }

            isEnable = true;
            switchEnable.setChecked(true);
            layoutContent.setVisibility(View.VISIBLE);
            resetIvByClick();
        } else if (x == 0) {
            curTag = RECORD_TIME;
            isEnable = false;
            switchEnable.setChecked(false);
            layoutContent.setVisibility(View.GONE);
            resetIvByClick();
            isFirstLoadNothing = true;
        } else {
            curTag = "";
            isEnable = true;
            switchEnable.setChecked(true);
            layoutContent.setVisibility(View.VISIBLE);
            resetIvByClick();
        }
    }

    /**
     * Highlights the icon that matches curTag; disable, an empty string or any other value leaves
     * all four unhighlighted.
     */
    private void resetIvByClick() {
        if (RECORD_TIME.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_choose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        } else if (RECORD_ALARM.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_choose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        } else if (RECORD_ACTIVE.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_choose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        } else if (RECORD_DISABLE.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        } else if (RECORD_PEOPLE.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_choose);
        } else {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        }
    }

    /**
     * Highlights HD or SD according to curQuality; any other value, including the initial empty
     * string, leaves both buttons as they are.
     */
    private void resetIvQulity() {
        if (QUALITY_HD.equals(curQuality)) {
            btn_frag_record_quality_HD.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btn_frag_record_quality_SD.setBackgroundColor(getResources().getColor(R.color.white));
            btn_frag_record_quality_HD.setTextColor(getResources().getColor(R.color.white));
            btn_frag_record_quality_SD.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (QUALITY_SD.equals(curQuality)) {
            btn_frag_record_quality_SD.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btn_frag_record_quality_HD.setBackgroundColor(getResources().getColor(R.color.white));
            btn_frag_record_quality_SD.setTextColor(getResources().getColor(R.color.white));
            btn_frag_record_quality_HD.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Encodes recordmap as a JSON array of seven {day, time} objects. Cells are grouped by column
     * (position % 8, where 1 to 7 map to days 0 to 6), label cells are skipped, and each group is
     * sorted by position so hours run 0 to 23 before list2String writes two characters per cell.
     * For example, column 1 holding cell 1 = timer and cell 9 = alarm yields
     * {"day":"0","time":"1122"}.
     */
    private String map2Json() {
        /**
         * 将map包装成Recordinfo，并给每个list按position进行排列
         */
        List<RecordInfo> list0 = new ArrayList<RecordInfo>();
        List<RecordInfo> list1 = new ArrayList<RecordInfo>();
        List<RecordInfo> list2 = new ArrayList<RecordInfo>();
        List<RecordInfo> list3 = new ArrayList<RecordInfo>();
        List<RecordInfo> list4 = new ArrayList<RecordInfo>();
        List<RecordInfo> list5 = new ArrayList<RecordInfo>();
        List<RecordInfo> list6 = new ArrayList<RecordInfo>();
        RecordInfo info = null;
        Set<Map.Entry<Integer, String>> entry = adapter.recordmap.entrySet();
        Iterator<Map.Entry<Integer, String>> iter = entry.iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, String> mEntry = iter.next();
            int position = mEntry.getKey();
            switch (position % 8) {
                case 1:
                    info = new RecordInfo();
                    info.position = position;
                    info.type = mEntry.getValue();
                    list0.add(info);
                    break;
                case 2:
                    info = new RecordInfo();
                    info.position = position;
                    info.type = mEntry.getValue();
                    list1.add(info);
                    break;
                case 3:
                    info = new RecordInfo();
                    info.position = position;
                    info.type = mEntry.getValue();
                    list2.add(info);
                    break;
                case 4:
                    info = new RecordInfo();
                    info.position = position;
                    info.type = mEntry.getValue();
                    list3.add(info);
                    break;
                case 5:
                    info = new RecordInfo();
                    info.position = position;
                    info.type = mEntry.getValue();
                    list4.add(info);
                    break;
                case 6:
                    info = new RecordInfo();
                    info.position = position;
                    info.type = mEntry.getValue();
                    list5.add(info);
                    break;
                case 7:
                    info = new RecordInfo();
                    info.position = position;
                    info.type = mEntry.getValue();
                    list6.add(info);
                    break;
                default:
                    break;
            }
        }
        // recordmap is a HashMap, so its entries arrive in no set order; sorting by position puts
        // each day's cells back into hour order.
        Collections.sort(list0);
        Collections.sort(list1);
        Collections.sort(list2);
        Collections.sort(list3);
        Collections.sort(list4);
        Collections.sort(list5);
        Collections.sort(list6);
        StringBuffer str = new StringBuffer();
        for (int j = 0; j < list0.size(); j++) {
            Log.e("TAG,,", list0.get(j).toString());
            str.append(list0.get(j).type + list0.get(j).type);
        }
        // Cells never written to recordmap are absent, so a day's string has two characters only
        // for each stored hour and can be shorter than 48.
        String day0 = list2String(list0);
        String day1 = list2String(list1);
        String day2 = list2String(list2);
        String day3 = list2String(list3);
        String day4 = list2String(list4);
        String day5 = list2String(list5);
        String day6 = list2String(list6);

        /**
         * jsonArray包装
         */
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject0 = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        JSONObject jsonObject3 = new JSONObject();
        JSONObject jsonObject4 = new JSONObject();
        JSONObject jsonObject5 = new JSONObject();
        JSONObject jsonObject6 = new JSONObject();
        try {
            jsonObject0.put("day", "0");
            jsonObject0.put("time", day0);
            jsonObject1.put("day", "1");
            jsonObject1.put("time", day1);
            jsonObject2.put("day", "2");
            jsonObject2.put("time", day2);
            jsonObject3.put("day", "3");
            jsonObject3.put("time", day3);
            jsonObject4.put("day", "4");
            jsonObject4.put("time", day4);
            jsonObject5.put("day", "5");
            jsonObject5.put("time", day5);
            jsonObject6.put("day", "6");
            jsonObject6.put("time", day6);
            jsonArray.put(jsonObject0);
            jsonArray.put(jsonObject1);
            jsonArray.put(jsonObject2);
            jsonArray.put(jsonObject3);
            jsonArray.put(jsonObject4);
            jsonArray.put(jsonObject5);
            jsonArray.put(jsonObject6);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();

    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Appends two characters per cell in list order; a value outside the five tags, such as an
     * empty curTag, adds nothing.
     */
    private String list2String(List<RecordInfo> list) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            String value = list.get(i).type;

            if (RECORD_TIME.equals(value)) {
                buffer.append("11");
            } else if (RECORD_ALARM.equals(value)) {
                buffer.append("22");
            } else if (RECORD_ACTIVE.equals(value)) {
                buffer.append("33");
            } else if (RECORD_PEOPLE.equals(value)) {
                buffer.append("44");
            } else if (RECORD_DISABLE.equals(value)) {
                buffer.append("00");
            }
        }
        return buffer.toString();
    }

    /**
     * A grid of 192 cells in 24 rows of 8: column 0 (position % 8 == 0) holds the hour label and
     * columns 1 to 7 the days. recordmap keeps the type of each day cell by position and is
     * written both by taps here and directly by the fragment.
     */
    private class WeekRecordAdapter extends BaseAdapter {


        private LayoutInflater mInflater;

        public Map<Integer, String> recordmap = new HashMap<Integer, String>();

        public WeekRecordAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // 24 hours times 8 columns.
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

            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_grid_record, null);
                holder.tvTime = (TextView) convertView.findViewById(R.id.item_gv_record_tv);
                holder.ivRecord = (ImageView) convertView.findViewById(R.id.item_gv_record_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Label cell: hour = position / 8, zero-padded below 10; for example, position 40
            // gives 05:00 and position 96 gives 12:00.
            if (position % 8 == 0) {
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.ivRecord.setVisibility(View.GONE);
                int i = position / 8;
                if (i > 9) {
                    holder.tvTime.setText(i + ":00");
                } else {
                    holder.tvTime.setText("0" + i + ":00");
                }
                holder.tvTime.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Paints positions position+1 to position+8 with curTag. The last of these
                        // is the next row's label index, which getView and map2Json ignore, so in
                        // effect the seven day cells of this hour change.
                        for (int j = position + 1; j < position + 9; j++) {
                            recordmap.put(j, curTag);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.tvTime.setVisibility(View.GONE);
                holder.ivRecord.setVisibility(View.VISIBLE);
                // Reset to white first because a recycled view may carry another cell's colour,
                // and unset cells have no map entry.
                holder.ivRecord.setBackgroundResource(R.color.white);

                if (recordmap.get(position) != null) {
                    String temp = recordmap.get(position);
                    if (RECORD_TIME.equals(temp)) {
                        holder.ivRecord.setBackgroundResource(R.color.colorPrimary);
                    } else if (RECORD_ALARM.equals(temp)) {
                        holder.ivRecord.setBackgroundResource(R.color.colorAccent);
                    } else if (RECORD_ACTIVE.equals(temp)) {
                        holder.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
                    } else if (RECORD_DISABLE.equals(temp)) {
                        holder.ivRecord.setBackgroundResource(R.color.white);
                    } else if (RECORD_PEOPLE.equals(temp)) {
                        holder.ivRecord.setBackgroundResource(R.color.purple);
                    }
                }

                final ViewHolder finalHolder = holder;
                // A tap recolours this cell at once and stores curTag without
                // notifyDataSetChanged; if curTag matches no tag, the colour stays the same but
                // the value is still stored.
                holder.ivRecord.setOnClickListener(new View.OnClickListener() {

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
                        }
                        recordmap.put(position, curTag);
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

    /**
     * isAll matters only for title 0, where it selects the filled style.
     */
    class TitleInfo {
        public String title;
        public boolean isAll;

        public TitleInfo(String title, boolean isAll) {
            this.title = title;
            this.isAll = isAll;
        }
    }

    /**
     * Pairs a grid position with its type so each day's cells can be sorted into hour order;
     * compareTo orders by position, ascending.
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
            } else {
                return 0;
            }
        }

        @Override
        public String toString() {
            return "position:" + this.position + "/" + "type:" + this.type;
        }

    }


}
