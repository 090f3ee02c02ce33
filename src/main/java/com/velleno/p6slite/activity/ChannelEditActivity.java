/*
 * Shows one channel of a device from the launching intent, lets the user edit and save its
 * gateway, and walks the user through a cloud firmware download and upgrade for that channel.
 * Requests go out through CmdSystem and DevicesManage. Replies come back later as
 * GET_SET_CONFIG_BY_HTTP broadcasts, which the receiver filters by device id and routes by XML key
 * to the matching handler. The firmware flow is a chain: put server info, fetch and compare the
 * firmware list, start a download under a random passport, poll status every two seconds, then
 * start ChannelUpgradeService for the upgrade step. mDid, channelId, mPassport and mUpdateFirmware
 * are shared by every step, and the global MyApplication.isDown flag marks a download in progress.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbemex.ppcs_api.ChannelUpgradeService;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.cmd.CmdSystem;
import com.velleno.p6slite.dialog.FirmwareUpdateInfoDialog;
import com.velleno.p6slite.dialog.FirmwareUpdateProgressDialog;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.model.ChannelDetailsInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.p6slite.model.xmlconfig.UPDATE_STATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.QrCodeUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.FilterEmojiTextWatcher;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Pattern;

public class ChannelEditActivity extends CanBackByBaseActivity implements View.OnClickListener {
    private TextView tvAgreement, tvDevType, tvDevInfoVersion, tvDID, tvDIDStatus, tvIp, tvSubNetMask;
    private EditText tvGateway;
    private TextView tvNikeName;
    private ImageView imgDID;
    private Bitmap qrBitmap;
    /**
     * Device id from the "DID" extra; it goes into every command and is matched against each
     * broadcast's "deviceId" extra.
     */
    private String mDid;
    private ChannelDetailsInfo channelInfo;
    /**
     * Step handed to the update service: STATUS_DOWNLOAD when the user sends a running download to
     * the background, STATUS_UPDATE once the download has finished.
     */
    private String mStatus;
    /**
     * Ten hex characters made fresh for each download; status replies carrying any other passport
     * are ignored.
     */
    private String mPassport;
    private View llVersion;
    private View rlRedDot;
    /**
     * Parsed from the channel info, with a fallback of 1 when parsing fails; sent with the
     * firmware, status and terminate commands.
     */
    private int channelId;
    /**
     * Created by initDownloadStatusTimer and cancelled when polling must stop, including on
     * destroy.
     */
    private Timer mDownloadStatusTimer;
    private FirmwareUpdateProgressDialog mProgressDialog;
    /**
     * Prefix of the raw request built in save; the channel id, "/1", a blank line and the XML body
     * are appended. It is also passed alone as the reply tag.
     */
    public final String PUT_INTER_FACE_EASY_INFO = "PUT /Network/InterfaceEasyInfo/";
    public final String PREF_PASSPORT = "pref_passport";
    public final String STATUS_DOWNLOAD = "one";
    public final String STATUS_UPDATE = "two";
    /**
     * First entry of the fetched firmware list; while it is null, clickVersion does nothing.
     */
    private UPDATE_FIRMWARE mUpdateFirmware;

    /**
     * The service does the rest of the work for whichever step is in mStatus, so callers must set
     * mStatus before calling this.
     */
    private void startUpdateService() {
        Intent intent = new Intent(mContext, ChannelUpgradeService.class);
        intent.putExtra("did", mDid);
        intent.putExtra("passport", mPassport);
        intent.putExtra("step", mStatus);
        intent.putExtra("channelId", channelId);
        startService(intent);
    }

    /**
     * Runs when the user picks background update in the progress dialog. The timer is cancelled so
     * this screen stops polling and the service takes over the download step.
     */
    private void runBackground() {
        Toast.makeText(mContext, getString(R.string.firmware_upgrading), Toast.LENGTH_LONG).show();
        mStatus = STATUS_DOWNLOAD;
        cancelDownloadStatusTimer();
        startUpdateService();
    }

    private String getPassport() {
        return mPassport;
    }

    /**
     * initData must run after the views are found, because it fills them, and it also sets mDid
     * before setOfflineDid receives it.
     */
    @Override
    public void setUpView() {
        tvNikeName = findViewById(R.id.tvNickName);
        tvAgreement = findViewById(R.id.tvAgreement);
        tvDevType = findViewById(R.id.tvDevType);
        llVersion = findViewById(R.id.channel_firmware_version_layout);
        rlRedDot = findViewById(R.id.channel_firmware_update_layout);
        tvDevInfoVersion = findViewById(R.id.tvDevInfoVersion);
        tvDID = findViewById(R.id.tvDID);
        tvDIDStatus = findViewById(R.id.tvDIDStatus);
        tvIp = findViewById(R.id.tvIp);
        tvSubNetMask = findViewById(R.id.tvSubNetMask);
        imgDID = findViewById(R.id.imgDID);
        tvGateway = findViewById(R.id.tvGateway);
        // The key listener accepts only digits and dots, but a dotted quad is still checked by the
        // regex in save.
        tvGateway.setInputType(InputType.TYPE_CLASS_NUMBER);
        tvGateway.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        tvGateway.addTextChangedListener(new FilterEmojiTextWatcher(this));
        initData();
        setOfflineDid(mDid);
    }

    /**
     * The receiver is registered only while the activity is resumed, so replies that arrive while
     * it is paused are not handled even though the timer keeps polling.
     */
    @Override
    protected void onResume() {
        super.onResume();
        regFilter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregReceiver();
    }

    private void unregReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void setUpListeners() {
        imgDID.setOnClickListener(this);
        // Tapping the version row starts the update flow through clickVersion's guards.
        llVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickVersion();
            }
        });
    }

    /**
     * The busy dialog stays up until the ResponseStatus for this URL reaches
     * handleFirmwareDownloadStart; the URL string is the tag that handleResponseStatus matches.
     */
    private void startFirmwareDownload(String params) {
        showCommonDialog();
        CmdSystem.startFirmwareDownload(mDid, params, "/System/CloudUpgradeDownloadStart");
    }

    /**
     * Status "0" opens the progress dialog and sets the global download flag. Any other status
     * clears the flag and shows a toast: three listed codes each pick their own message, and every
     * other code falls back to dev_cloud_conflict_low.
     */
    private void handleFirmwareDownloadStart(RESPONSESTATUS responsestatus) {
        dismissCommonDialog();
        if ("0".equals(responsestatus.statusCode)) {
            showStepDialog();
            MyApplication.isDown = true;
        } else {
            MyApplication.isDown = false;
            if ("18028".equals(responsestatus.statusCode)) {
                showToast(R.string.dev_cloud_big);
            } else if ("18013".equals(responsestatus.statusCode)) {
                showToast(R.string.firmware_upgrading);
            } else if ("18027".equals(responsestatus.statusCode)) {
                showToast(R.string.dev_cloud_download_fail);
            } else {
                showToast(R.string.dev_cloud_conflict_low);
            }
        }
    }

    private void showStepDialog() {
        // The dialog shows mUpdateFirmware, which handleFirmwareList must already have set for
        // clickVersion to get this far.
        mProgressDialog = new FirmwareUpdateProgressDialog(mContext, mUpdateFirmware, mDid);

        mProgressDialog.setOnUpdateListener(new FirmwareUpdateProgressDialog.OnUpdateListener() {
            @Override
            public void onClick() {
                //后台更新
                runBackground();
            }
        });

        mProgressDialog.setOnCancelListener(new FirmwareUpdateProgressDialog.OnCancelListener() {
            @Override
            public void onClick() {
                //终止下载
                terminateDownload();
            }
        });

        mProgressDialog.show();
        // Polling starts only after the dialog is shown, so progress replies have a dialog to
        // update.
        initDownloadStatusTimer();
    }

    private void terminateDownload() {
        // The flag is cleared before the terminate command goes out, so the version row can start
        // a new download at once.
        MyApplication.isDown = false;
        CmdSystem.terminateFirmwareDownload(mDid, channelId, getPassport(), "/System/CloudUpgradeDownloadStart");
        cancelDownloadStatusTimer();
    }

    /**
     * First poll after 2000 ms, then one every 2000 ms on the Timer's own thread; the results come
     * back through the receiver on broadcasts rather than from this call.
     */
    private void initDownloadStatusTimer() {
        mDownloadStatusTimer = new Timer();
        mDownloadStatusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getDownloadStatus();
            }
        }, 2000, 2000);
    }

    private void getDownloadStatus() {
        // The "Status" tag makes the receiver route the reply to handleDownloadStatus.
        CmdSystem.getFirmwareDownloadStatus(mDid, channelId, getPassport(), "Status");
    }

    private void handleDownloadStatus(String responseXML) {
        UPDATE_STATUS updateStatus = XmlUtils.parseUpdateStatus(responseXML);
        // Only replies for the download this screen started are acted on, since the passport is
        // unique to it.
        if (TextUtils.equals(updateStatus.Passport, mPassport)) {
            //1表示下载中, 2表示下载完毕，通知升级, 0表示下载终止, 3表示下载失败
            if (TextUtils.equals(updateStatus.Status, "1")) {
                // The double cast makes the division fractional; for example, 1536 sent of 4096
                // gives 0.375 × 100 = 37.5, truncated to 37.
                int percent = (int) (updateStatus.SentSize / (double) updateStatus.TotalSize * 100);
                // The dialog may already be gone after a background choice, so progress is applied
                // only while it is showing.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.setProgress(percent);
                }
            } else if (TextUtils.equals(updateStatus.Status, "0")) {
                MyApplication.isDown = false;
                cancelDownloadStatusTimer();
            } else if (TextUtils.equals(updateStatus.Status, "2")) {
                // Polling stops before the upgrade starts, so a later "2" reply cannot start the
                // service a second time.
                cancelDownloadStatusTimer();
                startFirmwareUpgrade();
            } else if (TextUtils.equals(updateStatus.Status, "3")) {
                showToast(R.string.dev_cloud_download_fail);
                cancelDownloadStatusTimer();
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                MyApplication.isDown = false;
            }
        }
    }

    /**
     * Timer.cancel stops future runs and has no effect on a timer that is already cancelled, so
     * repeated calls are harmless; the field keeps the old timer.
     */
    private void cancelDownloadStatusTimer() {
        if (mDownloadStatusTimer != null) {
            mDownloadStatusTimer.cancel();
        }
    }

    /**
     * Closes the progress dialog and hands the upgrade step to the service; isDown is left as it
     * was.
     */
    private void startFirmwareUpgrade() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        Toast.makeText(mContext, getString(R.string.firmware_upgrading), Toast.LENGTH_LONG).show();
        mStatus = STATUS_UPDATE;
        startUpdateService();
    }

    /**
     * Listens for the one action that carries every HTTP-style reply this screen handles.
     */
    public void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, intentFilter);
    }

    /**
     * Drops intents for any other device, then extracts the response XML and dispatches on its
     * key: FirmwareList, Status or ResponseStatus. Other keys are ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.equals(intent.getStringExtra("deviceId"),
                    mDid)) {
                return;
            }
            if (action.equals("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP")) {
                String http = intent.getStringExtra("http");
                // The XML is extracted only when HttpUtils.checkInvalid accepts the raw text, and
                // a null key ends handling.
                if (HttpUtils.checkInvalid(http)) {
                    String responseXML = HttpUtils.getResponseXML(http);
                    String key = HttpUtils.getHttpXmlInfo(responseXML);
                    if (key == null) {
                        return;
                    }
                    LogUtils.e("rzk", "ChannelEditActivity responseXML: " + responseXML);
                    if (TextUtils.equals(key, "FirmwareList")) {
                        handleFirmwareList(responseXML);
                    } else if (TextUtils.equals(key, "Status")) {
                        handleDownloadStatus(responseXML);
                    } else if ("ResponseStatus".equals(key)) {
                        handleResponseStatus(responseXML);
                    }
                }
            }
        }

        // Routes on a substring of requestURL, which holds the tags passed with the commands:
        // server info from putCloudUpdateServerInfo, download start from startFirmwareDownload,
        // and interface info from save.
        private void handleResponseStatus(String responseXML) {
            RESPONSESTATUS responsestatus = XmlUtils.parseResponse(responseXML);
            if (responsestatus.requestURL.contains("/System/CloudUpgradeServerInfo")) {
                handleCloudUpgradeServerInfo(responsestatus);
            } else if (responsestatus.requestURL.contains("/System/CloudUpgradeDownloadStart")) {
                handleFirmwareDownloadStart(responsestatus);
            } else if (responsestatus.requestURL.contains("/Network/InterfaceEasyInfo")) {
                // Closes the busy dialog that save opened.
                dismissCommonDialog();
                if ("0".equals(responsestatus.statusCode)) {
                    showToast(R.string.modify_success);
                } else {
                    showToast(R.string.modify_error);
                }
            }
        }
    };

    /**
     * Reads the "DID" and "channelInfo" extras and fills every row, using the unknown string for
     * each empty value.
     */
    private void initData() {
        setCommonTitle(R.string.setting_camera_details);
        setRightText(R.string.save);

        Intent intent = getIntent();
        if (intent != null) {
            mDid = intent.getStringExtra("DID");
            channelInfo = intent.getParcelableExtra("channelInfo");
            // Any exception here, including a null channelInfo or a non-numeric id, leaves
            // channelId at 1.
            try {
                channelId = Integer.parseInt(channelInfo.getChannelID());
            } catch (Exception e) {
                channelId = 1;
            }

            if (channelInfo != null) {
                tvNikeName.setText(getString(R.string.channel_CH) + channelInfo.getChannelID());
                // Protocol type "6" shows ONVIF and "3" shows P6S; any other value shows unknown.
                switch (channelInfo.getProtocolType()) {
                    case "6":
                        tvAgreement.setText("ONVIF");
                        break;
                    case "3":
                        tvAgreement.setText("P6S");
                        break;
                    default:
                        tvAgreement.setText(getString(R.string.unknown));
                        break;
                }
                if (TextUtils.isEmpty(channelInfo.getDevType())) {
                    tvDevType.setText(getString(R.string.unknown));
                } else {
                    tvDevType.setText(channelInfo.getDevType());
                }
                if (TextUtils.isEmpty(channelInfo.getSoftwareVersion())) {
                    tvDevInfoVersion.setText(getString(R.string.unknown));
                } else {
                    tvDevInfoVersion.setText(channelInfo.getSoftwareVersion());
                }
                // Only the first comma-separated part is displayed; for example, "ABC,XYZ" shows
                // "ABC", while the QR code below encodes the full string.
                String s = channelInfo.getDID().split(",")[0];
                if (TextUtils.isEmpty(s)) {
                    tvDID.setText(getString(R.string.unknown));
                } else {
                    tvDID.setText(s);
                }

                // The tutk status counts only when the channel status is "connect success" or
                // "weak password", ignoring case; otherwise the row shows unknown.
                if ((channelInfo.getStatus().equalsIgnoreCase("connect success") || channelInfo.getStatus().equalsIgnoreCase("weak password"))) {
                    if ("intranet-ready".equals(channelInfo.getTutkStatus())) {
                        tvDIDStatus.setText(getString(R.string.connstus_connected));
                    } else {
                        tvDIDStatus.setText(getString(R.string.connstus_disconnect));
                    }
                } else {
                    tvDIDStatus.setText(getString(R.string.unknown));
                }

                if (TextUtils.isEmpty(channelInfo.getIP())) {
                    tvIp.setText(getString(R.string.unknown));
                } else {
                    tvIp.setText(channelInfo.getIP());
                }

                if (TextUtils.isEmpty(channelInfo.getSubnetMask())) {
                    tvSubNetMask.setText(getString(R.string.unknown));
                } else {
                    tvSubNetMask.setText(channelInfo.getSubnetMask());
                }

                // A 600×600 QR code is made only when the displayed id is not empty; otherwise
                // qrBitmap stays null, and onClick checks for that.
                if (!TextUtils.isEmpty(s)) {
                    qrBitmap = QrCodeUtils.generateBitmap(channelInfo.getDID(), 600, 600);
                    imgDID.setImageBitmap(qrBitmap);
                }

                // With no gateway, the field is disabled and the save action is hidden, so the
                // placeholder text cannot be submitted.
                if (TextUtils.isEmpty(channelInfo.getGateway())) {
                    showRight(false);
                    tvGateway.setEnabled(false);
                    tvGateway.setText(getString(R.string.unknown));
                } else {
                    tvGateway.setEnabled(true);
                    showRight(true);
                    tvGateway.setText(channelInfo.getGateway());
                }
            }
        }
    }

    private void initFirmwareUpdate() {
        // Without a known device there is no update URL, and the chain stops here.
        DeviceInfo device = FList.getInstance().getDeviceInfoById(mDid);
        if (device == null) {
            return;
        }
        String s = DeviceUtils.getUpdateUrl(device.isCHSpecial);
        EasyHttp.getInstance().getWithRawCallback(s, null, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                StringBuilder sb = new StringBuilder(result);
                // The ChannelID leaf goes one character past the end of the 21-character opening
                // tag; for a tag at index 0, it is inserted at index 22.
                int localIdIndex = result.indexOf("<CloundUpgradeServer>") + "<CloundUpgradeServer>".length() + 1;
                sb.insert(localIdIndex, "     " + PutXMLString.leaf("ChannelID", channelId));
                String xml = sb.toString();
                putCloudUpdateServerInfo(xml);
            }
        });
    }

    private void putCloudUpdateServerInfo(String xml) {
        CmdSystem.putCloudUpdateServerInfo(mDid, xml, "/System/CloudUpgradeServerInfo");
    }

    /**
     * Only success moves the chain on to the firmware list request; any other status ends it with
     * no message.
     */
    private void handleCloudUpgradeServerInfo(RESPONSESTATUS responsestatus) {
        if ("0".equals(responsestatus.statusCode)) {
            CmdSystem.getFirmwareList(mDid, channelId, "FirmwareList");
        }
    }

    /**
     * Only the first list entry is used. The red dot is hidden when the current version string
     * contains that entry's Version; for example, "V1.2.3_b4" contains "V1.2.3". A null version
     * returns before mUpdateFirmware is set.
     */
    private void handleFirmwareList(String responseXML) {
        List<UPDATE_FIRMWARE> list = XmlUtils.parseFirmwares(responseXML);
        if (list == null || list.size() == 0) {
            return;
        }
        if (channelInfo.getSoftwareVersion() == null) {
            return;
        }
        mUpdateFirmware = list.get(0);
        if (channelInfo.getSoftwareVersion().contains(mUpdateFirmware.Version)) {
            rlRedDot.setVisibility(View.GONE);
        } else {
            rlRedDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until a firmware entry and channel info exist, refuses while any download is
     * flagged, and reports no update when the versions are equal.
     */
    private void clickVersion() {
        if (mUpdateFirmware == null || channelInfo == null) {
            return;
        }

        if (MyApplication.isDown) {
            showToast(R.string.firmware_upgrading);
            return;
        }

        String softwareVersion = channelInfo.getSoftwareVersion();
        if (TextUtils.equals(mUpdateFirmware.Version, softwareVersion)) {
            showToast(R.string.firmware_no_update);
            return;
        }

        showFirmwareVersionDialog();
    }

    private void showFirmwareVersionDialog() {
        FirmwareUpdateInfoDialog dialog = new FirmwareUpdateInfoDialog(mContext, mUpdateFirmware, new FirmwareUpdateInfoDialog.OnUpdateClickListener() {
            @Override
            public void onClick() {
                // Keeps the first 10 of the 32 hex characters of a dash-free random UUID as this
                // download's passport.
                mPassport = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 10);
                String params = PutXMLString.getFirmwareDownloadAction(channelId, mPassport, mUpdateFirmware.Name);
                startFirmwareDownload(params);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    @Override
    protected void clickRight() {
        save();
    }

    @Override
    public void onClick(View view) {
        // Fast repeated taps are swallowed before dispatch.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.imgDID:
                if (qrBitmap != null) {
                    showImageDialog();
                }
                break;
            default:
        }
    }

    private void save() {
        String gateway = tvGateway.getText().toString().trim();
        if (TextUtils.isEmpty(gateway)) {
            ToastUtil.showToast(this, getString(R.string.error_gateway_is_empty));
        } else {
            String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
                    + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                    + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
            Pattern p = Pattern.compile(regex);
            if (p.matcher(gateway).find()) {
                showCommonDialog();
                // The in-memory gateway changes before the device answers, so it stays changed
                // even if the reply is modify_error.
                channelInfo.setGateway(gateway);
                String xml = XmlUtils.getInterfaceEasyInfo(channelInfo);
                // For channel "2" the request reads "PUT /Network/InterfaceEasyInfo/2/1" followed
                // by CRLF CRLF and the XML.
                String param = PUT_INTER_FACE_EASY_INFO + channelInfo.getChannelID() + "/1\r\n\r\n" + xml;
                DevicesManage.getInstance().cmd902(mDid, param, PUT_INTER_FACE_EASY_INFO);
            } else {
                ToastUtil.showToast(this, getString(R.string.error_gateway_is_illegal));
            }
        }
    }


    /**
     * Shows the QR code large; a tap on the image or outside the dialog closes it.
     */
    private void showImageDialog() {
        final Dialog imgDialog = new Dialog(this, R.style.dialog_translucent);
        imgDialog.setCancelable(true);
        imgDialog.setCanceledOnTouchOutside(true);
        ImageView img = getView();
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgDialog.dismiss();
            }
        });
        imgDialog.setContentView(img);
        imgDialog.show();
    }

    private ImageView getView() {
        ImageView img = new ImageView(this);
        // Square layout params sized to the screen width keep the QR code square and full width.
        int width = ScreenUtils.getScreenWidth(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
                width);
        img.setLayoutParams(layoutParams);
        img.setImageBitmap(qrBitmap);
        return img;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling thread so no status requests go out after the activity is gone.
        cancelDownloadStatusTimer();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_channal_edit;
    }
}
