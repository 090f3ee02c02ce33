/*
 * Hosts one device or account settings page, chosen by the "tag" intent extra. setUpView reads the
 * tag and a device "position" into FList, adds the matching fragment to the acti_dev_config_frame
 * container, sets the top-bar title and wires the top-right save, copy or channel-spinner
 * controls. Fragments that act on a top-bar tap are stored in clickListener (no-argument callback)
 * or clickListener2 (zero-based channel index), and the bar listeners call whatever is stored when
 * tapped. Pages opened from general settings title themselves through setTitle, which restyles the
 * bar in white. The About page also counts quick title taps to show a UUID dialog.
 */
package com.velleno.p6slite.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.aiot.AIOTDeviceInfoActivity;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.cctv.fragment.CCTVDeviceInfoFragment;
import com.velleno.p6slite.fragment.AIOTDeviceInfoFragment;
import com.velleno.p6slite.fragment.AIOTDeviceTimeCGIFragment;
import com.velleno.p6slite.fragment.AutomaticMaintenanceFragment;
import com.velleno.p6slite.fragment.DeviceAlarmAudioFragment;
import com.velleno.p6slite.fragment.DeviceAlarmAudioFragmentNVR;
import com.velleno.p6slite.fragment.DeviceAlarmGrapthFragment;
import com.velleno.p6slite.fragment.DeviceAlarmMoveFragment;
import com.velleno.p6slite.fragment.DeviceAlarmMoveFragment2;
import com.velleno.p6slite.fragment.DeviceAudioFragment;
import com.velleno.p6slite.fragment.DeviceDiskFragment;
import com.velleno.p6slite.fragment.DeviceDiskHVRFragment;
import com.velleno.p6slite.fragment.DeviceEmailFragment;
import com.velleno.p6slite.fragment.DeviceExceptionFragment;
import com.velleno.p6slite.fragment.DeviceFTPFragment;
import com.velleno.p6slite.fragment.DeviceFaceFragment;
import com.velleno.p6slite.fragment.DeviceFaceMaskFragment;
import com.velleno.p6slite.fragment.DeviceFaceTemperatureFragment;
import com.velleno.p6slite.fragment.DeviceIRCutFragment;
import com.velleno.p6slite.fragment.DeviceIRCutMultiChannelFragment;
import com.velleno.p6slite.fragment.DeviceInfoFragment;
import com.velleno.p6slite.fragment.DeviceLocalSetFragment;
import com.velleno.p6slite.fragment.DeviceMirrorFragment;
import com.velleno.p6slite.fragment.DeviceNetworkFragment;
import com.velleno.p6slite.fragment.DeviceOSDFragment;
import com.velleno.p6slite.fragment.DeviceObsRecordFragment;
import com.velleno.p6slite.fragment.DevicePTZSpeedCGIFragment;
import com.velleno.p6slite.fragment.DevicePTZSpeedFragment;
import com.velleno.p6slite.fragment.DeviceSDCardFragment;
import com.velleno.p6slite.fragment.DeviceSecurityFragment;
import com.velleno.p6slite.fragment.DeviceSecurityFragmentNew;
import com.velleno.p6slite.fragment.DeviceSetMoreChannelRecordFragment;
import com.velleno.p6slite.fragment.DeviceSetRecordFragment;
import com.velleno.p6slite.fragment.DeviceSnapFragment;
import com.velleno.p6slite.fragment.DeviceStreamFragment;
import com.velleno.p6slite.fragment.DeviceSystemFragment;
import com.velleno.p6slite.fragment.DeviceTimeCGIFragment;
import com.velleno.p6slite.fragment.DeviceUnbindingFragment;
import com.velleno.p6slite.fragment.EmailUnboundFragment;
import com.velleno.p6slite.fragment.FaceDetectionFragment;
import com.velleno.p6slite.fragment.FamilyMembersFragment;
import com.velleno.p6slite.fragment.FragmentAbout;
import com.velleno.p6slite.fragment.FragmentCall;
import com.velleno.p6slite.fragment.FragmentLang;
import com.velleno.p6slite.fragment.FragmentUser;
import com.velleno.p6slite.fragment.HumanographicDetectionFragment;
import com.velleno.p6slite.fragment.ICCIDFragment;
import com.velleno.p6slite.fragment.LinkageSettingFragment;
import com.velleno.p6slite.fragment.OneKeyAlarmFragmentNVR;
import com.velleno.p6slite.fragment.OutlookFragment;
import com.velleno.p6slite.fragment.PcClientFragment;
import com.velleno.p6slite.fragment.ShareFragment;
import com.velleno.p6slite.fragment.ShareManagementFragment;
import com.velleno.p6slite.fragment.UserSecurityFragment;
import com.velleno.p6slite.fragment.regional.BaseRegionalProtectionMultichannelFragment;
import com.velleno.p6slite.fragment.regional.RegionalProtectionFragment;
import com.velleno.p6slite.fragment.regional.aiot.BaseRegionalProtectionFragmentAIOT;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.GRAPTH;
import com.velleno.p6slite.model.xmlconfig.EMAIL;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.view.iosstyle.IosStyleDialog;

import java.util.ArrayList;

/**
 * setUpListeners reads info, which only setUpView assigns, so it has no device to register until
 * setUpView has run. getLayoutId supplies the layout that holds every view looked up here.
 */
public class DeviceConfigActivity extends CanBackByBaseActivity {
    private FrameLayout   fragmentContainer;
    private View ivBack;
    private ImageView ivRight;
    /**
     * Channel picker in the top bar. Only branches that set it VISIBLE show it, together with
     * tv_right_back, which echoes the label of the chosen entry.
     */
    private Spinner spSave;
    private TextView tvTitle;
    private ImageView iv_back;
    /**
     * One label per channel, built in setUpView from info's channel count: the
     * dev_ircut_channel_show text followed by 1 to n. Both this list and spAdapter stay null when
     * info is null.
     */
    private ArrayList<String> spAdapterList;
    private ArrayAdapter<String> spAdapter;
    /**
     * Each branch that needs a top-bar action sets this to its fragment, and the save and copy
     * listeners read it at tap time, so whatever was stored last is what runs. It is public, so
     * code outside this class can reach it.
     */
    public OnSaveIVClickListener clickListener;
    /**
     * Receives the zero-based spinner index for fragments that switch channel rather than save;
     * index 0 is the first channel.
     */
    public OnSaveIVClickListener2 clickListener2;
    private TextView tv_right_back;


    /** 标识、用于加载不同的Fragment */
    public static final String TAG_INFO = "tag_info";
    public static final String TAG_USER = "tag_user";
    public static final String TAG_AUDIO = "tag_audio";
    public static final String TAG_LANG = "tag_lang";
    public static final String TAG_RECORD= "tag_record";
    public static final String TAG_TIME = "tag_time";
    public static final String TAG_CALL = "tag_call";

    public static final String TAG_SECURITY= "tag_security";
    public static final String TAG_CAPTURE= "tag_capture";
    public static final String TAG_ABOUT = "tag_about";
    public static final String TAG_LOCAL = "tag_local";
    public static final String TAG_PC_CLIENT = "tag_pc_client";//我的客户端
    public static final String TAG_FACE= "tag_face";//人脸识别
    public static final String TAG_OSD= "tag_osd";
    public static final String TAG_HD= "tag_hd";//人形追踪
    public static final String TAG_PTZ= "tag_ptz";//ptz速度
    public static final String TAG_PTZ_CGI= "tag_ptz_cgi";//ptz速度
    public static final String TAG_DISK= "tag_disk";//存储卡设置
    public static final String TAG_NET= "tag_net";//网络设置
    public static final String TAG_MOVE = "tag_move";//移动侦测
    public static final String TAG_UPHOLD = "tag_uphold";//自动运维
    public static final String TAG_MOVE_AIOT = "tag_move_aiot";//推送报警
    public static final String TAG_IRCUT= "tag_ircut";//日夜模式
    public static final String TAG_FTP= "tag_ftp";//ftp设置

    public static final String TAG_AIOT_INFO= "tag_aiot_info";//设备信息
    public static final String TAG_AIOT_TIME= "tag_aiot_time";//时间cgi
    public static final String TAG_FAMILY= "tag_family";//家庭成员
    public static final String TAG_SHARE= "tag_share";
    public static final String TAG_SHARE_HOST= "tag_share_host";//分享设备
    public static final String TAG_USRE_PWD= "tag_pwd";//用户密码
    public static final String TAG_DISK_HVR= "tag_disk_hvr";//硬盘管理

    public static final String TAG_CCTV_INFO= "tag_cctv_info";//CCTV 设备信息
    public static final String TAG_SDCARD= "tag_sdcard";//SD卡设置
    public static final String TAG_EXCEPTION= "tag_exception";//视觉异常
    public static final String TAG_BIND_EMAIL= "tag_bind_email";//绑定邮箱
    public static final String TAG_EMAIL_UNBOUND= "tag_email_unbound";//邮箱直接设置邮箱

    public static final String TAG_MIRROR= "tag_mirror" ;//镜像
    public static final String TAG_FACE_MASK= "tag_face_mask" ;//口罩检测
    public static final String TAG_FACE_TEMPERATURE= "tag_face_temperature" ;//体温
    public static final String TAG_ICCID= "tag_iccid";
    public static final String TAG_FACE_DETECTION= "tag_face_detection" ;//人脸检测

    public static final String TAG_UNBINDING= "tag_device_unbinding" ;//设备解绑

    public static final String TAG_HUMAN_DETECTION= "tag_human_detection" ;//人体检测
    public static final String TAG_EMAIL= "tag_email" ;//设备mail
    public static final String TAG_SYSTEM= "tag_system" ;//默认配置

    public static final String TAG_LINKAGE_SETTING = "tag_linkage_setting";//联动设置

    public static final String TAG_ALARM_AUDIO= "tag_alarm_audio" ;//声音报警
    public static final String TAG_ALARM_AUDIO_NVR= "tag_alarm_audio_nvr" ;//声音报警 NVR
    public static final String TAG_GRAPH= "tag_graph" ;//报警抓拍
    public static final String TAG_VOICE= "tag_voice" ;
    public static final String TAG_STREAM= "tag_stream" ;//码流
    public static final String TAG_REBOOT= "tag_reboot" ;//重启相机

    public static final String TAG_REGIONAL_PROTECTION = "tag_regional_protection";//区域防护
    public static final String TAG_OBS_RECORD = "tag_obs_record";//传屏云录像开关

    /**
     * Callers are matched on the string value, not the constant name, and some values are shorter
     * than their names; for example TAG_NVR_UPGRADE is "tag_update" and TAG_NVR_CHANNEL_SETTING is
     * "tag_channel".
     */
    public static final String TAG_NVR_UPGRADE = "tag_update";//NVR 升级开关
    public static final String TAG_NVR_PUSH_SETTING = "tag_push";//NVR推送设置
    public static final String TAG_NVR_CHANNEL_SETTING = "tag_channel";//NVR 通道设置
    public static final String TAG_ONE_KEY_ALARM_NVR = "tag_one_key_alarm_nvr";//一键报警 NVR
    public static final String TAG_LIGHT_WARNING_NVR = "tag_light_warning_nvr";//声光报警 NVR

    public static final String TAG_OBS_Push = "tag_obs_push";
    /**
     * Starts as an empty string rather than null and is overwritten from the intent at the top of
     * setUpView. getAndroid16ContentBackground compares it, so it must be assigned before that
     * method is first called.
     */
    String tag = "";
    /**
     * Device at the intent's position in FList. Many branches check it for null before reading its
     * channel count, and the single- or multi-channel title choices depend on it.
     */
    DeviceInfo info;

    /**
     * Each page keeps its fragment in a field so that the anonymous listeners created in setUpView
     * can still reach it after that method returns. A single run of setUpView creates at most one
     * of these fragments.
     */
    private FragmentAbout aboutFragment;
    private ShareManagementFragment shareHostFragment;
    private DeviceNetworkFragment netFragment;
    private DeviceUnbindingFragment unbindingFragment;
    private ICCIDFragment iccidFragment;
    private OutlookFragment outlookFragment;
    private EmailUnboundFragment unboundFragment;
    private AutomaticMaintenanceFragment upholdFragment;
    private HumanographicDetectionFragment humanographicDetectionFragment;
    private DevicePTZSpeedFragment ptzFragment;
    private DevicePTZSpeedCGIFragment ptzCgiFragment;
    private DeviceInfoFragment infoFragment;
    private FragmentUser userFragment;
    private DeviceAudioFragment audioFragment;
    private DeviceSetRecordFragment recordFragment;
    private DeviceSetMoreChannelRecordFragment moreChannelRecordFragment;
    private DeviceTimeCGIFragment timeFrag;
    private AIOTDeviceTimeCGIFragment aiotTimeFrag;
    private FragmentLang langFragment;
    private FragmentCall callFragment;
    private UserSecurityFragment userPwdFragment;
    private DeviceSecurityFragment securityFragment;
    private DeviceSecurityFragmentNew securityFragmentNew;
    private DeviceSnapFragment captureFragment;
    private DeviceFaceFragment faceFragment;
    private DeviceOSDFragment osdFragment;
    private DeviceFTPFragment ftpFragment;
    private DeviceDiskFragment diskFragment;
    private DeviceDiskHVRFragment diskHVRFragment;
    private DeviceAlarmMoveFragment moveFragment;
    private DeviceAlarmMoveFragment2 moveFragment2;
    private DeviceAlarmAudioFragment alarmAudioFragment;
    private DeviceAlarmAudioFragmentNVR alarmAudioFragmentNVR;
    private DeviceAlarmGrapthFragment graphFragment;
    private DeviceExceptionFragment exceptionFragment;
    private DeviceEmailFragment emailFragment;
    private DeviceFaceMaskFragment faceMaskFragment;
    private DeviceFaceTemperatureFragment faceTempFragment;
    private DeviceStreamFragment streamFragment;
    private DeviceSystemFragment systemFragment;
    private DeviceObsRecordFragment obsRecordFragment;
    private LinkageSettingFragment linkageSettingFragment;
    /**
     * Can hold RegionalProtectionFragment or either of its subclasses used below,
     * BaseRegionalProtectionMultichannelFragment or BaseRegionalProtectionFragmentAIOT, depending
     * on the branch.
     */
    private RegionalProtectionFragment regionalProtectionFragment;
    /**
     * Declared as DeviceIRCutFragment so that it can also hold DeviceIRCutMultiChannelFragment.
     * The multi-channel paths cast it back to that type to call setCurChannel and
     * onChannelClicked.
     */
    private DeviceIRCutFragment irCutFragment;
    private DeviceMirrorFragment mirrorFragment;
    private OneKeyAlarmFragmentNVR oneKeyAlarmFragmentNVR;
    private DeviceSDCardFragment sdCardFragment;
    private DeviceLocalSetFragment localFragment;
    private ShareFragment shareFragment;
    private FamilyMembersFragment familyFragment;

    private CCTVDeviceInfoFragment cctvInfoFragment;

    private AIOTDeviceInfoFragment aiotInfoFragment;

    /**
     * Quick-tap state for the About title: the number of taps in the current run, and the time in
     * milliseconds of the most recent tap.
     */
    private int aboutTitleTapCount = 0;
    private long lastAboutTitleTapTime = 0L;
    /**
     * Builds the whole page in one pass. It reads the tag, sets up edge-to-edge drawing, finds the
     * top-bar views, loads the device and its channel labels, and then runs two switches on the
     * tag: the first only calls setCanJumpMain, the second creates and commits the fragment. The
     * intent must carry a non-null "tag" extra, because a switch on a null String throws
     * NullPointerException.
     */
    @Override
    public void setUpView() {
        hideCommonTitle();
        tag = getIntent().getStringExtra("tag");
        // This must come after the tag is read, because the content background is white only for
        // the PC client tag.
        applyAndroid16EdgeToEdge(getAndroid16ContentBackground(), true);
        spSave = findViewById(R.id.sp_right_back);
        tv_right_back = findViewById(R.id.tv_right_back);
        ivBack = findViewById(R.id.iv_left_back);
        tvTitle = findViewById(R.id.tv_top_title);
        ivRight = findViewById(R.id.iv_right_back2);
        iv_back = findViewById(R.id.iv_back);
        // Index into the FList device list. It defaults to 0 when the extra is missing, so a
        // missing extra reads entry 0.
        int position = getIntent().getIntExtra("position", 0);
        info = FList.getInstance().get(position);
        // Example: a device reporting 4 channels gives four labels ending in 1, 2, 3 and 4, and
        // spinner index 0 then stands for channel 1. A channel count of 0 gives an empty list.
        if(info!=null){
            spAdapterList = new ArrayList<>();
            for (int i=1;i<=info.getChannelSize();i++){
                spAdapterList.add(getResources().getString(R.string.dev_ircut_channel_show)+String.valueOf(i));
            }
            // The adapter uses the simple_spinner_item2 row layout over the label list, and
            // spinner branches attach this one shared adapter.
            spAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item2, spAdapterList);
        }

        String did = getIntent().getStringExtra("did");
        fragmentContainer = findViewById(R.id.acti_dev_config_frame);
        // One transaction is opened up front. Each branch adds at most one fragment to it and
        // commits with commitAllowingStateLoss, which does not throw if the activity has already
        // saved its state but can lose the commit if that state is later restored.
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();

        // Calls setCanJumpMain(false) for the tags listed here; any other tag leaves that setting
        // as it was. TAG_PTZ has its own case but does the same thing as the grouped tags.
        switch (tag){
            case TAG_PTZ://ptz速度
                setCanJumpMain(false);
                break;
            case TAG_USRE_PWD://密码_通用
            case TAG_SHARE_HOST://分享_通用_纯手机
            case TAG_LANG://语言_通用_纯手机
            case TAG_USER://更多设置_通用_纯手机
            case TAG_ABOUT://更多设置_通用_纯手机
            case TAG_PC_CLIENT://更多设置_通用_纯手机
            case TAG_LOCAL://更多设置_通用_纯手机
            case TAG_UNBINDING://更多设置_通用_纯手机
            case TAG_SHARE://更多设置_通用_纯手机
            case TAG_ICCID://更多设置_通用
                setCanJumpMain(false);
                break;
        }
        // Builds the page for the tag. A tag that matches no case leaves the container empty, but
        // the back arrow is still wired below.
        switch (tag) {
            case TAG_INFO:// 设备控制_设备信息_ipc
                tvTitle.setText(getString(R.string.dev_info));
                infoFragment = new DeviceInfoFragment();
                // Calls setIpc(false) only when the ipc extra is false or missing; a true value
                // leaves the fragment's own default untouched.
                boolean isipc = getIntent().getBooleanExtra("ipc", false);
                if(!isipc){
                    infoFragment.setIpc(false);
                }
                infoFragment.setPosition(position);
                tr.add(R.id.acti_dev_config_frame,infoFragment);
                tr.commitAllowingStateLoss();
                // The copy button that setRightClick installs calls this fragment's callback when
                // tapped.
                clickListener = infoFragment;
                //复制
                setRightClick();
                break;
            case TAG_USER://更多设置_账户安全_纯手机
                // This String overload of setTitle also switches the bar to the white style.
                // Device pages use tvTitle.setText instead and keep the default bar.
                setTitle(getString(R.string.account_and_safe));
                userFragment = new FragmentUser();
                tr.add(R.id.acti_dev_config_frame,userFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_AUDIO://设备控制_声音_ipc
                tvTitle.setText(getString(R.string.dev_set_audio));
                audioFragment = new DeviceAudioFragment();
                audioFragment.setPosition(position);
                // The isShakingHead extra is passed through as a string, and the fragment
                // interprets it.
                audioFragment.setShakingHead(getIntent().getStringExtra("isShakingHead"));
                // A channel extra of 0 or more narrows the page to one channel. The title becomes
                // the channel_CH text plus the one-based number, and the fragment gets that same
                // number. Example: extra 2 gives title suffix 3 and setCurChannel(3).
                if(hasIntentChannel()){
                    int channel = getIntentChannel()+1;
                    tvTitle.setText(getString(R.string.channel_CH)+channel);
                    audioFragment.setCurChannel(channel);
                }
                tr.add(R.id.acti_dev_config_frame,audioFragment);
                tr.commitAllowingStateLoss();
                // The audio page hides the save button, and this branch stores its fragment in
                // neither listener field.
                findViewById(R.id.iv_right_back).setVisibility(View.GONE);
                break;
            case TAG_LANG://更多设置_语言_纯手机
                setTitle(getString(R.string.more_language));
                langFragment = new FragmentLang();
                tr.add(R.id.acti_dev_config_frame,langFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_RECORD://设备控制_录像_通用
                tvTitle.setText(getString(R.string.dev_record_set));
                // More than one channel selects the multi-channel plan page, which the spinner
                // drives. A null info or a single channel falls through to the simpler page with a
                // visible save button.
                if(info!=null&&info.getChannelSize()>1){
                    moreChannelRecordFragment = new DeviceSetMoreChannelRecordFragment();
                    moreChannelRecordFragment.setPosition(position);
                    // The peopleDetect extra is passed through as a string on both record paths.
                    moreChannelRecordFragment.setPeopleDetect(getIntent().getStringExtra("peopleDetect"));//人形检测
                    tr.add(R.id.acti_dev_config_frame,moreChannelRecordFragment);
                    tr.commitAllowingStateLoss();
                    // On this page the spinner, not the save button, drives the fragment: each
                    // selection forwards its zero-based index to clickListener2.
                    clickListener2 = moreChannelRecordFragment;
                    ImageView right = findViewById(R.id.iv_right_back);
                    // The save button gets an icon and a listener but stays GONE, so it is not
                    // shown unless setSaveBtnVisible is called.
                    right.setVisibility(View.GONE);
                    right.setBackgroundResource(R.drawable.iv_save);
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.callback();
                        }
                    });
                    // Replaces the dev_record_set title set above for the multi-channel case.
                    tvTitle.setText(getString(R.string.recordingPlan));
                    spSave.setVisibility(View.VISIBLE);
                    tv_right_back.setVisibility(View.VISIBLE);
                    spSave.setAdapter(spAdapter);
                    // A Spinner reports its initial selection once it is laid out, so callback(0)
                    // reaches the fragment without any tap. The text beside the spinner is filled
                    // from spAdapterList at that same index.
                    spSave.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            tv_right_back.setText(spAdapterList.get(position));
                            clickListener2.callback(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }else {
                    recordFragment = new DeviceSetRecordFragment();
                    recordFragment.setPosition(position);
                    recordFragment.setPeopleDetect(getIntent().getStringExtra("peopleDetect"));
                    tr.add(R.id.acti_dev_config_frame,recordFragment);
                    tr.commitAllowingStateLoss();
                    // On the single-channel path the save button starts visible and calls this
                    // fragment through clickListener.
                    clickListener = recordFragment;
                    View v = findViewById(R.id.iv_right_back);
                    v.setVisibility(View.VISIBLE);
                    v.setBackgroundResource(R.drawable.iv_save);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.callback();
                        }
                    });
                }
                break;
            case TAG_TIME://设备控制_时区_ipc
                // One channel gives the dev_set_time title. Several channels, or a null info, give
                // dateAndTime.
                DeviceInfo info1 = info;
                if(info1!=null&&info1.getChannelSize()==1){
                    tvTitle.setText(getString(R.string.dev_set_time));
                }else{
                    tvTitle.setText(getString(R.string.dateAndTime));
                }
                timeFrag = new DeviceTimeCGIFragment();
                timeFrag.setPosition(position);
                tr.add(R.id.acti_dev_config_frame,timeFrag);
                tr.commitAllowingStateLoss();
                // Pattern used by many branches: store the fragment in clickListener, then give
                // iv_right_back the save icon and a listener that calls clickListener.callback().
                // Visibility is chosen per page, and pages that start with it GONE depend on
                // setSaveBtnVisible to reveal it.
                clickListener = timeFrag;
                // This local v is the switch block's variable; the record branch's v and the
                // listener parameters named v are in narrower scopes.
                ImageView v = findViewById(R.id.iv_right_back);
                v.setVisibility(View.GONE);
                v.setBackgroundResource(R.drawable.iv_save);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            // The reboot and default-configuration pages share DeviceSystemFragment and differ in
            // the flag passed to setTag: false here, true for TAG_SYSTEM.
            case TAG_REBOOT://设备控制_重启
                DeviceInfo systenInfo = info;
                // The title differs only for multi-channel devices; a single channel shows
                // system_set on both pages.
                if(systenInfo!=null&&systenInfo.getChannelSize()==1){
                    tvTitle.setText(getString(R.string.system_set));
                }else{
                    tvTitle.setText(getString(R.string.reboot));
                }
                systemFragment = new DeviceSystemFragment();
                systemFragment.setPosition(position);
                systemFragment.setTag(false);
                tr.add(R.id.acti_dev_config_frame,systemFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_SYSTEM://设备控制_默认配置_ipc
                DeviceInfo systemInfo = info;
                if(systemInfo!=null&&systemInfo.getChannelSize()==1){
                    tvTitle.setText(getString(R.string.system_set));
                }else{
                    tvTitle.setText(getString(R.string.defaultConfiguration));
                }
                systemFragment = new DeviceSystemFragment();
                systemFragment.setPosition(position);
                systemFragment.setTag(true);
                tr.add(R.id.acti_dev_config_frame,systemFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_CALL://设备控制_设备通话_ipc
                tvTitle.setText(getString(R.string.str112));
                callFragment = new FragmentCall();
                callFragment.setPosition(position);
                tr.add(R.id.acti_dev_config_frame,callFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_ABOUT://更多设置_关于_纯手机
                // The title joins the about text and the app name with a space.
                setTitle(getString(R.string.about) + " " + getString(R.string.app_name));
                aboutFragment = new FragmentAbout();
                tr.add(R.id.acti_dev_config_frame,aboutFragment);
                tr.commitAllowingStateLoss();
                // 连续快速点击标题5次显示UUID
                tvTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long now = System.currentTimeMillis();
                        // Gaps are measured from the previous tap, not from the first, so a long
                        // but steady run of taps can still reach five.
                        if (now - lastAboutTitleTapTime > 1000L) {
                            aboutTitleTapCount = 0;
                        }
                        lastAboutTitleTapTime = now;
                        aboutTitleTapCount++;
                        if (aboutTitleTapCount >= 5) {
                            aboutTitleTapCount = 0;
                            showUuidDialog();
                        }
                    }
                });
                break;
            case TAG_SECURITY://修改密码
                tvTitle.setText(getString(R.string.modify_pwd));
                // A true AIOTConfigV1 extra selects DeviceSecurityFragmentNew with the str113
                // title. Otherwise the page uses DeviceSecurityFragment with the modify_pwd title.
                boolean isAIOTCOnfirm = getIntent().getBooleanExtra("AIOTConfigV1",false);
                if(!isAIOTCOnfirm){
                    securityFragment = new DeviceSecurityFragment();
                    securityFragment.setPosition(position);
                    tr.add(R.id.acti_dev_config_frame,securityFragment);
                    tr.commitAllowingStateLoss();
                    // The save button is set up but stays hidden on both security paths.
                    View right = findViewById(R.id.iv_right_back);
                    right.setVisibility(View.GONE);
                    right.setBackgroundResource(R.drawable.iv_save);
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.callback();
                        }
                    });
                }else {
                    tvTitle.setText(getString(R.string.str113));
                    securityFragmentNew = new DeviceSecurityFragmentNew();
                    securityFragmentNew.setPosition(position);
                    tr.add(R.id.acti_dev_config_frame,securityFragmentNew);
                    tr.commitAllowingStateLoss();
                    View right = findViewById(R.id.iv_right_back);
                    right.setVisibility(View.GONE);
                    right.setBackgroundResource(R.drawable.iv_save);
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.callback();
                        }
                    });
                }

                break;
            // Braces scope f to this case. This variant passes no position or device, unlike
            // TAG_HD, which configures the same fragment class.
            case TAG_HUMAN_DETECTION: {    //人体检测
                tvTitle.setText(getString(R.string.dev_motion_people));
                HumanographicDetectionFragment f = new HumanographicDetectionFragment();
                tr.add(R.id.acti_dev_config_frame, f);
                tr.commitAllowingStateLoss();
                break;
            }
            case TAG_PTZ_CGI://设备控制_ptz速度_cctv
                tvTitle.setText(getString(R.string.dev_ptz_speed));
                ptzCgiFragment = new DevicePTZSpeedCGIFragment();
                // The CGI PTZ page takes the device index through setDevPosition rather than
                // setPosition.
                ptzCgiFragment.setDevPosition(position);
                tr.add(R.id.acti_dev_config_frame,ptzCgiFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_PTZ: {//ptz速度
                tvTitle.setText(getString(R.string.dev_ptz_speed));
                // TAG_PTZ builds its fragment with no device position.
                ptzFragment = new DevicePTZSpeedFragment();
                tr.add(R.id.acti_dev_config_frame, ptzFragment);
                tr.commitAllowingStateLoss();
                break;
            }
            case TAG_CAPTURE://设备控制_图像设置_通用
                tvTitle.setText(getString(R.string.dev_confg_capture));
                captureFragment = new DeviceSnapFragment();
                captureFragment.setPosition(position);
                tr.add(R.id.acti_dev_config_frame,captureFragment);
                tr.commitAllowingStateLoss();
                // The image settings page hides the save button and stores its fragment in neither
                // listener field.
                findViewById(R.id.iv_right_back).setVisibility(View.GONE);
                break;
            case TAG_LOCAL://更多_本地配置_纯手机
                setTitle(getString(R.string.local_config));
                localFragment = new DeviceLocalSetFragment();
                tr.add(R.id.acti_dev_config_frame,localFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_FACE:
                tvTitle.setText(getString(R.string.dev_face_detection));
                faceFragment = new DeviceFaceFragment();
                faceFragment.setPosition(position);
                tr.add(R.id.acti_dev_config_frame,faceFragment);
                tr.commitAllowingStateLoss();
                // The face detection page shows the save button from the start.
                clickListener = faceFragment;
                View face = findViewById(R.id.iv_right_back);
                face.setVisibility(View.VISIBLE);
                face.setBackgroundResource(R.drawable.iv_save);
                face.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_OSD:
                // The title starts as the name extra and is replaced by the channel label when a
                // channel extra is present.
                String name = getIntent().getStringExtra("name");
                tvTitle.setText(name);
                osdFragment = new DeviceOSDFragment();
                osdFragment.setPosition(position);
                if(hasIntentChannel()){
                    int channel = getIntentChannel()+1;
                    tvTitle.setText(getString(R.string.channel_CH)+channel);
                    osdFragment.setCurChannel(channel);
                }
                tr.add(R.id.acti_dev_config_frame,osdFragment);
                tr.commitAllowingStateLoss();
                clickListener2 = osdFragment;
                // Declared at switch-block scope, so later cases reuse this ImageView variable by
                // assignment instead of declaring a new one.
                ImageView right = findViewById(R.id.iv_right_back);
                right.setVisibility(View.GONE);
                right.setBackgroundResource(R.drawable.iv_save);
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_FTP:
                tvTitle.setText(getString(R.string.dev_ftp_set));
                ftpFragment = new DeviceFTPFragment();
                ftpFragment.setPosition(position);
                tr.add(R.id.acti_dev_config_frame,ftpFragment);
                tr.commitAllowingStateLoss();
                clickListener = ftpFragment;
                right = findViewById(R.id.iv_right_back);
                right.setVisibility(View.GONE);
                right.setBackgroundResource(R.drawable.iv_save);
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_DISK_HVR:
                // The HVR disk page and the memory card page differ only in title and fragment
                // class.
                tvTitle.setText(getString(R.string.diskInfo));
                diskHVRFragment = new DeviceDiskHVRFragment();
                diskHVRFragment.setPosition(position);
                tr.add(R.id.acti_dev_config_frame,diskHVRFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_DISK:
                tvTitle.setText(getString(R.string.memory_card_set));
                diskFragment = new DeviceDiskFragment();
                diskFragment.setPosition(position);
                tr.add(R.id.acti_dev_config_frame,diskFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_NET:
                DeviceInfo infor = info;
                // One channel gives the dev_network_set title; several channels, or a null info,
                // give networkBasicSetting.
                if(infor!=null&&infor.getChannelSize()==1){
                    tvTitle.setText(getString(R.string.dev_network_set));
                }else {
                    tvTitle.setText(getString(R.string.networkBasicSetting));
                }
                netFragment = new DeviceNetworkFragment();
                netFragment.setPosition(position);
                tr.add(R.id.acti_dev_config_frame, netFragment);
                tr.commitAllowingStateLoss();
                clickListener = netFragment;
                right = findViewById(R.id.iv_right_back);
                right.setVisibility(View.GONE);
                right.setBackgroundResource(R.drawable.iv_save);
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_MOVE:
                tvTitle.setText(getString(R.string.dev_alarm_set));
                // This branch needs a device at the intent's position, because it reads the
                // channel count directly.
                DeviceInfo info2 = FList.getInstance().get(position);
                // More than one channel selects the multi-channel motion page, which the spinner
                // switches through clickListener2. One channel selects DeviceAlarmMoveFragment2,
                // which finds its device by the did extra instead of by position.
                if(info2.getChannelSize()>1){
                    moveFragment = new DeviceAlarmMoveFragment();
                    moveFragment.setPosition(position);
                    moveFragment.setDev(FList.getInstance().get(position));
                    tr.add(R.id.acti_dev_config_frame, moveFragment);
                    tr.commitAllowingStateLoss();
                    clickListener2 = moveFragment;
                    right = findViewById(R.id.iv_right_back);
                    right.setVisibility(View.GONE);
                    right.setBackgroundResource(R.drawable.iv_save);
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.callback();
                        }
                    });
                    // This tests info, which holds the same FList entry as info2, so the spinner
                    // appears whenever this path runs with a non-null info.
                    if(info!=null&&info.getChannelSize()>1){
                        spSave.setVisibility(View.VISIBLE);
                        tv_right_back.setVisibility(View.VISIBLE);
                        spSave.setAdapter(spAdapter);
                        spSave.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                tv_right_back.setText(spAdapterList.get(position));
                                clickListener2.callback(position);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }

                }else{
                    moveFragment2 = new DeviceAlarmMoveFragment2();

                    moveFragment2.setPosition(position);
                    // getDeviceInfoById receives the did extra as read from the intent, so its
                    // result depends on the caller passing the matching did.
                    moveFragment2.setDev(FList.getInstance().getDeviceInfoById(getIntent().getStringExtra("did")));
                    tr.add(R.id.acti_dev_config_frame, moveFragment2);
                    tr.commitAllowingStateLoss();
                    clickListener = moveFragment2;
                    right = findViewById(R.id.iv_right_back);
                    right.setVisibility(View.GONE);
                    right.setBackgroundResource(R.drawable.iv_save);
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.callback();
                        }
                    });
                }
                break;
            case TAG_CCTV_INFO:
                tvTitle.setText(getString(R.string.dev_info));
                cctvInfoFragment = new CCTVDeviceInfoFragment();
                // Handles ipc the same way as TAG_INFO, and also calls setVisitorSetting(true).
                // The copy button calls this fragment.
                boolean isipcCCTV = getIntent().getBooleanExtra("ipc", false);
                if(!isipcCCTV){
                    cctvInfoFragment.setIpc(false);
                }
                cctvInfoFragment.setVisitorSetting(true);
                cctvInfoFragment.setPosition(position);
                tr.add(R.id.acti_dev_config_frame,cctvInfoFragment);
                tr.commitAllowingStateLoss();
                clickListener = cctvInfoFragment;
                //复制
               setRightClick();
                break;
            case TAG_SDCARD:
                tvTitle.setText(getString(R.string.memory_card_set));
                sdCardFragment = new DeviceSDCardFragment();
                sdCardFragment.setPosition(position);
                tr.add(R.id.acti_dev_config_frame,sdCardFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_MOVE_AIOT:
                // Only an IPC device gets a fragment and the push_alarm title. For any other
                // device the field stays null and nothing is added, leaving an empty page with no
                // title.
                DeviceInfo info3 = info;
                if (info3 != null) {
                    if(DeviceUtils.isIPC(info3)){
                        tvTitle.setText(getString(R.string.push_alarm));
                        regionalProtectionFragment = new BaseRegionalProtectionFragmentAIOT();
                    }
                    if (regionalProtectionFragment != null) {
                        tr.add(R.id.acti_dev_config_frame, regionalProtectionFragment);
                        tr.commitAllowingStateLoss();
                    }
                }
                break;
            case TAG_AIOT_INFO:
                // Forwards to AIOTDeviceInfoActivity with the same did and position and then
                // finishes, so this activity adds no fragment. As in TAG_INFO, the ipc flag is
                // only forwarded when it is false.
                Intent intent = new Intent(DeviceConfigActivity.this, AIOTDeviceInfoActivity.class);
                boolean isipcAIOT = getIntent().getBooleanExtra("ipc", false);
                if(!isipcAIOT){
                    intent.putExtra("ipc", false);
                }
                intent.putExtra("did",did);
                intent.putExtra("position",position);
                startActivity(intent);
                finish();
                break;
            case TAG_AIOT_TIME:
                DeviceInfo info4 = info;
                // One or two channels give the dev_set_time title; three or more, or a null info,
                // give dateAndTime.
                if(info4!=null&&(info4.getChannelSize()==1||info4.getChannelSize()==2)){
                    tvTitle.setText(getString(R.string.dev_set_time));
                }else{
                    tvTitle.setText(getString(R.string.dateAndTime));
                }
                aiotTimeFrag = new AIOTDeviceTimeCGIFragment();
                aiotTimeFrag.setPosition(position);
                tr.add(R.id.acti_dev_config_frame,aiotTimeFrag);
                tr.commitAllowingStateLoss();
                clickListener = aiotTimeFrag;
                right = findViewById(R.id.iv_right_back);
                right.setVisibility(View.GONE);
                right.setBackgroundResource(R.drawable.iv_save);
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_FAMILY:
                tvTitle.setText(getString(R.string.family_member));
                familyFragment = new FamilyMembersFragment();
                // The family and share pages both take the device position and use no top-bar
                // action.
                familyFragment.setPosition(position);
                tr.add(R.id.acti_dev_config_frame,familyFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_SHARE://更多设置_分享管理_纯手机
                tvTitle.setText(getString(R.string.share_management));
                shareFragment = new ShareFragment();
                shareFragment.setPosition(position);
                tr.add(R.id.acti_dev_config_frame,shareFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_IRCUT:
                tvTitle.setText(getString(R.string.config_ircut_night_model));
                // Nothing is added when info is null. An IPC device gets the single page, whose
                // hidden save button calls it directly. Any other device gets the multi-channel
                // variant, either fixed to the channel from the extra or switched by the spinner.
                DeviceInfo infors= info;
                if (infors != null) {
                    if (DeviceUtils.isIPC(infors)) {
                        irCutFragment = new DeviceIRCutFragment();
                        right = findViewById(R.id.iv_right_back);
                        right.setVisibility(View.GONE);
                        right.setBackgroundResource(R.drawable.iv_save);
                        right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This calls irCutFragment directly rather than going through
                                // clickListener.
                                irCutFragment.callback();
                            }
                        });
                    } else {
                        if(hasIntentChannel()){
                            int channel = getIntentChannel()+1;
                            // The one-based channel value goes to the multi-channel fragment's own
                            // setCurChannel through a cast, and the title shows the same number.
                            irCutFragment = new DeviceIRCutMultiChannelFragment();
                            ((DeviceIRCutMultiChannelFragment)irCutFragment).setCurChannel(channel);
                            tvTitle.setText(getString(R.string.channel_CH)+channel);
                        }else {
                            irCutFragment = new DeviceIRCutMultiChannelFragment();
                            spSave.setVisibility(View.VISIBLE);
                            tv_right_back.setVisibility(View.VISIBLE);
                            spSave.setAdapter(spAdapter);
                            // Each selection hands the zero-based index straight to
                            // onChannelClicked. This path wires no save button.
                            spSave.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    tv_right_back.setText(spAdapterList.get(position));
                                    ((DeviceIRCutMultiChannelFragment)irCutFragment).onChannelClicked(position);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                    }
                    // The position is set after the type choice so that both variants receive it.
                    irCutFragment.setPosition(position);
                    tr.add(R.id.acti_dev_config_frame, irCutFragment);
                    tr.commitAllowingStateLoss();
                }
                break;
            case TAG_PC_CLIENT:
                setTitle(getString(R.string.my_client));
                // Kept as a local because no listener refers to it later. This tag is also the one
                // that makes getAndroid16ContentBackground choose white.
                PcClientFragment pcClientFragment = new PcClientFragment();
                tr.add(R.id.acti_dev_config_frame,pcClientFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_FACE_MASK://口罩
                tvTitle.setText(getString(R.string.dev_masks_detection));
                faceMaskFragment = new DeviceFaceMaskFragment();
                faceMaskFragment.setPosition(position);
                tr.add(R.id.acti_dev_config_frame,faceMaskFragment);
                tr.commitAllowingStateLoss();
                clickListener = faceMaskFragment;
                right = findViewById(R.id.iv_right_back);
                // The mask, maintenance and temperature pages show the save button from the start.
                right.setVisibility(View.VISIBLE);
                right.setBackgroundResource(R.drawable.iv_save);
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_UPHOLD://设备控制_自动维护_ipc
                tvTitle.setText(getResources().getString(R.string.autoMaintenance));
                upholdFragment = new AutomaticMaintenanceFragment();
                upholdFragment.setPosition(position);
                tr.add(R.id.acti_dev_config_frame,upholdFragment);
                tr.commitAllowingStateLoss();
                clickListener = upholdFragment;
                right = findViewById(R.id.iv_right_back);
                right.setVisibility(View.VISIBLE);
                right.setBackgroundResource(R.drawable.iv_save);
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_EXCEPTION:
                tvTitle.setText(getString(R.string.exceptionSetting));
                exceptionFragment = new DeviceExceptionFragment();
                exceptionFragment.setPosition(position);
                tr.add(R.id.acti_dev_config_frame,exceptionFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_EMAIL_UNBOUND://设备未绑定邮箱时的邮箱设置
                DeviceInfo emailDevice = info;
                // One channel gives the alarm_mailbox title; otherwise emailSetting.
                if(emailDevice!=null&&emailDevice.getChannelSize()==1){
                    tvTitle.setText(getString(R.string.alarm_mailbox));
                }
                else {
                    tvTitle.setText(getString(R.string.emailSetting));
                }
                unboundFragment = new EmailUnboundFragment();
                unboundFragment.setPosition(position);
                // The current mail settings arrive as a serialized EMAIL under the mEmail extra.
                // getSerializableExtra returns null if the caller left that extra out.
                EMAIL email = (EMAIL)getIntent().getSerializableExtra("mEmail");
                unboundFragment.setEmail(email);
                tr.add(R.id.acti_dev_config_frame,unboundFragment);
                tr.commitAllowingStateLoss();
                clickListener = unboundFragment;
                right = findViewById(R.id.iv_right_back);
                right.setVisibility(View.GONE);
                right.setBackgroundResource(R.drawable.iv_save);
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_BIND_EMAIL:
                DeviceInfo info7 = info;
                if(info7!=null&&info7.getChannelSize()==1){
                    tvTitle.setText(getString(R.string.bind_email));
                }else{
                    tvTitle.setText(getString(R.string.emailSetting));
                }
                emailFragment = new DeviceEmailFragment();
                emailFragment.setPosition(position);
                // The save button starts visible and is hidden when type is "other", which also
                // calls setIsBindEmail(false). Any other type, including none, calls
                // setIsBindEmail(true).
                View right2 = findViewById(R.id.iv_right_back);
                right2.setVisibility(View.VISIBLE);
                if("other".equals(getIntent().getStringExtra("type"))){
                    right2.setVisibility(View.GONE);
                    emailFragment.setIsBindEmail(false);
                }else {
                    emailFragment.setIsBindEmail(true);
                }
                // The raw type extra is passed through as well, so the fragment sees the same
                // value that chose the mode.
                emailFragment.setType(getIntent().getStringExtra("type"));
                tr.add(R.id.acti_dev_config_frame,emailFragment);
                tr.commitAllowingStateLoss();
                clickListener = emailFragment;
                right2.setBackgroundResource(R.drawable.iv_save);
                right2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_UNBINDING:
                setTitle(getString(R.string.share_equipment_untied));
                unbindingFragment = new DeviceUnbindingFragment();
                tr.add(R.id.acti_dev_config_frame,unbindingFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_EMAIL:
                // isShakingHead is compared with the exact string "true". Either that value or a
                // true isEmailV2 flag selects OutlookFragment. Example: isEmailV2 false with
                // isShakingHead "false" or missing keeps DeviceEmailFragment.
                String isShakingHead = getIntent().getStringExtra("isShakingHead");
                boolean isEmailV2 = getIntent().getBooleanExtra("isEmailV2", false);
                if (!isEmailV2&& !"true".equals(isShakingHead)) {
                    DeviceInfo info5 = info;
                    if(info5!=null&&info5.getChannelSize()==1){
                        tvTitle.setText(getString(R.string.alarm_mailbox));
                    }else{
                        tvTitle.setText(getString(R.string.emailSetting));
                    }
                    emailFragment = new DeviceEmailFragment();
                    emailFragment.setPosition(position);
                    tr.add(R.id.acti_dev_config_frame,emailFragment);
                    tr.commitAllowingStateLoss();
                    clickListener = emailFragment;
                    View right1 = findViewById(R.id.iv_right_back);
                    right1.setVisibility(View.GONE);
                    right1.setBackgroundResource(R.drawable.iv_save);
                    right1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.callback();
                        }
                    });
                }else {
                    DeviceInfo info6 = info;
                    if(info6!=null&&info6.getChannelSize()==1){
                        // On a single-channel device, a non-empty title extra overrides the
                        // alarm_mailbox default. Multi-channel devices always get emailSetting.
                        String nam = getIntent().getStringExtra("title");
                        if(!TextUtils.isEmpty(nam)){
                            tvTitle.setText(nam);
                        }else {
                            tvTitle.setText(getString(R.string.alarm_mailbox));
                        }
                    }else{
                        tvTitle.setText(getString(R.string.emailSetting));
                    }
                    outlookFragment = new OutlookFragment();
                    outlookFragment.setPosition(position);
                    tr.add(R.id.acti_dev_config_frame, outlookFragment);
                    tr.commitAllowingStateLoss();
                    clickListener = outlookFragment;
                    View right1 = findViewById(R.id.iv_right_back);
                    right1.setVisibility(View.GONE);
                    right1.setBackgroundResource(R.drawable.iv_save);
                    right1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.callback();
                        }
                    });
                }
                break;
            case TAG_FACE_DETECTION://人脸识别_通用
                tvTitle.setText(getString(R.string.push_face));
                // Kept as a local; the face detection page gets no position and no top-bar action.
                FaceDetectionFragment faceDetectionFragment = new FaceDetectionFragment();
                tr.add(R.id.acti_dev_config_frame,faceDetectionFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_LINKAGE_SETTING://联动设置
                tvTitle.setText(getString(R.string.linkage_configuration));
                // The field is assigned before the spinner listener is attached, and the listener
                // reads it when a selection arrives. setSelection(0) makes the first channel the
                // starting pick.
                linkageSettingFragment = new LinkageSettingFragment();
                tv_right_back.setVisibility(View.VISIBLE);
                spSave.setVisibility(View.VISIBLE);
                spSave.setAdapter(spAdapter);
                spSave.setSelection(0);
                spSave.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        tv_right_back.setText(spAdapterList.get(position));
                        linkageSettingFragment.onChannelClicked(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                tr.add(R.id.acti_dev_config_frame,linkageSettingFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_ALARM_AUDIO://声音报警_ipc
                tvTitle.setText(getString(R.string.dev_audio_alarm));
                alarmAudioFragment = new DeviceAlarmAudioFragment();
                alarmAudioFragment.setPosition(position);
                alarmAudioFragment.setShakingHead(getIntent().getStringExtra("isShakingHead"));
                tr.add(R.id.acti_dev_config_frame,alarmAudioFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_ALARM_AUDIO_NVR://智能事件_语音报警_NVR
                tvTitle.setText(getString(R.string.audio_alarm_setting));
                alarmAudioFragmentNVR = new DeviceAlarmAudioFragmentNVR();
                // This page receives the intent's position value as its current channel and takes
                // its device by did.
                alarmAudioFragmentNVR.setCurChannel(position);
                alarmAudioFragmentNVR.setDid(did);
                tr.add(R.id.acti_dev_config_frame,alarmAudioFragmentNVR);
                tr.commitAllowingStateLoss();
                break;
            case TAG_GRAPH://报警抓拍
                tvTitle.setText(getString(R.string.alarm_snapshot));
                // Alarm snapshot settings arrive serialized under the "grapth" key and are handed
                // to the fragment before it is added.
                GRAPTH grapth = (GRAPTH)getIntent().getSerializableExtra("grapth");
                graphFragment = new DeviceAlarmGrapthFragment();
                graphFragment.setPosition(position);
                graphFragment.setGrapth(grapth);
                tr.add(R.id.acti_dev_config_frame,graphFragment);
                tr.commitAllowingStateLoss();
                clickListener = graphFragment;
                right = findViewById(R.id.iv_right_back);
                right.setVisibility(View.GONE);
                right.setBackgroundResource(R.drawable.iv_save);
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_FACE_TEMPERATURE:
                tvTitle.setText(getString(R.string.dev_temperature));
                faceTempFragment = new DeviceFaceTemperatureFragment();
                faceTempFragment.setPosition(position);
                tr.add(R.id.acti_dev_config_frame,faceTempFragment);
                tr.commitAllowingStateLoss();
                clickListener = faceTempFragment;
                right = findViewById(R.id.iv_right_back);
                right.setVisibility(View.VISIBLE);
                right.setBackgroundResource(R.drawable.iv_save);
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_STREAM: //设备控制_编码设置_ipc
                // A channel extra fixes the page to that channel. Otherwise a multi-channel device
                // shows the spinner with the codeSetting title, and a single-channel or missing
                // device takes its title from the name extra.
                streamFragment = new DeviceStreamFragment();
                streamFragment.setPosition(position);
                if(hasIntentChannel()){
                    int channel = getIntentChannel()+1;
                    tvTitle.setText(getString(R.string.channel_CH)+channel);
                    streamFragment.setCurChannel(channel);
                }else {
                    // Reuses the infor variable declared in the TAG_NET case, since cases share
                    // one scope.
                    infor = info;
                    if(infor!=null&&infor.getChannelSize()>1){
                        tvTitle.setText(getString(R.string.codeSetting));
                        spSave.setVisibility(View.VISIBLE);
                        tv_right_back.setVisibility(View.VISIBLE);
                        spSave.setAdapter(spAdapter);
                        spSave.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                tv_right_back.setText(spAdapterList.get(position));
                                clickListener2.callback(position);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }else {
                        String nam = getIntent().getStringExtra("name");
                        tvTitle.setText(nam);
                    }
                }
                tr.add(R.id.acti_dev_config_frame,streamFragment);
                tr.commitAllowingStateLoss();
                clickListener2 = streamFragment;
                right = findViewById(R.id.iv_right_back);
                // The stream page keeps the save button hidden and registers its fragment only as
                // clickListener2.
                right.setVisibility(View.GONE);
                break;
            case TAG_REGIONAL_PROTECTION://设备控制_区域防护_ipc
                infor = info;
                if (infor != null) {
                    // One channel uses RegionalProtectionFragment itself; more channels use the
                    // multichannel subclass. Nothing is added when info is null.
                    if(infor.getChannelSize()==1){
                        tvTitle.setText(getString(R.string.zone_arming));
                        regionalProtectionFragment = new RegionalProtectionFragment();
                    }else {
                        tvTitle.setText(getString(R.string.intelligent_alarm_setting));
                        //多通道
                        regionalProtectionFragment = new BaseRegionalProtectionMultichannelFragment();
                    }
                    tr.add(R.id.acti_dev_config_frame, regionalProtectionFragment);
                    tr.commitAllowingStateLoss();
                }
                break;
            case TAG_MIRROR:
                tvTitle.setText(getString(R.string.dev_set_mirror));
                mirrorFragment = new DeviceMirrorFragment();
                mirrorFragment.setPosition(position);
                // The isShakingHead extra reaches the mirror fragment as a string, the same way as
                // on the audio pages.
                String shakingHead = getIntent().getStringExtra("isShakingHead");
                mirrorFragment.setShakingHead(shakingHead);
                tr.add(R.id.acti_dev_config_frame,mirrorFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_OBS_RECORD:
                tvTitle.setText(getString(R.string.obs_record));
                obsRecordFragment = new DeviceObsRecordFragment();
                // With no did the page has nothing to configure: the activity finishes and returns
                // before the back arrow is wired.
                if(did!=null){
                    obsRecordFragment.setDid(did);
                    tr.add(R.id.acti_dev_config_frame,obsRecordFragment);
                    tr.commitAllowingStateLoss();
                    clickListener = obsRecordFragment;
                    right = findViewById(R.id.iv_right_back);
                    right.setVisibility(View.VISIBLE);
                    right.setBackgroundResource(R.drawable.iv_save);
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.callback();
                        }
                    });
                }else {
                    finish();
                    return;
                }

                break;
            case TAG_ONE_KEY_ALARM_NVR://一键报警 NVR
                tvTitle.setText(getString(R.string.app_one_key_alarm_settings_a));
                oneKeyAlarmFragmentNVR = new OneKeyAlarmFragmentNVR();
                // The one-key alarm page receives both the did and the position.
                oneKeyAlarmFragmentNVR.setDid(did);
                oneKeyAlarmFragmentNVR.setPosition(position);
                tr.add(R.id.acti_dev_config_frame,oneKeyAlarmFragmentNVR);
                tr.commitAllowingStateLoss();
                break;
            case TAG_USRE_PWD://修改密码_通用
                setTitle(getString(R.string.modify_pwd));
                // The account password page is one of the white-bar pages and needs no device
                // position.
                userPwdFragment = new UserSecurityFragment();
                tr.add(R.id.acti_dev_config_frame,userPwdFragment);
                tr.commitAllowingStateLoss();
                clickListener = userPwdFragment;
                right = findViewById(R.id.iv_right_back);
                right.setVisibility(View.GONE);
                right.setBackgroundResource(R.drawable.iv_save);
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_SHARE_HOST://分享管理
                tvTitle.setText(getString(R.string.share_management));
                shareHostFragment = new ShareManagementFragment();
                shareHostFragment.setPosition(position);
                // isAIOT defaults to false when the extra is absent.
                boolean isAIOT = getIntent().getBooleanExtra("isAIOT", false);
                shareHostFragment.setIsAiot(isAIOT);
                tr.add(R.id.acti_dev_config_frame,shareHostFragment);
                tr.commitAllowingStateLoss();
                break;
            case TAG_HD://人形追踪
                tvTitle.setText(getString(R.string.people_track));
                humanographicDetectionFragment = new HumanographicDetectionFragment();
                humanographicDetectionFragment.setPosition(position);
                // This branch configures the fragment with the position, the peopleTrack flag and
                // the device found by did, and registers it for the save button.
                humanographicDetectionFragment.setPeopleTrack(getIntent().getBooleanExtra("peopleTrack", false));
                humanographicDetectionFragment.setDev(FList.getInstance().getDeviceInfoById(getIntent().getStringExtra("did")));
                tr.add(R.id.acti_dev_config_frame,humanographicDetectionFragment);
                tr.commitAllowingStateLoss();
                clickListener = humanographicDetectionFragment;
                right = findViewById(R.id.iv_right_back);
                right.setVisibility(View.GONE);
                right.setBackgroundResource(R.drawable.iv_save);
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_ICCID:
                // The title is the literal "ICCID" rather than a string resource. The fragment
                // gets both the ICCID value and the did from the intent.
                tvTitle.setText("ICCID");
                iccidFragment = new ICCIDFragment();
                iccidFragment.setPosition(position);
                iccidFragment.setICCID(getIntent().getStringExtra("ICCID"));
                iccidFragment.setDid(getIntent().getStringExtra("did"));
                tr.add(R.id.acti_dev_config_frame,iccidFragment);
                tr.commitAllowingStateLoss();
                break;
        }
        // Every tag reaches this point except the TAG_OBS_RECORD early return; the back arrow just
        // finishes the activity.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Zero-based channel from the intent, or -1 when the extra is absent.
     */
    private int getIntentChannel() {
        return getIntent().getIntExtra("channel",-1);
    }
    /**
     * Returns true for 0 and above, so channel 0 counts as present. Any negative value, including
     * the -1 default, means no fixed channel.
     */
    private boolean hasIntentChannel(){
        int channel = getIntentChannel();
        return channel>=0;
    }

    /**
     * Turns ivRight into a copy button that calls clickListener. Because the listener reads the
     * field when tapped, the fragment must be stored there by then; TAG_INFO and TAG_CCTV_INFO
     * store it before calling this.
     */
    private void setRightClick(){//右上复制按钮
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setBackgroundResource(R.drawable.device_info_copy);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.callback();
            }
        });
    }

    @Override
    public void setUpListeners() {
        // A loaded device passes its did to setOfflineDid; with info null, this step is skipped.
        if(info!=null){
            setOfflineDid(info.getDid());
        }
    }

    /**
     * Lets a fragment show the shared save button once it is ready. Hiding uses INVISIBLE, which
     * keeps the button's space in the bar, unlike the GONE used while pages are built.
     */
    public void setSaveBtnVisible(boolean isVisible) {
        View right = findViewById(R.id.iv_right_back);
        if (isVisible) {
            right.setVisibility(View.VISIBLE);
        } else {
            right.setVisibility(View.INVISIBLE);
        }
    }



    /**
     * An overload taking String, separate from Activity.setTitle(CharSequence); calls with a
     * String argument resolve here. It swaps the back icon, removes statusBarView from
     * decorViewGroup and re-initialises ImmersionBar with a white status bar. It then restyles
     * tvTitle and title_bg as bold text on white before updating the edge-to-edge colours to
     * match.
     */
    public void setTitle(String title) {
        iv_back.setImageResource(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        tvTitle.setText(title);
        tvTitle.setTextColor(getResources().getColor(R.color.color_passenger_flow_tv));
        tvTitle.setTextSize(18);
        tvTitle.getPaint().setTypeface(Typeface.DEFAULT_BOLD); //字重
        findViewById(R.id.title_bg).setBackgroundColor(getResources().getColor(R.color.white));
        updateAndroid16EdgeToEdgeColors(R.color.white, getAndroid16ContentBackground(), true);
    }

    /**
     * Compares the tag with the literal value of TAG_PC_CLIENT and returns white only on a match.
     * Any other tag, including the empty default, gets bg_page_cctv_setting.
     */
    private int getAndroid16ContentBackground() {
        if ("tag_pc_client".equals(tag)) {
            return R.color.white;
        }
        return R.color.bg_page_cctv_setting;
    }

    private void showUuidDialog() {
        // The UUID is read once when the dialog opens, and the copy button puts that same value on
        // the clipboard. The OK button has no listener of its own.
        String uuid = DevicesManage.getInstance().getCodeUUID(mContext);
        new IosStyleDialog.Builder(this)
                .setTitle("UUID")
                .setMessage(uuid)
                .setNegativeButton(getString(R.string.ok), null)
                .setPositiveButton(getString(R.string.link_pir_setting_time_copy_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // getSystemService can return null, so the copy is skipped when no
                        // clipboard service is available.
                        if (clipboard != null) {
                            ClipData clip = ClipData.newPlainText("UUID", uuid);
                            clipboard.setPrimaryClip(clip);
                        }
                    }
                })
                .show();
    }

    /**
     * Implemented by fragments that save or copy from the top bar. callback runs on the main
     * thread when the bar button is tapped.
     */
    public interface OnSaveIVClickListener {
        void callback();
    }
    /**
     * For fragments driven by the channel spinner. The argument is the zero-based spinner index,
     * not the one-based channel number.
     */
    public interface OnSaveIVClickListener2 {
        void callback(int  position);
    }

    /**
     * The layout must contain every id looked up in setUpView and setTitle, including
     * acti_dev_config_frame, title_bg and the top-bar buttons.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_dev_config;
    }

}
