/*
 * Shows a pan-tilt control popup holding two rocker views, only one of them visible. Both report
 * direction changes to the same shake listener, in four-direction, state-change mode. The only-pan
 * flag read in initData decides which rocker shows. Showing and dismissing the popup are reported
 * to an optional listener.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.view.RockerView;

public class LinkPtzPopupWindow extends BasePopupWindow {

    public interface OnLinkPtzPopupWindowListener {
        void onShow();

        void onDismiss();
    }

    /**
     * Read only in initData, so setOnlyPan must be called before that to choose the left-right
     * rocker.
     */
    private boolean isOnlyPan = false;

    private RockerView.OnShakeListener onShakeListener;
    private RockerView rockerView;
    private RockerView leftRightRockerView;
    private ImageView iv_nvr_ptz_close;

    private OnLinkPtzPopupWindowListener listener;

    public LinkPtzPopupWindow(Context context, View anchor) {
        super(context, anchor);
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);

        rockerView = findViewById(R.id.iv_rocker);
        iv_nvr_ptz_close = findViewById(R.id.iv_nvr_ptz_close);
        leftRightRockerView = findViewById(R.id.iv_left_right_rocker);
        if (isOnlyPan) {
            rockerView.setVisibility(View.GONE);
            leftRightRockerView.setVisibility(View.VISIBLE);
        } else {
            rockerView.setVisibility(View.VISIBLE);
            leftRightRockerView.setVisibility(View.GONE);
        }


        // Both rockers get the same mode and listener, so either one can be the visible one
        // without further wiring.
        rockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        // The shake listener is read when initData runs, so setOnShakeListener must come first for
        // the rockers to report.
        rockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, onShakeListener);
        leftRightRockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        leftRightRockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, onShakeListener);

        iv_nvr_ptz_close.setOnClickListener(v -> {
            dismissPopupWindow();
            if (listener != null) {
                listener.onDismiss();
            }
        });

    }

    @Override
    public void show() {
        super.show();
        if (listener != null) {
            listener.onShow();
        }
    }

    @Override
    public void dismissPopupWindow() {
        super.dismissPopupWindow();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void setOnlyPan(boolean onlyPan) {
        isOnlyPan = onlyPan;
    }

    public void setOnShakeListener(RockerView.OnShakeListener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }

    public void setListener(OnLinkPtzPopupWindowListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_link_ptz;
    }
}
