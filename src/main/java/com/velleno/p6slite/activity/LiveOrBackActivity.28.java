package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.system.CmdIntelligentTrack;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.dialog.CallServiceDialog;
import com.velleno.p6slite.dialog.ObsAcitivtiesDialog;
import com.velleno.p6slite.fragment.LiveChooseFragment;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.sim.SimRoute;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.CustomDialogFullScreen;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LiveOrBackActivity extends CanBackByFragmentActivity implements View.OnClickListener, IAVListener,
        P2POfflineListener, ReConnectManager.LiveDisconnectListener {
    private ImageView ivPeople;
    private BaseLandSpaceViewControl landSpaceViewControl;
    private LiveChooseFragment liveChooseFragment;
    protected CmdManager mCmdManager;
    public DeviceInfo curDeviceInfo;
    protected Handler mCmdHandler;
    /**
     * 当前可操作的频道
     */
    private int channelCurSelected = 0;
    private MonitorInfo curSelectedMonitor;
    private IntelligentTrackInfo intelligentTrackInfo;
    public ChannelType channelType;
    private ArrayList<String> list = new ArrayList<>();
    public enum ChannelType {
        ONE,FOUR,NINE,HEX
    }
    boolean isPlayBack = false;
    private boolean isRecording = false;       //是否正在录像
    private boolean isSupportAudio = false;    //是否支持音频
    private boolean isPlayAudio = false;
    private AiCap mAiCap;
    private PTZDevCap ptzDevCap;
    private DEV_CAP cap;
    private boolean isSpeakLand = false;
    private boolean isPsmState;
    private Context mContext;
    private Handler mHandler;
    private CustomDialogFullScreen dialog;
    Runnable run;
    private void talk() {
        // On a shared device, talk is refused unless the Wi-Fi name contains "ZWAP" or attr3 holds
        // a number of 0 or more. Empty and "null" are checked first so that parseInt only sees
        // other text. That text must be numeric.
        if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
            showToast(R.string.permission_no_access);
            return;
        }
        // A positive attr3 adds a second gate: talk also needs "4" in list. An attr3 of 0 passes
        // both gates.
        if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0 && !list.contains("4")) {
            showToast(R.string.permission_no_access);
            return;
        }
        if (!checkCurrentItemStatus(channelCurSelected)) {
            if (is4GClose) {
                ToastUtil.showToast(mContext,mContext.getString(R.string.look_long_time_tip));
            }
            return;
        }
        if (isRecording) {
            showToast(R.string.record_ing);
            return;
        }
        if (isPsmState) {
            showToast(R.string.power_low);
            return;
        }
        // The listen stream is closed before talking, and stopTalk reopens it under the same
        // isSupportAudio flag, so both sides must test the same flag.
        if (isSupportAudio) {
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
        }
        isFullDuplex();
        // A device with more than one channel viewed in the ONE layout talks on its own channel,
        // passed one-based (channel 2 is sent as 3). Every other case talks on channel 0. stopTalk
        // repeats this exact condition so that it stops the same channel, so the two must change
        // together.
        if (curDeviceInfo.getChannelSize() > 1 && channelType == ChannelType.ONE) {
            DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel() + 1);
            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
            if (curDeviceInfo.AppNoAEC) {
                DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), false,false);
            } else {
                DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), false);
            }
        } else {
            DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), 0);
            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
            // The third argument selects full duplex and the fourth is the inverse of AppNoAEC.
            if (isFullDuplex()) {
                DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), true, !curDeviceInfo.AppNoAEC);
            } else {
                DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), false, !curDeviceInfo.AppNoAEC);
            }
        }
        liveChooseFragment.isSpeak = true;
        liveChooseFragment.changeAudioStatus(false);
        // In full duplex, sound keeps playing while talking, so isPlayAudio is forced true and
        // both the portrait and landscape controls are updated. Half duplex shows the speak image
        // instead.
        if (isFullDuplex()) {
            isPlayAudio = true;
            liveChooseFragment.handleFullDuplex(true);
            liveChooseFragment.changeAudioStatus(true);
            isSpeakLand = true;
            landSpaceViewControl.changeSpeakStatus(true);
            landSpaceViewControl.changeAudioStatus(true);
        } else {
            liveChooseFragment.changeSpeakStatus(true);
            startSpeakImage();
        }
    }

    private void stopTalk() {
        if (isSupportAudio) {
            DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
        }
        // Decoding is reopened only when full duplex was used and audio was on.
        if (isFullDuplex()) {
            if (isPlayAudio) {
                DevicesManage.getInstance().openAudioDecode(curDeviceInfo.getDid());
            }
        }
        isFullDuplex();
        // This condition must match the one in talk, or the stop goes to a different channel than
        // the one that was started.
        if (curDeviceInfo.getChannelSize() > 1 && channelType == ChannelType.ONE) {
            DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel() + 1);
            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
            DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), false);
        } else {
            DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
            if (isFullDuplex()) {
                DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), true);
            } else {
                DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), false);
            }
        }
        liveChooseFragment.isSpeak = false;
        // Leaves the audio button as it was before talking, which is on after any full-duplex
        // talk.
        liveChooseFragment.changeAudioStatus(isPlayAudio);
        if (isFullDuplex()) {
            liveChooseFragment.handleFullDuplex(false);
            isSpeakLand = false;
            landSpaceViewControl.changeSpeakStatus(false);
            landSpaceViewControl.changeAudioStatus(isPlayAudio);
        } else {
            liveChooseFragment.changeSpeakStatus(false);
            stopSpeakImage();
        }
    }

    private boolean isGoSetttings;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first denied result ends handling. If the system will no longer ask (the rationale
        // is false), a dialog offers the app settings page instead.
        if (requestCode == 1005) { //说话权限
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    //判断是否已经禁止软件的授权，若勾选了禁止询问并未选择允许，则该方法返回false
                    boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(LiveOrBackActivity.this, permissions[i]);
                    Log.e("dev_", showRequestPermission + permissions[i]);
                    if (!showRequestPermission) {
                        // This is cleared before the dialog can send the user to system settings.
                        setCanJumpMainByPause(false);
                        showPermissionTipsDialog(1);
                    }
                    return;
                }
            }
        } else if (requestCode == 1007) { //拨打电话权限
            // Each granted entry dismisses the service dialog and dials. A denied entry stops the
            // loop.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    //判断是否已经禁止软件的授权，若勾选了禁止询问并未选择允许，则该方法返回false
                    boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(LiveOrBackActivity.this, permissions[i]);
                    Log.e("dev_", showRequestPermission + permissions[i]);
                    if (!showRequestPermission) {
                        setCanJumpMainByPause(false);
                        showPermissionTipsDialog(2);
                    }
                    return;
                } else {
                    callServiceDialog.dismissDialog();
                    callPhone();
                }
            }
        }
    }

    /**
     * @param tag 1:说话权限提示
     */
    private void showPermissionTipsDialog(int tag) {
        // Tag 1 is talk and tag 2 is call. Any other tag leaves the numbered line empty.
        String title = "";
        if (tag == 1) {
            title = getString(R.string.permission_detail2);
        } else if (tag == 2) {
            title = getString(R.string.permission_detail6);
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.permission_title))
                .setMessage(getString(R.string.permission_content) + "\n" + "1." + title)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.push_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startAppSettings(tag);
                    }
                }).show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings(int tag) {
        // Settings open at most once per activity instance, since the flag is only ever set to
        // true. Tag 1 returns with 1006 and every other tag returns with 1008.
        if (!isGoSetttings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            if (tag == 1) {
                startActivityForResult(intent, 1006);
            } else {
                startActivityForResult(intent, 1008);
            }
            isGoSetttings = true;
        }
    }

    /**
     * An empty url does nothing. Otherwise the image is fetched on OkHttp's worker thread, saved
     * to the cache dir, its receipt is reported to the server, and a dialog is shown. Request
     * failures are ignored.
     */
    public void queryActivityImg(final FragmentActivity activity, final String url, final String redirectUrl, final String title,
                                 final long id, final String did, final String jumpType,int activityId) {
        if (url.length() <= 0) {
            return;
        }
        final Request request = new Request.Builder().url(url).get().build();
        final OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                byte[] data = response.body().bytes();
                if (data !=null && data.length > 0) {
                    //数据
                    final String finalPath = activity.getCacheDir().getAbsolutePath() + "obs_acti_" + System.currentTimeMillis() + ".jpg";
                    OutputStream output = new FileOutputStream(finalPath);
                    InputStream is = new ByteArrayInputStream(data);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while((len=is.read(buffer))!=-1){
                        output.write(buffer,0,len);
                    }
                    is.close();
                    output.close();
                    // Europe/YL and America servers use a different receive call, which also takes
                    // this activity.
                    if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                        ObsServerApi.receiveEuropeActivity(LiveOrBackActivity.this, id, did);
                    } else {
                        //接收活动 告诉服务器
                        ObsServerApi.receiveActivity(id, did);
                    }
                    // onResponse runs off the main thread, so the dialog is built and shown on the
                    // UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ObsAcitivtiesDialog acitivtiesDialog = new ObsAcitivtiesDialog(activity, new File(finalPath));
                            acitivtiesDialog.setListener(new ObsAcitivtiesDialog.ClickOpenObsActiListener() {
                                @Override
                                public void onClick() {
                                    if (!TextUtils.isEmpty(jumpType)) {
                                        if ("YUN".endsWith(jumpType)) {
                                            Intent intent = new Intent(activity, ObsOfflineWebviewActivity.class);
                                            intent.putExtra("did", curDeviceInfo.getDid());
                                            intent.putExtra("OBS_TYPE",0);
                                            // A zero id is left out, so the receiver sees no
                                            // ACTIVITY_ID extra at all.
                                            if (activityId != 0) {
                                                intent.putExtra("ACTIVITY_ID",activityId);
                                            }
                                            startActivityForResult(intent, 999);
                                        } else if ("4G".endsWith(jumpType)) {
                                            // Without an iccid the 4G jump does nothing.
                                            if (!TextUtils.isEmpty(curDeviceInfo.iccid)) {
                                                SimRoute.jumpExternalWeb(activity,did,curDeviceInfo.iccid);
                                            }
                                        } else if ("URL".endsWith(jumpType)) {
                                            if (!TextUtils.isEmpty(redirectUrl)) {
                                                Intent intent = new Intent(activity, SimpleWebActivity.class);
                                                intent.putExtra("url",redirectUrl);
                                                intent.putExtra("title",title);
                                                activity.startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            });
                            // show() throws if the activity has finished before the download
                            // returns. The dialog is then dropped silently.
                            try {
                                acitivtiesDialog.show();
                            }catch (Exception e){

                            }

                        }
                    });
                }
            }
        });
    }

    /**
     * 打开拨号界面
     */
    private void callPhone() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The dialer only opens with this number filled in; the call is not placed.
        Uri data = Uri.parse("tel:" + "4000000000");
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Lines are joined with no separator, so "a\nb" becomes "ab". On a read error, the text read
     * so far is returned. The stream is not closed here.
     */
    public static String readStream(InputStream is) {
        String result = "";
        try {
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                result += line;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true for 0.x, 1.0.x and exactly 1.1.0, and false for 1.1.1 and up, 1.2 and up, and 2
     * and up. Anything after the first "-" is ignored, so "1.1.0-b" gives true and "1.1.3" gives
     * false. Empty, non-numeric or short input such as "1.1" throws inside the try and gives true.
     */
    private boolean checkVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return true;
        }
        try {
            String[] versionArray = version.split("-");
            String onePart = versionArray[0];
            String[] twoPart = onePart.split("[.]");
            int firstVersion = Integer.parseInt(twoPart[0]);
            if (firstVersion > 1) {
                return false;
            } else if (firstVersion < 1) {
                return true;
            }
            int secondVersion = Integer.parseInt(twoPart[1]);
            if (secondVersion > 1) {
                return false;
            } else if (secondVersion < 1) {
                return true;
            }
            int threeVersion = Integer.parseInt(twoPart[2]);
            if (threeVersion == 0) {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * The argument is inserted as given, with no XML escaping.
     */
    private String getDownloadTermXml(String strPass) {
        return String.format("<Action>\n" +
                "<Passport>%1$s</Passport>\n" +
                "</Action>\n", strPass);

    }

    /**
     * Both arguments are inserted as given, with no XML escaping.
     */
    private String getDownloadStartXml(String strFirm, String strPass) {
        return String.format("<Action>\n" +
                        "<FirmwareName>%1$s</FirmwareName>\n" +
                        "<Passport>%2$s</Passport>\n" +
                        "</Action>\n",
                strFirm, strPass);

    }

    private TextView tv_progressbar;

    /**
     * Any percent text containing "100" hides the label. Otherwise a new WRAP_CONTENT LayoutParams
     * replaces the old one each call, with left as the left margin in pixels.
     */
    public void setPro(int left, String percent) {
        if (percent.contains("100")) {
            tv_progressbar.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = left;
            tv_progressbar.setLayoutParams(layoutParams);
            tv_progressbar.setText(percent);
        }
    }
    CallServiceDialog callServiceDialog;

    /**
     * The cached AI capability is used when present. Whether the fetch succeeds or fails,
     * initPeopleTrack runs, so the track icon is set up even when no capability arrives.
     */
    protected void getAiCap() {
        mAiCap = DeviceCapManager.INSTANCE.getAiCapFromCache(curDeviceInfo.did);
        if (mAiCap == null) {
            DeviceCapManager.INSTANCE.getAiCap(curDeviceInfo.did,
                    mCmdManager, mHandler, new AiCapCallback() {
                        @Override
                        public void onSuccess(AiCap cap) {
                            mAiCap = cap;
                            initPeopleTrack();
                        }

                        @Override
                        public void onFailed() {
                            super.onFailed();
                            initPeopleTrack();
                        }
                    });
        } else {
            initPeopleTrack();
        }
    }

    private void initPeopleTrack() {
        // UI version 2 hides the track icon in both orientations. The track state is still queried
        // below.
        if (ptzDevCap != null && ptzDevCap.APPUIVersion == 2) {
            ivPeople.setVisibility(View.GONE);
            landSpaceViewControl.setVisibility(R.id.land_liveview_people_iv, View.GONE);
        } else {
            showPeopleTrack();
        }
        // The AI capability wins. Only without it does the device capability trigger the cmd902
        // people-detect query.
        if (isAiCapSupportTrack()) {
            getIntelligentTrack();
        } else if (isDevCapSupportTrack()) {
            DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /Pictures/1/PeopleDetect", "");
        }
    }

    private void showPeopleTrack() {
        // The icon is shown only in live view, when either capability source supports tracking and
        // the device does not ask to hide it.
        if(!isHidePeopleTrack() && (isAiCapSupportTrack() || isDevCapSupportTrack()) && !isPlayBack) {
            ivPeople.setVisibility(View.VISIBLE);
            landSpaceViewControl.setVisibility(R.id.land_liveview_people_iv, View.VISIBLE);
        }
    }

    private boolean isAiCapSupportTrack() {
        return mAiCap != null && mAiCap.smartDetect.objectTrack.support;
    }

    private boolean isDevCapSupportTrack() {
        return (cap != null && (cap.PeopleTrack || cap.AdvancePeopleTrack));
    }

    private boolean isHidePeopleTrack() {
        return cap != null && cap.HidePreviewPeopleTrack;
    }

    private void getIntelligentTrack() {
        new CmdIntelligentTrack(mCmdManager).getIntelligentTrack(curDeviceInfo.getDid(), new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String resultString, Intent intent) {
                intelligentTrackInfo = ModelConverter.convertXml(resultString, IntelligentTrackInfo.class);
                // A disabled or unparsable result leaves the icon's selection untouched rather
                // than clearing it.
                if (intelligentTrackInfo != null && intelligentTrackInfo.enable) {
                    ivPeople.setSelected(true);
                    landSpaceViewControl.setSelected(R.id.land_liveview_people_iv, true);
                }
                // Returning true marks the result as handled.
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                ToastUtil.showToast(getString(R.string.request_timeout));
            }
        });

    }

    public boolean is4GClose;
}
