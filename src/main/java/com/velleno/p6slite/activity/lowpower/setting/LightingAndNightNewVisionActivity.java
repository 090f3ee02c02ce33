/*
 * Builds a device settings screen for night-vision mode, a face-exposure switch, the indicator
 * light and anti-flicker frequency, all for the device whose id comes in the "did" extra. initData
 * sends four requests without waiting between them: device capabilities, assistant interfaces, the
 * IR-cut filter and the basic image settings. The mode list is built only after both the
 * capabilities and the IR-cut reply have arrived. User changes edit the cached reply objects
 * (mIrCut, mBasic, assistantInterfaceBean) in place and send them back whole as XML. The switches
 * flip only after the device accepts the change.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.adapter.NightVisionModeAdapter;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.alarm.CmdAssistantInterfaceControl;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.images.CmdIrCutFilter;
import com.velleno.p6slite.helper.DeviceCapController;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.AssistantInterfaceBean;
import com.velleno.p6slite.model.AudioStreamBean;
import com.velleno.p6slite.model.IrCutItem;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.BASIC;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.device.IrcutUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class LightingAndNightNewVisionActivity extends LowPowerBaseActivity {

    /**
     * Capability reply. Together with mIrCut it decides which mode rows exist; initIrCutMode does
     * nothing until both are set.
     */
    private DEV_CAP mDevCap;

    private RecyclerView rvIrCutMode;

    private SwitchView swSeeFace;
    private SwitchView sv_indicator_light;

    private ArrowView arrowAntiFlicker;

    private NightVisionModeAdapter mAdapter; // 列表适配器
    /**
     * Last IR-cut reply from the device. Taps change its Mode or ImageMode in place, and
     * putIrCutFilter sends the whole object back.
     */
    private IRCUT mIrCut;   // 红外灯模式
    /**
     * Basic image settings. Its powerLineFrequencyMode holds "close", "50HZ" or "60HZ" when set
     * from this screen.
     */
    private BASIC mBasic;
    private AudioStreamBean audioStreamBean;
    /**
     * Assistant-interface list from the device. Only the "PilotLight" entry is read or changed
     * here, but the whole list is sent back on save.
     */
    private AssistantInterfaceBean assistantInterfaceBean;

    /**
     * Device id from the launching intent. Every get and put request uses it.
     */
    private String mDid;
    /**
     * Records which control started the last putIrCutFilter, so its success handler knows whether
     * a switch needs flipping.
     */
    private String type;
    private final String SEE_FACE = "SEE_FACE";
    private final String MODE = "MODE";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lighting_and_night_new_vision_layout;
    }

    @Override
    protected String[] getActions() {
        // Gives the base activity a single action string.
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
        };
    }

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.lighting_night_vision_setting));
        mDid = getIntent().getStringExtra("did");
        rvIrCutMode = findViewById(R.id.ircut_mode_recycler_view);
        swSeeFace = findViewById(R.id.see_face_switch_view);
        arrowAntiFlicker = findViewById(R.id.arrow_anti_flicker);
        sv_indicator_light = findViewById(R.id.sv_indicator_light);
    }

    @Override
    public void setUpListeners() {
        // The adapter starts with no data. Rows are supplied later by initIrCutMode.
        rvIrCutMode.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mAdapter = new NightVisionModeAdapter(this, null);
        rvIrCutMode.setAdapter(mAdapter);

        arrowAntiFlicker.setOnClickListener(v -> selectAntiFlicker());

        // The switch is not flipped here. The requested state is sent first, and the switch flips
        // only when the save succeeds.
        sv_indicator_light.setOnSwitchClickListener(v -> {
            // Taps before the assistant-interface reply arrives are ignored.
            if (null == assistantInterfaceBean) {
                return;
            }
            List<AssistantInterfaceBean.AssistantInterface> assistantInterfaceList = assistantInterfaceBean.assistantInterface;
            for (AssistantInterfaceBean.AssistantInterface i : assistantInterfaceList) {
                if (i != null) {
                    if ("PilotLight".equals(i.assistantInterfaceType)) {
                        // Writes the opposite of the switch's current state. For example, if the
                        // switch shows on, "Disable" is sent.
                        i.status = !sv_indicator_light.isChecked() ? "Enable" : "Disable";
                    }
                }
            }

            showCommonDialog();
            String xml = PutXMLString.getAssistantInterfaceXml(assistantInterfaceBean);
            new CmdAssistantInterfaceControl(mCmdManager).putAssistantInterface(mDid, xml, new CmdSaveCallback(){
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent content) {
                    dismissCommonDialog();
                    // The device accepted the change, so the switch now moves to the state that
                    // was just sent.
                    sv_indicator_light.setChecked(!sv_indicator_light.isChecked());
                    showToast(R.string.ptz_set_success);
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent content) {
                    dismissCommonDialog();
                    // On failure the switch is left alone, but the PilotLight status already
                    // written into assistantInterfaceBean stays changed.
                    showToast(R.string.ptz_set_failed);
                }
            });
        });

        swSeeFace.setOnSwitchClickListener(v -> {
            // Ignored until the IR-cut reply has been parsed.
            if (mIrCut == null) {
                return;
            }
            // Same pattern as the indicator light. An unchecked switch requests "facenoexposure",
            // a checked one requests "normal", and the switch flips in putIrCutFilter's success
            // handler.
            if (!swSeeFace.isChecked()) {
                mIrCut.ImageMode = "facenoexposure";
            } else {
                mIrCut.ImageMode = "normal";
            }
            // Tags this request so the success handler flips swSeeFace.
            type = SEE_FACE;
            putIrCutFilter();
        });

        List<IrCutItem> list = new ArrayList<>();
        list.add(new IrCutItem(getString(R.string.config_ircut_night_intelligence_01),
                getString(R.string.r_cut_intelligent_mode_prompt_01), "intelligent", true));
        list.add(new IrCutItem(getString(R.string.ir_cut_color_mode_01),
                getString(R.string.ir_cut_color_mode_prompt_01), "color", false));
        list.add(new IrCutItem(getString(R.string.ir_cut_normal_infrared_mode_01),
                getString(R.string.ir_cut_normal_infrared_mode_prompt_01), "initiative", false));

        // Until initIrCutMode installs its own listener, a row tap only logs.
        mAdapter.setOnItemClickListener((position, irCutMode) -> LogUtils.e("rzk", "position: " + position + ", irCutMode: " + irCutMode));
        initData();
    }

    private void initData() {
        showCommonDialog();
        // Four requests are sent one after another without waiting for replies. The loading dialog
        // shown above is dismissed by whichever handler ends the wait: a failure, a status reply,
        // a timeout, or initIrCutMode once it has its data.
        new DeviceCapController(mDid, mCmdManager, mCmdHandler).getDeviceCap(new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP mDevCap) {
                LightingAndNightNewVisionActivity.this.mDevCap = mDevCap;
                // Capabilities may arrive before or after the IR-cut reply. initIrCutMode returns
                // early until both are present.
                initIrCutMode();
            }

            @Override
            public void onFailed() {
                dismissCommonDialog();
            }
        });

        new CmdAssistantInterfaceControl(mCmdManager).getAssistantInterface(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent content) {
                assistantInterfaceBean = ModelConverter.convertXml(xml, AssistantInterfaceBean.class);
                if (assistantInterfaceBean != null && assistantInterfaceBean.assistantInterface.size() > 0) {
                    for (AssistantInterfaceBean.AssistantInterface i : assistantInterfaceBean.assistantInterface) {
                        if (i != null) {
                            if ("PilotLight".equals(i.assistantInterfaceType)) {
                                // The switch reflects the device: it is checked only when the
                                // status is exactly "Enable".
                                sv_indicator_light.setChecked("Enable".equals(i.status));

                            }
                        }
                    }
                }
                // Returns true even when the reply did not parse.
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });

        new CmdIrCutFilter(mCmdManager).getIrCutFilter(mDid, 1,
                new CmdSerialCallback(mCmdHandler) {
                    @Override
                    protected boolean onResult(String xmlResponse, Intent response) {
                        mIrCut = ModelConverter.convertXml(xmlResponse, IRCUT.class);
                        // Called from both this callback and the capability callback. Only the
                        // later of the two builds the list.
                        initIrCutMode();
                        return true;
                    }

                    @Override
                    protected boolean onResponseStatus(RESPONSESTATUS status, Intent response) {
                        dismissCommonDialog();
                        return true;
                    }

                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        dismissCommonDialog();
                    }
                });
        new CmdIrCutFilter(mCmdManager).getIrCutBasic(mDid, 1,
                new CmdSerialCallback() {

                    @Override
                    protected boolean onResult(String xmlResponse, Intent response) {
                        mBasic = ModelConverter.convertXml(xmlResponse, BASIC.class);
                        if (mBasic != null) {
                            // "close" (ignoring case) is shown as the localized "off" label. Any
                            // other value, such as "50HZ", is shown as received.
                            if ("close".equalsIgnoreCase(mBasic.powerLineFrequencyMode)) {
                                arrowAntiFlicker.setValue(getString(R.string.off));
                            } else {
                                arrowAntiFlicker.setValue(mBasic.powerLineFrequencyMode);
                            }
                        }
                        return true;
                    }

                    @Override
                    protected boolean onResponseStatus(RESPONSESTATUS status, Intent response) {
                        dismissCommonDialog();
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
     * Builds the mode rows for one of three layouts. Normal-infrared is checked first, then double
     * IR-cut (intelligent plus color), otherwise day/night. A starlight row is added when the
     * capability allows it.
     */
    private void initIrCutMode() {
        if (mDevCap == null || mIrCut == null)
            return;
        // The anti-flicker row is shown only when the capability flag is set.
        if (mDevCap.isPowerLineFrequencyStrength) {
            arrowAntiFlicker.setVisibility(View.VISIBLE);
        } else {
            arrowAntiFlicker.setVisibility(View.GONE);
        }
        // Both replies are in, so the loading dialog can close here.
        dismissCommonDialog();
        boolean isCheckedIntelligence = false;
        boolean isCheckedColourfulnight = false;
        boolean isCheckedCustomnight = false;
        boolean isCheckedStarlightnightvision = false;
        boolean isCheckedOff = false;

        List<IrCutItem> list = new ArrayList<>();
        // isNormalInfrared is tested before isDoubleIrCut, so a device that reports both gets the
        // normal-infrared layout.
        if (isNormalInfrared()) {
            arrowAntiFlicker.setName(getString(R.string.ai_antiFicker_setting));
            isCheckedCustomnight = TextUtils.equals(mIrCut.Mode, "day");
            isCheckedColourfulnight = TextUtils.equals(mIrCut.Mode, "night");
            isCheckedStarlightnightvision = TextUtils.equals(mIrCut.Mode, "starlightnightvision"); // 星光模式
            // Any mode other than the listed ones checks the "initiative" row. For example, Mode
            // "initiative" matches none of "day", "night" or "starlightnightvision", so the first
            // row is checked.
            isCheckedOff = !isCheckedCustomnight && !isCheckedColourfulnight && !isCheckedStarlightnightvision; // 自动模式

            list.add(new IrCutItem(getString(R.string.aov_light_mode_auto_x3r),
                    getString(R.string.ir_cut_normal_infrared_mode_prompt), "initiative", isCheckedOff));
            // The row labelled with the open string sends "night", and the close row sends "day".
            list.add(new IrCutItem(getString(R.string.aov_light_mode_open_x3r),
                    getString(R.string.ir_cut_normal_infrared_mode_day_prompt), "night", isCheckedColourfulnight));
            list.add(new IrCutItem(getString(R.string.aov_light_mode_close_x3r),
                    getString(R.string.ir_cut_normal_infrared_mode_night_prompt), "day", isCheckedCustomnight));
        } else if (isDoubleIrCut()) {
            isCheckedIntelligence = TextUtils.equals(mIrCut.Mode, "intelligent");
            isCheckedColourfulnight = TextUtils.equals(mIrCut.Mode, "color");
            isCheckedStarlightnightvision = TextUtils.equals(mIrCut.Mode, "starlightnightvision");
            // A starlight mode leaves every row here unchecked, including the "initiative" row.
            // The starlight row itself appears only if StarlightNight is set.
            isCheckedOff = !isCheckedIntelligence && !isCheckedColourfulnight && !isCheckedStarlightnightvision;

            list.add(new IrCutItem(getString(R.string.config_ircut_night_intelligence_01),
                    getString(R.string.r_cut_intelligent_mode_prompt_01),"intelligent", isCheckedIntelligence));
            // The color row is left out when the capability hides full-color night. A device
            // already in "color" then has no checked row.
            if (!mDevCap.hideFullColorNight) {
                list.add(new IrCutItem(getString(R.string.ir_cut_color_mode_01),
                        getString(R.string.ir_cut_color_mode_prompt_01),"color", isCheckedColourfulnight));
            }
            list.add(new IrCutItem(getString(R.string.ir_cut_normal_infrared_mode_01),
                    getString(R.string.ir_cut_normal_infrared_mode_prompt_01),"initiative", isCheckedOff));
        } else { // day night
            isCheckedCustomnight = TextUtils.equals(mIrCut.Mode, "day");
            isCheckedColourfulnight = TextUtils.equals(mIrCut.Mode, "night");
            isCheckedStarlightnightvision = TextUtils.equals(mIrCut.Mode, "starlightnightvision");
            isCheckedOff = !isCheckedCustomnight && !isCheckedColourfulnight && !isCheckedStarlightnightvision;

            list.add(new IrCutItem(getString(R.string.ir_cut_normal_infrared_mode),
                    getString(R.string.ir_cut_normal_infrared_mode_prompt),"initiative", isCheckedOff));
            list.add(new IrCutItem(getString(R.string.ir_cut_normal_infrared_mode_day),
                    getString(R.string.ir_cut_normal_infrared_mode_day_prompt),"night", isCheckedColourfulnight));
            list.add(new IrCutItem(getString(R.string.ir_cut_normal_infrared_mode_night),
                    getString(R.string.ir_cut_normal_infrared_mode_night_prompt),"day", isCheckedCustomnight));
        }

        // Appended after the layout-specific rows, so starlight is always the last row when
        // present.
        if (mDevCap.StarlightNight) {
            list.add(new IrCutItem(getString(R.string.star_night), getString(R.string.star_night_tips),
                    "starlightnightvision", TextUtils.equals(mIrCut.Mode, "starlightnightvision")));
        }

        mAdapter.setData(list);
        // Replaces the logging-only listener from setUpListeners. A tap on the row that matches
        // the current Mode (ignoring case) sends nothing.
        mAdapter.setOnItemClickListener((position, irCutMode) -> {
            LogUtils.e("rzk", "position: " + position + ", irCutMode: " + irCutMode);
            if (mIrCut != null && !mIrCut.Mode.equalsIgnoreCase(irCutMode)) {
                mIrCut.Mode = irCutMode;
                type = MODE;
                putIrCutFilter();
            }
        });
        // mIrCut is non-null here because of the check at the top of initIrCutMode.
        initSeeFaceSwitch();
    }

    private void initSeeFaceSwitch() {
        // Checked only for the exact ImageMode "facenoexposure".
        swSeeFace.setChecked(TextUtils.equals(mIrCut.ImageMode, "facenoexposure"));
    }

    private boolean isDoubleIrCut() {
        if (mDevCap == null) {
            return false;
        }
        // True only when the device reports both intelligent night and color night.
        return mDevCap.IntelligentNight && mDevCap.ColorNight;
    }

    private boolean isNormalInfrared() {
        if (mDevCap == null) {
            return false;
        }
        // NormalInfrared is a string flag. Only "true", in any case, counts.
        return "true".equalsIgnoreCase(mDevCap.NormalInfrared);
    }

    private void selectAntiFlicker() {
        List<SelectBean> list = new ArrayList<>();
        // The popup positions map to stored values: 0 becomes "close", 1 becomes "50HZ", 2 becomes
        // "60HZ".
        list.add(new SelectBean(getString(R.string.off), false));
        list.add(new SelectBean("50HZ", false));
        list.add(new SelectBean("60HZ", false));

        SelectPopupWindow dialog = new SelectPopupWindow(mContext, arrowAntiFlicker);
        dialog.setList(false, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                if (pos == 0) {
                    // The label changes before the request is sent and is not reverted if the save
                    // fails. If mBasic has not arrived yet, only the label changes.
                    arrowAntiFlicker.setValue(getString(R.string.off));
                    if (mBasic != null) {
                        mBasic.powerLineFrequencyMode = "close";
                        updateAntiFlicker();
                    }
                } else {
                    int antiFlicker;
                    if (pos == 1) {
                        antiFlicker = 50;
                    } else {
                        antiFlicker = 60;
                    }
                    // For example, pos 2 gives 60, which shows and stores "60HZ".
                    arrowAntiFlicker.setValue(antiFlicker + "HZ");
                    if (mBasic != null) {
                        mBasic.powerLineFrequencyMode = antiFlicker + "HZ";
                        updateAntiFlicker();
                    }
                }
            }
        });
        dialog.show();
    }


    private void putIrCutFilter() {
        if (mIrCut == null)
            return;
        // Before serializing, an IrCutReverse of "true" is rewritten as "reverse". The change
        // stays in mIrCut after the call.
        if ("true".equalsIgnoreCase(mIrCut.IrCutReverse)) {
            mIrCut.IrCutReverse = "reverse";
        }
        // Switch time has a floor of 3. For example, InitiveSwitchTime 1 sends 3, and 10 sends 10.
        mIrCut.SwitchTime = Math.max(mIrCut.InitiveSwitchTime, 3);

        showCommonDialog();
        String xml = IrcutUtils.getIrcutXML(mIrCut);
        new CmdIrCutFilter(mCmdManager).putIrCutFilter(mDid, 1, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent data) {
                dismissCommonDialog();
                // Status code "0" means the device accepted the change. Any other code shows the
                // failure toast and leaves the UI unchanged.
                if ("0".equals(status.statusCode)) {
                    showToast(R.string.ptz_set_success);
                    // Only the face switch needs flipping here. For MODE, the edited Mode was
                    // already stored in mIrCut before sending.
                    switch (type) {
                        case SEE_FACE:
                            swSeeFace.setChecked(!swSeeFace.isChecked());
                            break;
                        case MODE:
                            break;
                    }
                } else {
                    showToast(R.string.ptz_set_failed);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                // On timeout, mIrCut keeps the value that was sent, even though the device may not
                // have applied it.
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Sends the whole cached basic settings object, with the frequency chosen in
     * selectAntiFlicker. Like putIrCutFilter, it treats status code "0" as success.
     */
    private void updateAntiFlicker() {
        if (mBasic == null) {
            return;
        }
        showCommonDialog();
        String xml = PutXMLString.getAntiFlickerXml(mBasic);
        new CmdIrCutFilter(mCmdManager).putIrCutBasic(mDid, 1, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent data) {
                dismissCommonDialog();
                if ("0".equals(status.statusCode)) {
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
}
