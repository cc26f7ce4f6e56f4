package com.google.android.gms.internal.aicore;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds a zzao from a SafeParcel; an absent result list reads as empty.
 */
public final class zzap implements Parcelable.Creator<zzao> {
    @Override
    public final zzao createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        List<zzaj> results = new ArrayList<>();
        zzae inferenceEventTraceResult = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    results = SafeParcelReader.createTypedList(parcel, header, zzaj.CREATOR);
                    break;
                case 2:
                    inferenceEventTraceResult = SafeParcelReader.createParcelable(parcel, header, zzae.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzao(results, inferenceEventTraceResult);
    }

    @Override
    public final zzao[] newArray(int size) {
        return new zzao[size];
    }
}
