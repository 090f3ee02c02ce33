/*
 * Edits a polygon detection area for a device. The polygon arrives in the "polygon" intent extra,
 * is drawn in a PolygonDragView capped at 8 points, and on save must have 3 to 8 non-overlapping
 * points. It is then stored as integer points, turned into XML and sent with CmdPolygonConfig.
 * Clearing either saves the empty polygon at once or, for XT-limit and XS5H devices, only marks
 * isClear, which keeps setBackResult from returning RESULT_OK until a save succeeds.
 */
package com.velleno.p6slite.activity.aov.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.activity.area.BaseCCTVAreaActivity;
import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.view.polygon.Point;
import com.velleno.p6slite.view.polygon.PolygonDragView;

import java.util.ArrayList;
import java.util.List;

public class AovDetectionAreaActivity extends BaseCCTVAreaActivity {
    /**
     * True after a clear on XT-limit or XS5H devices that has not yet been saved; a successful
     * save resets it.
     */
    private boolean isClear = false;

    protected PolygonDragView mAreaView;

    protected PolygonConfig mPolygon;//多边形区域
    protected PolygonConfig tmpPolygon;//多边形区域

    @Override
    protected void initData() {
        setCommonTitle(getString(R.string.detect_area_setting));

        tvTips.setText(getString(R.string.cctv_operate_area_tip1));

        // May be null, in which case initArea and saveArea do nothing.
        mPolygon = (PolygonConfig) getIntent().getSerializableExtra("polygon");
    }

    @Override
    protected View getAreaView() {
        mAreaView = new PolygonDragView(mContext);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mAreaView.setMaxPoint(getMaxPoint());
        mAreaView.setLayoutParams(p);
        return mAreaView;
    }

    @Override
    protected void initArea() {
        if (mPolygon == null) {
            return;
        }
        mAreaView.initPoints(getPoints());
    }

    /**
     * Returns null when the list is missing or when no point has a positive coordinate; for
     * example, [(0,0),(0,0)] gives null, so the view starts empty.
     */
    private List<PolygonConfig.PointBean> getPoints() {
        if (mPolygon.Point != null && !isNoPoint(mPolygon.Point)) {
            return mPolygon.Point;
        } else {
            return null;
        }
    }

    /**
     * An empty list also counts as having no points.
     */
    private boolean isNoPoint(List<PolygonConfig.PointBean> lastPoints) {
        for (PolygonConfig.PointBean point : lastPoints) {
            if (point.PosX > 0 || point.PosY > 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void clearArea() {
        mAreaView.clear();
        mPolygon.Point.clear();
        mPolygon.PolygonLineNum = 0;
        if (DeviceUtils.isXTLimitDevice(mDeviceInfo) || DeviceUtils.isXS5HDevice(mDeviceInfo)) {
            isClear = true;
        } else {
            savePolygonArea(mPolygon);
        }

    }

    @Override
    protected void saveArea() {
        if (mPolygon == null) {
            return;
        }
        // A null list from the view is taken to mean the edges overlap.
        List<Point> pointList = mAreaView.getAllPoint();
        if (pointList == null) {
            showToast(R.string.area_overlap);
            return;
        }
        if (pointList.size() < 3) {
            showToast(R.string.zone_arming_point_suppor_3);
            return;
        }
        // This limit is the literal 8, so it holds even if a subclass changes getMaxPoint.
        if (pointList.size() > 8) {
            showToast(R.string.zone_arming_point_suppor);
            return;
        }
        List<PolygonConfig.PointBean> points = new ArrayList<>();
        for (int i = 0; i < pointList.size(); i++) {
            Point point = pointList.get(i);
            LogUtils.e("rzk", point.toString());
            PolygonConfig.PointBean pointBean = new PolygonConfig.PointBean();
            // Coordinates are truncated to whole numbers before being sent.
            pointBean.PosX = (int) point.getX();
            pointBean.PosY = (int) point.getY();
            points.add(pointBean);
        }
        mPolygon.Point = points;
        // The line count equals the point count because the polygon is closed.
        mPolygon.PolygonLineNum = pointList.size();

        savePolygonArea(mPolygon);
    }

    protected void savePolygonArea(PolygonConfig mPolygon) {
        showCommonDialog();

        String xml = PutXMLString.getRegionalProtectionXml(mPolygon);
        // Writes to channel 1. Only status code "0" counts as success; any other code, or a
        // timeout, calls saveFailed.
        new CmdPolygonConfig(mCmdManager).putPolygonConfig(mDid, 1, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                if (TextUtils.equals(responseStatus.statusCode, "0")) {
                    isClear = false;
                    saveSuccess();
                } else {
                    saveFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                saveFailed();
            }
        });
    }

    protected int getMaxPoint() {
        return 8;
    }

    protected boolean showH695AIToast(List<Point> points) {
        return false;
    }

    /**
     * With isClear set, no result is given, so the caller never gets the cleared polygon as
     * RESULT_OK.
     */
    @Override
    protected void setBackResult() {
        final Intent intent = new Intent();
        intent.putExtra("polygon", mPolygon);
        if (!isClear) {
            setResult(RESULT_OK, intent);
        }
    }
}
