/*
 * Shows a popup for choosing between an automatic night mode and a timed one, marking the current
 * choice with a check image. The chosen mode is kept in a field that updateUi sets when it is
 * called before the views exist, so initData can show it later. Picking a row closes the popup,
 * stores and marks the mode, then reports it to the callback.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;

public class NightModePopupWindows extends BasePopupWindow {


    public interface OnNightModeCallback {
        void onSelectMode(int mode);
    }

    public static final int TYPE_AUTO_MODE = 0;
    public static final int TYPE_TIME_MODE = 1;

    /**
     * Holds TYPE_AUTO_MODE or TYPE_TIME_MODE; the default of 0 selects automatic mode.
     */
    private int type = 0;

    private OnNightModeCallback callback;

    private ImageView img_auto;
    private ImageView img_time;
    private RelativeLayout rl_auto;
    private RelativeLayout rl_time;

    public NightModePopupWindows(Context context, View anchor) {
        super(context, anchor);
    }

    public void setCallback(OnNightModeCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);
        rl_auto = findViewById(R.id.rl_auto);
        rl_time = findViewById(R.id.rl_time);
        img_time = findViewById(R.id.img_time);
        img_auto = findViewById(R.id.img_auto);
        updateUi(type);

        rl_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is stored and marked even though the popup is dismissed first, so the
                // field and images stay in step with what was reported.
                dismissPopupWindow();
                type = TYPE_AUTO_MODE;
                updateUi(type);
                if (callback != null) {
                    callback.onSelectMode(type);
                }
            }
        });


        rl_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                type = TYPE_TIME_MODE;
                updateUi(type);
                if (callback != null) {
                    callback.onSelectMode(type);
                }
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
    }

    /**
     * Hides both images and shows the one for the mode; any other value leaves both hidden. Before
     * initData has run, only the mode is stored.
     */
    public void updateUi(int mode) {
        if (img_time == null || img_auto == null) {
            type = mode;
            return;
        }
        img_auto.setVisibility(View.GONE);
        img_time.setVisibility(View.GONE);
        switch (mode) {
            case TYPE_AUTO_MODE:
                img_auto.setVisibility(View.VISIBLE);
                break;
            case TYPE_TIME_MODE:
                img_time.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_night_mode;
    }
}
