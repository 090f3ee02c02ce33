/*
 * Shows and edits the long-absence alarm setting for one device channel: on start it fetches the
 * config over the command channel, parses the XML into LongAwayHomeDetectCfg and fills a switch
 * row and a duration row. Toggling the switch or picking a duration changes mCfg in place and
 * immediately sends the whole config back. On success the screen redraws from mCfg; on failure it
 * reloads from the device, which drops the unsaved change. Both edit paths do nothing while mCfg
 * is null.
 */
package com.velleno.p6slite.activity.ai;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdLongAwayHomeDetect;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.LongAwayHomeDetectCfg;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 长时无人看家告警设置
 */
public class LongAwayHomeAlarmActivity extends CanBackByBaseActivity {
    /**
     * A popup position indexes straight into this array, so position 2 selects 8 hours; a stored
     * duration not in the array leaves no row marked as selected.
     */
    private static final int[] DURATION_HOURS = {4, 6, 8, 10, 12};
    /**
     * Used when no config parses or when the device reports a duration of 0.
     */
    private static final int DEFAULT_DURATION = 8;

    private CollapsibleSwitchLayout longAwayHomeLayout;
    private ArrowView absenceTimeLayout;

    private String mDid;
    /**
     * Overwritten from the intent's channel extra, which also falls back to 1 when absent.
     */
    private int mChannel = 1;
    private LongAwayHomeDetectCfg mCfg;

    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.ai_long_absence_alarm));
        longAwayHomeLayout = findViewById(R.id.long_away_home_layout);
        absenceTimeLayout = findViewById(R.id.absence_time_layout);
    }

    @Override
    public void setUpListeners() {
        mDid = getIntent().getStringExtra("did");
        mChannel = getIntent().getIntExtra("channel", 1);
        longAwayHomeLayout.setOnSwitchClickListener(v -> {
            if (mCfg == null) {
                return;
            }
            // The flag flips before the save is sent; if the save fails, saveConfig reloads the
            // device values, which replaces this local change.
            mCfg.Enable = !mCfg.Enable;
            saveConfig();
        });
        absenceTimeLayout.setOnClickListener(v -> showDurationSelectDialog());
        // The loading dialog is closed by either the result callback or the timeout callback in
        // loadConfig.
        showCommonDialog();
        loadConfig();
    }

    private void loadConfig() {
        CmdLongAwayHomeDetect cmd = new CmdLongAwayHomeDetect(mCmdManager);
        cmd.getLongAwayHomeDetectByCmdId(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xmlData, Intent intent) {
                dismissCommonDialog();
                mCfg = EasyGson.fromXml(xmlData, LongAwayHomeDetectCfg.class);
                // A null parse result is replaced by defaults and a zero duration by 8 hours, so
                // updateUi and the duration popup get a non-zero value to show.
                if (mCfg == null) {
                    mCfg = createDefaultCfg();
                }
                if (mCfg.AwayHomeAlarmDuration == 0) {
                    mCfg.AwayHomeAlarmDuration = DEFAULT_DURATION;
                }
                updateUi();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.link_doorbell_setting_get_param_fail);
            }
        });
    }

    private LongAwayHomeDetectCfg createDefaultCfg() {
        LongAwayHomeDetectCfg defaultCfg = new LongAwayHomeDetectCfg();
        defaultCfg.Enable = false;
        defaultCfg.AwayHomeAlarmDuration = DEFAULT_DURATION;
        return defaultCfg;
    }

    private void updateUi() {
        if (mCfg == null) {
            return;
        }
        // Both the switch state and the collapse state follow Enable.
        longAwayHomeLayout.setChecked(mCfg.Enable);
        longAwayHomeLayout.collapse(mCfg.Enable);
        absenceTimeLayout.setValue(formatDuration(mCfg.AwayHomeAlarmDuration));
    }

    private void showDurationSelectDialog() {
        // The duration can be changed only while the alarm is enabled.
        if (mCfg == null || !mCfg.Enable) {
            return;
        }
        List<SelectBean> list = new ArrayList<>();
        for (int hour : DURATION_HOURS) {
            list.add(new SelectBean(formatDuration(hour), mCfg.AwayHomeAlarmDuration == hour));
        }
        SelectNewPopupWindow dialog = new SelectNewPopupWindow(mContext, absenceTimeLayout);
        dialog.setList(true, list);
        dialog.setCallback(pos -> {
            dialog.dismissPopupWindow();
            // A position outside the array only closes the popup and sends nothing.
            if (pos >= 0 && pos < DURATION_HOURS.length) {
                mCfg.AwayHomeAlarmDuration = DURATION_HOURS[pos];
                saveConfig();
            }
        });
        dialog.show();
        dialog.setTextSelMode(true);
    }

    private void saveConfig() {
        if (mCfg == null) {
            return;
        }
        showCommonDialog();
        String xmlInput = PutXMLString.getLongAwayHomeDetectXml(mCfg);
        CmdLongAwayHomeDetect cmd = new CmdLongAwayHomeDetect(mCmdManager);
        cmd.putLongAwayHomeDetectByCmdId(mDid, mChannel, xmlInput, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS rs, Intent intent) {
                dismissCommonDialog();
                updateUi();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS rs, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
                // Reloading replaces mCfg with the device's stored values, discarding the edit
                // that failed to save.
                loadConfig();
            }
        });
    }

    private String formatDuration(int hours) {
        // Appends the localized unit string to the number, so 8 becomes "8" followed by the unit
        // text.
        return hours + getString(R.string.ai_absence_hours_unit);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_long_away_home_alarm;
    }
}
