/*
 * Edits the off-duty detection polygon and saves it to the device. initData reads the
 * OffDutyDetectUIDesignCfg from the intent. getAreaView builds the drag view with the cap from
 * getMaxPoint, and initArea loads the stored points through getPoints. saveArea checks the drawn
 * shape and replaces the config's point list, clearArea empties it, and both hand the config to
 * savePolygonArea. savePolygonArea serializes the config and sends it through NVRTransfer or
 * CmdOffDutyDetectUIDesignCfg, chosen by intent extras. Subclasses can change the point cap, and
 * setBackResult returns the edited config.
 */
package com.velleno.p6slite.cctv.alarm.activity.area;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdOffDutyDetectUIDesignCfg;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.PolygonBean;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.view.polygon.Point;
import com.velleno.p6slite.view.polygon.PolygonDragView;

import java.util.ArrayList;
import java.util.List;

public class CCTVOffDutyDetectionAreaActivity extends BaseCCTVAreaActivity {
    /**
     * Protected so subclasses share it; it is assigned in getAreaView before initArea uses it.
     */
    protected PolygonDragView mAreaView;
    /**
     * Config read from "off_duty_info" and returned under "obj"; saveArea and clearArea change its
     * polygon in place.
     */
    protected OffDutyDetectUIDesignCfg mOffDutyInfo;

    @Override
    protected void initData() {
        setCommonTitle(getString(R.string.cctv_detect_area_setting));
        tvTips.setText(getString(R.string.cctv_operate_area_tip1));

        mOffDutyInfo = (OffDutyDetectUIDesignCfg) getIntent().getSerializableExtra("off_duty_info");
    }

    @Override
    protected View getAreaView() {
        mAreaView = new PolygonDragView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mAreaView.setMaxPoint(getMaxPoint());
        mAreaView.setLayoutParams(params);
        return mAreaView;
    }

    @Override
    protected void initArea() {
        // With no config, the view is left without preset points.
        if (null == mOffDutyInfo) {
            return;
        }
        // getPoints may return null, which is passed to the view unchanged.
        mAreaView.initPoints(getPoints());
    }

    private List<PolygonConfig.PointBean> getPoints() {
        // Returns null when the config has no polygon, no point list, or only points at or below
        // zero; for example, (0,0),(0,0),(0,0) gives null.
        if (null == mOffDutyInfo.polygon || null == mOffDutyInfo.polygon.points) {
            return null;
        }

        if(isNoPoint(mOffDutyInfo.polygon.points)) {
            return null;
        }
        List<PolygonConfig.PointBean> points = new ArrayList<>();
        // Only the coordinates are copied; ids are rebuilt on save.
        for (PolygonBean.PointBean point : mOffDutyInfo.polygon.points) {
            PolygonConfig.PointBean pointBean = new PolygonConfig.PointBean();
            pointBean.PosX = point.posX;
            pointBean.PosY = point.posY;
            points.add(pointBean);
        }
        return points;
    }

    /**
     * True when no point has a positive x or y, and also for an empty list; a point at (0,7) gives
     * false.
     */
    private boolean isNoPoint(List<PolygonBean.PointBean> points) {
        for(PolygonBean.PointBean pointBean: points) {
            if(pointBean.posX > 0 || pointBean.posY > 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void clearArea() {
        // Empties the existing list in place, then sends the empty area at once.
        mAreaView.clear();
        mOffDutyInfo.polygon.points.clear();
        savePolygonArea(mOffDutyInfo);
    }

    @Override
    protected void saveArea() {
        // Without a config, nothing is checked or sent.
        if (null == mOffDutyInfo) {
            return;
        }
        List<Point> pointList = mAreaView.getAllPoint();
        // A null list is reported as overlapping shapes.
        if (pointList == null) {
            showToast(R.string.area_overlap);
            return;
        }
        // Only 3 to 8 points are saved; this upper bound stays at 8 even if a subclass changes
        // getMaxPoint.
        if (pointList.size() < 3) {
            showToast(R.string.zone_arming_point_suppor_3);
            return;
        }
        if (pointList.size() > 8) {
            showToast(R.string.zone_arming_point_suppor);
            return;
        }
        // A new list replaces the old one rather than being merged with it.
        List<PolygonBean.PointBean> points = new ArrayList<>();
        for (int i = 0; i < pointList.size(); i++) {
            Point point = pointList.get(i);
            LogUtils.e("rzk", point.toString());
            PolygonBean.PointBean pointBean = new PolygonBean.PointBean();
            pointBean.id = i;
            // Coordinates are truncated, so 200.6 becomes 200.
            pointBean.posX = (int) point.getX();
            pointBean.posY = (int) point.getY();
            points.add(pointBean);
        }
        mOffDutyInfo.polygon.points = points;
        savePolygonArea(mOffDutyInfo);
    }

    protected void savePolygonArea(OffDutyDetectUIDesignCfg offDutyInfo) {
        showCommonDialog();
        String xml = PutXMLString.putOffDutyDetectUIDesignCfg(offDutyInfo);
        // The route and channel are read from the intent on each call; without those extras, the
        // direct route and channel 1 are used.
        boolean isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        final int channel = getIntent().getIntExtra("channel", 1);
        if (isTransfer) {
            // The transfer route targets the channel's off-duty path and returns early, so only
            // one request goes out.
            NVRTransfer.put(mCmdManager, mDid, channel, "/System/OffDutyDetectUIDesignCfg", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent resultIntent) {
                    dismissCommonDialog();
                    showToast(R.string.ptz_set_success);
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    dismissCommonDialog();
                    // -1001 shows the timeout text; other codes show the failure text.
                    if (errorCode == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        showToast(R.string.ptz_set_failed);
                    }
                }
            });
            return;
        }
        CmdOffDutyDetectUIDesignCfg cmd = new CmdOffDutyDetectUIDesignCfg(mCmdManager);
        // The direct route also passes the channel and leaves the outcome to saveSuccess and
        // saveFailed.
        cmd.putOffDutyDetectUIDesignCfg(mDid, channel, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS responsestatus, Intent resultIntent) {
                // Only a status code of "0" counts as success; any other code goes to saveFailed.
                if (TextUtils.equals(responsestatus.statusCode, "0")) {
                    saveSuccess();
                } else {
                    saveFailed();
                }
                return true;
            }
            @Override
            protected void onTimeOut() {
                // After the base timeout handling, a timeout is treated as a failed save.
                super.onTimeOut();
                saveFailed();
            }
        });
    }

    @Override
    protected void setBackResult() {
        Intent intent = new Intent();
        intent.putExtra("obj", mOffDutyInfo);
        setResult(RESULT_OK, intent);
    }

    /**
     * Subclasses can override this to change how many points the view accepts.
     */
    protected int getMaxPoint() {
        return 8;
    }

    protected boolean showH695AIToast(List<Point> points) {
        return false;
    }
}
