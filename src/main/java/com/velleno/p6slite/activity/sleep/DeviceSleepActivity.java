/*
 * Screen that shows and changes a device's sleep state and its timed-sleep switch. setUpView reads
 * the device id from the intent, queries the sleep info and sets the two switches from it. The
 * switch listeners then send either an immediate sleep control or the updated timing info.
 * isAsleep and mSleep hold the last known device state, so switch changes that match it send
 * nothing. A successful sleep-now change is returned to the caller as "is_sleep", and coming back
 * from the timing screen reloads mSleep.
 */
package com.velleno.p6slite.activity.sleep;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBase2Activity;
import com.velleno.p6slite.cmd.sleep.CmdSleep;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.SLEEP_INFO;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.view.component.ArrowView;

public class DeviceSleepActivity extends LowPowerBase2Activity implements View.OnClickListener {

    private static final int REQUEST_TIMING = 0x03;

    /**
     * Values of the device's sleep status field and of the control sent by putSleepNow: 0 means
     * asleep, 1 means awake.
     */
    private static final int STATUS_ASLEEP = 0;
    private static final int STATUS_AWAKE = 1;

    private String mDid = "";
    private SleepSwitchLayout nowLayout;
    private SleepSwitchLayout timingLayout;
    private ArrowView timingSetLayout;
    private ImageView sleepStatusIv;
    private boolean isAsleep = false;//是否为睡眠

    /**
     * Null until the first query parses. While null, the timing switch sends nothing and the
     * timing screen cannot be opened.
     */
    private SLEEP_INFO mSleep;//睡眠timing信息

    private CmdSleep cmdSleep;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.config_sleep_set));
        nowLayout = findViewById(R.id.sleep_now_switch);
        timingLayout = findViewById(R.id.sleep_timing_switch);
        timingSetLayout = findViewById(R.id.sleep_timing_arrow);
        sleepStatusIv = findViewById(R.id.sleep_status_iv);

        mDid = getIntent().getStringExtra("did");

        // Without a device id, no query is sent and the switches keep their layout defaults.
        if (TextUtils.isEmpty(mDid)) return;
        cmdSleep = new CmdSleep(mCmdManager);

        showCommonDialog();
        // Each sleep request here waits up to 18 000 ms before onTimeOut closes the dialog and
        // shows a timeout message.
        cmdSleep.getSleepInfo(mDid, new CmdSerialCallback(mCmdHandler, 18 * 1000L) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                dismissCommonDialog();
                LogUtils.e("sleep_", "responseXml:" + result);
                mSleep = ModelConverter.convertXml(result, SLEEP_INFO.class);
                // An unparsable reply leaves both switches and the arrow as they were.
                if (mSleep == null) return true;

                if (mSleep.getSleepStatusInt() == STATUS_ASLEEP) {
                    // isAsleep is set before the switch is checked, so the change listener sees no
                    // difference and sends no command back. The same holds for the timing switch,
                    // because mSleep is already assigned with Enable true.
                    isAsleep = true;
                    nowLayout.setChecked(true);
                    showViewByCtl(isAsleep);
                }
                if (mSleep.Enable) {
                    timingLayout.setChecked(true);
                    showViewByTiming(true);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }

        });
    }


    @Override
    public void setUpListeners() {

        timingSetLayout.setOnClickListener(this);

        nowLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only when the switch differs from the last known state, which filters out
                // changes made by code after a load.
                if (isChecked != isAsleep) {
                    isAsleep = isChecked;
                    showViewByCtl(isAsleep);
                    if (isAsleep) {
                        putSleepNow(STATUS_ASLEEP);
                    } else {
                        putSleepNow(STATUS_AWAKE);
                    }
                }

            }
        });
        timingLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The arrow follows the switch even when no request is sent.
                showViewByTiming(isChecked);
                if (mSleep != null && isChecked != mSleep.Enable) {
                    // The local copy is changed first so that the XML built in putSleep carries
                    // the new flag.
                    mSleep.Enable = isChecked;
                    putSleep(mSleep);
                }
            }
        });
    }


    /**
     * 设置睡眠状态
     */
    private void putSleepNow(final int sleepNow) {
        String xml = PutXMLString.getSleepCtl(sleepNow);
        showCommonDialog();
        cmdSleep.putSleepCtl(mDid, xml, new CmdSerialCallback(mCmdHandler, 18 * 1000L) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                return false;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                // Only status code "0" counts as success, and only then is the new state handed
                // back to the calling screen.
                if ("0".equals(status.statusCode)) {
                    showToast(R.string.modify_suc);
                    setSleepResult(sleepNow);
                } else {
                    showToast(R.string.modify_fail);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }

        });
    }

    private void setSleepResult(int sleepStatus) {
        boolean isASleep = false;
        // Maps the sent control back to a flag: 0 gives true, while 1 or any other value gives
        // false.
        if (sleepStatus == STATUS_ASLEEP) {
            isASleep = true;
        } else if (sleepStatus == STATUS_AWAKE) {
            isASleep = false;
        }
        Intent intent = new Intent();
        intent.putExtra("is_sleep", isASleep);
        // Set again on every success, so the caller receives the last successful state when this
        // screen finishes.
        setResult(Activity.RESULT_OK, intent);
    }

    private void putSleep(SLEEP_INFO sleep) {
        String xml = PutXMLString.getSleepInfo(sleep);
        showCommonDialog();
        cmdSleep.putSleepInfo(mDid, xml, new CmdSerialCallback(mCmdHandler, 18 * 1000L) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                return false;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                if ("0".equals(status.statusCode)) {
                    showToast(R.string.modify_suc);
                } else {
                    showToast(R.string.modify_fail);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sleep_timing_arrow:
                Intent intent = new Intent();
                intent.setClass(this, DeviceSleepTimingActivity.class);
                // The timing screen receives the loaded info and the device id. The click is
                // ignored until the info has loaded.
                if (mSleep != null) {
                    intent.putExtra("sleep", mSleep);
                    intent.putExtra("did", mDid);
                    startActivityForResult(intent, REQUEST_TIMING);
                }
                break;
            default:
                break;
        }
    }

    private void showViewByCtl(boolean isAsleep) {
        if (isAsleep) {
            sleepStatusIv.setImageResource(R.drawable.dev_sleep_asleep);
        } else {
            sleepStatusIv.setImageResource(R.drawable.dev_sleep_awake);
        }
    }

    /**
     * The arrow into the timing screen is visible only while timed sleep is switched on.
     */
    private void showViewByTiming(boolean isSet) {
        if (isSet) {
            timingSetLayout.setVisibility(View.VISIBLE);
        } else {
            timingSetLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The reload runs for any result code, including a cancelled timing screen. It
            // replaces mSleep but does not update the switches or the arrow.
            case REQUEST_TIMING:
                showCommonDialog();
                cmdSleep.getSleepInfo(mDid, new CmdSerialCallback(mCmdHandler, 18 * 1000L) {
                    @Override
                    protected boolean onResult(String result, Intent intent) {
                        dismissCommonDialog();
                        // A reply that fails to parse sets mSleep to null. Timing switch changes
                        // then stop being sent and the timing screen cannot be opened until a
                        // later load succeeds.
                        mSleep = ModelConverter.convertXml(result, SLEEP_INFO.class);
                        return true;
                    }

                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        dismissCommonDialog();
                        showToast(R.string.request_timeout);
                    }
                });
                break;

            default:
                break;
        }
    }

}
