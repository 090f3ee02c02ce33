/*
 * Builds a channel Spinner above the inflated protection content and lists one entry per device
 * channel. Each new selection shows a loading dialog and requests that channel's capabilities. A
 * reply for the still-selected channel makes handleCap swap in a fresh child page, while a failure
 * or a detached fragment only closes the dialog. mCurChannel links the request, the stale-reply
 * check and the new page to one channel.
 */
package com.velleno.p6slite.fragment.regional;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.FragmentTransaction;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.welteren.gcd10000.global.FList;

import java.util.ArrayList;
import java.util.List;

/**
 * Regional protection of a multichannel device: a channel chooser above the protection page of
 * the chosen channel. Each channel's capabilities are read through the recorder (transfer), then
 * its page (RegionalProtectionMultichannelFragment) is shown; the page closes the loading dialog
 * by broadcast once its settings have arrived.
 */
public class BaseRegionalProtectionMultichannelFragment extends RegionalProtectionFragment {
    private RegionalProtectionMultichannelFragment mPage;
    private ImageView mDefaultImage;
    private Spinner mChannelSpinner;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("dismiss_loading_dialog".equals(intent.getAction())) {
                dismissDialog();
            }
        }
    };

    @Override
    protected void regReceiver() {
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, new IntentFilter("dismiss_loading_dialog"));
    }

    @Override
    protected void unRegReceiver() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException. This
        // happens, for example, when initData returned early because no device was found, so
        // regReceiver never ran.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        LinearLayout root = new LinearLayout(layoutInflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        mChannelSpinner = new Spinner(layoutInflater.getContext());
        root.addView(mChannelSpinner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View content = layoutInflater.inflate(R.layout.fragment_regional_protection_multichannel, root, false);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mDefaultImage = content.findViewById(R.id.default_image);
        return root;
    }

    @Override
    protected void initData() {
        // The device is looked up by the index from the activity's intent, which defaults to 0;
        // with no device there, the screen stays empty and no receiver is registered.
        int position = getActivity().getIntent().getIntExtra("position", 0);
        mDeviceInfo = FList.getInstance().get(position);
        if (mDeviceInfo == null) {
            return;
        }
        regReceiver();
        List<String> channels = new ArrayList<>();
        // At least one entry is listed: a channel size of 0 still yields CH1, while 4 yields CH1
        // to CH4. Entries are 1-based, so spinner position pos maps to channel pos + 1.
        for (int i = 1; i <= Math.max(1, mDeviceInfo.getChannelSize()); i++) {
            channels.add(getString(R.string.channel_CH) + i);
        }
        mChannelSpinner.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_dropdown_item, channels));
        mChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Reloads when a different channel is picked or when no page exists yet. The first
                // automatic selection (position 0, channel 1) takes the second path, because
                // mCurChannel is already 1 but mPage is still null.
                if (mCurChannel != pos + 1 || mPage == null) {
                    mCurChannel = pos + 1;
                    showDialog(true, false);
                    getDeviceCap();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mCurChannel = 1;
    }

    @Override
    protected void getDeviceCap() {
        final int channel = mCurChannel;
        DeviceCapManager.INSTANCE.getDeviceCapByTransfer(mDeviceInfo.did, channel, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                // Drops a reply for a channel the user has since left. Choosing 2 and then quickly
                // 3 ignores channel 2's caps, and the dialog stays up until channel 3's arrive.
                if (channel != mCurChannel) return;
                cap = devCap;
                handleCap();
            }

            @Override
            public void onFailed() {
                dismissDialog();
            }
        });
    }

    @Override
    protected void handleCap() {
        // If there are no capabilities, or the fragment is no longer attached to use its child
        // fragment manager, the load ends without a page.
        if (cap == null || !isAdded()) {
            dismissDialog();
            return;
        }
        mDefaultImage.setVisibility(View.GONE);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The old page is removed and the new one added in one transaction, so only one channel
        // page sits in the container.
        if (mPage != null) {
            transaction.remove(mPage);
        }
        mPage = RegionalProtectionMultichannelFragment.newInstance(cap, mCurChannel);
        transaction.add(R.id.base_regional_protection_multichannel_layout, mPage);
        // Allows the commit even after the activity saved its state, since the capability reply
        // arrives asynchronously.
        transaction.commitAllowingStateLoss();
    }
}
