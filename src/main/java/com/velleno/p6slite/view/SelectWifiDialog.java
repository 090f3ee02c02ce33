/*
 * Shows a dialog listing nearby Wi-Fi networks, one row per SSID, and reports the tapped SSID to a
 * listener before closing. Scan results pass through updateScanResults, which drops blank SSIDs
 * and keeps one result per SSID, then sortData orders mData. WifiAdapter renders mData, and the
 * click handler reads from the same list, so positions line up. The constructor fills mData before
 * onCreate builds the views, which is why the update path checks the adapter and empty view for
 * null. The refresh icon rescans through WifiManager and feeds the new results through the same
 * path.
 */
package com.velleno.p6slite.view;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velleno.p6slite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectWifiDialog extends Dialog {

    public interface OnWifiSelectedListener {
        void onWifiSelected(String ssid);
    }

    private ImageView mIvRefresh;
    private ListView mListView;
    private TextView mEmptyView;
    private WifiManager mWifiManager;
    /**
     * Holds one ScanResult per non-empty SSID. It is kept sorted with supported bands first, then
     * by descending signal. The adapter and the click handler both index into it.
     */
    private final List<ScanResult> mData = new ArrayList<>();
    private WifiAdapter mAdapter;
    private OnWifiSelectedListener mListener;
    /**
     * When false, results in the 5 GHz range count as unsupported: they are greyed out, sorted
     * last and cannot be selected.
     */
    private final boolean mSupport5G;

    public SelectWifiDialog(Context context, boolean support5G, List<ScanResult> scanResults) {
        super(context, R.style.CommonDialogStyleWithDim);
        mSupport5G = support5G;
        // Runs before onCreate, so mAdapter and mEmptyView are still null here. Only the list is
        // filled at this point.
        updateScanResults(scanResults);
    }

    public void setOnWifiSelectedListener(OnWifiSelectedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_wifi);

        Window window = getWindow();
        if (window != null) {
            // Stretches the dialog to the full screen width while its height follows the content.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // Uses the application context so the WifiManager is not tied to the dialog's own context.
        mWifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mListView = findViewById(R.id.lv_select_wifi);
        ProgressBar pbLoading = findViewById(R.id.pb_select_wifi_loading);
        mEmptyView = findViewById(R.id.tv_select_wifi_empty);
        mIvRefresh = findViewById(R.id.iv_select_wifi_refresh);
        // The loading spinner is never shown, and the empty text stays hidden until a refresh
        // finds no networks.
        pbLoading.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);

        // Sorts again before the adapter is attached; this is harmless because updateScanResults
        // has already sorted the list.
        sortData();
        mAdapter = new WifiAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            ScanResult scanResult = mData.get(position);
            // Tapping an unsupported-band row does nothing, and the dialog stays open.
            if (!isBandSupported(scanResult)) {
                return;
            }
            if (mListener != null) {
                mListener.onWifiSelected(getSsid(scanResult));
            }
            dismiss();
        });

        findViewById(R.id.iv_select_wifi_close).setOnClickListener(view -> dismiss());
        mIvRefresh.setOnClickListener(view -> refresh());
    }

    /**
     * Starts the spin animation first, so it plays even if no scan can run. startScan only
     * requests a scan, so getScanResults returns whatever results the system holds at this moment.
     * A null result leaves the list unchanged, and any exception is printed rather than thrown.
     */
    private void refresh() {
        startRefreshAnimation();
        try {
            if (mWifiManager == null) {
                return;
            }
            mWifiManager.startScan();
            List<ScanResult> scanResults = mWifiManager.getScanResults();
            if (scanResults != null) {
                updateScanResults(scanResults);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds mData from scratch. The LinkedHashMap keyed by unquoted SSID keeps one winner per
     * network name, chosen by shouldReplace. After that, the list is sorted, the adapter is
     * notified and the empty text is toggled once the views exist.
     */
    private void updateScanResults(List<ScanResult> scanResults) {
        Map<String, ScanResult> distinctMap = new LinkedHashMap<>();
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                if (scanResult == null) {
                    continue;
                }
                String ssid = getSsid(scanResult);
                // Hidden networks with no name are skipped, so they never appear as rows.
                if (ssid.isEmpty()) {
                    continue;
                }
                ScanResult exist = distinctMap.get(ssid);
                if (exist == null || shouldReplace(exist, scanResult)) {
                    distinctMap.put(ssid, scanResult);
                }
            }
        }
        mData.clear();
        mData.addAll(distinctMap.values());
        sortData();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A supported-band result always beats an unsupported one. For example, with 5 GHz off, a 2.4
     * GHz entry at -80 replaces a 5 GHz entry at -40. If both are equally supported, the stronger
     * level wins, so -50 replaces -70. Ties keep the existing entry.
     */
    private boolean shouldReplace(ScanResult exist, ScanResult candidate) {
        boolean existFiveGSupported = isBandSupported(exist);
        boolean candidateFiveGSupported = isBandSupported(candidate);
        if (existFiveGSupported != candidateFiveGSupported) {
            return candidateFiveGSupported;
        }
        return candidate.level > exist.level;
    }

    private void startRefreshAnimation() {
        if (mIvRefresh == null) {
            return;
        }
        // Rotates one full turn around the icon's centre (pivot at half its width and height) over
        // 500 ms at constant speed.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        mIvRefresh.startAnimation(rotateAnimation);
    }

    /**
     * Orders supported-band results first, then by level from strongest to weakest. For example,
     * with 5 GHz off, [5G -40, 2.4G -70, 2.4G -50] becomes [2.4G -50, 2.4G -70, 5G -40].
     */
    private void sortData() {
        Collections.sort(mData, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult o1, ScanResult o2) {
                boolean one5G = isBandSupported(o1);
                boolean two5G = isBandSupported(o2);
                if (one5G != two5G) {
                    return one5G ? -1 : 1;
                }
                return Integer.compare(o2.level, o1.level);
            }
        });
    }

    /**
     * Frequency is in MHz, so this treats anything strictly between 4900 and 5900 as the 5 GHz
     * band.
     */
    private boolean is5G(ScanResult scanResult) {
        return scanResult.frequency > 4900 && scanResult.frequency < 5900;
    }

    /**
     * Only 5 GHz results depend on mSupport5G; every other frequency counts as supported.
     */
    private boolean isBandSupported(ScanResult scanResult) {
        if (is5G(scanResult)) {
            return mSupport5G;
        }
        return true;
    }

    private String getSsid(ScanResult scanResult) {
        String ssid = scanResult.SSID;
        if (ssid == null) {
            return "";
        }
        // Strips one pair of surrounding double quotes, so "\"Home\"" becomes "Home". A lone quote
        // character passes the first two checks but fails the length check, so it is returned
        // unchanged.
        if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() >= 2) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private int getWifiIcon(ScanResult scanResult) {
        // Maps the dBm level onto buckets 0 to 4. Buckets 3 and 4 use the _1 icons, bucket 2 uses
        // _2, and 0 and 1 use _3. Each has a lock variant for unsupported bands.
        int level = WifiManager.calculateSignalLevel(scanResult.level, 5);
        boolean supportedBand = isBandSupported(scanResult);
        if (level >= 3) {
            return supportedBand ? R.drawable.ic_wifi_1 : R.drawable.ic_wifi_lock_1;
        }
        if (level == 2) {
            return supportedBand ? R.drawable.ic_wifi_2 : R.drawable.ic_wifi_lock_2;
        }
        return supportedBand ? R.drawable.ic_wifi_3 : R.drawable.ic_wifi_lock_3;
    }

    private class WifiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView supplies one; otherwise it inflates the row
            // layout.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_select_wifi, null);
            }
            ImageView ivIcon = convertView.findViewById(R.id.iv_item_wifi);
            TextView tvName = convertView.findViewById(R.id.tv_item_wifi_name);

            ScanResult scanResult = mData.get(position);
            String ssid = getSsid(scanResult);
            boolean supportedBand = isBandSupported(scanResult);
            ivIcon.setImageResource(getWifiIcon(scanResult));
            if (supportedBand) {
                tvName.setText(ssid);
                tvName.setTextColor(getContext().getResources().getColor(R.color.black));
                ivIcon.setAlpha(1.0f);
            } else {
                // Unsupported rows show the SSID inside a band-specific string resource, chosen by
                // whether the result is 5 GHz, and are dimmed to 40% opacity.
                tvName.setText(is5G(scanResult)
                        ? getContext().getString(R.string.wifi_5g_not_support_suffix, ssid)
                        : getContext().getString(R.string.wifi_24g_not_support_suffix, ssid));
                tvName.setTextColor(getContext().getResources().getColor(R.color.search_uid));
                ivIcon.setAlpha(0.4f);
            }
            return convertView;
        }
    }
}
