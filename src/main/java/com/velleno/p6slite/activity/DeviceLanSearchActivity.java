/*
 * Runs a local network search through the shared ShakeManager and turns each reply into a list
 * row. Replies come in as Handler messages on the main thread. A device message adds a row unless
 * its DID is empty, already listed or among the excluded channel UIDs. The end message closes the
 * progress dialog and shows the empty tip when nothing was found. mDids and mRows grow together,
 * so a tapped row's index is also its DID's index.
 */
package com.velleno.p6slite.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ChannalInfo;
import com.welteren.gcd10000.core.shake.ShakeManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Searches the local network for devices and lists each one that answers (DID and IP address).
 * Picking one returns its DID under "DID" with RESULT_OK. Devices in the "list" extra (channels
 * already added) are left out.
 */
public class DeviceLanSearchActivity extends BaseActivity {
    private static final int WHAT_DEVICE = 18;
    private static final int WHAT_END = 17;

    private final List<String> mDids = new ArrayList<>();
    private final List<String> mRows = new ArrayList<>();
    /**
     * Holds UIDs upper-cased, so exclusion ignores letter case: a channel "abc1" hides a reply
     * with DID "ABC1".
     */
    private final Set<String> mExcluded = new HashSet<>();
    private ArrayAdapter<String> mAdapter;
    private TextView tvTip;
    private WifiManager.MulticastLock mLock;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // A device message whose obj is not a String is dropped.
            if (msg.what == WHAT_DEVICE && msg.obj instanceof String) {
                onDeviceFound((String) msg.obj);
            } else if (msg.what == WHAT_END) {
                dismissCommonDialog();
                ShakeManager.getInstance().stopShaking();
                // The empty tip is shown only once the search has ended with no device listed.
                tvTip.setVisibility(mDids.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_lan_search;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.lan_search_title);
        tvTip = findViewById(R.id.tv_lan_search_empty);
        ListView listView = findViewById(R.id.lv_lan_search);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mRows);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            data.putExtra("DID", mDids.get(position));
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setUpListeners() {
        Object list = getIntent().getSerializableExtra("list");
        if (list instanceof List) {
            for (Object o : (List<Object>) list) {
                if (o instanceof ChannalInfo && ((ChannalInfo) o).getUID() != null) {
                    mExcluded.add(((ChannalInfo) o).getUID().toUpperCase());
                }
            }
        }
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // The lock is created but not acquired here. If wifiManager is null, ShakeManager is
            // given a null lock.
            mLock = wifiManager.createMulticastLock("lanSearch");
        }
        ShakeManager manager = ShakeManager.getInstance();
        // Any earlier search is stopped before the handler is switched to this screen's.
        manager.stopShaking();
        manager.setHandler(mHandler);
        manager.setLock(mLock);
        // The progress dialog is shown only when shaking() reports true; the end message dismisses
        // it.
        if (manager.shaking()) {
            showCommonDialog();
        }
    }

    private void onDeviceFound(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String did = object.optString("DID");
            // The duplicate check against mDids is case-sensitive, while exclusion compares
            // upper-cased. A reply without "DID" gives an empty string from optString and is
            // skipped.
            if (did.isEmpty() || mDids.contains(did) || mExcluded.contains(did.toUpperCase())) {
                return;
            }
            mDids.add(did);
            mRows.add(did + "\n" + object.optString("ip"));
            mAdapter.notifyDataSetChanged();
            tvTip.setVisibility(View.GONE);
        } catch (JSONException e) {
            // 不是设备应答
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the search and drops queued messages before teardown, so no late reply touches
        // this screen's adapter or views.
        ShakeManager.getInstance().stopShaking();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
