/*
 * Shows and edits the motion-detection sensitivity in a single arrow row, backed by the senstive
 * field of the shared motion settings. The base class reads the value through getSensitive and
 * writes it through setSensitive. A new value is stored in memory, the whole motion object is
 * serialized and sent with putMotion, and the row text refreshes only after the device confirms.
 */
package com.velleno.p6slite.cctv.alarm.controller.move;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.cctv.alarm.controller.BaseSensitiveController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.CmdPictureByCallback;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.component.ArrowView;

public class MoveSensitiveController extends BaseSensitiveController {

    public MoveSensitiveController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView, dataController);
    }

    @Override
    protected void initData() {
        // The base setup runs first, then the row label is filled from the stored value.
        super.initData();
        updateUI();
    }

    private void updateUI() {
        if (dataController != null && dataController.move != null) {
            // If the root view is not an ArrowView, no label is shown, but the value is still read
            // and saved.
            if (mRootView instanceof ArrowView) {
                ((ArrowView) mRootView).setValue(getSensitiveString(dataController.move.senstive));
            }
        }
    }

    @Override
    protected String getSensitive() {
        if (dataController != null && dataController.move != null) {
            return dataController.move.senstive;
        }
        // Returns null when no motion settings are loaded.
        return null;
    }

    @Override
    protected void setSensitive(String value) {
        if (dataController != null && dataController.move != null) {
            // The value is written before serializing so the XML carries it; it stays in memory
            // even if the save fails.
            dataController.move.senstive = value;
            showCommonDialog();
            String xml = PutXMLString.getAlarmMoveXml(dataController.move);
            new CmdPictureByCallback(mCmdManager).putMotion(mDid, mChannel, xml, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                    // The label is redrawn from the stored field only after a confirmed save.
                    updateUI();
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                    saveFailed();
                }
            });
        }
    }
}
