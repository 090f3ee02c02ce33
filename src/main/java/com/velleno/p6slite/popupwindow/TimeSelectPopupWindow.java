/*
 * Popup with two number wheels, 0–23 and 0–59, that edits a time given as "h:m" and returns the
 * chosen pair joined by a colon. isStart only picks the title text. initData parses the incoming
 * time and presets both wheels, and the wheel listeners then keep start and end up to date.
 * Confirm dismisses and passes the result to the callback; cancel just dismisses.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.view.calendar.WheelView;

import java.util.ArrayList;
import java.util.List;

public class TimeSelectPopupWindow extends BasePopupWindow {

    private WheelView startTime;
    private WheelView endTime;
    private TextView tv_cancel;
    private TextView tv_confirm;
    private TextView tv_title;
    private String time;
    /**
     * Hour value parsed from time and updated by the first wheel.
     */
    private int start = 0;
    /**
     * Minute value parsed from time and updated by the second wheel.
     */
    private int end = 0;
    private OnSelectTimeCallback callback;
    private boolean isStart;

    public TimeSelectPopupWindow(Context context,boolean isStart, View anchor,String time) {
        super(context, anchor);
        this.time = time;
        this.isStart = isStart;
    }

    public void setCallback(OnSelectTimeCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);
        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.end_time);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_confirm = findViewById(R.id.tv_save_now);
        tv_title = findViewById(R.id.tv_title);

        if (isStart){
            tv_title.setText(mContext.getString(R.string.set_open_light_title));
        }else{
            tv_title.setText(mContext.getString(R.string.set_close_light_title));
        }

        // Needs a colon with an integer on each side. Otherwise parsing throws here. For example,
        // "08:30" gives start 8 and end 30.
        String[] split = time.split(":");
        start = Integer.parseInt(split[0]);
        end = Integer.parseInt(split[1]);


        startTime.setItems(getTimeList(24));
        startTime.setOffset(1);
        // Selection takes the raw value. The listeners below subtract the offset of 1 set above,
        // so an index of 8 becomes 8 - 1 = 7.
        startTime.setSeletion(start);
        startTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                start = selectedIndex - 1;
            }
        });

        endTime.setItems(getTimeList(60));
        endTime.setOffset(1);
        endTime.setSeletion(end);
        endTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                end = selectedIndex - 1;
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                if (callback != null) {
                    // Values are joined without zero padding. If the user confirms "08:05" without
                    // scrolling, the result is "8:5".
                    callback.onSelectTime(start + ":" + end);
                }
            }
        });

    }

    /**
     * Returns the strings "0" through timeInterval - 1; zero or a negative count gives an empty
     * list.
     */
    public static List<String> getTimeList(int timeInterval) {
        List<String> listShow = new ArrayList<>();
        for (int i = 0; i < timeInterval; i++) {
            listShow.add(i + "");
        }
        return listShow;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_time_select;
    }

    public interface OnSelectTimeCallback {
        void onSelectTime(String time);
    }
}
