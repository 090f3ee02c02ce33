/*
 * Shows a pan-tilt-zoom control panel with a direction rocker, press buttons for zoom and focus,
 * and rows that open preset point or scene memory, digital zoom and "more" sub-windows. setData
 * reads the flags of a PTZBean to choose which rows and buttons are visible, and passes any other
 * bean type to the zoom sub-window once one has been opened. Presses on zoom and focus go to the
 * PTZListener given to setPtzListener, while the close button and the entry rows go through the
 * inherited listener. Every click builds a fresh sub-window with the same parent view and
 * listener, and onDestroy closes the latest of each kind.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.LiveOrBackActivity;
import com.velleno.p6slite.model.ptz.BasePTZBean;
import com.velleno.p6slite.model.ptz.PTZBean;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.RockerView;

//有焦距 有变倍 模式   云台 按钮控制模式
public class PTZPopupWindow extends BasePTZPopupWindow implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private LiveOrBackActivity.PTZListener ptzListener;
    /**
     * Starts as an empty bean, so getPtzBean, showPTZPresetPoint and the sub-window builders have
     * a non-null bean before the first setData call.
     */
    private PTZBean ptzBean = new PTZBean();
    private ImageView imgBack;
    private LinearLayout layout_ptz_preset_point;
    private LinearLayout layout_ptz_electronic_zoom;
    private LinearLayout layout_ptz_more;
    private LinearLayout layout_ptz_operate;
    private LinearLayout layout_ptz_operate_focus;
    private LinearLayout linear_control;
    private RockerView iv_rocker;
    private ImageView iv_plus;
    private ImageView iv_reduce;
    private ImageView iv_plus_foucus;
    private ImageView iv_reduce_focus;
    private ImageView img_preset;
    private TextView tv_preset;
    /**
     * Only the latest instance of each sub-window is kept; opening one again replaces the
     * reference, so onDestroy and setData reach just the most recent one.
     */
    private PTZMorePopupWindow ptzMorePopupWindow;
    private PresetPointPopupWindow presetPointPopupWindow;
    private PTZZoomPopupWindow ptzZoomPopupWindow;
    private View rlPtzZoom;
    private View rlPtzFocus;
    private TextView tvPtzZoomIn;
    private TextView tvPtzZoomOut;
    private TextView tvPtzFocusFar;
    private TextView tvPtzFocusNear;

    private View mPresetPointParentView;
    private PtzSceneMemoryPopupWindow ptzSceneMemoryPopupWindow;

    public PTZPopupWindow(Context context, View parentView) {
        super(context, parentView);
    }

    @Override
    protected void initView(View v) {
        imgBack = (ImageView) v.findViewById(R.id.iv_nvr_ptz_close);
        linear_control = (LinearLayout) v.findViewById(R.id.linear_control);
        this.iv_plus = (ImageView) v.findViewById(R.id.iv_plus);
        this.iv_reduce = (ImageView) v.findViewById(R.id.iv_reduce);
        this.iv_plus_foucus = (ImageView) v.findViewById(R.id.iv_plus_foucus);
        this.iv_reduce_focus = (ImageView) v.findViewById(R.id.iv_reduce_focus);
        this.layout_ptz_preset_point = (LinearLayout) v.findViewById(R.id.layout_ptz_preset_point);
        this.layout_ptz_electronic_zoom = (LinearLayout) v.findViewById(R.id.layout_ptz_electronic_zoom);
        this.layout_ptz_more = (LinearLayout) v.findViewById(R.id.layout_ptz_more);
        this.layout_ptz_operate = (LinearLayout) v.findViewById(R.id.layout_ptz_operate);
        this.layout_ptz_operate_focus = (LinearLayout) v.findViewById(R.id.layout_ptz_operate_focus);
        this.iv_rocker = (RockerView) v.findViewById(R.id.iv_rocker);
        this.img_preset = (ImageView) v.findViewById(R.id.img_preset);
        this.tv_preset = (TextView) v.findViewById(R.id.tv_preset);
        rlPtzZoom = v.findViewById(R.id.rl_ptz_zoom);
        rlPtzFocus = v.findViewById(R.id.rl_ptz_focus);
        tvPtzZoomIn = v.findViewById(R.id.tv_zoom_in);
        tvPtzZoomOut = v.findViewById(R.id.tv_zoom_out);
        tvPtzFocusFar = v.findViewById(R.id.tv_focus_far);
        tvPtzFocusNear = v.findViewById(R.id.tv_focus_near);
    }

    public PTZBean getPtzBean() {
        return ptzBean;
    }

    @Override
    protected void initListener() {
        imgBack.setOnClickListener(this);
        layout_ptz_preset_point.setOnClickListener(this);
        layout_ptz_electronic_zoom.setOnClickListener(this);
        layout_ptz_more.setOnClickListener(this);
    }

    /**
     * Skips the call when the rocker view has not been found yet, instead of throwing.
     */
    public void setRockerViewCentre(Bitmap drawable) {
        if (iv_rocker != null) {
            iv_rocker.setCenterView(drawable);
        }
    }

    /**
     * The listener becomes the touch handler of all eight zoom and focus buttons, both the image
     * buttons and the text buttons, so press and release events for zoom and focus reach it
     * directly rather than this window's onClick. The buttons come from initView, so that must
     * have run first.
     */
    public void setPtzListener(LiveOrBackActivity.PTZListener listener) {
        this.ptzListener = listener;
        iv_plus.setOnTouchListener(ptzListener);
        iv_plus_foucus.setOnTouchListener(ptzListener);
        iv_reduce.setOnTouchListener(ptzListener);
        iv_reduce_focus.setOnTouchListener(ptzListener);
        tvPtzZoomIn.setOnTouchListener(ptzListener);
        tvPtzZoomOut.setOnTouchListener(ptzListener);
        tvPtzFocusFar.setOnTouchListener(ptzListener);
        tvPtzFocusNear.setOnTouchListener(ptzListener);
    }

    /**
     * Only a PTZBean replaces the stored bean and updates the layout; any other type skips all of
     * the visibility work below.
     */
    @Override
    public void setData(BasePTZBean basePTZBean) {
        if (basePTZBean instanceof PTZBean) {
            this.ptzBean = (PTZBean) basePTZBean;
            // The more row appears when any one of the cruise, watch or more-preset flags is set,
            // and is hidden only when all three are false.
            if (ptzBean.isShowPtzCruise() || ptzBean.isShowPtzWatch() || ptzBean.isShowMorePreset()) {//更多
                layout_ptz_more.setVisibility(View.VISIBLE);
            } else {
                layout_ptz_more.setVisibility(View.GONE);
            }
            if (ptzBean.isShowPtzAuto()) {//预置点
                layout_ptz_preset_point.setVisibility(View.VISIBLE);
            } else {
                layout_ptz_preset_point.setVisibility(View.GONE);
            }
            boolean isShowPtzZoom = ptzBean.isShowPtzZoom();
            boolean isShowPtzFocus = ptzBean.isShowPtzFocus();
            // Both operate rows are made visible first; the branches below then pick which zoom
            // and focus controls inside them show.
            UIUtils.setVisibility(layout_ptz_operate, true);
            UIUtils.setVisibility(layout_ptz_operate_focus, true);
            // With both flags set, the two grouped layouts show. With one flag set, both groups
            // are hidden and only the matching text button pair shows: for example, focus true and
            // zoom false leaves just near and far visible. With neither flag set, the groups are
            // hidden and the text buttons keep whatever visibility they had before.
            if(isShowPtzFocus && isShowPtzZoom){
                UIUtils.setVisibility(rlPtzZoom, true);
                UIUtils.setVisibility(rlPtzFocus, true);
            }else if(isShowPtzFocus){
                // 隐藏zoom按钮，展示focus按钮
                UIUtils.setVisibility(rlPtzZoom, false);
                UIUtils.setVisibility(rlPtzFocus, false);
                UIUtils.setVisibility(tvPtzZoomIn, false);
                UIUtils.setVisibility(tvPtzZoomOut, false);
                UIUtils.setVisibility(tvPtzFocusNear, true);
                UIUtils.setVisibility(tvPtzFocusFar, true);
            }else if(isShowPtzZoom) {
                // 隐藏focus按钮，展示zoom按钮
                UIUtils.setVisibility(rlPtzZoom, false);
                UIUtils.setVisibility(rlPtzFocus, false);
                UIUtils.setVisibility(tvPtzFocusFar, false);
                UIUtils.setVisibility(tvPtzFocusNear, false);
                UIUtils.setVisibility(tvPtzZoomIn, true);
                UIUtils.setVisibility(tvPtzZoomOut, true);
            }else{
                UIUtils.setVisibility(rlPtzZoom, false);
                UIUtils.setVisibility(rlPtzFocus, false);
            }
            // The preset row's icon and label follow the same scene-memory flag that
            // showPTZPresetPoint uses to choose which window to open.
            if (!ptzBean.isShowPtzSceneMemory()) {
                img_preset.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ptz_preset_point));
                tv_preset.setText(mContext.getResources().getString(R.string.live_ptz_goto));
            } else {
                img_preset.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_preset));
                tv_preset.setText(mContext.getResources().getString(R.string.title_scene_memory));
            }
            layout_ptz_electronic_zoom.setVisibility(ptzBean.isShowDigitZoom()?View.VISIBLE:View.GONE);
            if(ptzBean.isShowPtzControl()){
                linear_control.setVisibility(View.VISIBLE);
            }else{
                linear_control.setVisibility(View.GONE);
            }
        } else {
            // Non-PTZBean data goes to the zoom window, whose setData shows the bean's message; if
            // that window was never opened, the data is dropped.
            if (ptzZoomPopupWindow != null) {
                ptzZoomPopupWindow.setData(basePTZBean);
            }
        }
    }

    public void setPresetPointParentView(View presetPointParentView) {
        mPresetPointParentView = presetPointParentView;
    }

    /**
     * Callbacks fire only on direction state changes, using four directions rotated by 45 degrees;
     * the rocker view comes from initView, so this must not be called before it.
     */
    public void setRockerListener(RockerView.OnShakeListener onShakeListener) {
        iv_rocker.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        iv_rocker.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, onShakeListener);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are ignored before any id is examined.
        if (DoubleClickAble.isPlayDoubleClick()) {
            return;
        }
        int id = v.getId();
        switch (id) {
            // Close is not handled here; the listener receives this window and the view and
            // decides what to do.
            case R.id.iv_nvr_ptz_close://关闭
                if (listener != null) {
                    listener.onClick(this, v);
                }
                break;
            case R.id.iv_plus:
            case R.id.iv_plus_foucus:
            case R.id.iv_reduce:
            case R.id.iv_reduce_focus:
            case R.id.tv_zoom_in:
            case R.id.tv_zoom_out:
            case R.id.tv_focus_far:
            case R.id.tv_focus_near:
                if (listener != null) {
                    listener.onClick(this, v);
                }
                break;
            // These rows open sub-windows instead of notifying the listener.
            case R.id.layout_ptz_preset_point://预置点
                showPTZPresetPoint();
                break;
            case R.id.layout_ptz_electronic_zoom://电子放大
                showPTZElectronicZoom();
                break;
            case R.id.layout_ptz_more://更多
                showPTZMore();
                break;

        }
    }

    public void showPTZPresetPoint() {
        // A new window is built on each call and gets this window's listener, so its events reach
        // the same handler; the scene-memory flag decides which kind opens.
        if (!ptzBean.isShowPtzSceneMemory()) {
            presetPointPopupWindow = new PresetPointPopupWindow(mContext, mParentView);
            presetPointPopupWindow.setListener(listener);
            presetPointPopupWindow.show();
        } else {
            ptzSceneMemoryPopupWindow = new PtzSceneMemoryPopupWindow(mContext, mParentView);
            ptzSceneMemoryPopupWindow.setListener(listener);
            ptzSceneMemoryPopupWindow.show();
        }
    }

    private void showPTZElectronicZoom() {
        // The current bean is passed in so the zoom window's label starts with the bean's message.
        ptzZoomPopupWindow = new PTZZoomPopupWindow(mContext, mParentView);
        ptzZoomPopupWindow.setData(ptzBean);
        ptzZoomPopupWindow.setListener(listener);
        ptzZoomPopupWindow.show();
    }

    private void showPTZMore() {
        ptzMorePopupWindow = new PTZMorePopupWindow(mContext, mParentView, ptzBean);
        ptzMorePopupWindow.setListener(listener);
        ptzMorePopupWindow.show();
    }

    /**
     * Long presses and touches are passed to the listener along with this window; without a
     * listener, false is returned so the view falls back to its default handling.
     */
    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            return listener.onLongClick(this, v);
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (listener != null) {
            return listener.onTouch(this, v, event);
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ptz;
    }

    /**
     * The more window gets a full onDestroy, while the others are only dismissed; the base class
     * cleanup runs last, after the children.
     */
    @Override
    public void onDestroy() {
        if (ptzMorePopupWindow != null) {
            ptzMorePopupWindow.onDestroy();
        }
        if (ptzSceneMemoryPopupWindow != null) {
            ptzSceneMemoryPopupWindow.dismiss();
        }
        if (presetPointPopupWindow != null) {
            presetPointPopupWindow.dismiss();
        }
        if (ptzZoomPopupWindow != null) {
            ptzZoomPopupWindow.dismiss();
        }
        super.onDestroy();
    }
}
