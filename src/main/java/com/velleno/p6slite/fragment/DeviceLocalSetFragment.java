/*
 * Device-wide local settings screen: it finds a column of switches and arrow rows, restores their
 * state from the default SharedPreferences and from SharedPreferenceUtil in initData, and writes
 * each change back as soon as it is toggled. initData relies on the view fields that initView
 * fills in. Arrow rows open other activities, open a quality picker popup, or open a confirmation
 * dialog that unsubscribes push for one subscribed device. The push-message switch is kept in step
 * with a server call through ObsServerApi, and the videoPushUpdatingStuts flag blocks a second
 * request while one is pending. onResume and onPause register and remove a help-desk observer, so
 * the help-desk switch follows config changes only while the screen is resumed.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.brilano.sdk.core.api.ATSDK;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.ScanActivity;
import com.velleno.p6slite.activity.controller.subscribe.DevSubManager;
import com.velleno.p6slite.activity.controller.subscribe.OnSubResult;
import com.velleno.p6slite.activity.helpdesk.HelpDeskConfigManager;
import com.velleno.p6slite.activity.helpdesk.HelpDeskUtils;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.dialog.CustomTipsDialog;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.kotlin.module.ad.activity.OtherSettingActivity;
import com.velleno.p6slite.kotlin.module.ad.activity.RecommendationManagementIntentSettingActivity;
import com.velleno.p6slite.kotlin.utils.AdUtils;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.sub.SubInfo;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.popupwindow.FaceVoiceSelectPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own row clicks in onClick and implements the save callback from
 * DeviceConfigActivity; callback() is empty, so that notification has no effect here.
 */
public class DeviceLocalSetFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {
    /**
     * Broadcast action that updateSubStatus sends through the application context after an
     * unsubscribe succeeds.
     */
    public static final String UPDATE_SUB_INFO = "UPDATE_SUB_INFO";
    /**
     * Public preference keys, read here through SharedPreferenceUtil. When read in this class,
     * brightness and help-desk default to true and hide-channel uses the utility's own default.
     */
    public final static String DEFAULT_BRIGHTNESS_SETTING = "default_brightness_setting";
    public final static String DEFAULT_HIDE_CHANNEL = "default_hide_channel";
    public static final String DEFAULT_HIDE_HELP_DESK = "default_hide_help_desk";
    private SwitchView switchLive, switchBack, switchPlay, switchHelpDesk, switchSubscriptionMessage, switchHideChannel, switchBrightness;
    /**
     * Default SharedPreferences for the activity. It holds the default_* playback keys, the
     * per-account push key, and the username/userId pair used for the server request.
     */
    private SharedPreferences session;
    private ArrowView layoutSmooth, layoutPtz, dev_unbinding_layout, dev_unsub_layout, dev_other_layout, dev_recommendation_management;
    private LinearLayout ll_bottom;
    /**
     * Bottom popup built by showChooseSmooth; the buttons wired in initPopView dismiss it.
     */
    private PopupWindow window;
    private Dialog exitDialog;
    /**
     * Message codes for handler. SET_SECURITY_PREPARE shows the wait dialog and TIME_OUT abandons
     * the wait.
     */
    private static final int SET_SECURITY_PREPARE = 1;
    private static final int TIME_OUT = 0;
    private static final int REQUEST_CODE_QUCODE_ADD_DEV = 1002;
    private ArrowView super_password_ll;

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * fragment. TIME_OUT shows a toast, closes exitDialog and finishes the host activity.
     * SET_SECURITY_PREPARE shows the dialog and arms a watchdog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(getActivity(), getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    getActivity().finish();
                    break;
                case SET_SECURITY_PREPARE:
                    exitDialog.show();
                    // report a timeout if the dialog is still showing after 10 seconds
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If another path has already dismissed the dialog, the watchdog does
                            // nothing, so a finished operation does not close the activity.
                            if (exitDialog.isShowing()) {
                                handler.sendEmptyMessage(TIME_OUT);
                            }
                        }
                    }, 10000);
                    break;
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the system attaches it.
        View param1View = inflater.inflate(R.layout.fragment_dev_local, container, false);
        super_password_ll = (ArrowView) param1View.findViewById(R.id.super_password_ll);
        switchLive = (SwitchView) param1View.findViewById(R.id.local_live_smooth_switch);
        switchBack = (SwitchView) param1View.findViewById(R.id.local_back_smooth_switch);
        switchPlay = (SwitchView) param1View.findViewById(R.id.local_play_switch);
        switchHelpDesk = (SwitchView) param1View.findViewById(R.id.local_help_desk);
        // Later code null-checks this switch, so a layout without subscription_message still
        // works.
        switchSubscriptionMessage = param1View.findViewById(R.id.subscription_message);
        switchHideChannel = (SwitchView) param1View.findViewById(R.id.hide_channel_switch);
        switchBrightness = (SwitchView) param1View.findViewById(R.id.brightness_switch);
        layoutSmooth = (ArrowView) param1View.findViewById(R.id.local_live_smooth);
        layoutPtz = (ArrowView) param1View.findViewById(R.id.local_ptz);
        dev_unbinding_layout = (ArrowView) param1View.findViewById(R.id.dev_unbinding_layout);
        dev_unsub_layout = (ArrowView) param1View.findViewById(R.id.dev_unsub_layout);
        dev_other_layout = (ArrowView) param1View.findViewById(R.id.dev_other_layout);
        dev_recommendation_management = (ArrowView) param1View.findViewById(R.id.dev_recommendation_management);
        ll_bottom = (LinearLayout) param1View.findViewById(R.id.ll_bottom);
        return param1View;
    }


    /**
     * The two quality labels in picker order. Index 0 is SD, which maps to
     * default_live_smooth=false, and index 1 is smooth, which maps to true.
     */
    String[] value;

    @Override
    public void callback() {

    }

    @Override
    protected void initData() {
        value = new String[]{mActivity.getString(R.string.record_quality_SD),
                mActivity.getString(R.string.record_quality_smooth)};
        mActivity = getActivity();
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // The voice keys are stored inverted. Turning the live switch on writes
        // default_live_voice=false and turning it off writes true, so a missing key reads as false
        // and shows the switch on.
        switchLive.setOnCheckedChangeListener((button, isOpened) ->
                session.edit().putBoolean("default_live_voice", !isOpened).commit());
        switchBack.setOnCheckedChangeListener((button, isOpened) ->
                session.edit().putBoolean("default_back_voice", !isOpened).commit());
        // Unlike the voice keys, default_paly stores the switch state as is.
        switchPlay.setOnCheckedChangeListener((button, isOpened) ->
                session.edit().putBoolean("default_paly", isOpened).commit());
        switchBrightness.setOnCheckedChangeListener((view, isChecked) -> {
            SharedPreferenceUtil.putBoolean(mActivity, DEFAULT_BRIGHTNESS_SETTING, isChecked);
        });
        switchHideChannel.setOnCheckedChangeListener((view, isChecked) -> {
            SharedPreferenceUtil.putBoolean(mActivity, DEFAULT_HIDE_CHANNEL, isChecked);
        });
        // The help-desk choice is always persisted, but it is applied to the running UI only when
        // the host is a BaseActivity.
        switchHelpDesk.setOnCheckedChangeListener((view, isChecked) -> {
            SharedPreferenceUtil.putBoolean(mActivity, DEFAULT_HIDE_HELP_DESK, isChecked);
            if (mActivity instanceof BaseActivity) {
                HelpDeskUtils.getInstance().setShowHelpDesk(isChecked);
                ((BaseActivity) mActivity).showHelpDesk(isChecked);
            }
        });
        if (switchSubscriptionMessage != null)
            switchSubscriptionMessage.setOnCheckedChangeListener((button, isOpened) -> {
                // While a server request is pending, every further change event is ignored. That
                // includes any event raised by the setChecked reset below.
                if (videoPushUpdatingStuts) {
                    return;
                }
                // The push key is per account and per ERP_ROOT, so each login keeps its own on/off
                // value. It defaults to true when absent.
                String subKey = UserUtil.getAccount(mActivity) + "_upush_" + ErpCustom.ERP_ROOT;
                boolean currentState = session.getBoolean(subKey, true);
                // A change event that already matches the stored value needs no request. This also
                // stops the echo from the setChecked calls that run after a save.
                if (currentState == isOpened) {
                    return;
                }

                videoPushUpdatingStuts = true;
                // The switch snaps back to the stored state until the server answers. For example,
                // with true stored, turning it off shows it on again, sends false, and turns it
                // off only after success.
                switchSubscriptionMessage.setChecked(currentState);
                showDialog(true);

                String account = session.getString("username", "");
                long userId = session.getLong(account + "_userId", -1);
                String uToken = SharedPreferenceUtil.getString(mActivity, "u_push");
                // A request needs a positive userId (the default is -1) and a non-empty u_push
                // token. Otherwise the dialog closes, the flag clears and the switch stays at the
                // stored value.
                if (userId > 0 && !TextUtils.isEmpty(uToken)) {
                    requestUpdateUpushSubStatus(subKey, "" + userId, uToken, isOpened);
                } else {
                    dismissDialog();
                    videoPushUpdatingStuts = false;
                }
            });
        layoutPtz.setOnClickListener(this);
        layoutSmooth.setOnClickListener(this);

        super_password_ll.setOnClickListener(this);

        dev_unbinding_layout.setOnClickListener(this);
        dev_unsub_layout.setOnClickListener(this);
        // The bottom block shows only when ads are supported. Inside it, the recommendation row is
        // always shown on the China server inside China; elsewhere it is hidden unless the GDPR
        // level permits it.
        if (AdUtils.INSTANCE.isSupportAd()) {
            ll_bottom.setVisibility(View.VISIBLE);
            if (AdUtils.INSTANCE.isChinaServerAndInChina()) {
                dev_recommendation_management.setVisibility(View.VISIBLE);
            } else {
                dev_recommendation_management.setVisibility(View.GONE);
                int level = ATSDK.getGDPRDataLevel(mActivity);
                // GDPR data levels 0 and 1 allow recommendation management
                if (level == 0 || level == 1) {
                    dev_recommendation_management.setVisibility(View.VISIBLE);
                }
            }
        } else {
            ll_bottom.setVisibility(View.GONE);
        }
        dev_other_layout.setOnClickListener(this);
        dev_recommendation_management.setOnClickListener(this);
        // The label comes from default_live_smooth, which defaults to false and so shows SD.
        if (session.getBoolean("default_live_smooth", false)) {
            layoutSmooth.setValue(getString(R.string.record_quality_smooth));
        } else {
            layoutSmooth.setValue(getString(R.string.record_quality_SD));
        }
        // Missing or false inverted voice keys mean sound is on, so the switch is checked. A
        // stored true leaves it at the layout's state.
        if (!session.getBoolean("default_live_voice", false)) {
            switchLive.setChecked(true);
        }
        if (!session.getBoolean("default_back_voice", false)) {
            switchBack.setChecked(true);
        }
        UIUtils.setVisibility(switchHelpDesk, HelpDeskConfigManager.getInstance().isHelpDeskAvailable(mActivity));
        switchHideChannel.setChecked(SharedPreferenceUtil.getBoolean(mActivity, DEFAULT_HIDE_CHANNEL));
        // Brightness defaults to on when the key has never been written.
        switchBrightness.setChecked(SharedPreferenceUtil.getBoolean(mActivity, DEFAULT_BRIGHTNESS_SETTING, true));
        if (switchSubscriptionMessage != null) {
            String subKey = UserUtil.getAccount(mActivity) + "_upush_" + ErpCustom.ERP_ROOT;
            // Seeding true on first visit makes the listener's currentState match what the switch
            // shows. Any change event from the setChecked below then stops at the equality check.
            if (!session.contains(subKey))
                session.edit().putBoolean(subKey, true).commit();
            switchSubscriptionMessage.setChecked(session.getBoolean(subKey, true));
        }
        // default_paly is seeded true, so playback starts enabled until the user turns it off.
        if (!session.contains("default_paly"))
            session.edit().putBoolean("default_paly", true).commit();
        if (session.getBoolean("default_paly", false)) {
            switchPlay.setChecked(true);
        }
        // The help-desk switch is only ever checked here, never unchecked, so the layout's state
        // stands when the stored value is false.
        if (SharedPreferenceUtil.getBoolean(mActivity, DEFAULT_HIDE_HELP_DESK, true)) {
            switchHelpDesk.setChecked(true);
        }
    }

    /**
     * True from the moment a push-status change is sent until its success or failure is handled on
     * the UI thread; every exit path clears it.
     */
    private boolean videoPushUpdatingStuts = false;

    /**
     * Sends toStatus to the server. Both outcomes hop to the UI thread before touching views,
     * preferences or the flag. Success stores toStatus and then shows it; failure re-reads the
     * stored value and shows that. If mActivity is gone, only the flag is cleared.
     */
    private void requestUpdateUpushSubStatus(final String subKey, String userId, String token, final boolean toStatus) {
        EasyCallBack callBack = new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                if (mActivity == null) {
                    videoPushUpdatingStuts = false;
                    return;
                }
                mActivity.runOnUiThread(() -> {
                    // The preference is written before setChecked so that the listener's equality
                    // check sees the new value.
                    session.edit().putBoolean(subKey, toStatus).commit();
                    if (switchSubscriptionMessage != null)
                        switchSubscriptionMessage.setChecked(toStatus);
                    dismissDialog();
                    videoPushUpdatingStuts = false;
                });
            }

            @Override
            public boolean onFail(int statusCode, String msg) {
                if (mActivity == null) {
                    videoPushUpdatingStuts = false;
                    return true;
                }
                mActivity.runOnUiThread(() -> {
                    if (switchSubscriptionMessage != null)
                        switchSubscriptionMessage.setChecked(session.getBoolean(subKey, true));
                    dismissDialog();
                    videoPushUpdatingStuts = false;
                });
                return true;
            }
        };
        ObsServerApi.updateSubStatus(mActivity, userId, token, toStatus, callBack);
    }

    @Override
    public void onClick(View param1View) {
        // Taps that come too fast after a previous one are dropped, so a double tap does not open
        // two screens or dialogs.
        if (DoubleClickAble.isFastDoubleClick())
            return;
        switch (param1View.getId()) {
            case R.id.local_live_smooth:
                showPlayTimePopup();
                break;
            case R.id.local_ptz:
                // DeviceConfigActivity picks the page to show from the "tag" extra.
                Intent intent = new Intent(mActivity, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_ptz");
                startActivity(intent);
                break;
            case R.id.super_password_ll:
                // Opens the scanner in PWD mode and expects a result under
                // REQUEST_CODE_QUCODE_ADD_DEV.
                intent = new Intent(mActivity, ScanActivity.class);
                intent.putExtra("SCAN_MODE", "PWD");
                startActivityForResult(intent, REQUEST_CODE_QUCODE_ADD_DEV);
                break;
            case R.id.dev_unbinding_layout:
                intent = new Intent(getActivity(), DeviceConfigActivity.class);// 解绑设备页面
                intent.putExtra("tag", "tag_device_unbinding");
                startActivity(intent);
                break;
            case R.id.dev_unsub_layout:
                showUnSubTip();
                break;
            case R.id.dev_other_layout:
                startActivity(new Intent(getActivity(), OtherSettingActivity.class));
                break;
            case R.id.dev_recommendation_management:
                startActivity(new Intent(getActivity(), RecommendationManagementIntentSettingActivity.class));
                break;
        }
    }

    /**
     * Builds a single-select list from value and marks the entry equal to the current label. The
     * chosen position is written back: 0 stores false (SD) and 1 stores true (smooth). The popup
     * is anchored on switchBack.
     */
    private void showPlayTimePopup() {
        List<SelectBean> list = new ArrayList<>();
        String currentValue;
        if (session.getBoolean("default_live_smooth", false)) {
            currentValue = getString(R.string.record_quality_smooth);
        } else {
            currentValue = getString(R.string.record_quality_SD);
        }
        for (int i = 0; i < value.length; i++) {
            list.add(new SelectBean(value[i], value[i].equals(currentValue)));
        }
        FaceVoiceSelectPopupWindow dialog = new FaceVoiceSelectPopupWindow(mActivity, switchBack);
        dialog.setList(true, list);
        dialog.setCallback(new FaceVoiceSelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int position) {
                dialog.dismissPopupWindow();
                layoutSmooth.setValue(value[position]);
                if (position == 0) {
                    session.edit().putBoolean("default_live_smooth", false).commit();
                } else {
                    session.edit().putBoolean("default_live_smooth", true).commit();
                }
            }
        });
        dialog.show();
    }

    /**
     * Alternative bottom-sheet picker for the same setting. It dims the activity window to alpha
     * 0.5 while shown and restores 1 when dismissed.
     */
    private void showChooseSmooth() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View parent = inflater.inflate(R.layout.popwindow_choose_smooth, null);
        initPopView(parent);
        window = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(R.style.choose_area_anim_style);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setFocusable(true);
        // Opaque white background behind the popup content.
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        window.setBackgroundDrawable(dw);
        // The helper returns a bottom inset, which is applied as a negative y offset so the sheet
        // sits above it.
        int bottom = BasePopupWindow.prepareBottomPopupForAndroid16(mActivity, window, parent, switchBack);
        window.showAtLocation(switchBack, Gravity.BOTTOM, 0, -bottom);
        if (getActivity() != null) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.5f;
            getActivity().getWindow().setAttributes(lp);

            // The restore listener is registered only together with the dimming, so alpha returns
            // to 1 only when it was lowered.
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);

                }
            });
        } else {
            Log.e("DeviceLocalSetFragment", "getActivity() = null");
        }
    }

    /**
     * SD and smooth each update the row label, persist default_live_smooth and close the popup;
     * cancel only closes it.
     */
    private void initPopView(View pop) {
        pop.findViewById(R.id.smooth_sd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutSmooth.setValue(getString(R.string.record_quality_SD));
                session.edit().putBoolean("default_live_smooth", false).commit();
                window.dismiss();
            }
        });
        pop.findViewById(R.id.smooth_smooth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutSmooth.setValue(getString(R.string.record_quality_smooth));
                session.edit().putBoolean("default_live_smooth", true).commit();
                window.dismiss();
            }
        });
        pop.findViewById(R.id.smooth_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The observer is registered on every resume and removed in onPause, so visibility updates
        // arrive only while the screen is visible.
        HelpDeskConfigManager manager = HelpDeskConfigManager.getInstance();
        manager.observe(this, mActivity, (dataSetChanged) -> {
            UIUtils.setVisibility(switchHelpDesk, manager.isHelpDeskAvailable(mActivity));
        });
        //return the value of PTZ Speed,after PTZ Speed setting.
        int speed = PreferenceManager.getDefaultSharedPreferences(mActivity).getInt("ptz_speed", 9);
        // speed + 1 is added as integers before the string concatenation, so the default 9 shows
        // "10" rather than "91".
        layoutPtz.setValue(speed + 1 + "");
    }

    @Override
    public void onPause() {
        HelpDeskConfigManager.getInstance().stopObserving(this);
        super.onPause();
    }

    /**
     * Latch that lets only the first unsubscribe outcome (success, error or timeout) show a toast
     * and close the dialog. Nothing in this class clears it.
     */
    private boolean unSubtip = false;

    /**
     * Shows the wait dialog, then walks the device list. It stops at the first device that has a
     * parseable "<did>_sub" SubInfo and that DeviceUtils reports as subscribed, and unsubscribes
     * that device. With no such device, the dialog is closed at once.
     */
    private void unSubAll() {
        boolean toShowWait = false;
        showDialog(true);
        List<DeviceInfo> list = FList.getInstance().list();
        String subLauge = LanguageTypeUtils.getSubLanguage(mActivity);
        String validateDid = "";
        if (list != null && list.size() > 0) {
            for (DeviceInfo info : list) {
                String did = info.getDid();
                String json = session.getString(did + "_sub", "");
                // Devices without stored subscription JSON, or whose JSON does not parse, are
                // skipped instead of failing.
                if (TextUtils.isEmpty(json)) {
                    continue;
                }
                SubInfo s = GsonUtils.fromJson(json, SubInfo.class);
                if (s == null) {
                    continue;
                }
                if (DeviceUtils.isSub(mActivity, did)) {
                    validateDid = did;
                    toShowWait = true;
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(validateDid)) {
            // Only the unsubscribe callbacks act. The subscribe-side callbacks are left empty
            // because only unSubAll is started here.
            DevSubManager subManager = new DevSubManager(mActivity, mCmdManager, subLauge, new OnSubResult() {
                @Override
                public void onSubSuccess(int type) {
                        /*do nothing*/
                }

                @Override
                public void onUnSubSuccess() {
                    LogUtils.e("unsub", "onUnSubSuccess");
                    if (unSubtip)
                        return;
                    unSubtip = true;
                    ToastUtil.showToast(mActivity.getString(R.string.push_unsub_success_1));
                    dismissDialog();
                    // After a successful unsubscribe, the rest of the app is told through the
                    // UPDATE_SUB_INFO broadcast.
                    updateSubStatus();
                }

                @Override
                public void onSubError(int type) {
                }

                @Override
                public void onMiddleSubSuccess() {
                }

                @Override
                public void onUnSubError() {
                    LogUtils.e("unsub", "onUnSubError");
                    if (unSubtip)
                        return;
                    unSubtip = true;
                    ToastUtil.showToast(mActivity.getString(R.string.push_unsub_failed));
                    dismissDialog();
                }

                @Override
                public void onTimeout() {
                    LogUtils.e("unsub", "onTimeout");
                    if (unSubtip)
                        return;
                    unSubtip = true;
                    ToastUtil.showToast(mActivity.getString(R.string.request_timeout));
                    dismissDialog();
                }
            });
            subManager.unSubAll(validateDid);
        }
        // toShowWait is true exactly when a device was found, so the dialog stays up only while a
        // DevSubManager result is pending.
        if (!toShowWait) {
            dismissDialog();
        }
    }

    /**
     * Confirmation dialog: confirm closes it and starts unSubAll, and cancel only closes it. The
     * cancel button's colour, style and listener are set after show().
     */
    private void showUnSubTip() {
        final CustomTipsDialog dialog = new CustomTipsDialog(mActivity);
        dialog.setContent(mActivity.getString(R.string.unsubscribe_all_warning));
        dialog.setTitle(mActivity.getString(R.string.warning));
        dialog.setShowCancel(true);
        dialog.setListener(new CustomTipsDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomTipsDialog dialog) {
                dialog.dismiss();
                unSubAll();
            }
        });
        dialog.show();
        dialog.setCancelColor(getResources().getColor(R.color.black));
        dialog.setCancelStyleNormal();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(listener);
    }

    /**
     * Sends UPDATE_SUB_INFO through the application context, so the broadcast does not depend on
     * this fragment's activity still being attached.
     */
    private void updateSubStatus() {
        Intent intent = new Intent();
        intent.setAction(UPDATE_SUB_INFO);
        MyApplication.app.sendBroadcast(intent);
    }
}
