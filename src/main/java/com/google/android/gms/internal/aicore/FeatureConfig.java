/*
 * Holds the settings for one feature, namely name, locale, version range, timeout and retry count,
 * and converts them to and from FeatureConfigData.
 */
package com.google.android.gms.internal.aicore;

public abstract class FeatureConfig {
    FeatureConfig() {
    }

    public abstract String getFeatureName();

    public abstract String getLocale();

    public abstract int getMaxVersion();

    public abstract int getMinVersion();

    public abstract int getRetryCount();

    public abstract int getTimeoutMillis();

    /**
     * Copies each field of the data object into a FeatureConfigImpl; toConfigData passes the same
     * six values in the same order, so a round trip keeps them.
     */
    public static FeatureConfig fromConfigData(FeatureConfigData configData) {
        String featureName = configData.getFeatureName();
        String locale = configData.getLocale();
        int minVersion = configData.getMinVersion();
        int maxVersion = configData.getMaxVersion();
        int timeoutMillis = configData.getTimeoutMillis();
        int retryCount = configData.getRetryCount();
        return new FeatureConfigImpl(featureName, locale, minVersion, maxVersion, timeoutMillis, retryCount);
    }

    public final FeatureConfigData toConfigData() {
        return FeatureConfigData.create(getFeatureName(), getLocale(), getMinVersion(), getMaxVersion(), getTimeoutMillis(), getRetryCount());
    }
}
