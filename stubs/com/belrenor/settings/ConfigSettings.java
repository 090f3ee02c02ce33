// Stand-in for the belrenor ad SDK internals (not served): tracking queue settings (local defaults; no server config is fetched).
package com.belrenor.settings;

public class ConfigSettings {
    public int batchSize = 20;
    public long flushDelayMillis = 10000;
}
