/*
 * Drives a night-light toggle icon in a live view. init shows the portrait icon and requests the
 * device's night-LED config; if status reads are supported, it also reads the current on/off
 * state. A click flips isOpen, writes the config back, and only on a successful save marks the
 * portrait and landscape icons. When the device cannot report its state, a Timer flips isOpen and
 * the icons back after the configured Duration. init must run before initLandscape or portrait,
 * which both do nothing until it has.
 */
package com.velleno.p6slite.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.LiveOrBackActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdNightLed;
import com.velleno.p6slite.cmd.system.CmdWhiteLight;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.NightLedInfo;
import com.velleno.p6slite.model.NightLedStatus;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class NightLed {

    private Activity mContext;
    /**
     * ivLightLand stays null until initLandscape runs, so selLed checks it before use.
     */
    private ImageView ivLight, ivLightLand;
    /**
     * Holds the requested state: controlLed flips it before the save is sent.
     */
    private boolean isOpen;

    private String mDid;
    private Handler mCmdHandler;

    private Dialog mLoadingDialog;

    private NightLedInfo mLedInfo;
    private CmdManager mCmdManager;
    /**
     * Created lazily in startCountDown and nulled on cancel, because a cancelled java.util.Timer
     * throws IllegalStateException on any new schedule.
     */
    private Timer mTimer;
    /**
     * When true, the real state is read back and no countdown runs. When false, the icon starts
     * unselected and the countdown reverts it.
     */
    private boolean isSupportNightLedStatus;



    /**
     * Only finds the portrait icon. Visibility and the click listener are set later by init.
     */
    public NightLed(Activity context, View rootView, String did, CmdManager cmdManager, Handler cmdHandler, Dialog loadingDialog, boolean isSupportNightLedStatus) {
        ivLight = rootView.findViewById(R.id.night_led_iv);
        this.mDid = did;
        this.mContext = context;
        this.mCmdManager = cmdManager;
        this.mCmdHandler = cmdHandler;
        this.mLoadingDialog = loadingDialog;
        this.isSupportNightLedStatus = isSupportNightLedStatus;
    }

    private void showLoadingDialog() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing())
            mLoadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    /**
     * Stays false until init, which keeps initLandscape and portrait from touching views before
     * then.
     */
    private boolean isSupportNightLed;

    private NightLedStatus mLedStatus;

    public void init() {
        isSupportNightLed = true;
        initView();
        getNightLedInfo();
    }

    private void initView() {
        ivLight.setVisibility(View.VISIBLE);
        ivLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires mContext to be a LiveOrBackActivity, or the cast throws. While
                // is4GClose is set, a toast appears instead of the toggle.
                if (((LiveOrBackActivity) mContext).is4GClose) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.look_long_time_tip));
                    return;
                }
                controlLed();
            }
        });
    }

    private void getNightLedInfo() {
        new CmdNightLed(mCmdManager).getNightLed(mDid, new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String xml, Intent intent) {
                // Once mLedInfo is non-null, clicks in controlLed take effect. Without status
                // support there is no readback, so the icon is reset to off.
                mLedInfo = ModelConverter.convertXml(xml, NightLedInfo.class);
                if (!isSupportNightLedStatus) {
                    ivLight.setSelected(false);
                    isOpen = false;
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });

        if (isSupportNightLedStatus) {
            new CmdWhiteLight(mCmdManager).getWhiteLight(mDid, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String xml, Intent intent) {
                    mLedStatus = ModelConverter.convertXml(xml, NightLedStatus.class);
                    // Enable from the white-light reply sets both the field and the icon,
                    // overriding the earlier reset.
                    isOpen = mLedStatus.Enable;
                    ivLight.setSelected(isOpen);
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                }
            });
        }
    }

    private void controlLed() {
        // Clicks before the config reply arrives are ignored.
        if (mLedInfo == null)
            return;
        // Example: with isOpen false, it becomes true, mLedInfo.Enable is sent as true, and the
        // icon is selected only in onSaveSuccess.
        isOpen = !isOpen;
        mLedInfo.Enable = isOpen;
        setNightLedInfo(mLedInfo, isOpen);
    }

    private void selLed(boolean isSel) {
        ivLight.setSelected(isSel);
        if (ivLightLand != null)
            ivLightLand.setSelected(isSel);
    }

    private void startCountDown(NightLedInfo ledInfo) {
        // A Duration of 0 means the light has no auto-off, so no task is scheduled.
        if (ledInfo == null || ledInfo.Duration == 0)
            return;
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // Widened to long so that second * 1000 is computed in long arithmetic. For example, a
        // Duration of 30 gives a delay of 30000 ms.
        long second = ledInfo.Duration;

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, while the icon change is posted to the UI thread
                // because Android views must be touched there.
                isOpen = !isOpen;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selLed(isOpen);
                    }
                });
            }
        }, second * 1000);
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * The isOpen parameter shadows the field, so the callback uses the value captured when the
     * request was sent.
     */
    private void setNightLedInfo(NightLedInfo info, boolean isOpen) {
        showLoadingDialog();
        String xml = PutXMLString.getNightLedXml(info);
        new CmdNightLed(mCmdManager).setNightLed(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                dismissLoadingDialog();
                selLed(isOpen);
                // Because of Java's dangling-else rule, the else belongs to if (isOpen). With
                // status support on, neither the countdown nor the cancel runs.
                if (!isSupportNightLedStatus)
                    if (isOpen)
                        startCountDown(info);
                    else
                        cancelTimer();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                // On failure, only the dialog is dismissed and the icons are left as they were.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * The landscape icon is looked up once and reused. Each call hides the portrait icon, copies
     * isOpen to the landscape icon, and replaces its click listener.
     */
    public void initLandscape(View landRootView) {
        if (!isSupportNightLed)
            return;
        if (ivLightLand == null) {
            ivLightLand = landRootView.findViewById(R.id.land_night_led_iv);
        }
        ivLight.setVisibility(View.GONE);
        ivLightLand.setVisibility(View.VISIBLE);
        ivLightLand.setSelected(isOpen);
        ivLightLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlLed();
            }
        });
    }

    /**
     * Shows and syncs the portrait icon but leaves ivLightLand's visibility unchanged.
     */
    public void portrait() {
        if (!isSupportNightLed)
            return;
        ivLight.setVisibility(View.VISIBLE);
        ivLight.setSelected(isOpen);
    }
}
