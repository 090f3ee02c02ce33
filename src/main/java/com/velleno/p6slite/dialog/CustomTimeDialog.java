/*
 * Shows a dialog with two wheels for picking a start and an end time from the list that
 * RecordTimeUtils builds for the interval given at construction. Each wheel's listener turns the
 * wheel position into a list index and stores it in start or end. Save checks that pair, refills
 * the caller's list with the two chosen strings and passes it to the callback. Cancel closes the
 * dialog and reports that through the same callback.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.RecordTimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.calendar.WheelView;

import java.util.ArrayList;
import java.util.List;

public class CustomTimeDialog extends Dialog {
    private WheelView startTime;
    private WheelView endTime;
    /**
     * Index into dstMonthList for the start wheel, kept across selections and used as the initial
     * selection when the view is built; 0 picks the first entry.
     */
    private int start = 0;
    private int end = 0;
    private TextView tvStartTime, tvEndTime;
    private OnDialogCallback callback;
    /**
     * Stored so that setShowTime may be called before onCreate, when the label views do not exist
     * yet.
     */
    private boolean isShowTime = true;
    private List<String> dstMonthList = new ArrayList<>();
    /**
     * The list passed in by the caller is reused: Save clears it and fills it in place, so the
     * caller's own reference sees the result.
     */
    private List<String> customTimeList;
    private final int mInterval;

    public CustomTimeDialog(Context context, List<String> customTimeList, int interval) {
        super(context);
        this.customTimeList = customTimeList;
        this.mInterval = interval;
    }

    public void setCallback(OnDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_dialog));
        setContentView(R.layout.custom_time_dialog);

        this.startTime = findViewById(R.id.start_time);
        this.endTime = findViewById(R.id.end_time);
        this.tvStartTime = findViewById(R.id.tv_start_time);
        this.tvEndTime = findViewById(R.id.tv_stop_time);

        // Applies the flag stored by any earlier setShowTime call, because that call could not
        // reach the views before they were inflated.
        if (isShowTime) {
            tvStartTime.setVisibility(View.VISIBLE);
            tvEndTime.setVisibility(View.VISIBLE);
        } else {
            tvStartTime.setVisibility(View.GONE);
            tvEndTime.setVisibility(View.GONE);
        }

        dstMonthList = RecordTimeUtils.getTimeList(mInterval);

        startTime.setItems(dstMonthList);
        // With an offset of 1, the listener subtracts 1 from selectedIndex to get back a list
        // index, for example selectedIndex 3 gives start 2.
        startTime.setOffset(1);
        startTime.setSeletion(start);
        startTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                start = selectedIndex - 1;
            }
        });

        endTime.setItems(dstMonthList);
        endTime.setOffset(1);
        endTime.setSeletion(end);
        endTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                end = selectedIndex - 1;
            }
        });

        findViewById(R.id.tv_save_now).setOnClickListener(v -> {
            // Equal non-zero picks are refused, for example start 2 and end 2 shows a toast and
            // returns; start 0 and end 0 still passes and adds the first entry twice.
            if (start == end && start != 0) {
                ToastUtil.showToast(getContext(), getContext().getString(R.string.record_time_error));
                return;
            }

            if (customTimeList == null) {
                customTimeList = new java.util.ArrayList<>();
            } else {
                customTimeList.clear();
            }
            customTimeList.add(dstMonthList.get(start));
            customTimeList.add(dstMonthList.get(end));

            // Save does not dismiss the dialog, so closing it after a valid choice is up to the
            // callback.
            if (callback != null) {
                callback.onTimeCallback(this, customTimeList);
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            // Dismisses before notifying, so onDismiss runs after the dialog is already closing.
            dismiss();
            if (callback != null) {
                callback.onDismiss();
            }
        });
    }

    public void setStartTime(WheelView startTime) {
        this.startTime = startTime;
    }

    /**
     * Works before or after onCreate: the flag is always stored, and the views are updated only
     * once they exist.
     */
    public void setShowTime(boolean showTime) {
        isShowTime = showTime;
        if (tvStartTime != null) {
            tvStartTime.setVisibility(isShowTime ? View.VISIBLE : View.GONE);
        }
        if (tvEndTime != null) {
            tvEndTime.setVisibility(isShowTime ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnDialogCallback {
        void onTimeCallback(CustomTimeDialog dialog, List<String> customTimeList);

        void onDismiss();
    }
}
