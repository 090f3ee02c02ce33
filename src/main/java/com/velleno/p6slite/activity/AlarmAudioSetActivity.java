/*
 * Lets the user set one device's alarm audio type or its alarm delay, and record and upload a
 * custom alarm clip. The "type" intent extra picks the mode, and the chosen type_value is handed
 * back to the caller as the activity result. Setup registers a broadcast receiver, sends a
 * capability request through DevicesManage and shows a blocking dialog with a 10-second timeout.
 * The receiver accepts replies only for this device id: a capability reply fills the spinner, and
 * an AudioAlarmConfig status reply reports success or failure. Holding the record icon records
 * through MediaRecorder for "amr" or through AudioRecorderManager for other formats, and upload
 * sends the config XML and then the raw audio bytes.
 */
package com.velleno.p6slite.activity;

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
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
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
 * 报警音频选择
 */
public class AlarmAudioSetActivity extends CanBackByBaseActivity implements View.OnClickListener {

    private LinearLayout layoutType, layoutDelay, layoutDelay5,  layoutDelay10, layoutDelay20,
            layoutDelay30, layoutDelay60, layoutCustomAudio;
    /**
     * Its positions line up index for index with audioArray, so a selected position maps straight
     * to a protocol code.
     */
    private Spinner spAudioType;
    private ImageView iv5, iv10, iv20, iv30, iv60, ivRecord;
    private Button btnUpload, btnPlay;
    private RecordAudioView view;
    /**
     * Defaults are overwritten from intent extras in setUpView. "type" selects audio-type mode and
     * any other value selects delay mode. audio_format picks the recording path: "amr" or anything
     * else.
     */
    private String type = "type", type_value = "", did, audio_format = "";
    /**
     * Request line for the capability query; the receiver treats a reply whose head contains
     * "Device" as its answer.
     */
    private static final String GET_DEVCAP = "GET /System/DeviceCap";

    /**
     * Protocol codes for audio types. initAudioSpList appends the supported ones to audioArray,
     * and the value at the selected index is returned as type_value.
     */
    public static final String AUDIO_CUSTOM = "custom";
    public static final String AUDIO_ALARM = "alarm";
    public static final String AUDIO_WARN = "warning area";
    public static final String AUDIO_MONITOR = "monitoring area";
    public static final String AUDIO_WELCOME = "welcome";
    public static final String AUDIO_DEEPWater ="Deep Water Warning";//深水水域警告
    public static final String AUDIO_PRIVATE ="Private territory";//私域请勿靠近
    public static final String AUDIO_DANGER="danger zone";//进入危险区域警告
    public static final String AUDIO_VALUABLE="Valuable objects";//贵重物品请勿乱动
    public static final String AUDIO_HIGH="High Warning";//高空危险警告
    public static final String AUDIO_PARKING="Private Parking";//私域停车
    public static final String AUDIO_DOG="dog";//狗追咬
    public static final String AUDIO_FIRE_ALARM = "FireAlarm";//火灾报警
    public static final String AUDIO_ELECTRIC_BIKE= "ElectricBike";//电动车请停车入库
    public static final String AUDIO_NO_PARK="NotAllowPark";//禁止停放垃圾桶
    public static final String AUDIO_FACE_MASK="HasFaceMask";//有人未戴口罩
    public static final String AUDIO_NO_FACE_MASK="NoFaceMask";//口罩请戴好
    public static final String AUDIO_MindPersonalBelongings="MindPersonalBelongings";//贵重物品请看管好
    public static final String AUDIO_OFF_DUTY="YouHaveOffDuty";//下班请走安全通道
    public static final String AUDIO_OFF_DUTY_1="OffDuty";//淡下班打卡
    public static final String AUDIO_THANKYOU="ThankYou";//感谢您回收快乐让生活更美好
    public static final String AUDIO_CUSTOM_CAR="CarCustom";//自定义车辆预警
    public static final String AUDIO_CatchThief="CatchThief";//抓贼
    public static final String AUDIO_HELP="Help";//救命
    public static final String AUDIO_HazardousWaste="hazardous waste";
    public static final String AUDIO_ResidualWaste="residual waste";
    public static final String AUDIO_HouseholdFoodWaste="household food waste";
    public static final String AUDIO_RecyclableWaste="recyclable waste";
    public static final String AUDIO_Classification="classification";
    public static final String AUDIO_ClassificationAll="ClassificationAll";
    public static final String AUDIO_CUSTOM_FIRE="FireCustom";//自定义火灾报警


    /**
     * Config object received from the caller. Delay clicks write into its Delay field, and
     * PutXMLString.getAudioXML serializes it on upload.
     */
    private ALARM_AUDIO mAudio;
    /**
     * The first request line carries the config XML; the second, used by getAudioHeader, carries
     * the custom audio payload.
     */
    private static final String PUT_AUDIO = "PUT /System/AudioAlarmConfig";
    private static final String PUT_CUSTOM_AUDIO = "PUT /System/DeviceCustomFunction";
    /**
     * Handler code for the timeout toast. The record-progress tick uses message code 1.
     */
    private static final int TIME_OUT = 0x00;
    private File fpath;
    /**
     * True from a permitted press until release or the 10-second auto-stop; upload and listen do
     * nothing while it is set.
     */
    private boolean isRecording;
    /**
     * Current AMR recording. It is set back to null when a clip is too short, so upload and listen
     * then ask the user to record first.
     */
    private File audioFile;
    private Dialog defaultDialog;
    private byte[] g711Bytes = new byte[]{};
    private short[] pcmBytes = new short[]{};
    private AudioRecorderManager audioManager;
    private AudioPlayer audioPlayer;
    private static final String AUIDO_CUSTOM = "";
    /**
     * Protocol codes kept in the same order as the spinner labels built in initAudioSpList.
     */
    private List<String> audioArray = new ArrayList<>();
    private MediaRecorder mRecorder;
    /**
     * Ticks once a second while recording; recordTime counts those ticks in seconds.
     */
    private Timer progressTimer;
    private int recordTime = 0;
    /**
     * Bound to the main looper so that timer-thread ticks and the timeout runnable touch views and
     * show toasts on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by the runnable only if the dialog is still showing 10 seconds after a
                // request.
                case TIME_OUT://超时通知
                    ToastUtil.showToast(AlarmAudioSetActivity.this, getString(R.string.request_timeout));
                    if (defaultDialog != null) {
                        defaultDialog.dismiss();
                    }
                    break;
                // Each tick adds one second. At 10 it stops recording as a release would and
                // clears isRecording, so the later ACTION_UP skips its own stop. A clip is
                // therefore at most about 10 seconds long.
                case 01:
                    recordTime++;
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

            }
        }
    };

    @Override
    public void setUpView() {
        setCommonTitle(R.string.dev_audio_alarm);
        // type, type_value, did and audio_format may be null if the caller omitted them. A null
        // audio_format means no recording ever starts.
        type = getIntent().getStringExtra("type");
        type_value = getIntent().getStringExtra("type_value");
        did = getIntent().getStringExtra("did");
        mAudio = (ALARM_AUDIO) getIntent().getSerializableExtra("obj");
        audio_format=getIntent().getStringExtra("audio_format");
        // The receiver must be registered before the capability request below, or its reply could
        // arrive unheard.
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
        ivRecord.setOnTouchListener(new MyTouchListener());

        iv5 = findViewById(R.id.alarm_delay_5_iv);
        iv10 = findViewById(R.id.alarm_delay_10_iv);
        iv20 = findViewById(R.id.alarm_delay_20_iv);
        iv30 = findViewById(R.id.alarm_delay_30_iv);
        iv60 = findViewById(R.id.alarm_delay_60_iv);

        // Audio-type mode shows the spinner section. The delay icons are reset here too, but
        // resetIvs only reacts to the five delay values.
        if ("type".equals(type)) {
            setCommonTitle(R.string.audio_type);
            layoutType.setVisibility(View.VISIBLE);
            resetIvs(type_value);
            // When the current type is already custom, the record, upload and listen controls are
            // shown before the spinner is filled.
            if (AUDIO_CUSTOM.equals(type_value)) {
                layoutCustomAudio.setVisibility(View.VISIBLE);
            }
        } else {
            setCommonTitle(R.string.the_alarm_time_a);
            layoutDelay.setVisibility(View.VISIBLE);
            resetIvs(type_value);
        }
        //2、通知SDK，开始进行数据交互
        DevicesManage.getInstance().cmd902(did, GET_DEVCAP, "");
        //初始化dialog
        if (defaultDialog == null) {
            // Not cancelable, so it closes only on a matching reply, on an invalid response, or
            // when the timeout handler dismisses it.
            defaultDialog = new Dialog(this, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }
        defaultDialog.show();

        // After 10 s the runnable checks whether the dialog is still up and, if so, raises the
        // timeout toast.
        mHandler.postDelayed(runnable, 10000);
        spAudioType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // initAudioSpList always adds custom first when it is present, so custom can only
                // sit at index 0. The custom controls show only while that entry is selected.
                if (0 == i && AUDIO_CUSTOM.equalsIgnoreCase(audioArray.get(0))) {
                    layoutCustomAudio.setVisibility(View.VISIBLE);
                } else {
                    layoutCustomAudio.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //设置当前设备 离线上线功能
        setOfflineDid(did);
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
     * Starts one recording for the current audio_format; it returns at once when the format is
     * unknown (null).
     */
    private void startRecordByMedia() {
        if(audio_format==null){
            return;
        }
        // AMR path: a fresh temp file from getFilePath receives narrowband AMR from the
        // microphone.
        if ("amr".equalsIgnoreCase(audio_format)) {
            getFilePath();
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//音频输入源
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // The value 8 is passed as-is as bits per second.
            mRecorder.setAudioEncodingBitRate(8);
            mRecorder.setOutputFile(audioFile.getAbsolutePath());
            try {
                // A failed prepare is only logged, and start() still runs.
                mRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecorder.start();
        } else {
            // Non-AMR path: capture runs on a worker thread. The non-null audioManager is also
            // what upload and listen check to decide whether something was recorded.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    audioManager = new AudioRecorderManager();
                    audioManager.startCapture(AlarmAudioSetActivity.this);
                }
            }).start();
        }
    }

    /**
     * Uses a p6slite/audio folder under the app's external files dir when storage is mounted,
     * otherwise the cache dir. Each call creates a new uniquely named recording*.amr file. If
     * createTempFile fails, audioFile keeps its previous value.
     */
    private void getFilePath() {
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(AlarmAudioSetActivity.this.getExternalFilesDir(null)
                    .getAbsolutePath() + "/p6slite/audio/");
            file.mkdirs();
        } else {
            file = AlarmAudioSetActivity.this.getCacheDir();
        }
        fpath = file;
        try {
            audioFile = File.createTempFile("recording", ".amr", fpath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops whichever recorder the current format started. For AMR the recorder is released only
     * when the output file exists.
     */
    private void stopRecordByMedia() {
        if ("amr".equalsIgnoreCase(audio_format)) {
            if (audioFile != null && audioFile.exists()) {
                // Listeners are cleared before stop(). Exceptions from stop(), as MediaRecorder
                // throws when almost nothing was captured, are swallowed so release() still runs.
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
     * Builds the text part of the custom-audio request: the request line, a blank line, the
     * command fields, and a Payload-Length equal to the byte count. For a 12000-byte clip it
     * writes Payload-Length:"12000". The bytes themselves are passed to cmd902 as a separate
     * argument.
     */
    private String getAudioHeader(byte[] audio) {
        StringBuilder strBuf = new StringBuilder();
        strBuf.append(PUT_CUSTOM_AUDIO).append("\r\n\r\n")
                .append("Main-Command:\"1\"\r\n")
                .append("Assist-Command:\"1\"\r\n")
                .append("Payload-Length:\"").append(audio.length).append("\"\r\n")
                .append("Content:" + "\r\n\r\n");
        return strBuf.toString();
    }

    /**
     * lookup buffer of the file
     **/
    private byte[] getBytesByFile(File file) {
        // Reads the whole file in 1000-byte chunks into memory. It returns null if the file is
        // missing or a read fails.
        ByteArrayOutputStream out = null;
        byte[] buffer = null;
        try {
            FileInputStream fileInput = new FileInputStream(file);
            int numRead = 0;
            out = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            while ((numRead = fileInput.read(b)) != -1) {
                out.write(b, 0, numRead);
            }
            fileInput.close();
            out.close();
            buffer = out.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Title-bar back: returns the mode and the selected value to the caller with RESULT_OK, then
     * closes.
     */
    @Override
    protected void clickLeft() {
        Intent data = new Intent();
        data.putExtra("type", type);
        if ("type".equals(type)) {
            // The position is -1 when the spinner is empty, for example if the capability reply
            // never came. In that case no type_value extra is sent.
            if (spAudioType.getSelectedItemPosition() > -1) {
                data.putExtra("type_value", audioArray.get(spAudioType.getSelectedItemPosition()));//由于返回给上一个页面的type_value是不确定的，所以直接把当前值返回
            }
        } else {
            data.putExtra("type_value", type_value);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.alarm_delay_5:
                // Each delay choice updates type_value, which is returned to the caller, and
                // mAudio.Delay, which is sent on upload, and moves the tick icon.
                type_value = "5";
                resetIvs(type_value);
                mAudio.Delay = type_value;
                break;
            case R.id.alarm_delay_10:
                type_value = "10";
                resetIvs(type_value);
                mAudio.Delay = type_value;
                break;
            case R.id.alarm_delay_20:
                type_value = "20";
                resetIvs(type_value);
                mAudio.Delay = type_value;
                break;
            case R.id.alarm_delay_30:
                type_value = "30";
                resetIvs(type_value);
                mAudio.Delay = type_value;
                break;
            case R.id.alarm_delay_60:
                type_value = "60";
                resetIvs(type_value);
                mAudio.Delay = type_value;
                break;
            case R.id.alarm_custom_send: {
                // Upload is refused while recording and when nothing has been recorded yet.
                if ("amr".equalsIgnoreCase(audio_format)) {
                    if(isRecording){
                        return;
                    }
                    if (audioFile == null) {
                        showToast(getResources().getString(R.string.alarm_custom_send_tips));
                        return;
                    }
                    byte[] audio = getBytesByFile(audioFile);
                    // Limit is 6 * 1024 * 2.5 = 15360 bytes, compared as a double; a 16000-byte
                    // clip is rejected with a toast.
                    if (audio.length > 6 * 1024 * 2.5) {
                        ToastUtil.showToast(this, getString(R.string.alarm_audio_too_large));
                        return;
                    }
                    // Any pending timeout is removed before a new one is posted, so an older
                    // runnable cannot fire early against this request.
                    mHandler.removeCallbacks(runnable);
                    defaultDialog.show();
                    mHandler.postDelayed(runnable, 10000);
                    // The config XML goes first and the audio second. Only the AudioAlarmConfig
                    // status reply is acted on by the receiver.
                    DevicesManage.getInstance().cmd902(did, PUT_AUDIO + "\r\n\r\n" + PutXMLString.getAudioXML(mAudio), "");
                    DevicesManage.getInstance().cmd902(did, getAudioHeader(audio), audio);
                } else {
                    if(isRecording){
                        return;
                    }
                    if (audioManager == null) {
                        showToast(getResources().getString(R.string.alarm_custom_send_tips));
                        return;
                    }
                    // Non-AMR uploads read a fixed file under the external files dir. A missing or
                    // empty file ends the click silently.
                    byte[] audio = getBytesByFile(new File(getExternalFilesDir(null)
                            .getAbsolutePath() + "/p6slite/reverseme.g711u"));
                    if (audio == null||audio.length == 0) {
                        return;
                    }
                    mHandler.removeCallbacks(runnable);
                    defaultDialog.show();
                    mHandler.postDelayed(runnable, 10000);
                    DevicesManage.getInstance().cmd902(did, PUT_AUDIO + "\r\n\r\n" + PutXMLString.getAudioXML(mAudio), "");
                    DevicesManage.getInstance().cmd902(did, getAudioHeader(audio), audio);
                }
            }
            break;
            case R.id.alarm_custom_listen:
                //播放音频
                if ("amr".equalsIgnoreCase(audio_format)) {
                    if(isRecording){
                        return;
                    }
                    if (audioFile == null) {
                        showToast(getResources().getString(R.string.alarm_custom_listen_tips));
                        return;
                    }
                    // Presses during playback are ignored. The completion listener resets the
                    // player so the next press can play again.
                    if(AudioPlayUtil.isPlaying()){
                        return;
                    }
                    AudioPlayUtil.playSound(this, audioFile.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            AudioPlayUtil.reset();
                        }
                    });
                } else {
                    if(isRecording){
                        return;
                    }
                    if (audioManager == null) {
                        showToast(getResources().getString(R.string.alarm_custom_listen_tips));
                        return;
                    }
                    if (audioPlayer == null)
                        audioPlayer = new AudioPlayer();
                    audioPlayer.PlayRecord(this);
                }
                break;
        }
    }

    /**
     * Press-and-hold recording on the record icon. It always returns true so the view keeps
     * getting events and ACTION_UP arrives.
     */
    @Deprecated
    private class MyTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Rapid repeat presses are swallowed before any permission check or recording.
                    if (DoubleClickAble.isPlayDoubleClick()) {
                        return true;
                    }
                    // The callback is empty. Recording starts only if permission is already held
                    // when checked on the next line, so a press that triggers the grant does not
                    // record.
                    PermissionUtils.checkAudioPermission(AlarmAudioSetActivity.this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {

                        }
                    });
                    if(!PermissionUtils.hasAudioPermission(AlarmAudioSetActivity.this)){
                        return true;
                    }
                    isRecording = true;
                    startRecordByMedia();
                    view.start();
                    // First tick after one second, then one every second. The handler counts them
                    // in recordTime and stops at 10.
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
                case MotionEvent.ACTION_UP:
                    if (isRecording) {
                        stopRecordByMedia();
                        view.stop();
                        progressTimer.cancel();
                        // Fewer than 3 ticks counts as too short: release after 2.5 s gives
                        // recordTime 2, so the progress is reset, a toast is shown and audioFile
                        // is cleared.
                        if (recordTime < 3) {
                            view.resetProgress();
                            ToastUtil.showToast(AlarmAudioSetActivity.this, getString(R.string.alarm_audio_tips2));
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
     * Hardware back returns the same result extras as clickLeft before finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            data.putExtra("type", type);
            if ("type".equals(type)) {
                if (spAudioType.getSelectedItemPosition() > -1) {
                    data.putExtra("type_value", audioArray.get(spAudioType.getSelectedItemPosition()));
                }
            } else {
                data.putExtra("type_value", type_value);
            }
            setResult(RESULT_OK, data);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Makes only the tick icon of the matching delay value visible. Any other value, such as an
     * audio type code or null, leaves the icons unchanged.
     */
    private void resetIvs(String info) {
        if ("5".equals(info)) {
            iv5.setVisibility(View.VISIBLE);
            iv10.setVisibility(View.GONE);
            iv20.setVisibility(View.GONE);
            iv30.setVisibility(View.GONE);
            iv60.setVisibility(View.GONE);
        } else if ("10".equals(info)) {
            iv5.setVisibility(View.GONE);
            iv10.setVisibility(View.VISIBLE);
            iv20.setVisibility(View.GONE);
            iv30.setVisibility(View.GONE);
            iv60.setVisibility(View.GONE);
        } else if ("20".equals(info)) {
            iv5.setVisibility(View.GONE);
            iv10.setVisibility(View.GONE);
            iv20.setVisibility(View.VISIBLE);
            iv30.setVisibility(View.GONE);
            iv60.setVisibility(View.GONE);
        } else if ("30".equals(info)) {
            iv5.setVisibility(View.GONE);
            iv10.setVisibility(View.GONE);
            iv20.setVisibility(View.GONE);
            iv30.setVisibility(View.VISIBLE);
            iv60.setVisibility(View.GONE);
        } else if ("60".equals(info)) {
            iv5.setVisibility(View.GONE);
            iv10.setVisibility(View.GONE);
            iv20.setVisibility(View.GONE);
            iv30.setVisibility(View.GONE);
            iv60.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles device replies delivered as broadcasts. The raw reply is under the "http" extra and
     * the sending device under "deviceId".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String result = intent.getStringExtra("http");
                    String did = intent.getStringExtra("deviceId");
                    // Replies for other devices, or without a device id, are ignored.
                    if (did == null || !did.equals(AlarmAudioSetActivity.this.did)) {
                        return;
                    }
                    LogUtils.w("dev_", result);
                    // An invalid response closes the dialog and shows the unsupported toast.
                    // Parsing below still runs on the same result.
                    if (!HttpUtils.checkInvalid(result)) {
                        defaultDialog.dismiss();
                        ToastUtil.showToast(AlarmAudioSetActivity.this, getString(R.string.mirror_toast_unsupport));
                    }
                    String xml = HttpUtils.getResponseXML(result);
                    String head = HttpUtils.getHttpXmlInfo(xml);
                    if (head == null) {
                        return;
                    }
                    // A head containing "Device" is taken as the capability reply. It closes the
                    // dialog and fills the spinner.
                    if (head.contains("Device")) {//GET_DEVCAP
                        defaultDialog.dismiss();
                        DEV_CAP mCap = XmlUtils.parseCAP(xml);
                        initAudioSpList(mCap);
                    } else if (head.contains("ResponseStatus")) {
                        RESPONSESTATUS mStatus = XmlUtils.parseResponse(xml);
                        // Only the status for AudioAlarmConfig closes the dialog, and statusCode
                        // "0" means success. Statuses for other request URLs are ignored here.
                        if (mStatus.requestURL.contains("/System/AudioAlarmConfig")) {
                            defaultDialog.dismiss();
                            if ("0".equals(mStatus.statusCode)) {
                                ToastUtil.showToast(AlarmAudioSetActivity.this, getString(R.string.modify_success));
                            } else {
                                ToastUtil.showToast(AlarmAudioSetActivity.this, getString(R.string.modify_fail));
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Registers for the single config-reply action; onDestroy unregisters the same receiver.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    /**
     * Posted with a 10-second delay after each request. It raises a timeout only if the dialog has
     * not been closed by then.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (defaultDialog.isShowing()) {
                mHandler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * Pauses whichever player may exist: AudioPlayUtil for AMR recordings, audioPlayer for other
     * formats.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(audioFile!=null){
            AudioPlayUtil.pause();
        }
        if(audioPlayer!=null){
            audioPlayer.pause();
        }
    }

    /**
     * Unregisters the reply receiver and stops any playback when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if(audioFile!=null){
            AudioPlayUtil.stop();
        }
        if(audioPlayer!=null){
            audioPlayer.stopPlay();
        }
    }

    /**
     * A null capability closes the screen. Otherwise, for each flag equal to "true" it appends a
     * label to list and a code to audioArray in the same order. Example: only Alarm and dog true
     * gives codes ["alarm", "dog"], and type_value "dog" selects index 1.
     */
    private void initAudioSpList(DEV_CAP cap) {
        if (cap == null) {
            finish();
            return;
        }
        List<String> list = new ArrayList<>();
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_Custom)) {//自定义音频
            list.add(getString(R.string.dev_audio_custom));
            audioArray.add(AUDIO_CUSTOM);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_Alarm)) {//标准音频
            list.add(getString(R.string.audio_alarm));
            audioArray.add(AUDIO_ALARM);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_dog)) {//狗音频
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
            audioArray.add(AUDIO_HazardousWaste);
        }
        if ("true".equalsIgnoreCase(cap.ResidualWaste)) {
            list.add(getString(R.string.ResidualWaste));
            audioArray.add(AUDIO_ResidualWaste);
        }
        if ("true".equalsIgnoreCase(cap.HouseholdFoodWaste)) {
            list.add(getString(R.string.HouseholdFoodWaste));
            audioArray.add(AUDIO_HouseholdFoodWaste);
        }
        if ("true".equalsIgnoreCase(cap.RecyclableWaste)) {
            list.add(getString(R.string.RecyclableWaste));
            audioArray.add(AUDIO_RecyclableWaste);
        }
        if ("true".equalsIgnoreCase(cap.ClassificationAll)) {
            list.add(getString(R.string.ClassificationAll));
            audioArray.add(AUDIO_ClassificationAll);
        }
        if ("true".equalsIgnoreCase(cap.Classification)) {
            list.add(getString(R.string.Classification));
            audioArray.add(AUDIO_Classification);
        }
        // When the device reports none of the flags, custom, alarm and dog are offered as a
        // fallback, with custom first.
        if (list.size() == 0) {
            list.add(getString(R.string.dev_audio_custom));
            audioArray.add(AUDIO_CUSTOM);
            list.add(getString(R.string.audio_alarm));
            audioArray.add(AUDIO_ALARM);
            list.add(getString(R.string.dev_audio_dog));
            audioArray.add(AUDIO_DOG);
        }
        ArrayAdapter<String> arradapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, list);
        spAudioType.setAdapter(arradapter);
        // The incoming type_value is preselected only when it matches a code. Otherwise the
        // spinner keeps its default first entry.
        if (audioArray.contains(type_value)) {
            spAudioType.setSelection(audioArray.indexOf(type_value));
        }
    }
}
