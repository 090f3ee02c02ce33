/*
 * Shows SD card settings for the device whose id comes from the "did" intent extra, and embeds the
 * view built by CCTVSDCardControl into the layout_sdcard frame. It then chains two requests: a
 * capability query, and, when RecordPlanV2 is set, a read of the channel 1 record schedule that
 * drives the recording quality row. Choosing HD or SD in the dialog changes the stored schedule
 * and writes the whole schedule back to the device. devCap, recordScheduleV2 and cmdSdcardRecord
 * are shared between these steps, so the capability result must arrive before the schedule is read
 * or shown.
 */
package com.velleno.p6slite.activity.aov.setting;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerSdCardActivity;
import com.velleno.p6slite.cctv.activity.CCTVImageActivity;
import com.velleno.p6slite.cctv.controller.CCTVSDCardControl;
import com.velleno.p6slite.cmd.CmdSdcardRecord;
import com.velleno.p6slite.cmd.system.CmdDeviceCap;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.RecordScheduleV2;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;

public class AOVSdCardActivity extends LowPowerSdCardActivity {


    /**
     * Device id used by every command sent from this screen; schedule reads and writes always
     * target channel 1.
     */
    protected String did;
    private LinearLayout linear_record;
    private ArrowView arrow_record_definition;
    /**
     * Builds the embedded SD card view: a low-power SD card layout is inflated and handed to
     * onCreate, and the view it returns is added to the frame.
     */
    private CCTVSDCardControl sdCardControl;
    /**
     * Last schedule read from the device. The dialog changes it in place, and setRecordScheduleV2
     * serializes it back, so it is both the displayed state and the outgoing payload.
     */
    protected RecordScheduleV2 recordScheduleV2;
    /**
     * Capability result that decides whether the schedule is fetched and whether the quality row
     * can be shown.
     */
    protected DEV_CAP devCap;

    /**
     * Set by getRecordSchedule and reused by setRecordScheduleV2, which creates its own instance
     * if this is still null.
     */
    private CmdSdcardRecord cmdSdcardRecord;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aov_sdcard;
    }

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.setting_sdcard));
        // Read before the controller is created and before getDevCap, because both need the id.
        did = getIntent().getStringExtra("did");

        linear_record = findViewById(R.id.linear_record);
        arrow_record_definition = findViewById(R.id.arrow_record_definition);
        sdCardControl = new CCTVSDCardControl();
        View mView = LayoutInflater.from(mContext).inflate(R.layout.activity_low_power_sdcard, null, false);
        View cctvView = sdCardControl.onCreate(mContext, mView, did, mCmdManager, mCmdHandler);
        ((FrameLayout) findViewById(R.id.layout_sdcard)).addView(cctvView);
        // Starts the request chain only after the views exist, so the callbacks can safely change
        // linear_record.
        getDevCap(did);
    }

    @Override
    public void setUpListeners() {
        arrow_record_definition.setOnClickListener(v -> {
            showStreamTypeDialog();
        });
    }

    protected void getDevCap(String did) {

        // The loading dialog opened here is closed by whichever callback ends the chain, either in
        // this request or in the schedule request.
        showCommonDialog(false);
        CmdDeviceCap cmd = new CmdDeviceCap(mCmdManager);
        cmd.getDeviceCapByCmdId(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                devCap = XmlUtils.parseCAP(xml);
                // A failed parse (null) is treated like a device without RecordPlanV2: the loading
                // dialog closes and the whole record section is hidden.
                if (devCap != null && devCap.RecordPlanV2) {
                    getRecordSchedule(did, 1);
                    //此处不清除对话框
                } else {
                    dismissCommonDialog();
                    linear_record.setVisibility(View.GONE);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                // A timeout here closes the screen, while timeouts on the later schedule requests
                // leave it open.
                finish();
                ToastUtil.showToast(AOVSdCardActivity.this, getString(R.string.request_timeout));
            }
        });
    }

    /**
     * Ends the chain started in getDevCap, so each of its callbacks closes the loading dialog.
     */
    private void getRecordSchedule(String did, int channel) {
        cmdSdcardRecord = new CmdSdcardRecord(mCmdManager);
        cmdSdcardRecord.getRecordScheduleV2(did, channel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                dismissCommonDialog();
                recordScheduleV2 = XmlUtils.parseRecordScheduleV2(responseXml);
                LogUtils.e("TAG", "responseXml =  " + responseXml);
                showUI();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.channel_status_unsupport);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                ToastUtil.showToast(AOVSdCardActivity.this, getString(R.string.request_timeout));
            }
        });
    }

    /**
     * Does nothing while recordScheduleV2 is null. For example, a streamType of "MAIN" with both
     * streams supported shows HD; "sub" or any other non-empty value shows SD; an empty type, or a
     * device missing either stream, hides the row.
     */
    private void showUI() {
        // 录像清晰度
        if (null != recordScheduleV2) {
            if (!TextUtils.isEmpty(recordScheduleV2.getStreamType()) &&
                    devCap != null && devCap.isMainStreamType && devCap.isSubStreamType) {
                arrow_record_definition.setVisibility(View.VISIBLE);
                boolean isStreamHD = false;
                if ("main".equalsIgnoreCase(recordScheduleV2.getStreamType())) {
                    isStreamHD = true;
                }
                arrow_record_definition.setValue(isStreamHD ? getString(R.string.record_quality_HD) : getString(R.string.record_quality_SD));
            } else {
                arrow_record_definition.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 录像清晰度
     */
    protected void showStreamTypeDialog() {
        // Without a loaded schedule there is no current stream type to preselect or change.
        if (recordScheduleV2 == null) return;

        final Dialog mDialog = new Dialog(mContext, R.style.common_dialog);
        mDialog.setContentView(R.layout.dialog_cctv_record_smooth);
        mDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
        mDialog.setCancelable(true);
        mDialog.show();
        CCTVImageActivity.changeDialogStyle(mDialog);

        ImageView ivHD = (ImageView) mDialog.findViewById(R.id.dialog_sd_smooth_HD_iv);
        ImageView ivSD = (ImageView) mDialog.findViewById(R.id.dialog_sd_smooth_SD_iv);
        TextView tvHD = (TextView) mDialog.findViewById(R.id.dialog_sd_smooth_HD_tv);
        TextView tvHD2 = (TextView) mDialog.findViewById(R.id.dialog_sd_smooth_HD_tv2);
        TextView tvSD = (TextView) mDialog.findViewById(R.id.dialog_sd_smooth_SD_tv);
        TextView tvSD2 = (TextView) mDialog.findViewById(R.id.dialog_sd_smooth_SD_tv2);

        //选中主码流或辅码流符号
        if ("main".equals(recordScheduleV2.getStreamType())) {
            ivHD.setSelected(true);
            tvHD.setSelected(true);
            tvHD2.setTextColor(getResources().getColor(R.color.mock_tv_blue1));
        } else {
            ivSD.setSelected(true);
            tvSD.setSelected(true);
            tvSD2.setTextColor(getResources().getColor(R.color.mock_tv_blue1));
        }
        //点击事件
        mDialog.findViewById(R.id.dialog_sd_smooth_HD).setOnClickListener(view -> {
            mDialog.dismiss();
            arrow_record_definition.setValue(getString(R.string.record_quality_HD));
            recordScheduleV2.setStreamType("main");
            setRecordScheduleV2();
        });

        mDialog.findViewById(R.id.dialog_sd_smooth_SD).setOnClickListener(view -> {
            mDialog.dismiss();
            arrow_record_definition.setValue(getString(R.string.record_quality_SD));
            recordScheduleV2.setStreamType("sub");
            setRecordScheduleV2();
        });
        // Confirm and close only dismiss the dialog; picking an option has already sent the
        // change.
        mDialog.findViewById(R.id.btn_confirm).setOnClickListener(view -> {
            mDialog.dismiss();
        });
        mDialog.findViewById(R.id.dialog_cctv_flip_close).setOnClickListener(view -> {
            mDialog.dismiss();
        });
    }

    /**
     * Serializes the complete schedule, not just the stream type, and writes it to channel 1 under
     * the loading dialog.
     */
    protected void setRecordScheduleV2() {
        if (recordScheduleV2 == null) {
            showToast(R.string.no_data);
            return;
        }
        if (cmdSdcardRecord == null) {
            cmdSdcardRecord = new CmdSdcardRecord(mCmdManager);
        }
        String xml = XmlUtils.putRecordScheduleV2(recordScheduleV2);
        showCommonDialog(false);
        cmdSdcardRecord.setRecordScheduleV2(did, 1, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                // Counts as success only when the status names the RecordScheduleV2 request and
                // its code is "0". Any other status, including null, shows the failure toast. On
                // success, showUI redraws the row from the changed model.
                if (status != null && status.requestURL.contains("RecordScheduleV2") && status.statusCode.equals("0")) {

                    showUI();
                    ToastUtil.showToast(AOVSdCardActivity.this, getString(R.string.ptz_set_success));
                } else {
                    ToastUtil.showToast(AOVSdCardActivity.this, getString(R.string.ptz_set_failed));
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                ToastUtil.showToast(AOVSdCardActivity.this, getString(R.string.request_timeout));
            }
        });
    }
}
