/*
 * Configures motion detection for one camera channel: an on/off switch, an all-day or weekly
 * protection schedule, and a grid of detection cells with 16 columns and 12 rows. When move is
 * set, handleMotion requests the region list; the MotionRegionListV2 reply is parsed into mRegions
 * and expanded cell by cell into dateSet. The region dialog edits rectView, and only its confirm
 * button copies the selection back into dateSet. Saving is two-step: a successful Motion response
 * packs dateSet into twelve row strings and calls saveMotionRegions, and the /Motion/RegionsV2
 * response ends the progress dialog with a toast.
 */
package com.velleno.p6slite.fragment.regional;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.WeekRecordActivity;
import com.velleno.p6slite.cmd.CmdPictures;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialog;
import com.velleno.p6slite.view.CustomNewRectView;
import com.velleno.p6slite.view.component.SelectView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class RegionalProtectionMotionFragment extends RegionalProtectionPolygonFragment {

    //移动侦测区域
    protected CustomNewRectView rectView;

    /**
     * Selected grid cells as (column, row) pairs, shared by string2Set, initProtectionArea, the
     * dialog's confirm button and set2String; being a set, a cell appears at most once.
     */
    protected Set<CustomNewRectView.XYLocation> dateSet = new HashSet<>();

    @Override
    protected void handleReceiver(String requestType, String requestMessage) {
        // The superclass handles its own request types first; only the region list reply is
        // handled below.
        super.handleReceiver(requestType, requestMessage);
        if (TextUtils.equals(requestType, "MotionRegionListV2")) {
            mRegions = XmlUtils.parseMoveRegionsV2(requestMessage);
            // A null parse result leaves dateSet untouched, so the grid keeps whatever it already
            // held.
            if (mRegions!=null)
            handleMotionRegionListV2();
        }
    }

    /**
     * Stores the capability object and channel under "cap" and "curChannel" in the argument
     * bundle, which Android keeps when it re-creates the fragment.
     */
    public static RegionalProtectionMotionFragment newInstance(DEV_CAP cap, int curChannel) {
        LogUtils.e("rzk", "RegionalProtectionMotionFragment newInstance()");
        RegionalProtectionMotionFragment fragment = new RegionalProtectionMotionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("cap", cap);
        bundle.putInt("curChannel", curChannel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void sendCmd() {
        LogUtils.e("rzk", "RegionalProtectionMotionFragment sendCmd() mCurChannel: " + mCurChannel);
        // Requests the motion settings for the current channel, tagged "Motion".
        CmdPictures.getMotion(mDeviceInfo.getDid(), mCurChannel, "Motion");
    }

    @Override
    protected void save() {
        // The progress dialog opened here stays up until handleResponseStatus gets a RegionsV2
        // reply or a failed Motion reply.
        showDialog();

        initProtectionTimeData();

        saveMotion();

        // The activity result is set right away from the in-memory move object, whatever the
        // device later answers.
        setIntelligentAlarmResult();
    }

    @Override
    protected void setIntelligentAlarmResult() {
        // Without loaded settings there is nothing to return, so no result is set.
        if (move == null) {
            return;
        }
        boolean enable = move.enable;
        Intent intent = new Intent();
        intent.putExtra("TAG_MOVE_DETECT", move);
        intent.putExtra("INTELLIGENT_ALARM_ENABLE", enable);
        mActivity.setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void handleResponseStatus(RESPONSESTATUS response) {
        // Responses unrelated to Motion, and the RegionsV2 reply, are handled here and never reach
        // the region save below; only RegionsV2 closes the dialog and shows the outcome.
        if (!response.requestURL.contains("Motion") || response.requestURL.contains("/Motion/RegionsV2")) {
            if (response.requestURL.contains("/Motion/RegionsV2")) {
                dismissDialog();
                if ("0".equals(response.statusCode)) {
                    showToast(R.string.save_ok);
                } else
                    showToast(R.string.save_failed);
            }
            return;
        }
        // Any other Motion response is the settings save; status "0" moves on to saving the
        // regions, and anything else ends the save with a failure toast.
        if ("0".equals(response.statusCode)) {
            // dateSet must be packed into mRegions before saveMotionRegions runs.
            set2String();
            saveMotionRegions();
        } else {
            dismissDialog();
            showToast(R.string.save_failed);
        }
    }

    @Override
    protected void handleMotion() {
        // Regions are only requested once move exists; initConfig returns early by itself when
        // move or cap is null.
        if (move != null) {
            CmdPictures.getMotionRegionsV2(mDeviceInfo.getDid(), mCurChannel, "MotionRegionListV2");
        }
        initConfig();
    }

    @Override
    protected void initConfig() {
        if (cap == null || move == null)
            return;
        showDefault(false);
        dismissBaseDialog();
        initDetection();
        initProtectionTime();
    }

    @Override
    protected void initProtectionTime() {
        LogUtils.e("rzk", "move.allday: " + move.allday);
        // Item 0 of the selector means all day and item 1 means a weekly schedule, matching
        // move.allday.
        if (!move.allday) {
            svProtectionTime.setSelection(1);
        } else {
            svProtectionTime.setSelection(0);
        }
        svProtectionTime.setOnItemSelectedListener(new SelectView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Picking item 1 clears allday and opens the weekly editor; item 0 only sets
                // allday.
                move.allday = index == 0;
                showProtectionTimeWeek(index == 0);
            }
        });
    }

    @Override
    protected void showProtectionTimeWeek(boolean isAllDay) {
        // All-day protection needs no weekly blocks, so no editor is opened.
        if (isAllDay)
            return;
        // The seven blocks go out in order 0 to 6, and onActivityResult reads them back at the
        // same positions.
        ArrayList<String> list = new ArrayList<>();
        list.add(move.timeBlock_0);
        list.add(move.timeBlock_1);
        list.add(move.timeBlock_2);
        list.add(move.timeBlock_3);
        list.add(move.timeBlock_4);
        list.add(move.timeBlock_5);
        list.add(move.timeBlock_6);
        Intent intent = new Intent(mActivity, WeekRecordActivity.class);
        intent.putStringArrayListExtra("protection_time",list);
        // Request code 2 is the one onActivityResult checks for this editor's reply.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, for example when the editor closes without a result, leaves the schedule
        // unchanged.
        if (data == null)
            return;
        if (requestCode == 2) {

            // The returned list must hold at least seven entries; a shorter list throws
            // IndexOutOfBoundsException on get.
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("protection_time");

            move.timeBlock_0 = stringArrayListExtra.get(0);
            move.timeBlock_1 = stringArrayListExtra.get(1);
            move.timeBlock_2 = stringArrayListExtra.get(2);
            move.timeBlock_3 = stringArrayListExtra.get(3);
            move.timeBlock_4 = stringArrayListExtra.get(4);
            move.timeBlock_5 = stringArrayListExtra.get(5);
            move.timeBlock_6 = stringArrayListExtra.get(6);
        }
    }


    @Override
    protected void showDetectionSwitch() {
        // This fragment has no human detection option, so that row is hidden.
        llHumanDetection.setVisibility(View.GONE);
        swMotionDetection.setChecked(move.enable);
        swMotionDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                // The switch writes straight into move, which save and setIntelligentAlarmResult
                // later send.
                move.enable = isChecked;
            }
        });
    }

    protected void handleMotionRegionListV2() {
        // Runs only when the region list parsed to a non-null mRegions.
        string2Set();
    }

    @Override
    protected void initProtectionArea() {
        // rectView is only assigned inside clickRegional, so this needs the region dialog to have
        // been opened first.
        rectView.setDateSet(dateSet);
    }

    @Override
    protected void clickRegional() {
        CustomDialog dialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_move_area);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        // rectView is replaced by the new dialog's grid on every open.
        rectView = dialog.findViewById(R.id.dialog_move_view);
        final Monitor monitor = dialog.findViewById(R.id.dialog_move_monitor);
        monitor.setDID(mDeviceInfo.getDid());
        // Live video from the current channel plays behind the grid so cells can be matched to the
        // picture.
        DeviceUtils.startPlay(monitor, mCurChannel);
        initMonitorSize((RelativeLayout) dialog.findViewById(R.id.dialog_monitor_content), monitor);
        dialog.findViewById(R.id.dialog_move_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView clear = dialog.findViewById(R.id.dialog_move_clear);
        TextView all = dialog.findViewById(R.id.dialog_move_all);
        TextView sure = dialog.findViewById(R.id.dialog_move_sure);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear and select-all change only the on-screen grid; dateSet keeps its old cells
                // until confirm.
                rectView.clearSet();
            }
        });
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rectView.putAllSet();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm replaces dateSet with the grid's cells; nothing is sent to the device
                // until save().
                dateSet.clear();
                dateSet.addAll(rectView.getDateSet());
                saveMotionRect(dialog);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Runs only on cancel (back key or touch outside); the close and confirm buttons
                // call dismiss(), which Android does not report as a cancel.
                DeviceUtils.closeSingleVideo(monitor, mDeviceInfo.getChannelSize(), mDeviceInfo.isOpenMask());
            }
        });
    }

    /**
     * Protected so a subclass can do more on confirm; here it only closes the dialog.
     */
    protected void saveMotionRect(CustomDialog dialog) {
        dialog.dismiss();
    }

    private void string2Set() {
        // Row i takes its string from RegionX_i, and character j of that row is column j, giving
        // cell (j, i); "0110…" in RegionX_2 adds (1, 2) and (2, 2).
        for (int i = 0; i < 12; i++) {
            String regionString = "";
            if (i == 0) {
                regionString = mRegions.RegionX_0;
            } else if (i == 1) {
                regionString = mRegions.RegionX_1;
            } else if (i == 2) {
                regionString = mRegions.RegionX_2;
            } else if (i == 3) {
                regionString = mRegions.RegionX_3;
            } else if (i == 4) {
                regionString = mRegions.RegionX_4;
            } else if (i == 5) {
                regionString = mRegions.RegionX_5;
            } else if (i == 6) {
                regionString = mRegions.RegionX_6;
            } else if (i == 7) {
                regionString = mRegions.RegionX_7;
            } else if (i == 8) {
                regionString = mRegions.RegionX_8;
            } else if (i == 9) {
                regionString = mRegions.RegionX_9;
            } else if (i == 10) {
                regionString = mRegions.RegionX_10;
            } else if (i == 11) {
                regionString = mRegions.RegionX_11;
            }
            // A null row throws NullPointerException here, and any non-digit character makes
            // parseInt throw NumberFormatException.
            for (int j = 0; j < regionString.length(); j++) {
                String s = "" + regionString.charAt(j);
                int k = Integer.parseInt(s);
                // Only the digit 1 marks a cell, so any other digit is treated as unselected.
                if (1 == k) {
                    dateSet.add(new CustomNewRectView.XYLocation(j, i));
                }
            }
        }
    }

    protected void set2String() {
        // Every row is reset to sixteen zeros first, so cells missing from dateSet end up
        // unselected.
        mRegions.RegionX_0 = "0000000000000000";
        mRegions.RegionX_1 = "0000000000000000";
        mRegions.RegionX_2 = "0000000000000000";
        mRegions.RegionX_3 = "0000000000000000";
        mRegions.RegionX_4 = "0000000000000000";
        mRegions.RegionX_5 = "0000000000000000";
        mRegions.RegionX_6 = "0000000000000000";
        mRegions.RegionX_7 = "0000000000000000";
        mRegions.RegionX_8 = "0000000000000000";
        mRegions.RegionX_9 = "0000000000000000";
        mRegions.RegionX_10 = "0000000000000000";
        mRegions.RegionX_11 = "0000000000000000";
        // With no cells selected all twelve rows stay zero and are saved that way.
        if (dateSet.size() == 0)
            return;

        // Each cell sets one character in the row picked by indexY; cells with indexY outside 0 to
        // 11 are skipped.
        for (CustomNewRectView.XYLocation rectangle : dateSet) {
            if (rectangle.indexY == 0) {
                mRegions.RegionX_0 = handleStringByIndex(mRegions.RegionX_0, rectangle.indexX);
            } else if (rectangle.indexY == 1) {
                mRegions.RegionX_1 = handleStringByIndex(mRegions.RegionX_1, rectangle.indexX);
            } else if (rectangle.indexY == 2) {
                mRegions.RegionX_2 = handleStringByIndex(mRegions.RegionX_2, rectangle.indexX);
            } else if (rectangle.indexY == 3) {
                mRegions.RegionX_3 = handleStringByIndex(mRegions.RegionX_3, rectangle.indexX);
            } else if (rectangle.indexY == 4) {
                mRegions.RegionX_4 = handleStringByIndex(mRegions.RegionX_4, rectangle.indexX);
            } else if (rectangle.indexY == 5) {
                mRegions.RegionX_5 = handleStringByIndex(mRegions.RegionX_5, rectangle.indexX);
            } else if (rectangle.indexY == 6) {
                mRegions.RegionX_6 = handleStringByIndex(mRegions.RegionX_6, rectangle.indexX);
            } else if (rectangle.indexY == 7) {
                mRegions.RegionX_7 = handleStringByIndex(mRegions.RegionX_7, rectangle.indexX);
            } else if (rectangle.indexY == 8) {
                mRegions.RegionX_8 = handleStringByIndex(mRegions.RegionX_8, rectangle.indexX);
            } else if (rectangle.indexY == 9) {
                mRegions.RegionX_9 = handleStringByIndex(mRegions.RegionX_9, rectangle.indexX);
            } else if (rectangle.indexY == 10) {
                mRegions.RegionX_10 = handleStringByIndex(mRegions.RegionX_10, rectangle.indexX);
            } else if (rectangle.indexY == 11) {
                mRegions.RegionX_11 = handleStringByIndex(mRegions.RegionX_11, rectangle.indexX);
            }
        }
    }


    /**
     * Returns str with the character at index set to '1', for a 16-character str and index 0 to
     * 15; index 3 turns sixteen zeros into "0001000000000000".
     */
    private String handleStringByIndex(String str, int index) {
        String result = "";
        if (index == 0) {
            // Index 0 and 15 are split out only to keep the character at the string's start or
            // end; the general branch gives the same result.
            result = "1" + str.substring(1, 16);
        } else if (index == 15) {
            result = str.substring(0, 15) + "1";
        } else {
            // A shorter str or an index outside 0 to 15 throws StringIndexOutOfBoundsException
            // from substring.
            result = str.substring(0, index) + "1" + str.substring(index + 1, 16);
        }
        return result;
    }
}
