/*
 * A screen that edits the one-click alarm settings (light, sound, alarm output and duration) of
 * channel 1 of a device. setUpListeners loads the device capabilities, reveals only the supported
 * switches, and then fetches the current OneClickAlarmCfg into mCfg. Each switch tap or finished
 * seek-bar drag changes mCfg, redraws every control from it, and at once sends the whole config
 * back with putData. Until mCfg has loaded, the handlers return without doing anything.
 */
package com.velleno.p6slite.cctv.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOneClickAlarm;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.alarmout.oneclick.OneClickAlarmCfg;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.component.SwitchView;

public class CCTVOneKeyAlarmActivity extends CanBackByBaseActivity {

    private SwitchView svLight;
    private SwitchView svSound;
    private SwitchView svAlarmOut;
    private SeekBar sbAlarmTime;
    private TextView tvTimeTitle;
    private TextView tvTimeResult;

    private String mDid;
    //目前只开放通道1设置
    private int mChannel = 1;

    /**
     * Null until getData gets a reply that converts, and it also stays null if conversion fails,
     * which keeps every control inert.
     */
    private OneClickAlarmCfg mCfg;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cctv_one_key_alarm;
    }

    @Override
    public void setUpView() {
        mDid = getIntent().getStringExtra("did");
        initTitle();
        svLight = findViewById(R.id.cctv_one_key_alarm_light);
        svSound = findViewById(R.id.cctv_one_key_alarm_audio);
        svAlarmOut = findViewById(R.id.cctv_one_key_alarm_out);
        sbAlarmTime = findViewById(R.id.cctv_one_key_alarm_seek);
        tvTimeTitle = findViewById(R.id.cctv_one_key_alarm_seek_title);
        tvTimeResult = findViewById(R.id.cctv_one_key_alarm_seek_tv);
        tvTimeTitle.setText(getString(R.string.cctv_sustain_duration)+"(1~60s)");
        svLight.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCfg==null){
                    return;
                }
                // isChecked() is taken as the state before the tap and inverted. For example, a
                // switch showing on sets IsLightOpen false, and updateUIByData then redraws the
                // switch as off.
                if(svLight.isChecked()){
                    mCfg.IsLightOpen = false;
                }else{
                    mCfg.IsLightOpen = true;
                }
                updateUIByData();
                putData();
            }
        });

        svSound.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCfg==null){
                    return;
                }
                if(svSound.isChecked()){
                    mCfg.IsVoiceOpen= false;
                }else{
                    mCfg.IsVoiceOpen= true;
                }
                updateUIByData();
                putData();
            }
        });

        svAlarmOut.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCfg==null){
                    return;
                }
                if(svAlarmOut.isChecked()){
                    mCfg.IsAlarmOutOpen = false;
                }else{
                    mCfg.IsAlarmOutOpen = true;
                }
                updateUIByData();
                putData();
            }
        });
        // The range is 1–60 s, but setMin exists only from API 26, so older devices can report 0,
        // which onStopTrackingTouch maps to 1.
        sbAlarmTime.setMax(60);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            sbAlarmTime.setMin(1);
        }
        sbAlarmTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While the stored AlarmTime is 0 the label stays "1", whatever the progress,
                // which matches how updateUIByData shows a 0 duration.
                if(mCfg != null && mCfg.AlarmTime == 0){
                    tvTimeResult.setText("1");
                }else{
                    tvTimeResult.setText(progress+"");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(mCfg==null){
                    return;
                }
                // The value is committed only when the drag ends, so dragging sends one save
                // rather than one per progress step.
                int time  = seekBar.getProgress();
                if(time == 0){
                    mCfg.AlarmTime = 1;
                }else {
                    mCfg.AlarmTime = time;
                }
                updateUIByData();
                putData();
            }
        });
    }

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.cctv_one_key_alarm),
                getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }


    @Override
    public void setUpListeners() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                initShow(cap);
                // The config is fetched only after the capability reply, so the switch visibility
                // is settled before the values are filled in.
                getData();
            }

        });
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    /**
     * This method only ever turns switches visible. Unsupported switches keep whatever visibility
     * the layout gives them.
     */
    protected void initShow(DEV_CAP cap) {
        if(cap == null){
            return;
        }
        if(cap.oneClickAlarmTriggerV2_Light){
            svLight.setVisibility(View.VISIBLE);
        }
        if(cap.oneClickAlarmTriggerV2_Sound){
            svSound.setVisibility(View.VISIBLE);
        }
        if(cap.oneClickAlarmTriggerV2_AlarmOut){
            svAlarmOut.setVisibility(View.VISIBLE);
        }
    }

    protected void getData() {
        showCommonDialog();
        // The loading dialog is closed on both the result and the timeout paths.
        new CmdAlarmOneClickAlarm(mCmdManager).getOneClickAlarmCfg(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                dismissCommonDialog();
                mCfg = ModelConverter.convertXml(responseXml,OneClickAlarmCfg.class);
                if(mCfg!=null){
                    updateUIByData();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
                ToastUtil.showToast(getString(R.string.request_timeout));
                super.onTimeOut();
            }
        });
    }

    /**
     * Requires a non-null mCfg, and every caller checks that first. A stored duration of 0 is
     * shown as 1 on both the bar and the label.
     */
    private void updateUIByData(){
        svLight.setChecked(mCfg.IsLightOpen);
        svSound.setChecked(mCfg.IsVoiceOpen);
        svAlarmOut.setChecked(mCfg.IsAlarmOutOpen);
        if(mCfg.AlarmTime == 0){
            sbAlarmTime.setProgress(1);
            tvTimeResult.setText("1");
        }else{
            sbAlarmTime.setProgress(mCfg.AlarmTime);
            tvTimeResult.setText(mCfg.AlarmTime+"");
        }
    }

    /**
     * Each change sends a separate save of the full config without waiting for the previous one.
     * Success and failure both close the dialog and show a toast.
     */
    public void  putData()
    {
        if(mCfg == null){
            return;
        }
        showCommonDialog();
        String putXml = PutXMLString.putOneClickAlarmCfg(mCfg);
        new CmdAlarmOneClickAlarm(mCmdManager).setOneClickAlarmCfg(mDid, mChannel, putXml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                ToastUtil.showToast(getString(R.string.ptz_set_success));
                dismissCommonDialog();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                ToastUtil.showToast(getString(R.string.ptz_set_failed));
                dismissCommonDialog();
            }
        });
    }
}
