/*
 * Shows the result of adding a device as an image, a title, a message and one or two buttons,
 * chosen by a type code. Callers set the type, title, content, drawable and confirm text before
 * show(). onCreate reads them once in a switch and fills each view with the caller's value or a
 * default for that type. Both buttons dismiss the dialog and then report the type to
 * AddDeviceResultOnClickListener. The canceled flag decides whether the back button closes it.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;

public class AddDeviceResultDialog extends Dialog implements View.OnClickListener {

    /**
     * These codes drive the switch in onCreate. A value outside 161 to 166 matches no case, so the
     * views keep what the layout inflated.
     */
    public static final int TYPE_SUCCESS = 161;
    public static final int TYPE_NOT_REGISTER_ERROR = 162;
    public static final int TYPE_BOUND = 163;
    public static final int TYPE_SEARCH_TIME_OUT = 164;
    public static final int TYPE_SEARCH_TIME_OUT_4G = 165;
    public static final int TYPE_ADD_DEVICE_ERROR = 166;


    private AddDeviceResultOnClickListener listener;
    private TextView tvTitle, tvContent, tvCancel, btnConfirm;
    private ImageView img;
    private int type;
    private String title;
    private String content;
    /**
     * Empty by default, so TYPE_SUCCESS falls back to the ok string; no other case reads this
     * field.
     */
    private String confirmText="";
    /**
     * Read only in onBackPressed, so it does not affect cancelling by touching outside the dialog.
     */
    private boolean canceled = true;
    private Drawable imgDrawable;
    private Context mContext;

    public AddDeviceResultDialog(Context context, int type) {
        super(context);
        mContext = context;
        this.type = type;
    }

    public void setImgDrawable(Drawable imgDrawable) {
        this.imgDrawable = imgDrawable;
    }

    public void setListener(AddDeviceResultOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * The setters only store values, and onCreate reads them when the dialog is first shown, so
     * later changes do not reach views that already exist.
     */
    public void setType(int type){
        this.type = type;
    }

    /**
     * A String argument selects this overload over Dialog's setTitle(CharSequence), so it only
     * stores text for tv_title and never sets the window title.
     */
    public void setTitle(String title){
        this.title = title;
    }

    public void setContent(String content){
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_add_device);
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvCancel = findViewById(R.id.btn_cancel);
        btnConfirm = findViewById(R.id.btn_confirm);
        img = findViewById(R.id.img);
        switch (type) {
            case TYPE_SUCCESS:
                // Each case uses the caller's drawable when one is set, and otherwise the default
                // image for that type; TextUtils.isEmpty makes a null or empty title or content
                // fall back too.
                img.setImageDrawable(imgDrawable == null ? mContext.getResources().getDrawable(R.drawable.add_successfully_img) : imgDrawable);
                tvTitle.setText(TextUtils.isEmpty(title) ? mContext.getString(R.string.device_add_success) : title);
                tvContent.setText(TextUtils.isEmpty(content) ? mContext.getString(R.string.device_add_success) : content);
                // Only the success case uses confirmText; every other case sets its own fixed
                // button text.
                if (!TextUtils.isEmpty(confirmText)) {
                    btnConfirm.setText(confirmText);
                } else {
                    btnConfirm.setText(mContext.getResources().getText(R.string.ok));
                }
                tvCancel.setVisibility(View.GONE);
                break;
            case TYPE_NOT_REGISTER_ERROR:
                img.setImageDrawable(imgDrawable == null ? mContext.getResources().getDrawable(R.drawable.add_failed_img) : imgDrawable);
                tvTitle.setText(TextUtils.isEmpty(title) ? mContext.getString(R.string.device_add_failed) : title);
                tvContent.setText(TextUtils.isEmpty(content) ? mContext.getString(R.string.add_failed_goto_register) : content);
                btnConfirm.setText(mContext.getResources().getText(R.string.goto_register));
                // Failure types that offer a second action (register here, push settings for the
                // 4G timeout) show the cancel button, and the other types hide it.
                tvCancel.setVisibility(View.VISIBLE);
                break;
            case TYPE_BOUND:
                img.setImageDrawable(imgDrawable == null ? mContext.getResources().getDrawable(R.drawable.add_bind_img) : imgDrawable);
                tvTitle.setText(TextUtils.isEmpty(title) ? mContext.getString(R.string.device_has_bind) : title);
                tvContent.setText(TextUtils.isEmpty(content) ? mContext.getString(R.string.device_has_bind) : content);
                btnConfirm.setText(mContext.getResources().getText(R.string.ok));
                tvCancel.setVisibility(View.GONE);
                break;
            case TYPE_SEARCH_TIME_OUT:
                img.setImageDrawable(imgDrawable == null ? mContext.getResources().getDrawable(R.drawable.add_failed_img) : imgDrawable);
                tvTitle.setText(TextUtils.isEmpty(title) ? mContext.getString(R.string.device_add_failed) : title);
                tvContent.setText(TextUtils.isEmpty(content) ? mContext.getString(R.string.add_again) : content);
                btnConfirm.setText(mContext.getResources().getText(R.string.ok));
                tvCancel.setVisibility(View.GONE);
                break;
            case TYPE_SEARCH_TIME_OUT_4G:
                img.setImageDrawable(imgDrawable == null ? mContext.getResources().getDrawable(R.drawable.add_failed_img) : imgDrawable);
                tvTitle.setText(TextUtils.isEmpty(title) ? mContext.getString(R.string.device_add_failed) : title);
                tvContent.setText(TextUtils.isEmpty(content) ? mContext.getString(R.string.lan_mobile_check) : content);
                btnConfirm.setText(mContext.getResources().getText(R.string.push_setting));
                tvCancel.setVisibility(View.VISIBLE);
                break;
            case TYPE_ADD_DEVICE_ERROR:
                img.setImageDrawable(imgDrawable == null ? mContext.getResources().getDrawable(R.drawable.add_failed_img) : imgDrawable);
                tvTitle.setText(TextUtils.isEmpty(title) ? mContext.getString(R.string.device_add_failed) : title);
                // This type always clears the message and ignores any content the caller set.
                tvContent.setText("");
                btnConfirm.setText(mContext.getResources().getText(R.string.ok));
                tvCancel.setVisibility(View.GONE);
                break;
        }
        initListener();
    }

    private void initListener() {
        tvCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // dismiss runs before the callback, so the listener receives an already dismissed dialog
        // and can show it again or open another one.
        if (id == R.id.btn_cancel) {
            dismiss();
            if (listener != null)
                listener.onCancel(this, type);
        } else if (id == R.id.btn_confirm) {
            dismiss();
            if (listener != null)
                listener.onConfirm(this, type);
        }
    }


    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public interface AddDeviceResultOnClickListener {
        void onCancel(AddDeviceResultDialog dialog,int type);

        void onConfirm(AddDeviceResultDialog dialog,int type);
    }

    /**
     * When canceled is false the back button is ignored; the default of true keeps normal
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        if (canceled)
            super.onBackPressed();
    }
}
