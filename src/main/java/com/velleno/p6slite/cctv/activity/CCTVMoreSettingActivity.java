/*
 * A settings menu for one device, whose id arrives as the "did" extra, that opens the detail
 * screens for lighting, PTZ, wired network, Wi-Fi, GB28181 and device password. setUpListeners
 * asks DeviceCapManager for the device capabilities, then shows or hides rows from them, and also
 * fetches light capabilities to pick which lighting screen to open. The GB28181 row stays hidden
 * until a blank area is tapped ten times in quick succession, and even then it appears only if the
 * capabilities report GB28181. setUpListeners relies on setUpView having already filled mDid and
 * gb28181ArrowView.
 */
package com.velleno.p6slite.cctv.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.LightingControlActivity;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.LightCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.LightCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.kotlin.module.wifi_setting.WifiSettingActivity;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.UIUtils;

/**
 * cctv 更多设置
 */
public class CCTVMoreSettingActivity extends BaseActivity {

    private String mDid;

    /**
     * Read from the "netcardType" extra and used only to check for a 4G card when choosing which
     * network rows to show.
     */
    private String netCardType;
    /**
     * Not used here except to be passed on unchanged to CCTVDeviceConfigActivity by the wired and
     * password rows.
     */
    private int position;

    /**
     * Stays false until the light capability callback reports scene-mode support, so a tap on the
     * IR-cut row before that reply opens the older CCTVIrCutSettingActivity.
     */
    private boolean isNewLightControl = false;
    /**
     * Null until the capability callback arrives; updateGbSettingVisibility and clickGbSetting
     * both guard against null.
     */
    private DEV_CAP mDevCap;
    private int mGbSettingClickCount;
    private long mLastGbSettingClickTime;
    private boolean mGbSettingUnlocked;
    private View gb28181ArrowView;

    private static final int GB_SETTING_UNLOCK_CLICK_COUNT = 10;
    private static final long GB_SETTING_CLICK_INTERVAL_MS = 1000L;

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.cctv_more_setting), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_more_setting;
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        initTitle();
        mDid = getIntent().getStringExtra("did");
        netCardType = getIntent().getStringExtra("netcardType");
        position = getIntent().getIntExtra("position",0);

        gb28181ArrowView = findViewById(R.id.cctv_setting_gb);
    }

    @Override
    public void setUpListeners() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                mDevCap = cap;
                initShow(cap);
                if (cap != null && cap.LightCapability) {
                    // Multi-channel devices are queried for channel 1 only; single-channel devices
                    // use the per-device query.
                    if (cap.MultiChannelCap) {
                        LightCapManager.INSTANCE.getLightCapByChannel(mDid, 1, mCmdManager, mCmdHandler, new LightCapCallback() {
                            @Override
                            public void onSuccess(LightCapBean lightCap) {
                                if (lightCap.LightSceneMode.Support) {
                                    isNewLightControl = true;
                                }
                            }
                        });
                    } else {
                        LightCapManager.INSTANCE.getLightCap(mDid, mCmdManager, mCmdHandler, new LightCapCallback() {
                            @Override
                            public void onSuccess(LightCapBean lightCap) {
                                if (lightCap.LightSceneMode.Support) {
                                    isNewLightControl = true;
                                }
                            }
                        });
                    }
                }
            }
        });
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap cap) {
                // Only hides the row when HidePTZ is set; otherwise its visibility is left as the
                // layout defines it.
                if (cap != null && cap.HidePTZ) {
                    findViewById(R.id.cctv_setting_ptz).setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.cctv_setting_ircut).setOnClickListener(v -> clickIrCutSetting());
        findViewById(R.id.cctv_setting_ptz).setOnClickListener(v -> clickPtz());
        findViewById(R.id.cctv_setting_wired).setOnClickListener(v -> clickWired());
        findViewById(R.id.cctv_setting_wifi).setOnClickListener(v -> clickWifi());
        gb28181ArrowView.setOnClickListener(v -> clickGbSetting());
        findViewById(R.id.cctv_setting_modify_device_pwd).setOnClickListener(v -> clickModifyPwd());
        findViewById(R.id.cctv_setting_blank_click_area).setOnClickListener(v -> handleGbSettingUnlockClick());
    }

    private void initShow(DEV_CAP cap) {
        // A null capability returns before updateGbSettingVisibility, so the network rows and the
        // linear_net group stay as they were.
        if(cap == null)return;
        // A 4G card with no Wi-Fi hides both wired and Wi-Fi rows. Otherwise Wi-Fi follows
        // cap.WIFI, and wired is hidden only for 4G. For example, a non-4G device without Wi-Fi
        // hides the Wi-Fi row and leaves the wired row untouched.
        if (DeviceUtils.is4gNetCard(netCardType) && !cap.WIFI) {
            UIUtils.setVisibility(findViewById(R.id.cctv_setting_wired), false);
            UIUtils.setVisibility(findViewById(R.id.cctv_setting_wifi), false);
        } else {
            UIUtils.setVisibility(findViewById(R.id.cctv_setting_wifi), cap.WIFI);
            // 4G网卡不显示有线网络
            if(DeviceUtils.is4gNetCard(netCardType)){
                UIUtils.setVisibility(findViewById(R.id.cctv_setting_wired), false);
            }
        }
        // Must run after the rows above are set, because it reads their visibility to decide
        // whether the linear_net group shows.
        updateGbSettingVisibility();
    }

    private void handleGbSettingUnlockClick() {
        long now = SystemClock.elapsedRealtime();
        // A gap larger than 1000 ms restarts the count, and a gap of exactly 1000 ms does not. The
        // first tap always restarts, because mLastGbSettingClickTime begins at 0 and
        // elapsedRealtime counts from boot. Ten taps at 100 ms spacing unlock on the tenth tap.
        if (now - mLastGbSettingClickTime > GB_SETTING_CLICK_INTERVAL_MS) {
            mGbSettingClickCount = 0;
        }
        mGbSettingClickCount++;
        mLastGbSettingClickTime = now;
        if (mGbSettingClickCount >= GB_SETTING_UNLOCK_CLICK_COUNT) {
            mGbSettingClickCount = 0;
            // The unlock lasts for the life of this activity. If it happens before mDevCap
            // arrives, the row stays hidden until initShow calls updateGbSettingVisibility again.
            mGbSettingUnlocked = true;
            updateGbSettingVisibility();
        }
    }

    private void updateGbSettingVisibility() {
        boolean showGbSetting = mGbSettingUnlocked && mDevCap != null && mDevCap.GB28181;
        gb28181ArrowView.setVisibility(showGbSetting ? View.VISIBLE : View.GONE);
        // The network section header and container stay visible while any one of wired, Wi-Fi or
        // GB28181 is visible, and are hidden when all three are gone.
        if (findViewById(R.id.cctv_setting_wired).getVisibility() == View.VISIBLE
                || findViewById(R.id.cctv_setting_wifi).getVisibility() == View.VISIBLE
                || gb28181ArrowView.getVisibility() == View.VISIBLE) {
            UIUtils.setVisibility(findViewById(R.id.linear_net), true);
        } else {
            UIUtils.setVisibility(findViewById(R.id.linear_net), false);
        }
    }

    private void clickIrCutSetting() {
        Intent intent;
        if(isNewLightControl){
            intent = new Intent(mContext, LightingControlActivity.class);
        }else{
            intent = new Intent(mContext, CCTVIrCutSettingActivity.class);
        }
        intent.putExtra("did", mDid);
        mContext.startActivity(intent);
    }

    private void clickWired() {
        FList.getInstance().getDeviceInfoById(mDid);
        Intent intent = new Intent(mContext, CCTVDeviceConfigActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("position", position);
        // Uses the same target screen as the password row, and only this tag value differs.
        intent.putExtra("tag", "tag_wifi");
        mContext.startActivity(intent);
    }

    private void clickPtz() {
        Intent intent = new Intent(mContext, CCTVPTZSettingActivity.class);
        intent.putExtra("did", mDid);
        mContext.startActivity(intent);
    }

    private void clickWifi() {
        WifiSettingActivity.Companion.jump(mContext, mDid);
    }

    private void clickGbSetting() {
        Intent intent = new Intent(mContext, GbSettingActivity.class);
        intent.putExtra("did", mDid);
        // With no capabilities loaded, the two support flags are left out of the intent entirely.
        if (mDevCap != null) {
            intent.putExtra("is_support_2022", mDevCap.V2022);
            intent.putExtra("is_support_port", mDevCap.DeviceSIPPort);
        }
        mContext.startActivity(intent);
    }

    private void clickModifyPwd() {
        Intent intent = new Intent(mContext, CCTVDeviceConfigActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("position", position);
        intent.putExtra("tag", "tag_password");
        startActivity(intent);
    }
}
