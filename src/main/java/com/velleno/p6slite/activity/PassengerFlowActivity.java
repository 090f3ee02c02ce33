/*
 * Shows passenger-flow counts for one channel as a line chart of hourly entries, comparing a
 * chosen day with the day before it. getTime works out the two dates from an offset of 0 to 6 days
 * back and requests statistics for that two-day range, either forwarded through NVRTransfer or
 * sent straight to the device, depending on the device type and on isTransfer. Each reply is
 * parsed in UpdateUI, which builds two 24-point hourly series, fills in zeros for a day with no
 * data, totals the chosen day's entries into a label and hands both series to
 * PassengerFlowChartHelper. The left and right buttons change the shared offset tag and enable or
 * disable themselves at its limits.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.system.CmdPassengerFlowStatistics;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PassengerFlowStatisticsInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.PassengerFlowChartHelper;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PassengerFlowActivity extends BaseActivity implements View.OnClickListener {

    private LineChart lineChart;

    protected TextView tv_update_form_time, tvChartTitle, tvChartToday, tvChartYesterday;


    String date[] = {"08", "09", "10", "11", "12", "13", "14", "15", "16", "17"};
    int score[] = {240, 292, 316, 426, 512, 568, 540, 589, 620, 592};
    int score2[] = {186, 332, 465, 510, 846, 832, 867, 432, 243, 372};

    private RelativeLayout rl_left, rl_right;
    private ImageView iv_left, iv_right;

    //是否为转发
    protected boolean isTransfer = false;
    protected String mDid = "";
    protected int curChannel = 1;
    protected TextView tv_passenger_flow_day;
    protected TextView tv_passenger_flow_time;
    protected TextView tv_all_passenger_flow;
    protected TextView tv_time;


    /**
     * Number of days back from today for the chosen day; onClick keeps it between 0 and 6.
     */
    private int tag = 0;
    private DeviceInfo info;
    private PassengerFlowStatisticsInfo passengerFlowStatisticsInfo;
    protected int showType = 0;
    protected PassengerFlowChartHelper mChartHelper;
    /**
     * Day numbers and XML kept for changeShowType, which redraws with them.
     */
    protected int curStartD, curEndD;
    protected String curXmlInfo;

    @Override
    public void setUpView() {
        setCommonTitle(R.string.passenger_flow_statistics_query);
        Intent intent = getIntent();
        mDid = intent.getStringExtra("did");
        curChannel = intent.getIntExtra("channel", 1);
        lineChart = findViewById(R.id.line_chart);
        tv_time = findViewById(R.id.tv_time);
        tv_all_passenger_flow = findViewById(R.id.tv_all_passenger_flow);
        tv_passenger_flow_day = findViewById(R.id.tv_passenger_flow_day);
        tv_passenger_flow_time = findViewById(R.id.tv_passenger_flow_time);
        tv_update_form_time = findViewById(R.id.tv_update_form_time);
        tvChartTitle = findViewById(R.id.tv_passenger_chart_title);
        tvChartToday = findViewById(R.id.tv_passenger_chart_today);
        tvChartYesterday = findViewById(R.id.tv_passenger_chart_yesterday);
        rl_left = findViewById(R.id.rl_left);
        rl_right = findViewById(R.id.rl_right);
        iv_left = findViewById(R.id.iv_left);
        iv_right = findViewById(R.id.iv_right);

        mChartHelper = PassengerFlowChartHelper.getsInstance();
        // The helper comes from a shared getter and is set up here with the chart and the text it
        // shows when there is no data.
        mChartHelper.init(lineChart, getResources().getString(R.string.no_data));

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        String cur_ymd = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, day);
        // Month, day, hour and minute of opening, e.g. 03-07 14:05, shown after the update-time
        // label.
        String cur_ym = String.format(Locale.ENGLISH, "%02d-%02d %02d:%02d", month, day, hour, min);

        tv_time.setText(cur_ymd);
        tv_update_form_time.setText(getResources().getString(R.string.update_form_time) + cur_ym);
        info = FList.getInstance().getDevice(mDid);


        // Offset 0 loads today against yesterday.
        getTime(0);
    }

    protected void getPassengerFlowStatistics(int starYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {

        String xmlInfo;

        // The request is forwarded through NVRTransfer on the chosen channel when isTransfer is
        // set, when the device is not found in FList or when it is not an IPC; only an IPC found
        // here is asked directly.
        if (isTransfer || info == null || !DeviceUtils.isIPC(info)) {
            xmlInfo = PutXMLString.getPassengerFlowStatistics(
                    String.format(Locale.ENGLISH, "%04d", starYear),
                    String.format(Locale.ENGLISH, "%02d", startMonth),
                    String.format(Locale.ENGLISH, "%02d", startDay),
                    String.format(Locale.ENGLISH, "%04d", endYear),
                    String.format(Locale.ENGLISH, "%02d", endMonth),
                    String.format(Locale.ENGLISH, "%02d", endDay));
            // Both paths send the same XML for the two-day range; this path has no timeout handler
            // of its own, so it relies on TransferGetCallback for that.
            NVRTransfer.post(mCmdManager, mDid, curChannel, "/System/PassengerFlowStatistics", xmlInfo, new TransferGetCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(String cmd, Intent data) {
                    dismissCommonDialog();
                    UpdateUI(cmd, startDay, endDay);
                }
            });
        } else {
            CmdPassengerFlowStatistics cmdTool = new CmdPassengerFlowStatistics(mCmdManager);
            xmlInfo = PutXMLString.getPassengerFlowStatistics(
                    String.format(Locale.ENGLISH, "%04d", starYear),
                    String.format(Locale.ENGLISH, "%02d", startMonth),
                    String.format(Locale.ENGLISH, "%02d", startDay),
                    String.format(Locale.ENGLISH, "%04d", endYear),
                    String.format(Locale.ENGLISH, "%02d", endMonth),
                    String.format(Locale.ENGLISH, "%02d", endDay));
            cmdTool.getPassengerFlowStatistics(mDid, xmlInfo, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String cmd, Intent data) {
                    dismissCommonDialog();
                    UpdateUI(cmd, startDay, endDay);
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    // On timeout the loading dialog is closed and a toast is shown, without
                    // changing the chart.
                    super.onTimeOut();
                    ToastUtil.showToast(PassengerFlowActivity.this.getString(R.string.request_timeout));
                    dismissCommonDialog();
                }


            });
        }
    }

    /**
     * Parses the statistics XML and redraws; if parsing fails or the reply lists no days, it
     * returns without changing the chart or the total.
     */
    protected void UpdateUI(String cmd, int startDay, int endDay) {
        passengerFlowStatisticsInfo = ModelConverter.convertXml(cmd, PassengerFlowStatisticsInfo.class);
        if (passengerFlowStatisticsInfo != null) {
            List<PassengerFlowStatisticsInfo.PFStatDBean> allPFStatD = passengerFlowStatisticsInfo.PFStatD;
            if (allPFStatD == null || allPFStatD.size() < 1) {
                return;
            }
            //今天的数据 达到23小时
            ArrayList<Entry> curDayPassengerFlowStatisticsData = new ArrayList<>();
            //昨天的数据 达到23小时
            ArrayList<Entry> startDayPassengerFlowStatisticsData = new ArrayList<>();
            int all_in = 0;
            for (int i = 0; i < allPFStatD.size(); i++) {

                PassengerFlowStatisticsInfo.PFStatDBean PFStatDBean = allPFStatD.get(i);
                // Days are matched only by day of month, so startDay and endDay must differ;
                // across a month boundary, e.g. end day 1 and start day 31, this still holds.
                if (startDay == Integer.parseInt(PFStatDBean.date.d)) {
                    //昨天 凌晨0点到23点
                    startDayPassengerFlowStatisticsData = getData(PFStatDBean, 23);
                } else if (endDay == Integer.parseInt(PFStatDBean.date.d)) {
                    //今天凌晨0点到23点
                    curDayPassengerFlowStatisticsData = getData(PFStatDBean, 23);
                    // Only the chosen day's hourly entry counts are added into the total shown in
                    // the label; the previous day adds nothing.
                    List<PassengerFlowStatisticsInfo.PFStatHBean> pfStatH = PFStatDBean.PFStatH;

                    for (PassengerFlowStatisticsInfo.PFStatHBean pfStatHBean : pfStatH) {
                        all_in = all_in + Integer.parseInt(pfStatHBean.en);
                    }
                }
            }
            tv_all_passenger_flow.setText(all_in + "");

            // A day missing from the reply becomes 24 zero points for hours 0 to 23, so the chart
            // always gets two full series.
            if (curDayPassengerFlowStatisticsData == null || curDayPassengerFlowStatisticsData.size() == 0) {
                for (int i = 0; i <= 23; i++) {
                    curDayPassengerFlowStatisticsData.add(new Entry(i, 0));
                }
            }

            if (startDayPassengerFlowStatisticsData == null || startDayPassengerFlowStatisticsData.size() == 0) {
                for (int i = 0; i <= 23; i++) {
                    startDayPassengerFlowStatisticsData.add(new Entry(i, 0));
                }
            }

            mChartHelper.setData(this, curDayPassengerFlowStatisticsData, startDayPassengerFlowStatisticsData);
        }

    }


    @Override
    public void setUpListeners() {
        rl_left.setOnClickListener(this);
        rl_right.setOnClickListener(this);

        // The offset starts at 0 (today), so moving forward is disabled at first.
        iv_right.setEnabled(false);
        rl_right.setEnabled(false);
    }


    /**
     * Builds points for hours 0 to size inclusive, so size 23 reads 24 hourly entries and needs at
     * least that many in the list; each entry's count is parsed as a float and used as the y
     * value.
     */
    private ArrayList<Entry> getData(PassengerFlowStatisticsInfo.PFStatDBean passengerFlowStatisticsDayInfo, int size) {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        List<PassengerFlowStatisticsInfo.PFStatHBean> pfStatH = passengerFlowStatisticsDayInfo.PFStatH;
        for (int i = 0; i <= size; i++) {
            yVals1.add(new Entry(i, Float.parseFloat(pfStatH.get(i).en)));
        }
        return yVals1;
    }


    @Override
    protected String[] getActions() {
        // Action names passed to the base class through getActions.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_left:
                // Left moves one day further back; at offset 6 it disables itself, so the oldest
                // day shown is six days before today.
                getTime(++tag);
                if (!rl_right.isEnabled()) {
                    iv_right.setEnabled(true);
                    rl_right.setEnabled(true);
                }
                if (tag == 6) {
                    iv_left.setEnabled(false);
                    rl_left.setEnabled(false);
                }
                break;
            case R.id.rl_right:
                // Right moves one day forward; at offset 0 it disables itself, so no day after
                // today is requested.
                getTime(--tag);
                if (!rl_left.isEnabled()) {
                    iv_left.setEnabled(true);
                    rl_left.setEnabled(true);
                }
                if (tag == 0) {
                    iv_right.setEnabled(false);
                    rl_right.setEnabled(false);
                }
                break;
        }
    }


    private int year, month, day;

    /**
     * Counts back tag days from now for the chosen day and one more for the start day, e.g. tag 1
     * on 2024-03-01 gives end 2024-02-29 and start 2024-02-28; Calendar handles the month and year
     * change.
     */
    private void getTime(int tag) {

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -tag);
        int endYear = calendar.get(Calendar.YEAR);
        int endMonth = calendar.get(Calendar.MONTH) + 1;
        int endDay = calendar.get(Calendar.DAY_OF_MONTH);

        String cur_ymd = String.format(Locale.ENGLISH, "%04d-%02d-%02d", endYear, endMonth, endDay);

        tv_time.setText(cur_ymd);
        setTimeText(cur_ymd);

        // The calendar already stands on the chosen day, so one more day back gives the earlier
        // day of the pair.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        int startYear = calendar.get(Calendar.YEAR);
        int startMonth = calendar.get(Calendar.MONTH) + 1;
        int startDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The dialog opened here is closed by the success and timeout callbacks.
        showCommonDialog();
        getPassengerFlowStatistics(startYear, startMonth, startDay, endYear, endMonth, endDay);
    }

    protected void setTimeText(String cur_ymd) {
        tv_passenger_flow_time.setText(cur_ymd);
    }


    /**
     * Switches showType between 0 and 1, then runs UpdateUI again with the stored XML and day
     * numbers.
     */
    protected void changeShowType() {
        if (showType == 0) {
            showType = 1;
        } else {
            showType = 0;
        }
        UpdateUI(curXmlInfo, curStartD, curEndD);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_passenger_flow;
    }
}
