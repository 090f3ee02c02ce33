/*
 * Edits the polygon for fire detection on one channel and sends it to the device. initData reads
 * the FireDetectInfo from the "fire" extra, along with the channel and the route flag. getAreaView
 * creates the drag view that initArea then fills from the stored points. saveArea checks the drawn
 * shape, writes it into the same FireDetectInfo and calls updateData, and clearArea empties the
 * area and calls updateData too. updateData serializes the object to XML and sends it either
 * through NVRTransfer or with CmdFireDetectCfgInfo, and setBackResult returns the edited object.
 */
package com.velleno.p6slite.cctv.alarm.activity.area;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdFireDetectCfgInfo;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.FireDetectInfo;
import com.velleno.p6slite.model.PolygonBean;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.polygon.Point;
import com.velleno.p6slite.view.polygon.PolygonDragView;

import java.util.ArrayList;
import java.util.List;

public class CCTVFireDetectionAreaActivity extends BaseCCTVAreaActivity {
    /**
     * Assigned in getAreaView; the other area methods need it set first.
     */
    private PolygonDragView polygonDragView;
    /**
     * Fire config, edited in place and returned. It is null if the "fire" extra is missing, which
     * turns loading and sending into no-ops.
     */
    private FireDetectInfo mFire;
    protected int methodType;
    protected boolean isTransfer;
    @Override
    protected void initData() {
        setCommonTitle(getString(R.string.cctv_detect_area_setting));
        tvTips.setText(getString(R.string.cctv_operate_area_tip1));

        mFire = (FireDetectInfo) getIntent().getSerializableExtra("fire");
        // Overrides the inherited channel and defaults to 1 when the extra is absent; only the
        // transfer route sends it.
        mChannel = getIntent().getIntExtra("channel", 1);
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);
    }

    @Override
    protected void initArea() {
        if (mFire != null && mFire.polygon.points != null) {
            // Points that all sit at or below zero mean there is no saved area, so the view is
            // left empty; for example, a stored (0,0),(0,0),(0,0).
            if(!isNoPoint(mFire.polygon)) {
                List<PolygonConfig.PointBean> list = new ArrayList<>();
                // Copies the coordinates into the view's point type; ids are not kept.
                for (PolygonBean.PointBean pointBean : mFire.polygon.points) {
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
        // The clear is sent to the device straight away instead of waiting for a save.
        polygonDragView.clear();
        // The polygon is checked here before its list is dropped.
        if (mFire != null && mFire.polygon != null) {
            mFire.polygon.points = null;
        }
        updateData();
    }

    @Override
    protected void saveArea() {
        List<Point> points = polygonDragView.getAllPoint();
        // A null list from the view is shown as the overlap message.
        if (points == null) {
            showToast(R.string.area_overlap);
            return;
        }
        // Only 3 to 8 points pass; for example, 2 points stop here with the minimum-count toast.
        if (points.size() < 3) {
            showToast(R.string.zone_arming_point_suppor_3);
            return;
        }
        if (points.size() > 8) {
            showToast(R.string.zone_arming_point_suppor);
            return;
        }
        if (mFire != null && mFire.polygon != null) {
            // Creates or empties the list so the new points replace the old ones.
            if (mFire.polygon.points == null) {
                mFire.polygon.points = new ArrayList<>();
            } else {
                mFire.polygon.points.clear();
            }
            for (int i = 0; i < points.size(); i++) {
                PolygonBean.PointBean pointBean = new PolygonBean.PointBean();
                // Fractions are dropped, so 45.9 becomes 45.
                pointBean.posX = (int) points.get(i).getX();
                pointBean.posY = (int) points.get(i).getY();
                // Ids follow the view's point order, starting from 0.
                pointBean.id = i;
                mFire.polygon.points.add(pointBean);
            }
            updateData();
        }
    }

    @Override
    protected View getAreaView() {
        polygonDragView = new PolygonDragView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The same 8-point cap that saveArea checks.
        polygonDragView.setMaxPoint(8);
        polygonDragView.setLayoutParams(params);
        return polygonDragView;
    }

    private void updateData() {
        // User actions always report their result with a toast.
        updateData(true);
    }

    private void updateData(boolean isShowToast) {
        if (mFire != null) {
            // The dialog stays up until one of the callbacks dismisses it.
            showCommonDialog();
            String xml=PutXMLString.getFireDetectXml(mFire);
            LogUtils.e("TAG", xml+" ");
            if (isTransfer) {
                // Sent for this channel under the fire-detection path; the method returns right
                // after, so the direct command is skipped.
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/FireDetectCfgInfo", xml, new TransferPutCallback(mCmdHandler) {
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
                        // With toasts on, -1001 shows the timeout text and any other code shows
                        // the failure text.
                        if (isShowToast) {
                            if (errorCode == -1001) {
                                ToastUtil.showToast(getString(R.string.request_timeout));
                            } else {
                                ToastUtil.showToast(getString(R.string.ptz_set_failed));
                            }
                        }
                    }
                });
                return;
            }
            // Direct route to the device; no channel is passed.
            new CmdFireDetectCfgInfo(mCmdManager).setFireDetectCfgInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                    super.onTimeOut();
                    dismissCommonDialog();
                    if (isShowToast) {
                        ToastUtil.showToast(getString(R.string.ptz_set_success));
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                    dismissCommonDialog();
                    if (isShowToast) {
                        ToastUtil.showToast(getString(R.string.ptz_set_failed));
                    }
                }
            });
        }
    }

    /**
     * True when no point has a positive x or y, which includes an empty list; a single point at
     * (3,0) makes it false.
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
        Intent intent = new Intent();
        // The edited object goes back under "obj", not under the "fire" key it arrived with.
        intent.putExtra("obj", mFire);
        setResult(RESULT_OK, intent);
    }
}
