/*
 * Base screen for choosing when alarms run: all day, daytime, night or a custom set edited on
 * another screen. Subclasses supply loading, saving, the custom screen and the result data.
 * setUpView reads intent extras, creates the AlarmTimeViewModel, observes its get and put states,
 * calls loadData and snapshots the schedule. Slots 0, 1 and 2 back the three preset checkboxes. A
 * preset click enables only that slot and sends the list, and the put observer then finishes with
 * a result or restores the snapshot and redraws.
 */
package com.velleno.p6slite.activity.detect_time;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;

import java.util.ArrayList;

/**
 * Alarm time settings
 */
public abstract class AlarmTimeSettingActivity extends BaseActivity {

    public static final int TYPE_VOICE_OTHER_TIME = 0xf11;
    public static final int TYPE_VOICE_PASSENGER_TIME = 0xf16;
    public static final int TYPE_VOICE_PERSON_TIME = 0xf15;


    public static final int TYPE_CROSS_TIME = 0xf2;
    public static final int TYPE_AREA_TIME = 0xf3;
    public static final int TYPE_OFF_DUTY = 0xf4;
    public static final int TYPE_PERSON_TIME = 0xf5;
    public static final int TYPE_PASSENGER_TIME = 0xf6;
    public static final int TYPE_SD_RECORD_TIME = 0xf7;
    public static final int TYPE_OBS_RECORD_TIME = 0xf8;
    public static final int TYPE_LOW_POWER_TIME = 0xf9;
    protected View layout_all_day, layout_day, layout_night, layout_custom;
    private CheckBox checkbox_all_day, checkbox_day, checkbox_night;
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> copySchedTImeSlotList;
    protected AlarmTimeViewModel viewModel;
    protected TextView tv_custom_tips;
    /**
     * When true, back navigation goes through saveFinish and returns RESULT_OK with getResultData.
     */
    protected boolean isSaveFinish = false;
    public static final String TAG = "com.velleno.p6slite.activity.detect_time.AlarmTimeSettingActivity";
    public static final int REQUEST_CODE = 0x131;

    protected String mDid;
    protected int mChannel = 1;
    protected int mMethodType = 0;
    protected boolean isTransfer = false;
    protected AiCap mAiCap;
    protected abstract Intent getResultData();
    protected abstract ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList();
    protected abstract void loadData();
    protected abstract void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> list);
    protected abstract void startCustomActivity();
    protected boolean isWhiteToolbar = false;
    @Override
    protected String[] getActions(){
        return AlarmTimeViewModel.ACTION;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_time;
    }
    protected void initTitle() {
        this.isWhiteToolbar=getIntent().getBooleanExtra("WhiteToolbar",false);
        if (isWhiteToolbar) {
            setLeftImage(R.mipmap.push_left_back);
            decorViewGroup.removeView(statusBarView);
            ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();

            commonTitle.setBackground(R.color.white);
            setCommonTitle(getResources().getString(R.string.detect_time_setting), getResources().getColor(R.color.color_passenger_flow_tv), 18);

        } else {
            setCommonTitle(R.string.detect_time_setting);
        }
    }
    @Override
    public void setUpView() {
        initTitle();
        // Intent fields are set before the ViewModel is created and loadData runs.
        initIntentData();

        // Created before appObserver registers on its LiveData and before loadData is called.
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(AlarmTimeViewModel.class);
        layout_all_day = findViewById(R.id.layout_all_day);
        layout_day = findViewById(R.id.layout_day);
        layout_night = findViewById(R.id.layout_night);
        layout_custom = findViewById(R.id.layout_custom);
        checkbox_all_day = findViewById(R.id.checkbox_all_day);
        checkbox_day = findViewById(R.id.checkbox_day);
        checkbox_night = findViewById(R.id.checkbox_night);
        tv_custom_tips = findViewById(R.id.tv_custom_tips);
        tv_custom_tips.setText(getCustomTips());
        //Data monitoring
        appObserver();
        //Data request
        loadData();
        //Make a backup
        saveAsCopy(getSchedTimeList());

        getAiCap();
    }

    private void getAiCap() {
        AiCapHelper helper = new AiCapHelper(mCmdManager, mCmdHandler, mDid);
        helper.getCap(new CapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap, AiCap aiCap) {
                mAiCap = aiCap;
            }

            @Override
            public void onFailed() {

            }
        });
    }

    protected String getCustomTips() {
        return getString(R.string.can_set_many_time);
    }

    /**
     * Make a backup
     * @param schedTimeSlotList
     */
    protected void saveAsCopy(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList) {
        // Always replaces the backup, with an empty list for null input, so copyAsSave can iterate
        // it.
        copySchedTImeSlotList= new ArrayList<>();
        if (schedTimeSlotList != null) {
            for (SchedTimeSlotList.SchedTimeSlot bean : schedTimeSlotList) {
                copySchedTImeSlotList.add(new SchedTimeSlotList.SchedTimeSlot(bean.ID, bean.Enable, bean.StartTime, bean.EndTime, bean.Weekday));
            }
        }
    }

    /**
     * Restore settings
     * @param schedTimeSlotList
     */
    protected void copyAsSave(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList) {
        // Has no null checks. The target must be non-null, and saveAsCopy must have run first, as
        // it does in setUpView. Fresh copies keep the backup separate from later in-place edits.
        schedTimeSlotList.clear();
        for (SchedTimeSlotList.SchedTimeSlot bean : copySchedTImeSlotList) {
            schedTimeSlotList.add(new SchedTimeSlotList.SchedTimeSlot(bean.ID, bean.Enable, bean.StartTime, bean.EndTime, bean.Weekday));
        }
    }

    protected void initIntentData() {
        mDid = getIntent().getStringExtra("did");
        mChannel = getIntent().getIntExtra("channel", 1);
        mMethodType = getIntent().getIntExtra("methodType", 0);
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);
    }

    protected void appObserver() {
        // For the get state, 1 redraws the presets, and any other value shows a timeout toast and
        // closes.
        viewModel.getAlarmState.observe(this,integer -> {
            dismissCommonDialog();
            if (integer==1) {
                //Page refresh
                setupUI();
            }
            else {
                showToast( R.string.request_timeout);
                finish();
            }
        });
        // On 1, a success toast is shown and saveFinish returns the result. Otherwise the list is
        // rolled back from the snapshot and redrawn, and a timeout toast (2) or a general failure
        // toast is shown.
        viewModel.putAlarmState.observe(this,integer -> {
            dismissCommonDialog();
            if (integer==1) {
                showToast(  R.string.ptz_set_success);
                //Execution callback
                saveFinish();
            }
            else {
                //Reset
                copyAsSave(getSchedTimeList());
                //Refresh interface
                setupUI();
                if (integer==2) {
                    showToast( R.string.request_timeout);
                }
                else{
                    showToast(R.string.ptz_set_failed);
                }
            }
        });
    }

    protected void setupUI() {
        ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList = getSchedTimeList();
        if (schedTimeSlotList == null || schedTimeSlotList.size() == 0) {
            return;
        }
        // Needs at least four slots, the three presets plus more. A shorter list leaves the
        // checkboxes as they were.
        if(schedTimeSlotList.size() < 4){
            //No status information obtained
            return;
        }
        // Checks indexes 0, 1 and 2 in that order and selects only the first enabled one. For
        // example, if slots 0 and 2 are both enabled, only all day is marked. If none of them is
        // enabled, as with a custom schedule, all three stay unselected.
        checkbox_all_day.setSelected(false);
        checkbox_day.setSelected(false);
        checkbox_night.setSelected(false);
        if(schedTimeSlotList.get(0).Enable){
            //All weather
            checkbox_all_day.setSelected(true);
        } else if(schedTimeSlotList.get(1).Enable){
            //Daytime
            checkbox_day.setSelected(true);
        } else if(schedTimeSlotList.get(2).Enable){
            //At night
            checkbox_night.setSelected(true);
        }
    }

    @Override
    public void setUpListeners() {
        // Each preset row passes its slot index, and the custom row opens the subclass's screen.
        layout_all_day.setOnClickListener(v -> setSelectedType(0));
        layout_day.setOnClickListener(v -> setSelectedType(1));
        layout_night.setOnClickListener(v -> setSelectedType(2));
        layout_custom.setOnClickListener(v -> startCustomActivity());
    }

    private void setSelectedType(int i) {
        ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList = getSchedTimeList();
        if (schedTimeSlotList == null || schedTimeSlotList.size() == 0) {
            return;
        }
        // Enables only slot i and disables every other slot, custom ones included. Example: i = 1
        // on 16 slots leaves slot 1 enabled and 15 disabled. The list is changed in place, so a
        // failed put must restore it from the backup.
        for(int ii=0; ii<schedTimeSlotList.size(); ii++){
            schedTimeSlotList.get(ii).Enable = i == ii;
        }
        putAlarmTimeScheduleList(schedTimeSlotList);
    }

    protected void saveFinish(){
        Intent data = getResultData();
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // While isSaveFinish is true, back returns the subclass's result data instead of a plain
        // close.
        if(isSaveFinish){
            saveFinish();
            return;
        }
        super.onBackPressed();
    }
}
