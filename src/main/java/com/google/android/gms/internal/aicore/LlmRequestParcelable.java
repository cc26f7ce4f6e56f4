package com.google.android.gms.internal.aicore;

import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.io.IOException;
import java.util.List;

/**
 * One inference request as it crosses the binder; LlmRequestParcelableCreator reads it back.
 */
public final class LlmRequestParcelable extends AbstractSafeParcelable {
    public static final Parcelable.Creator<LlmRequestParcelable> CREATOR = new LlmRequestParcelableCreator();
    final List<LlmMessageParcelable> zza;
    final float zzb;
    final int zzc;
    final List<String> zzd;
    final int zze;
    final int zzf;
    @Nullable
    final IBinder zzg;
    final boolean zzh;
    final int zzi;
    @Nullable
    final IBinder zzj;
    final int zzk;
    final int zzl;
    @Nullable
    final String zzm;

    LlmRequestParcelable(List<LlmMessageParcelable> messages, float temperature, int topK, List<String> stopTokens, int targetReplyLengthMin, int targetReplyLengthMax, @Nullable IBinder streamingCallback, boolean shouldApplySafetyFilter, int numSamples, @Nullable IBinder field10, int field11, int field12, @Nullable String field13) {
        this.zza = messages;
        this.zzb = temperature;
        this.zzc = topK;
        this.zzd = stopTokens;
        this.zze = targetReplyLengthMin;
        this.zzf = targetReplyLengthMax;
        this.zzg = streamingCallback;
        this.zzh = shouldApplySafetyFilter;
        this.zzi = numSamples;
        this.zzj = field10;
        this.zzk = field11;
        this.zzl = field12;
        this.zzm = field13;
    }

    public static LlmRequestParcelableBuilder zza() {
        return new Builder();
    }

    /**
     * Closes the messages' image embeddings once the request has been sent.
     */
    public final void zzb() throws IOException {
        for (LlmMessageParcelable message : this.zza) {
            ParcelFileDescriptor embedding = message.getImageEmbedding();
            if (embedding != null) {
                embedding.close();
            }
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeTypedList(parcel, 1, this.zza, false);
        SafeParcelWriter.writeFloat(parcel, 2, this.zzb);
        SafeParcelWriter.writeInt(parcel, 3, this.zzc);
        SafeParcelWriter.writeStringList(parcel, 4, this.zzd, false);
        SafeParcelWriter.writeInt(parcel, 5, this.zze);
        SafeParcelWriter.writeInt(parcel, 6, this.zzf);
        SafeParcelWriter.writeIBinder(parcel, 7, this.zzg, false);
        SafeParcelWriter.writeBoolean(parcel, 8, this.zzh);
        SafeParcelWriter.writeInt(parcel, 9, this.zzi);
        SafeParcelWriter.writeIBinder(parcel, 10, this.zzj, false);
        SafeParcelWriter.writeInt(parcel, 11, this.zzk);
        SafeParcelWriter.writeInt(parcel, 12, this.zzl);
        SafeParcelWriter.writeString(parcel, 13, this.zzm, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    /**
     * Fills ids 1 to 9, 11 and 12 in the order of LlmRequestParcelableBuilder's setters.
     */
    private static final class Builder extends LlmRequestParcelableBuilder {
        private List messages;
        private float temperature;
        private int topK;
        private List stopTokens;
        private int targetReplyLengthMin;
        private int targetReplyLengthMax;
        @Nullable
        private IStreamingCallback streamingCallback;
        private boolean shouldApplySafetyFilter;
        private int numSamples;
        private int field11;
        private int field12;

        @Override
        public LlmRequestParcelableBuilder zza(List list) {
            this.messages = list;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder zzb(float value) {
            this.temperature = value;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder zzc(int value) {
            this.topK = value;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder zzd(List list) {
            this.stopTokens = list;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder zze(int value) {
            this.targetReplyLengthMin = value;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder zzf(int value) {
            this.targetReplyLengthMax = value;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder zzg(@Nullable IStreamingCallback value) {
            this.streamingCallback = value;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder zzh(boolean value) {
            this.shouldApplySafetyFilter = value;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder zzi(int value) {
            this.numSamples = value;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder zzj(int value) {
            this.field11 = value;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder zzk(int value) {
            this.field12 = value;
            return this;
        }

        @Override
        public LlmRequestParcelable zzl() {
            IBinder callback = this.streamingCallback == null ? null : this.streamingCallback.asBinder();
            return new LlmRequestParcelable(this.messages, this.temperature, this.topK, this.stopTokens, this.targetReplyLengthMin, this.targetReplyLengthMax, callback, this.shouldApplySafetyFilter, this.numSamples, null, this.field11, this.field12, null);
        }
    }
}
