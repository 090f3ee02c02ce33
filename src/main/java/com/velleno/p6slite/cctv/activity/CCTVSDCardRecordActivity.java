/*
 * Adapts the SD-card recording settings screen to this device family: it swaps in a
 * CCTVSDCardControl view, restyles the title, and replaces the stream-quality dialog and both
 * schedule editors. The quality dialog writes "main" or "sub" into recordScheduleV2 and pushes it
 * to the device at once through setRecordScheduleV2. Both editor launchers first create a default
 * schedule when none has been loaded, so the editor always receives a schedule object.
 */
package com.velleno.p6slite.cctv.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.SdCardRecordActivity;
import com.velleno.p6slite.cctv.controller.CCTVSDCardControl;
import com.velleno.p6slite.cctv.sd.CCTVRecordTime2Activity;
import com.velleno.p6slite.model.RecordScheduleV2;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class CCTVSDCardRecordActivity extends SdCardRecordActivity {

    private ImageView ivStatus;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_sd_card_record;
    }

    @Override
    public void setUpView() {
        super.setUpView();
        ivStatus = findViewById(R.id.sd_status_iv);
        // Sets the status icon straight after the base view setup and before the title is styled.
        ivStatus.setBackgroundResource(R.drawable.cunc_icon);
        initTitle();
    }

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.record_and_sdcard), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    protected void initData() {
        // The control builds its own card view from the device id and command objects; that view
        // is added to the container before getDevCap queries the device's capabilities.
        did = getIntent().getStringExtra("did");
        sdCardControl = new CCTVSDCardControl();
        View cardView = sdCardControl.onCreate(mContext, did, mCmdManager, mCmdHandler);
        fl_sdcard.addView(cardView);
        getDevCap(did);
    }

    @Override
    protected void showStreamTypeDialog() {
        // The dialog is skipped until a schedule has loaded, since the preselection and both
        // choices read or write recordScheduleV2.
        if (recordScheduleV2 == null) return;
        Dialog dialogStreamType = new Dialog(mContext, R.style.common_dialog);
        dialogStreamType.setContentView(R.layout.dialog_cctv_record_smooth);
        dialogStreamType.getWindow().setBackgroundDrawableResource(R.color.cache);
        dialogStreamType.setCancelable(true);
        dialogStreamType.show();

        // The shared styling helper from CCTVImageActivity is applied after show(), once the
        // dialog window exists.
        CCTVImageActivity.changeDialogStyle(dialogStreamType);

        ImageView btn_HD_iv = dialogStreamType.findViewById(R.id.dialog_sd_smooth_HD_iv);
        ImageView btn_SD_iv = dialogStreamType.findViewById(R.id.dialog_sd_smooth_SD_iv);
        ImageView btn_close = dialogStreamType.findViewById(R.id.dialog_cctv_flip_close);
        TextView btn_HD_tv1 = dialogStreamType.findViewById(R.id.dialog_sd_smooth_HD_tv);
        TextView btn_HD_tv2 = dialogStreamType.findViewById(R.id.dialog_sd_smooth_HD_tv2);
        TextView btn_SD_tv1 = dialogStreamType.findViewById(R.id.dialog_sd_smooth_SD_tv);
        TextView btn_SD_tv2 = dialogStreamType.findViewById(R.id.dialog_sd_smooth_SD_tv2);
        // Any stream type other than "main", including null, preselects the SD option.
        if ("main".equals(recordScheduleV2.getStreamType())) {
            btn_HD_iv.setSelected(true);
            btn_HD_tv1.setSelected(true);
            btn_HD_tv2.setTextColor(getResources().getColor(R.color.mock_tv_blue1));
        } else {
            btn_SD_iv.setSelected(true);
            btn_SD_tv1.setSelected(true);
            btn_SD_tv2.setTextColor(getResources().getColor(R.color.mock_tv_blue1));
        }

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogStreamType.dismiss();
            }
        });

        dialogStreamType.findViewById(R.id.dialog_sd_smooth_HD).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing HD closes the dialog, updates the row label and the model, and sends
                // the schedule at once; the SD handler below does the same with "sub".
                dialogStreamType.dismiss();
                arrow_record_definition.setValue(getString(R.string.record_quality_HD));
                recordScheduleV2.setStreamType("main");
                setRecordScheduleV2();
            }
        });

        dialogStreamType.findViewById(R.id.dialog_sd_smooth_SD).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogStreamType.dismiss();
                arrow_record_definition.setValue(getString(R.string.record_quality_SD));
                recordScheduleV2.setStreamType("sub");
                setRecordScheduleV2();
            }
        });

        dialogStreamType.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm only closes the dialog, because each option has already been applied
                // when tapped.
                dialogStreamType.dismiss();

            }
        });
    }

    @Override
    protected void startRecordTimeActivityTimeMode2() {
        // Recording counts as on if either the continuous or the linkage switch is checked.
        boolean isRecord = record_coiled_enable.isChecked() || record_linkage_enable.isChecked();
        if (recordScheduleV2 == null) {
            recordScheduleV2 = new RecordScheduleV2(isRecord, type, "08:00-20:00");
            //需要全部初始化
            recordScheduleV2.schedTimeSlotBean = new SchedTimeSlotList();
            recordScheduleV2.schedTimeSlotBean.schedTimeSlotList = new ArrayList<>();
            // The default schedule holds 16 slots: slot 1 from 00:00 to 00:00, slot 2 from 08:00
            // to 20:00 and slot 3 from 20:00 to 08:00, each with "1111111" and all disabled.
            recordScheduleV2.schedTimeSlotBean.schedTimeSlotList.add(new SchedTimeSlotList.SchedTimeSlot(1, false, "00:00", "00:00", "1111111"));
            recordScheduleV2.schedTimeSlotBean.schedTimeSlotList.add(new SchedTimeSlotList.SchedTimeSlot(2, false, "08:00", "20:00", "1111111"));
            recordScheduleV2.schedTimeSlotBean.schedTimeSlotList.add(new SchedTimeSlotList.SchedTimeSlot(3, false, "20:00", "08:00", "1111111"));
            // With i from 3 to 15, this adds slots 4 to 16 as disabled 00:00–00:00 entries with
            // "0000000".
            for (int i = 3; i < 16; i++) {
                recordScheduleV2.schedTimeSlotBean.schedTimeSlotList.add(new SchedTimeSlotList.SchedTimeSlot(i + 1, false, "00:00", "00:00", "0000000"));
            }
        }
        Intent intent = new Intent(CCTVSDCardRecordActivity.this, CCTVRecordTime2Activity.class);

        intent.putExtra("info", recordScheduleV2);
        intent.putExtra("did", did);
        // Request code 247 marks replies from the second-mode editor; the other editor uses 1000.
        startActivityForResult(intent, 247);
    }

    @Override
    protected void startRecordTimeActivity() {
        boolean isRecord = record_coiled_enable.isChecked() || record_linkage_enable.isChecked();
        if (recordScheduleV2 == null) {
            recordScheduleV2 = new RecordScheduleV2(isRecord, type, "08:00-20:00");
        }
        Intent intent = new Intent(CCTVSDCardRecordActivity.this, CCTVRecordTimeActivity.class);
        intent.putExtra("type", 2);
        // The type extra is fixed at 2, and the editor gets the schedule converted by
        // getRecordList into a string list, not the whole object.
        intent.putStringArrayListExtra("record_time", getRecordList(recordScheduleV2));
        startActivityForResult(intent, 1000);
    }
}
