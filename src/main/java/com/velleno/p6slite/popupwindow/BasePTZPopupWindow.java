/*
 * Base class for pan-tilt popups typed by a BasePTZBean subclass. Each popup is anchored at the
 * bottom of the screen and sized to cover from the parent view's top down to the content frame.
 * Subclasses supply the layout, view setup, listeners and setData. The base builds a non-focusable
 * PopupWindow around the inflated view and reports show, dismiss and interaction events to a
 * shared PTZPopupWindowListener.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ptz.BasePTZBean;
import com.velleno.p6slite.utils.ScreenUtils;

public abstract class BasePTZPopupWindow<T extends BasePTZBean> {
    protected Context mContext;
    protected PopupWindow mPopupWindow;
    protected View mParentView;

    public BasePTZPopupWindow(Context context, View parentView) {
        this.mContext = context;
        this.mParentView = parentView;
        setContentView();
    }

    /**
     * Changing the parent rebuilds the whole window, because the popup height is computed from the
     * parent at build time.
     */
    public void setParentView(View parentView){
        this.mParentView = parentView;
        setContentView();
    }

    /**
     * initView and initListener run on the freshly inflated view before the PopupWindow is
     * created, and each call replaces mPopupWindow with a new instance.
     */
    private void setContentView() {
        View contentView = LayoutInflater.from(mContext).inflate(getLayoutId(), null);
        initView(contentView);
        initListener();
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, getPopHeight());
        Bitmap bitBackGround = BitmapFactory.decodeResource(MyApplication.app.getResources(), R.drawable.bg_ptz_popup_window);
        Drawable drawBg = new BitmapDrawable(MyApplication.app.getResources(), bitBackGround);
        mPopupWindow.setBackgroundDrawable(drawBg);
        // Not focusable and not closed by outside touches, so the screen behind stays usable while
        // the popup is open.
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Forwards every dismissal to the listener, including ones that do not go through
        // dismiss(), such as onDestroy.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismissPopupWindow();
                }
            }
        });

    }

    /**
     * Returns 0 without a parent. Otherwise the height is the screen height minus the parent's
     * top: screen 2000 with top 1200 gives 800. If the grandparent has content_frame_layout, its
     * bottom is used instead, so bottom 1800 gives 600.
     */
    private int getPopHeight() {
        if (mParentView == null) {
            return 0;
        }
        int height = ScreenUtils.getScreenHeight(mContext) - mParentView.getTop();
        if (mParentView.getParent() != null && mParentView.getParent() instanceof View) {
            View contentView = ((View) mParentView.getParent()).findViewById(R.id.content_frame_layout);
            height = contentView != null ? contentView.getBottom() - mParentView.getTop() : height;
        }
        return height;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View popView);

    protected abstract void initListener();

    /**
     * 设置数据
     *
     * @param bean 数据
     */
    public abstract void setData(@NonNull T bean);


    public void show() {
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        int onTop = BasePopupWindow.prepareBottomPopupForAndroid16(
                mContext, mPopupWindow, mPopupWindow.getContentView(), mParentView);
        // Anchors to the bottom of the parent's window, raised by the offset that
        // prepareBottomPopupForAndroid16 returns.
        mPopupWindow.showAtLocation(mParentView, Gravity.BOTTOM, 0, -onTop);
        if (listener != null) {
            listener.onShowPopupWindow(this);
        }
    }

    /**
     * Does nothing unless the popup is showing. Since PopupWindow.dismiss also runs the dismiss
     * listener set in setContentView, listeners should tolerate onDismissPopupWindow arriving more
     * than once.
     */
    public void dismiss() {
        if (isShowing()) {
            mPopupWindow.dismiss();
            if (listener != null) {
                listener.onDismissPopupWindow();
            }
        }
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    protected PTZPopupWindowListener listener;

    public void setListener(PTZPopupWindowListener listener) {
        this.listener = listener;
    }

    /**
     * Dismisses without checking isShowing, and still reports through the dismiss listener.
     */
    public void onDestroy() {
        this.mPopupWindow.dismiss();
    }

    /**
     * The shared listener receives clicks, long clicks and touches tagged with the popup instance,
     * so one handler can serve several PTZ popups.
     */
    public interface PTZPopupWindowListener {

        void onDismissPopupWindow();

        void onShowPopupWindow(BasePTZPopupWindow popupWindow);

        void onClick(BasePTZPopupWindow popupWindow, View view);

        boolean onLongClick(BasePTZPopupWindow popupWindow, View view);

        boolean onTouch(BasePTZPopupWindow popupWindow, View view, MotionEvent event);
    }
}
