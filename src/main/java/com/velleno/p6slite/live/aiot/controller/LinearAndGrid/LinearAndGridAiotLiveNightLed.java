/*
 * Shows the night LED on/off state in three places: the landscape LED icon, the portrait function
 * area entry and the linear strip entry, all under "tag_night_led".
 */
package com.velleno.p6slite.live.aiot.controller.LinearAndGrid;

import android.view.View;

import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.AiotLiveNightLed;

public class LinearAndGridAiotLiveNightLed extends AiotLiveNightLed {
    private AiotLinearLiveController mLinearFunc;

    /**
     * @param rootView ，根布局
     * @param liveFunc ，竖屏功能区实例
     * @param linearFunc，线条屏幕功能区实例
     */
    public LinearAndGridAiotLiveNightLed(View rootView, AiotLiveController liveFunc,
                                         AiotLinearLiveController linearFunc) {
        super(rootView, liveFunc);
        mLinearFunc = linearFunc;
    }

    /**
     * ivNightLedLand is set along with both "tag_night_led" entries.
     */
    @Override
    protected void showLed(boolean open) {
        ivNightLedLand.setSelected(open);
        mLiveFunc.setItemSel("tag_night_led", open);
        mLinearFunc.setItemSel("tag_night_led", open);

    }
}
