/*
 * Status view that inflates a layout holding a connected indicator and a connecting indicator, and
 * switches which one is visible. The connecting indicator spins continuously from construction on.
 */
package com.velleno.p6slite.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.UIUtils;

public class DeviceConnectView extends RelativeLayout {
    private Context mContext;

    private View vConnected;
    private View vConnecting;

    public DeviceConnectView(Context context) {
        this(context, null);
    }

    public DeviceConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAttrs(context, attrs);
        // initAttrs and initView can be overridden and run from the constructor, so subclass
        // overrides run before the subclass's own fields are initialized.
        initView();

    }

    protected void initAttrs(Context context, AttributeSet attrs) {

    }

    /**
     * init common UI
     */
    protected void initView() {
        // Attaches the inflated layout to this view, so findViewById on the result searches within
        // it.
        View view = LayoutInflater.from(mContext).inflate(getLayout(), this, true);
        vConnected = view.findViewById(R.id.wifi_add_device_connected);
        vConnecting = view.findViewById(R.id.wifi_add_device_connecting);
        initAnimator();
    }

    private void initAnimator() {
        // One full turn per second, repeated without end at constant speed.
        ObjectAnimator ra = ObjectAnimator.ofFloat(vConnecting, "rotation", 0.0f, 360f);
        ra.setDuration(1000);
        ra.setRepeatCount(ObjectAnimator.INFINITE);
        ra.setInterpolator(new LinearInterpolator());
        ra.start();
    }

    public void setConnected() {
        UIUtils.setVisibility(vConnected, true);
        UIUtils.setVisibility(vConnecting, false);
    }

    public void setConnecting() {
        UIUtils.setVisibility(vConnected, false);
        UIUtils.setVisibility(vConnecting, true);
    }

    protected int getLayout() {
        return R.layout.view_device_connect;
    }
}
