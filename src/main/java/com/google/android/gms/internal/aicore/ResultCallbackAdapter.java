package com.google.android.gms.internal.aicore;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Turns the service's result callbacks into InferenceListener calls. onResult maps each reply, in
 * order, to a ModelOptionImpl carrying its text, score and stop reason, wraps the list in an
 * LlmResultImpl and delivers it. onError passes the code through unchanged.
 */
final class ResultCallbackAdapter extends LlmResultCallbackStub {
    final InferenceListener callback;

    ResultCallbackAdapter(LlmClient llmClient, InferenceListener inferenceListener) {
        this.callback = inferenceListener;
    }

    @Override
    public final void onResult(LlmResultParcelable llmResult) {
        ImmutableList.Builder builder = ImmutableList.builder();
        // An empty reply list still produces and delivers an LlmResultImpl with an empty results
        // list.
        List replies = llmResult.getResults();
        int size = replies.size();
        for (int i = 0; i < size; i++) {
            LlmReplyParcelable reply = (LlmReplyParcelable) replies.get(i);
            String text = reply.getText();
            float score = reply.getScore();
            int stopReason = reply.stopReason;
            builder.add(new ModelOptionImpl(text, score, stopReason));
        }
        ImmutableList built = builder.build();
        // Guava's ImmutableList.copyOf on a list that is already an ImmutableList usually returns
        // it without copying.
        LlmResultImpl llmResultImpl = new LlmResultImpl(ImmutableList.copyOf(built));
        this.callback.onResult(llmResultImpl);
    }

    @Override
    public final void onError(int i) {
        this.callback.onError(i);
    }
}
