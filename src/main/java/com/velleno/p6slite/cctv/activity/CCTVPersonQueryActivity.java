/*
 * Shows a device channel's live video next to an hourly bar chart of person counts for one day,
 * and lets the user step back or forward a day or pick a day from a calendar popup. setUpListeners
 * reads the device id and channel, starts playback, and calls initData, which sets up the chart
 * and sends today's date into updateDateUI. Every date change goes through updateDateUI, which
 * stores the date in the mLastQuery fields, enables or disables the next-day button and calls
 * queryPersonStatistics; its reply is drawn by updateUI. While the popup is open, its days with
 * data are found by querying the month in chained seven-day batches, with results cached per
 * month. The video is closed in onPause when the intent carries the xt5liveJump flag, and
 * otherwise in onDestroy.
 */
package com.velleno.p6slite.cctv.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cmd.system.CmdPersonStatistic;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DateEventBean;
import com.velleno.p6slite.model.PersonStatisticsInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.popupwindow.SelectDatePopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.PersonStatisticChartHelper;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * CCTV 人员统计查询页面
 *
 * 功能说明:
 * - 展示设备人员统计数据
 * - 支持柱状图展示24小时数据
 * - 支持日历选择查询历史数据
 * - 显示当前时间为最新查询时间
 */
public class CCTVPersonQueryActivity extends BaseActivity implements View.OnClickListener{

    /**
     * 日期选择弹窗
     */
    private SelectDatePopupWindow popupWindow;
    /**
     * 上一天按钮
     */
    private ImageView img_pre;
    /**
     * 下一天按钮
     */
    private ImageView img_next;
    /**
     * 日期选择文本框
     */
    private TextView tv_day;
    /**
     * 查询命令对象
     */
    private CmdPersonStatistic mCmdPersonStatistic;
    /**
     * Set only once, in initData, to the time the page opened; later day queries do not refresh
     * it.
     */
    private TextView tv_update_time;

    /**
     * 设备ID
     */
    protected String mDid;

    /**
     * 通道号
     */
    protected int mChannel;

    /**
     * 视频播放监视器
     */
    private Monitor mMonitor;
    /**
     * Drawn only through PersonStatisticChartHelper, which initData sets up before the first query
     * can return.
     */
    private BarChart barChart;
    /**
     * Holds the last parsed single-day reply; each updateUI call overwrites it, including with
     * null.
     */
    private PersonStatisticsInfo mPersonStatisticsInfo;

    /**
     * 最后查询的年份
     */
    private int mLastQueryYear;

    /**
     * 最后查询的月份
     */
    private int mLastQueryMonth;

    /**
     * 最后查询的日期
     */
    private int mLastQueryDay;

    /**
     * 月度数据缓存：key为 "yyyy-MM"，value为有数据的日期列表
     */
    private final Map<String, List<String>> mMonthDataCache = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_person_query;
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        // Drops the base class's status-bar placeholder view so that ImmersionBar can draw a white
        // bar with dark icons in its place.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.check_people_count), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        img_pre = (ImageView) findViewById(R.id.img_pre);
        img_next = (ImageView) findViewById(R.id.img_next);
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_update_time = (TextView) findViewById(R.id.tv_update_time);
        barChart = (BarChart) findViewById(R.id.bar_chart);
        mMonitor = (Monitor) findViewById(R.id.single_monitor);
    }

    @Override
    public void setUpListeners() {
        // The channel falls back to 1 and is treated as one-based; closeVideo subtracts one to get
        // the stream index.
        mDid = getIntent().getStringExtra("did");
        mChannel = getIntent().getIntExtra("channel", 1);
        img_pre.setOnClickListener(this);
        img_next.setOnClickListener(this);
        tv_day.setOnClickListener(this);
        // Starts disabled because the first date shown is today; updateDateUI sets the same state
        // again moments later.
        img_next.setEnabled(false);
        //初始化监视器与视频播放
        initMonitor();
        //初始化数据与UI
        initData();
    }

    /**
     * 初始化监视器并开始播放视频
     */
    private void initMonitor() {
        // The monitor is bound to the device id before DeviceUtils.startPlay opens the stream.
        mMonitor.setDID(mDid);
        // 开始播放流
        DeviceUtils.startPlay(mMonitor, mChannel);
    }

    private void initData() {
        // 初始化柱状图
        PersonStatisticChartHelper.getsInstance().init(barChart, getResources().getString(R.string.no_data));
        // 获取当前本地时间并更新UI
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1; // Calendar月份从0开始，需要+1
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // 记录最后查询的日期
        mLastQueryYear = year;
        mLastQueryMonth = month;
        mLastQueryDay = day;

        // 更新查询时间显示 (MM-DD HH:mm格式)
        String updateTime = String.format(Locale.ENGLISH, "%02d-%02d %02d:%02d", month, day, hour, minute);
        // The label text is followed by the load time in MM-dd HH:mm form, e.g. "07-04 09:05".
        tv_update_time.setText(getResources().getString(R.string.statistical_area_chart_tip) + updateTime);

        // 更新日期UI显示当前日期
        updateDateUI(year, month, day);
    }

    /**
     * 停止视频播放并释放资源
     */
    private void closeVideo() {
        // Turns the one-based channel into a zero-based stream index, clamped so a channel of 0 or
        // below still maps to 0; channel 1 gives 0, channel 0 gives -1, which becomes 0.
        int channel = mChannel - 1;
        if (channel < 0) {
            channel = 0;
        }
        DevicesManage.getInstance().unregAVListener(mDid, channel, mMonitor);
        // The same index is passed as a string here, e.g. "0".
        DevicesManage.getInstance().closeVideoStream(mDid, channel + "");
        // 清理监视器资源
        mMonitor.m_height = 0;
        mMonitor.m_width = 0;
        mMonitor.m_yuvDatas = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 从直播页面进入时在暂停时关闭视频
        if (getIntent().getBooleanExtra("xt5liveJump", false)) {
            closeVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 从直播页面进入时已在暂停时关闭视频
        if (getIntent().getBooleanExtra("xt5liveJump", false)) {
            return;
        }
        // Without the flag, the stream stays open across pauses and is closed only here.
        closeVideo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_pre:
                // 前一天：减一天并查询
                updateDateOffset(-1);
                break;
            case R.id.img_next:
                // 后一天：加一天并查询
                updateDateOffset(1);
                break;
            case R.id.tv_day:
                // 显示日历选择器
                showDatePopup();
                break;
            default:
                break;
        }
    }

    /**
     * 显示日期选择弹窗
     */
    private void showDatePopup() {
        // 使用当前查询的日期初始化弹窗
        String time = String.format(Locale.ENGLISH, "%04d-%02d-%02d", mLastQueryYear, mLastQueryMonth, mLastQueryDay);
        // A new popup is built on each tap, seeded with the current query date in yyyy-MM-dd form,
        // and replaces the reference that updateCalendarDots checks.
        popupWindow = new SelectDatePopupWindow(mContext, mRootView, time);
        popupWindow.setCallback(new SelectDatePopupWindow.OnSelectTimeCallback() {
            @Override
            public void changeMonth(int year, int month) {
                // 用户翻月时，查询新月份的数据并标记有数据的日期
                queryMonthStatisticsOnlyDots(year, month);
            }

            @Override
            public void onSelectTime(int year, int month, int day) {
                // 用户选择日期后，更新UI并查询数据
                updateDateUI(year, month, day);
            }
        });
        popupWindow.show();
        // 弹窗显示后，加载当前月的数据并在日历上标记
        queryMonthStatisticsOnlyDots(mLastQueryYear, mLastQueryMonth);
    }

    /**
     * 日期偏移（前一天/后一天）
     * @param dayOffset 天数偏移量（正数为后，负数为前）
     */
    private void updateDateOffset(int dayOffset) {
        // calendar.set keeps the current time of day but replaces the date; add then rolls over
        // month and year ends. For example, month 3, day 1 with an offset of -1 gives the last day
        // of February, and month becomes 2 once one is added back to the zero-based field.
        Calendar calendar = Calendar.getInstance();
        // 设置为当前查询的日期
        calendar.set(mLastQueryYear, mLastQueryMonth - 1, mLastQueryDay);
        // 加减天数
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);

        // 获取新日期
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // 更新UI并查询数据
        updateDateUI(year, month, day);
    }

    /**
     * 更新日期UI并触发数据查询
     * @param year 年份
     * @param month 月份（1-12）
     * @param day 日期
     */
    private void updateDateUI(int year, int month, int day) {
        // 记录最后查询的日期
        mLastQueryYear = year;
        mLastQueryMonth = month;
        mLastQueryDay = day;

        // The date label uses zero-padded yyyy-MM-dd, the same form as the cache entries and the
        // popup seed.
        String selectedTime = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, day);
        tv_day.setText(selectedTime);

        // Today is moved to 23:59:59.999 and the selected day to 00:00:00.000, so only a day after
        // today counts as the future; any time today is not after this bound.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);
        today.set(Calendar.SECOND, 59);
        today.set(Calendar.MILLISECOND, 999);

        Calendar selectedCal = Calendar.getInstance();
        selectedCal.set(year, month - 1, day, 0, 0, 0);
        selectedCal.set(Calendar.MILLISECOND, 0);
        boolean isToday = (year == today.get(Calendar.YEAR) &&
                month == (today.get(Calendar.MONTH) + 1) &&
                day == today.get(Calendar.DAY_OF_MONTH));
        // 今天及未来日期不能再往后查
        boolean isFuture = selectedCal.after(today);
        // Next is enabled only for days before today. Yesterday, for example, has both flags false
        // and so is enabled, while today or a later date dims the button to half alpha.
        img_next.setEnabled(!isToday && !isFuture);
        img_next.setAlpha(img_next.isEnabled() ? 1.0f : 0.5f);
        // There is no lower bound, so the previous-day button always stays enabled.
        img_pre.setEnabled(true);
        img_pre.setAlpha(1.0f);
        // Every date change sends a fresh day query; nothing is cached for single days.
        queryPersonStatistics(year, month, day);
    }

    /**
     * 查询月度数据并在日历上标记有数据的日期
     * @param year 年份
     * @param month 月份（1-12）
     */
    private void queryMonthStatisticsOnlyDots(int year, int month) {
        // The key is zero-padded yyyy-MM and must match the monthKey given to the popup in
        // updateCalendarDots.
        String monthKey = String.format(Locale.ENGLISH, "%04d-%02d", year, month);

        // 如果缓存中已有数据，直接更新UI
        if (mMonthDataCache.containsKey(monthKey)) {
            updateCalendarDots(monthKey);
            return;
        }

        Calendar today = Calendar.getInstance();
        int currentYear = today.get(Calendar.YEAR);
        int currentMonth = today.get(Calendar.MONTH) + 1;
        // For the current month only the days up to today are queried. If today is the 10th, the
        // batches are days 1–7 and 8–10.
        int maxDay = today.get(Calendar.DAY_OF_MONTH);

        // 如果查询的不是当前月，获取该月的最大天数
        if (year != currentYear || month != currentMonth) {
            Calendar monthCal = Calendar.getInstance();
            monthCal.set(year, month - 1, 1);
            // Other months use their full length. A 28-day February gives batches 1–7, 8–14, 15–21
            // and 22–28.
            maxDay = monthCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        // 初始化当前月的缓存
        List<String> monthDates = new ArrayList<>();
        // The empty list is stored before the first request so that batch callbacks can append to
        // it and repeat calls hit the cache.
        mMonthDataCache.put(monthKey, monthDates);

        // 开始批量查询（从第1天开始）
        fetchStatisticsBatchForDots(year, month, 1, maxDay, monthKey);
    }

    /**
     * 分批查询统计数据（每次7天）
     * @param year 年份
     * @param month 月份
     * @param startDay 开始日期
     * @param maxDay 最大日期
     * @param monthKey 月份key
     */
    private void fetchStatisticsBatchForDots(int year, int month, int startDay, int maxDay, String monthKey) {
        // The end of the batch is clamped to maxDay. For example, startDay 29 with maxDay 31 gives
        // 29–31.
        int endDay = Math.min(startDay + 6, maxDay); // 每次查7天
        // The six-argument form sends a start and an end date inside one month; the single-day
        // query uses the three-argument form.
        String queryXml = PutXMLString.getPersonStatistics(
                String.format(Locale.ENGLISH, "%04d", year),
                String.format(Locale.ENGLISH, "%02d", month),
                String.format(Locale.ENGLISH, "%02d", startDay),
                String.format(Locale.ENGLISH, "%04d", year),
                String.format(Locale.ENGLISH, "%02d", month),
                String.format(Locale.ENGLISH, "%02d", endDay)
        );

        // mCmdPersonStatistic is created by queryPersonStatistics, which initData reaches through
        // updateDateUI before the popup can be opened.
        mCmdPersonStatistic.queryPersonStatistic(mDid, queryXml, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                PersonStatisticsInfo statisticsInfo = ModelConverter.convertXml(xml, PersonStatisticsInfo.class);
                if (statisticsInfo != null && statisticsInfo.PeStatD != null) {
                    // 解析返回的数据，提取有数据的日期
                    for (PersonStatisticsInfo.PeStatDBean dayData : statisticsInfo.PeStatD) {
                        if (dayData.PeStatH != null && !dayData.PeStatH.isEmpty()) {
                            // 检查是否有统计数据
                            boolean hasData = false;
                            for (PersonStatisticsInfo.PeStatHBean hourData : dayData.PeStatH) {
                                // A day counts as having data when any hour has a positive A1, A2
                                // or A3 value; all-zero days stay unmarked.
                                if (hourData.A1 > 0 || hourData.A2 > 0 || hourData.A3 > 0) {
                                    hasData = true;
                                    break;
                                }
                            }
                            if (hasData) {
                                // 没有日期信息时使用本批次的开始日期
                                int day = dayData.date != null && dayData.date.d != null
                                        ? Integer.parseInt(dayData.date.d) : startDay;
                                String dateStr = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, day);

                                List<String> monthDates = mMonthDataCache.get(monthKey);
                                // The contains check keeps a day from being listed twice when a
                                // reply names the same date more than once.
                                if (monthDates != null && !monthDates.contains(dateStr)) {
                                    monthDates.add(dateStr);
                                }
                            }
                        }
                    }
                }

                // 如果还没查完，继续查下一批
                if (endDay < maxDay) {
                    fetchStatisticsBatchForDots(year, month, endDay + 1, maxDay, monthKey);
                } else {
                    // 查询完成，更新日历显示
                    updateCalendarDots(monthKey);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // 超时也继续查下一批
                if (endDay < maxDay) {
                    fetchStatisticsBatchForDots(year, month, endDay + 1, maxDay, monthKey);
                } else {
                    updateCalendarDots(monthKey);
                }
            }
        });
    }

    /**
     * 更新日历显示有数据的日期
     * @param monthKey 月份key
     */
    private void updateCalendarDots(String monthKey) {
        // If the popup was closed or replaced meanwhile, nothing is drawn, but the cached list is
        // kept for the next time that month is shown.
        if (popupWindow != null && popupWindow.isShowing()) {
            List<String> dates = mMonthDataCache.get(monthKey);
            if (dates != null) {
                // 将日期列表转换为 DateEventBean 列表
                ArrayList<DateEventBean> dateEventBeans = new ArrayList<>();
                for (String date : dates) {
                    // Each date with data becomes one event with a count of 1, which is enough to
                    // put a mark on that day.
                    dateEventBeans.add(new DateEventBean(date, 1));
                }
                popupWindow.init(monthKey, dateEventBeans);
            }
        }
    }

    /**
     * 查询人员统计数据
     * @param year 年份
     * @param month 月份（1-12）
     * @param day 日期
     */
    private void queryPersonStatistics(int year, int month, int day) {
        // 初始化命令对象
        if (mCmdPersonStatistic == null) {
            mCmdPersonStatistic = new CmdPersonStatistic(mCmdManager);
        }
        // 显示加载对话框
        showCommonDialog();
        // 构建查询XML
        String queryXML = PutXMLString.getPersonStatistics(
                String.format(Locale.ENGLISH, "%04d", year),
                String.format(Locale.ENGLISH, "%02d", month),
                String.format(Locale.ENGLISH, "%02d", day)
        );
        // 发送查询命令
        mCmdPersonStatistic.queryPersonStatistic(mDid, queryXML, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                // 关闭对话框
                dismissCommonDialog();
                // 解析并更新UI
                updateUI(xml);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                // 超时提示
                ToastUtil.showToast(getString(R.string.request_timeout));
                dismissCommonDialog();
            }
        });
    }

    /**
     * 解析XML数据并更新UI
     * @param xml 查询返回的XML数据
     */
    protected void updateUI(String xml) {
        // 解析XML为对象
        mPersonStatisticsInfo = ModelConverter.convertXml(xml, PersonStatisticsInfo.class);
        if (mPersonStatisticsInfo != null) {
            List<PersonStatisticsInfo.PeStatDBean> peStatDBeans = mPersonStatisticsInfo.PeStatD;
            if (peStatDBeans != null && !peStatDBeans.isEmpty()) {
                // 准备数据集合（A1、A2、A3）
                List<BarEntry> inStoreValues = new ArrayList<>();
                List<BarEntry> outStoreValues = new ArrayList<>();
                List<BarEntry> passengerFlowValues = new ArrayList<>();

                PersonStatisticsInfo.PeStatDBean peStatDBean = peStatDBeans.get(0);

                if (peStatDBean != null && peStatDBean.PeStatH != null && !peStatDBean.PeStatH.isEmpty()) {
                    for (int i = 0; i < peStatDBean.PeStatH.size(); i++) {
                        PersonStatisticsInfo.PeStatHBean bean = peStatDBean.PeStatH.get(i);
                        // The x value is the hour's position in the list, not a field of the hour
                        // entry, so 24 entries map to x 0–23.
                        float value1 = i;
                        // A null hour entry is drawn as a zero bar in all three series.
                        float value2 = (bean == null ? 0 : bean.A1);
                        float value3 = (bean == null ? 0 : bean.A2);
                        float value4 = (bean == null ? 0 : bean.A3);

                        inStoreValues.add(new BarEntry(value1, value2));
                        outStoreValues.add(new BarEntry(value1, value3));
                        passengerFlowValues.add(new BarEntry(value1, value4));
                    }
                }
                // The three lists are filled in the same loop, so they are empty together. In that
                // case each gets 24 zero bars at x 0–23, and the chart shows an empty day.
                if (inStoreValues.isEmpty()) {
                    for (int i = 0; i <= 23; i++) {
                        inStoreValues.add(new BarEntry(i, 0));
                    }
                }
                if (outStoreValues.isEmpty()) {
                    for (int i = 0; i <= 23; i++) {
                        outStoreValues.add(new BarEntry(i, 0));
                    }
                }
                if (passengerFlowValues.isEmpty()) {
                    for (int i = 0; i <= 23; i++) {
                        passengerFlowValues.add(new BarEntry(i, 0));
                    }
                }
                // 更新柱状图
                PersonStatisticChartHelper.getsInstance().setData(this, inStoreValues, outStoreValues, passengerFlowValues);
            }
        }
    }
}
