/*
 * Lets the user set a device's sleep schedule to one of two fixed presets or to a custom per-day
 * pattern, then sends that choice to the device. The SLEEP_INFO from the intent extra "sleep" is
 * held in mSleep, and every path edits it in place. Its seven TimeBlock strings, one per weekday,
 * are compared against the NIGHT and DAYLIGHT masks to decide which of the three rows shows as
 * selected. Tapping a preset overwrites all seven blocks and sends them at once. The custom row
 * opens RecordTimeDialog, whose callback writes the chosen blocks back, sends them and summarizes
 * the days and time range in tv_custom_tips.
 */
package com.velleno.p6slite.activity.sleep;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.cmd.sleep.CmdSleep;
import com.velleno.p6slite.dialog.RecordTimeDialog;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.SLEEP_INFO;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.RecordTimeUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceSleepTimingActivity extends CanBackByBaseActivity implements View.OnClickListener {
    private SLEEP_INFO mSleep;
    private LinearLayout layoutNight;
    private LinearLayout layoutDaylight;
    private LinearLayout layoutCustom;

    private ImageView ivNight;
    private ImageView ivDaylight;
    private ImageView ivCustom;

    private TextView tv_custom_tips;

    /**
     * Current selection. It starts as TYPE_CUSTOM (0), so a schedule that matches neither preset
     * is shown as custom; after the dialog closes it is recomputed from mSleep.
     */
    private int mType = 0;

    private static final int TYPE_NIGHT = 1;
    private static final int TYPE_DAYLIGHT = 2;
    private static final int TYPE_CUSTOM = 0;


    /**
     * Each mask is a 48-character string of '0' and '1' for one weekday block. Matching uses
     * whole-string equality, so a block that differs in any single character no longer counts as
     * that preset.
     */
    private static final String ALLDAY = "111111111111111111111111111111111111111111111111";
    private static final String NIGHT = "111111111111111100000000000000000000000011111111";
    private static final String DAYLIGHT = "000000000000000011111111111111111111111100000000";

    private CmdSleep cmdSleep;

    private String mDid;

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep_timing;
    }

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.sleep_timing_title));
        layoutNight = findViewById(R.id.sleep_timing_night);
        layoutDaylight = findViewById(R.id.sleep_timing_daylight);
        layoutCustom = findViewById(R.id.sleep_timing_custom);

        ivNight = findViewById(R.id.sleep_night_iv);
        ivDaylight = findViewById(R.id.sleep_daylight_iv);
        ivCustom = findViewById(R.id.sleep_custom_iv);

        tv_custom_tips = findViewById(R.id.tv_custom_tips);

        // The deserialized schedule is edited in place by every handler below and is the only
        // schedule state this screen keeps.
        mSleep = (SLEEP_INFO) getIntent().getSerializableExtra("sleep");
        mDid = getIntent().getStringExtra("did");
        // mCmdManager comes from the base activity; every send on this screen goes through this
        // one CmdSleep.
        cmdSleep = new CmdSleep(mCmdManager);

        // Night is tested before daylight. Both checks require AllDay to be false, so an all-day
        // schedule falls through to custom.
        if (checkNightMode(mSleep)) {
            mType = TYPE_NIGHT;
        } else if (checkDaylightMode(mSleep)) {
            mType = TYPE_DAYLIGHT;
        }

        showSelectByType(mType);

        // Only the custom case builds the summary text here; for a preset, tv_custom_tips keeps
        // the text the layout provides.
        if (mType == TYPE_CUSTOM) {
            ArrayList<String> list = new ArrayList<>();
            list.add(mSleep.Schedule.TimeBlockList.TimeBlock0);
            list.add(mSleep.Schedule.TimeBlockList.TimeBlock1);
            list.add(mSleep.Schedule.TimeBlockList.TimeBlock2);
            list.add(mSleep.Schedule.TimeBlockList.TimeBlock3);
            list.add(mSleep.Schedule.TimeBlockList.TimeBlock4);
            list.add(mSleep.Schedule.TimeBlockList.TimeBlock5);
            list.add(mSleep.Schedule.TimeBlockList.TimeBlock6);

            // one bit per day that has any time block set
            int weekDay = 0;
            for (int i = 0; i < list.size(); i++) {
                // A block counts as empty only when it equals the all-zero string exactly.
                // Example: if only blocks 1 and 5 are non-empty, weekDay = 0b0100010 = 34.
                if (!"000000000000000000000000000000000000000000000000".equals(list.get(i))) {
                    weekDay = weekDay | (1 << i);
                }
            }

            //全天
            if (weekDay == 127) {
                // setData treats both 127 and 255 as every day, so this promotion does not change
                // the text shown.
                weekDay = 255;
            }

            setData(list, weekDay);
        }

    }

    /**
     * Exactly one of the three icons ends up selected; any type other than night or daylight,
     * including an unknown value, selects custom.
     */
    private void showSelectByType(int type) {
        if (TYPE_NIGHT == type) {
            ivNight.setSelected(true);
            ivDaylight.setSelected(false);
            ivCustom.setSelected(false);
        } else if (TYPE_DAYLIGHT == type) {
            ivNight.setSelected(false);
            ivDaylight.setSelected(true);
            ivCustom.setSelected(false);
        } else {
            ivNight.setSelected(false);
            ivDaylight.setSelected(false);
            ivCustom.setSelected(true);
        }
    }

    @Override
    public void setUpListeners() {
        layoutNight.setOnClickListener(this);
        layoutDaylight.setOnClickListener(this);
        layoutCustom.setOnClickListener(this);
    }


    /**
     * Each preset branch sets Enable true and AllDay false, writes the same mask into all seven
     * days, updates the selection, sends the schedule and resets the tip text. The custom branch
     * sends nothing until the dialog reports a selection.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sleep_timing_night:
                mSleep.Enable = true;
                mSleep.Schedule.AllDay = false;
                mSleep.Schedule.TimeBlockList.TimeBlock0 = NIGHT;
                mSleep.Schedule.TimeBlockList.TimeBlock1 = NIGHT;
                mSleep.Schedule.TimeBlockList.TimeBlock2 = NIGHT;
                mSleep.Schedule.TimeBlockList.TimeBlock3 = NIGHT;
                mSleep.Schedule.TimeBlockList.TimeBlock4 = NIGHT;
                mSleep.Schedule.TimeBlockList.TimeBlock5 = NIGHT;
                mSleep.Schedule.TimeBlockList.TimeBlock6 = NIGHT;
                mType = TYPE_NIGHT;
                showSelectByType(TYPE_NIGHT);
                putSleep(mSleep);
                tv_custom_tips.setText(getResources().getString(R.string.record_custom_tip_02));
                break;
            case R.id.sleep_timing_daylight:
                mSleep.Enable = true;
                mSleep.Schedule.AllDay = false;
                mSleep.Schedule.TimeBlockList.TimeBlock0 = DAYLIGHT;
                mSleep.Schedule.TimeBlockList.TimeBlock1 = DAYLIGHT;
                mSleep.Schedule.TimeBlockList.TimeBlock2 = DAYLIGHT;
                mSleep.Schedule.TimeBlockList.TimeBlock3 = DAYLIGHT;
                mSleep.Schedule.TimeBlockList.TimeBlock4 = DAYLIGHT;
                mSleep.Schedule.TimeBlockList.TimeBlock5 = DAYLIGHT;
                mSleep.Schedule.TimeBlockList.TimeBlock6 = DAYLIGHT;
                mType = TYPE_DAYLIGHT;
                showSelectByType(TYPE_DAYLIGHT);
                putSleep(mSleep);
                tv_custom_tips.setText(getResources().getString(R.string.record_custom_tip_02));
                break;
            case R.id.sleep_timing_custom:
                // The custom icon is selected before the user decides. onDismiss then recomputes
                // mType from mSleep, so cancelling falls back to whatever the stored schedule
                // matches.
                showRecordTimeDialog();
                mType = TYPE_CUSTOM;
                showSelectByType(mType);
                break;
        }
    }

    /**
     * Serializes the whole schedule to XML and sends it for mDid with an 18000 ms timeout. The
     * progress dialog shown here is closed in the status callback or on timeout. mSleep has
     * already been changed locally before the reply, and a failure reply does not restore it.
     */
    private void putSleep(SLEEP_INFO sleep) {
        String sb = PutXMLString.getSleepInfo(sleep);
        showCommonDialog();
        cmdSleep.putSleepInfo(mDid, sb, new CmdSerialCallback(mCmdHandler, 18000L) {

            @Override
            protected boolean onResult(String resultXml, Intent intent) {
                return false;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                // Status code "0" is the only value reported as success; any other code shows the
                // failure toast.
                if ("0".equals(status.statusCode)) {
                    ToastUtil.showToast(DeviceSleepTimingActivity.this, getString(R.string.modify_suc));
                } else {
                    ToastUtil.showToast(DeviceSleepTimingActivity.this, getString(R.string.modify_fail));
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                DeviceSleepTimingActivity.this.showToast(R.string.request_timeout);
            }

        });
    }

    /**
     * The dialog is seeded with the seven current blocks in day order 0 to 6, the same order
     * setUpView uses when it builds its list.
     */
    private void showRecordTimeDialog() {
        List<String> list = new ArrayList<>();
        list.add(mSleep.Schedule.TimeBlockList.TimeBlock0);
        list.add(mSleep.Schedule.TimeBlockList.TimeBlock1);
        list.add(mSleep.Schedule.TimeBlockList.TimeBlock2);
        list.add(mSleep.Schedule.TimeBlockList.TimeBlock3);
        list.add(mSleep.Schedule.TimeBlockList.TimeBlock4);
        list.add(mSleep.Schedule.TimeBlockList.TimeBlock5);
        list.add(mSleep.Schedule.TimeBlockList.TimeBlock6);
        RecordTimeDialog timeDialog = new RecordTimeDialog(DeviceSleepTimingActivity.this, list);
        // Back presses and outside touches do not close this dialog.
        timeDialog.setCancelable(false);
        timeDialog.setCanceledOnTouchOutside(false);
        timeDialog.setDialogTitle(getString(R.string.sleep_custom_tip_01));
        timeDialog.setWeekTitle(getString(R.string.please_select_sleep_week));
        timeDialog.setCallback(new RecordTimeDialog.OnDialogCallback() {
            @Override
            public void onTimeCallback(RecordTimeDialog dialog, ArrayList<String> selectionList, int mWeekDay) {
                dialog.dismiss();
                // A null or empty selection leaves mSleep untouched and sends nothing. A non-empty
                // list is read at indexes 0 to 6, so it must hold seven entries.
                if (selectionList != null && selectionList.size() > 0) {
                    LogUtils.e("sleep_", selectionList.toString());

                    //相等是全天
                    mSleep.Enable = true;
                    // AllDay is set only when every day equals ALLDAY; otherwise it is cleared,
                    // which also lets the preset checks below match.
                    if (ALLDAY.equals(selectionList.get(0))
                            && ALLDAY.equals(selectionList.get(1))
                            && ALLDAY.equals(selectionList.get(2))
                            && ALLDAY.equals(selectionList.get(3))
                            && ALLDAY.equals(selectionList.get(4))
                            && ALLDAY.equals(selectionList.get(5))
                            && ALLDAY.equals(selectionList.get(6))) {
                        mSleep.Schedule.AllDay = true;
                    } else {
                        mSleep.Schedule.AllDay = false;
                    }
                    mSleep.Schedule.TimeBlockList.TimeBlock0 = selectionList.get(0);
                    mSleep.Schedule.TimeBlockList.TimeBlock1 = selectionList.get(1);
                    mSleep.Schedule.TimeBlockList.TimeBlock2 = selectionList.get(2);
                    mSleep.Schedule.TimeBlockList.TimeBlock3 = selectionList.get(3);
                    mSleep.Schedule.TimeBlockList.TimeBlock4 = selectionList.get(4);
                    mSleep.Schedule.TimeBlockList.TimeBlock5 = selectionList.get(5);
                    mSleep.Schedule.TimeBlockList.TimeBlock6 = selectionList.get(6);

                    putSleep(mSleep);

                    //修改模式
                    if (checkNightMode(mSleep)) {
                        mType = TYPE_NIGHT;
                    } else if (checkDaylightMode(mSleep)) {
                        mType = TYPE_DAYLIGHT;
                    } else {
                        mType = TYPE_CUSTOM;
                    }
                    showSelectByType(mType);
                    // The summary uses the weekday bits reported by the dialog, not bits
                    // recomputed from the blocks as setUpView does.
                    setData(selectionList, mWeekDay);
                }

            }

            @Override
            public void onDismiss() {
                //取消还是夜灯 白天
                if (checkNightMode(mSleep)) {
                    mType = TYPE_NIGHT;
                } else if (checkDaylightMode(mSleep)) {
                    mType = TYPE_DAYLIGHT;
                } else {
                    mType = TYPE_CUSTOM;
                }
                showSelectByType(mType);
            }
        });
        timeDialog.show();
    }


    /**
     * Returns false for a null schedule. It returns true only when AllDay is false and all seven
     * blocks equal NIGHT.
     */
    private boolean checkNightMode(SLEEP_INFO sleep) {
        if (sleep == null) {
            return false;
        }

        if (!sleep.Schedule.AllDay && NIGHT.equals(sleep.Schedule.TimeBlockList.TimeBlock0)
                && NIGHT.equals(sleep.Schedule.TimeBlockList.TimeBlock1)
                && NIGHT.equals(sleep.Schedule.TimeBlockList.TimeBlock2)
                && NIGHT.equals(sleep.Schedule.TimeBlockList.TimeBlock3)
                && NIGHT.equals(sleep.Schedule.TimeBlockList.TimeBlock4)
                && NIGHT.equals(sleep.Schedule.TimeBlockList.TimeBlock5)
                && NIGHT.equals(sleep.Schedule.TimeBlockList.TimeBlock6)) {
            return true;
        }
        return false;
    }

    /**
     * Same rule as checkNightMode, tested against DAYLIGHT. Because the two masks differ, at most
     * one of the two checks can be true.
     */
    private boolean checkDaylightMode(SLEEP_INFO sleep) {
        if (sleep == null) {
            return false;
        }

        if (!sleep.Schedule.AllDay && DAYLIGHT.equals(sleep.Schedule.TimeBlockList.TimeBlock0)
                && DAYLIGHT.equals(sleep.Schedule.TimeBlockList.TimeBlock1)
                && DAYLIGHT.equals(sleep.Schedule.TimeBlockList.TimeBlock2)
                && DAYLIGHT.equals(sleep.Schedule.TimeBlockList.TimeBlock3)
                && DAYLIGHT.equals(sleep.Schedule.TimeBlockList.TimeBlock4)
                && DAYLIGHT.equals(sleep.Schedule.TimeBlockList.TimeBlock5)
                && DAYLIGHT.equals(sleep.Schedule.TimeBlockList.TimeBlock6)) {
            return true;
        }
        return false;
    }

    /**
     * Builds text of the form "days(start-end)". Bit 0 is Sunday and bits 1 to 6 are Monday to
     * Saturday, with names joined by commas. type ends as the highest set bit from 1 to 6, and
     * that day's block supplies the time range; Sunday alone, or the every-day case, keeps type 0.
     * Example: weekDay 34 (bits 1 and 5) lists Monday and Friday and takes its range from block 5.
     */
    private void setData(ArrayList<String> list, int weekDay) {
        String content = "";
        StringBuilder builder = new StringBuilder(content);
        int type = 0; //0-6

        // Both 127 and 255 show the every-day label instead of day names. Any other value lists
        // only the days from bits 0 to 6.
        if (weekDay == 0b11111111 || weekDay == 0b01111111) {
            builder.append(getResources().getString(R.string.auto_day));
        } else {
            //每周的第一天是周日
            if ((weekDay & 1) == 1) {
                builder.append(getResources().getString(R.string.calendar_week_sun));
            }
            if ((weekDay >> 1 & 1) == 1) {
                String str = getResources().getString(R.string.calendar_week_mon);
                // A comma is added only when the builder already holds text.
                builder.append(TextUtils.isEmpty(builder.toString()) ? "" : ",").append(str);
                type = 1;

            }
            if ((weekDay >> 2 & 1) == 1) {
                String str = getResources().getString(R.string.calendar_week_tue);
                builder.append(TextUtils.isEmpty(builder.toString()) ? "" : ",").append(str);
                type = 2;
            }
            if ((weekDay >> 3 & 1) == 1) {
                String str = getResources().getString(R.string.calendar_week_wed);
                builder.append(TextUtils.isEmpty(builder.toString()) ? "" : ",").append(str);
                type = 3;
            }
            if ((weekDay >> 4 & 1) == 1) {
                String str = getResources().getString(R.string.calendar_week_thur);
                builder.append(TextUtils.isEmpty(builder.toString()) ? "" : ",").append(str);
                type = 4;
            }
            if ((weekDay >> 5 & 1) == 1) {
                String str = getResources().getString(R.string.calendar_week_fri);
                builder.append(TextUtils.isEmpty(builder.toString()) ? "" : ",").append(str);
                type = 5;
            }
            if ((weekDay >> 6 & 1) == 1) {
                String str = getResources().getString(R.string.calendar_week_sat);
                builder.append(TextUtils.isEmpty(builder.toString()) ? "" : ",").append(str);
                type = 6;
            }
        }
        //时间段
        String[] timeDuration = getSelectionIndex(list, type);
        builder.append("(").append(timeDuration[0]).append("-").append(timeDuration[1]).append(")");

        tv_custom_tips.setText("" + builder.toString());
    }

    /**
     * A null or empty list yields "00:00" for both ends. Otherwise index must fall within the
     * list, and that block's string is converted by RecordTimeUtils.
     */
    private String[] getSelectionIndex(List<String> list, int index) {
        if (list == null || list.isEmpty()) {
            return new String[]{"00:00", "00:00"};
        }
        String timeStr = list.get(index);
        return RecordTimeUtils.getTimeDurationStr(timeStr);
    }

}
