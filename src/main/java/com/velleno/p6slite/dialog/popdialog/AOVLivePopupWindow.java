/*
 * Popup with a continue button, a cancel button and a tip text that passes button taps to an
 * AOVLivePopListener given at construction. The layout can be swapped per instance. initData hides
 * the base title, binds the three views and wires the clicks, and it must have run before
 * setPlayString or setTipString is used.
 */
package com.velleno.p6slite.dialog.popdialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.popupwindow.BasePopupWindow;

public class AOVLivePopupWindow extends BasePopupWindow {

    private TextView tvPlay;
    private TextView tvExit;
    private TextView tvTip;
    private AOVLivePopListener mListener;
    private int layoutId;

    public AOVLivePopupWindow(Context context, View parent, AOVLivePopListener listener) {
        super(context, parent);
        mListener = listener;
    }

    public AOVLivePopupWindow(Context context, View parent, int layoutId, AOVLivePopListener listener) {
        super(context, parent);
        mListener = listener;
        this.layoutId = layoutId;
    }

    @Override
    protected int getLayoutId() {
        // A layoutId of zero selects popup_aov_live. The three-argument constructor leaves the
        // field at that default.
        return layoutId != 0 ? layoutId : R.layout.popup_aov_live;
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);
        tvPlay = (TextView) findViewById(R.id.aov_live_continue);
        tvExit = (TextView) findViewById(R.id.aov_live_cancel);
        tvTip = (TextView) findViewById(R.id.aov_live_tip);
        tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener leaves both buttons doing nothing.
                if (mListener != null) {
                    mListener.onPlay();
                }
            }
        });
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onExit();
                }
            }
        });
    }

    /**
     * Throws if called before initData, because tvPlay is still null until then.
     */
    public void setPlayString(String str){
        tvPlay.setText(str);
    }

    public void setTipString(String str){
        tvTip.setText(str);
    }

    public interface AOVLivePopListener {
        void onPlay();
        void onExit();
    }
}
