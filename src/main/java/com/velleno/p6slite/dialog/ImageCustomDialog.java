/*
 * A two-button dialog with an image, a title and a content text. Text, image and visibility
 * setters save their value in a field and also write it to the view if it exists. onCreate
 * reapplies the saved values after inflating, so those setters work before or after show(). The
 * buttons don't close the dialog themselves: they hand the dialog to the listener, which decides
 * whether to dismiss it.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;

public class ImageCustomDialog extends Dialog {

    private TextView btnCancel;
    private TextView btnConfirm;
    private TextView tvContent;
    private TextView tvTitle;
    private LinearLayout ll_top;
    private ImageView imageView;

    /**
     * This is kept so that an image set before onCreate can be applied once imageView exists.
     */
    private Drawable imgDrawable = null;

    public void setListener(OnCustomDialogListener listener) {
        this.listener = listener;
    }

    private OnCustomDialogListener listener;

    /**
     * Both visibility flags default to true; the setters store them and onCreate reapplies them.
     */
    private boolean isShowTitle = true;

    public void setShowTitle(boolean showTitle) {
        isShowTitle = showTitle;
        if (tvTitle != null){
            if (isShowTitle){
                tvTitle.setVisibility(View.VISIBLE);
            }else{
                tvTitle.setVisibility(View.GONE);
            }
        }
    }

    public void setShowContent(boolean showContent) {
        isShowContent = showContent;
        if (tvContent != null){
            if (isShowContent){
                tvContent.setVisibility(View.VISIBLE);
            }else{
                tvContent.setVisibility(View.GONE);
            }
        }
    }

    private boolean isShowContent = true;

    private String title;
    private String content;
    private String cancel;
    private String confirm;

    public ImageCustomDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    public void setTitle(String title) {
        this.title = title;
        if (tvTitle != null){
            tvTitle.setText(title);
        }
    }

    /**
     * Unlike the text setters, size and background are not stored, so a call before onCreate is
     * dropped.
     */
    public void setSize(int size){
        if (tvTitle != null){
            tvTitle.setTextSize(size);
        }
    }

    public void setBgDrawable(Drawable drawable){
        if (ll_top != null){
            ll_top.setBackground(drawable);
        }
    }

    public void setContent(String content) {
        this.content = content;
        if (tvContent != null){
            tvContent.setText(content);
        }
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
        if (btnCancel != null){
            btnCancel.setText(cancel);
        }
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
        if (btnConfirm != null){
            btnConfirm.setText(confirm);
        }
    }
    public void setImgDrawable(Drawable drawable){
        this.imgDrawable = drawable;
        if (imageView != null){
            imageView.setImageDrawable(imgDrawable);
        }
    }
    /**
     * Stored texts are applied here only when non-empty, so null or "" leaves the layout's default
     * text; a setter called after onCreate writes even an empty string.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_custom);

        imageView = (ImageView)findViewById(R.id.img);
        btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnConfirm = (TextView) findViewById(R.id.btn_confirm);

        tvContent = (TextView) findViewById(R.id.tv_content);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ll_top = (LinearLayout)findViewById(R.id.ll_top);
        // With no listener set, both buttons do nothing, and the dialog stays open.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(ImageCustomDialog.this);
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(ImageCustomDialog.this);
                }
            }
        });

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }

        if (!TextUtils.isEmpty(cancel)) {
            btnCancel.setText(cancel);
        }

        if (!TextUtils.isEmpty(confirm)) {
            btnConfirm.setText(confirm);
        }

        // The flags set before onCreate are applied here, since the views were null when the
        // setters ran.
        if (isShowTitle){
            tvTitle.setVisibility(View.VISIBLE);
        }else{
            tvTitle.setVisibility(View.GONE);
        }

        if (isShowContent){
            tvContent.setVisibility(View.VISIBLE);
        }else{
            tvContent.setVisibility(View.GONE);
        }

        // A null drawable leaves the image from the layout.
        if (imgDrawable != null){
            imageView.setImageDrawable(imgDrawable);
        }
    }

    /**
     * Each method receives this dialog so the handler can dismiss it or read its state.
     */
    public interface OnCustomDialogListener {
        void onCancel(ImageCustomDialog dialog);
        void onConfirm(ImageCustomDialog dialog);
    }

}
