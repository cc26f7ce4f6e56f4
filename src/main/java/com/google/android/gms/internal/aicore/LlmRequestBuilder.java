/*
 * Fluent builder for LlmRequest: each setter returns the builder so calls can be chained, and
 * build produces the request. LlmRequest.newBuilder hands one out with image size, safety filter
 * and sample count already set.
 */
package com.google.android.gms.internal.aicore;

import java.util.List;

public abstract class LlmRequestBuilder {
    LlmRequestBuilder() {}

    public abstract LlmRequestBuilder setMessages(List list);

    public abstract LlmRequestBuilder setTemperature(float f);

    public abstract LlmRequestBuilder setTopK(int i);

    public abstract LlmRequestBuilder setStopTokensList(List list);

    public abstract LlmRequestBuilder setTargetReplyLengthMin(int i);

    public abstract LlmRequestBuilder setTargetReplyLengthMax(int i);

    public abstract LlmRequestBuilder setNumSamples(int i);

    public abstract LlmRequestBuilder setStreamingCallback(StreamingTextCallback streamingCallback);

    public abstract LlmRequestBuilder setShouldApplySafetyFilter(boolean z);

    public abstract LlmRequestBuilder setPreferredImageHeight(int i);

    public abstract LlmRequest build();
}
