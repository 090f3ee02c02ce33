/*
 * Shows vehicle traffic statistics by reusing the passenger flow screen. setUpView relabels the
 * inherited titles and chart captions and reveals an in/out toggle. getPassengerFlowStatistics
 * sends a date-range request, through NVRTransfer.post when isTransfer is set or through
 * CmdCarFlow otherwise. Each success path stores the response and the day numbers in inherited
 * fields and then calls UpdateUI. UpdateUI parses the XML, builds hourly series for the start day
 * and the end day, and passes them to mChartHelper. The inherited showType decides whether getData
 * reads the en field or the dn field of each hour.
 */
package com.velleno.p6slite.cctv.alarm.activity.statistic;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.PassengerFlowActivity;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.system.CmdCarFlow;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.CarFlowStatisticsInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CarFlowStatisticActivity extends PassengerFlowActivity {
    private LinearLayout layoutCtl;
    private TextView tvIn;
    private TextView tvOut;

    @Override
    public void setUpView() {
        // This is read before super.setUpView, so the flag is already set when the inherited setup
        // runs.
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        super.setUpView();
        setLeftImage(R.mipmap.push_left_back);

        // The inherited status bar view is removed, and ImmersionBar colours the real status bar
        // white instead, with dark font handling so the icons stay readable.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();

        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.traffic_check), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        tv_passenger_flow_day.setText(getString(R.string.today_all_traffic_flow));
        tv_passenger_flow_time.setText(getString(R.string.traffic_flow_tip));
        tvChartTitle.setText(getString(R.string.traffic_flow_compare));
        tvChartToday.setText(getString(R.string.today_traffic_flow));
        tvChartYesterday.setText(getString(R.string.yestoday_traffic_flow));

        layoutCtl = (LinearLayout) findViewById(R.id.tv_passenger_ctl);
        tvIn = (TextView) findViewById(R.id.tv_passenger_ctl_in);
        tvOut = (TextView) findViewById(R.id.tv_passenger_ctl_out);

        layoutCtl.setVisibility(View.VISIBLE);
        tvIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showType 0 is the state that changeTvBg highlights on tvIn, so a tap on the
                // button that is already selected does nothing.
                if (showType == 0) {
                    return;
                }
                changeShowType();
                changeTvBg();
            }
        });

        tvOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showType == 1) {
                    return;
                }
                changeShowType();
                changeTvBg();
            }
        });

    }

    /**
     * Any showType other than 0 highlights tvOut. The unselected button gets a grey colour and no
     * background drawable.
     */
    private void changeTvBg(){
        if (showType == 0) {
            tvIn.setTextColor(getResources().getColor(R.color.mock_tv_blue1));
            tvIn.setBackground(getDrawable(R.drawable.ffffff_4dp_bg));
            tvOut.setTextColor(getResources().getColor(R.color.mock_tv_grey4));
            tvOut.setBackground(null);
        } else{
            tvIn.setTextColor(getResources().getColor(R.color.mock_tv_grey4));
            tvIn.setBackground(null);
            tvOut.setTextColor(getResources().getColor(R.color.mock_tv_blue1));
            tvOut.setBackground(getDrawable(R.drawable.ffffff_4dp_bg));
        }
    }

    @Override
    protected void getPassengerFlowStatistics(int starYear, int starMonth, int starDay, int endYear, int endMonth, int endDay) {
        // Each part is zero-padded with ASCII digits whatever the device locale. For example,
        // month 7 becomes "07" and year 987 becomes "0987".
        String str = PutXMLString.getCarFlowStatistics(
                String.format(Locale.ENGLISH, "%04d", starYear),
                String.format(Locale.ENGLISH, "%02d", starMonth),
                String.format(Locale.ENGLISH, "%02d", starDay),
                String.format(Locale.ENGLISH, "%04d", endYear),
                String.format(Locale.ENGLISH, "%02d", endMonth),
                String.format(Locale.ENGLISH, "%02d", endDay));
        if (isTransfer) {
            String path = "/System/TrafficStatistics";
            NVRTransfer.post(mCmdManager, mDid, curChannel, path, str, new TransferGetCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(String response, Intent intent) {
                    dismissCommonDialog();
                    // The raw response and the requested days are cached in inherited fields
                    // before the chart is redrawn from them.
                    curXmlInfo = response;
                    curStartD = starDay;
                    curEndD = endDay;
                    UpdateUI(response, starDay, endDay);
                }

                @Override
                public void onTransferFailed(int code) {
                    // Every failure code ends the same way, with a timeout toast and the progress
                    // dialog closed.
                    ToastUtil.showToast(getString(R.string.request_timeout));
                    dismissCommonDialog();
                }
            });
        } else {

            new CmdCarFlow(mCmdManager).postCarFLowStatistics(mDid, str,
                    new CmdSerialCallback(mCmdHandler) {
                        @Override
                        protected boolean onResult(String response, Intent intent) {
                            dismissCommonDialog();
                            curXmlInfo = response;
                            curStartD = starDay;
                            curEndD = endDay;
                            UpdateUI(response, starDay, endDay);
                            return true;
                        }

                        @Override
                        protected void onTimeOut() {
                            super.onTimeOut();
                            ToastUtil.showToast(getString(R.string.request_timeout));
                            dismissCommonDialog();
                        }
                    });
        }
    }

    @Override
    protected void UpdateUI(String xml, int starDay, int endDay) {
        // If parsing yields null or a list with no days, the method returns early. The chart and
        // the total text then keep their previous values.
        CarFlowStatisticsInfo info = ModelConverter.convertXml(xml, CarFlowStatisticsInfo.class);
        if (info != null) {
            List<CarFlowStatisticsInfo.PFStatDBean> dBeanList = info.PFStatD;
            if (dBeanList == null || dBeanList.size() < 1)
                return;
            int count = 0;
            ArrayList<Entry> countList = new ArrayList<>();
            ArrayList<Entry> countList1 = new ArrayList<>();
            for (int i = 0; i < dBeanList.size(); i++) {
                CarFlowStatisticsInfo.PFStatDBean dBean = dBeanList.get(i);
                // Days are matched only by day of month. When starDay equals endDay, the first
                // branch wins, so that day fills countList1 and adds nothing to count.
                if (starDay == Integer.parseInt(dBean.date.d)) {
                    countList1 = getData(dBean, 23);
                } else if (endDay == Integer.parseInt(dBean.date.d)) {
                    countList = getData(dBean, 23);
                    for (int j = 0; j < dBean.PFStatH.size(); j++) {
                        CarFlowStatisticsInfo.PFStatHBean hBean = dBean.PFStatH.get(j);
                        // The total adds both fields for every hour of the end day, whatever the
                        // showType. For example, an hour with en "3" and dn "2" adds 5.
                        count = count + Integer.parseInt(hBean.en) + Integer.parseInt(hBean.dn);
                    }
                }
            }
            tv_all_passenger_flow.setText("" + count);
            // Fill missing days with zero values for every hour
            if (countList == null || countList.size() == 0) {
                for (int i = 0; i <= 23; i++)
                    countList.add(new Entry(i, 0));
            }
            if (countList1 == null || countList1.size() == 0) {
                for (int i = 0; i <= 23; i++)
                    countList1.add(new Entry(i, 0));
            }

            // The end-day series is passed first and the start-day series second. This matches the
            // today and yesterday captions set in setUpView.
            mChartHelper.setData(this, countList, countList1);
        }
    }

    /**
     * The loop reads indices 0 through num inclusive, so num 23 yields 24 points at x = 0..23.
     * PFStatH must hold at least num + 1 entries, and every value must parse as a float.
     */
    private ArrayList<Entry> getData(CarFlowStatisticsInfo.PFStatDBean dBean, int num) {
        ArrayList<Entry> countList = new ArrayList<>();
        List<CarFlowStatisticsInfo.PFStatHBean> list = dBean.PFStatH;
        for (int i = 0; i <= num; i++) {
            if (showType == 0) {
                countList.add(new Entry(i, Float.parseFloat(list.get(i).en)));
            } else {
                countList.add(new Entry(i, Float.parseFloat(list.get(i).dn)));
            }
        }
        return countList;
    }

    /**
     * This empty override stops the base class from setting its time text on this screen.
     */
    @Override
    protected void setTimeText(String text) {
    }


}
