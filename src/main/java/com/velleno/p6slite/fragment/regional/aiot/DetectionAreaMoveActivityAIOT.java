/*
 * Edits a motion-detection grid of 12 rows by 16 columns and sends it to the device. initArea
 * reads a MOVE_REGIONSV2 from the intent, turns each row string's '1' characters into XYLocation
 * cells in mRectSet, and hands that set to DetectionAreaMoveView. saveArea copies the view's cells
 * back into mRectSet, rebuilds the twelve row strings from them, and posts the XML of the updated
 * mRegions with CmdMotion. The outcome is reported through saveSuccess or saveFailed.
 */
package com.velleno.p6slite.fragment.regional.aiot;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.aiot.DetectionAreaMoveView;

import java.util.HashSet;
import java.util.Set;

public class DetectionAreaMoveActivityAIOT extends BaseAreaActivityAIOT{

    /**
     * Region mask received in the intent, where each RegionX_n field is one row. This same object
     * is changed in place and sent on save.
     */
    protected MOVE_REGIONSV2 mRegions;
    protected DetectionAreaMoveView mMoveView;
    /**
     * Selected cells as (column, row) pairs. Because it is a set, a cell marked twice is kept
     * once.
     */
    protected Set<DetectionAreaMoveView.XYLocation> mRectSet = new HashSet<>();

    @Override
    protected View getAreaView() {
        // Kept in a field because initArea, clearArea and saveArea all read or write this view's
        // cell set.
        mMoveView = new DetectionAreaMoveView(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMoveView.setLayoutParams(layoutParams);
        return mMoveView;
    }

    @Override
    protected void initArea() {
        findViewById(R.id.dialog_move_view).setVisibility(View.VISIBLE);
        // A missing extra leaves mRegions null; string2Set then adds nothing and the view starts
        // with an empty set.
        mRegions = (MOVE_REGIONSV2) getIntent().getSerializableExtra("move_regions");
        string2Set();
        mMoveView.setDateSet(mRectSet);
    }

    /**
     * Decodes each row string character by character: position j of RegionX_i becomes cell (j, i)
     * when the character is 1. Any other digit is skipped, and a non-digit character makes
     * Integer.parseInt throw NumberFormatException. For example, RegionX_2 starting with "001"
     * adds XYLocation(2, 2).
     */
    private void string2Set() {
        if (mRegions != null) {
            for (int i = 0; i < 12; i++) {
                String str = "";
                if (i == 0) {
                    str = mRegions.RegionX_0;
                } else if (i == 1) {
                    str = mRegions.RegionX_1;
                } else if (i == 2) {
                    str = mRegions.RegionX_2;
                } else if (i == 3) {
                    str = mRegions.RegionX_3;
                } else if (i == 4) {
                    str = mRegions.RegionX_4;
                } else if (i == 5) {
                    str = mRegions.RegionX_5;
                } else if (i == 6) {
                    str = mRegions.RegionX_6;
                } else if (i == 7) {
                    str = mRegions.RegionX_7;
                } else if (i == 8) {
                    str = mRegions.RegionX_8;
                } else if (i == 9) {
                    str = mRegions.RegionX_9;
                } else if (i == 10) {
                    str = mRegions.RegionX_10;
                } else if (i == 11) {
                    str = mRegions.RegionX_11;
                }

                // Row length is not checked here, so a row longer than 16 characters yields
                // columns beyond 15.
                for (int j = 0; j < str.length(); j++) {
                    String indexStr = "" + str.charAt(j);
                    int index = Integer.parseInt(indexStr);

                    if (1 == index) {
                        mRectSet.add(new DetectionAreaMoveView.XYLocation(j, i));
                    }
                }
            }
        }
    }

    @Override
    protected void clearArea() {
        mMoveView.clearSet();
    }

    @Override
    protected void saveArea() {
        // Cleared first so that cells removed in the view do not survive into the saved mask.
        mRectSet.clear();
        mRectSet.addAll(mMoveView.getDateSet());
        set2String();
        saveMoveRect(mRegions);
    }

    /**
     * Every row is reset to sixteen zeros before the set is applied, so the result depends only on
     * mRectSet. Cells whose indexY lies outside 0 to 11 match no branch and are dropped.
     */
    protected void set2String() {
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

        if (mRectSet.size() != 0) {
            for (DetectionAreaMoveView.XYLocation temp : mRectSet) {
                if (temp.indexY == 0) {
                    mRegions.RegionX_0 = handleStringByIndex(mRegions.RegionX_0, temp.indexX);
                } else if (temp.indexY == 1) {
                    mRegions.RegionX_1 = handleStringByIndex(mRegions.RegionX_1, temp.indexX);
                } else if (temp.indexY == 2) {
                    mRegions.RegionX_2 = handleStringByIndex(mRegions.RegionX_2, temp.indexX);
                } else if (temp.indexY == 3) {
                    mRegions.RegionX_3 = handleStringByIndex(mRegions.RegionX_3, temp.indexX);
                } else if (temp.indexY == 4) {
                    mRegions.RegionX_4 = handleStringByIndex(mRegions.RegionX_4, temp.indexX);
                } else if (temp.indexY == 5) {
                    mRegions.RegionX_5 = handleStringByIndex(mRegions.RegionX_5, temp.indexX);
                } else if (temp.indexY == 6) {
                    mRegions.RegionX_6 = handleStringByIndex(mRegions.RegionX_6, temp.indexX);
                } else if (temp.indexY == 7) {
                    mRegions.RegionX_7 = handleStringByIndex(mRegions.RegionX_7, temp.indexX);
                } else if (temp.indexY == 8) {
                    mRegions.RegionX_8 = handleStringByIndex(mRegions.RegionX_8, temp.indexX);
                } else if (temp.indexY == 9) {
                    mRegions.RegionX_9 = handleStringByIndex(mRegions.RegionX_9, temp.indexX);
                } else if (temp.indexY == 10) {
                    mRegions.RegionX_10 = handleStringByIndex(mRegions.RegionX_10, temp.indexX);
                } else if (temp.indexY == 11) {
                    mRegions.RegionX_11 = handleStringByIndex(mRegions.RegionX_11, temp.indexX);
                }
            }
        }
    }

    /**
     * Returns oldString with position index replaced by 1, assuming a 16-character string and an
     * index from 0 to 15; anything else makes substring throw. Example: index 3 on sixteen zeros
     * gives "000" + "1" + twelve zeros = "0001000000000000". The first and last positions have
     * their own branches, though the general branch would yield the same strings for them.
     */
    private String handleStringByIndex(String oldString, int index) {
        String newString = "";
        if (index == 0) {
            newString = "1" + oldString.substring(1, 16);
        } else if (index == 15) {
            newString = oldString.substring(0, 15) + "1";
        } else {
            newString = oldString.substring(0, index) + "1" + oldString.substring(index + 1, 16);
        }
        return newString;
    }

    private void saveMoveRect(MOVE_REGIONSV2 mRegions) {
        // Serialises the whole mask, not just the changed rows. The command goes to mDid with id
        // 1, and the callback maps the device reply onto the base class's saveSuccess or
        // saveFailed.
        String internalMoveXml = PutXMLString.getMove_RegionsXml(mRegions);
        CmdMotion cMotion = new CmdMotion(mCmdManager);
        cMotion.putMotionRegionsV2(mDid, 1, internalMoveXml, new CmdSaveCallback() {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                saveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                // Base failure handling runs before the screen reacts through saveFailed.
                super.onSaveFailure(status, intent);
                saveFailed();
            }
        });
    }
}
