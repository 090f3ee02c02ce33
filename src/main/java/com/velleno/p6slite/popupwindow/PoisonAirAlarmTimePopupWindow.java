/*
 * Offers a bottom popup for picking one of four alarm time options, built directly on PopupWindow.
 * The constructor inflates the layout, wires the rows, creates the window and checks the option
 * given by type. Tapping a row moves the check mark through updateUI and reports codes 1 to 4
 * through the PoisonAirPopupWindow callback, while cancel reports -1. Selections do not close the
 * window, and every dismissal, however caused, is reported through OnWindowDismiss.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.DoubleClickAble;

public class PoisonAirAlarmTimePopupWindow implements View.OnClickListener {


    private RelativeLayout rl_30s;
    private RelativeLayout rl_60s;
    private RelativeLayout rl_120s;
    private TextView btn_cancel;
    private ImageView img_30s;
    private ImageView img_60s;
    private ImageView img_120s;
    private ImageView img_10s;
    private RelativeLayout rl_10s;
    protected Context mContext;
    protected View mParentView;
    private OnWindowDismiss mDismissCallback;
    protected PopupWindow mPopupWindow;
    private PoisonAirPopupWindow.OnPoisonAirCallback callback;

    public void setCallback(PoisonAirPopupWindow.OnPoisonAirCallback callback) {
        this.callback = callback;
    }

    public void setmDismissCallback(OnWindowDismiss callback) {
        this.mDismissCallback = callback;
    }

    /**
     * Views are found before listeners are attached, since initListener reads the fields that
     * initView fills; the window spans the full width and is as tall as its content.
     */
    private void setContentView() {
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(), null);
        initView(view);
        initListener();
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_ptz_popup_window);
        new BitmapDrawable(mContext.getResources(), bitmap);
        // Outside touches and focus are enabled, and the adjust-nothing soft input mode stops a
        // keyboard from resizing or moving the window.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Fires on every dismissal, including those not started by dismiss().
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mDismissCallback != null) {
                    mDismissCallback.onDismiss();
                }
            }
        });
    }

    /**
     * setContentView must run before updateUI, which reads the check mark views it assigns; for
     * example, type 3 leaves only the 60s mark visible.
     */
    public PoisonAirAlarmTimePopupWindow(Context context, View parentView, int type) {
        this.mContext = context;
        this.mParentView = parentView;
        setContentView();
        updateUI(type);
    }

    @Override
    public void onClick(View v) {
        // Clicks that come too soon after the previous one are dropped, so one tap reports one
        // code.
        if (!DoubleClickAble.isFastDoubleClick()) {
            switch (v.getId()) {
                // Cancel reports -1 and leaves the window open; nothing here closes it on any
                // selection.
                case R.id.btn_cancel:
                    if (callback != null) {
                        callback.onSelectPollutionType(-1);
                    }
                    break;
                // Each row updates the check mark and reports the same code that updateUI uses:
                // 10s is 1, 30s is 2, 60s is 3 and 120s is 4.
                case R.id.rl_10s:
                    updateUI(1);
                    if (callback != null) {
                        callback.onSelectPollutionType(1);
                    }
                    break;
                case R.id.rl_30s:
                    updateUI(2);
                    if (callback != null) {
                        callback.onSelectPollutionType(2);
                    }
                    break;
                case R.id.rl_60s:
                    updateUI(3);
                    if (callback != null) {
                        callback.onSelectPollutionType(3);
                    }
                    break;
                case R.id.rl_120s:
                    updateUI(4);
                    if (callback != null) {
                        callback.onSelectPollutionType(4);
                    }
                    break;
            }
        }
    }

    /**
     * Returns false whenever the window has not been created or is closed.
     */
    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * The helper returns an offset that is negated and passed as y to showAtLocation with bottom
     * gravity, relative to the parent view.
     */
    public void show() {
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        int y = BasePopupWindow.prepareBottomPopupForAndroid16(mContext, mPopupWindow, mPopupWindow.getContentView(), mParentView);
        mPopupWindow.showAtLocation(mParentView, Gravity.BOTTOM, 0, -y);
    }

    public void dismiss() {
        if (isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * All four marks are hidden before one is shown, so exactly one is visible afterward; any type
     * outside 1 to 4, such as 0 or 5, falls back to the 10s mark.
     */
    private void updateUI(int type) {
        img_120s.setVisibility(View.GONE);
        img_60s.setVisibility(View.GONE);
        img_30s.setVisibility(View.GONE);
        img_10s.setVisibility(View.GONE);
        switch (type) {
            case 1:
                img_10s.setVisibility(View.VISIBLE);
                break;
            case 2:
                img_30s.setVisibility(View.VISIBLE);
                break;
            case 3:
                img_60s.setVisibility(View.VISIBLE);
                break;
            case 4:
                img_120s.setVisibility(View.VISIBLE);
                break;
            default:
                img_10s.setVisibility(View.VISIBLE);
                break;

        }
    }

    protected void initView(View v) {
        rl_10s = (RelativeLayout) v.findViewById(R.id.rl_10s);
        rl_30s = (RelativeLayout) v.findViewById(R.id.rl_30s);
        rl_60s = (RelativeLayout) v.findViewById(R.id.rl_60s);
        rl_120s = (RelativeLayout) v.findViewById(R.id.rl_120s);
        img_10s = v.findViewById(R.id.img_10s);
        img_30s = v.findViewById(R.id.img_30s);
        img_60s = v.findViewById(R.id.img_60s);
        img_120s = v.findViewById(R.id.img_120s);
        btn_cancel = (TextView) v.findViewById(R.id.btn_cancel);
    }

    protected void initListener() {
        rl_10s.setOnClickListener(this);
        rl_30s.setOnClickListener(this);
        rl_60s.setOnClickListener(this);
        rl_120s.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    protected int getLayoutId() {
        return R.layout.dialog_poison_air_alarm_time;
    }


    /**
     * Set through setmDismissCallback and called from the window's dismiss listener.
     */
    public interface OnWindowDismiss {
        void onDismiss();
    }

    public interface OnPoisonAirCallback {
        void onSelectPollutionType(int pollutionType);
    }
}
