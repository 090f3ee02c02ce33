/*
 * Screen for a camera's night-vision (IR-cut) settings, the anti-flicker or flashover-resistance
 * setting and the indicator light. On start it requests the device capabilities and three
 * configurations in parallel: the IR-cut filter, the basic power-line settings and the indicator
 * light. The mode list is built only once both the capabilities and the IR-cut data have arrived.
 * The switches, list and pickers edit the loaded models in place. Saving sends the IR-cut XML
 * first and the basic settings only after that succeeds, while the indicator light is sent at the
 * same time and its result is not waited on.
 */
package com.velleno.p6slite.activity.aiot;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.adapter.AIOTIrCutModeAdapter;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.images.CmdIrCutFilter;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapController;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.IrCutItem;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.BASIC;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.INDICATOR_LIGHT;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.device.IrcutUtils;
import com.velleno.p6slite.view.WifiCustomDialog;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class AIOTIrCutSettingActivity extends CanBackByBaseActivity {
    private RecyclerView rvIrCutMode;
    private SwitchView swSeeFace;
    private ArrowView arrowAntiFlicker;
    private ArrowView avFlashover;
    private SwitchView swIndicatorLight;
    private View btnSave;

    /**
     * Models loaded by initData. The UI changes their fields directly and onSave serializes them,
     * so a null model means its load has not arrived or did not return a result.
     */
    private DEV_CAP mDevCap;
    private IRCUT mIrCut;
    private BASIC mBasic;
    private INDICATOR_LIGHT mIndicatorLight;

    private String mDid;
    /**
     * Board type parsed from the stored device info, or 0 when unknown; it only decides between
     * the anti-flicker and flashover rows.
     */
    private int mDeviceType;
    private AIOTIrCutModeAdapter mAdapter;

    // Board types that use the anti-flicker setting instead of flashover resistance
    private static final int[] DEVICE_TYPE_ARR = {20705, 20729, 20737, 20747, 20734, 20743};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aiot_ircut_setting;
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.config_ircut_night_model);

        rvIrCutMode = findViewById(R.id.ircut_mode_recycler_view);
        swSeeFace = findViewById(R.id.see_face_switch_view);
        arrowAntiFlicker = findViewById(R.id.arrow_anti_flicker);
        avFlashover = findViewById(R.id.flashover_resistance);
        swIndicatorLight = findViewById(R.id.indicator_light_switch_view);
        btnSave = findViewById(R.id.save);

        // The face switch is shown right away, but its checked state and listener are set only in
        // initSeeFaceSwitch, after the IR-cut data is loaded.
        swSeeFace.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUpListeners() {
        // mDid must be read before getDeviceType, which looks the device up by it.
        mDid = getIntent().getStringExtra("did");
        mDeviceType = getDeviceType();

        rvIrCutMode.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // Starts empty; initIrCutMode fills it once the data arrives.
        mAdapter = new AIOTIrCutModeAdapter(null);
        rvIrCutMode.setAdapter(mAdapter);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
        arrowAntiFlicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAntiFlicker();
            }
        });
        avFlashover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFlashover();
            }
        });

        initData();
        setOfflineDid(mDid);
    }

    /**
     * Returns the numeric board type from the cached device's CGI JSON, or 0 when there is no CGI
     * info or its board type is blank.
     */
    private int getDeviceType() {
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        if (deviceInfo.deviceInfoCGI != null) {
            DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(deviceInfo.deviceInfoCGI, DeviceInfoCGI.class);
            if (!TextUtils.isEmpty(deviceInfoCGI.boardType)) {
                return Integer.parseInt(deviceInfoCGI.boardType);
            }
        }
        return 0;
    }

    /**
     * Starts four independent requests behind one loading dialog. The capability and IR-cut
     * callbacks each call initIrCutMode, which dismisses the dialog once both are set. A failure
     * or timeout of those requests, or of the basic request, dismisses it early. The
     * indicator-light request never touches the dialog.
     */
    private void initData() {
        showCommonDialog();
        DeviceCapController controller = new DeviceCapController(mDid, mCmdManager, mCmdHandler);
        controller.getDeviceCap(new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                mDevCap = devCap;
                initIrCutMode();
            }

            @Override
            public void onFailed() {
                dismissCommonDialog();
            }
        });
        new CmdIrCutFilter(mCmdManager).getIrCutFilter(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String data, Intent cmdIntent) {
                mIrCut = ModelConverter.convertXml(data, IRCUT.class);
                initIrCutMode();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent cmdIntent) {
                dismissCommonDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });

        // Shows the frequency text as received and maps the flashover strength through
        // FLASHOVER_VALUE to a label, e.g. "weak" becomes the flashover_weak string; an
        // unrecognized strength leaves the row unchanged.
        new CmdIrCutFilter(mCmdManager).getIrCutBasic(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String data, Intent cmdIntent) {
                mBasic = ModelConverter.convertXml(data, BASIC.class);
                if (mBasic != null) {
                    arrowAntiFlicker.setValue(mBasic.powerLineFrequencyMode);
                    String powerStrength = mBasic.powerLineFrequencyStrength;
                    if (FLASHOVER_VALUE[0].equalsIgnoreCase(powerStrength)) {
                        avFlashover.setValue(getString(R.string.off));

                    } else if (FLASHOVER_VALUE[1].equalsIgnoreCase(powerStrength)) {
                        avFlashover.setValue(getString(R.string.flashover_weak));

                    } else if (FLASHOVER_VALUE[2].equalsIgnoreCase(powerStrength)) {
                        avFlashover.setValue(getString(R.string.flashover_strong));
                    }
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent cmdIntent) {
                dismissCommonDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
        // Only the result path updates the switch. On an error status or timeout the switch keeps
        // its default state and mIndicatorLight stays null, so onSave skips it.
        new CmdIrCutFilter(mCmdManager).getIndicatorLight(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String data, Intent cmdIntent) {
                mIndicatorLight = ModelConverter.convertXml(data, INDICATOR_LIGHT.class);
                initIndicatorSwitch();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent cmdIntent) {
                return true;
            }
        });
    }

    /**
     * Called from both the capability callback and the IR-cut callback; the null check lets the
     * body run only once both have arrived, whichever comes last.
     */
    private void initIrCutMode() {
        if (mDevCap == null || mIrCut == null) return;
        UIUtils.setVisibility(arrowAntiFlicker, isShowFlicker());
        UIUtils.setVisibility(avFlashover, isShowFlashover());
        UIUtils.setVisibility(swIndicatorLight, isShowIndicatorLight());
        dismissCommonDialog();
        List<IrCutItem> dataList = new ArrayList<>();
        // Devices with both intelligent and color night capability get intelligent, color and
        // passivity, and any other mode value selects passivity. Other devices get the second
        // list, where a mode other than day or night selects the first item.
        if (isDoubleIrCut()) {
            boolean isIntelligentNight = TextUtils.equals(mIrCut.Mode, "intelligent");
            boolean isColorNight = TextUtils.equals(mIrCut.Mode, "color");
            boolean isPassivity = !isIntelligentNight && !isColorNight;
            dataList.add(new IrCutItem(getString(R.string.config_ircut_night_intelligence), getString(R.string.ir_cut_intelligent_mode_prompt), "intelligent", isIntelligentNight));
            dataList.add(new IrCutItem(getString(R.string.ir_cut_color_mode), getString(R.string.ir_cut_color_mode_prompt), "color", isColorNight));
            dataList.add(new IrCutItem(getString(R.string.ir_cut_normal_infrared_mode), getString(R.string.ir_cut_normal_infrared_mode_prompt), "passivity", isPassivity));
        } else {
            boolean isDay = TextUtils.equals(mIrCut.Mode, "day");
            boolean isNight = TextUtils.equals(mIrCut.Mode, "night");
            boolean isAuto = !isDay && !isNight;
            dataList.add(new IrCutItem(getString(R.string.ir_cut_normal_infrared_mode), getString(R.string.ir_cut_normal_infrared_mode_prompt), "passivity", isAuto));
            dataList.add(new IrCutItem(getString(R.string.ir_cut_normal_infrared_mode_day), getString(R.string.ir_cut_normal_infrared_mode_day_prompt), "night", isNight));
            dataList.add(new IrCutItem(getString(R.string.ir_cut_normal_infrared_mode_night), getString(R.string.ir_cut_normal_infrared_mode_night_prompt), "day", isDay));
        }
        mAdapter.setData(dataList);
        // Each item carries the mode string that is written back to mIrCut.Mode on click, so the
        // mode that gets saved is the value of the last tapped item.
        mAdapter.setOnItemClickListener(new AIOTIrCutModeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String irCutMode) {
                LogUtils.e("rzk", "position: " + position + ", irCutMode: " + irCutMode);
                if (mIrCut != null) {
                    mIrCut.Mode = irCutMode;
                }
            }
        });
        initSeeFaceSwitch();
    }

    /**
     * Anti-flicker shows when the device reports that mode, or when it supports power-line
     * strength and its board type is in DEVICE_TYPE_ARR. Flashover shows for the same capability
     * on other boards, so without the anti-flicker capability at most one of the two rows is
     * visible.
     */
    private boolean isShowFlicker() {
        if (mDevCap.isAntiFlickerMode) return true;
        return this.mDevCap.isPowerLineFrequencyStrength && isContainType();
    }

    private boolean isShowFlashover() {
        return this.mDevCap.isPowerLineFrequencyStrength && !isContainType();
    }

    private boolean isShowIndicatorLight() {
        return this.mDevCap.IndicatorLight;
    }

    /**
     * Linear search of DEVICE_TYPE_ARR; the unknown type 0 is not in the array, so it never
     * matches.
     */
    private boolean isContainType() {
        for (int type : DEVICE_TYPE_ARR) {
            if (Integer.valueOf(type) == mDeviceType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checked when ImageMode is facenoexposure. Toggling writes facenoexposure or normal, so any
     * other loaded value is replaced by one of these after the first toggle.
     */
    private void initSeeFaceSwitch() {
        swSeeFace.setChecked(TextUtils.equals(mIrCut.ImageMode, "facenoexposure"));
        swSeeFace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mIrCut == null) return;
                if (isChecked) {
                    mIrCut.ImageMode = "facenoexposure";
                } else {
                    mIrCut.ImageMode = "normal";
                }
            }
        });
    }

    /**
     * Shows and edits mIndicatorLight.Enable; it is called only from the indicator result
     * callback, after mIndicatorLight is assigned.
     */
    private void initIndicatorSwitch() {
        swIndicatorLight.setChecked(mIndicatorLight.Enable);
        swIndicatorLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mIndicatorLight == null) return;
                mIndicatorLight.Enable = isChecked;
            }
        });
    }

    /**
     * True only when the capabilities are loaded and report both intelligent and color night.
     */
    private boolean isDoubleIrCut() {
        if (mDevCap == null) return false;
        return mDevCap.IntelligentNight && mDevCap.ColorNight;
    }

    /**
     * Does nothing until the IR-cut data is loaded. updateAntiFlicker is chained on status 0 of
     * the IR-cut PUT, so the loading dialog stays up across both requests. The indicator-light PUT
     * is sent at the same time and its status is ignored.
     */
    private void onSave() {
        if (mIrCut != null) {
            // A loaded reverse flag of "true", in any case, is rewritten to "reverse" before
            // serialization.
            if ("true".equalsIgnoreCase(mIrCut.IrCutReverse)) {
                mIrCut.IrCutReverse = "reverse";
            }
            // Switch time is at least 3: an InitiveSwitchTime of 1 sends 3, and one of 5 sends 5.
            mIrCut.SwitchTime = Math.max(mIrCut.InitiveSwitchTime, 3);
            showCommonDialog();
            String xmlString = IrcutUtils.getIrcutXML(mIrCut);
            new CmdIrCutFilter(mCmdManager).putIrCutFilter(mDid, 1, xmlString, new ResponseStatusCallback(mCmdHandler) {
                @Override
                public boolean onSuccess(RESPONSESTATUS status, Intent cmdIntent) {
                    if ("0".equals(status.statusCode)) {
                        updateAntiFlicker();

                    } else if ("-1858535324".equals(status.statusCode)) {
                        // This particular status code gets a night-vision configuration error
                        // dialog instead of the generic failure toast.
                        dismissCommonDialog();
                        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
                        builder.setTitle(R.string.CGINightVisionConfigError);
                        builder.hideEdit();
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        dismissCommonDialog();
                        showToast(R.string.modify_fail);
                    }
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    dismissCommonDialog();
                    showToast(R.string.modify_fail);
                }
            });
            if (mIndicatorLight != null) {
                String indicatorString = IrcutUtils.getIndicatorXml(mIndicatorLight);
                new CmdIrCutFilter(mCmdManager).putIndicatorLight(mDid, indicatorString, new ResponseStatusCallback(mCmdHandler) {
                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                    }

                    @Override
                    public boolean onSuccess(RESPONSESTATUS status, Intent cmdIntent) {
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Offers 50HZ and 60HZ; position 0 means 50 and any other position means 60. The choice is
     * shown and stored in mBasic as text such as "60HZ", and is sent only after a successful
     * IR-cut save.
     */
    private void selectAntiFlicker() {
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean("50HZ", false));
        list.add(new SelectBean("60HZ", false));
        SelectPopupWindow dialog = new SelectPopupWindow(mContext, btnSave);
        dialog.setList(false, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                int HZValue = pos == 0 ? 50 : 60;
                arrowAntiFlicker.setValue(HZValue + "HZ");
                if (mBasic != null) mBasic.powerLineFrequencyMode = HZValue + "HZ";
            }
        });
        dialog.show();
    }

    /**
     * Strength values sent to the device, indexed to match the off, weak and strong entries of
     * selectFlashover's list, so a list position indexes this array directly.
     */
    public static final String[] FLASHOVER_VALUE = new String[]{"close", "weak", "strong"};

    /**
     * Off applies at once. Weak or strong apply only after the user confirms the tip dialog, and
     * cancelling leaves both the row and mBasic unchanged.
     */
    private void selectFlashover() {
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean(getString(R.string.off), false));
        list.add(new SelectBean(getString(R.string.flashover_weak), false));
        list.add(new SelectBean(getString(R.string.flashover_strong), false));
        SelectPopupWindow popupWindow = new SelectPopupWindow(mContext, btnSave);
        popupWindow.setList(false, list);
        popupWindow.setCallback(pos -> {
            popupWindow.dismissPopupWindow();
            if (pos != 0) {
                showFlashoverDialog(list, pos);
            } else {
                avFlashover.setValue(list.get(pos).value);
                if (mBasic != null) mBasic.powerLineFrequencyStrength = FLASHOVER_VALUE[pos];
            }
        });
        popupWindow.show();
    }

    private void showFlashoverDialog(List<SelectBean> list, int pos) {
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setShowTitle(false);
        dialog.setContent(getString(R.string.flashover_resistance_tip));
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                if (list == null || list.isEmpty()) return;
                // pos indexes both the list and FLASHOVER_VALUE, e.g. pos 2 shows the strong label
                // and stores "strong".
                avFlashover.setValue(list.get(pos).value);
                if (mBasic != null) mBasic.powerLineFrequencyStrength = FLASHOVER_VALUE[pos];
            }
        });
        dialog.show();
    }

    /**
     * Sends the edited anti-flicker and flashover settings, and sends nothing when mBasic never
     * loaded. It is called only after the IR-cut save succeeds, and its callback closes the
     * loading dialog and shows the final success or failure toast.
     */
    private void updateAntiFlicker() {
        if (mBasic != null) {
            String params = PutXMLString.getAntiFlickerXml(mBasic);
            LogUtils.e("TAG", "params = " + params);
            new CmdIrCutFilter(mCmdManager).putIrCutBasic(mDid, 1, params, new ResponseStatusCallback(mCmdHandler) {
                @Override
                public boolean onSuccess(RESPONSESTATUS status, Intent cmdIntent) {
                    dismissCommonDialog();
                    if ("0".equals(status.statusCode)) {
                        showToast(R.string.modify_suc);
                    } else {
                        showToast(R.string.modify_fail);
                    }
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    dismissCommonDialog();
                    showToast(R.string.modify_fail);
                }
            });
        }
    }
}
