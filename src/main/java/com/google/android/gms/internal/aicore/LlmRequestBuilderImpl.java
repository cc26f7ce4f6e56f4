/*
 * Collects an LlmRequest's fields through chained setters. It builds the request only when the
 * message list, the stop-token list and all eight bit-tracked fields have been set; otherwise
 * build() throws and names each missing field. The streaming callback is neither tracked nor
 * checked, so it may stay null. The list setters store immutable copies, so later changes to the
 * caller's list don't reach the request.
 */
package com.google.android.gms.internal.aicore;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Builder for LlmRequest. The list fields count as set when non-null. Each of the eight primitive fields
 * owns one bit in zzj, from 1 up to 128.
 */
final class LlmRequestBuilderImpl extends LlmRequestBuilder {
    private ImmutableList zza;
    private float zzb;
    private int zzc;
    private ImmutableList zzd;
    private int zze;
    private int zzf;
    private int zzg;
    /**
     * No bit guards this field, so build() accepts a request without a streaming callback.
     */
    private StreamingTextCallback zzh;
    private boolean zzi;
    private int zzk;
    private int zzl;
    // Bit mask of the primitive properties that have been set
    private byte zzj;

    @Override // com.google.android.gms.internal.aicore.LlmRequestBuilder
    public final LlmRequestBuilder setMessages(List messages) {
        // ImmutableList.copyOf throws NullPointerException on a null list or on a null element.
        this.zza = ImmutableList.copyOf(messages);
        return this;
    }

    @Override // com.google.android.gms.internal.aicore.LlmRequestBuilder
    public final LlmRequestBuilder setTemperature(float temperature) {
        this.zzb = temperature;
        // OR-ing the bit means a second call keeps the bit set and only replaces the value.
        this.zzj = (byte) (this.zzj | 1);
        return this;
    }

    @Override // com.google.android.gms.internal.aicore.LlmRequestBuilder
    public final LlmRequestBuilder setTopK(int topK) {
        this.zzc = topK;
        this.zzj = (byte) (this.zzj | 2);
        return this;
    }

    @Override // com.google.android.gms.internal.aicore.LlmRequestBuilder
    public final LlmRequestBuilder setStopTokensList(List stopTokens) {
        // A null list or a null element fails here rather than in build().
        this.zzd = ImmutableList.copyOf(stopTokens);
        return this;
    }

    @Override // com.google.android.gms.internal.aicore.LlmRequestBuilder
    public final LlmRequestBuilder setTargetReplyLengthMin(int targetReplyLengthMin) {
        this.zze = targetReplyLengthMin;
        this.zzj = (byte) (this.zzj | 4);
        return this;
    }

    @Override // com.google.android.gms.internal.aicore.LlmRequestBuilder
    public final LlmRequestBuilder setTargetReplyLengthMax(int targetReplyLengthMax) {
        this.zzf = targetReplyLengthMax;
        this.zzj = (byte) (this.zzj | 8);
        return this;
    }

    @Override // com.google.android.gms.internal.aicore.LlmRequestBuilder
    public final LlmRequestBuilder setNumSamples(int numSamples) {
        this.zzg = numSamples;
        this.zzj = (byte) (this.zzj | 16);
        return this;
    }

    @Override // com.google.android.gms.internal.aicore.LlmRequestBuilder
    public final LlmRequestBuilder setStreamingCallback(StreamingTextCallback safetySettings) {
        this.zzh = safetySettings;
        return this;
    }

    @Override // com.google.android.gms.internal.aicore.LlmRequestBuilder
    public final LlmRequestBuilder setShouldApplySafetyFilter(boolean shouldApplySafetyFilter) {
        this.zzi = shouldApplySafetyFilter;
        this.zzj = (byte) (this.zzj | 32);
        return this;
    }

    public final LlmRequestBuilder setPreferredImageWidth(int preferredImageWidth) {
        this.zzk = preferredImageWidth;
        this.zzj = (byte) (this.zzj | 64);
        return this;
    }

    @Override // com.google.android.gms.internal.aicore.LlmRequestBuilder
    public final LlmRequestBuilder setPreferredImageHeight(int preferredImageHeight) {
        this.zzl = preferredImageHeight;
        // 128 does not fit a signed byte, so the cast stores it as the sign bit; once all eight
        // bits are set, zzj reads as -1.
        this.zzj = (byte) (this.zzj | 128);
        return this;
    }

    @Override // com.google.android.gms.internal.aicore.LlmRequestBuilder
    public final LlmRequest build() {
        // -1 is 0xFF as a byte, meaning every primitive field is set. If only topK is missing, zzj
        // is 0xFD, which reads as -3, and the method falls through to the error path.
        if (this.zzj == -1 && this.zza != null && this.zzd != null) {
            return new LlmRequestImpl(this.zza, this.zzb, this.zzc, this.zzd, this.zze, this.zzf, this.zzg, this.zzh, this.zzi, this.zzk, this.zzl, null);
        }
        // Each missing property is appended with a leading space, in field order. For example,
        // missing topK and stop tokens gives "Missing required properties: topK stopTokensList".
        StringBuilder sb = new StringBuilder();
        if (this.zza == null) {
            sb.append(" messages");
        }
        if ((this.zzj & 1) == 0) {
            sb.append(" temperature");
        }
        if ((this.zzj & 2) == 0) {
            sb.append(" topK");
        }
        if (this.zzd == null) {
            sb.append(" stopTokensList");
        }
        if ((this.zzj & 4) == 0) {
            sb.append(" targetReplyLengthMin");
        }
        if ((this.zzj & 8) == 0) {
            sb.append(" targetReplyLengthMax");
        }
        if ((this.zzj & 16) == 0) {
            sb.append(" numSamples");
        }
        if ((this.zzj & 32) == 0) {
            sb.append(" shouldApplySafetyFilter");
        }
        if ((this.zzj & 64) == 0) {
            sb.append(" preferredImageWidth");
        }
        if ((this.zzj & 128) == 0) {
            sb.append(" preferredImageHeight");
        }
        // The exception message only lists the missing fields; no request is built and the builder
        // keeps its state, so setting the missing fields and calling build() again can succeed.
        String valueOf = String.valueOf(sb);
        throw new IllegalStateException("Missing required properties:".concat(valueOf));
    }
}
