package com.google.android.gms.internal.aicore;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Stand-in for the device's AICore service, the system program that runs the on-device model and
 * is absent here. It answers the client's binder calls: the connection, the feature status and
 * download, the LLM service's version, preparation, inference, streaming and cancel. Its reply is
 * the prompt's words in reverse order, at most targetReplyLengthMax of them, streamed one word a
 * piece; a prompt without words gets the error code ERROR_EMPTY_PROMPT. Preparation and inference
 * are answered on the given executor, as a service's worker thread would.
 */
public final class AiCoreServiceStandIn extends RemoteStub {
    public static final int ERROR_EMPTY_PROMPT = 2;
    private static final long MODEL_BYTES = 1 << 20;
    private final int version;
    private final Executor worker;
    private volatile boolean downloaded;

    public AiCoreServiceStandIn(int version, Executor worker) {
        super(AiCoreServiceConnection.DESCRIPTOR);
        this.version = version;
        this.worker = worker;
    }

    /**
     * Code 1 hands the AICore service to the caller's callback.
     */
    @Override
    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        IBinder callback = data.readStrongBinder();
        reply.writeNoException();
        call(callback, 1, p -> p.writeStrongBinder(this.aiCore));
        return true;
    }

    private final RemoteStub aiCore = new RemoteStub(IAiCoreService.DESCRIPTOR) {
        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            FeatureConfigData feature = data.readTypedObject(FeatureConfigData.CREATOR);
            String name = feature.getFeatureName();
            reply.writeNoException();
            if (code == 1) {
                reply.writeInt(downloaded ? 3 : 1);
            } else if (code == 2) {
                IBinder callback = data.readStrongBinder();
                call(callback, 1, p -> { p.writeString(name); p.writeLong(MODEL_BYTES); });
                call(callback, 2, p -> { p.writeString(name); p.writeLong(MODEL_BYTES); });
                downloaded = true;
                call(callback, 4, p -> p.writeString(name));
            } else if (code == 3) {
                reply.writeStrongBinder(llm);
            } else {
                return false;
            }
            return true;
        }
    };

    private final RemoteStub llm = new RemoteStub(ILlmService.DESCRIPTOR) {
        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            if (code == 1) {
                reply.writeNoException();
                reply.writeInt(version);
                return true;
            }
            Handle handle = new Handle();
            if (code == 2) {
                IBinder callback = data.readStrongBinder();
                worker.execute(() -> {
                    if (!handle.cancelled) {
                        call(callback, 1, p -> { });
                    }
                });
            } else if (code == 3) {
                LlmRequestParcelable request = data.readTypedObject(LlmRequestParcelable.CREATOR);
                IBinder callback = data.readStrongBinder();
                worker.execute(() -> infer(request, callback, handle));
            } else {
                return false;
            }
            reply.writeNoException();
            reply.writeStrongBinder(handle);
            return true;
        }
    };

    private static void infer(LlmRequestParcelable request, IBinder callback, Handle handle) {
        List<String> texts = new ArrayList<>();
        for (LlmMessageParcelable message : request.messages) {
            texts.add(message.getMessage());
        }
        String prompt = String.join(" ", texts).trim();
        if (prompt.isEmpty()) {
            call(callback, 2, p -> p.writeInt(ERROR_EMPTY_PROMPT));
            return;
        }
        List<String> words = Arrays.asList(prompt.split("\\s+"));
        Collections.reverse(words);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < Math.min(words.size(), request.targetReplyLengthMax) && !handle.cancelled; i++) {
            String piece = (i == 0 ? "" : " ") + words.get(i);
            text.append(piece);
            if (request.streamingCallback != null) {
                int index = i;
                call(request.streamingCallback, 1, p -> { p.writeInt(index); p.writeString(piece); });
            }
        }
        if (!handle.cancelled) {
            LlmResultParcelable result = new LlmResultParcelable(Collections.singletonList(new LlmReplyParcelable(text.toString(), 0f, 0, 0f)), null);
            call(callback, 1, p -> p.writeTypedObject(result, 0));
        }
    }

    /**
     * Calls one of the client's callbacks; a dead client is not told anything.
     */
    private static void call(IBinder callback, int code, Consumer<Parcel> arguments) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(callback.getInterfaceDescriptor());
            arguments.accept(data);
            callback.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            // The client is gone.
        } finally {
            data.recycle();
        }
    }

    /**
     * The handle of one preparation or inference: code 1 cancels it.
     */
    private static final class Handle extends RemoteStub {
        volatile boolean cancelled;

        Handle() {
            super(IInferenceHandle.DESCRIPTOR);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            if (code != 1) {
                return false;
            }
            this.cancelled = true;
            reply.writeNoException();
            return true;
        }
    }
}
