/*
 * Builds the per-channel alarm settings screen: it reads the device id and channel from the
 * launching intent, wires one controller per alarm section, then fetches two capability sets to
 * decide which sections load data. The channel capability (mCap) drives the intelligent-alarm
 * switch, either through one polygon config or through separate face, people and motion configs.
 * The transferred capability (mTransferCap) drives the audio, lighting, alarm-out and one-key
 * controllers. A loading dialog stays up until every supported part reports in through
 * showPageContent, or any failure closes it through showResponseFailed. Programmatic changes to
 * the intelligent switch are marked with isIntelligentInitCheckChanged so they are not written
 * back to the device.
 */
package com.velleno.p6slite.activity.channel;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.activity.channel.controller.AlarmOutController;
import com.velleno.p6slite.activity.channel.controller.AudioAlarmController;
import com.velleno.p6slite.activity.channel.controller.IntelligentAlarmController;
import com.velleno.p6slite.activity.channel.controller.LightingAlarmController;
import com.velleno.p6slite.activity.channel.controller.OneKeyAlarmController;
import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.cmd.pictures.CmdFaceDetect;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.cmd.system.CmdDeviceCap;
import com.velleno.p6slite.cmd.system.CmdTransferRequest;
import com.velleno.p6slite.fragment.regional.RegionalProtectionFragment;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.FaceDetect;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.VoiceLight;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.MOVE;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.SwitchLayout;

public class ChannelAlarmSettingActivity extends CanBackByBaseActivity {
    /**
     * Request codes and extra keys read in onActivityResult; any screen returning results here
     * must use these same values.
     */
    public static final int REQUEST_CODE_INTELLIGENT_ALARM = 0x01;
    public static final int REQUEST_CODE_ONE_KEY_ALARM = 0x02;
    public static final String TAG_POLYGON_CONFIG = "TAG_POLYGON_CONFIG";
    public static final String TAG_FACE_DETECT = "TAG_FACE_DETECT";
    public static final String TAG_PEOPLE_DETECT = "TAG_PEOPLE_DETECT";
    public static final String TAG_MOVE_DETECT = "TAG_MOVE_DETECT";
    public static final String TAG_INTELLIGENT_ALARM_ENABLE = "INTELLIGENT_ALARM_ENABLE";
    public static final String TAG_ONE_KEY_ALARM_ENABLE = "TAG_ONE_KEY_ALARM_ENABLE";
    public static final String TAG_ONE_KEY_ALARM = "TAG_ONE_KEY_ALARM";

    private String mDid;
    private int mChannelId;
    private AudioAlarmController mAudioAlarmController;
    private LightingAlarmController mLightingAlarmController;
    private AlarmOutController mAlarmOutController;
    private OneKeyAlarmController mOneKeyAlarmController;
    private IntelligentAlarmController mIntelligentAlarmController;
    /**
     * Capability for this channel from CmdDeviceCap; decides how the intelligent alarm is read and
     * written.
     */
    private DEV_CAP mCap;
    /**
     * Capability returned through the transfer request; decides which of the audio, light,
     * alarm-out and one-key sections are supported.
     */
    private DEV_CAP mTransferCap;
    private PolygonConfig mPolygonConfig;
    private FaceDetect mFaceDetect;
    private PEOPLE mPeople;
    private MOVE mMove;

    /**
     * Each flag turns true once its section has answered; showPageContent checks them only for
     * features the capabilities report as supported.
     */
    private boolean isAudioAlarmInit;
    private boolean isLightAlarmInit;
    private boolean isAlarmOutInit;
    private boolean isOneKeyAlarmInit;
    private boolean isIntelligentInit;
    private boolean isFaceDetectInit;
    private boolean isPeopleDetectInit;
    private boolean isMoveDetectInit;
    /**
     * Set just before the switch is changed from code, so the listener consumes the change instead
     * of sending it to the device.
     */
    private boolean isIntelligentInitCheckChanged = false;

    @Override
    protected String[] getActions() {
        // Returns the single action string handed to the base activity.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_channel_alarm_setting;
    }

    @Override
    public void setUpView() {
    }

    @Override
    public void setUpListeners() {
        // Everything is set up here rather than in setUpView because the controllers need the
        // device id and channel from the intent.
        mDid = getIntent().getStringExtra("DID");
        // The intent carries a zero-based position, while commands use a one-based channel:
        // position 0 becomes channel 1.
        mChannelId = getIntent().getIntExtra("position", 0) + 1;
        setCommonTitle(getString(R.string.channel_CH) + mChannelId);

        // Controllers must exist before getDeviceCap, whose callbacks call into them.
        initAudioAlarmLayout();
        initLightingAlarmLayout();
        initAlarmOutLayout();
        initOneKeyAlarmLayout();
        initIntelligentAlarmLayout();

        getDeviceCap();
        setOfflineDid(mDid);
    }

    private void initIntelligentAlarmLayout() {
        SwitchLayout intelligentAlarmLayout = findViewById(R.id.intelligent_alarm_layout);
        // This controller is created last, so the listener null-checks the other controllers.
        mIntelligentAlarmController = new IntelligentAlarmController(mContext,
                intelligentAlarmLayout, mCmdManager, mDid, mChannelId, mCmdHandler);
        mIntelligentAlarmController.setOnCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The audio, lighting and alarm-out sections are told the intelligent state on
                // every change, whether it came from the user or from code.
                if (mAudioAlarmController != null) {
                    mAudioAlarmController.setIntelligentAlarmChecked(isChecked);
                }
                if (mLightingAlarmController != null) {
                    mLightingAlarmController.setIntelligentAlarmChecked(isChecked);
                }
                if (mAlarmOutController != null) {
                    mAlarmOutController.setIntelligentAlarmChecked(isChecked);
                }
                // A change made by setIntelligentAlarmChecked only clears the flag; only other
                // changes push the new state with setIntelligentAlarm.
                if (isIntelligentInitCheckChanged) {
                    isIntelligentInitCheckChanged = false;
                } else {
                    setIntelligentAlarm(isChecked);
                }
            }
        });
    }

    private void initAudioAlarmLayout() {
        SwitchLayout audioAlarmLayout = findViewById(R.id.audio_alarm_layout);
        mAudioAlarmController = new AudioAlarmController(mContext,
                audioAlarmLayout, mCmdManager, mDid, mChannelId, mCmdHandler);
    }

    private void initLightingAlarmLayout() {
        LinearLayout lightingAlarmLayout = findViewById(R.id.light_warning_layout);
        mLightingAlarmController = new LightingAlarmController(mContext,
                lightingAlarmLayout, mCmdManager, mDid, mChannelId, mCmdHandler);
    }

    private void initAlarmOutLayout() {
        SwitchLayout alarmOutLayout = findViewById(R.id.alarm_out_layout);
        mAlarmOutController = new AlarmOutController(mContext,
                alarmOutLayout, mCmdManager, mDid, mChannelId, mCmdHandler);
    }

    private void initOneKeyAlarmLayout() {
        SwitchLayout oneKeyAlarmLayout = findViewById(R.id.one_key_alarm_layout);
        mOneKeyAlarmController = new OneKeyAlarmController(mContext,
                oneKeyAlarmLayout, mCmdManager, mDid, mChannelId, mCmdHandler);
    }

    // 获取设备能力集，并通过transfer命令获取通道能力集
    private void getDeviceCap() {
        // Two requests are sent back to back and may answer in any order; the dialog closes only
        // when showPageContent finds both paths finished.
        showCommonDialog();
        new CmdDeviceCap(mCmdManager).getDeviceCapByCmdId(mDid, mChannelId, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String desc, Intent result) {
                // The channel capability starts the intelligent-alarm reads; a null parse makes
                // showIntelligentAlarm return, leaving isIntelligentInit false.
                mCap = XmlUtils.parseCAP(desc);
                showIntelligentAlarm();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS res, Intent result) {
                // On an error status or a timeout the dialog is closed and a timeout message is
                // shown.
                showDefault();
                showToast(R.string.alarm_request_timeout);
                showResponseFailed();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showDefault();
                showToast(R.string.alarm_request_timeout);
                showResponseFailed();
            }
        });

        // The transfer request addresses channels from zero, so channel 3 is sent as index 2.
        String getDeviceCap = PutXMLString.getTransferXML(mChannelId - 1, "Get", "/System/DeviceCap", "");
        new CmdTransferRequest(mCmdManager).putTransferRequestInfoByCmdId(mDid, getDeviceCap, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String desc, Intent result) {
                String content = XmlUtils.parseTransfer(desc);
                // When no transfer content can be parsed, nothing further happens and the dialog
                // stays open.
                if (content != null) {
                    mTransferCap = XmlUtils.parseCAP(content);
                    // An unreadable capability closes the screen.
                    if (mTransferCap == null) {
                        finish();
                        showResponseFailed();
                        return true;
                    }
                    initData();
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS res, Intent result) {
                showResponseFailed();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showResponseFailed();
            }
        });
    }

    /**
     * Each supported section loads its own data; the callback records the result and calls
     * showInit, and an unsupported section is only marked unsupported so showPageContent does not
     * wait for it.
     */
    private void initData() {
        if (mTransferCap != null) {
            LogUtils.e("rzk", "AudioAlarm: " + mTransferCap.AudioAlarm
                    + ", LightAlarm: " + mTransferCap.LightAlarm
                    + ", AlarmOut: " + mTransferCap.isAlarmOutPlan
                    + ", OneKeyAlarm: " + mTransferCap.oneClickAlarmTrigger);
            // AudioAlarm is compared as text against "true", unlike the other capabilities, which
            // are booleans.
            boolean isAudioAlarm = TextUtils.equals(mTransferCap.AudioAlarm, "true");
            mAudioAlarmController.setAudioAlarmSupport(isAudioAlarm);
            if (isAudioAlarm) {
                mAudioAlarmController.initData(new IControllerCallback() {
                    @Override
                    public void onFinished(boolean isSuccess) {
                        isAudioAlarmInit = isSuccess;
                        showInit(isSuccess);
                    }
                });
            }

            boolean isLightAlarm = mTransferCap.LightAlarm;
            mLightingAlarmController.setLightAlarmSupport(isLightAlarm);
            if (isLightAlarm) {
                mLightingAlarmController.initData(new IControllerCallback() {
                    @Override
                    public void onFinished(boolean isSuccess) {
                        isLightAlarmInit = isSuccess;
                        showInit(isSuccess);
                    }
                });
            }

            boolean isAlarmOut = mTransferCap.isAlarmOutPlan;
            mAlarmOutController.setAlarmOutSupport(isAlarmOut);
            if (isAlarmOut) {
                mAlarmOutController.initData(new IControllerCallback() {
                    @Override
                    public void onFinished(boolean isSuccess) {
                        isAlarmOutInit = isSuccess;
                        showInit(isSuccess);
                    }
                });
            }

            boolean isOneKeyAlarm = mTransferCap.oneClickAlarmTrigger;
            mOneKeyAlarmController.setOneKeyAlarmSupport(isOneKeyAlarm);
            if (isOneKeyAlarm) {
                mOneKeyAlarmController.initData(new IControllerCallback() {
                    @Override
                    public void onFinished(boolean isSuccess) {
                        isOneKeyAlarmInit = isSuccess;
                        showInit(isSuccess);
                    }
                });
            }
        }
    }

    /**
     * Success only tries to close the dialog, since other sections may still be loading; a failure
     * closes it at once.
     */
    public void showInit(boolean isSuccess) {
        if (isSuccess) {
            showPageContent();
        } else {
            showResponseFailed();
        }
    }

    /**
     * Polygon-capable channels read one polygon config; others read face detection (if supported),
     * people detection (if supported) and motion detection, always.
     */
    private void showIntelligentAlarm() {
        if (mCap == null) {
            return;
        }
        LogUtils.e("rzk", "PolygonRegion: " + mCap.PolygonRegion
                + ", FaceDetect: " + mCap.FaceDetect
                + ", PeopleDetect: " + mCap.PeopleDetect
                + ", HumanSensitivity: " + mCap.HumanSensitivity);
        if (mCap.PolygonRegion) {
            new CmdPolygonConfig(mCmdManager).getPolygonConfig(mDid, mChannelId, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String desc, Intent result) {
                    mPolygonConfig = RegionalProtectionFragment.parsePolygonConfigData(desc);
                    // Example: motion and people use flags false, face use flag true, but the
                    // channel lacks face capability, so the switch is off.
                    boolean checked = mPolygonConfig != null && (mPolygonConfig.PolygonUseful.UseForMotionDetect
                            || mPolygonConfig.PolygonUseful.UseForPeopleDetect || (mCap.FaceDetect
                            && mPolygonConfig.PolygonUseful.UseForFaceDetect));
                    setIntelligentAlarmChecked(checked);
                    isIntelligentInit = true;
                    showPageContent();
                    return true;
                }

                @Override
                protected boolean onResponseStatus(RESPONSESTATUS res, Intent result) {
                    isIntelligentInit = true;
                    showPageContent();
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    showResponseFailed();
                }
            });
        } else {
            if (mCap.FaceDetect) {
                new CmdFaceDetect(mCmdManager).getFaceDetectByCmdId(mDid, mChannelId, new CmdSerialCallback() {
                    @Override
                    protected boolean onResult(String desc, Intent result) {
                        mFaceDetect = RegionalProtectionFragment.parseFaceDetect(desc);
                        isFaceDetectInit = true;
                        initIntelligentAlarmChecked();
                        return true;
                    }

                    @Override
                    protected boolean onResponseStatus(RESPONSESTATUS res, Intent result) {
                        isFaceDetectInit = true;
                        initIntelligentAlarmChecked();
                        return true;
                    }

                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        showResponseFailed();
                    }
                });
            }

            if (mCap.PeopleDetect) {
                // HumanSensitivity selects the V1 people-detection command; setIntelligentAlarm
                // writes back with the matching variant.
                if (mCap.HumanSensitivity) {
                    new CmdPeopleDetect(mCmdManager).getPeopleDetectV1ByCmdId(mDid, mChannelId, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String desc, Intent result) {
                            mPeople = XmlUtils.parsePeople(desc);
                            isPeopleDetectInit = true;
                            initIntelligentAlarmChecked();
                            return true;
                        }

                        @Override
                        protected boolean onResponseStatus(RESPONSESTATUS res, Intent result) {
                            isPeopleDetectInit = true;
                            initIntelligentAlarmChecked();
                            return true;
                        }

                        @Override
                        protected void onTimeOut() {
                            super.onTimeOut();
                            showResponseFailed();
                        }
                    });
                } else {
                    new CmdPeopleDetect(mCmdManager).getPeopleDetectByCmdId(mDid, mChannelId, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String desc, Intent result) {
                            mPeople = XmlUtils.parsePeople(desc);
                            isPeopleDetectInit = true;
                            initIntelligentAlarmChecked();
                            return true;
                        }

                        @Override
                        protected boolean onResponseStatus(RESPONSESTATUS res, Intent result) {
                            isPeopleDetectInit = true;
                            initIntelligentAlarmChecked();
                            return true;
                        }

                        @Override
                        protected void onTimeOut() {
                            super.onTimeOut();
                            showResponseFailed();
                        }
                    });
                }
            }

            // Motion is read on every non-polygon channel, so initIntelligentAlarmChecked always
            // waits for it.
            new CmdMotion(mCmdManager).getMotionByCmdId(mDid, mChannelId, new CmdSerialCallback() {
                @Override
                protected boolean onResult(String desc, Intent result) {
                    mMove = XmlUtils.parseMove(desc);
                    isMoveDetectInit = true;
                    initIntelligentAlarmChecked();
                    return true;
                }

                @Override
                protected boolean onResponseStatus(RESPONSESTATUS res, Intent result) {
                    isMoveDetectInit = true;
                    initIntelligentAlarmChecked();
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    showResponseFailed();
                }
            });
        }
    }

    /**
     * Closes the dialog only when the intelligent part and every section the transfer capability
     * supports are loaded. Example: AudioAlarm "true" and all other capabilities false needs only
     * isIntelligentInit and isAudioAlarmInit.
     */
    private void showPageContent() {
        if (isIntelligentInit &&
                mTransferCap != null &&
                (!TextUtils.equals(mTransferCap.AudioAlarm, "true") || isAudioAlarmInit) &&
                (!mTransferCap.LightAlarm || isLightAlarmInit) &&
                (!mTransferCap.isAlarmOutPlan || isAlarmOutInit) &&
                (!mTransferCap.oneClickAlarmTrigger || isOneKeyAlarmInit)) {
            dismissCommonDialog();
        }
    }

    public void showResponseFailed() {
        dismissCommonDialog();
    }

    /**
     * Sends the switch state to the device without callbacks; on polygon channels the three use
     * flags are set together and the method returns before the separate configs.
     */
    private void setIntelligentAlarm(boolean isEnable) {
        if (mCap != null) {
            LogUtils.e("rzk", "setIntelligentAlarm: " + isEnable);
            if (mCap.PolygonRegion && mPolygonConfig != null) {
                mPolygonConfig.PolygonUseful.UseForMotionDetect = isEnable;
                mPolygonConfig.PolygonUseful.UseForPeopleDetect = isEnable;
                mPolygonConfig.PolygonUseful.UseForFaceDetect = isEnable;
                String putXml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
                new CmdPolygonConfig(mCmdManager).putPolygonConfig(mDid, mChannelId, putXml, null);
                return;
            }

            // Each config is written only if it was loaded, so a read that failed leaves that
            // config untouched.
            if (mCap.FaceDetect && mFaceDetect != null) {
                mFaceDetect.Enable = isEnable;
                String putXml = PutXMLString.getFaceDetectionXml(mFaceDetect);
                new CmdFaceDetect(mCmdManager).putFaceDetectByCmdId(mDid, mChannelId, putXml, null);
            }

            if (mCap.PeopleDetect && mPeople != null) {
                mPeople.Enable = isEnable;
                if (mCap.HumanSensitivity) {
                    new CmdPeopleDetect(mCmdManager).putPeopleDetectV1ByCmdId(mDid, mChannelId, PutXMLString.getPeopleXmlV1(mPeople), null);
                } else {
                    new CmdPeopleDetect(mCmdManager).putPeopleDetectByCmdId(mDid, mChannelId, PutXMLString.getPeopleXml(mPeople), null);
                }
            }

            // Motion is written whenever a config is cached, with no capability check.
            if (mMove != null) {
                mMove.enable = isEnable;
                new CmdMotion(mCmdManager).putMotionByCmdId(mDid, mChannelId, PutXMLString.getAlarmMoveXml(mMove), null);
            }
        }
    }

    /**
     * Called after each of the separate reads; it returns until all required ones have answered,
     * so only the last answer sets the switch.
     */
    private void initIntelligentAlarmChecked() {
        if ((mCap.FaceDetect && !isFaceDetectInit) || (mCap.PeopleDetect && !isPeopleDetectInit) || (!isMoveDetectInit)) {
            return;
        }
        isIntelligentInit = true;
        showPageContent();

        // The switch is on if any loaded config is enabled, checked in order face, people, motion.
        // Example: face disabled, people enabled gives on.
        if (mCap.FaceDetect && mFaceDetect != null && mFaceDetect.Enable) {
            setIntelligentAlarmChecked(true);
        } else if (mCap.PeopleDetect && mPeople != null && mPeople.Enable) {
            setIntelligentAlarmChecked(true);
        } else if (mMove != null && mMove.enable) {
            setIntelligentAlarmChecked(true);
        } else {
            setIntelligentAlarmChecked(false);
        }
    }

    private void setIntelligentAlarmChecked(boolean isChecked) {
        // The flag is set only on a real change, matching the single listener call that change
        // produces.
        if (isChecked != mIntelligentAlarmController.isChecked()) {
            isIntelligentInitCheckChanged = true;
        }
        mIntelligentAlarmController.setChecked(isChecked);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data leaves the cached configs and switch as they were.
        if (data != null) {
            if (requestCode == REQUEST_CODE_INTELLIGENT_ALARM) {
                // Cached configs are replaced by the same capability split used when reading, so a
                // later setIntelligentAlarm writes the edited values.
                if (mCap.PolygonRegion) {
                    mPolygonConfig = (PolygonConfig) data.getSerializableExtra(TAG_POLYGON_CONFIG);
                } else {
                    if (mCap.FaceDetect) {
                        mFaceDetect = (FaceDetect) data.getSerializableExtra(TAG_FACE_DETECT);
                    }

                    if (mCap.PeopleDetect) {
                        mPeople = (PEOPLE) data.getSerializableExtra(TAG_PEOPLE_DETECT);
                    }

                    mMove = (MOVE) data.getSerializableExtra(TAG_MOVE_DETECT);
                }

                // The returned enable state is applied through setIntelligentAlarmChecked, so it
                // is not sent to the device again.
                setIntelligentAlarmChecked(data.getBooleanExtra(TAG_INTELLIGENT_ALARM_ENABLE, false));
            } else if (requestCode == REQUEST_CODE_ONE_KEY_ALARM) {
                VoiceLight voiceLight = (VoiceLight) data.getSerializableExtra(TAG_ONE_KEY_ALARM);
                // The one-key controller receives the VoiceLight value returned by that screen.
                mOneKeyAlarmController.setVoiceLight(voiceLight);
            }
        }
    }
}
