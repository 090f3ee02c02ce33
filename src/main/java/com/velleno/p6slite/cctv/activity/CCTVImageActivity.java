/*
 * Shows and edits one camera channel's image settings: flip/mirror, backlight compensation,
 * anti-flicker mode and level, and wide dynamic range. After the views are bound, getData fetches
 * a BASIC object through CmdIrCutFilter and keeps it in mBasic, the one piece of state every
 * handler shares. updateUIByData renders mBasic into the rows. Each edit changes one field of
 * mBasic, re-renders, then calls putData, which sends the whole object back and toasts the
 * outcome. Every editor returns early while mBasic is null, so nothing can be changed until a
 * fetch has parsed successfully.
 */
package com.velleno.p6slite.cctv.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.aiot.AIOTIrCutSettingActivity;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.images.CmdIrCutFilter;
import com.velleno.p6slite.dialog.BottomDialogEdgeToEdge;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.BASIC;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class CCTVImageActivity extends CanBackByBaseActivity implements View.OnClickListener {
    /**
     * Wire values for the device's flip setting. Handlers pick entries by index, so index 0 is the
     * "off" value and indexes 1 to 3 match the three flip choices in the dialog.
     */
    public static final String[] FLIP_MODE = {"close", "leftright", "updown", "center", "notsupport"};
    /**
     * Index 0 and 1 are the values the backlight switch writes when turned off and on.
     */
    public static final String[] BACK_LIGHT_COMPENSATION = {"close", "open", "notsupport"};
    /**
     * Order must match the five popup rows built in showWideDialog, because a tapped row's
     * position is used directly as an index into this array.
     */
    public static final String[] WIDE_DYNAMIC = {"automatic", "weak", "normal", "strong", "close"};

    /**
     * Device id read from the launching intent; it is passed unchanged to every get and put
     * command, and is null if the extra is absent.
     */
    private String mDid;

    private SwitchView svImageBack;// 背光补偿
    private ArrowView avImageFlip,avImageFlash, avImageFlashLevel, avImageWide;// 翻转镜像，防闪烁，防闪烁等级，宽动态

    /**
     * Channel number sent with every get and put; it starts at 1.
     */
    protected int mChannel = 1;

    /**
     * Last fetched settings, mutated in place by every editor and serialized whole by putData;
     * null until the first successful parse.
     */
    private BASIC mBasic;

    @Override
    public void setUpView() {
        // Views are looked up here, before setUpListeners attaches handlers and starts the fetch.
        mDid = getIntent().getStringExtra("did");
        svImageBack = findViewById(R.id.cctv_image_back);
        avImageFlip = findViewById(R.id.cctv_image_flip);
        avImageFlash = findViewById(R.id.cctv_image_flash_mode);
        avImageFlashLevel = findViewById(R.id.cctv_image_flash_level);
        avImageWide = findViewById(R.id.cctv_image_wide);
        initTitle();
    }

    private void initTitle(){
        setLeftImage(R.mipmap.push_left_back);
        // Removes the base class's status bar view so the ImmersionBar setup below colors the
        // status bar instead.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.image_parameters), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    public void setUpListeners() {
        svImageBack.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch flips its own checked state and writes "close" or "open" before the
                // put is sent; a failed put only shows a toast and leaves the switch as set until
                // the next fetch.
                if (mBasic == null) return;
                if (svImageBack.isChecked()) {
                    svImageBack.setChecked(false);
                    mBasic.blc = BACK_LIGHT_COMPENSATION[0];
                } else {
                    svImageBack.setChecked(true);
                    mBasic.blc = BACK_LIGHT_COMPENSATION[1];
                }
                putData();
            }
        });
        avImageFlip.setOnClickListener(this);
        avImageFlash.setOnClickListener(this);
        avImageFlashLevel.setOnClickListener(this);
        avImageWide.setOnClickListener(this);

        // The fetch starts only after every listener is attached, and the editors ignore taps
        // until it has filled mBasic.
        getData();
    }

    @Override
    protected String[] getActions() {
        // Returns a one-element action list to the base class.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }


    protected void getData() {
        // A progress dialog stays up until one of the three callbacks below dismisses it.
        showCommonDialog();
        new CmdIrCutFilter(mCmdManager).getIrCutBasic(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                dismissCommonDialog();
                // If the XML cannot be converted, mBasic stays null, the rows keep their layout
                // defaults and every editor stays inert.
                mBasic = ModelConverter.convertXml(xml, BASIC.class);
                if (mBasic != null) {
                    updateUIByData();
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                // The base timeout handling runs first, then the progress dialog is closed and a
                // timeout toast is shown.
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }
        });
    }

    /**
     * Maps each stored wire value to a display label; it is called after a fetch and after every
     * local edit, so the rows always show mBasic rather than the last tap.
     */
    private void updateUIByData() {
        String flipMode = mBasic.flipMode;
        // Flip values compare without regard to case; anything not matching indexes 1 to 3,
        // including "notsupport" or null, is shown as off.
        if (FLIP_MODE[1].equalsIgnoreCase(flipMode)) {
            avImageFlip.setValue(getString(R.string.dev_mirror_mode_left_right));
        } else if (FLIP_MODE[2].equalsIgnoreCase(flipMode)) {
            avImageFlip.setValue(getString(R.string.dev_mirror_mode_up_down));
        } else if (FLIP_MODE[3].equalsIgnoreCase(flipMode)) {
            avImageFlip.setValue(getString(R.string.dev_mirror_mode_center));
        } else {
            avImageFlip.setValue(getString(R.string.off));
        }

        if (BACK_LIGHT_COMPENSATION[1].equalsIgnoreCase(mBasic.blc)) {
            svImageBack.setChecked(true);
        } else {
            svImageBack.setChecked(false);
        }
        // Only the exact value "close" shows as off and hides the level row; any other mode, such
        // as "50HZ", is shown as its raw string and reveals the level row.
        if("close".equals(mBasic.powerLineFrequencyMode)){
            avImageFlash.setValue(getString(R.string.off));
            avImageFlashLevel.setVisibility(View.GONE);
        }else {
            avImageFlash.setValue(mBasic.powerLineFrequencyMode);
            avImageFlashLevel.setVisibility(View.VISIBLE);
        }
        String flashStrong = mBasic.powerLineFrequencyStrength;
        // There is no final else, so a strength that matches none of the three values leaves
        // whatever label the row already had.
        if (AIOTIrCutSettingActivity.FLASHOVER_VALUE[0].equalsIgnoreCase(flashStrong)) {
            avImageFlashLevel.setValue(getString(R.string.off));
        } else if (AIOTIrCutSettingActivity.FLASHOVER_VALUE[1].equalsIgnoreCase(flashStrong)) {
            avImageFlashLevel.setValue(getString(R.string.flashover_weak));
        } else if (AIOTIrCutSettingActivity.FLASHOVER_VALUE[2].equalsIgnoreCase(flashStrong)) {
            avImageFlashLevel.setValue(getString(R.string.flashover_strong));
        }

        String wideDynamic = mBasic.wdr;
        // Unlike the flip check, these comparisons are case-sensitive, and any unmatched value is
        // shown as off.
        if (WIDE_DYNAMIC[0].equals(wideDynamic)) {
            avImageWide.setValue(getString(R.string.dev_ircut_mode_auto));
        } else if (WIDE_DYNAMIC[1].equals(wideDynamic)) {
            avImageWide.setValue(getString(R.string.flashover_weak));
        } else if (WIDE_DYNAMIC[2].equals(wideDynamic)) {
            avImageWide.setValue(getString(R.string.cctv_image_wide_normal));
        } else if (WIDE_DYNAMIC[3].equals(wideDynamic)) {
            avImageWide.setValue(getString(R.string.flashover_strong));
        } else {
            avImageWide.setValue(getString(R.string.off));
        }
    }

    public void putData() {
        showCommonDialog();
        // The whole mBasic is handed to the same XML builder for every edit, so flip, backlight,
        // anti-flicker and wide dynamic changes all travel in one payload.
        String xml = PutXMLString.getAntiFlickerXml(mBasic);
        new CmdIrCutFilter(mCmdManager).putIrCutBasic(mDid, mChannel, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                // Only a status code of exactly "0" counts as success; any other code, or a
                // timeout, shows the failure toast.
                if ("0".equals(status.statusCode)) {
                    showToast(R.string.ptz_set_success);
                } else {
                    showToast(R.string.ptz_set_failed);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cctv_image;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cctv_image_flip:
                // 翻转镜像
                showFlipModeDialog();
                break;

            case R.id.cctv_image_flash_mode:
                // 防闪烁
                showFlashModeDialog();
                break;

            case R.id.cctv_image_flash_level:
                //防闪烁等级
                if(mBasic != null && mBasic.powerLineFrequencyStrength.equals(AIOTIrCutSettingActivity.FLASHOVER_VALUE[0])){
                    showFlashoverTipDialog();
                }else {
                    showFlashLevel();
                }
                break;

            case R.id.cctv_image_wide:
                //宽动态
                showWideDialog();
                break;
        }
    }

    /**
     * 翻转镜像
     */
    private void showFlipModeDialog() {
        if (mBasic == null) return;
        // On API 35 and above a full bottom style is used, otherwise the common dialog style.
        final Dialog dialog = new Dialog(CCTVImageActivity.this,
                Build.VERSION.SDK_INT >= 35 ? R.style.dialog_bottom_full : R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_cctv_image_flip);
        dialog.getWindow().setBackgroundDrawableResource(R.color.cache);
        dialog.setCancelable(true);
        dialog.show();
        // Styling runs after show(), once the dialog's window and content view exist, since it
        // reads the window attributes and the content's first child.
        changeDialogStyle(dialog);
        LinearLayout llLeftRight = dialog.findViewById(R.id.dialog_image_flip_left);
        LinearLayout llUpDown = dialog.findViewById(R.id.dialog_image_flip_up);
        LinearLayout llCenter = dialog.findViewById(R.id.dialog_image_flip_center);
        ImageView ivLeftRight = dialog.findViewById(R.id.dialog_image_flip_left_iv);
        ImageView ivUpDown = dialog.findViewById(R.id.dialog_image_flip_up_iv);
        ImageView ivCenter = dialog.findViewById(R.id.dialog_image_flip_center_iv);
        TextView tvLeftRight = dialog.findViewById(R.id.dialog_image_flip_left_tv);
        TextView tvUpDown = dialog.findViewById(R.id.dialog_image_flip_up_tv);
        TextView tvCenter = dialog.findViewById(R.id.dialog_image_flip_center_tv);
        ImageView ivClose = dialog.findViewById(R.id.dialog_cctv_flip_close);
        TextView tvOff = dialog.findViewById(R.id.btn_confirm);

        // Highlights the row for the current flip value; for "close" or an unknown value no row is
        // highlighted.
        if (FLIP_MODE[1].equalsIgnoreCase(mBasic.flipMode)) {
            ivLeftRight.setSelected(true);
            tvLeftRight.setTextColor(getResources().getColor(R.color.mock_tv_blue1));
        } else if (FLIP_MODE[2].equalsIgnoreCase(mBasic.flipMode)) {
            ivUpDown.setSelected(true);
            tvUpDown.setTextColor(getResources().getColor(R.color.mock_tv_blue1));
        } else if (FLIP_MODE[3].equalsIgnoreCase(mBasic.flipMode)) {
            ivCenter.setSelected(true);
            tvCenter.setTextColor(getResources().getColor(R.color.mock_tv_blue1));
        }

        llLeftRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Each choice dismisses first, stores its FLIP_MODE value, re-renders, then pushes
                // the full settings.
                mBasic.flipMode = FLIP_MODE[1];
                updateUIByData();
                putData();
            }
        });
        llUpDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mBasic.flipMode = FLIP_MODE[2];
                updateUIByData();
                putData();
            }
        });
        llCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mBasic.flipMode = FLIP_MODE[3];
                updateUIByData();
                putData();
            }
        });
        // The confirm button acts as the "off" choice and writes FLIP_MODE index 0.
        tvOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mBasic.flipMode = FLIP_MODE[0];
                updateUIByData();
                putData();
            }
        });

        // The close icon only dismisses, leaving mBasic and the device untouched.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 防闪烁
     */
    private void showFlashModeDialog(){
        if(mBasic == null) return;
        List<SelectBean> lists = new ArrayList<>();
        SelectBean flashModeSB50Hz = new SelectBean("50HZ", false);
        SelectBean flashModeSB60Hz = new SelectBean("60HZ", false);
        SelectBean flashModeSBClose = new SelectBean(getString(R.string.off), false);
        // Exact, case-sensitive checks; any value other than "50HZ" or "60HZ", including "close",
        // marks the Off row as current.
        if(mBasic.powerLineFrequencyMode.equals("50HZ")){
            flashModeSB50Hz.isShow = true;
        }else if(mBasic.powerLineFrequencyMode.equals("60HZ")){
            flashModeSB60Hz.isShow = true;
        }else {
            flashModeSBClose.isShow = true;
        }
        lists.add(flashModeSB50Hz);
        lists.add(flashModeSB60Hz);
        lists.add(flashModeSBClose);
        SelectNewPopupWindow dialog = new SelectNewPopupWindow(mContext, avImageFlash);
        dialog.setList(true, lists);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int position) {
                dialog.dismissPopupWindow();
                // Positions follow the list order built above: 0 writes "50HZ", 1 writes "60HZ",
                // and any other position writes "close".
                if(position == 0){
                    mBasic.powerLineFrequencyMode = "50HZ";
                }else if(position == 1){
                    mBasic.powerLineFrequencyMode = "60HZ";
                }else {
                    mBasic.powerLineFrequencyMode = "close";
                }
                updateUIByData();
                putData();
            }
        });
        dialog.show();
        // Text selection mode is switched on after the popup is shown.
        dialog.setTextSelMode(true);
    }

    /**
     * 抗闪烁等级：弱、强、关闭
     */
    private void showFlashLevel(){
        if(mBasic == null) return;
        List<SelectBean> lists = new ArrayList<>();
        // Rows are listed weak, strong, off, which differs from the FLASHOVER_VALUE order of off,
        // weak, strong.
        SelectBean flashLevelSBWeak = new SelectBean(getString(R.string.flashover_weak), false);
        SelectBean flashLevelSBStrong = new SelectBean(getString(R.string.flashover_strong), false);
        SelectBean flashLevelSBClose = new SelectBean(getString(R.string.off), false);
        String flashSwitch = mBasic.powerLineFrequencyStrength;
        // A stored value matching none of the three leaves every row unmarked.
        if(AIOTIrCutSettingActivity.FLASHOVER_VALUE[0].equalsIgnoreCase(flashSwitch)){
            flashLevelSBClose.isShow = true;
        }else if(AIOTIrCutSettingActivity.FLASHOVER_VALUE[1].equalsIgnoreCase(flashSwitch)){
            flashLevelSBWeak.isShow = true;
        }else if(AIOTIrCutSettingActivity.FLASHOVER_VALUE[2].equalsIgnoreCase(flashSwitch)){
            flashLevelSBStrong.isShow = true;
        }
        lists.add(flashLevelSBWeak);
        lists.add(flashLevelSBStrong);
        lists.add(flashLevelSBClose);

        SelectNewPopupWindow dialog = new SelectNewPopupWindow(mContext, avImageFlashLevel);
        dialog.setList(true, lists);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int position) {
                dialog.dismissPopupWindow();
                // Translates the row position back to array order: position 0 writes
                // FLASHOVER_VALUE[1], position 1 writes FLASHOVER_VALUE[2], and anything else
                // writes FLASHOVER_VALUE[0].
                if(position == 0){
                    mBasic.powerLineFrequencyStrength = AIOTIrCutSettingActivity.FLASHOVER_VALUE[1];
                }else if(position == 1){
                    mBasic.powerLineFrequencyStrength = AIOTIrCutSettingActivity.FLASHOVER_VALUE[2];
                }else {
                    mBasic.powerLineFrequencyStrength = AIOTIrCutSettingActivity.FLASHOVER_VALUE[0];
                }
                updateUIByData();
                putData();
            }
        });
        dialog.show();
        dialog.setTextSelMode(true);
    }

    private void showFlashoverTipDialog(){
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setTitle(getString(R.string.tips));
        dialog.setContent(getString(R.string.flashover_resistance_tip));
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                // Confirming the tip opens the same level picker the row would otherwise open
                // directly.
                showFlashLevel();
            }
        });
        dialog.show();
    }

    /**
     * 宽动态 [<automatic> 自动  <weak> 弱 <normal> 正常<strong> 强 <close> 关闭]
     */

    private void showWideDialog(){
        if(mBasic == null) return;
        List<SelectBean> lists = new ArrayList<>();
        SelectBean wideSBAuto = new SelectBean(getString(R.string.dev_ircut_mode_auto), false);
        SelectBean wideSBWeak = new SelectBean(getString(R.string.flashover_weak), false);
        SelectBean wideSBNormal = new SelectBean(getString(R.string.cctv_image_wide_normal), false);
        SelectBean wideSBStrong = new SelectBean(getString(R.string.flashover_strong), false);
        SelectBean wideSBClose = new SelectBean(getString(R.string.off), false);
        // Rows are added in the same order as WIDE_DYNAMIC so that a row's index equals its array
        // index in both directions.
        lists.add(wideSBAuto);
        lists.add(wideSBWeak);
        lists.add(wideSBNormal);
        lists.add(wideSBStrong);
        lists.add(wideSBClose);

        String wideModel = mBasic.wdr;
        // Marks the row whose index matches the stored value; for example a stored "normal" sits
        // at index 2 and marks the third row, while an unmatched value marks nothing.
        for(int i = 0; i < WIDE_DYNAMIC.length; i++){
            if(WIDE_DYNAMIC[i].equals(wideModel)) lists.get(i).isShow = true;
        }

        SelectNewPopupWindow dialog = new SelectNewPopupWindow(mContext, avImageWide);
        dialog.setList(true, lists);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int position) {
                dialog.dismissPopupWindow();
                // The tapped position indexes WIDE_DYNAMIC directly; tapping the last row writes
                // "close".
                mBasic.wdr = WIDE_DYNAMIC[position];
                updateUIByData();
                putData();
            }
        });
        dialog.show();
        dialog.setTextSelMode(true);
    }

    /**
     * Turns a dialog into a full-width sheet pinned to the bottom of the screen and applies
     * edge-to-edge handling to its root view; it returns without changes if the window or its
     * attributes are null.
     */
    public static void changeDialogStyle(Dialog dialog){
        Window window = dialog.getWindow();
        if(window == null){
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        if(params == null){
            return;
        }
        // Height wraps the content while width fills the screen, so the sheet spans the screen but
        // only grows as tall as its layout.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // The content frame's first child is the view inflated by setContentView, so edge-to-edge
        // handling is applied to the dialog's own layout.
        View dialogRootView = content.getChildAt(0);
        BottomDialogEdgeToEdge.apply(dialog, dialogRootView, true);
    }
}
