/*
 * Portrait playback view for AOV low-power devices that adds a playback-mode picker to the
 * low-power portrait view. initView hides the help entry and binds the mode layout and label, and
 * handlePlaybackMode shows the mode layout and opens a popup when it is tapped. The popup offers
 * three choices whose positions 0 to 2 map to modes 1 to 3 (smart, common, event). The chosen mode
 * updates the label and is passed to the callback's changePlaybackMode.
 */
package com.velleno.p6slite.activity.lowpower.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class AOVPlaybackPortraitView extends LowPowerPlaybackPortraitView{

    /**
     * Mode codes passed to changePlaybackMode; the picker in this view only produces 1 to 3, so
     * PLAYBACK_MODE_DEFAULT and PLAYBACK_MODE_XT5 are never selected here.
     */
    public static final int PLAYBACK_MODE_DEFAULT = 0;
    public static final int PLAYBACK_MODE_SMART = 1;
    public static final int PLAYBACK_MODE_COMMON = 2;
    public static final int PLAYBACK_MODE_EVENT = 3;
    public static final int PLAYBACK_MODE_XT5 = 4;

    public AOVPlaybackPortraitView(Context context, FrameLayout layoutParent, RelativeLayout layout) {
        super(context, layoutParent, layout);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // INVISIBLE keeps the help entry's space in the layout until handlePlaybackMode sets it to
        // GONE.
        layoutHelp.setVisibility(View.INVISIBLE);
        layoutPlaybackMode = view.findViewById(R.id.playback_mode_layout);
        tvMode = view.findViewById(R.id.playback_mode_tv);
    }

    @Override
    public void handlePlaybackMode() {
        layoutPlaybackMode.setVisibility(View.VISIBLE);
        layoutHelp.setVisibility(View.GONE);
        layoutPlaybackMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModeDialog();
            }
        });
    }

    private void showModeDialog() {
        // List order matters because the popup position plus one must equal the mode constant, so
        // intelli at position 0 is mode 1 (smart).
        List<SelectBean> list = new ArrayList<>();
        SelectBean selectBean = new SelectBean(mContext.getString(R.string.playback_mode_intelli), false);
        SelectBean selectBean1 = new SelectBean(mContext.getString(R.string.playback_mode_normal), false);
        SelectBean selectBean2 = new SelectBean(mContext.getString(R.string.playback_mode_event), false);
        list.add(selectBean);
        list.add(selectBean1);
        list.add(selectBean2);

        SelectPopupWindow dialog = new SelectPopupWindow(mContext, layoutPlaybackMode);
        dialog.setList(false, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int position) {
                dialog.dismissPopupWindow();
                // For example, picking position 2 gives curMode 3 (event); the label and callback
                // are updated even when the mode is unchanged.
                if (curMode != position + 1) {
                    curMode = position + 1;
                }
                changeTextView();
                callback.changePlaybackMode(curMode);
            }
        });
        dialog.show();
    }

    private void changeTextView() {
        // A mode outside 1 to 3 leaves the label text as it was.
        if (curMode == PLAYBACK_MODE_SMART) {
            tvMode.setText(mContext.getString(R.string.playback_mode_intelli));
        } else if (curMode == PLAYBACK_MODE_COMMON) {
            tvMode.setText(mContext.getString(R.string.playback_mode_normal));
        } else if (curMode == PLAYBACK_MODE_EVENT) {
            tvMode.setText(mContext.getString(R.string.playback_mode_event));
        }
    }
}
