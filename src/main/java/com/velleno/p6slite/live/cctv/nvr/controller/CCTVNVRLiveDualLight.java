/*
 * Reads and writes the IR-cut (night vision) mode of one NVR channel. initData fetches the current
 * setting in the background and caches it in mIrCut. getIrCut fetches it again behind a progress
 * dialog and opens a three-option popup. Picking an option writes mMode into mIrCut and sends the
 * setting back through setIrCut. Options and mode strings differ depending on whether isSoftLight
 * is set.
 */
package com.velleno.p6slite.live.cctv.nvr.controller;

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

public class CCTVNVRLiveDualLight extends LiveDualLight {

    /**
     * The channel given to the constructor is used for every IR-cut get and put. Each request is
     * scoped to one NVR channel.
     */
    private int mChannel;

    public CCTVNVRLiveDualLight(View rootView, LiveFuncAdapter liveFuncAdapter, boolean isSoftIrCut, int channel) {
        super(rootView, liveFuncAdapter, isSoftIrCut);
        this.mChannel = channel;
    }

    /**
     * Silent prefetch: no dialog is shown and no timeout handler is set, so a failed request just
     * leaves mIrCut unchanged.
     */
    @Override
    public void initData() {
        CmdIrCutFilter cmdIrCutFilter = new CmdIrCutFilter(mCmdManager);
        cmdIrCutFilter.getIrCutFilter(mDid, mChannel, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                mIrCut = ModelConverter.convertXml(xml, IRCUT.class);
                return true;
            }
        });
    }

    @Override
    protected void getIrCut() {
        showCommonDialog();
        CmdIrCutFilter cmdIrCutFilter = new CmdIrCutFilter(mCmdManager);
        cmdIrCutFilter.getIrCutFilter(mDid, mChannel, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                dismissCommonDialog();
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

    /**
     * The setting passes through handleIrCutError before it is serialized to XML and sent. Success
     * and failure both dismiss the dialog. One specific status code gets a night-vision
     * configuration error dialog instead of the generic failure toast.
     */
    @Override
    protected void setIrCut(IRCUT irCut) {
        showCommonDialog();
        String xml = PutXMLString.putIrcutXML(handleIrCutError(irCut));
        CmdIrCutFilter cmdIrCutFilter = new CmdIrCutFilter(mCmdManager);
        cmdIrCutFilter.putIrCutFilter(mDid, mChannel, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS respInfo, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.modify_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS respInfo, Intent intent) {
                super.onSaveFailure(respInfo, intent);
                dismissCommonDialog();
                if ("-1858535324".equals(respInfo.statusCode)) {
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
     * Builds the three options and marks the one matching irCut.Mode. It also seeds mMode with
     * that mode so an unchanged pick resends it. With soft light, a mode that matches none of the
     * three leaves mMode as it was and selects nothing.
     */
    protected List<SelectBean> getIrCutSelectList(IRCUT irCut) {
        List<SelectBean> list = new ArrayList<>();
        boolean isAuto = TextUtils.equals(irCut.Mode, "intelligent");
        if (isAuto) {
            mMode = "intelligent";
        }
        if (isSoftLight) {
            boolean isWhite = TextUtils.equals(irCut.Mode, "variablewhitelight");
            boolean isRed = TextUtils.equals(irCut.Mode, "variableinfraredlight");
            if (isWhite) {
                mMode = "variablewhitelight";
            }
            if (isRed) {
                mMode = "variableinfraredlight";
            }
            list.add(new SelectBean(mContext.getString(R.string.config_ircut_night_intelligence), isAuto));
            list.add(new SelectBean(mContext.getString(R.string.dev_ircut_red), isRed));
            list.add(new SelectBean(mContext.getString(R.string.dev_ircut_white), isWhite));
        } else {
            // In the normal case anything that is neither intelligent nor color counts as the
            // passive option. For example, an unrecognised Mode string marks the first option and
            // sets mMode to passivity.
            boolean isClose = TextUtils.equals(irCut.Mode, "color");
            boolean isOpen = !isAuto && !isClose;

            if (isClose) {
                mMode = "color";
            }
            if (isOpen) {
                mMode = "passivity";
            }
            list.add(new SelectBean(mContext.getString(R.string.config_ircut_night_normal), isOpen));
            list.add(new SelectBean(mContext.getString(R.string.config_ircut_night_color), isClose));
            list.add(new SelectBean(mContext.getString(R.string.config_ircut_night_intelligence), isAuto));
        }
        return list;
    }

    @Override
    protected void showIrCutPopup(IRCUT info) {
        if (info == null) {
            return;
        }
        List<SelectBean> ircutSelectList = getIrCutSelectList(info);
        SelectNewPopupWindow popupWindow = new SelectNewPopupWindow(mContext, mRootView);
        popupWindow.setList(true, ircutSelectList);
        // Positions follow the order built in getIrCutSelectList, so the two methods must change
        // together. Positions outside 0 to 2 keep the previous mMode.
        popupWindow.setCallback(position -> {
            popupWindow.dismissPopupWindow();
            if (isSoftLight) {
                if (position == 0) {
                    mMode = "intelligent";
                } else if (position == 1) {
                    mMode = "variableinfraredlight";
                } else if (position == 2) {
                    mMode = "variablewhitelight";
                }
            } else {
                if (position == 0) {
                    mMode = "passivity";
                } else if (position == 1) {
                    mMode = "color";
                } else if (position == 2) {
                    mMode = "intelligent";
                }
            }
            mIrCut.Mode = mMode;
            setIrCut(info);
        });
        popupWindow.show();
        popupWindow.setTextSelMode(true);
    }
}
