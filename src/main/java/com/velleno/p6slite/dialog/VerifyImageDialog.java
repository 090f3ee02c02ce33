/*
 * Shows an image verification code and an input field for typing it, with change, confirm and
 * cancel actions. The image and the actions go through an OnVerifyListener: it supplies the first
 * bitmap when the dialog is created, is told when a new code is wanted, and receives the typed
 * text on confirm. New images come back in through setImgCode.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;
import com.velleno.p6slite.view.verifycode.VerificationCodeView;

public class VerifyImageDialog extends Dialog {

    private OnVerifyListener listener;

    public void setListener(OnVerifyListener listener) {
        this.listener = listener;
    }

    protected ImageView imgCode;
    protected VerificationCodeView verificationCodeView;
    protected TextView btnChange;
    protected TextView btnConfirm;
    protected TextView btnCancel;

    public VerifyImageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_verify_image);
        imgCode = findViewById(R.id.img_code);
        verificationCodeView = findViewById(R.id.icv);
        btnChange = findViewById(R.id.tv_change);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);

        // The listener must be set before the dialog is shown, because initListener reads it once
        // here to load the first image and binds the buttons.
        initListener();

        initInputType();
    }

    private void initInputType() {
        // When ErpCustom.isServerChina() is true, input is limited to digits; otherwise the view
        // keeps its own input type.
        if (ErpCustom.isServerChina()) {
            verificationCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    private void initListener() {
        if (null != listener) {
            imgCode.setImageBitmap(listener.onVerifyCode());
        }
        btnChange.setOnClickListener(view -> {
            if (null != listener) {
                listener.onChangeVerifyCode();
            }
        });
        // Confirm only passes the typed text on and does not dismiss; closing is left to the
        // listener or the cancel button.
        btnConfirm.setOnClickListener(view -> {
            if (null != listener) {
                listener.onConfirm(verificationCodeView.getInputContent());
            }
        });
        btnCancel.setOnClickListener(view -> {
            dismiss();
        });
    }

    public void setImgCode(Bitmap bitmap) {
        // Ignores a null or recycled bitmap and any call made before onCreate; a new image also
        // clears what was typed.
        if (bitmap != null && !bitmap.isRecycled() && imgCode != null) {
            verificationCodeView.clearInputContent();
            imgCode.setImageBitmap(bitmap);
        }
    }

    public void clearInputContent() {
        if (verificationCodeView != null) {
            verificationCodeView.clearInputContent();
        }
    }


    public interface OnVerifyListener {
        Bitmap onVerifyCode();

        void onChangeVerifyCode();

        void onConfirm(String code);
    }
}
