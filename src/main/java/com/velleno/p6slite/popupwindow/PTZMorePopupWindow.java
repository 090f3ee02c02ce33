/*
 * Offers extra PTZ controls: start and stop buttons for watch and cruise, a back button, and a row
 * that opens a further preset window. The constructor hides each row that the PTZBean marks as not
 * shown. The four start and stop clicks are forwarded to the inherited listener together with this
 * window and the clicked view. The nested preset window receives the same listener.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ptz.BasePTZBean;
import com.velleno.p6slite.model.ptz.PTZBean;

public class PTZMorePopupWindow extends BasePTZPopupWindow implements View.OnClickListener {
    private TextView tv_watch_start;
    private TextView tv_watch_stop;
    private LinearLayout layout_back;
    private PTZMorePresetPopupWindow popupWindow;
    private TextView tv_cruise_start;
    private TextView tv_cruise_stop;
    private LinearLayout rl_watch;
    private LinearLayout rl_cruise;
    private LinearLayout rl_preset;

    public PTZMorePopupWindow(Context context, View parentView, PTZBean ptzBean) {
        super(context, parentView);
        // The row fields are read right after super returns, so initView must already have set
        // them. ptzBean must be non-null.
        if(!ptzBean.isShowPtzWatch()) {
            rl_watch.setVisibility(View.GONE);
        }
        if(!ptzBean.isShowPtzCruise()) {
            rl_cruise.setVisibility(View.GONE);
        }
        if(!ptzBean.isShowMorePreset()) {
            rl_preset.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView(View view) {
        tv_watch_start = (TextView) view.findViewById(R.id.tv_watch_start);
        tv_watch_stop = (TextView) view.findViewById(R.id.tv_watch_stop);
        tv_cruise_start = (TextView) view.findViewById(R.id.tv_cruise_start);
        tv_cruise_stop = (TextView) view.findViewById(R.id.tv_cruise_stop);
        layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
        rl_watch = (LinearLayout) view.findViewById(R.id.rl_watch);
        rl_cruise = (LinearLayout) view.findViewById(R.id.rl_cruise);
        rl_preset = (LinearLayout) view.findViewById(R.id.rl_preset);
    }

    @Override
    protected void initListener() {
        layout_back.setOnClickListener(this);
        tv_watch_start.setOnClickListener(this);
        tv_watch_stop.setOnClickListener(this);
        tv_cruise_start.setOnClickListener(this);
        tv_cruise_stop.setOnClickListener(this);
        rl_preset.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One handler serves every registered view and dispatches on the view id. The listener
        // tells the four buttons apart by the view it is given.
        switch (view.getId()) {
            case R.id.layout_back:
                dismiss();
                break;
            case R.id.tv_watch_start:
            case R.id.tv_watch_stop:
            case R.id.tv_cruise_start:
            case R.id.tv_cruise_stop:
                if (listener != null) {
                    listener.onClick(PTZMorePopupWindow.this, view);
                }
                break;
            case R.id.rl_preset://更多预置点
                showMorePreset();
                break;
        }
    }

    //显示更多预置点
    private void showMorePreset() {
        // Each call creates a new window that shares this window's parent view and listener and
        // replaces the stored reference, so onDestroy reaches only the latest one.
        popupWindow = new PTZMorePresetPopupWindow(mContext, mParentView);
        popupWindow.setListener(listener);
        popupWindow.show();
    }

    @Override
    public void onDestroy() {
        // The nested window is destroyed first, if one was opened, and then the base cleanup runs.
        if (popupWindow != null) {
            popupWindow.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ptz_more;
    }

    @Override
    public void setData(BasePTZBean bean) {

    }
}
