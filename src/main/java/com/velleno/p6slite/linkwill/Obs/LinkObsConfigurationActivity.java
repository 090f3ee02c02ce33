/*
 * Shows a device's cloud video service status and opens web pages for plan details or purchase
 * history. setUpView renders the status from the launching intent's did, type and obsTime. After
 * the web page returns, the activity either refreshes the login token in the background or asks
 * ObsServerApi for the device list. That reply reaches handleMsg through MyHandler and re-renders
 * the status from the first valid purchase entry. Both back paths return RESULT_OK.
 */
package com.velleno.p6slite.linkwill.Obs;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpToken;
import com.velleno.p6slite.model.obsreturn.OBS_GET_DEVICE;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.StringParseUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class LinkObsConfigurationActivity extends BaseActivity {
    private static final int MSG_TIME_OUT = -1;
    private String did;
    private LinearLayout mLinearObsStatus;
    private LinearLayout mLinearBuyDetails;
    private int type;
    private String obsTime;
    private Dialog exitDialog;
    private SharedPreferences session;
    public static final int TYPE_BUY_OBS = 0;
    public static final int TYPE_OBS_PLAN_DETAILS = 1;
    private TextView tv_plan_status,tv_obs_status;
    public static final int TYPE_OBS_BUY_LISTS = 2;
    private MyHandler myHandler = new MyHandler(this);

    /**
     * Holds the activity through a WeakReference so a queued message does not keep a finished
     * activity reachable; messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<LinkObsConfigurationActivity> reference;

        public MyHandler(LinkObsConfigurationActivity activity) {
            this.reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LinkObsConfigurationActivity activity = reference.get();
            if (activity != null) {
                activity.handleMsg(msg);
            }
        }
    }

    /**
     * Only messages with what 622 are handled, and nothing is updated once the activity is
     * finishing.
     */
    private void handleMsg(Message msg) {
        if (msg.what == 622) {
            if (isFinishing()) {
                return;
            }
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String string = bundle.getString("data");
                if (!TextUtils.isEmpty(string)) {
                    LogUtils.e("TAG", "data = " + string);
                    OBS_GET_DEVICE obs_get_device = ObsJsonParser.parseOBSGetDevice(string);
                    OBS_GET_DEVICE.DataBean data = obs_get_device.getData();
                    if (data != null) {
                        // Show the status of the first valid purchase entry
                        List<OBS_GET_DEVICE.DataBean.DateBuyBean> dateBuy = data.getDateBuy();
                        // Entries with code 200 and a non-empty did count as valid. The loop stops
                        // at the first match, and if none match the status shown earlier stays.
                        for (OBS_GET_DEVICE.DataBean.DateBuyBean ob : dateBuy) {
                            if (ob.getCodeX() == 200 && !TextUtils.isEmpty(ob.getDid())) {
                                type = ObsParser.getObsType(ob);
                                obsTime = ob.getRemain();
                                tv_obs_status.setText(StringParseUtils.getObsStatus(this,type,obsTime));
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.cloud_server_video));
        did = getIntent().getStringExtra("did");
        // A missing type extra falls back to 162, which is also the only value drawn in red below.
        type = getIntent().getIntExtra("type", 162);
        obsTime = getIntent().getStringExtra("obsTime");
        Log.e("ObsConfig","type "+type+"-----------"+obsTime);
        // Without a did the screen finishes before any view is bound.
        if (TextUtils.isEmpty(did)) {
            LogUtils.e("Tag", did);
            finish();
            return;
        }
        tv_obs_status = (TextView) findViewById(R.id.tv_obs_status);
        tv_plan_status = (TextView) findViewById(R.id.tv_plan_status);
        mLinearObsStatus = (LinearLayout) findViewById(R.id.linear_obs_status);
        mLinearBuyDetails = (LinearLayout) findViewById(R.id.linear_buy_details);
        // The plan status line stays hidden; only tv_obs_status shows the status.
        tv_plan_status.setVisibility(View.GONE);

        if (type == 162) {
            tv_obs_status.setTextColor(mContext.getResources().getColor(R.color.red));
        }else {
            tv_obs_status.setTextColor(mContext.getResources().getColor(R.color.get_code));
        }
        tv_obs_status.setText(StringParseUtils.getObsStatus(this,type,obsTime));

    }

    @Override
    protected void clickLeft() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_OK);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setUpListeners() {
        mLinearObsStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showObsWeb(TYPE_OBS_PLAN_DETAILS);

            }
        });
        mLinearBuyDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showObsWeb(TYPE_OBS_BUY_LISTS);
            }
        });
    }

    /**
     * The type parameter shadows the field: it picks the web page (TYPE_OBS_PLAN_DETAILS or
     * TYPE_OBS_BUY_LISTS), not the plan type shown on screen.
     */
    private void showObsWeb(int type) {
        Intent intent = new Intent(this, LinkObsOfflineWebViewActivity.class);
        intent.putExtra("did", did);
        intent.putExtra("OBS_TYPE", type);
        // Request code 4096 is matched in onActivityResult.
        startActivityForResult(intent, 4096);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("ObsConfig", "requestCode :" + requestCode + "-------resultCode :" + resultCode);
        // Result 999 from the web page triggers a re-login instead of a refresh. reLoginSync
        // blocks, so it runs on a new thread, and the token is replaced only when a non-empty one
        // comes back.
        if (requestCode == 4096 && resultCode == 999) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String newToken = HttpToken.reLoginSync();
                    if (!TextUtils.isEmpty(newToken)) {
                        EasyHttp.getInstance().setToken(newToken);
                    }
                    // Logs only whether a token is set, never its value.
                    LogUtils.e("ObsConfig", "当前token " + (TextUtils.isEmpty(EasyHttp.getInstance().getToken()) ? "empty" : "set"));
                }
            }).start();
            return;
        }
        // Any other result, including other request codes, fetches the device data again, passing
        // myHandler, which routes messages to handleMsg.
        ObsServerApi.getObsEuropeList(this, did, myHandler);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_obs_configuration;
    }
}
