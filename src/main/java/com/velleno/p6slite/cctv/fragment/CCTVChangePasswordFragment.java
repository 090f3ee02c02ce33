/*
 * Reuses the device password screen of DeviceSecurityFragmentNew and overrides only inflate, so
 * the screen is built from the CCTV change-password layout.
 */
package com.velleno.p6slite.cctv.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.fragment.DeviceSecurityFragmentNew;

public class CCTVChangePasswordFragment extends DeviceSecurityFragmentNew {

    protected View inflate(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.cctv_fragment_change_password, container, false);
    }

}
