/*
 * Lets the user draw a people-detection polygon for one NVR channel and keeps it in step with the
 * device through the "/Alarm/%s/PolygonConfig" transfer path. On start it hides the scene,
 * invasion-time and direction rows, fixes the detection target to people and loads the stored
 * polygon into the drag view. Clearing and saving both edit the same loaded PolygonConfig in place
 * and push it back through updateData. Nothing is written to the device until that first load has
 * succeeded.
 */
package com.velleno.p6slite.activity.ai;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.view.polygon.Point;

import java.util.ArrayList;
import java.util.List;

public class AiManagerNVRPeopleDetectionActivity extends BaseAIManagerAreaActivity {

    /**
     * Last polygon read from the device; it stays null until getPolygon parses a reply. While it
     * is null, clearArea only empties the view and saveArea and updateData send nothing.
     */
    protected PolygonConfig mPolygonConfig;

    @Override
    protected void initOtherData() {
        aiAreaSceneMode.setVisibility(View.GONE);
        aiAreaInvasionTime.setVisibility(View.GONE);
        aiAreaInvasionDirection.setVisibility(View.GONE);
        aiAreaDetectionTarget.setValue(getString(R.string.record_mode_people));
        aiAreaDetectionTarget.showRightArrowIcon(false);
        getPolygon();
    }

    protected void getPolygon() {
        NVRTransfer.get(mCmdManager, mDid, mChannel, "/Alarm/%s/PolygonConfig", new TransferGetCallback() {
            @Override
            public void onTransferSuccess(String xml, Intent intent) {
                // A failed parse leaves the field null, which keeps the drag view empty and blocks
                // later saves.
                mPolygonConfig = ModelConverter.convertXml(xml, PolygonConfig.class);
                if (mPolygonConfig != null) {
                    polygonDragView.updatePoints(mPolygonConfig.Point);
                }
            }
        });
    }

    @Override
    protected void clearArea() {
        polygonDragView.clear();
        if (mPolygonConfig != null) {
            // Zeroes each vertex instead of removing it, so the point count and PolygonLineNum
            // sent to the device stay as they were.
            for (PolygonConfig.PointBean pb : mPolygonConfig.Point) {
                pb.PosX = 0;
                pb.PosY = 0;
            }
            updateData();
        }
    }

    @Override
    protected void saveArea() {
        if(mPolygonConfig == null) return;
        List<Point> allPoint = polygonDragView.getAllPoint();
        // The view returns null for an overlapping shape, so the save is refused with that
        // message.
        if(allPoint == null) {
            showToast(R.string.area_overlap);
            return;
        }

        // Fewer than three points cannot enclose an area, so such a shape is refused before the
        // config is touched.
        if(allPoint.size() < 3) {
            showToast(R.string.zone_arming_point_suppor_3);
            return;
        }
        if(mPolygonConfig.Point == null)
            mPolygonConfig.Point = new ArrayList<>();
        else
            mPolygonConfig.Point.clear();
        for (int i = 0; i < allPoint.size(); i++) {
            Point point = allPoint.get(i);
            LogUtils.e("rzk", point.toString());
            PolygonConfig.PointBean pb = new PolygonConfig.PointBean();
            // Coordinates are truncated to ints, so a point at (12.7, 40.2) is stored as PosX 12,
            // PosY 40.
            pb.PosX = (int) point.getX();
            pb.PosY = (int) point.getY();
            mPolygonConfig.Point.add(pb);
        }
        // The line count is set to the vertex count, so five points give PolygonLineNum 5.
        mPolygonConfig.PolygonLineNum = allPoint.size();
        updateData();
    }

    protected void updateData() {
        if(mPolygonConfig == null) return;
        // The dialog shown here is closed in both the success and the failure callback.
        showCommonDialog();
        String xml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
        NVRTransfer.put(mCmdManager, mDid, mChannel, "/Alarm/%s/PolygonConfig", xml,new TransferPutCallback(mCmdHandler) {
             @Override
            public void onTransferSuccess(Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            public void onTransferFailed(int code) {
                dismissCommonDialog();
                // -1001: request timed out
                if(code == -1001)
                    showToast(R.string.request_timeout);
                else
                    showToast(R.string.ptz_set_failed);
            }
        });


    }

    @Override
    protected void initArea() {}

    @Override
    protected void showDetectionDialog() {

    }

    @Override
    protected int getMaxAreaPoint() {
        // Reports a limit of 8 area points to the base class.
        return 8;
    }

    @Override
    protected void onInvasionDirection(int pos) {

    }

    @Override
    protected void onInvasionTime(int pos) {

    }

    @Override
    protected void onDetection(String value) {

    }

    @Override
    protected void onSaveSceneMode(int pos) {

    }
}
