/*
 * Shows a bottom-anchored dialog that offers three video quality choices, marks the current one,
 * and reports the chosen index to a SelectPopupWindow.OnSelectCallback before closing. onCreate
 * sets the layout, styles the window and looks up the views. It then runs initData to color labels
 * and pick images for the current quality, and initListener to wire the clicks, so both need the
 * views found first. Each choice calls click with 0, 1 or 2. On API 35 and newer the window uses
 * another theme and spans edge to edge, with the sheet padded above the navigation bar.
 */
package com.velleno.p6slite.live.aiot.view.dialog;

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

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.velleno.p6slite.R;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;

public class AiotQualityDialog extends Dialog {

    protected View imgBack;
    protected View btnCancel;

    protected View btnQualityFHD;
    protected View btnQualityHD;
    protected View btnQualitySD;
    protected ImageView imgQualityFHD;
    protected ImageView imgQualityHD;
    protected ImageView imgQualitySD;
    protected TextView tvQualityFHD;
    protected TextView tvQualityHD;
    protected TextView tvQualitySD;

    protected Context mContext;
    /**
     * The quality the dialog was opened with. It is read only through DeviceUtils checks in
     * initData, and a selection does not change it.
     */
    protected int quality;
    private SelectPopupWindow.OnSelectCallback callback;

    public AiotQualityDialog(Context context, int quality) {
        // API 35 and newer use dialog_bottom_full, the same level at which
        // applyAndroid16BottomInsets goes past its early return.
        super(context, android.os.Build.VERSION.SDK_INT >= 35 ? R.style.dialog_bottom_full :R.style.common_dialog);
        this.quality = quality;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cctv_quality);
        // Runs after setContentView, so on API 35+ the content frame already has the child that
        // the insets code treats as the bottom sheet.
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

        initData();
        initListener();
    }

    protected void initListener() {
        imgBack.setOnClickListener(v -> dismiss());
        btnCancel.setOnClickListener(v -> dismiss());
        btnQualityFHD.setOnClickListener(v -> {
            click(0);
        });
        btnQualityHD.setOnClickListener(v -> {
            click(1);
        });
        btnQualitySD.setOnClickListener(v -> {
            click(2);
        });
    }

    protected void initData() {
        // The FHD row is highlighted when isQualityHD holds, the HD row when isQualitySD holds and
        // the SD row when isQualityLD holds. A value for which none of these holds leaves all
        // three labels black.
        tvQualityFHD.setTextColor(DeviceUtils.isQualityHD(quality) ? mContext.getResources().getColor(R.color.toolbar_view_landscape_bg) : mContext.getResources().getColor(R.color.black));
        tvQualityHD.setTextColor(DeviceUtils.isQualitySD(quality) ? mContext.getResources().getColor(R.color.toolbar_view_landscape_bg) : mContext.getResources().getColor(R.color.black));
        tvQualitySD.setTextColor(DeviceUtils.isQualityLD(quality) ? mContext.getResources().getColor(R.color.toolbar_view_landscape_bg) : mContext.getResources().getColor(R.color.black));

        // Simplified Chinese keeps the layout's label text and uses the plain images. Other
        // languages use the _en images and overwrite the labels, with HD and SD as fixed strings.
        if (LanguageTypeUtils.isSimplifiedChinese(mContext)) {
            imgQualityFHD.setImageResource(DeviceUtils.isQualityHD(quality) ? R.mipmap.quarlity_fhd_select : R.mipmap.quarlity_fhd);
            imgQualityHD.setImageResource(DeviceUtils.isQualitySD(quality) ? R.mipmap.quarlity_hd_select : R.mipmap.quarlity_hd);
            imgQualitySD.setImageResource(DeviceUtils.isQualityLD(quality) ? R.mipmap.quarlity_sd_select : R.mipmap.quarlity_sd);
        } else {
            imgQualityFHD.setImageResource(DeviceUtils.isQualityHD(quality) ? R.mipmap.quarlity_fhd_select_en : R.mipmap.quarlity_fhd_en);
            tvQualityFHD.setText(mContext.getString(R.string.record_quality_HD));
            imgQualityHD.setImageResource(DeviceUtils.isQualitySD(quality) ? R.mipmap.quarlity_hd_select_en : R.mipmap.quarlity_hd_en);
            tvQualityHD.setText("HD");
            imgQualitySD.setImageResource(DeviceUtils.isQualityLD(quality) ? R.mipmap.quarlity_sd_select_en : R.mipmap.quarlity_sd_en);
            tvQualitySD.setText("SD");
        }
    }

    /**
     * The parameter shadows the field, so the field keeps its opening value. The callback gets 0,
     * 1 or 2 for the FHD, HD and SD rows, and the dialog closes whether or not a callback is set.
     */
    protected void click(int quality) {
        if (callback != null) {
            callback.onSelect(quality);
        }
        dismiss();
    }
    public void setCallback(SelectPopupWindow.OnSelectCallback callback) {
        this.callback = callback;
    }

    /**
     * Below API 35 this alone makes the window a full-width strip pinned to the bottom. On API 35+
     * applyAndroid16BottomInsets replaces the height set here with MATCH_PARENT.
     */
    private void changeDialogStyle() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (params != null) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);
            }
            applyAndroid16BottomInsets(window);
        }
    }

    private void applyAndroid16BottomInsets(Window window) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }
        // The window now draws behind the system bars, so the navigation bar inset is handled by
        // the padding listener below.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // With the bar transparent and the dim at 0.5, the dimmed backdrop shows through under the
        // navigation bar, and the bar uses dark icons.
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setNavigationBarContrastEnforced(false);
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightNavigationBars(true);

        // Despite its name this is the content frame. Its first child is the root of the inflated
        // dialog layout, which is treated as the bottom sheet.
        ViewGroup decorView = (ViewGroup) findViewById(android.R.id.content);
        View bottomSheet = decorView.getChildAt(0);
        // The window itself fills the screen so the dim covers everything, while the sheet inside
        // wraps its content and is pinned to the bottom.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        if (bottomSheet.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomSheet.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM;
            bottomSheet.setLayoutParams(layoutParams);
        }

        // The original padding is captured once, so each insets pass adds the bar height to the
        // base value instead of stacking it. For example, a base bottom padding of 16 px with a 48
        // px navigation bar gives 64 px on every pass.
        final int initialLeft = bottomSheet.getPaddingLeft();
        final int initialTop = bottomSheet.getPaddingTop();
        final int initialRight = bottomSheet.getPaddingRight();
        final int initialBottom = bottomSheet.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            bottomSheet.setPadding(initialLeft, initialTop, initialRight, initialBottom + systemBars.bottom);
            return insets;
        });
        // Forces an insets dispatch so the padding is applied now, not only on the next system
        // change.
        ViewCompat.requestApplyInsets(window.getDecorView());
    }

}
