/*
 * Lets the user draw the e-bike detection region as a polygon and sends it to the device. The
 * intent supplies an EBikeDetectCfg, and its stored points are copied into a PolygonDragView when
 * the area is built. Saving or clearing rewrites that config's point list from the view and sends
 * the config as XML. When the isTransfer extra is set, the XML goes through NVRTransfer to the
 * channel; otherwise it goes through CmdEBikeDetectCfg, with a progress dialog shown until a
 * callback arrives. The edited config is handed back to the caller as the "obj" result extra.
 */
package com.velleno.p6slite.cctv.alarm.activity.area;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdEBikeDetectCfg;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.EBikeDetectCfg;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.polygon.Point;
import com.velleno.p6slite.view.polygon.PolygonDragView;

import java.util.ArrayList;
import java.util.List;

public class CCTVEBikeDetectionAreaActivity extends BaseCCTVAreaActivity {

    /**
     * Created only in getAreaView, so that method must run before initArea, clearArea or saveArea
     * touch it.
     */
    private PolygonDragView polygonDragView;
    /**
     * Config received as the "obj" extra and edited in place, then returned in setBackResult. When
     * it is null, saves end silently and nothing is sent to the device.
     */
    private EBikeDetectCfg mEBikeDetectCfg;
    /**
     * When true, updates go through NVRTransfer with mChannel instead of a direct command
     * addressed to mDid.
     */
    protected boolean isTransfer;
    protected int methodType;

    @Override
    protected void initData() {
        setCommonTitle(getString(R.string.cctv_detect_area_setting));
        tvTips.setText(getString(R.string.cctv_operate_area_tip1));
        mEBikeDetectCfg = (EBikeDetectCfg) getIntent().getSerializableExtra("obj");
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        methodType = getIntent().getIntExtra("methodType", 0);
    }

    @Override
    protected void initArea() {
        // checkData runs first so that isNoPoint never iterates a null list. A region whose points
        // are all at or below zero counts as unset and leaves the view empty.
        if (checkData() && !isNoPoint(mEBikeDetectCfg.eBikeDetectRegion)) {
            List<PolygonConfig.PointBean> pointBeans = new ArrayList<>();
            // Copies each coordinate unchanged into the view's point type; ids are not carried
            // over.
            for (EBikeDetectCfg.EBikeDetectRegionBean.PointBean point : mEBikeDetectCfg.eBikeDetectRegion.point) {
                PolygonConfig.PointBean pointBean = new PolygonConfig.PointBean();
                pointBean.PosX = point.posX;
                pointBean.PosY = point.posY;
                pointBeans.add(pointBean);
            }
            polygonDragView.initPoints(pointBeans);
        }
    }

    /**
     * True only when the config, its region and the region's point list all exist.
     */
    private boolean checkData() {
        return mEBikeDetectCfg != null && mEBikeDetectCfg.eBikeDetectRegion != null && mEBikeDetectCfg.eBikeDetectRegion.point != null;
    }

    @Override
    protected void clearArea() {
        // The view is cleared even with no config, but the device is updated only when updateData
        // finds a config. The now-null point list is what gets serialized.
        polygonDragView.clear();
        if (checkData()) {
            mEBikeDetectCfg.eBikeDetectRegion.point = null;
        }
        updateData();
    }

    @Override
    protected void saveArea() {
        List<Point> points = polygonDragView.getAllPoint();
        // A null list from the view is reported as an overlapping shape.
        if (points == null) {
            showToast(R.string.area_overlap);
            return;
        }
        // Accepted shapes have 3 to 8 points, matching setMaxPoint(8) in getAreaView. For example,
        // 2 points shows the minimum-three message and nothing is sent.
        if (points.size() < 3) {
            showToast(R.string.zone_arming_point_suppor_3);
            return;
        }
        if (points.size() > 8) {
            showToast(R.string.zone_arming_point_suppor);
            return;
        }

        // The validation messages come first; a missing config or region then ends the save
        // without any message.
        if (mEBikeDetectCfg == null || mEBikeDetectCfg.eBikeDetectRegion == null) {
            return;
        }
        // An existing list is cleared and refilled rather than replaced.
        if (mEBikeDetectCfg.eBikeDetectRegion.point == null) {
            mEBikeDetectCfg.eBikeDetectRegion.point = new ArrayList<>();
        } else {
            mEBikeDetectCfg.eBikeDetectRegion.point.clear();
        }
        for (int i = 0; i < points.size(); i++) {
            EBikeDetectCfg.EBikeDetectRegionBean.PointBean point = new EBikeDetectCfg.EBikeDetectRegionBean.PointBean();
            // The int cast truncates view coordinates, so (12.7, 40.2) is stored as (12, 40). Ids
            // are the 0-based order in which the view returns the points.
            point.posX = (int) points.get(i).getX();
            point.posY = (int) points.get(i).getY();
            point.id = i;
            mEBikeDetectCfg.eBikeDetectRegion.point.add(point);
        }
        updateData();
    }

    @Override
    protected View getAreaView() {
        polygonDragView = new PolygonDragView(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        polygonDragView.setMaxPoint(8);
        polygonDragView.setLayoutParams(lp);
        return polygonDragView;
    }

    private void updateData() {
        updateData(true);
    }

    /**
     * Serializes the whole config to XML and logs it before sending. The dialog is shown before
     * the request and dismissed in every callback branch; showToast controls only the result
     * message.
     */
    private void updateData(boolean showToast) {
        if (mEBikeDetectCfg == null) {
            return;
        }
        showCommonDialog();
        final String eDenceUIDesignCfgXmlStr = PutXMLString.getEBikeDetectCfgXmlString(mEBikeDetectCfg);
        LogUtils.e("TAG", eDenceUIDesignCfgXmlStr + " ");

        if (isTransfer) {
            String url = "/System/EBikeDetectCfg";
            NVRTransfer.put(mCmdManager, mDid, mChannel, url, eDenceUIDesignCfgXmlStr, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    dismissCommonDialog();
                    if(showToast){
                        ToastUtil.showToast(getString(R.string.ptz_set_success));
                    }
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    dismissCommonDialog();
                    if(showToast){
                        // Error code -1001 gets the timeout message; any other code gets the
                        // generic failure message.
                        if (errorCode == -1001) {
                            ToastUtil.showToast(getString(R.string.request_timeout));
                        } else {
                            ToastUtil.showToast(getString(R.string.ptz_set_failed));
                        }
                    }
                }
            });
        } else {
            // The direct command is addressed by device id only, without mChannel.
            new CmdEBikeDetectCfg(mCmdManager).setEBikeDetectCfg(mDid, eDenceUIDesignCfgXmlStr, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    dismissCommonDialog();
                    if(showToast){
                        ToastUtil.showToast(getString(R.string.request_timeout));
                    }
                }

                @Override
                protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                    dismissCommonDialog();
                    if(showToast){
                        ToastUtil.showToast(getString(R.string.ptz_set_success));
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                    super.onSaveFailure(data, intent);
                    dismissCommonDialog();
                    if(showToast){
                        ToastUtil.showToast(getString(R.string.ptz_set_failed));
                    }
                }
            });
        }
    }

    /**
     * Returns true when every point has posX and posY at or below zero, and also for an empty
     * list. For example, [(0,0),(0,0)] gives true and [(0,5)] gives false. The list must not be
     * null.
     */
    private boolean isNoPoint(EBikeDetectCfg.EBikeDetectRegionBean eBikeDetectRegionBean) {
        for (EBikeDetectCfg.EBikeDetectRegionBean.PointBean point : eBikeDetectRegionBean.point) {
            if (point.posX > 0 || point.posY > 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void setBackResult() {
        // Returns the edited config, or null if none was received, under the same "obj" key it
        // arrived with.
        Intent intent = new Intent();
        intent.putExtra("obj", mEBikeDetectCfg);
        setResult(RESULT_OK, intent);
    }

}
