/*
 * Edits one alarm-audio setting for a channel of a remote device. Depending on the incoming "type"
 * extra, the setting is either the sound type, chosen from a spinner, or a delay of 5 to 60
 * seconds. On start the screen registers a broadcast receiver, asks the device for its
 * capabilities through a wrapped transfer request, and shows a blocking dialog that a 10-second
 * runnable can time out. Replies arrive as broadcasts filtered by device id: a capability reply
 * fills the spinner, and a status reply shows success or failure. For a custom sound, the user
 * holds the record icon to capture audio, can play it back, and can upload it Base64-encoded
 * inside a transfer XML body. Leaving by the title back action or the back key hands the chosen
 * type or value back to the caller.
 */
package com.velleno.p6slite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.xmlconfig.ALARM_AUDIO;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.AudioPlayUtil;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.utils.audiocontrol.AudioPlayer;
import com.velleno.p6slite.utils.audiocontrol.AudioRecorderManager;
import com.velleno.p6slite.view.widget.RecordAudioView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the five delay rows and for the upload and listen buttons;
 * onClick dispatches them by view id.
 */
public class AlarmAudioSetActivityNVR extends BaseActivity implements View.OnClickListener {
    private LinearLayout layoutType;
    private LinearLayout layoutDelay;
    private LinearLayout layoutDelay5;
    private LinearLayout layoutDelay10;
    private LinearLayout layoutDelay20;
    private LinearLayout layoutDelay30;
    private LinearLayout layoutDelay60;
    private LinearLayout layoutCustomAudio;
    private Button btnUpload;
    private Button btnPlay;
    private ImageView ivRecord;
    private Spinner spAudioType;
    private RecordAudioView view;

    /**
     * Check marks for the five delay rows; resetIvs makes at most one of them visible.
     */
    private ImageView iv5, iv10, iv20, iv30, iv60;

    /**
     * Request line for wrapped device calls; "\r\n\r\n" always separates it from the XML body that
     * follows.
     */
    private final static String PUT_TRANSFER = "PUT /System/TransferRequest";

    /**
     * Holds "type" for audio-type mode, and any other value means delay mode; setUpView overwrites
     * the default from the intent.
     */
    private String type = "type";
    /**
     * Current selection: a sound key in type mode, or a seconds string such as "10" in delay mode;
     * it is returned to the caller on exit.
     */
    private String type_value = "";
    /**
     * "amr" (any case) records through MediaRecorder, any other non-null value records through
     * AudioRecorderManager, and null makes a record press do nothing.
     */
    private String audio_format = "";
    /**
     * Device id that every command is sent to; incoming broadcasts are ignored unless their
     * deviceId equals it.
     */
    private String did;
    /**
     * Config object passed in by the caller; each delay click writes its seconds string into
     * Delay.
     */
    private ALARM_AUDIO mAudio;
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    private static final String PUT_AUDIO = "PUT /System/AudioAlarmConfig";
    private static final String PUT_CUSTOM_AUDIO = "PUT /System/DeviceCustomFunction";
    /**
     * Fires every second while recording and posts message 1 to mHandler; recordTime counts those
     * ticks and is reset to 0 whenever recording stops.
     */
    private Timer progressTimer;
    private int recordTime = 0;
    /**
     * The "what" value for the request-timeout message, kept apart from 1, which the recording
     * tick uses.
     */
    private static final int TIME_OUT = 0;
    /**
     * Channel number written into every transfer XML; it defaults to 0 when the extra is absent.
     */
    private int curChannel;
    private byte[] g711Bytes = new byte[]{};
    private short[] pcmBytes = new short[]{};
    /**
     * Device-side sound keys in the same order as the spinner labels, so a spinner position
     * indexes straight into this list.
     */
    private List<String> audioArray = new ArrayList<>();

    private static final String AUIDO_CUSTOM = "";

    /**
     * Keys stored in audioArray and returned as type_value; initAudioSpList matches them against
     * the incoming type_value to preselect an entry.
     */
    public static final String AUDIO_CUSTOM = "custom";
    public static final String AUDIO_ALARM = "alarm";
    public static final String AUDIO_DOG = "dog";
    public static final String AUDIO_WARN = "warning area";
    public static final String AUDIO_MONITOR = "monitoring area";
    public static final String AUDIO_WELCOME = "welcome";
    public static final String AUDIO_DEEPWater = "Deep Water Warning";
    public static final String AUDIO_PRIVATE = "Private territory";
    public static final String AUDIO_DANGER = "danger zone";
    public static final String AUDIO_VALUABLE = "Valuable objects";
    public static final String AUDIO_HIGH = "High Warning";
    public static final String AUDIO_PARKING = "Private Parking";
    public static final String AUDIO_MindPersonalBelongings = "MindPersonalBelongings";

    public static final String AUDIO_CatchThief = "CatchThief";
    public static final String AUDIO_HELP = "Help";



    @Override
    public void setUpView() {
        setCommonTitle(R.string.dev_audio_alarm);
        // All extras are read before any view work, because resetIvs and the capability request
        // both depend on them.
        type = getIntent().getStringExtra("type");
        type_value = getIntent().getStringExtra("type_value");
        did = getIntent().getStringExtra("did");
        mAudio = (ALARM_AUDIO) getIntent().getSerializableExtra("obj");
        audio_format = getIntent().getStringExtra("audio_format");
        curChannel = getIntent().getIntExtra("curChannel", 0);
        // Registered before the capability request is sent, so the reply broadcast has a receiver
        // when it arrives.
        regFilter();
        layoutType = findViewById(R.id.alarm_audio_set_type);
        layoutDelay = findViewById(R.id.alarm_audio_set_delay);

        spAudioType = findViewById(R.id.alarm_audio_type_sp);
        layoutDelay5 = findViewById(R.id.alarm_delay_5);
        layoutDelay10 = findViewById(R.id.alarm_delay_10);
        layoutDelay20 = findViewById(R.id.alarm_delay_20);
        layoutDelay30 = findViewById(R.id.alarm_delay_30);
        layoutDelay60 = findViewById(R.id.alarm_delay_60);

        layoutCustomAudio = findViewById(R.id.alarm_custom_control);
        btnUpload = findViewById(R.id.alarm_custom_send);
        btnPlay = findViewById(R.id.alarm_custom_listen);
        ivRecord = findViewById(R.id.alarm_audio_iv);
        view = findViewById(R.id.alarm_audio_record_view);
        // 录音按钮
        ivRecord.setOnTouchListener(new MyTouchListener());

        iv5 = findViewById(R.id.alarm_delay_5_iv);
        iv10 = findViewById(R.id.alarm_delay_10_iv);
        iv20 = findViewById(R.id.alarm_delay_20_iv);
        iv30 = findViewById(R.id.alarm_delay_30_iv);
        iv60 = findViewById(R.id.alarm_delay_60_iv);

        // Only one of the two panels is shown. In type mode the custom controls start visible when
        // the incoming value is "custom", before the spinner list exists.
        if ("type".equals(type)) {
            setCommonTitle(R.string.audio_type);
            layoutType.setVisibility(View.VISIBLE);
            resetIvs(type_value);
            if ("custom".equals(type_value)) {
                layoutCustomAudio.setVisibility(View.VISIBLE);

            }
        } else {
            setCommonTitle(R.string.the_alarm_time_a);
            layoutDelay.setVisibility(View.VISIBLE);
            resetIvs(type_value);
        }
        // Wraps a GET of /System/DeviceCap for curChannel inside a PUT transfer request with an
        // empty body; the reply comes back through the receiver.
        DevicesManage.getInstance().cmd902(did, PUT_TRANSFER + "\r\n\r\n" + PutXMLString.getTransferXML(curChannel, "Get", "/System/DeviceCap", ""), "");
        // The dialog is built once and cannot be cancelled, so the user waits until a reply or the
        // timeout dismisses it.
        if (defaultDialog == null) {
            defaultDialog = new Dialog(this, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }
        defaultDialog.show();
        // After 10 seconds the runnable checks whether the dialog is still up, and if it is, posts
        // TIME_OUT so a timeout toast is shown.
        mHandler.postDelayed(runnable, 10 * 1000);


        spAudioType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Custom is always added first when present, so it can only sit at index 0.
                // Example: with custom unsupported and alarm supported, position 0 is "alarm" and
                // the custom panel is hidden.
                if (position == 0) {
                    if ("custom".equalsIgnoreCase(audioArray.get(0))) {
                        layoutCustomAudio.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                layoutCustomAudio.setVisibility(View.GONE);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_audio_set;
    }

    @Override
    public void setUpListeners() {
        layoutDelay5.setOnClickListener(this);
        layoutDelay10.setOnClickListener(this);
        layoutDelay20.setOnClickListener(this);
        layoutDelay30.setOnClickListener(this);
        layoutDelay60.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        btnPlay.setOnClickListener(this);

    }

    /**
     * AMR recording target. It is null until a recording starts and is set back to null when a
     * recording is too short, and send and listen use that null to refuse.
     */
    private File audioFile;
    private File fpath;

    /**
     * Created on the first non-AMR listen and reused after that.
     */
    private AudioPlayer audioPlayer;
    /**
     * Non-AMR capture engine; once non-null, send and listen treat a recording as available.
     */
    private AudioRecorderManager audioManager;

    private MediaRecorder mRecorder;

    /**
     * AMR path: a fresh temp file on every press, then source, output format and encoder in that
     * order, as MediaRecorder requires, before prepare and start. Other formats start a new
     * AudioRecorderManager on a background thread.
     */
    private void startRecordByMedia() {
        if (audio_format == null) {
            return;
        }
        if ("amr".equalsIgnoreCase(audio_format)) {
            getFilePath();
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioEncodingBitRate(8);
            mRecorder.setOutputFile(audioFile.getAbsolutePath());
            try {
                mRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecorder.start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    audioManager = new AudioRecorderManager();
                    audioManager.startCapture(AlarmAudioSetActivityNVR.this);
                }
            }).start();
        }
    }

    /**
     * Uses a p6slite/audio folder under the app's external files dir when storage is mounted,
     * otherwise the cache dir. createTempFile inserts a unique part between "recording" and
     * ".amr", so each press gets its own file.
     */
    private void getFilePath() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fpath = new File(this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "p6slite" + File.separator + "audio" + File.separator);
            // 创建文件夹
            fpath.mkdirs();
        } else {
            fpath = getCacheDir();
        }
        try {
            audioFile = File.createTempFile("recording", ".amr", fpath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * AMR stop runs only if the target file exists. stop() is wrapped because MediaRecorder throws
     * when stopped with no valid data, and release then frees the recorder so the next press
     * builds a new one.
     */
    private void stopRecordByMedia() {
        if ("amr".equalsIgnoreCase(audio_format)) {

            if (audioFile != null && audioFile.exists()) {
                try {
                    mRecorder.setOnErrorListener(null);
                    mRecorder.setOnInfoListener(null);
                    mRecorder.setPreviewDisplay(null);
                    mRecorder.stop();
                } catch (Exception e) {
                }
                mRecorder.release();
                mRecorder = null;
            }

        } else {
            audioManager.stopCapture();
        }
    }

    /**
     * Three quoted header lines, then a blank line before the raw audio. Payload-Length counts the
     * raw bytes before Base64. Example: 2000 bytes of audio gives Payload-Length:"2000" and a
     * 73-byte header.
     */
    private String getAudioHeader(byte[] finalAudio) {
        return "Main-Command:\"1\"\r\nAssist-Command:\"1\"\r\nPayload-Length:\"" + finalAudio.length
                + "\"\r\nContent:\r\n\r\n";
    }

    /**
     * Reads the whole file in 1000-byte chunks and returns null if the file is missing or a read
     * fails.
     */
    private byte[] getBytesByFile(File file) {
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            return bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the selection to the caller. In type mode it sends the key at the spinner position;
     * getSelectedItemPosition gives -1 when nothing is selected, and then no type_value is put.
     */
    @Override
    protected void clickLeft() {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        if ("type".equals(type)) {          // 音频类型
            if (spAudioType.getSelectedItemPosition() > -1) {
                intent.putExtra("type_value", audioArray.get(spAudioType.getSelectedItemPosition()));
            }
        } else {
            intent.putExtra("type_value", type_value);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Each delay row keeps three things in step: type_value for the result, the visible check
     * mark, and mAudio.Delay.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_delay_5:        // 5秒
                type_value = "5";
                resetIvs("5");
                mAudio.Delay = "5";
                break;
            case R.id.alarm_delay_10:       // 10秒
                type_value = "10";
                resetIvs("10");
                mAudio.Delay = "10";

                break;
            case R.id.alarm_delay_20:       // 20秒
                type_value = "20";
                resetIvs("20");
                mAudio.Delay = "20";

                break;
            case R.id.alarm_delay_30:           // 30秒
                type_value = "30";
                resetIvs("30");
                mAudio.Delay = "30";

                break;
            case R.id.alarm_delay_60:           // 60 秒
                type_value = "60";
                resetIvs("60");
                mAudio.Delay = "60";

                break;
            // Upload is refused while recording and when no recording exists. For AMR, raw audio
            // over 15 × 1024 = 15360 bytes is rejected before anything is sent.
            case R.id.alarm_custom_send:
                // 发送
                if ("amr".equalsIgnoreCase(audio_format)) {
                    if (isRecording) {
                        return;
                    }
                    if (audioFile == null) {
                        showToast(getResources().getString(R.string.alarm_custom_send_tips));
                        return;
                    }
                    byte[] finalAudio = getBytesByFile(audioFile);
                    if (finalAudio.length > 1024*15) {
                        ToastUtil.showToast(this, getString(R.string.alarm_audio_too_large));
                        return;
                    }
                    // Removes any pending timeout first, so only one 10-second check counts from
                    // this send.
                    mHandler.removeCallbacks(runnable);
                    defaultDialog.show();
                    mHandler.postDelayed(runnable, 10 * 1000);

                    byte[] bytes = getByte(finalAudio);
                    DevicesManage.getInstance().cmd902ForImg(did, bytes);
                } else {
                    if (isRecording) {
                        return;
                    }
                    if (audioManager == null) {
                        showToast(getResources().getString(R.string.alarm_custom_send_tips));
                        return;
                    }
                    // Non-AMR audio is read from a fixed path under the app's external files
                    // folder rather than from a field; an empty or unreadable file ends the click
                    // silently.
                    File file = new File(this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "p6slite"
                            + File.separator + "reverseme.g711u");
                    byte[] finalAudio = getBytesByFile(file);
                    if (finalAudio == null || finalAudio.length == 0) {
                        return;
                    }
                    mHandler.removeCallbacks(runnable);
                    defaultDialog.show();
                    mHandler.postDelayed(runnable, 10 * 1000);

                    byte[] bytes = getByte(finalAudio);

                    DevicesManage.getInstance().cmd902ForImg(did, bytes);
                }

                break;
            // Playback follows the same format split. AMR plays the file through AudioPlayUtil,
            // ignores presses while it is playing, and resets the player on completion. Other
            // formats replay through the shared AudioPlayer.
            case R.id.alarm_custom_listen:

                if ("amr".equalsIgnoreCase(audio_format)) {
                    if (isRecording) {
                        return;
                    }
                    if (audioFile == null) {
                        showToast(getResources().getString(R.string.alarm_custom_listen_tips));
                        return;
                    }
                    if (AudioPlayUtil.isPlaying()) {

                        return;
                    }
                    AudioPlayUtil.playSound(this, audioFile.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            AudioPlayUtil.reset();
                        }
                    });
                } else {
                    if (isRecording) {
                        return;
                    }
                    if (audioManager == null) {
                        showToast(getResources().getString(R.string.alarm_custom_listen_tips));
                        return;
                    }
                    if (audioPlayer == null) {
                        audioPlayer = new AudioPlayer();
                    }
                    audioPlayer.PlayRecord(this);
                }

                break;
        }
    }

    /**
     * Builds request line, blank line, then opening XML targeting /System/DeviceCustomFunction on
     * curChannel, then Base64 of header plus audio, then closing tags. NO_WRAP keeps line breaks
     * out of the XML body. Example: 2000 audio bytes plus the 73-byte header make 2073 bytes,
     * which encode to 4 × 691 = 2764 Base64 bytes.
     */
    private byte[] getByte(byte[] finalAudio) {
        String b1 = "PUT /System/TransferRequest" + "\r\n\r\n";
        String b2 = "<TransferRequestInfo>\n<RequestID>p2p_android</RequestID>\n<ChannelID>" + curChannel + "</ChannelID>\n<Method>PUT</Method>\n<Url>/System/DeviceCustomFunction</Url>\n<RequestBody>";
        String b6 = getAudioHeader(finalAudio);

        byte[] b3 = byteMerger(b6.getBytes(), finalAudio);
        byte[] b4 = Base64.encode(b3, Base64.NO_WRAP);
        byte[] b5 = byteMerger(b2.getBytes(), b4);
        String b7 = "</RequestBody>\n</TransferRequestInfo>";
        return byteMerger(byteMerger(b1.getBytes(), b5), b7.getBytes());
    }

    /**
     * Returns a new array holding bt1 followed by bt2; neither argument may be null.
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * Sets the same result as clickLeft before finishing, so a hardware back press also hands the
     * selection back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("type", type);
            if ("type".equals(type)) {
                if (spAudioType.getSelectedItemPosition() > -1) {
                    intent.putExtra("type_value", audioArray.get(spAudioType.getSelectedItemPosition()));
                }
            } else {
                intent.putExtra("type_value", type_value);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 根据延迟时间显示选中标记
    private void resetIvs(String info) {
        if ("5".equals(info)) {     // 5秒
            iv5.setVisibility(View.VISIBLE);
            iv10.setVisibility(View.GONE);
            iv20.setVisibility(View.GONE);
            iv30.setVisibility(View.GONE);
            iv60.setVisibility(View.GONE);
        } else if ("10".equals(info)) {     // 10秒
            iv5.setVisibility(View.GONE);
            iv10.setVisibility(View.VISIBLE);
            iv20.setVisibility(View.GONE);
            iv30.setVisibility(View.GONE);
            iv60.setVisibility(View.GONE);
        } else if ("20".equals(info)) {     // 20秒
            iv5.setVisibility(View.GONE);
            iv10.setVisibility(View.GONE);
            iv20.setVisibility(View.VISIBLE);
            iv30.setVisibility(View.GONE);
            iv60.setVisibility(View.GONE);
        } else if ("30".equals(info)) {     // 30秒
            iv5.setVisibility(View.GONE);
            iv10.setVisibility(View.GONE);
            iv20.setVisibility(View.GONE);
            iv30.setVisibility(View.VISIBLE);
            iv60.setVisibility(View.GONE);
        } else if ("60".equals(info)) {     // 60秒
            iv5.setVisibility(View.GONE);
            iv10.setVisibility(View.GONE);
            iv20.setVisibility(View.GONE);
            iv30.setVisibility(View.GONE);
            iv60.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listens for the single action that carries device replies, together with the id of the
     * device they came from.
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Stops any AMR playback and the shared player, so audio does not keep running after the
        // screen is gone.
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (audioFile != null) {
            AudioPlayUtil.stop();
        }
        if (audioPlayer != null) {
            audioPlayer.stopPlay();
        }
    }

    /**
     * Handles replies for this device only. The inner XML info is matched by substring: a
     * capability reply fills the spinner and a status reply toasts the result. A transfer reply,
     * matched as "TransferReponseInfo", is unwrapped and its inner XML checked for the same two
     * cases.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    if (deviceId != null && deviceId.equals(did)) {
                        LogUtils.w("dev_", http);
                        // An invalid reply dismisses the dialog and shows an unsupported toast,
                        // but parsing still continues below.
                        if (!HttpUtils.checkInvalid(http)) {
                            defaultDialog.dismiss();
                            ToastUtil.showToast(AlarmAudioSetActivityNVR.this, getString(R.string.mirror_toast_unsupport));
                        }
                        String xmlNew = HttpUtils.getResponseXML(http);
                        String xmlInfo = HttpUtils.getHttpXmlInfo(xmlNew);
                        if (xmlInfo == null) {
                            return;
                        }
                        if (xmlInfo.contains("Device")) {
                            defaultDialog.dismiss();
                            DEV_CAP cap = XmlUtils.parseCAP(xmlNew);
                            initAudioSpList(cap);
                            return;
                        }
                        if (xmlInfo.contains("ResponseStatus")) {
                            RESPONSESTATUS rs = XmlUtils.parseResponse(xmlNew);
                            defaultDialog.dismiss();
                            // A status code of "0" means success; any other code, including a
                            // missing one, shows the failure toast.
                            if ("0".equals(rs.statusCode)) {
                                // 成功
                                ToastUtil.showToast(AlarmAudioSetActivityNVR.this, getString(R.string.modify_success));
                                return;
                            }
                            ToastUtil.showToast(AlarmAudioSetActivityNVR.this, getString(R.string.modify_fail));
                            return;
                        }
                        if (xmlInfo.contains("TransferReponseInfo")) {
                            String xml = XmlUtils.parseTransfer(xmlNew);
                            String xmlInfo1 = HttpUtils.getHttpXmlInfo(xml);
                            if (xmlInfo1.contains("Device")) {
                                defaultDialog.dismiss();
                                DEV_CAP cap = XmlUtils.parseCAP(xml);
                                initAudioSpList(cap);
                                return;
                            }
                            if (xmlInfo1.contains("ResponseStatus")) {
                                RESPONSESTATUS rs = XmlUtils.parseResponse(xml);
                                defaultDialog.dismiss();
                                if ("0".equals(rs.statusCode)) {
                                    // 成功
                                    ToastUtil.showToast(AlarmAudioSetActivityNVR.this, getString(R.string.modify_success));
                                } else {
                                    ToastUtil.showToast(AlarmAudioSetActivityNVR.this, getString(R.string.modify_fail));
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Hold-to-record. Press starts capture and a 1-second tick, and release stops it. A press
     * without audio permission asks for it and records nothing, because the permission callback is
     * empty; the next press records once permission is granted.
     */
    @Deprecated
    private class MyTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 按钮被按下
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (DoubleClickAble.isPlayDoubleClick()) {
                        return true;
                    }
                    PermissionUtils.checkAudioPermission(AlarmAudioSetActivityNVR.this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onResult(boolean hasPermission) {

                        }
                    });
                    if (!PermissionUtils.hasAudioPermission(AlarmAudioSetActivityNVR.this)) {
                        // Returning true consumes the press, so this listener also receives the
                        // matching ACTION_UP.
                        return true;
                    }
                    isRecording = true;
                    startRecordByMedia();
                    view.start();
                    progressTimer = new Timer();
                    progressTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }
                    }, 1000, 1000);
                    break;
                // 松开手指
                case MotionEvent.ACTION_UP:
                    if (isRecording) {
                        stopRecordByMedia();
                        view.stop();
                        progressTimer.cancel();
                        // Recordings shorter than 3 ticks are discarded. Example: releasing after
                        // 2 ticks shows a tip and clears audioFile, while 3 ticks keep the file.
                        // Only audioFile is cleared, so this affects the AMR path.
                        if (recordTime < 3) {
                            view.resetProgress();
                            ToastUtil.showToast(AlarmAudioSetActivityNVR.this, getString(R.string.alarm_audio_tips2));
                            audioFile = null;
                        }
                        recordTime = 0;
                        isRecording = false;
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * While true, send and listen return at once.
     */
    private boolean isRecording = false;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    recordTime++;
                    // Auto-stop at the 10th tick, about 10 seconds. recordTime and isRecording are
                    // reset here, so the later finger release skips its stop and its
                    // short-recording check.
                    if (recordTime >= 10) {
                        if (isRecording) {
                            stopRecordByMedia();
                            view.stop();
                            progressTimer.cancel();
                            recordTime = 0;
                            isRecording = false;
                        }
                    }
                    break;
                case TIME_OUT:

                    ToastUtil.showToast(AlarmAudioSetActivityNVR.this, getString(R.string.request_timeout));
                    if (defaultDialog != null) {
                        defaultDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Builds labels and keys in a fixed order with custom first; a null capability closes the
     * screen. When the device reports no sound type, it falls back to custom, alarm and dog.
     * Example: only alarm and dog true with type_value "dog" gives keys [alarm, dog] and selects
     * index 1.
     */
    private void initAudioSpList(DEV_CAP cap) {
        if (cap == null) {
            finish();
            return;
        }
        List<String> list = new ArrayList<>();


        if ("true".equalsIgnoreCase(cap.AudioAlarmType_Custom)) {
            list.add(getString(R.string.dev_audio_custom));
            audioArray.add(AUDIO_CUSTOM);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_Alarm)) {
            list.add(getString(R.string.audio_alarm));
            audioArray.add(AUDIO_ALARM);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_dog)) {
            list.add(getString(R.string.dev_audio_dog));
            audioArray.add(AUDIO_DOG);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_warning)) {
            list.add(getString(R.string.dev_audio_warning));
            audioArray.add(AUDIO_WARN);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_monitoring)) {
            list.add(getString(R.string.dev_audio_monitoring));
            audioArray.add(AUDIO_MONITOR);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_welcome)) {
            list.add(getString(R.string.dev_audio_welcome));
            audioArray.add(AUDIO_WELCOME);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_DeepWater)) {
            list.add(getString(R.string.dev_audio_DeepWater));
            audioArray.add(AUDIO_DEEPWater);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_PrivateTerritory)) {
            list.add(getString(R.string.dev_audio_PrivateTerritory));
            audioArray.add(AUDIO_PRIVATE);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_DangerZone)) {
            list.add(getString(R.string.dev_audio_DangerZone));
            audioArray.add(AUDIO_DANGER);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_ValuableObjects)) {
            list.add(getString(R.string.dev_audio_ValuableObjects));
            audioArray.add(AUDIO_VALUABLE);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_HighWarning)) {
            list.add(getString(R.string.dev_audio_HighWarning));
            audioArray.add(AUDIO_HIGH);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_PrivateParking)) {
            list.add(getString(R.string.dev_audio_PrivateParking));
            audioArray.add(AUDIO_PARKING);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_MindPersonalBelongings)) {
            list.add(getString(R.string.MindPersonalBelongings));
            audioArray.add(AUDIO_MindPersonalBelongings);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_CatchThief)) {
            list.add(getString(R.string.CatchThief));
            audioArray.add(AUDIO_CatchThief);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_Help)) {
            list.add(getString(R.string.Help));
            audioArray.add(AUDIO_HELP);
        }
        if ("true".equalsIgnoreCase(cap.HazardousWaste)) {
            list.add(getString(R.string.HazardousWaste));
            audioArray.add("hazardous waste");
        }
        if ("true".equalsIgnoreCase(cap.ResidualWaste)) {
            list.add(getString(R.string.ResidualWaste));
            audioArray.add("residual waste");
        }
        if ("true".equalsIgnoreCase(cap.HouseholdFoodWaste)) {
            list.add(getString(R.string.HouseholdFoodWaste));
            audioArray.add("household food waste");
        }
        if ("true".equalsIgnoreCase(cap.RecyclableWaste)) {
            list.add(getString(R.string.RecyclableWaste));
            audioArray.add("recyclable waste");
        }
        if ("true".equalsIgnoreCase(cap.ClassificationAll)) {
            list.add(getString(R.string.ClassificationAll));
            audioArray.add("ClassificationAll");
        }
        if ("true".equalsIgnoreCase(cap.Classification)) {
            list.add(getString(R.string.Classification));
            audioArray.add("classification");
        }
        if (list.size() == 0) {
            list.add(getString(R.string.dev_audio_custom));
            audioArray.add(AUDIO_CUSTOM);
            list.add(getString(R.string.audio_alarm));
            audioArray.add(AUDIO_ALARM);
            list.add(getString(R.string.dev_audio_dog));
            audioArray.add(AUDIO_DOG);
        }
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, list);
        spAudioType.setAdapter(adapter);
        // Without a match the spinner keeps its default first entry.
        if (audioArray.contains(type_value)) {
            int index = audioArray.indexOf(type_value);
            spAudioType.setSelection(index);
        }

    }

    /**
     * Blocking wait dialog shared by the capability request and uploads; a reply or the timeout
     * dismisses it.
     */
    private Dialog defaultDialog;

    // 请求超时检查
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (defaultDialog.isShowing()) {
                mHandler.sendEmptyMessage(TIME_OUT);
            }
        }
    };
}
