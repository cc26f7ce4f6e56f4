/*
 * Defines the setter chain for LlmRequestParcelable. Each setter returns the builder so calls can
 * be chained, and build() produces the parcelable. LlmRequestParcelable.newBuilder() returns its
 * private implementation.
 */
package com.google.android.gms.internal.aicore;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Builder for {@link LlmRequestParcelable}.
 */
public abstract class LlmRequestParcelableBuilder {

    /**
     * The list is raw and is not copied by the implementation. Later edits to the list reach the
     * built request.
     */
    public abstract LlmRequestParcelableBuilder setMessages(List list);

    public abstract LlmRequestParcelableBuilder setTemperature(float value);

    public abstract LlmRequestParcelableBuilder setTopK(int value);

    public abstract LlmRequestParcelableBuilder setStopTokens(List list);

    public abstract LlmRequestParcelableBuilder setTargetReplyLengthMin(int value);

    public abstract LlmRequestParcelableBuilder setTargetReplyLengthMax(int value);

    /**
     * Accepts null.
     */
    public abstract LlmRequestParcelableBuilder setStreamingCallback(@Nullable IStreamingCallback value);

    public abstract LlmRequestParcelableBuilder setShouldApplySafetyFilter(boolean value);

    public abstract LlmRequestParcelableBuilder setNumSamples(int value);

    /**
     * Sets the int written under parcel id 11, and setField12 sets the one written under id 12.
     */
    public abstract LlmRequestParcelableBuilder setField11(int value);

    public abstract LlmRequestParcelableBuilder setField12(int value);

    /**
     * Builds the LlmRequestParcelable from the values set on this builder.
     */
    public abstract LlmRequestParcelable build();

}
