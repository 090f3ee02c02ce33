/*
 * Lets the user set which overlay texts a camera burns into its video (a name, a clock and one
 * shared battery/signal label) and where they sit, using draggable labels laid over a live
 * preview. setUpListeners sizes the preview to 16:9, starts the stream and calls sendCmd, which
 * fetches device capabilities and then the current OSD XML. handleOSD parses that XML into mOsd,
 * sets the switches and converts device coordinates into preview pixels. A timer then refreshes
 * the clock label every second. Apply checks for overlapping labels and a valid name, converts any
 * moved label back to device coordinates and sends the whole mOsd back as XML.
 */
package com.velleno.p6slite.activity.aov.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.cmd.CmdDeviceTime;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdOSD;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.IAVListenerWrapper;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.MultiLineOSD;
import com.velleno.p6slite.model.xmlconfig.OSD;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.FilterEmojiTextWatcher;
import com.velleno.p6slite.view.MoveTextView;
import com.velleno.p6slite.view.component.SwitchView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AOVOsdActivity extends LowPowerBaseActivity {

    private static final String PUT_OSD = "PUT /Pictures/1/OSD";
    private static final String GET_OSD = "GET /Pictures/1/OSD";

    private static final String PUT_OSD_XML = "/OSD";
    private static final String GET_OSD_XML = "OSD";

    private Button btnApply;
    private SwitchView sbName;
    private SwitchView sbTime;
    private SwitchView sbPower;
    private SwitchView sbSignal;
    private OSD mOsd;

    /**
     * Device-side coordinate range for OSD positions. For example, with a 1080 px wide preview,
     * posX 351 maps to 351*1080/703 = 539 px on screen.
     */
    private static final int X_MAX = 703;
    private static final int Y_MAX = 575;

    private View llOsdName;
    private LinearLayout llEdit;
    private EditText etName;

    private static final int SET_INFO_PREPARE = 1;
    private int curChannel = 1;
    private int position;

    private MoveTextView tvOsdName;
    private MoveTextView tvOsdTime;
    private MoveTextView tvOsdPower;

    private RelativeLayout layoutContent;

    private Monitor mMonitor;
    private DeviceInfo dev;

    private SharedPreferences session;

    private DEV_CAP mDeviceCap;

    private MultiLineOSD mMultiLineOSD;
    private float liveXYRatio = 0f;

    /**
     * Each flag holds the last value reported by the label's move callback. saveOSD rewrites a
     * block's posX/posY only while its flag is true, so an unmoved label keeps the device's own
     * coordinates and not a rounded round-trip value.
     */
    private boolean isOSDNamePositionChanged;
    private boolean isOSDTimePositionChanged;
    private boolean isOsdPowerPositionChanged;

    private static final int MIN_OFFSET = 2; // 当手机屏幕边缘距离UI边缘最小距离在此值内则将UI设置为贴边

    /**
     * Zero until the one-shot global layout listener in setUpListeners runs. The screen/monitor
     * conversions divide by these, so they must be set before any position is saved.
     */
    private int mLayoutWidth;
    private int mLayoutHeight;

    /**
     * Created in handleOSD and cancelled in onDestroy.
     */
    private Timer freshTimer;
    /**
     * Shared by all three labels' touch callbacks. The timer leaves the clock text unchanged while
     * it is true.
     */
    private boolean isTextTouch;
    /**
     * Set only when the capability reply reports AOV, UseAudioStreamSet or battery. Until then the
     * battery switch cannot make tvOsdPower show battery text.
     */
    private boolean enablePower = false;

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.dev_set_osd));
        btnApply = findViewById(R.id.frag_dev_osd_apply);
        sbName = findViewById(R.id.frag_dev_osd_name_enable);
        sbTime = findViewById(R.id.frag_dev_osd_time_enable);
        sbPower = findViewById(R.id.frag_dev_osd_power_enable);
        sbSignal = findViewById(R.id.frag_dev_osd_signal_enable);

        llOsdName = findViewById(R.id.layout_osd_name);
        llEdit = findViewById(R.id.osd_edit_layout);
        // etName is the first child of llEdit. Saving reads only this field.
        etName = (EditText) llEdit.getChildAt(0);
        tvOsdName = findViewById(R.id.osd_name_text);
        tvOsdTime = findViewById(R.id.osd_time_text);
        tvOsdPower = findViewById(R.id.osd_power_text);
        tvOsdName.setTextColor(Color.RED);
        tvOsdTime.setTextColor(Color.RED);
        tvOsdPower.setTextColor(Color.RED);
        // Seeds the clock label with the phone's current time until the device time or the timer
        // replaces it.
        tvOsdTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));

        tvOsdTime.isTime();

        layoutContent = findViewById(R.id.osd_content);
        mMonitor = findViewById(R.id.osd_monitor);
        etName.addTextChangedListener(new FilterEmojiTextWatcher(this));
    }

    @Override
    public void setUpListeners() {
        initListener();
        session = PreferenceManager.getDefaultSharedPreferences(this);
        // commit() writes synchronously, so the flag is stored before the device lookup and
        // commands below start.
        session.edit().putBoolean("set_reconn", true).commit();

        mDid = getIntent().getStringExtra("did");
        // The code below dereferences dev without a check, so the intent's "did" must name a
        // device known to FList.
        dev = FList.getInstance().getDevice(mDid);

        // Shows the progress dialog and starts the capability → OSD request chain. The getOSD
        // callbacks dismiss it.
        sendCmd();

        layoutContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the resize below runs only on the first layout pass.
                layoutContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutContent.getLayoutParams();
                // Forces a 16:9 preview: a 1080 px width gives 1080*9/16 = 607 px.
                int height = layoutContent.getWidth() * 9 / 16;
                layoutParams.height = height;
                layoutContent.setLayoutParams(layoutParams);
                mLayoutWidth = layoutContent.getWidth();
                // Taken from the params and not getHeight(), because the new height has not been
                // laid out yet.
                mLayoutHeight = layoutParams.height;

                // The drag limits keep each label inside the preview's measured area.
                tvOsdName.bottomLimit = mLayoutHeight;
                tvOsdName.rightLimit = mLayoutWidth;

                tvOsdTime.bottomLimit = mLayoutHeight;
                tvOsdTime.rightLimit = mLayoutWidth;

                tvOsdPower.bottomLimit = mLayoutHeight;
                tvOsdPower.rightLimit = mLayoutWidth;

            }
        });
        mMonitor.setDID(dev.getDid());
        // Starts the live stream on channel 1 (curChannel) behind the draggable labels.
        DeviceUtils.startPlay(mMonitor, curChannel);
    }

    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
                "com.welteren.gcd10000.RET_OPENSTREAM",
                "com.welteren.gcd10000.RET_CLOSESTREAM"
        };
    }


    /**
     * Multiplies before dividing to keep precision, but integer division still truncates, so a
     * round trip can drift. Screen x 100 at width 1080 becomes 100*703/1080 = 65 on the device,
     * and 65 maps back to 65*1080/703 = 99.
     */
    private int getXValueOnScreen(int value) {
        return value * mLayoutWidth / X_MAX;
    }

    private int getYValueOnScreen(int value) {
        return value * mLayoutHeight / Y_MAX;
    }

    private int getXValueOnMonitor(int value) {
        return value * X_MAX / mLayoutWidth;
    }

    private int getYValueOnMonitor(int value) {
        return value * Y_MAX / mLayoutHeight;
    }

    /**
     * Measures the label at its natural size (UNSPECIFIED spec) and sets its l/r/t/b fields from
     * device coordinates. If the box would overflow the preview, it is shifted back so its far
     * edge touches the border. For example, posX 703 gives l = mLayoutWidth, so l becomes
     * mLayoutWidth minus the measured width. This is the edge case saveOSD snaps back to
     * X_MAX/Y_MAX.
     */
    private void initOSDLocation(MoveTextView moveTextView, int x, int y) {
        int specW = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        moveTextView.measure(specW, specW);

        moveTextView.l = getXValueOnScreen(x);
        moveTextView.r = moveTextView.l + moveTextView.getMeasuredWidth();
        if (moveTextView.r > mLayoutWidth) {
            moveTextView.r = mLayoutWidth;
            moveTextView.l = mLayoutWidth - moveTextView.getMeasuredWidth() ;
        }

        moveTextView.t = getYValueOnScreen(y);
        moveTextView.b = moveTextView.t + moveTextView.getMeasuredHeight();
        if (moveTextView.b > mLayoutHeight) {
            moveTextView.b = mLayoutHeight;
            moveTextView.t = mLayoutHeight - moveTextView.getMeasuredHeight() ;
        }
    }
    private void initOSDNameLocation(int nameX, int nameY) {
        int specW = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tvOsdName.measure(specW, specW);

        tvOsdName.l = getXValueOnScreen(nameX);
        tvOsdName.r = tvOsdName.l + tvOsdName.getMeasuredWidth();

        tvOsdName.t = getYValueOnScreen(nameY);
        tvOsdName.b = tvOsdName.t + tvOsdName.getMeasuredHeight();
    }

    /**
     * Same as initOSDLocation, except the horizontal extent is a fixed 150 dp and not the measured
     * width. This matches the special case for tvOsdTime in updateLocation.
     */
    private void initOSDTimeLocation(int timeX, int timeY) {
        int specW = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tvOsdTime.measure(specW, specW);

        tvOsdTime.l = getXValueOnScreen(timeX);
        tvOsdTime.r = tvOsdTime.l + ScreenUtils.dip2px(mContext, 150);
        if (tvOsdTime.r > mLayoutWidth) {
            tvOsdTime.r = mLayoutWidth;
            tvOsdTime.l = mLayoutWidth - ScreenUtils.dip2px(mContext, 150);
        }

        tvOsdTime.t = getYValueOnScreen(timeY);
        tvOsdTime.b = tvOsdTime.t + tvOsdTime.getMeasuredHeight();
        if (tvOsdTime.b > mLayoutHeight) {
            tvOsdTime.b = mLayoutHeight;
            tvOsdTime.t = mLayoutHeight - tvOsdTime.getMeasuredHeight();
        }
    }

    private void setDisplayOSDName() {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < llEdit.getChildCount(); i++) {
            EditText editText = (EditText) llEdit.getChildAt(i);
            String value = editText.getText().toString().trim();
            if (!TextUtils.isEmpty(value)) {
                lines.add(value);
            }
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            builder.append(lines.get(i));
            if (i < lines.size() - 1) {
                builder.append("\n");
            }
        }

        tvOsdName.setText(builder.toString());
    }

    private void initListener() {
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overlap is checked before saveOSD, so an overlapping layout never reaches name
                // validation or the device.
                if (isAreaOverlap()) {
                    showToast(R.string.area_overlap);
                    return;
                }
                saveOSD();
            }
        });

        sbName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UIUtils.setVisible(tvOsdName, isChecked);
            }
        });

        sbTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UIUtils.setVisible(tvOsdTime, isChecked);
            }
        });

        sbPower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // tvOsdPower is shared by battery and signal. It stays visible if either one is
                // active, and battery text takes priority. For example, with enablePower true and
                // both switches on, the label reads as electricity.
                UIUtils.setVisible(tvOsdPower,(enablePower && isChecked) || sbSignal.isChecked());
                if(enablePower && isChecked){
                    tvOsdPower.setText(getString(R.string.dev_set_osd_electricity));
                }else if (sbSignal.isChecked()){
                    tvOsdPower.setText(getString(R.string.signal_strength));
                }
            }
        });

        sbSignal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UIUtils.setVisible(tvOsdPower,isChecked || (enablePower && sbPower.isChecked()));
                // Shows signal text only when battery text is not taking the label, keeping the
                // same priority as the power switch handler.
                if(isChecked && (!enablePower || !sbPower.isChecked())){
                    tvOsdPower.setText(getString(R.string.signal_strength));
                }
            }
        });

        // One callback instance serves all three labels, so isTextTouch reflects whichever label
        // reported last.
        MoveTextView.OnTouchCallback onTouchCallback = new MoveTextView.OnTouchCallback() {
            @Override
            public void onTouch(boolean isTouch) {
                isTextTouch = isTouch;
            }
        };
        tvOsdName.setOnTouchCallback(onTouchCallback);
        tvOsdTime.setOnTouchCallback(onTouchCallback);
        tvOsdPower.setOnTouchCallback(onTouchCallback);

        tvOsdName.setOnMoveCallback(new MoveTextView.OnMoveCallback() {
            @Override
            public void onMove(boolean isMove) {
                isOSDNamePositionChanged = isMove;
            }
        });
        tvOsdTime.setOnMoveCallback(new MoveTextView.OnMoveCallback() {
            @Override
            public void onMove(boolean isMove) {
                isOSDTimePositionChanged = isMove;
            }
        });
        tvOsdPower.setOnMoveCallback(new MoveTextView.OnMoveCallback() {
            @Override
            public void onMove(boolean isMove) {
                isOsdPowerPositionChanged = isMove;
            }
        });

    }

    private IAVListenerWrapper listener = new IAVListenerWrapper() {
        @Override
        public void updateMonitorSize(int w, int h) {

        }
    };

    private void regAVListenerForMonitor() {
        DevicesManage.getInstance().regAVListener(dev.getDid(), 10000, listener);
    }

    /**
     * Only pairs whose labels are both VISIBLE are compared, so a hidden label never blocks Apply.
     * Three pairwise checks cover every pair of the three labels.
     */
    private boolean isAreaOverlap() {
        if (tvOsdPower.getVisibility() == View.VISIBLE && tvOsdName.getVisibility() == View.VISIBLE &&
                CommonUtils.isOverlap(tvOsdPower, tvOsdName)) {
            return true;
        }
        if (tvOsdName.getVisibility() == View.VISIBLE && tvOsdTime.getVisibility() == View.VISIBLE &&
                CommonUtils.isOverlap(tvOsdName, tvOsdTime)) {
            return true;
        }
        if (tvOsdTime.getVisibility() == View.VISIBLE && tvOsdPower.getVisibility() == View.VISIBLE &&
                CommonUtils.isOverlap(tvOsdTime, tvOsdPower)) {
            return true;
        }
        return false;
    }

    private void testTextSize() {
        Paint paint = new Paint();
        paint.setTextSize(tvOsdName.getTextSize());
        LogUtils.e("rzk", "tvOsdName.getTextSize(): " + tvOsdName.getTextSize());
        float width = paint.measureText(tvOsdName.getText().toString().trim());
        LogUtils.e("rzk", "size: " + width);
    }

    private void sendCmd() {
        showCommonDialog();

        DeviceCapCallback deviceCapCallback = new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                mDeviceCap = dev_cap;
                // A reported mosdCnt of 0 hides the name switch, its row and its preview label.
                if (!isSupportOSDName()) {
                    UIUtils.setVisibility(llOsdName, false);
                    UIUtils.setVisibility(sbName, false);
                    UIUtils.setVisibility(tvOsdName, false);
                }
                UIUtils.setVisibility(sbSignal,dev_cap.signal);
                getOSD();
                // Any one of the three capability flags is enough to show the battery switch and
                // let it drive tvOsdPower.
                if(dev_cap.AOV || dev_cap.UseAudioStreamSet || dev_cap.battery){
                    UIUtils.setVisibility(sbPower,

                            true);
                    enablePower = true;
                }
            }
        };

        // IPC devices use the capability overload without a channel. Other devices are queried for
        // curChannel.
        if (DeviceUtils.isIPC(dev)) {
            DeviceCapManager.INSTANCE.getDeviceCap(dev.getDid(), mCmdManager, mCmdHandler, deviceCapCallback);
        } else {
            DeviceCapManager.INSTANCE.getDeviceCap(dev.getDid(), curChannel, mCmdManager, mCmdHandler, deviceCapCallback);
        }
    }

    /**
     * With no capability data yet, name support is assumed.
     */
    private boolean isSupportOSDName() {
        if (mDeviceCap != null) {
            return mDeviceCap.mosdCnt != 0;
        }
        return true;
    }

    private void getOSD() {
        // Cleared first so saveOSD returns early until a fresh reply has been parsed.
        mOsd = null;
        new CmdOSD(mCmdManager).getOSD(dev.getDid(), curChannel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                dismissCommonDialog();
                handleOSD(xml);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                return true;
            }
        });
    }
    private void getPower() {
        new CmdPowerConfig(mCmdManager).getPowerConfig(mDid,new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml,Intent intent) {
                POWER_MANAGEMENT powerManagement = XmlUtils.parsePowerManagement(xml);
                if(powerManagement!=null && !TextUtils.isEmpty(powerManagement.CurrentPowerPercentage)){
                    int power = powerManagement.getPowerPercentage();
                    tvOsdPower.setText(mContext.getString(R.string.dev_set_osd_electricity)+":"+power+"%");
                    if(mOsd != null && mOsd.displayBatteryInfo != null){
                        initOSDLocation(tvOsdPower, mOsd.displayBatteryInfo.posX, mOsd.displayBatteryInfo.posY);
                    }

                    updateLocation(tvOsdPower);
                }
                return true;
            }
        });
    }
    private void handleOSD(String xml) {
        // Requested before parsing and answered asynchronously. It only updates the clock label.
        getDeviceSysTime();
        mOsd = XmlUtils.parseOSD(xml);

        // Both the name and time blocks must be present. Otherwise nothing is filled in, the
        // labels keep their defaults and the clock timer never starts.
        if (mOsd != null && mOsd.displayName != null && mOsd.displayTime != null) {
            OSD.DisplayName displayName = mOsd.displayName;
            // Replaces the full-width yen sign U+FFE5 with U+00A5 before showing the name.
            displayName.name = processOsdNameForDevice(displayName.name);
            etName.setText(displayName.name + "");
            tvOsdName.setText(displayName.name + "");
            // Added after the setText calls above, so filling in the loaded name does not fire
            // this watcher. Later edits mirror into the preview label and re-run updateOSD.
            etName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    tvOsdName.setText(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateOSD();
                }
            });
            sbName.setChecked(displayName.enable);
            sbTime.setChecked(mOsd.displayTime.enable);
            // Battery and signal blocks are optional. When absent, their switches keep their
            // current state.
            if (mOsd.displayBatteryInfo != null) {
                sbPower.setChecked(mOsd.displayBatteryInfo.enable);
                initOSDLocation(tvOsdPower, mOsd.displayBatteryInfo.posX, mOsd.displayBatteryInfo.posY);
            }
            if(mOsd.signalStrengthInfo != null){
                sbSignal.setChecked(mOsd.signalStrengthInfo.enable);
            }
            initOSDLocation(tvOsdName, displayName.posX, displayName.posY);
            // The name and battery labels are clamped by measured size, but the clock uses a fixed
            // 150 dp width.
            initOSDTimeLocation(mOsd.displayTime.posX, mOsd.displayTime.posY);


            // Applies the switch states to label visibility and moves the labels to their computed
            // l/t.
            updateOSD();
            initUpdateTimeTimer();
        }
    }

    private void getDeviceSysTime() {
        new CmdDeviceTime(mCmdManager).getDeviceTime(dev.getDid(), new CmdCallback() {
            @Override
            public boolean onSuccess(String xml, Intent intent) {
                GregorianCalendar gc = (GregorianCalendar) intent.getSerializableExtra("time");
                boolean b = "ok".equals(intent.getStringExtra("result"));
                // The label is updated only when the reply's result is "ok". The timer later
                // overwrites it each second.
                if (b) {
                    tvOsdTime.setText(TimeUtils.long2String(gc.getTimeInMillis()));
                }
                return true;
            }
        });
    }

    /**
     * Timer thread: the first tick comes after 1 s, then one tick every 1 s. Each tick hops to the
     * UI thread and skips work once the activity is destroyed.
     */
    private void initUpdateTimeTimer() {
        freshTimer = new Timer();
        freshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isTextTouch) {
                            tvOsdTime.setText(TimeUtils.getCurrentTimeStr());
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    private void saveOSD() {
        // Validation order is: empty name, then over-length (20, checked by CommonUtils), then
        // character normalisation, then a missing mOsd. Each failure returns before anything is
        // sent.
        String osdName = etName.getText().toString().trim();

        if (TextUtils.isEmpty(osdName)) {
            ToastUtil.showToast(this, getString(R.string.osd_not_empty));
            return;
        }
        if (CommonUtils.isOSDLengthMax(osdName, 20)) {
            ToastUtil.showToast(this, getString(R.string.OSD_name_too_long));
            return;
        }

        osdName = processOsdNameForDevice(osdName);

        if (mOsd == null) {
            return;
        }

        if (mOsd.displayName != null) {
            mOsd.displayName.name = osdName;
            mOsd.displayName.enable = sbName.isChecked();
            // Converts the label's stored left/top back to device coordinates. It then snaps to
            // the maximum when the laid-out right or bottom edge is within MIN_OFFSET of the
            // border. For example, at width 1080 a right edge at 1079 leaves 1 < 2, so posX
            // becomes 703.
            if (isOSDNamePositionChanged) {
                mOsd.displayName.posX = getXValueOnMonitor(tvOsdName.l);
                mOsd.displayName.posY = getYValueOnMonitor(tvOsdName.t);

                if (mLayoutWidth - tvOsdName.getRight() < MIN_OFFSET) {
                    mOsd.displayName.posX = X_MAX;
                }
                if (mLayoutHeight - tvOsdName.getBottom() < MIN_OFFSET) {
                    mOsd.displayName.posY = Y_MAX;
                }
            }
        }

        if (mOsd.displayTime != null) {
            mOsd.displayTime.enable = sbTime.isChecked();
            // Same conversion and edge snapping as the name block, using the clock label's stored
            // left/top.
            if (isOSDTimePositionChanged) {
                mOsd.displayTime.posX = getXValueOnMonitor(tvOsdTime.l);
                mOsd.displayTime.posY = getYValueOnMonitor(tvOsdTime.t);

                if (mLayoutWidth - tvOsdTime.getRight() < MIN_OFFSET) {
                    mOsd.displayTime.posX = X_MAX;
                }
                if (mLayoutHeight - tvOsdTime.getBottom() < MIN_OFFSET) {
                    mOsd.displayTime.posY = Y_MAX;
                }
            }
        }

        if (mOsd.displayBatteryInfo != null) {
            // enable is written only when the switch is shown, so a device without these
            // capabilities keeps the value it reported.
            if(sbPower.getVisibility() == View.VISIBLE){
                mOsd.displayBatteryInfo.enable = sbPower.isChecked();
            }

            // The battery position is saved from tvOsdPower even when that label shows signal
            // text.
            if (isOsdPowerPositionChanged) {
                mOsd.displayBatteryInfo.posX = getXValueOnMonitor(tvOsdPower.l);
                mOsd.displayBatteryInfo.posY = getYValueOnMonitor(tvOsdPower.t);

                if (mLayoutWidth - tvOsdPower.getRight() < MIN_OFFSET) {
                    mOsd.displayBatteryInfo.posX = X_MAX;
                }
                if (mLayoutHeight - tvOsdPower.getBottom() < MIN_OFFSET) {
                    mOsd.displayBatteryInfo.posY = Y_MAX;
                }
            }
        }

        if (mOsd.signalStrengthInfo != null) {
            // As with battery, a hidden signal switch leaves the device's enable value unchanged.
            if(sbSignal.getVisibility() == View.VISIBLE){
                mOsd.signalStrengthInfo.enable = sbSignal.isChecked();
            }

        }

        // Serialises the whole parsed OSD, including fields this screen never edits, and sends it
        // back.
        putOSD(PutXMLString.getOsdXml(mOsd));
    }

    private void updateOSD() {
        // Posted to the UI thread so it can be called both from the text watcher and from the OSD
        // reply path.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.setVisible(tvOsdName, sbName.isChecked());
                UIUtils.setVisible(tvOsdTime, sbTime.isChecked());
                UIUtils.setVisibility(tvOsdPower, enablePower && sbPower.isChecked()||sbSignal.isChecked());
                updateLocation(tvOsdName);
                updateLocation(tvOsdTime);
                updateLocation(tvOsdPower);
            }
        });
    }

    /**
     * Turns the label's l/t into layout margins and pulls them back inside the preview when the
     * box would overflow. The stored l/t fields are not changed. The clock again uses the fixed
     * 150 dp width.
     */
    private void updateLocation(MoveTextView osdText) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) osdText.getLayoutParams();
        lp.leftMargin = osdText.l;
        lp.topMargin = osdText.t;

        int width = osdText.getMeasuredWidth();
        if (osdText == tvOsdTime) {
            width = ScreenUtils.dip2px(mContext, 150);
        }
        if (osdText.l + width > mLayoutWidth) {
            lp.leftMargin = mLayoutWidth - width;
        }

        if (osdText.t + osdText.getMeasuredHeight() > mLayoutHeight) {
            lp.topMargin = mLayoutHeight - osdText.getMeasuredHeight();
        }

        LogUtils.e("rzk", "osdText.getMeasuredWidth(): " + osdText.getMeasuredWidth());
        LogUtils.e("rzk", "lp.leftMargin: " + lp.leftMargin);

        osdText.setLayoutParams(lp);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Null or empty names are returned unchanged. Otherwise every U+FFE5 becomes U+00A5, both when
     * loading and when saving.
     */
    private String processOsdNameForDevice(String osdName) {
        if (TextUtils.isEmpty(osdName)) {
            return osdName;
        }
        return osdName.replace("\uffe5", "\u00a5");
    }

    private void putOSD(String xml) {
        showCommonDialog();
        LogUtils.e("rzk", "params\uff1a" + xml);
        new CmdOSD(mCmdManager).putOSD(dev.getDid(), curChannel, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                // Only status code "0" counts as success. Any other code in a save reply shows the
                // failure toast.
                if ("0".equals(responsestatus.statusCode)) {
                    showToast(R.string.modify_suc);
                } else {
                    showToast(R.string.modify_fail);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.modify_fail);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aov_osd;
    }

    @Override
    public void onDestroy() {
        // Closes the channel's video and stops the clock timer so it no longer posts to this
        // activity.
        super.onDestroy();
        DeviceUtils.closeSingleVideo(mMonitor, curChannel, dev.isOpenMask());
        if (freshTimer != null) {
            freshTimer.cancel();
            freshTimer = null;
        }
    }
}
