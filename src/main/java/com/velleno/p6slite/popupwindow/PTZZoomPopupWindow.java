/*
 * Shows a digital zoom panel with a back button, plus and minus buttons and a text label. Clicks,
 * long presses and touches on plus and minus are passed to the inherited listener together with
 * this window. Back dismisses the window and then calls onShowPopupWindow with null. setData
 * writes the bean's message into the label.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ptz.BasePTZBean;

public class PTZZoomPopupWindow extends BasePTZPopupWindow implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private RelativeLayout img_back;
    private ImageView img_zoom_plus;
    private ImageView img_zoom_reduce;
    private TextView tv_zoom;

    public PTZZoomPopupWindow(Context context, View parentView) {
        super(context, parentView);
    }

    @Override
    protected void initView(View v) {
        img_back = v.findViewById(R.id.img_back);
        img_zoom_plus = v.findViewById(R.id.img_zoom_plus);
        img_zoom_reduce = v.findViewById(R.id.img_zoom_reduce);
        tv_zoom = v.findViewById(R.id.tv_zoom);
    }

    /**
     * Plus and minus get long-click and touch handlers as well as click handlers, so a held press
     * also reaches the listener, not just a tap.
     */
    @Override
    protected void initListener() {
        img_back.setOnClickListener(this);
        img_zoom_plus.setOnClickListener(this);
        img_zoom_reduce.setOnClickListener(this);
        img_zoom_plus.setOnLongClickListener(this);
        img_zoom_plus.setOnTouchListener(this);
        img_zoom_reduce.setOnLongClickListener(this);
        img_zoom_reduce.setOnTouchListener(this);
    }

    /**
     * The guards let setData be called before the label exists or with a null bean without
     * throwing; nothing changes in either case.
     */
    @Override
    public void setData(BasePTZBean basePTZBean) {
        if (tv_zoom != null && basePTZBean != null) {
            tv_zoom.setText(basePTZBean.getMsg());
        }
    }

    /**
     * Back dismisses first and then notifies the listener; without a listener, the window still
     * closes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                dismiss();
                if (listener != null) {
                    listener.onShowPopupWindow(null);
                }
                break;
            case R.id.img_zoom_plus:
            case R.id.img_zoom_reduce:
                if (listener != null) {
                    listener.onClick(this, v);
                }
                break;
        }
    }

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
        return R.layout.dialog_ptz_zoom;
    }
}
