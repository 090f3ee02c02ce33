/*
 * Reads the camera's IR-cut filter settings on channel 1, lets the user pick a night mode from a
 * three-item popup, and writes the settings back. initData prefetches the settings silently into
 * mIrCut. click either shows the popup from that cache or first fetches behind a loading dialog.
 * Building the popup list also records the current mode in mMode. Choosing an item overwrites
 * mIrCut.Mode, passes the object through handleIrCutError and sends it with putIrCutFilter.
 * isSoftLight, fixed at construction, decides which three modes are offered.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.images.CmdIrCutFilter;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.view.WifiCustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 双光源功能
 */
public class AiotLiveDualLight extends BaseAiotLiveController {

    /**
     * Only initData uses this shared instance; getIrCut and setIrCut each build their own
     * CmdIrCutFilter.
     */
    private final CmdIrCutFilter mCmdIrCut = new CmdIrCutFilter(mCmdManager);
    /**
     * Set only by the two-argument constructor and false otherwise. It selects both the labels
     * built in getIrCutSelectList and the position-to-mode mapping in showIrCutPopup, so the two
     * must stay in the same order.
     */
    protected boolean isSoftLight;
    /**
     * Cached settings, null until a fetch parses successfully; click uses null to decide whether
     * to fetch first.
     */
    protected IRCUT mIrCut;
    /**
     * Holds the mode matched from the device or picked by the user, and is copied into mIrCut.Mode
     * just before saving.
     */
    protected String mMode;

    public AiotLiveDualLight(View view) {
        super(view);
    }

    public AiotLiveDualLight(View view, boolean isSoftLight) {
        super(view);
        this.isSoftLight = isSoftLight;
    }

    @Override
    protected void initView() {
    }

    @Override
    public void initData() {
        // This prefetch has no dialog and no timeout handler, so if it fails mIrCut stays null and
        // the first click fetches again visibly.
        mCmdIrCut.getIrCutFilter(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                mIrCut = ModelConverter.convertXml(xml, IRCUT.class);
                return true;
            }
        });
    }

    public void click(ImageView view) {
        if (mIrCut != null) {
            showIrCutPopup(mIrCut);
        } else {
            getIrCut();
        }
    }

    protected void getIrCut() {
        showCommonDialog();
        new CmdIrCutFilter(mCmdManager).getIrCutFilter(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                dismissCommonDialog();
                // If parsing yields null, showIrCutPopup returns at once and the user sees only
                // the dismissed dialog.
                mIrCut = ModelConverter.convertXml(xml, IRCUT.class);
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

    protected void setIrCut(IRCUT ircut) {
        showCommonDialog();
        // handleIrCutError changes the object passed in and returns that same instance, so the
        // cached settings are normalised in place before being serialised.
        String xml = PutXMLString.putIrcutXML(handleIrCutError(ircut));
        new CmdIrCutFilter(mCmdManager).putIrCutFilter(mDid, 1, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS result, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.modify_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS result, Intent intent) {
                super.onSaveFailure(result, intent);
                dismissCommonDialog();
                // This one status code gets a modal dialog with a title, no edit field and an OK
                // button that only dismisses it; every other failure code gets the generic toast.
                if("-1858535324".equals(result.statusCode)) {
                    WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
                    builder.setTitle(R.string.CGINightVisionConfigError);
                    builder.hideEdit();
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    showToast(R.string.modify_fail);
                }

            }
        });
    }

    /**
     * The argument must be non-null, and it is modified in place. A Sensitivity of 0 becomes 25.
     * SwitchTime is copied from the time field that matches the mode, with a floor of 3. For
     * example, mode "initiative" with InitiveSwitchTime 1 gives 3, and any other mode with
     * PassivitySwitchTime 10 gives 10. IrCutReverse "true", in any case, becomes "reverse"; other
     * values pass unchanged.
     */
    public static IRCUT handleIrCutError(IRCUT ircut) {
        if (ircut.Sensitivity == 0) {
            ircut.Sensitivity = 25;
        }
        if (TextUtils.equals("initiative", ircut.Mode)) {
            ircut.SwitchTime = Math.max(ircut.InitiveSwitchTime, 3);
        } else {
            ircut.SwitchTime = Math.max(ircut.PassivitySwitchTime, 3);
        }
        if ("true".equalsIgnoreCase(ircut.IrCutReverse)) {
            ircut.IrCutReverse = "reverse";
        }
        return ircut;
    }

    /**
     * Returns exactly three entries, with at most one marked selected, and updates mMode as a side
     * effect. In soft-light mode the order is intelligent, infrared, white, and a mode outside
     * those three selects nothing and leaves mMode as it was. Otherwise the order is normal,
     * color, intelligent, and any mode that is not "color" or "intelligent" counts as normal. For
     * example, "initiative" selects the first entry and sets mMode to "passivity".
     */
    protected List<SelectBean> getIrCutSelectList(IRCUT ircut) {
        List<SelectBean> list = new ArrayList<>();
        boolean b = TextUtils.equals(ircut.Mode, "intelligent");
        if (b) mMode = "intelligent";
        if (isSoftLight) {
            boolean w = TextUtils.equals(ircut.Mode, "variablewhitelight");
            boolean r = TextUtils.equals(ircut.Mode, "variableinfraredlight");
            if (w) mMode = "variablewhitelight";
            if (r) mMode = "variableinfraredlight";
            list.add(new SelectBean(mContext.getString(R.string.config_ircut_night_intelligence), b));
            list.add(new SelectBean(mContext.getString(R.string.dev_ircut_red), r));
            list.add(new SelectBean(mContext.getString(R.string.dev_ircut_white), w));
        } else {
            b = TextUtils.equals(ircut.Mode, "color");
            boolean a = TextUtils.equals(ircut.Mode, "intelligent");
            boolean n = !(a || b);
            if (b) mMode = "color";
            if (n) mMode = "passivity";
            list.add(new SelectBean(mContext.getString(R.string.config_ircut_night_normal), n));
            list.add(new SelectBean(mContext.getString(R.string.config_ircut_night_color), b));
            list.add(new SelectBean(mContext.getString(R.string.config_ircut_night_intelligence), a));
        }
        return list;
    }

    protected void showIrCutPopup(IRCUT ircut) {
        if (ircut == null) return;
        List<SelectBean> list = getIrCutSelectList(ircut);
        SelectNewPopupWindow popupWindow = new SelectNewPopupWindow(mContext, mRootView);
        popupWindow.setList(true, list);
        // Position indexes match the list order built above. An unexpected position keeps the
        // mMode recorded while building the list, so the current mode is resent.
        popupWindow.setCallback(position -> {
            popupWindow.dismissPopupWindow();
            if (isSoftLight) {
                if (position == 0) mMode = "intelligent";
                else if (position == 1) mMode = "variableinfraredlight";
                else if (position == 2) mMode = "variablewhitelight";
            } else {
                if (position == 0) mMode = "passivity";
                else if (position == 1) mMode = "color";
                else if (position == 2) mMode = "intelligent";
            }
            // Both callers pass mIrCut as ircut, so the mode written here is part of the object
            // that setIrCut sends.
            mIrCut.Mode = mMode;
            setIrCut(ircut);
        });
        popupWindow.show();
        popupWindow.setTextSelMode(true);
    }
}
