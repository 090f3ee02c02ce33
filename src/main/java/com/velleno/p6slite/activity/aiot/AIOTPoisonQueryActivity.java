/*
 * Shows the harmful-gas level passed in by the previous screen and charts today's and yesterday's
 * readings. getData turns each history string into chart points, one per character, cutting
 * today's series at the current hour and yesterday's at hour 23. Both series then go to the shared
 * ChartHelper.
 */
package com.velleno.p6slite.activity.aiot;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.utils.ChartHelper;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.ArrayList;

public class AIOTPoisonQueryActivity extends BaseActivity {

    private LineChart lineChart;
    private ChartHelper mChartHelper;
    private TextView tvUpdateTime;
    private TextView tvTime;
    private TextView tvType;
    private ImageView imgAir;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_a_i_o_t_poison_query;
    }

    @Override
    public void setUpView() {
        hideCommonTitle();
        lineChart = findViewById(R.id.line_chart);
        tvUpdateTime = findViewById(R.id.tv_update_time);
        tvTime = findViewById(R.id.tv_time);
        tvType = findViewById(R.id.tv_type);
        imgAir = findViewById(R.id.img_air);

        mChartHelper = ChartHelper.getsInstance();
        mChartHelper.init(lineChart);

        // The update-time and date labels come from the phone's clock when the screen opens, not
        // from the data.
        tvUpdateTime.setText(getString(R.string.update_form_time) + TimeUtils.getCurrentRecordTimeStr());
        tvTime.setText(TimeUtils.getCurDay());
        int air_type = getIntent().getIntExtra("air_type", 0);
        updateUI(air_type);
        String today = getIntent().getStringExtra("today");
        String yesterday = getIntent().getStringExtra("yesterday");
        // Today's series stops at the current hour: at 9 o'clock, indices 0 to 9 give ten points.
        // Yesterday's series keeps up to 24 points, indices 0 to 23.
        ArrayList<Entry> todayEntryList = getData(today,TimeUtils.getCurrentHour());
        ArrayList<Entry> yesterdayEntryList = getData(yesterday, 23);
        // When either series is empty, today's series gets a single point at (0, 0) so the chart
        // still has data to draw.
        if (yesterdayEntryList == null || yesterdayEntryList.size() == 0 ||
                todayEntryList == null || todayEntryList.size() == 0) {
            todayEntryList.add(new Entry(0f,0f));
        }
        mChartHelper.setData(this, todayEntryList, yesterdayEntryList);
    }

    public void updateUI(int airType) {
        // Levels 0 to 3 pick the icon, label and colour; any other value keeps the layout's
        // defaults.
        switch (airType) {
            case 0:
                imgAir.setImageDrawable(getResources().getDrawable(R.drawable.air_clean));
                tvType.setText(getString(R.string.clean_pollution));
                tvType.setTextColor(getResources().getColor(R.color.color_air_clear));
                tvTime.setTextColor(getResources().getColor(R.color.color_air_clear));
                break;
            case 1:
                imgAir.setImageDrawable(getResources().getDrawable(R.drawable.air_light));
                tvType.setText(getString(R.string.light_pollution));
                tvType.setTextColor(getResources().getColor(R.color.color_air_light));
                tvTime.setTextColor(getResources().getColor(R.color.color_air_light));
                break;
            case 2:
                imgAir.setImageDrawable(getResources().getDrawable(R.drawable.air_moderate));
                tvType.setText(getString(R.string.moderate_pollution));
                tvType.setTextColor(getResources().getColor(R.color.color_air_moderate));
                tvTime.setTextColor(getResources().getColor(R.color.color_air_moderate));
                break;
            case 3:
                imgAir.setImageDrawable(getResources().getDrawable(R.drawable.air_heavy));
                tvType.setText(getString(R.string.severe_pollution));
                tvType.setTextColor(getResources().getColor(R.color.color_air_severe));
                tvTime.setTextColor(getResources().getColor(R.color.color_air_severe));
                break;
        }
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AIOTPoisonQueryActivity.this.finish();
            }
        });
    }

    /**
     * Reads at most maxSize + 1 characters and stops earlier at the end of the string; an empty
     * string gives an empty list.
     */
    private ArrayList<Entry> getData(String source, int maxSize) {
        ArrayList<Entry> res = new ArrayList<>();
        int maxLen = source.length() - 1;
        int len = Math.min(maxLen, maxSize);
        for (int i=0; i<=len; i++) {
            // The character's code minus 47 becomes the y value: '2' (code 50) gives 3, and '0'
            // gives 1. The x value is the character's index.
            int current = source.charAt(i);
            res.add(new Entry(i, (current - 47) + 0f));
        }
        return res;
    }
}
