/*
 * Lets the user draw and save a passenger-flow detection region for a camera, in one of two modes
 * picked by the "passenger_flow_v2" intent extra: a two-point trip line with an A/B crossing
 * direction, or a four-point polygon. initData reads the PassengerFlowInfo and flags from the
 * intent. getAreaView builds the drawing view for the mode, and initArea seeds it from the stored
 * data. Save, clear and direction changes write coordinates back into the shared mPassengerInfo
 * and send it as XML through savePolygonArea, via NVRTransfer when isTransfer is set or directly
 * otherwise. setBackResult hands the edited info back to the caller.
 */
package com.velleno.p6slite.cctv.alarm.activity.area;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdPassengerFlowStatistics;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.PolygonBean;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.view.TripLineView;
import com.velleno.p6slite.view.component.ArrowViewNoBg2;
import com.velleno.p6slite.view.component.SwitchView;
import com.velleno.p6slite.view.polygon.Point;
import com.velleno.p6slite.view.polygon.PolygonDragArrowView;

import java.util.ArrayList;
import java.util.List;

public class CCTVPassengerDetectionAreaActivity extends BaseCCTVAreaActivity {

    /**
     * Only used in polygon mode; in trip-line mode it stays null, as mTripView does in polygon
     * mode, so code touching either must branch on mPassengerFlowStaticsV2.
     */
    protected PolygonDragArrowView mAreaView;
    /**
     * Edited in place by every save, clear and direction change, then returned to the caller as
     * the result.
     */
    protected PassengerFlowInfo mPassengerInfo;
    /**
     * When true, saves go through NVRTransfer to the channel path instead of a direct
     * CmdPassengerFlowStatistics call.
     */
    protected boolean isTransfer;
    protected int methodType;
    protected SwitchView svStatistics;
    private boolean mPassengerFlowStaticsV2;
    private TripLineView mTripView;
    protected ArrowViewNoBg2 mDirectionArrow;
    private static final String ORIENTATION_A2B = "AtoB";
    private static final String ORIENTATION_B2A = "BtoA";
    /**
     * Set by clearArea and reset by a successful-point save in trip-line mode; setBackResult uses
     * it to zero the returned line.
     */
    private boolean isClear ;

    /**
     * Relies on mPassengerFlowStaticsV2 already being read by initData; the -1, -1 params are
     * MATCH_PARENT in both directions.
     */
    @Override
    protected View getAreaView() {
        if (mPassengerFlowStaticsV2) {
            mTripView = new TripLineView(mContext);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            mTripView.setLayoutParams(params);
            return mTripView;
        } else {
            mAreaView = new PolygonDragArrowView(mContext);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            // Caps drawable vertices at getMaxPoint, which subclasses may override.
            mAreaView.setMaxPoint(getMaxPoint());
            mAreaView.setLayoutParams(params);
            return mAreaView;
        }
    }

    /**
     * The tip text and the visibility of the direction row both follow the mode flag read just
     * above them.
     */
    @Override
    protected void initData() {
        setCommonTitle(getString(R.string.cctv_detect_area_setting));
        mPassengerInfo = (PassengerFlowInfo) getIntent().getSerializableExtra("passenger_flow_info");
        mPassengerFlowStaticsV2 = getIntent().getBooleanExtra("passenger_flow_v2", false);
        isTransfer = getIntent().getBooleanExtra("isTransfer",false);
        methodType = getIntent().getIntExtra("methodType",0);
        tvTips.setText(getString(mPassengerFlowStaticsV2 ? R.string.cctv_operate_area_tip2 : R.string.cctv_operate_area_tip3));
        mDirectionArrow = (ArrowViewNoBg2) findViewById(R.id.arrow_direction);
        findViewById(R.id.layout_direction).setVisibility(mPassengerFlowStaticsV2 ? View.VISIBLE : View.GONE);

        // Labels the direction arrow from the stored orientation; with a null or unknown
        // orientation the arrow keeps its layout defaults.
        initArrowViewsByData();

    }

    /**
     * Trip-line mode passes init=true so the stored line goes through initPoints rather than
     * resetPoint.
     */
    @Override
    protected void initArea() {
        if (mPassengerFlowStaticsV2) {
            mDirectionArrow.setOnClickListener(v -> showDirectionPop());
            initTripLine(true);
        } else {
            mAreaView.initPoints(getPoints());
        }
    }

    /**
     * Copies the stored polygon's coordinates into PolygonConfig points (ids are not copied).
     * Returns null when polygon or its points list is missing, or when CommonUtils.isNoPoint
     * returns true for that list.
     */
    private List<PolygonConfig.PointBean> getPoints() {
        if (mPassengerInfo.polygon != null && mPassengerInfo.polygon.points != null) {
            if (CommonUtils.isNoPoint(mPassengerInfo.polygon.points)) {
                return null;
            }
            List<PolygonConfig.PointBean> list = new ArrayList<>();
            for (PolygonBean.PointBean bean : mPassengerInfo.polygon.points) {
                PolygonConfig.PointBean bean1 = new PolygonConfig.PointBean();
                bean1.PosX = bean.posX;
                bean1.PosY = bean.posY;
                list.add(bean1);
            }
            return list;
        }
        return null;
    }

    /**
     * After clearing, saves with reset=true; in trip-line mode a successful save then replaces the
     * zeroed line with a default one and redraws it.
     */
    @Override
    protected void clearArea() {
        if (mPassengerFlowStaticsV2) {
            // Remembered so setBackResult can zero the line again after the default line is
            // written into mPassengerInfo.
            isClear = true;
            mTripView.clearPoints();
            resetWarnLinePoint();
        } else {
            mAreaView.clear();
            mPassengerInfo.polygon.points.clear();
        }
        savePolygonArea(mPassengerInfo,true);
    }

    /**
     * Coordinates are cast from the view's values to int, truncating fractions (1234.7 becomes
     * 1234).
     */
    @Override
    protected void saveArea() {
        if (mPassengerInfo == null) {
            return;
        }
        if (mPassengerFlowStaticsV2) {
            List<Point> allPoint = mTripView.getAllPoint();
            // Only the first two points form the line; any extra points are ignored.
            if (allPoint.size() > 1) {
                isClear = false;
                mPassengerInfo.warningLineBean.beginPoint.x = (int) allPoint.get(0).getX();
                mPassengerInfo.warningLineBean.beginPoint.y = (int) allPoint.get(0).getY();
                mPassengerInfo.warningLineBean.endPoint.x = (int) allPoint.get(1).getX();
                mPassengerInfo.warningLineBean.endPoint.y = (int) allPoint.get(1).getY();
                savePolygonArea(mPassengerInfo,false);
            } else {
                showToast(R.string.zone_arming_point_suppor_2);
            }
        } else {
            List<Point> allPoint = mAreaView.getAllPoint();
            // A null point list from the polygon view is reported to the user as an overlapping
            // area.
            if (allPoint == null) {
                showToast(R.string.area_overlap);
                return;
            }
            // Exactly four vertices are required regardless of getMaxPoint.
            if (allPoint.size() != 4) {
                showToast(R.string.zone_arming_point_support_4);
                return;
            }
            // Reuses the existing list when present, so the model keeps its list instance.
            if (mPassengerInfo.polygon.points == null) {
                mPassengerInfo.polygon.points = new ArrayList<>();
            } else {
                mPassengerInfo.polygon.points.clear();
            }
            for (int i = 0; i < allPoint.size(); i++) {
                Point point = allPoint.get(i);
                LogUtils.e("rzk", point.toString());
                PolygonBean.PointBean bean = new PolygonBean.PointBean();
                // Vertex ids follow drawing order, 0 to 3.
                bean.id = i;
                bean.posX = (int) point.getX();
                bean.posY = (int) point.getY();
                mPassengerInfo.polygon.points.add(bean);
            }
            savePolygonArea(mPassengerInfo, false);
        }
    }

    /**
     * An all-zero line is what initTripLine treats as "no line", returning before drawing
     * anything.
     */
    private void resetWarnLinePoint() {
        if (mPassengerFlowStaticsV2) {
            mPassengerInfo.warningLineBean.beginPoint.x = 0;
            mPassengerInfo.warningLineBean.beginPoint.y = 0;
            mPassengerInfo.warningLineBean.endPoint.x = 0;
            mPassengerInfo.warningLineBean.endPoint.y = 0;
        }
    }

    /**
     * Sets the view's direction first, so it applies even when the early return below skips
     * drawing. Each endpoint is added only if both its coordinates are non-negative; a line with
     * one negative endpoint yields a single point. Nothing is pushed to the view when the list
     * ends up empty.
     */
    private void initTripLine(boolean init) {
        List<Point> list = new ArrayList<>();
        initTripViewType();
        if (mPassengerInfo != null && mPassengerInfo.warningLineBean != null) {
            if (mPassengerInfo.warningLineBean.beginPoint != null
                    && mPassengerInfo.warningLineBean.endPoint != null) {
                if (mPassengerInfo.warningLineBean.beginPoint.x == 0
                        && mPassengerInfo.warningLineBean.beginPoint.y == 0
                        && mPassengerInfo.warningLineBean.endPoint.x == 0
                        && mPassengerInfo.warningLineBean.endPoint.y == 0) {
                    return;
                }
                if (mPassengerInfo.warningLineBean.beginPoint.x >= 0
                        && mPassengerInfo.warningLineBean.beginPoint.y >= 0) {
                    list.add(new Point(mPassengerInfo.warningLineBean.beginPoint.x,
                            mPassengerInfo.warningLineBean.beginPoint.y));
                }
                if (mPassengerInfo.warningLineBean.endPoint.x >= 0
                        && mPassengerInfo.warningLineBean.endPoint.y >= 0) {
                    list.add(new Point(mPassengerInfo.warningLineBean.endPoint.x,
                            mPassengerInfo.warningLineBean.endPoint.y));
                }
            }
            if (!list.isEmpty()) {
                if (init) {
                    mTripView.initPoints(list);
                } else {
                    mTripView.resetPoint(list);
                }
            }
        }
    }

    /**
     * Builds the XML for the current mode before choosing the transport. With reset in trip-line
     * mode, the device receives the zeroed line, and only after a successful save is the in-memory
     * line set to a default from (5000, 1000) to (5000, 9000) and redrawn through resetPoint.
     */
    protected void savePolygonArea(PassengerFlowInfo info,final boolean reset) {
        showCommonDialog();
        String xml = mPassengerFlowStaticsV2 ?
                PutXMLString.getPassengerFlowXmlV2(info) : PutXMLString.getPassengerFlowXml(info,false);
        if (isTransfer){
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/PassengerFlowStatisticsUIDesignCfg",
                    xml, new TransferPutCallback(mCmdHandler) {
                        @Override
                        public void onTransferSuccess(Intent intent) {
                            saveSuccess();
                            if (reset && mPassengerFlowStaticsV2){
                                mPassengerInfo.warningLineBean.beginPoint.x = 5000;
                                mPassengerInfo.warningLineBean.beginPoint.y = 1000;
                                mPassengerInfo.warningLineBean.endPoint.x = 5000;
                                mPassengerInfo.warningLineBean.endPoint.y = 9000;

                                initTripLine(false);
                            }
                        }

                        @Override
                        public void onTransferFailed(int errorCode) {
                            // Error -1001 only dismisses the dialog and shows a timeout toast; any
                            // other code goes through saveFailed.
                            if (errorCode == -1001){
                                dismissCommonDialog();
                                showToast(R.string.request_timeout);
                            }else {
                                saveFailed();
                            }
                        }
                    });
            return;
        }
        // Direct path: a status code of "0" counts as success; any other code, and a timeout, end
        // in saveFailed.
        CmdPassengerFlowStatistics cmd = new CmdPassengerFlowStatistics(mCmdManager);
        cmd.setPassengerFlowStatisticsUIDesignCfg(mDid, xml,
                new ResponseStatusCallback(mCmdHandler) {
                    @Override
                    public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                        if (TextUtils.equals(responseStatus.statusCode, "0")) {
                            saveSuccess();
                            if (reset && mPassengerFlowStaticsV2){
                                mPassengerInfo.warningLineBean.beginPoint.x = 5000;
                                mPassengerInfo.warningLineBean.beginPoint.y = 1000;
                                mPassengerInfo.warningLineBean.endPoint.x = 5000;
                                mPassengerInfo.warningLineBean.endPoint.y = 9000;
                                initTripLine(false);
                            }
                        } else {
                            saveFailed();
                        }
                        // Returns true whether the status code reported success or not.
                        return true;
                    }

                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        saveFailed();
                    }
                });
    }

    /**
     * If the last trip-line action was a clear, zeroes the line again, dropping the default line
     * set after the clear, so the caller gets the cleared state under the "obj" extra.
     */
    @Override
    protected void setBackResult() {
        Intent intent = new Intent();
        if (isClear){
            resetWarnLinePoint();
        }
        intent.putExtra("obj", mPassengerInfo);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_cross_detection_area_cctv;
    }

    /**
     * Protected so subclasses can change the polygon view's vertex limit.
     */
    protected int getMaxPoint() {
        return 4;
    }

    /**
     * The current orientation marks the matching option, compared case-insensitively. Picking
     * index 0 stores "AtoB", index 1 stores "BtoA"; the view type and arrow label are updated and
     * the change is saved at once with reset=false.
     */
    private void showDirectionPop() {
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean("A --> B", ORIENTATION_A2B.equalsIgnoreCase(mPassengerInfo.warningLineOrientation)));
        list.add(new SelectBean("B --> A", ORIENTATION_B2A.equalsIgnoreCase(mPassengerInfo.warningLineOrientation)));
        SelectNewPopupWindow popupWindow = new SelectNewPopupWindow(mContext, mRootView);
        popupWindow.setShowDimWindow(true);
        popupWindow.setCallback(index -> {
            popupWindow.dismissPopupWindow();
            switch (index) {
                case 0:
                    mPassengerInfo.warningLineOrientation = ORIENTATION_A2B;
                    mTripView.setType(TripLineView.TripType.AB);
                    break;
                case 1:
                    mPassengerInfo.warningLineOrientation = ORIENTATION_B2A;
                    mTripView.setType(TripLineView.TripType.BA);
                    break;
            }
            initArrowViewsByData();
            savePolygonArea(mPassengerInfo,false);
        });
        popupWindow.show();
        popupWindow.setTextSelMode(true);
        popupWindow.setList(true, list);
    }

    /**
     * A null or unrecognised orientation leaves the view's current type unchanged.
     */
    private void initTripViewType() {
        if (mPassengerInfo != null && mPassengerInfo.warningLineOrientation != null) {
            if (ORIENTATION_A2B.equalsIgnoreCase(mPassengerInfo.warningLineOrientation)) {
                mTripView.setType(TripLineView.TripType.AB);
            } else if (ORIENTATION_B2A.equalsIgnoreCase(mPassengerInfo.warningLineOrientation)) {
                mTripView.setType(TripLineView.TripType.BA);
            }
        }
    }

    /**
     * Both directions use the same drawable, so only the swapped A/B labels show which way is set.
     */
    private void initArrowViewsByData() {
        if (mPassengerInfo != null && mPassengerInfo.warningLineOrientation != null) {
            if (ORIENTATION_A2B.equalsIgnoreCase(mPassengerInfo.warningLineOrientation)) {
                mDirectionArrow.setValue1("A");
                mDirectionArrow.setValue2("B");
                mDirectionArrow.setValueIv(R.drawable.ai_out_arrow_gray_1);
            } else if (ORIENTATION_B2A.equalsIgnoreCase(mPassengerInfo.warningLineOrientation)) {
                mDirectionArrow.setValue1("B");
                mDirectionArrow.setValue2("A");
                mDirectionArrow.setValueIv(R.drawable.ai_out_arrow_gray_1);
            }
        }
    }

}
