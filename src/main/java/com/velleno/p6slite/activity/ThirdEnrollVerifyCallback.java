/*
 * Loading-dialog callback that, on success, starts the activity's three-minute code cooldown: it
 * sets codeTime to 180, disables and greys the get-code button and shows a toast. The dialog is
 * handed to the EasyLoadingCallback base class.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;

import com.velleno.p6slite.R;
import com.velleno.p6slite.http.EasyLoadingCallback;

class ThirdEnrollVerifyCallback extends EasyLoadingCallback {
    final ThirdEnrollActivity activity;

    ThirdEnrollVerifyCallback(final ThirdEnrollActivity activity, Dialog dialog) {
        super(dialog);
        this.activity = activity;
    }

    @Override
    public void onSuccess(String dataStr) {
        activity.codeTime = 60 * 3;
        activity.tvLoginCode.setEnabled(false);
        activity.tvLoginCode.setBackground(activity.getResources().getDrawable(R.drawable.button_code_press));
        activity.tvLoginCode.setTextColor(activity.getResources().getColor(R.color.channel_free_text));
        activity.showToast(R.string.verify_image_code);
    }
}
