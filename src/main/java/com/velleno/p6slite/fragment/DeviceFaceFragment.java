/*
 * Loads the face-recognition rule list of one device, lets the user edit the selected rule, and
 * writes the whole list back. initData sends a GET through cmd902, shows a dialog that cannot be
 * cancelled and arms a 10-second timeout. The reply arrives as a broadcast and is parsed into
 * faceList; initViewByDate then copies the rule at index into the threshold box, checkboxes, time
 * spinner and a 24-by-8 schedule grid. When the hosting activity's save action calls callback,
 * putValue folds the grid back into that rule with map2String, validates the threshold and sends a
 * PUT carrying every rule. setPosition has to run before initData because it picks the device from
 * FList.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.FACE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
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
import java.util.Set;

public class DeviceFaceFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener{
    /**
     * Substring looked for in the reply's XML tag to recognise a rule list reply, as opposed to a
     * ResponseStatus reply to a PUT.
     */
    private static final String  FACE_XML = "RecoRuleList";
    /**
     * Request lines passed to cmd902; in putValue the PUT line is followed by an empty line and
     * the XML body.
     */
    private static final String GET_FACE = "GET /FaceReco/1/RecoRuleList";
    private static final String PUT_FACE = "PUT /FaceReco/1/RecoRuleList";
    /**
     * Message code sent to handler when the 10-second wait ends with the dialog still showing.
     */
    private static final int TIME_OUT = 0;
    /**
     * Values stored in recordmap for a selected and an unselected schedule cell; list2String turns
     * them into "11" and "00".
     */
    public final static String MOVE_ACTIVE = "move";
    public final static String MOVE_DISABLE = "disable";
    /**
     * Index into FList that picks the device; set by setPosition, and 0 if it was never called.
     */
    private int position;
    private Spinner spRule,spTime;
    private EditText etRecognize;
    private CheckBox cbAlarm1,cbAlarm2,cbAlarmPush;

    private GridView gvWeek,gvTime;
    private View llPushToPhone,llAlarmOutput1,llLinkageOpenDoor;
    private Activity mActivity;
    private DeviceInfo dev;
    private Dialog exitDialog;
    /**
     * Scratch map from day number 0..6 to that day's TimeBlock string, filled and walked in
     * initViewByDate.
     */
    private Map<Integer,String> getMap = new HashMap<>();
    private WeekRecordAdapter adapter;
    private ArrayAdapter<String> textAdapter;
    private List<String> weekList = new ArrayList<>();
    /**
     * State of the "all" header cell: false means the next click selects every day cell, true
     * means it clears them.
     */
    private boolean all = false;
    /**
     * Stays null until a rule list reply is parsed, yet putValue and map2String index straight
     * into it.
     */
    private List<FACE> faceList = null;
    /**
     * Position of the rule shown and edited, kept in step with spRule.
     */
    private int index = 0;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_face,container,false);
        spRule = (Spinner) view.findViewById(R.id.face_rule);
        spTime = (Spinner) view.findViewById(R.id.face_time_sp);
        etRecognize = (EditText) view.findViewById(R.id.et_face_recognizes);
        cbAlarm1 = (CheckBox)view.findViewById(R.id.face_alarm1);
        cbAlarm2 = (CheckBox)view.findViewById(R.id.face_alarm2);
        cbAlarmPush = (CheckBox)view.findViewById(R.id.face_alarm3_push);
        gvWeek = (GridView)view.findViewById(R.id.face_time_week);
        gvTime = (GridView)view.findViewById(R.id.face_time);
        llPushToPhone = view.findViewById(R.id.ll_PushToPhone);
        llAlarmOutput1 = view.findViewById(R.id.alarm_output1_Layout);
        llLinkageOpenDoor = view.findViewById(R.id.linkage_door_opening_layout);

        return view;
    }

    @Override
    protected void initData() {

        mActivity = getActivity();
        regFilter();
        dev = FList.getInstance().get(position);
        // Asks the device for its rule list; the answer comes back through receiver, which
        // regFilter registered just before so the reply is not missed.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_FACE,"");
        // The dialog is built once and reused by putValue; it cannot be cancelled, so only a reply
        // or the timeout dismisses it.
        if(exitDialog==null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // exitRunn fires after 10 s and reports a timeout only if no reply has dismissed the
        // dialog by then.
        handler.postDelayed(exitRunn, 10000);
        initWeekList();
        // gvWeek shows the eight weekList labels: index 0 is the "all" entry and indexes 1..7 line
        // up with grid columns 1..7.
        textAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_grid_record_week, R.id.item_gv_record_week_tv, weekList);

        adapter = new WeekRecordAdapter(mActivity);
        gvTime.setAdapter(adapter);
        gvWeek.setAdapter(textAdapter);
        gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 如果选中"全部"
                if (position == 0) {
                    // 循环将可编辑的格子全部选中或全部取消
                    for (int i = 0; i < 192; i++) {
                        // Cells with i % 8 == 0 are hour labels and are left out; e.g. i = 8 is
                        // the 01:00 label and i = 9 the first day cell of that hour.
                        if (i % 8 != 0) {
                            if (all)
                                adapter.recordmap.put(i, MOVE_DISABLE);
                            else
                                adapter.recordmap.put(i, MOVE_ACTIVE);
                        }
                    }
                    adapter.notifyDataSetChanged();

                    // Flipping after the loop makes clicks alternate: the first click selects all
                    // 168 day cells, the second clears them.
                    all = !all;
                }
                // 如果单独选中的是星期几
                else {
                    for (int i = 0; i < 24; i++) {
                        // Cell of column position in hour i; e.g. position 3 gives keys 3, 11, 19
                        // … 187. This only selects cells and never clears them.
                        adapter.recordmap.put(i * 8 +position, MOVE_ACTIVE);
                    }
                    adapter.notifyDataSetChanged();

                }

            }
        });
        // Shows the linkage rows for the first rule up front; index starts at 0, so the spinner's
        // initial selection of item 0 is ignored by the listener below.
        showLinkageOptions(0);
        spRule.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reacts only to a real change. Switching rule reloads the controls from faceList
                // once a list is loaded; grid edits on the previous rule are not written back, and
                // recordmap keeps its entries except those the new rule's strings overwrite.
                if (index != position) {
                    showLinkageOptions(position);
                    index = position;
                    if(faceList!=null && faceList.size()>0){
                        getMap.clear();
                        initViewByDate();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Item 1 is the scheduled mode, and only then are the week header and hour grid
                // shown; item 0 corresponds to AllDay "true" in initViewByDate.
                if(position == 1){
                    gvWeek.setVisibility(View.VISIBLE);
                    gvTime.setVisibility(View.VISIBLE);
                }else {
                    gvWeek.setVisibility(View.GONE);
                    gvTime.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    //根据不同的联动选项，显示不同的IO联动设置
    private void showLinkageOptions(int position) {
        // 继电器1
        llAlarmOutput1.setVisibility(View.GONE);
        // 开门
        llLinkageOpenDoor.setVisibility(View.GONE);
        // 推送手机
        llPushToPhone.setVisibility(View.GONE);
        // Rule 0 offers door opening, rule 1 alarm output 1 plus push, rule 2 alarm output 1 only;
        // any other position leaves all three rows hidden.
        if (position == 0) {
            llLinkageOpenDoor.setVisibility(View.VISIBLE);
        } else if(position == 1){
            llAlarmOutput1.setVisibility(View.VISIBLE);
            llPushToPhone.setVisibility(View.VISIBLE);
        }else if(position == 2){
            llAlarmOutput1.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Copies rule faceList[index] into the controls; both callers check that faceList is non-empty
     * first.
     */
    private void initViewByDate() {
        FACE face = faceList.get(index);
        // Day d's string goes into grid column d + 1 via getString2Map, so TimeBlock_0 fills
        // column 1 and TimeBlock_6 fills column 7.
        getMap.put(0,face.TimeBlock_0);
        getMap.put(1,face.TimeBlock_1);
        getMap.put(2,face.TimeBlock_2);
        getMap.put(3,face.TimeBlock_3);
        getMap.put(4,face.TimeBlock_4);
        getMap.put(5,face.TimeBlock_5);
        getMap.put(6,face.TimeBlock_6);
        Set<Map.Entry<Integer, String>> entry = getMap.entrySet();
        for (Map.Entry<Integer, String> item : entry) {
            getString2Map(item.getKey(), item.getValue());
        }
        adapter.notifyDataSetChanged();
        etRecognize.setText(face.RecoThreshold);
        // Each mask character drives one checkbox, so "10" checks alarm 1 and clears alarm 2; the
        // mask needs at least two characters or substring throws.
        String trigger = face.Trigger_AlarmOut_AlarmOutMask;
        String T4= trigger.substring(0, 1);
        String T5 = trigger.substring(1, 2);
        if("1".equals(T4)){
            cbAlarm1.setChecked(true);
        }else {
            cbAlarm1.setChecked(false);
        }

        if("1".equals(T5)){
            cbAlarm2.setChecked(true);
        }else {
            cbAlarm2.setChecked(false);
        }

        // Push is compared ignoring case, while AllDay below has to be exactly "true".
        if ("true".equalsIgnoreCase(face.Trigger_Push)) {
            cbAlarmPush.setChecked(true);
        } else {
            cbAlarmPush.setChecked(false);
        }

        if ("true".equals(face.AllDay)) {
            // All-day rules select item 0, which hides the grid through spTime's listener.
            spTime.setSelection(0);
        } else {
            spTime.setSelection(1);
        }
    }
    private void regFilter(){//信息接收广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity,receiver,filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    // 首先要判断是否是同一个设备
                    if (deviceId == null || deviceId.equals(dev.getDid())) {
                        // A broadcast without deviceId is handled as if it came from this device.
                        // When checkInvalid rejects the reply, the dialog is closed, a toast is
                        // shown and the hosting activity finishes.
                        if(!HttpUtils.checkInvalid(http)){
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity,getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                        }
                        String result = HttpUtils.getResponseXML(http);
                        String tag = HttpUtils.getHttpXmlInfo(result);
                        LogUtils.large("mask_", result);
                        if (tag != null) {
                            // A rule list reply replaces faceList as a whole; a null or empty
                            // result leaves the controls unchanged.
                            if (tag.contains(FACE_XML)) {
                                exitDialog.dismiss();
                                faceList = XmlUtils.parseFaceList(result);
                                if (faceList == null || faceList.size() <= 0) {
                                    return;
                                }
                                initViewByDate();
                            } else if (tag.contains("ResponseStatus")) {
                                // Acknowledgement of a PUT: only replies whose request URL names
                                // the rule list are reported, with status code "0" meaning
                                // success.
                                exitDialog.dismiss();
                                RESPONSESTATUS responsestatus = XmlUtils.parseResponse(result);
                                if (responsestatus.requestURL.contains("/FaceReco/1/RecoRuleList")) {
                                    if ("0".equals(responsestatus.statusCode)) {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                                    } else {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };
    private Runnable exitRunn = new Runnable(){
        public void run(){
            // This check keeps a late timeout from showing a toast after a reply has already
            // closed the dialog.
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * Bound to the main looper, so the timeout toast and dismiss run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity,getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    break;
            }
        }
    };
    public void setPosition(int position) {
        this.position = position;
    }
    //设置人脸识别规则
    private void putValue() {
        // The grid is written into the current rule before validation, so a rejected threshold
        // still leaves the time blocks in faceList updated in memory.
        map2String();
        String recognizes = etRecognize.getText().toString().trim();
        // Blank or non-numeric input becomes -1 and fails the 0..100 check; e.g. "85" passes,
        // while "101" and "abc" are rejected.
        int number;
        try {
            number = Integer.parseInt(recognizes);
        } catch (NumberFormatException e) {
            // 非数字或为空时按超出范围处理
            number = -1;
        }
        if (number < 0 || number > 100) {
            showToast(getString(R.string.dev_reconize) + "0～100");
            return;
        }
        // Stores the trimmed text rather than the parsed number, so "085" is sent as typed.
        faceList.get(index).RecoThreshold = recognizes;

        // Item 1 on spTime means scheduled, the reverse of how initViewByDate sets the spinner
        // from AllDay.
        if (spTime.getSelectedItemPosition() == 1) {
            faceList.get(index).AllDay = "false";
        } else {
            faceList.get(index).AllDay = "true";
        }

        // Mask order matches initViewByDate: the first character is alarm 1 and the second alarm
        // 2; e.g. only alarm 2 checked gives "01".
        StringBuffer buffer = new StringBuffer();
        if (cbAlarm1.isChecked()) {
            buffer.append("1");
        } else {
            buffer.append("0");
        }

        if (cbAlarm2.isChecked()) {
            buffer.append("1");
        } else {
            buffer.append("0");
        }

        if (cbAlarmPush.isChecked()) {
            faceList.get(index).Trigger_Push = "true";
        } else {
            faceList.get(index).Trigger_Push ="false";
        }
        faceList.get(index).Trigger_AlarmOut_AlarmOutMask = buffer.toString();
        // Request line, an empty line, then the XML of every rule in faceList, not only the edited
        // one.
        String putStr = PUT_FACE + "\r\n\r\n" + PutXMLString.getFaceRecoListXml(faceList);
        DevicesManage.getInstance().cmd902(dev.getDid(), putStr, "");
        exitDialog.show();
        // 超过十秒依然没有应答，则关闭对话框并提示超时
        handler.removeCallbacks(exitRunn);
        // Removing the earlier callback first leaves a single pending timeout, so the timer of an
        // older request cannot close this request's dialog early.
        handler.postDelayed(exitRunn, 10000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Removes, through the activity, the receiver that regFilter registered.
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void callback() {
        // The hosting activity's save action sends the edited rule; a rule list has to be loaded
        // by then.
        putValue();
    }
    /**
     * The order matters: position 0 is the "all" toggle, and positions 1..7 select grid columns
     * 1..7 in gvWeek's click handler.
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
     * Decodes one day string into grid column keyInt + 1. Each two-character slot is one hour and
     * only its first character counts: for keyInt 0 and "0011", hour 0 (key 1) is cleared and hour
     * 1 (key 9) selected. Other characters leave the cell untouched, an odd trailing character is
     * skipped, and null changes nothing.
     */
    private void getString2Map(int keyInt, String info) {
        keyInt = keyInt + 1;
        if (info != null) {
            for (int i = 0; i < info.length() / 2; i++) {
                char s = info.substring(i * 2, i * 2 + 1).charAt(0);
                if ('0' == s) {
                    adapter.recordmap.put(i * 8 + keyInt, MOVE_DISABLE);
                } else if ('1' == s) {
                    adapter.recordmap.put(i * 8 + keyInt, MOVE_ACTIVE);
                }
            }
        }
    }
    /**
     * Encodes the grid back into the seven TimeBlock fields of faceList[index], the inverse of
     * getString2Map: column 1 goes to TimeBlock_0 and so on up to column 7 into TimeBlock_6. Keys
     * divisible by 8 are label cells and are skipped.
     */
    public void map2String() {
        List<RecordInfo> mondaylist = new ArrayList<>();
        List<RecordInfo> tuesdaylist = new ArrayList<>();
        List<RecordInfo> wednesdaylist = new ArrayList<>();
        List<RecordInfo> thursdaylist = new ArrayList<>();
        List<RecordInfo> fridaylist = new ArrayList<>();
        List<RecordInfo> saturdaylist = new ArrayList<>();
        List<RecordInfo> sundaylist = new ArrayList<>();

        // HashMap order is arbitrary, so each column's list is sorted by key below to put the
        // hours in ascending order.
        Set<Map.Entry<Integer, String>> entrySet = adapter.recordmap.entrySet();
        Iterator<Map.Entry<Integer, String>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, String> entry = iterator.next();
            int temp = entry.getKey();
            if (temp % 8 == 1) {
                RecordInfo info = new RecordInfo();
                info.position = temp;
                info.type = entry.getValue();
                mondaylist.add(info);
            } else if (temp % 8 == 2) {
                RecordInfo info = new RecordInfo();
                info.position = temp;
                info.type = entry.getValue();
                tuesdaylist.add(info);
            } else if (temp % 8 == 3) {
                RecordInfo info = new RecordInfo();
                info.position = temp;
                info.type = entry.getValue();
                wednesdaylist.add(info);
            } else if (temp % 8 == 4) {
                RecordInfo info = new RecordInfo();
                info.position = temp;
                info.type = entry.getValue();
                thursdaylist.add(info);
            } else if (temp % 8 == 5) {
                RecordInfo info = new RecordInfo();
                info.position = temp;
                info.type = entry.getValue();
                fridaylist.add(info);
            } else if (temp % 8 == 6) {
                RecordInfo info = new RecordInfo();
                info.position = temp;
                info.type = entry.getValue();
                saturdaylist.add(info);
            } else if (temp % 8 == 7) {
                RecordInfo info = new RecordInfo();
                info.position = temp;
                info.type = entry.getValue();
                sundaylist.add(info);
            }
        }
        Collections.sort(mondaylist);
        Collections.sort(tuesdaylist);
        Collections.sort(wednesdaylist);
        Collections.sort(thursdaylist);
        Collections.sort(fridaylist);
        Collections.sort(saturdaylist);
        Collections.sort(sundaylist);
        // Only cells present in recordmap count, so a column whose 24 cells were all loaded or
        // touched yields 48 characters.
        faceList.get(index).TimeBlock_0 = list2String(mondaylist);
        faceList.get(index).TimeBlock_1 = list2String(tuesdaylist);
        faceList.get(index).TimeBlock_2 = list2String(wednesdaylist);
        faceList.get(index).TimeBlock_3= list2String(thursdaylist);
        faceList.get(index).TimeBlock_4 = list2String(fridaylist);
        faceList.get(index).TimeBlock_5 = list2String(saturdaylist);
        faceList.get(index).TimeBlock_6 = list2String(sundaylist);
    }
    /**
     * Writes two characters per cell in list order, "11" for active and "00" for anything else;
     * e.g. active, inactive, active gives "110011". An empty list gives an empty string.
     */
    private String list2String(List<RecordInfo> list) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (MOVE_ACTIVE.equals(list.get(i).type)) {
                buffer.append("11");
            } else {
                buffer.append("00");
            }
        }
        return buffer.toString();
    }
    private class WeekRecordAdapter extends BaseAdapter {
        /**
         * Keyed by grid position (hour * 8 + column); absent keys are drawn white and are not
         * encoded by map2String.
         */
        public Map<Integer,String> recordmap = new HashMap<Integer,String>();
        private LayoutInflater mInflater;

        public WeekRecordAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // 24 hours × 8 columns: column 0 holds the hour label and columns 1..7 the days.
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
            ViewHolder holder = null;

            // Holder reuse; the listeners are set again on every bind because a recycled view
            // moves to a different position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_grid_record,
                        null);
                holder.tvTime = (TextView) convertView
                        .findViewById(R.id.item_gv_record_tv);
                holder.ivRecord = (ImageView) convertView
                        .findViewById(R.id.item_gv_record_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Label cell: the hour is position / 8, padded to two digits, e.g. position 72 shows
            // "09:00" and position 80 shows "10:00".
            if (position % 8 == 0) {
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.ivRecord.setVisibility(View.GONE);

                int ste = position / 8;
                if(ste>9){
                    holder.tvTime.setText(ste + ":00");
                }else{
                    holder.tvTime.setText("0" + ste + ":00");
                }

                holder.tvTime.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Marks the cells after this label active and redraws; label keys that
                        // land in the map are skipped by map2String.
                        for (int i = position + 1; i < position + 9; i++) {
                            recordmap.put(i, MOVE_ACTIVE);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {

                holder.tvTime.setVisibility(View.GONE);
                holder.ivRecord.setVisibility(View.VISIBLE);
                // Reset to white first, because a recycled view may still show the previous cell's
                // colour.
                holder.ivRecord
                        .setBackgroundResource(R.color.white);

               if(recordmap.get(position)!=null){
                   if(MOVE_ACTIVE.equals(recordmap.get(position))){
                       holder.ivRecord
                               .setBackgroundResource(R.color.window_frame_selected_color);
                   }else{
                       holder.ivRecord
                               .setBackgroundResource(R.color.white);
                   }
               }

                final ViewHolder viewHoler = holder;

                // Toggles only this cell and updates its colour directly instead of redrawing the
                // grid.
                holder.ivRecord.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (MOVE_ACTIVE.equals(recordmap
                                .get(position))) {
                            viewHoler.ivRecord
                                    .setBackgroundResource(R.color.white);
                            recordmap.put(position,
                                    MOVE_DISABLE);
                        } else {
                            viewHoler.ivRecord
                                    .setBackgroundResource(R.color.window_frame_selected_color);
                            recordmap.put(position,
                                    MOVE_ACTIVE);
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
    /**
     * Pairs a grid key with its state so map2String can sort a column by key.
     */
    class RecordInfo implements Comparable<RecordInfo> {
        public int position;
        public String type;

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
}
