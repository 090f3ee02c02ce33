/*
 * Dual-camera live screen for the H82 device, built on DualAiotLiveActivity. It styles the title
 * and creates an H82LiveController toolbar whose "tag_ptz" and "tag_set" clicks open the PTZ panel
 * or settings. initPtz inflates the AF PTZ stub once, builds H82LiveAfPtzV2, then re-runs
 * initFunc, initSpeak and initLivePtzDirection. setUpListeners adds two MuzzleView overlays over
 * the monitor and a DualLiveMuzzleController whose tap coordinates are sent as a linkage goto
 * command. Orientation changes and monitor changes or clicks are passed on to that controller.
 */
package com.velleno.p6slite.live.h82;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdLinkage;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.live.aiot.controller.ptz.afv2.AiotLiveAfPtzV2;
import com.velleno.p6slite.live.aiot.dual.DualAiotLiveActivity;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.dual.controller.DualLiveMuzzleController;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.MuzzleView;

public class H82NewLiveActivity extends DualAiotLiveActivity {
    private boolean isPtzLoad = false; //是否已经加载过ptz
    private DualLiveMuzzleController dualLiveMuzzleController;


    @Override
    protected void initTitle() {
        commonTitle.setBackground(R.color.live_title_color);
        setRootBackground(R.color.live_title_color);
        TextView textView = commonTitle.getTitleView();
        // The title is kept to one line and truncated with an ellipsis at the end.
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // Reserves 50dp, converted to pixels, at the title's right end.
        params.rightMargin = ScreenUtils.dip2px(mContext, 50);
        params.rightMargin = ScreenUtils.dip2px(mContext, 50);
        textView.setLayoutParams(params);

        setCommonTitle(mDeviceInfo.getNickName());
        setRightImage(R.drawable.ic_live_setting);
    }

    @Override
    protected void initFunc() {
        mLiveFunc = new H82LiveController(mRootView);
        mLiveFunc.init();
        // Only "tag_ptz" and "tag_set" are handled here; any other tag falls through with no
        // action.
        mLiveFunc.setOnClickPtzListener((tag, textView, imageView) -> {
            switch (tag) {
                case "tag_ptz":
                    // Without PTZ access the user gets a toast and the panel is not opened.
                    if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                        showToast(R.string.permission_no_access);
                        return;
                    }
                    showPtz();
                    break;
                case "tag_set":
                    jumpToSetting();
                    break;
            }
        });

    }


    @Override
    protected void initPtz() {
        try {

            // The flag guards the inflate because a ViewStub can be inflated only once; a second
            // inflate would throw once the stub has left its parent.
            if (!isPtzLoad) {
                //land ptz
                ViewStub land_ptz_viewstub = findViewById(R.id.viewstub_af_h4w_ptz);
                land_ptz_viewstub.inflate();
                // After inflation, ViewStub.setVisibility applies to the inflated layout, so the
                // panel starts hidden until showPtz.
                land_ptz_viewstub.setVisibility(View.GONE);
                isPtzLoad = true;
            }

            // A new PTZ controller is created on every initPtz call, even though the stub layout
            // is inflated only the first time.
            afLivePtzV2 = new H82LiveAfPtzV2(mRootView);
            afLivePtzV2.init();
            afLivePtzV2.setOnAfPtzListener(new AiotLiveAfPtzV2.OnAfPtzListener() {
                @Override
                public String getPresetImageUrl(int position) {
                    // A preset thumbnail is the current frame of getMonitor(), converted from its
                    // YUV buffer to a bitmap and saved for this preset position. The method
                    // returns the string that MediaManager gives back.
                    Bitmap bitmap = Monitor.convertBitmap(getMonitor().m_yuvDatas, getMonitor().m_width, getMonitor().m_height);
                    return MediaManager.saveScreenPresetPoint(mContext, mDid, 1, position, bitmap);
                }

                @Override
                public void closePtz() {
                    if (null != mLivePtzDirection) {
                        mLivePtzDirection.show(false);
                    }
                }
            });
            // These run after the PTZ panel exists, so the toolbar listener and the direction
            // control are rebuilt against it.
            initFunc();
            initSpeak();
            initLivePtzDirection();
        } catch (Exception e) {
            LogUtils.e("ptz_", "af云台viewstub加载或者初始化异常" + e);
        }
    }

    @Override
    protected void showBtnText() {
        // 双摄直播界面不需要显示按钮下方的文字
    }

    @Override
    protected void showPtz() {
        // The flag is set even when neither controller exists yet.
        isShowPtz = true;
        if (null != afLivePtzV2) {
            afLivePtzV2.showPtz();
        }
        if (null != mLivePtzDirection) {
            mLivePtzDirection.show(true);
        }

    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        initMuzzle();
    }

    private void initMuzzle() {
        addMuzzleViews();
        dualLiveMuzzleController = new DualLiveMuzzleController(mRootView);
        // Taps on a muzzle overlay arrive as x and y coordinates and go straight to
        // sendLinkageCmd.
        dualLiveMuzzleController.setListener(this::sendLinkageCmd);
        updateMuzzlePortraitLayout();
        // The linkage capability reaches the controller only after the capability query succeeds,
        // so until then the controller runs without it. Only onSuccess is handled.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                dualLiveMuzzleController.setMSTrackerLinkage(devCap.MSTrackerLinkage);
            }
        });
    }

    private void addMuzzleViews() {
        // If muzzle1 already exists, nothing is added, so repeated calls do not duplicate the
        // overlays.
        if (findViewById(R.id.muzzle1) != null) {
            return;
        }
        // The overlays go directly above the monitor in drawing order, at index+1 and index+2.
        // muzzle2 therefore sits over muzzle1, and both are under any later children.
        int index = layoutMonitor.indexOfChild(mMonitorView);

        MuzzleView muzzle1 = new MuzzleView(mContext);
        muzzle1.setId(R.id.muzzle1);
        muzzle1.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // All four edges are aligned to the monitor view, so the overlay covers exactly the
        // monitor's bounds rather than the whole parent.
        params1.addRule(RelativeLayout.ALIGN_LEFT, R.id.live_monitor_view);
        params1.addRule(RelativeLayout.ALIGN_TOP, R.id.live_monitor_view);
        params1.addRule(RelativeLayout.ALIGN_RIGHT, R.id.live_monitor_view);
        params1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.live_monitor_view);
        layoutMonitor.addView(muzzle1, index + 1, params1);

        MuzzleView muzzle2 = new MuzzleView(mContext);
        muzzle2.setId(R.id.muzzle2);
        muzzle2.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        params2.addRule(RelativeLayout.ALIGN_LEFT, R.id.live_monitor_view);
        params2.addRule(RelativeLayout.ALIGN_TOP, R.id.live_monitor_view);
        params2.addRule(RelativeLayout.ALIGN_RIGHT, R.id.live_monitor_view);
        params2.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.live_monitor_view);
        layoutMonitor.addView(muzzle2, index + 2, params2);
    }

    private void updateMuzzlePortraitLayout() {
        MuzzleView muzzle2 = findViewById(R.id.muzzle2);
        if (muzzle2 != null && layoutMonitor != null) {
            // Posted so the height is read after layout. If it is still 0, muzzle2 keeps its
            // full-size parameters.
            layoutMonitor.post(() -> {
                int monitorHeight = layoutMonitor.getHeight();
                if (monitorHeight > 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) muzzle2.getLayoutParams();
                    // muzzle2 is given the lower half of the monitor area. For example, a height
                    // of 800px gives a height of 400 and a top margin of 400.
                    params.height = monitorHeight / 2;
                    params.topMargin = params.height;
                    muzzle2.setLayoutParams(params);
                }
            });
        }
    }

    private void sendLinkageCmd(int x, int y) {
        // In landscape, the two floating monitor positions are swapped before sending. Any other
        // position is left as it is.
        if (isLandscape) {
            EasyAiotMonitorView.MonitorPosition position = mMonitorView.getMonitorPosition();
            if (position == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT) {
                mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE);
            } else if (position == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
                mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
            }
        }

        CmdLinkage cmd = new CmdLinkage(mCmdManager);
        String body = PutXMLString.putLinkageGotoLocal(x, y);
        // The overlay is hidden as soon as the command is sent, whatever the result.
        dualLiveMuzzleController.hide();

        cmd.setLinkageGoto(mDid, body, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS respStatus, Intent paramData) {
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onTimeOut() {
                showToast(R.string.request_timeout);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS respStatus, Intent paramData) {
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    @Override
    protected void landscape() {
        super.landscape();
        if (dualLiveMuzzleController != null) {
            dualLiveMuzzleController.landscape();
        }
    }

    @Override
    protected void portrait() {
        super.portrait();
        // The title and root colours are re-applied after super.portrait().
        setRootBackground(R.color.live_title_color);
        commonTitle.setBackground(R.color.live_title_color);
        if (dualLiveMuzzleController != null) {
            dualLiveMuzzleController.portrait();
            // Recomputes muzzle2's half-height for the portrait layout.
            updateMuzzlePortraitLayout();
        }
    }

    @Override
    protected void onEasyMonitorChanged(boolean isSmallView) {
        super.onEasyMonitorChanged(isSmallView);
        if (dualLiveMuzzleController != null) {
            dualLiveMuzzleController.setLandscapeMuzzle(isSmallView);
        }
    }

    @Override
    protected void onEasyMonitorClicked(EasyMonitorView view) {
        super.onEasyMonitorClicked(view);
        // Tapping a monitor toggles the muzzle overlay only in portrait.
        if (!isLandscape) {
            if (dualLiveMuzzleController != null) {
                dualLiveMuzzleController.changeMuzzleVisible();
            }
        }
    }

    @Override
    public boolean checkPtzSupportOtherChannel() {
        // Reports that PTZ is not available on other channels of this device.
        return false;
    }

}
