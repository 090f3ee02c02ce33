/*
 * Shows and changes a low-power device's operating mode (save, low power, AOV, smart) and, for
 * AOV, its sleep cycle. On entry it shows a loading dialog, asks for device capabilities to decide
 * which mode rows and the sleep-cycle row appear, and takes the power config from the caller's
 * intent or fetches it from the device. A tap on a mode or a sleep-cycle choice goes through
 * putDevicePowerManageCfg, which edits the shared config object, sends it as XML, and re-renders
 * through checkMode. Leaving the screen returns the config object to the caller.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBase2Activity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdAovOperatingMode;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DevicePowerManageCfgInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.FaceVoiceSelectPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 低功耗 工作模式
 */
public class LowPowerOperatingModeV2Activity extends LowPowerBase2Activity implements View.OnClickListener {
    /**
     * One CheckBox and one row per mode; the row is the container that capability results reveal,
     * and the CheckBox is the tap target.
     */
    private CheckBox cbIntell, cbAov, cbLowPower, cbSave;
    private LinearLayout layoutIntell, layoutAov, layoutLowPower, layoutSave;
    private LinearLayout layoutFps;
    private TextView tvFps;
    /**
     * Set from the device capability result; the sleep-cycle row can appear only when this is true
     * and AOV is the shown mode.
     */
    private boolean supportAovFps;

    /**
     * These numbers are the workMode values stored in the config and matched by the literal cases
     * in checkMode.
     */
    public static final int MODE_SAVE = 0;
    public static final int MODE_LOWPOWER = 1;
    public static final int MODE_AOV = 2;
    public static final int MODE_INTELL = 3;

    /**
     * Mode last taken from the caller's config or confirmed by a successful save, compared against
     * the requested mode to skip needless requests.
     */
    private int mWorkMode = MODE_SAVE;
    /**
     * Sleep cycle last rendered by checkMode; a failed save writes it back into the config.
     */
    private int mFps = 0;

    /**
     * Sleep-cycle choices offered in the popup, in list order, so a popup index maps straight to a
     * value here.
     */
    Integer[] sleepValue = {1, 2, 3, 5};
    /**
     * Shared config that every save mutates and sends; null until it is read from the intent or
     * fetched, and save and the popup do nothing while it is null.
     */
    private DevicePowerManageCfgInfo devicePowerManageCfgInfo;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_operating_mode_v2;
    }

    @Override
    public void setUpView() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black).init();
        // On newer Android releases the separate status bar view is also painted white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (statusBarView != null) {
                statusBarView.setBackgroundResource(R.color.white);
            }
        }
        commonTitle.setBackground(R.color.white);
        setLeftImage(R.mipmap.push_left_back);
        setCommonTitle(getString(R.string.operating_mode), getResources().getColor(R.color.color_passenger_flow_tv), 18);

        layoutFps = findViewById(R.id.layout_arrow_fps);
        layoutIntell = findViewById(R.id.ll_layout_smart_mode);
        layoutAov = findViewById(R.id.ll_layout_aov_mode);
        layoutLowPower = findViewById(R.id.ll_layout_lowpower_mode);
        layoutSave = findViewById(R.id.ll_layout_save_mode);

        cbIntell = findViewById(R.id.cb_smart_mode);
        cbAov = findViewById(R.id.cb_aov_mode);
        cbLowPower = findViewById(R.id.cb_lowpower_mode);
        cbSave = findViewById(R.id.cb_save_mode);
        tvFps = findViewById(R.id.tv_custom_aov_value);
    }

    @Override
    public void setUpListeners() {
        layoutFps.setOnClickListener(this);
        cbIntell.setOnClickListener(this);
        cbAov.setOnClickListener(this);
        cbLowPower.setOnClickListener(this);
        cbSave.setOnClickListener(this);
        // The loading dialog is dismissed by the capability callback and by the config fetch
        // callback, success or failure.
        showCommonDialog();
        getDeviceCap();
        // 接收上一页面传过来的参数
        Intent intent = getIntent();
        // When the caller passes no config, it is fetched from the device instead.
        devicePowerManageCfgInfo = (DevicePowerManageCfgInfo) intent.getSerializableExtra("devicePowerManageCfgInfo");
        if (devicePowerManageCfgInfo == null) {
            getDevicePowerManageCfg();
        } else {
            int workMode = devicePowerManageCfgInfo.workMode;
            mWorkMode = workMode;
            checkMode(devicePowerManageCfgInfo.workMode, devicePowerManageCfgInfo.aovSleepCycle);
        }
    }

    private void getDeviceCap() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP result) {
                dismissCommonDialog();
                // Each mode row is only made visible here, per capability flag; nothing in this
                // class hides it again.
                if (result.PowerModeV2_IntelligentPower)
                    layoutIntell.setVisibility(View.VISIBLE);
                if (result.PowerModeV2_AOVPower)
                    layoutAov.setVisibility(View.VISIBLE);
                if (result.PowerModeV2_LowPower)
                    layoutLowPower.setVisibility(View.VISIBLE);
                if (result.PowerModeV2_PowerSaving)
                    layoutSave.setVisibility(View.VISIBLE);
                supportAovFps = result.PowerModeV2_AOVPowerFPS;
                // Uses mWorkMode as it stands when capabilities arrive; checkMode recomputes the
                // same condition for the mode it renders.
                layoutFps.setVisibility(supportAovFps && mWorkMode == MODE_AOV ? View.VISIBLE : View.GONE);
            }
            @Override
            public void onFailed() {
                super.onFailed();
                dismissCommonDialog();
            }
        });
    }

    private void getDevicePowerManageCfg() {
        new CmdAovOperatingMode(mCmdManager).getDevicePowerManageCfgV2(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String serial, Intent intent) {
                dismissCommonDialog();
                // 将 XML 转换为 Java 对象
                devicePowerManageCfgInfo = ModelConverter.convertXml(serial, DevicePowerManageCfgInfo.class);
                if (devicePowerManageCfgInfo != null) {
                    checkMode(devicePowerManageCfgInfo.workMode, devicePowerManageCfgInfo.aovSleepCycle);
                }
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
     * Saves a mode and optionally a new sleep cycle; fps is null for mode taps and set for popup
     * choices.
     */
    private void putDevicePowerManageCfg(int setMode, Integer fps) {
        // A CheckBox flips its own checked state before onClick runs, so re-rendering the current
        // state undoes that flip when nothing is saved.
        if (devicePowerManageCfgInfo == null) {
            checkMode(mWorkMode, mFps);
            return;
        }
        // Example: in AOV with mFps 2, picking 2 from the popup re-renders only, while picking 5
        // passes this check and sends a request.
        if (mWorkMode == setMode && (fps == null || fps == mFps)) {
            checkMode(mWorkMode, mFps);
            return;
        }
        showCommonDialog();

        // The config is changed before the request; onSaveFailure puts back the old mode and sleep
        // cycle.
        if (fps != null) {
            devicePowerManageCfgInfo.aovSleepCycle = fps;
        }
        devicePowerManageCfgInfo.workMode = setMode;
        String xml = PutXMLString.putDevicePowerManageCfgInfoV2(devicePowerManageCfgInfo);
        new CmdAovOperatingMode(mCmdManager).putDevicePowerManageCfgV2(mDid, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS result, Intent intent) {
                // mWorkMode moves only once the device accepts the change, and checkMode takes the
                // sent sleep cycle into mFps.
                mWorkMode = setMode;
                checkMode(mWorkMode, devicePowerManageCfgInfo.aovSleepCycle);
                saveSuccess();
            }
            @Override
            protected void onSaveFailure(RESPONSESTATUS result, Intent intent) {
                super.onSaveFailure(result, intent);
                devicePowerManageCfgInfo.workMode = mWorkMode;
                devicePowerManageCfgInfo.aovSleepCycle = mFps;
                checkMode(mWorkMode, mFps);
                saveFailed();
            }
        });
    }

    /**
     * Renders one mode as checked and selected, shows or hides the sleep-cycle row, and stores fps
     * into mFps with its label.
     */
    private void checkMode(int mode, int fps) {
        cbIntell.setChecked(false);
        cbAov.setChecked(false);
        cbLowPower.setChecked(false);
        cbSave.setChecked(false);

        cbIntell.setSelected(false);
        cbAov.setSelected(false);
        cbLowPower.setSelected(false);
        cbSave.setSelected(false);
        // A mode outside 0 to 3 leaves every box unchecked.
        switch (mode) {
            case 3:
                cbIntell.setChecked(true);
                cbIntell.setSelected(true);
                break;
            case 2:
                cbAov.setChecked(true);
                cbAov.setSelected(true);
                break;
            case 1:
                cbLowPower.setChecked(true);
                cbLowPower.setSelected(true);
                break;
            case 0:
                cbSave.setChecked(true);
                cbSave.setSelected(true);
                break;
        }
        layoutFps.setVisibility(supportAovFps && mode == MODE_AOV ? View.VISIBLE : View.GONE);
        mFps = fps;
        // The label is formatted from the aov_fps string with the value as text, e.g. 3 becomes
        // that string filled with "3".
        tvFps.setText(String.format(getString(R.string.aov_fps), mFps + ""));
    }

    @Override
    protected String[] getActions() {
        // Action string handed to the base class for this screen.
        return new String[]{ "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP" };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_smart_mode://智能化模式
                putDevicePowerManageCfg(MODE_INTELL, null);
                break;
            case R.id.cb_aov_mode://AOV模式
                putDevicePowerManageCfg(MODE_AOV, null);
                break;
            case R.id.cb_lowpower_mode:
                putDevicePowerManageCfg(MODE_LOWPOWER, null);
                break;
            case R.id.cb_save_mode:
                putDevicePowerManageCfg(MODE_SAVE, null);
                break;
            case R.id.layout_arrow_fps:
                showSleepPopup();
                break;
        }
    }

    /***
     * 侦测等待间隔时间
     */
    private void showSleepPopup() {
        // No popup until the config is known, since the current choice is read from it.
        if (devicePowerManageCfgInfo == null) return;
        List<SelectBean> selectBeans = new ArrayList<>();
        for (int i = 0; i < sleepValue.length; i++) {
            String name = String.format(getString(R.string.aov_fps), sleepValue[i] + "");
            // Marks the option equal to the config's current sleep cycle as selected.
            boolean selected = sleepValue[i] == devicePowerManageCfgInfo.aovSleepCycle;
            selectBeans.add(new SelectBean(name, selected));
        }
        FaceVoiceSelectPopupWindow dialog = new FaceVoiceSelectPopupWindow(mContext, layoutFps);
        dialog.setList(true, selectBeans);
        dialog.setCallback(new FaceVoiceSelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int index) {
                dialog.dismissPopupWindow();
                // A popup choice always saves AOV mode together with the chosen value.
                putDevicePowerManageCfg(MODE_AOV, sleepValue[index]);
            }
        });
        dialog.show();
        dialog.setCancelColor();
    }

    @Override
    public void onBackPressed() {
        // 创建一个 Intent 并携带参数
        Intent result = new Intent();
        // Returns the config as it now stands, possibly null, so the caller can show the new mode
        // without fetching again.
        result.putExtra("devicePowerManageCfgInfo", devicePowerManageCfgInfo);
        // 设置结果码和 Intent
        setResult(RESULT_OK, result);
        // 调用 finish 方法关闭当前 Activity
        finish();
    }

    @Override
    protected void clickLeft() {
        // 创建一个 Intent 并携带参数
        Intent result = new Intent();
        // The title bar back button returns the same result as the system back key.
        result.putExtra("devicePowerManageCfgInfo", devicePowerManageCfgInfo);
        // 设置结果码和 Intent
        setResult(RESULT_OK, result);
        // 调用 finish 方法关闭当前 Activity
        finish();
    }
}
