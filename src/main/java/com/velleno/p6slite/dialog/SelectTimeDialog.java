/*
 * Shows hour, minute and second wheels started at a preset "HH:mm:ss" time, and on save passes the
 * picked time back through OnSelectTimeDialogCallback as a zero-padded "HH:mm:ss" string. All
 * setup happens in onCreate. The save handler reads the wheels directly, so the hour, minute and
 * second fields only carry the starting positions.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velleno.p6slite.R;
import com.velleno.p6slite.view.stringwheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class SelectTimeDialog extends Dialog {
    private WheelView wheelHour;
    private WheelView wheelMinute;
    private WheelView wheelSecond;
    private int hour;
    private int minute;
    private int second;
    private String time;

    public void setCallback(OnSelectTimeDialogCallback callback) {
        this.callback = callback;
    }

    private OnSelectTimeDialogCallback callback;

    public SelectTimeDialog(Context context, String time) {
        super(context);
        this.time = time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_time_dialog);
        wheelHour = findViewById(R.id.hour);
        wheelMinute = findViewById(R.id.minute);
        wheelSecond = findViewById(R.id.second);
        // Falls back to 00:00:00 when the preset does not split into exactly three parts on ":".
        // parseInt accepts padded parts, so "08" gives 8.
        String[] split = {"0", "0", "0"};
        if (time.split(":").length == 3) {
            split = time.split(":");
        }
        hour = Integer.parseInt(split[0]);
        minute = Integer.parseInt(split[1]);
        second = Integer.parseInt(split[2]);

        // Each label is a two-digit string, 24 for hours and 60 each for minutes and seconds, so a
        // wheel position equals the number it shows.
        List<String> hourList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourList.add("0" + i);
            } else {
                hourList.add("" + i);
            }
        }
        List<String> minuteList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minuteList.add("0" + i);
            } else {
                minuteList.add("" + i);
            }
        }
        List<String> secondList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                secondList.add("0" + i);
            } else {
                secondList.add("" + i);
            }
        }
        // Each wheel starts at the parsed number, which is also its position because labels begin
        // at 00.
        wheelHour.lists(hourList).fontSize(45).showCount(5).select(hour).build();
        wheelMinute.lists(minuteList).fontSize(45).showCount(5).select(minute).build();
        wheelSecond.lists(secondList).fontSize(45).showCount(5).select(second).build();
        Button btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selected item below 10 is zero-padded, e.g. positions 7, 5 and 30 give
                // "07:05:30". Saving does not dismiss the dialog.
                int selectItem = wheelHour.getSelectItem();
                String hour = "" + selectItem;
                if (selectItem < 10) {
                    hour = "0" + selectItem;
                }
                selectItem = wheelMinute.getSelectItem();
                String minute = "" + selectItem;
                if (selectItem < 10) {
                    minute = "0" + selectItem;
                }
                selectItem = wheelSecond.getSelectItem();
                String second = "" + selectItem;
                if (selectItem < 10) {
                    second = "0" + selectItem;
                }

                if (callback != null) {
                    callback.onTimeCallback(hour + ":" + minute + ":" + second);
                }
            }
        });
    }

    public interface OnSelectTimeDialogCallback {

        void onTimeCallback(String time);

    }
}
