/*
 * Immutable capture settings made through the nested Builder. The Builder starts from the DEFAULT_
 * constants or from an existing instance, and build copies its current fields into a new object.
 */
package com.github.ixlevia.monitor;

/**
 * 帧采集参数：采集延迟、位图长边上限、JPEG 大小上限，以及是否以更高的 JPEG 起始质量保存（keepQualityFirst）。
 */
public class FrameOptions {
    public static final long DEFAULT_DELAY_MS = 0L;
    public static final int DEFAULT_MAX_LONG_EDGE = 720;
    public static final int DEFAULT_MAX_SIZE_KB = 200;

    public final long delayMs;
    public final int maxLongEdge;
    public final int maxSizeKb;
    public final boolean keepQualityFirst;

    private FrameOptions(Builder builder) {
        this.delayMs = builder.delayMs;
        this.maxLongEdge = builder.maxLongEdge;
        this.maxSizeKb = builder.maxSizeKb;
        this.keepQualityFirst = builder.keepQualityFirst;
    }

    public static FrameOptions defaults() {
        return new Builder().build();
    }

    public static class Builder {
        private long delayMs = DEFAULT_DELAY_MS;
        private int maxLongEdge = DEFAULT_MAX_LONG_EDGE;
        private int maxSizeKb = DEFAULT_MAX_SIZE_KB;
        private boolean keepQualityFirst;

        public Builder() {
        }

        /**
         * Copies all four fields so that one setting can be changed on a copy; a null argument
         * leaves the defaults, the same as the no-argument constructor.
         */
        public Builder(FrameOptions options) {
            if (options != null) {
                this.delayMs = options.delayMs;
                this.maxLongEdge = options.maxLongEdge;
                this.maxSizeKb = options.maxSizeKb;
                this.keepQualityFirst = options.keepQualityFirst;
            }
        }

        /**
         * The setters store values as given without range checks, so a negative delay or a zero
         * size reaches FrameOptions unchanged.
         */
        public Builder delayMs(long delayMs) {
            this.delayMs = delayMs;
            return this;
        }

        public Builder maxLongEdge(int maxLongEdge) {
            this.maxLongEdge = maxLongEdge;
            return this;
        }

        public Builder maxSizeKb(int maxSizeKb) {
            this.maxSizeKb = maxSizeKb;
            return this;
        }

        public Builder keepQualityFirst(boolean keepQualityFirst) {
            this.keepQualityFirst = keepQualityFirst;
            return this;
        }

        /**
         * Each call makes a new FrameOptions from the current builder values, so one builder can
         * produce several differing instances.
         */
        public FrameOptions build() {
            return new FrameOptions(this);
        }
    }
}
