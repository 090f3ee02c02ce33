// Stand-in for the belrenor ad SDK internals (not served): holds the settings in force.
package com.belrenor.config;

import com.belrenor.settings.ConfigSettings;

public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private final ConfigSettings settings = new ConfigSettings();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public ConfigSettings getSettings() {
        return settings;
    }
}
