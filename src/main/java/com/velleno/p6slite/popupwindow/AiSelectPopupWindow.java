/*
 * Shows a small two-choice popup below an anchor view, for cloud AI or name-or-plate. It reports
 * the pick through OnSelectCallback and then dismisses itself. show builds the window, and
 * initData wires the two options after the window is on screen. The isCloudAiSelected flag carries
 * the current choice between showings.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;

public class AiSelectPopupWindow extends BasePopupWindow {
    public AiSelectPopupWindow(Context context, View anchor) {
        super(context, anchor);
    }

    private TextView tvCloudAi;
    private TextView tvNameOrPlate;
    /**
     * Read by initData when show runs, so it must be set before show to control which option
     * starts highlighted. Each tap also updates it.
     */
    public boolean isCloudAiSelected = true;
    private OnSelectCallback callback;

    public void setCallback(OnSelectCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void initData() {
        tvCloudAi = findViewById(R.id.tv_cloud_ai);
        tvNameOrPlate = findViewById(R.id.tv_name_or_plate);
        tvCloudAi.setSelected(isCloudAiSelected);
        tvNameOrPlate.setSelected(!isCloudAiSelected);
        // Each option marks itself selected and the other unselected. It then notifies the
        // callback, if one is set, and closes the popup.
        tvCloudAi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCloudAiSelected = true;
                tvCloudAi.setSelected(true);
                tvNameOrPlate.setSelected(false);
                if ( callback != null ) {
                    callback.onCloudAiSelected();
                }
                dismissPopupWindow();
            }
        });
        tvNameOrPlate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCloudAiSelected = false;
                tvNameOrPlate.setSelected(true);
                tvCloudAi.setSelected(false);
                if ( callback != null ) {
                    callback.onNameOrPlateSelected();
                }
                dismissPopupWindow();
            }
        });
    }

    @Override
    public void show() {
        // Puts the layout from getLayoutId inside the popup_content container of a shared frame
        // layout. mContent and mPopupWindow are the base class fields that findViewById and
        // dismissPopupWindow are expected to use.
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.layout_base_popup_window2, null);

        ViewGroup popupContent = (ViewGroup) popupView.findViewById(R.id.popup_content);
        mContent = LayoutInflater.from(mContext).inflate(getLayoutId(), popupContent);
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置背景颜色
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //设置可以获取焦点
        mPopupWindow.setFocusable(true);
        //设置可以触摸弹出框以外的区域
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Places the popup's top-left corner directly under the anchor, moved 10dp left of its
        // left edge. For example, an anchor at window x 100 with height 40 at y 200 gives y 240,
        // and x is 100 minus 10dp in pixels.
        int[] location = new int[2];
        mAnchor.getLocationInWindow(location);
        int x = location[0] - (int) BannerUtils.dp2px(10F);
        int y = location[1] + mAnchor.getHeight();
        mPopupWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, x, y);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismissPopup();
            }
        });

        // Views are looked up only after the content has been inflated into mContent, so initData
        // must follow the inflation.
        initData();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ai_select;
    }

    public interface OnSelectCallback {
        void onCloudAiSelected();

        void onNameOrPlateSelected();
    }
}
