/*
 * Portrait playback view for this device type that hides the help layout and turns the
 * playback-mode row into a selector. Tapping the row opens a SelectPopupWindow listing the
 * intelligent, normal and event modes; the chosen position becomes curMode, the label is refreshed
 * and the new mode is passed to callback.changePlaybackMode.
 */
package com.velleno.p6slite.activity.dual.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.view.LowPowerPlaybackPortraitView;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class AOVTriocularPlaybackPortraitView extends LowPowerPlaybackPortraitView {

    public AOVTriocularPlaybackPortraitView(Context mContext, FrameLayout frmTime, RelativeLayout rlTimeLine) {
        super(mContext, frmTime, rlTimeLine);

    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // INVISIBLE rather than GONE keeps the help layout's space in the layout.
        layoutHelp.setVisibility(View.INVISIBLE);

        layoutPlaybackMode = rootView.findViewById(R.id.playback_mode_layout);
        tvMode = rootView.findViewById(R.id.playback_mode_tv);
    }
    @Override
    public void handlePlaybackMode() {
        layoutPlaybackMode.setVisibility(View.VISIBLE);
        layoutPlaybackMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showModeDialog();
            }
        });
    }

    private void showModeDialog() {
        List<SelectBean> list = new ArrayList<>();
        SelectBean s1 = new SelectBean(mContext.getString(R.string.playback_mode_intelli), false);
        SelectBean s2 = new SelectBean(mContext.getString(R.string.playback_mode_normal), false);
        SelectBean s3 = new SelectBean(mContext.getString(R.string.playback_mode_event), false);
        list.add(s1);
        list.add(s2);
        list.add(s3);
        final SelectPopupWindow dialog = new SelectPopupWindow(mContext, layoutPlaybackMode);
        dialog.setList(false, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {

            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                // Popup positions are zero-based and modes one-based: position 0 gives mode 1
                // (intelligent), position 2 gives mode 3 (event).
                if (curMode != pos + 1) {
                    curMode = pos + 1;
                }
                changeTextView();
                // The callback fires even when the mode picked is the one already set.
                callback.changePlaybackMode(curMode);
            }
        });
        dialog.show();
    }

    /**
     * Values outside 1 to 3 leave the label unchanged.
     */
    private void changeTextView() {
        if (curMode == 1) {
            tvMode.setText(mContext.getString(R.string.playback_mode_intelli));
        } else if (curMode == 2) {
            tvMode.setText(mContext.getString(R.string.playback_mode_normal));
        } else if (curMode == 3) {
            tvMode.setText(mContext.getString(R.string.playback_mode_event));
        }
    }
}
