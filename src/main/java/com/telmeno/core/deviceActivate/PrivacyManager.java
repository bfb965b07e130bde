/*
 * Process-wide singleton holding one flag. The flag is volatile, so a change made on one thread is
 * seen by readers on other threads without locking.
 */
package com.telmeno.core.deviceActivate;

/**
 * Whether the SDK may read the Android id: the app disables it until the user accepts the privacy
 * terms; StatisticsDataApi.disableAndroidId(false) enables it again.
 */
public final class PrivacyManager {

    private static final PrivacyManager INSTANCE = new PrivacyManager();

    /**
     * Starts false, meaning the Android id may be read until something disables it.
     */
    private volatile boolean disableAndroidId;

    private PrivacyManager() {
    }

    public static PrivacyManager getInstance() {
        return INSTANCE;
    }

    public boolean isDisableAndroidId() {
        return disableAndroidId;
    }

    public void setDisableAndroidId(boolean disable) {
        disableAndroidId = disable;
    }
}
