/*
 * Shows a device's screen settings (brightness, auto-off time, theme), writes each change back at
 * once, and rolls the screen back when a save fails. loadConfig fetches the config as XML, uses
 * defaults if it cannot be converted, clamps it and keeps a copy in mOriginCfg. Brightness (on
 * release) and sleep-time picks edit mCfg and call saveConfig; success refreshes mOriginCfg,
 * failure copies it back into mCfg. The theme is chosen in ScreenThemeActivity and its result is
 * copied into both objects without a save from here.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.widget.SeekBar;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdScreenManagement;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.ScreenManagementCfg;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.view.component.ArrowView;

import java.util.ArrayList;
import java.util.List;

/**
 * 屏幕管理（亮度、自动息屏、屏幕主题）
 */
public class ScreenManagementActivity extends CanBackByBaseActivity {
    private static final int REQUEST_SCREEN_THEME = 1001;
    /**
     * Themes are numbered 0 to THEME_COUNT - 1; normalizeCfg clamps to that range.
     */
    private static final int THEME_COUNT = 10;

    /**
     * Allowed auto-off times in seconds, where 0 means never; the array order is also the row
     * order of the sleep-time popup, so a popup position indexes straight into it.
     */
    private static final int[] SLEEP_TIME_SECONDS = {
            30,
            60,
            120,
            180,
            300,
            0
    };

    private SeekBar seekBrightness;
    private ArrowView arrowAutoOffTime;
    private ArrowView arrowScreenTheme;

    private String mDid;
    /**
     * Working copy edited by the controls and sent on save.
     */
    private ScreenManagementCfg mCfg;
    /**
     * Last config taken to match the device; a failed save restores mCfg from it.
     */
    private ScreenManagementCfg mOriginCfg;

    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.screen_management));
        seekBrightness = findViewById(R.id.seek_screen_brightness);
        seekBrightness.setPadding(0, 0, 0, 0);
        arrowAutoOffTime = findViewById(R.id.arrow_auto_off_time);
        arrowScreenTheme = findViewById(R.id.arrow_screen_theme);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_screen_management;
    }

    @Override
    public void setUpListeners() {
        // Read here because loadConfig, called at the end of this method, needs it.
        mDid = getIntent().getStringExtra("did");

        seekBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving on release sends one command per drag; before the first load mCfg is null
                // and the move is not saved.
                if (mCfg != null) {
                    mCfg.ScreenLight = seekBar.getProgress();
                    saveConfig();
                }
            }
        });
        arrowAutoOffTime.setOnClickListener(v -> showSleepTimeDialog());
        arrowScreenTheme.setOnClickListener(v -> toScreenThemePage());

        showCommonDialog();
        loadConfig();
    }

    private void loadConfig() {
        CmdScreenManagement cmd = new CmdScreenManagement(mCmdManager);
        cmd.getScreenManagement(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xmlCode, Intent intent) {
                dismissCommonDialog();
                // If the XML cannot be converted the screen still works from defaults;
                // normalizeCfg runs before the snapshot, so both copies hold in-range values.
                mCfg = ModelConverter.convertXml(xmlCode, ScreenManagementCfg.class);
                if (mCfg == null) {
                    mCfg = createDefaultCfg();
                }
                normalizeCfg(mCfg);
                mOriginCfg = copyCfg(mCfg);
                updateUi();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
    }

    /**
     * Fallback used when the reply cannot be converted; 30 is one of the allowed sleep times, so
     * normalizeCfg leaves it unchanged.
     */
    private ScreenManagementCfg createDefaultCfg() {
        ScreenManagementCfg cfg = new ScreenManagementCfg();
        cfg.Enable = false;
        cfg.ScreenCloseTime = 30;
        cfg.ScreenLight = 50;
        cfg.CurrentScreenThemeType = 0;
        return cfg;
    }

    /**
     * Out-of-range values are clamped, e.g. ScreenLight 130 becomes 100 and theme 12 becomes 9; a
     * sleep time not in the list, such as 45, becomes 30, the first entry, not the nearest one.
     */
    private void normalizeCfg(ScreenManagementCfg cfg) {
        if (cfg.ScreenLight < 0) {
            cfg.ScreenLight = 0;
        } else if (cfg.ScreenLight > 100) {
            cfg.ScreenLight = 100;
        }
        if (cfg.CurrentScreenThemeType < 0) {
            cfg.CurrentScreenThemeType = 0;
        } else if (cfg.CurrentScreenThemeType >= THEME_COUNT) {
            cfg.CurrentScreenThemeType = THEME_COUNT - 1;
        }
        if (!isValidSleepTime(cfg.ScreenCloseTime)) {
            cfg.ScreenCloseTime = SLEEP_TIME_SECONDS[0];
        }
    }

    private boolean isValidSleepTime(int seconds) {
        for (int value : SLEEP_TIME_SECONDS) {
            if (value == seconds) {
                return true;
            }
        }
        return false;
    }

    /**
     * Field-by-field copy, so mCfg and mOriginCfg never share one object and editing one does not
     * change the other.
     */
    private ScreenManagementCfg copyCfg(ScreenManagementCfg src) {
        ScreenManagementCfg dst = new ScreenManagementCfg();
        dst.Enable = src.Enable;
        dst.ScreenCloseTime = src.ScreenCloseTime;
        dst.ScreenLight = src.ScreenLight;
        dst.CurrentScreenThemeType = src.CurrentScreenThemeType;
        return dst;
    }

    /**
     * Only brightness and the sleep-time label are shown; the theme is not displayed on this
     * screen.
     */
    private void updateUi() {
        if (mCfg == null) {
            return;
        }
        seekBrightness.setProgress(mCfg.ScreenLight);
        arrowAutoOffTime.setValue(formatSleepTime(mCfg.ScreenCloseTime));
    }

    private void showSleepTimeDialog() {
        if (mCfg == null) {
            return;
        }
        List<SelectBean> list = new ArrayList<>();
        for (int seconds : SLEEP_TIME_SECONDS) {
            // The entry equal to the current value is pre-checked; only the 0 ("never") entry gets
            // a warning tip.
            boolean checked = mCfg.ScreenCloseTime == seconds;
            String text = formatSleepTime(seconds);
            String tip = seconds == 0 ? getString(R.string.screen_sleep_never_warn) : null;
            list.add(new SelectBean(text, null, checked, tip));
        }
        SelectNewPopupWindow dialog = new SelectNewPopupWindow(mContext, arrowAutoOffTime);
        dialog.setList(true, list);
        dialog.setCallback(position -> {
            dialog.dismissPopupWindow();
            // Positions outside the array are ignored so SLEEP_TIME_SECONDS[position] cannot
            // throw.
            if (position < 0 || position >= SLEEP_TIME_SECONDS.length) {
                return;
            }
            mCfg.ScreenCloseTime = SLEEP_TIME_SECONDS[position];
            arrowAutoOffTime.setValue(list.get(position).value);
            saveConfig();
        });
        dialog.show();
        dialog.setTextSelMode(true);
    }

    private void toScreenThemePage() {
        if (mCfg == null) {
            return;
        }
        Intent intent = new Intent(mContext, ScreenThemeActivity.class);
        intent.putExtra("did", mDid);
        // Passed as a serializable extra; the result is read back under the same key in
        // onActivityResult.
        intent.putExtra("screen_management_cfg", mCfg);
        startActivityForResult(intent, REQUEST_SCREEN_THEME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCREEN_THEME || resultCode != RESULT_OK || data == null) {
            return;
        }
        ScreenManagementCfg newCfg = (ScreenManagementCfg) data.getSerializableExtra("screen_management_cfg");
        if (newCfg == null || mCfg == null) {
            return;
        }
        // mOriginCfg gets the theme too, so a later failed brightness or sleep save rolls back to
        // the new theme rather than the old one.
        mCfg.CurrentScreenThemeType = newCfg.CurrentScreenThemeType;
        if (mOriginCfg != null) {
            mOriginCfg.CurrentScreenThemeType = newCfg.CurrentScreenThemeType;
        }
        updateUi();
    }

    private void saveConfig() {
        if (mCfg == null) {
            return;
        }
        showCommonDialog();
        // The whole config is sent on every change, not only the edited field.
        String xml = PutXMLString.getScreenManagementCfgXml(mCfg);
        CmdScreenManagement cmd = new CmdScreenManagement(mCmdManager);
        cmd.setScreenManagement(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                dismissCommonDialog();
                // The snapshot is taken from mCfg as it stands now, so a later failure restores
                // this saved state.
                mOriginCfg = copyCfg(mCfg);
                showToast(R.string.save_ok);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.save_failed);
                if (mOriginCfg != null) {
                    // A copy is restored, keeping mOriginCfg apart from the object the controls
                    // edit next.
                    mCfg = copyCfg(mOriginCfg);
                    updateUi();
                }
            }
        });
    }

    /**
     * Values outside the list fall back to the 30-second label; normalizeCfg keeps mCfg from
     * reaching that case.
     */
    private String formatSleepTime(int seconds) {
        switch (seconds) {
            case 30:
                return getString(R.string.screen_sleep_30s);
            case 60:
                return getString(R.string.screen_sleep_1m);
            case 120:
                return getString(R.string.screen_sleep_2m);
            case 180:
                return getString(R.string.screen_sleep_3m);
            case 300:
                return getString(R.string.screen_sleep_5m);
            case 0:
                return getString(R.string.screen_sleep_never);
            default:
                return getString(R.string.screen_sleep_30s);
        }
    }
}
