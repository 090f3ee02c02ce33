/*
 * Shows the device's timed reminder plans, lets the user switch each plan on or off in place, and
 * opens the plan page to add or edit one. The plan config is fetched from the device at setup and
 * again on every later resume, so changes made on the plan page appear when the user comes back.
 * Each fetched config is null-checked and normalized before it reaches the UI. Adding is refused
 * once MAX_PLAN_COUNT plans exist.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.adapter.TimeRemindPlanAdapter;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdTimeRemindPlan;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.TimeRemindPlan;
import com.velleno.p6slite.model.TimeRemindPlanCfg;
import com.velleno.p6slite.model.TimeRemindPlanList;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;

public class TimedReminderSettingActivity extends CanBackByBaseActivity {

    public static final String EXTRA_DID = "did";
    public static final String EXTRA_CFG = "time_remind_plan_cfg";

    /**
     * Upper bound on the number of plans; normalizeCfg also uses it to clamp
     * CurrentCustomVoiceValidCount.
     */
    private static final int MAX_PLAN_COUNT = 3;

    private View layoutEmpty;
    private RecyclerView rvTimeRemindPlan;
    private TextView btnAddTiming;
    private TextView btnAddTimingBottom;
    private String mDid;
    private TimeRemindPlanCfg mCfg;
    private TimeRemindPlanAdapter adapter;
    /**
     * False until the first onResume, which lets that first call skip the reload already started
     * in setUpListeners.
     */
    private boolean mResumedOnce;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_timed_reminder_setting;
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.timed_reminder_setting));
        layoutEmpty = findViewById(R.id.layout_empty);
        rvTimeRemindPlan = findViewById(R.id.rv_time_remind_plan);
        btnAddTiming = findViewById(R.id.btn_add_timing);
        btnAddTimingBottom = findViewById(R.id.btn_add_timing_bottom);
        rvTimeRemindPlan.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new TimeRemindPlanAdapter(mContext);
        adapter.setOnItemClickListener(this::toEditPlanPage);
        adapter.setOnSwitchListener(this::switchPlan);
        rvTimeRemindPlan.setAdapter(adapter);
    }

    @Override
    public void setUpListeners() {
        // Reads the device ID here, before the first load that needs it; setUpView does not use
        // it.
        mDid = getIntent().getStringExtra(EXTRA_DID);
        View.OnClickListener addPlanListener = v -> toAddPlanPage();
        btnAddTiming.setOnClickListener(addPlanListener);
        btnAddTimingBottom.setOnClickListener(addPlanListener);
        showCommonDialog();
        loadTimeRemindPlan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reload after returning from the plan page; the first resume is covered by setUpListeners
        if (mResumedOnce && mDid != null && mCmdManager != null) {
            showCommonDialog();
            loadTimeRemindPlan();
        }
        // Set after the check, so only the first resume skips the reload.
        mResumedOnce = true;
    }

    private void loadTimeRemindPlan() {
        new CmdTimeRemindPlan(mCmdManager).getTimeRemindPlan(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String response, Intent intent) {
                dismissCommonDialog();
                mCfg = ModelConverter.convertXml(response, TimeRemindPlanCfg.class);
                // A null conversion result is replaced by an empty default config, so the later
                // steps never get a null mCfg after a reply.
                if (mCfg == null) {
                    mCfg = createDefaultCfg();
                }
                normalizeCfg(mCfg);
                updateUi();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                // On timeout only the loading dialog is closed; mCfg and the displayed list stay
                // as they were.
                dismissCommonDialog();
            }
        });
    }

    private void switchPlan(int position) {
        // The position indexes mCfg's plan list, which is the same list handed to the adapter in
        // updateUi.
        TimeRemindPlan plan = mCfg.TimeRemindPlanList.timeRemindPlanList.get(position);
        // Flipped before sending so the XML carries the new state; the failure path flips it back.
        plan.Enable = !plan.Enable;
        showCommonDialog();
        String xml = PutXMLString.getModifyTimeRemindPlanXml(plan);
        new CmdTimeRemindPlan(mCmdManager).modifyTimeRemindPlan(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.timed_reminder_save_success);
                // Refreshes the rows only after the device confirms the change.
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.save_failed);
                // Restores the value the plan had before the switch.
                plan.Enable = !plan.Enable;
            }
        });
    }

    private TimeRemindPlanCfg createDefaultCfg() {
        TimeRemindPlanCfg cfg = new TimeRemindPlanCfg();
        cfg.CurrentCustomVoiceValidCount = 0;
        cfg.TimeRemindPlanList = new TimeRemindPlanList();
        cfg.TimeRemindPlanList.timeRemindPlanList = new ArrayList<>();
        return cfg;
    }

    /**
     * Fills in missing list objects so later code can read the list without null checks. Also
     * clamps the voice count to the range 0 to MAX_PLAN_COUNT: -2 becomes 0 and 5 becomes 3.
     */
    private void normalizeCfg(TimeRemindPlanCfg cfg) {
        if (cfg.TimeRemindPlanList == null) {
            cfg.TimeRemindPlanList = new TimeRemindPlanList();
        }
        if (cfg.TimeRemindPlanList.timeRemindPlanList == null) {
            cfg.TimeRemindPlanList.timeRemindPlanList = new ArrayList<>();
        }
        if (cfg.CurrentCustomVoiceValidCount < 0) {
            cfg.CurrentCustomVoiceValidCount = 0;
        } else if (cfg.CurrentCustomVoiceValidCount > MAX_PLAN_COUNT) {
            cfg.CurrentCustomVoiceValidCount = MAX_PLAN_COUNT;
        }
    }

    private void updateUi() {
        boolean hasPlan = hasTimeRemindPlan();
        layoutEmpty.setVisibility(hasPlan ? View.GONE : View.VISIBLE);
        rvTimeRemindPlan.setVisibility(hasPlan ? View.VISIBLE : View.GONE);
        btnAddTimingBottom.setVisibility(hasPlan ? View.VISIBLE : View.GONE);
        if (hasPlan) {
            adapter.setList(mCfg.TimeRemindPlanList.timeRemindPlanList);
        } else {
            // An empty config clears the adapter, and the empty layout is shown in place of the
            // list and the bottom add button.
            adapter.setList(null);
        }
    }

    private boolean hasTimeRemindPlan() {
        return mCfg != null && mCfg.TimeRemindPlanList != null
                && mCfg.TimeRemindPlanList.timeRemindPlanList != null
                && !mCfg.TimeRemindPlanList.timeRemindPlanList.isEmpty();
    }

    private void toAddPlanPage() {
        // getPlanCount gives 0 before the first reply arrives, so adding is allowed then. Example:
        // with 3 plans loaded, the limit dialog shows and no page opens.
        if (getPlanCount() >= MAX_PLAN_COUNT) {
            showMaxPlanDialog();
            return;
        }
        Intent intent = new Intent(mContext, TimedReminderPlanActivity.class);
        intent.putExtra("did", mDid);
        // Started without waiting for a result; the reload in onResume picks up the new plan.
        startActivity(intent);
    }

    private int getPlanCount() {
        if (mCfg == null || mCfg.TimeRemindPlanList == null || mCfg.TimeRemindPlanList.timeRemindPlanList == null) {
            return 0;
        }
        return mCfg.TimeRemindPlanList.timeRemindPlanList.size();
    }

    private void showMaxPlanDialog() {
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setTitle(getString(R.string.timed_reminder_custom_voice_limit_alert));
        dialog.setShowTitle(true);
        dialog.setShowContent(false);
        dialog.setConfirm(getString(R.string.i_know));
        // Both callbacks only dismiss, so the dialog is informational.
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.hideCancel();
    }

    private void toEditPlanPage(TimeRemindPlan plan) {
        Intent intent = new Intent(mContext, TimedReminderPlanActivity.class);
        intent.putExtra("did", mDid);
        // The chosen plan goes to the plan page with edit_mode set; the reload on resume shows the
        // edited values.
        intent.putExtra("time_remind_plan", plan);
        intent.putExtra("edit_mode", true);
        startActivity(intent);
    }
}
