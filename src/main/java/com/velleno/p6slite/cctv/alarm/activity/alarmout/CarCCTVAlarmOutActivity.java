/*
 * Alarm-output screen for one license-plate surveillance rule. The whole
 * LicensePlateSurveillanceConfig arrives as the "obj" extra, and the rule is picked from it by the
 * "suveillanceType" extra. The switch flips that rule's alarm-out flag, and the full config is
 * saved as XML, via NVRTransfer at "/System/LicensePlateSurveillanceUIDesignCfg" when isTransfer
 * is set or via CmdCarDetection otherwise. Save results are posted to the UI thread, where the
 * dialog is closed and the screen is redrawn or an error is shown.
 */
package com.velleno.p6slite.cctv.alarm.activity.alarmout;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCarDetection;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.LicensePlateSurveillanceConfig;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;

public class CarCCTVAlarmOutActivity extends BaseCCTVAlarmOutActivity {
    protected LicensePlateSurveillanceConfig config;
    private String suveillanceType;
    /**
     * Points into the config's own rule list, so toggling it changes what the config serializes;
     * null when no rule matches.
     */
    private LicensePlateSurveillanceConfig.RuleCfg ruleCfg;

    @Override
    protected void clickSwitch (){
        // No matching rule means there is nothing to toggle, and no request is sent.
        if (ruleCfg == null){
            return;
        }
        ruleCfg.trigger.alarmOut.enable = !ruleCfg.trigger.alarmOut.enable;
        updateData();
    }

    @Override
    protected void initData(){
        config = (LicensePlateSurveillanceConfig) getIntent().getSerializableExtra("obj");
        suveillanceType = getIntent().getStringExtra("suveillanceType");
        ruleCfg = getRuleCfgFromConfig(suveillanceType);
    }

    /**
     * Returns the first rule whose suveillanceType equals type, or null if the config, either list
     * level, or a match is missing.
     */
    private LicensePlateSurveillanceConfig.RuleCfg getRuleCfgFromConfig(String type) {
        if (config == null || config.ruleCfgList == null || config.ruleCfgList.ruleCfgList == null) {
            return null;
        }
        for (LicensePlateSurveillanceConfig.RuleCfg ruleCfg : config.ruleCfgList.ruleCfgList) {
            if (type.equals(ruleCfg.suveillanceType)) {
                return ruleCfg;
            }
        }
        return null;
    }

    @Override
    protected void updateUi(){
        super.updateUi();
        if (ruleCfg != null){
            collapsibleSwitchLayout.setChecked(ruleCfg.trigger.alarmOut.enable);
            //收起
            collapsibleSwitchLayout.collapse(ruleCfg.trigger.alarmOut.enable);
        }

    }

    @Override
    protected boolean isAlarmOut (){
        if (ruleCfg != null){
            return ruleCfg.trigger.alarmOut.enable;
        }
        return false;
    }

    private void updateData(){
        // A null config stops here with a log and a failure toast, before showCommonDialog runs.
        if (config == null) {
            LogUtils.e("CarLinkage", "updateData: config 为空");
            showToast(R.string.ptz_set_failed);
            return;
        }
        showCommonDialog();
        // The whole config object is passed to the serializer, not only the toggled rule.
        String xml = PutXMLString.getLicensePlateConfigXmlString(config);
        if (isTransfer){
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/LicensePlateSurveillanceUIDesignCfg", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    LogUtils.d("PlateControl", "更新车牌配置成功");
                    // Callback work is wrapped in runOnUiThread so the dialog and view updates run
                    // on the main thread, whatever thread the callback arrives on.
                    runOnUiThread(() -> {
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    });
                }

                @Override
                public void onTransferFailed(int callbackId) {
                    LogUtils.e("PlateControl", "更新车牌配置失败");
                    runOnUiThread(() -> {
                        dismissCommonDialog();
                        // On the transfer path, -1001 is a timeout with its own toast; any other
                        // id is a save failure.
                        if (callbackId == -1001){
                            //超时
                            showToast(R.string.request_timeout);
                        } else {
                            saveFailed();
                        }
                    });
                }
            });
            return;
        }
        new CmdCarDetection(mCmdManager).putLicensePlateCfg(mDid,
                xml, new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS response, Intent intent){
                        LogUtils.d("PlateControl", "更新车牌配置成功");
                        runOnUiThread(() -> {
                            dismissCommonDialog();
                            updateUi();
                            saveSuccess();
                        });
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS response, Intent intent){
                        LogUtils.e("PlateControl", "更新车牌配置失败");
                        runOnUiThread(() -> {
                            dismissCommonDialog();
                            saveFailed();
                        });
                    }

                    // On the direct path, a timeout is reported as an ordinary save failure after
                    // the base handling runs.
                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        LogUtils.e("PlateControl", "更新车牌配置超时");
                        runOnUiThread(() -> {
                            dismissCommonDialog();
                            saveFailed();
                        });
                    }
                });
    }
}
