/*
 * Lets the user choose how a low-power device gets its power and writes that choice back to the
 * device. Setup reads the device id from the intent. It then asks DeviceCapManager for the
 * device's capabilities, so that only options whose capability flag is set are shown. It also
 * fetches the current power configuration, and its PowerSupplyType becomes the selected option.
 * Tapping an option only changes mType and the icon highlight. The save button copies mType into
 * the fetched configuration, sends it as XML, and calls onPutFinish after either success or
 * failure so subclasses can move on.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.subscribe.DevSubManager;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;

public class LowPowerBatteryActivity extends LowPowerBaseActivity implements View.OnClickListener {
    /**
     * These values are exchanged directly with POWER_MANAGEMENT.PowerSupplyType: getPower copies
     * it into mType and putPower writes mType back. For 0, initViewByType selects no icon.
     */
    public static final int LOWPOWER_POWER_DEFALUT = 0;
    public static final int LOWPOWER_POWER_CHARGE = 1;
    public static final int LOWPOWER_POWER_SUN = 2;
    public static final int LOWPOWER_POWER_BATTERY = 3;

    private LinearLayout layoutCharge;
    private LinearLayout layoutSun;
    private LinearLayout layoutBattery;

    private ImageView ivCharge;
    private ImageView ivSun;
    private ImageView ivBattery;

    private TextView tvSave;
    /**
     * Starts at the default, so no icon is highlighted until the device's configuration arrives or
     * the user taps an option.
     */
    private int mType = LOWPOWER_POWER_DEFALUT;

    protected String mDid;

    @Override
    protected int getLayoutId() {
        return R.layout.lowpower_set_power;
    }

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.low_power_power_setting));
        layoutCharge = findViewById(R.id.battery_set_charge);
        layoutSun = findViewById(R.id.battery_set_sun);
        layoutBattery = findViewById(R.id.battery_set_power);
        ivCharge = findViewById(R.id.battery_set_charge_iv);
        ivSun = findViewById(R.id.battery_set_sun_iv);
        ivBattery = findViewById(R.id.battery_set_power_iv);
        tvSave = findViewById(R.id.btn_next);
    }

    @Override
    public void setUpListeners() {
        layoutCharge.setOnClickListener(this);
        layoutSun.setOnClickListener(this);
        layoutBattery.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        // mDid must be read before getPower, because both the capability and configuration
        // requests are keyed by it.
        mDid = getIntent().getStringExtra("did");

        getPower();
    }

    @Override
    protected String[] getActions() {
        return DevSubManager.ACTIONS;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.battery_set_charge:
                mType = LOWPOWER_POWER_CHARGE;
                initViewByType();
                break;
            case R.id.battery_set_sun:
                mType = LOWPOWER_POWER_SUN;
                initViewByType();
                break;
            case R.id.battery_set_power:
                mType = LOWPOWER_POWER_BATTERY;
                initViewByType();
                break;
            case R.id.btn_next:
                putPower();
                break;
        }
    }

    /**
     * Only values 1 to 3 change the icons. For 0 or any other value from the device, no branch
     * runs and the icons keep whatever state they already had.
     */
    private void initViewByType() {
        if (mType == LOWPOWER_POWER_SUN) {
            ivCharge.setSelected(false);
            ivSun.setSelected(true);
            ivBattery.setSelected(false);
        } else if (mType == LOWPOWER_POWER_BATTERY) {
            ivCharge.setSelected(false);
            ivSun.setSelected(false);
            ivBattery.setSelected(true);
        } else if (mType == LOWPOWER_POWER_CHARGE) {
            ivCharge.setSelected(true);
            ivSun.setSelected(false);
            ivBattery.setSelected(false);
        }
    }

    /**
     * Stays null until the configuration response is parsed. putPower returns early while it is
     * null, so tapping save before the read completes does nothing.
     */
    private POWER_MANAGEMENT mPower;

    private void getPower() {
        showCommonDialog();
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP caps) {
                // With null capabilities, all three rows keep the visibility set in the layout.
                if (caps != null) {
                    layoutSun.setVisibility(caps.solarBattery ? View.VISIBLE : View.GONE);
                    layoutBattery.setVisibility(caps.batteryOnly ? View.VISIBLE : View.GONE);
                    layoutCharge.setVisibility(caps.acPower ? View.VISIBLE : View.GONE);
                }
            }
        });
        // The loading dialog opened above is dismissed only in this callback, not in the
        // capability callback.
        new CmdPowerConfig(mCmdManager).getPowerConfig(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                dismissCommonDialog();
                mPower = XmlUtils.parsePowerManagement(result);
                // For example, a stored type of 2 sets mType to LOWPOWER_POWER_SUN and highlights
                // only the sun icon.
                mType = mPower.PowerSupplyType;
                initViewByType();
                return true;
            }
        });
    }

    private void putPower() {
        if (mPower == null) {
            return;
        }
        // Every other field of the fetched configuration is sent back unchanged; only the supply
        // type is replaced.
        mPower.PowerSupplyType = mType;
        showCommonDialog();
        String xml = PutXMLString.getPowerConfig(mPower);
        new CmdPowerConfig(mCmdManager).putPowerConfig(mDid, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
                onPutFinish();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
                onPutFinish();
            }
        });
    }

    /**
     * Empty hook, called once per save attempt whatever the outcome; subclasses override it to
     * continue their flow.
     */
    protected void onPutFinish() {
    }
}
