// Stand-in for BluetoothKit (not served): what to scan for (BLE devices) and for how long.
package com.inuker.bluetooth.library.search;

public class SearchRequest {

    private final int mDuration;

    private SearchRequest(int duration) {
        mDuration = duration;
    }

    /** Scan length in milliseconds. */
    public int getDuration() {
        return mDuration;
    }

    public static class Builder {
        private int mDuration;

        /** A BLE scan of the given length in milliseconds. */
        public Builder searchBluetoothLeDevice(int duration) {
            mDuration = duration;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(mDuration);
        }
    }
}
