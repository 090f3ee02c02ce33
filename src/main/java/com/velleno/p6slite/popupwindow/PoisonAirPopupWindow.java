/*
 * Shows a bottom popup where the user picks one of three pollution levels (1 light, 2 moderate, 3
 * severe) or cancels. The constructor inflates the layout, binds the views, wires the clicks,
 * builds the PopupWindow and then marks the starting level, so the views must exist before any
 * marking happens. Tapping a level row moves the single visible check image and reports that level
 * to the callback. Cancel reports -1 and leaves the marks as they are. show() places the window at
 * the bottom of the parent view, offset by a height computed in BasePopupWindow.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

public class PoisonAirPopupWindow implements View.OnClickListener {
    protected Context mContext;

    protected PopupWindow mPopupWindow;
    protected View mParentView;
    /**
     * May stay null; every use in onClick checks it first, so clicks before setCallback only
     * update the marks.
     */
    private OnPoisonAirCallback callback;
    private RelativeLayout rlSeverePollution, rlModeratePollution, rlLightPollution;
    private TextView btn_cancel;
    private ImageView imgLightPollution, imgModeratePollution, imgSeverePollution;


    public void setCallback(OnPoisonAirCallback callback) {
        this.callback = callback;
    }

    /**
     * Needs mContext to be set, because it inflates the layout with it; initView runs before
     * initListener, which dereferences the views it assigns.
     */
    private void setContentView() {
        View contentView = LayoutInflater.from(mContext).inflate(getLayoutId(), null);
        initView(contentView);
        initListener();
        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        mPopupWindow = new PopupWindow(contentView, w, h);
        Resources resources = mContext.getResources();
        final Bitmap map = BitmapFactory.decodeResource(resources, R.drawable.bg_ptz_popup_window);
        Drawable drawable = new BitmapDrawable(resources, map);
        mPopupWindow.setOutsideTouchable(false);// 点击区域外是否可以dismiss
        // A non-focusable window does not take input focus from the activity behind it;
        // ADJUST_NOTHING keeps it from resizing when a keyboard appears.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }


    /**
     * Fields are assigned before setContentView because inflation uses mContext; updateUI comes
     * last because it needs the image views from initView.
     */
    public PoisonAirPopupWindow(Context context, View parent, int pollutionType) {
        this.mContext = context;
        this.mParentView = parent;
        setContentView();
        updateUI(pollutionType);
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive too quickly after the previous one are dropped, so neither the marks
        // nor the callback fire twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()){
            case R.id.rl_light_pollution:
                updateUI(1);
                if (callback!=null){
                    callback.onSelectPollutionType(1);
                }
                break;

            case R.id.rl_moderate_pollution:
                updateUI(2);
                if (callback!=null){
                    callback.onSelectPollutionType(2);
                }
                break;

            case R.id.rl_severe_pollution:
                updateUI(3);
                if (callback!=null){
                    callback.onSelectPollutionType(3);
                }
                break;

            // Cancel neither dismisses the window nor changes the marks; the owner decides what to
            // do with -1.
            case R.id.btn_cancel:
                if (callback!=null){
                    callback.onSelectPollutionType(-1);
                }
                break;
        }
    }

    public boolean isShowing(){
        return mPopupWindow != null && mPopupWindow.isShowing();
    }


    public void show(){
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // The helper returns a height that is passed negated as the y offset, e.g. 48 gives y =
        // -48 relative to the bottom gravity.
        int bottomCutOutHeight = BasePopupWindow.prepareBottomPopupForAndroid16(
                mContext, mPopupWindow, mPopupWindow.getContentView(), mParentView);
        mPopupWindow.showAtLocation(mParentView, Gravity.BOTTOM, 0, -bottomCutOutHeight);
    }

    public void dismiss() {
        if (isShowing()) {
            mPopupWindow.dismiss();
        }
    }


    /**
     * All three marks are hidden first so exactly one ends up visible; any value other than 2 or 3
     * (e.g. 0, -1 or 5) falls to the default and shows the light mark.
     */
    private void updateUI(int pollutionType) {
        imgSeverePollution.setVisibility(View.GONE);
        imgModeratePollution.setVisibility(View.GONE);
        imgLightPollution.setVisibility(View.GONE);
        switch (pollutionType) {
            case 1:
                imgLightPollution.setVisibility(View.VISIBLE);
                break;

            case 2:
                imgModeratePollution.setVisibility(View.VISIBLE);
                break;

            case 3:
                imgSeverePollution.setVisibility(View.VISIBLE);
                break;

            default:
                imgLightPollution.setVisibility(View.VISIBLE);
                break;
        }
    }


    protected void initView(View view) {
        rlLightPollution = view.findViewById(R.id.rl_light_pollution);
        rlModeratePollution = view.findViewById(R.id.rl_moderate_pollution);
        rlSeverePollution = view.findViewById(R.id.rl_severe_pollution);
        imgLightPollution = view.findViewById(R.id.img_light_pollution);
        imgModeratePollution = view.findViewById(R.id.img_moderate_pollution);
        imgSeverePollution = view.findViewById(R.id.img_severe_pollution);
        btn_cancel = view.findViewById(R.id.btn_cancel);
    }


    protected void initListener() {
        rlLightPollution.setOnClickListener(this);
        rlModeratePollution.setOnClickListener(this);
        rlSeverePollution.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }


    protected int getLayoutId() {
        return R.layout.dialog_poison_air;
    }

    /**
     * Receives 1, 2 or 3 for a chosen level, or -1 for cancel.
     */
    public interface OnPoisonAirCallback{
        void onSelectPollutionType(int pollutionType);
    }
}
