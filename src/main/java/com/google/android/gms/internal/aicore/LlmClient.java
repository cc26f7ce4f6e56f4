/*
 * Runs LLM inference and engine preparation through the FeatureClient base. runInference and
 * prepareInferenceEngine forward to the base's infer and prepare and cast the futures they return.
 * The overridden callPrepare and callInfer receive the service as a plain Object, cast it to
 * ILlmService and call it. parseResult fetches that service from IAiCoreService using the
 * feature's config data. callInfer copies an LlmRequest field by field into an
 * LlmRequestParcelable and hands results back through a ResultCallbackAdapter.
 */
package com.google.android.gms.internal.aicore;

import android.os.RemoteException;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.IOException;
import java.util.List;

public final class LlmClient extends FeatureClient<ILlmService, LlmRequest, LlmResult> {
    private static final String TAG = "";

    private LlmClient(InferenceSession modelSession, FeatureConfig config, DownloadListener downloadListener) {
        super(modelSession, config, downloadListener);
        modelSession.getContext();
    }

    public static LlmClient create(InferenceSession modelSession, FeatureConfig config, DownloadListener downloadListener) {
        return new LlmClient(modelSession, config, downloadListener);
    }

    @SuppressWarnings("unchecked")
    public ListenableFuture<LlmResult> runInference(LlmRequest request) {
        return (ListenableFuture<LlmResult>) infer(request);
    }

    @SuppressWarnings("unchecked")
    public ListenableFuture<Void> prepareInferenceEngine() {
        return (ListenableFuture<Void>) prepare();
    }

    @Override
    protected final IInferenceHandle callPrepare(Object obj, IPrepareCallback prepareRequest) throws RemoteException {
        IInferenceHandle handle;
        ILlmService service = (ILlmService) obj;
        int serviceVersion = service.getVersion();
        // A service reporting version 0 or below is not asked to prepare. The callback is
        // signalled at once instead of being left pending, and a NoOpInferenceHandle stands in for
        // a service handle.
        if (serviceVersion <= 0) {
            Log.w(TAG, "Ignoring prepareInferenceEngine because service is older than V2");
            prepareRequest.onPrepared();
            handle = new NoOpInferenceHandle();
        } else {
            handle = service.prepare(prepareRequest);
        }
        return handle;
    }

    @Override
    protected final IInferenceHandle callInfer(Object obj, Object obj2, InferenceListener inferenceListener) throws RemoteException {
        ILlmService service = (ILlmService) obj;
        LlmRequest llmRequest = (LlmRequest) obj2;
        LlmRequestParcelableBuilder requestBuilder = LlmRequestParcelable.newBuilder();
        StreamingTextCallback streamingCallback = llmRequest.getStreamingCallback();
        // The streaming callback is optional and is wrapped only when the request has one;
        // otherwise the parcel carries none.
        if (streamingCallback != null) {
            requestBuilder.setStreamingCallback(new StreamingCallbackAdapter(llmRequest, streamingCallback));
        }
        ImmutableList.Builder builder = ImmutableList.builder();
        List messages = llmRequest.getMessages();
        int size = messages.size();
        // Each message part becomes a text parcel with its role. checkNotNull throws
        // NullPointerException for a part whose text is null, so such a request fails here before
        // the service is called.
        for (int i = 0; i < size; i++) {
            MessagePart messagePart = (MessagePart) messages.get(i);
            messagePart.getType();
            builder.add(LlmMessageParcelable.ofText(messagePart.getRole(), Preconditions.checkNotNull(messagePart.getText())));
        }
        requestBuilder.setMessages(builder.build());
        requestBuilder.setTemperature(llmRequest.getTemperature());
        requestBuilder.setTopK(llmRequest.getTopK());
        requestBuilder.setStopTokens(llmRequest.getStopTokensList());
        requestBuilder.setTargetReplyLengthMin(llmRequest.getTargetReplyLengthMin());
        requestBuilder.setTargetReplyLengthMax(llmRequest.getTargetReplyLengthMax());
        requestBuilder.setShouldApplySafetyFilter(llmRequest.getShouldApplySafetyFilter());
        requestBuilder.setNumSamples(llmRequest.getNumSamples());
        requestBuilder.setField11(0);
        requestBuilder.setField12(0);
        LlmRequestParcelable build = requestBuilder.build();
        // The service call starts before the image embeddings are closed. If closing throws
        // IOException, the running call is cancelled and the listener receives error code 14, and
        // the handle is returned in either case.
        IInferenceHandle handle = service.infer(build, new ResultCallbackAdapter(this, inferenceListener));
        try {
            build.closeImageEmbeddings();
            return handle;
        } catch (IOException e) {
            handle.cancel();
            inferenceListener.onError(14);
            return handle;
        }
    }

    @Override
    protected final Object parseResult(IAiCoreService client) throws RemoteException {
        // Returns the ILlmService that the AiCore service hands out for this feature's config
        // data.
        return client.getLlmService(this.feature.toConfigData());
    }
}
