/*
 * Lets the user turn the alarm-out trigger of a face recognition rule on or off, then sends the
 * whole rule back to the device. initData reads the rule from the launching intent. clickSwitch
 * flips the rule's text flag and calls updateData, which turns the rule into XML and sends it.
 * When the save succeeds, the switch is redrawn from the same edited object. The rule object is
 * the only state here, so initData has to run before any click or refresh can act.
 */
package com.velleno.p6slite.cctv.alarm.activity.alarmout;

import android.content.Intent;

import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdFaceReco;
import com.velleno.p6slite.model.xmlconfig.FACE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class FaceCCTVAlarmOutActivity extends BaseCCTVAlarmOutActivity {

    /**
     * Rule read from the "obj" extra; it is null when the extra is absent, and every method here
     * checks for that.
     */
    protected FACE face;

    @Override
    protected void clickSwitch() {
        if (face == null){return;}
        // The flag is kept as text, not a boolean. Any value other than "true" in any letter case,
        // including null, becomes "true", so "TRUE" flips to "false" and an empty value flips to
        // "true".
        face.Trigger_AlarmOut_Enable = "true".equalsIgnoreCase(face.Trigger_AlarmOut_Enable) ? "false":"true";
        updateData();
    }

    @Override
    protected void initData() {
        face = (FACE) getIntent().getSerializableExtra("obj");
    }

    @Override
    protected void updateUi() {
        super.updateUi();
        if (face != null){
            collapsibleSwitchLayout.setChecked("true".equalsIgnoreCase(face.Trigger_AlarmOut_Enable));
            collapsibleSwitchLayout.collapse("true".equalsIgnoreCase(face.Trigger_AlarmOut_Enable));
        }
    }

    @Override
    protected boolean isAlarmOut() {
        if (face != null){
            return "true".equalsIgnoreCase(face.Trigger_AlarmOut_Enable);
        }
        return false;
    }

    private void updateData() {
        showCommonDialog();
        String xml = PutXMLString.getFaceRecoListXmlNew(face);
        new CmdFaceReco(mCmdManager).putRecoRuleList(mDid, 1, xml,new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS object, Intent intent) {
                dismissCommonDialog();
                updateUi();
                saveSuccess();
            }
            @Override
            protected void onSaveFailure(RESPONSESTATUS object, Intent intent) {
                // The base failure handling runs before the dialog is closed and the failure is
                // shown.
                super.onSaveFailure(object, intent);
                dismissCommonDialog();
                saveFailed();
            }
        });
    }
}
