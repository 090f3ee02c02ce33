/*
 * Configures one shared MPAndroidChart line chart to compare today's and yesterday's readings on a
 * 24-hour x axis. The singleton remembers the chart passed to init, and setData depends on that
 * call: without it setData returns without drawing. The first setData call builds both data sets,
 * the legend, both axes, the touch behaviour and a threefold horizontal zoom. Later calls only
 * swap the entries inside the existing data sets, so that one-time setup is kept.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;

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
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.velleno.p6slite.R;

import java.util.ArrayList;

public final class ChartHelper {
    /**
     * Created lazily by getsInstance and shared by every caller, so it holds whichever chart init
     * received last.
     */
    private static ChartHelper sInstance;

    private LineChart mChart;

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static ChartHelper getsInstance() {
        if (sInstance == null) {
            synchronized (ChartHelper.class) {
                if (sInstance == null) {
                    sInstance = new ChartHelper();
                }
            }
        }

        return sInstance;
    }

    /**
     * Stores the chart for setData and applies the no-data look, then returns the same chart so
     * the call can be chained. A single-space description hides the library's default description
     * label.
     */
    public LineChart init(LineChart mChart) {
        this.mChart = mChart;
        Description description = new Description();
        description.setText(" ");
        mChart.setDescription(description);
        mChart.setNoDataText("没有数据熬");
        mChart.setNoDataTextColor(Color.BLUE);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBorders(false);
        return mChart;
    }

    /**
     * 24时制的数据
     */
    public void setData(Context context, ArrayList<Entry> fValues, ArrayList<Entry> dValues) {
        // fValues become the today series and dValues the yesterday series.
        String today = context.getString(R.string.today_concentration);
        String yesterday = context.getString(R.string.yesterday_concentration);
        // Without a prior init there is no chart to draw into, so nothing is drawn.
        if (mChart == null) {
            return;
        }

        // Existing data means setData has run before, so only the entries are replaced. They are
        // looked up by index, which relies on the order (0 yesterday, 1 today) fixed in the else
        // branch.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            // 数据集顺序为：0 昨天，1 今天
            ((LineDataSet) mChart.getData().getDataSetByIndex(0)).setValues(dValues);
            ((LineDataSet) mChart.getData().getDataSetByIndex(1)).setValues(fValues);

            // notifyDataChanged recomputes the data's min and max from the new entries.
            // notifyDataSetChanged then makes the chart recompute its axes and layout from them.
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            LineDataSet todaySet = createdLineDataSet(context, fValues, today, context.getResources().getColor(R.color.toolbar_view_landscape_bg));
            LineDataSet yesterDaySet = createdLineDataSet(context, dValues, yesterday, context.getResources().getColor(R.color.color_air));
            //set the Legend

            Legend l = mChart.getLegend();
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            // Yesterday is added first so it gets index 0, matching the index-based update above.
            // Reordering these adds would make later updates swap the two series.
            dataSets.add(yesterDaySet);
            dataSets.add(todaySet);

            LineData data = new LineData(dataSets);
            //Set the data
            mChart.setData(data);

            //need to call this method to redraw the charts;
            mChart.invalidate();

            /**** X-axis ****/

            XAxis xAxis = mChart.getXAxis();
            xAxis.setEnabled(true);
            xAxis.setDrawAxisLine(true);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawLabels(true);

            xAxis.setGranularity(1f);


            // Ending at 23.5 leaves half an hour of space after the 23 point. Eight labels over
            // roughly 24 hours puts a label about every three hours.
            xAxis.setAxisMaximum(23.5f);
            xAxis.setLabelCount(8);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.enableAxisLineDashedLine(10f, 10f, 0f);
            xAxis.enableGridDashedLine(10f, 10f, 0f);

            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Whole values become hour labels: 7.0 gives "07", 12.0 gives "12", and 0
                    // stays "0" because kValue != 0 keeps it from being padded. A fractional value
                    // such as 7.5 gives an empty label.
                    int kValue = (int) value;
                    if (value - kValue == 0) {
                        if (value < 10f && kValue != 0) {
                            return "0" + kValue;
                        }

                        return kValue + "";
                    }

                    return "";
                }
            });

            mChart.getAxisRight().setEnabled(false);

            //y AXis
            YAxis leftAxis = mChart.getAxisLeft();
            // A range of 0 to 4.5 with step 1 puts ticks at 0, 1, 2, 3 and 4, and the extra half
            // step leaves room above level 4.
            leftAxis.setAxisMinimum(0f);
            leftAxis.setAxisMaximum(4.5f);
            leftAxis.setGranularity(1f);
            leftAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Ticks 1 to 4 map to the four pollution-level strings in rising order, while
                    // 0 and any other value get no label. Exact float comparison works because
                    // granularity 1 keeps the ticks on whole numbers.
                    if (value == 1f) {
                        return context.getString(R.string.clean_pollution);
                    }

                    if (value == 2f) {
                        return context.getString(R.string.light_pollution);
                    }
                    if (value == 3f) {
                        return context.getString(R.string.moderate_pollution);
                    }
                    if (value == 4f) {
                        return context.getString(R.string.severe_pollution);
                    }
                    return "";
                }
            });
            leftAxis.enableGridDashedLine(10f, 10f, 0f);
            leftAxis.enableAxisLineDashedLine(10f, 10f, 0f);
            leftAxis.setDrawZeroLine(false);

            /** 各种操作处理**/

            mChart.setTouchEnabled(true);
            mChart.setDragEnabled(true);
            mChart.setScaleEnabled(false);
            mChart.setScaleXEnabled(false);
            mChart.setScaleYEnabled(false);
            mChart.setPinchZoom(false);

            mChart.setDoubleTapToZoomEnabled(false);
            // With highlighting off, both here and on each data set, drags scroll the chart
            // instead of moving a highlight.
            mChart.setHighlightPerDragEnabled(false);

            mChart.setDragDecelerationEnabled(true);
            // A coefficient this close to 1 lets a fling keep scrolling for a long time before it
            // stops.
            mChart.setDragDecelerationFrictionCoef(0.99f);


            Legend legend = mChart.getLegend();

            legend.setTextSize(12f);
            legend.setForm(Legend.LegendForm.ROUND_RECT);
            legend.setFormSize(18f);

            legend.setWordWrapEnabled(true);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
            legend.setXEntrySpace(48f);
            legend.setInverted(true);
            // Scaling x by 3 shows about a third of the range at once, roughly eight hours, and
            // dragging reaches the rest. The false argument stops refresh from invalidating the
            // chart again.
            Matrix matrix = new Matrix();
            matrix.postScale(3 , 1f );//设置横轴放大3倍
            mChart.getViewPortHandler().refresh(matrix,mChart,false);

        }
    }

    /**
     * Builds one series in the shared style: a 2-unit line with no circles, no fill, straight
     * segments and no highlight. Its value formatter returns an empty string, so no numbers are
     * printed above the points.
     */
    private LineDataSet createdLineDataSet(Context context, ArrayList<Entry> yVals, String
            label, int color) {
        LineDataSet leftLineDataSet = new LineDataSet(yVals, label);
        leftLineDataSet.setColor(color);
        leftLineDataSet.setCircleColor(color);
        leftLineDataSet.setLineWidth(2f);
        leftLineDataSet.setCircleRadius(3f);
        leftLineDataSet.enableDashedHighlightLine(5f, 5f, 0f);
        leftLineDataSet.setHighlightEnabled(false);
        leftLineDataSet.setDrawCircles(false);
        leftLineDataSet.setMode(LineDataSet.Mode.LINEAR);
        leftLineDataSet.setDrawFilled(false);
        leftLineDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });
        return leftLineDataSet;
    }
}
