/*
 * Bottom-anchored dialog that lets the user pick a stream quality and reports the chosen code
 * through a SelectPopupWindow.OnSelectCallback before closing. onCreate first inflates the layout
 * and styles the window. It then binds the views and calls two hooks that subclasses may override:
 * initData highlights the row matching the current quality, and initListener wires the clicks. The
 * auto row is shown only after setSupportAutoQuality(true). That call works before or after
 * onCreate, because updateAutoView runs in both places.
 */
package com.velleno.p6slite.live.cctv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.velleno.p6slite.R;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;

public class CCTVQualityDialog extends Dialog {
    protected View btnQualityFHD;
    protected View btnCancel;
    protected View btnQualityHD;
    protected View btnQualitySD;
    protected View imgBack;
    protected ImageView imgQualityFHD;
    protected ImageView imgQualityHD;
    protected ImageView imgQualitySD;
    protected TextView tvQualityFHD;
    protected TextView tvQualityHD;
    protected TextView tvQualitySD;
    protected Context mContext;
    /**
     * Quality code supplied by the caller. It is only read in initData to pick the highlighted
     * row, and 7 there means auto.
     */
    protected int quality;
    //自动质量视图
    protected View btnQualityAuto;
    /**
     * These two views carry the auto option's selected state, which setAutoSelected toggles so the
     * layout's selectors can draw it.
     */
    private FrameLayout flAutoCircle;
    private TextView tvAutoLabel;
    protected View layoutQualityAuto;
    // 是否支持自动质量
    protected boolean isSupportAuto = false;


    /**
     * Null until setCallback is called, and in that case click only dismisses the dialog.
     */
    private SelectPopupWindow.OnSelectCallback callback;

    public CCTVQualityDialog(@NonNull Context context, int quality) {
        // From API 35 a full-screen bottom style is used, which the inset handling in
        // applyAndroid16BottomInsets expects.
        super(context, Build.VERSION.SDK_INT >= 35 ? R.style.dialog_bottom_full : R.style.common_dialog);
        this.quality = quality;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_cctv_quality);

        // The content view must already be set here, because the API 35+ path reads the content
        // frame's first child; without it getChildAt(0) would return null.
        changeDialogStyle();

        imgBack = findViewById(R.id.img);
        btnCancel = findViewById(R.id.btn_cancel);
        btnQualityFHD = findViewById(R.id.btn_quality_fhd);
        btnQualityHD = findViewById(R.id.btn_quality_hd);
        btnQualitySD = findViewById(R.id.btn_quality_sd);
        imgQualityFHD = findViewById(R.id.img_quality_fhd);
        imgQualityHD = findViewById(R.id.img_quality_hd);
        imgQualitySD = findViewById(R.id.img_quality_sd);
        tvQualityFHD = findViewById(R.id.tv_quality_fhd);
        tvQualityHD = findViewById(R.id.tv_quality_hd);
        tvQualitySD = findViewById(R.id.tv_quality_sd);
        btnQualityAuto = findViewById(R.id.btn_quality_auto);
        flAutoCircle = findViewById(R.id.flAutoCircle);
        tvAutoLabel = findViewById(R.id.tvAutoLabel);
        // This reapplies a support flag set before the dialog was shown. At that earlier point
        // btnQualityAuto was still null and updateAutoView returned early.
        updateAutoView();

        initData();
        initListener();
    }

    protected void initListener(){
        imgBack.setOnClickListener(v -> dismiss());
        btnCancel.setOnClickListener(v -> dismiss());
        // Fixed codes are sent to click: FHD 2, HD 1, SD 0, Auto 3.
        btnQualityFHD.setOnClickListener(v -> click(2));
        btnQualityHD.setOnClickListener(v -> click(1));
        btnQualitySD.setOnClickListener(v -> click(0));
        btnQualityAuto.setOnClickListener(v -> click(3));
    }

    protected void initData(){
        // 自动质量模式
        boolean isAuto = quality == 7;
        // For example, quality 7 marks the auto circle and label as selected, and any other value
        // clears them.
        setAutoSelected(isAuto);

        // Each row gets the highlight color when its DeviceUtils check matches quality, otherwise
        // black. FHD uses isQualityHD, HD uses isQualitySD and SD uses isQualityLD.
        tvQualityFHD.setTextColor(DeviceUtils.isQualityHD(quality)?
                        mContext.getResources().getColor(R.color.toolbar_view_landscape_bg): mContext.getResources().getColor(R.color.black));
        tvQualityHD.setTextColor(DeviceUtils.isQualitySD(quality)?
                        mContext.getResources().getColor(R.color.toolbar_view_landscape_bg): mContext.getResources().getColor(R.color.black));
        tvQualitySD.setTextColor(DeviceUtils.isQualityLD(quality)?
                        mContext.getResources().getColor(R.color.toolbar_view_landscape_bg): mContext.getResources().getColor(R.color.black));

        // The Chinese locale keeps the layout's labels and uses the plain icons. Other locales use
        // the _en icons and overwrite all three row labels.
        if (LanguageTypeUtils.isSimplifiedChinese(mContext)) {
            imgQualityFHD.setImageResource(DeviceUtils.isQualityHD(quality)?
                    R.mipmap.quarlity_fhd_select: R.mipmap.quarlity_fhd);
            imgQualityHD.setImageResource(DeviceUtils.isQualitySD(quality)?
                    R.mipmap.quarlity_hd_select:R.mipmap.quarlity_hd);
            imgQualitySD.setImageResource(DeviceUtils.isQualityLD(quality)?
                    R.mipmap.quarlity_sd_select:R.mipmap.quarlity_sd);
        } else {
            imgQualityFHD.setImageResource(DeviceUtils.isQualityHD(quality)?
                    R.mipmap.quarlity_fhd_select_en: R.mipmap.quarlity_fhd_en);
            tvQualityFHD.setText(mContext.getString(R.string.record_quality_HD));
            imgQualityHD.setImageResource(DeviceUtils.isQualitySD(quality)?
                    R.mipmap.quarlity_hd_select_en:R.mipmap.quarlity_hd_en);
            tvQualityHD.setText("HD");
            imgQualitySD.setImageResource(DeviceUtils.isQualityLD(quality)?
                    R.mipmap.quarlity_sd_select_en:R.mipmap.quarlity_sd_en);
            tvQualitySD.setText("SD");
        }
    }

    /**
     * The parameter shadows the field, so the dialog's own quality stays as it was constructed.
     */
    protected void click(int quality){
        if(callback != null) {
            callback.onSelect(quality);
        }
        // The dialog is dismissed whether or not a callback was set.
        dismiss();
    }

    public void setCallback(SelectPopupWindow.OnSelectCallback callback) {
        this.callback = callback;
    }
    /**
     * The window is set to full width, content height and bottom gravity. On API 35+ the inset
     * routine then widens it to fill the screen.
     */
    private void changeDialogStyle() {
        Window window = getWindow();
        if (window != null) {
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            if (null != params) {
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);
            }
            applyAndroid16BottomInsets(window);
        }
    }

    private void applyAndroid16BottomInsets(Window window) {
        // VANILLA_ICE_CREAM is API 35, the same threshold as the style choice in the constructor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }
        // The window now draws behind the navigation bar, so the bottom padding added below is
        // what keeps the buttons clear of it.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setNavigationBarContrastEnforced(false);
        // 让“返回”等导航图标恒为黑色，避免白字
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(window, window.getDecorView());
        // Light navigation bars give dark icons over the now transparent bar.
        controller.setAppearanceLightNavigationBars(true);

        View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The window fills the screen so the 0.5 dim covers everything behind the sheet.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.5f;
        window.setAttributes(params);

        // The inflated root is sized to its content and pinned to the bottom inside the
        // full-screen window.
        if (root.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            root.setLayoutParams(lp);
        }

        // The padding is captured once so every insets pass adds the bar height to the original
        // value instead of stacking. For example, base bottom 16 plus a bar of 48 gives 64 on each
        // pass.
        final int basePadL = root.getPaddingLeft();
        final int basePadT = root.getPaddingTop();
        final int basePadR = root.getPaddingRight();
        final int basePadB = root.getPaddingBottom();

        View decorView = window.getDecorView();
        ViewCompat.setOnApplyWindowInsetsListener(decorView, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            root.setPadding(basePadL, basePadT, basePadR, basePadB + bars.bottom);
            return insets;
        });
        // This forces an insets pass so the listener runs even if insets were dispatched already.
        ViewCompat.requestApplyInsets(decorView);
    }

    private void setAutoSelected(boolean selected) {
        // findViewById returns null when an id is absent from the layout, hence the checks.
        if (flAutoCircle != null) {
            flAutoCircle.setSelected(selected);
        }
        if (tvAutoLabel != null) {
            tvAutoLabel.setSelected(selected);
        }
    }

    /**
     * 设置是否支持自动质量
     */
    public void setSupportAutoQuality(boolean support) {
        // When this is called before show, updateAutoView sees no view yet and onCreate applies
        // the flag later.
        this.isSupportAuto = support;
        updateAutoView();
    }

    private void updateAutoView() {
        if (btnQualityAuto == null) return;
        btnQualityAuto.setVisibility(isSupportAuto ? View.VISIBLE : View.GONE);
    }
}
