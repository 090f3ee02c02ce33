/*
 * Turns touches on the monitor view into actions: a confirmed single tap hides the cover and
 * notifies an optional listener, a double tap goes to an overridable hook, and a fling sends a PTZ
 * move command. The PTZ capability is read from cache once, at construction, and is not refreshed.
 * initData must run for any of this to work, because it installs the touch listener that feeds the
 * GestureDetector. A fling passes several guards, is reduced to one of four directions, and action
 * sends the command and toasts based on the result string.
 */
package com.velleno.p6slite.live.controller;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.controller.ptz.LiveRockerView;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.AccessUtils;

public class LiveGesture extends BaseLiveController {
    /**
     * Minimum travel, in MotionEvent pixels, along the dominant axis before a fling sends a
     * command.
     */
    public static final int FLING_MIN_DISTANCE = 20;

    protected final GestureDetector mGestureDetector;
    protected OnClickMonitorListener mListener;
    protected PTZDevCap mPtzCap;

    public interface OnClickMonitorListener {
        void onMonitorClick();
    }

    public LiveGesture(View rootView) {
        super(rootView);
        mGestureDetector = new GestureDetector(mContext, onGestureListener);
        // May be null when nothing is cached; handlerFling checks it before reading HidePTZ.
        mPtzCap = PtzCapManager.INSTANCE.getPtzCapFromCache(mDid);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        mMonitor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning the detector's answer lets the monitor consume the events the detector
                // handles.
                return mGestureDetector.onTouchEvent(motionEvent);
            }
        });
    }


    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return handlerFling(e1, e2);
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            return onDoubleTapClick(motionEvent);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // GestureDetector fires this only once it is sure no second tap follows, so a double
            // tap never also counts as a click.
            clickMonitor();
            return true;
        }
    };

    public boolean onDoubleTapClick(MotionEvent motionEvent){
        // Consumes the double tap without doing anything.
        return true;
    }

    /**
     * Velocities are ignored; only the start and end points matter. Every path returns true, so a
     * fling is consumed even when no command is sent.
     */
    public boolean handlerFling(MotionEvent downEvent, MotionEvent upEvent) {
        // Any non-zero m_rate on the renderer blocks PTZ flings.
        if(mMonitor.glRenderer.m_rate != 0){
            return true;
        }
        if (downEvent == null
                || upEvent == null) {
            return true;
        }

        // Flings are also ignored when the rocker would not be shown, the user lacks PTZ access,
        // or the capability hides PTZ.
        if (!PtzHelper.isShowRockerView(mPtzCap)) {
            return true;
        }

        if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
            return true;
        }

        if (mPtzCap != null && mPtzCap.HidePTZ) {
            return true;
        }

        float disY = upEvent.getY() - downEvent.getY();
        float disX = upEvent.getX() - downEvent.getX();
        float absY = Math.abs(disY);
        float absX = Math.abs(disX);
        // The larger axis wins, and a tie goes to the vertical branch. Down at (100,100) and up at
        // (70,110) gives disX -30 and disY 10, so the horizontal branch runs and -30 < -20 sends
        // CMD_PTZ_RIGHT; a 15-pixel move sends nothing.
        if (absX > absY) {
            if (disX > FLING_MIN_DISTANCE) {
                action(LiveRockerView.CMD_PTZ_LEFT, null);
            } else if (disX < -FLING_MIN_DISTANCE) {
                action(LiveRockerView.CMD_PTZ_RIGHT, null);
            }
        } else {
            if (disY > FLING_MIN_DISTANCE) {
                action(LiveRockerView.CMD_PTZ_UP, null);
            } else if (disY < -FLING_MIN_DISTANCE) {
                action(LiveRockerView.CMD_PTZ_DOWN, null);
            }
        }
        return true;
    }

    protected void clickMonitor() {
        hideCover();
        if (mListener != null){
            mListener.onMonitorClick();
        }
    }

    public void action(final String cmd, String extra) {
        // Channel, speed and duration are all sent as strings; the duration comes from the cached
        // PTZ capability.
        String channel = mChannel + "";
        String speed = getPtzSpeed() + "";
        String last = LiveRockerView.getLastTime(mPtzCap) + "";
        CmdPtz cmdPtz = new CmdPtz(mCmdManager);
        cmdPtz.ptzAction(mDid, channel, cmd, speed, last, extra, new CmdSerialCallback() {
            @Override
            public boolean onResponse(String serial, Intent intent) {
                String result = intent.getStringExtra("result");
                // On "ok" a direction toast matches the command sent; any other command shows
                // nothing.
                if ("ok".equals(result)) {
                    if (LiveRockerView.CMD_PTZ_LEFT.equals(cmd)) {
                        showToast(R.string.ptzleft);
                    } else if (LiveRockerView.CMD_PTZ_RIGHT.equals(cmd)) {
                        showToast(R.string.ptzright);
                    } else if (LiveRockerView.CMD_PTZ_UP.equals(cmd)) {
                        showToast(R.string.ptzup);
                    } else if (LiveRockerView.CMD_PTZ_DOWN.equals(cmd)) {
                        showToast(R.string.ptzdown);
                    }
                } else if ("-1859583998".equals(result) || "-1859583997".equals(result)){
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }
                return true;
            }

            @Override
            protected boolean onResult(String serial, Intent intent) {
                return false;
            }
        });
    }

    public void setOnClickMonitorListener(OnClickMonitorListener listener){
        mListener = listener;
    }
}
