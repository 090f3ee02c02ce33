/*
 * Base screen for a device's custom alarm periods, where subclasses supply the schedule list and
 * the update, delete and finish steps. setUpView reads intent extras, creates the
 * AlarmTimeViewModel, observes its three state LiveData, shows the list and snapshots it as a
 * backup. The first three slots go to header, and the rest, minus slots with weekday "0000000",
 * fill list and the RecyclerView. Edits from child activities or adapter callbacks are padded back
 * to 16 slots and passed to updateInfo or deleteInfo. The observers then redraw on success or
 * restore the backup on failure.
 */
package com.velleno.p6slite.activity.detect_time;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.adapter.CustomDetectionTimeAdapter;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Add period
 */
public abstract class AlarmCustomTimeActivity extends CanBackByBaseActivity {
    protected boolean isWhiteToolbar = false;
    protected TextView tv_add, tvTip;
    protected View rl_no_data;
    protected RecyclerView rv;
    /**
     * Holds the first three slots of the schedule. It is final and refilled in place by
     * initAdapterData, so the same object is handed to the child activities.
     */
    protected final ArrayList<SchedTimeSlotList.SchedTimeSlot> header = new ArrayList<>();
    /**
     * Schedule slots after the first three whose Weekday is not "0000000". This is the adapter's
     * data and the count checked against the add limit.
     */
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> list = new ArrayList<>();
    /**
     * Copy of the schedule taken by saveAsCopy. copyAsSave rolls the live list back to it when a
     * request fails.
     */
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> copySchedTImeSlotList;
    protected AlarmTimeViewModel viewModel;
    /**
     * Set after a successful put or delete. While true, back navigation calls saveFinish instead
     * of closing normally.
     */
    protected boolean isChange = false;
    protected String mDid;
    public boolean isLowPower = false;
    protected int mChannel = 1;
    protected int mMethodType = 0;
    protected boolean isTransfer = false;
    /**
     * Filled asynchronously by getAiCap. It stays null until the capability query succeeds.
     */
    protected AiCap mAiCap;
    protected abstract ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList();

    protected abstract void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> alarmTimeScheduleList);

    protected abstract void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> alarmTimeScheduleList, SchedTimeSlotList.SchedTimeSlot bean);

    protected abstract void saveFinish();


    @Override
    protected String[] getActions(){
        return AlarmTimeViewModel.ACTION;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_detection_time_setting;
    }

    protected void initTitle() {
        // Read first so that startAddTimeActivity and startEditTimeActivity can forward the same
        // style to the child screens. The white variant removes the status bar view and restyles
        // the title.
        this.isWhiteToolbar=getIntent().getBooleanExtra("WhiteToolbar",false);
        if (isWhiteToolbar) {
            setLeftImage(R.mipmap.push_left_back);
            decorViewGroup.removeView(statusBarView);
            ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
            commonTitle.setBackground(R.color.white);
            setCommonTitle(getResources().getString(R.string.alarm_custom), getResources().getColor(R.color.color_passenger_flow_tv), 18);

        } else {
            setCommonTitle(R.string.alarm_custom);
        }
    }

    @Override
    public void setUpView() {
        initTitle();
        tv_add = findViewById(R.id.tv_add);
        tvTip=findViewById(R.id.record_custom_time_tip);
        rv = findViewById(R.id.rv);
        rl_no_data = findViewById(R.id.rl_no_data);
        //Acquire data
        mDid=getIntent().getStringExtra("did");
        mChannel = getIntent().getIntExtra("channel", 1);
        mMethodType = getIntent().getIntExtra("methodType", 0);
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);

        // Created straight from the factory rather than taken from a ViewModelProvider, so it is a
        // new instance. It must exist before appObserver registers on its LiveData.
        viewModel= ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(AlarmTimeViewModel.class);
        appObserver();
        rv.setLayoutManager(new GridLayoutManager(this, 1));
        initAdapter();
        //Make a backup
        saveAsCopy(getSchedTimeList());
        isLowPower = getIntent().getBooleanExtra("LowPower", false);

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

    /**
     * Make a backup
     * @param schedTimeSlotList
     */
    protected void saveAsCopy(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList) {
        if (schedTimeSlotList != null) {
            copySchedTImeSlotList = new ArrayList<>();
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
        // Does nothing unless both the target and a backup exist. The target is refilled with
        // fresh copies, so later in-place edits cannot reach the backup.
        if (schedTimeSlotList != null && copySchedTImeSlotList != null) {
            schedTimeSlotList.clear();
            for (SchedTimeSlotList.SchedTimeSlot bean : copySchedTImeSlotList) {
                schedTimeSlotList.add(new SchedTimeSlotList.SchedTimeSlot(bean.ID, bean.Enable, bean.StartTime, bean.EndTime, bean.Weekday));
            }
        }
    }

    /**
     * Each observer first dismisses the progress dialog. For the get state, 1 redraws the list and
     * any other value closes the screen with RESULT_OK.
     */
    protected void appObserver() {
        viewModel.getAlarmState.observe(this,integer -> {
            dismissCommonDialog();
            if (integer==1) {
                //Call up the interface to refresh the interface
                initAdapter();
            }
            else {
                setResult(RESULT_OK);
                finish();
            }
        });
        // On 1, the current schedule becomes the new backup, so a later failed request rolls back
        // to the post-delete state. On 2 a timeout toast is shown and on any other value a failure
        // toast; both then restore from the backup and redraw.
        viewModel.delAlarmState.observe(this,integer -> {
            dismissCommonDialog();
            if (integer==1) {
                //Saving data
                saveAsCopy(getSchedTimeList());
                isChange = true;
                showToast(R.string.ptz_set_success);
                //Call up the interface to refresh the interface
                initAdapter();
            }
            else {
                if (integer==2) {
                    showToast(R.string.request_timeout);
                }
                else {
                    showToast(R.string.ptz_set_failed);
                }
                //Reset
                copyAsSave(getSchedTimeList());
                //Refresh interface
                initAdapter();
            }
        });

        // Same handling as delete, except that success here does not retake the backup.
        viewModel.putAlarmState.observe(this,integer -> {
            dismissCommonDialog();
            if (integer==1) {
                isChange = true;
                showToast(R.string.ptz_set_success);
                //Call up the interface to refresh the interface
                initAdapter();
            }
            else {
                if (integer==2) {
                    showToast( R.string.request_timeout);
                }
                else{
                    showToast( R.string.ptz_set_failed);
                }
                //Reset
                copyAsSave(getSchedTimeList());
                //Refresh interface
                initAdapter();
            }
        });
    }
    /**
     * A null or empty schedule leaves the previous list and adapter on screen. Otherwise the slot
     * references are copied into list and redrawn.
     */
    protected void initAdapter() {
        ArrayList<SchedTimeSlotList.SchedTimeSlot> arrayList = getSchedTimeList();
        if(arrayList != null && arrayList.size() != 0) {
            list.clear();
            list.addAll(arrayList);
            initAdapterData();
        }
    }

    protected void initAdapterData() {
        header.clear();
        // Requires at least three slots, because subList(0,3) throws IndexOutOfBoundsException on
        // a shorter list. The header slots are then removed from list; they are the same objects
        // just copied.
        header.addAll(list.subList(0,3));
        for(SchedTimeSlotList.SchedTimeSlot bean:header){
            list.remove(bean);
        }
        //Remove slots that have no weekday set
        Iterator<SchedTimeSlotList.SchedTimeSlot> it = list.listIterator();
        while (it.hasNext()) {
            SchedTimeSlotList.SchedTimeSlot bean = it.next();
            // Example: 16 slots made of 3 header slots, 2 user periods and 11 padding slots of
            // "0000000" leave 2 entries in list.
            if (bean.Weekday.equalsIgnoreCase("0000000")) {
                it.remove();
            }
        }
        // A new adapter is built on every refresh. Its callback comes from getAdapter, so
        // subclasses can substitute their own.
        CustomDetectionTimeAdapter customDetectionTimeAdapter = new CustomDetectionTimeAdapter(list);
        customDetectionTimeAdapter.setCustomDetectionCallback(getAdapter());
        rv.setAdapter(customDetectionTimeAdapter);
        if (list.isEmpty())
            rl_no_data.setVisibility(View.VISIBLE);
        else
            rl_no_data.setVisibility(View.GONE);
    }

    protected CustomDetectionTimeAdapter.CustomDetectionCallback getAdapter() {
        return new CustomCallback();
    }

    public class CustomCallback implements CustomDetectionTimeAdapter.CustomDetectionCallback {

        protected CustomCallback() {
        }

        @Override
        public void edit(int position) {
            startEditTimeActivity(position);
        }

        @Override
        public void delete(SchedTimeSlotList.SchedTimeSlot bean) {
            // Rebuilds the schedule as header plus list, drops the deleted slot, then pads it.
            // Example: 3 header + 4 custom = 7, minus 1 = 6, then the loop appends disabled slots
            // with IDs 7 to 16. Slots filtered out for an empty weekday are not carried over;
            // padding takes their place.
            ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList = new ArrayList<>();
            schedTimeSlotList.addAll(header);
            schedTimeSlotList.addAll(list);
            schedTimeSlotList.remove(bean);
            int size = schedTimeSlotList.size();
            while(size<16){
                schedTimeSlotList.add(new SchedTimeSlotList.SchedTimeSlot(++size,false,"00:00", "00:00", "0000000"));
            }
            deleteInfo(schedTimeSlotList, bean);
        }

        @Override
        public void switchTime(SchedTimeSlotList.SchedTimeSlot bean) {
            ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList = new ArrayList<>();
            // Enabling a custom period disables all three header slots. These are the same objects
            // initAdapter took from getSchedTimeList's list, so the change reaches that list
            // without a copy.
            for (SchedTimeSlotList.SchedTimeSlot bean2 : header){
                bean2.Enable=false;
            }
            schedTimeSlotList.addAll(header);
            schedTimeSlotList.addAll(list);
            int size = schedTimeSlotList.size();
            while(size<16){
                schedTimeSlotList.add(new SchedTimeSlotList.SchedTimeSlot(++size,false,"00:00", "00:00", "0000000"));
            }
            updateInfo(schedTimeSlotList);
        }
    }

    @Override
    public void setUpListeners() {
        tv_add.setOnClickListener(v -> {
            // Blocks adding at exactly 13 custom periods, because with the 3 header slots that
            // fills all 16 slots.
            if (list.size() == 13) {
                showToast(R.string.can_not_set_many_time);
                return;
            }
            startAddTimeActivity();
        });
    }

    protected void startAddTimeActivity() {
        // Both child screens get header and list and return the edited schedule through
        // onActivityResult. That method does not distinguish request codes 51 and 52.
        Intent intent = new Intent(this, CustomAddTimePeriodActivity.class);
        intent.putParcelableArrayListExtra("header", header);
        intent.putParcelableArrayListExtra("list", list);
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        startActivityForResult(intent, 51);
    }

    protected void startEditTimeActivity(int position) {
        Intent intent = new Intent(this, CustomEditTimePeriodActivity.class);
        intent.putParcelableArrayListExtra("header", header);
        intent.putParcelableArrayListExtra("list", list);
        intent.putExtra("position", position);
        intent.putExtra("LowPower",isLowPower);
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        startActivityForResult(intent, 52);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK with data is handled, and it reads the "beanList" schedule. When
        // "not_delete" is true, the success toast is shown before putPeopleDetectV1TimeNotSet is
        // called, and updateInfo is skipped.
        if (resultCode == RESULT_OK&&data!=null) {
            ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList = data.getParcelableArrayListExtra("beanList");
            boolean notDelete = data.getBooleanExtra("not_delete", false);
            if (notDelete) {
                showToast(R.string.ptz_set_success  );
                viewModel.putPeopleDetectV1TimeNotSet(schedTimeSlotList);
                return;
            }
            updateInfo(schedTimeSlotList);
        }
    }

    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // After any successful change, back goes to saveFinish so the subclass can report the
        // result.
        if(isChange){
            //Execution callback
            saveFinish();
            return;
        }
        super.onBackPressed();
    }
}
