/*
 * Reads and edits one channel's light-warning setting on a device, a light mode of always-on or
 * twinkle plus a delay in seconds. setUpListeners calls initData, which reads the device id,
 * builds a channel picker that re-fetches on each pick, and starts with a fetch for channel 1. The
 * reply is parsed into mLightWarning, the mode buttons and the delay popup change that object in
 * place, and save sends it back as XML. Subclasses change the transport by overriding initData,
 * initCmd, sendCmd and save, and they reuse handleLightWarning for the reply.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.adapter.ChannelListAdapter;
import com.velleno.p6slite.cmd.alarm.CmdLightWarning;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.LightWarning;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.LightWarningPopupWindow;
import com.velleno.p6slite.view.component.ArrowView;

public class LightWarningActivity extends CanBackByBaseActivity {
    /**
     * These two strings are written into LightMode and compared when the mode is shown.
     */
    public static final String ALWAYS_OPEN = "AlwaysOpen";
    public static final String TWINKLE = "Twinkle";

    protected String mDid;
    protected TextView tvAlwaysOpen;
    protected TextView tvTwinkle;
    protected ArrowView avDelayTime;

    /**
     * Channel that is fetched and saved; initCmd sets it to 1 and the channel picker changes it.
     */
    protected int mChannel;

    /**
     * Null until a reply parses; edits go straight into this object, and save does nothing while
     * it is null.
     */
    protected LightWarning mLightWarning;

    /**
     * Id returned by the fetch, used on timeout to unregister that request's callback.
     */
    private short mCmdId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_light_warning;
    }

    @Override
    public void setUpView() {
        tvAlwaysOpen = findViewById(R.id.always_open);
        tvTwinkle = findViewById(R.id.twinkle);
        avDelayTime = findViewById(R.id.light_warning_delay_time);
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // initData runs here, after setUpView, and must come before setOfflineDid because it is
        // what reads mDid.
        initData();
        setOfflineDid(mDid);
    }

    protected void initData() {
        setCommonTitle(R.string.light_warning);
        // Default state until a reply arrives; handleLightWarning switches to the content.
        showDefault();
        mDid = getIntent().getStringExtra("did");

        // Picking a channel fetches it again; the reply replaces mLightWarning, so unsaved edits
        // for the previous channel are discarded.
        commonTitle.initChannelPopupWindow(mDid, new ChannelListAdapter.OnChannelClickListener() {
            @Override
            public void onChannelClick(int channel, String channelName) {
                mChannel = channel;
                sendCmd();
            }
        });
        initCmd();
    }

    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
        };
    }

    protected void initCmd() {
        mChannel = 1;
        sendCmd();
    }

    protected void sendCmd() {
        showCommonDialog();
        getLightWarning();
    }

    private void getLightWarning() {
        mCmdId = new CmdLightWarning(mCmdManager).getLightWarningByCmdId(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String response, Intent intent) {
                handleLightWarning(response);
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                mCmdManager.removeCmdCallbackByCmdId(mCmdId);
            }
        });
    }

    /**
     * Takes the light-warning XML itself; the NVR subclass unwraps its transfer reply before
     * calling this.
     */
    protected void handleLightWarning(String response) {
        dismissCommonDialog();
        showContent();
        mLightWarning = ModelConverter.convertXml(response, LightWarning.class);
        initLightWarning();
    }

    protected void initLightWarning() {
        // A failed conversion leaves the mode and delay views without listeners, so taps on them
        // do nothing.
        if (mLightWarning == null) {
            return;
        }

        // Listeners are attached on every successful load, replacing earlier ones, and they change
        // only the model until save.
        tvAlwaysOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(true);
                mLightWarning.LightMode = ALWAYS_OPEN;
            }
        });

        tvTwinkle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(false);
                mLightWarning.LightMode = TWINKLE;
            }
        });

        // Any LightMode other than AlwaysOpen, null included, shows Twinkle as selected.
        select(TextUtils.equals(mLightWarning.LightMode, ALWAYS_OPEN));
        // Shown with an "s" suffix, so a delay of 5 reads "5s".
        avDelayTime.setValue(mLightWarning.DelayTime + "s");
        avDelayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLightWarningPopupWindow();
            }
        });
    }

    private void showLightWarningPopupWindow() {
        LightWarningPopupWindow lightWarningPopupWindow = new LightWarningPopupWindow(mContext, avDelayTime);
        lightWarningPopupWindow.show();
        lightWarningPopupWindow.setTitle(getString(R.string.set_light_warning_delay_time));
        // The popup starts at the current delay; confirming updates the model and the label, and
        // nothing is sent until save.
        lightWarningPopupWindow.setDelayTime(mLightWarning.DelayTime);
        lightWarningPopupWindow.setOnSureClickListener(new LightWarningPopupWindow.OnSureClickListener() {
            @Override
            public void onClick(int delayTime) {
                mLightWarning.DelayTime = delayTime;
                avDelayTime.setValue(delayTime + "s");
            }
        });
    }

    /**
     * Both are cleared first so exactly one mode shows as selected.
     */
    private void select(boolean selectAlwaysOpen) {
        tvAlwaysOpen.setSelected(false);
        tvTwinkle.setSelected(false);

        if (selectAlwaysOpen) {
            tvAlwaysOpen.setSelected(true);
        } else {
            tvTwinkle.setSelected(true);
        }
    }

    /**
     * Hook overridden by the NVR subclass to save through a transfer request.
     */
    protected void save() {
        saveLightWarning();
    }

    private void saveLightWarning() {
        if (mLightWarning == null) {
            return;
        }
        showCommonDialog();
        String cmdValue = PutXMLString.getLightWarning(mLightWarning);
        new CmdLightWarning(mCmdManager).putLightWarningByCmdId(mDid, mChannel, cmdValue, new ResponseStatusCallback(mCmdHandler) {

            @Override
            public boolean onSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                // Status code "0" means success; any other value is reported as a failed save.
                if (TextUtils.equals(responsestatus.statusCode, "0")) {
                    showToast(R.string.save_ok);
                } else {
                    showToast(R.string.save_failed);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.save_failed);
            }
        });
    }


}
