package com.google.android.gms.internal.aicore;

import android.os.RemoteException;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class LlmClient extends zzbg<zzy, LlmRequest, LlmResult2> {
    private static final String TAG = "";

    private LlmClient(zzar modelSession, zzaw config, zzbb downloadListener) {
        super(modelSession, config, downloadListener);
        modelSession.zzg();
    }

    public static LlmClient create(zzar modelSession, zzaw config, zzbb downloadListener) {
        return new LlmClient(modelSession, config, downloadListener);
    }

    @Override
    protected final zzq zzb(Object obj, zzad prepareRequest) throws RemoteException {
        zzq handle;
        zzy service = (zzy) obj;
        int serviceVersion = service.zze();
        if (serviceVersion <= 0) {
            Log.w(TAG, "Ignoring prepareInferenceEngine because service is older than V2");
            prepareRequest.zzc(3);
            handle = new zzct();
        } else {
            handle = service.zzf(prepareRequest);
        }
        return handle;
    }

    @Override
    protected final zzq zzd(Object obj, Object obj2, zzcu inferenceListener) throws RemoteException {
        zzy service = (zzy) obj;
        LlmRequest llmRequest = (LlmRequest) obj2;
        zzal requestBuilder = zzam.zza();
        zzdi streamingCallback = llmRequest.getStreamingCallback();
        if (streamingCallback != null) {
            requestBuilder.zzg(new StreamingCallbackAdapter(llmRequest, streamingCallback));
        }
        ImmutableList.Builder builder = ImmutableList.builder();
        new ArrayList();
        List messages = llmRequest.getMessages();
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            MessagePart messagePart = (MessagePart) messages.get(i);
            messagePart.getSize();
            builder.add(zzah.zzb(messagePart.getKind(), Preconditions.checkNotNull(messagePart.getText())));
        }
        requestBuilder.zza(builder.build());
        requestBuilder.zzb(llmRequest.getTemperature());
        requestBuilder.zzc(llmRequest.getTopK());
        requestBuilder.zzd(llmRequest.getStopTokensList());
        requestBuilder.zze(llmRequest.getTargetReplyLengthMin());
        requestBuilder.zzf(llmRequest.getTargetReplyLengthMax());
        requestBuilder.zzh(llmRequest.getShouldApplySafetyFilter());
        requestBuilder.zzi(llmRequest.getNumSamples());
        requestBuilder.zzj(0);
        requestBuilder.zzk(0);
        zzam build = requestBuilder.zzl();
        zzq handle = service.zzd(build, new ResultCallbackAdapter(this, inferenceListener));
        try {
            build.zzb();
            return handle;
        } catch (IOException e) {
            handle.zzd();
            inferenceListener.zzb(14);
            return handle;
        }
    }

    @Override
    protected final Object zze(zzi client) throws RemoteException {
        return client.zzi(this.zza.zzh());
    }
}
