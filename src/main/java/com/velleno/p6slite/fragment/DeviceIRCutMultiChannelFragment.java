/*
 * Switches the inherited IR-cut screen to another channel, clearing cached state, showing
 * exitDialog, rescheduling the runnable after 12 seconds, and resending the command.
 */
package com.velleno.p6slite.fragment;

public class DeviceIRCutMultiChannelFragment extends DeviceIRCutFragment {

    public void onChannelClicked(int position) {
        // The position is zero-based and channels are one-based, so position 0 selects channel 1;
        // reselecting the current channel does nothing.
        int curChannel = position + 1;
        if (this.curChannel != curChannel) {
            this.curChannel = curChannel;
            mDeviceCap = null;
            mLightCap = null;
            ircut = null;
            move = null;
            exitDialog.show();
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 12000);
            sendCmd();
        }
    }
}
