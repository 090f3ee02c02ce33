/*
 * Lets the user tap a point or draw a rectangle over the second live monitor and sends it to the
 * device as a 3D PTZ positioning request. initView adds a hidden ClickDragView over that monitor,
 * and initData hooks the view's listener, so initData depends on the view created in initView.
 * Each click or finished rectangle becomes a Position3DBean that sendPosition3D turns into an XML
 * body for CmdPtz3D. click toggles the overlay together with the "tag_ptz_3d" toolbar item, and
 * reset forces both off.
 */
package com.velleno.p6slite.live.h82;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdPtz3D;
import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.BaseAiotLiveController;
import com.velleno.p6slite.live.cctv.model.Position3DBean;
import com.velleno.p6slite.live.cctv.view.ClickDragView;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;

public class H82LivePosition3D extends BaseAiotLiveController {
    private ClickDragView mPosition3DView;
    /**
     * Overlay state: click flips it and reset clears it. The same value drives both the overlay's
     * visibility and the toolbar selection.
     */
    private boolean isShow = false;
    private AiotLiveController mLiveFunc;
    private CmdPtz3D mCmdPtz3D;

    public H82LivePosition3D(View rootView, AiotLiveController liveFunc) {
        super(rootView);
        mLiveFunc = liveFunc;
        // One command object is built per controller and reused for every request sent by
        // sendPosition3D.
        mCmdPtz3D = new CmdPtz3D(mCmdManager);
    }

    @Override
    protected void initView() {
        super.initView();
        mPosition3DView = new ClickDragView(mContext);
        // The overlay sits only on the monitor stored under key 1, so gestures are captured over
        // that view alone. It stays hidden until click shows it.
        mMonitorView.getRealMonitorMap().get(1).addView(mPosition3DView);
        mPosition3DView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        mPosition3DView.setOnAreaInteractionListener(new ClickDragView.OnAreaInteractionListener() {
            @Override
            public void onPointClicked(Point point) {
                LogUtils.e("TAG", " onPointClicked");
                Position3DBean position3DBean = new Position3DBean();
                // Operator 0 marks a single-point request. parsePoint fills the bean's position
                // from the tapped point.
                position3DBean.Operator = 0;
                position3DBean.parsePoint(point);
                sendPosition3D(position3DBean);
            }

            @Override
            public void onRectCreated(boolean isRight, Rect rect) {
                Position3DBean position3DBean = new Position3DBean();
                // Operator tells the two rectangle kinds apart: isRight true sends 1 and false
                // sends 2. For example, a rectangle reported with isRight=false goes out with
                // Operator 2.
                position3DBean.Operator = isRight ? 1 : 2;
                position3DBean.rect = rect;
                sendPosition3D(position3DBean);
            }

            // Live drag updates are ignored; only the finished rectangle from onRectCreated is
            // sent.
            @Override
            public void onRectDragging(RectF rect) {

            }
        });
    }


    private void sendPosition3D(Position3DBean position3DBean) {
        String requestBody = PutXMLString.getPosition3DRequest(position3DBean);
        LogUtils.e("TAG", "sendPosition3d  " + requestBody);
        // The outcome is only reported by toast, and overlay and toolbar state stay as they were
        // either way.
        mCmdPtz3D.setH82Ptz3D(mDid, requestBody, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent paramData) {
                showToast(R.string.ptz_set_success);
            }
            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent paramData) {
                super.onSaveFailure(responseStatus, paramData);
                showToast(R.string.ptz_set_failed);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    public void click() {
        isShow = !isShow;
        // Both monitors (keys 0 and 1) are zoomed out on every toggle, whether the overlay is
        // being shown or hidden.
        mMonitorView.getRealMonitorMap().get(0).getMonitor().setZoomOut();
        mMonitorView.getRealMonitorMap().get(1).getMonitor().setZoomOut();
        showPosition3D(isShow);
        UIUtils.setVisibility(mPosition3DView, isShow);
    }

    /**
     * Unlike click, reset leaves zoom untouched and always ends hidden and unselected, whatever
     * the previous state was.
     */
    public void reset(){
        isShow=false;
        showPosition3D(isShow);
        UIUtils.setVisibility(mPosition3DView, isShow);
    }

    protected void showPosition3D(boolean isCenter) {
        mLiveFunc.setItemSel("tag_ptz_3d", isCenter);
    }


}
