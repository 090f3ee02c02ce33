/*
 * Builds the alarm settings screen for one device channel, reading "did" and "channel" from the
 * launching intent and binding every row and switch in setUpView. initSwitch runs at the end of
 * setUpView, so listeners are attached before the three collapsible sections are set unchecked and
 * collapsed. Taps on the arrow rows all go through the single onClick, which sends the three
 * sensitivity rows to a shared popup, the two area rows to an overridable hook and the two audible
 * rows to Link4GAudibleAlarmSettingActivity. setUpListeners dereferences the fields assigned in
 * setUpView, so it relies on setUpView having run first.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class Link4GAlarmSettingActivity extends BaseActivity implements View.OnClickListener {
    public static final int REQUEST_CODE_HUMAN_AREA_ALARM = 0xa1;
    public static final int REQUEST_CODE_CAR_AREA_ALARM = 0xa2;
    private ArrowView pirAlarmSensitivity, humanDetectionSensitive, carDetectionSensitive, humanDetectionArea, carDetectionArea, humanDetectionAudible, carDetectionAudible, lowPowerAlarm;
    private SwitchView humanDetectionOverlay, carDetectionOverlay, offlineAlarmSwitch;
    private CollapsibleSwitchLayout pirAlarmLayout, humanDetectionLayout, carDetectionLayout;
    private String mDid;
    private int mChannel;

    /**
     * These type codes only choose which toast text showSensitivityDialog builds once an item is
     * picked.
     */
    private final static int TYPE_PIR = 1;
    private final static int TYPE_HUMAN = 2;
    private final static int TYPE_CAR = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_4g_alarm_setting;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.push_alarm);
        mDid = getIntent().getStringExtra("did");
        // The channel falls back to 0 when the intent carries no "channel" extra.
        mChannel = getIntent().getIntExtra("channel", 0);
        pirAlarmLayout = (CollapsibleSwitchLayout) findViewById(R.id.pir_alarm_layout);
        humanDetectionLayout = (CollapsibleSwitchLayout) findViewById(R.id.human_detection_layout);
        carDetectionLayout = (CollapsibleSwitchLayout) findViewById(R.id.car_detection_layout);
        pirAlarmSensitivity = (ArrowView) findViewById(R.id.pir_alarm_sensitivity);
        humanDetectionSensitive = (ArrowView) findViewById(R.id.human_detection_sensitive);
        carDetectionSensitive = (ArrowView) findViewById(R.id.car_detection_sensitive);
        humanDetectionArea = (ArrowView) findViewById(R.id.human_detection_area);
        carDetectionArea = (ArrowView) findViewById(R.id.car_detection_area);
        humanDetectionAudible = (ArrowView) findViewById(R.id.human_detection_audible);
        carDetectionAudible = (ArrowView) findViewById(R.id.car_detection_audible);
        humanDetectionOverlay = (SwitchView) findViewById(R.id.human_detection_overlay);
        carDetectionOverlay = (SwitchView) findViewById(R.id.car_detection_overlay);
        lowPowerAlarm = (ArrowView) findViewById(R.id.low_power_alarm);
        offlineAlarmSwitch = (SwitchView) findViewById(R.id.offline_alarm_switch);
        initSwitch();
    }

    private void initSwitch() {
        // Each section switch listener forces its layout to checked, so a tap through this
        // listener can turn a section on but never off.
        pirAlarmLayout.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pirAlarmLayout.setChecked(true);
            }
        });
        humanDetectionLayout.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                humanDetectionLayout.setChecked(true);
            }
        });
        carDetectionLayout.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                carDetectionLayout.setChecked(true);
            }
        });
        humanDetectionOverlay.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        carDetectionOverlay.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        offlineAlarmSwitch.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The same false flag goes to setChecked and collapse for all three sections, so they
        // start in one identical state.
        initCollapsibleSwitch(pirAlarmLayout, false);
        initCollapsibleSwitch(humanDetectionLayout, false);
        initCollapsibleSwitch(carDetectionLayout, false);
    }

    /**
     * The single flag drives both the checked state and collapse, so a section's switch and its
     * collapse call always receive the same value.
     */
    protected void initCollapsibleSwitch(CollapsibleSwitchLayout switchLayout, boolean check) {
        switchLayout.setChecked(check);
        switchLayout.collapse(check);
    }

    @Override
    public void setUpListeners() {
        this.pirAlarmSensitivity.setOnClickListener(this);
        this.humanDetectionSensitive.setOnClickListener(this);
        this.carDetectionSensitive.setOnClickListener(this);
        this.humanDetectionArea.setOnClickListener(this);
        this.carDetectionArea.setOnClickListener(this);
        this.humanDetectionAudible.setOnClickListener(this);
        this.carDetectionAudible.setOnClickListener(this);
        this.lowPowerAlarm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // When DoubleClickAble reports a fast repeat tap, the click is dropped, so a quick double
        // tap cannot open two popups or start the same screen twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.pir_alarm_sensitivity:
                showSensitivityDialog(TYPE_PIR);
                break;
            case R.id.human_detection_sensitive:
                showSensitivityDialog(TYPE_HUMAN);
                break;
            case R.id.car_detection_sensitive:
                showSensitivityDialog(TYPE_CAR);
                break;
            case R.id.human_detection_area:
                startAreaAlarmActivity();
                break;
            case R.id.car_detection_area:
                startAreaAlarmActivity();
                break;
            // Both audible rows fall through to the same case and open the same screen, with no
            // extra saying which row was tapped.
            case R.id.human_detection_audible:
            case R.id.car_detection_audible:
                startVoiceLightActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Protected hook with an empty body, so here the area rows open nothing unless a subclass
     * overrides it.
     */
    protected void startAreaAlarmActivity() {
    }

    /**
     * 设置灵敏度dialog
     */
    private void showSensitivityDialog(int type) {
        // Items are added in the order High, mid, low, so the popup position maps straight to this
        // order, e.g. pos 2 reads the low label.
        List<SelectBean> mList = new ArrayList<>();
        mList.add(new SelectBean(getString(R.string.High), false));
        mList.add(new SelectBean(getString(R.string.link_camera_distance_mid), false));
        mList.add(new SelectBean(getString(R.string.low), false));
        // The popup is anchored on the PIR section for every type, including the human and car
        // rows.
        SelectPopupWindow window = new SelectPopupWindow(mContext, pirAlarmLayout);
        window.setList(false, mList);
        window.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                // The type argument is captured by this anonymous callback; for TYPE_CAR with pos
                // 0, the car sensitivity message is shown with the High label appended.
                switch (type) {
                    case TYPE_PIR:
                        showToast("设置PIR灵敏度:" + mList.get(pos).value);
                        break;
                    case TYPE_HUMAN:
                        showToast("设置人形灵敏度:" + mList.get(pos).value);
                        break;
                    case TYPE_CAR:
                        showToast("设置车型灵敏度:" + mList.get(pos).value);
                        break;
                    default:
                        break;
                }
            }
        });
        window.show();
    }

    protected void startVoiceLightActivity() {
        // No did or channel extra is passed, so the next screen receives nothing that identifies
        // the device.
        Intent intent = new Intent(mContext, Link4GAudibleAlarmSettingActivity.class);
        startActivity(intent);
    }
}
