/*
 * Shows a popup for adding a person by taking a photo or picking a picture, forwarding each choice
 * to a callback, while the cancel text and the close icon only dismiss it. The tips text is built
 * from a string resource with part of it recolored.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;

//人脸管理添加人员的弹窗
public class FaceManageAddPopupWindow extends BasePopupWindow {

    public interface OnClickCallback {
        void onTakePhoto();

        void onTakePic();
    }

    private OnClickCallback callback = null;

    public void setCallback(OnClickCallback callback) {
        this.callback = callback;
    }

    public FaceManageAddPopupWindow(Context context, View anchor) {
        super(context, anchor);
    }

    @Override
    protected void initData() {

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });

        //直接拍照
        findViewById(R.id.ll_take_photo).setOnClickListener(new View.OnClickListener() {
            // Neither photo row dismisses the popup; closing is left to the callback or the close
            // controls, and the callback must be set first since it is not null-checked.
            @Override
            public void onClick(View view) {
                callback.onTakePhoto();
            }
        });

        //从相册选择
        findViewById(R.id.ll_take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onTakePic();
            }
        });


        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupWindow();
            }
        });


        SpannableStringBuilder sp = new SpannableStringBuilder(mContext.getString(R.string.al_face_takePhoto));
        // Colors the text from index 6, the seventh character, to its end with the get_code color;
        // a resource string shorter than 6 characters would make setSpan throw.
        sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.get_code)),6,sp.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tv_tips=findViewById(R.id.tv);
        tv_tips.setText(sp);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_face_manage_add;
    }
}
