/*
 * Lets the user pick an alarm audio type for a device and hands the chosen value back to the
 * calling screen. setUpView reads the incoming "type_value" and "did" extras and asks for the
 * device's capabilities. When they arrive, two index-aligned lists are filled: labels to show and
 * values to return. If no capability adds anything, three defaults are used. The row matching the
 * incoming value is preselected and the adapter is attached. Tapping the first row opens a further
 * screen for result code 100, tapping any other row returns at once, and the back key or title
 * button also return the current selection.
 */
package com.velleno.p6slite.activity.aov.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.AudioAlarmConfig;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;

import java.util.ArrayList;
import java.util.List;

public class AOVAlarmAudioTypeActivity extends LowPowerBaseActivity implements View.OnClickListener {
    private SwipeRecyclerView listView;
    Adapter adapter;
    private String mDid;
    private DeviceInfo mDev;
    private int curChannel;
    private AudioAlarmConfig mAudio;
    private IntelligentTrackInfo mTrack;
    private AIVoiceAlarm mAIAudio;
    private static final int TIME_OUT = 0;
    private String type = "type";
    /**
     * type_value holds the value passed in by the caller and is matched against audioSetList to
     * choose the preselected row.
     */
    private String type_value = "", type_value_src = "";
    private String audio_format = "";
    /**
     * Values returned in the "type_value" extra; entry i here and entry i in audioShowList always
     * describe the same option, because every add to one list is paired with an add to the other.
     */
    private List<String> audioSetList = new ArrayList<>();
    /**
     * Localized labels shown in the rows; the adapter takes its item count from this list.
     */
    ArrayList<String> audioShowList = new ArrayList<>();

    private DEV_CAP mCap;
    /**
     * Index into both lists of the selected option; it starts at 0, so the first option stays
     * selected when the incoming value is not found.
     */
    private int typeIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_audio_type_aov;
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        // A missing extra gives null, and ArrayList.contains(null) is false here, so typeIndex
        // then stays 0.
        type_value = getIntent().getStringExtra("type_value");
        mDid = getIntent().getStringExtra("did");
        mDev = FList.getInstance().getDevice(mDid);
        listView = findViewById(R.id.listView);
        // The lists and the adapter are set up only inside the capability callback, so the list
        // stays empty until the capabilities arrive.
        initPeopleAudioList();
    }

    @Override
    public void setUpListeners() {
        setWhiteTitle(getString(R.string.audio_type));
    }

    @Override
    protected void clickLeft() {
        // Returns the value at typeIndex; an index past the end falls back to 0, e.g. typeIndex 5
        // with 3 entries returns the first value, and RESULT_OK is set in every case.
        Intent intent = new Intent();
        if (typeIndex != -1) {
            if (typeIndex > (audioSetList.size() - 1))
                typeIndex = 0;
            intent.putExtra("type_value", audioSetList.get(typeIndex));
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the selection the same way as the title button, then still passes
        // the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            if (typeIndex != -1) {
                if (typeIndex > (audioSetList.size() - 1))
                    typeIndex = 0;
                intent.putExtra("type_value", audioSetList.get(typeIndex));
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initPeopleAudioList() {
        // setPeopleAudio must run before initAudioSpList, because the fallback decides on whether
        // the capability pass added anything; mCap is also assigned first, which the row click
        // handler relies on.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                mCap = cap;
                setPeopleAudio(cap);
                initAudioSpList();
            }
        });
    }


    /**
     * Each flag counts only when it equals "true" ignoring case, so "TRUE" enables an option while
     * null or any other text does not; the order of these checks sets the row order, and a null
     * cap leaves both lists empty so the defaults apply.
     */
    private void setPeopleAudio(DEV_CAP cap) {
        if (cap != null) {
            if ("true".equalsIgnoreCase(cap.AudioAlarmType_Custom)) {
                audioShowList.add(getString(R.string.dev_audio_custom));
                audioSetList.add("custom");
            }
            if ("true".equalsIgnoreCase(cap.AudioAlarmType_Alarm)) {
                audioShowList.add(getString(R.string.audio_alarm));
                audioSetList.add("alarm");
            }

            if ("true".equalsIgnoreCase(cap.AudioAlarmType_dog)) {
                audioShowList.add(getString(R.string.dev_audio_dog));
                audioSetList.add("dog");
            }
            if ("true".equalsIgnoreCase(cap.AudioAlarmType_warning)) {
                audioShowList.add(getString(R.string.dev_audio_warning));
                audioSetList.add("warning area");
            }
            if ("true".equalsIgnoreCase(cap.AudioAlarmType_monitoring)) {
                audioShowList.add(getString(R.string.dev_audio_monitoring));
                audioSetList.add("monitoring area");
            }
            if ("true".equalsIgnoreCase(cap.AudioAlarmType_welcome)) {
                audioShowList.add(getString(R.string.dev_audio_welcome));
                audioSetList.add("welcome");
            }
            if ("true".equalsIgnoreCase(cap.AudioAlarmType_DeepWater)) {
                audioShowList.add(getString(R.string.dev_audio_DeepWater));
                audioSetList.add("Deep Water Warning");
            }
            if ("true".equalsIgnoreCase(cap.AudioAlarmType_PrivateTerritory)) {
                audioShowList.add(getString(R.string.dev_audio_PrivateTerritory));
                audioSetList.add("Private territory");
            }
            if ("true".equalsIgnoreCase(cap.AudioAlarmType_DangerZone)) {
                audioShowList.add(getString(R.string.dev_audio_DangerZone));
                audioSetList.add("danger zone");
            }
            if ("true".equalsIgnoreCase(cap.AudioAlarmType_ValuableObjects)) {
                audioShowList.add(getString(R.string.dev_audio_ValuableObjects));
                audioSetList.add("Valuable objects");
            }
            if ("true".equalsIgnoreCase(cap.AudioAlarmType_HighWarning)) {
                audioShowList.add(getString(R.string.dev_audio_HighWarning));
                audioSetList.add("High Warning");
            }
            if ("true".equalsIgnoreCase(cap.AudioAlarmType_PrivateParking)) {
                audioShowList.add(getString(R.string.dev_audio_PrivateParking));
                audioSetList.add("Private Parking");
            }
            if ("true".equalsIgnoreCase(cap.AudioAlarmType_MindPersonalBelongings)) {
                audioShowList.add(getString(R.string.MindPersonalBelongings));
                audioSetList.add("MindPersonalBelongings");
            }
            if ("true".equalsIgnoreCase(cap.AudioAlarmType_CatchThief)) {
                audioShowList.add(getString(R.string.CatchThief));
                audioSetList.add("CatchThief");
            }
            if ("true".equalsIgnoreCase(cap.AudioAlarmType_Help)) {
                audioShowList.add(getString(R.string.Help));
                audioSetList.add("Help");
            }

            // These flags use names without the AudioAlarmType_ prefix but feed the same two
            // lists. Each value is returned exactly as spelled, with its spaces and case, and the
            // incoming value is matched with exact equality, so "Alarm" would not select "alarm".
            if ("true".equalsIgnoreCase(cap.HazardousWaste)) {
                audioShowList.add(getString(R.string.HazardousWaste));
                audioSetList.add("hazardous waste");
            }
            if ("true".equalsIgnoreCase(cap.ResidualWaste)) {
                audioShowList.add(getString(R.string.ResidualWaste));
                audioSetList.add("residual waste");
            }
            if ("true".equalsIgnoreCase(cap.HouseholdFoodWaste)) {
                audioShowList.add(getString(R.string.HouseholdFoodWaste));
                audioSetList.add("household food waste");
            }
            if ("true".equalsIgnoreCase(cap.RecyclableWaste)) {
                audioShowList.add(getString(R.string.RecyclableWaste));
                audioSetList.add("recyclable waste");
            }
            if ("true".equalsIgnoreCase(cap.ClassificationAll)) {
                audioShowList.add(getString(R.string.ClassificationAll));
                audioSetList.add("ClassificationAll");
            }
            if ("true".equalsIgnoreCase(cap.Classification)) {
                audioShowList.add(getString(R.string.Classification));
                audioSetList.add("classification");
            }

        }
    }

    private void initAudioSpList() {
        // Example: a device reporting no flag as "true" ends up with custom, alarm and dog at
        // indexes 0, 1 and 2.
        if (audioShowList.size() == 0) {
            audioShowList.add(getString(R.string.dev_audio_custom));
            audioSetList.add("custom");

            audioShowList.add(getString(R.string.audio_alarm));
            audioSetList.add("alarm");

            audioShowList.add(getString(R.string.dev_audio_dog));
            audioSetList.add("dog");
        }
        // indexOf gives the first match; with no match typeIndex keeps its earlier value of 0.
        if (audioSetList.contains(type_value)){
            typeIndex=audioSetList.indexOf(type_value);
        }
        // The adapter is created only after both lists are complete, so getItemCount sees the
        // final size.
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Adapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the screen opened from the first row. On RESULT_OK this returns the value
        // at typeIndex, which was set to 0 by that tap; the data Intent is not read. Any other
        // result leaves this screen open.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            if (typeIndex > (audioSetList.size() - 1))
                typeIndex = 0;
            intent.putExtra("type_value", audioSetList.get(typeIndex));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Inner adapter that reads audioShowList, audioSetList and typeIndex straight from the
     * enclosing activity instead of keeping its own copies.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        private Context mContext;
        private LayoutInflater inflater;

        public Adapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            return new ViewHolder(inflater.inflate(R.layout.item_alarm_audio_set_nvr, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
            final String s = audioShowList.get(position);
            viewHolder.tv.setText(s);
            // Only the row at typeIndex shows the check icon; every other row hides it with GONE.
            if (typeIndex == position) {
                viewHolder.iv.setVisibility(View.VISIBLE);
                viewHolder.iv.setBackgroundResource(R.drawable.link_red_led_select_icon);
            } else {
                viewHolder.iv.setVisibility(View.GONE);
            }
            viewHolder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The copy, clear and re-add leave audioShowList with the same entries in the
                    // same order. The check icon moves to the tapped row because
                    // notifyDataSetChanged rebinds every row.
                    typeIndex = position;
                    ArrayList<String> audioList = new ArrayList<>();
                    audioList.addAll(audioShowList);
                    audioShowList.clear();
                    audioShowList.addAll(audioList);
                    adapter.notifyDataSetChanged();
                    // The first row, whatever option it holds, opens AOVAudioCustomActivity. mCap
                    // cannot be null here because the adapter exists only after the callback
                    // assigned it; its AMR flag selects "amr", otherwise "g711u".
                    if (position == 0) {
                        Intent intent = new Intent(AOVAlarmAudioTypeActivity.this, AOVAudioCustomActivity.class);
                        intent.putExtra("did", mDid);
                        intent.putExtra("curChannel", curChannel);
                        if (mCap.AMR) {
                            intent.putExtra("audio_format", "amr");
                        } else {
                            intent.putExtra("audio_format", "g711u");
                        }
                        startActivityForResult(intent, 100);
                    } else {
                        // Any other row returns its value at once, using the same end-of-list
                        // fallback to index 0 as the back handlers.
                        Intent intent = new Intent();
                        if (typeIndex != -1) {
                            if (typeIndex > (audioSetList.size() - 1))
                                typeIndex = 0;
                            intent.putExtra("type_value", audioSetList.get(typeIndex));
                        }
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return audioShowList.size();
        }

        /**
         * Looks up the label, check icon and tappable container once per inflated row so binding
         * can reuse them.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv;
            ImageView iv;
            LinearLayout ll;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.tv);
                iv = itemView.findViewById(R.id.iv);
                ll = itemView.findViewById(R.id.ll);
            }
        }
    }

}
