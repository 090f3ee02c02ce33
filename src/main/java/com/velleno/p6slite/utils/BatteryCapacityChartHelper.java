/*
 * Configures an MPAndroidChart LineChart to plot battery capacity as a filled line over a fixed
 * 0–100 percent scale. The helper is a lazily created singleton that keeps one chart reference, so
 * init must run before setData, and each init call replaces the chart that later setData calls
 * draw into. setData builds a styled data set through createdLineDataSet, attaches it, sets up
 * both axes and disables zoom and drag, then resets the viewport. With seven labels the X-axis
 * shows dates for the last seven days, built by getDate. Any other label count shows plain integer
 * positions.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.velleno.p6slite.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * text describe：单例，实例初始化，及数据设置
 */
public class BatteryCapacityChartHelper {

    /**
     * Shared by every caller; created on first use by getsInstance and never cleared.
     */
    private static BatteryCapacityChartHelper sInstance = null;
    private LineChart mChart;

    /**
     * Double-checked locking means only the first call constructs the helper, and later calls
     * return the same object without taking the lock.
     */
    public static BatteryCapacityChartHelper getsInstance() {
        if (sInstance == null) {
            synchronized (BatteryCapacityChartHelper.class) {
                if (sInstance == null) {
                    sInstance = new BatteryCapacityChartHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 实例化表格
     *
     * @param context
     * @param chart
     * @return
     */
    public LineChart init(Context context, LineChart chart) {
        // Stored so setData can configure this chart later; a later init call points the shared
        // helper at a different chart.
        mChart = chart;
        Description description = new Description();
        // 描述文字设置为空
        description.setText(" ");
        chart.setDescription(description);
        // The string resource is shown, in blue, until setData supplies data.
        chart.setNoDataText(context.getString(R.string.no_data));
        chart.setNoDataTextColor(Color.BLUE);
        // 不绘制网格背景
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        // 设置图表左侧额外偏移
        chart.setExtraLeftOffset(6);
        return chart;
    }

    /**
     * 设置数据
     *
     * @param context
     * @param values
     * @param labelCount
     * @param granularity
     */
    public void setData(Context context, ArrayList<Entry> values, final int labelCount, final float granularity) {
        // 数据集名称
        String chartLabelString = context.getString(R.string.yesterday_concentration);
        // Returns without drawing when init has not run yet.
        if (mChart == null) {
            return;
        }
        // values示你要显示的数据
        // chartLabelString 底部显示的标题
        LineDataSet mLineDataSet = createdLineDataSet(context, values, chartLabelString, context.getResources().getColor(R.color.color_battery_manager));
        // 设置图例位置
        Legend mLegend = mChart.getLegend();
        mLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        mLegend.setEnabled(false);
        LineData mLineData = new LineData(mLineDataSet);
        mChart.setData(mLineData);
        // 使用软件绘制
        mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // 1). 设置是否显示X坐标轴 及 大小.颜色.
        XAxis mXAxis = mChart.getXAxis();
        mXAxis.setEnabled(true);
        mXAxis.setDrawAxisLine(true);
        // 不在背景位置绘制X轴竖向的网格线
        mXAxis.setDrawGridLines(false);
        mXAxis.setDrawLabels(true);
        // 设置X轴间隔
        mXAxis.setGranularity(granularity);
        // The X range ends at granularity × labelCount, so with granularity 24 and seven labels
        // the axis runs to 168, one tick per day.
        mXAxis.setAxisMaximum(granularity * labelCount);

        mXAxis.setLabelCount(labelCount);
        // 2). 设置 X轴的位置 (默认在上方,这里设置在下方)
        mXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 避免头尾的试图被挤压显示不完全或者没有显示，这里设置true
        mXAxis.setAvoidFirstLastClipping(true);

        // Labels only whole-number positions; fractional values give an empty label so no label
        // appears between ticks.
        mXAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Seven labels selects the week view. Tick 0 prints "0", and ticks 24 through 168
                // map to six days ago down to today. For example, value 48 gives getDate(5), the
                // date five days before now.
                if (labelCount == 7) {
                    // 只有整数刻度才显示日期
                    if (value - ((int) value) != 0) {
                        return "";
                    }
                    switch ((int) value) {
                        case 0:
                            return "" + (int) value;
                        case 24:
                            return getDate(6);
                        case 48:
                            return getDate(5);
                        case 72:
                            return getDate(4);
                        case 96:
                            return getDate(3);
                        case 120:
                            return getDate(2);
                        case 144:
                            return getDate(1);
                        case 168:
                            return getDate(0);
                        default:
                            return "";
                    }
                } else {
                    // For other label counts, whole numbers print as integers, e.g. 12.0 gives
                    // "12", and 12.5 gives an empty label.
                    if (value - ((int) value) == 0)
                        return "" + (int) value;
                    else
                        return "";
                }
            }
        });
        // 3). 设置 Y轴 左边的 坐标
        YAxis mYAxisLeft = mChart.getAxisLeft();
        // Fixes the left axis to 0–100 so values read as percentages whatever the data range is.
        mYAxisLeft.setAxisMinimum(0);
        mYAxisLeft.setAxisMaximum(100);
        mYAxisLeft.setGranularity(1);
        mYAxisLeft.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Only the five multiples of 20 are labelled; 0 and every other tick return an
                // empty string.
                if (value == 20.0f)
                    return "20%";
                if (value == 40.0f)
                    return "40%";
                if (value == 60.0f)
                    return "60%";
                if (value == 80.0f)
                    return "80%";
                if (value == 100.0f)
                    return "100%";
                return "";
            }
        });
        // 显示左 Y 轴轴线
        mYAxisLeft.setDrawAxisLine(true);
        // 不绘制零线
        mYAxisLeft.setDrawZeroLine(false);
        mYAxisLeft.setDrawGridLines(true);
        // 虚线的长度4、线之间的空格3
        mYAxisLeft.enableGridDashedLine(4, 3, 0);

        // 4). 设置 Y 轴 右边的坐标 (如果不采用Y轴右侧坐标,通过设置 false 关闭即可.)
        YAxis mYAxisRight = mChart.getAxisRight();
        // 设置Y轴右侧 坐标不显示
        mYAxisRight.setEnabled(false);
        // 设置是否可以触摸
        mChart.setTouchEnabled(true);
        // 是否可以拖拽
        mChart.setDragEnabled(false);
        // 是否可以缩放
        mChart.setScaleEnabled(false);
        // 设置X轴不可以缩放
        mChart.setScaleXEnabled(false);
        // 设置Y轴不可以缩放
        mChart.setScaleYEnabled(false);
        //是否可以缩放 仅x和y轴，如果false，x轴和y轴可以分别缩放
        mChart.setPinchZoom(false);
        // 双击放大缩小,如果设置为true，所有轴上的双击缩放是启用的，如果禁用doubletap缩放返回false。
        mChart.setDoubleTapToZoomEnabled(false);
        // 设置拖拽时是否会进行高亮显示
        mChart.setHighlightPerDragEnabled(false);
        // 高拖动减速
        mChart.setDragDecelerationEnabled(true);
        mChart.setDragDecelerationFrictionCoef(0.99f);
        mChart.notifyDataSetChanged();
        // Drops any earlier zoom, so a chart reused across setData calls starts at full view.
        mChart.fitScreen();
        // 刷新图表
        mChart.invalidate();
        // 图例设置
        Legend legend = mChart.getLegend();
        // 设置字体大小
        legend.setTextSize(12);
        // 图例形状
        legend.setForm(Legend.LegendForm.ROUND_RECT);
        legend.setFormSize(18);
        legend.setWordWrapEnabled(true);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setXEntrySpace(48);
        // 逆序显示
        legend.setInverted(true);
        // 重置缩放
        Matrix matrix = new Matrix();
        // A scale of 1 on both axes leaves an identity matrix. Passing it to refresh resets the
        // viewport transform without forcing another redraw, because the last argument is false.
        matrix.postScale(1f, 1f);
        mChart.getViewPortHandler().refresh(matrix, mChart, false);
    }

    /**
     * Steps back preDay days from the current local date and formats the result as month.day, e.g.
     * preDay 0 gives today's date.
     */
    private String getDate(int preDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -preDay);
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
        return sdf.format(calendar.getTime());
    }

    /**
     * 样式配置
     * @param context
     * @param lineValue
     * @param chartLabelString
     * @return
     */
    private LineDataSet createdLineDataSet(Context context, ArrayList<Entry> lineValue, String chartLabelString, int mColor) {
        // 数据初始化
        LineDataSet mLineDataSet = new LineDataSet(lineValue, chartLabelString);
        // 线条模式
        mLineDataSet.setMode(LineDataSet.Mode.LINEAR);
        mLineDataSet.setColor(mColor);
        mLineDataSet.setLineWidth(1.5f);
        // 是否显示线上的圆点
        mLineDataSet.setDrawCircles(false);
        // The filled area under the line uses the drawable set below when the API level allows it.
        mLineDataSet.setDrawFilled(true);
        mLineDataSet.setHighlightEnabled(false);
        // 是否在拐点处显示数据
        mLineDataSet.setDrawValues(false);
        // Point values are already hidden by setDrawValues(false); this formatter also returns an
        // empty string for any value label.
        mLineDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "" + "";
            }
        });

        // The drawable fill applies only on API 18 and above; older devices keep the default fill.
        if (Utils.getSDKInt() >= 18) {
            // fill drawable only supported on api level 18 and above
            mLineDataSet.setFillDrawable(ContextCompat.getDrawable(context, R.drawable.battery_capacity_bg));
        }
        return mLineDataSet;
    }
}
