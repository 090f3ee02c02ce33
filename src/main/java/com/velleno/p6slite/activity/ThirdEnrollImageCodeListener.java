/*
 * Sets the activity's code cooldown once an image code succeeds: codeTime becomes 180 seconds, the
 * get-code button is disabled and greyed, and a toast is shown. It sits in the activity's package
 * because it sets package-private fields.
 */
package com.velleno.p6slite.activity;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ImageCodeUtils;

class ThirdEnrollImageCodeListener implements ImageCodeUtils.ImageCodeListen {
    final ThirdEnrollActivity activity;

    ThirdEnrollImageCodeListener(final ThirdEnrollActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String resp) {
        activity.codeTime = 60 * 3;
        activity.tvLoginCode.setEnabled(false);
        activity.tvLoginCode.setBackground(activity.getResources().getDrawable(R.drawable.button_code_press));
        activity.tvLoginCode.setTextColor(activity.getResources().getColor(R.color.channel_free_text));
        activity.showToast(R.string.verify_image_code);
    }
}
