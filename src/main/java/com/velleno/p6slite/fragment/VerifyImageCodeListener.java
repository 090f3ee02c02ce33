/*
 * Receives ImageCodeUtils results. On success it starts the fragment's 180-second code countdown
 * by setting codeTime, then disables and restyles tv_code and shows a toast, using the fragment's
 * package-private fields.
 */
package com.velleno.p6slite.fragment;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ImageCodeUtils;

class VerifyImageCodeListener implements ImageCodeUtils.ImageCodeListen {
    final DeviceUnbindingFragment fragment;

    VerifyImageCodeListener(DeviceUnbindingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String imageCode) {
        this.fragment.codeTime = 180;
        this.fragment.tv_code.setEnabled(false);
        this.fragment.tv_code.setBackground(this.fragment.getResources().getDrawable(R.drawable.button_code_press));
        this.fragment.tv_code.setTextColor(this.fragment.getResources().getColor(R.color.channel_free_text));
        this.fragment.showToast(R.string.verify_image_code);
    }
}
