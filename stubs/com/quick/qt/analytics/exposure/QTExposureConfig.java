// Stand-in for the QuickTracking analytics SDK (not served): exposure rules of a view.
package com.quick.qt.analytics.exposure;

import android.view.View;

public class QTExposureConfig {
    public interface ExposureCallback {
        void onExposure(View view);
    }

    private final Builder b;

    private QTExposureConfig(Builder b) {
        this.b = b;
    }

    public static class Builder {
        private long minDuration;
        private float minVisibleRatio;
        private boolean repeated;
        private ExposureCallback callback;

        public Builder setMinDuration(long millis) {
            this.minDuration = millis;
            return this;
        }

        public Builder setMinVisibleRatio(float ratio) {
            this.minVisibleRatio = ratio;
            return this;
        }

        public Builder setRepeated(boolean repeated) {
            this.repeated = repeated;
            return this;
        }

        public Builder setCallback(ExposureCallback callback) {
            this.callback = callback;
            return this;
        }

        public QTExposureConfig build() {
            return new QTExposureConfig(this);
        }
    }
}
