/*
 * Shows a bottom dialog for picking a time range on two wheels and the weekdays it repeats on. The
 * list passed in holds one string per weekday. onCreate turns that list into a day bitmask with
 * initWeekday and seeds both wheels from the range of the last such day. After that, taps on the
 * day chips edit the mask and the wheels update the start and end indices. Save checks the range
 * and passes a "from~to" string to OnDialogCallback; cancel dismisses and then calls onDismiss.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.RecordTimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.calendar.CustomizeDetectionTimeWheelView;

import java.util.ArrayList;
import java.util.List;

public class CustomizeDetectionTimeRepeatDialog extends Dialog {
    /**
     * start and end are indices into dstMonthList. They are seeded from the initial range and then
     * changed by the wheel listeners.
     */
    private int start = 0;            //开始
    private int end = 0;       //终止
    private TextView tv_save_now;
    private TextView btn_cancel;
    private List<String> dstMonthList = new ArrayList<>();
    private CustomizeDetectionTimeWheelView startTime;
    private CustomizeDetectionTimeWheelView endTime;
    private OnDialogCallback callback;
    private List<String> list;
    /**
     * Bitmask of repeat days: bit 0 is Sunday, up to bit 6 for Saturday. The value 255 means every
     * day and is shown by tv_every alone.
     */
    private int weekDay = 0;
    private LinearLayout linear_weekday;
    private boolean isShowWeekday = true;
    private TextView tv_mon,tv_tues,tv_wed,tv_thur,tv_fri,tv_sat,tv_sun,tv_every;
    private TextView dialogTitle;
    private TextView weekTitle;
    /**
     * Step value passed to RecordTimeUtils.getTimeList to build the wheel items. It stays 60
     * unless the second constructor is used.
     */
    private int mInterval=60;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private boolean isShowTime=false;
    private String cancelText="";
    private String confirmText="";

    public CustomizeDetectionTimeRepeatDialog(Context context, List<String> list) {
        // From API 35 up, the dialog_bottom_full style is used; otherwise theme 0 keeps the
        // default dialog theme.
        super(context, android.os.Build.VERSION.SDK_INT >= 35 ? R.style.dialog_bottom_full : 0);
        this.list=list;
    }

    public CustomizeDetectionTimeRepeatDialog(Context context, List<String> list, int interval) {
        super(context, android.os.Build.VERSION.SDK_INT >= 35 ? R.style.dialog_bottom_full : 0);
        this.list = list;
        this.mInterval=interval;
    }

    public void setCallback(OnDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        // From API 35 up, the window stays transparent and the rounded drawable goes on the
        // content root further down. Older versions put the drawable on the window itself.
        if (android.os.Build.VERSION.SDK_INT >= 35) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        } else {
            dialogWindow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.dialog_dev_time_mode_bg));
        }
        this.setContentView(R.layout.customize_detection_time_dialog);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.BOTTOM);
        // This must follow setContentView, because the content root only exists after it.
        // BottomDialogEdgeToEdge.apply then adjusts that root for edge-to-edge display.
        if (android.os.Build.VERSION.SDK_INT >= 35) {
            ViewGroup content = findViewById(android.R.id.content);
            View root = content.getChildAt(0);
            root.setBackgroundResource(R.drawable.dialog_dev_time_mode_bg);
            BottomDialogEdgeToEdge.apply(this, root, true);
        }

        linear_weekday = (LinearLayout) findViewById(R.id.linear_weekday);

        if (isShowWeekday) linear_weekday.setVisibility(View.VISIBLE);
        else linear_weekday.setVisibility(View.GONE);

        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.end_time);
        tvStartTime=findViewById(R.id.tv_start_time);
        tvEndTime=findViewById(R.id.tv_stop_time);
        if(isShowTime){
            tvStartTime.setVisibility(View.VISIBLE);
            tvEndTime.setVisibility(View.VISIBLE);
        }else {
            tvStartTime.setVisibility(View.GONE);
            tvEndTime.setVisibility(View.GONE);
        }

        // initWeekday has to run before getSelectionIndex and showWeekDay. It fills weekDay and
        // returns the index of the last day whose range seeds both wheels.
        int weekday=initWeekday();

        dstMonthList = RecordTimeUtils.getTimeList(mInterval);

        String[] s = getSelectionIndex(list, weekday);
        // indexOf returns -1 when the parsed time is not a wheel item. Only start is clamped to 0
        // below.
        start = dstMonthList.indexOf(s[0]);
        end = dstMonthList.indexOf(s[1]);

        if (start<0){
            start = 0;
        }

        startTime.setItems(dstMonthList);
        startTime.setOffset(2);
        startTime.setSeletion(start);
        startTime.setOnWheelViewListener(new CustomizeDetectionTimeWheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // The wheel reports its index including the offset of 2 set above. Subtracting
                // that offset turns it back into a dstMonthList index.
                start = selectedIndex - 2;
            }
        });
        endTime.setItems(dstMonthList);
        endTime.setOffset(2);
        endTime.setSeletion(end);
        endTime.setOnWheelViewListener(new CustomizeDetectionTimeWheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                end = selectedIndex - 2;
            }
        });

        tv_save_now = (TextView) findViewById(R.id.tv_save_now);
        if (!TextUtils.isEmpty(confirmText)) {
            tv_save_now.setText(confirmText);
        }
        tv_save_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equal indices are rejected unless both are 0, so a 0-to-0 range passes this
                // check.
                if (start == end && start != 0) {
                    ToastUtil.showToast(getContext(), getContext().getString(R.string.record_time_error));
                } else {

                    // The start-before-end check only applies when specific days are chosen and
                    // the day row is visible. With every day or a hidden row, start after end is
                    // accepted. Save never dismisses the dialog itself; the callback receives the
                    // dialog so it can do so.
                    if ((tv_every.isSelected()==false)&&(isShowWeekday==true)){
                        if (start> end){
                            ToastUtil.showToast(getContext(), getContext().getString(R.string.cloud_time_error));
                        }else {
                            if (callback != null) {
                                String time = dstMonthList.get(start) + "~" + dstMonthList.get(end);
                                callback.onTimeCallback(CustomizeDetectionTimeRepeatDialog.this, time);
                            }
                        }
                    }else {
                        if (callback != null) {
                            String time = dstMonthList.get(start) + "~" + dstMonthList.get(end);
                            callback.onTimeCallback(CustomizeDetectionTimeRepeatDialog.this, time);
                        }
                    }

                }
            }
        });
        btn_cancel = findViewById(R.id.tv_cancel);
        if (!TextUtils.isEmpty(cancelText)) {
            btn_cancel.setText(cancelText);
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies the callback.
                dismiss();
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        dialogTitle = findViewById(R.id.tv_title);
        weekTitle = findViewById(R.id.week_title);
        tv_mon = findViewById(R.id.tv_mon);
        tv_tues = findViewById(R.id.tv_tues);
        tv_wed = findViewById(R.id.tv_wed);
        tv_thur = findViewById(R.id.tv_thur);
        tv_fri = findViewById(R.id.tv_fri);
        tv_sat = findViewById(R.id.tv_sat);
        tv_sun = findViewById(R.id.tv_sun);
        tv_every = findViewById(R.id.tv_every);
        // Needs all eight chips found above, because showWeekDay sets the selected state of each
        // one.
        showWeekDay();
        tv_sun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When every day is set, tapping a chip narrows the mask to that single day.
                // Otherwise XOR toggles that day's bit. Example: weekDay 10 (Monday and
                // Wednesday), tap Sunday gives 11, tap again gives 10. The other chips follow the
                // same pattern with bits 2 to 64.
                if(weekDay == 255){
                    weekDay = 1;
                }else{
                    weekDay = weekDay ^ 1;
                }
                showWeekDay();
            }
        });
        tv_mon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(weekDay == 255){
                    weekDay = 2;
                }else{
                    weekDay = weekDay ^ 2;
                }
                showWeekDay();
            }
        });
        tv_tues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(weekDay == 255){
                    weekDay = 4;
                }else{
                    weekDay = weekDay ^ 4;
                }
                showWeekDay();
            }
        });
        tv_wed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(weekDay == 255){
                    weekDay = 8;
                }else{
                    weekDay = weekDay ^ 8;
                }
                showWeekDay();
            }
        });
          tv_thur.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  if(weekDay == 255){
                      weekDay = 16;
                  }else{
                      weekDay = weekDay ^ 16;
                  }
                  showWeekDay();
              }
          });
          tv_fri.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  if(weekDay == 255){
                      weekDay = 32;
                  }else{
                      weekDay = weekDay ^ 32;
                  }
                  showWeekDay();
              }
          });
          tv_sat.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  if(weekDay == 255){
                      weekDay = 64;
                  }else{
                      weekDay = weekDay ^ 64;
                  }
                  showWeekDay();
              }
          });
        tv_every.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping every day while it is already selected does nothing. Leaving that mode
                // happens through a single day chip.
                if(tv_every.isSelected())return;
                weekDay = 255;
                showWeekDay();
            }
        });
    }

    /**
     * onCreate assigns startTime from the layout, so a wheel set here before the dialog is shown
     * gets replaced.
     */
    public void setStartTime(CustomizeDetectionTimeWheelView startTime) {
        this.startTime = startTime;
    }

    /**
     * onTimeCallback receives the two wheel item texts joined by "~". onDismiss is called only
     * from the cancel button.
     */
    public interface OnDialogCallback {
        void onTimeCallback(CustomizeDetectionTimeRepeatDialog dialog, String pValue);
        void onDismiss();
    }

    /**
     * The text is stored so onCreate can apply it. It is also set right away if the view already
     * exists.
     */
    public void setCancelText(String text) {
        cancelText = text;
        if (null != btn_cancel) btn_cancel.setText(text);
    }

    public void setConfirmText(String text) {
        confirmText = text;
        if (null != tv_save_now) tv_save_now.setText(text);
    }
    public void setShowTime(boolean show) {
        isShowTime = show;
        if (null != tvStartTime) tvStartTime.setVisibility(show?View.VISIBLE:View.GONE);
        if (null != tvEndTime) tvEndTime.setVisibility(show?View.VISIBLE:View.GONE);
    }

    /**
     * Sets bit i for each list index whose entry is not the fixed zero string and remembers the
     * last such index. Example: non-zero entries at 1 and 3 give weekDay 10 and return 3. If all
     * entries are zero, weekDay stays 0 and 0 is returned. All seven days (127) become 255.
     */
    private int initWeekday(){
        int time=0;
        for (int i=0;i<list.size();i++){
            if ("000000000000000000000000000000000000000000000000".equals(list.get(i))){
                continue;
            }
            weekDay |= (1<<i);
            time=i;
        }
        if (weekDay==127) weekDay=255;
        LogUtils.e("tag","weekday = "+weekDay);
        return time;
    }

    /**
     * Converts the two selected wheel texts into RecordTimeUtils' binary time string.
     */
    private String getTime(List<String> dstMonthList, int start, int end) {
        return RecordTimeUtils.getTimeBinaryStr(dstMonthList.get(start), dstMonthList.get(end));
    }

    /**
     * A null or empty list gives "00:00" for both ends. Otherwise the entry at tabIndex is parsed
     * into its two time strings.
     */
    private String[] getSelectionIndex(List<String> list, int tabIndex) {
        if (list == null || list.isEmpty())
            return new String[]{"00:00", "00:00"};

        return RecordTimeUtils.getTimeDurationStr(list.get(tabIndex));
    }

    /**
     * Only changes a view that already exists. The text is not stored, so calls made before
     * onCreate have no effect.
     */
    public void setDialogTitle(String dialogTitleText){
        if(dialogTitle != null){
            dialogTitle.setText(dialogTitleText);
        }
    }

    public void setWeekTitle(String weekTitleText){
        if(weekTitle != null){
            weekTitle.setText(weekTitleText);
        }
    }

    /**
     * The stored flag also decides whether save enforces start before end.
     */
    public void setShowWeekday(boolean isShow){
        isShowWeekday = isShow;
        if(linear_weekday != null){
            if(isShow) linear_weekday.setVisibility(View.VISIBLE);
            else linear_weekday.setVisibility(View.GONE);
        }
    }

    /**
     * All chips are cleared first so days that were turned off lose their highlight. 255 lights
     * only tv_every; any other value lights one chip per set bit 0 to 6. Example: 10 lights Monday
     * and Wednesday.
     */
    private void showWeekDay(){
        tv_mon.setSelected(false);
        tv_tues.setSelected(false);
        tv_wed.setSelected(false);
        tv_thur.setSelected(false);
        tv_fri.setSelected(false);
        tv_sat.setSelected(false);
        tv_sun.setSelected(false);
        tv_every.setSelected(false);

        if(weekDay == 255){
            tv_every.setSelected(true);
            return;
        }
        int curDay = weekDay;
        if((curDay&1) == 1){
            tv_sun.setSelected(true);
        }
        curDay = weekDay >> 1;
        if((curDay&1) == 1){
            tv_mon.setSelected(true);
        }
        curDay = weekDay >> 2;
        if((curDay&1) == 1){
            tv_tues.setSelected(true);
        }
        curDay = weekDay >> 3;
        if((curDay&1) == 1){
            tv_wed.setSelected(true);
        }
        curDay = weekDay >> 4;
        if((curDay&1) == 1){
            tv_thur.setSelected(true);
        }
        curDay = weekDay >> 5;
        if((curDay&1) == 1){
            tv_fri.setSelected(true);
        }
        curDay = weekDay >> 6;
        if((curDay&1) == 1){
            tv_sat.setSelected(true);
        }
    }
    /**
     * Builds seven entries in Sunday-to-Saturday bit order. Each entry starts as the zero string
     * and becomes the range string when the low bit is set. Shifting the weekDay parameter right
     * brings the next day into bit 0. Example: 10 fills indices 1 and 3; 255 fills all seven.
     */
    private ArrayList<String> parseTime(int start, int end, int weekDay) {
         String time = getTime(dstMonthList, start, end);
         ArrayList<String> record = new ArrayList<String>();

        for (int i = 0; i < 7; i++) {
            record.add("000000000000000000000000000000000000000000000000");
            if ((weekDay & 1) == 1) {
                record.set(i, time);
            }

            weekDay = (weekDay >> 1);
        }
        LogUtils.e("rzk", "record: " + record);
        return record;
    }
}
