/*
 * Toggles a night LED on the device from a landscape icon or a menu item and mirrors its state in
 * both. initData caches the LED config, and clicks are ignored until it arrives. A toggle sends
 * the whole config with Enable changed. On success with the LED on and a nonzero Duration, a Timer
 * flips the local state back after Duration seconds. Turning it off or calling release cancels
 * that timer.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdNightLed;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.NightLedInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.Timer;
import java.util.TimerTask;

public class AiotLiveNightLed extends BaseAiotLiveController {

    protected NightLedInfo mLedInfo;
    protected AiotLiveController mLiveFunc;
    protected ImageView ivNightLedLand;
    /**
     * Local state that starts false; initData does not copy it from mLedInfo.
     */
    private boolean isOpen;
    /**
     * Created lazily and set to null after cancel, because a cancelled java.util.Timer cannot
     * schedule again.
     */
    private Timer mTimer;
    private CmdNightLed mCmdNightLed;

    public AiotLiveNightLed(View root, AiotLiveController iptcFunc) {
        super(root);
        mLiveFunc = iptcFunc;
        mCmdNightLed = new CmdNightLed(mCmdManager);
    }

    @Override
    protected void initView() {
        ivNightLedLand = (ImageView) findViewById(R.id.land_night_led_iv);
        ivNightLedLand.setVisibility(View.VISIBLE);
        ivNightLedLand.setOnClickListener(v -> clickLed());
    }

    public void click(ImageView image) {
        clickLed();
    }

    @Override
    public void initData() {
        mCmdNightLed.getNightLed(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                mLedInfo = ModelConverter.convertXml(xml, NightLedInfo.class);
                return true;
            }
        });
    }

    protected void clickLed() {
        if (mLedInfo == null) return;
        isOpen = !isOpen;
        setNightLed(isOpen);
    }

    protected void setNightLed(boolean open) {
        showCommonDialog();
        // This changes the cached config in place, so Enable keeps the requested value even if the
        // save fails.
        mLedInfo.Enable = open;
        String xml = PutXMLString.getNightLedXml(mLedInfo);
        mCmdNightLed.setNightLed(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS result, Intent intent) {
                dismissCommonDialog();
                showLed(open);
                showToast(R.string.ptz_set_success);
                if (open) {
                    startCountDown(mLedInfo);
                } else {
                    cancelTimer();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS result, Intent intent) {
                dismissCommonDialog();
            }
        });
    }

    protected void startCountDown(NightLedInfo ledInfo) {
        if (ledInfo == null || ledInfo.Duration == 0) {
            return;
        }
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // Duration is treated as seconds, so a value of 60 schedules the task after 60000 ms.
        long duration = ledInfo.Duration;
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread. The flag flips there, but the view
                // update is posted to the UI thread, which requires mContext to be an Activity.
                // Only the display changes; no command is sent.
                isOpen = !isOpen;
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLed(isOpen);
                    }
                });
            }
        }, duration * 1000);
    }

    protected void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Call this when the view goes away so a pending countdown does not touch its views
     * afterwards.
     */
    public void release() {
        cancelTimer();
    }

    protected void showLed(boolean open) {
        ivNightLedLand.setSelected(open);
        mLiveFunc.setItemSel("tag_night_led", open);
    }

}
