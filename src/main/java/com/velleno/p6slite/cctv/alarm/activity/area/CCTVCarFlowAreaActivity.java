/*
 * Edits a traffic-flow trip line: two points drawn over the live picture, plus a crossing
 * direction of A to B or B to A. Settings arrive as a serialized object in the intent, and the
 * line and the direction arrow are filled from it. Every edit, whether save, clear or a direction
 * choice, writes the object back and sends it to the device as XML at once. On leaving, the edited
 * object goes back to the caller as the activity result.
 */
package com.velleno.p6slite.cctv.alarm.activity.area;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCarFlow;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.CarFlowInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.view.TripLineView;
import com.velleno.p6slite.view.component.ArrowViewNoBg2;
import com.velleno.p6slite.view.polygon.Point;

import java.util.ArrayList;
import java.util.List;

public class CCTVCarFlowAreaActivity extends BaseCCTVAreaActivity {


    private TripLineView mTripView;
    /**
     * Direction values stored in the orientation field; every comparison with them ignores case.
     */
    private static final String ORIENTATION_A2B = "AtoB";
    private static final String ORIENTATION_B2A = "BtoA";

    /**
     * These redeclare the base fields, so code in this class uses its own copies, which initData
     * fills from the same intent extras.
     */
    protected int mChannel;
    protected String mDid;

    protected ArrowViewNoBg2 mDirectionArrow;
    private DeviceInfo mDev;
    private CarFlowInfo mCarFlowInfo;
    private boolean isTransfer;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_cross_detection_area_cctv;
    }

    @Override
    protected View getAreaView() {
        // Called by the base class after initData, so the trip view does not exist yet while
        // initData runs; it fills the whole area container.
        mTripView = new TripLineView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mTripView.setLayoutParams(params);
        return mTripView;
    }

    @Override
    protected void initData() {
        tvTips.setVisibility(View.VISIBLE);
        setCommonTitle(getString(R.string.cctv_detect_area_setting));
        tvTips.setText(getString(R.string.cctv_operate_area_tip2));
        mDid = getIntent().getStringExtra("did");
        mDev = FList.getInstance().getDevice(mDid);
        // Read from the caller's intent under the key info; the arrow, line, clear and save code
        // all read this object.
        mCarFlowInfo = (CarFlowInfo) getIntent().getSerializableExtra("info");
        mChannel = getIntent().getIntExtra("channel", 1);
        // Chooses how setCarFlowInfo sends the XML: through an NVR transfer when true, or by a
        // direct command otherwise.
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);

        mDirectionArrow = findViewById(R.id.arrow_direction);
        mDirectionArrow.setName(getString(R.string.track_area_orientation));
        initArrowViewsByData();
    }

    @Override
    protected void initArea() {
        mDirectionArrow.setOnClickListener(v -> showDirectionPop());
        initTripLine();
    }

    @Override
    protected void clearArea() {
        // Clearing zeroes the first two stored points and sends them to the device at once, not
        // only the drawing.
        mTripView.clearPoints();
        for (int i = 0; i < mCarFlowInfo.polygon.points.size(); i++) {
            mCarFlowInfo.polygon.points.get(0).posX = 0;
            mCarFlowInfo.polygon.points.get(0).posY = 0;
            mCarFlowInfo.polygon.points.get(1).posX = 0;
            mCarFlowInfo.polygon.points.get(1).posY = 0;
        }
        setCarFlowInfo(mCarFlowInfo);
    }

    @Override
    protected void saveArea() {
        List<Point> allPoint = mTripView.getAllPoint();
        // A trip line needs both ends; with fewer than two points a hint is shown and nothing is
        // sent.
        if (allPoint.size() > 1) {
            for (int i = 0; i < mCarFlowInfo.polygon.points.size(); i++) {
                Point point = allPoint.get(i);
                // Coordinates are truncated to int, and a null point leaves the stored point
                // unchanged.
                if (point != null) {
                    mCarFlowInfo.polygon.points.get(i).posX = (int) point.getX();
                    mCarFlowInfo.polygon.points.get(i).posY = (int) point.getY();
                }
            }
            setCarFlowInfo(mCarFlowInfo);
        } else {
            showToast(R.string.zone_arming_point_suppor_2);
        }
    }

    private void initTripLine() {
        List<Point> pointsAll = new ArrayList<>();
        // Only the first two stored points are drawn; with fewer than two, the view stays empty.
        if (mCarFlowInfo.polygon.points != null && mCarFlowInfo.polygon.points.size() > 1) {
            Point point;
            for (int i = 0; i < 2; i++) {
                point = new Point(mCarFlowInfo.polygon.points.get(i).posX, mCarFlowInfo.polygon.points.get(i).posY);
                pointsAll.add(point);
            }
            if (pointsAll.size() > 0) {
                // An orientation matching neither constant leaves the view's trip type unchanged.
                if (ORIENTATION_A2B.equalsIgnoreCase(mCarFlowInfo.orientation)) {
                    mTripView.setType(TripLineView.TripType.AB);
                } else if (ORIENTATION_B2A.equalsIgnoreCase(mCarFlowInfo.orientation)) {
                    mTripView.setType(TripLineView.TripType.BA);
                }
                mTripView.initPoints(pointsAll);
            }
        }
    }

    public void setCarFlowInfo(CarFlowInfo info) {
        showCommonDialog(true);
        // The XML is built from the whole object, so point and direction changes already copied
        // into it are sent together.
        String xml = PutXMLString.getCarFlowXml(info);
        if (isTransfer) {
            // The transfer call carries the channel and the configuration path; the direct command
            // below is sent with the device id only.
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/TrafficStatisticsUIDesignCfg", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    saveFailed();
                }
            });
        } else {
            CmdCarFlow cmdCarFlow = new CmdCarFlow(mCmdManager);
            cmdCarFlow.setCarFLowInfo(mDid, xml, new ResponseStatusCallback(mCmdHandler) {
                @Override
                public boolean onSuccess(RESPONSESTATUS responseStatus, Intent data) {
                    saveSuccess();
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    saveFailed();
                    super.onTimeOut();
                }
            });
        }

    }

    @Override
    protected void setBackResult() {
        // Returns the object under obj with RESULT_OK whatever the save outcome, so the caller
        // sees the edits made on this screen.
        Intent intent = new Intent();
        intent.putExtra("obj", mCarFlowInfo);
        setResult(RESULT_OK, intent);
    }

    private void showDirectionPop() {
        List<SelectBean> selectBeans = new ArrayList<>();
        SelectBean bean = new SelectBean("A --> B", ORIENTATION_A2B.equalsIgnoreCase(mCarFlowInfo.orientation));
        selectBeans.add(bean);
        bean = new SelectBean("B --> A", ORIENTATION_B2A.equalsIgnoreCase(mCarFlowInfo.orientation));
        selectBeans.add(bean);
        SelectNewPopupWindow popupWindow = new SelectNewPopupWindow(mContext, mRootView);
        popupWindow.setShowDimWindow(true);
        // Position 0 is A to B and position 1 is B to A, matching the order the options were
        // added; the choice is sent to the device straight away.
        popupWindow.setCallback(position -> {
            popupWindow.dismissPopupWindow();
            switch (position) {
                case 0:
                    mCarFlowInfo.orientation = ORIENTATION_A2B;
                    mTripView.setType(TripLineView.TripType.AB);
                    break;
                case 1:
                    mCarFlowInfo.orientation = ORIENTATION_B2A;
                    mTripView.setType(TripLineView.TripType.BA);
                    break;

            }
            initArrowViewsByData();

            setCarFlowInfo(mCarFlowInfo);
        });
        popupWindow.show();
        popupWindow.setTextSelMode(true);
        popupWindow.setList(true, selectBeans);
    }

    /**
     * The labels show the crossing order, so B to A puts B first; both directions share one arrow
     * image, and a missing or unknown value leaves the arrow as it was.
     */
    private void initArrowViewsByData() {
        if (mCarFlowInfo == null) return;

        if (ORIENTATION_A2B.equalsIgnoreCase(mCarFlowInfo.orientation)) {
            mDirectionArrow.setValue1("A");
            mDirectionArrow.setValue2("B");
            mDirectionArrow.setValueIv(R.drawable.ai_out_arrow_gray_1);
        } else if (ORIENTATION_B2A.equalsIgnoreCase(mCarFlowInfo.orientation)) {
            mDirectionArrow.setValue1("B");
            mDirectionArrow.setValue2("A");
            mDirectionArrow.setValueIv(R.drawable.ai_out_arrow_gray_1);
        }
    }

}
