/*
 * Saves a weekly motion-alarm schedule for one device channel, building on the shared week-record
 * editor. setUpListeners reads the MOVE object, device id and channel from the launching intent.
 * The save button copies the seven daily record strings from weekRecord into the MOVE time blocks,
 * turns MOVE into XML and sends it with CmdMotion while a dialog is shown. On success the schedule
 * is returned as "protection_time" and the screen closes; on failure a toast appears and editing
 * can continue.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.model.xmlconfig.MOVE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;

public class HVRWeekRecordActivity extends WeekRecordActivity {
    private MOVE mMove;
    private String mDid;
    private int mChannel;

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        setRightImage(R.drawable.iv_save);
        commonTitle.resetRightMargin();
        mMove = (MOVE) getIntent().getSerializableExtra("move");
        mDid = getIntent().getStringExtra("did");
        // Falls back to channel 1 when the caller passes none.
        mChannel = getIntent().getIntExtra("channel", 1);

    }

    @Override
    protected void clickRight() {
        super.clickRight();
        resetProtectionTime();
        // The time blocks must be copied into mMove first, because the XML sent by
        // saveProtectionTime is built from mMove.
        saveProtectionTime();
    }

    private void resetProtectionTime() {
        // Expects at least seven entries: entries 0 to 6 fill timeBlock_0 to timeBlock_6, and a
        // shorter list throws IndexOutOfBoundsException.
        ArrayList<String> recordList = (ArrayList<String>) weekRecord.getRecordList();
        mMove.timeBlock_0 = recordList.get(0);

        mMove.timeBlock_1 = recordList.get(1);

        mMove.timeBlock_2 = recordList.get(2);

        mMove.timeBlock_3 = recordList.get(3);

        mMove.timeBlock_4 = recordList.get(4);

        mMove.timeBlock_5 = recordList.get(5);

        mMove.timeBlock_6 = recordList.get(6);

    }


    /**
     * Returns true only when no entry contains the character '0'; for example "111" passes and
     * "101" fails. An empty list returns true.
     */
    public static boolean isAllDay(ArrayList<String> recordList) {

        for (String times : recordList) {
            if (times.contains("0")) {
                return false;
            }
        }
        return true;
    }


    private void saveProtectionTime() {
        // The dialog is dismissed by both saveMoveSuccess and saveMoveFailed, so each outcome of
        // the request closes it.
        showCommonDialog();
        String alarmMoveXml = PutXMLString.getAlarmMoveXml(mMove);
        CmdMotion cmdMotion = new CmdMotion(mCmdManager);
        cmdMotion.putMotionByCmdId(mDid, mChannel, alarmMoveXml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS entity, Intent intent) {
                saveMoveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS entity, Intent intent) {
                // The base failure handling runs before the local dialog dismissal and failure
                // toast.
                super.onSaveFailure(entity, intent);
                saveMoveFailed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes without calling setResult, so the caller receives RESULT_CANCELED and no
        // schedule.
        finish();
    }

    @Override
    protected void clickLeft() {
        finish();
    }

    private void saveMoveSuccess() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_success);
        ArrayList<String> recordList = (ArrayList<String>) weekRecord.getRecordList();
        Intent intent = new Intent();
        // The returned list is read again from weekRecord, so it matches the blocks that were just
        // sent.
        intent.putStringArrayListExtra("protection_time", recordList);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void saveMoveFailed() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_failed);
    }

}
