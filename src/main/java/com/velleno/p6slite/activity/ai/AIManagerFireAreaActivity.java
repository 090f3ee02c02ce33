/*
 * Lets the user draw a fire-detection polygon over the view and sends it to the device. The
 * FireDetectInfo arrives as the "fire_detect_info" intent extra, and its points are copied into a
 * PolygonDragView for editing. saveArea or clearArea writes the edited points back into that same
 * object, which is then serialized to XML and sent with CmdFireDetectCfgInfo, and the outcome goes
 * to saveSuccess or saveFailed. initArea relies on mAreaView having been created by getAreaView.
 */
package com.velleno.p6slite.activity.ai;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.system.CmdFireDetectCfgInfo;
import com.velleno.p6slite.fragment.regional.aiot.BaseDetectionAreaActivityAIOT;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.FireDetectInfo;
import com.velleno.p6slite.model.PolygonBean;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.view.polygon.Point;
import com.velleno.p6slite.view.polygon.PolygonDragView;

import java.util.ArrayList;
import java.util.List;

public class AIManagerFireAreaActivity extends BaseDetectionAreaActivityAIOT {

    /**
     * Configuration passed in through the intent; edits are written into it in place, and
     * setBackResult returns this same object.
     */
    protected FireDetectInfo mFireInfo;
    private PolygonDragView mAreaView;

    @Override
    protected View getAreaView() {
        mAreaView = new PolygonDragView(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mAreaView.setLayoutParams(layoutParams);
        return mAreaView;
    }

    @Override
    protected void initArea() {
        mFireInfo = (FireDetectInfo) getIntent().getSerializableExtra("fire_detect_info");
        mAreaView.initPoints(getPoints());
    }

    /**
     * Copies device points (posX/posY) into the view's PointBean (PosX/PosY) in the same order,
     * and returns null when there is no polygon, no point list, or CommonUtils.isNoPoint flags the
     * list.
     */
    private List<PolygonConfig.PointBean> getPoints() {
        if(mFireInfo.polygon == null || mFireInfo.polygon.points == null){
            return null;
        }
        if(CommonUtils.isNoPoint(mFireInfo.polygon.points)){
            return null;
        }
        List<PolygonConfig.PointBean> data = new ArrayList<>();
        for (PolygonBean.PointBean pointBean : mFireInfo.polygon.points) {
            PolygonConfig.PointBean point = new PolygonConfig.PointBean();
            point.PosX = pointBean.posX;
            point.PosY = pointBean.posY;
            data.add(point);
        }
        return data;
    }

    @Override
    protected void initOverlay() {
        super.initOverlay();
        bgRoundCorner();
    }

    @Override
    protected void clearArea() {
        // Empties both the view and the stored list, then saves at once, so clearing reaches the
        // device without a separate saveArea.
        mAreaView.clear();
        mFireInfo.polygon.points.clear();
        savePolygonArea(mFireInfo);
    }

    @Override
    protected void saveArea() {
        List<Point> allPoint = mAreaView.getAllPoint();
        // A null point list from the view is reported as the overlapping-area case and nothing is
        // saved.
        if (allPoint == null) {
            showToast(R.string.area_overlap);
            return;
        }
        // Two points, for example, cannot enclose an area, so the three-point message is shown and
        // nothing is sent.
        if (allPoint.size() < 3) {
            showToast(R.string.zone_arming_point_suppor_3);
            return;
        }
        // The stored list is created or emptied before refilling, so after this loop it holds
        // exactly the points on the view.
        if (mFireInfo.polygon.points == null) {
            mFireInfo.polygon.points = new ArrayList<>();
        }else{
            mFireInfo.polygon.points.clear();
        }
        for (int i = 0; i < allPoint.size(); i++) {
            Point point = allPoint.get(i);
            LogUtils.e("rzk", point.toString());
            PolygonBean.PointBean pointBean = new PolygonBean.PointBean();
            // Ids follow the view's point order starting at 0, and coordinates are truncated to
            // int, so an x of 120.7 is stored as 120.
            pointBean.id = i;
            pointBean.posX = (int) point.getX();
            pointBean.posY = (int) point.getY();
            mFireInfo.polygon.points.add(pointBean);
        }
        savePolygonArea(mFireInfo);
    }

    protected void savePolygonArea(FireDetectInfo fireDetectInfo) {
        showCommonDialog();
        String xml = PutXMLString.getFireDetectXml(fireDetectInfo);
        CmdFireDetectCfgInfo cmd = new CmdFireDetectCfgInfo(mCmdManager);
        cmd.setFireDetectCfgInfo(mDid, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                // Only status code "0" counts as success; any other code, including null, goes to
                // saveFailed.
                if (TextUtils.equals(responsestatus.statusCode, "0")
                ) {
                    saveSuccess();
                }else{
                    saveFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // A timeout is also reported as a failed save.
                super.onTimeOut();
                saveFailed();
            }
        });
    }

    /**
     * Hands the edited mFireInfo back to the caller under the same "fire_detect_info" key it was
     * read from.
     */
    protected void setBackResult() {
        Intent data = new Intent();
        data.putExtra("fire_detect_info", mFireInfo);
        setResult(RESULT_OK, data);
    }
}
