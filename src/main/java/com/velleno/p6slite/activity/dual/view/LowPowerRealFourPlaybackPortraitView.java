/*
 * Portrait playback for low-power devices, built on the triocular portrait view. On top of the
 * parent's controls it adds a help entry that opens a full-screen dialog. It also adds a settings
 * button that picks a config or settings screen from the device's share role, status and type.
 * Single-channel devices that aren't triocular get one full-width 16:9 player; all other devices
 * keep the parent's layout.
 */
package com.velleno.p6slite.activity.dual.view;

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
import com.velleno.p6slite.activity.lowpower.setting.LowPower4GSettingActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerNew4GSettingActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;

public class LowPowerRealFourPlaybackPortraitView extends RealTriocularPlaybackPortraitView {

    protected ImageView imgSetting;
    protected View layoutHelp;
    protected TextView tvMode;
    protected LinearLayout layoutPlaybackMode;

    public LowPowerRealFourPlaybackPortraitView(Context mContext, FrameLayout parentLayout, RelativeLayout monitorLayout) {
        super(mContext, parentLayout, monitorLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.low_power_playback_view_portrait;
    }

    @Override
    protected void initView(View view) {
        // The parent binds its shared controls first, then the extra views are looked up in the
        // same inflated layout.
        super.initView(view);

        layoutHelp = view.findViewById(R.id.layout_help);
        layoutHelp.setOnClickListener((v) -> {
            showHelpDialog();
        });

        imgSetting = view.findViewById(R.id.img_set);
        imgSetting.setOnClickListener((v) -> {
            DeviceInfo deviceInfo = playbackParam.deviceInfo;
            String did = playbackParam.did;
            int status = deviceInfo.getStatus();

            // isNeedClose is set to true before either branch starts an activity.
            playbackParam.isNeedClose = true;

            // A device goes to DeviceConfigActivity with the tag_cctv_info extra, returning before
            // the settings branch, only when all of these hold: it is shared, its role is guest,
            // its attr2 lacks "7", local or server status is 1, and status is not 8, 5 or 7.
            if (deviceInfo.isDeviceShared && DeviceUtils.isGuest(deviceInfo.attr3) &&
                    !deviceInfo.attr2.contains("7") && (1 == status || 1 == deviceInfo.getServerStatus())
                    && 8 != status && 5 != status && 7 != status) {
                Intent intent = new Intent(mContext, DeviceConfigActivity.class);
                if (DeviceUtils.isLowPower(deviceInfo)) {
                    intent.putExtra("INTENT_RECONN_LOW_POWER", true);
                }
                intent.putExtra("tag", "tag_cctv_info");
                intent.putExtra("ipc", true);
                intent.putExtra("position", FList.getInstance().getPosition(did));
                playbackParam.mContext.startActivity(intent);
                return;
            }

            Intent updateIntent;
            // Otherwise a low-power device opens the AOV settings if it is AOV, the ConfigVersion
            // 2 screen if its version is 2, and the older 4G screen in all other cases, each
            // flagged as a low-power reconnect. Devices that aren't low-power open
            // DeviceEditActivity.
            if (DeviceUtils.isLowPower(deviceInfo)) {
                if (DeviceUtils.isAOV(deviceInfo)) {
                    updateIntent = new Intent(mContext, AOVSettingActivity.class);
                } else if (deviceInfo.ConfigVersion == 2) {
                    updateIntent = new Intent(mContext, LowPowerNew4GSettingActivity.class);
                } else {
                    updateIntent = new Intent(mContext, LowPower4GSettingActivity.class);
                }
                updateIntent.putExtra("INTENT_RECONN_LOW_POWER", true);
            } else {
                updateIntent = new Intent(mContext, DeviceEditActivity.class);
            }
            updateIntent.putExtra("position", FList.getInstance().getPosition(did));
            updateIntent.putExtra("did", did);
            // The screen is started for result with request code 100, so the host activity gets
            // the outcome in onActivityResult.
            playbackParam.mContext.startActivityForResult(updateIntent, 100);
        });
    }

    @Override
    protected void changeMonitorLayout(RelativeLayout monitorLayout) {
        // Only a single-channel device that isn't triocular gets the single-player layout; a null
        // deviceInfo falls through to the parent's layout.
        if (playbackParam.deviceInfo != null && playbackParam.deviceInfo.channelSize == 1 &&
                !playbackParam.deviceInfo.isTriocular()) {
            DisplayMetrics metrics = new DisplayMetrics();
            playbackParam.mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Sizes one full-width 16:9 player: on a 1080-pixel-wide screen, 1080 * 9 / 16 = 607
            // in integer math. rl_layout is made 100 dp taller than the player, matching the top
            // margin.
            int playerHeight = ScreenUtils.getScreenWidth(mContext) * 9 / 16;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) monitorLayout.getLayoutParams();
            params.height = playerHeight;
            params.topMargin = ScreenUtils.dip2px(mContext, 100);
            params.bottomMargin = ScreenUtils.dip2px(mContext, 50);
            monitorLayout.setLayoutParams(params);
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) rl_layout.getLayoutParams();
            linearParams.height = playerHeight + ScreenUtils.dip2px(mContext, 100);
            rl_layout.setLayoutParams(linearParams);
        } else {
            super.changeMonitorLayout(monitorLayout);
        }
    }

    protected void showHelpDialog() {
        // The dialog closes on an outside touch, on a back press, or through its cancel button.
        CustomDialogFullScreen helpDialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_low_power_help);
        helpDialog.setCanceledOnTouchOutside(true);
        helpDialog.setCancelable(true);
        helpDialog.show();
        View view = helpDialog.findViewById(R.id.btn_cancel);
        view.setOnClickListener(v->{
            helpDialog.dismiss();
        });
    }

    @Override
    public void updatePlaybackSpeed(int playbackSpeed) {
        // Uses the hf_sm icon set; any speed other than 1 or 4 shows the 8x icon.
        if (playbackSpeed == 1) {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_sm_1x));
        } else if (playbackSpeed == 4) {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_sm_4x));
        } else {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_sm_8x));
        }
    }
}
