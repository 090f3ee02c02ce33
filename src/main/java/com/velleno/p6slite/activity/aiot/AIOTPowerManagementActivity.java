/*
 * Shows and edits a device's power settings: supply percentage, supply status, and an automatic
 * power-saving mode with a threshold. On start it shows the wait dialog and fetches the config for
 * the "did" extra. The parsed POWER_MANAGEMENT goes into mPower and drives initData, which fills
 * the views, caps the threshold and only then attaches the switch and seek bar listeners. Each
 * user edit changes mPower in place and sends the whole object back as XML through putPowerConfig,
 * so reads and writes share that one object.
 */
package com.velleno.p6slite.activity.aiot;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.IndicatorSeekBar;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

public class AIOTPowerManagementActivity extends BaseActivity {
    /**
     * Device id from the "did" intent extra; every get and put in this screen is addressed with
     * it.
     */
    private String mDid;
    private ArrowView av_voltage_supply;
    private ArrowView av_power_supply_status;
    private SwitchView power_saving_switch;
    /**
     * Bound to R.id.line_power; shown while auto power saving is "1" and hidden while it is "0".
     */
    private LinearLayout liner_power;
    /**
     * Null until the fetch parses a result; the listeners created in initData write into this same
     * object.
     */
    private POWER_MANAGEMENT mPower;
    private IndicatorSeekBar power_seek_bar;

    @Override
    protected String[] getActions() {
        return new String[] {
               "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
        };
    }

    @Override
    public void setUpView() {
        av_voltage_supply = findViewById(R.id.av_voltage_supply);
        av_power_supply_status = findViewById(R.id.av_power_supply_status);
        power_saving_switch = findViewById(R.id.power_saving_switch);
        liner_power = findViewById(R.id.line_power);
        power_seek_bar = findViewById(R.id.power_seek_bar);
    }

    @Override
    public void setUpListeners() {
        setCommonTitle(R.string.power_management);
        mDid = getIntent().getStringExtra("did");
        showCommonDialog();
        // The fetch starts after the dialog is shown; its result, error status or timeout each
        // lead to a dismiss.
        getPowerConfig();

        av_voltage_supply.setValueColor(getResources().getColor(R.color.dev_setting_delete_tv_color));
        av_voltage_supply.setValueSize(16);
        av_voltage_supply.showRightArrowIcon(false);
        av_voltage_supply.setImaSize((int) BannerUtils.dp2px(28), (int) BannerUtils.dp2px(28));

        av_power_supply_status.setValueColor(getResources().getColor(R.color.rocker_color));
        av_power_supply_status.setValueSize(16);
        av_power_supply_status.showRightArrowIcon(false);
        av_power_supply_status.setImaSize((int) BannerUtils.dp2px(28), (int) BannerUtils.dp2px(28));

    }

    private void getPowerConfig() {
        new CmdPowerConfig(mCmdManager).getPowerConfig(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent data) {
                // A null parse result leaves the screen unfilled, because initData returns right
                // after dismissing the dialog.
                mPower = XmlUtils.parsePowerManagement(responseXml);
                initData();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent data) {
                // On an error status or a timeout no change listeners are ever attached, so later
                // edits on this screen are not sent.
                showDefault();
                dismissCommonDialog();
                return true;
            }
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showDefault();
                dismissCommonDialog();
            }
        });
    }


    private void initData() {
        dismissCommonDialog();
        if (mPower == null) {
            return;
        }
        //电源电压
        av_voltage_supply.setValue(mPower.CurrentPowerPercentage + "%");
        // Status codes "0", "1" and "2" map to three strings; any other value leaves the status
        // row as it was.
        if ("0".equals(mPower.PowerStatus)) {
            av_power_supply_status.setValue(getResources().getString(R.string.power_status1));
        } else if ("1".equals(mPower.PowerStatus)) {
            av_power_supply_status.setValue(getResources().getString(R.string.power_status2));
        } else if ("2".equals(mPower.PowerStatus)) {
            av_power_supply_status.setValue(getResources().getString(R.string.power_status3));
        }

        if ("0".equals(mPower.AutoPowerSavingMode)) {
            power_saving_switch.setChecked(false);
            liner_power.setVisibility(View.GONE);
        } else if ("1".equals(mPower.AutoPowerSavingMode)) {
            power_saving_switch.setChecked(true);
            liner_power.setVisibility(View.VISIBLE);
        }

        // Capping runs before the seek bar is set, so the bar shows the capped value; for example,
        // a stored "75" becomes "50" and the bar starts at 50.
        checkPowerOver50();

        if (!TextUtils.isEmpty(mPower.SetPowerSavingPercentage)) {
            power_seek_bar.setProgress(Integer.parseInt(mPower.SetPowerSavingPercentage));
        }
        // Listeners are attached after the initial setChecked and setProgress, so filling the
        // views cannot trigger them and send a put.
        power_saving_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPower.AutoPowerSavingMode = "1";
                    liner_power.setVisibility(View.VISIBLE);
                } else {
                    mPower.AutoPowerSavingMode = "0";
                    liner_power.setVisibility(View.GONE);
                }
                putPowerConfig();
            }
        });
        power_seek_bar.setOnSeekBarChangeListener(new IndicatorSeekBar.OnIndicatorSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, float progressFloat) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only releasing the thumb sends the value, so a drag makes one put rather than
                // one per step; for example, releasing at 30 stores "30".
                mPower.SetPowerSavingPercentage = seekBar.getProgress() + "";
                putPowerConfig();
            }
        });
    }

    /**
     * Caps the saved threshold at 50, for example "80" to "50", and sends the capped config with a
     * null callback, so no dialog or toast follows. It needs mPower non-null and a digits-only
     * percentage, since parseInt throws on anything else; an empty or null value is skipped.
     */
    private void checkPowerOver50() {
        if (!TextUtils.isEmpty(mPower.SetPowerSavingPercentage)) {
            if (Integer.parseInt(mPower.SetPowerSavingPercentage) > 50) {
                mPower.SetPowerSavingPercentage = "50";
                String content = PutXMLString.getPowerConfig(mPower);
                new CmdPowerConfig(mCmdManager).putPowerConfig(mDid, content, null);
            }
        }
    }

    private void putPowerConfig() {
        // Serialises all of mPower, not only the changed field. Status code "0" counts as success,
        // and any other code or a timeout as failure. mPower keeps the new value even when the put
        // fails.
        showCommonDialog();
        String content = PutXMLString.getPowerConfig(mPower);
        new CmdPowerConfig(mCmdManager).putPowerConfig(mDid, content, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS result, Intent data) {
                dismissCommonDialog();
                if (TextUtils.equals(result.statusCode, "0")) {
                    showToast(R.string.ptz_set_success);
                } else {
                    showToast(R.string.ptz_set_failed);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }

        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_power_management;
    }
}
