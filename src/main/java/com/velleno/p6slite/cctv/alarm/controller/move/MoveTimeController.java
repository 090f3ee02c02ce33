/*
 * Manages the motion-detection schedule row. It flattens the seven timeBlock strings of the shared
 * motion object into a list and opens the record-time picker with that list. getTimeMode1 labels
 * the schedule by testing the list against the base class's all-day, daytime and night checks, in
 * that order, and falls back to custom. When the picker returns a non-empty selection, the blocks
 * and the all-day flag are copied into the motion object, the label is refreshed, and the whole
 * object is sent as XML with putMotion.
 */
package com.velleno.p6slite.cctv.alarm.controller.move;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.activity.CCTVAlarmSettingActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseTimeController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.CmdPictureByCallback;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.model.xmlconfig.MOVE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;

/***
 * 移动侦测时间控制器
 */
public class MoveTimeController extends BaseTimeController {
    public MoveTimeController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView, dataController);
    }

    @Override
    protected void startNextActivity() {
        Intent recordTimeIntent = new Intent(mContext, CCTVRecordTimeActivity.class);
        // The picker receives the seven blocks, or an empty list when no motion data exists, plus
        // a type extra of 4.
        recordTimeIntent.putStringArrayListExtra("record_time", getMoveList(dataController.move));
        recordTimeIntent.putExtra("type", 4);
        // The picker result comes back under request code 500 only when launched from the alarm
        // settings activity; any other context throws instead.
        if (mContext instanceof CCTVAlarmSettingActivity) {
            ((CCTVAlarmSettingActivity) mContext).startActivityForResult(recordTimeIntent, 500);
        } else {
            throw new ActivityNotFoundException("Activity not found");
        }
    }

    @Override
    protected String getTimeMode2() {
        // Both time modes share one label, derived from the motion blocks.
        return getTimeMode1();
    }

    @Override
    protected String getTimeMode1() {
        if (dataController.move != null) {
            ArrayList<String> moveList = getMoveList(dataController.move);
            // The first matching check wins, so a list that passes both the all-day and daylight
            // checks is labelled all day.
            if (checkDayAllMode(moveList)) {
                return mContext.getString(R.string.alarm_all_day);
            }
            if (checkDaylightMode(moveList)) {
                return mContext.getString(R.string.alarm_only_day);
            }
            if (checkNightMode(moveList)) {
                return mContext.getString(R.string.alarm_only_night);
            }
            return mContext.getString(R.string.alarm_custom);
        }
        // An empty label means no motion settings are loaded.
        return "";
    }

    /**
     * Index i holds timeBlock_i, in a fixed order from 0 to 6. Null blocks are added as they are,
     * and a null move yields an empty list.
     */
    private ArrayList<String> getMoveList(MOVE move) {

        ArrayList<String> moveList = new ArrayList<>();
        if (move != null) {
            moveList.add(move.timeBlock_0);
            moveList.add(move.timeBlock_1);
            moveList.add(move.timeBlock_2);
            moveList.add(move.timeBlock_3);
            moveList.add(move.timeBlock_4);
            moveList.add(move.timeBlock_5);
            moveList.add(move.timeBlock_6);
        }

        return moveList;
    }

    @Override
    public void receiveTimeChange(int type, ArrayList<String> selectedList, Object ext) {
        // A null or empty selection only redraws the label; nothing is changed or sent.
        if (selectedList != null && selectedList.size() > 0) {
            getMoveInfo(type, selectedList);
            updateUi();
            // The label is refreshed before the save, so it shows the new schedule even while the
            // save is pending.
            setMoveInfo(dataController.move);
        } else {
            updateUi();
        }
    }

    private void getMoveInfo(int type, ArrayList<String> selectedList) {
        // Type 0 sets allday; any other type clears it. The selection must hold at least seven
        // entries, or get() throws IndexOutOfBoundsException; entries after index 6 are ignored.
        boolean allDay = type == 0;
        dataController.move.allday = allDay;
        dataController.move.timeBlock_0 = (selectedList.get(0));
        dataController.move.timeBlock_1 = (selectedList.get(1));
        dataController.move.timeBlock_2 = (selectedList.get(2));
        dataController.move.timeBlock_3 = (selectedList.get(3));
        dataController.move.timeBlock_4 = (selectedList.get(4));
        dataController.move.timeBlock_5 = (selectedList.get(5));
        dataController.move.timeBlock_6 = (selectedList.get(6));
    }

    public void setMoveInfo(MOVE move) {
        // The progress dialog opens before the send, and one of the callbacks below closes the
        // flow with saveSuccess or saveFailed.
        showCommonDialog();
        CmdPictureByCallback cmdCommon = new CmdPictureByCallback(mCmdManager);
        String xml = PutXMLString.getAlarmMoveXml(move);
        cmdCommon.putMotion(mDid, mChannel, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                saveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                saveFailed();
            }
        });
    }

}
