/*
 * Handles the image-code response for CodeLoginActivity: it decodes the image into the activity's
 * bitmap, creates the shared VerifyImageDialog on first use, clears old input and shows the
 * dialog. The dialog's listener links back to the activity, so a refresh calls receiveVerifyImage,
 * which updates the same dialog, and a confirmed answer goes to LoginCode with the stored phone
 * number.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.VerifyImageDialog;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ToastUtil;

class VerifyImageCallback extends EasyLoadingCallback {
    final CodeLoginActivity activity;
    VerifyImageCallback(final CodeLoginActivity activity, Dialog commonDialog) {
        super(commonDialog);
        this.activity = activity;
    }

    @Override
    public void onSuccess(String resultResponse) {
        String data = LoginDataUtils.getData(resultResponse);
        if (!TextUtils.isEmpty(data)) {
            // The second comma-separated part of the data is decoded from Base64 into the bitmap.
            String replaceUrl = data.split(",")[1];
            byte[] decodeByte = Base64.decode(replaceUrl, Base64.DEFAULT);
            activity.bitmap = BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);
            if (activity.verifyImageDialog == null) {
                activity.verifyImageDialog = new VerifyImageDialog(this.activity.mContext);
            }
            // Input is cleared each time, so an answer typed for an older image is not reused.
            activity.verifyImageDialog.clearInputContent();
            activity.verifyImageDialog.setImgCode(activity.bitmap);
            activity.verifyImageDialog.setListener(new VerifyImageDialog.OnVerifyListener() {
                @Override
                public Bitmap onVerifyCode() {
                    return activity.bitmap;
                }

                @Override
                public void onChangeVerifyCode() {
                    activity.receiveVerifyImage();
                }

                @Override
                public void onConfirm(String imgCode) {
                    // An empty answer only shows a toast and sends nothing.
                    if (TextUtils.isEmpty((imgCode))) {
                        ToastUtil.showToast(activity.mContext, activity.mContext.getString(R.string.imagecode_not_allowed_nil));
                    } else {
                        activity.LoginCode(activity.username, imgCode);
                    }
                }
            });
            activity.verifyImageDialog.show();

        } else {
            activity.showToast(R.string.server_data_exception);
        }
    }
}
