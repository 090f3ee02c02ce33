/*
 * Shows a 172dp-wide tip bubble just below an anchor view, with its right side lined up to the
 * anchor and a pointer image aimed at the anchor's centre. The constructor inflates and configures
 * the popup once. show() posts the placement 100 ms later on the anchor's queue. When that runs,
 * it checks the host Activity and the anchor, computes screen coordinates and shows the bubble.
 * Touches outside the bubble close it, and dismiss() closes it on demand.
 */
package com.velleno.p6slite.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;

public class TipPopupWindow {

    private PopupWindow popupWindow;
    private final Context context;
    private View anchorView;


    private View iv_top;

    public TipPopupWindow(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        initPopup();
    }


    private void initPopup() {
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_sdcard_tips, null);
        popupWindow = new PopupWindow(view, (int) BannerUtils.dp2px(172f), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> {
        });
        // Outside touches are reported as ACTION_OUTSIDE because outside touchable is enabled.
        // Returning false leaves the event unconsumed in both branches.
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                popupWindow.dismiss();
                return false;
            }
            return false;
        });
        iv_top = view.findViewById(R.id.iv_top);
    }

    // 延迟显示弹窗，显示前检查上下文和锚点是否有效
    public void show() {
        if (anchorView == null) {
            return;
        }
        // The anchor's position and size are read when the delayed runnable runs, not when show()
        // is called.
        anchorView.postDelayed(() -> {
            // The popup is skipped if it is already showing, so repeated show() calls do not
            // stack, and it is skipped if the Activity is finishing or destroyed.
            if (isContextValid() && anchorView != null && anchorView.getContext() != null && (popupWindow == null || !popupWindow.isShowing())) {
                try {
                    View contentView = popupWindow.getContentView();
                    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    contentView.measure(widthMeasureSpec, heightMeasureSpec);

                    int[] location = new int[2];
                    anchorView.getLocationOnScreen(location);

                    int screenWidth = getScreenWidth();
                    // 计算弹窗宽度
                    int popupMeasuredWidth = (int) BannerUtils.dp2px(172f);
                    // The bubble's right edge sits 9dp past the anchor's right edge. For example,
                    // at density 3 with the anchor at x=900 and 100px wide: 900 + 100 − 516 + 27 =
                    // 511.
                    int xPos = location[0] + anchorView.getWidth() - popupMeasuredWidth + (int) BannerUtils.dp2px(9f);
                    // 设置三角形位置，居中对齐按钮
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // Places the 12dp pointer's centre under the anchor's centre, counting from
                    // the bubble's right edge, which sticks out 9dp. With a 100px anchor at
                    // density 3: 50 − 18 + 27 = 59px.
                    layoutParams.rightMargin = anchorView.getWidth() / 2 - (int) BannerUtils.dp2px(12f / 2) + (int) BannerUtils.dp2px(9f);
                    iv_top.setLayoutParams(layoutParams);
                    // Only the left edge is clamped to the screen; there is no check on the right
                    // side.
                    if (xPos < 0) {
                        xPos = 0;
                    }
                    // Y方向位置 - 定位在图标正下方8dp
                    int yPos = location[1] + anchorView.getHeight() + (int) BannerUtils.dp2px(8f);

                    // A hidden or unmeasured anchor would give meaningless coordinates, so the
                    // popup is shown only when the anchor is visible and has width.
                    if (anchorView.getVisibility() == View.VISIBLE && anchorView.getMeasuredWidth() > 0) {
                        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
                    }
                } catch (Exception e) {
                    Log.e("TipPopupWindow", "Error showing popup window", e);
                }
            }
        }, 100);
    }

    // 检查上下文是否有效
    private boolean isContextValid() {
        if (context == null) {
            return false;
        }

        // 检查Activity是否已结束或已销毁
        if (context instanceof android.app.Activity) {
            android.app.Activity activity = (android.app.Activity) context;
            if (activity.isFinishing()) {
                return false;
            }

            if (activity.isDestroyed()) {
                return false;
            }
        }

        return true;
    }


    private int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Looks up the platform "status_bar_height" dimension and returns 0 when that resource is not
     * found.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Dismiss errors are logged, not thrown, so callers need no try block.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                Log.e("TipPopupWindow", "Error dismissing popup window", e);
            }
        }
    }
}
