/*
 * Triocular controller variant for the four-pane linear layout. It changes only the change-screen
 * entry, giving it the four-linear icon and the default-screen label while keeping the inherited
 * tag and order slot.
 */
package com.velleno.p6slite.live.four.controller.realAndFaker;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularThreeController;

public class FourLinearController extends FakerTriocularThreeController {
    public FourLinearController(View view) {
        super(view);
    }

    @Override
    protected void showChangeScreen() {
        LiveFuncInfo fourLive = new LiveFuncInfo();
        fourLive.imgId = R.drawable.four_linear_yuant;
        fourLive.nameId = R.string.default_screen;
        fourLive.tag = "tag_change_screen";
        fourLive.order = LiveConst.FAKER_TRIOCULAR_ORDER.ORDER_CHANGE_SCREEN.ordinal();
        addFunc(fourLive);
    }
}
