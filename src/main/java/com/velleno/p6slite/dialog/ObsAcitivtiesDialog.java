/*
 * A pop-up that shows one image, either from a local file or from a URL string, and reports a tap
 * on that image to a listener. Both constructors store the context used later by Glide; the image
 * source is picked in onCreate. The dialog can be closed only through its close view or by tapping
 * the image.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;

import java.io.File;

public class ObsAcitivtiesDialog extends Dialog {

    private Context mContext;
    private String mImgUrl;
    /**
     * When non-null this takes precedence over mImgUrl; only the File constructor sets it.
     */
    private File file;
    private ClickOpenObsActiListener mListener;

    public void setListener(ClickOpenObsActiListener listener) {
        mListener = listener;
    }

    public ObsAcitivtiesDialog(Context context, File file) {
        super(context);
        mContext = context;
        this.file = file;
    }

    public ObsAcitivtiesDialog(Context context, String imgUrl) {
        super(context);
        mContext = context;
        this.mImgUrl = imgUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_obs_activities);
        findViewById(R.id.layout_close_obs_acti_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ImageView imageView = findViewById(R.id.bg_dialog_obs_acti_iv);
        // The local file wins over the URL; if both are missing, the ImageView keeps whatever the
        // layout gives it.
        if (file != null) {
            Glide.with(mContext).load(file).into(imageView);
        } else if (!TextUtils.isEmpty(mImgUrl)) {
            Glide.with(mContext).load(mImgUrl).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal happens before the callback, so the listener runs with the dialog
                // already closing.
                dismiss();
                if (mListener != null) {
                    mListener.onClick();
                }
            }
        });
        // Back presses and outside touches do not close the dialog; only the close view and the
        // image do.
        setCancelable(false);
    }

    public interface ClickOpenObsActiListener {
        void onClick();
    }
}
