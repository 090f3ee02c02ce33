/*
 * Lets the user view and change a device's automatic maintenance setting: off, weekly on chosen
 * days, daily, or once at a set date and time. initData sends a GET through DevicesManage.cmd902
 * and waits for a broadcast. The receiver parses the reply into an AutoMaintenance, and setData
 * pushes it into the spinner, wheels and labels. Wheel listeners and the week plan screen keep the
 * start fields and MaintemanceTime in step, recomputing the next run with setNextTime or
 * setNextTime2. callback builds an XML PUT from that state and sends it; the status reply stores
 * the time and closes the activity, and a 12-second handler message closes it if no reply comes.
 */
package com.velleno.p6slite.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.WeekPlanActivity;
import com.velleno.p6slite.adapter.WheelAdapter;
import com.velleno.p6slite.model.AutoMaintenance;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.WheelView;
import com.velleno.p6slite.view.viewinterface.OnWheelChangedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the save callback of DeviceConfigActivity.OnSaveIVClickListener and handles the week
 * plan row click. setPosition must run before initData, because initData reads the device at that
 * index from FList.
 */
public class AutomaticMaintenanceFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener,View.OnClickListener {
    private PopupWindow window;
    /**
     * Each wheel index maps to a value through its WheelAdapter range. Hour and minute use the
     * index directly, month and day add 1, and year adds START_YEAR.
     */
    private WheelView wv_year;  //年
    private WheelView wv_month; //月
    private WheelView wv_day;   //日
    private WheelView wv_hour;  //时
    private WheelView wv_minute;    //分
    private WheelView wv_second;    //秒
    private Dialog exitDialog;
    private LinearLayout ll_next_main_time; //下次维护时间
    private TextView tv_next_main_time; //下次维护时间
    private TextView tv_week;
    private SharedPreferences session;
    private WheelAdapter adapter;
    private LinearLayout ll;
    private LinearLayout ll_week_plan; //周计划
    /**
     * Bounds of the year wheel's adapter. END_YEAR is assigned in initView before
     * initDSTTimePicker builds that adapter.
     */
    private int END_YEAR;
    private int START_YEAR = 1900;
    /**
     * Date and time chosen on the wheels or loaded from a stored time. Every MaintemanceTime
     * assembled from fields takes its hour, minute and second from here.
     */
    private int startY;
    private int startM;
    private int startD;
    private int startH;
    private int startm;
    private int startS;
    /**
     * Date of the computed next run. It stays -1 until setNextTime, setNextTime2 or a saved
     * nextMainTime preference fills it.
     */
    private int weekY = -1;//周计划年
    private int weekM = -1;//周计划月
    private int weekD = -1;//周计划日
    /**
     * Today's date, captured once in initView. The month and day listeners use curY as the year of
     * the daily time.
     */
    private int curY;
    private int curM;
    private int curD;
    /**
     * Seven '0'/'1' characters with index 0 for Sunday, as setData reads them. setNextTime and
     * setNextTime2 read its first character, so it must hold at least one character when they run.
     */
    private String WeekDayMask = "0000000";
    /**
     * Next run in yyyyMMdd'T'HHmmss form, 15 characters. setData slices it at fixed offsets, so
     * any value stored here or in the nextMainTime preference must keep that layout.
     */
    private String MaintemanceTime = "00000000T000000";
    private Spinner sp_automatic_maintenance;//选择自动维护
    /**
     * False between onPause and onResume. While it is false, the receiver still cancels the
     * timeout and hides the dialog, but drops the reply itself.
     */
    private boolean isResume = true;
    private DeviceInfo dev;
    /**
     * Index into FList of the device being edited, supplied through setPosition.
     */
    private int position;
    /**
     * Model sent in the PUT. A parsed GET reply replaces it wholesale, so the listeners always
     * read the latest Mode from it.
     */
    private AutoMaintenance auto = new AutoMaintenance();
    private static final String GET_MAINTENANCE = "GET /System/DeviceAutoMaintenance";
    /**
     * Message code for the reply timeout that initData posts and the receiver removes.
     */
    private static final int TIME_OUT = 0;

    /**
     * Display text of the chosen week days returned by WeekPlanActivity. It stays empty until that
     * screen returns.
     */
    private String result = "";
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ftagment_automatic_maintenance, container, false);
        sp_automatic_maintenance = view.findViewById(R.id.sp_automatic_maintenance);
        wv_year = view.findViewById(R.id.year);
        wv_month = view.findViewById(R.id.month);
        wv_day = view.findViewById(R.id.day);
        wv_hour = view.findViewById(R.id.hour);
        wv_minute = view.findViewById(R.id.minute);
        wv_second = view.findViewById(R.id.second);
        ll = (LinearLayout) view.findViewById(R.id.ll);
        ll_week_plan  = (LinearLayout)view.findViewById(R.id.ll_week_plan);
        tv_week  = (TextView)view.findViewById(R.id.tv_week);
        tv_next_main_time = (TextView)view.findViewById(R.id.tv_next_main_time);
        ll_next_main_time = (LinearLayout)view.findViewById(R.id.ll_next_main_time);
        // Seconds and year start hidden. Only the once spinner mode shows the year wheel again.
        wv_second.setVisibility(View.GONE);
        wv_year.setVisibility(View.GONE);

        // Each field of one Date is formatted with its own pattern and parsed back, so all fields
        // come from the same instant. The trailing space is harmless because Double.parseDouble
        // ignores surrounding whitespace, and the cast drops the fraction, so "07 " gives 7.
        Date nowDate = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy ");
        String localTime = simpleDateFormat.format(nowDate);
        startY = (int)Double.parseDouble(localTime);
        curY = (int)Double.parseDouble(localTime);
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MM ");
        String localTime1 = simpleDateFormat1.format(nowDate);
        startM = (int)Double.parseDouble(localTime1);
        curM = (int)Double.parseDouble(localTime1);
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd ");
        String localTime2 = simpleDateFormat2.format(nowDate);
        startD = (int)Double.parseDouble(localTime2);
        curD = (int)Double.parseDouble(localTime2);
        SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("HH ");
        String localTime3 = simpleDateFormat3.format(nowDate);
        startH = (int)Double.parseDouble(localTime3);
        SimpleDateFormat simpleDateFormat4 = new SimpleDateFormat("mm ");
        String localTime4 = simpleDateFormat4.format(nowDate);
        startm = (int)Double.parseDouble(localTime4);
        // Seconds are not offered on screen, so they start at zero unless setData loads other
        // seconds from a stored time.
        startS = 0;
        // END_YEAR must be set before initDSTTimePicker, which builds the year adapter from
        // START_YEAR to END_YEAR and positions every wheel from the start fields computed above.
        END_YEAR = 2028;
        //初始化时间选择器
        initDSTTimePicker(view);
        ll_week_plan.setOnClickListener(this);
        return view;
    }

    /**
     * Shows a non-cancelable waiting dialog, arms the timeout and registers the receiver before
     * sending the GET, so the reply broadcast has a listener once it arrives.
     */
    @Override
    protected void initData() {
        session = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The dialog is created once and reused by callback while the save request is pending.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // Fires after 12 * 1000 ms. The receiver removes this message on the first config
        // broadcast; if it fires instead, handleMessage finishes the activity.
        handler.sendEmptyMessageDelayed(TIME_OUT, 12 * 1000);

        regFilter();

        // Looks up the device at the index from setPosition. The GET is sent with an empty body.
        dev = FList.getInstance().get(position);
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_MAINTENANCE, "");

        // Spinner positions map to modes: 0 off, 1 weekly, 2 daily, 3 once. Each branch sets which
        // wheels and rows are visible and updates auto, so callback sends the matching Mode and
        // enable flag.
        sp_automatic_maintenance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position == 0){
                    ll.setVisibility(View.GONE);
                    // Off is sent as enable false with Mode everyday.
                    auto.enable = false;
                    auto.Mode = "everyday";
                }else if(position == 1){
                    ll.setVisibility(View.VISIBLE);
                    wv_year.setVisibility(View.GONE);
                    wv_month.setVisibility(View.GONE);
                    wv_day.setVisibility(View.GONE);
                    wv_hour.setVisibility(View.VISIBLE);
                    wv_minute.setVisibility(View.VISIBLE);
                    ll_week_plan.setVisibility(View.VISIBLE);
                    ll_next_main_time.setVisibility(View.VISIBLE);
                    auto.Mode = "everyweek";
                    auto.enable = true;

                    // Recomputes the next weekly run from the current mask and wheel time. The
                    // else branch falls back to the zeroed time and clears the label.
                    if(!TextUtils.isEmpty(result) || !TextUtils.isEmpty(MaintemanceTime)){
                        setNextTime();
                    }else{
                        tv_next_main_time.setText("");
                        MaintemanceTime = "00000000T000000";
                    }
                }else if(position == 2){
                    ll.setVisibility(View.VISIBLE);
                    wv_year.setVisibility(View.GONE);
                    wv_month.setVisibility(View.GONE);
                    wv_day.setVisibility(View.GONE);
                    wv_hour.setVisibility(View.VISIBLE);
                    wv_minute.setVisibility(View.VISIBLE);
                    ll_week_plan.setVisibility(View.GONE);
                    ll_next_main_time.setVisibility(View.VISIBLE);
                    // Daily mode: the next run is today if the wheel time is still ahead of now,
                    // otherwise tomorrow.
                    setNextTime2();
                    auto.Mode = "everyday";
                    auto.enable = true;
                }else if(position == 3){
                    ll.setVisibility(View.VISIBLE);
                    wv_year.setVisibility(View.VISIBLE);
                    wv_month.setVisibility(View.VISIBLE);
                    wv_day.setVisibility(View.VISIBLE);
                    wv_hour.setVisibility(View.VISIBLE);
                    wv_minute.setVisibility(View.VISIBLE);
                    ll_week_plan.setVisibility(View.GONE);
                    ll_next_main_time.setVisibility(View.GONE);
                    wv_year.setCurrentItem(startY - END_YEAR - 1);
                    auto.Mode = "once";
                    auto.enable = true;
                }
                else {
                    ll.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Save action. In weekly mode an empty mask shows a tip and nothing is sent. In once mode
     * MaintemanceTime is rebuilt from the wheel fields, so hour 2, minute 5 and second 0 give the
     * time part 020500. The other modes send whatever setNextTime or setNextTime2 last computed.
     * The outcome arrives as a ResponseStatus broadcast handled by the receiver.
     */
    @Override
    public void callback(){
        // dev stays null until initData runs, so a save before that does nothing.
        if(auto == null || dev == null) return;
        if("everyweek".equals(auto.Mode) && TextUtils.isEmpty(WeekDayMask)){
            ToastUtil.showToast(mActivity,getString(R.string.auto_maintenance_tips));
            return;
        }
        exitDialog.show();
        if("once".equals(auto.Mode)){
            MaintemanceTime = String.format(Locale.ENGLISH, "%04d", startY) + String.format(Locale.ENGLISH, "%02d", startM) + String.format(Locale.ENGLISH, "%02d", startD) + "T" + String.format(Locale.ENGLISH, "%02d", startH) + String.format(Locale.ENGLISH, "%02d", startm) + String.format(Locale.ENGLISH, "%02d", startS);
            tv_next_main_time.setText(String.format(Locale.ENGLISH, "%04d", startY) + "-"
                    + String.format(Locale.ENGLISH, "%02d", startM) + "-"
                    + String.format(Locale.ENGLISH, "%02d", startD)+" "
                    + String.format(Locale.ENGLISH, "%02d", startH) + ":"
                    + String.format(Locale.ENGLISH, "%02d", startm) );
        }
        auto.MaintemanceTime = MaintemanceTime;
        auto.WeekDayMask = WeekDayMask;
        // PutXMLString turns auto into the XML body. The request line and a blank CRLF line are
        // put in front of it, so cmd902 carries an HTTP-style PUT in the same form as
        // GET_MAINTENANCE.
        String cmd_gate = PutXMLString.getAutoMaintenance(auto);
        cmd_gate = "PUT /System/DeviceAutoMaintenance" + "\r\n\r\n" + cmd_gate;
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd_gate, "");
    }
    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
    }

    /**
     * Every config broadcast first cancels the timeout and hides the dialog, even while paused. An
     * AutoMaintenance reply fills the screen through setData. A ResponseStatus reply ends the
     * save: MaintemanceTime is stored under nextMainTime only when the status code is "0", and the
     * activity finishes either way.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();
            String xml = intent.getStringExtra("result");
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    handler.removeMessages(TIME_OUT);
                    exitDialog.dismiss();

                    if (!isResume) {
                        return;
                    }
                    String http = intent.getStringExtra("http");
                    // If checkInvalid returns false, handling stops. Otherwise getResponseXML
                    // extracts the body, and getHttpXmlInfo yields the text that is searched for
                    // the reply type.
                    if (!HttpUtils.checkInvalid(http)) return;
                    String responseXML = HttpUtils.getResponseXML(http);
                    String convert = HttpUtils.getHttpXmlInfo(responseXML);
                    if (convert != null) {
                        if (convert.contains("AutoMaintenance")) {
                            auto = XmlUtils.paseAutoMaintenance(responseXML);
                            setData();
                        }else if(convert.contains("ResponseStatus")){
                            if("0".equals(XmlUtils.parseResponse(responseXML).statusCode)){
                                // commit writes synchronously. setData reads this value back on
                                // the next visit and prefers it over the device's own time.
                                session.edit().putString("nextMainTime",MaintemanceTime).commit();
                                ToastUtil.showToast(mActivity,getString(R.string.modify_success));
                                getActivity().finish();
                            }else{
                                ToastUtil.showToast(mActivity,getString(R.string.modify_fail));
                                getActivity().finish();
                            }
                        }
                        String did = intent.getStringExtra("deviceId");
                        LogUtils.e("dev_", "fragcam:" + responseXML);
                    }
                    break;
            }
        }

    };

    /**
     * Listens only for the config-by-HTTP action. onDestroy unregisters the receiver.
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, intentFilter);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * TIME_OUT means no reply came within 12 seconds, so the screen reports it and closes.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(getActivity(), getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    getActivity().finish();
                    break;
            }
        }
    };

    /**
     * Copies a parsed device setting into the UI. The spinner selection follows enable and Mode,
     * and an unknown Mode leaves the selection unchanged. The time comes from the nextMainTime
     * preference if one was saved, otherwise from the device. It is then split into the start
     * fields and wheel positions.
     */
    private void setData(){
        String Mode = auto.Mode;
        if(!auto.enable){
            sp_automatic_maintenance.setSelection(0);
        }else {
            switch (Mode){
                case "everyweek":
                    sp_automatic_maintenance.setSelection(1);
                    break;
                case "everyday":
                    sp_automatic_maintenance.setSelection(2);
                    break;
                case "once":
                    sp_automatic_maintenance.setSelection(3);
                    break;
                default:
                    break;
            }
        }
        // A saved time also seeds weekY, weekM and weekD, the date of the next run.
        String str = session.getString("nextMainTime","");
        if(!TextUtils.isEmpty(str)){
            MaintemanceTime = str;
            weekY = Integer.parseInt(MaintemanceTime.substring(0,4));
            weekM = Integer.parseInt(MaintemanceTime.substring(4,6));
            weekD = Integer.parseInt(MaintemanceTime.substring(6,8));
        }else{
            MaintemanceTime = auto.MaintemanceTime;
        }
        // Offsets are 0-4 year, 4-6 month, 6-8 day, 9-11 hour, 11-13 minute and 13-15 second,
        // skipping the T at index 8. Month and day wheels are zero-based, so month 3 selects index
        // 2.
        if(!TextUtils.isEmpty(MaintemanceTime)){
            startY = Integer.parseInt(MaintemanceTime.substring(0,4));
            startM = Integer.parseInt(MaintemanceTime.substring(4,6));
            startD = Integer.parseInt(MaintemanceTime.substring(6,8));
            startH = Integer.parseInt(MaintemanceTime.substring(9,11));
            startm = Integer.parseInt(MaintemanceTime.substring(11,13));
            startS = Integer.parseInt(MaintemanceTime.substring(13,15));
            wv_month.setCurrentItem(startM - 1);
            wv_day.setCurrentItem(startD - 1);
            wv_hour.setCurrentItem(startH);
            wv_minute.setCurrentItem(startm);
            // This label is not zero-padded, so minute 5 shows as :5, while the other builders
            // show :05.
            tv_next_main_time.setText(startY+"-"+startM+"-"+startD+" "+startH+":"+startm);
        }

        // Week labels run Sunday first to match the mask, so mask 1000001 lists the Sun and Sat
        // labels. The loop appends a comma after each label and the last comma is cut off.
        WeekDayMask = auto.WeekDayMask;
        String[] weekString = {getResources().getString(R.string.Sun), getResources().getString(R.string.Mon), getResources().getString(R.string.Tue),
                getResources().getString(R.string.Wed), getResources().getString(R.string.Thu), getResources().getString(R.string.Fri),
                getResources().getString(R.string.Sat)};
        if (!TextUtils.isEmpty(WeekDayMask)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < WeekDayMask.length(); i++) {
                if ("1".equals(String.valueOf(WeekDayMask.charAt(i)))) {
                    sb.append(weekString[i]).append(",");
                }
            }

            String showTime = sb.toString();
            if(showTime.length() > 0){
                showTime = sb.toString().substring(0,sb.toString().length()-1);
            }

            tv_week.setText(showTime);
        }
    }
    /**
     * Must be called before the fragment's initData, which reads FList at this index.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Fast repeated taps are ignored. The week plan screen receives the device's mask and answers
     * through onActivityResult with request code 100.
     */
    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) return;
        switch (v.getId()){
            case R.id.ll_week_plan:
                Intent intent = new Intent(getActivity(), WeekPlanActivity.class);
                intent.putExtra("WeekDayMask",auto.WeekDayMask);
                startActivityForResult(intent,100);
                break;
        }
    }

    /**
     * Only request 100 with data is handled. The extras carry the display text in result and the
     * new mask in WeekDayMask, and the next run is recomputed before the label updates.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && data != null) {
            result = (String) data.getExtras().get("result");
            WeekDayMask = (String) data.getExtras().get("WeekDayMask");
            setNextTime();
            tv_week.setText(result);
        }
    }

    /**
     * Finds the next weekly run. The mask is rotated so index 0 is Monday, giving day numbers i+1
     * from 1 (Monday) to 7 (Sunday), while nowDay, DAY_OF_WEEK minus 1, runs from 0 on Sunday to 6
     * on Saturday. The first selected day before today goes to nextDay, the first after today to
     * nextDay1, and today itself to temp. The branches below are tried in that order of priority.
     */
    private void setNextTime(){
        if(TextUtils.isEmpty(result) && TextUtils.isEmpty(MaintemanceTime)){
            MaintemanceTime = "00000000T000000";
            tv_next_main_time.setText("");
            return;
        }
        boolean isSel = true;
        Calendar calendar = Calendar.getInstance();
        int nowDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        Calendar calendar2 = Calendar.getInstance();
        int nowDay2 = calendar2.get(Calendar.DAY_OF_WEEK) - 1;
        int nowHour = calendar2.get(Calendar.HOUR_OF_DAY);
        int nowMinutes = calendar2.get(Calendar.MINUTE);
        String CustomWeekDayMaskFS = String.valueOf(WeekDayMask.charAt(0));
        String CustomWeekDayMask = WeekDayMask.substring(1) + CustomWeekDayMaskFS;
        int nextDay = -1, nextDay1 = -1, temp = -1;
        // Example: mask 0100100 selects Monday and Thursday and rotates to 1001000. On Wednesday
        // (nowDay 3), i=0 gives nextDay 1 and i=3 gives nextDay1 4, so the run lands 4 - 3 = 1 day
        // ahead, on Thursday.
        for (int i = 0; i < CustomWeekDayMask.length(); i++) {
            if (!"0".equals(String.valueOf(CustomWeekDayMask.charAt(i)))) {
                if ((i + 1) < nowDay && nextDay == -1) {
                    nextDay = i + 1;
                }
                if ((i + 1) > nowDay && nextDay1 == -1) {
                    nextDay1 = i + 1;
                }
                if ((i + 1) == nowDay) {
                    temp = i + 1;
                }
            }
        }
        // isSel is true only when the wheel time is strictly later than now in hours and minutes.
        // An equal minute counts as already passed.
        if (startH > nowHour) {
            isSel = true;
        } else if (startH == nowHour) {
            if (startm > nowMinutes) {
                isSel = true;
            } else {
                isSel = false;
            }
        } else {
            isSel = false;
        }

        // Outside weekly mode the mask is not consulted here: if today's time is still ahead,
        // today is used.
        if (isSel && !"everyweek".equals(auto.Mode)) {
            calendar.add(Calendar.DAY_OF_YEAR, (0));
            // Adding zero days keeps today. The date is formatted as yyyy-MM-dd with a fixed
            // locale and split on '-', and each part is parsed back into weekY, weekM and weekD.
            String laStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
            String[] laArr = laStr.split("-");
            weekY = Integer.parseInt(laArr[0]);
            weekM = Integer.parseInt(laArr[1]);
            weekD = Integer.parseInt(laArr[2]);

            MaintemanceTime = String.format(Locale.ENGLISH, "%04d", weekY) + String.format(Locale.ENGLISH, "%02d", weekM) + String.format(Locale.ENGLISH, "%02d", weekD) + "T" + String.format(Locale.ENGLISH, "%02d", startH) + String.format(Locale.ENGLISH, "%02d", startm) + String.format(Locale.ENGLISH, "%02d", startS);
            tv_next_main_time.setText(String.format(Locale.ENGLISH, "%04d", weekY) + "-"
                    + String.format(Locale.ENGLISH, "%02d", weekM) + "-"
                    + String.format(Locale.ENGLISH, "%02d", weekD)+" "
                    + String.format(Locale.ENGLISH, "%02d", startH) + ":"
                    + String.format(Locale.ENGLISH, "%02d", startm) );
            return;
        }
        // A later selected day this week is taken before today is considered. Calendar.add moves
        // by the day distance and rolls the month and year over as needed.
        if(nextDay1 != -1){
            calendar.add(Calendar.DAY_OF_YEAR, (nextDay1 - nowDay2));
            String laStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
            String[] laArr = laStr.split("-");
            weekY = Integer.parseInt(laArr[0]);
            weekM = Integer.parseInt(laArr[1]);
            weekD = Integer.parseInt(laArr[2]);

            MaintemanceTime = String.format(Locale.ENGLISH, "%04d", weekY) + String.format(Locale.ENGLISH, "%02d", weekM) + String.format(Locale.ENGLISH, "%02d", weekD) + "T" + String.format(Locale.ENGLISH, "%02d", startH) + String.format(Locale.ENGLISH, "%02d", startm) + String.format(Locale.ENGLISH, "%02d", startS);
            tv_next_main_time.setText(String.format(Locale.ENGLISH, "%04d", weekY) + "-"
                    + String.format(Locale.ENGLISH, "%02d", weekM) + "-"
                    + String.format(Locale.ENGLISH, "%02d", weekD)+" "
                    + String.format(Locale.ENGLISH, "%02d", startH) + ":"
                    + String.format(Locale.ENGLISH, "%02d", startm) );
            return;
        }

        // Only earlier weekdays remain, so the run moves into next week. On Friday (5) with only
        // Monday (1) selected, the offset is 1 + 7 - 5 = 3 days.
        if(nextDay != -1){
            nextDay += 7;
            calendar.add(Calendar.DAY_OF_YEAR, (nextDay - nowDay2));
            String laStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
            String[] laArr = laStr.split("-");
            weekY = Integer.parseInt(laArr[0]);
            weekM = Integer.parseInt(laArr[1]);
            weekD = Integer.parseInt(laArr[2]);

            MaintemanceTime = String.format(Locale.ENGLISH, "%04d", weekY) + String.format(Locale.ENGLISH, "%02d", weekM) + String.format(Locale.ENGLISH, "%02d", weekD) + "T" + String.format(Locale.ENGLISH, "%02d", startH) + String.format(Locale.ENGLISH, "%02d", startm) + String.format(Locale.ENGLISH, "%02d", startS);
            tv_next_main_time.setText(String.format(Locale.ENGLISH, "%04d", weekY) + "-"
                    + String.format(Locale.ENGLISH, "%02d", weekM) + "-"
                    + String.format(Locale.ENGLISH, "%02d", weekD)+" "
                    + String.format(Locale.ENGLISH, "%02d", startH) + ":"
                    + String.format(Locale.ENGLISH, "%02d", startm) );
            return;
        }

        // Reached only when today is the sole selected day. The run is today if the time is still
        // ahead, otherwise the same weekday seven days on.
        if(temp != -1){
            if(isSel){
                calendar.add(Calendar.DAY_OF_YEAR, (0));
            }else {
                calendar.add(Calendar.DAY_OF_YEAR, (7));
            }

            String laStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
            String[] laArr = laStr.split("-");
            weekY = Integer.parseInt(laArr[0]);
            weekM = Integer.parseInt(laArr[1]);
            weekD = Integer.parseInt(laArr[2]);

            MaintemanceTime = String.format(Locale.ENGLISH, "%04d", weekY) + String.format(Locale.ENGLISH, "%02d", weekM) + String.format(Locale.ENGLISH, "%02d", weekD) + "T" + String.format(Locale.ENGLISH, "%02d", startH) + String.format(Locale.ENGLISH, "%02d", startm) + String.format(Locale.ENGLISH, "%02d", startS);
            tv_next_main_time.setText(String.format(Locale.ENGLISH, "%04d", weekY) + "-"
                    + String.format(Locale.ENGLISH, "%02d", weekM) + "-"
                    + String.format(Locale.ENGLISH, "%02d", weekD)+" "
                    + String.format(Locale.ENGLISH, "%02d", startH) + ":"
                    + String.format(Locale.ENGLISH, "%02d", startm) );

            return;
        }
    }

    /**
     * Daily schedule: today if the wheel hour and minute are later than now, otherwise tomorrow.
     * At 14:30, a choice of 14:45 stays today and 14:30 moves to the next day. Calendar.add rolls
     * month and year over, so the last day of a month moves correctly into the next one.
     */
    private void setNextTime2(){
        Calendar calendar = Calendar.getInstance();
        int nowDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        Calendar calendar2 = Calendar.getInstance();
        int nowDay2 = calendar2.get(Calendar.DAY_OF_WEEK) - 1;
        int nowHour = calendar2.get(Calendar.HOUR_OF_DAY);
        int nowMinutes = calendar2.get(Calendar.MINUTE);
        String CustomWeekDayMaskFS = String.valueOf(WeekDayMask.charAt(0));
        String CustomWeekDayMask = WeekDayMask.substring(1) + CustomWeekDayMaskFS;
        if(startH > nowHour || ((startH == nowHour) && (startm > nowMinutes))){
            calendar.add(Calendar.DAY_OF_YEAR, (0));
            String laStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
            String[] laArr = laStr.split("-");
            weekY = Integer.parseInt(laArr[0]);
            weekM = Integer.parseInt(laArr[1]);
            weekD = Integer.parseInt(laArr[2]);

            MaintemanceTime = String.format(Locale.ENGLISH, "%04d", weekY) + String.format(Locale.ENGLISH, "%02d", weekM) + String.format(Locale.ENGLISH, "%02d", weekD) + "T" + String.format(Locale.ENGLISH, "%02d", startH) + String.format(Locale.ENGLISH, "%02d", startm) + String.format(Locale.ENGLISH, "%02d", startS);
            tv_next_main_time.setText(String.format(Locale.ENGLISH, "%04d", weekY) + "-"
                    + String.format(Locale.ENGLISH, "%02d", weekM) + "-"
                    + String.format(Locale.ENGLISH, "%02d", weekD)+" "
                    + String.format(Locale.ENGLISH, "%02d", startH) + ":"
                    + String.format(Locale.ENGLISH, "%02d", startm) );
            return;
        }else{
            calendar.add(Calendar.DAY_OF_YEAR, (1));
            String laStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
            String[] laArr = laStr.split("-");
            weekY = Integer.parseInt(laArr[0]);
            weekM = Integer.parseInt(laArr[1]);
            weekD = Integer.parseInt(laArr[2]);

            MaintemanceTime = String.format(Locale.ENGLISH, "%04d", weekY) + String.format(Locale.ENGLISH, "%02d", weekM) + String.format(Locale.ENGLISH, "%02d", weekD) + "T" + String.format(Locale.ENGLISH, "%02d", startH) + String.format(Locale.ENGLISH, "%02d", startm) + String.format(Locale.ENGLISH, "%02d", startS);
            tv_next_main_time.setText(String.format(Locale.ENGLISH, "%04d", weekY) + "-"
                    + String.format(Locale.ENGLISH, "%02d", weekM) + "-"
                    + String.format(Locale.ENGLISH, "%02d", weekD)+" "
                    + String.format(Locale.ENGLISH, "%02d", startH) + ":"
                    + String.format(Locale.ENGLISH, "%02d", startm) );
            return;
        }

    }

    /**
     * Parses text in yyyy-MM-dd HH:mm:ss using the default time zone and returns epoch
     * milliseconds. Text that does not match throws ParseException.
     */
    public long dateToStamp(String s) throws ParseException {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();
        return ts;

    }

    /**
     * Builds each wheel's adapter and start position from the start fields, and wires listeners
     * that write wheel changes back into those fields. The day count follows the month: 31 for
     * months in big, 30 for those in little, and February by the Gregorian leap rule, so 2000 gets
     * 29 and 1900 gets 28.
     */
    private void initDSTTimePicker(View view) {
        // Month numbers are kept as strings because they are matched against String.valueOf of a
        // month number.
        final String[] big = {"1", "3", "5", "7", "8", "10", "12"};
        final String[] little = {"4", "6", "9", "11"};

        final List<String> list_big = Arrays.asList(big);
        final List<String> list_little = Arrays.asList(little);

        // 年
        adapter = new WheelAdapter(START_YEAR, END_YEAR);
        wv_year.setAdapter(adapter);// 设置"年"的显示数据
        wv_year.setCyclic(true);// 可循环滚动
        wv_year.setCurrentItem(startY - END_YEAR - 1);// 初始化时显示的数据
        // 月
        wv_month.setAdapter(new WheelAdapter(1, 12));
        wv_month.setCyclic(true);
        wv_month.setCurrentItem(startM - 1);

        // 时
        wv_hour.setAdapter(new WheelAdapter(0, 23));
        wv_hour.setCyclic(true);
        wv_hour.setCurrentItem(startH);

        // 分
        wv_minute.setVisibility(View.VISIBLE);
        wv_minute.setAdapter(new WheelAdapter(0, 59));
        wv_minute.setCyclic(true);

        wv_minute.setCurrentItem(startm);
        // 添加"分"监听
        OnWheelChangedListener wheelListener_minute = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                startm = newValue;
                updateDSTTv();
                switch (auto.Mode){
                    case "once":
                        MaintemanceTime = String.format(Locale.ENGLISH, "%04d", startY) + String.format(Locale.ENGLISH, "%02d", startM) + String.format(Locale.ENGLISH, "%02d", startD) + "T" + String.format(Locale.ENGLISH, "%02d", startH) + String.format(Locale.ENGLISH, "%02d", startm) + String.format(Locale.ENGLISH, "%02d", startS);
                        tv_next_main_time.setText(String.format(Locale.ENGLISH, "%04d", startY) + "-"
                                + String.format(Locale.ENGLISH, "%02d", startM) + "-"
                                + String.format(Locale.ENGLISH, "%02d", startD)+" "
                                + String.format(Locale.ENGLISH, "%02d", startH) + ":"
                                + String.format(Locale.ENGLISH, "%02d", startm) );
                        break;
                    case "everyweek":
                        setNextTime();
                        break;
                    case "everyday":
                        setNextTime2();
                        break;
                }
            }
        };
        wv_minute.addChangingListener(wheelListener_minute);
        // 日
        final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
        wv_day.setCyclic(true);

        // The initial day range uses the start month and year, so month 4 gives 30 days and month
        // 2 depends on the leap rule.
        int year = startY;
        int month = startM;

        if (list_big.contains(String.valueOf(month))) {
            wv_day.setAdapter(new WheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month))) {
            wv_day.setAdapter(new WheelAdapter(1, 30));
        } else {

            if ((year % 4 == 0 && year % 100 != 0)
                    || year % 400 == 0)
                wv_day.setAdapter(new WheelAdapter(1, 29));
            else
                wv_day.setAdapter(new WheelAdapter(1, 28));
        }
        wv_day.setCurrentItem(startD - 1);

        // Same flow as the minute listener, storing the 0 to 23 hour index as startH.
        OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                startH = newValue;
                updateDSTTv();
                switch (auto.Mode){
                    case "once":
                        MaintemanceTime = String.format(Locale.ENGLISH, "%04d", startY) + String.format(Locale.ENGLISH, "%02d", startM) + String.format(Locale.ENGLISH, "%02d", startD) + "T" + String.format(Locale.ENGLISH, "%02d", startH) + String.format(Locale.ENGLISH, "%02d", startm) + String.format(Locale.ENGLISH, "%02d", startS);
                        tv_next_main_time.setText(String.format(Locale.ENGLISH, "%04d", startY) + "-"
                                + String.format(Locale.ENGLISH, "%02d", startM) + "-"
                                + String.format(Locale.ENGLISH, "%02d", startD)+" "
                                + String.format(Locale.ENGLISH, "%02d", startH) + ":"
                                + String.format(Locale.ENGLISH, "%02d", startm) );
                        break;
                    case "everyweek":
                        setNextTime();
                        break;
                    case "everyday":
                        setNextTime2();
                        break;
                }
            }
        };

        // "秒"监听
        OnWheelChangedListener wheelListener_second = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                startS = newValue;
                updateDSTTv();
            }
        };

        // The index plus START_YEAR gives the year. The day range is rebuilt from the month wheel
        // and the new year, so February follows the leap rule.
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                startY = newValue + START_YEAR;
                if (list_big.contains(String
                        .valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new WheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_month
                        .getCurrentItem() + 1))) {
                    wv_day.setAdapter(new WheelAdapter(1, 30));
                } else {
                    // 闰年
                    if ((startY % 4 == 0 && startY % 100 != 0)
                            || startY % 400 == 0)
                        wv_day.setAdapter(new WheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new WheelAdapter(1, 28));
                }
                updateDSTTv();
            }
        };

        // 添加"月"监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The month index is zero-based, so index 1 is month 2. Month 2 matches neither
                // list and falls through to the leap-year check on the year wheel's value.
                startM = newValue + 1;
                if (list_big.contains(String.valueOf(startM))) {
                    wv_day.setAdapter(new WheelAdapter(1, 31));
                } else if (list_little.contains(String
                        .valueOf(startM))) {
                    wv_day.setAdapter(new WheelAdapter(1, 30));
                } else {
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
                            .getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
                        wv_day.setAdapter(new WheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new WheelAdapter(1, 28));
                }
                updateDSTTv();

                // Only daily mode rebuilds MaintemanceTime here, using today's year curY with the
                // wheel month and day.
                switch (auto.Mode){
                    case "everyday":
                        MaintemanceTime = String.format(Locale.ENGLISH, "%04d", curY) + String.format(Locale.ENGLISH, "%02d", startM) + String.format(Locale.ENGLISH, "%02d", startD) + "T" + String.format(Locale.ENGLISH, "%02d", startH) + String.format(Locale.ENGLISH, "%02d", startm) + String.format(Locale.ENGLISH, "%02d", startS);
                        tv_next_main_time.setText(String.format(Locale.ENGLISH, "%04d", curY) + "-"
                                + String.format(Locale.ENGLISH, "%02d", startM) + "-"
                                + String.format(Locale.ENGLISH, "%02d", startD)+" "
                                + String.format(Locale.ENGLISH, "%02d", startH) + ":"
                                + String.format(Locale.ENGLISH, "%02d", startm) );
                        break;
                }
            }
        };

        // 添加"日"监听
        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The day index is zero-based. In daily mode the time is rebuilt with curY, as in
                // the month listener.
                startD = newValue + 1;
                updateDSTTv();
                switch (auto.Mode){
                    case "everyday":
                        MaintemanceTime = String.format(Locale.ENGLISH, "%04d", curY) + String.format(Locale.ENGLISH, "%02d", startM) + String.format(Locale.ENGLISH, "%02d", startD) + "T" + String.format(Locale.ENGLISH, "%02d", startH) + String.format(Locale.ENGLISH, "%02d", startm) + String.format(Locale.ENGLISH, "%02d", startS);
                        tv_next_main_time.setText(String.format(Locale.ENGLISH, "%04d", curY) + "-"
                                + String.format(Locale.ENGLISH, "%02d", startM) + "-"
                                + String.format(Locale.ENGLISH, "%02d", startD)+" "
                                + String.format(Locale.ENGLISH, "%02d", startH) + ":"
                                + String.format(Locale.ENGLISH, "%02d", startm) );
                        break;
                }
            }
        };

        // 添加"年"监听
        wv_year.addChangingListener(wheelListener_year);
        // 添加"月"监听
        wv_month.addChangingListener(wheelListener_month);
        wv_day.addChangingListener(wheelListener_day);
        wv_hour.addChangingListener(wheelListener_hour);
        wv_minute.addChangingListener(wheelListener_minute);
        // All wheels share one text size, read in pixels from the font_size_4 dimension.
        int textSize = 0;
        textSize = (int) getActivity().getResources()
                .getDimensionPixelSize(R.dimen.font_size_4);

        // 设置字体大小
        wv_day.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;
        wv_hour.TEXT_SIZE = textSize;
        wv_minute.TEXT_SIZE = textSize;
        wv_second.TEXT_SIZE = textSize;
    }
    private void updateDSTTv() {

    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
