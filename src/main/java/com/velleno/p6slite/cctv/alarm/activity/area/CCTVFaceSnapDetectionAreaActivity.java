/*
 * Edits the polygon that limits face-snapshot detection and pushes it to the device. initData
 * takes the AiFace config from the intent, getAreaView builds the drag view, and initArea loads
 * the stored points into it, so the view must exist before initArea runs. saveArea checks the
 * drawn shape and writes its points back into the same AiFace, and clearArea empties it; both then
 * call updateData. updateData turns the object into XML and sends it either through NVRTransfer or
 * directly with CmdAi, depending on isTransfer. setBackResult hands the edited object back to the
 * caller.
 */
package com.velleno.p6slite.cctv.alarm.activity.area;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.ai.CmdAi;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.PolygonBean;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.ai.AiFace;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.polygon.Point;
import com.velleno.p6slite.view.polygon.PolygonDragView;

import java.util.ArrayList;
import java.util.List;

public class CCTVFaceSnapDetectionAreaActivity extends BaseCCTVAreaActivity {

    /**
     * Assigned only in getAreaView; initArea, clearArea and saveArea all use it.
     */
    private PolygonDragView polygonDragView;
    /**
     * Config shared by every step: saveArea and clearArea edit it in place, updateData serializes
     * it and setBackResult returns it. It is null when the intent has no "obj" extra, and then
     * loading and sending do nothing.
     */
    private AiFace mAiFace;
    protected int methodType;
    /**
     * True sends the config through NVRTransfer to a channel path; false sends it with CmdAi
     * straight to the device.
     */
    protected boolean isTransfer;

    @Override
    protected void initData() {
        setCommonTitle(getString(R.string.cctv_detect_area_setting));
        tvTips.setText(getString(R.string.cctv_operate_area_tip1));

        mAiFace = (AiFace) getIntent().getSerializableExtra("obj");
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        methodType = getIntent().getIntExtra("methodType", 0);
    }

    @Override
    protected void initArea() {
        if (mAiFace != null && mAiFace.Polygon.points != null) {
            // A list whose points all sit at or below zero is treated as no area, so the view
            // starts empty instead of drawing a collapsed shape at the origin; for example, three
            // points at (0,0) are skipped.
            if(!isNoPoint(mAiFace.Polygon)) {
                // The view takes PolygonConfig points, so only the coordinates are copied; ids are
                // rebuilt on save.
                List<PolygonConfig.PointBean> list = new ArrayList<>();
                for (PolygonBean.PointBean pointBean : mAiFace.Polygon.points) {
                    PolygonConfig.PointBean bean = new PolygonConfig.PointBean();
                    bean.PosX = pointBean.posX;
                    bean.PosY = pointBean.posY;
                    list.add(bean);
                }
                polygonDragView.initPoints(list);
            }
        }
    }

    @Override
    protected void clearArea() {
        // The cleared area is sent to the device at once, with a toast, rather than waiting for
        // the next save.
        polygonDragView.clear();
        if (mAiFace != null && mAiFace.Polygon.points != null) {
            mAiFace.Polygon.points = null;
        }
        updateData();
    }

    @Override
    protected void saveArea() {
        List<Point> points = polygonDragView.getAllPoint();
        // A null list from the view is reported with the overlap message, and nothing is saved.
        if (points == null) {
            showToast(R.string.area_overlap);
            return;
        }
        // Accepted sizes are 3 to 8, the same cap the view gets in getAreaView; 2 points or 9
        // points each stop here with their own toast.
        if (points.size() < 3) {
            showToast(R.string.zone_arming_point_suppor_3);
            return;
        }
        if (points.size() > 8) {
            showToast(R.string.zone_arming_point_suppor);
            return;
        }

        if (mAiFace != null && mAiFace.Polygon != null) {
            // Creates the list if the config had none; otherwise empties it so the new points
            // replace the old ones instead of joining them.
            if (mAiFace.Polygon.points == null) {
                mAiFace.Polygon.points = new ArrayList<>();
            } else {
                mAiFace.Polygon.points.clear();
            }
            for (int i = 0; i < points.size(); i++) {
                PolygonBean.PointBean pointBean = new PolygonBean.PointBean();
                // Casting drops the fraction, so a point at 120.8 is stored as 120.
                pointBean.posX = (int) points.get(i).getX();
                pointBean.posY = (int) points.get(i).getY();
                // Ids run from 0 in the order the view returns the points.
                pointBean.id = i;
                mAiFace.Polygon.points.add(pointBean);
            }
            // The request goes out only when both the config and its Polygon exist; otherwise the
            // drawn points are neither stored nor sent.
            updateData();
        }
    }

    @Override
    protected View getAreaView() {
        polygonDragView = new PolygonDragView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Caps how many points the user can place, matching the 8-point limit that saveArea
        // checks.
        polygonDragView.setMaxPoint(8);
        polygonDragView.setLayoutParams(params);
        return polygonDragView;
    }

    private void updateData() {
        // clearArea and saveArea both go through here, so user actions always show the result
        // toast.
        updateData(true);
    }

    /**
     * isShowToast only controls the toasts; the progress dialog is shown either way and is
     * dismissed in each callback.
     */
    private void updateData(boolean isShowToast) {
        if (mAiFace != null) {
            showCommonDialog();
            String xml=PutXMLString.getAiFaceDetectXml(mAiFace);
            LogUtils.e("TAG", xml+" ");
            // The transfer route returns early, so only one of the two requests is sent.
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/AI/FaceSnapshotCfg", xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent resultIntent) {
                        dismissCommonDialog();
                        if (isShowToast) {
                            ToastUtil.showToast(getString(R.string.ptz_set_success));
                        }
                    }

                    @Override
                    public void onTransferFailed(int errorCode) {
                        dismissCommonDialog();
                        // Error code -1001 is shown as a timeout; any other code is shown as a
                        // plain failure.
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
                return;
            }
            // The direct command takes no channel, unlike the transfer route.
            new CmdAi(mCmdManager).putAiFaceDetectCfg(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onTimeOut() {
                    // Runs the base timeout handling first, then closes the dialog.
                    super.onTimeOut();
                    dismissCommonDialog();
                    if (isShowToast) {
                        ToastUtil.showToast(getString(R.string.request_timeout));
                    }
                }

                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                    dismissCommonDialog();
                    if (isShowToast) {
                        ToastUtil.showToast(getString(R.string.ptz_set_success));
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                    super.onSaveFailure(responsestatus, intent);
                    dismissCommonDialog();
                    if (isShowToast) {
                        ToastUtil.showToast(getString(R.string.ptz_set_failed));
                    }
                }
            });
        }
    }

    /**
     * Returns false as soon as one point has a positive x or y. An empty list, or points such as
     * (0,0) and (-1,0), gives true.
     */
    private boolean isNoPoint(PolygonBean polygon) {
        for(PolygonBean.PointBean pointBean: polygon.points) {
            if(pointBean.posX > 0 || pointBean.posY > 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void setBackResult() {
        // Returns the edited config under the same "obj" key it was read from.
        Intent intent = new Intent();
        intent.putExtra("obj", mAiFace);
        setResult(RESULT_OK, intent);
    }
}
