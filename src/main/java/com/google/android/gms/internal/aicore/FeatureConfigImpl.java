/*
 * Holds a feature's name, locale, version range, timeout and retry count as fixed values, and
 * returns them through the FeatureConfig getters.
 */
package com.google.android.gms.internal.aicore;

final class FeatureConfigImpl extends FeatureConfig {
    private final String featureName;
    private final String locale;
    private final int minVersion;
    private final int maxVersion;
    private final int timeoutMillis;
    private final int retryCount;

    /**
     * Stores the arguments exactly as given, with no checks. A null name, or a minVersion above
     * maxVersion, is kept as it is.
     */
    FeatureConfigImpl(String featureName, String locale, int minVersion, int maxVersion, int timeoutMillis, int retryCount) {
        this.featureName = featureName;
        this.locale = locale;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
        this.timeoutMillis = timeoutMillis;
        this.retryCount = retryCount;
    }

    @Override
    public final String getFeatureName() {
        return this.featureName;
    }

    @Override
    public final String getLocale() {
        return this.locale;
    }

    @Override
    public final int getMaxVersion() {
        return this.maxVersion;
    }

    @Override
    public final int getMinVersion() {
        return this.minVersion;
    }

    @Override
    public final int getRetryCount() {
        return this.retryCount;
    }

    @Override
    public final int getTimeoutMillis() {
        return this.timeoutMillis;
    }
}
