/*
 * Portrait playback view for low-power devices, built on the dual-camera portrait view but with
 * its own layout. initView adds a help entry that opens a full-screen help dialog, plus a settings
 * button. That button picks a configuration or settings screen from the device's share, guest,
 * attribute and status fields. changeMonitorLayout gives single-channel, non-triocular devices a
 * 16:9 monitor and otherwise keeps the parent's sizing. The fields are protected so subclasses can
 * rebind or hide them after calling super.initView.
 */
package com.velleno.p6slite.activity.lowpower.view;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.activity.aov.AOVSettingActivity;
import com.velleno.p6slite.activity.dual.view.DualPlaybackPortraitView;
import com.velleno.p6slite.activity.lowpower.setting.LowPower4GSettingActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerNew4GSettingActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;

public class LowPowerPlaybackPortraitView extends DualPlaybackPortraitView {
    /**
     * layoutPlaybackMode and tvMode are not looked up in this class; subclasses such as
     * AOVPlaybackPortraitView bind them in their own initView.
     */
    protected LinearLayout layoutPlaybackMode;
    protected TextView tvMode;
    protected View layoutHelp;
    protected ImageView imgSetting;

    public LowPowerPlaybackPortraitView(Context context, FrameLayout layoutParent, RelativeLayout layout) {
        super(context, layoutParent, layout);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.low_power_playback_view_portrait;
    }

    @Override
    protected void initView(View view){
        super.initView(view);

        layoutHelp = view.findViewById(R.id.layout_help);
        layoutHelp.setOnClickListener(view1 -> showHelpDialog());

        imgSetting = view.findViewById(R.id.img_set);
        imgSetting.setOnClickListener(view1 -> {
            DeviceInfo deviceInfo = playbackParam.deviceInfo;
            String did = playbackParam.did;
            int netSta = deviceInfo.getStatus();
            Intent intent;
            // Set on both paths before any activity is launched.
            playbackParam.isNeedClose = true;
            // A shared device opened by a guest (per DeviceUtils.isGuest on attr3) passes only if
            // its attr2 has no "7", its status or server status is 1, and its status is not 8, 5
            // or 7; it then goes to the configuration info screen instead of the settings screens.
            if (deviceInfo.isDeviceShared && DeviceUtils.isGuest(deviceInfo.attr3) && !deviceInfo.attr2.contains("7") && (1 == netSta || 1 == deviceInfo.getServerStatus()) && 8 != netSta
                    && 5 != netSta && 7 != netSta) {
                intent = new Intent(mContext, DeviceConfigActivity.class);
                if (DeviceUtils.isLowPower(deviceInfo)) {
                    intent.putExtra("INTENT_RECONN_LOW_POWER", true);
                }
                intent.putExtra("tag", "tag_cctv_info");
                intent.putExtra("ipc", true);
                intent.putExtra("position", FList.getInstance().getPosition(did));
                // Started without a request code, so no result comes back, unlike the settings
                // path below, which uses request code 100.
                playbackParam.mContext.startActivity(intent);
                return;
            }
            // Low-power devices go to AOV settings when isAOV holds, else to the new 4G settings
            // when ConfigVersion is 2, else to the older 4G settings; every other device goes to
            // the edit screen.
            if (DeviceUtils.isLowPower(deviceInfo)) {
                if (DeviceUtils.isAOV(deviceInfo)) {
                    intent = new Intent(mContext, AOVSettingActivity.class);
                } else if (deviceInfo.ConfigVersion == 2) {
                    intent = new Intent(mContext, LowPowerNew4GSettingActivity.class);
                } else {
                    intent = new Intent(mContext, LowPower4GSettingActivity.class);
                }
                intent.putExtra("INTENT_RECONN_LOW_POWER", true);
            } else {
                intent = new Intent(mContext, DeviceEditActivity.class);
            }
            intent.putExtra("position", FList.getInstance().getPosition(did));
            intent.putExtra("did", did);
            playbackParam.mContext.startActivityForResult(intent, 100);
        });
    }

    @Override
    protected void changeMonitorLayout(RelativeLayout layout){
        // Only single-channel, non-triocular devices get the 16:9 sizing; a null deviceInfo also
        // falls through to the parent's layout.
        if (playbackParam.deviceInfo != null && (playbackParam.deviceInfo.channelSize == 1 && !playbackParam.deviceInfo.isTriocular())){
            DisplayMetrics dm = new DisplayMetrics();
            playbackParam.mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int monitorWidth = ScreenUtils.getScreenWidth(mContext);
            // For example, a 1080 px wide screen gives 1080*9/16 = 607 px, because integer
            // division drops the fraction.
            int monitorHeight = monitorWidth * 9/16;
            RelativeLayout.LayoutParams monitorParam = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            monitorParam.height = monitorHeight;
            monitorParam.topMargin = ScreenUtils.dip2px(mContext, 100.0F);
            monitorParam.bottomMargin = ScreenUtils.dip2px(mContext, 50.0F);
            layout.setLayoutParams(monitorParam);

            monitorParam = (RelativeLayout.LayoutParams) rl_layout.getLayoutParams();
            // The container is 100 dp taller than the monitor, matching the monitor's 100 dp top
            // margin.
            monitorParam.height = monitorHeight + ScreenUtils.dip2px(mContext, 100.0F);
            rl_layout.setLayoutParams(monitorParam);
        }else{
            super.changeMonitorLayout(layout);
        }
    }

    protected void showHelpDialog() {
        // The dialog can be closed by touching outside it, by the back key, or by its cancel
        // button, which is looked up after show().
        CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_low_power_help);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        View btn_cancel = dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(v -> dialog.dismiss());
    }

}
