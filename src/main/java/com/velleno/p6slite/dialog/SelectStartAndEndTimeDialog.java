/*
 * Lets the user pick a start and end time on two cyclic wheels of 48 half-hour slots and hands
 * both labels back through OnDialogCallback. onCreate builds the label lists in getData, which
 * also turns the preset "start-end" string into wheel positions, then sets up both wheels at those
 * positions. The wheel listeners keep the start and end fields in step with the wheels, and the
 * save button reads them as indexes into the label lists. A title set before the dialog is created
 * is stored and applied in onCreate.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.RecordWheelAdapter;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.WheelView;
import com.velleno.p6slite.view.viewinterface.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

public class SelectStartAndEndTimeDialog extends Dialog {

    private String title;
    private List<String> startTimeList = new ArrayList<>();
    private List<String> endTimeList = new ArrayList<>();
    /**
     * Half-hour slots in a day: 24 hours times 2, indexes 0 to 47.
     */
    private static final int TIME_COUNT = 48;
    private OnDialogCallback callback;

    /**
     * Wheel positions, used directly as indexes into startTimeList and endTimeList; they stay 0
     * (00:00) unless parseTime finds the preset.
     */
    private int start = 0;
    private int end = 0;
    private TextView tvTitle;
    private WheelView startTime;
    private WheelView endTime;

    private String data;

    public SelectStartAndEndTimeDialog(Context context, String data) {
        super(context);
        this.data = data;
    }

    public void setCallback(OnDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_dialog));
        setContentView(R.layout.dialog_record_plan);
        tvTitle = findViewById(R.id.tv_title);
        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.end_time);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        // Must run before the setCurrentItem calls below, since it fills the lists and sets start
        // and end from the preset string.
        getData();
        startTime.setAdapter(new RecordWheelAdapter(0, TIME_COUNT - 1, true));
        startTime.setCyclic(true);
        startTime.setVisibleItems(5);
        startTime.setCurrentItem(start);
        OnWheelChangedListener startTimeChange = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                start = newValue;
            }
        };
        startTime.addChangingListener(startTimeChange);

        endTime.setAdapter(new RecordWheelAdapter(0, TIME_COUNT - 1, true));
        endTime.setCyclic(true);
        endTime.setVisibleItems(5);
        endTime.setCurrentItem(end);
        OnWheelChangedListener endTimeChange = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                end = newValue;
            }
        };
        endTime.addChangingListener(endTimeChange);
        findViewById(R.id.tv_save_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equal positions are refused with a toast and nothing is returned. Only cancel
                // dismisses, so the dialog also stays open after a successful save.
                if (start == end) {
                    ToastUtil.showToast(getContext(), getContext().getString(R.string.record_time_error));
                    return;
                }
                if (callback != null) {
                    callback.onTimeCallback(startTimeList.get(start), endTimeList.get(end));
                }
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        int textSize = ScreenUtils.dip2px(getContext(), 20F);
        startTime.TEXT_SIZE = textSize;
        endTime.TEXT_SIZE = textSize;
    }

    private void getData() {
        // Index i maps to hour i / 2, with minute 30 when i is odd. Indexes below 20 (hours 0 to
        // 9) get a leading zero, so i = 19 gives "09:30" and i = 20 gives "10:00".
        for (int i = 0; i < TIME_COUNT; i++) {
            if (i < 20) {
                if (i % 2 == 1) {
                    startTimeList.add("0" + (i) / 2 + ":30");
                    endTimeList.add("0" + (i) / 2 + ":30");
                } else {
                    endTimeList.add("0" + (i) / 2 + ":00");
                    startTimeList.add("0" + (i) / 2 + ":00");
                }
            } else {
                if (i % 2 == 1) {
                    endTimeList.add((i) / 2 + ":30");
                    startTimeList.add((i) / 2 + ":30");
                } else {
                    endTimeList.add((i) / 2 + ":00");
                    startTimeList.add((i) / 2 + ":00");
                }
            }
        }
        parseTime(data);
    }

    /**
     * Expects "HH:mm-HH:mm", e.g. "08:00-17:30" gives start 16 and end 35. An end of "24:00" maps
     * to "00:00", index 0, because the lists stop at "23:30". A label not in the lists makes
     * indexOf return -1. An empty string, or a split that does not give two parts, leaves the
     * positions unchanged. The lists are empty until getData has run.
     */
    public void parseTime(String data) {
        if (!TextUtils.isEmpty(data)) {
            String[] split = data.split("-");
            if (split.length == 2) {
                if ("24:00".equals(split[1])) {
                    split[1] = "00:00";
                }
                start = startTimeList.indexOf(split[0]);
                end = endTimeList.indexOf(split[1]);
            }
        }
    }

    /**
     * Before onCreate tvTitle is null, so the title is only stored and applied there; afterwards
     * the view is updated at once. Returns this for chaining.
     */
    public SelectStartAndEndTimeDialog setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        this.title = title;
        return this;
    }

    public interface OnDialogCallback {

        void onTimeCallback(String start, String end);

    }

}
