/*
 * Runs the one-key alarm through the one-click alarm commands on channel 1, replacing the inflated
 * label with a fixed layout and a main-thread Handler countdown. initData fetches the alarm
 * config, whose AlarmTime sets both the maximum and the current count, and the alarm status. If
 * the status is active, its AlarmTime becomes the current count and the countdown starts. click
 * posts an AlarmControl of true or false. A successful open restarts the count from the configured
 * maximum, and a successful close stops the countdown and hides the layout. onRelease removes
 * pending ticks so nothing fires after release.
 */
package com.velleno.p6slite.live.controller;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOneClickAlarm;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.alarmout.oneclick.OneClickAlarmCfg;
import com.velleno.p6slite.model.alarmout.oneclick.OneClickAlarmStatus;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.Locale;

/**
 * 一键告警
 */
public class LiveOnKeyAlarmV2 extends LiveOnKeyAlarm{
    /**
     * The 'what' code for the once-per-second countdown tick.
     */
    private final static int HANDLE_UPDATE = 10;

    /**
     * The alarm length from the device config, used to restart the count after each successful
     * open.
     */
    private int alarmMaxTime;
    /**
     * Seconds still to show. It drops by one on each tick and ends at -1 after the final tick.
     */
    private int curAlarmTime;

    private LinearLayout layoutAlarm;
    private TextView tvAlarm;

    /**
     * The main looper lets handleMessage touch views directly. Trace with curAlarmTime 3: the
     * ticks show 3s, 2s and 1s one second apart, and then the tick at 0 hides the layout, clears
     * isOpen and deselects the item.
     */
    private Handler showAlarmHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLE_UPDATE){
                if (curAlarmTime > 0){
                    // The next tick is queued only while time remains, so the tick that sees 0
                    // ends the chain.
                    showAlarmHandler.sendEmptyMessageDelayed(HANDLE_UPDATE,1000);
                    setNewRemainText(tvAlarm, curAlarmTime);
                }else{
                    isOpen = false;
                    layoutAlarm.setVisibility(View.GONE);
                    setItemSel(false);
                }
                curAlarmTime--;
            }
        }
    };

    public LiveOnKeyAlarmV2(View rootView, LiveFunc liveFunc) {
        super(rootView, liveFunc);
    }

    @Override
    protected void initView() {
        // The base initView still looks up vgMonitor.
        super.initView();
        layoutAlarm = (LinearLayout) findViewById(R.id.cctv_one_click_alarm_layout);
        tvAlarm = (TextView) findViewById(R.id.cctv_one_click_alarm_tv);
    }

    @Override
    public void initData() {
        getAlarmStatus();
    }

    private void getAlarmStatus(){
        new CmdAlarmOneClickAlarm(mCmdManager).getOneClickAlarmCfg(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                OneClickAlarmCfg cfg = ModelConverter.convertXml(result, OneClickAlarmCfg.class);
                // A config that fails to parse leaves the previous lengths unchanged.
                if (null != cfg){
                    alarmMaxTime = cfg.AlarmTime;
                    curAlarmTime = alarmMaxTime;
                }
                return true;
            }
        });

        new CmdAlarmOneClickAlarm(mCmdManager).getOneClickAlarmStatus(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                OneClickAlarmStatus oneClickAlarmStatus = ModelConverter.convertXml(result, OneClickAlarmStatus.class);
                if (null != oneClickAlarmStatus && oneClickAlarmStatus.AlarmStatus == 1){
                    // If the status reply is handled after the config reply, an active alarm
                    // resumes from the device's remaining time instead of the full length.
                    curAlarmTime = oneClickAlarmStatus.AlarmTime;
                    showAlarmText(true);
                }else{
                    showAlarmText(false);
                }
                return true;
            }
        });
    }

    @Override
    public void refreshConfig() {
        new CmdAlarmOneClickAlarm(mCmdManager).getOneClickAlarmCfg(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                OneClickAlarmCfg cfg = ModelConverter.convertXml(result, OneClickAlarmCfg.class);
                if (null != cfg){
                    alarmMaxTime = cfg.AlarmTime;
                }
                return true;
            }
        });
    }

    private void showAlarmText(boolean isShow){
        if (isShow){
            isOpen = true;
            layoutAlarm.setVisibility(View.VISIBLE);
            setItemSel(true);
            // 开启倒计时
            showAlarmHandler.sendEmptyMessage(HANDLE_UPDATE);
        }else{
            isOpen = false;
            // Removes every pending tick, so a closed alarm stops counting immediately.
            showAlarmHandler.removeCallbacksAndMessages(null);
            layoutAlarm.setVisibility(View.GONE);
            setItemSel(false);
        }
    }

    protected void setNewRemainText(TextView textView,final int remainTime){
        // For example, a remainTime of 5 appends "(5s)" to the alarming text.
        tvAlarm.setText(mContext.getString(R.string.cctv_one_key_alarming) + "(" + remainTime  + "s)");
    }

    @Override
    public void click(final ImageView image) {
        ivOneKeyAlarm = image;
        isOpen = !isOpen;
        // A boolean formatted with %s becomes "true" or "false", so opening sends
        // <AlarmControl>true</AlarmControl>.
        String xml = String.format(Locale.ENGLISH,
                "<OneClickAlarmControl>\n     <AlarmControl>%s</AlarmControl>\n</OneClickAlarmControl>",
                isOpen);
        showCommonDialog();
        new CmdAlarmOneClickAlarm(mCmdManager).postOneClickAlarmCfg(mDid, 1, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                if (isOpen){
                    // After a successful open the countdown restarts from the configured length,
                    // not from any earlier status value.
                    curAlarmTime = alarmMaxTime;
                    showAlarmText(true);
                }else{
                    showAlarmText(false);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                // Same two low-battery status codes as the base class, and any other failure gets
                // the generic message.
                if ("-1859583998".equals(responsestatus.statusCode)
                        || "-1859583997".equals(responsestatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_alarm);
                } else {
                    showToast(R.string.modify_fail);
                }
                dismissCommonDialog();
            }
        });
    }

    @Override
    public void onRelease(){
        super.onRelease();
        showAlarmHandler.removeCallbacksAndMessages(null);
    }
}
