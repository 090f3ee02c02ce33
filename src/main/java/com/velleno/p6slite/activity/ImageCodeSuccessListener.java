/*
 * Applies a successful image-code check to CodeLoginActivity by writing its package-visible fields
 * directly: it starts the 180-second get-code lockout, the same state the activity's own send
 * paths set, and shows the image-code toast.
 */
package com.velleno.p6slite.activity;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ImageCodeUtils;

class ImageCodeSuccessListener implements ImageCodeUtils.ImageCodeListen {
    final CodeLoginActivity activity;

    ImageCodeSuccessListener(final CodeLoginActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onSuccess(String gt) {
        this.activity.codeTime = 180;
        this.activity.tvLoginCode.setEnabled(false);
        this.activity.tvLoginCode.setBackground(this.activity.getResources().getDrawable(R.drawable.button_code_press));
        this.activity.tvLoginCode.setTextColor(this.activity.getResources().getColor(R.color.channel_free_text));
        this.activity.showToast(R.string.verify_image_code);
    }
}
