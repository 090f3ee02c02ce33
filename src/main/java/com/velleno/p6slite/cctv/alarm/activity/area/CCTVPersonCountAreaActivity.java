/*
 * Edits a camera's people-counting settings for up to three polygon areas and sends them to the
 * device. The PersonStatisticsCfg arrives as an intent extra in initData. setUpData copies each
 * polygon's enable flag, more-than and less-than thresholds and statistics interval into the
 * inflated panel, while getAreaViewList and initArea create three PolygonDragViews and give them
 * their starting vertices. Edits stay in the widgets, in areaPeriod1..3 and in tempSchedule until
 * savePolygonArea checks them, writes them back into the same config object, turns it into XML and
 * puts it to the device, either directly or forwarded through an NVR. The schedule is edited in a
 * separate activity whose result comes back through onActivityResult, and setBackResult hands the
 * changed config back to the caller.
 */
package com.velleno.p6slite.cctv.alarm.activity.area;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.RecordTimeActivity;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdPersonStatistic;
import com.velleno.p6slite.dialog.BottomEditDialog;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.PersonStatisticsCfg;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;
import com.velleno.p6slite.view.polygon.Point;
import com.velleno.p6slite.view.polygon.PolygonDragView;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the base area activity in multi-area mode: three PolygonDragViews are supplied through
 * getAreaViewList, and the panel's save button starts savePolygonArea.
 */
public class CCTVPersonCountAreaActivity extends BaseCCTVAreaActivity {


    /**
     * Request code for the schedule editor; onActivityResult acts only on results that carry this
     * code together with RESULT_OK.
     */
    private static final int ARMING_TIME_REQUEST_CODE = 1001;

    protected PolygonDragView mAreaView1;
    protected PolygonDragView mAreaView2;
    protected PolygonDragView mAreaView3;
    protected PersonStatisticsCfg mPersonStatisticsCfg;
    /**
     * Schedule chosen in the editor but not yet applied. When it is non-null, the editor is
     * reopened with it instead of mPersonStatisticsCfg.Schedule, and savePolygonArea copies it
     * into the config before anything else.
     */
    public AIVoiceAlarm.VoiceAlarmScheduleBean tempSchedule;
    private ArrowView av_move_time;

    private CollapsibleSwitchLayout statistics_area_layout1;
    private SwitchView sw_out_range1;
    private SwitchView sw_less_than1;
    private EditText et_out_range1;
    private EditText et_less_than1;
    private View av_statistics_interval1;
    private TextView tv_statistics_interval1;

    private CollapsibleSwitchLayout statistics_area_layout2;
    private SwitchView sw_out_range2;
    private SwitchView sw_less_than2;
    private EditText et_out_range2;
    private EditText et_less_than2;
    private View av_statistics_interval2;
    private TextView tv_statistics_interval2;


    private CollapsibleSwitchLayout statistics_area_layout3;
    private SwitchView sw_out_range3;
    private SwitchView sw_less_than3;
    private EditText et_out_range3;
    private EditText et_less_than3;
    private View av_statistics_interval3;
    private TextView tv_statistics_interval3;
    /**
     * Statistics intervals in seconds, as edited through the dialog. setUpData loads them from
     * each polygon's AlarmStatisticsPeriod, and they are written back only on save, so a dialog
     * edit alone leaves the config unchanged.
     */
    private int areaPeriod1, areaPeriod2, areaPeriod3;
    /**
     * Area selectors passed to showDelayEditDialog, getStatisticsPeriod, setStatisticsPeriod and
     * getPoints; any other value falls through every branch of those methods.
     */
    private static final int AREA1 = 1, AREA2 = 2, AREA3 = 3;

    @Override
    public void setUpView() {
        super.setUpView();
        isShowMultipleArea = true;
        lineTips.setVisibility(View.GONE);
        // Lets touches that land on different child views of rlArea be sent to each of those
        // children separately, rather than all going to the child hit first.
        if (rlArea != null){
            rlArea.setMotionEventSplittingEnabled(true);
        }
        // Inflating with a null parent drops the root's XML layout params; flLayout.addView below
        // then gives the panel that container's default params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.person_count_area_layout, null);
        statistics_area_layout1 = view.findViewById(R.id.ai_statistics_area_switch_layout_1);
        sw_out_range1 = view.findViewById(R.id.sw_out_range_1);
        sw_less_than1 = view.findViewById(R.id.sw_less_than_1);
        et_out_range1 = view.findViewById(R.id.et_out_range_1);
        et_less_than1 = view.findViewById(R.id.et_less_than_1);
        av_statistics_interval1 = view.findViewById(R.id.av_statistics_interval_1);

        statistics_area_layout2 = view.findViewById(R.id.ai_statistics_area_switch_layout_2);
        sw_out_range2 = view.findViewById(R.id.sw_out_range_2);
        sw_less_than2 = view.findViewById(R.id.sw_less_than_2);
        et_out_range2 = view.findViewById(R.id.et_out_range_2);
        et_less_than2 = view.findViewById(R.id.et_less_than_2);
        av_statistics_interval2 = view.findViewById(R.id.av_statistics_interval_2);

        statistics_area_layout3 = view.findViewById(R.id.ai_statistics_area_switch_layout_3);
        sw_out_range3 = view.findViewById(R.id.sw_out_range_3);
        sw_less_than3 = view.findViewById(R.id.sw_less_than_3);
        et_out_range3 = view.findViewById(R.id.et_out_range_3);
        et_less_than3 = view.findViewById(R.id.et_less_than_3);
        av_statistics_interval3 = view.findViewById(R.id.av_statistics_interval_3);

        av_move_time = view.findViewById(R.id.av_move_time);

        tv_statistics_interval1 = view.findViewById(R.id.tv_statistics_interval_value1);
        tv_statistics_interval2 = view.findViewById(R.id.tv_statistics_interval_value2);
        tv_statistics_interval3 = view.findViewById(R.id.tv_statistics_interval_value3);

        // Area 1's section is made visible here; the visibility of the other two sections is left
        // as the layout sets it.
        statistics_area_layout1.setVisibility(View.VISIBLE);
        flLayout.addView(view);

        // Turning an area's section on or off shows or hides its polygon on the preview. The null
        // check covers a toggle that happens before getAreaViewList has created the views.
        statistics_area_layout1.setCheckChangeListener(checked -> {
            if (mAreaView1 != null) {
                mAreaView1.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        });

        statistics_area_layout2.setCheckChangeListener(checked -> {
            if (mAreaView2 != null) {
                mAreaView2.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        });

        statistics_area_layout3.setCheckChangeListener(checked -> {
            if (mAreaView3 != null) {
                mAreaView3.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        });

        // The listener flips the switch state itself and then shows the threshold field only while
        // the switch is on. savePolygonArea reads the same switch state to decide whether the
        // number in the field is stored.
        sw_out_range1.setOnSwitchClickListener(v -> {
            sw_out_range1.setChecked(!sw_out_range1.isChecked());
            if (sw_out_range1.isChecked()) {
                et_out_range1.setVisibility(View.VISIBLE);
            } else {
                et_out_range1.setVisibility(View.GONE);
            }
        });

        sw_out_range2.setOnSwitchClickListener(v -> {
            sw_out_range2.setChecked(!sw_out_range2.isChecked());
            if (sw_out_range2.isChecked()) {
                et_out_range2.setVisibility(View.VISIBLE);
            } else {
                et_out_range2.setVisibility(View.GONE);
            }
        });

        sw_out_range3.setOnSwitchClickListener(v -> {
            sw_out_range3.setChecked(!sw_out_range3.isChecked());
            if (sw_out_range3.isChecked()) {
                et_out_range3.setVisibility(View.VISIBLE);
            } else {
                et_out_range3.setVisibility(View.GONE);
            }
        });

        // Same toggle pattern for the less-than thresholds; the number entered is read back only
        // when saving.
        sw_less_than1.setOnSwitchClickListener(v -> {
            sw_less_than1.setChecked(!sw_less_than1.isChecked());
            if (sw_less_than1.isChecked()) {
                et_less_than1.setVisibility(View.VISIBLE);
            } else {
                et_less_than1.setVisibility(View.GONE);
            }
        });

        sw_less_than2.setOnSwitchClickListener(v -> {
            sw_less_than2.setChecked(!sw_less_than2.isChecked());
            if (sw_less_than2.isChecked()) {
                et_less_than2.setVisibility(View.VISIBLE);
            } else {
                et_less_than2.setVisibility(View.GONE);
            }
        });

        sw_less_than3.setOnSwitchClickListener(v -> {
            sw_less_than3.setChecked(!sw_less_than3.isChecked());
            if (sw_less_than3.isChecked()) {
                et_less_than3.setVisibility(View.VISIBLE);
            } else {
                et_less_than3.setVisibility(View.GONE);
            }
        });

        // Each interval row opens the same dialog, and the area constant chooses which period it
        // reads and updates.
        av_statistics_interval1.setOnClickListener(v -> {
            showDelayEditDialog(AREA1);
        });

        av_statistics_interval2.setOnClickListener(v -> {
            showDelayEditDialog(AREA2);
        });

        av_statistics_interval3.setOnClickListener(v -> {
            showDelayEditDialog(AREA3);
        });

        // Opens the schedule editor with seven day strings, taken from the pending schedule or, if
        // nothing is pending, from the stored one. The choice comes back through onActivityResult
        // under ARMING_TIME_REQUEST_CODE.
        av_move_time.setOnClickListener(v -> {
            //进入布防时间
            Intent intent = new Intent(CCTVPersonCountAreaActivity.this, CCTVRecordTimeActivity.class);
            intent.putStringArrayListExtra("record_time", getVoiceTimeList(tempSchedule == null ? mPersonStatisticsCfg.Schedule : tempSchedule));
            intent.putExtra("type", 4);
            startActivityForResult(intent, ARMING_TIME_REQUEST_CODE);
        });

        // In this class, the save button is the only caller of savePolygonArea.
        view.findViewById(R.id.tv_save).setOnClickListener(v -> {
            savePolygonArea();
        });
    }

    /**
     * Turns a schedule into seven per-day strings for the schedule editor and for checkRecordType.
     * An empty DayMode, or "disable" with AllDay false, defers to the stored TimeBlockList. "day"
     * and "evening", and "disable" with AllDay true, each pick a fixed string that is repeated for
     * all seven days. A null schedule yields an empty list.
     */
    protected ArrayList<String> getVoiceTimeList(AIVoiceAlarm.VoiceAlarmScheduleBean alarmSchedule) {
        ArrayList<String> recordTime = new ArrayList<>();
        if (alarmSchedule != null) {
            // Starting value before the switch. A non-empty DayMode that matches no case keeps it,
            // so for example DayMode "x" gives seven copies of this string.
            String timeBlock = "111111111111111111111111111111111111111111111111";
            if (TextUtils.isEmpty(alarmSchedule.DayMode)) {
                return getVoiceTimeListCustom(alarmSchedule);
            }
            switch (alarmSchedule.DayMode) {
                case "day":
                    timeBlock = "000000000000000011111111111111111111111100000000";
                    break;
                case "evening":
                    timeBlock = "111111111111111100000000000000000000000011111111";
                    break;
                case "disable":
                    if (!alarmSchedule.AllDay) {
                        return getVoiceTimeListCustom(alarmSchedule);
                    }
                    timeBlock = "111111111111111111111111111111111111111111111111";
                    break;
            }
            // Every day gets the same string, so on this path the list always holds exactly seven
            // equal entries.
            for (int i = 0; i < 7; i++) {
                recordTime.add(timeBlock);
            }
        }
        return recordTime;
    }

    /**
     * Copies the seven TimeBlock strings in order, day 0 first. Only TimeBlock0 is tested for
     * emptiness: when it is set, TimeBlock1..6 are added as they are, null or not. Otherwise the
     * list comes back empty.
     */
    protected ArrayList<String> getVoiceTimeListCustom(AIVoiceAlarm.VoiceAlarmScheduleBean alarmSchedule) {
        ArrayList<String> recordTime = new ArrayList<>();

        if (alarmSchedule != null && alarmSchedule.TimeBlockList != null && !TextUtils.isEmpty(alarmSchedule.TimeBlockList.TimeBlock0)) {

            recordTime.add(alarmSchedule.TimeBlockList.TimeBlock0);
            recordTime.add(alarmSchedule.TimeBlockList.TimeBlock1);
            recordTime.add(alarmSchedule.TimeBlockList.TimeBlock2);
            recordTime.add(alarmSchedule.TimeBlockList.TimeBlock3);
            recordTime.add(alarmSchedule.TimeBlockList.TimeBlock4);
            recordTime.add(alarmSchedule.TimeBlockList.TimeBlock5);
            recordTime.add(alarmSchedule.TimeBlockList.TimeBlock6);
        }
        return recordTime;
    }

    /**
     * Asks for one area's statistics interval in seconds. Blank input, or a value outside 0..600
     * inclusive, shows the range toast and leaves the dialog open; for example 600 is accepted and
     * 601 is not. Only an accepted value dismisses the dialog and goes to setStatisticsPeriod.
     */
    protected void showDelayEditDialog(int area) {
        BottomEditDialog dialog = new BottomEditDialog(mContext);
        dialog.setTitle(getString(R.string.statistical_interval));
        // The field is prefilled through getStatisticsPeriod, which reads the polygon's
        // AlarmStatisticsPeriod from the config.
        dialog.setEditText(getStatisticsPeriod(area));
        dialog.setEditHint("");
        dialog.setTips(getString(R.string.set_range) + "0~600s");
        dialog.setConfirm(getString(R.string.save));
        dialog.setCallback((editDialog, editText) -> {
            if (TextUtils.isEmpty(editText)) {
                showToast(getString(R.string.set_range) + "0~600s");
            } else {
                int delayTime = Integer.parseInt(editText);
                if (delayTime < 0 || delayTime > 600) {
                    showToast(getString(R.string.set_range) + "0~600s");
                    return;
                }
                editDialog.dismiss();
                setStatisticsPeriod(area, delayTime);
            }
        });
        dialog.show();
    }

    /**
     * 获取统计时间
     */
    public String getStatisticsPeriod(int area) {
        // Returns the period as text. It returns an empty string when the config, its AreaRule or
        // the chosen polygon is missing, or when area is not one of the three constants.
        if (mPersonStatisticsCfg == null || mPersonStatisticsCfg.AreaRule == null) {
            return "";
        }

        if (area == AREA1) {
            if (mPersonStatisticsCfg.AreaRule.Polygon1 != null) {
                return String.valueOf(mPersonStatisticsCfg.AreaRule.Polygon1.AlarmStatisticsPeriod);
            }
        } else if (area == AREA2) {
            if (mPersonStatisticsCfg.AreaRule.Polygon2 != null) {
                return String.valueOf(mPersonStatisticsCfg.AreaRule.Polygon2.AlarmStatisticsPeriod);
            }
        } else if (area == AREA3) {
            if (mPersonStatisticsCfg.AreaRule.Polygon3 != null) {
                return String.valueOf(mPersonStatisticsCfg.AreaRule.Polygon3.AlarmStatisticsPeriod);
            }
        }
        return "";
    }

    /**
     * Keeps an accepted dialog value for the next save and shows it with an "s" suffix, so 45
     * becomes "45s". Nothing happens when the config, AreaRule or that polygon is null, so an area
     * absent from the config cannot get an interval.
     */
    public void setStatisticsPeriod(int area, int period) {
        if (mPersonStatisticsCfg == null || mPersonStatisticsCfg.AreaRule == null) {
            return;
        }
        if (area == AREA1) {
            if (mPersonStatisticsCfg.AreaRule.Polygon1 != null) {
                areaPeriod1 = period;
                tv_statistics_interval1.setText(areaPeriod1 + "s");
            }
        } else if (area == AREA2) {
            if (mPersonStatisticsCfg.AreaRule.Polygon2 != null) {
                areaPeriod2 = period;
                tv_statistics_interval2.setText(areaPeriod2 + "s");
            }
        } else if (area == AREA3) {
            if (mPersonStatisticsCfg.AreaRule.Polygon3 != null) {
                areaPeriod3 = period;
                tv_statistics_interval3.setText(areaPeriod3 + "s");
            }
        }
    }

    @Override
    protected void initData() {
        setCommonTitle(getString(R.string.cctv_detect_area_setting));
        tvTips.setText(getString(R.string.cctv_operate_area_tip1));
        // setUpData writes into the views bound in setUpView, so setUpView must already have run
        // when this is called.
        mPersonStatisticsCfg = (PersonStatisticsCfg) getIntent().getSerializableExtra("person_statistics_cfg");
        setUpData();
    }

    /**
     * Copies each present polygon into its section. Collapse and check state come from Enable,
     * switch states and field visibility from the two alarm enable flags, field texts from the two
     * thresholds, and the interval goes into areaPeriodN and its label. A missing polygon leaves
     * its section at the layout defaults, and a null config returns without touching anything.
     */
    private void setUpData() {
        if (mPersonStatisticsCfg == null) {
            return;
        }

        if (mPersonStatisticsCfg.AreaRule != null) {
            //区域1
            if (mPersonStatisticsCfg.AreaRule.Polygon1 != null) {
                statistics_area_layout1.collapse(mPersonStatisticsCfg.AreaRule.Polygon1.Enable);
                statistics_area_layout1.setChecked(mPersonStatisticsCfg.AreaRule.Polygon1.Enable);
                sw_out_range1.setChecked(mPersonStatisticsCfg.AreaRule.Polygon1.MoreThenNumAlarmEnable);
                sw_less_than1.setChecked(mPersonStatisticsCfg.AreaRule.Polygon1.LessThenNumAlarmEnable);
                et_out_range1.setVisibility(mPersonStatisticsCfg.AreaRule.Polygon1.MoreThenNumAlarmEnable ? View.VISIBLE : View.GONE);
                et_less_than1.setVisibility(mPersonStatisticsCfg.AreaRule.Polygon1.LessThenNumAlarmEnable ? View.VISIBLE : View.GONE);
                et_out_range1.setText(String.valueOf(mPersonStatisticsCfg.AreaRule.Polygon1.MoreThenNumAlarm));
                et_less_than1.setText(String.valueOf(mPersonStatisticsCfg.AreaRule.Polygon1.LessThenNumAlarm));

                // Because areaPeriod1 is filled here, saving without opening the dialog writes the
                // original interval back unchanged.
                areaPeriod1 = mPersonStatisticsCfg.AreaRule.Polygon1.AlarmStatisticsPeriod;
                tv_statistics_interval1.setText(areaPeriod1 + "s");
            }
            //区域2
            if (mPersonStatisticsCfg.AreaRule.Polygon2 != null) {
                statistics_area_layout2.collapse(mPersonStatisticsCfg.AreaRule.Polygon2.Enable);
                statistics_area_layout2.setChecked(mPersonStatisticsCfg.AreaRule.Polygon2.Enable);
                sw_out_range2.setChecked(mPersonStatisticsCfg.AreaRule.Polygon2.MoreThenNumAlarmEnable);
                sw_less_than2.setChecked(mPersonStatisticsCfg.AreaRule.Polygon2.LessThenNumAlarmEnable);
                et_out_range2.setVisibility(mPersonStatisticsCfg.AreaRule.Polygon2.MoreThenNumAlarmEnable ? View.VISIBLE : View.GONE);
                et_less_than2.setVisibility(mPersonStatisticsCfg.AreaRule.Polygon2.LessThenNumAlarmEnable ? View.VISIBLE : View.GONE);
                et_out_range2.setText(String.valueOf(mPersonStatisticsCfg.AreaRule.Polygon2.MoreThenNumAlarm));
                et_less_than2.setText(String.valueOf(mPersonStatisticsCfg.AreaRule.Polygon2.LessThenNumAlarm));

                areaPeriod2 = mPersonStatisticsCfg.AreaRule.Polygon2.AlarmStatisticsPeriod;
                tv_statistics_interval2.setText(areaPeriod2 + "s");
            }
            //区域3
            if (mPersonStatisticsCfg.AreaRule.Polygon3 != null) {
                statistics_area_layout3.collapse(mPersonStatisticsCfg.AreaRule.Polygon3.Enable);
                statistics_area_layout3.setChecked(mPersonStatisticsCfg.AreaRule.Polygon3.Enable);
                sw_out_range3.setChecked(mPersonStatisticsCfg.AreaRule.Polygon3.MoreThenNumAlarmEnable);
                sw_less_than3.setChecked(mPersonStatisticsCfg.AreaRule.Polygon3.LessThenNumAlarmEnable);
                et_out_range3.setVisibility(sw_out_range3.isChecked() ? View.VISIBLE : View.GONE);
                et_less_than3.setVisibility(sw_less_than3.isChecked() ? View.VISIBLE : View.GONE);
                et_out_range3.setText(String.valueOf(mPersonStatisticsCfg.AreaRule.Polygon3.MoreThenNumAlarm));
                et_less_than3.setText(String.valueOf(mPersonStatisticsCfg.AreaRule.Polygon3.LessThenNumAlarm));

                areaPeriod3 = mPersonStatisticsCfg.AreaRule.Polygon3.AlarmStatisticsPeriod;
                tv_statistics_interval3.setText(areaPeriod3 + "s");
            }
        }
        //设置布防时间
        if (mPersonStatisticsCfg.Schedule != null) {
            // The schedule label is found by turning the stored schedule into day strings and
            // letting checkRecordType classify them into a type value for setMoveTimeType.
            setMoveTimeType(RecordTimeActivity.checkRecordType(getVoiceTimeList(mPersonStatisticsCfg.Schedule)));
        }
    }

    @Override
    protected List<View> getAreaViewList() {
        // Builds the three drag views. Each fills its parent, is tagged, runs in multi-area mode
        // and is capped at getMaxPoint vertices. References are kept in mAreaView1..3 so the check
        // listeners, initArea and savePolygonArea can reach them, and the list is returned in the
        // order 1, 2, 3.
        List<View> views = new ArrayList<>();
        //区域1
        mAreaView1 = new PolygonDragView(mContext);
        mAreaView1.setViewTag("AreaView1");
        mAreaView1.setMultiAreaMode(true);
        RelativeLayout.LayoutParams areaView1Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mAreaView1.setMaxPoint(getMaxPoint());
        mAreaView1.setLayoutParams(areaView1Params);

        //区域2
        mAreaView2 = new PolygonDragView(mContext);
        mAreaView2.setViewTag("AreaView2");
        mAreaView2.setMultiAreaMode(true);
        RelativeLayout.LayoutParams areaView2Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mAreaView2.setMaxPoint(getMaxPoint());
        mAreaView2.setLayoutParams(areaView2Params);

        //区域3
        mAreaView3 = new PolygonDragView(mContext);
        mAreaView3.setViewTag("AreaView3");
        mAreaView3.setMultiAreaMode(true);
        RelativeLayout.LayoutParams areaView3Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mAreaView3.setMaxPoint(getMaxPoint());
        mAreaView3.setLayoutParams(areaView3Params);

        views.add(mAreaView1);
        views.add(mAreaView2);
        views.add(mAreaView3);
        return views;
    }

    @Override
    protected void initArea() {
        // Needs getAreaViewList to have run first, since mAreaView1..3 are used below without null
        // checks. With a null AreaRule, getPoints returns null for each view and no view is
        // hidden.
        if (mPersonStatisticsCfg == null) {
            return;
        }
        // Points are set for all three views, disabled ones included, so turning an area on later
        // shows either its stored polygon or the default shape.
        mAreaView1.initPoints(getPoints(AREA1));
        mAreaView2.initPoints(getPoints(AREA2));
        mAreaView3.initPoints(getPoints(AREA3));
        if (mPersonStatisticsCfg.AreaRule != null) {
            // A missing polygon hides its view the same way a disabled one does.
            if (mPersonStatisticsCfg.AreaRule.Polygon1 == null || !mPersonStatisticsCfg.AreaRule.Polygon1.Enable) {
                mAreaView1.setVisibility(View.GONE);
            }
            if (mPersonStatisticsCfg.AreaRule.Polygon2 == null || !mPersonStatisticsCfg.AreaRule.Polygon2.Enable) {
                mAreaView2.setVisibility(View.GONE);
            }
            if (mPersonStatisticsCfg.AreaRule.Polygon3 == null || !mPersonStatisticsCfg.AreaRule.Polygon3.Enable) {
                mAreaView3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Converts one polygon's vertex list into the PolygonConfig form the drag view takes. It falls
     * back to the default shape when the polygon or its point list is missing, or when every point
     * sits at or below zero on both axes: [(0,0),(0,0)] gets the default, while [(0,0),(10,0)] is
     * copied. An unknown index yields an empty list and a null AreaRule yields null.
     */
    private List<PolygonConfig.PointBean> getPoints(int areaViewIndex) {
        if (mPersonStatisticsCfg.AreaRule == null) {
            return null;
        }
        List<PolygonConfig.PointBean> points = new ArrayList<>();
        if (areaViewIndex == AREA1) {
            if (mPersonStatisticsCfg.AreaRule.Polygon1 == null || mPersonStatisticsCfg.AreaRule.Polygon1.Point == null) {
                return buildDefaultAreaPoints();
            }
            if (isNoPoint(mPersonStatisticsCfg.AreaRule.Polygon1.Point)) {
                return buildDefaultAreaPoints();
            }
            // Only PosX and PosY are copied, and the point order is kept.
            for (PersonStatisticsCfg.AreaRuleBean.PolygonBean.PointBean point : mPersonStatisticsCfg.AreaRule.Polygon1.Point) {
                PolygonConfig.PointBean pb = new PolygonConfig.PointBean();
                pb.PosX = (point.PosX);
                pb.PosY = (point.PosY);
                points.add(pb);
            }
        } else if (areaViewIndex == AREA2) {
            if (mPersonStatisticsCfg.AreaRule.Polygon2 == null || mPersonStatisticsCfg.AreaRule.Polygon2.Point == null) {
                return buildDefaultAreaPoints();
            }
            if (isNoPoint(mPersonStatisticsCfg.AreaRule.Polygon2.Point)) {
                return buildDefaultAreaPoints();
            }
            for (PersonStatisticsCfg.AreaRuleBean.PolygonBean.PointBean point : mPersonStatisticsCfg.AreaRule.Polygon2.Point) {
                PolygonConfig.PointBean pb = new PolygonConfig.PointBean();
                pb.PosX = (point.PosX);
                pb.PosY = (point.PosY);
                points.add(pb);
            }
        } else if (areaViewIndex == AREA3) {
            if (mPersonStatisticsCfg.AreaRule.Polygon3 == null || mPersonStatisticsCfg.AreaRule.Polygon3.Point == null) {
                return buildDefaultAreaPoints();
            }
            if (isNoPoint(mPersonStatisticsCfg.AreaRule.Polygon3.Point)) {
                return buildDefaultAreaPoints();
            }
            for (PersonStatisticsCfg.AreaRuleBean.PolygonBean.PointBean point : mPersonStatisticsCfg.AreaRule.Polygon3.Point) {
                PolygonConfig.PointBean pb = new PolygonConfig.PointBean();
                pb.PosX = (point.PosX);
                pb.PosY = (point.PosY);
                points.add(pb);
            }
        }
        return points;
    }

    /**
     * True when no point has a positive PosX or PosY. An empty list also counts as having no
     * points, so it too leads to the default shape.
     */
    private boolean isNoPoint(List<PersonStatisticsCfg.AreaRuleBean.PolygonBean.PointBean> pointList) {
        for (PersonStatisticsCfg.AreaRuleBean.PolygonBean.PointBean pointBean : pointList) {
            if (pointBean.PosX > 0 || pointBean.PosY > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fixed eight-vertex outline used when a polygon has no usable points; eight is the same count
     * getMaxPoint allows. A new list with new point objects is built on each call, so the views
     * never share points.
     */
    private List<PolygonConfig.PointBean> buildDefaultAreaPoints() {
        List<PolygonConfig.PointBean> points = new ArrayList<>();
        points.add(new PolygonConfig.PointBean(3566, 3078));
        points.add(new PolygonConfig.PointBean(6432, 3078));
        points.add(new PolygonConfig.PointBean(6432, 4989));
        points.add(new PolygonConfig.PointBean(5715, 4989));
        points.add(new PolygonConfig.PointBean(5715, 6901));
        points.add(new PolygonConfig.PointBean(4283, 6901));
        points.add(new PolygonConfig.PointBean(4283, 4989));
        points.add(new PolygonConfig.PointBean(3566, 4989));
        return points;
    }

    @Override
    protected void saveArea() {

    }

    @Override
    protected void clearArea() {

    }

    /**
     * Checks each enabled area and writes it back into mPersonStatisticsCfg, then sends the whole
     * config. Areas are handled in the order 1, 2, 3. A failed check returns early with a toast
     * and sends nothing, but areas handled before the failure keep the values already written into
     * the config object.
     */
    protected void savePolygonArea() {
        if (mPersonStatisticsCfg == null) {
            return;
        }
        // The pending schedule is applied first, so it is part of the config even if a later check
        // stops the save.
        if (tempSchedule != null) {
            mPersonStatisticsCfg.Schedule = tempSchedule;
        }

        if (mPersonStatisticsCfg.AreaRule != null) {
            //区域1
            if (mPersonStatisticsCfg.AreaRule.Polygon1 != null) {
                // Checks and field writes happen only for an area that is switched on. An area
                // that is off keeps its stored points, thresholds and interval, and only its
                // Enable flag is cleared below.
                if (statistics_area_layout1.isChecked()) {
                    //人数小于M值不能大于人数大于N值 校验
                    if (sw_less_than1.isChecked() && sw_out_range1.isChecked()
                            && !et_less_than1.getText().toString().trim().isEmpty()
                            && !et_out_range1.getText().toString().trim().isEmpty()
                            && Integer.parseInt(et_less_than1.getText().toString().trim()) >
                            Integer.parseInt(et_out_range1.getText().toString().trim())) {
                        // Reached when both alarms are on and the less-than value is greater than
                        // the more-than value, for example less-than 5 with more-than 3. Equal
                        // values such as 3 and 3 pass, and an empty field skips the check.
                        ToastUtil.showToast(mContext.getString(R.string.counting_person_number_tip1));
                        return;
                    }

                    if (mAreaView1 != null) {

                        // A null point list from the drag view is treated as an overlap and stops
                        // the save before anything of this area is written.
                        if (mAreaView1.getAllPoint() == null) {
                            showToast(R.string.area_overlap);
                            return;
                        } else {
                            setPolygonAreaData(mAreaView1, mPersonStatisticsCfg.AreaRule.Polygon1);
                        }

                    }
                    mPersonStatisticsCfg.AreaRule.Polygon1.AlarmStatisticsPeriod = areaPeriod1;
                    mPersonStatisticsCfg.AreaRule.Polygon1.MoreThenNumAlarmEnable = sw_out_range1.isChecked();
                    mPersonStatisticsCfg.AreaRule.Polygon1.LessThenNumAlarmEnable = sw_less_than1.isChecked();
                    // A threshold is overwritten only when its switch is on and its field holds
                    // text. Otherwise the config keeps its earlier number, while the enable flags
                    // above still record the switch states.
                    if (sw_less_than1.isChecked() && !et_less_than1.getText().toString().trim().isEmpty()) {
                        mPersonStatisticsCfg.AreaRule.Polygon1.LessThenNumAlarm = Integer.parseInt(et_less_than1.getText().toString().trim());
                    }
                    if (sw_out_range1.isChecked() && !et_out_range1.getText().toString().trim().isEmpty()) {
                        mPersonStatisticsCfg.AreaRule.Polygon1.MoreThenNumAlarm = Integer.parseInt(et_out_range1.getText().toString().trim());
                    }
                }
                // Enable is written whether or not the area is on; this is how switching an area
                // off gets saved.
                mPersonStatisticsCfg.AreaRule.Polygon1.Enable = statistics_area_layout1.isChecked();
            }
            //区域2
            if (mPersonStatisticsCfg.AreaRule.Polygon2 != null) {
                // Area 2 repeats area 1's steps against its own widgets and Polygon2.
                if (statistics_area_layout2.isChecked()) {
                    //人数小于M值不能大于人数大于N值 校验
                    if (sw_less_than2.isChecked() && sw_out_range2.isChecked()
                            && !et_less_than2.getText().toString().trim().isEmpty()
                            && !et_out_range2.getText().toString().trim().isEmpty()
                            && Integer.parseInt(et_less_than2.getText().toString().trim()) >
                            Integer.parseInt(et_out_range2.getText().toString().trim())) {
                        ToastUtil.showToast(mContext.getString(R.string.counting_person_number_tip1));
                        return;
                    }
                    if (mAreaView2 != null) {

                        if (mAreaView2.getAllPoint() == null) {
                            showToast(R.string.area_overlap);
                            return;
                        } else {
                            setPolygonAreaData(mAreaView2, mPersonStatisticsCfg.AreaRule.Polygon2);
                        }

                    }
                    mPersonStatisticsCfg.AreaRule.Polygon2.AlarmStatisticsPeriod = areaPeriod2;
                    mPersonStatisticsCfg.AreaRule.Polygon2.MoreThenNumAlarmEnable = sw_out_range2.isChecked();
                    mPersonStatisticsCfg.AreaRule.Polygon2.LessThenNumAlarmEnable = sw_less_than2.isChecked();
                    if (sw_less_than2.isChecked() && !et_less_than2.getText().toString().trim().isEmpty()) {
                        mPersonStatisticsCfg.AreaRule.Polygon2.LessThenNumAlarm = Integer.parseInt(et_less_than2.getText().toString().trim());
                    }
                    if (sw_out_range2.isChecked() && !et_out_range2.getText().toString().trim().isEmpty()) {
                        mPersonStatisticsCfg.AreaRule.Polygon2.MoreThenNumAlarm = Integer.parseInt(et_out_range2.getText().toString().trim());
                    }
                }
                mPersonStatisticsCfg.AreaRule.Polygon2.Enable = statistics_area_layout2.isChecked();
            }
            //区域3
            if (mPersonStatisticsCfg.AreaRule.Polygon3 != null) {
                // Area 3 repeats the same steps against its own widgets and Polygon3.
                if (statistics_area_layout3.isChecked()) {
                    //人数小于M值不能大于人数大于N值 校验
                    if (sw_less_than3.isChecked() && sw_out_range3.isChecked()
                            && !et_less_than3.getText().toString().trim().isEmpty()
                            && !et_out_range3.getText().toString().trim().isEmpty()
                            && Integer.parseInt(et_less_than3.getText().toString().trim()) >
                            Integer.parseInt(et_out_range3.getText().toString().trim())) {
                        ToastUtil.showToast(mContext.getString(R.string.counting_person_number_tip1));
                        return;
                    }
                    if (mAreaView3 != null) {

                        if (mAreaView3.getAllPoint() == null) {
                            showToast(R.string.area_overlap);
                            return;
                        } else {
                            setPolygonAreaData(mAreaView3, mPersonStatisticsCfg.AreaRule.Polygon3);
                        }

                    }
                    mPersonStatisticsCfg.AreaRule.Polygon3.AlarmStatisticsPeriod = areaPeriod3;
                    mPersonStatisticsCfg.AreaRule.Polygon3.MoreThenNumAlarmEnable = sw_out_range3.isChecked();
                    mPersonStatisticsCfg.AreaRule.Polygon3.LessThenNumAlarmEnable = sw_less_than3.isChecked();
                    if (sw_less_than3.isChecked() && !et_less_than3.getText().toString().trim().isEmpty()) {
                        mPersonStatisticsCfg.AreaRule.Polygon3.LessThenNumAlarm = Integer.parseInt(et_less_than3.getText().toString().trim());
                    }
                    if (sw_out_range3.isChecked() && !et_out_range3.getText().toString().trim().isEmpty()) {
                        mPersonStatisticsCfg.AreaRule.Polygon3.MoreThenNumAlarm = Integer.parseInt(et_out_range3.getText().toString().trim());
                    }
                }
                mPersonStatisticsCfg.AreaRule.Polygon3.Enable = statistics_area_layout3.isChecked();
            }
        }
        showCommonDialog();
        // Serializes the whole config, including areas that were not changed and the schedule.
        String xmlStr = PutXMLString.putPersonStatisticsCfg(mPersonStatisticsCfg);

        // Both values come from the launching intent: without "isTransfer" the request goes
        // straight to the device, and the channel defaults to 1.
        boolean isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        int channel = getIntent().getIntExtra("channel", 1);
        if (isTransfer) {//NVR转发
            // Forwarded path: the XML is put to this path through the NVR for the given channel,
            // and both callbacks dismiss the progress dialog. Error -1001 is reported as a timeout
            // and every other error as a failed setting.
            NVRTransfer.put(mCmdManager, mDid,channel, "/System/PeopleStatisticsUIDesignCfg", xmlStr, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    dismissCommonDialog();
                    showToast(R.string.ptz_set_success);
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    dismissCommonDialog();
                    if (errorCode == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        showToast(R.string.ptz_set_failed);
                    }
                }
            });
        } else {
            // Direct path: success needs a status code of exactly "0". Any other code ends in
            // saveFailed, and so does a timeout.
            CmdPersonStatistic mCmdPtzSetup = new CmdPersonStatistic(mCmdManager);
            mCmdPtzSetup.setPersonStatistic(mDid, channel, xmlStr, new ResponseStatusCallback(mCmdHandler) {
                @Override
                public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                    if (TextUtils.equals(responseStatus.statusCode, "0")) {
                        saveSuccess();
                    } else {
                        saveFailed();
                    }
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    saveFailed();
                }
            });
        }
    }

    /**
     * 设置区域数据
     */
    private void setPolygonAreaData(PolygonDragView polygonDragView, PersonStatisticsCfg.AreaRuleBean.PolygonBean polygonBean) {
        // Replaces the bean's points with the drag view's current vertices, creating the list if
        // it is absent. Each vertex gets its list position as its index, and the int cast cuts its
        // coordinates toward zero, so a first vertex at (123.9, 45.2) becomes index 0 at (123,
        // 45). The callers in this class check getAllPoint for null before calling.
        if (polygonBean.Point == null) {
            polygonBean.Point = new ArrayList<>();
        }
        polygonBean.Point.clear();
        for (int i = 0; i < polygonDragView.getAllPoint().size(); i++) {
            Point point = (Point) polygonDragView.getAllPoint().get(i);
            PersonStatisticsCfg.AreaRuleBean.PolygonBean.PointBean pb = new PersonStatisticsCfg.AreaRuleBean.PolygonBean.PointBean(i, (int) point.getX(), (int) point.getY());
            polygonBean.Point.add(pb);
        }
    }

    @Override
    protected View getAreaView() {
        return null;
    }

    /**
     * Vertex cap applied to each of the three drag views; it is protected, so a subclass can
     * change it.
     */
    protected int getMaxPoint() {
        return 8;
    }

    @Override
    protected void setBackResult() {
        // Returns the config object under "obj" with RESULT_OK. It holds whatever savePolygonArea
        // has written into it so far, whether or not the device accepted the change.
        Intent intent = new Intent();
        intent.putExtra("obj", mPersonStatisticsCfg);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the schedule editor are handled. The label follows the returned type
        // even if the list cannot be used, while tempSchedule is replaced only when exactly seven
        // day strings come back. A missing "type" counts as 0.
        if (requestCode == ARMING_TIME_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                ArrayList<String> recordList = data.getStringArrayListExtra("record");
                int type = data.getIntExtra("type", 0);
                setMoveTimeType(type);
                if (recordList != null && recordList.size() == 7) {
                    tempSchedule = getRuleCfg(type, recordList);
                }
            }
        }
    }

    private void setMoveTimeType(int type) {
        // Maps the editor's type to a label: 0 all day, 1 day only, 2 night only, 3 custom. Any
        // other value leaves the current label as it is.
        switch (type) {
            case 0:
                av_move_time.setValue(getString(R.string.alarm_all_day));
                break;
            case 1:
                av_move_time.setValue(getString(R.string.alarm_only_day));
                break;
            case 2:
                av_move_time.setValue(getString(R.string.alarm_only_night));
                break;
            case 3:
                av_move_time.setValue(getString(R.string.alarm_custom));
                break;
        }
    }

    /**
     * 获取布防时间
     */
    private AIVoiceAlarm.VoiceAlarmScheduleBean getRuleCfg(int type, ArrayList<String> recordList) {
        // Builds a pending schedule from seven day strings. AllDay is set only for type 0, and
        // TimeBlock0..6 take entries 0..6 in order, while DayMode is not assigned here. Fewer than
        // seven entries return null, and entries past the seventh are ignored.
        if (recordList == null || recordList.size() < 7) {
            return null;
        }
        AIVoiceAlarm.VoiceAlarmScheduleBean alarmSchedule = new AIVoiceAlarm.VoiceAlarmScheduleBean();
        boolean allDay = type == 0;
        AIVoiceAlarm.VoiceAlarmScheduleBean.TimeBlockListBean timeBlockListBean = new AIVoiceAlarm.VoiceAlarmScheduleBean.TimeBlockListBean();
        alarmSchedule.AllDay = allDay;
        timeBlockListBean.TimeBlock0 = recordList.get(0);
        timeBlockListBean.TimeBlock1 = recordList.get(1);
        timeBlockListBean.TimeBlock2 = recordList.get(2);
        timeBlockListBean.TimeBlock3 = recordList.get(3);
        timeBlockListBean.TimeBlock4 = recordList.get(4);
        timeBlockListBean.TimeBlock5 = recordList.get(5);
        timeBlockListBean.TimeBlock6 = recordList.get(6);
        alarmSchedule.TimeBlockList = timeBlockListBean;

        return alarmSchedule;
    }
}
