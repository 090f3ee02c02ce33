/*
 * Shows and edits one alarm output of a device, looked up from the "did" intent extra: its ID, its
 * name, whether it stays on ("keep") or uses a custom delay, and the first time block of its
 * schedule. On start it asks for the output list and the schedule. A device with one channel is
 * queried directly; otherwise each request is wrapped as a "Get" transfer request that carries
 * mChannel. A successful reply dismisses the loading dialog and fills the views. Each edit changes
 * the cached entry at curAlarmCount, or the cached alarmOutSchedule, in place and then writes the
 * whole list or schedule back with a "Put". A toast then reports whether the reply's status was
 * "0".
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOut;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOutSchedule;
import com.velleno.p6slite.cmd.system.CmdTransferRequest;
import com.velleno.p6slite.dialog.BottomEditDialog;
import com.velleno.p6slite.dialog.ChangeAlarmOutNameDialog;
import com.velleno.p6slite.dialog.SelectAlarmIDDialog;
import com.velleno.p6slite.dialog.SelectStartAndEndTimeDialog;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.alarmout.AlarmOutInfo;
import com.velleno.p6slite.model.alarmout.AlarmOutSchedule;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A single onClick handles taps on all nine clickable views, told apart by view id.
 */
public class AlarmSettingActivity extends CanBackByBaseActivity implements View.OnClickListener {

    private RelativeLayout layoutID, layoutName, layoutCustom, layoutDay, layoutNight, layoutAllDay, layoutTimeCustom;
    private TextView tvID, tvName, tvCustom;
    private TextView btnAwalys, btnCustom;
    private CheckBox checkboxDay, checkboxNight, checkboxAllDay;
    private DeviceInfo dev;
    /**
     * Channel read from the "channel" intent extra, defaulting to 1. It goes only into the
     * transfer-request envelope used for devices with more than one channel.
     */
    private int mChannel = 1;

    /**
     * Alarm outputs parsed from the last successful read. It stays null until a reply arrives, and
     * each edit mutates an entry here before the whole list is sent.
     */
    private List<AlarmOutInfo> alarmOutInfos;
    /**
     * Schedule parsed from the last successful read. Schedule edits overwrite its first time block
     * and send the whole object back.
     */
    private AlarmOutSchedule alarmOutSchedule;
    /**
     * Index into alarmOutInfos of the output being shown and edited. It is reset to 0 whenever a
     * new list is loaded.
     */
    private int curAlarmCount = 0;


    @Override
    public void setUpView() {
        setLeftImage(R.drawable.back_white);
        layoutID = (RelativeLayout) findViewById(R.id.layout_alarm_out_id);
        tvID = (TextView) findViewById(R.id.tv_alarm_out);
        layoutName = (RelativeLayout) findViewById(R.id.layout_alarm_out_name);
        tvName = (TextView) findViewById(R.id.tv_alarm_out_name);
        btnAwalys = (TextView) findViewById(R.id.tv_alarm_out_always);
        btnCustom = (TextView) findViewById(R.id.tv_alarm_out_custom);
        layoutCustom = (RelativeLayout) findViewById(R.id.layout_alarm_out_custom);
        tvCustom = (TextView) findViewById(R.id.tv_alarm_out_delay);
        layoutDay = (RelativeLayout) findViewById(R.id.layout_day);
        layoutNight = (RelativeLayout) findViewById(R.id.layout_night);
        layoutAllDay = (RelativeLayout) findViewById(R.id.layout_all_day);
        layoutTimeCustom = (RelativeLayout) findViewById(R.id.layout_custom);
        checkboxDay = (CheckBox) findViewById(R.id.checkbox_day);
        checkboxNight = (CheckBox) findViewById(R.id.checkbox_night);
        checkboxAllDay = (CheckBox) findViewById(R.id.checkbox_all_day);
        // initData assigns dev, so it has to run before dev.getDid() is used on the next line.
        initData();
        setOfflineDid(dev.getDid());
    }

    private void initData() {
        String did = getIntent().getStringExtra("did");
        dev = FList.getInstance().getDeviceInfoById(did);
        mChannel = getIntent().getIntExtra("channel", 1);
        if (DeviceUtils.isIPC(dev)) {
            setCommonTitle(R.string.alarmSetting);
        } else {
            setCommonTitle(R.string.nvr_alarm_out_title);
        }
        LogUtils.e("TAG", "mChannel = " + mChannel);
        // One loading dialog covers both requests below. Whichever reply arrives first with usable
        // data dismisses it, and so does a "-1" status on the transfer path.
        showCommonDialog();
        getAlarmOut();
        getAlarmOutSchedule();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_setting;
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpListeners() {
        btnCustom.setOnClickListener(this);
        btnAwalys.setOnClickListener(this);
        layoutID.setOnClickListener(this);
        layoutName.setOnClickListener(this);
        layoutCustom.setOnClickListener(this);
        layoutDay.setOnClickListener(this);
        layoutAllDay.setOnClickListener(this);
        layoutNight.setOnClickListener(this);
        layoutTimeCustom.setOnClickListener(this);
    }



    /**
     * Redraws the ID, name and delay controls from one entry. The custom-delay row is visible only
     * when the delay is not "keep".
     */
    private void showAlarmOut(AlarmOutInfo info) {
        tvID.setText(info.getID());
        tvName.setText(info.getName());
        // "keep" is matched ignoring case. Any other value, even an unusual one, is shown as a
        // custom delay in tvCustom.
        if ("keep".equalsIgnoreCase(info.getDelay())) {
            btnAwalys.setSelected(true);
            btnCustom.setSelected(false);
            layoutCustom.setVisibility(View.GONE);
        } else {
            btnAwalys.setSelected(false);
            btnCustom.setSelected(true);
            tvCustom.setText(info.getDelay());
            layoutCustom.setVisibility(View.VISIBLE);
        }
    }



    private void showAlarmOutSchedule(AlarmOutSchedule info) {
        // All three marks are cleared first, so at most one ends up selected after the switch.
        checkboxNight.setSelected(false);
        checkboxDay.setSelected(false);
        checkboxAllDay.setSelected(false);
        // Only these three exact strings select a mark. A custom range such as "09:00-17:00" from
        // the time dialog leaves all three unselected.
        switch (info.getTimeBlock_0()) {
            case "08:00-20:00":
                // 白天
                checkboxDay.setSelected(true);
                break;
            case "20:00-08:00":
                checkboxNight.setSelected(true);
                break;
            case "00:00-24:00":
                checkboxAllDay.setSelected(true);
                break;
        }
    }

    // 修改报警输出相关属性
    private void updateAlarmOutList() {
        // Picks the direct or transfer path by device type. The reads and the schedule write pick
        // by channel count instead.
        if (DeviceUtils.isIPC(dev)) {
            String params = PutXMLString.getAlarmOutList(alarmOutInfos);
            new CmdAlarmOut(mCmdManager).putAlarmOut(dev.getDid(), params, new ResponseStatusCallback() {

                @Override
                public boolean onSuccess(RESPONSESTATUS data, Intent intent) {
                    // Status "0", matched ignoring case, counts as saved. Every other code shows
                    // the failure toast.
                    if ("0".equalsIgnoreCase(data.statusCode)) {
                        ToastUtil.showToast(AlarmSettingActivity.this, getString(R.string.save_ok));
                    } else {
                        ToastUtil.showToast(AlarmSettingActivity.this, getString(R.string.save_failed));
                    }

                    return true;
                }

            });
        } else {
            // The same list XML is wrapped as a request body and sent as a "Put" transfer through
            // mChannel, addressed to the AlarmOut path.
            String paramsStr = PutXMLString.getAlarmOutList(alarmOutInfos);
            String paramsBody = CmdTransferRequest.getParamsBody(paramsStr);
            String cmdUrl = new Cmd("/Alarm/AlarmOut").build();
            String params = PutXMLString.getTransferXML(mChannel, "Put", cmdUrl, paramsBody);
            LogUtils.e("TAG", " CMD_ALARM_OUT URL = " + cmdUrl + "  params = " + params);
            new CmdTransferRequest(mCmdManager).putTransferRequestInfoByCmdId(dev.getDid(), params, new CmdSerialCallback(mCmdHandler) {

                @Override
                protected boolean onResult(String data, Intent intent) {
                    //解析返回的xml，并找到对应响应状态的statusCode
                    RESPONSESTATUS mRespon = XmlUtils.parseResponse(XmlUtils.parseTransfer(data));
                    if ("0".equalsIgnoreCase(mRespon.statusCode)) {
                        ToastUtil.showToast(AlarmSettingActivity.this, getString(R.string.save_ok));
                    } else {
                        ToastUtil.showToast(AlarmSettingActivity.this, getString(R.string.save_failed));
                    }
                    return true;
                }
            });
        }
    }

    // 获取报警输出相关属性
    private void getAlarmOut() {
        // With exactly one channel the device is asked directly. Otherwise the request goes
        // through the transfer wrapper.
        if (dev.getChannelSize() == 1) {
            new CmdAlarmOut(mCmdManager).getAlarmOut(dev.getDid(), new CmdCallback() {

                @Override
                public boolean onSuccess(String data, Intent info) {
                    alarmOutInfos = XmlUtils.parseAlarmOutInfoList(data);
                    // A null or empty list changes nothing: the views, curAlarmCount and the
                    // loading dialog all stay as they were.
                    if (null != alarmOutInfos && alarmOutInfos.size() > 0) {
                        // The list has just been replaced, so the selection goes back to its first
                        // entry.
                        curAlarmCount = 0;
                        dismissCommonDialog();
                        showAlarmOut(alarmOutInfos.get(0));
                    }
                    return true;
                }

            });
        } else {
            String cmdUrl = new Cmd("/Alarm/AlarmOut").build();
            // A "Get" has no body, so null is passed as the body.
            String params = PutXMLString.getTransferXML(mChannel, "Get", cmdUrl, null);
            LogUtils.e("TAG", " CMD_ALARM_OUT URL = " + cmdUrl + "  params = " + params);
            new CmdTransferRequest(mCmdManager).putTransferRequestInfoByCmdId(dev.getDid(), params, new CmdSerialCallback(mCmdHandler) {

                @Override
                protected boolean onResult(String data, Intent info) {
                    // The transfer reply carries the device XML inside an envelope, which
                    // parseTransfer removes before the list is parsed.
                    String xml = XmlUtils.parseTransfer(data);
                    alarmOutInfos = XmlUtils.parseAlarmOutInfoList(xml);
                    if (null != alarmOutInfos && alarmOutInfos.size() > 0) {
                        curAlarmCount = 0;
                        dismissCommonDialog();
                        showAlarmOut(alarmOutInfos.get(0));
                    }
                    return true;
                }

                @Override
                protected boolean onResponseStatus(RESPONSESTATUS status, Intent info) {
                    // Status "-1" only closes the loading dialog and reports the status handled.
                    // Any other status is left to the base callback.
                    if ("-1".equals(status.statusCode)) {
                        dismissCommonDialog();
                        return true;
                    }
                    return super.onResponseStatus(status, info);
                }
            });
        }
    }

    private void getAlarmOutSchedule() {
        if (dev.getChannelSize() == 1) {
            // The direct read always asks for the schedule of output 1, whichever output is
            // selected.
            new CmdAlarmOutSchedule(mCmdManager).getAlarmOutSchedule(dev.getDid(), 1, new CmdCallback() {

                @Override
                public boolean onSuccess(String data, Intent info) {
                    alarmOutSchedule = XmlUtils.parseAlarmOutSchedule(data);
                    if (null != alarmOutSchedule) {
                        dismissCommonDialog();
                        showAlarmOutSchedule(alarmOutSchedule);
                    }
                    return true;
                }

            });
        } else {
            // The path placeholder is filled through channel(1), not from mChannel or
            // curAlarmCount. mChannel only goes into the envelope.
            String cmdUrl = new Cmd("/Alarm/AlarmOut/%s/Schedule").channel(1).build();
            String url = PutXMLString.getTransferXML(mChannel, "Get", cmdUrl, null);

            LogUtils.e("TAG", "CMD_ALARM_OUT_SCHEDULE URL = " + cmdUrl + "  params = " + url);
            new CmdTransferRequest(mCmdManager).putTransferRequestInfoByCmdId(dev.getDid(), url, new CmdSerialCallback(mCmdHandler) {

                @Override
                protected boolean onResult(String data, Intent info) {
                    String xml = XmlUtils.parseTransfer(data);
                    alarmOutSchedule = XmlUtils.parseAlarmOutSchedule(xml);
                    // A null parse result leaves the previous schedule, the checkboxes and the
                    // loading dialog unchanged.
                    if (null != alarmOutSchedule) {
                        dismissCommonDialog();
                        showAlarmOutSchedule(alarmOutSchedule);
                    }
                    return true;
                }

                @Override
                protected boolean onResponseStatus(RESPONSESTATUS status, Intent info) {
                    if ("-1".equals(status.statusCode)) {
                        dismissCommonDialog();
                        return true;
                    }
                    return super.onResponseStatus(status, info);
                }
            });
        }
    }

    private void updateAlarmOutSchedule() {
        // Mirrors the read: a direct put for output 1 on one-channel devices, and a wrapped "Put"
        // transfer otherwise.
        if (dev.getChannelSize() == 1) {
            String params = PutXMLString.getAlarmOutSchedule(alarmOutSchedule);
            new CmdAlarmOutSchedule(mCmdManager).putAlarmOutSchedule(dev.getDid(), 1, params, new ResponseStatusCallback() {

                @Override
                public boolean onSuccess(RESPONSESTATUS data, Intent intent) {
                    if ("0".equalsIgnoreCase(data.statusCode)) {
                        ToastUtil.showToast(AlarmSettingActivity.this, getString(R.string.save_ok));
                    } else {
                        ToastUtil.showToast(AlarmSettingActivity.this, getString(R.string.save_failed));
                    }
                    return true;
                }

            });
        } else {
            String paramsStr = PutXMLString.getAlarmOutSchedule(alarmOutSchedule);
            String paramsBody = CmdTransferRequest.getParamsBody(paramsStr);
            String cmdUrl = new Cmd("/Alarm/AlarmOut/%s/Schedule").channel(1).build();
            String params = PutXMLString.getTransferXML(mChannel, "Put", cmdUrl, paramsBody);
            LogUtils.e("TAG", "CMD_ALARM_OUT_SCHEDULE URL = " + cmdUrl + "  params = " + params);
            new CmdTransferRequest(mCmdManager).putTransferRequestInfoByCmdId(dev.getDid(), params, new CmdSerialCallback(mCmdHandler) {

                @Override
                protected boolean onResult(String data, Intent info) {
                    // The envelope is removed before the response status is parsed, as in the list
                    // write.
                    String xml = XmlUtils.parseTransfer(data);
                    //解析返回的xml，并找到对应响应状态的statusCode
                    RESPONSESTATUS mRespon = XmlUtils.parseResponse(xml);
                    if ("0".equalsIgnoreCase(mRespon.statusCode)) {
                        ToastUtil.showToast(AlarmSettingActivity.this, getString(R.string.save_ok));
                    } else {
                        ToastUtil.showToast(AlarmSettingActivity.this, getString(R.string.save_failed));
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_alarm_out_id:
                // 选择ID
                showSelectAlarmID();
                break;

            case R.id.layout_alarm_out_name:
                // 修改名称
                showChangeNameDialog();
                break;

            case R.id.layout_alarm_out_custom:
                // 定制延时时间
                showCustomDelay();
                break;
            // "Always" sets the delay to "keep", redraws, which hides the custom row, and saves
            // the whole list.
            case R.id.tv_alarm_out_always:
                // 保持
                btnAwalys.setSelected(true);
                btnCustom.setSelected(false);
                // The size check guards the curAlarmCount lookup. With no loaded list only the two
                // buttons change and nothing is sent.
                if (null != alarmOutInfos && alarmOutInfos.size() > curAlarmCount) {
                    alarmOutInfos.get(curAlarmCount).setDelay("keep");
                    showAlarmOut(alarmOutInfos.get(curAlarmCount));
                    updateAlarmOutList();
                }
                break;
            // "Custom" reuses whatever delay text tvCustom already holds. If it is empty, because
            // no custom delay was ever shown or set, only the button states change and nothing is
            // saved.
            case R.id.tv_alarm_out_custom:
                // 定制
                btnAwalys.setSelected(false);
                btnCustom.setSelected(true);
                if (null != alarmOutInfos && alarmOutInfos.size() > curAlarmCount) {
                    String delay = tvCustom.getText().toString();
                    if (!TextUtils.isEmpty(delay)) {
                        alarmOutInfos.get(curAlarmCount).setDelay(delay);
                        showAlarmOut(alarmOutInfos.get(curAlarmCount));
                        updateAlarmOutList();
                    }
                }
                break;
            // The cached schedule is changed first so the put sends the new block. The checkboxes
            // are then redrawn from the cache without waiting for the reply, so they show the new
            // choice even if saving fails.
            case R.id.layout_day:
                // 白天
                alarmOutSchedule.setTimeBlock_0("08:00-20:00");
                updateAlarmOutSchedule();
                showAlarmOutSchedule(alarmOutSchedule);
                break;
            case R.id.layout_night:
                // 夜间
                alarmOutSchedule.setTimeBlock_0("20:00-08:00");
                updateAlarmOutSchedule();
                showAlarmOutSchedule(alarmOutSchedule);
                break;
            case R.id.layout_all_day:
                // 全天
                alarmOutSchedule.setTimeBlock_0("00:00-24:00");
                updateAlarmOutSchedule();
                showAlarmOutSchedule(alarmOutSchedule);
                break;
            case R.id.layout_custom:
                showCustomDialog();
                break;
        }
    }

    /**
     * Opens an edit dialog for the delay, prefilled with the current delay unless it is "keep", in
     * which case the field starts empty.
     */
    private void showCustomDelay() {
        // 定制延时时间
        String showDelay = "";
        if (null != alarmOutInfos && alarmOutInfos.size() > curAlarmCount) {
            String curDelay = alarmOutInfos.get(curAlarmCount).getDelay();
            if (!"keep".equalsIgnoreCase(curDelay)) {
                showDelay = curDelay;
            }
        }

        new BottomEditDialog(this)
                .setTitle(getString(R.string.setting_delay_time))
                .setTips(getString(R.string.setting_delay_time_tips))
                .setEditHint(getString(R.string.setting_delay_time_hint)).setEditText(showDelay)
                .setCallback(new BottomEditDialog.OnBottomEditDialogCallback() {

                    @Override
                    public void onEditTextCallback(BottomEditDialog dialog, String text) {
                        // Only whole numbers from 1 to 600 inclusive are accepted. For example
                        // "600" passes, while "0" or "601" shows the tip and leaves the dialog
                        // open. The check also rejects input when no list is loaded.
                        if (TextUtils.isEmpty(text) || Integer.parseInt(text) <= 0 || Integer.parseInt(text) > 600 || null == alarmOutInfos || alarmOutInfos.size() <= curAlarmCount) {
                            ToastUtil.showToast(AlarmSettingActivity.this, getString(R.string.setting_delay_time_tips));
                            return;
                        }
                        alarmOutInfos.get(curAlarmCount).setDelay(text);
                        // The model keeps the text exactly as typed, but the label shows the
                        // parsed number, so typing "007" stores "007" and displays "7".
                        tvCustom.setText("" + Integer.parseInt(text));
                        updateAlarmOutList();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The picker opens only when there is more than one output. With a single output the tap does
     * nothing.
     */
    private void showSelectAlarmID() {
        if(alarmOutInfos.size() > 1) {
            List<String> strings = new ArrayList<>();
            for(AlarmOutInfo info : alarmOutInfos){
                strings.add(info.getID());
            }

            // curAlarmCount is passed so the picker can start at the current entry. Its ID strings
            // are built in list order, so a chosen position maps straight to a list index.
            SelectAlarmIDDialog dialog = new SelectAlarmIDDialog(this, strings, curAlarmCount);
            dialog.setListener(new SelectAlarmIDDialog.OnAlarmOutIDDialogListener() {

                @Override
                public void onSelectID(int id) {
                    // Choosing an output only changes which entry is shown and edited. Nothing is
                    // sent to the device.
                    curAlarmCount = id;
                    showAlarmOut(alarmOutInfos.get(curAlarmCount));

                }
            });
            dialog.show();
        }
    }

    private void showChangeNameDialog(){
        // The rename dialog starts with the name of the entry being edited.
        ChangeAlarmOutNameDialog dialog = new ChangeAlarmOutNameDialog(this, alarmOutInfos.get(curAlarmCount).getName());
        dialog.setListener(new ChangeAlarmOutNameDialog.OnChangeAlarmOutNameListener() {

            @Override
            public void onNameChanged(String name) {
                // The guard is checked again when the name comes back, and only then are the
                // entry, the label and the device updated.
                if(alarmOutInfos != null && alarmOutInfos.size() > curAlarmCount) {
                    alarmOutInfos.get(curAlarmCount).setName(name);
                    tvName.setText(name);
                    updateAlarmOutList();
                }

            }
        });
        dialog.show();
    }

    private void showCustomDialog() {
        // The time dialog starts from the current first time block.
        SelectStartAndEndTimeDialog dialog = new SelectStartAndEndTimeDialog(this, alarmOutSchedule.getTimeBlock_0());
        dialog.setTitle(getString(R.string.setting_alarm_time))
                .setCallback(new SelectStartAndEndTimeDialog.OnDialogCallback() {

                    @Override
                    public void onTimeCallback(String startTime, String endTime) {
                        LogUtils.e("TAG", "startTime = " + startTime + "  endTime =" + endTime);
                        dialog.dismiss();
                        // Start and end are joined with a dash. For example "08:00" and "20:00"
                        // give "08:00-20:00", which then redraws as the day preset. Any other pair
                        // leaves all three presets unmarked.
                        alarmOutSchedule.setTimeBlock_0(startTime + "-" + endTime);
                        updateAlarmOutSchedule();
                        showAlarmOutSchedule(alarmOutSchedule);
                    }
                });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Nothing here needs cleanup of its own, so it only defers to the base class.
        super.onDestroy();
    }

}
