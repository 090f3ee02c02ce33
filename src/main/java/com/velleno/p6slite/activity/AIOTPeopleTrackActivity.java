/*
 * Shows and edits the people-tracking settings of one device channel. sendCmd starts independent
 * device reads for the track switch and zoom, stay time, care preset, following schedule and
 * fall-detection state, and each callback fills its own field and label. Each edit is sent back to
 * the device, and the local value is committed only when the device answers with status "0".
 * Tracking and fall detection are handled as exclusive: turning tracking on while fall detection
 * is enabled first disables fall detection (by one of two command paths chosen by interfaceV1),
 * then toggles tracking. All callbacks run through mCmdHandler or the main-looper handler, so UI
 * fields are touched on the main thread.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBase2Activity;
import com.velleno.p6slite.adapter.ChannelListAdapter;
import com.velleno.p6slite.adapter.NursingPositionListAdapter;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.http.interfaces.algo.AlgoAddDeviceCallback;
import com.velleno.p6slite.http.interfaces.algo.AlgoCallback;
import com.velleno.p6slite.http.manager.AlgoApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.mall.activity.AiAlgorithmActivity;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AiAlgoInfo;
import com.velleno.p6slite.mall.model.AlgoMallEnableConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallFallDetectInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PEOPLE_DETECT_STAY_TIME;
import com.velleno.p6slite.model.xmlconfig.PEOPLE_TRACK_SCHEDULE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.WATCH_CARE_PRESET;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.component.SwitchView;
import com.velleno.p6slite.view.widget.AIOTPeopleTrackView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AIOTPeopleTrackActivity extends LowPowerBase2Activity implements View.OnClickListener {

    /**
     * Request code for the RecordTimeActivity launch in onClick, matched again in
     * onActivityResult.
     */
    private final static int RESULT_RECORD_TIME = 160;

    protected LinearLayout ll_people_track;
    protected LinearLayout ll_nursing_position;
    protected LinearLayout ll_retention_period;
    protected View ll_retention_period_divide;
    protected LinearLayout ll_position_correction;
    protected LinearLayout ll_following_time;
    private TextView tv_stay_time, tv_following_time;
    private TextView tv_scene;
    protected SwitchView svPeopleTrack;
    protected SwitchView svTrackZoom;
    protected TextView tvPositionTitle;

    /**
     * Last people-detect config read from the device. The track switch and the zoom switch each
     * change one flag here and send the whole object back, so it must be loaded before either
     * listener runs.
     */
    protected PEOPLE people;
    protected CustomDialogFullScreen dialog_nursing_position;
    AIOTPeopleTrackView alarm_audio_record_view;

    /**
     * Raw care-preset reply; its Preset string is parsed into nursingPosition.
     */
    private WATCH_CARE_PRESET preset;
    /**
     * Ten stay-time labels filled in initData. Index i stands for i + 1 minutes, and both the
     * reader and the writer of the stay time convert through this index.
     */
    private ArrayList<String> list = new ArrayList<String>();
    private PEOPLE_DETECT_STAY_TIME detectStayTime;
    /**
     * Stays null until the schedule read returns; getList and parseListToSchedule read and write
     * its seven blocks.
     */
    private PEOPLE_TRACK_SCHEDULE mPeopleTrackSchedule;
    private CustomDialogFullScreen dialog_retention_period;
    private SharedPreferences session;
    private DatabaseManager manager = null;
    /**
     * Pending stay-time index chosen in the dialog; copied from stayTime each time the dialog
     * opens and copied back only after the device accepts the save.
     */
    private int stayTimeClick = 1;
    /**
     * Committed stay-time index into list, in the range 0..9 once a reply has been parsed.
     */
    private int stayTime = 1;
    /**
     * Pending preset slot tapped in the nursing-position grid, -1 until a tap; this is the value
     * sent by putWatchCarePreset.
     */
    private int nursingPositionClick = -1;
    /**
     * Committed preset slot, 0..5, or -1 when none is known; the grid uses it to mark the current
     * selection.
     */
    private int nursingPosition = -1;
    private Timer progressTimer;
    /**
     * Seconds left in the calibration countdown; mHandler counts it down and sets it back to 30
     * when the countdown ends.
     */
    private int recordTime = 30;
    CustomDialogFullScreen dialog2;
    /**
     * Schedule kind returned by RecordTimeActivity.checkRecordType for the schedule read from the
     * device.
     */
    private int type = -1;
    /**
     * Mirrors whether fall detection is currently on, taken from whichever of the two
     * fall-detection reads ran; while true, switching tracking on goes through the exclusion
     * dialog.
     */
    private boolean algoMallEnable = false;
    protected int mChannel;
    protected DEV_CAP mCap;
    protected String mDid;
    protected boolean isShowTrackZoom = false;

    /**
     * Chooses the fall-detection path: true uses the enable-config read and write, false uses the
     * fall-detect read and write. Re-parsed on each sendCmd, but an empty device value leaves the
     * previous setting in place.
     */
    private boolean interfaceV1 = false;
    private AlgoMallEnableConfigInfo algoMallEnableConfigInfo;
    private AlgoMallFallDetectInfo algoMallFallDetectInfo;
    /**
     * Set once either fall-detection read returns; for devices whose algorithmWarehouse is "true",
     * the track switch ignores clicks until then.
     */
    private boolean isGetFallDetection = false;
    /**
     * Order id of the TUMBLE algorithm found by getAiAlgo; stays 0 when no such order is found. It
     * is passed to updateOpen after fall detection is turned off.
     */
    private long fallOrderAggreId;
    protected DeviceInfo mDeviceInfo;

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_people_track_aiot;
    }

    @Override
    public void setUpView() {
        svPeopleTrack = (SwitchView) findViewById(R.id.people_track);
        ll_people_track = (LinearLayout) findViewById(R.id.ll_people_track);
        ll_nursing_position = (LinearLayout) findViewById(R.id.ll_nursing_position);
        ll_retention_period = (LinearLayout) findViewById(R.id.ll_retention_period);
        ll_retention_period_divide = (View) findViewById(R.id.ll_retention_period_divide);
        ll_position_correction = (LinearLayout) findViewById(R.id.ll_position_correction);
        ll_following_time = (LinearLayout) findViewById(R.id.ll_following_time);
        tv_stay_time = (TextView) findViewById(R.id.tv_stay_time);
        tv_following_time = (TextView) findViewById(R.id.tv_following_time);
        tv_scene = (TextView) findViewById(R.id.tv_scene);
        svTrackZoom = (SwitchView) findViewById(R.id.sv_track_zoom);
        tvPositionTitle = (TextView) findViewById(R.id.tv_position_title);
    }

    /**
     * initData must run before setOfflineDid, because initData is where mDid is read from the
     * intent.
     */
    @Override
    public void setUpListeners() {
        ll_nursing_position.setOnClickListener(this);
        ll_retention_period.setOnClickListener(this);
        ll_position_correction.setOnClickListener(this);
        ll_following_time.setOnClickListener(this);
        initData();
        setOfflineDid(mDid);
    }

    /**
     * Fills the label list, reads the did and cap extras, and sets up the channel popup; choosing
     * a channel stores it in mChannel and repeats every read for that channel through sendCmd.
     */
    private void initData() {
        setCommonTitle(R.string.dev_people_track);
        showDefault();
        // The order matters: position i is the label for i + 1 minutes.
        list.add(getResources().getString(R.string.dev_mail_set_min_1));
        list.add(getResources().getString(R.string.dev_mail_set_min_2));
        list.add(getResources().getString(R.string.dev_mail_set_min_3));
        list.add(getResources().getString(R.string.dev_mail_set_min_4));
        list.add(getResources().getString(R.string.dev_mail_set_min_5));
        list.add(getResources().getString(R.string.dev_mail_set_min_6));
        list.add(getResources().getString(R.string.dev_mail_set_min_7));
        list.add(getResources().getString(R.string.dev_mail_set_min_8));
        list.add(getResources().getString(R.string.dev_mail_set_min_9));
        list.add(getResources().getString(R.string.dev_mail_set_min_10));
        manager = new DatabaseManager(this);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        mDid = getIntent().getStringExtra("did");
        mCap = (DEV_CAP) getIntent().getSerializableExtra("cap");
        commonTitle.initChannelPopupWindow(mDid, new ChannelListAdapter.OnChannelClickListener() {
            @Override
            public void onChannelClick(int channel, String channelName) {
                mChannel = channel;
                sendCmd();
            }
        });
        initCmd();
    }

    /**
     * The first load always uses channel 1.
     */
    protected void initCmd() {
        mChannel = 1;
        sendCmd();
    }

    /**
     * Shows the loading dialog and starts every read for mChannel. The replies come back
     * independently, and the dialog is closed by the people-detect result or its timeout, by the
     * enable-config result, by a failed capability fetch, or at once when no cap is available.
     */
    protected void sendCmd() {

        showCommonDialog();
        mDeviceInfo = FList.getInstance().getDevice(mDid);
        // An empty interfaceV1 string keeps the value from the previous call, which starts as
        // false.
        if (!TextUtils.isEmpty(mDeviceInfo.interfaceV1)) {
            try {
                interfaceV1 = Boolean.parseBoolean(mDeviceInfo.interfaceV1);
            } catch (Exception e) {
            }
        }
        if (interfaceV1) {
            getAlgoMallEnableConfig();
        } else {
            getFallDetection();
        }
        getAiAlgo();
        getPeopleDetectStayTime();
        getWatchCarePreset();
        getPeopleTrackSchedule();
        // A cap passed in the intent is used directly; otherwise it is fetched first, and
        // getPeopleDetect runs from the success callback.
        if (mCap == null) {
            getDeviceCap();
        } else {
            getPeopleDetect(mCap);
        }
    }

    /**
     * Reads the watch-care preset. The slot is clamped to at most 5 to match the six grid slots,
     * so "7" becomes 5 and the label reads the scene string followed by 6. A negative value is
     * kept but leaves the label unchanged.
     */
    private void getWatchCarePreset() {
        CmdSerialCallback cmdSerialCallback = new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {

                preset = XmlUtils.parseWatchCarePreset(xml);
                if (preset != null && !TextUtils.isEmpty(preset.Preset)) {
                    nursingPosition = Integer.parseInt(preset.Preset);
                    if (nursingPosition > 5) {
                        nursingPosition = 5;
                    }
                    if (nursingPosition >= 0) {
                        tv_scene.setText(mContext.getString(R.string.item_scene) + (nursingPosition + 1));
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }

        };
        new CmdPeopleDetect(mCmdManager).getWatchCarePreset(mDid, mChannel, cmdSerialCallback);
    }

    /**
     * Reads the stay time in seconds and turns it into an index: whole minutes clamped to 1..10,
     * minus one. For example "180" gives 3 minutes and index 2; "30" gives 0, which is raised to 1
     * and gives index 0; "900" gives 15, which is capped to 10 and gives index 9.
     */
    private void getPeopleDetectStayTime() {
        CmdSerialCallback cmdSerialCallback = new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {

                detectStayTime = XmlUtils.parsePeopleDetectStayTime(xml);
                if (detectStayTime != null && !TextUtils.isEmpty(detectStayTime.StayTime)) {
                    int time = Integer.parseInt(detectStayTime.StayTime) / 60;
                    if (time <= 0) {
                        time = 1;
                    } else if (time > 10) {
                        time = 10;
                    }
                    stayTime = time - 1;
                    tv_stay_time.setText(list.get(stayTime));
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        };
        new CmdPeopleDetect(mCmdManager).getPeopleDetectStayTime(mDid, mChannel, cmdSerialCallback);
    }

    /**
     * Reads the following schedule and labels it by the kind checkRecordType finds in its seven
     * blocks. Kinds 0 to 3 map to all day, day only, night only and custom; any other kind leaves
     * the label as it was.
     */
    private void getPeopleTrackSchedule() {

        CmdSerialCallback cmdSerialCallback = new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                mPeopleTrackSchedule = XmlUtils.parsePeopleTrackSchedule(xml);
                if (mPeopleTrackSchedule != null) {
                    ArrayList<String> mList = getList();
                    type = RecordTimeActivity.checkRecordType(mList);
                    switch (type) {
                        case 0:
                            tv_following_time.setText(getString(R.string.alarm_all_day));
                            break;
                        case 1:
                            tv_following_time.setText(getString(R.string.alarm_only_day));
                            break;
                        case 2:
                            tv_following_time.setText(getString(R.string.alarm_only_night));
                            break;
                        case 3:
                            tv_following_time.setText(getString(R.string.alarm_custom));
                            break;
                    }

                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        };
        new CmdPeopleDetect(mCmdManager).getPeopleTrackSchedule(mDid, mChannel, cmdSerialCallback);
    }

    /**
     * Fetches the capability set when the intent did not supply one. Success continues straight
     * into getPeopleDetect; failure only closes the loading dialog.
     */
    private void getDeviceCap() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {

            @Override
            public void onSuccess(DEV_CAP cap) {
                mCap = cap;
                getPeopleDetect(mCap);
            }

            @Override
            public void onFailed() {
                super.onFailed();
                dismissCommonDialog();
            }
        });
    }

    /**
     * Reads the people-detect config. A null cap stops here and closes the dialog. UIVersion 1 or
     * higher enables the zoom switch, and HumanSensitivity selects the V1 command. The same choice
     * is repeated in putPeopleTrack and in the zoom listener, so reads and writes always use the
     * same format.
     */
    protected void getPeopleDetect(DEV_CAP cap) {

        if (cap == null) {
            dismissCommonDialog();
            return;
        }
        isShowTrackZoom = cap.UIVersion >= 1;

        CmdSerialCallback cmdSerialCallback = new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String xml, Intent intent) {
                dismissCommonDialog();
                showContent();
                people = XmlUtils.parsePeople(xml);
                initPeopleTrack();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        };

        if (cap.HumanSensitivity) {
            new CmdPeopleDetect(mCmdManager).getPeopleDetectV1ByCmdId(mDid, mChannel, cmdSerialCallback);
        } else {
            new CmdPeopleDetect(mCmdManager).getPeopleDetectByCmdId(mDid, mChannel, cmdSerialCallback);
        }
    }

    /**
     * Applies the loaded config and attaches the switch listeners, so neither switch can send a
     * save before people exists. The zoom switch is shown only while tracking is on and the
     * capability allows zoom.
     */
    private void initPeopleTrack() {
        if (people == null) {
            return;
        }
        svPeopleTrack.setChecked(people.Track);
        showNursingLayout(people.Track);
        if (people.Track) {
            UIUtils.setVisibility(svTrackZoom, isShowTrackZoom);
        } else {
            svTrackZoom.setVisibility(View.GONE);
        }

        // The click does not flip the switch here. putPeopleTrack flips it after the device
        // accepts the change, so a failed save leaves it as it was.
        svPeopleTrack.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Devices using the algorithm warehouse must have loaded the fall detection state first
                if ("true".equals(FList.getInstance().getDeviceInfoById(mDid).algorithmWarehouse)
                        && !isGetFallDetection) {
                    return;
                }
                if (people != null && mCap != null) {
                    // Tracking is about to be turned on while fall detection is enabled, so the
                    // user is asked to turn fall detection off instead; confirming that dialog
                    // ends in savePeopleDetect.
                    if (algoMallEnable && !svPeopleTrack.isChecked()) {
                        showEnableDialog(String.format(getString(R.string.android_al_mutually_exclusive_02),isShowEnableDialog()));
                        return;
                    }
                    showCommonDialog();
                    savePeopleDetect();
                }
            }
        });

        // The checked state is set before the listener is attached, so loading the value does not
        // trigger a save.
        svTrackZoom.setChecked(people.TrackZoom);
        svTrackZoom.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Entry point of the exclusion dialog's confirm button. It returns without a request when the
     * fall-detection data for the active path has not been read. Otherwise it disables fall
     * detection, and the success callback goes on to toggle tracking.
     */
    public void setFallDetection() {
        if (!interfaceV1 && (algoMallFallDetectInfo == null || algoMallFallDetectInfo.functionCfg == null)) {
            return;
        }

        if (interfaceV1 && algoMallEnableConfigInfo == null) {
            return;
        }
        showCommonDialog();
        if (interfaceV1) {
            putAlgoMallEnableConfig();
        } else {
            putAlgoMallFallDetect();
        }


    }


    /**
     * Turns TUMBLE off in the cached enable config and sends the config, built with the device's
     * fall list. On success it reports the change for fallOrderAggreId and toggles tracking,
     * keeping the loading dialog open until putPeopleTrack answers. On failure it sets TUMBLE back
     * to true so the cache matches the device.
     */
    public void putAlgoMallEnableConfig() {

        algoMallEnableConfigInfo.TUMBLE = false;
        String putAlgoCofigXml = AiAlgorithmActivity.getml(algoMallEnableConfigInfo, mDeviceInfo.fallList);
        String algoMallEnableXml = PutXMLString.putFallAlgoMallEnableConfigInfo(algoMallEnableConfigInfo.TUMBLE, putAlgoCofigXml);

        new CmdAlgoCustom(mCmdManager).putAlgoMallEnableConfig(mDid, algoMallEnableXml, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS entity, Intent intent) {
                algoMallEnable = false;
                updateOpen(algoMallEnableConfigInfo.TUMBLE, "TUMBLE",
                        fallOrderAggreId);
                savePeopleDetect();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS entity, Intent intent) {
                showToast(R.string.modify_fail);
                dismissCommonDialog();
                algoMallEnableConfigInfo.TUMBLE = true;
            }
        });
    }

    /**
     * Reports an algorithm's on/off state to the mall service under the device's chip id. It is
     * skipped when the mall root is empty or no device info is loaded, and the result is ignored.
     */
    protected void updateOpen(boolean enable, String type, long orderAggreId) {
        if (ObsHttp.isMallRootEmpty() || mDeviceInfo == null) {
            return;
        }
        AlgoApi.updateOpen(mContext, type, mDeviceInfo.chipID, orderAggreId, enable, new AlgoCallback() {
            @Override
            public void onSuccess(String result) {
            }
        });
    }

    /**
     * Same flow as putAlgoMallEnableConfig for the non-V1 path: the enable flag is cleared before
     * the XML is built, reported and followed by the tracking toggle on success, and set back to
     * true on failure.
     */
    private void putAlgoMallFallDetect() {
        algoMallFallDetectInfo.enable = false;
        String algoMallFallDetectXml = PutXMLString.putAlgoMallFallDetectInfo(algoMallFallDetectInfo);
        new CmdAlgoCustom(mCmdManager).putAlgoMallFaceRecognitionInfo(mDid, algoMallFallDetectXml, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS entity, Intent intent) {
                algoMallEnable = false;
                updateOpen(algoMallFallDetectInfo.enable, "TUMBLE",
                        fallOrderAggreId);
                savePeopleDetect();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS entity, Intent intent) {
                showToast(R.string.modify_fail);
                dismissCommonDialog();
                algoMallFallDetectInfo.enable = true;
            }
        });
    }

    /**
     * Sends the pending slot nursingPositionClick and commits it only on status "0". If nothing
     * was tapped, -1 is sent, and on success the scene label is cleared.
     */
    private void putWatchCarePreset() {
        ResponseStatusCallback responseStatusCallback = new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS entity, Intent intent) {
                dismissCommonDialog();
                if (TextUtils.equals(entity.statusCode, "0")) {
                    nursingPosition = nursingPositionClick;
                    if (dialog_nursing_position != null) {
                        dialog_nursing_position.dismiss();
                    }
                    if (nursingPosition >= 0) {
                        tv_scene.setText(mContext.getString(R.string.item_scene) + (nursingPosition + 1));
                    } else {
                        tv_scene.setText("");
                    }
                    showToast(R.string.modify_suc);
                } else {
                    showToast(R.string.modify_fail);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.modify_fail);
            }
        };
        new CmdPeopleDetect(mCmdManager).putWatchCarePreset(mDid, mChannel, PutXMLString.getWatchCarePreset(nursingPositionClick + ""), responseStatusCallback);
    }

    /**
     * Converts the pending index back to seconds as (index + 1) * 60, so index 4 is sent as "300".
     * stayTime and the label change only on status "0"; any other status keeps the dialog open.
     */
    private void putStayTime() {
        ResponseStatusCallback responseStatusCallback = new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS entity, Intent intent) {
                dismissCommonDialog();
                if (TextUtils.equals(entity.statusCode, "0")) {
                    stayTime = stayTimeClick;
                    tv_stay_time.setText(list.get(stayTime));
                    if (dialog_retention_period != null) {
                        dialog_retention_period.dismiss();
                    }
                    showToast(R.string.modify_suc);
                } else {
                    showToast(R.string.modify_fail);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.save_failed);
            }
        };
        new CmdPeopleDetect(mCmdManager).putStayTime(mDid, mChannel, PutXMLString.getPeopleDetectStayTime((stayTimeClick + 1) * 60 + ""), responseStatusCallback);
    }

    /**
     * Writes the new zoom flag into people and sends the whole config. The switch is disabled
     * until a reply arrives, so it cannot be toggled again while a save is pending.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = (b, check) -> {
        showCommonDialog();
        people.TrackZoom = check;
        svTrackZoom.setEnabled(false);
        CmdSaveCallback cmdSaveCallback = new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS entity, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.modify_suc);
                svTrackZoom.setEnabled(true);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS entity, Intent intent) {
                super.onSaveFailure(entity, intent);
                showToast(R.string.modify_fail);
                reset();
            }

            // Flips the switch back to its earlier state with the listener detached, so the revert
            // does not send another save, and then attaches the listener again.
            private void reset() {
                dismissCommonDialog();
                svTrackZoom.setOnCheckedChangeListener(null);
                svTrackZoom.setChecked(!svTrackZoom.isChecked());
                svTrackZoom.setEnabled(true);
                svTrackZoom.setOnCheckedChangeListener(checkedChangeListener);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showToast(R.string.request_timeout);
                reset();
            }
        };

        if (mCap.HumanSensitivity) {
            new CmdPeopleDetect(mCmdManager).putPeopleDetectV1ByCmdId(mDid, mChannel, PutXMLString.getPeopleXmlV1(people), cmdSaveCallback);
        } else {
            new CmdPeopleDetect(mCmdManager).putPeopleDetectByCmdId(mDid, mChannel, PutXMLString.getPeopleXml(people), cmdSaveCallback);
        }
    };

    /**
     * Flips Track before the request so the XML carries the requested value; putPeopleTrack flips
     * it back when the save fails or times out.
     */
    protected void savePeopleDetect() {
        people.Track = !people.Track;
        putPeopleTrack();
    }

    /**
     * On status "0" it updates the zoom visibility, the nursing block and the switch to match the
     * new Track value. On any other status it restores Track, and the two listed status codes show
     * their own message instead of the generic failure.
     */
    private void putPeopleTrack() {
        ResponseStatusCallback responseStatusCallback = new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS entity, Intent intent) {
                dismissCommonDialog();
                if (TextUtils.equals(entity.statusCode, "0")) {
                    if (people.Track) {
                        UIUtils.setVisibility(svTrackZoom, isShowTrackZoom);
                    } else {
                        svTrackZoom.setVisibility(View.GONE);
                    }
                    showNursingLayout(people.Track);
                    svPeopleTrack.setChecked(!svPeopleTrack.isChecked());
                    showToast(R.string.modify_suc);
                } else {
                    people.Track = !people.Track;
                    if ("-1859583998".equals(entity.statusCode) || "-1859583997".equals(entity.statusCode)) {
                        showToast(R.string.device_battery_level_is_too_low_track);
                    } else {
                        showToast(R.string.modify_fail);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.modify_fail);
                people.Track = !people.Track;
            }
        };

        if (mCap.HumanSensitivity) {
            new CmdPeopleDetect(mCmdManager).putPeopleDetectV1ByCmdId(mDid, mChannel, PutXMLString.getPeopleXmlV1(people), responseStatusCallback);
        } else {
            new CmdPeopleDetect(mCmdManager).putPeopleDetectByCmdId(mDid, mChannel, PutXMLString.getPeopleXml(people), responseStatusCallback);
        }
    }

    /**
     * A device with the VideoCall capability never shows the tracking detail block, whatever the
     * track state.
     */
    private void showNursingLayout(boolean visible) {
        if (null != mCap && mCap.VideoCall) {
            UIUtils.setVisibility(ll_people_track, false);
        } else {
            UIUtils.setVisibility(ll_people_track, visible);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_nursing_position: {
                showNursingPositionDialog();
                break;
            }
            case R.id.ll_retention_period: {
                // The dialog is built once and reused, while its buttons and adapter are rebound
                // on each opening. stayTimeClick is set back to the committed value so the check
                // mark starts on the current setting.
                if (dialog_retention_period == null) {
                    dialog_retention_period = new CustomDialogFullScreen(this, R.style.CommonDialogStyle, R.layout.dialog_dev_time_mode);
                    dialog_retention_period.setCanceledOnTouchOutside(false);
                    dialog_retention_period.setCancelable(true);
                }
                dialog_retention_period.show();
                stayTimeClick = stayTime;
                TextView tv_title = (TextView) dialog_retention_period.findViewById(R.id.tv_title);
                tv_title.setText(getResources().getString(R.string.retention_period));
                dialog_retention_period.findViewById(R.id.tv_sign_out).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog_retention_period.dismiss();
                    }
                });
                dialog_retention_period.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showCommonDialog();
                        putStayTime();
                    }
                });
                adapter = new Adapter();
                RecyclerView listview = (RecyclerView) dialog_retention_period.findViewById(R.id.listView);
                listview.setLayoutManager(new LinearLayoutManager(this));
                listview.setAdapter(adapter);
                break;
            }
            // Asks for confirmation first; calibration starts only after confirm.
            case R.id.ll_position_correction: {
                CustomDialog customDialog = new CustomDialog(this);
                customDialog.setShowContent(false);
                customDialog.setTitle(getString(R.string.position_correction_finished));
                customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
                    @Override
                    public void onCancel(CustomDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(CustomDialog dialog) {
                        dialog.dismiss();
                        showCommonDialog();
                        putCalibration();
                    }
                });
                customDialog.show();
                break;
            }
            // Passes the seven current schedule blocks to the editor; the reply is handled in
            // onActivityResult under RESULT_RECORD_TIME.
            case R.id.ll_following_time: {
                Intent recordPlanIntent = new Intent(this, RecordTimeActivity.class);
                recordPlanIntent.putStringArrayListExtra("record_time", getList());
                recordPlanIntent.putExtra("type", 3);
                startActivityForResult(recordPlanIntent, RESULT_RECORD_TIME);
                break;

            }
        }
    }

    /**
     * Builds six slots numbered 0..5 and replaces each one with the stored preset from the
     * database whose position matches, keyed by the saved username and the did. The committed slot
     * is marked selected only when that slot has an image URL.
     */
    protected void showNursingPositionDialog() {
        if (dialog_nursing_position == null) {
            dialog_nursing_position = new CustomDialogFullScreen(this, R.style.CommonDialogStyle, R.layout.dialog_nursing_position);
            dialog_nursing_position.setCanceledOnTouchOutside(false);
            dialog_nursing_position.setCancelable(true);
        }
        dialog_nursing_position.show();
        RecyclerView listview = (RecyclerView) dialog_nursing_position.findViewById(R.id.listview);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false);
        listview.setLayoutManager(layoutManager);
        String userId = session.getString("username", "");
        List<PtzPresetPoint> list = new ArrayList<PtzPresetPoint>();
        for (int i = 0; i < 6; i++) {
            PtzPresetPoint ptzPresetPoint = new PtzPresetPoint(i);
            list.add(ptzPresetPoint);
        }
        List<PtzPresetPoint> ptzList = manager.getPtzList(userId, mDid);
        // When several stored presets share a position, the last one in ptzList wins.
        for (int i = 0; i < 6; i++) {
            for (PtzPresetPoint item : ptzList) {
                if (item.position == i) {
                    list.set(i, item);
                }
            }
        }

        // With nursingPosition at -1, no index matches, so every slot ends up unselected.
        for (int i = 0; i < list.size(); i++) {
            if (i == nursingPosition) {
                if (!TextUtils.isEmpty(list.get(nursingPosition).imgUrl)) {
                    list.get(nursingPosition).select = true;
                } else {
                    list.get(nursingPosition).select = false;
                }
            } else {
                list.get(i).select = false;
            }
        }
        dialog_nursing_position.findViewById(R.id.tv_sign_out).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_nursing_position.dismiss();
            }
        });
        dialog_nursing_position.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCommonDialog();
                putWatchCarePreset();
            }
        });
        // Opens the live view with a flag marking this screen as the caller and closes the grid
        // dialog.
        dialog_nursing_position.findViewById(R.id.tv_set).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Class cls = CommonUtils.getLiveClass(mDid);
                Intent intent = new Intent(mContext, cls);
                intent.putExtra("did", mDid);
                intent.putExtra("isPlayBack", false);
                intent.putExtra("isAIOTPeopleTrackActivity", true);
                startActivity(intent);
                dialog_nursing_position.dismiss();
            }
        });
        NursingPositionListAdapter mAdapter = new NursingPositionListAdapter(mContext, list);
        // The tapped index becomes the pending value that Save sends; nothing is written to the
        // device here.
        mAdapter.setOnItemClickListener(new NursingPositionListAdapter.OnSceneClickListener() {
            @Override
            public void onSceneClick(View view, List<PtzPresetPoint> mList, int position) {
                mAdapter.notifyDataSetChanged();
                nursingPositionClick = position;
            }
        });
        listview.setAdapter(mAdapter);
    }

    /**
     * On status "0" it shows the calibration dialog, starts its animation and schedules a Timer
     * tick every second after a one-second delay. The Timer thread only posts a message, because
     * mHandler updates the views on the main looper. The two listed status codes show their own
     * message instead of the generic failure.
     */
    private void putCalibration() {
        ResponseStatusCallback responseStatusCallback = new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS entity, Intent intent) {
                dismissCommonDialog();
                if (TextUtils.equals(entity.statusCode, "0")) {
                    dialog2 = new CustomDialogFullScreen(AIOTPeopleTrackActivity.this, R.style.CommonDialogStyle, R.layout.dialog_position_correction);
                    dialog2.setCanceledOnTouchOutside(false);
                    dialog2.setCancelable(true);
                    dialog2.show();
                    alarm_audio_record_view = dialog2.findViewById(R.id.alarm_audio_record_view);
                    alarm_audio_record_view.start();
                    progressTimer = new Timer();
                    progressTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }
                    }, 1000, 1000);
                } else {
                    if ("-1859583998".equals(entity.statusCode) || "-1859583997".equals(entity.statusCode)) {
                        showToast(R.string.device_battery_level_is_too_low_ptz);
                    } else {
                        showToast(R.string.position_correction_lose);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.position_correction_lose);
            }
        };
        new CmdPeopleDetect(mCmdManager).putCalibration(mDid, mChannel, responseStatusCallback);
    }

    /**
     * Each tick lowers recordTime by one: the first tick shows "29s", and the thirtieth shows "0s"
     * and then ends the run. Ending the run stops the view, cancels the timer, sets 30 back for
     * the next calibration and closes the dialog.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                recordTime--;
                if (recordTime >= 0) {
                    ((TextView) dialog2.findViewById(R.id.tv_time)).setText(recordTime + "s");
                }
                if (recordTime <= 0) {
                    alarm_audio_record_view.stop();
                    progressTimer.cancel();
                    recordTime = 30;
                    dialog2.dismiss();
                    showToast(R.string.position_correction_success);
                }
            }
        }
    };

    Adapter adapter;

    /**
     * Rows of the stay-time dialog, one per label in list, with the check mark on stayTimeClick. A
     * tap only changes the pending index and redraws the rows; saving is left to the dialog's Save
     * button.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {

            LinearLayout ll;
            TextView tv;
            ImageView iv;

            public ViewHolder(View itemView) {
                super(itemView);
                tv = (TextView) itemView.findViewById(R.id.tv);
                iv = (ImageView) itemView.findViewById(R.id.iv);
                ll = itemView.findViewById(R.id.ll);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_dev_time_mode, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {
            String s = list.get(i);
            viewHolder.tv.setText(s);
            if (stayTimeClick == i) {
                viewHolder.iv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv.setVisibility(View.GONE);
            }
            viewHolder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is copied and refilled with the same items, so its contents and
                    // order stay the same.
                    ArrayList<String> list1 = new ArrayList<>();
                    list1.addAll(list);
                    list.clear();
                    list.addAll(list1);
                    stayTimeClick = i;
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Packs the seven schedule blocks in order 0..6, the list form RecordTimeActivity uses. It
     * needs mPeopleTrackSchedule to be loaded.
     */
    private ArrayList<String> getList() {

        ArrayList<String> timeBlocks = new ArrayList<>();
        timeBlocks.add(mPeopleTrackSchedule.timeBlock_0);
        timeBlocks.add(mPeopleTrackSchedule.timeBlock_1);
        timeBlocks.add(mPeopleTrackSchedule.timeBlock_2);
        timeBlocks.add(mPeopleTrackSchedule.timeBlock_3);
        timeBlocks.add(mPeopleTrackSchedule.timeBlock_4);
        timeBlocks.add(mPeopleTrackSchedule.timeBlock_5);
        timeBlocks.add(mPeopleTrackSchedule.timeBlock_6);

        return timeBlocks;
    }

    /**
     * Unpacks a list in the same order as getList; the list must hold at least seven entries.
     */
    private void parseListToSchedule(ArrayList<String> timeBlocks) {
        mPeopleTrackSchedule.timeBlock_0 = timeBlocks.get(0);
        mPeopleTrackSchedule.timeBlock_1 = timeBlocks.get(1);
        mPeopleTrackSchedule.timeBlock_2 = timeBlocks.get(2);
        mPeopleTrackSchedule.timeBlock_3 = timeBlocks.get(3);
        mPeopleTrackSchedule.timeBlock_4 = timeBlocks.get(4);
        mPeopleTrackSchedule.timeBlock_5 = timeBlocks.get(5);
        mPeopleTrackSchedule.timeBlock_6 = timeBlocks.get(6);
    }

    /**
     * Results with no data are ignored. Otherwise the edited blocks go into the schedule, allday
     * is set only for kind 0, the label is updated and the schedule is sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_RECORD_TIME) {
            if (data != null) {
                ArrayList<String> mList = data.getStringArrayListExtra("record");
                parseListToSchedule(mList);
                int i = data.getIntExtra("type", 0);
                mPeopleTrackSchedule.allday = i == 0;
                switch (i) {
                    case 0:
                        tv_following_time.setText(getString(R.string.alarm_all_day));
                        break;
                    case 1:
                        tv_following_time.setText(getString(R.string.alarm_only_day));
                        break;
                    case 2:
                        tv_following_time.setText(getString(R.string.alarm_only_night));
                        break;
                    case 3:
                        tv_following_time.setText(getString(R.string.alarm_custom));
                        break;

                }
                showCommonDialog();
                putPeopleTrackSchedule(mPeopleTrackSchedule);
            }
        }
    }


    /**
     * Sends the whole schedule and logs the XML. The label was already changed in
     * onActivityResult, so a failure shows a toast but does not undo it.
     */
    private void putPeopleTrackSchedule(PEOPLE_TRACK_SCHEDULE schedule) {

        CmdPeopleDetect cmdTimingRecord = new CmdPeopleDetect(mCmdManager);
        String xml = PutXMLString.putPeopleTrackSchedule(schedule);
        LogUtils.e("TAG", "PARAM  = " + xml);
        cmdTimingRecord.putPeopleTrackSchedule(mDid, mChannel, xml, new ResponseStatusCallback() {

            @Override
            public boolean onSuccess(RESPONSESTATUS entity, Intent intent) {
                dismissCommonDialog();
                if ("0".equalsIgnoreCase(entity.statusCode)) {
                    ToastUtil.showToast(getString(R.string.modify_success));
                } else {
                    ToastUtil.showToast(getString(R.string.modify_fail));
                }
                return false;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                ToastUtil.showToast(getString(R.string.request_timeout));
                dismissCommonDialog();
            }
        });
    }

    /**
     * Non-V1 fall-detection read. isGetFallDetection becomes true even when the XML does not
     * parse, in which case algoMallEnable keeps its previous value. This reply does not close the
     * loading dialog.
     */
    private void getFallDetection() {
        new CmdAlgoCustom(mCmdManager).getAlgoMallFallDetect(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                isGetFallDetection = true;
                algoMallFallDetectInfo = ModelConverter.convertXml(xml, AlgoMallFallDetectInfo.class);
                if (algoMallFallDetectInfo != null) {
                    algoMallEnable = algoMallFallDetectInfo.enable;
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS entity, Intent intent) {
                return super.onResponseStatus(entity, intent);
            }
        });
    }

    /**
     * V1 fall-detection read. TUMBLE becomes algoMallEnable. This reply closes the loading dialog
     * as soon as it arrives, whatever the state of the other reads.
     */
    public void getAlgoMallEnableConfig() {
        new CmdAlgoCustom(mCmdManager).getAlgoMallEnableConfig(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                dismissCommonDialog();
                isGetFallDetection = true;
                algoMallEnableConfigInfo = ModelConverter.convertXml(xml, AlgoMallEnableConfigInfo.class);
                if (algoMallEnableConfigInfo != null) {
                    algoMallEnable = algoMallEnableConfigInfo.TUMBLE;
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS entity, Intent intent) {
                return super.onResponseStatus(entity, intent);
            }
        });
    }

    /**
     * Closes the countdown dialog and stops the timer, so no more ticks are posted after the
     * screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog2 != null) {
            dialog2.dismiss();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }


    /**
     * Looks up the device's mall algorithms and keeps the first order's aggregate id for an entry
     * of type TUMBLE. When several TUMBLE entries have orders, the last one wins. Entries without
     * orders are skipped, and failures are ignored.
     */
    public void getAiAlgo() {
        if (ObsHttp.isMallRootEmpty() || mDeviceInfo == null) {
            return;
        }
        AlgoApi.getAiAlgo(mContext, mDid, mDeviceInfo.deviceType, mDeviceInfo.chipID, new AlgoAddDeviceCallback() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    AiAlgoInfo aiAlgoInfo = EasyGson.fromJson(result, AiAlgoInfo.class);
                    if (aiAlgoInfo != null && aiAlgoInfo.data != null) {
                        List<AiAlgoInfo.AvailableBean> available = aiAlgoInfo.data.available;
                        for (AiAlgoInfo.AvailableBean availableBean : available) {
                            if (availableBean.orderList == null || availableBean.orderList.size() < 1) {
                                continue;
                            }
                            AiAlgoInfo.OrderBean orderBean = availableBean.orderList.get(0);
                            if (availableBean.orderList == null || availableBean.orderList.size() <= 0) {
                                continue;
                            }
                            if ("TUMBLE".equals(availableBean.algoType)) {
                                fallOrderAggreId = orderBean.orderAggreId;
                                continue;
                            }

                        }
                    }
                }
            }

            @Override
            public boolean onFail(int i, String msg) {
                return true;
            }
        });
    }

    /**
     * Builds the names for the exclusion message: the tracking name, then the fall-detection name
     * joined by "、" when the first part is not empty.
     */
    public String isShowEnableDialog() {
        StringBuilder content = new StringBuilder();
        content.append(getString(R.string.dev_people_track));
        content.append(TextUtils.isEmpty(content.toString()) ? getString(R.string.FallDetect) : "、" + getString(R.string.FallDetect));
        return content.toString();
    }

    /**
     * Exclusion prompt. OK runs setFallDetection, which may lead to tracking being turned on;
     * cancel only closes the dialog and leaves both features unchanged.
     */
    public void showEnableDialog(String msg) {
        CustomDialogFullScreen dialogFullScreen = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
        dialogFullScreen.setCanceledOnTouchOutside(false);
        dialogFullScreen.setCancelable(true);
        dialogFullScreen.show();
        dialogFullScreen.setContent(msg);
        dialogFullScreen.setTips(mContext.getString(R.string.fall_detection));
        dialogFullScreen.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFallDetection();
                dialogFullScreen.dismiss();
            }
        });
        dialogFullScreen.findViewById(R.id.ll_cancel).setVisibility(View.VISIBLE);
        dialogFullScreen.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFullScreen.dismiss();
            }
        });

    }

}
