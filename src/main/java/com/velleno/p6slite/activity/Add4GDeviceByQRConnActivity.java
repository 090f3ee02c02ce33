/*
 * Waits for a cellular device scanned by QR code to register with the cloud, then connects to it.
 * It reuses the WifiAddBaseConnActivity screen with the connect controls and top tip hidden. A
 * Timer polls "/cloud/notify-info" with qrKey every 2 seconds until a response carries a valid
 * DID. At that point polling stops and startConnect runs. When the base class calls
 * startNextRestActivity, the connection is stopped and the flow returns to Add4GDeviceActivity.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.LoginDataUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Add4GDeviceByQRConnActivity extends WifiAddBaseConnActivity {
    private String qrKey;
    private Timer timer;

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        findViewById(R.id.ll_connect_device).setVisibility(View.GONE);
        findViewById(R.id.tv_top_tip).setVisibility(View.GONE);
        ImageView ivBg = findViewById(R.id.iv_bg);

        ivBg.setImageResource(R.drawable.ic_close_to_router_4g);

        // Keeps the screen awake while polling, which can take many cycles.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        qrKey = getIntent().getStringExtra("qrKey");

        // deviceBinding comes from the base class and runs before polling starts.
        deviceBinding();

        createTimer();
    }

    private void createTimer() {
        // The first tick fires immediately, then every 2000 ms on the Timer's background thread.
        // Each tick sends a new request without waiting for the last one, so responses can
        // overlap.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                get4GDeviceDid();
            }
        }, 0, 2000);
    }

    private void get4GDeviceDid() {
        Map<String, Object> params = new HashMap<>();
        params.put("code", qrKey);
        EasyHttp.getInstance().get(mContext, HttpConst.getUrl("/cloud/notify-info"), params, new EasyCallBack() {
            @Override
            public void onSuccess(final String result) {
                String code = LoginDataUtils.getCode(result);
                LocalLogUtil.writeLog(mContext, "get4GDeviceDid : " + result);
                // Polling stops only on a "200" code whose data parses as JSON and holds a DID
                // that passes DIDUtils.isDID. Any other response, or a JSON error, leaves the
                // timer running for the next tick.
                if ("200".equals(code)) {
                    String data = LoginDataUtils.getData(result);
                    try {
                        JSONObject obj = new JSONObject(data);
                        // mDid is overwritten on every 200 response, even with an empty string,
                        // before the check below.
                        mDid = obj.optString("did");
                        if (!TextUtils.isEmpty(mDid) && DIDUtils.isDID(mDid)) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            startConnect(mDid);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void startNextRestActivity() {
        stopConnect();
        Intent intent = new Intent(mContext, Add4GDeviceActivity.class);
        // CLEAR_TOP returns to an existing Add4GDeviceActivity in the task and removes the
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
