/*
 * Turns taps and drawn rectangles on an overlay view into 3D PTZ positioning requests for the
 * device. initData registers a listener on the overlay. Each tap or finished rectangle is wrapped
 * in a Position3DBean, turned into an XML request and sent through CmdPtz3D for the current device
 * id, and the result is shown as a toast. click toggles the overlay together with its function-bar
 * item, and reset forces both off. initView must run before initData, because the listener is
 * attached to the view looked up there.
 */
package com.velleno.p6slite.live.cctv.controller;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdPtz3D;
import com.velleno.p6slite.live.cctv.model.Position3DBean;
import com.velleno.p6slite.live.cctv.view.ClickDragView;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;

/**
 * P6s CCTV Position3D
 */
public class CCTVLivePosition3D extends BaseLiveController {

    private ClickDragView position3DView;
    /**
     * Drives both the overlay's visibility and the selected state of the function-bar item. click
     * flips it and reset clears it.
     */
    private boolean isShow = false;

    protected LiveFunc mLiveFunc;
    protected CmdPtz3D mCmdPtz3D;

    public CCTVLivePosition3D(View rootView, LiveFunc liveFunc) {
        super(rootView);
        this.mLiveFunc = liveFunc;
        mCmdPtz3D = new CmdPtz3D(mCmdManager);
    }

    @Override
    protected void initView() {
        super.initView();
        position3DView = findViewById(R.id.position_3d_view);
    }

    @Override
    protected void initData() {
        super.initData();
        position3DView.setOnAreaInteractionListener(new ClickDragView.OnAreaInteractionListener() {
            @Override
            public void onRectCreated(boolean contain, Rect rect) {
                Position3DBean position3DBean = new Position3DBean();
                // Rectangle operator code is 1 when contain is true and 2 otherwise. A single tap
                // uses 0 instead (see onPointClicked).
                position3DBean.Operator = contain ? 1 : 2;
                position3DBean.rect = rect;
                sendPosition3D(position3DBean);
            }

            @Override
            public void onPointClicked(Point point) {
                LogUtils.e("TAG", " onPointClicked");
                Position3DBean position3DBean = new Position3DBean();
                position3DBean.Operator = 0;
                position3DBean.parsePoint(point);
                sendPosition3D(position3DBean);
            }

            // Intermediate drag updates are ignored, so only a finished rectangle or a tap sends a
            // request.
            @Override
            public void onRectDragging(RectF rect) {

            }
        });
    }

    private void sendPosition3D(Position3DBean position3DBean) {
        String request = PutXMLString.getPosition3DRequest(position3DBean);
        LogUtils.e("TAG", "sendPosition3d  " + request);
        // Success and failure only show a toast. A timeout just defers to the base callback and
        // shows nothing extra.
        mCmdPtz3D.setPtz3D(mDid, request, new CmdSaveCallback() {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS baseResult, Intent intent) {
                CCTVLivePosition3D.this.showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS baseResult, Intent intent) {
                super.onSaveFailure(baseResult, intent);
                CCTVLivePosition3D.this.showToast(R.string.ptz_set_failed);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    public void click() {
        isShow = !isShow;
        // setZoomOut is called on every toggle, whether the overlay is being shown or hidden.
        mMonitor.setZoomOut();
        showPosition3D(isShow);
        UIUtils.setVisibility(position3DView, isShow);
    }

    public void reset() {
        isShow = false;
        showPosition3D(false);
        UIUtils.setVisibility(position3DView, isShow);
    }

    protected void showPosition3D(boolean show) {
        // "tag_ptz_3d" is the function-bar item whose selected state mirrors the overlay.
        mLiveFunc.setItemSel("tag_ptz_3d", show);
    }
}
