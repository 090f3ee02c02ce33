/*
 * Shows a popup for choosing one of three sensitivity levels and reports the chosen string through
 * a callback. When a starting value was given, the segment control is set up after a 200 ms delay.
 * Picking a segment dismisses the popup, stores the new value and then notifies the callback. The
 * cancel button only dismisses.
 */
package com.velleno.p6slite.cctv.alarm.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.callback.SensitiveSelectCallback;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.view.component.SegmentLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SensitivePopupWindow extends BasePopupWindow {
    private SegmentLayout segmentLayout;
    private String sensitive;
    private SensitiveSelectCallback callback;

    /**
     * The callback is read when a segment is picked, so it can be set at any time before the user
     * makes a choice.
     */
    public void setCallback(SensitiveSelectCallback callback){
        this.callback = callback;
    }

    public SensitivePopupWindow(Context context, View anchorView,String sensitive){
        super(context,anchorView);
        this.sensitive = sensitive;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popupwindow_sensitive;
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);
        segmentLayout = (SegmentLayout) findViewById(R.id.segmentLayout_sensitive);
        String[] sensitiveValues = {"low","middle","high"};
        List<String> sensitiveList = new ArrayList<>(Arrays.asList(sensitiveValues));
        // With a null or empty starting value, the segment layout is never set up and no selection
        // listener is attached, so only cancel reacts.
        if(!TextUtils.isEmpty(sensitive)){
            segmentLayout.postDelayed(() -> {
                segmentLayout.setSegmentNum(sensitiveList.size());
                // indexOf returns -1 when the starting value is not exactly "low", "middle" or
                // "high".
                segmentLayout.setSegmentIndex(sensitiveList.indexOf(sensitive));
                segmentLayout.setOnSelectedListener(current -> {
                    dismissPopupWindow();
                    // The picked index maps back to its string, for example 2 becomes "high".
                    sensitive = sensitiveList.get(current);
                    if(callback != null){
                        callback.onSelectSensitive(sensitive);
                    }
                });
            },200);
        }
        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissPopupWindow());
    }
}
