/*
 * Electronic-fence area alarm screen for IPC devices, built on the NVR version. After the
 * inherited overlay setup it fetches alarm overlay info by command id and refreshes the overlay
 * controls. updateData sends electronicInfo straight to the device with
 * CmdElectronicDenceUIDesignCfg. The format comes from mAiCap: electronicFence version 2 uses the
 * V2 XML and setter, and anything else, including a missing capability, uses the original pair.
 */
package com.velleno.p6slite.activity.ai;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOverlay;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AlarmOverlayInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class AIManagerIPCAreaAlarmActivity extends AIManagerNVRAreaAlarmActivity {
    @Override
    protected void initOverlay() {
        super.initOverlay();
        new CmdAlarmOverlay(mCmdManager).getAlarmOverlayInfoByCmdId(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXML, Intent intent) {
                mAlarmOverlayInfo = ModelConverter.convertXml(responseXML, AlarmOverlayInfo.class);
                initOverlayInfo();
                return false;
            }
        });
    }

    @Override
    protected void updateData() {
        // With no fence data nothing is sent and no dialog is shown.
        if (electronicInfo == null) return;
        showCommonDialog();
        // One callback serves both request formats; each outcome (success, device failure or
        // timeout) dismisses the dialog and shows its own toast.
        CmdSaveCallback saveCallBack = new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }
        };
        // Each link is null-checked, so an absent capability falls to the else branch; for
        // example, version 1 or a null smartDetect uses putElectronicInfoXML.
        if(mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null &&mAiCap.smartDetect.electronicFence.version == 2){
            String xml = PutXMLString.putElectronicInfoXMLV2(electronicInfo);
            new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, xml, saveCallBack);
        }else{
            String xml = PutXMLString.putElectronicInfoXML(electronicInfo);
            new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfg(mDid, xml, saveCallBack);
        }
    }
}
