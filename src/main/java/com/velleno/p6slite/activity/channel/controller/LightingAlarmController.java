/*
 * Drives the light warning section of one channel inside a given root layout. initData sends a Get
 * through a transfer request. If the LightWarning reply parses, it shows and wires the enable
 * switch, the light mode and the delay time. Each later change edits the held model and sends the
 * whole model back with a Put on the same transfer path. The mode buttons and delay row show only
 * while the switch is on. The root shows only while light warning is supported and the intelligent
 * alarm is checked.
 */
package com.velleno.p6slite.activity.channel.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.channel.IControllerCallback;
import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.system.CmdTransferRequest;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.LightWarning;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.LightWarningPopupWindow;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

public class LightingAlarmController {

    private ViewGroup mLightModeLayout;
    private ArrowView avDelayTime;
    private TextView tvAlwaysOpen;
    private TextView tvTwinkle;
    /**
     * Holds the model read from the device. Every edit changes it in place and saves all of it.
     */
    private LightWarning mLightWarning;
    private SwitchView mSwitchView;
    private Context mContext;
    private LinearLayout mRootLayout;
    private CmdManager mCmdManager;
    private String mDid;
    private int mChannelId;
    private Handler mCmdHandler;
    private boolean isLightWarningSupport;
    private boolean isIntelligentAlarmChecked;

    public LightingAlarmController(Context context, LinearLayout root, CmdManager mCmdManager, String mDid, int mChannel, Handler mCmdHandler) {
        this.mContext = context;
        this.mRootLayout = root;
        this.mCmdManager = mCmdManager;
        this.mDid = mDid;
        this.mChannelId = mChannel;
        this.mCmdHandler = mCmdHandler;
        // Views are looked up once here, so the root must already contain the light warning
        // layout.
        initView();
    }

    protected void initView() {
        mSwitchView = mRootLayout.findViewById(R.id.light_warning_switch);
        mLightModeLayout = mRootLayout.findViewById(R.id.light_mode_layout);
        tvAlwaysOpen =  mRootLayout.findViewById(R.id.always_open);
        tvTwinkle =  mRootLayout.findViewById(R.id.twinkle);
        avDelayTime = mRootLayout.findViewById(R.id.light_warning_delay_time);
    }

    public void initData(IControllerCallback callback) {
        // The path is built for channel 1. The real channel goes in the transfer wrapper as
        // mChannelId - 1, so channel 3 is sent as 2.
        String cmdString =new Cmd("/Alarm/%s/LightWarning")
                .channel(1)
                .build();
        String transferXML = PutXMLString.getTransferXML(mChannelId - 1, "Get", cmdString, "");
        CmdTransferRequest cmdTransferRequest = new CmdTransferRequest(mCmdManager);
        cmdTransferRequest.putTransferRequestInfoByCmdId(mDid, transferXML, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String s, Intent intent) {
                // If the reply does not unwrap, the controls stay unwired, yet success is still
                // reported.
                String lightXml = XmlUtils.parseTransfer(s);
                if (lightXml != null) {
                    mLightWarning = (LightWarning) ModelConverter.convertXml(lightXml, LightWarning.class);
                    initLightWarning();
                }
                if (callback != null) {
                    callback.onFinished(true);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                // A status reply counts as finished with true, but nothing is loaded.
                if (callback != null) {
                    callback.onFinished(true);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // Only a timeout reports false.
                super.onTimeOut();
                if (callback != null) {
                    callback.onFinished(false);
                }
            }
        });
    }

    private void initLightWarning() {
        if (mLightWarning == null) {
            return;
        }
        LogUtils.e("rzk", "LightWarning enable: " + mLightWarning.Enable);
        // The state and the dependent rows are set before the listener exists, so loading does not
        // write back.
        setChecked(mLightWarning.Enable);

        mSwitchView.setOnCheckedChangeListener((compoundButton, b) -> {
            // The mode buttons and delay row follow the switch, and then the change is saved.
            UIUtils.setVisibility(mLightModeLayout, b);
            UIUtils.setVisibility(avDelayTime, b);
            mLightWarning.Enable = b;
            saveLightAlarm();
        });

        // Outside Simplified Chinese, both mode buttons get a fixed width of 95dp converted to
        // pixels. Their layout params must be RelativeLayout ones, or the cast throws.
        if (!LanguageTypeUtils.isSimplifiedChinese(mContext)) {
            RelativeLayout.LayoutParams layoutParams;
            layoutParams = (RelativeLayout.LayoutParams) tvAlwaysOpen.getLayoutParams();
            layoutParams.width = ScreenUtils.dip2px(mContext, 95);
            tvAlwaysOpen.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) tvTwinkle.getLayoutParams();
            layoutParams.width = ScreenUtils.dip2px(mContext, 95);
            tvTwinkle.setLayoutParams(layoutParams);
        }

        // Each mode button selects itself, stores its mode string and saves at once.
        tvAlwaysOpen.setOnClickListener(view -> {
            select(true);
            mLightWarning.LightMode = "AlwaysOpen";
            saveLightAlarm();
        });
        tvTwinkle.setOnClickListener(view -> {
            select(false);
            mLightWarning.LightMode = "Twinkle";
            saveLightAlarm();
        });

        // Any LightMode other than "AlwaysOpen", including null, shows Twinkle as selected.
        boolean isAlwaysOpen = TextUtils.equals(mLightWarning.LightMode, "AlwaysOpen");
        select(isAlwaysOpen);
        // The delay is shown in seconds, so a DelayTime of 10 displays "10s".
        avDelayTime.setValue(mLightWarning.DelayTime + "s");
        avDelayTime.setOnClickListener(v -> showLightWarningPopupWindow());
    }

    private void showLightWarningPopupWindow() {
        LightWarningPopupWindow popupWindow = new LightWarningPopupWindow(mContext, avDelayTime);
        popupWindow.show();
        String title = mContext.getString(R.string.set_light_warning_delay_time);
        popupWindow.setTitle(title);
        // The popup opens at the current delay.
        popupWindow.setDelayTime(mLightWarning.DelayTime);

        // Confirming stores the new delay, relabels the row and saves.
        popupWindow.setOnSureClickListener(delayTime -> {
            mLightWarning.DelayTime = delayTime;
            avDelayTime.setValue(delayTime + "s");
            saveLightAlarm();
        });
    }

    private void select(boolean isAlwaysOpen) {
        // Clearing both buttons first keeps exactly one mode selected.
        tvAlwaysOpen.setSelected(false);
        tvTwinkle.setSelected(false);
        if (isAlwaysOpen) {
            tvAlwaysOpen.setSelected(true);
        } else {
            tvTwinkle.setSelected(true);
        }
    }

    private void saveLightAlarm() {
        // Nothing is sent until a model has been loaded.
        if (mLightWarning == null) return;

        String lightWarning = PutXMLString.getLightWarning(mLightWarning);
        // The model XML is wrapped as a params body and sent with "Put" to the same path and
        // channel index that initData uses. There is no callback, so the result is not observed.
        String paramsBody = CmdTransferRequest.getParamsBody(lightWarning);
        String cmdString =new Cmd("/Alarm/%s/LightWarning")
                .channel(1)
                .build();
        String transferXML = PutXMLString.getTransferXML(mChannelId - 1, "Put", cmdString, paramsBody);
        CmdTransferRequest cmdTransferRequest = new CmdTransferRequest(mCmdManager);
        cmdTransferRequest.putTransferRequestInfoByCmdId(mDid, transferXML, null);
    }

    public void setVisibility() {
        // Both flags start false, so the whole section stays hidden until both setters have passed
        // true.
        boolean visibility = isIntelligentAlarmChecked && isLightWarningSupport;
        UIUtils.setVisibility(mRootLayout, visibility);
    }

    public void setIntelligentAlarmChecked(boolean isIntelligentAlarmChecked) {
        this.isIntelligentAlarmChecked = isIntelligentAlarmChecked;
        setVisibility();
    }

    public void setChecked(boolean b) {
        // Keeps the mode buttons and delay row in step with the switch state.
        mSwitchView.setChecked(b);
        UIUtils.setVisibility(mLightModeLayout, b);
        UIUtils.setVisibility(avDelayTime, b);
    }

    public void setLightAlarmSupport(boolean isSupport) {
        this.isLightWarningSupport = isSupport;
        setVisibility();
    }
}
