/*
 * Describes one generation request through abstract getters: messages, sampling settings,
 * reply-length bounds, sample count, an optional streaming callback, a safety-filter flag and
 * preferred image size. The package-private constructor keeps subclasses inside this package, and
 * newBuilder is the public way to obtain one.
 */
package com.google.android.gms.internal.aicore;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.common.collect.ImmutableList;

public abstract class LlmRequest {
    LlmRequest() {}

    public static LlmRequestBuilder newBuilder() {
        // The builder starts with preferred image width and height 0, the safety filter on and one
        // sample; no other field is set here.
        LlmRequestBuilderImpl builder = new LlmRequestBuilderImpl();
        builder.setPreferredImageWidth(0);
        builder.setPreferredImageHeight(0);
        builder.setShouldApplySafetyFilter(true);
        builder.setNumSamples(1);
        return builder;
    }

    @VisibleForTesting(otherwise = 3)
    public abstract ImmutableList getMessages();

    @VisibleForTesting(otherwise = 3)
    public abstract float getTemperature();

    @VisibleForTesting(otherwise = 3)
    public abstract int getTopK();

    @VisibleForTesting(otherwise = 3)
    public abstract ImmutableList getStopTokensList();

    @VisibleForTesting(otherwise = 3)
    public abstract int getTargetReplyLengthMin();

    @VisibleForTesting(otherwise = 3)
    public abstract int getTargetReplyLengthMax();

    @VisibleForTesting(otherwise = 3)
    public abstract int getNumSamples();

    /**
     * Null when no streaming was requested; LlmClient attaches a streaming adapter only when this
     * is non-null.
     */
    @Nullable
    @VisibleForTesting(otherwise = 3)
    public abstract StreamingTextCallback getStreamingCallback();

    @VisibleForTesting(otherwise = 3)
    public abstract boolean getShouldApplySafetyFilter();

    public abstract int getPreferredImageWidth();

    public abstract int getPreferredImageHeight();
}
