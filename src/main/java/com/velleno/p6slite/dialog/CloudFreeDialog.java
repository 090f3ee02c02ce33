package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;

/**
 * Free cloud storage offer: the device's promotion picture, a close button and the picture as the
 * button that opens the offer. Tapping the picture closes the dialog and notifies the listener.
 */
public class CloudFreeDialog extends Dialog {
    private final Context mContext;
    private final String mPictureUrl;
    private ClickOpenCloudFreeListener mListener;

    public CloudFreeDialog(Context context, String pictureUrl) {
        super(context, R.style.DialogTheme);
        mContext = context;
        mPictureUrl = pictureUrl;
    }

    public void setListener(ClickOpenCloudFreeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cloud_free);
        setCanceledOnTouchOutside(false);
        ImageView ivPicture = findViewById(R.id.iv_cloud_free);
        if (!TextUtils.isEmpty(mPictureUrl)) {
            Glide.with(mContext).load(mPictureUrl).into(ivPicture);
        }
        ivPicture.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onClick();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
    }

    public interface ClickOpenCloudFreeListener {
        void onClick();
    }
}
