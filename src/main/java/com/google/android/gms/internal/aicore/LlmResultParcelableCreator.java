package com.google.android.gms.internal.aicore;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds a LlmResultParcelable from a SafeParcel; an absent result list reads as empty.
 */
public final class LlmResultParcelableCreator implements Parcelable.Creator<LlmResultParcelable> {
    @Override
    public final LlmResultParcelable createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        List<LlmReplyParcelable> results = new ArrayList<>();
        InferenceEventTrace inferenceEventTraceResult = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    results = SafeParcelReader.createTypedList(parcel, header, LlmReplyParcelable.CREATOR);
                    break;
                case 2:
                    inferenceEventTraceResult = SafeParcelReader.createParcelable(parcel, header, InferenceEventTrace.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new LlmResultParcelable(results, inferenceEventTraceResult);
    }

    @Override
    public final LlmResultParcelable[] newArray(int size) {
        return new LlmResultParcelable[size];
    }
}
