/*
 * Lets the user view and edit a face-recognition alarm's linkage and time schedule, keeping one
 * FACE model that moves between this screen and its sub-screens. setUpListeners reads the model
 * and the TimeMode and isTransfer flags from the launching intent, fills the mode label, and wires
 * two rows that open sub-screens for results 1001 (linkage) and 1002 (time). onActivityResult
 * folds those results back into the model, and only a seven-entry schedule result is written to
 * the device, through putRecoRuleList. The label text comes from getTime, which either reads slot
 * data or matches the seven day strings against three fixed patterns. clickLeft hands the current
 * model back to the caller.
 */
package com.velleno.p6slite.cctv.alarm.activity.alarm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.face.FaceDetectionTimeActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.activity.linkage.FaceCCTVLinkageActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdFaceReco;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.ScheduleBean;
import com.velleno.p6slite.model.xmlconfig.FACE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.component.ArrowView;

import java.util.ArrayList;

public class FaceCCTVAlarmActivity extends BaseCCTVAlarmActivity {
    /**
     * Shared model: replaced whole by sub-screen results (1001, or 1002 without a list), edited in
     * place by getAiFaceInfo, and returned by clickLeft.
     */
    private FACE face;
    private ArrowView arrow_alarm_mode;
    /**
     * Chooses the time editor and the label source: true uses FaceDetectionTimeActivity and
     * slot-based labels, false uses CCTVRecordTimeActivity and the seven day strings.
     */
    private boolean TimeMode;

    /**
     * Each pattern is compared by whole-string equality with every one of the seven day entries,
     * so a schedule matches a mode only if all seven days equal it.
     */
    private static final String ALLDAY = "111111111111111111111111111111111111111111111111";
    private static final String DAYLIGHT = "000000000000000011111111111111111111111100000000";
    private static final String NIGHT = "111111111111111100000000000000000000000011111111";

    /**
     * When true, saves go through NVRTransfer.put with a resource path instead of a direct
     * command; the flag is also forwarded to both sub-screens.
     */
    private boolean isTransfer;

    @Override
    public void setUpListeners() {
        //alarm mode
        arrow_alarm_mode = findViewById(R.id.arrow_alarm_mode);
        // Intent extras are read here, so setUpListeners must run before getTime or any click
        // handler uses these fields.
        face = (FACE) getIntent().getSerializableExtra("obj");
        TimeMode = getIntent().getBooleanExtra("TimeMode", false);
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);

        findViewById(R.id.arrow_alarm_linkage).setOnClickListener(v -> {
            Intent intent1 = new Intent(mContext, FaceCCTVLinkageActivity.class);
            intent1.putExtra("obj", face);
            intent1.putExtra("did", mDid);
            intent1.putExtra("TimeMode", TimeMode);
            intent1.putExtra("channel", mChannel);
            intent1.putExtra("methodType", mMethodType);
            intent1.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent1, 1001);
        });


        // Filled before any click so the label reflects the model received from the caller.
        arrow_alarm_mode.setValue(getTime());
        arrow_alarm_mode.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a model neither editor has data to show, so the click is
                        // ignored.
                        if (face == null) {
                            return;
                        }
                        Intent intentTimeSet;
                        if (TimeMode) {//time edit
                            intentTimeSet = new Intent(mContext, FaceDetectionTimeActivity.class);
                            intentTimeSet.putExtra("info", face);
                            intentTimeSet.putExtra("did", mDid);
                            intentTimeSet.putExtra("WhiteToolbar", true);
                            intentTimeSet.putExtra("channel", mChannel);
                            intentTimeSet.putExtra("methodType", mMethodType);
                            intentTimeSet.putExtra("isTransfer", isTransfer);
                        } else {
                            intentTimeSet = new Intent(mContext, CCTVRecordTimeActivity.class);
                            // The record editor receives the schedule as seven strings from
                            // getFaceSnapList; type 7 is passed through unchanged.
                            intentTimeSet.putStringArrayListExtra("record_time", getFaceSnapList(face));
                            intentTimeSet.putExtra("type", 7);
                            intentTimeSet.putExtra("channel", mChannel);
                            intentTimeSet.putExtra("methodType", mMethodType);
                            intentTimeSet.putExtra("isTransfer", isTransfer);
                        }

                        startActivityForResult(intentTimeSet, 1002);
                    }
                });


    }

    /**
     * Returns an empty list when the model, its Schedule or its timeBlockList is null, otherwise
     * seven entries ordered block 0 to 6, which may themselves be null; the check methods treat a
     * list shorter than seven as no match.
     */
    private ArrayList<String> getFaceSnapList(FACE mAIFaceSnapshotCfg) {
        ArrayList<String> record = new ArrayList<>();
        if (mAIFaceSnapshotCfg != null && mAIFaceSnapshotCfg.Schedule != null) {
            if (mAIFaceSnapshotCfg.Schedule.timeBlockList != null) {
                record.add(mAIFaceSnapshotCfg.Schedule.timeBlockList.timeBlock0);
                record.add(mAIFaceSnapshotCfg.Schedule.timeBlockList.timeBlock1);
                record.add(mAIFaceSnapshotCfg.Schedule.timeBlockList.timeBlock2);
                record.add(mAIFaceSnapshotCfg.Schedule.timeBlockList.timeBlock3);
                record.add(mAIFaceSnapshotCfg.Schedule.timeBlockList.timeBlock4);
                record.add(mAIFaceSnapshotCfg.Schedule.timeBlockList.timeBlock5);
                record.add(mAIFaceSnapshotCfg.Schedule.timeBlockList.timeBlock6);
            }
        }
        return record;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {//linkage
                // data is used here without a null check.
                face = (FACE) data.getSerializableExtra("obj");
            } else if(requestCode == 1002){//time mode
                ArrayList<String> faceSnapList = data.getStringArrayListExtra("record");
                int type = data.getIntExtra("type",0);
                // A seven-entry list is the record editor's result: it is copied into the model
                // and saved at once. Any other result is taken as a replacement model under "info"
                // and only relabelled, not saved here.
                if(null != faceSnapList && faceSnapList.size() == 7) {
                    getAiFaceInfo(type,faceSnapList);
                    arrow_alarm_mode.setValue(getTime());
                    // Runs after the label update, so the label shows the new schedule even if the
                    // save later fails.
                    putRecoRuleList();
                } else {
                    face = (FACE) data.getSerializableExtra("info");
                    arrow_alarm_mode.setValue(getTime());
                }
            }
        }
    }

    protected void putRecoRuleList() {
        // The progress dialog is dismissed in every callback below, failures included.
        showCommonDialog();
        String recoRuleListXml = PutXMLString.getFaceRecoListXmlNew(face);
        // Integer.valueOf(1) formats as "1", giving "/FaceReco/1/RecoRuleList"; only the transfer
        // path uses this string.
        String resource = String.format("/FaceReco/%s/RecoRuleList", Integer.valueOf(1));
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, resource, recoRuleListXml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intentGet) {
                    dismissCommonDialog();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int error) {
                    dismissCommonDialog();
                    // -1001: request timed out
                    if (error == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            CmdFaceReco cmdFaceReco = new CmdFaceReco(mCmdManager);
            cmdFaceReco.putRecoRuleList(mDid, mChannel, recoRuleListXml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intentGet) {
                    dismissCommonDialog();
                    saveSuccess();
                }

                @Override
                protected void onTimeOut() {
                    dismissCommonDialog();
                    saveFailed();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intentGet) {
                    dismissCommonDialog();
                    saveFailed();
                }
            });
        }
    }


    @Override
    protected void clickLeft() {
        // Returns the possibly edited model and the device id with RESULT_OK, so the caller
        // receives in-memory changes even when a save failed or was never sent.
        Intent intent = new Intent();
        intent.putExtra("obj", face);
        intent.putExtra("did", mDid);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Overwrites the model's schedule in place; face, its Schedule and timeBlockList must be
     * non-null and the list must hold at least seven entries. type 0 sets allDay true, any other
     * value false.
     */
    private void getAiFaceInfo(int type, ArrayList<String> faceSnapList) {
        boolean allDays = type == 0;
        ScheduleBean.TimeBlockListBean t = face.Schedule.timeBlockList;
        face.Schedule.allDay = allDays;
        t.timeBlock0 = faceSnapList.get(0);
        t.timeBlock1 = faceSnapList.get(1);
        t.timeBlock2 = faceSnapList.get(2);
        t.timeBlock3 = faceSnapList.get(3);
        t.timeBlock4 = faceSnapList.get(4);
        t.timeBlock5 = faceSnapList.get(5);
        t.timeBlock6 = faceSnapList.get(6);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_face_alarm;
    }

    protected String getTime() {
        if (TimeMode) {
            return getTimeMode2();
        }
        return getTimeMode1();
    }

    protected String getTimeMode2() {
        if (face == null || face.schedTimeSlotBean == null) {
            return getTimeMode1();
        }
        // getTimeType yields a string resource id; 0 means no known type and is shown as an empty
        // label.
        int timeType = AlarmTimeViewModel.getTimeType(face.schedTimeSlotBean.schedTimeSlotList);
        if (timeType == 0) {
            return "";
        }
        return mContext.getString(timeType);
    }

    /**
     * Checks run in a fixed order, all-day, then daylight, then night, falling back to custom.
     * Example: seven entries all equal to DAYLIGHT fail the first check and pass the second,
     * giving alarm_only_day; if one day differs, every check fails and the label is alarm_custom.
     * A Schedule with a null timeBlockList yields an empty list and also ends as custom.
     */
    protected String getTimeMode1() {
        if (face == null || face.Schedule == null) {
            return "";
        }
        ArrayList<String> faceSnapList = getFaceSnapList(face);
        boolean dayAllMode = checkDayAllMode(faceSnapList);
        if (dayAllMode) {
            return mContext.getString(R.string.alarm_all_day);
        }
        boolean daylightMode = checkDaylightMode(faceSnapList);
        if (daylightMode) {
            return mContext.getString(R.string.alarm_only_day);
        }
        boolean nightMode = checkNightMode(faceSnapList);
        if (nightMode) {
            return mContext.getString(R.string.alarm_only_night);
        }
        return mContext.getString(R.string.alarm_custom);
    }


    /**
     * Only the first seven entries are compared; the loop does not stop early, but any single
     * mismatch makes the result false.
     */
    protected boolean checkDayAllMode(ArrayList<String> faceSnapList) {
        if (faceSnapList == null || faceSnapList.size() < 7) {
            return false;
        }
        boolean isAllDaywwwwww = true;
        for (int i = 0; i < 7; i++) {
            if (!ALLDAY.equals(faceSnapList.get(i))) {
                isAllDaywwwwww = false;
            }
        }
        return isAllDaywwwwww;
    }

    protected boolean checkNightMode(ArrayList<String> faceSnapList) {
        if (faceSnapList == null || faceSnapList.size() < 7) {
            return false;
        }
        boolean isNightwwwwww = true;
        for (int i = 0; i < 7; i++) {
            if (!NIGHT.equals(faceSnapList.get(i))) {
                isNightwwwwww = false;
            }
        }
        return isNightwwwwww;
    }

    protected boolean checkDaylightMode(ArrayList<String> faceSnapList) {
        if (faceSnapList == null || faceSnapList.size() < 7) {
            return false;
        }
        boolean isDaylightwwwwww = true;
        for (int i = 0; i < 7; i++) {
            if (!DAYLIGHT.equals(faceSnapList.get(i))) {
                isDaylightwwwwww = false;
            }
        }
        return isDaylightwwwwww;
    }
}
