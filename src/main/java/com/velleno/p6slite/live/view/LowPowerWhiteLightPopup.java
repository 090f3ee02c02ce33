/*
 * Shows the lighting-control popup for a low-power device, with a single switch for the white
 * light. A tap flips the switch and reports the new state to an OnSaveCallback. With no callback
 * set, a tap leaves the switch unchanged. setWhiteLightChecked lets the caller show the device's
 * current state once the views exist.
 */
package com.velleno.p6slite.live.view;

import android.content.Context;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.view.component.SwitchView;

/**
 * <p> 描述 低功耗白光灯弹窗 </p>
 */
public class LowPowerWhiteLightPopup extends BasePopupWindow {
    private SwitchView svWhiteLight;
    private OnSaveCallback mCallback;

    public LowPowerWhiteLightPopup(Context context, View rootView) {
        super(context, rootView);
    }

    @Override
    protected void initData() {
        setTitle(mContext.getString(R.string.lighting_control));

        svWhiteLight = (SwitchView) findViewById(R.id.btn_low_power_white_light);

        svWhiteLight.setOnSwitchClickListener(v -> {
            if (mCallback != null) {
                // The switch is flipped here, not by the click itself. The callback then gets the
                // new value, for example unchecked becomes checked and onSave(true) is called.
                svWhiteLight.setChecked(!svWhiteLight.isChecked());
                mCallback.onSave(svWhiteLight.isChecked());
            }
        });
    }

    /**
     * Uses the switch found in initData, so it only works after initData has run.
     */
    public void setWhiteLightChecked(boolean whiteLightChecked) {
        svWhiteLight.setChecked(whiteLightChecked);
    }

    public void setOnSaveCallback(OnSaveCallback callback) {
        mCallback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_low_power_white_light;
    }

    public interface OnSaveCallback {
        void onSave(boolean isChecked);
    }
}
