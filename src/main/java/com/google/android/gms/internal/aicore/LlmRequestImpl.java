/*
 * Immutable value holder behind LlmRequest, storing the eleven request fields as given. It
 * supplies field-by-field equals, a matching hashCode and a labelled toString. equals and hashCode
 * cover the same fields in the same order, so any two requests that compare equal also hash alike.
 */
package com.google.android.gms.internal.aicore;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.common.collect.ImmutableList;

final class LlmRequestImpl extends LlmRequest {
    private final ImmutableList messages;
    private final float temperature;
    private final int topK;
    private final ImmutableList stopTokensList;
    private final int targetReplyLengthMin;
    private final int targetReplyLengthMax;
    private final int numSamples;
    @Nullable
    private final StreamingTextCallback streamingCallback;
    private final boolean shouldApplySafetyFilter;
    private final int preferredImageWidth;
    private final int preferredImageHeight;

    /**
     * Stores each argument as given without null checks. The trailing byte array is not read.
     */
    LlmRequestImpl(ImmutableList messages, float temperature, int topK, ImmutableList stopTokensList, int targetReplyLengthMin, int targetReplyLengthMax, int numSamples, StreamingTextCallback streamingCallback, boolean shouldApplySafetyFilter, int preferredImageWidth, int preferredImageHeight, byte[] unused) {
        this.messages = messages;
        this.temperature = temperature;
        this.topK = topK;
        this.stopTokensList = stopTokensList;
        this.targetReplyLengthMin = targetReplyLengthMin;
        this.targetReplyLengthMax = targetReplyLengthMax;
        this.numSamples = numSamples;
        this.streamingCallback = streamingCallback;
        this.shouldApplySafetyFilter = shouldApplySafetyFilter;
        this.preferredImageWidth = preferredImageWidth;
        this.preferredImageHeight = preferredImageHeight;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Comparison accepts any LlmRequest and reads the other side through its getters, so it
        // does not require another LlmRequestImpl.
        if (!(obj instanceof LlmRequest)) {
            return false;
        }
        LlmRequest llmRequest = (LlmRequest) obj;
        // Temperature is compared through Float.floatToIntBits, so two NaN temperatures are equal
        // while 0.0f and -0.0f are not. A null streaming callback matches only another null.
        if (this.messages.equals(llmRequest.getMessages()) && Float.floatToIntBits(this.temperature) == Float.floatToIntBits(llmRequest.getTemperature()) && this.topK == llmRequest.getTopK() && this.stopTokensList.equals(llmRequest.getStopTokensList()) && this.targetReplyLengthMin == llmRequest.getTargetReplyLengthMin() && this.targetReplyLengthMax == llmRequest.getTargetReplyLengthMax() && this.numSamples == llmRequest.getNumSamples() && (this.streamingCallback == null ? llmRequest.getStreamingCallback() == null : this.streamingCallback.equals(llmRequest.getStreamingCallback())) && this.shouldApplySafetyFilter == llmRequest.getShouldApplySafetyFilter() && this.preferredImageWidth == llmRequest.getPreferredImageWidth() && this.preferredImageHeight == llmRequest.getPreferredImageHeight()) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Starting from the messages hash, each step XORs in the next field and multiplies by
        // 1000003. A null streaming callback adds 0.
        int hashCode = (((((((((((((((this.messages.hashCode() ^ 1000003) * 1000003) ^ Float.floatToIntBits(this.temperature)) * 1000003) ^ this.topK) * 1000003) ^ this.stopTokensList.hashCode()) * 1000003) ^ this.targetReplyLengthMin) * 1000003) ^ this.targetReplyLengthMax) * 1000003) ^ this.numSamples) * 1000003) ^ (this.streamingCallback == null ? 0 : this.streamingCallback.hashCode())) * 1000003;
        // The boolean contributes 1231 when true and 1237 when false, the same values
        // Boolean.hashCode gives.
        int i = 1237;
        if (true == this.shouldApplySafetyFilter) {
            i = 1231;
        }
        return (((((hashCode ^ i) * 1000003) ^ this.preferredImageWidth) * 1000003) ^ this.preferredImageHeight);
    }

    @Override
    public final String toString() {
        String valueOf = this.messages.toString();
        String valueOf2 = String.valueOf(this.streamingCallback);
        float f = this.temperature;
        int i = this.topK;
        String valueOf3 = this.stopTokensList.toString();
        int i2 = this.targetReplyLengthMin;
        int i3 = this.targetReplyLengthMax;
        int i4 = this.numSamples;
        boolean z = this.shouldApplySafetyFilter;
        // The capacity is only a starting size, summed from value lengths and label lengths (20
        // for the opening label plus 14 for the temperature label gives the first 34).
        // StringBuilder grows past it as needed, so it affects allocation, not output.
        return new StringBuilder(valueOf.length() + 34 + String.valueOf(f).length() + 7 + String.valueOf(i).length() + 17 + valueOf3.length() + 23 + String.valueOf(i2).length() + 23 + String.valueOf(i3).length() + 13 + String.valueOf(i4).length() + 20 + valueOf2.length() + 26 + String.valueOf(z).length() + 48).append("LlmRequest{messages=").append(valueOf).append(", temperature=").append(f).append(", topK=").append(i).append(", stopTokensList=").append(valueOf3).append(", targetReplyLengthMin=").append(i2).append(", targetReplyLengthMax=").append(i3).append(", numSamples=").append(i4).append(", streamingCallback=").append(valueOf2).append(", shouldApplySafetyFilter=").append(z).append(", preferredImageWidth=").append(this.preferredImageWidth).append(", preferredImageHeight=").append(this.preferredImageHeight).append("}").toString();
    }

    @Override
    @VisibleForTesting(otherwise = 3)
    public final ImmutableList getMessages() {
        // The stored ImmutableList is returned directly; callers cannot modify it.
        return this.messages;
    }

    @Override
    @VisibleForTesting(otherwise = 3)
    public final float getTemperature() {
        return this.temperature;
    }

    @Override
    @VisibleForTesting(otherwise = 3)
    public final int getTopK() {
        return this.topK;
    }

    @Override
    @VisibleForTesting(otherwise = 3)
    public final ImmutableList getStopTokensList() {
        return this.stopTokensList;
    }

    @Override
    @VisibleForTesting(otherwise = 3)
    public final int getTargetReplyLengthMin() {
        return this.targetReplyLengthMin;
    }

    @Override
    @VisibleForTesting(otherwise = 3)
    public final int getTargetReplyLengthMax() {
        return this.targetReplyLengthMax;
    }

    @Override
    @VisibleForTesting(otherwise = 3)
    public final int getNumSamples() {
        return this.numSamples;
    }

    @Override
    @Nullable
    @VisibleForTesting(otherwise = 3)
    public final StreamingTextCallback getStreamingCallback() {
        return this.streamingCallback;
    }

    @Override
    @VisibleForTesting(otherwise = 3)
    public final boolean getShouldApplySafetyFilter() {
        return this.shouldApplySafetyFilter;
    }

    @Override
    public final int getPreferredImageWidth() {
        return this.preferredImageWidth;
    }

    @Override
    public final int getPreferredImageHeight() {
        return this.preferredImageHeight;
    }
}
