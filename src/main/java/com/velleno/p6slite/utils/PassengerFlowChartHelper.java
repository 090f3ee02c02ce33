/*
 * Singleton helper that sets up an MPAndroidChart LineChart and fills it with two series of
 * entries, today's and yesterday's. init must run first to bind the chart, and setData returns
 * early without it. The first setData builds both data sets, both axes, the touch behaviour and a
 * threefold horizontal zoom. Later calls only swap new values into the existing data sets and
 * reset the left-axis ceiling. getMax supplies the largest y value, which setData rounds up to a
 * tidy axis maximum.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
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

public class PassengerFlowChartHelper {
    /**
     * Chart bound by init and read by every later setData call; null until init runs.
     */
    private LineChart mChart;
    private static PassengerFlowChartHelper sInstance;

    /**
     * The first call creates the shared instance and every later call returns that same object, so
     * all callers share one bound chart.
     */
    public static PassengerFlowChartHelper getsInstance() {
        if (sInstance == null) {
            synchronized (ChartHelper.class) {
                if (sInstance == null) {
                    sInstance = new PassengerFlowChartHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Stores the view for setData and applies fixed appearance settings; the single-space
     * description blanks the default description label. Returns the same view it was given.
     */
    public LineChart init(LineChart mChartView, String noDataText) {
        mChart = mChartView;
        Description description = new Description();
        description.setText(" ");
        mChartView.setDescription(description);
        mChartView.setNoDataText(noDataText);
        mChartView.setNoDataTextColor(Color.BLUE);
        mChartView.setDrawGridBackground(false);
        mChartView.setDrawBorders(false);
        return mChartView;
    }

    public void setData(final Context context, ArrayList<Entry> today, ArrayList<Entry> yestoday) {
        //设置数据
        final String todayPassengerFlow = context.getString(R.string.today_passenger_flow);
        String yestodayPassengerFlow = context.getString(R.string.yestoday_passenger_flow);
        // Without a prior init there is no chart, so the call ends here, though both strings above
        // have already been looked up.
        if(mChart == null)return;

        // Rounds the peak up to an axis ceiling: 30 becomes 50, 80 becomes 100, 230 becomes 500,
        // and 730 becomes 1000 (730 / 500 truncates to 1, and (1 + 1) * 500 is 1000). An exact
        // multiple of 500, such as 1000, is kept as it is.
        float _max = getMax(today, yestoday);
        if (_max <= 50) {
            _max = 50;
        } else if (_max <= 100) {
            _max = 100;
        } else if (_max % 500 > 0) {
            int _times = (int) (_max / 500);
            _max = (_times + 1) * 500;
        }

        Log.e("_max", "" + _max);

        // Once data exists, only the values and the y ceiling are refreshed. Index 1 is today and
        // index 0 is yesterday, which matches the order the sets are added below.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            mChart.getAxisLeft().setAxisMaximum(_max);
            ((LineDataSet) mChart.getData().getDataSetByIndex(1)).setValues(today);
            ((LineDataSet) mChart.getData().getDataSetByIndex(0)).setValues(yestoday);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.postInvalidate();
            return;
        }
        int todayColor = context.getResources().getColor(R.color.color_today_passenger_flow);
        int yestodayColor = context.getResources().getColor(R.color.color_yestoday_passenger_flow);

        LineDataSet todaySet = createdLineDataSet(context, today, todayPassengerFlow, todayColor);
        LineDataSet yestodaySet = createdLineDataSet(context, yestoday, yestodayPassengerFlow, yestodayColor);

        mChart.getLegend().setEnabled(false);

        // Yesterday is added first, so it sits at index 0 and is drawn beneath today. The update
        // branch depends on this order.
        ArrayList<ILineDataSet> dataSet = new ArrayList<>();
        dataSet.add(yestodaySet);
        dataSet.add(todaySet);

        LineData data = new LineData(dataSet);
        mChart.setData(data);
        mChart.invalidate();
        XAxis xAxis = mChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setGranularity(1f);
        // With granularity 1, ticks fall on whole x values. The extra half step keeps a point at x
        // = 23 from sitting on the right edge.
        xAxis.setAxisMaximum(23.5f);
        xAxis.setLabelCount(8);
        xAxis.setTextSize(12f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String s = "";
                int _intValue = (int) value;

                // Only whole values get a label. 0 shows blank, 5 shows "05", 14 shows "14", and a
                // fractional value such as 2.5 shows "".
                if (value - _intValue == 0) {
                    if (_intValue == 0) {
                        s = "";
                    } else if (value < 10 && _intValue != 0) {
                        s = "0" + _intValue;
                    } else {
                        s = _intValue + "";
                    }
                }

                return s;
            }
        });

        mChart.getAxisRight().setEnabled(false);
        YAxis yAxisLeft = mChart.getAxisLeft();
        yAxisLeft.setAxisMinimum(0);
        yAxisLeft.setGranularity(1f);
        yAxisLeft.setLabelCount(5);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setTextSize(12f);
        yAxisLeft.setAxisMaximum(_max);
        yAxisLeft.setDrawZeroLine(false);

        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(false);
        mChart.setScaleXEnabled(false);
        mChart.setScaleYEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setHighlightPerDragEnabled(false);
        mChart.setDragDecelerationEnabled(true);
        mChart.setDragDecelerationFrictionCoef(0.99f);


        // Scales x by 3 so that about a third of the range is visible at once. Zooming is disabled
        // above, so dragging is the only way to scroll across the rest.
        Matrix matrix = new Matrix();
        matrix.postScale(3f, 1f);
        mChart.getViewPortHandler().refresh(matrix, mChart, false);

        mChart.getData().notifyDataChanged();
        mChart.notifyDataSetChanged();
        mChart.postInvalidate();
    }

    /**
     * Merges both lists and sorts them in descending order by y, then returns the first y. A null
     * list throws on addAll.
     */
    public float getMax(ArrayList<Entry> today, ArrayList<Entry> yestoday) {
        float _max = 0;
        ArrayList<Entry> _dataList = new ArrayList<>();
        _dataList.addAll(today);
        _dataList.addAll(yestoday);

        // Pairwise swap sort: for each i, any later entry with a larger y is swapped into position
        // i. An entry at i that is null is never swapped.
        for (int i = 0; i < _dataList.size() - 1; i++) {//降序排序
            for (int j = i + 1; j < _dataList.size(); j++) {
                if (_dataList.get(i) != null && _dataList.get(i).getY() < _dataList.get(j).getY()) {//交换两数的位置
                    Entry _temp = _dataList.get(i);
                    _dataList.set(i, _dataList.get(j));
                    _dataList.set(j, _temp);
                }
            }
        }
        // If both lists are empty, get(0) throws IndexOutOfBoundsException.
        _max = _dataList.get(0).getY();
        return _max;
    }

    private LineDataSet createdLineDataSet(Context context, ArrayList<Entry> data, String legdName, int color) {
        LineDataSet lineDataSet = new LineDataSet(data, legdName);
        lineDataSet.setColor(color);
        lineDataSet.setCircleColor(color);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setCircleRadius(3f);
        lineDataSet.enableDashedHighlightLine(5f, 5f, 0f);
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setValueTextSize(9f);
        lineDataSet.setValueTextColor(color);
        lineDataSet.setDrawValues(true);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setMode(LineDataSet.Mode.LINEAR);
        lineDataSet.setDrawFilled(false);
        // Point labels truncate toward zero, so 12.7 is shown as "12".
        lineDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler handler) {
                return "" + (int) value;
            }
        });

        return lineDataSet;
    }
}
