/*
 * Edits a two-point cross-border tripwire and the direction of crossing. CrossBounderInfo comes
 * from the "crossBorder" extra. initData fills the direction arrow widget, and initArea draws the
 * stored line in a TripLineView and opens a direction picker when the arrow is tapped. Clearing,
 * saving and picking a direction each change mCrossBounder in place and upload it at once through
 * setCrossBorder. setCrossBorder sends through NVRTransfer or CmdCrossBorderDetect, depending on
 * the "isTransfer" and "methodType" extras. Each of the three orientation strings maps to one
 * TripLineView type and one arrow display.
 */
package com.velleno.p6slite.cctv.alarm.activity.area;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCrossBorderDetect;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.view.TripLineView;
import com.velleno.p6slite.view.component.ArrowViewNoBg2;
import com.velleno.p6slite.view.polygon.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CCTVCrossDetectionAreaActivity extends BaseCCTVAreaActivity {

    /**
     * Orientation values are compared ignoring case; "AB" means both directions, "AtoB" and "BtoA"
     * mean one way.
     */
    private static final String ORIENTATION_AB = "AB";
    private static final String ORIENTATION_A2B = "AtoB";
    private static final String ORIENTATION_B2A = "BtoA";


    /**
     * Set from the "did" extra and used as the device id for every upload.
     */
    protected String mDid;
    protected int mChannel;
    private DeviceInfo mDev;
    private CrossBounderInfo mCrossBounder;
    private TripLineView mTripView;

    protected ArrowViewNoBg2 mDirectionArrow;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_cross_detection_area_cctv;
    }

    @Override
    protected View getAreaView() {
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
        mCrossBounder = (CrossBounderInfo) getIntent().getSerializableExtra("crossBorder");
        // The channel defaults to 1 when the extra is missing.
        mChannel = getIntent().getIntExtra("channel", 1);

        // The arrow must be looked up before initArrowViewsByData runs, because that method writes
        // to it.
        mDirectionArrow = (ArrowViewNoBg2) findViewById(R.id.arrow_direction);

        initArrowViewsByData();
    }

    @Override
    protected void initArea() {
        // Tapping the arrow opens the direction picker, and each pick is uploaded immediately.
        mDirectionArrow.setOnClickListener(v -> showDirectionPop());
        initTripLine();
    }

    @Override
    protected void clearArea() {
        mTripView.clearPoints();
        mCrossBounder.getCrossBorderLine().beginPoint.X = 0;
        mCrossBounder.getCrossBorderLine().beginPoint.Y = 0;
        mCrossBounder.getCrossBorderLine().endPoint.X = 0;
        mCrossBounder.getCrossBorderLine().endPoint.Y = 0;

        setCrossBorder(mCrossBounder);
    }

    @Override
    protected void saveArea() {
        List<Point> allPoint = mTripView.getAllPoint();
        // Needs at least two points and uses only the first two. With three points the third is
        // dropped. Float coordinates are truncated to int.
        if (allPoint.size() > 1) {
            mCrossBounder.getCrossBorderLine().beginPoint.X = (int) allPoint.get(0).getX();
            mCrossBounder.getCrossBorderLine().beginPoint.Y = (int) allPoint.get(0).getY();
            mCrossBounder.getCrossBorderLine().endPoint.X = (int) allPoint.get(1).getX();
            mCrossBounder.getCrossBorderLine().endPoint.Y = (int) allPoint.get(1).getY();

            setCrossBorder(mCrossBounder);
        } else {
            showToast(R.string.zone_arming_point_suppor_2);
        }
    }

    private void initTripLine() {
        List<Point> list = new ArrayList<>();
        // An all-zero line means no line was set, so nothing is drawn.
        if (!(mCrossBounder.getCrossBorderLine().beginPoint.X == 0
                && mCrossBounder.getCrossBorderLine().beginPoint.Y == 0
                && mCrossBounder.getCrossBorderLine().endPoint.X == 0
                && mCrossBounder.getCrossBorderLine().endPoint.Y == 0)) {
            // An endpoint with a negative coordinate is left out, so the view may get only one
            // point.
            if (mCrossBounder.getCrossBorderLine().beginPoint.X >= 0 && mCrossBounder.getCrossBorderLine().beginPoint.Y >= 0) {
                Point point = new Point(mCrossBounder.getCrossBorderLine().beginPoint.X, mCrossBounder.getCrossBorderLine().beginPoint.Y);
                list.add(point);
            }
            if (mCrossBounder.getCrossBorderLine().endPoint.X >= 0 && mCrossBounder.getCrossBorderLine().endPoint.Y >= 0) {
                Point point = new Point(mCrossBounder.getCrossBorderLine().endPoint.X, mCrossBounder.getCrossBorderLine().endPoint.Y);
                list.add(point);

            }
            // An unrecognized orientation leaves the view's current type unchanged; the points are
            // still drawn.
            if (list.size() > 0) {
                if (ORIENTATION_A2B.equalsIgnoreCase(mCrossBounder.getOrientation())) {
                    mTripView.setType(TripLineView.TripType.AB);
                } else if (ORIENTATION_B2A.equalsIgnoreCase(mCrossBounder.getOrientation())) {
                    mTripView.setType(TripLineView.TripType.BA);
                } else if (ORIENTATION_AB.equalsIgnoreCase(mCrossBounder.getOrientation())) {
                    mTripView.setType(TripLineView.TripType.ABA);
                }
                mTripView.initPoints(list);
            }
        }
    }

    public void setCrossBorder(final CrossBounderInfo info) {
        showCommonDialog(true);
        // Both extras are read again on every call, so each upload uses the values from the
        // launching Intent.
        boolean isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        String xml = PutXMLString.putCrossBorderNvrXML(info);
        int methodType = getIntent().getIntExtra("methodType", 0);
        if (isTransfer) {
            String url;
            // methodType 0 uses the plain path. Any other value formats the fixed number 1, not
            // mChannel, into the path, which gives "/System/1/CrossBorderDetectUIDesignInfo".
            if (methodType == 0) {
                url = "/System/CrossBorderDetectUIDesignInfo";
            } else {
                url = String.format(String.format(Locale.ENGLISH, "/System/%s/CrossBorderDetectUIDesignInfo", 1));
            }
            NVRTransfer.put(mCmdManager, mDid, mChannel,
                    url, xml, new TransferPutCallback(mCmdHandler) {
                        @Override
                        public void onTransferSuccess(Intent intent) {
                            dismissCommonDialog();
                            showToast(R.string.ptz_set_success);
                        }

                        @Override
                        public void onTransferFailed(int errorCode) {
                            dismissCommonDialog();
                            // -1001: request timed out
                            if (errorCode == -1001) {
                                showToast(R.string.request_timeout);
                            } else {
                                showToast(R.string.ptz_set_failed);
                            }
                        }
                    });
        } else {
            CmdCrossBorderDetect cmd = new CmdCrossBorderDetect(mCmdManager);
            final String sendXML = PutXMLString.putCrossBorderNvrXML(info);
            // The same methodType switch picks setCrossBorder or setCrossBorderV1 on the direct
            // path; the XML and callbacks are the same for both.
            if (methodType == 0) {
                cmd.setCrossBorder(mDid, mChannel, sendXML, new ResponseStatusCallback(mCmdHandler) {
                    @Override
                    public boolean onSuccess(RESPONSESTATUS status, Intent intent) {
                        saveSuccess();
                        return true;
                    }

                    // Only success and timeout are overridden here; a timeout is reported as a
                    // failed save before the base timeout handling runs.
                    @Override
                    protected void onTimeOut() {
                        saveFailed();
                        super.onTimeOut();
                    }
                });
            } else {
                cmd.setCrossBorderV1(mDid, mChannel, sendXML, new ResponseStatusCallback(mCmdHandler) {
                    @Override
                    public boolean onSuccess(RESPONSESTATUS status, Intent intent) {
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
    }

    @Override
    protected void setBackResult() {
        Intent intent = new Intent();
        intent.putExtra("obj", mCrossBounder);
        setResult(RESULT_OK, intent);
    }

    private void showDirectionPop() {
        // The list order sets the callback positions: 0 is A to B, 1 is B to A, 2 is both ways. It
        // must stay in line with the switch below. Each entry is marked selected when it matches
        // the current orientation.
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean("A --> B", ORIENTATION_A2B.equalsIgnoreCase(mCrossBounder.getOrientation())));
        list.add(new SelectBean("B --> A", ORIENTATION_B2A.equalsIgnoreCase(mCrossBounder.getOrientation())));
        list.add(new SelectBean("A <-> B", ORIENTATION_AB.equalsIgnoreCase(mCrossBounder.getOrientation())));
        SelectNewPopupWindow window = new SelectNewPopupWindow(mContext, mRootView);
        window.setShowDimWindow(true);
        // A pick stores the orientation, updates the line type and the arrow, then uploads. A
        // position outside 0 to 2 skips the switch but still uploads the unchanged info.
        window.setCallback(pos -> {
            window.dismissPopupWindow();
            switch (pos) {
                case 0:
                    mCrossBounder.setOrientation(ORIENTATION_A2B);
                    mTripView.setType(TripLineView.TripType.AB);
                    break;
                case 1:
                    mCrossBounder.setOrientation(ORIENTATION_B2A);
                    mTripView.setType(TripLineView.TripType.BA);
                    break;
                case 2:
                    mCrossBounder.setOrientation(ORIENTATION_AB);
                    mTripView.setType(TripLineView.TripType.ABA);
                    break;
            }
            initArrowViewsByData();
            setCrossBorder(mCrossBounder);
        });
        window.show();
        window.setTextSelMode(true);
        window.setList(true, list);
    }

    /**
     * Both one-way cases use the same drawable with swapped labels, and two-way uses a second
     * drawable. An unrecognized or null orientation leaves the arrow as it is.
     */
    private void initArrowViewsByData() {
        if (mCrossBounder != null) {
            if (ORIENTATION_A2B.equalsIgnoreCase(mCrossBounder.getOrientation())) {
                mDirectionArrow.setValue1("A");
                mDirectionArrow.setValue2("B");
                mDirectionArrow.setValueIv(R.drawable.ai_out_arrow_gray_1);
            } else if (ORIENTATION_B2A.equalsIgnoreCase(mCrossBounder.getOrientation())) {
                mDirectionArrow.setValue1("B");
                mDirectionArrow.setValue2("A");
                mDirectionArrow.setValueIv(R.drawable.ai_out_arrow_gray_1);
            } else if (ORIENTATION_AB.equalsIgnoreCase(mCrossBounder.getOrientation())) {
                mDirectionArrow.setValue1("A");
                mDirectionArrow.setValue2("B");
                mDirectionArrow.setValueIv(R.drawable.ai_out_arrow_gray_2);
            }
        }
    }
}
