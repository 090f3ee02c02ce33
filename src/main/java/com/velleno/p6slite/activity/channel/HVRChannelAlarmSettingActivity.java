/*
 * Shows and edits one camera channel's motion-detection alarm: on/off, sensitivity, all-day or
 * weekly schedule, and a 16-column by 12-row grid of detection cells drawn over live video.
 * setUpListeners reads the device id and channel from the intent, then sendCmd queries the
 * capabilities, the motion config (MOVE) and the region rows (MOVE_REGIONSV2). The config reply
 * builds the controls through initMove, and the region reply fills dateSet. Each control writes
 * its change into the shared mMove and sends the whole config back, reporting through
 * saveMoveSuccess or saveMoveFailed. The region dialog edits its own copy in rectView; only its
 * confirm button copies that into dateSet, encodes it into the twelve row strings and saves them,
 * restoring the last saved set on failure.
 */
package com.velleno.p6slite.activity.channel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.HVRWeekRecordActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.IAVListenerWrapper;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.MOVE;
import com.velleno.p6slite.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialog;
import com.velleno.p6slite.view.CustomNewRectView;
import com.velleno.p6slite.view.SegmentView;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SegmentLayout;
import com.velleno.p6slite.view.component.SelectView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通道报警设置
 */
public class HVRChannelAlarmSettingActivity extends BaseActivity {

    private ArrowView llProtectionRegional;
    private SelectView svProtectionTime;
    /**
     * 保护区域
     */
    protected Set<CustomNewRectView.XYLocation> dateSet = new HashSet<CustomNewRectView.XYLocation>();
    protected CustomNewRectView rectView;
    /**
     * Snapshot of dateSet as last loaded into the drawing view or last saved; a failed region save
     * puts it back as dateSet.
     */
    private HashSet<CustomNewRectView.XYLocation> mTempDataSet;
    /**
     * Motion config from the device; every save changes one field here and sends the whole object,
     * so it carries earlier edits too.
     */
    private MOVE mMove;
    private String mDid;
    private int mChannelId;
    private MOVE_REGIONSV2 mRegions;
    private List<String> moveSensitiveList;
    private DEV_CAP mCap;
    protected SwitchView swMotionDetection;
    protected SegmentLayout slMotionSensitive;

    @Override
    protected String[] getActions() {
        //获取当前页面的Action
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.dev_alarm_set);

        swMotionDetection = findViewById(R.id.motion_detection_switch);
        slMotionSensitive = findViewById(R.id.motion_detection_sensitive);
        svProtectionTime = findViewById(R.id.protection_time_layout);
        llProtectionRegional = findViewById(R.id.protection_regional_layout);
    }

    @Override
    public void setUpListeners() {
        mDid = getIntent().getStringExtra("DID");
        // The intent position counts from zero but the device channel counts from one, so position
        // 0 becomes channel 1.
        mChannelId = getIntent().getIntExtra("position", 0) + 1;
        sendCmd();
    }

    /**
     * Shows the loading dialog and fires three independent requests. The config reply closes the
     * dialog and builds the page; the region reply only fills dateSet and shows no UI.
     */
    private void sendCmd() {
        showCommonDialog();
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mChannelId, mCmdManager, mCmdHandler,
                new DeviceCapCallback() {
                    @Override
                    public void onSuccess(DEV_CAP cap) {
                        // Stored for later use; nothing else in this class reads it.
                        mCap = cap;
                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                    }
                }
        );

        new CmdMotion(mCmdManager).getMotionByCmdId(mDid, mChannelId, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                dismissCommonDialog();
                // initMove returns early if parsing yields null, leaving the controls untouched.
                mMove = XmlUtils.parseMove(xml);
                initMove();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
                // Without the config there is nothing to edit, so a timeout closes the page.
                finish();
            }
        });
        // This callback is built without mCmdHandler, unlike the config query above.
        new CmdMotion(mCmdManager).getMotionRegionsV2(mDid, mChannelId, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent data) {
                mRegions = XmlUtils.parseMoveRegionsV2(xml);
                // Appends the '1' cells to dateSet; the set is not cleared first.
                string2Set();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS response, Intent data) {
                return true;
            }
        });
    }

    private void initMove() {
        if (mMove == null) return;

        // The switch is set before its listener is attached, so loading the device state does not
        // trigger a save.
        swMotionDetection.setChecked(mMove.enable);
        showOtherSettings(mMove.enable);
        swMotionDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveMoveEnabled(isChecked);
            }
        });

        initMoveSensitive();

        initMoveProtectionTime();

        initMoveProtectionArea();
    }

    private void initMoveSensitive() {
        // A missing sensitivity is treated as "low", which is also what a later save sends.
        if (TextUtils.isEmpty(mMove.senstive)) {
            mMove.senstive = "low";
        }

        moveSensitiveList = getMoveSensitiveList();

        // Display names and the protocol values in getMoveSensitiveList must stay in the same
        // order, since a segment index selects both. A device value outside the three gives
        // indexOf -1.
        slMotionSensitive.setValueNames(getMoveSensitiveStrList(mContext));
        slMotionSensitive.setSegmentNum(moveSensitiveList.size());
        slMotionSensitive.setSegmentIndex(moveSensitiveList.indexOf(mMove.senstive));
        slMotionSensitive.setOnSelectedListener(new SegmentView.OnSelectedListener() {
            @Override
            public void onSelected(int index) {
                saveMoveSensitive(moveSensitiveList.get(index));
            }
        });
    }

    /**
     * Protocol values for sensitivity, indexed in the same order as the segment control.
     */
    public List<String> getMoveSensitiveList() {
        List<String> list = new ArrayList<>();
        list.add("low");
        list.add("middle");
        list.add("high");
        return list;
    }

    /**
     * Localized labels in the same order as getMoveSensitiveList: low, middle, high.
     */
    public CharSequence[] getMoveSensitiveStrList(Context context) {
        List<CharSequence> list = new ArrayList<>();
        list.add(context.getString(R.string.low));
        list.add(context.getString(R.string.dev_alarm_move_mid));
        list.add(context.getString(R.string.High));
        CharSequence[] str = new CharSequence[list.size()];
        for (int i = 0; i < list.size(); i++) {
            str[i] = list.get(i);
        }
        return str;
    }

    private void initMoveProtectionTime() {
        // Position 0 means all day and position 1 means a weekly schedule.
        svProtectionTime.setSelection(mMove.allday ? 0 : 1);
        svProtectionTime.setOnItemSelectedListener(new SelectView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Picking either position saves allday at once; picking the schedule also opens
                // the week editor with the seven current time blocks, the device id, the config
                // and the channel, under request code 2.
                boolean isAllDay = position == 0;
                saveProtectionTimeAllDay(isAllDay);
                if (isAllDay == false) {
                    ArrayList<String> timeBlock = new ArrayList<>();
                    timeBlock.add(mMove.timeBlock_0);
                    timeBlock.add(mMove.timeBlock_1);
                    timeBlock.add(mMove.timeBlock_2);
                    timeBlock.add(mMove.timeBlock_3);
                    timeBlock.add(mMove.timeBlock_4);
                    timeBlock.add(mMove.timeBlock_5);
                    timeBlock.add(mMove.timeBlock_6);
                    Intent intent = new Intent(mContext, HVRWeekRecordActivity.class);
                    intent.putStringArrayListExtra("protection_time", timeBlock);
                    intent.putExtra("did", mDid);
                    intent.putExtra("move", mMove);
                    intent.putExtra("channel", mChannelId);
                    startActivityForResult(intent, 2);
                }
            }
        });
    }

    /**
     * Copies the seven entries returned by the week editor, in order, into timeBlock_0 through
     * timeBlock_6. The change stays in mMove and goes to the device with the next config save from
     * this page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == 2) {
            ArrayList<String> protection_time = data.getStringArrayListExtra("protection_time");
            if (protection_time != null) {
                // The list is read at indexes 0 to 6, so it must hold at least seven entries.
                mMove.timeBlock_0 = protection_time.get(0);
                mMove.timeBlock_1 = protection_time.get(1);
                mMove.timeBlock_2 = protection_time.get(2);
                mMove.timeBlock_3 = protection_time.get(3);
                mMove.timeBlock_4 = protection_time.get(4);
                mMove.timeBlock_5 = protection_time.get(5);
                mMove.timeBlock_6 = protection_time.get(6);
            }
        }
    }

    private void initMoveProtectionArea() {
        llProtectionRegional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickRegional();
            }
        });
    }

    /**
     * 侦测区域
     */
    protected void clickRegional() {
        final CustomDialog dialog = new CustomDialog(mContext, R.style.CommonDialogStyle, R.layout.dialog_move_area);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        rectView = dialog.findViewById(R.id.dialog_move_view);
        final Monitor monitor = (Monitor) dialog.findViewById(R.id.dialog_move_monitor);
        monitor.setDID(mDid);
        // The video must start before sizing, because initMonitorSize waits for the monitor to
        // report its real frame size.
        DeviceUtils.startPlay(monitor, mChannelId);

        RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.dialog_monitor_content);
        initMonitorSize(rl, monitor);

        dialog.findViewById(R.id.dialog_move_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView clear = (TextView) dialog.findViewById(R.id.dialog_move_clear);
        TextView all = (TextView) dialog.findViewById(R.id.dialog_move_all);
        TextView sure = (TextView) dialog.findViewById(R.id.dialog_move_sure);

        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rectView.clearSet();
            }
        });

        all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rectView.putAllSet();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replaces the set rather than merging, so cells cleared in the dialog are
                // dropped.
                dateSet.clear();
                dateSet.addAll(rectView.getDateSet());
                saveMotionRect(dialog);
            }
        });
        // The cancel listener runs when the dialog is cancelled, by back or by a touch outside it,
        // and stops the channel's video there.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(mDid);
                if (deviceInfo == null) return;
                DeviceUtils.closeSingleVideo(monitor, deviceInfo.getChannelSize(), deviceInfo.isOpenMask());
            }
        });
    }

    /**
     * 侦测区域
     */
    protected void saveMotionRect(final CustomDialog dialog) {
        showCommonDialog();
        set2String();
        String regionsXml = PutXMLString.getMove_RegionsXml(mRegions);
        new CmdMotion(mCmdManager).putMotionRegionsV2(mDid, mChannelId, regionsXml,
                new CmdSaveCallback(mCmdHandler) {

                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS response, Intent data) {
                        mTempDataSet = new HashSet<>(dateSet);
                        saveMoveSuccess();
                        dialog.dismiss();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS response, Intent data) {
                        super.onSaveFailure(response, data);
                        dateSet = mTempDataSet;
                        saveMoveFailed();
                        dialog.dismiss();
                    }

                });
    }

    /**
     * Video frame size used for the aspect ratio; 704x576 is used until the monitor reports its
     * real size.
     */
    private int mWidth = 704, mHeight = 576;
    /**
     * Lets only the first frame-size callback resize the layout.
     */
    protected boolean isInitMonitorSize;

    /**
     * Sizes the layout at once with the stored size, then waits for the first frame-size report.
     * That callback unregisters itself, and on the UI thread applies the monitor's own m_width and
     * m_height, skipping non-positive values, which would otherwise divide by zero in
     * setMonitorSize.
     */
    protected void initMonitorSize(final RelativeLayout layout, final Monitor monitor) {
        setMonitorSize(layout, mWidth, mHeight);
        isInitMonitorSize = false;
        DevicesManage.getInstance().regAVListener(mDid, 10000, new IAVListenerWrapper() {
            @Override
            public void updateMonitorSize(int width, int height) {
                if (!isInitMonitorSize) {
                    isInitMonitorSize = true;
                    LogUtils.e("rzk", "m_width: " + monitor.m_width + ", m_height: " + monitor.m_height);
                    // Unregistering here, together with the flag, stops later frames from resizing
                    // again.
                    DevicesManage.getInstance().unregAVListener(mDid, 10000, this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (monitor.m_width <= 0 || monitor.m_height <= 0) {
                                return;
                            }
                            mWidth = monitor.m_width;
                            mHeight = monitor.m_height;
                            setMonitorSize(layout, monitor.m_width, monitor.m_height);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills the screen width less 30dp and keeps the frame's aspect ratio with integer math.
     * Example: a 1080px screen at density 3 gives 1080 - 90 = 990px wide, and a 704x576 frame
     * gives 990 * 576 / 704 = 810px tall. Both calls also reload dateSet into the grid view.
     */
    protected void setMonitorSize(RelativeLayout layout, int width, int height) {
        // The cast requires the layout's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 30.0F);
        params.height = params.width * height / width;
        layout.setLayoutParams(params);
        initProtectionArea();
    }

    /**
     * Loads the saved cells into the grid and takes the rollback snapshot; rectView must already
     * be set by clickRegional.
     */
    private void initProtectionArea() {
        rectView.setDateSet(dateSet);
        mTempDataSet = new HashSet<>(dateSet);
    }

    /**
     * 解析
     */
    private void string2Set() {
        for (int i = 0; i < 12; i++) {
            String str = "";
            if (i == 0) {
                str = mRegions.RegionX_0;
            } else if (i == 1) {
                str = mRegions.RegionX_1;
            } else if (i == 2) {
                str = mRegions.RegionX_2;
            } else if (i == 3) {
                str = mRegions.RegionX_3;
            } else if (i == 4) {
                str = mRegions.RegionX_4;
            } else if (i == 5) {
                str = mRegions.RegionX_5;
            } else if (i == 6) {
                str = mRegions.RegionX_6;
            } else if (i == 7) {
                str = mRegions.RegionX_7;
            } else if (i == 8) {
                str = mRegions.RegionX_8;
            } else if (i == 9) {
                str = mRegions.RegionX_9;
            } else if (i == 10) {
                str = mRegions.RegionX_10;
            } else if (i == 11) {
                str = mRegions.RegionX_11;
            }
            for (int j = 0; j < str.length(); j++) {
                // Each character is parsed as a decimal number, so the row strings must hold
                // digits only.
                if (1 == Integer.parseInt("" + str.charAt(j))) {
                    dateSet.add(new CustomNewRectView.XYLocation(j, i));
                }
            }
        }
    }

    /**
     * 拼接
     */
    protected void set2String() {
        mRegions.RegionX_0 = "0000000000000000";
        mRegions.RegionX_1 = "0000000000000000";
        mRegions.RegionX_2 = "0000000000000000";
        mRegions.RegionX_3 = "0000000000000000";
        mRegions.RegionX_4 = "0000000000000000";
        mRegions.RegionX_5 = "0000000000000000";
        mRegions.RegionX_6 = "0000000000000000";
        mRegions.RegionX_7 = "0000000000000000";
        mRegions.RegionX_8 = "0000000000000000";
        mRegions.RegionX_9 = "0000000000000000";
        mRegions.RegionX_10 = "0000000000000000";
        mRegions.RegionX_11 = "0000000000000000";
        // An empty set leaves every row all zeros, which saves a region with no cells.
        if (dateSet.size() == 0) {
            return;
        }

        for (CustomNewRectView.XYLocation location : dateSet) {
            if (location.indexY == 0) {
                mRegions.RegionX_0 = handleStringByIndex(mRegions.RegionX_0, location.indexX);
            } else if (location.indexY == 1) {
                mRegions.RegionX_1 = handleStringByIndex(mRegions.RegionX_1, location.indexX);
            } else if (location.indexY == 2) {
                mRegions.RegionX_2 = handleStringByIndex(mRegions.RegionX_2, location.indexX);
            } else if (location.indexY == 3) {
                mRegions.RegionX_3 = handleStringByIndex(mRegions.RegionX_3, location.indexX);
            } else if (location.indexY == 4) {
                mRegions.RegionX_4 = handleStringByIndex(mRegions.RegionX_4, location.indexX);
            } else if (location.indexY == 5) {
                mRegions.RegionX_5 = handleStringByIndex(mRegions.RegionX_5, location.indexX);
            } else if (location.indexY == 6) {
                mRegions.RegionX_6 = handleStringByIndex(mRegions.RegionX_6, location.indexX);
            } else if (location.indexY == 7) {
                mRegions.RegionX_7 = handleStringByIndex(mRegions.RegionX_7, location.indexX);
            } else if (location.indexY == 8) {
                mRegions.RegionX_8 = handleStringByIndex(mRegions.RegionX_8, location.indexX);
            } else if (location.indexY == 9) {
                mRegions.RegionX_9 = handleStringByIndex(mRegions.RegionX_9, location.indexX);
            } else if (location.indexY == 10) {
                mRegions.RegionX_10 = handleStringByIndex(mRegions.RegionX_10, location.indexX);
            } else if (location.indexY == 11) {
                mRegions.RegionX_11 = handleStringByIndex(mRegions.RegionX_11, location.indexX);
            }
        }
    }

    /**
     * Returns the 16-character row with the character at index (0 to 15) set to '1'; the two ends
     * take their own branch so substring stays in range. Example: index 3 on all zeros gives
     * "0001000000000000".
     */
    private String handleStringByIndex(String mdArea, int index) {
        String string;

        if (index == 0) {
            string = "1" + mdArea.substring(1, 16);
        } else if (index == 15) {
            string = mdArea.substring(0, 15) + "1";
        } else {
            string = mdArea.substring(0, index) + "1" + mdArea.substring(index + 1, 16);
        }

        return string;
    }

    /**
     * Only the all-day choice shows the loading dialog here, since the schedule choice opens the
     * week editor right away; the success or failure handler closes any dialog either way.
     */
    private void saveProtectionTimeAllDay(final boolean isAllDay) {
        if (isAllDay) {
            showCommonDialog();
        }

        // Set before building the XML so the request carries the new value.
        mMove.allday = isAllDay;
        String xml = PutXMLString.getAlarmMoveXml(mMove);
        new CmdMotion(mCmdManager).putMotionByCmdId(mDid, mChannelId, xml, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS response, Intent data) {
                saveMoveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS response, Intent data) {
                super.onSaveFailure(response, data);
                saveMoveFailed();
            }

        });
    }

    private void saveMoveEnabled(final boolean enable) {
        showCommonDialog();
        mMove.enable = enable;
        String xml = PutXMLString.getAlarmMoveXml(mMove);
        new CmdMotion(mCmdManager).putMotionByCmdId(mDid, mChannelId, xml, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS response, Intent data) {
                saveMoveSuccess();
                // The other settings appear or hide only after the device accepts the change.
                showOtherSettings(enable);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS response, Intent data) {
                super.onSaveFailure(response, data);
                saveMoveFailed();
            }

        });
    }

    /**
     * Sensitivity, schedule and region rows are visible only while detection is enabled.
     */
    private void showOtherSettings(boolean enable) {
        UIUtils.setVisibility(slMotionSensitive, enable);
        UIUtils.setVisibility(svProtectionTime, enable);
        UIUtils.setVisibility(llProtectionRegional, enable);
    }

    /**
     * Stores the protocol value ("low", "middle" or "high") into mMove and sends the whole config.
     */
    private void saveMoveSensitive(final String senstive) {
        showCommonDialog();
        mMove.senstive = senstive;
        String xml = PutXMLString.getAlarmMoveXml(mMove);
        new CmdMotion(mCmdManager).putMotionByCmdId(mDid, mChannelId, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS response, Intent data) {
                saveMoveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS response, Intent data) {
                super.onSaveFailure(response, data);
                saveMoveFailed();
            }
        });
    }

    /**
     * Shared ending for every save: closes the loading dialog and shows a result toast.
     */
    private void saveMoveSuccess() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_success);
    }

    private void saveMoveFailed() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_failed);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hvr_channel_alarm_setting;
    }

}
