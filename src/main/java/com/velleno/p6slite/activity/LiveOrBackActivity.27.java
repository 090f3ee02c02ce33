package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.dialog.CallServiceDialog;
import com.velleno.p6slite.dialog.CloudFreeDialog;
import com.velleno.p6slite.dialog.PtzSpeedDialog;
import com.velleno.p6slite.helper.CapCacheForLive;
import com.velleno.p6slite.http.interfaces.obs.ObsDeviceIdCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.RockerView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener , P2POfflineListener, ReConnectManager.LiveDisconnectListener {

    public DeviceInfo curDeviceInfo;
    private Dialog exitDialog;
    private CustomDialogFullScreen dialog;
    protected CmdManager mCmdManager;
    private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>();
    private int channelCurSelected = 0;
    CallServiceDialog callServiceDialog;

    private PTZDevCap ptzDevCap;


    private FrameLayout mModeBar;
    private ImageView mImgIrcut;
    private CapCacheForLive mCapCache;

    private Context mContext;
    private boolean startTalkByChannel = false;
    private long lastCloudClickTime = 0;
    public boolean nvrSpeakIsShow = false;

    private AnimationDrawable animation;
    private ImageView img_recording;
    private LinearLayout linear_recording;
    private Chronometer tv_recording;

    private SharedPreferences session;
    private boolean isPlayAudio = false;
    private boolean fullScreen = false;
    private int controlBarView = 20;
    private long startTimeByMills = 0;
    private long endTimeByMills = 0;
    private List<RemoteFile> remoteFileList = new ArrayList<>();
    private List<RecordListVO> obsList;

    private String obsDevID;
    private String obsDevChannel;
    private Handler handler;
    private Handler obsHandler;

    private BaseLandSpaceViewControl landSpaceViewControl;
    public LinearLayout ll_speak_nvr;

    @Override
    public void showToast(int resId) {
        // Without the mode bar the default toast position is used. Otherwise the toast is placed
        // 80 dp above the bar's current y.
        if (mModeBar.getVisibility() != View.VISIBLE) {
            ToastUtil.showToast(this, getString(resId));
        } else {
            int y = (int) mModeBar.getY();
            //提示信息显示在播放工具栏上方80dp处
            y -= ScreenUtils.dip2px(mContext, 80);
            ToastUtil.showPositionToast(getString(resId),y);
        }
    }

    private void shareMp4ToSystem(String path){
        MediaManager.shareMp4ToSystem(this,path, "Movies/P6SLite/videos");
        // The file is deleted as soon as the share call returns, so anything that needs it must
        // finish inside shareMp4ToSystem.
        new File(path).delete();
    }

    //--------------------------------------------------------Ptz----------------------------------------------------------------------

    //方向
    private int ptzDirection;
    //云台速度
    private int ptzSpeedCgi;
    private PTZCFG mPtz;


    private void showDoubleIrcut(boolean bShow) {
        if (bShow) {
            // In full screen the icon stays in its current state even when supported, while hiding
            // always applies.
            if (!fullScreen) {
                mImgIrcut.setVisibility(View.VISIBLE);
                mImgIrcut.setSelected(false);
            }
        } else {
            mImgIrcut.setVisibility(View.GONE);
        }
        // Any change to IR-cut visibility resets controlBarView from 40 to 20 and redraws the bar.
        if (controlBarView == 40) {
            controlBarView = 20;
            resetControlBarStatus();
        }
    }

    private void showDoubleIrcutForChannel() {
        if (mCapCache != null) {
            // Capability lookup uses 1-based channels, so channel 0 is queried as 1.
            showDoubleIrcut(mCapCache.isSupportDoubleIrCut(getCurChannnel() + 1));
        }
    }

    private int getCurChannnel() {
        return getChannnelByPosition(channelCurSelected);
    }

    private int getChannnelByPosition(int position) {
        // Empty lists and positions past the end map to channel 0. A negative position still
        // throws.
        if (devices == null || devices.size() == 0 || position >= devices.size()) {
            return 0;
        }
        return devices.get(position).getChannel();
    }


    private void showLoadingDialog(boolean hasCancle) {
        // A single dialog is created lazily and reused. Only its cancelable flag is updated on
        // each call.
        if (exitDialog == null) {
            exitDialog = new Dialog(mContext, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
        }
        exitDialog.setCancelable(hasCancle);
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    private void showLoadingDialog() {
        showLoadingDialog(true);
    }

    private void dismissLoadingDialog() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    private void showPtzSpeedDialog() {
        PtzSpeedDialog dialog = new PtzSpeedDialog(this, ptzSpeedCgi);
        dialog.setCallback(new PtzSpeedDialog.OnPtzDialogCallback() {
            @Override
            public void onResult(int speed) {
                ptzSpeedCgi = speed;
                curDeviceInfo.ptzSpeed = ptzSpeedCgi;
                updatePtzSpeed(ptzSpeedCgi);
            }
        });
        dialog.show();
    }

    private void updatePtzSpeed(int speed) {
        if (mPtz != null) {
            // Speed 0 is sent as 1. Nothing is sent when mPtz is null.
            mPtz.Speed = "" + (speed == 0 ? 1 : speed);
            String ptzSpeedXml = PutXMLString.getPtzSpeedXml2(mPtz);
            new CmdPtz(mCmdManager).putPtzSpeed(curDeviceInfo.getDid(), ptzSpeedXml, new ResponseStatusCallback() {
                @Override
                public boolean onSuccess(RESPONSESTATUS resStatus, Intent intent) {
                    // The success toast needs both the /PTZ/1/Config URL and status "0". Other
                    // responses are consumed silently.
                    if (resStatus != null && resStatus.requestURL.equalsIgnoreCase("/PTZ/1/Config") && resStatus.statusCode.equals("0")) {//成功
                        LiveOrBackActivity.this.showToast(R.string.modify_suc);
                    }
                    return true;
                }
            });
        }
    }



    private boolean isPtzLeft;
    private boolean isPtzRight;
    private boolean isPtzUp;
    private boolean isPtzDown;
    private boolean isPtzLeftUp;
    private boolean isPtzRightUp;
    private boolean isPtzLeftDown;
    private boolean isPtzRightDown;





    private boolean startCheckCallPermission() {
        boolean hasPermission = PermissionUtils.hasCallPhonePermission(this);
        if (hasPermission) {
            return true;
        } else {
            // Set before asking, since the system permission prompt pauses this activity.
            setCanJumpMainByPause(false);
            // This returns false while the request is pending. The call is placed from the
            // callback on grant, and the service dialog closes either way.
            PermissionUtils.checkCallPhonePermission(this, (granted) -> {
                callServiceDialog.dismissDialog();
                if (granted) {
                    callPhone();
                }
            });
            return false;
        }
    }

    private boolean startCheckPermission() {
        boolean hasPermission = PermissionUtils.hasAudioPermission(this);
        if (hasPermission) {
            return true;
        } else {
            setCanJumpMainByPause(false);
            // The grant result is ignored, so the user has to trigger talking again after
            // granting.
            PermissionUtils.checkAudioPermission(this, (granted) -> {

            });
            return false;
        }
    }


    private void talk2() {
        nvrSpeakIsShow = true;
        if (!isScreenOriatationPortrait(this)) {
            landSpaceViewControl.setVisibility(R.id.ll_speak_nvr_land, View.VISIBLE);
            landSpaceViewControl.setVisibility(R.id.ll_landspace_b_control_bar, View.GONE);
        } else {
            ll_speak_nvr.setVisibility(View.VISIBLE);
        }

        // The flag makes the talk start and the stream opening happen once per activity. Later
        // calls only change visibility.
        if (!startTalkByChannel) {
            startTalkByChannel = true;
            //请求开始通话
            DevicesManage.getInstance().startTalkByChannel(curDeviceInfo.getDid(),
                    0);
            //打开上下行语音流
            if (curDeviceInfo.AppNoAEC) {
                // With AppNoAEC the extra false argument is passed. Otherwise the three-argument
                // overload is used.
                DevicesManage.getInstance().openRemoteSpeakStream(curDeviceInfo.getDid(),
                        curDeviceInfo.getChannelSize(), true, false);
            } else {
                DevicesManage.getInstance().openRemoteSpeakStream(curDeviceInfo.getDid(),
                        curDeviceInfo.getChannelSize(), true);
            }

        }

        // Local audio decoding is closed while talking.
        if (isPlayAudio) {
            DevicesManage.getInstance().closeAudioDecode(curDeviceInfo.getDid());
        }

    }





private void obsGetDeviceId(final long userId, String did, String p2pkey) {
        // With no OBS root there is nothing to query, so the loading dialog is closed here instead
        // of in a callback.
        if (ObsHttp.isObsRootEmpty()) {
            if (exitDialog != null) {
                exitDialog.dismiss();
            }
            return;
        }
        ObsApi.getDeviceId(userId, did,p2pkey, new ObsDeviceIdCallback() {
            @Override
            public void onResult(String obsDeviceId) {
                obsDevID = obsDeviceId;
                // Integer.parseInt throws if obsDevChannel is null or not numeric when this
                // callback arrives.
                obsGetStoreChannel(userId, obsDevID, Integer.parseInt(obsDevChannel));
                // The cloud-storage status is queried only when the status is 1.
                if (1 == curDeviceInfo.getStatus()) {
                    DevicesManage.getInstance().cmd902(
                            curDeviceInfo.getDid(),
                            "GET /Network/CloudStorage/BaseStatus",
                            "");
                }

            }


            @Override
            public void onFail(int code, String msg) {
                // Every failure branch dismisses the loading dialog. Code -1 shows a toast only
                // when attr3 is "0". Code 200 falls back to fetching the list through obsHandler.
                // Any other code cancels pending message 230 and shows ads type 605.
                if (code == -1) {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    if (curDeviceInfo!=null&&"0".equals(curDeviceInfo.getAttr3())) {
                        LiveOrBackActivity.this.showToast(R.string.server_data_exception);
                    }
                } else if (code == 200) {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    ObsServerApi.getObsList(curDeviceInfo.getDid(), obsHandler);
                } else {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    handler.removeMessages(230);
                    showObsAds(605);
                }
            }
        });

    }

    private void showRect() {
        List<RecordListVO> recordList;
        recordList = ObsServerApi.getRecordList();
        // This needs a non-empty record list, because get(0) throws otherwise. Both bounds are
        // taken from start_time, the end from the last record.
        startTimeByMills = Long.parseLong(recordList.get(0).getStart_time());
        endTimeByMills = Long.parseLong(recordList.get(recordList.size() - 1).getStart_time());
        // The middle time starts at the earliest record before message 250 is handled.
        middleTimeLong = startTimeByMills;
        remoteFileList = ObsJsonParser.obsFile2RemoteFile(recordList, "");
            handler.sendEmptyMessage(250);
    }

    /**
     * Bounds are inclusive, and the first record containing the time wins. This returns "" when
     * nothing matches, while getIndexByIFrameFile returns null.
     */
    private String getObsFileNameByTime(long startByte) {
        if (obsList != null && obsList.size() > 0) {
            for (int i = 0; i < obsList.size(); i++) {
                long start = Long.parseLong(obsList.get(i).getStart_time());
                long end = Long.parseLong(obsList.get(i).getEnd_time());
                if (start <= startByte && startByte <= end) {
                    return obsList.get(i).fileUrl;
                }
            }
        }
        return "";
    }

    private String getIndexByIFrameFile(long index) {
        if (obsList == null) {
            return null;
        }
        for (int i = 0; i < obsList.size(); i++) {
            long start = Long.parseLong(obsList.get(i).getStart_time());
            long end = Long.parseLong(obsList.get(i).getEnd_time());
            if (start <= index && index <= end) {
                return obsList.get(i).fileUrl;
            }
        }
        return null;
    }

    /**
     * ptzDirection codes: 1 left, 2 right, 3 up, 4 down, 5 left-down, 6 right-up, 7 left-up, 8
     * right-down. A start is sent only when the code changes, so holding the stick in one
     * direction does not resend the command. onShakeListener.onFinish() runs before each new
     * start.
     */
    private void getDirection(RockerView.Direction direction) {
		Log.e("tag", "dirction :" + direction.name());
        switch (direction) {
            // Each diagonal case falls through to its neighbouring straight case when
            // PtzHelper.isShowExtend is false. Moving a case or adding a break changes which
            // direction unsupported devices turn.
            case DIRECTION_DOWN_LEFT:
                if (PtzHelper.isShowExtend(ptzDevCap)) {
                    if (ptzDirection != 5){
                        onShakeListener.onFinish();
                        ptzDirection = 5;
                        ptzAuto("leftdown", "start");
                        isPtzLeftDown = true;
                    }
                    break;
                }
                // 不支持斜向转动时按向左处理
            case DIRECTION_LEFT:
                if (ptzDirection != 1){
                    onShakeListener.onFinish();
                    ptzDirection = 1;
                    ptzAuto("left", "start");
                    isPtzLeft = true;
                }
                break;
            case DIRECTION_UP_RIGHT:
                if (PtzHelper.isShowExtend(ptzDevCap)) {
                    if (ptzDirection != 6){
                        onShakeListener.onFinish();
                        ptzDirection = 6;
                        ptzAuto("rightup", "start");
                        isPtzRightUp = true;
                    }
                    break;
                }
                // 不支持斜向转动时按向右处理
            case DIRECTION_RIGHT:
                if (ptzDirection != 2){
                    onShakeListener.onFinish();
                    ptzDirection = 2;
                    ptzAuto("right", "start");
                    isPtzRight = true;
                }
                break;
            case DIRECTION_UP_LEFT:
                if (PtzHelper.isShowExtend(ptzDevCap)) {
                    if (ptzDirection != 7){
                        onShakeListener.onFinish();
                        ptzDirection = 7;
                        ptzAuto("leftup", "start");
                        isPtzLeftUp = true;
                    }
                    break;
                }
                // 不支持斜向转动时按向上处理
            case DIRECTION_UP:
                if (ptzDirection != 3){
                    onShakeListener.onFinish();
                    ptzDirection = 3;
                    ptzAuto("up", "start");
                    isPtzUp = true;
                }
                break;
            case DIRECTION_DOWN_RIGHT:
                if (PtzHelper.isShowExtend(ptzDevCap)) {
                    if (ptzDirection != 8){
                        onShakeListener.onFinish();
                        ptzDirection = 8;
                        ptzAuto("rightdown", "start");
                        isPtzRightDown = true;
                    }
                    break;
                }
                // 不支持斜向转动时按向下处理
            case DIRECTION_DOWN:
                if (ptzDirection != 4){
                    onShakeListener.onFinish();
                    ptzDirection = 4;
                    ptzAuto("down", "start");
                    isPtzDown = true;
                }
                break;
            default:
                break;
        }
    }

    private RockerView.OnShakeListener onShakeListener;

    /**
     * This runs on every getResources call. It resets the configuration to defaults and keeps only
     * the locales, so system font scaling never applies.
     */
    @Override
    public Resources getResources() {  // 解决app字体大小不随系统字体设置变化
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        configuration.setLocales(resources.getConfiguration().getLocales());

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    private long middleTimeLong = 0;

    private void showObsActiveDialog(int OBS_ACTIVE_TYPE){
        long lastTime = session.getLong("OBS_ACTIVE_TIME" + curDeviceInfo.getDid()+OBS_ACTIVE_TYPE, 0);
        long currentTime = System.currentTimeMillis();
        //距上次弹框已超过30天
        if (currentTime-lastTime>2592000000L&&!TextUtils.isEmpty(curDeviceInfo.pictureUrl)){
            // The time is saved before the dialog opens, so a dismissed dialog still starts a new
            // 30-day wait.
            session.edit().putLong("OBS_ACTIVE_TIME" + curDeviceInfo.getDid()+OBS_ACTIVE_TYPE, currentTime).commit();
            CloudFreeDialog cloudFreeDialog = new CloudFreeDialog(LiveOrBackActivity.this,curDeviceInfo.pictureUrl);
            cloudFreeDialog.setListener(new CloudFreeDialog.ClickOpenCloudFreeListener() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(LiveOrBackActivity.this, ObsOfflineWebviewActivity .class);
                    intent.putExtra("did", curDeviceInfo.getDid());
                    intent.putExtra("OBS_TYPE", 0);
                    startActivityForResult(intent, 999);
                }
            });
            cloudFreeDialog.show();
        }
    }


    /**
     * The first call ever returns true. After that it returns true only within 1500 ms of the
     * previous call, and every call moves the reference time. For example, calls at 0, 1000 and
     * 4000 ms return true, true, false.
     */
    public boolean isLoginLocalDoubleClick() {
        if (lastCloudClickTime == 0) {
            lastCloudClickTime = System.currentTimeMillis();
            return true;
        } else {
            long curClickTime = System.currentTimeMillis();
            if (curClickTime - lastCloudClickTime < 1500) {
                lastCloudClickTime = curClickTime;
                return true;
            } else {
                lastCloudClickTime = curClickTime;
                return false;
            }
        }
    }


    private void showOrHideRecording(boolean isRecording) {
        if (isRecording) {
            linear_recording.setVisibility(View.VISIBLE);
            img_recording.setImageResource(R.drawable.liveview_record_red_point);
            // The cast needs liveview_record_red_point to be an animation-list drawable.
            animation = (AnimationDrawable) img_recording.getDrawable();
            animation.start();

            tv_recording.setBase(SystemClock.elapsedRealtime());
            // The base was set on the previous line, so minutes is 0 here. The format becomes
            // "00:%s", and an elapsed 01:23 displays as 00:01:23.
            int minutes = (int) ((SystemClock.elapsedRealtime() - tv_recording.getBase()) / 1000 / 60);
            tv_recording.setFormat("0" + String.valueOf(minutes) + ":%s");
            tv_recording.start();
        } else {
            linear_recording.setVisibility(View.GONE);
            if (animation != null && animation.isRunning()) {
                animation.stop();
                // Going back to frame 0 leaves the dot in its first frame for the next start.
                animation.selectDrawable(0);
            }
            img_recording.setImageResource(R.drawable.liveview_recording_sel_record);
            tv_recording.stop();
        }
    }



}
