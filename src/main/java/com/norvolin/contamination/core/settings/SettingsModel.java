package com.norvolin.contamination.core.settings;

/**
 * The values the connection settings screen starts from.
 */
public interface SettingsModel {
    String getDeviceId();

    String getBaseUrl();

    /**
     * Copies connection settings kept in the database (older versions) into the preferences that
     * are still empty.
     */
    void importLegacySettings();
}
