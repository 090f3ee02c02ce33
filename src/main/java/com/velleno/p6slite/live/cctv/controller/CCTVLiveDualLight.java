/*
 * Handles the IR-cut (day/night light) mode of channel 1 on devices with dual or soft light.
 * initData fetches the current setting silently into mIrCut. getIrCut fetches it again with a
 * progress dialog and opens a selection popup. The popup translates the chosen row into a mode
 * string, which setIrCut serializes to XML and sends back. Two mode lists exist: a soft-light list
 * (intelligent, infrared, white) and a normal list (passivity, color, intelligent). Row indexes in
 * the popup must match the order in which getIrCutSelectList builds the rows.
 */
package com.velleno.p6slite.live.cctv.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.images.CmdIrCutFilter;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.controller.LiveDualLight;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.view.WifiCustomDialog;

import java.util.ArrayList;
import java.util.List;

public class CCTVLiveDualLight extends LiveDualLight {

    public CCTVLiveDualLight(View rootView, LiveFuncAdapter adapter) {
        super(rootView, adapter);
    }

    public CCTVLiveDualLight(View rootView, LiveFuncAdapter adapter, boolean soft) {
        super(rootView, adapter, soft);
    }

    @Override
    public void initData() {
        // This fetch has no dialog or timeout handling. It only caches the device's current IR-cut
        // setting for later use.
        CmdIrCutFilter cmd = new CmdIrCutFilter(mCmdManager);
        cmd.getIrCutFilter(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                // Returning true marks the response as handled.
                mIrCut = ModelConverter.convertXml(responseXml, IRCUT.class);
                return true;
            }
        });
    }

    @Override
    protected void getIrCut() {
        // The dialog is dismissed on both the result and the timeout path, so it never stays open.
        showCommonDialog();
        CmdIrCutFilter cmd = new CmdIrCutFilter(mCmdManager);
        cmd.getIrCutFilter(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                dismissCommonDialog();
                mIrCut = ModelConverter.convertXml(responseXml, IRCUT.class);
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

    @Override
    protected void setIrCut(IRCUT ircut) {
        showCommonDialog();
        // handleIrCutError adjusts the object before it is serialized, so the XML sent is the
        // corrected version.
        ircut = handleIrCutError(ircut);
        String xml = PutXMLString.putIrcutXML(ircut);
        CmdIrCutFilter cmd = new CmdIrCutFilter(mCmdManager);
        cmd.putIrCutFilter(mDid, 1, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.modify_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                dismissCommonDialog();
                String statusCode = responseStatus.statusCode;
                // This one status code gets a dedicated night-vision configuration error dialog.
                // Every other failure code just shows a generic toast.
                if ("-1858535324".equals(statusCode)) {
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
     * Besides building the rows, this sets mMode to the device's current mode. In soft-light mode,
     * a device mode outside the three listed values leaves mMode unchanged.
     */
    protected List<SelectBean> getIrCutSelectList(IRCUT ircut) {
        List<SelectBean> selectList = new ArrayList<>();
        boolean night = TextUtils.equals(ircut.Mode, "intelligent");
        if (night) {
            mMode = "intelligent";
        }
        // In soft-light mode the rows are intelligent, infrared, white, indexed 0, 1, 2, and
        // showIrCutPopup maps indexes back in the same order.
        if (isSoftLight) {
            boolean ir = TextUtils.equals(ircut.Mode, "variableinfraredlight");
            boolean white = TextUtils.equals(ircut.Mode, "variablewhitelight");
            if (white) {
                mMode = "variablewhitelight";
            }
            if (ir) {
                mMode = "variableinfraredlight";
            }
            selectList.add(new SelectBean(mContext.getString(R.string.config_ircut_night_intelligence), night));
            selectList.add(new SelectBean(mContext.getString(R.string.dev_ircut_red), ir));
            selectList.add(new SelectBean(mContext.getString(R.string.dev_ircut_white), white));
        } else {
            boolean color = TextUtils.equals(ircut.Mode, "color");
            // any mode other than intelligent or color counts as normal
            boolean normal = !night && !color;
            if (color) {
                mMode = "color";
            }
            if (normal) {
                // The device reports normal mode through any other string, but selecting it always
                // sends "passivity".
                mMode = "passivity";
            }
            // Rows here are normal, color, intelligent, indexed 0, 1, 2. For example, a device in
            // "color" mode marks row 1 as selected.
            selectList.add(new SelectBean(mContext.getString(R.string.config_ircut_night_normal), normal));
            selectList.add(new SelectBean(mContext.getString(R.string.config_ircut_night_color), color));
            selectList.add(new SelectBean(mContext.getString(R.string.config_ircut_night_intelligence), night));
        }
        return selectList;
    }

    @Override
    protected void showIrCutPopup(IRCUT ircut) {
        // A failed XML conversion leaves ircut null, and then no popup is shown.
        if (null == ircut) {
            return;
        }
        // This call also sets mMode to the current mode, so an index outside 0 to 2 would resend
        // that same mode.
        List<SelectBean> list = getIrCutSelectList(ircut);
        SelectNewPopupWindow popupWindow = new SelectNewPopupWindow(mContext, mRootView);
        popupWindow.setList(true, list);
        popupWindow.setCallback(value -> {
            popupWindow.dismissPopupWindow();
            if (isSoftLight) {
                if (value == 0) {
                    mMode = "intelligent";
                } else if (value == 1) {
                    mMode = "variableinfraredlight";
                } else if (value == 2) {
                    mMode = "variablewhitelight";
                }
            } else {
                if (value == 0) {
                    mMode = "passivity";
                } else if (value == 1) {
                    mMode = "color";
                } else if (value == 2) {
                    mMode = "intelligent";
                }
            }
            // The chosen mode is written into mIrCut, the object cached by the last fetch, before
            // the save request is sent.
            mIrCut.Mode = mMode;
            setIrCut(ircut);
        });
        popupWindow.show();
        // Called after show(), so the selected-text styling applies to the popup once it is
        // displayed.
        popupWindow.setTextSelMode(true);
    }
}
