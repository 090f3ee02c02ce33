// Stand-in for the TopOn-style ad SDK under com.brilano (not served): show options.
package com.brilano.sdk.core.api;

public class ATShowConfig {
    private final String showCustomExt;
    private final String scenarioId;

    private ATShowConfig(Builder b) {
        this.showCustomExt = b.showCustomExt;
        this.scenarioId = b.scenarioId;
    }

    public static class Builder {
        private String showCustomExt;
        private String scenarioId;

        public Builder showCustomExt(String ext) {
            this.showCustomExt = ext;
            return this;
        }

        public Builder scenarioId(String id) {
            this.scenarioId = id;
            return this;
        }

        public ATShowConfig build() {
            return new ATShowConfig(this);
        }
    }
}
