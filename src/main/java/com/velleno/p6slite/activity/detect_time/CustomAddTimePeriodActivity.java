/*
 * Collects one new time period (start, end and repeat days) through pop-up wheel and weekday
 * pickers, then returns the whole slot table to the caller. Existing slots arrive as the "header"
 * and "list" parcelable extras. On save they are joined with the new slot, padded to 16 entries
 * and sent back as "beanList" with RESULT_OK. Times come from hour and half-hour arrays, and
 * repeat days live in a seven-character week string with one '0' or '1' per day, starting at
 * Sunday. isLowPower, read from "LowPower", decides which slots end up enabled.
 */
package com.velleno.p6slite.activity.detect_time;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.view.StringWheelAdapter;
import com.velleno.p6slite.view.WheelView;
import com.velleno.p6slite.view.component.ArrowView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CustomAddTimePeriodActivity extends CanBackByBaseActivity {

    public final static String TAG = CustomAddTimePeriodActivity.class.getName();

    /**
     * Passed to showTimeWindow to choose whether the wheels set startTime or endTime.
     */
    public static final int TYPE_START = 1;
    public static final int TYPE_END = 2;
    protected String mDid;

    protected ArrowView arrow_start_time, arrow_end_time, arrow_repeat;
    protected TextView tv_save;


    protected AlarmTimeViewModel viewModel;
    protected PopupWindow mWindow;
    /**
     * startTime and endTime stay null until they are picked. An all-zero week means no day is
     * chosen, and saving refuses it.
     */
    protected String startTime, endTime, week = "0000000";
    /**
     * Both lists are replaced in setUpView by the intent extras.
     */
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> list = new ArrayList<>(), header = new ArrayList<>();
    protected final String[] hours = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
    /**
     * Only whole and half hours can be picked, so every time has the form "HH:00" or "HH:30".
     */
    protected final String[] minutes = {"00", "30"};
    public boolean isLowPower = false;


    protected boolean isWhiteToolbar = false;

    @Override
    protected String[] getActions() {
        String[] actions = AlarmTimeViewModel.ACTION;
        return actions;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_add_time;
    }

    protected void initTitle() {
        // White-toolbar mode removes the status bar view and uses ImmersionBar to make the bar
        // white with dark text and icons.
        isWhiteToolbar = getIntent().getBooleanExtra("WhiteToolbar", false);
        if (isWhiteToolbar) {
            setLeftImage(R.mipmap.push_left_back);
            decorViewGroup.removeView(statusBarView);
            ImmersionBar.with(CustomAddTimePeriodActivity.this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
            commonTitle.setBackground(R.color.white);
            setCommonTitle(getResources().getString(R.string.build_new_time), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        } else {
            setCommonTitle(R.string.build_new_time);
        }

    }

    @Override
    public void setUpView() {
        //init view
        initTitle();
        arrow_start_time = findViewById(R.id.arrow_start_time);
        arrow_end_time = findViewById(R.id.arrow_end_time);
        arrow_repeat = findViewById(R.id.arrow_repeat);
        tv_save = findViewById(R.id.tv_save);
        //init data
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(AlarmTimeViewModel.class);
        mDid = getIntent().getStringExtra("did");
        header = getIntent().getParcelableArrayListExtra("header");
        list = getIntent().getParcelableArrayListExtra("list");
        isLowPower = getIntent().getBooleanExtra("LowPower",false);
        Log.i(TAG, "header:" + header);
        Log.i(TAG, "list:" + list);

    }

    @Override
    public void setUpListeners() {
        arrow_start_time.setOnClickListener(view -> showTimeWindow(TYPE_START));
        arrow_end_time.setOnClickListener(view -> showTimeWindow(TYPE_END));
        arrow_repeat.setOnClickListener(view -> showRepeatWindow());

        tv_save.setOnClickListener(view -> {
            // Checks run in this order: start, end, days. The first missing value shows its toast
            // and stops the save.
            if (startTime == null) {
                showToast(R.string.please_set_start_time);
                return;
            }
            if (endTime == null) {
                showToast(R.string.please_set_end_time);
                return;
            }
            if (week.equalsIgnoreCase("0000000")) {
                showToast(R.string.please_set_repeate_day);
                return;
            }
            SchedTimeSlotList.SchedTimeSlot item;
            // The new slot's id is one past the existing count; for example, 1 header and 2 list
            // slots give id 4. The slot is enabled only when not in low-power mode.
            if (isLowPower){
                item = new SchedTimeSlotList.SchedTimeSlot(header.size() + list.size() + 1, false, startTime, endTime, week);
            }else {
                item = new SchedTimeSlotList.SchedTimeSlot(header.size() + list.size() + 1, true, startTime, endTime, week);
            }
            ArrayList<SchedTimeSlotList.SchedTimeSlot> beanList = new ArrayList<>();
            // Every header slot is disabled except, in low-power mode, the first, which is
            // switched on. These same objects are then added to beanList.
            for (int i = 0; i < header.size(); i++) {
                SchedTimeSlotList.SchedTimeSlot bean = header.get(i);
                if(i == 0 && isLowPower){
                    header.get(0).Enable = true;
                }else {
                    bean.Enable = false;
                }

            }
            beanList.addAll(header);
            beanList.addAll(list);
            beanList.add(item);
            // Disabled "00:00"–"00:00" slots with no days are appended until there are 16, each
            // with id equal to its position plus one. With 4 entries, ids 5 to 16 are added; a
            // table already holding 16 or more gets none.
            for (int i = beanList.size(); i < 16; i++) {
                SchedTimeSlotList.SchedTimeSlot bean = new SchedTimeSlotList.SchedTimeSlot(i + 1, false, "00:00", "00:00", "0000000");
                beanList.add(bean);
            }
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("beanList", beanList);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    protected void showRepeatWindow() {
        View viewParent = View.inflate(this, R.layout.popup_week_repeat, null);
        // A tap on the root outside the content dismisses the window. The empty listener on cl
        // consumes taps inside the content so they do not reach the root.
        viewParent.setOnClickListener(view -> mWindow.dismiss());
        viewParent.findViewById(R.id.cl).setOnClickListener(view -> {
        });
        viewParent.findViewById(R.id.tv_cancel).setOnClickListener((view -> mWindow.dismiss()));
        TextView[] textViews = new TextView[7];
        for (int i = 0; i < textViews.length; i++) {
            int index = i;
            // Day views are looked up by the names tv_0 to tv_6, so view i lines up with character
            // i of week and with arrays[i].
            int id = getResources().getIdentifier("tv_" + i, "id", getPackageName());
            TextView tv = viewParent.findViewById(id);
            textViews[i] = tv;
            tv.setSelected(week.charAt(index) == '1');
            textViews[index].setCompoundDrawablesWithIntrinsicBounds(0, 0, textViews[index].isSelected() ? R.mipmap.time_selected : 0, 0);
            // Each toggle rebuilds week from all seven views; for example, Mon and Fri selected
            // gives "0100010".
            tv.setOnClickListener(view -> {
                view.setSelected(!view.isSelected());
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, view.isSelected() ? R.mipmap.time_selected : 0, 0);
                StringBuilder builder = new StringBuilder();
                for (TextView value : textViews) {
                    builder.append(value.isSelected() ? "1" : "0");
                }
                week = builder.toString();
                showWeek();
            });
        }
        showWindow(viewParent);
    }

    protected void showWeek() {
        arrow_repeat.setValue(getWeek(this, week));
    }

    private void showTimeWindow(int type) {
        // getDimension returns pixels, and the cast drops the fraction.
        int textSize = (int) mContext.getResources().getDimension(R.dimen.text_size_18sp);
        View viewParent = View.inflate(this, R.layout.popup_detection_time, null);
        viewParent.setOnClickListener(view -> mWindow.dismiss());
        viewParent.findViewById(R.id.cl).setOnClickListener(view -> {
        });
        viewParent.findViewById(R.id.tv_cancel).setOnClickListener((view -> mWindow.dismiss()));

        WheelView wheelHour = viewParent.findViewById(R.id.wheel_hour);
        wheelHour.setAdapter(new StringWheelAdapter(hours));
        wheelHour.setCyclic(false);
        wheelHour.setVisibleItems(5);
        wheelHour.TEXT_SIZE = textSize;
        WheelView wheelMin = viewParent.findViewById(R.id.wheel_min);
        wheelMin.setAdapter(new StringWheelAdapter(minutes));
        wheelMin.setCyclic(false);
        wheelMin.setVisibleItems(5);
        wheelMin.TEXT_SIZE = textSize;

        // The selected indices map back into the arrays; for example, hour index 9 and minute
        // index 1 give "09:30".
        viewParent.findViewById(R.id.tv_submit).setOnClickListener((view -> {
            if (type == TYPE_START) {
                startTime = hours[wheelHour.getCurrentItem()] + ":" + minutes[wheelMin.getCurrentItem()];
                arrow_start_time.setValue(startTime);
            } else {
                endTime = hours[wheelHour.getCurrentItem()] + ":" + minutes[wheelMin.getCurrentItem()];
                arrow_end_time.setValue(endTime);
            }
            mWindow.dismiss();
        }));
        showWindow(viewParent);
    }


    protected void showWindow(View contentView) {
        // The window covers the whole display, so taps anywhere outside the content land on the
        // root.
        mWindow = new PopupWindow(contentView,
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        try {
            // Reflection sets PopupWindow's private mLayoutInScreen flag. If the field is missing
            // or inaccessible, the stack trace is printed and the window is shown without it.
            Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
            mLayoutInScreen.setAccessible(true);
            mLayoutInScreen.set(mWindow, true);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        // An empty ColorDrawable gives the window a transparent background.
        mWindow.setBackgroundDrawable(new ColorDrawable());
        mWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open picker, and leaves the screen only when no picker is showing.
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Day labels indexed by week-string position, with Sunday first.
     */
    public static int[] arrays = {R.string.Sun, R.string.Mon, R.string.Tue, R.string.Wed, R.string.Thu, R.string.Fri, R.string.Sat};

    /**
     * All ones returns the every-day label and all zeros the please-set label. Otherwise each
     * selected day's label is returned followed by a space, so "0100010" gives the Mon and Fri
     * labels with a trailing space.
     */
    public static String getWeek(Context context, String s) {
        if (s.equalsIgnoreCase("1111111")) {
            return context.getString(R.string.auto_day);
        }
        if (s.equalsIgnoreCase("0000000")) {
            return context.getString(R.string.please_set);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '1') {
                builder.append(context.getString(arrays[i])).append(" ");
            }
        }
        return builder.toString();
    }
}
