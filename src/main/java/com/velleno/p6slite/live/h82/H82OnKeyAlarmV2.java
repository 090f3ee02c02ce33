/*
 * Shows a one-key alarm control on the live view, with a countdown of the seconds left while the
 * alarm runs. On init it reads the device's one-click alarm config to get the full duration, then
 * its status, and resumes the countdown if an alarm is already running. A tap flips isOpen and
 * posts the new control state. On success it either starts the countdown from the full duration or
 * stops it. The countdown is a main-looper Handler that reposts itself every second until
 * curAlarmTime reaches zero; stopping and onRelease clear its pending messages.
 */
package com.velleno.p6slite.live.h82;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOneClickAlarm;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.model.alarmout.oneclick.OneClickAlarmCfg;
import com.velleno.p6slite.model.alarmout.oneclick.OneClickAlarmStatus;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.Locale;

public class H82OnKeyAlarmV2 extends H82OnKeyAlarm{

    private LinearLayout layoutAlarm;
    private TextView tvAlarm;

    /**
     * Full alarm duration in seconds from the device config; it is copied into curAlarmTime
     * whenever a new alarm starts.
     */
    private int alarmMaxTime;
    /**
     * Seconds left in the current countdown; each handler tick shows this value and then
     * decrements it.
     */
    private int curAlarmTime;

    private static final int HANDLE_UPDATE = 0x0A;
    /**
     * Bound to the main looper so view changes run on the UI thread. Each tick reposts itself one
     * second later while curAlarmTime is positive. For example, starting at 3 it shows 3s, 2s and
     * 1s at seconds 0, 1 and 2. At the fourth tick the value is 0, so it hides the layout, clears
     * the selection and stops reposting.
     */
    private Handler showAlarmHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLE_UPDATE:
                    if (curAlarmTime > 0){
                        showAlarmHandler.sendEmptyMessageDelayed(HANDLE_UPDATE,1000);
                        setNewRemainText(tvAlarm, curAlarmTime);
                    } else {
                        isOpen = false;
                        layoutAlarm.setVisibility(View.GONE);
                        setItemSel(false);
                    }
                    curAlarmTime--;
                    break;
            }
        }
    };

    public H82OnKeyAlarmV2(View root, AiotLiveController liveFunc) {
        super(root, liveFunc);
    }

    @Override
    protected void initView() {
        super.initView();

        // With attachToRoot set to true, inflate returns vgMonitor itself, so both lookups search
        // the whole monitor container, including the newly added layout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_one_key_alarm_h82, vgMonitor, true);
        layoutAlarm = view.findViewById(R.id.h82_one_click_alarm_layout);
        tvAlarm = view.findViewById(R.id.h82_one_click_alarm_tv);
    }

    @Override
    public void initData() {
        getAlarmStatus();
    }

    /**
     * Sends two queries, one for the config and one for the current status. If the device reports
     * the alarm as running (AlarmStatus 1), curAlarmTime takes the reported remaining time. The
     * countdown then resumes from the device's value instead of the full duration.
     */
    private void getAlarmStatus() {
        // 获取配置参数，主要是为了拿到alarm time 参数
        new CmdAlarmOneClickAlarm(mCmdManager).getOneClickAlarmCfg(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                OneClickAlarmCfg alarmCfg = ModelConverter.convertXml(result, OneClickAlarmCfg.class);
                if (alarmCfg != null) {
                    // A reply that fails to parse leaves both values unchanged; they are 0 before
                    // any successful read.
                    alarmMaxTime = alarmCfg.AlarmTime;
                    curAlarmTime = alarmMaxTime;
                }
                return true;
            }
        });
        // 获取报警状态
        new CmdAlarmOneClickAlarm(mCmdManager).getOneClickAlarmStatus(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                OneClickAlarmStatus alarmStatus = ModelConverter.convertXml(result, OneClickAlarmStatus.class);
                if (alarmStatus != null && alarmStatus.AlarmStatus == 1){
                    curAlarmTime = alarmStatus.AlarmTime;
                    showAlarmText(true);
                }
                return true;
            }
        });
    }


    /**
     * Updates only the full duration. A running countdown keeps its current value, and the new
     * duration applies the next time click starts an alarm.
     */
    @Override
    public void refreshConfig() {
        // 获取配置参数，主要是为了拿到alarm time 参数
        new CmdAlarmOneClickAlarm(mCmdManager).getOneClickAlarmCfg(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                OneClickAlarmCfg alarmCfg = ModelConverter.convertXml(result, OneClickAlarmCfg.class);
                if (alarmCfg != null) {
                    alarmMaxTime = alarmCfg.AlarmTime;
                }
                return true;
            }
        });
    }

   /**
    * Starting sends an immediate tick so the text appears at once. Stopping first removes every
    * pending tick so the countdown stops rescheduling itself.
    */
   private void showAlarmText(boolean show) {
        if (show) {
            isOpen = true;
            layoutAlarm.setVisibility(View.VISIBLE);
            setItemSel(true);
            showAlarmHandler.sendEmptyMessage(HANDLE_UPDATE);
        } else {
            isOpen = false;
            showAlarmHandler.removeCallbacksAndMessages(null);
            layoutAlarm.setVisibility(View.GONE);
            setItemSel(false);
        }
    }

    /**
     * Appends the seconds to the alarming label; for example, remain 5 gives the label followed by
     * (5s).
     */
    protected void setNewRemainText(TextView tvTitle, int remain){
        tvAlarm.setText(mContext.getString(R.string.cctv_one_key_alarming)
                + "(" + remain + "s)");
    }

    @Override
    public void click(ImageView iv) {
        ivOneKeyAlarm = iv;
        // The flag is flipped before the request, so the success callback reads it as the
        // requested state.
        isOpen = !isOpen;
        String mxl = "<OneClickAlarmControl>\n" + "     <AlarmControl>%s</AlarmControl>\n" + "</OneClickAlarmControl>";
        // String.format writes the boolean as true or false inside AlarmControl. Locale.ENGLISH
        // keeps the output the same whatever the device locale is.
        String format = String.format(Locale.ENGLISH, mxl, isOpen);
        showCommonDialog();
        new CmdAlarmOneClickAlarm(mCmdManager).postOneClickAlarmCfg(mDid, 1, format, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                if (isOpen) {
                    // A newly started alarm counts down from the full configured duration.
                    curAlarmTime = alarmMaxTime;
                    showAlarmText(true);
                }else {
                    showAlarmText(false);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                // The two listed status codes get the low-battery message, and any other failure
                // gets the generic modify-failed message. The dialog is dismissed in both cases.
                if ("-1859583998".equals(responseStatus.statusCode) || "-1859583997".equals(responseStatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_alarm);
                } else{
                    showToast(R.string.modify_fail);
                }
                dismissCommonDialog();
            }
        });
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Drops pending ticks so the countdown no longer touches the views after release.
        showAlarmHandler.removeCallbacksAndMessages(null);
    }
}
