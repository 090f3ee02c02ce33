/*
 * Reads and changes the device's night-vision (IR-cut) mode from the live screen. initData fetches
 * the setting for channel 1 into mIrCut without any dialog. click shows a mode popup from that
 * cached value, or fetches it first behind a loading dialog. The popup lists three modes, chosen
 * by isSoftLight, with the current one marked. Tapping a row records the mode in mMode, and
 * confirming writes it into mIrCut. setIrCut then normalises the values, serialises them to XML
 * and sends them, reporting success or failure.
 */
package com.velleno.p6slite.live.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.images.CmdIrCutFilter;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.view.LiveIrCutPopup;
import com.velleno.p6slite.model.IrCutItem;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.WifiCustomDialog;

import java.util.ArrayList;
import java.util.List;

public class LiveDualLight extends BaseLiveController {
    protected IRCUT mIrCut;
    protected String mMode;
    private LiveFuncAdapter mAdapter;
    private CmdIrCutFilter mCmdIrCut;
    protected boolean isSoftLight;

    public LiveDualLight(View rootView, LiveFuncAdapter adapter) {
        super(rootView);
        mAdapter = adapter;
        mCmdIrCut = new CmdIrCutFilter(mCmdManager);
    }


    /**
     * The other constructor leaves isSoftLight false, giving the intelligent, color and infrared
     * list.
     */
    public LiveDualLight(View rootView, LiveFuncAdapter adapter, boolean isSoftLight) {
        super(rootView);
        mAdapter = adapter;
        mCmdIrCut = new CmdIrCutFilter(mCmdManager);
        this.isSoftLight = isSoftLight;
    }

    @Override
    public void initData() {
        // This fetch has no timeout handler; if parsing yields null, mIrCut stays null and a later
        // click fetches again.
        mCmdIrCut.getIrCutFilter(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String resultString, Intent intent) {
                mIrCut = ModelConverter.convertXml(resultString, IRCUT.class);

                return true;
            }
        });
    }


    public void click(ImageView image) {
        if (mIrCut != null) {
            showIrCutPopup(mIrCut);
        } else {
            getIrCut();
        }
    }

    protected void showIrCutPopup(IRCUT irCut) {
        // 夜视CGI请求错误
        if (irCut == null) {
            // A null value from a failed fetch or parse ends here, so after getIrCut the dialog
            // closes with no popup.
            return;
        }
        List<IrCutItem> nightModes = getIrCutList(irCut);
        LiveIrCutPopup popup = new LiveIrCutPopup(mContext, mRootView);
        popup.setList(nightModes);
        // Two callback overloads are set: this one records each row's mode as it is tapped, and
        // the next one applies it on confirm.
        popup.setCallback((index, mode) -> mMode = mode);
        LiveIrCutPopup popupWindow = popup;
        popup.setCallback(new LiveIrCutPopup.OnSelectCallback() {
            @Override
            public void onSelect() {
                popupWindow.dismissPopupWindow();
                // Both callers pass mIrCut itself, so writing mIrCut.Mode also changes the irCut
                // sent below.
                mIrCut.Mode = mMode;
                setIrCut(irCut);
            }
        });
        popup.show();
    }

    protected List<IrCutItem> getIrCutList(IRCUT irCut) {
        List<IrCutItem> list = new ArrayList<>();
        boolean canFullScreen = false;
        boolean canNormal = false;
        // mMode is seeded from the device's current mode so confirming without a tap resends that
        // mode.
        boolean canIntelligent = TextUtils.equals(irCut.Mode, "intelligent");
        if (canIntelligent) {
            mMode = "intelligent";
        }
        // In soft-light mode a current mode outside the three listed values marks no row and
        // leaves mMode at its previous value.
        if (isSoftLight) {
            //可变灯--白光
            boolean canColorLight = TextUtils.equals(irCut.Mode, "variablewhitelight");
            //可变灯--红外
            boolean interpretationLight = TextUtils.equals(irCut.Mode, "variableinfraredlight");
            if (canColorLight) {
                mMode = "variablewhitelight";
            }
            if (interpretationLight) {
                mMode = "variableinfraredlight";
            }
            list.add(new IrCutItem(mContext.getString(R.string.config_ircut_night_intelligence), mContext.getString(R.string.ir_cut_intelligent_mode_prompt), "intelligent", canIntelligent));
            list.add(new IrCutItem(mContext.getString(R.string.dev_ircut_red), mContext.getString(R.string.dev_ircut_red), "variableinfraredlight", interpretationLight));
            list.add(new IrCutItem(mContext.getString(R.string.dev_ircut_white), mContext.getString(R.string.dev_ircut_white), "variablewhitelight", canColorLight));

        } else {

            canFullScreen = TextUtils.equals(irCut.Mode, "color");
            // Here anything not intelligent or color counts as infrared, so exactly one row is
            // marked; a current Mode of "auto" selects "initiative".
            canNormal = !canIntelligent && !canFullScreen;
            if (canFullScreen) {
                mMode = "color";
            }
            if (canNormal) {
                mMode = "initiative";
            }
            list.add(new IrCutItem(mContext.getString(R.string.config_ircut_night_intelligence), mContext.getString(R.string.ir_cut_intelligent_mode_prompt), "intelligent", canIntelligent));
            list.add(new IrCutItem(mContext.getString(R.string.ir_cut_color_mode), mContext.getString(R.string.ir_cut_color_mode_prompt), "color", canFullScreen));
            list.add(new IrCutItem(mContext.getString(R.string.ir_cut_normal_infrared_mode), mContext.getString(R.string.ir_cut_normal_infrared_mode_prompt),
                    "initiative", canNormal));
        }
        return list;
    }

    protected void getIrCut() {
        showCommonDialog();
        mCmdIrCut.getIrCutFilter(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String resultString, Intent intent) {
                // The dialog is closed before parsing, so a null result still clears it.
                dismissCommonDialog();
                mIrCut = ModelConverter.convertXml(resultString, IRCUT.class);
                showIrCutPopup(mIrCut);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }
        });
    }

    protected void setIrCut(IRCUT irCut) {
        showCommonDialog();
        // handleIrCutError edits the same object in place before it is serialised.
        irCut = handleIrCutError(irCut);
        String xml = PutXMLString.putIrcutXML(irCut);
        new CmdIrCutFilter(mCmdManager).putIrCutFilter(mDid, 1, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.modify_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                dismissCommonDialog();
                // One specific statusCode string opens a dialog titled CGINightVisionConfigError
                // with a single OK button; every other failure shows modify_fail.
                if ("-1858535324".equals(responsestatus.statusCode)) {
                    WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
                    builder.setTitle(R.string.CGINightVisionConfigError);
                    builder.hideEdit();
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    WifiCustomDialog adminDialog = builder.create();
                    adminDialog.show();
                } else {
                    showToast(R.string.modify_fail);
                }
            }
        });
    }

    /**
     * Sensitivity 0 becomes 25, other values are kept.
     */
    public static IRCUT handleIrCutError(IRCUT irCut) {
        if (irCut.Sensitivity == 0) {
            irCut.Sensitivity = 25;
        }
        // The switch time comes from the initiative field in infrared mode and from the passive
        // field otherwise, with a floor of 3; 1 becomes 3, 10 stays 10.
        irCut.SwitchTime = TextUtils.equals("initiative", irCut.Mode)
                ? Math.max(irCut.InitiveSwitchTime, 3) : Math.max(irCut.PassivitySwitchTime, 3);

        // Only a case-insensitive "true" is rewritten to "reverse"; any other value passes through
        // unchanged.
        if ("true".equalsIgnoreCase(irCut.IrCutReverse)) {
            irCut.IrCutReverse = "reverse";
        }
        return irCut;
    }

    @Override
    protected void initView() {

    }
}
