/*
 * Creates a new timed reminder plan for the device mDid, or edits or deletes an existing one. In
 * edit mode the plan from the intent goes through copyPlan, and that instance later receives every
 * edit and is sent back. The screen keeps its choices in fields: reminderTime, broadcastCount,
 * daySelected, voiceType and voiceTypeName. The time popup, count popup, day toggles and ring page
 * result update these fields. On save they are merged into a TimeRemindPlan, turned into add or
 * modify XML, and sent through CmdTimeRemindPlan. A successful add, modify or delete closes the
 * activity, while a failure only shows a toast.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdTimeRemindPlan;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.model.TimeRemindPlan;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.popupwindow.TimedReminderTimePopupWindow;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.TimeRemindPlanDisplayUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.UnicodeNameCodec;
import com.velleno.p6slite.view.component.ArrowView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 添加/编辑定时提醒计划
 */
public class TimedReminderPlanActivity extends CanBackByBaseActivity {

    /**
     * Intent keys read in setUpView. EXTRA_DID is also reused when launching the ring page.
     */
    public static final String EXTRA_DID = "did";
    public static final String EXTRA_EDIT_MODE = "edit_mode";
    public static final String EXTRA_PLAN = "time_remind_plan";

    /**
     * Request code for the ring page; onActivityResult only applies results that carry this code.
     */
    private static final int REQUEST_RING = 1001;
    private static final int DEFAULT_VOICE_TYPE = 1;
    /**
     * Upper bound for the reminder name, as measured by CommonUtils.getStrLength in the name
     * watcher.
     */
    private static final int OSD_NAME_MAX_LEN = 20;

    /**
     * Listed Monday to Sunday. Index i here matches daySelected[i], which buildPeriodFromUiDays
     * and parsePeriodToUiDays convert to and from the plan Period.
     */
    private static final int[] DAY_VIEW_IDS = {
            R.id.tv_day_mon,
            R.id.tv_day_tue,
            R.id.tv_day_wed,
            R.id.tv_day_thu,
            R.id.tv_day_fri,
            R.id.tv_day_sat,
            R.id.tv_day_sun
    };

    private String mDid;
    private boolean mEditMode;
    /**
     * Null in add mode. In edit mode a null plan makes initEditPlanUi, saveEditPlan and deletePlan
     * return without doing anything.
     */
    private TimeRemindPlan mEditPlan;

    private int voiceType = DEFAULT_VOICE_TYPE;
    /**
     * A non-empty value takes priority over the local ring name in updateRingDisplay.
     */
    private String voiceTypeName;
    /**
     * Display time such as "8:30"; in edit mode, it is also used when the plan time cannot be
     * formatted.
     */
    private String reminderTime = "8:30";
    private int broadcastCount = 1;
    /**
     * One flag per weekday, all false until a plan is parsed or a day is tapped.
     */
    private final boolean[] daySelected = new boolean[7];

    private EditText etReminderName;
    private ArrowView arrowReminderTime;
    private ArrowView arrowReminderRing;
    private ArrowView arrowReminderCount;
    private TextView btnDeletePlan;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_timed_reminder_plan;
    }

    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }

    @Override
    public void setUpView() {
        Intent intent = getIntent();
        mDid = intent.getStringExtra(EXTRA_DID);
        mEditMode = intent.getBooleanExtra(EXTRA_EDIT_MODE, false);
        mEditPlan = (TimeRemindPlan) intent.getSerializableExtra(EXTRA_PLAN);
        // The instance returned by copyPlan is the one that applySelectedRing and saveEditPlan
        // later write to.
        if (mEditMode && mEditPlan != null) {
            mEditPlan = TimeRemindPlanDisplayUtils.copyPlan(mEditPlan);
        }

        setWhiteTitle(getString(mEditMode ? R.string.timed_plan_edit : R.string.timed_plan_setting));

        etReminderName = findViewById(R.id.et_reminder_name);
        initReminderNameLengthLimit();
        arrowReminderTime = findViewById(R.id.arrow_reminder_time);
        arrowReminderRing = findViewById(R.id.arrow_reminder_ring);
        arrowReminderCount = findViewById(R.id.arrow_reminder_count);
        btnDeletePlan = findViewById(R.id.btn_delete_plan);
        // The delete button exists only in edit mode. The save button gets a 34dp bottom margin in
        // add mode and none in edit mode.
        btnDeletePlan.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        TextView btnSave = findViewById(R.id.btn_save);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) btnSave.getLayoutParams();
        layoutParams.bottomMargin = ScreenUtils.dip2px(mContext, mEditMode ? 0.0F : 34.0F);
        btnSave.setLayoutParams(layoutParams);

        // This must run after the views above are looked up, because both init methods write to
        // them.
        if (mEditMode) {
            initEditPlanUi();
        } else {
            initAddPlanUi();
        }
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            if (mEditMode) {
                saveEditPlan();
            } else {
                saveAddPlan();
            }
        });

        arrowReminderTime.setOnClickListener(v -> showTimePopup());
        arrowReminderCount.setOnClickListener(v -> showCountPopup());
        arrowReminderRing.setOnClickListener(v -> toRingPage());

        initDayClickListeners();

        // The delete listener is attached only in edit mode, matching the button's visibility.
        if (mEditMode) {
            btnDeletePlan.setOnClickListener(v -> showDeleteConfirmDialog());
        }
    }

    private void showDeleteConfirmDialog() {
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setTitle(getString(R.string.timed_reminder_delete_confirm_title));
        dialog.setContent(getString(R.string.timed_reminder_delete_confirm_msg));
        dialog.setCancelColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                deletePlan();
            }
        });
        dialog.show();
    }

    private void deletePlan() {
        if (mEditPlan == null) {
            return;
        }
        showCommonDialog();
        // The plan is deleted by its ID alone; no other field is sent.
        String xmlString = PutXMLString.getDeleteTimeRemindPlanXml(mEditPlan.ID);
        CmdTimeRemindPlan cmdTimeRemindPlan = new CmdTimeRemindPlan(mCmdManager);
        cmdTimeRemindPlan.deleteTimeRemindPlan(mDid, xmlString, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS resp, Intent data) {
                dismissCommonDialog();
                showToast(R.string.timed_reminder_delete_success);
                finish();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS resp, Intent data) {
                dismissCommonDialog();
                showToast(R.string.save_failed);
            }
        });
    }

    private void initAddPlanUi() {
        Arrays.fill(daySelected, false);
        broadcastCount = 1;
        // Starts from the current time. If formatting that string yields empty, the code retries
        // with getCurrentTimeStr, whose space separator is turned into 'T' so it has the same
        // shape.
        reminderTime = TimeRemindPlanDisplayUtils.formatRemindTime(TimeUtils.getCurrentTimeTStr());
        if (TextUtils.isEmpty(reminderTime)) {
            reminderTime = TimeRemindPlanDisplayUtils.formatRemindTime(TimeUtils.getCurrentTimeStr().replace(' ', 'T'));
        }
        arrowReminderTime.setValue(reminderTime);
        arrowReminderCount.setValue(broadcastCount + getString(R.string.timed_reminder_count_unit));
        voiceType = DEFAULT_VOICE_TYPE;
        // Setting a name here makes updateRingDisplay show it directly instead of looking up a
        // name for DEFAULT_VOICE_TYPE.
        voiceTypeName = getString(R.string.ring_canon);
        updateRingDisplay();
        updateDayViews();
    }

    private void saveAddPlan() {
        // If the name is empty after trimming, the save is blocked with a toast before any plan is
        // built.
        String reminderName = etReminderName.getText() != null
                ? etReminderName.getText().toString().trim()
                : "";
        if (TextUtils.isEmpty(reminderName)) {
            showToast(R.string.timed_reminder_name_empty_tip);
            return;
        }

        TimeRemindPlan plan = new TimeRemindPlan();
        // New plans are always enabled and use volume 90. RemindTime merges the chosen display
        // time into the current time string.
        plan.Enable = true;
        plan.VoiceType = voiceType;
        plan.VoiceTypeName = voiceTypeName;
        plan.BroadcastCount = broadcastCount;
        plan.BroadcastVolume = 90;
        plan.Period = TimeRemindPlanDisplayUtils.buildPeriodFromUiDays(daySelected);
        plan.RemindTime = TimeRemindPlanDisplayUtils.mergeRemindTime(TimeUtils.getCurrentTimeTStr(), reminderTime);
        plan.RemindName = reminderName;

        showCommonDialog();
        String xmlString = PutXMLString.getAddTimeRemindPlanXml(plan);
        CmdTimeRemindPlan cmdTimeRemindPlan = new CmdTimeRemindPlan(mCmdManager);
        cmdTimeRemindPlan.addTimeRemindPlan(mDid, xmlString, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS resp, Intent data) {
                dismissCommonDialog();
                showToast(R.string.timed_reminder_save_success);
                finish();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS resp, Intent data) {
                dismissCommonDialog();
                showToast(R.string.save_failed);
            }
        });
    }

    private void initEditPlanUi() {
        if (mEditPlan == null) {
            return;
        }
        // The form is filled from the plan. A missing or non-formattable time falls back to
        // "8:30", and a count of 0 or less shows as 1.
        etReminderName.setText(mEditPlan.RemindName != null ? mEditPlan.RemindName : "");
        reminderTime = TimeRemindPlanDisplayUtils.formatRemindTime(mEditPlan.RemindTime);
        if (TextUtils.isEmpty(reminderTime)) {
            reminderTime = "8:30";
        }
        broadcastCount = mEditPlan.BroadcastCount > 0 ? mEditPlan.BroadcastCount : 1;
        TimeRemindPlanDisplayUtils.parsePeriodToUiDays(mEditPlan.Period, daySelected);

        arrowReminderTime.setValue(reminderTime);
        arrowReminderCount.setValue(broadcastCount + getString(R.string.timed_reminder_count_unit));
        voiceType = mEditPlan.VoiceType;
        // The stored voice name is decoded with UnicodeNameCodec before it is shown or kept.
        voiceTypeName = UnicodeNameCodec.decode(mEditPlan.VoiceTypeName);
        updateRingDisplay();
        updateDayViews();
    }

    private void updateRingDisplay() {
        // 有铃声名时直接显示，否则按铃声类型取本地铃声名
        if (!TextUtils.isEmpty(voiceTypeName)) {
            arrowReminderRing.setValue(voiceTypeName);
            return;
        }
        arrowReminderRing.setValue(TimeRemindPlanDisplayUtils.getLocalRingName(mContext, voiceType));
    }

    /**
     * In edit mode the choice is also written into mEditPlan right away. saveEditPlan never copies
     * voiceType, so this is how a new ring reaches the modify XML.
     */
    private void applySelectedRing(int selectedType, String selectedName) {
        voiceType = selectedType;
        voiceTypeName = selectedName;
        if (mEditMode && mEditPlan != null) {
            mEditPlan.VoiceType = selectedType;
            mEditPlan.VoiceTypeName = selectedName;
        }
        updateRingDisplay();
    }

    /**
     * Only the name, time, count, period and volume are refreshed from the form. ID, Enable and
     * the voice fields are kept as they already are on the plan.
     */
    private void saveEditPlan() {
        if (mEditPlan == null) {
            return;
        }
        String reminderName = etReminderName.getText() != null
                ? etReminderName.getText().toString().trim()
                : "";
        if (TextUtils.isEmpty(reminderName)) {
            showToast(R.string.timed_reminder_name_empty_tip);
            return;
        }

        mEditPlan.RemindName = reminderName;
        // The chosen time is merged onto the plan's existing RemindTime instead of the current
        // time, as add mode does.
        mEditPlan.RemindTime = TimeRemindPlanDisplayUtils.mergeRemindTime(
                mEditPlan.RemindTime, reminderTime);
        mEditPlan.BroadcastCount = broadcastCount;
        mEditPlan.Period = TimeRemindPlanDisplayUtils.buildPeriodFromUiDays(daySelected);
        // A volume of 0 or less is replaced with 90, the add-mode value; any positive volume is
        // kept.
        if (mEditPlan.BroadcastVolume <= 0) {
            mEditPlan.BroadcastVolume = 90;
        }

        showCommonDialog();
        String xmlString = PutXMLString.getModifyTimeRemindPlanXml(mEditPlan);
        CmdTimeRemindPlan cmdTimeRemindPlan = new CmdTimeRemindPlan(mCmdManager);
        cmdTimeRemindPlan.modifyTimeRemindPlan(mDid, xmlString, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS resp, Intent data) {
                dismissCommonDialog();
                showToast(R.string.timed_reminder_save_success);
                finish();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS resp, Intent data) {
                dismissCommonDialog();
                showToast(R.string.save_failed);
            }
        });
    }

    private void toRingPage() {
        Intent intent = new Intent(mContext, TimedReminderRingActivity.class);
        intent.putExtra(EXTRA_DID, mDid);
        // Passes the current voice type, which the ring page receives under "voice_type".
        intent.putExtra("voice_type", voiceType);
        startActivityForResult(intent, REQUEST_RING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RING
                && resultCode == RESULT_OK
                && data != null) {
            // A missing type keeps the current voiceType. A missing name becomes null, so
            // updateRingDisplay falls back to the local ring name for the type.
            applySelectedRing(
                    data.getIntExtra("result_voice_type", voiceType),
                    data.getStringExtra("result_voice_type_name"));
        }
    }

    private void showTimePopup() {
        // The popup opens at the current reminderTime. Its callback updates both the field and the
        // displayed value.
        TimedReminderTimePopupWindow popupWindow =
                new TimedReminderTimePopupWindow(mContext, reminderTime);
        popupWindow.setCallback(time -> {
            reminderTime = time;
            arrowReminderTime.setValue(time);
        });
        popupWindow.show(arrowReminderTime);
    }

    private void showCountPopup() {
        List<SelectBean> list = new ArrayList<>();
        String unit = getString(R.string.timed_reminder_count_unit);
        // Offers counts 1 to 10 and marks the current one as selected.
        for (int i = 1; i <= 10; i++) {
            list.add(new SelectBean(i + unit, broadcastCount == i));
        }
        // Anchors on the window's decor view when a window exists, and otherwise on the count row.
        View anchor = getWindow() != null ? getWindow().getDecorView() : arrowReminderCount;
        SelectNewPopupWindow popup = new SelectNewPopupWindow(mContext, anchor);
        popup.setShowDimWindow(true);
        popup.setList(true, list);
        popup.setCallback(position -> {
            popup.dismissPopupWindow();
            // The position is zero-based, so picking position 2 sets the count to 3. The row then
            // shows that item's label.
            broadcastCount = position + 1;
            arrowReminderCount.setValue(list.get(position).value);
        });
        popup.show();
        popup.setTextSelMode(true);
    }

    private void initDayClickListeners() {
        for (int i = 0; i < DAY_VIEW_IDS.length; i++) {
            // Copied to a final local so each lambda toggles its own weekday.
            final int index = i;
            TextView dayView = findViewById(DAY_VIEW_IDS[i]);
            dayView.setOnClickListener(v -> {
                daySelected[index] = !daySelected[index];
                dayView.setSelected(daySelected[index]);
            });
        }
    }

    /**
     * Updates each weekday view to match daySelected; used after the array is reset or parsed.
     */
    private void updateDayViews() {
        for (int i = 0; i < DAY_VIEW_IDS.length; i++) {
            TextView dayView = findViewById(DAY_VIEW_IDS[i]);
            dayView.setSelected(daySelected[i]);
        }
    }

    private void initReminderNameLengthLimit() {
        etReminderName.addTextChangedListener(new TextWatcher() {
            String strBefore;
            String strAfter;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                strBefore = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                strAfter = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the new text is longer than 20 units, everything past the previous length
                // is deleted. For example, going from 18 to 23 units gives delete(18, 23), which
                // restores the earlier text.
                if (CommonUtils.getStrLength(strAfter) > OSD_NAME_MAX_LEN) {
                    s.delete(strBefore.length(), strAfter.length());
                }
            }
        });
    }
}
