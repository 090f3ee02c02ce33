/*
 * Shows one regional-protection page in the multichannel layout for the device chosen by the
 * "position" intent extra. initData sets channel 1, shows a loading dialog, registers a receiver
 * that closes the dialog on the "dismiss_loading_dialog" broadcast, and requests the device
 * capability. When the capability arrives, handleCap removes any existing pages and adds one,
 * picked by priority: polygon, then people, then motion.
 */
package com.velleno.p6slite.fragment.regional.aiot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.fragment.regional.RegionalProtectionFragment;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.LogUtils;

public class BaseRegionalProtectionFragmentAIOT extends RegionalProtectionFragment {
    RegionalProtectionFragmentAIOTPage mRegionalProtectionPolygonFragmentAIOT;
    RegionalProtectionFragmentAIOTPage mRegionalProtectionPeopleFragmentAIOT;
    RegionalProtectionFragmentAIOTPage mRegionalProtectionMotionFragmentAIOT;
    private FragmentTransaction mFragTransaction;

    private ImageView mDefaultImage;

    /**
     * Handles only the "dismiss_loading_dialog" action, which closes the loading dialog.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "dismiss_loading_dialog":
                    dismissDialog();
                    break;
            }
        }
    };

    @Override
    protected void regReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dismiss_loading_dialog");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, intentFilter);
    }

    @Override
    protected void unRegReceiver() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_regional_protection_multichannel, viewGroup, false);
        mDefaultImage = view.findViewById(R.id.default_image);
        return view;
    }

    @Override
    protected void initData() {
        // The device comes from FList by list position, which defaults to 0.
        int position = getActivity().getIntent().getIntExtra("position", 0);
        mDeviceInfo = FList.getInstance().get(position);
        regReceiver();
        // Channel is fixed at 1 and passed to whichever page is created.
        mCurChannel = 1;
        showDialog(true, false);
        getDeviceCap();
    }

    @Override
    protected void getDeviceCap() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDeviceInfo.did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                cap = devCap;
                handleCap();
            }
        });
    }

    @Override
    protected void handleCap() {
        // With no capability, the default image stays visible and no page is added.
        if (cap == null) return;
        mDefaultImage.setVisibility(View.GONE);
        // A new transaction is started each time, so the removals and the add are committed
        // together.
        mFragTransaction = getChildFragmentManager().beginTransaction();
        removeAllFragments(mFragTransaction);
        showFragment(mFragTransaction);
    }

    private void removeAllFragments(FragmentTransaction fragTransaction) {
        if (mRegionalProtectionPolygonFragmentAIOT != null) {
            fragTransaction.remove(mRegionalProtectionPolygonFragmentAIOT);
        }
        if (mRegionalProtectionPeopleFragmentAIOT != null) {
            fragTransaction.remove(mRegionalProtectionPeopleFragmentAIOT);
        }
        if (mRegionalProtectionMotionFragmentAIOT != null) {
            fragTransaction.remove(mRegionalProtectionMotionFragmentAIOT);
        }
    }

    private void showFragment(FragmentTransaction fragTransaction) {
        LogUtils.e("dev", "cap.PolygonRegion: " + cap.PolygonRegion + ", cap.FaceDetect: " + cap.FaceDetect + ", cap.PeopleDetect: " + cap.PeopleDetect);
        // Priority order: PolygonRegion, then PeopleDetect, then motion only if FaceDetect is
        // false. For example, all three false gives the motion page. If only FaceDetect is true,
        // nothing is added and the transaction is never committed, so the removals do not take
        // effect either.
        if (cap.PolygonRegion) {
            fragTransaction.add(R.id.base_regional_protection_multichannel_layout, mRegionalProtectionPolygonFragmentAIOT = RegionalProtectionPolygonFragmentAIOT
                    .newInstance(cap, mCurChannel));
            // commitAllowingStateLoss lets this asynchronous callback commit even after the
            // fragment's state has been saved.
            fragTransaction.commitAllowingStateLoss();
        } else if (cap.PeopleDetect) { // 人形
            fragTransaction.add(R.id.base_regional_protection_multichannel_layout, mRegionalProtectionPeopleFragmentAIOT = RegionalProtectionPeopleFragmentAIOT
                    .newInstance(cap, mCurChannel));
            fragTransaction.commitAllowingStateLoss();
        } else if (!cap.FaceDetect) { // 移动
            fragTransaction.add(R.id.base_regional_protection_multichannel_layout, mRegionalProtectionMotionFragmentAIOT = RegionalProtectionMotionFragmentAIOT.newInstance(cap, mCurChannel));
            fragTransaction.commitAllowingStateLoss();
        }
    }
}
