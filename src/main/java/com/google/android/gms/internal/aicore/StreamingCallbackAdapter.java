package com.google.android.gms.internal.aicore;

/**
 * Forwards each streamed text chunk and its int argument unchanged to the request's
 * StreamingTextCallback. LlmClient creates one only when that callback is set.
 */
final class StreamingCallbackAdapter extends StreamingCallbackStub {
    final StreamingTextCallback callback;

    StreamingCallbackAdapter(LlmRequest llmRequest, StreamingTextCallback streamingCallback) {
        this.callback = streamingCallback;
    }

    @Override
    public final void onNewText(final int i, final String str) {
        this.callback.onNewText(i, str);
    }
}
