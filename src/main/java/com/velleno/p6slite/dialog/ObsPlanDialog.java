/*
 * A picker for an hour range on two cyclic wheels, seeded from a text mask and reported through
 * OnDialogCallback. getData runs in onCreate before the wheels are set up, so start and end
 * already hold the mask's range when setCurrentItem is called. Each wheel's change listener writes
 * its new item index into start or end. Save checks the range and hands it to the callback; cancel
 * only dismisses.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.WheelAdapter;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.WheelView;
import com.velleno.p6slite.view.viewinterface.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

public class ObsPlanDialog extends Dialog {
    private OnDialogCallback callback;

    private WheelView startTime, endTime;
    private List<String> dstMonthList = new ArrayList<String>();
    /**
     * Hours in 0..23 taken from the wheels; end is exclusive and may become 24 on save.
     */
    private int start = 0, end = 0;
    /**
     * Read two characters per hour, so it must hold at least 47 characters or getData throws.
     */
    private String data;

    public ObsPlanDialog(Context context, String data) {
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
        setContentView(R.layout.alarm_time_dialog);
        startTime = (WheelView) findViewById(R.id.start_time);
        endTime = (WheelView) findViewById(R.id.end_time);
        getData();

        startTime.setAdapter(new WheelAdapter(0, 23, ":00"));
        startTime.setCyclic(true);
        startTime.setVisibleItems(5);
        startTime.setCurrentItem(start);
        OnWheelChangedListener s = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                start = newValue;
            }
        };
        startTime.addChangingListener(s);

        endTime.setAdapter(new WheelAdapter(0, 23, ":00"));
        endTime.setCyclic(true);
        endTime.setVisibleItems(5);
        endTime.setCurrentItem(end);
        OnWheelChangedListener e = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                end = newValue;
            }
        };
        endTime.addChangingListener(e);
        TextView textView = (TextView) findViewById(R.id.tv_save_now);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An end of 0 is read as midnight at the end of the day, e.g. start 22 with end 0
                // is saved as 22..24.
                if (end == 0) {
                    end = 24;
                }
                // Empty or reversed ranges are rejected, e.g. start 5 with end 3, or start 0 with
                // end 0 read as 24 is accepted but start 7 with end 7 is not.
                if (start >= end) {
                    ToastUtil.showToast(getContext(), getContext().getString(R.string.cloud_time_error));
                    return;
                }
                // The dialog stays open after a valid save; closing it is left to the callback's
                // owner.
                if (callback != null) {
                    callback.onTimeCallback(start, end);
                }
            }
        });
        TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        startTime.TEXT_SIZE = 50;
        endTime.TEXT_SIZE = 50;
    }

    private void getData() {
        boolean isFirst = true;
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                dstMonthList.add("0" + i + "   00");
            } else {
                dstMonthList.add(i + "   00");
            }
            // Hour i is marked when the character at 2*i is '1'; start becomes the first marked
            // hour and end the last marked hour plus one. Example: if only hours 8 and 9 are
            // marked, start is 8 and end is 10. With no mark, both stay 0.
            if (('1' == data.charAt(2 * i)) && isFirst) {
                isFirst = false;
                start = i;
                end = i + 1;
            } else if (!isFirst && ('1' == data.charAt(2 * i))) {
                end = i + 1;
            }
        }
    }

    public interface OnDialogCallback {
        void onTimeCallback(int start, int end);
    }
}
