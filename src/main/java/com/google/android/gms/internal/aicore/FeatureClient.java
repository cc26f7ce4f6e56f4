/*
 * Runs a feature through a status check, an optional download and engine preparation before each
 * inference or prepare call, and shares one cached preparation chain among callers. ensurePrepared
 * builds that chain under a lock and records which connection future it was built against. infer
 * and prepare then continue from it on the session's executor. A failed chain clears the cache
 * through PendingFutureCallback, so the next call rebuilds it, and listener notifications go
 * through the callback executor.
 */
package com.google.android.gms.internal.aicore;

import android.os.RemoteException;
import android.util.Log;

import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

public abstract class FeatureClient<ServiceT, RequestT, ResultT> {
    static final String TAG = "zzbg";
    /**
     * Shared preparation chain, read and written only while holding lock, and cleared on failure
     * so a later call starts over.
     */
    private ListenableFuture cachedFuture;

    /**
     * Connection future the cached chain was built against, compared by identity so a new
     * connection invalidates the cache.
     */
    private ListenableFuture featureFuture;
    protected final FeatureConfig feature;
    private final DownloadListener downloadListener;
    protected final ListeningExecutorService executor;
    private final InferenceSession featureProvider;
    private final Executor callbackExecutor;
    private final Object lock = new Object();

    protected FeatureClient(InferenceSession inferenceSession, FeatureConfig featureConfig, DownloadListener downloadListener) {
        this.featureProvider = inferenceSession;
        this.feature = featureConfig;
        this.downloadListener = downloadListener;
        this.executor = inferenceSession.getExecutorService();
        this.callbackExecutor = inferenceSession.getCallbackExecutor();
    }

    /**
     * Swallows RemoteException with a warning, so cancelling never throws to the caller;
     * cancelPreparation differs only in its log message.
     */
    static void cancelInference(IInferenceHandle session) {
        try {
            session.cancel();
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to cancel inference", e);
        }
    }

    static void cancelPreparation(IInferenceHandle session) {
        try {
            session.cancel();
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to cancel preparation of inference engine", e);
        }
    }

    // Reuses the cached preparation while the provider status is unchanged; otherwise checks the
    // feature status, downloads the feature if needed and prepares it again.
    private final ListenableFuture ensurePrepared() {
        ListenableFuture transformAsync;
        DownloadListener downloadListener;
        synchronized (this.lock) {
            ListenableFuture listenableFuture = this.featureFuture;
            InferenceSession inferenceSession = this.featureProvider;
            // Reference comparison: a new connection future from the session means the cached
            // chain belongs to an old connection and must be rebuilt.
            if (listenableFuture == inferenceSession.getConnection()) {
                ListenableFuture listenableFuture2 = this.cachedFuture;
                if (listenableFuture2 != null) {
                    return listenableFuture2;
                }
            }
            InferenceSession inferenceSession2 = this.featureProvider;
            downloadListener = this.downloadListener;
            transformAsync = FluentFuture.from((ListenableFuture) FluentFuture.from(inferenceSession2.getFeatureStatus(this.feature)).transformAsync(integer -> {
                int intValue = integer;
                ListenableFuture resultFuture;
                // Status 0 fails at once and tells the listener; 1 or 2 starts a download; 3
                // reports completion and goes on; any other value fails, so 5 gives "Unexpected
                // feature status: 5".
                if (intValue != 0) {
                    if (intValue != 1 && intValue != 2) {
                        if (intValue != 3) {
                            resultFuture = Futures.immediateFailedFuture(AiCoreError.createError(0, "Unexpected feature status: ".concat(String.valueOf(integer)), null));
                        } else {
                            FeatureConfig feature = this.feature;
                            String tag = TAG;
                            String featureName = feature.getFeatureName();
                            int length = featureName.length();
                            // The capacity length + 33 covers the fixed text: "Feature " is 8
                            // characters and " is downloaded and ready." is 25.
                            Log.i(tag, new StringBuilder(length + 33).append("Feature ").append(featureName).append(" is downloaded and ready.").toString());
                            this.callbackExecutor.execute(new DownloadCompletionTask(this, downloadListener));
                            resultFuture = Futures.immediateVoidFuture();
                        }
                    } else {
                        resultFuture = this.featureProvider.downloadFeature(this.feature, downloadListener);
                    }
                } else {
                    Executor callbackExecutor = this.callbackExecutor;
                    AiCoreError error = AiCoreError.createError(0, "Feature is unavailable.", null);
                    callbackExecutor.execute(new DownloadFailureTask(this, downloadListener, error));
                    resultFuture = Futures.immediateFailedFuture(error);
                }
                return resultFuture;
            }, this.executor)).transformAsync(v -> this.featureProvider.getConnection(), this.executor).transformAsync(new PrepareResultFunction(this), this.executor);
            this.cachedFuture = transformAsync;
            InferenceSession inferenceSession3 = this.featureProvider;
            // Set with cachedFuture under the same lock, so the check at the top always sees a
            // matching pair.
            this.featureFuture = inferenceSession3.getConnection();
            // Attached after both fields are set: with the direct executor an already failed chain
            // runs the callback at once on this thread, which re-enters the lock and clears the
            // cache.
            Futures.addCallback(transformAsync, new PendingFutureCallback(this), MoreExecutors.directExecutor());
        }
        return transformAsync;
    }

    protected abstract IInferenceHandle callInfer(Object obj, Object obj2, InferenceListener inferenceListener) throws RemoteException;

    protected abstract IInferenceHandle callPrepare(Object obj, IPrepareCallback prepareRequest) throws RemoteException;

    final Object getLock() {
        return this.lock;
    }

    protected abstract Object parseResult(IAiCoreService responseData) throws RemoteException;

    /**
     * The argument is ignored; callers must hold getLock(), as PendingFutureCallback does.
     */
    final void clearCachedFuture(ListenableFuture result) {
        this.cachedFuture = null;
    }

    public final ListenableFuture infer(Object obj) {
        // Inference starts only after preparation succeeds; a failed preparation fails the
        // returned future without calling InferenceAsyncFunction.
        return Futures.transformAsync(ensurePrepared(), new InferenceAsyncFunction(this, obj), this.executor);
    }

    public final ListenableFuture prepare() {
        // Uses the same cached preparation as infer, then applies PrepareAsyncFunction to its
        // result.
        return Futures.transformAsync(ensurePrepared(), new PrepareAsyncFunction(this), this.executor);
    }
}
