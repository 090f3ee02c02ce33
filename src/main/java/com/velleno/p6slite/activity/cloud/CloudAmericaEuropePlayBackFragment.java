package com.velleno.p6slite.activity.cloud;

import android.os.Bundle;

import com.velleno.p6slite.linkwill.fragment.LinkPlayBackCloudFragment;

/**
 * Cloud playback of a device on the European or American servers: the same timeline, player and
 * clip list as the Link cloud playback.
 */
public class CloudAmericaEuropePlayBackFragment extends LinkPlayBackCloudFragment {
    /** 与 LinkPlayBackCloudFragment 读取的参数同名 */
    private static final String ARG_CLOUD_STATE = "CLOUDSTATE";

    public static CloudAmericaEuropePlayBackFragment newInstance(String uid, String deviceId, String mac,
                                                                 String playTime, String deviceName, String deviceCloudType,
                                                                 boolean isMasterDevice, String cloudState) {
        Bundle args = LinkPlayBackCloudFragment.newInstance(uid, deviceId, mac, playTime, deviceName,
                deviceCloudType, isMasterDevice, cloudState).getArguments();
        CloudAmericaEuropePlayBackFragment fragment = new CloudAmericaEuropePlayBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The device's cloud service state code as the activity learnt it. It is kept with the
     * arguments, from which the page takes its state when its view is (re)built.
     */
    public void setCloudState(String cloudState) {
        Bundle args = getArguments();
        if (args != null) {
            args.putString(ARG_CLOUD_STATE, cloudState);
        }
    }
}
