package com.google.android.gms.internal.aicore;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a zzaj from a SafeParcel; absent fields keep null or 0.
 */
public final class zzak implements Parcelable.Creator<zzaj> {
    @Override
    public final zzaj createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String text = null;
        float perplexity = 0.0f;
        int stopReason = 0;
        float score = 0.0f;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    text = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    perplexity = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 3:
                    stopReason = SafeParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    score = SafeParcelReader.readFloat(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzaj(text, perplexity, stopReason, score);
    }

    @Override
    public final zzaj[] newArray(int size) {
        return new zzaj[size];
    }
}
