/*
 * Carries a feature's name, locale, version range, timeout and retry count across the binder as a
 * SafeParcel. CREATOR rebuilds an instance field by field, and writeToParcel writes the same ids,
 * so both sides must keep ids and types in step. Instances are built only through create, and
 * their values never change.
 */
package com.google.android.gms.internal.aicore;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A feature's identity as it crosses the binder: ids 1 name, 2 locale, 3 min and 4 max version,
 * 5 timeout, 6 retries.
 */
public final class FeatureConfigData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<FeatureConfigData> CREATOR = new Parcelable.Creator<FeatureConfigData>() {
        @Override
        public FeatureConfigData createFromParcel(Parcel parcel) {
            // Reads the object header and returns the position where this object's data ends. The
            // loop stops there.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            String featureName = null;
            String locale = null;
            // Holds ids 3 to 6 at index id minus 3. For example, id 5, the timeout, lands in
            // ints[2], and any id that is absent stays 0.
            int[] ints = new int[4];
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                int id = SafeParcelReader.getFieldId(header);
                // Each string stays null when its id is absent from the parcel.
                if (id == 1) {
                    featureName = SafeParcelReader.createString(parcel, header);
                } else if (id == 2) {
                    locale = SafeParcelReader.createString(parcel, header);
                } else if (id >= 3 && id <= 6) {
                    ints[id - 3] = SafeParcelReader.readInt(parcel, header);
                } else {
                    // Ids this reader does not know are skipped by their recorded size, so a
                    // parcel with extra fields still parses.
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            // Throws if reading went past the declared end.
            SafeParcelReader.ensureAtEnd(parcel, end);
            // The ints are passed in id order: min version, max version, timeout, retries.
            return create(featureName, locale, ints[0], ints[1], ints[2], ints[3]);
        }

        @Override
        public FeatureConfigData[] newArray(int size) {
            return new FeatureConfigData[size];
        }
    };
    private final String featureName;
    private final String locale;
    private final int minVersion;
    private final int maxVersion;
    private final int timeoutMillis;
    private final int retryCount;

    private FeatureConfigData(String featureName, String locale, int minVersion, int maxVersion, int timeoutMillis, int retryCount) {
        this.featureName = featureName;
        this.locale = locale;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
        this.timeoutMillis = timeoutMillis;
        this.retryCount = retryCount;
    }

    public static FeatureConfigData create(String featureName, String locale, int minVersion, int maxVersion, int timeoutMillis, int retryCount) {
        return new FeatureConfigData(featureName, locale, minVersion, maxVersion, timeoutMillis, retryCount);
    }

    public String getFeatureName() {
        return this.featureName;
    }

    public String getLocale() {
        return this.locale;
    }

    public int getMinVersion() {
        return this.minVersion;
    }

    public int getMaxVersion() {
        return this.maxVersion;
    }

    public int getTimeoutMillis() {
        return this.timeoutMillis;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // With false, a null string is left out of the parcel instead of being written. The reader
        // then keeps its null default.
        SafeParcelWriter.writeString(parcel, 1, this.featureName, false);
        SafeParcelWriter.writeString(parcel, 2, this.locale, false);
        // The four ints are always written, even when 0, under the ids the reader maps to ints[0]
        // through ints[3].
        SafeParcelWriter.writeInt(parcel, 3, this.minVersion);
        SafeParcelWriter.writeInt(parcel, 4, this.maxVersion);
        SafeParcelWriter.writeInt(parcel, 5, this.timeoutMillis);
        SafeParcelWriter.writeInt(parcel, 6, this.retryCount);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
