package com.google.android.gms.internal.aicore;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Result from a LLM.
 */
@SafeParcelable.Class(creator = "LLMResultParcelableCreator")
public final class LlmResultParcelable implements SafeParcelable {
    public static final Parcelable.Creator<LlmResultParcelable> CREATOR = new LlmResultParcelableCreator();
    @SafeParcelable.Field(getter = "getResults", id =  1)
    private final ImmutableList zza;
    @Nullable
    @SafeParcelable.Field(getter = "getInferenceEventTraceResult", id = 2) 
    private final InferenceEventTrace zzb;

    @SafeParcelable.Constructor
    LlmResultParcelable(@SafeParcelable.Param(id = 1) List list, @Nullable @SafeParcelable.Param(id = 2) InferenceEventTrace inferenceEventTraceResult) {
        // Copies the list, so later changes by the caller are not seen. A null list or a null
        // element throws NullPointerException.
        this.zza = ImmutableList.copyOf(list);
        this.zzb = inferenceEventTraceResult;
    }

    @Override
    public final int describeContents() {
        // Reports no special contents, such as file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        ImmutableList results = this.zza;
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeTypedList(parcel, 1, results, false);
        // A null trace result is left out of the parcel.
        SafeParcelWriter.writeParcelable(parcel, 2, this.zzb, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    public final ImmutableList getResults() {
        return this.zza;
    }
}
