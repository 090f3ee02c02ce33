/*
 * Shows and edits the GB28181 platform-access settings of the device whose id arrives in the
 * intent. On start the config is fetched as XML through CmdGBSetting, parsed into the shared
 * mGb28181Config, and spread over the text fields, radio buttons and protocol label. Radio groups
 * and the protocol popup write their choices straight into mGb28181Config, but text fields are
 * copied in only when save runs. save validates, fills in missing sub-objects, serializes the
 * config back to XML and puts it to the device. Toggling the access switch flips Enable and saves
 * at once, without the success or failure toast.
 */
package com.velleno.p6slite.cctv.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdGBSetting;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.GB28181Config;
import com.velleno.p6slite.model.converter.GB28181ConfigParser;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class GbSettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {


    /**
     * Set from the "is_support_2022" extra; when true, the protocol list gets a third 2022 entry.
     */
    private boolean isSupport2022;
    private LinearLayout llSipPort;
    /**
     * Set from the "is_support_port" extra; it only decides whether the SIP port row llSipPort is
     * shown.
     */
    private boolean isSupportPort;
    private String mDid;
    /**
     * Fixed channel number passed to both the get and the put request, so this screen always reads
     * and writes channel 1.
     */
    private final int mChannel = 1;
    private RadioButton rbUdp;
    private RadioButton rbTcp;
    private RadioButton rbTypeUdp;
    private RadioButton rbTypeActiveTcp;
    private RadioButton rbTypePassiveTcp;
    private EditText etSipServerId;
    private EditText etSipServerDomain;
    private EditText etSipServerAddress;
    private EditText etSipServerPort;
    private EditText etSipUserName;
    private EditText etUserId;
    private EditText etRegisterValidityPeriod;
    private EditText etRegisterInterval;
    private EditText etHeartbeatCycle;
    private EditText etMaxHeartbeatTimeoutCount;
    private EditText etPwd;
    private EditText etChannelEncodingId;
    private EditText etInputEncodingId;
    private RadioButton rbMasterStream;
    private RadioButton rbAssistedStream;
    private TextView tvProtocolVersion;
    private TextView tvRegisterStatus;
    /**
     * Built once, on first use, by setProtocolVersion or showProtocolVersionDialog, and then
     * shared by both; the isShow flags are rewritten each time the popup opens.
     */
    List<SelectBean> mProtocalList = new ArrayList<>();
    private View btnSave;
    /**
     * Stays null until a device reply parses; after that it holds the device values plus every
     * user edit until save serializes it.
     */
    private GB28181Config mGb28181Config;
    private SwitchView swPlatformAccess;
    private EditText etOutputEncodingId;
    private TextView tvEncodeTip;
    private LinearLayout llGbSettingContent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gb_setting;
    }

    @Override
    public void setUpView() {
        initTitle();
        // The device id is required. With no "did" extra the activity finishes before any view is
        // bound or any listener is attached.
        mDid = getIntent().getStringExtra("did");
        isSupport2022 = getIntent().getBooleanExtra("is_support_2022", false);
        isSupportPort = getIntent().getBooleanExtra("is_support_port", false);
        if (TextUtils.isEmpty(mDid)) {
            finish();
            return;
        }
        swPlatformAccess = findViewById(R.id.sw_platform_access);
        llSipPort = findViewById(R.id.ll_sip_port);
        llGbSettingContent = findViewById(R.id.ll_gb_setting_content);
        tvProtocolVersion = findViewById(R.id.tv_protocol_version);
        swPlatformAccess = findViewById(R.id.sw_platform_access);
        RadioGroup protocolRg = findViewById(R.id.rg_protocol);
        etSipServerId = findViewById(R.id.et_sip_server_id);
        etSipServerDomain = findViewById(R.id.et_sip_server_domain);
        etSipServerAddress = findViewById(R.id.et_sip_server_address);
        etSipServerPort = findViewById(R.id.et_sip_server_port);
        etSipUserName = findViewById(R.id.et_sip_user_name);
        etUserId = findViewById(R.id.et_user_id);
        etPwd = findViewById(R.id.et_pwd);
        etHeartbeatCycle = findViewById(R.id.et_heartbeat_cycle);
        etMaxHeartbeatTimeoutCount = findViewById(R.id.et_max_heartbeat_timeout_count);
        etRegisterValidityPeriod = findViewById(R.id.et_register_validity_period);
        etRegisterInterval = findViewById(R.id.et_register_interval);
        tvRegisterStatus = findViewById(R.id.tv_register_status);
        RadioGroup transformTypeRg = findViewById(R.id.rg_transform_type);
        RadioGroup streamTypeRg = findViewById(R.id.rg_stream_type);
        etChannelEncodingId = findViewById(R.id.et_channel_encoding_id);
        etOutputEncodingId = findViewById(R.id.et_output_encoding_id);
        etInputEncodingId = findViewById(R.id.et_input_encoding_id);
        tvEncodeTip = findViewById(R.id.tv_encode_tip);
        btnSave = findViewById(R.id.btn_save);
        rbUdp = findViewById(R.id.rb_udp);
        rbTcp = findViewById(R.id.rb_tcp);
        rbTypeUdp = findViewById(R.id.rb_type_udp);
        rbTypeActiveTcp = findViewById(R.id.rb_type_active_tcp);
        rbTypePassiveTcp = findViewById(R.id.rb_type_passive_tcp);
        rbMasterStream = findViewById(R.id.rb_master_stream);
        rbAssistedStream = findViewById(R.id.rb_assisted_stream);

        // The port row is hidden unless the caller says the device supports it, but save still
        // copies etSipServerPort when it holds text.
        llSipPort.setVisibility(isSupportPort ? View.VISIBLE : View.GONE);

        protocolRg.setOnCheckedChangeListener(this);
        streamTypeRg.setOnCheckedChangeListener(this);
        transformTypeRg.setOnCheckedChangeListener(this);
        // The Save button passes true, so the user gets a toast on success or failure.
        btnSave.setOnClickListener(v -> save(true));
        findViewById(R.id.iv_protocol_version).setOnClickListener(v -> showProtocolVersionDialog());
        // The local Enable flag is flipped first, so the visible content, the switch and the XML
        // sent by save(false) all agree; passing false suppresses the success and failure toasts,
        // but not the timeout toast.
        swPlatformAccess.setOnSwitchClickListener(v -> {
            mGb28181Config.Enable = !mGb28181Config.Enable;
            setPlatformAccess(mGb28181Config.Enable);
            swPlatformAccess.setChecked(mGb28181Config.Enable);
            save(false);
        });
    }

    /**
     * With access disabled, the settings block, the encoding tip and the Save button all
     * disappear, leaving only the switch.
     */
    private void setPlatformAccess(boolean enable) {
        llGbSettingContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        tvEncodeTip.setVisibility(enable ? View.VISIBLE : View.GONE);
        btnSave.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        // The base class's status bar view is removed before ImmersionBar sets a white status bar,
        // with dark text on Flyme and automatic dark-mode text elsewhere.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getString(R.string.cctv_gbt28181_setting), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    public void setUpListeners() {
        getGbSetting();
    }

    @Override
    protected String[] getActions() {
        // Returns a fixed set of five action strings to BaseActivity.
        return new String[]{
                "com.welteren.gcd10000.RET_MSG_NOTIFY",
                "com.welteren.gcd10000.RET_DEVICEINFO",
                "com.welteren.gcd10000.RET_GET_NETWORK_INFO",
                "com.welteren.gcd10000.RET_GET_NETCFG",
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }

    /**
     * A loading dialog is shown before the request. The callback dismisses it whatever the reply.
     * A null reply returns false and leaves the form as laid out, with mGb28181Config unset.
     */
    private void getGbSetting() {
        showCommonDialog();
        CmdGBSetting cmdGBSetting = new CmdGBSetting(mCmdManager);
        cmdGBSetting.getGB28181Config(mDid, mChannel, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String content, Intent data) {
                dismissCommonDialog();
                if (content == null) {
                    return false;
                }
                getConfigData(content);
                return true;
            }
        });
    }

    private void getConfigData(String content) {
        // If parsing yields null, the method returns early and every view keeps its layout
        // default.
        mGb28181Config = GB28181ConfigParser.parseXml(content);
        if (mGb28181Config == null) {
            return;
        }
        setPlatformAccess(mGb28181Config.Enable);
        swPlatformAccess.setChecked(mGb28181Config.Enable);
        tvProtocolVersion.setText(setProtocolVersion());
        GB28181Config.ServerCfg serverCfg = mGb28181Config.ServerCfg;
        if (serverCfg != null) {
            // The device value is upper-cased and compared with the radio labels: "udp" becomes
            // "UDP" and checks rbUdp when that button's text is "UDP". A value matching neither
            // label leaves both unchecked.
            if (rbUdp.getText().equals(serverCfg.TransportLayType.toUpperCase())) {
                rbUdp.setChecked(true);
            } else if (rbTcp.getText().equals(serverCfg.TransportLayType.toUpperCase())) {
                rbTcp.setChecked(true);
            }
            etSipServerId.setText(serverCfg.ServerID);
            etSipServerDomain.setText(serverCfg.ServerRegion);
            etSipServerAddress.setText(serverCfg.ServerIpAddress);
            // The port is an int, so it is shown as digits via String.valueOf.
            etSipServerPort.setText(String.valueOf(serverCfg.ServerPort));
            etSipUserName.setText(serverCfg.UserName);
            etUserId.setText(serverCfg.UserAuthID);
            etPwd.setText(serverCfg.Password);
        }
        etHeartbeatCycle.setText(String.valueOf(mGb28181Config.HeartbeatInterval));
        etMaxHeartbeatTimeoutCount.setText(String.valueOf(mGb28181Config.MaxHeartbeatTimeoutCount));
        etRegisterValidityPeriod.setText(String.valueOf(mGb28181Config.RegisterExpire));
        etRegisterInterval.setText(String.valueOf(mGb28181Config.RegisterInterval));
        // Only "offline" and "online", in any case, change the status text; any other state leaves
        // the layout's text in place.
        if ("offline".equalsIgnoreCase(mGb28181Config.RegisterState)) {
            tvRegisterStatus.setText(getString(R.string.connstus_disconnect));
        } else if ("online".equalsIgnoreCase(mGb28181Config.RegisterState)) {
            tvRegisterStatus.setText(getString(R.string.connstus_connected));
        }
        String voiceTalkTransportType = mGb28181Config.VoiceTalkTransportType;
        // These setChecked calls fire onCheckedChanged, which writes the same value back into
        // mGb28181Config.
        if ("udp".equalsIgnoreCase(voiceTalkTransportType)) {
            rbTypeUdp.setChecked(true);
        } else if ("tcpActive".equalsIgnoreCase(voiceTalkTransportType)) {
            rbTypeActiveTcp.setChecked(true);
        } else if ("tcpPassive".equalsIgnoreCase(voiceTalkTransportType)) {
            rbTypePassiveTcp.setChecked(true);
        }
        String streamType = mGb28181Config.StreamType;
        if ("main".equalsIgnoreCase(streamType)) {
            rbMasterStream.setChecked(true);
        } else if ("sub".equalsIgnoreCase(streamType)) {
            rbAssistedStream.setChecked(true);
        }
        // Only the first entry of each of the three lists is shown, and save writes back only to
        // that first entry.
        if (mGb28181Config.VideoOutInfoList != null) {
            List<GB28181Config.VideoOutInfo> videoOutInfo = mGb28181Config.VideoOutInfoList.VideoOutInfo;
            if (videoOutInfo != null && !videoOutInfo.isEmpty()) {
                etChannelEncodingId.setText(videoOutInfo.get(0).VideoOutID);
            }
        }
        if (mGb28181Config.AudioOutInfoList != null) {
            List<GB28181Config.AudioOutInfo> audioOutInfo = mGb28181Config.AudioOutInfoList.AudioOutInfo;
            if (audioOutInfo != null && !audioOutInfo.isEmpty()) {
                etOutputEncodingId.setText(audioOutInfo.get(0).AudioOutID);
            }
        }
        if (mGb28181Config.AlarmInInfoList != null) {
            List<GB28181Config.AlarmInInfo> alarmInInfo = mGb28181Config.AlarmInInfoList.AlarmInInfo;
            if (alarmInInfo != null && !alarmInInfo.isEmpty()) {
                etInputEncodingId.setText(alarmInInfo.get(0).AlarmInID);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.rg_protocol) {
            if (mGb28181Config.ServerCfg == null) {
                return;
            }
            if (checkedId == R.id.rb_udp) {
                // The lower-case "udp" and "tcp" written here are upper-cased again by
                // getConfigData when the config is next loaded.
                mGb28181Config.ServerCfg.TransportLayType = "udp";
            } else if (checkedId == R.id.rb_tcp) {
                mGb28181Config.ServerCfg.TransportLayType = "tcp";
            }
        } else if (group.getId() == R.id.rg_transform_type) {
            if (mGb28181Config.VoiceTalkTransportType == null) {
                return;
            }
            if (checkedId == R.id.rb_type_udp) {
                mGb28181Config.VoiceTalkTransportType = "udp";
            } else if (checkedId == R.id.rb_type_active_tcp) {
                // The camel-case values "tcpActive" and "tcpPassive" match the strings
                // getConfigData compares, ignoring case.
                mGb28181Config.VoiceTalkTransportType = "tcpActive";
            } else if (checkedId == R.id.rb_type_passive_tcp) {
                mGb28181Config.VoiceTalkTransportType = "tcpPassive";
            }
        } else if (group.getId() == R.id.rg_stream_type) {
            if (mGb28181Config.StreamType == null) {
                return;
            }
            if (checkedId == R.id.rb_master_stream) {
                mGb28181Config.StreamType = "main";
            } else if (checkedId == R.id.rb_assisted_stream) {
                mGb28181Config.StreamType = "sub";
            }
        }
    }

    /**
     * Returns the list entry whose text contains the device's ProtocolVersion, or an empty string
     * if none does. For example, "2016" finds "GB/28181-2016", and "2022" finds nothing unless
     * isSupport2022 added that entry.
     */
    private String setProtocolVersion() {
        String protocolVersion = "";
        // This lazy build is repeated in showProtocolVersionDialog; whichever method runs first
        // creates the list, and the other reuses it.
        if (mProtocalList.isEmpty()) {
            mProtocalList.add(new SelectBean("GB/28181-2011", false));
            mProtocalList.add(new SelectBean("GB/28181-2016", false));
            if (isSupport2022) {
                mProtocalList.add(new SelectBean("GB/28181-2022", false));
            }
        }
        for (int i = 0; i < mProtocalList.size(); i++) {
            String value = mProtocalList.get(i).value;
            if (value.contains(mGb28181Config.ProtocolVersion)) {
                protocolVersion = value;
                break;
            }
        }
        return protocolVersion;
    }

    /**
     * Opens a selection popup anchored on the protocol label, with the device's current version
     * marked. The picked entry updates the label and mGb28181Config.ProtocolVersion; nothing is
     * sent until a save.
     */
    private void showProtocolVersionDialog() {
        if (mProtocalList.isEmpty()) {
            mProtocalList.add(new SelectBean("GB/28181-2011", false));
            mProtocalList.add(new SelectBean("GB/28181-2016", false));
            if (isSupport2022) {
                mProtocalList.add(new SelectBean("GB/28181-2022", false));
            }
        }
        for (int i = 0; i < mProtocalList.size(); i++) {
            // The entry matched by the same contains test as setProtocolVersion is flagged, so the
            // popup highlights the current version.
            mProtocalList.get(i).isShow = mProtocalList.get(i).value.contains(mGb28181Config.ProtocolVersion);
        }
        SelectNewPopupWindow selectNewPopupWindow = new SelectNewPopupWindow(mContext, tvProtocolVersion);
        selectNewPopupWindow.setTextSelMode(true);
        selectNewPopupWindow.setList(true, mProtocalList);
        selectNewPopupWindow.setCallback(index -> {
            selectNewPopupWindow.dismissPopupWindow();
            SelectBean selectBean = mProtocalList.get(index);
            if (selectBean != null) {
                tvProtocolVersion.setText(selectBean.value);
                // Only the part after the last dash is stored: "GB/28181-2022" splits into
                // "GB/28181" and "2022", so ProtocolVersion becomes "2022", the same form the
                // contains lookup expects.
                String[] split = selectBean.value.split("-");
                if (split.length > 1) {
                    mGb28181Config.ProtocolVersion = split[split.length - 1];
                }
            }
        });
        selectNewPopupWindow.show();
    }

    /**
     * Checks the four numeric fields against inclusive ranges: heartbeat cycle 5–255, max timeout
     * count 3–255, register validity 3600–100000, and register interval 60–3600. A non-empty
     * server address must be dotted IPv4. An empty field is skipped. A failure returns false with
     * no message, so save just stops.
     */
    private boolean isLegalInput() {
        String trim = etHeartbeatCycle.getText().toString().trim();
        String trim1 = etMaxHeartbeatTimeoutCount.getText().toString().trim();
        String trim2 = etRegisterValidityPeriod.getText().toString().trim();
        String trim3 = etRegisterInterval.getText().toString().trim();
        if (!TextUtils.isEmpty(trim)) {
            if (isUnRange(Integer.parseInt(trim), 5, 255)) {
                return false;
            }
        }
        if (!TextUtils.isEmpty(trim1)) {
            if (isUnRange(Integer.parseInt(trim1), 3, 255)) {
                return false;
            }
        }
        if (!TextUtils.isEmpty(trim2)) {
            if (isUnRange(Integer.parseInt(trim2), 3600, 100000)) {
                return false;
            }
        }
        if (!TextUtils.isEmpty(trim3)) {
            if (isUnRange(Integer.parseInt(trim3), 60, 3600)) {
                return false;
            }
        }
        // The server address is optional; it is checked only when it holds text after trimming.
        if (etSipServerAddress.getText() != null && !TextUtils.isEmpty(etSipServerAddress.getText().toString().trim())) {
            if (!isValidIPv4(etSipServerAddress.getText().toString().trim())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Validates, then copies every text field into mGb28181Config, then sends the whole config as
     * XML. isShowSaveOkTips controls the success and failure toasts only.
     */
    private void save(boolean isShowSaveOkTips) {
        if (!isLegalInput()) {
            return;
        }
        // Without a loaded config nothing is copied or sent, even though isLegalInput passed.
        if (mGb28181Config != null) {
            // A device reply without a ServerCfg gets a fresh one, so the server fields below
            // always have somewhere to go.
            if (mGb28181Config.ServerCfg == null) {
                mGb28181Config.ServerCfg = new GB28181Config.ServerCfg();
            }
            mGb28181Config.ServerCfg.ServerID = etSipServerId.getText().toString().trim();
            mGb28181Config.ServerCfg.ServerRegion = etSipServerDomain.getText().toString().trim();
            mGb28181Config.ServerCfg.ServerIpAddress = etSipServerAddress.getText().toString().trim();
            // An empty port keeps the previous value instead of writing zero. The server text
            // fields above are copied even when empty.
            if (!etSipServerPort.getText().toString().trim().isEmpty()) {
                mGb28181Config.ServerCfg.ServerPort = Integer.parseInt(etSipServerPort.getText().toString().trim());
            }
            mGb28181Config.ServerCfg.UserName = etSipUserName.getText().toString().trim();
            mGb28181Config.ServerCfg.UserAuthID = etUserId.getText().toString().trim();
            mGb28181Config.ServerCfg.Password = etPwd.getText().toString().trim();
            // Empty numeric fields keep their loaded values; isLegalInput has already
            // range-checked any that are filled.
            if (!(etHeartbeatCycle.getText() == null || etHeartbeatCycle.getText().toString().trim().isEmpty())) {
                mGb28181Config.HeartbeatInterval = Integer.parseInt(etHeartbeatCycle.getText().toString().trim());
            }
            if (!(etMaxHeartbeatTimeoutCount.getText() == null || etMaxHeartbeatTimeoutCount.getText().toString().trim().isEmpty())) {
                mGb28181Config.MaxHeartbeatTimeoutCount = Integer.parseInt(etMaxHeartbeatTimeoutCount.getText().toString().trim());
            }
            if (!(etRegisterValidityPeriod.getText() == null || etRegisterValidityPeriod.getText().toString().trim().isEmpty())) {
                mGb28181Config.RegisterExpire = Integer.parseInt(etRegisterValidityPeriod.getText().toString().trim());
            }
            if (!(etRegisterInterval.getText() == null || etRegisterInterval.getText().toString().trim().isEmpty())) {
                mGb28181Config.RegisterInterval = Integer.parseInt(etRegisterInterval.getText().toString().trim());
            }
            // The list holder is created even when the ID field is empty, so toXmlString always
            // gets a non-null VideoOutInfoList; the same holds for the audio and alarm lists
            // below.
            if (mGb28181Config.VideoOutInfoList == null) {
                mGb28181Config.VideoOutInfoList = new GB28181Config.VideoOutInfoList();
            }
            if (!(etChannelEncodingId.getText() == null || etChannelEncodingId.getText().toString().trim().isEmpty())) {
                // An encoding ID must be exactly 20 characters. Failing this returns silently
                // after the server and timing fields have already been written into
                // mGb28181Config, so those edits stay in memory and nothing is sent.
                if (etChannelEncodingId.getText().toString().trim().length() != 20) {
                    return;
                }
                if (mGb28181Config.VideoOutInfoList.VideoOutInfo == null) {
                    mGb28181Config.VideoOutInfoList.VideoOutInfo = new ArrayList<>();
                }
                // An empty list gets one blank entry, so get(0) has a target; any later entries
                // are left as they were.
                if (mGb28181Config.VideoOutInfoList.VideoOutInfo.isEmpty()) {
                    mGb28181Config.VideoOutInfoList.VideoOutInfo.add(new GB28181Config.VideoOutInfo());
                }
                mGb28181Config.VideoOutInfoList.VideoOutInfo.get(0).VideoOutID = etChannelEncodingId.getText().toString().trim();
            }
            if (mGb28181Config.AudioOutInfoList == null) {
                mGb28181Config.AudioOutInfoList = new GB28181Config.AudioOutInfoList();
            }
            if (!(etOutputEncodingId.getText() == null || etOutputEncodingId.getText().toString().trim().isEmpty())) {
                if (etOutputEncodingId.getText().toString().trim().length() != 20) {
                    return;
                }
                if (mGb28181Config.AudioOutInfoList.AudioOutInfo == null) {
                    mGb28181Config.AudioOutInfoList.AudioOutInfo = new ArrayList<>();
                }
                if (mGb28181Config.AudioOutInfoList.AudioOutInfo.isEmpty()) {
                    mGb28181Config.AudioOutInfoList.AudioOutInfo.add(new GB28181Config.AudioOutInfo());
                }
                mGb28181Config.AudioOutInfoList.AudioOutInfo.get(0).AudioOutID = etOutputEncodingId.getText().toString().trim();
            }
            if (mGb28181Config.AlarmInInfoList == null) {
                mGb28181Config.AlarmInInfoList = new GB28181Config.AlarmInInfoList();
            }
            if (!(etInputEncodingId.getText() == null || etInputEncodingId.getText().toString().trim().isEmpty())) {
                if (etInputEncodingId.getText().toString().trim().length() != 20) {
                    return;
                }
                if (mGb28181Config.AlarmInInfoList.AlarmInInfo == null) {
                    mGb28181Config.AlarmInInfoList.AlarmInInfo = new ArrayList<>();
                }
                if (mGb28181Config.AlarmInInfoList.AlarmInInfo.isEmpty()) {
                    mGb28181Config.AlarmInInfoList.AlarmInInfo.add(new GB28181Config.AlarmInInfo());
                }
                mGb28181Config.AlarmInInfoList.AlarmInInfo.get(0).AlarmInID = etInputEncodingId.getText().toString().trim();
            }
            // Serialization comes after every field has been copied, so the XML holds both the
            // radio-group choices and the text edits.
            String xmlString = GB28181ConfigParser.toXmlString(mGb28181Config);
            showCommonDialog();
            CmdGBSetting cmdGBSetting = new CmdGBSetting(mCmdManager);
            cmdGBSetting.putGB28181Config(mDid, mChannel, xmlString, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent data) {
                    dismissCommonDialog();
                    if (isShowSaveOkTips) {
                        showToast(R.string.save_ok);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent data) {
                    // The base failure handling runs first; the toast follows only for an explicit
                    // Save.
                    super.onSaveFailure(responsestatus, data);
                    dismissCommonDialog();
                    if (isShowSaveOkTips) {
                        showToast(R.string.save_failed);
                    }
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    dismissCommonDialog();
                    // Unlike success and failure, the timeout toast is shown even for the silent
                    // save from the access switch.
                    showToast(R.string.request_timeout);
                }
            });
        }
    }

    public static boolean isValidIPv4(String ip) {
        if (ip == null || ip.isEmpty()) {
            return false;
        }
        String pattern = "^(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)){3}$";
        return ip.matches(pattern);
    }

    /**
     * Both bounds are inclusive: with min 5 and max 255, both 5 and 255 count as in range, and 4
     * or 256 do not.
     */
    private boolean isUnRange(int num, int min, int max) {
        return num < min || num > max;
    }
}
