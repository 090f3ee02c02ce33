/*
 * Car-flow linkage page. It mirrors the FTP, push, record and snapshot trigger flags of a
 * CarFlowInfo, passed in as "obj", onto switches, and shows the light and alarm-out flags as
 * open/close rows. A switch tap writes the new flag into the model and saves the whole object as
 * XML, either through NVRTransfer.put when isTransfer is set or through CmdCarFlow, redrawing on
 * success. The light and alarm-out rows open sub-pages with codes 164 and 162. Their results set
 * only the local enable flag and redraw.
 */
package com.velleno.p6slite.cctv.alarm.activity.linkage;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.activity.alarmout.CarFlowAlarmOutActivity;
import com.velleno.p6slite.cctv.alarm.activity.light.CarFlowLightActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCarFlow;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.CarFlowInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class CarFlowLinkageActivity extends BaseCCTVLinkageActivity {
    private CarFlowInfo mCarFlowInfo;

    @Override
    protected void initData() {
        // Called by the base class to load the model; it stays null if the intent has no "obj",
        // and the methods below check for that.
        mCarFlowInfo = (CarFlowInfo) getIntent().getSerializableExtra("obj");
    }

    @Override
    protected void updateUi() {
        // The collapsible switch row from the shared layout is always hidden on this page.
        collapsibleSwitchLayout.setVisibility(View.GONE);
        if (mCarFlowInfo == null) {
            return;
        }
        switchFtp.setChecked(mCarFlowInfo.Trigger.Ftp.Enable);

        switchPush.setChecked(mCarFlowInfo.Trigger.Push.Enable);

        switchRecord.setChecked(mCarFlowInfo.Trigger.Record.Enable);
        switchPicture.setChecked(mCarFlowInfo.Trigger.Snapshot.Enable);
        // Shows open or close text from the enable flag; the detailed settings live on the
        // sub-page.
        arrowLight.setValue(mCarFlowInfo.Trigger.LightAlarm.Enable ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
        arrowAlarmOut.setValue(mCarFlowInfo.Trigger.AlarmOut.Enable ?  mContext.getString(R.string.open) : mContext.getString(R.string.close));
    }

    @Override
    public void setUpListeners() {
        switchRecord.setOnSwitchClickListener(view -> {
            if (mCarFlowInfo != null) {
                // The new value is the negation of the switch's checked state at click time, not
                // of the model field; the switch is redrawn from the model after a successful
                // save.
                mCarFlowInfo.Trigger.Record.Enable = !switchRecord.isChecked();
                updateData();
            }
        });
        switchPicture.setOnSwitchClickListener(view -> {
            if (mCarFlowInfo != null) {
                mCarFlowInfo.Trigger.Snapshot.Enable = !switchPicture.isChecked();
                updateData();
            }
        });
        switchPush.setOnSwitchClickListener(view -> {
            if (mCarFlowInfo != null) {
                mCarFlowInfo.Trigger.Push.Enable = !switchPush.isChecked();
                updateData();
            }
        });
        switchFtp.setOnSwitchClickListener(view -> {
            if (mCarFlowInfo != null) {
                mCarFlowInfo.Trigger.Ftp.Enable = !switchFtp.isChecked();
                updateData();
            }
        });
        arrowAlarmOut.setOnClickListener(view -> {
            if (mCarFlowInfo == null) {
                return;
            }
            Intent intent = new Intent(mContext, CarFlowAlarmOutActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", mCarFlowInfo);
            intent.putExtra("channel", mChannel);
            intent.putExtra("isTransfer", isTransfer);
            intent.putExtra("methodType", mMethodType);
            startActivityForResult(intent, 162);
        });
        arrowLight.setOnClickListener(view -> {
            if (mCarFlowInfo == null) {
                return;
            }
            Intent intent = new Intent(mContext, CarFlowLightActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", mCarFlowInfo);
            intent.putExtra("channel", mChannel);
            intent.putExtra("isTransfer", isTransfer);
            intent.putExtra("methodType", mMethodType);
            startActivityForResult(intent, 164);
        });
    }

    @Override
    protected void updateData() {
        // Nothing is sent while the model is null, and no dialog appears.
        if (mCarFlowInfo != null) {
            showCommonDialog();
            String carFlowXml = PutXMLString.getCarFlowXml(mCarFlowInfo);
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/TrafficStatisticsUIDesignCfg", carFlowXml, new TransferPutCallback(mCmdHandler) {

                    @Override
                    public void onTransferSuccess(Intent intent) {
                        // The progress dialog is dismissed on both outcomes before the UI is
                        // redrawn or the result shown.
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int errorCode) {
                        dismissCommonDialog();
                        saveFailed();
                    }
                });
                return;
            }
            new CmdCarFlow(mCmdManager).setCarFLowInfo(mDid, carFlowXml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS error, Intent intent) {
                    dismissCommonDialog();
                    updateUi();
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS error, Intent intent) {
                    // The base failure handling runs first, then the dialog is closed and the
                    // failure reported.
                    super.onSaveFailure(error, intent);
                    dismissCommonDialog();
                    saveFailed();
                }
            });
        }
    }

    @Override
    protected void onAlarmOutActivityResult(boolean enable) {
        if (mCarFlowInfo == null) {
            return;
        }
        mCarFlowInfo.Trigger.AlarmOut.Enable = enable;
        updateUi();
    }

    @Override
    protected void onLightActivityResult(boolean enable) {
        if (mCarFlowInfo == null) {
            return;
        }
        mCarFlowInfo.Trigger.LightAlarm.Enable = enable;
        updateUi();
    }

    @Override
    protected void clickLeft() {
        Intent data = new Intent();
        data.putExtra("obj",mCarFlowInfo);
        setResult(RESULT_OK,data);
        finish();
    }
}
