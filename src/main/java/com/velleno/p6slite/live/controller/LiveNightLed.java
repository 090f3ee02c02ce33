/*
 * Switches the device's night LED from the live view. initData fetches the current LED config into
 * mLedInfo, and clicks are ignored until that reply has arrived. Each click flips the local isOpen
 * flag, writes it into the fetched config and sends the whole config back. On success the icon and
 * the "tag_night_led" item in LiveFunc show the new state. Switching on with a nonzero Duration
 * also starts a Timer that flips the shown state back after Duration seconds. Switching off or
 * calling release() cancels that Timer.
 */
package com.velleno.p6slite.live.controller;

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

public class LiveNightLed extends BaseLiveController {
    protected NightLedInfo mLedInfo;
    protected ImageView ivNightLedLand;

    private Timer mTimer;
    private LiveFunc mLiveFunc;
    private CmdNightLed mCmdNightLed;
    private boolean isOpen;

    public LiveNightLed(View rootView, LiveFunc liveFunc) {
        super(rootView);
        mLiveFunc = liveFunc;
        mCmdNightLed = new CmdNightLed(mCmdManager);
    }

    @Override
    protected void initView() {
        ivNightLedLand = (ImageView) findViewById(R.id.land_night_led_iv);
        ivNightLedLand.setVisibility(View.VISIBLE);
        ivNightLedLand.setOnClickListener(v -> clickLed());
    }

    public void click(ImageView iv) {
        clickLed();
    }

    @Override
    public void initData() {
        mCmdNightLed.getNightLed(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                mLedInfo = ModelConverter.convertXml(result, NightLedInfo.class);
                return true;
            }
        });
    }

    protected void clickLed() {
        // A click before the initData reply arrives does nothing, because there is no config to
        // send yet.
        if (null == mLedInfo) return;
        isOpen = !isOpen;
        setNightLed(isOpen);
    }

    protected void setNightLed(boolean isOpen) {
        showCommonDialog();
        // Inside this method isOpen means the parameter, not the field, and the save callback
        // captures that value.
        mLedInfo.Enable = isOpen;
        String body = PutXMLString.getNightLedXml(mLedInfo);
        mCmdNightLed.setNightLed(mDid, body, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                showLed(isOpen);
                showToast(R.string.ptz_set_success);
                if (isOpen) {
                    startCountDown(mLedInfo);
                } else {
                    cancelTimer();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
            }
        });
    }

    protected void startCountDown(NightLedInfo info) {
        // A Duration of 0 means the LED has no automatic turn-off, so no countdown is scheduled.
        if (null == info || 0 == info.Duration) return;
        // One Timer is reused across switch-ons. A fresh one is created only after cancelTimer has
        // set the field to null, because a cancelled Timer cannot schedule tasks.
        if (null == mTimer) {
            mTimer = new Timer();
        }
        // The delay is in milliseconds, so for example a Duration of 30 gives 30 * 1000 = 30000
        // ms.
        long duration = info.Duration;
        // Flip the LED state back once the configured duration (seconds) has elapsed
        mTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the Timer's own thread. Only the field flip happens here,
                        // and the view update is posted to the UI thread, which needs mContext to
                        // be an Activity.
                        isOpen = !isOpen;
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLed(isOpen);
                            }
                        });
                    }
                }
                , duration * 1000);
    }

    protected void cancelTimer() {
        if (mTimer != null) {
            // cancel() discards any task still scheduled, so a switch-off stops the pending
            // flip-back.
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void release() {
        cancelTimer();
    }

    protected void showLed(boolean isOpen) {
        ivNightLedLand.setSelected(isOpen);
        mLiveFunc.setItemSel("tag_night_led", isOpen);
    }
}
