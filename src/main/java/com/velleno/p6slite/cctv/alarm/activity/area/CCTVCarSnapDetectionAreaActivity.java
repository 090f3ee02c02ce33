/*
 * Edits the polygon for a car plate snapshot detection area. The AiCarSnap config arrives in the
 * launching Intent under "obj", and its stored points are loaded into a PolygonDragView capped at
 * 8 vertices. Clearing or saving rewrites those points in place and at once pushes the whole
 * config to the device as XML. The push goes through NVRTransfer to "/AI/CarPlateSnap" when the
 * "isTransfer" extra is true, otherwise through CmdAi. setBackResult returns the same edited
 * object whether or not the upload worked.
 */
package com.velleno.p6slite.cctv.alarm.activity.area;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.ai.CmdAi;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.PolygonBean;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.ai.AiCarSnap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.polygon.Point;
import com.velleno.p6slite.view.polygon.PolygonDragView;

import java.util.ArrayList;
import java.util.List;

public class CCTVCarSnapDetectionAreaActivity extends BaseCCTVAreaActivity {


    private PolygonDragView polygonDragView;
    /**
     * Shared config object: initArea reads its polygon, clearArea and saveArea change it in place,
     * updateData serializes it and setBackResult returns it.
     */
    private AiCarSnap mAiCarSnap;
    protected int methodType;
    /**
     * Chooses the upload path in updateData: true sends through NVRTransfer, false sends through
     * CmdAi.
     */
    protected boolean isTransfer;

    @Override
    protected void initData() {
        setCommonTitle(getString(R.string.cctv_detect_area_setting));
        tvTips.setText(getString(R.string.cctv_operate_area_tip1));

        mAiCarSnap = (AiCarSnap) getIntent().getSerializableExtra("obj");
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        methodType = getIntent().getIntExtra("methodType", 0);
    }

    @Override
    protected void initArea() {
        // An all-zero polygon is the cleared state, so points are drawn only when at least one
        // coordinate is positive. Otherwise the view starts empty.
        if (mAiCarSnap != null && mAiCarSnap.Polygon.points != null && !isNoPoint(mAiCarSnap.Polygon)) {
            List<PolygonConfig.PointBean> list = new ArrayList<>();
            // Copies PolygonBean points into the PolygonConfig point type that the view accepts;
            // only X and Y are carried over, not the id.
            for (PolygonBean.PointBean pointBean  : mAiCarSnap.Polygon.points) {
                PolygonConfig.PointBean bean = new PolygonConfig.PointBean();
                bean.PosX = pointBean.posX;
                bean.PosY = pointBean.posY;
                list.add(bean);
            }
            polygonDragView.initPoints(list);
        }
    }

    @Override
    protected void clearArea() {
        polygonDragView.clear();
        // Zeroes each stored point instead of removing it, so the list keeps its size and
        // isNoPoint later reads it as empty.
        if (mAiCarSnap != null && mAiCarSnap.Polygon.points != null) {
            for (PolygonBean.PointBean pointBean : mAiCarSnap.Polygon.points) {
                pointBean.posX = 0;
                pointBean.posY = 0;
            }
        }
        // Clearing is uploaded immediately; there is no separate confirm step.
        updateData();
    }

    @Override
    protected void saveArea() {
        List<Point> allPoint = polygonDragView.getAllPoint();
        // A null point list is reported as an overlapping area and nothing is saved.
        if (allPoint == null) {
            showToast(R.string.area_overlap);
            return;
        } else if (allPoint.size() < 3) {
            showToast(R.string.zone_arming_point_suppor_3);
            return;
        }else if (allPoint.size()>8){
            showToast(R.string.zone_arming_point_suppor);
            return;
        }
        // With no polygon object nothing is saved and no message is shown.
        if (mAiCarSnap != null && mAiCarSnap.Polygon != null) {
            if (mAiCarSnap.Polygon.points == null) mAiCarSnap.Polygon.points = new ArrayList<>();
            else mAiCarSnap.Polygon.points.clear();
            // Rebuilds the list from scratch, so ids are renumbered 0..n-1 in the view's point
            // order.
            for (int i = 0; i < allPoint.size(); i++) {
                PolygonBean.PointBean pointBean = new PolygonBean.PointBean();
                // View coordinates are floats and are truncated, e.g. 120.7 becomes 120.
                pointBean.posX = (int) allPoint.get(i).getX();
                pointBean.posY = (int) allPoint.get(i).getY();
                pointBean.id = i;
                mAiCarSnap.Polygon.points.add(pointBean);
            }
            updateData();
        }
    }


    @Override
    protected View getAreaView() {
        // The view is created and stored here; initArea, clearArea and saveArea all use
        // polygonDragView and need it to be non-null.
        polygonDragView = new PolygonDragView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        polygonDragView.setMaxPoint(8);
        polygonDragView.setLayoutParams(params);
        return polygonDragView;
    }

    private void updateData() {
        updateData(true);
    }
    /**
     * isShowToast only controls the toasts; the progress dialog is still shown and then dismissed
     * in every callback.
     */
    private void updateData(boolean isShowToast) {
        if (mAiCarSnap != null) {
            showCommonDialog();
            String xml = PutXMLString.getAiCarDetectXml(mAiCarSnap);
            // Logs the full outgoing XML.
            LogUtils.e("TAG", xml + " ");
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel,
                        "/AI/CarPlateSnap", xml, new TransferPutCallback(mCmdHandler) {
                            @Override
                            public void onTransferSuccess(Intent intent) {
                                dismissCommonDialog();
                                if (isShowToast) {
                                    ToastUtil.showToast(getString(R.string.ptz_set_success));
                                }
                            }

                            @Override
                            public void onTransferFailed(int errorCode) {
                                dismissCommonDialog();
                                // -1001: request timed out
                                if (errorCode == -1001) {
                                    if (isShowToast) {
                                        ToastUtil.showToast(getString(R.string.request_timeout));
                                    }
                                } else {
                                    if (isShowToast) {
                                        ToastUtil.showToast(getString(R.string.ptz_set_failed));
                                    }
                                }
                            }
                        });
            } else {
                CmdAi cmdAi = new CmdAi(mCmdManager);
                cmdAi.putAiCarSnapDetectCfg(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onTimeOut() {
                        // The base timeout handling runs first, then the dialog is closed.
                        super.onTimeOut();
                        dismissCommonDialog();
                        if (isShowToast) {
                            ToastUtil.showToast(getString(R.string.request_timeout));
                        }
                    }

                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                        dismissCommonDialog();
                        if (isShowToast) {
                            ToastUtil.showToast(getString(R.string.ptz_set_success));
                        }
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                        super.onSaveFailure(status, intent);
                        dismissCommonDialog();
                        if (isShowToast) {
                            ToastUtil.showToast(getString(R.string.ptz_set_failed));
                        }
                    }
                });
            }

        }
    }

    /**
     * Returns true when every point has both coordinates at or below 0, and also for an empty
     * list. For example, (0,0),(0,0) gives true and (0,5) gives false. The caller must have
     * checked that points is not null.
     */
    private boolean isNoPoint(PolygonBean polygonBean) {
        for (PolygonBean.PointBean bean : polygonBean.points) {
            if (bean.posX > 0 || bean.posY > 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void setBackResult() {
        // The result goes back under the same "obj" key that initData read.
        Intent intent = new Intent();
        intent.putExtra("obj", mAiCarSnap);
        setResult(RESULT_OK, intent);
    }
}
