/*
 * Builds a popup from a shared frame layout, inflates a subclass layout and a title bar into it,
 * and shows it at the bottom of the screen or at a chosen gravity. Each show overload inflates
 * fresh views and creates a new PopupWindow with the touchable and soft-input settings. It may pad
 * the content so the popup can draw under the system bars, then places the window, dims the host
 * window and finally calls initData so subclasses can bind their views. The context must be an
 * Activity, because dimming and undimming cast it to one.
 */
package com.velleno.p6slite.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ScreenUtils;

public abstract class BasePopupWindow {
    protected Context mContext;
    protected PopupWindow mPopupWindow;
    protected View mAnchor;
    /**
     * Holds the popup_content container, not the root of the subclass layout. Inflating with a
     * parent attaches the layout and returns that parent, so findViewById searches the whole
     * content area.
     */
    protected View mContent;
    protected View vTitle;
    protected View btnSave;
    protected RelativeLayout rl_title;
    protected TextView tvTitle;
    /**
     * When false, the popup neither takes focus nor closes on an outside touch, and show(View)
     * also blocks touches across the whole screen.
     */
    private boolean touchable = true;
    private boolean isShowDimWindow = true;
    private boolean avoidNavigationBar = false; //默认不躲避底部导航栏
    /**
     * On API 35 and above, lets a bottom popup reach under the navigation bar: its content is
     * padded and the window is shifted down by the inset.
     */
    private boolean drawUnderSystemBars = true;
    /**
     * Navigation bar inset measured during the current show. preparePopupWindowForDisplay resets
     * it before each placement.
     */
    private int drawUnderSystemBarsBottomInset = 0;
    /**
     * Used by show() and show(View); show(int) always applies SOFT_INPUT_ADJUST_RESIZE.
     */
    private int mInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

    public BasePopupWindow(Context context, View anchor) {
        mContext = context;
        mAnchor = anchor;
    }

    public void show() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_base_popup_window, null);
        ViewGroup contentRoot = contentView.findViewById(R.id.popup_content);
        mContent = LayoutInflater.from(mContext).inflate(getLayoutId(), contentRoot);
        btnSave = contentView.findViewById(R.id.popup_save_btn);
        // Dismisses first and then calls the subclass hook, so onSaveClicked runs with the popup
        // already closed.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                onSaveClicked();
            }
        });
        initTitle(contentView.findViewById(R.id.popup_title_layout));
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(touchable);
        mPopupWindow.setOutsideTouchable(touchable);
        mPopupWindow.setSoftInputMode(mInputMode);
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Must run after mPopupWindow exists and before showAtLocation. It changes the window's
        // clipping and records the inset that getBottomPopupOffsetIfNeed turns into the y offset.
        preparePopupWindowForDisplay(contentView, true);
        mPopupWindow.showAtLocation(mAnchor, Gravity.BOTTOM, 0, getBottomPopupOffsetIfNeed());
        // Assigned only here, after the window is shown, so showBaseTitle works only after a show
        // call.
        rl_title = contentView.findViewById(R.id.rl_title);
        if (isShowDimWindow) {
            ScreenUtils.dimWindow(((Activity) mContext).getWindow());
        }
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.recoverWindow(((Activity) mContext).getWindow());
                onDismissPopup();
            }
        });
        // Called last, once mContent, tvTitle and the window exist, so subclasses can look up
        // views and set the title here.
        initData();
    }

    public void show(View mParentView) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_base_popup_window, null);
        ViewGroup contentRoot = contentView.findViewById(R.id.popup_content);
        mContent = LayoutInflater.from(mContext).inflate(getLayoutId(), contentRoot);
        btnSave = contentView.findViewById(R.id.popup_save_btn);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                onSaveClicked();
            }
        });
        initTitle(contentView.findViewById(R.id.popup_title_layout));
        // The popup takes the parent's current height, so the parent must already be laid out to
        // get a non-zero size.
        int height=mParentView.getHeight();
        View rootView = contentView;
        // When not touchable, the content is wrapped in a full-screen FrameLayout. The content
        // keeps the parent's height and sits at the bottom. The empty click listener consumes taps
        // on the rest of the frame, so they neither reach the views beneath nor close the popup.
        if(!touchable){
            FrameLayout frameLayout=new FrameLayout(mContext);
            rootView=frameLayout;
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            contentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mParentView.getHeight(),Gravity.BOTTOM));
            frameLayout.addView(contentView);
            frameLayout.setOnClickListener(v -> {});
            height=ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mPopupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, height);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(touchable);
        mPopupWindow.setOutsideTouchable(touchable);
        mPopupWindow.setSoftInputMode(mInputMode);
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        preparePopupWindowForDisplay(contentView, true);
        // Placed relative to the given parent, but preparePopupWindowForDisplay still reads the
        // insets from mAnchor.
        mPopupWindow.showAtLocation(mParentView, Gravity.BOTTOM, 0, getBottomPopupOffsetIfNeed());
        rl_title = contentView.findViewById(R.id.rl_title);
        if (isShowDimWindow) {
            ScreenUtils.dimWindow(((Activity) mContext).getWindow());
        }
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.recoverWindow(((Activity) mContext).getWindow());
                onDismissPopup();
            }
        });
        initData();
    }

    public void setInputMode(int mode) {
        this.mInputMode = mode;
    }

    public void show(int gravity) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_base_popup_window2, null);
        ViewGroup contentRoot = contentView.findViewById(R.id.popup_content);
        mContent = LayoutInflater.from(mContext).inflate(getLayoutId(), contentRoot);
        btnSave = contentView.findViewById(R.id.popup_save_btn);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                onSaveClicked();
            }
        });
        initTitle(contentView.findViewById(R.id.popup_title_layout));
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(touchable);
        mPopupWindow.setOutsideTouchable(touchable);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Masking with BOTTOM and comparing to the full value stops CENTER_VERTICAL, which shares
        // one bit with BOTTOM, from counting as a bottom popup. Only bottom popups get the padding
        // and the y offset.
        int bottomFlag = gravity & Gravity.BOTTOM;
        preparePopupWindowForDisplay(contentView, bottomFlag == Gravity.BOTTOM);
        mPopupWindow.showAtLocation(mAnchor, gravity, 0, bottomFlag == Gravity.BOTTOM ? getBottomPopupOffsetIfNeed() : 0);
        rl_title = contentView.findViewById(R.id.rl_title);
        if (isShowDimWindow) {
            ScreenUtils.dimWindow(((Activity) mContext).getWindow());
        }
        // Unlike the other overloads, this listener restores the window without calling
        // onDismissPopup.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.recoverWindow(((Activity) mContext).getWindow());
            }
        });
        initData();
    }

    protected int getTitleId() {
        return R.layout.layout_base_popup_title;
    }

    protected void onSaveClicked() {

    }

    protected void initTitle(ViewGroup popupTitleLayout) {
        vTitle = LayoutInflater.from(mContext).inflate(getTitleId(), popupTitleLayout);
        vTitle.findViewById(R.id.popup_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        tvTitle = vTitle.findViewById(R.id.popup_title);
    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    public boolean isTouchable() {
        return touchable;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public boolean isShowDimWindow() {
        return isShowDimWindow;
    }

    public void setShowDimWindow(boolean showDimWindow) {
        isShowDimWindow = showDimWindow;
    }

    public void setAvoidNavigationBar(boolean avoidNavigationBar) {
        this.avoidNavigationBar = avoidNavigationBar;
    }

    public void setDrawUnderSystemBars(boolean drawUnderSystemBars) {
        this.drawUnderSystemBars = drawUnderSystemBars;
    }

    public void showBaseTitle(int v){
        rl_title.setVisibility(v);
    }

    /**
     * Ignored until a show call has created the title views, so it takes effect only from initData
     * onward.
     */
    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void showSaveBtn(){
        if (btnSave != null) {
            btnSave.setVisibility(View.VISIBLE);
        }
    }

    protected void onDismissPopup() {}

    protected <T extends View> T findViewById(int resId) {
        return mContent.findViewById(resId);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismissPopupWindow() {
        if (isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Gives the y offset for a bottom popup. If drawing under the system bars is on at API 35+, it
     * is the negated inset recorded during preparation. For example, a 48 px navigation bar gives
     * -48, which moves the window down by exactly the amount its content was padded. Otherwise it
     * returns the ScreenUtils navigation bar height when avoidNavigationBar is set and the context
     * is an Activity, which raises the popup above the bar, and 0 in every other case.
     */
    private int getBottomPopupOffsetIfNeed() {
        if (drawUnderSystemBars && Build.VERSION.SDK_INT >= 35) {
            return -drawUnderSystemBarsBottomInset;
        }
        if(!avoidNavigationBar){
            return 0;
        }
        if(!(mContext instanceof Activity)){
            return 0;
        }
        return ScreenUtils.getNavigationBarHeightIfRoom(mContext);
    }

    private void preparePopupWindowForDisplay(View contentView, boolean bottomPopup) {
        // Reset first, so a non-bottom show, or one on an older API level, never reuses the inset
        // from an earlier bottom show.
        drawUnderSystemBarsBottomInset = 0;
        if (!bottomPopup || !drawUnderSystemBars || Build.VERSION.SDK_INT < 35) {
            return;
        }
        drawUnderSystemBarsBottomInset = prepareBottomPopupForAndroid16(mContext, mPopupWindow, contentView, mAnchor);
    }

    // Pads the content by the navigation bar inset so a bottom popup can be drawn under the system bars
    public static int prepareBottomPopupForAndroid16(Context context, PopupWindow popupWindow, View contentView, View anchor) {
        if (Build.VERSION.SDK_INT < 35 || popupWindow == null || contentView == null) {
            return 0;
        }
        // Insets come from the anchor's window first. They fall back to the Activity's decor view
        // when the anchor is null or not attached.
        WindowInsetsCompat rootInsets = null;
        if (anchor != null) {
            rootInsets = ViewCompat.getRootWindowInsets(anchor);
        }
        if (rootInsets == null && context instanceof Activity) {
            rootInsets = ViewCompat.getRootWindowInsets(((Activity) context).getWindow().getDecorView());
        }
        int bottomInset = rootInsets == null ? 0 : rootInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        // The tag records how much bottom padding this method has already added, so a repeat call
        // on the same view replaces that amount instead of stacking it. For example, a base
        // padding of 16 with a 48 inset becomes 64. Calling again with 48 changes nothing, and a
        // later inset of 24 gives 64 - 48 + 24 = 40.
        Object insetTag = contentView.getTag(R.id.tag_popup_android16_bottom_inset);
        int previousBottomInset = insetTag instanceof Integer ? (Integer) insetTag : 0;
        if (bottomInset != previousBottomInset) {
            contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), contentView.getPaddingBottom() - previousBottomInset + bottomInset);
            contentView.setTag(R.id.tag_popup_android16_bottom_inset, bottomInset);
        }
        // Detaching from the decor and turning clipping off lets the window extend past the bottom
        // of the screen when the negative offset moves it down.
        popupWindow.setAttachedInDecor(false);
        popupWindow.setIsClippedToScreen(false);
        popupWindow.setClippingEnabled(false);
        return bottomInset;
    }
}
