/*
 * Lets the user pick the alarm audio for a passenger-enter or passenger-leave event and returns
 * the pick to the caller. setUpView reads the intent extras, then initAudioSpList fills two
 * index-aligned lists from the device's AI capability flags: AIOTAlarmAudioTypeActivity holds the
 * labels shown and audioArray holds the keys returned. audioType holds the selected row index, or
 * -1 for none. Tapping the first row opens AIOTAudioCustomActivity. An OK result from that screen,
 * the back key, or the title's back action each finish with RESULT_OK and the "type" and
 * "type_value" extras.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AIOTAlarmAudioTypeActivity extends CanBackByBaseActivity implements View.OnClickListener {
    /**
     * Labels shown in the list. Index i here always matches key i in audioArray, because both
     * lists are only ever added to together.
     */
    ArrayList<String> AIOTAlarmAudioTypeActivity;
    Adapter adapter;
    private SwipeRecyclerView listView;
    /**
     * When the caller passes "type", the chosen key is returned. Any other value, including a
     * missing extra that reads as null, makes every exit return the incoming type_value unchanged.
     */
    private String type = "type";
    private String type_value = "";
    private String did;
    /**
     * Keys that can be returned as type_value. initAudioSpList only ever adds custom, welcome and
     * ThankYou.
     */
    public static final String AUDIO_WELCOME = "welcome";
    public static final String AUDIO_THANKYOU = "ThankYou";
    public static final String AUDIO_WARN = "warning area";
    public static final String AUDIO_PRIVATE = "Private territory";
    public static final String AUDIO_MindPersonalBelongings = "MindPersonalBelongings";
    public static final String AUDIO_CUSTOM = "custom";
    private String audio_format = "";
    private int curChannel;
    private int tag;
    private PassengerFlowInfo mPassengerFlowInfo;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_audio_type;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.dev_audio_alarm);
        type = getIntent().getStringExtra("type");
        type_value = getIntent().getStringExtra("type_value");
        did = getIntent().getStringExtra("did");
        mPassengerFlowInfo = (PassengerFlowInfo) getIntent().getSerializableExtra("obj");
        audio_format = getIntent().getStringExtra("audio_format");
        curChannel = getIntent().getIntExtra("curChannel", 0);
        // tag 1 (the default) reads the passengerEnter flags and tag 2 reads the passengerLeave
        // flags. Any other tag, for example 3, fills neither, so the list falls back to a single
        // custom entry.
        tag = getIntent().getIntExtra("tag", 1);
        AiCap mAiCap = (AiCap) getIntent().getSerializableExtra("mAiCap");
        listView = (SwipeRecyclerView) findViewById(R.id.listView);
        initAudioSpList(mAiCap);
        setCommonTitle(R.string.audio_type);
        // The dialog is built once and cannot be cancelled by the user; only the TIME_OUT handler
        // dismisses it here.
        if (defaultDialog == null) {
            defaultDialog = new Dialog(this, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }
        setOfflineDid(did);
    }

    @Override
    protected void clickLeft() {
        Intent intent = new Intent();
        intent.putExtra("type", type);

        // type_value is added only when a row is selected, so if nothing was picked the caller
        // gets no type_value extra at all.
        if ("type".equals(type)) {
            if (audioType != -1) {
                intent.putExtra("type_value", audioType == -1 ? "" : audioArray.get(audioType));
            }
        } else {
            intent.putExtra("type_value", type_value);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void setUpListeners() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("type", type);
            // Unlike clickLeft, the back key always sets type_value, using an empty string when no
            // row is selected.
            if ("type".equals(type)) {
                intent.putExtra("type_value", audioType == -1 ? "" : audioArray.get(audioType));
            } else {
                intent.putExtra("type_value", type_value);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Example: tag 2 with both leave flags set gives index 0 "custom" and index 1 "ThankYou",
     * which line up with the two labels.
     */
    private List<String> audioArray = new ArrayList<>();

    private void initAudioSpList(AiCap mAiCap) {
        // Without capability data there is nothing to list, so the screen closes at once.
        if (mAiCap == null) {
            finish();
            return;
        }
        AIOTAlarmAudioTypeActivity = new ArrayList<>();
        if (tag == 1) {   //进入
            // Custom is added before the preset, so when the device supports it, it sits at index
            // 0, the row that opens the custom audio screen.
            if (mAiCap.audioAlarm.audioAlarmType.passengerEnter.audioType.custom) {
                AIOTAlarmAudioTypeActivity.add(getString(R.string.dev_audio_custom));
                audioArray.add(AUDIO_CUSTOM);
            }

            if (mAiCap.audioAlarm.audioAlarmType.passengerEnter.audioType.welcome) {
                AIOTAlarmAudioTypeActivity.add(getString(R.string.dev_audio_welcome));
                audioArray.add(AUDIO_WELCOME);
            }

        } else if (tag == 2) {    //离开
            if (mAiCap.audioAlarm.audioAlarmType.passengerLeave.audioType.custom) {
                AIOTAlarmAudioTypeActivity.add(getString(R.string.dev_audio_custom));
                audioArray.add(AUDIO_CUSTOM);
            }
            if (mAiCap.audioAlarm.audioAlarmType.passengerLeave.audioType.thankYou) {
                AIOTAlarmAudioTypeActivity.add(getString(R.string.ai_thanks));
                audioArray.add(AUDIO_THANKYOU);
            }

        }

        // If no flag is set, one custom entry is added so the list is never empty.
        if (AIOTAlarmAudioTypeActivity.size() == 0) {
            AIOTAlarmAudioTypeActivity.add(getString(R.string.dev_audio_custom));
            audioArray.add(AUDIO_CUSTOM);
        }
        // Preselects the incoming value. For example, "welcome" with both enter flags set gives
        // audioType 1. A value not in the list leaves audioType at -1, so no row shows a check
        // mark.
        if (audioArray.contains(type_value)) {
            audioType = audioArray.indexOf(type_value);
        }

        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Adapter(this);
        listView.setAdapter(adapter);
    }


    /**
     * Index of the selected row in both lists; -1 means nothing is selected.
     */
    private int audioType = -1;

    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private Context mContext;
        private LayoutInflater inflater;

        public Adapter(Context context) {

            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(inflater.inflate(R.layout.item_alarm_audio_set_nvr, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            String string = AIOTAlarmAudioTypeActivity.get(position);
            viewHolder.tv.setText(string);
            // Only the row at audioType shows the check image, so selecting a row moves the mark.
            if (audioType == position) {
                viewHolder.iv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv.setVisibility(View.GONE);
            }
            viewHolder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the choice, then redraws every row so the previous row loses its
                    // mark. Copying the labels out and back in leaves the list contents as they
                    // were.
                    audioType = position;
                    ArrayList<String> AIOTAlarmAudioTypeActivityTemp = new ArrayList<>();
                    AIOTAlarmAudioTypeActivityTemp.addAll(AIOTAlarmAudioTypeActivity);
                    AIOTAlarmAudioTypeActivity.clear();
                    AIOTAlarmAudioTypeActivity.addAll(AIOTAlarmAudioTypeActivityTemp);
                    adapter.notifyDataSetChanged();
                    // The first row opens the custom audio screen with request code 100. Other
                    // rows only change the selection, which is returned when the user leaves.
                    if (position == 0) {
                        Intent intent = new Intent(AIOTAlarmAudioTypeActivity.this, AIOTAudioCustomActivity.class);
                        intent.putExtra("did", did);
                        intent.putExtra("audio_format", audio_format);
                        intent.putExtra("curChannel", curChannel);
                        intent.putExtra("obj", mPassengerFlowInfo);
                        intent.putExtra("tag", tag);
                        startActivityForResult(intent, 100);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return AIOTAlarmAudioTypeActivity.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv;
            LinearLayout ll;
            ImageView iv;

            public ViewHolder(View itemView) {
                super(itemView);
                tv = (TextView) itemView.findViewById(R.id.tv);
                iv = (ImageView) itemView.findViewById(R.id.iv);
                ll = (LinearLayout) itemView.findViewById(R.id.ll);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first row starts request 100, so audioType is 0 here and the first key is
        // returned.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("type", type);
            if ("type".equals(type)) {
                intent.putExtra("type_value", audioArray.get(audioType));
            } else {
                intent.putExtra("type_value", type_value);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private static final int TIME_OUT = 0;
    /**
     * Runs on the main thread, so TIME_OUT can show a toast and dismiss the dialog safely from any
     * posting thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIME_OUT) {
                ToastUtil.showToast(AIOTAlarmAudioTypeActivity.this, getString(R.string.request_timeout));
                if (defaultDialog != null) {
                    defaultDialog.dismiss();
                }
            }
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // TIME_OUT is sent only while the dialog is still showing, so a request that already
            // finished does not trigger a timeout toast.
            if (defaultDialog.isShowing()) {
                // 设置超时将超时信息发送至Handler中
                mHandler.sendEmptyMessage(TIME_OUT);
            }
        }
    };
    private Dialog defaultDialog;
}
