/*
 * Sets up one bar chart as a grouped chart with three series, and later fills it with data. A
 * single shared helper keeps the chart passed to init, so init must run before setData, and
 * setData does nothing while no chart is held. setData sizes the left axis from the largest Y
 * value across all three lists and reuses existing data sets when there are any. It then groups
 * the bars from X=0, labels each group from the first list's entries and locks horizontal zoom so
 * about six groups fit on screen.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.velleno.p6slite.R;

import java.util.List;

public class PersonStatisticChartHelper {
    /**
     * Set by init and read by setData. Because the helper is shared, setData updates whichever
     * chart was passed to init last.
     */
    private BarChart mChart;

    /**
     * The holder class gives lazy creation: the JVM builds the instance, thread-safely, the first
     * time getsInstance touches this class.
     */
    private static final class SInstanceHolder {
        private static final PersonStatisticChartHelper sInstance = new PersonStatisticChartHelper();
    }

    public static PersonStatisticChartHelper getsInstance() {
        return SInstanceHolder.sInstance;
    }


    /**
     * Applies only styling and interaction settings, with no data, and returns the same chart it
     * was given. The empty description text hides the default corner label.
     */
    public BarChart init(BarChart barChart, String noDataTest) {
        mChart = barChart;
        Description description = new Description();
        description.setText("");
        mChart.setDescription(description);
        mChart.setNoDataText(noDataTest);  // 暂无数据文字
        mChart.setNoDataTextColor(Color.BLUE);
        mChart.setDrawGridBackground(false);  // 不绘制网格背景
        mChart.setDrawBorders(false);  // 不绘制边框


        // 基础交互设置
        mChart.setTouchEnabled(true);  // 启用触摸事件
        mChart.setDragEnabled(true);   // 允许拖动
        mChart.setScaleEnabled(false);  // 禁用缩放
        // Order matters: setScaleEnabled(false) clears both the X and Y scaling flags, and this
        // line turns horizontal scaling back on.
        mChart.setScaleXEnabled(true);
        mChart.setScaleYEnabled(false);
        mChart.setPinchZoom(false);       // 不启用双指缩放
        mChart.setDoubleTapToZoomEnabled(false);  // 禁用双击缩放
        mChart.setHighlightPerDragEnabled(false);  // 拖动时不高亮

        // 隐藏默认图例
        Legend legend = mChart.getLegend();
        legend.setEnabled(false);


        // 4. X轴设置（时间轴）：核心样式调整
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);  // 不绘制垂直网格线
        xAxis.setDrawAxisLine(true);    // 绘制X轴轴线
        xAxis.setAxisLineColor(Color.parseColor("#E5E5E5"));  // 轴线颜色（浅灰）
        xAxis.setGranularity(1f);

        // Centered labels work with the groupBars call in setData, so each label sits under the
        // middle of its group rather than at its left edge.
        xAxis.setCenterAxisLabels(true);  // 标签居中
        xAxis.setTextColor(Color.parseColor("#999999"));// 标签颜色（中灰）
        xAxis.setTextSize(12f);

        xAxis.setAxisMinimum(0); // 起始位置为0

        // 5. Y轴设置：核心样式调整
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);// 不绘制左侧Y轴轴线
        leftAxis.setDrawGridLines(true);  // 绘制水平网格线
        leftAxis.setGridColor(Color.parseColor("#EDEDF0"));  // 网格线颜色（浅灰）
        leftAxis.setAxisMinimum(0);  // Y轴最小值从0开始
        leftAxis.setTextColor(Color.parseColor("#999999"));  // 标签颜色
        leftAxis.setTextSize(12f);

        // 5. 隐藏右侧Y轴
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        return mChart;
    }


    public void setData(Context context,
                        List<BarEntry> areaEntries1, // 时间轴数据
                        List<BarEntry> areaEntries2,
                        List<BarEntry> areaEntries3

    ) {
        // The labels are read before the null-chart check, so context must be valid even when the
        // call then returns early.
        String label1 = context.getString(R.string.statistical_area_1);
        String label2 = context.getString(R.string.statistical_area_2);
        String label3 = context.getString(R.string.statistical_area_3);
        if (mChart == null) {
            return;
        }
        // 取三个区域数据中的最大值
        float max = getMax(areaEntries1, areaEntries2, areaEntries3);
        // Rounds the maximum up to a multiple of 10. For example, 37 gives ceil(3.7)*10 = 40, 40
        // stays 40, and 0 gives 0.
        float yAxisRange = (float) (Math.ceil(max / 10.0) * 10);
        // Empty or all-zero input would leave a zero-height axis, so the range falls back to 10.
        if (yAxisRange <= 0) {
            yAxisRange = 10;
        }
        //根据max动态设置Y轴最大值（向上取整到10的倍数）
        mChart.getAxisLeft().setAxisMaximum(yAxisRange);
        //2. 更新/创建数据（复用逻辑）
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            //更新已有数据
            BarDataSet area1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            // Indices 0 to 2 match the order in which the else branch creates the three sets, so
            // each list replaces the entries of its own series in place.
            BarDataSet area2 = (BarDataSet) mChart.getData().getDataSetByIndex(1);
            BarDataSet area3 = (BarDataSet) mChart.getData().getDataSetByIndex(2);

            area1.setEntries(areaEntries1);
            area2.setEntries(areaEntries2);
            area3.setEntries(areaEntries3);

            // Both calls are needed: the data recomputes its min and max, then the chart
            // recomputes its axes and layout from them.
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            //首次创建数据
            BarDataSet barDataSet1 = createdBarDataSet(areaEntries1, label1, context.getColor(R.color.color_today_passenger_flow));
            BarDataSet barDataSet2 = createdBarDataSet(areaEntries2, label2, context.getColor(R.color.color_yestoday_passenger_flow));
            BarDataSet barDataSet3 = createdBarDataSet(areaEntries3, label3, context.getColor(R.color.color_chart_yellow));

            BarData barData = new BarData(barDataSet1, barDataSet2, barDataSet3);
            mChart.setData(barData);
        }

        // Bar width is set on every call, and the group width below depends on it.
        mChart.getBarData().setBarWidth(0.2f);
        int entrySize = areaEntries1.size();

        // 4. 核心：按X轴索引对齐分组
        // 动态计算每组宽度（保证每组在X轴上等间距）
        final float groupWidth = mChart.getBarData().getGroupWidth(0.31f, 0.03f); // bar + space
        // X轴范围由数据个数决定
        mChart.getXAxis().setAxisMinimum(0f); // X轴起始值
        // With a group width of 1.0, the axis ends at the entry count. For example, 8 entries end
        // at X = 8.
        mChart.getXAxis().setAxisMaximum(entrySize * groupWidth + 0f); // X轴结束值（由数据个数决定）
        // Places the three bars of each index side by side inside one group width, starting at
        // X=0. It must use the same spacing values as the getGroupWidth call above.
        mChart.groupBars(0f, 0.31f, 0.03f); // 从X=0开始分组


        // 格式化X轴标签：显示对应索引条目的X值（整数）
        mChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // 四舍五入转为整数，避免浮点精度问题
                if (value < 0) {
                    return "";
                }
                // Rounds the axis value to the nearest index. Any index outside the first list
                // gives an empty label, and otherwise the label is the X value stored in that
                // entry, cut to an int.
                int round = Math.round(value);
                if (round < 0 || round >= areaEntries1.size()) {
                    return "";
                }
                return String.valueOf((int) areaEntries1.get(round).getX());
            }
        });

        int max1 = entrySize;

        // 5. 视口与显示配置（固定X轴显示6组数据）
        ViewPortHandler viewPortHandler = mChart.getViewPortHandler();
        // Setting the same minimum and maximum scale locks horizontal zoom at entryCount / 6. For
        // example, 12 entries give 2.0, so six groups show at once and the rest are reached by
        // dragging; 3 entries give 0.5.
        float maxScalseX = (float) max1 / 6f;
        viewPortHandler.setMaximumScaleX(maxScalseX);
        viewPortHandler.setMinimumScaleX(maxScalseX);

        // 6. 刷新图表
        mChart.invalidate();
    }


    /**
     * Value labels use the same color as their bars, and highlighting is off to match the
     * chart-level setting in init.
     */
    private BarDataSet createdBarDataSet(List<BarEntry> entries, String label, int color) {
        BarDataSet dataSet = new BarDataSet(entries, label);
        dataSet.setColor(color);
        dataSet.setDrawValues(true);
        dataSet.setValueTextColor(color);
        dataSet.setValueTextSize(9f);  // 字体大小
        dataSet.setHighlightEnabled(false);
        dataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Zero and negative values print no label, so empty slots show no "0". Positive
                // values are cut, not rounded: 3.9 shows as "3".
                if (value > 0) {
                    // 转换为整数,避免小数
                    return String.valueOf((int) value);
                }
                return "";
            }
        });
        return dataSet;
    }


    /**
     * Returns the largest Y value across the three lists and skips any null list. Because the scan
     * starts at 0, all-negative or empty input returns 0.
     */
    public float getMax(List<BarEntry> data1, List<BarEntry> data2, List<BarEntry> data3) {
        float max = 0f;
        if (data1 != null) {
            for (BarEntry e : data1) {
                if (e.getY() > max) {
                    max = e.getY();
                }
            }
        }

        if (data2 != null) {
            for (BarEntry e : data2) {
                if (e.getY() > max) {
                    max = e.getY();
                }
            }
        }

        if (data3 != null) {
            for (BarEntry e : data3) {
                if (e.getY() > max) {
                    max = e.getY();
                }
            }
        }
        return max;
    }


}
