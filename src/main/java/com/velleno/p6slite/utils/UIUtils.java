/*
 * View helpers that ignore a null target where they check for it: switching visibility between
 * VISIBLE and GONE or INVISIBLE, setting a text color, reading a view's position on screen,
 * toggling password masking from an eye icon's selected state, and painting a white rounded
 * background.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 常用的 View 操作
 */
public class UIUtils {

    /**
     * 显示 / 隐藏（GONE）
     */
    public static void setVisibility(View view, boolean isShow) {
        // A null view is ignored, and the visibility is written only when it actually changes.
        if (view == null) return;
        int visibility = isShow ? View.VISIBLE : View.GONE;
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 显示 / 不可见（INVISIBLE，仍占位）
     */
    public static void setVisible(View view, boolean isVisible) {
        // INVISIBLE keeps the view's layout space, unlike GONE in setVisibility.
        if (view == null) return;
        int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setTextColor(TextView textView, int color) {
        if (textView == null) return;
        textView.setTextColor(color);
    }

    /**
     * View 在屏幕上的 x 坐标
     */
    public static int getX(View view) {
        // Gives the absolute screen position, not one relative to the parent, and it is only
        // meaningful once the view has been laid out. Unlike the helpers above, a null view throws
        // here.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    /**
     * View 在屏幕上的 y 坐标
     */
    public static int getY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * 密码显示 / 隐藏切换，眼睛图标用 selected 状态表示明文
     */
    public static void setEye(EditText editText, ImageView eye) {
        // The icon's selected state is what decides: an unselected icon becomes selected and the
        // text is shown plain, and a selected one goes back to masked. Each call flips the state
        // once.
        boolean show = !eye.isSelected();
        eye.setSelected(show);
        if (show) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Changing the transformation moves the cursor, so it is put back at the end of the text.
        editText.setSelection(editText.getText().length());
    }

    /**
     * 给布局设置白色圆角背景
     */
    public static void bgRoundCorner(Context context, ViewGroup viewGroup) {
        // A null layout is skipped; otherwise any existing background is replaced.
        if (viewGroup == null) return;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(0xFFFFFFFF);
        // Corner radius is 8 dp converted to pixels by ScreenUtils.dip2px.
        drawable.setCornerRadius(ScreenUtils.dip2px(context, 8));
        viewGroup.setBackground(drawable);
    }
}
