/*
 * Edits a polygon detection area and saves it to the device. initArea loads a PolygonConfig from
 * the intent into PolygonView and keeps a copy of its points. saveArea checks the drawn points,
 * writes them as integer PointBeans with PolygonLineNum set to their count, and sends the XML with
 * CmdPolygonConfig. On failure, the copy is restored into both the config and the view. Leaving by
 * back press or by the left button returns the config and the checkbox state as the activity
 * result.
 */
package com.velleno.p6slite.fragment.regional.aiot;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.view.polygon.Point;
import com.velleno.p6slite.view.polygon.PolygonView;

import java.util.ArrayList;
import java.util.List;

public class DetectionAreaPolygonActivityAIOT extends BaseAreaActivityAIOT {

    private PolygonView mPolygonView;
    private PolygonConfig mPolygonConfig;
    /**
     * Points as last loaded or successfully saved, restored when a save fails.
     */
    private ArrayList<PolygonConfig.PointBean> mTempPoints;

    @Override
    protected View getAreaView() {
        mPolygonView = new PolygonView(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPolygonView.setLayoutParams(layoutParams);
        return mPolygonView;
    }

    @Override
    protected void initArea() {
        mPolygonConfig = (PolygonConfig) getIntent().getSerializableExtra("polygon_config");
        // Without a config the view is left empty, and saveArea and savePolygonArea then return
        // without doing anything.
        if (mPolygonConfig == null) {
            return;
        }
        mPolygonView.initPoints(mPolygonConfig.Point);
        if (mPolygonConfig.Point == null) {
            mTempPoints = new ArrayList<>();
        }else{
            mTempPoints = new ArrayList<>(mPolygonConfig.Point);
        }
    }

    @Override
    protected void clearArea() {
        mPolygonView.clear();
    }

    @Override
    protected void saveArea() {
        if (mPolygonConfig == null) {
            return;
        }
        List<Point> pointArrayListAll = mPolygonView.getAllPoint();
        // A null list is treated as an overlapping outline and rejects the save with a toast.
        if (pointArrayListAll == null){
            showToast(R.string.area_overlap);
            return;
        }
        // At least three points are required. With fewer, a toast is shown and the config is left
        // untouched.
        if (pointArrayListAll.size() < 3) {
            showToast(R.string.zone_arming_point_suppor_3);
            return;
        }
        if (mPolygonConfig.Point == null) {
            mPolygonConfig.Point = new ArrayList<>();
        } else {
            mPolygonConfig.Point.clear();
        }
        for (Point point : pointArrayListAll) {
            LogUtils.e("rzk", point.toString());
            PolygonConfig.PointBean pointBean = new PolygonConfig.PointBean();
            // Coordinates are truncated to whole numbers, so 12.9 is stored as 12.
            pointBean.PosX = (int) point.getX();
            pointBean.PosY = (int) point.getY();
            mPolygonConfig.Point.add(pointBean);
        }
        // Set to the number of points, for example 5 for a five-point outline.
        mPolygonConfig.PolygonLineNum = pointArrayListAll.size();
        savePolygonArea();
    }

    private void savePolygonArea() {
        if (mPolygonConfig == null) {
            return;
        }
        showCommonDialog();
        String internalRoiXml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
        // Command id 2 is used only when capabilities exist, MSTrackerLinkage is set and UIVersion
        // is 1. Every other case, including a null mCap, uses 1.
        int cmdId = mCap != null && mCap.MSTrackerLinkage && mCap.UIVersion == 1 ? 2 : 1;
        CmdPolygonConfig cPolygonConfig = new CmdPolygonConfig(mCmdManager);
        cPolygonConfig.putPolygonConfig(mDid, cmdId, internalRoiXml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                if (mPolygonConfig.Point == null) {
                    mTempPoints = new ArrayList<>();
                } else {
                    mTempPoints = new ArrayList<>(mPolygonConfig.Point);
                }
                saveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                // Restores the points from the snapshot and redraws, so the view no longer shows
                // the rejected outline.
                mPolygonConfig.Point = new ArrayList<>(mTempPoints);
                mPolygonView.initPoints(mPolygonConfig.Point);
                saveFailed();
            }
        });
    }

    @Override
    protected void clickLeft() {
        setBackResult();
        super.clickLeft();
    }

    @Override
    public void onBackPressed() {
        setBackResult();
        super.onBackPressed();
    }

    /**
     * Called on both exit paths before the superclass handles the exit, so the result is set
     * first. It is always RESULT_OK, even when nothing was saved, and the checkbox state travels
     * as the string "true" or "false".
     */
    private void setBackResult() {
        Intent intent1 = new Intent();
        intent1.putExtra("polygon_config", mPolygonConfig);
        //记录用户是否勾选了人体检测框覆盖
        intent1.putExtra("isPeopleOverlayChecked", "" + svTarget.isChecked());
        setResult(RESULT_OK, intent1);
    }

}
