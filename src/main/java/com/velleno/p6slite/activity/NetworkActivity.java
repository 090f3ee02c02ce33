/*
 * Network settings menu for the device in the "did" extra, with one entry for wired settings and
 * one for Wi-Fi settings, each opening its screen with the same did. The Wi-Fi entry is hidden for
 * 4G-card devices or when the "cloud_local" preference is "local". The wired entry is shown or
 * hidden once the device capability query answers.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.view.component.ArrowView;

/**
 * 网络设置
 */
public class NetworkActivity extends CanBackByBaseActivity implements View.OnClickListener {

    private String did;
    private ArrowView arrow_network_set;
    private ArrowView arrow_wifi_set;

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.net_setting));
        did = getIntent().getStringExtra("did");
        arrow_network_set = findViewById(R.id.arrow_network_set);
        arrow_wifi_set = findViewById(R.id.arrow_wifi_set);
        setOfflineDid(did);
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NetworkActivity.this);
        String cloudLocal = sp.getString("cloud_local", "");
        // A missing DeviceInfo skips the 4G check, but the "local" preference alone still hides
        // the Wi-Fi entry.
        if ((deviceInfo != null && DeviceUtils.is4GCard(deviceInfo)) || "local".equals(cloudLocal)) {
            arrow_wifi_set.setVisibility(View.GONE);
        }
        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, null, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                // Only a case-insensitive "false" hides the wired entry, and any other value, null
                // included, shows it.
                if("false".equalsIgnoreCase(cap.isWiredNetwork)){
                    arrow_network_set.setVisibility(View.GONE);
                }else {
                    arrow_network_set.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void setUpListeners() {
        arrow_network_set.setOnClickListener(this);
        arrow_wifi_set.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick())
            return;
        int id = v.getId();
        if (id == R.id.arrow_network_set) {
            Intent intent = new Intent(NetworkActivity.this, WiredSettingActivity.class);
            intent.putExtra("did", did);
            startActivity(intent);
        } else if (id == R.id.arrow_wifi_set) {
            Intent intent1 = new Intent(NetworkActivity.this, NetWorkConfigActivity.class);
            intent1.putExtra("did", did);
            startActivity(intent1);
        }
    }
    @Override
    protected String[] getActions() {
        // The one action this screen asks its base class to listen for.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_network;
    }

}
