/*
 * Shared activity for editing the light warning tied to an alarm. It reads the device id, channel
 * and transfer flag from the intent, then fetches a LightWarning and the device capabilities. The
 * warning's mode and delay in seconds are shown in two arrow rows. Subclasses supply the alarm
 * object and its enable switch through initData, an updateUi override and isLightAlarm. Each edit
 * changes mLightWarning, and updateLightData then sends it back as XML, through the NVR transfer
 * with mChannel when isTransfer is set or through CmdLightWarning otherwise. On exit the
 * subclass's flag is returned to the caller as the "isLight" extra.
 */
package com.velleno.p6slite.cctv.alarm.activity.light;

import android.content.Intent;
import android.text.TextUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.alarm.CmdLightWarning;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.dialog.BottomEditDialog;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.LightWarning;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseCCTVLightActivity extends BaseActivity {
    protected CollapsibleSwitchLayout collapsibleSwitchLayout;
    /**
     * arrowType shows the light mode label, and arrowTime shows the delay as "<n>s".
     */
    protected ArrowView arrowType, arrowTime;
    protected String mDid;
    /**
     * mChannel defaults to 1 and mMethodType defaults to 0 when the extras are absent.
     */
    protected int mChannel, mMethodType;
    /**
     * Chosen once from the intent. Every load and save below branches on it.
     */
    protected boolean isTransfer;
    /**
     * These are the LightMode values written to the device, and the two dialog entries map to them
     * by position.
     */
    public final static String ALWAYS_OPEN = "AlwaysOpen", TWINKLE = "Twinkle";
    /**
     * Null until the get request parses a result. Both edit dialogs and updateLightData return
     * early while it is null.
     */
    protected LightWarning mLightWarning;
    protected AiCap mAiCap;
    /**
     * Both capability fields are set asynchronously by getAiCap. Both onFailed handlers leave them
     * untouched, so they stay null after a failure.
     */
    protected DEV_CAP mDevCap;

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        // The base status bar view is removed so that ImmersionBar alone colours the status bar,
        // in white with dark-mode aware icons.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.the_light_alarm_a), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_cctv_light;
    }

    @Override
    public void setUpView() {
        initTitle();
        // The extras must be read before initData and the requests below, because they all use
        // mDid, mChannel and isTransfer.
        mDid = getIntent().getStringExtra("did");
        mChannel = getIntent().getIntExtra("channel", 1);
        mMethodType = getIntent().getIntExtra("methodType", 0);
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        collapsibleSwitchLayout = findViewById(R.id.ai_passenger_alarm_switch_layout);
        arrowType = findViewById(R.id.arrow_light_alarm_type);
        arrowTime = findViewById(R.id.arrow_light_alarm_duration);
        // initData runs first so the subclass object exists before any async callback calls
        // updateUi. The two requests after it may complete in either order.
        initData();
        getLightAlarmInfo();
        getAiCap();
    }

    protected abstract void initData();

    private void getAiCap() {
        AiCapHelper aiCapHelper = new AiCapHelper(mCmdManager, mCmdHandler, mDid);
        if (isTransfer) {
            aiCapHelper.getTransferCap(mChannel, new CapCallback() {
                @Override
                public void onSuccess(DEV_CAP devCap, AiCap aiCap) {
                    mAiCap = aiCap;
                    mDevCap = devCap;
                }

                @Override
                public void onFailed() {

                }
            });
        } else {
            aiCapHelper.getCap(new CapCallback() {
                @Override
                public void onSuccess(DEV_CAP devCap, AiCap aiCap) {
                    mAiCap = aiCap;
                    mDevCap = devCap;
                }

                @Override
                public void onFailed() {

                }
            });
        }
    }

    @Override
    public void setUpListeners() {
        arrowType.setOnClickListener(v -> showLightModeDialog());
        arrowTime.setOnClickListener(v -> showLightTimeDialog());
    }

    private void getLightAlarmInfo() {
        if (isTransfer) {
            // Formatting with 1 always gives "/Alarm/1/LightWarning". The channel travels
            // separately as mChannel.
            String url = String.format(Locale.ENGLISH, "/Alarm/%s/LightWarning", 1);
            NVRTransfer.get(mCmdManager, mDid, mChannel, url, new TransferGetCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(String xmlStr, Intent intent) {
                    // The parsed object replaces mLightWarning as a whole. updateUi dispatches to
                    // the subclass override, so the switch is refreshed too.
                    mLightWarning =  ModelConverter.convertXml(xmlStr, LightWarning.class);
                    updateUi();
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    // After a failure mLightWarning stays null, so the rows stay blank and both
                    // dialogs do nothing.
                    dismissCommonDialog();
                }
            });
        } else {
            CmdLightWarning cmdLightWarning = new CmdLightWarning(mCmdManager);
            cmdLightWarning.getLightWarningByCmdId(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String xml, Intent intent) {
                    mLightWarning =  ModelConverter.convertXml(xml, LightWarning.class);
                    updateUi();
                    return true;
                }

                @Override
                protected boolean onResponseStatus(RESPONSESTATUS retStatus, Intent intent) {
                    dismissCommonDialog();
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    dismissCommonDialog();
                }
            });
        }
    }

    /**
     * Subclasses call super first and then set their switch. Example: LightMode "Twinkle" with
     * DelayTime 10 shows the twinkle label and "10s".
     */
    protected void updateUi() {
        if (mLightWarning != null) {
            arrowType.setValue(getLightModeString(mLightWarning.LightMode));
            arrowTime.setValue(mLightWarning.DelayTime + "s");
        }
    }

    protected abstract boolean isLightAlarm();

    protected String getLightModeString(String type) {
        // The match is case-sensitive on the exact constants, and any other value yields an empty
        // label.
        switch (type) {
            case ALWAYS_OPEN:
                return mContext.getString(R.string.always_open);
            case TWINKLE:
                return mContext.getString(R.string.twinkle);
            default:
                return "";
        }
    }

    protected void showLightModeDialog() {
        if (mLightWarning == null) return;
        List<SelectBean> list = new ArrayList<>();
        // Each entry is preselected when the current mode equals its constant, ignoring case. The
        // list order fixes positions 0 and 1 for the callback below.
        list.add(new SelectBean(mContext.getString(R.string.always_open), ALWAYS_OPEN.equalsIgnoreCase(mLightWarning.LightMode)));
        list.add(new SelectBean(mContext.getString(R.string.twinkle), TWINKLE.equalsIgnoreCase(mLightWarning.LightMode)));
        SelectNewPopupWindow selectNewPopupWindow = new SelectNewPopupWindow(mContext, arrowType);
        selectNewPopupWindow.setShowDimWindow(true);
        selectNewPopupWindow.setCallback(position -> {
            selectNewPopupWindow.dismissPopupWindow();
            // Checked again because the callback runs after the popup has been shown.
            if (mLightWarning == null) return;
            // A position other than 0 or 1 leaves the mode unchanged, but the save below still
            // runs.
            switch (position) {
                case 0:
                    mLightWarning.LightMode = ALWAYS_OPEN;
                    break;
                case 1:
                    mLightWarning.LightMode = TWINKLE;
                    break;
            }
            updateLightData();
        });
        selectNewPopupWindow.show();
        selectNewPopupWindow.setTextSelMode(true);
        selectNewPopupWindow.setList(true, list);
    }

    protected void showLightTimeDialog() {
        if (mLightWarning == null) return;
        BottomEditDialog bottomEditDialog = new BottomEditDialog(mContext);
        bottomEditDialog.setTitle(getString(R.string.cctv_sustain_duration_setting));
        bottomEditDialog.setTips(getString(R.string.cctv_sustain_duration_range) + "1~60s");
        bottomEditDialog.setEditHint("");
        // The field is prefilled with the current delay, for example "10".
        bottomEditDialog.setEditText(""+mLightWarning.DelayTime);
        bottomEditDialog.setConfirm(getString(R.string.save));
        bottomEditDialog.setCallback((dialog, text) -> {
            if (mLightWarning == null) return;
            int value;
            // Empty input, non-numeric input such as "5.5", and out-of-range input such as 0 or 61
            // each show the range toast and return, leaving the dialog open. Input "30" passes and
            // is saved as 30.
            if (TextUtils.isEmpty(text)) {
                showToast(getString(R.string.cctv_sustain_duration_range) + "1~60s");
                return;
            }
            try {
                value = Integer.parseInt(text);
                if (value < 1 || value > 60) {
                    showToast(getString(R.string.cctv_sustain_duration_range) + "1~60s");
                    return;
                }
            } catch (NumberFormatException e) {
                showToast(getString(R.string.cctv_sustain_duration_range) + "1~60s");
                return;
            }
            // The dialog closes only after the value is valid, and the model is updated just
            // before sending.
            dialog.dismiss();
            mLightWarning.DelayTime = value;
            updateLightData();
        });
        bottomEditDialog.show();
    }

    protected void updateLightData() {
        if (mLightWarning == null) return;
        String xml = PutXMLString.getLightWarning(mLightWarning);
        if (isTransfer) {
            // The same fixed path as the read in getLightAlarmInfo.
            String url = String.format(Locale.ENGLISH, "/Alarm/%s/LightWarning", 1);
            NVRTransfer.put(mCmdManager, mDid, mChannel, url, xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    updateUi();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    // -1001 gets the timeout toast, and every other error code gets saveFailed.
                    if (errorCode == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            CmdLightWarning cmdLightWarning = new CmdLightWarning(mCmdManager);
            cmdLightWarning.putLightWarningByCmdId(mDid, mChannel, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS retStatus, Intent intent) {
                    updateUi();
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS retStatus, Intent intent) {
                    saveFailed();
                }
            });
        }
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    /**
     * Back press reuses clickLeft, so both exits set the same result.
     */
    @Override
    public void onBackPressed() {
        clickLeft();
    }

    @Override
    protected void clickLeft() {
        Intent intent = new Intent();
        // The result carries the subclass flag as it is in memory, and RESULT_OK is set whether or
        // not anything was saved.
        intent.putExtra("isLight", isLightAlarm());
        setResult(RESULT_OK, intent);
        finish();
    }
}
