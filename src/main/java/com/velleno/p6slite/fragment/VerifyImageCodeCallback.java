/*
 * On success of a loading-dialog request, starts the fragment's 180-second code-button countdown:
 * it sets codeTime, then disables and restyles tv_code and shows a toast. It uses the fragment's
 * package-private fields.
 */
package com.velleno.p6slite.fragment;

import android.app.Dialog;

import com.velleno.p6slite.R;
import com.velleno.p6slite.http.EasyLoadingCallback;

class VerifyImageCodeCallback extends EasyLoadingCallback {
    final DeviceUnbindingFragment fragment;

    VerifyImageCodeCallback(DeviceUnbindingFragment fragment, Dialog dialog) {
        super(dialog);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String result) {
        fragment.codeTime = 180;
        fragment.tv_code.setEnabled(false);
        fragment.tv_code.setBackground(fragment.getResources().getDrawable(R.drawable.button_code_press));
        fragment.tv_code.setTextColor(fragment.getResources().getColor(R.color.channel_free_text));
        fragment.showToast(R.string.verify_image_code);
    }
}
