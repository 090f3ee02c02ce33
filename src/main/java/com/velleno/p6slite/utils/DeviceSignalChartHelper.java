/*
 * Sets up an MPAndroidChart LineChart to plot device signal percentages for a day or a week. A
 * lazily created instance keeps the chart given to init. setData then builds one filled line,
 * fixes the axes (0-100% on the left, labelled x values at the bottom), turns off drag and zoom,
 * and redraws. init must run first, because setData returns without effect while no chart is
 * stored. In week mode the x labels treat every 24 units as one day.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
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

public class DeviceSignalChartHelper {
    private static DeviceSignalChartHelper sInstance;
    /**
     * Only one chart is held. Calling init with another chart sends later setData calls to that
     * chart.
     */
    private LineChart mChart;

    public static DeviceSignalChartHelper getsInstance() {
        if (sInstance == null) {
            synchronized (DeviceSignalChartHelper.class) {
                if (sInstance == null) {
                    sInstance = new DeviceSignalChartHelper();
                }
            }
        }
        return sInstance;
    }

    public LineChart init(Context context, LineChart chart){
        this.mChart = chart;
        Description description = new Description();
        // A single space hides the library's default description label.
        description.setText(" ");
        chart.setDescription(description);
        // 如果没有数据的时候，会显示这个textview
        chart.setNoDataText(context.getString(R.string.no_data));
        chart.setNoDataTextColor(Color.BLUE);
        // 是否绘制背景颜色。
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        chart.setExtraLeftOffset(6f);
        return chart;
    }

    public void setData(Context context, ArrayList<Entry> values, int labelCount, float xAxisValueGranularity) {
        // The title only names the data set. The legend is disabled a few lines below, and the
        // later legend calls only change its style.
        String title = context.getString(R.string.yesterday_concentration);
        if (mChart == null) return;
        LineDataSet set1 = createdLineDataSet(context, values, title, context.getResources().getColor(R.color.color_device_signal));
        // 获取此图表的图例。这个对象可以在所有图表类型上使用。
        Legend l = mChart.getLegend();
        // 设置图例水平布置
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        // 设置图例在水平方向上的位置
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        // 设置图例在垂直方向上的位置
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setEnabled(false);
        // 创建一个数据对象线
        LineData data = new LineData(set1);
        // 设置被绘制的数据
        mChart.setData(data);
        // 使用软件渲染层
        mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // x轴Api，获取x轴的这个实例可以去修改它显示的文字
        XAxis xAxis = mChart.getXAxis();
        // 设置是否启用X轴
        xAxis.setEnabled(true);
        // 是否绘制轴线
        xAxis.setDrawAxisLine(true);
        // 是否绘制网格线
        xAxis.setDrawGridLines(false);
        // 是否绘制标签
        xAxis.setDrawLabels(true);
        // 可以设置间距
        xAxis.setGranularity(xAxisValueGranularity);
        // The axis maximum is granularity times labelCount, for example 24 × 7 = 168 for a week or
        // 1 × 24 = 24 for a day. No minimum is set, so the library derives it from the data.
        xAxis.setAxisMaximum(xAxisValueGranularity * labelCount);
        xAxis.setLabelCount(labelCount);
        // 设置标签的位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // labelCount picks the mode: 7 gives week labels, and any other value gives day
                // labels. In week mode only whole multiples of 24 get text. 0 shows "0", 24 shows
                // the date six days ago, and 168 shows today. Larger multiples match no case and
                // show "".
                if (labelCount == 7) {//1星期
                    int showNum = (int) value;
                    if (value - showNum == 0 && showNum % 24 == 0) {
                        switch (showNum / 24) {
                            case 0:
                                return "" + showNum;
                            case 1:
                                return getDate(6);
                            case 2:
                                return getDate(5);
                            case 3:
                                return getDate(4);
                            case 4:
                                return getDate(3);
                            case 5:
                                return getDate(2);
                            case 6:
                                return getDate(1);
                            case 7:
                                return getDate(0);
                        }
                    }
                } else {//1天
                    // Day mode labels whole values with their number and leaves fractional
                    // positions blank.
                    int showNum = (int) value;
                    if (value - showNum == 0) {
                        return "" + showNum;
                    }
                }
                return "";
            }
        });
        // =================================================Y轴==========================================
        YAxis yAxisRight = mChart.getAxisRight();
        yAxisRight.setEnabled(false);
        YAxis yAxisLeft = mChart.getAxisLeft();
        // 设置轴线的最小值。如果设置了，轴不会根据所提供的数据自动计算最小值。
        yAxisLeft.setAxisMinimum(0);
        // The range is fixed at 0-100. Only 20, 40, 60, 80 and 100 get a percent label; 0 and
        // every other value show "".
        yAxisLeft.setAxisMaximum(100);
        yAxisLeft.setGranularity(1f);
        yAxisLeft.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value == 20f) {
                    return "20%";
                }else if(value == 40f){
                    return "40%";
                }else if(value == 60f){
                    return "60%";
                }else if(value == 80f){
                    return "80%";
                }else if(value == 100f){
                    return "100%";
                }
                return "";
            }
        });
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawZeroLine(false);
        // 用于开启和关闭y轴网格线
        yAxisLeft.setDrawGridLines(true);
        // 启用此轴的虚线网格线。
        yAxisLeft.enableGridDashedLine(4, 3, 0);

        // ===================================================一些样式设置==============================
        // 启用/禁用所有手势触摸
        mChart.setTouchEnabled(true);
        // 启用/禁用拖动（平移）的图表。
        mChart.setDragEnabled(false);
        // 启用/禁用缩放的所有方向（在x轴和y轴上）的图表。
        mChart.setScaleEnabled(false);
        // 启用/禁用x轴缩放。
        mChart.setScaleXEnabled(false);

        // Touch stays enabled, but with drag and every kind of scaling off, gestures cannot pan or
        // zoom the chart.
        mChart.setScaleYEnabled(false);
        // 设置是否应同时缩放x轴和y轴（两指缩放）。
        mChart.setPinchZoom(false);
        mChart.setDoubleTapToZoomEnabled(false);
        // 启用/禁用拖拽时的高亮指示。
        mChart.setHighlightPerDragEnabled(false);
        // 设置是否要在拖拽之后绘制惯性拖动阻力
        mChart.setDragDecelerationEnabled(true);
        // 拖动效果的减速阻力
        mChart.setDragDecelerationFrictionCoef(0.99f);
        // ===================================================一些样式设置end==============================
        // 告诉图表数据改变了
        mChart.notifyDataSetChanged();
        // fitScreen resets any zoom before the chart is redrawn with the new data.
        mChart.fitScreen();
        mChart.invalidate();
        Legend legend = mChart.getLegend();
        // 设置字体大小
        legend.setTextSize(12);
        // 设置图例形状
        legend.setForm(Legend.LegendForm.ROUND_RECT);
        // 设置图例形状的大小
        legend.setFormSize(18f);
        // 设置是否在水平模式下换行
        legend.setWordWrapEnabled(true);
        // 设置图例在水平方向上的位置
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        // 设置在相邻的图例条目X轴之间的空间。
        legend.setXEntrySpace(48f);
        // 反转图例的绘制方向
        legend.setInverted(true);

        // postScale(1, 1) on a new Matrix leaves it as the identity, so refresh returns the
        // viewport to no zoom or pan.
        Matrix mMatrix = new Matrix();
        float sScaleX = 1f;
        float sScaleY = 1f;
        mMatrix.postScale(sScaleX, sScaleY);
        mChart.getViewPortHandler().refresh(mMatrix, mChart, false);
    }

    private String getDate(int i) {
        // Returns the date i days before now as month.day, formatted in the default locale.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -i);
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
        return sdf.format(calendar.getTime());
    }

    /**
     * 创建一条折线数据集
     */
    private LineDataSet createdLineDataSet(Context context, ArrayList<Entry> values, String name, int color) {
        // 一个LineDataSet相当于图上的一条线
        LineDataSet set = new LineDataSet(values, name);
        // 设置数据模式 LINEAR CUBIC_BEZIER HORIZONTAL_BEZIER STEPPED
        set.setMode(LineDataSet.Mode.LINEAR);
        // 设置线条的颜色
        set.setColor(color);
        // 设置线条的宽度。最大10F，最小0.2F。
        set.setLineWidth(1.5f);
        // 是否在每个数据点上绘制圆（圆）。
        set.setDrawCircles(false);
        // 设置 填充
        set.setDrawFilled(true);
        // 设置为true以启用突出显示，即被点击时，是否显示有十字坐标线
        set.setHighlightEnabled(false);
        // 不显示图表上的值
        set.setDrawValues(false);
        // Every value label is blank, in addition to setDrawValues(false).
        set.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });

        if (Utils.getSDKInt() >= 18) {
            // fill drawable only supported on api level 18 and above
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.device_signal_bg);
            // The fill image is set only when this check passes; otherwise the filled area has no
            // drawable.
            set.setFillDrawable(drawable);
        }
        return set;
    }
}
