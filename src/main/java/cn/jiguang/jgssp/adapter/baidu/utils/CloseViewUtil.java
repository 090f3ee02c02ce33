/*
 * Attaches an auto-closing countdown view to an activity's content area. The first RelativeLayout
 * child of the window content view gets a new ADSSPAutoCloseView, placed bottom-centre with an
 * 80dp bottom margin, wired to the caller's listener and started at once. If the activity is null,
 * the content view is missing or empty, or no child is a RelativeLayout, nothing is added, and any
 * exception is swallowed.
 */
package cn.jiguang.jgssp.adapter.baidu.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import cn.jiguang.jgssp.ad.widget.ADSSPAutoCloseView;
import cn.jiguang.jgssp.util.ADJgDisplayUtil;

public class CloseViewUtil {

    /**
     * 添加一个自动关闭倒计时的自定义文字View
     */
    public static void addJumpView(final Activity activity, int time,
                                   ADSSPAutoCloseView.AutoCloseListener listener) {
        try {
            if (activity != null) {
                ViewGroup viewGroup = activity.findViewById(Window.ID_ANDROID_CONTENT);
                if (viewGroup != null && viewGroup.getChildCount() > 0) {
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        View view = viewGroup.getChildAt(i);
                        // Only the first RelativeLayout child is used; the break after adding
                        // stops a second countdown from being placed in a later sibling.
                        if (view != null && view instanceof RelativeLayout) {//先过滤出这个base
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            // The margin is given in dp and converted to pixels before it is
                            // applied.
                            layoutParams.bottomMargin = ADJgDisplayUtil.dp2px(80);
                            ADSSPAutoCloseView adsspAutoCloseView = new ADSSPAutoCloseView(view.getContext(), time);
                            adsspAutoCloseView.setAutoCloseListener(listener);
                            ((RelativeLayout) view).addView(adsspAutoCloseView, layoutParams);
                            // start is called only after addView, so the countdown begins once the
                            // view is in the layout.
                            adsspAutoCloseView.start();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 异常不管
        }
    }
}
